/*
 * Pager adapter for a banner of MediaItems, where video items get a VideoPlayerView cached by item
 * index and image items get a newly inflated view on each instantiation. Pager positions pass
 * through wrapPosition, position modulo item count, before they index items. viewCache holds the
 * players and cachedKeys lists their keys in insertion order, which lets pauseAll, resumeAll,
 * isAnyPlaying and releaseAll walk every cached player by index. Destroying a video page only
 * pauses it, and the cached view is re-attached on the next instantiation. Only the first video
 * bound while autoPlay is set starts playing, from startPosition.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.util.CarrierUtil;
import com.zalnelia.app.R;
import com.live.viewer.model.MediaItem;
import com.live.viewer.widget.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class LiveNoticeBannerAdapter extends PagerAdapter
{
    private Context context;
    private List<MediaItem> items;
    /**
     * Keyed by item index; an entry is added only when none exists, so each index holds at most
     * one player.
     */
    private SparseArray<VideoPlayerView> viewCache;
    /**
     * Parallel to viewCache: the i-th key here names the i-th player the bulk methods visit, and
     * the two stay the same size.
     */
    private ArrayList<Integer> cachedKeys;
    private LayoutInflater inflater;
    private LinearLayoutCompat.LayoutParams itemLayoutParams;
    private int startPosition;
    private boolean autoPlay;
    /**
     * One-shot item index that makes the next matching destroyItem do nothing; -1 means none.
     */
    private int skipPosition=-1;
    private int itemHeight;
    /**
     * Cleared by the first auto-played video so later bindings never auto-start.
     */
    private boolean firstPlay;

    public int getItemCount() {
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    /**
     * Example with 3 items: pager position 7 gives 7 % 3 = 1.
     */
    public int getRealPosition(int position) {
        return wrapPosition(position);
    }

    public void setItemHeight(int h) {
        itemHeight = h;
    }

    /**
     * Takes an item index, not a pager position; out-of-range indexes, null items and empty lists
     * all give false.
     */
    public boolean isVideoAt(int position)
    {
        if (items != null && items.size() != 0)
        {
            if (position < 0 || position > items.size() - 1) return false;

            return items.get(position) != null && items.get(position).isVideo;
        }

        return false;
    }

    public boolean isImageAt(int position)
    {
        if (items != null && items.size() != 0)
        {
            if (position < 0 || position > items.size() - 1) return false;

            return items.get(position) != null && items.get(position).isImage;
        }

        return false;
    }

    /**
     * Lets a caller keep one page from being paused or removed in the next destroyItem for that
     * item.
     */
    public void setSkipPosition(int position){
        skipPosition=position;
    }

    public LiveNoticeBannerAdapter(Context context, List<MediaItem> mViewPagerItem,boolean autoPlay,int startPoint)
    {
        super();
        this.context = context;
        items = mViewPagerItem;
        viewCache = new SparseArray<>();
        cachedKeys = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        itemLayoutParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        this.autoPlay=autoPlay;
        this.startPosition=startPoint;
        this.firstPlay = true;
    }

    @Override
    public int getCount() {
        // Count equals the item count, so in-range positions pass through wrapPosition unchanged.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public MediaItem getItem(int position) {
        // Safe before the empty check because wrapPosition returns 0 for an empty list.
        int realPosition = wrapPosition(position);
        if (items == null || items.size() == 0) return null;
        return items.get(realPosition);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        int realPosition = wrapPosition(position);
        // Java's % keeps the sign, so a negative position wraps to a negative index and is
        // rejected here, giving null.
        if (items != null && realPosition >= 0 && realPosition <= items.size() - 1) {
            MediaItem item = items.get(realPosition);
            if (item == null) return null;

            if (item.isVideo) {
                // The returned view is also the page key, which is what the identity check in
                // isViewFromObject relies on.
                return obtainVideoView(container, realPosition, item);
            } else {
                return obtainImageView(container, realPosition, item);
            }

        }
        return null;
    }

    private VideoPlayerView obtainVideoView(final ViewGroup container,final int position, MediaItem item) {
        VideoPlayerView videoView;
        if (viewCache != null && viewCache.get(position) != null && viewCache.get(position) != null) {
            videoView = viewCache.get(position);
        } else {
            videoView = null;
        }

        if (videoView == null) {// create
            videoView = createVideoView(item,position);
            videoView.setOnClickListener(new BannerClickListener(videoView, position));
            if (viewCache != null) {
                viewCache.put(position, videoView);
                cachedKeys.add(position);
            }
        } else {
            // A cached player may still be attached from its earlier page; addView throws if the
            // child already has a parent.
            if (videoView.getParent() != null) {
                container.removeView(videoView);
            }
        }

        container.addView(videoView, itemLayoutParams);
        return videoView;
    }

    private View obtainImageView(final ViewGroup container,final int position, MediaItem item) {
        View imageView = createImageView(item);
        imageView.setOnClickListener(new BannerClickListener(imageView, position));
        ImageView pic_big = imageView.findViewById(R.id.iv_big);
        loadImage(imageView,pic_big,item);
        container.addView(imageView, itemLayoutParams);
        return imageView;
    }

    private VideoPlayerView createVideoView(MediaItem item,final int position) {
        VideoPlayerView videoView = new VideoPlayerView(context);
        videoView.setOnClickListener(new BannerClickListener(videoView, position));
        // Taps inside the player are forwarded as a click on the player itself so
        // BannerClickListener reports them.
        videoView.setZfVideoViewClick(new VideoPlayerView.VideoClickListener() {
            @Override
            public void onVideoClick(View view) {
                videoView.performClick();
            }
        });
        bindVideoView(videoView, item);
        // Height is read once at creation; a later setItemHeight leaves existing players
        // unchanged.
        videoView.setContainerHeight(itemHeight);
        return videoView;
    }

    private void bindVideoView(VideoPlayerView videoView, MediaItem item) {
        if (videoView == null) return;
        long totsal=0;
        double size=0d;
        // Both parses share one try, so if totalLength is "abc" the exception skips flowSize and
        // size stays 0 even when flowSize is valid; missing values also stay 0.
        try {
            if(!StringUtils2.isNullOrEmpty(item.totalLength)){
                totsal=Long.parseLong(item.totalLength);
            }
            if(!StringUtils2.isNullOrEmpty(item.flowSize)){
                size=Double.parseDouble(item.flowSize);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (firstPlay && autoPlay) {
            firstPlay = false;
            videoView.startPlayback(true,startPosition);
            videoView.playVideo(item.videoUrl,item.imgUrl,totsal, size);
            // A positive startPosition is handed to setStartPosition; otherwise playback starts
            // with startPlay.
            if(startPosition>0){
                videoView.setStartPosition(startPosition);
            }else {
                videoView.startPlay();
            }

        } else {
            videoView.startPlayback(false, 0);
            videoView.playVideo(item.videoUrl,item.imgUrl, totsal, size);
        }
    }

    private View createImageView(MediaItem item) {
        View convertView = inflater.inflate(R.layout.pic, null);
        ImageView imageView = convertView.findViewById(R.id.iv_big);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        applyItemHeight(imageView);
        loadImage(convertView, imageView, item);
        return convertView;
    }

    private void loadImage(View convertView, ImageView imageView, MediaItem item) {
        // When CarrierUtil.shouldLoadImages is false the item's imgUrl is not used; otherwise a
        // 600x375 URL is built from it and the view is made visible.
        if (!CarrierUtil.shouldLoadImages(context)) {
            ImageLoader3.displayImage(StringUtils2.buildImageUrl("", 600, 375),
                    imageView, R.drawable.img_defaultbg);
        } else {
            String url;
            url = StringUtils2.buildImageUrl( item.imgUrl,600, 375,true,true);
            ImageLoader3.displayImage( url,imageView,R.drawable.img_defaultbg);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With itemHeight 0 or below an existing height is kept and new params fall back to
     * MATCH_PARENT.
     */
    private void applyItemHeight(View convertView) {
        if(convertView==null){
            return;
        }
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            if (itemHeight > 0) {
                lp.height = itemHeight;
            }
        }
        convertView.setLayoutParams(lp);
    }


    private int wrapPosition(int position) {
        if (items == null || items.size() == 0) return 0;
        return position % getItemCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.logInfo("ZFDetail","=================销毁Banner子项["+position+"]=====================");
        // Consumes the skip marker so only one destroy of that item is skipped.
        if(skipPosition>-1 && skipPosition==wrapPosition(position)){
            skipPosition=-1;
            return;
        }

        // Video pages are paused but left in the container; obtainVideoView detaches and re-adds
        // them. Image pages are removed because they are rebuilt each time.
        if (isVideoAt(wrapPosition(position))) {
            VideoPlayerView videoView = (VideoPlayerView) object;
            if (videoView != null) {
                videoView.pausePlay();// pause only
            }
        } else {
            container.removeView((View) object);
        }
    }

    private void releaseAndClear() {
        if (viewCache != null) {
            for (int i = 0; i < viewCache.size(); i++) {
                VideoPlayerView videoView = viewCache.get(cachedKeys.get(i));
                if (videoView != null) videoView.release4();
            }
            viewCache.clear();
            cachedKeys.clear();
            // Nulling the cache turns the bulk methods into no-ops and makes later video pages
            // skip caching.
            viewCache = null;
        }
    }

    /**
     * Read at click time, so a listener set after pages exist still receives their clicks.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Reports the view and item index captured when the page was built.
     */
    private class BannerClickListener implements View.OnClickListener {
        private final View view;
        private final int position;

        public BannerClickListener(View view, int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }
        }
    }

    /**
     * 暂停全部视频播放
     */
    public void pauseAll(){
        if (viewCache != null) {
            for (int i = 0; i < viewCache.size(); i++) {
                VideoPlayerView videoView = viewCache.get(cachedKeys.get(i));
                if (videoView != null){
                    videoView.pausePlay();
                }
            }
        }
    }

    /**
     * 释放全部视频资源
     */
    public void releaseAll(){
        if (viewCache != null) {
            for (int i = 0; i < viewCache.size(); i++) {
                VideoPlayerView videoView = viewCache.get(cachedKeys.get(i));
                if (videoView != null){
                    videoView.release4();
                }
            }
            releaseAndClear();
        }
    }

    /**
     * Asks each cached player in turn through handleBackPressed and stops asking once one returns
     * true; that result is returned.
     */
    public boolean isAnyPlaying(){
        boolean isGone=false;
        if(viewCache != null){
            for (int i = 0; i < viewCache.size(); i++) {
                VideoPlayerView videoView = viewCache.get(cachedKeys.get(i));
                if (videoView != null && !isGone){
                    isGone = videoView.handleBackPressed();
                }
            }
        }
        return isGone;
    }

    /**
     * Calls startPlay on every cached player, including players for pages not currently shown.
     */
    public void resumeAll(){
        if (viewCache != null) {
            for (int i = 0; i < viewCache.size(); i++) {
                VideoPlayerView videoView = viewCache.get(cachedKeys.get(i));
                if (videoView != null){
                    videoView.startPlay();
                }
            }
        }
    }
}
