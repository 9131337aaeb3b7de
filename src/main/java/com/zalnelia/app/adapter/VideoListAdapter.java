/*
 * Lists VideoDetail items in one view type, each row a VideoViewHolder that receives the canDelete
 * string. When canDelete is "MyPublish", each holder created also gets a delete callback. That
 * callback finds the video by id in the shared list, removes it and refreshes the whole list.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.c.SimpleStringCallback;
import com.zalnelia.app.model.VideoDetail;

import java.util.List;

public class VideoListAdapter extends BaseVideoListAdapter {

    private List<VideoDetail> videos;	//视频数据

    private Context context;

    /**
     * Holds the last video matched by a delete callback; it is kept between callbacks and not
     * cleared.
     */
    private VideoDetail selectedVideo;


    /**
     * Passed to each holder; the value "MyPublish" also turns on the delete listener.
     */
    private String canDelete;



    public VideoListAdapter(Context context,final List<VideoDetail> videos,String canDelete){
        this.context = context;
        this.videos = videos;
        this.canDelete = canDelete;
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(videos.get(position),position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder viewHolder =  new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doufangvideo,parent,false),context,canDelete);
        // The delete listener is attached only on the user's own videos, where the holder offers deletion.
        if("MyPublish".equals(canDelete)){
            //监听删除视频接口
            viewHolder.setDeleteListener(new SimpleStringCallback() {
                @Override
                public void onString(String id) {
                    super.onString(id);
                    // Each video whose id equals the given one is recorded, so with duplicate ids
                    // the last match becomes selectedVideo.
                    for(VideoDetail video:videos){
                        if(id.equals(video.id)){
                            selectedVideo = video;
                        }
                    }

                    if(selectedVideo != null){
                        // The list is the caller's, so the removal shows there too.
                        // notifyDataSetChanged rebinds every row after the shift.
                        videos.remove(selectedVideo);

                        notifyDataSetChanged();
                    }
                }
            });
        }
        return viewHolder;
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        bindItemViewHolder(baseViewHolder,position);
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
