/*
 * Renders each POI search result as a list row showing its name and address, with title, address,
 * background and divider colors taken from the current skin. getItemView inflates and styles a row
 * only when no recycled view is passed in. It keeps the found child views in a ViewHolder stored
 * as the row's tag. On later calls it reuses them, so only the text changes per bind. The same
 * list handed to the base adapter is kept here, so position indexes straight into it.
 */
package com.im.map.baidu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.im.kernel.adapter.BaseListAdapter;
import com.im.kernel.comment.manage.ChatManager;

import com.zalnelia.app.R;

import java.util.ArrayList;

public class MapSearchAdapter extends BaseListAdapter<PoiInfo> {
    private Context mContext;
    private ArrayList<PoiInfo> poiInfoArrayList;

    /**
     * Holds a row's child views so the findViewById lookups run once per inflated row rather than
     * on every bind.
     */
    class ViewHolder {
        TextView tv;
        TextView tv_addr;
        View line;
    }

    public MapSearchAdapter(Context context, ArrayList<PoiInfo> poiInfoArrayList) {
        super(context, poiInfoArrayList);
        this.mContext = context;
        this.poiInfoArrayList = poiInfoArrayList;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.n1, null);
            holder = new ViewHolder();
            // Skin colors are read only when a row is first inflated, so a recycled row keeps the
            // colors it was built with.
            convertView.setBackgroundColor(
                    Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemBgColor())
            );
            holder.tv = (TextView) convertView.findViewById(R.id.w4);
            holder.tv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemTitleTextColor()));
            holder.tv_addr = (TextView) convertView.findViewById(R.id.d7);
            holder.tv_addr.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemAddressTextColor()));
            holder.line = convertView.findViewById(R.id.C2);
            holder.line.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().universalDividerColor()));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must lie within poiInfoArrayList; both texts are set on every bind because a
        // recycled row still shows the previous item's name and address.
        holder.tv.setText(poiInfoArrayList.get(position).name);
        holder.tv_addr.setText(poiInfoArrayList.get(position).address);
        return convertView;
    }
}
