/*
 * Lets a horizontal drag on this layout slide another view, given through setSlideView, between a
 * closed position at scrollX 0 and an open position at scrollX -slideWidth, where slideWidth is
 * this layout's width. onTouch tracks the finger, starts a drag once horizontal travel passes the
 * touch slop, scrolls the slide view by each move's delta, and on release snaps it fully open or
 * closed. The snap threshold depends on wasOpen, the last end position the slide view reached.
 * setSlideView must be called before any move or release event arrives, because those paths use
 * the slide view without a null check.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalnelia.app.base.util.LogUtils;

public class SlideLayout extends RelativeLayout implements View.OnTouchListener {
    private int lastRawX;
    private View contentView;
    private View slideView;
    /**
     * Distance in pixels between closed and open; refreshed only when a layout pass reports a
     * change.
     */
    private int slideWidth;
    private boolean dragging;
    private int touchSlop;
    private int downRawX;
    private int downRawY;

    /**
     * True when the slide view last sat fully open, set false once it is seen at the closed
     * position; starts true.
     */
    private boolean wasOpen = true;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setSlideView(View slideView) {
        this.slideView = slideView;
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        contentView = this;
        // The layout listens to its own touches and onTouch returns true for ACTION_DOWN, so the
        // rest of the gesture is delivered here.
        setOnTouchListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            slideWidth = getWidth();
        }
    }

    private boolean isContentAbsListView() {
        return contentView instanceof AbsListView;
    }

    private boolean isContentScrollView() {
        return contentView instanceof ScrollView;
    }

    /**
     * Scrolling by the difference lands exactly on -slideWidth from any current offset; a negative
     * scrollX shifts the slide view's content to the right.
     */
    private void slideOpen() {
        slideView.scrollBy(-slideWidth - slideView.getScrollX(), 0);
        postInvalidate();
    }

    private void slideClose() {
        slideView.scrollBy(-slideView.getScrollX(), 0);
        postInvalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int rawX = (int) event.getRawX();
                // deltaX is positive when the finger moves left; passing it to scrollBy makes the
                // content follow the finger, so a drag to the right opens.
                int deltaX = lastRawX - rawX;
                lastRawX = rawX;

                // A drag starts only when horizontal travel passes the touch slop while vertical
                // travel stays within it. It stays set until ACTION_UP or ACTION_CANCEL.
                if (Math.abs(rawX - downRawX) > touchSlop &&
                        Math.abs((int) event.getRawY() - downRawY) < touchSlop) {
                    dragging = true;
                    if (isContentAbsListView()) {
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        view.onTouchEvent(cancelEvent);
                    }
                }

                LogUtils.logDebug("slidelayout", "slideView.getScrollX():" + slideView.getScrollX());

                // 处于关闭位置时, 忽略向左滑动
                if (slideView.getScrollX() == 0) {
                    // Seeing the closed position resets wasOpen, so a release from here uses the
                    // easier opening threshold.
                    wasOpen = false;
                    if (rawX - downRawX < 0) {
                        return true;
                    }
                }

                // 完全滑开时记为打开状态
                if (slideView.getScrollX() == -slideWidth) {
                    wasOpen = true;
                }

                // deltaX is not clamped, so one move can carry scrollX past 0; a positive scrollX
                // stops further moves, and the release then snaps back.
                if (slideView.getScrollX() <= 0 && dragging) {
                    slideView.scrollBy(deltaX, 0);
                    if (isContentScrollView() || isContentAbsListView()) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;

                // From open the view stays open only if it is still at least four fifths out; from
                // closed it opens once past a quarter. Example with slideWidth 1000: open and
                // released at -850 reopens, at -700 closes; closed and released at -300 opens, at
                // -200 stays closed.
                if (wasOpen) {
                    if (slideView.getScrollX() <= -slideWidth * 4 / 5) {  // 回弹至关闭点距离
                        slideOpen();
                    } else {
                        slideClose();
                    }
                } else {
                    if (slideView.getScrollX() <= -slideWidth / 4) {  // 回弹至关闭点距离
                        slideOpen();
                    } else {
                        slideClose();
                    }
                }

                break;
        }

        if (isContentScrollView() || isContentAbsListView()) {
            return view.onTouchEvent(event);
        }
        // Consuming every event keeps this layout receiving the whole gesture, including the
        // release that triggers the snap.
        return true;
    }
}
