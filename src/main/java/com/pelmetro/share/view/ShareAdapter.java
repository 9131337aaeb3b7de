/*
 * Adapter that shows each ShareItem as an icon and a name, using the share_item layout and a
 * ViewHolder cached in the view's tag.
 */
package com.pelmetro.share.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.share.model.ShareItem;
import com.pelmetro.share.util.ShareUtils;

import java.util.List;

/**
 * 分享
 */
public class ShareAdapter extends BaseListAdapter2<ShareItem> {

    Context context;

    public ShareAdapter(Context context, List<ShareItem> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    protected View createItemView(View convertView, int position) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.share_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_ico);
            holder.title = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShareItem shareItem = items.get(position);
        // Icon and title are set only when present: an icon id above 0, and a title that
        // ShareUtils counts as non-empty. Otherwise a reused view keeps what it showed before.
        if (shareItem.mIcon > 0) {
            holder.icon.setBackgroundResource(shareItem.mIcon);
        }
        if (ShareUtils.isNotEmpty(shareItem.mTitle)) {
            holder.title.setText(shareItem.mTitle);
        }
        return convertView;

    }

    /**
     * Caches the two child views so a reused row can skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
