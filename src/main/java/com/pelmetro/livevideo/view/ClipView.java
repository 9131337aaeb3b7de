/*
 * Draws a crop overlay. prepareClip fits a window of the constructor's aspect ratio into the view
 * below a top bar of customTopBarHeight. onDraw darkens the four bands around that window and
 * outlines it in white. The first layout with a non-zero width calls the listener if one is set,
 * otherwise prepareClip directly. The margin and size getters give the window in view coordinates
 * for cropping.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The crop frame over the picture being cut: a clear window of clipWidth x clipHeight (scaled to
 * fit the screen width), centred below the title bar, with the rest darkened.
 */
public class ClipView extends View {
    public interface OnClipReadyListener {
        void onClipReady();
    }

    private final Paint paint = new Paint();
    /**
     * The constructor's width and height are kept only as a ratio; the real frame size comes from
     * prepareClip.
     */
    private final int ratioWidth, ratioHeight;
    private int clipWidth, clipHeight, clipLeft, clipTop;
    private int customTopBarHeight;
    private OnClipReadyListener listener;
    private boolean ready;

    public ClipView(Context context, int clipWidth, int clipHeight) {
        super(context);
        this.ratioWidth = clipWidth;
        this.ratioHeight = clipHeight;
    }

    public void setOnClipReadyListener(OnClipReadyListener listener) {
        this.listener = listener;
    }

    public void setCustomTopBarHeight(int height) {
        customTopBarHeight = height;
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    /** Works out the frame from the view size. */
    public void prepareClip() {
        // Example: a 1080x1920 view with a 120 top bar and a 1:1 ratio gives h=1800 and a
        // 1080x1080 window, with left 0 and top 120+360=480. A zero side in the ratio falls back
        // to a square.
        int w = getWidth(), h = getHeight() - customTopBarHeight;
        clipWidth = w;
        clipHeight = ratioWidth > 0 ? w * ratioHeight / ratioWidth : w;
        if (clipHeight > h) {
            clipHeight = h;
            clipWidth = ratioHeight > 0 ? h * ratioWidth / ratioHeight : h;
        }
        clipLeft = (w - clipWidth) / 2;
        clipTop = customTopBarHeight + (h - clipHeight) / 2;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipLeftMargin() {
        return clipLeft;
    }

    public int getClipTopMargin() {
        return clipTop;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // ready makes this run once; later layouts keep the first frame unless prepareClip is
        // called again.
        if (!ready && getWidth() > 0) {
            ready = true;
            if (listener != null) listener.onClipReady(); else prepareClip();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xAA000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, customTopBarHeight, getWidth(), clipTop, paint);
        canvas.drawRect(0, clipTop, clipLeft, clipTop + clipHeight, paint);
        canvas.drawRect(clipLeft + clipWidth, clipTop, getWidth(), clipTop + clipHeight, paint);
        canvas.drawRect(0, clipTop + clipHeight, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(clipLeft, clipTop, clipLeft + clipWidth, clipTop + clipHeight, paint);
    }
}
