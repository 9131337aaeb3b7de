/*
 * Shows nine thumbnails of the cut range in a row, with a MaskView laid over them for picking a
 * cover frame. loadThumbs reads the cut bounds from VideoEditerSDK and stores cutStartTime and
 * duration. Those two fields then turn mask pixel positions into times (cutStartTime + duration *
 * x / width), and update turns a time back into pixels. So loadThumbs must run before update,
 * getFrameTimeLength or the scroll callbacks give meaningful values. Thumbnails arrive through
 * onThumbnail and are posted onto the view's thread.
 */
package com.tencent.qcloud.ugckit.module.effect.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK;
import com.tencent.qcloud.ugckit.module.effect.cover.MaskView.OnScrollListener;
import com.tencent.ugc.TXVideoEditer;

/**
 * Module:   CoverSelectView
 *
 * Function: 用来展示缩略图列表，供{@link TCCoverFragment}使用，进行封面选择
 *
 */
public class CoverSelectorView extends FrameLayout implements MaskView.OnScrollListener, TXVideoEditer.TXThumbnailListener {

    private LinearLayout linearLayout;
    private ImageView[] imageViews;
    private MaskView maskView;

    /**
     * A time on the cutter's scale, not a pixel offset; only update and onScrollEnd change it.
     */
    private long selectedFrame = 0;
    /**
     * Length of the cut range, end minus start; zero until loadThumbs runs.
     */
    private long duration;
    private long cutStartTime;

    /**
     * 外面如果想监听滑动，可以通过实现{@link OnScrollListener}接口
     */
    private OnScrollListener onScrollListener;

    public CoverSelectorView(@NonNull Context context) {
        this(context, null);
    }

    public CoverSelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverSelectorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Nine views to match the nine thumbnails requested in loadThumbs; weight 1 gives each an
        // equal share of the width.
        imageViews = new ImageView[9];
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(getContext());
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(imageViews[i], params);
        }
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        maskView = new MaskView(getContext());
        // Added after the thumbnail row, so the mask is drawn on top and is offered touches first.
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 加载  缩略图列表
     */
    public void loadThumbs() {
        TXVideoEditer videoEditer = VideoEditerSDK.getInstance().getEditer();
        long startTime = VideoEditerSDK.getInstance().getCutterStartTime();
        long endTime = VideoEditerSDK.getInstance().getCutterEndTime();
        cutStartTime = startTime;
        duration = endTime - startTime;
        if (videoEditer != null) {
            videoEditer.setCutFromTime(startTime, endTime);
            // Requests nine thumbnails, one per image view; each result comes back through
            // onThumbnail with its index.
            videoEditer.getThumbnail(9, 100, 100, true, this);
        }
    }

    /**
     * Moves the mask window to a given time without notifying the scroll listener; only
     * selectedFrame and the drawn window change.
     */
    public void update(long selectedFrame) {
        this.selectedFrame = selectedFrame;
        // Maps a time to a pixel offset: duration 10000, a frame 2500 past the cut start, width 800 gives x = 200.
        double frameFraction = (double) (selectedFrame - cutStartTime) / duration;
        maskView.update((float) (frameFraction * getWidth()));
    }

    public long getSelectedFrame() {
        return this.selectedFrame;
    }

    public long getFrameTimeLength() {
        // Converts the window's pixel width to a time span: a 132 px window, duration 10000 and
        // width 800 give 132 * 10000 / 800 = 1650.
        return (long) ((float) maskView.getForegroundWindowWidth() * duration / getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * MaskView reports pixels only and passes 0 for both times, so they are rebuilt here: start
     * 200, width 800, duration 10000 and cutStartTime 1000 give 1000 + 2500 = 3500.
     */
    @Override
    public void onScrolling(float start, float end, long startTime, long endTime) {
        if (onScrollListener != null) {
            onScrollListener.onScrolling(start, end, cutStartTime + (long) (duration * (start / getWidth())), cutStartTime + (long) (duration * (end / getWidth())));
        }
    }

    @Override
    public void onScrollEnd(float start, float end, long startTime, long endTime) {
        // The window's left edge becomes the selected frame, which is what TCCoverFragment saves
        // on apply.
        this.selectedFrame = cutStartTime + (long) (duration * (start / getWidth()));
        if (onScrollListener != null) {
            onScrollListener.onScrollEnd(start, end, this.selectedFrame, cutStartTime + (long) (duration * (end / getWidth())));
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void onThumbnail(final int index, long timeMs, final Bitmap bitmap) {
        // Posting runs the bitmap assignment on the view's UI thread, where view changes must
        // happen.
        post(new Runnable() {
            @Override
            public void run() {
                // Indexes beyond the nine views are dropped rather than throwing.
                if (index < imageViews.length) {
                    imageViews[index].setImageBitmap(bitmap);
                }
            }
        });
    }
}
