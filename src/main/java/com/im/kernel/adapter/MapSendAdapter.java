/*
 * Adapter for the nearby-location list on the map send screen. Each row shows a POI's name and
 * address, plus a confirm icon that is visible only on the row whose position equals
 * selectedIndex. setSelectedIndex only stores the value, so callers must refresh the list for the
 * icon to move. Skin colors and the icon image are set once, when a row is inflated.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class MapSendAdapter extends BaseListAdapter<PoiInfo> {
    private Context mContext;
    private ArrayList<PoiInfo> poiInfoArrayList;
    /**
     * -1 matches no position, so no row shows the icon until a selection is made.
     */
    private int selectedIndex = -1;

    public MapSendAdapter(Context context, ArrayList<PoiInfo> arrayList) {
        super(context, arrayList);
        this.mContext = context;
        this.poiInfoArrayList = arrayList;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected View getItemView(View view, int position) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.map_send_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) view.findViewById(R.id.sendmap_item_title_tv);
            viewHolder.mTitle.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemTitleTextColor()));
            viewHolder.mContent = (TextView) view.findViewById(R.id.sendmap_item_content_tv);
            viewHolder.mContent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemAddressTextColor()));
            viewHolder.mIcon = (ImageView) view.findViewById(R.id.sendmap_item_iv);
            viewHolder.line = view.findViewById(R.id.line);
            viewHolder.line.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().universalDividerColor()));
            // The icon image is set once per inflated row. On rebind only its visibility changes.
            viewHolder.mIcon.setImageResource(ChatManager.getInstance().getSkin().getSkinMapView().locationComfirmButtonBgResId());
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.mTitle.setText(poiInfoArrayList.get(position).name);
        viewHolder.mContent.setText(poiInfoArrayList.get(position).address);
        // Both branches set visibility because a recycled row may still show the icon from its
        // previous position. For example, with selectedIndex 2, row 2 shows the icon and a view
        // reused for row 5 hides it.
        if (selectedIndex == position) {
            viewHolder.mIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIcon.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {

        TextView mTitle;
        TextView mContent;
        ImageView mIcon;
        View line;
    }
}
