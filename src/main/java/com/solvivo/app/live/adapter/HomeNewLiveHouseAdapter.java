/*
 * Binds each LiveHouse into a card with picture, title, optional live icon, price, district and
 * tag, and opens the house's page on tap. Null list entries are skipped at bind, leaving that
 * holder as it was. A tap records an analytics event numbered from 1, then opens the wireless URL
 * through PageRouter when one exists.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.AppUtils;
import com.pelmetro.usertrack.FUTAnalytics;

import live.module.core.data.model.LiveHouse;
import com.zalnelia.app.R;

import java.util.List;

public class HomeNewLiveHouseAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * May be null; getItemCount then reports 0.
     */
    private List<LiveHouse> houses;

    public HomeNewLiveHouseAdapter(Context context, List<LiveHouse> houseList) {
        this.context = context;
        this.houses = houseList;
    }

    /**
     * Looks up the card views once so bindItem can refill them on every recycle.
     */
    private class HouseViewHolder extends RecyclerView.ViewHolder{
        FangImageView picView;
        FangImageView iconView;
        TextView titleView;
        TextView districtView;
        TextView priceView;
        TextView priceUnitView;
        TextView tagView;
        RelativeLayout cardView;
        LinearLayout itemLayout;

        public HouseViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout rootLayout = itemView.findViewById(R.id.rootLayout);
            titleView = itemView.findViewById(R.id.titleText);
            districtView = itemView.findViewById(R.id.districtText);
            priceUnitView = itemView.findViewById(R.id.priceUnitText);
            tagView = itemView.findViewById(R.id.tagText);
            priceView = itemView.findViewById(R.id.priceText);
            picView = itemView.findViewById(R.id.housePic);
            iconView = itemView.findViewById(R.id.liveIcon);
            cardView = itemView.findViewById(R.id.picLayout);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }
    }

    @Override
    public int getItemCount() {
        if(houses != null){
            return houses.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the XML root's layout params are not applied and
        // RecyclerView supplies default ones.
        View view = View.inflate(parent.getContext(), R.layout.itemHotLiveHouse, null);
        return new HouseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LiveHouse house = houses.get(position);
        if(house != null){
            bindItem((HouseViewHolder)holder, house, position);
        }
    }

    private void bindItem(HouseViewHolder holder, final LiveHouse house, final int position){
        // First card gets 15dp on its left, the last 15dp on its right, the rest 5dp all round;
        // with one item, position 0 wins and its right edge stays 5dp.
        if(position == 0){
            holder.itemLayout.setPadding(StringUtils2.dip2px(context,15),StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,5));
        }else if(position == houses.size()-1){
            holder.itemLayout.setPadding(StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,15),StringUtils2.dip2px(context,5));
        }else {
            holder.itemLayout.setPadding(StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,5),StringUtils2.dip2px(context,5));
        }

        // Round 4dp corners are applied to the picture frame on every bind.
        AppUtils.setViewRoundCorners(holder.cardView,StringUtils2.dip2px(context,4));
        ImageLoader3.loadImage(house.picAddress, holder.picView, R.drawable.defaultHousePic);
        // Each text is set or cleared explicitly because recycled holders would otherwise show
        // another house's values.
        if(StringUtils2.isNotEmpty(house.title)){
            holder.titleView.setText(house.title);
        }else {
            holder.titleView.setText("");
        }

        // The live icon shows only when an icon URL exists and livestatus is "1".
        if(StringUtils2.isNotEmpty(house.icon) && "1".equals(house.livestatus)){
            ImageLoader3.loadImage(house.icon, holder.iconView, R.drawable.defaultLiveIcon);
            holder.iconView.setVisibility(View.VISIBLE);
        }else {
            holder.iconView.setVisibility(View.GONE);
        }



        // A missing or "0" price clears both the price and its unit.
        if(StringUtils2.isNotEmpty(house.price_num) && !"0".equals(house.price_num)){
            holder.priceView.setText(house.price_num);
            if(StringUtils2.isNotEmpty(house.price_unit)){
                holder.priceUnitView.setText(house.price_unit);
            }else {
                holder.priceUnitView.setText("");
            }
        }else {
            holder.priceView.setText("");
            holder.priceUnitView.setText("");
        }

        // District and tag views are hidden rather than emptied when their text is missing.
        if(StringUtils2.isNotEmpty(house.district)){
            holder.districtView.setText(house.district);
            holder.districtView.setVisibility(View.VISIBLE);
        }else {
            holder.districtView.setVisibility(View.GONE);
        }

        if(StringUtils2.isNotEmpty(house.jianmianTxt)){
            holder.tagView.setText(house.jianmianTxt);
            holder.tagView.setVisibility(View.VISIBLE);
        }else {
            holder.tagView.setVisibility(View.GONE);
        }
        // The listener captures the bound position, so the first card reports 1, the third 3.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHouseDetail(position+1,house);
            }
        });
    }

    private void openHouseDetail(int number,LiveHouse house){
        // The card number is appended to the event name, e.g. the third card sends a name ending
        // in 3.
        FUTAnalytics.trackEvent("直播列表-热播楼盘-" + number, null);
        // Only a non-empty wirelessUrl leads to a page being opened.
        if(StringUtils2.isNotEmpty(house.wirelessUrl)){
            PageRouter.openBrowser(context,true,false,house.wirelessUrl);
        }else {
            StringUtils2.isNotEmpty(house.newcode);
        }
    }
}
