/*
 * Adapter for live search results that mixes two row kinds in one list of VideoBase items.
 * getItemViewType picks the kind from rectype, createItemViewHolder builds a VideoViewHolder or a
 * LiveViewHolder for it, and bindItemViewHolder passes the matching data to the holder's bindData.
 * Both the type check and binding read items by position, so the list must not change without
 * notifying the adapter.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.model.VideoDetail;

import java.util.List;

/**
 * live  result list
 */
public class LiveSearchResultListAdapter extends BaseLiveListAdapter {

    private Context context;

    /**
     * The caller's list, kept by reference and not copied.
     */
    private List<VideoBase> items;

    /**
     * Passed to both holder kinds as their third constructor argument.
     */
    private String logTag = "LiveSeatchResult";


    public LiveSearchResultListAdapter(Context context,List<VideoBase> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, final int position) {
        BaseViewHolder viewHolder = (BaseViewHolder)holder;
        this.bindItemViewHolder(viewHolder, position);
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }


    /**
     * rectype "zalnelia" selects the video row (type 2). Any other value, null included, selects
     * the live row (type 1).
     */
    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).rectype;
        int viewType = 1;
        if("zalnelia".equals(type)){
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        if(2 == viewType){
            VideoViewHolder viewHolder =  new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doufangvideo,parent,false),context,logTag);
            baseViewHolder = viewHolder;
        }else{
            // This row is inflated with no parent view, unlike the video row above.
            LiveViewHolder viewHolder =  new LiveViewHolder(LayoutInflater.from(context).inflate(R.layout.home_live_list_item,null),context,logTag);
            baseViewHolder = viewHolder;
        }
        return baseViewHolder;
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position){
        // Video rows are converted to a VideoDetail, the same type VideoListAdapter binds into
        // VideoViewHolder. title goes into content, and douid becomes the id.
        if("zalnelia".equals(items.get(position).rectype)){
            VideoDetail detail = new VideoDetail();
            detail.xsize = items.get(position).xsize;
            detail.ysize = items.get(position).ysize;
            detail.videoImgurl =  items.get(position).coverimgurl;
            detail.content = items.get(position).title;//content  title
            detail.likeCount = items.get(position).likeCount;
            detail.headPortraitUrl = items.get(position).photo;
            detail.id = items.get(position).douid;
            holder.bindData(detail,position);
        }else{
            holder.bindData(items.get(position),position);
        }

    }


}
