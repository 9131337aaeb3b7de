/*
 * Shows city search results as rows of zb_item_cityresult. Each row's views are recycled through a
 * SearchViewHolder kept in its tag, and every row except the last gets a divider.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

import java.util.List;

public class CitySearchAdapter extends AbstractListAdapter<String> {
    public CitySearchAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    protected View buildView(View convertView, int position) {
        SearchViewHolder holder;

        // A new row is inflated without a parent, and its child views are looked up once and
        // stored in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zb_item_cityresult, null);
            holder = new SearchViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.parentLayout = convertView.findViewById(R.id.rl_parent);
            holder.divider = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else
            holder = (SearchViewHolder) convertView.getTag();

        // The divider is set in both branches because a recycled row may have come from the last
        // position; with five results, only position 4 hides it.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(items.get(position));

        return convertView;
    }

    class SearchViewHolder {
        TextView nameText;
        RelativeLayout parentLayout;
        View divider;
    }
}
