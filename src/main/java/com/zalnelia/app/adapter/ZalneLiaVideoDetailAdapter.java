/*
 * Feeds a list of VideoDetail pages to ZalneLiaVideoDetailView rows and registers itself as each
 * view's action listener. When a view reports a change to a like, collect, follow or comment
 * count, the adapter writes the new state back into the matching VideoDetail. No notify call is
 * made for these changes, so the new values appear the next time that position is bound. addVideos
 * appends more pages at the end.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.VideoDetail;
import com.zalnelia.app.view.ZalneLiaVideoDetailView;

import java.util.List;

/**
 * 视频详情适配器
 */
public class ZalneLiaVideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ZalneLiaVideoDetailView.OnVideoActionListener {

    Context context;	//上下文
    /**
     * Kept by reference; addVideos and the action callbacks both change this same list.
     */
    List<VideoDetail> videos;	//视频数据
    LayoutInflater inflater;

    public ZalneLiaVideoDetailAdapter(Context context, List<VideoDetail> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 多加载数据时发生
     */
    public void addVideos(List<VideoDetail> videos) {
        // Inserted below: the page on screen is not laid out again, which would restart its video.
        int start = this.videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(start, videos.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_doufangvideodetail, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtils.logError("onBindViewHolder", "onBindViewHolder" + position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.videoView.bindVideo(videos.get(position), position, false);
        // The handlers below index videos with the position they receive.
        itemHolder.videoView.setZalneLiaVideoViewInter(this);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onLikeChanged(int position, boolean isLike, String like_count) {
        if (isLike) {
            // Stored as the strings "1" and "0"; like_count replaces the count as given.
            videos.get(position).liked = "1";
        } else {
            videos.get(position).liked = "0";
        }
        videos.get(position).likeCount = like_count;
    }

    @Override
    public void onCollectChanged(int position, String myselectid) {
        // An empty id means the video is no longer collected, so both fields are cleared. Example:
        // "57" sets isCollected to "1" and myselectid to "57".
        if (StringUtils2.isNullOrEmpty(myselectid)) {
            videos.get(position).isCollected = "";
            videos.get(position).myselectid = "";
        } else {
            videos.get(position).isCollected = "1";
            videos.get(position).myselectid = myselectid;
        }
    }

    @Override
    public void onFollowChanged(int position, boolean isFollow) {
        // Following applies to the author, so every video with the same passportId gets the new
        // isfocus, not only the one at position.
        String passportid = videos.get(position).passportId;
        for (VideoDetail video : videos) {
            if (passportid.equals(video.passportId)) {
                video.isfocus = isFollow ? "1" : "0";
            }
        }
    }

    @Override
    public void onCommentChanged(int position, String comment_num) {
        videos.get(position).comment_num = comment_num;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ZalneLiaVideoDetailView videoView;

        public ItemViewHolder(View view) {
            super(view);
            videoView = (ZalneLiaVideoDetailView) view.findViewById(R.id.video_view);
        }
    }
}
