// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: a horizontally scrolling strip
// as wide as the clips it describes (padding + length x pixels per microsecond). The engine's thumbnail pictures are not
// drawn; the strip shows one plain block per clip and reports its scrolling.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long inPoint;
        public long outPoint;
        public long trimIn;
        public long trimOut;
        public boolean stillImageHint;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldx);
    }

    private final LinearLayout strip;
    private ArrayList<ThumbnailSequenceDesc> descArray = new ArrayList<>();
    private double pixelPerMicrosecond = 0.00005;
    private int startPadding;
    private int thumbnailImageFillMode;
    private float thumbnailAspectRatio = 9f / 16;
    private int endPadding;
    private OnScrollChangeListener scrollChangeListener;

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
        descArray = array == null ? new ArrayList<ThumbnailSequenceDesc>() : array;
        rebuild();
    }

    /** A value that isn't a positive number (e.g. for an empty timeline) draws nothing. */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        double value = pixelPerMicrosecond > 0 && !Double.isInfinite(pixelPerMicrosecond) ? pixelPerMicrosecond : 0;
        if (value != this.pixelPerMicrosecond) {
            this.pixelPerMicrosecond = value;
            rebuild();
        }
    }

    /** 0 stretches each thumbnail, 1 crops it to fill its cell (no pictures are drawn here). */
    public void setThumbnailImageFillMode(int fillMode) {
        thumbnailImageFillMode = fillMode;
    }

    /** Width over height of one thumbnail cell. */
    public void setThumbnailAspectRatio(float aspectRatio) {
        thumbnailAspectRatio = aspectRatio;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
        rebuild();
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
        rebuild();
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    private void rebuild() {
        strip.removeAllViews();
        strip.addView(new View(getContext()), new LinearLayout.LayoutParams(startPadding, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < descArray.size(); i++) {
            ThumbnailSequenceDesc desc = descArray.get(i);
            View block = new View(getContext());
            block.setBackgroundColor(i % 2 == 0 ? Color.DKGRAY : Color.GRAY);
            int width = (int) Math.floor((desc.outPoint - desc.inPoint) * pixelPerMicrosecond + .5);
            strip.addView(block, new LinearLayout.LayoutParams(Math.max(0, width), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        strip.addView(new View(getContext()), new LinearLayout.LayoutParams(endPadding, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, l, oldl);
        }
    }
}
