/*
 * ViewPager that turns pages on a timer and swaps in its own scroller to control animation speed.
 * A Handler message with what 0 drives the timer: each one scrolls a page and posts the next,
 * until stopAutoScroll removes it. Touches pause auto scrolling on down and resume it on up. The
 * slide-border modes decide what a swipe past the first or last page does. At construction,
 * reflection installs a FixedSpeedScroller in place of ViewPager's private scroller.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 支持自动滑动的ViewPager
 *
 */
public class ZBAutoScrollViewPager extends ViewPager {

    private Handler handler;

    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private long interval = 1500;
    /**
     * Any value other than 0 moves right; getDirection reports it as 1.
     */
    private int direction = 1; // 0-left , 1-right
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = 0; // 0-none, 1-jump to the opposite page at the border,
        // 2-let the parent handle the touch at the border

    private boolean borderAnimation = true;
    private boolean isAutoScrolling = false;
    /**
     * Set only when a touch lands during auto scrolling, so a later ACTION_UP restarts only a
     * scroll that the touch itself paused.
     */
    private boolean isTouching = false;
    private float lastX = 0;
    private float downX = 0;

    /**
     * Stays null if the reflection in initScroller fails.
     */
    private FixedSpeedScroller scroller = null;

    public ZBAutoScrollViewPager(Context context) {
        super(context);
        initHandler();
    }

    public ZBAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    private void initHandler() {
        handler = new AutoScrollHandler();
        initScroller();
    }

    public void startAutoScroll() {
        isAutoScrolling = true;
        scheduleNextScroll(interval);
    }

    /**
     * The argument sets only the first delay; every later turn is posted with the interval field
     * from the handler.
     */
    public void startAutoScrollWithInterval(int interval) {
        isAutoScrolling = true;
        scheduleNextScroll(interval);
    }

    public void stopAutoScroll() {
        isAutoScrolling = false;
        handler.removeMessages(0);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        scroller.setDurationFactor(scrollFactor);
    }

    /**
     * Removing pending messages first keeps at most one scroll queued, so repeated start calls do
     * not speed up the turns.
     */
    private void scheduleNextScroll(long delayMills) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMills);
    }

    /**
     * Reads ViewPager's private static sInterpolator so the replacement scroller eases the same
     * way, then writes it into the private mScroller field. On any exception the trace is printed
     * and the default scroller stays.
     */
    private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            scroller = new FixedSpeedScroller(getContext(), (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing with no adapter or at most one page. With 3 pages moving right from index 2,
     * the index becomes 3, equal to count, so the pager wraps to 0 when cycle is on and stays put
     * when it is off.
     */
    public void scrollToNextPage() {
        PagerAdapter adapter = getAdapter();
        int pageIndex = getCurrentItem();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count <= 1) {
            return;
        }
        if (direction == 0) {
            pageIndex--;
        } else {
            pageIndex++;
        }
        if (pageIndex < 0) {
            if (cycle) {
                setCurrentItem(count - 1, borderAnimation);
            }
        } else if (pageIndex == count) {
            if (cycle) {
                setCurrentItem(0, borderAnimation);
            }
        } else {
            setCurrentItem(pageIndex, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Stop scrolling when the touch event occurs
        if (stopScrollWhenTouch) {
            if ((e.getAction() == MotionEvent.ACTION_DOWN) && isAutoScrolling) {
                isTouching = true;
                stopAutoScroll();
            } else if (e.getAction() == MotionEvent.ACTION_UP && isTouching) {
                isTouching = false;
                startAutoScroll();
            }
        }
        // Modes 1 and 2 act only on swipes that push past either end of the pager.
        if (slideBorderMode == 1
                || slideBorderMode == 2) {
            int currentPos = getCurrentItem();
            // lastX follows every event, while downX is set only on ACTION_DOWN, so the comparison
            // below is against where the gesture began.
            lastX = e.getX();
            boolean isIntercepted = false;
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                // 记录按下时候的坐标
                downX = lastX;
            }

            int totalCount;
            PagerAdapter adapter = getAdapter();
            if (adapter == null) {
                totalCount = 0;
            } else {
                totalCount = adapter.getCount();
            }

            // && binds before ||: the test is true on the first page when the finger has not moved
            // left, or on the last page when it has not moved right. A single-page pager matches
            // both sides.
            if (currentPos == 0 && downX <= lastX || currentPos == totalCount - 1 && downX >= lastX) {
                isIntercepted = true;
            }
            if (isIntercepted) {
                switch (slideBorderMode) {
                    case 2:
                        // Lets the parent intercept the gesture, so an outer scroller can take
                        // over past the edge.
                        getParent().requestDisallowInterceptTouchEvent(false);// 交给上级控件处理
                        break;
                    case 1:
                    default:
                        if (totalCount > 1) {
                            // Jumps to the mirrored page: with 5 pages, index 0 goes to 4 and
                            // index 4 goes to 0.
                            setCurrentItem(totalCount - currentPos - 1, borderAnimation);
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return super.onTouchEvent(e);
            }
        }

        // Outside the border cases the pager keeps the gesture from its parent.
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(e);
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getDirection() {
        return (direction == 0 ? 0 : 1);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /**
     * @return the slideBorderMode: 0 none, 1 jump to the opposite page at the border,
     * 2 let the parent handle the touch at the border
     */
    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    /**
     * set slide border mode.
     *
     * @param slideBorderMode 0 none, 1 jump to the opposite page at the border,
     * 2 let the parent handle the touch at the border
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean isAnimation) {
        borderAnimation = isAnimation;
    }

    private class AutoScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                scrollToNextPage();
                // Reschedules after each turn, so the loop runs until stopAutoScroll removes the
                // pending message.
                scheduleNextScroll(interval);
            }
        }
    }

}
