package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.View;

import com.pelmetro.livevideo.model.ResourceItem;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.zalnelia.app.R;

import java.util.List;

/**
 * The background choices: "无背景" (type "0"), the server's images, and the cell that adds an image
 * of the anchor's own (type "1"), which asks the listener to pick one.
 */
public class BackgroundAdapter extends AbstractListAdapter<ResourceItem> {
    public interface OnBackgroundSelectedListener {
        /** The add-image cell was tapped. */
        void getStatusBarColor();
    }

    private OnBackgroundSelectedListener listener;

    public BackgroundAdapter(Context context, List<ResourceItem> items) {
        super(context, items);
    }

    public void setOnBackgroundSelectedListener(OnBackgroundSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View buildView(View convertView, int position) {
        RowHolder h = RowHolder.of(inflater, convertView, null);
        ResourceItem item = getItem(position);
        h.root.setOnClickListener(null);
        h.root.setClickable(false);
        h.image.setVisibility(View.VISIBLE);
        if ("1".equals(item.type)) {
            h.title.setText("添加图片");
            h.image.setImageResource(R.drawable.zb_pic_select);
            h.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.getStatusBarColor();
                }
            });
        } else if ("0".equals(item.type)) {
            h.title.setText(item.title);
            h.image.setVisibility(View.GONE);
        } else {
            h.title.setText(item.title);
            MediaHelper.displayImage2(item.url, h.image, R.drawable.zb_img_defaultcover);
        }
        h.checked(item.isChecked);
        return h.root;
    }
}
