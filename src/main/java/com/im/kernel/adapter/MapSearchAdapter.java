/*
 * BaseListAdapter for map search results, where each row shows a POI's name and address. Skin
 * colors for the background, title, address and divider are set only when a row is first inflated.
 * Binding then just resets the two texts from the list by position.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class MapSearchAdapter extends BaseListAdapter<PoiInfo> {
    private Context mContext;
    /**
     * The same list reference that is passed to the superclass. getItemView reads each row's POI
     * from it by position.
     */
    private ArrayList<PoiInfo> poiInfoArrayList;

    public MapSearchAdapter(Context context, ArrayList<PoiInfo> arrayList) {
        super(context, arrayList);
        this.mContext = context;
        this.poiInfoArrayList = arrayList;
    }

    @Override
    protected View getItemView(View view, int position) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.map_search_list_item, null);
            viewHolder = new ViewHolder();
            // Each skin value is a color string parsed here. An unparsable string makes
            // Color.parseColor throw while the row is being inflated.
            view.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemBgColor()));
            viewHolder.tv = (TextView) view.findViewById(R.id.map_search_tv);
            viewHolder.tv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemTitleTextColor()));
            viewHolder.tv_addr = (TextView) view.findViewById(R.id.tv_addr);
            viewHolder.tv_addr.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemAddressTextColor()));
            viewHolder.line = view.findViewById(R.id.line);
            viewHolder.line.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().universalDividerColor()));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only the texts are rebound on reuse. The colors set at inflation carry over because
        // every row uses the same skin colors.
        viewHolder.tv.setText(poiInfoArrayList.get(position).name);
        viewHolder.tv_addr.setText(poiInfoArrayList.get(position).address);
        return view;
    }

    class ViewHolder {

        TextView tv;
        TextView tv_addr;
        View line;
    }
}
