/*
 * Draws a translucent full ring and, over it, a white arc that starts at twelve o'clock and sweeps
 * clockwise by the stored progress. setProgress clamps the value and triggers the redraw.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a progress of 0 to 100 (video compression on a sent video).
 */
public class RingProgressBar extends View {
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RingProgressBar(Context context) {
        super(context);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke scales with width, at least 2px: a 48px-wide view gets 4px.
        float stroke = Math.max(2, getWidth() / 12f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Insetting the oval by the stroke keeps the thick line inside the view bounds.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        // Starts at -90 degrees (the top); progress 25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
