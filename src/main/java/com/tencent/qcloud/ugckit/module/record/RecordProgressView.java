/*
 * Draws a recording progress bar from three values: a translucent dark track over the whole view,
 * a red fill whose width is progress over maxDuration, and a white 4-pixel mark at minDuration.
 * Each setter stores its value and calls invalidate so that onDraw runs again.
 */
package com.tencent.qcloud.ugckit.module.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording progress bar: how much of the longest recording (milliseconds) is done, with a mark at the shortest.
 */
public class RecordProgressView extends View {
    private final Paint paint = new Paint();
    /**
     * setMaxDuration keeps this at 1 or more, so the divisions in onDraw never divide by zero.
     */
    private int maxDuration = 1;
    private int minDuration;
    private int progress;

    public RecordProgressView(Context context) {
        super(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = Math.max(1, maxDuration);
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..maxDuration, so the fill never passes the right edge.
        this.progress = Math.max(0, Math.min(progress, maxDuration));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.argb(0x66, 0, 0, 0));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.rgb(0xDF, 0x30, 0x31));
        canvas.drawRect(0, 0, (float) w * progress / maxDuration, h, paint);
        paint.setColor(Color.WHITE);
        // For example, a 1000-pixel view with a min of 3000 and a max of 60000 puts the mark at x
        // = 50.
        float x = (float) w * minDuration / maxDuration;
        canvas.drawRect(x - 2, 0, x + 2, h, paint);
    }
}
