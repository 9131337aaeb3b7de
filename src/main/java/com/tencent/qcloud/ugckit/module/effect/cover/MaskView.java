/*
 * Draws a fixed-width selection window with a colored outline over translucent dark shading on
 * both sides, and lets the user drag the window or tap to jump it. Positions go out as pixel edges
 * to the listener, which is taken from the parent in onLayout when the parent implements
 * OnScrollListener. The time arguments it sends are always 0. foregroundWindow is first created in
 * onLayout, so drawing, touches and update depend on a layout having happened.
 */
package com.tencent.qcloud.ugckit.module.effect.cover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Module:   MaskView
 *
 * Function: 用来实现封面选择的遮罩，供{@link CoverSelectorView}使用
 *
 */
public class MaskView extends View {

    private Paint paint;
    private RectF foregroundWindow;
    /**
     * Window width in pixels, from 44 dp; CoverSelectorView also reads it to work out the window's
     * time length.
     */
    private int foregroundWindowWidth;
    private int strokeWidth;

    /**
     * X of the previous touch event, the base for the drag delta on the next move.
     */
    private float lastX;
    private boolean isTouchOnForegroundWindow;

    private OnScrollListener listener;

    public MaskView(@NonNull Context context) {
        this(context, null);
    }

    public MaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#66000000"));
        foregroundWindowWidth = dip2px(44);
        strokeWidth = dip2px(3);
    }

    private int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 44 dp at density 3.0 gives 44 * 3 + 0.5 = 132.5, truncated
        // to 132.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout rebuilds the window at the left padding edge with full height, so its
        // position resets until update moves it again.
        foregroundWindow = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + foregroundWindowWidth, b - t - getPaddingBottom());
        // Only a parent that implements the interface becomes the listener; otherwise events are
        // not reported.
        if (getParent() instanceof OnScrollListener) {
            listener = (OnScrollListener) getParent();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#66000000"));
        // Shades left and right of the window, each stopping 1 px short of it, so the window
        // itself stays clear.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), foregroundWindow.left - 1,
                getHeight() - getPaddingBottom(), paint);
        canvas.drawRect(foregroundWindow.right + 1, getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), paint);

        // The outline is drawn last so it sits over the shading edges.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FFFF524A"));
        canvas.drawRect(foregroundWindow, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging is armed only when the press starts inside the window.
                if (foregroundWindow.contains(event.getX(), event.getY())) {
                    isTouchOnForegroundWindow = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchOnForegroundWindow) {
                    refresh(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that did not start on the window is a tap: the window jumps to the tap
                // point. A drag instead just reports its final position.
                if (!isTouchOnForegroundWindow) {
                    refresh(event.getX());
                } else {
                    if (listener != null) {
                        listener.onScrollEnd(foregroundWindow.left, foregroundWindow.right, 0, 0);
                    }
                }
                isTouchOnForegroundWindow = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouchOnForegroundWindow = false;
                break;
        }
        // Recorded after each event so the next move's delta is measured from this one.
        lastX = event.getX();
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    private void refresh(float newX) {
        if (isTouchOnForegroundWindow) {
            float xOffset = newX - lastX;
            float newLeft = foregroundWindow.left;
            newLeft = newLeft + xOffset;
            // Snaps to 0 when the left edge falls below 10 px, and clamps on the right so the
            // window stays inside: width 800 and window 132 give a largest left of 668.
            if (newLeft < 10f) {
                newLeft = 0;
            } else if (newLeft > getWidth() - foregroundWindowWidth) {
                newLeft = getWidth() - foregroundWindowWidth;
            }
            foregroundWindow.left = newLeft;
            foregroundWindow.right = newLeft + foregroundWindowWidth;
            invalidate();
            if (listener != null) {
                listener.onScrolling(foregroundWindow.left, foregroundWindow.right, 0, 0);
            }
        } else {
            // In tap mode the left edge goes to the tap x, clamped only on the right: a tap at 750
            // with width 800 and window 132 lands at 668.
            float newLeft = newX;

            if (newX > getWidth() - foregroundWindowWidth) {
                newLeft = getWidth() - foregroundWindowWidth;
            }

            foregroundWindow.left = newLeft;
            foregroundWindow.right = newLeft + foregroundWindowWidth;
            invalidate();
            if (listener != null) {
                listener.onScrollEnd(foregroundWindow.left, foregroundWindow.right, 0, 0);
            }
        }
    }

    public int getForegroundWindowWidth() {
        return foregroundWindowWidth;
    }

    /**
     * Places the window without clamping and without notifying the listener.
     */
    public void update(float x) {
        foregroundWindow.left = x;
        foregroundWindow.right = x + foregroundWindowWidth;
        invalidate();
    }

    /**
     * start and end are the window's pixel edges; the times are filled in by CoverSelectorView,
     * since MaskView passes 0.
     */
    public interface OnScrollListener {
        void onScrolling(float start, float end, long startTime, long endTime);

        void onScrollEnd(float start, float end, long startTime, long endTime);
    }
}
