/*
 * Shows a strip of video thumbnails with a MaskView drawn over it and converts between horizontal
 * pixel positions and times on a timeline of the given duration. initTimelineEditor must supply
 * the duration before layout or update, since every conversion scales by it against the view
 * width. Scroll callbacks this view receives are translated into times and passed on to an
 * optional listener.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

import java.util.ArrayList;

public class CoverSelectorView extends FrameLayout implements MaskView.OnScrollListener {
    private NvsMultiThumbnailSequenceView thumbnailSequenceView;
    private MaskView maskView;
    /**
     * Timeline length in the units the thumbnail strip treats as microseconds; every time in this
     * class uses the same units.
     */
    private long duration;
    /**
     * Set by update and by onScrollEnd, where it becomes the time at the window's start edge.
     */
    private long selectedFrame = 0;

    private MaskView.OnScrollListener onScrollListener;

    public CoverSelectorView(Context context) {
        this(context, null);
    }

    public CoverSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thumbnailSequenceView = new NvsMultiThumbnailSequenceView(getContext());
        addView(thumbnailSequenceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        maskView = new MaskView(getContext());
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initTimelineEditor(ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> thumbnailSequenceDescArray,
                                   long duration) {
        thumbnailSequenceView.setThumbnailSequenceDescArray(thumbnailSequenceDescArray);
        thumbnailSequenceView.setThumbnailImageFillMode(1);
        thumbnailSequenceView.setThumbnailAspectRatio(0.75f);
        this.duration = duration;
    }

    public void update(long frame) {
        this.selectedFrame = frame;
        // Maps time to pixels: with a duration of 10,000,000 and a width of 1000, a frame of
        // 2,500,000 puts the mask at x 250.
        maskView.update((float) ((double) frame / duration * getWidth()));
    }

    public long getSelectedFrame() {
        return selectedFrame;
    }

    public long getFrameTimeLength() {
        // Scales the window width in pixels back to time; a 100 px window on that 1000 px view
        // spans 1,000,000.
        return (long) ((float)maskView.getForegroundWindowWidth() * duration / getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Scales the strip so the full duration fills the current width, for example 1000 /
        // 10,000,000 = 0.0001 px per microsecond.
        thumbnailSequenceView.setPixelPerMicrosecond((double) getWidth() / duration);
    }

    @Override
    public void onScrolling(float startX, float endX, long startFrame, long endFrame) {
        if (onScrollListener != null) {
            // The incoming startFrame and endFrame are ignored; times are recomputed from the x
            // positions and the current width.
            onScrollListener.onScrolling(startX, endX, (long) (duration * (startX / getWidth())), (long) (duration * (endX / getWidth())));
        }
    }

    @Override
    public void onScrollEnd(float startX, float endX, long startFrame, long endFrame) {
        // Stored even when no listener is set, so getSelectedFrame reflects the last finished
        // scroll.
        selectedFrame = (long) (duration * (startX / getWidth()));
        if (onScrollListener != null) {
            onScrollListener.onScrollEnd(startX, endX, selectedFrame, (long) (duration * (endX / getWidth())));
        }
    }

    public void setOnScrollListener(MaskView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }
}
