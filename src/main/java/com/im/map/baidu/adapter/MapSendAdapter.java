/*
 * Lists nearby POIs for choosing a location to send, one row per PoiInfo, and marks a single
 * selected row by showing its icon. getItemView inflates and skins a row only when no recycled
 * view is given, caching its views in a ViewHolder tag. It then sets name and address and shows or
 * hides the icon by comparing position with selectedIndex. setSelectedIndex only stores the index,
 * so rows reflect a new choice the next time they are bound.
 */
package com.im.map.baidu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.im.kernel.adapter.BaseListAdapter;
import com.im.kernel.comment.manage.ChatManager;

import com.zalnelia.app.R;

import java.util.ArrayList;

public class MapSendAdapter extends BaseListAdapter<PoiInfo> {


    private Context mContext;
    private ArrayList<PoiInfo> poiInfoArrayList;
    /**
     * -1 matches no position, so no row shows the icon until an index is set.
     */
    private int selectedIndex = -1;

    public MapSendAdapter(Context context, ArrayList<PoiInfo> poiInfoArrayList) {
        super(context, poiInfoArrayList);
        this.mContext = context;
        this.poiInfoArrayList = poiInfoArrayList;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.o1, null);
            holder = new ViewHolder();

            holder.mTitle = (TextView) convertView.findViewById(R.id.N6);
            holder.mTitle.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemTitleTextColor()));
            holder.mContent = (TextView) convertView.findViewById(R.id.L6);
            holder.mContent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemAddressTextColor()));
            holder.mIcon = (ImageView) convertView.findViewById(R.id.M6);
            holder.line = convertView.findViewById(R.id.C2);
            holder.line.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().universalDividerColor()));
            // The icon image is set once per inflated row; only its visibility changes per bind.
            holder.mIcon.setImageResource(ChatManager.getInstance().getSkin().getSkinMapView().locationComfirmButtonBgResId());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(poiInfoArrayList.get(position).name);
        holder.mContent.setText(poiInfoArrayList.get(position).address);
        // Both branches are needed because a recycled row may still show the icon from the item it
        // held before; with selectedIndex 2, a row reused for position 5 gets GONE.
        if (selectedIndex == position) {
            holder.mIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView mContent;
        ImageView mIcon;
        View line;
    }

    /**
     * Returns the stored index, which is -1 when nothing has been chosen.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * No range check and no redraw happen here; any int is accepted, and a value matching no
     * position hides every icon.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
