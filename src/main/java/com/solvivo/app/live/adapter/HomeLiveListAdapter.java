/*
 * Maps each LiveItem to a holder type from LiveAdapterrUtils for the live list. getItemViewType
 * classifies items by rectype and videoType into negative codes, onCreateViewHolder inflates one
 * layout per code and gives the holder the whole item list with picture size and listeners, and
 * onBindViewHolder passes only the position and extraParams to the holder. An empty list shows as
 * one placeholder row of type -1. Picture size comes from screen width and the from tag, computed
 * only by the three- and four-argument constructors.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.solvivo.app.live.utils.LiveAdapterrUtils;

import live.module.core.data.listener.ListItemListener;
import live.module.core.data.model.LiveItem;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeLiveListAdapter extends RecyclerView.Adapter<LiveAdapterrUtils.BaseViewHolder> {
    private Context context;
    private List<LiveItem> items;
    private String from;
    private ListItemListener listener;
    private LiveAdapterrUtils.OnItemClickListener clickListener;
    private String sourceType;//来源类型
    private String cityName;
    private HashMap<String,String> extraParams;//绑定时传给ViewHolder的参数
    private String extraParam;//额外参数
    private int screenWidth;//屏幕宽度
    private int picWidth;//图片宽度
    private int picHeight;//图片高度
    public HomeLiveListAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Read on every bind, so a new map reaches rows bound afterwards.
     */
    public void setExtraParams(HashMap<String,String> params){
        extraParams = params;
    }

    /**
     * Read only in onCreateViewHolder, so rows created before this call keep the old value.
     */
    public void setExtraParam(String params){
        extraParam = params;
    }

    /**
     * Applied only to ad holders, type -4, when they are created.
     */
    public void setClickListener(LiveAdapterrUtils.OnItemClickListener listener){
        clickListener = listener;
    }

    /**
     * 根据from计算图片宽高
     */
    private void calculateItemSize() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Two columns: screen width minus two 10dp outer margins and a 10dp gutter, halved; e.g.
        // 1080px at 3x density gives (1080 - 60 - 30) / 2 = 495px.
        picWidth = (int) ((screenWidth - StringUtils2.dp2px(10) * 2 - StringUtils2.dp2px(10)) / 2.0);

        if(from != null){
            if("home_live_see_house".equals(from) || "home_video_talk_house".equals(from)){
                // These sources use 158/375 of the screen width instead, e.g. 1080 * 158 / 375 =
                // 455 after integer division.
                picWidth = screenWidth * 158 / 375;
            }else if("home".equals(from)){
                picWidth = (int) ((screenWidth - StringUtils2.dp2px(10) * 2 - StringUtils2.dp2px(10)) / 2.0);
            }
        }
        // Pictures are always square.
        picHeight = picWidth;

        LogUtils.logDebug("devtag","liva picheight:"+picHeight + " picwidth "+picWidth);
    }

    /**
     * Keeps the caller's list object; sizes are not computed here and stay 0 unless a longer
     * constructor runs.
     */
    public HomeLiveListAdapter(Context context,List<LiveItem> items){
        this(context);
        this.items = items;
    }

    public HomeLiveListAdapter(Context context,List<LiveItem> items,String from,ListItemListener listener){
        this(context,items,from);
        // The delegated constructor has already set from and computed sizes before the listener is
        // stored.
        this.listener = listener;
        calculateItemSize();
    }

    public HomeLiveListAdapter(Context context,List<LiveItem> items,String from){
        this(context,items);
        this.from = from;
        LogUtils.logDebug("devtag","liva from:"+from);
        calculateItemSize();
    }


    @Override
    public void onBindViewHolder(@NonNull LiveAdapterrUtils.BaseViewHolder holder, int position) {
        holder.bind(position,extraParams);
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row so the placeholder can be shown.
        if(items.size() == 0){
            return 1;
        }
        return items.size() == 0?1:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 doubles as the empty marker that the item decorations test at position 0.
        if(items.size() == 0){
            return -1;
        }
        LiveItem item = items.get(position);
        int itemviewType = -1;
        //视频说房
        if(item != null && "jiangfang".equals(item.rectype) && "2".equals(item.videoType)){
            itemviewType = -5;
        }

        //查看更多
        else if(item != null && "morelink".equals(item.rectype)){
            itemviewType = -2;
        }else if(item != null && "spaceAD".equals(item.rectype)){
            //广告
            itemviewType = -4;
        }else if(item != null && StringUtils2.isNotEmpty(item.rectype) && "morevideo".equals(item.rectype)){
            //查看更多视频
            itemviewType = -3;
        }else {
            // Other items get RecyclerView's default type 0 and use the standard card.
            itemviewType = super.getItemViewType(position);
        }

        return itemviewType;
    }

    @Override
    public LiveAdapterrUtils.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if(-1 == viewType){
            //空

            View layout = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itemLiveEmpty, parent, false);
            // The placeholder spans the screen width and the screen height minus the status bar
            // and 120dp, ignoring the parent's size.
            layout.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.screenWidth, DisplayUtil.screenHeight
                    - StatusBarUtils.getStatusBarHeight(context) - StringUtils2.dip2px(context, 120)));
            return new LiveAdapterrUtils.EmptyHolder(layout);
        }

        if(-2 == viewType){

            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itemLiveSeeMore, parent, false);
            LiveAdapterrUtils.SeeMoreHolder holder = new LiveAdapterrUtils.SeeMoreHolder(itemView);
            holder.setData(context,cityName,from,listener,items);
            return holder;

        }

        if(-3 == viewType){
            //更多视频
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itemLiveMoreVideo, parent, false);
            LiveAdapterrUtils.SeeMoreLiveVideoHolder holder = new LiveAdapterrUtils.SeeMoreLiveVideoHolder(itemView);
            holder.setData(context,from,items);
            return holder;
        }

        if(-4 == viewType){
            //广告
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itemLiveAd, parent, false);
            LiveAdapterrUtils.ItemImageVideoViewHolder holder = new LiveAdapterrUtils.ItemImageVideoViewHolder(itemView);
            holder.setData(context,items,picHeight,picWidth);

            if(clickListener != null){
                holder.setListener(clickListener);
            }
            return holder;
        }

        if(-5 == viewType){
            //视频说房
            itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itemLiveVideoHouse, parent, false);

            LiveAdapterrUtils.AIJFHolder holder = new LiveAdapterrUtils.AIJFHolder(itemView);
            holder.setData(context,items,picHeight,picWidth,extraParam);
            return holder;
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.itemLive
                , parent, false);
        LiveAdapterrUtils.MyHolder myHolder = new LiveAdapterrUtils.MyHolder(itemView);
        // Only the home source sets the page type, and only source type "19" sets extra info.
        if("home".equals(from)){
            myHolder.setPageType(from);
        }

        if(StringUtils2.isNotEmpty(sourceType) && "19".equals(sourceType)){
            myHolder.setExtraInfo(sourceType);
        }

        // Standard cards share the square size from calculateItemSize.
        myHolder.setData(context,items,picHeight,picWidth,extraParam);
        return myHolder;
    }
}
