/*
 * Shows a fixed grid of gifts taken from the parallel static arrays GiftUtils.giftNames and
 * GiftUtils.giftIds, with at most one cell highlighted. The grid size comes from giftNames, and
 * each cell reads its name and icon at the same index, so giftIds needs at least as many entries.
 * The caller picks the highlighted cell with setSelectedPosition.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.live.viewer.utils.GiftUtils;

public class GiftGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * -1 matches no cell, so nothing is highlighted until a position is set. The setter does not
     * refresh the grid, so a new highlight appears only on the next redraw, for example after
     * notifyDataSetChanged.
     */
    private int selectedPosition = -1;

    public GiftGridAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return GiftUtils.giftNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, because the gift data lives in GiftUtils and not in the
        // adapter.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_item_giftgrid, parent, false);

            holder = new GridItemHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_gift);

            convertView.setTag(holder);

        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        // Both branches set the background and the text colour, so a recycled cell never keeps an
        // earlier highlight. Resource 0 clears the background.
        if (position == selectedPosition) {
            holder.itemLayout.setBackgroundResource(R.drawable.live_gift_divide);
            holder.nameText.setTextColor(Color.parseColor("#fff45549"));
        } else {
            holder.itemLayout.setBackgroundResource(0);
            holder.nameText.setTextColor(Color.parseColor("#ffc5c5c5"));
        }
        holder.nameText.setText(GiftUtils.giftNames[position]);
        holder.iconView.setImageResource(GiftUtils.giftIds[position]);

        return convertView;
    }

    private class GridItemHolder {

        private RelativeLayout itemLayout;
        private ImageView iconView;
        private TextView nameText;
    }
}
