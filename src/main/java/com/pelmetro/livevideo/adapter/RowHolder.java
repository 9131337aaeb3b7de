/*
 * Looks up the image, title, subtitle and check views of one inflated row once and stores the
 * holder in the row's tag, so a recycled row is bound again without new findViewById calls.
 */
package com.pelmetro.livevideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;

/** Views of the plain list row zb_item_text_row (image, title, subtitle, check mark). */
class RowHolder {
    final View root;
    final ImageView image;
    final TextView title;
    final TextView sub;
    final ImageView check;

    private RowHolder(View root) {
        this.root = root;
        image = root.findViewById(R.id.iv_row_image);
        title = root.findViewById(R.id.tv_row_title);
        sub = root.findViewById(R.id.tv_row_sub);
        check = root.findViewById(R.id.iv_row_check);
        root.setTag(this);
    }

    static RowHolder of(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag is a holder; any other view, or none, is
        // replaced by a new row inflated without attaching it to the parent.
        if (convertView != null && convertView.getTag() instanceof RowHolder) return (RowHolder) convertView.getTag();
        return new RowHolder(inflater.inflate(R.layout.zb_item_text_row, parent, false));
    }

    void sub(String text) {
        sub.setText(text);
        // Null or empty text hides the subtitle.
        sub.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    void checked(boolean checked) {
        check.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
