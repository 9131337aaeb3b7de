/*
 * SeekBar that is measured and drawn rotated by 90 degrees so it runs vertically. Measure specs
 * and sizes reach the base class swapped, and the canvas is rotated before the base draws. Touch
 * handling is done here: the touch's Y is mapped to progress and reported to an
 * OnVerticalSeekBarChangeListener. After most changes, onSizeChanged is called again so the base
 * class's size handling re-runs with the swapped size.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    private int touchSlop;
    private boolean inScrollingContainer = false;
    private float downY;
    public void setOnVerticalSeekBarChangeListener(
            OnVerticalSeekBarChangeListener onVerticalSeekBarChangeListener){
        this.onVerticalSeekBarChangeListener = onVerticalSeekBarChangeListener;
    }
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // touchSlop is set only by the two constructors that take attributes. With the plain
        // constructor it stays 0, so any movement starts a drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isInScrollingContainer() {
        return this.inScrollingContainer;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the base lays out its track as if it were horizontal.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating 90 degrees clockwise and then shifting up by the width maps the base's
        // horizontal drawing onto this vertical view.
        c.rotate(90);
        c.translate(0, -getWidth());
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container, the down only records Y. Dragging starts on a move
                // once the finger passes touchSlop, which leaves short moves to the parent.
                if (isInScrollingContainer()) {
                    downY = event.getY();

                } else {
                    setPressed(true);
                    invalidate();
                    startTracking();
                    updateProgress(event);
                    disallowParentIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending a drag applies the final position. An up with no drag in progress, such
                // as a plain tap inside a scrolling container, still sets progress once at the
                // lift point.
                if (isTracking) {
                    updateProgress(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // Handle notches as progress changes
                    startTracking();
                    updateProgress(event);
                    stopTracking();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTracking) {
                    updateProgress(event);
                } else {
                    final float y = event.getY();
                    if (Math.abs(y - downY) > touchSlop) {
                        // Start dragging
                        setPressed(true);
                        invalidate();
                        startTracking();
                        updateProgress(event);
                        disallowParentIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    private void updateProgress(MotionEvent event) {
        int pro = 0;
        // The top 5% of the height gives 0. Below that, progress is max times (0.1 plus the Y
        // fraction), so with max 100 a touch at half the height gives 60. From 90% of the height
        // down the value reaches or passes max, and the base setProgress clamps it into range.
        if (event.getY() / getHeight() < 0.05) {
            pro = 0;
        }else {
            pro =
                    (int) (getMax() * (0.1 + event.getY() / getHeight()));
        }
        setProgress(pro);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (onVerticalSeekBarChangeListener != null) {
            onVerticalSeekBarChangeListener.onProgressChanged(this, pro);
        }
    }

    private OnVerticalSeekBarChangeListener onVerticalSeekBarChangeListener;
    private boolean isTracking;

    public interface OnVerticalSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar verticalSeekBar, int i);
    }

    void startTracking() {
        isTracking = true;
    }

    void stopTracking() {
        isTracking = false;
    }
    private void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            // Once a drag has begun, this stops the parent from taking the rest of the gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}
