/*
 * Swipe-to-refresh container that lets the refresh gesture take over a touch only when the finger
 * moves mostly downward. Sideways and upward drags are left to its children.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private int downX = 0;
    private int downY = 0;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This call runs on every event and its result is dropped, so the parent still tracks the
        // gesture from the down event onward.
        super.onInterceptTouchEvent(ev);

        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();

                int changeX = moveX - downX;
                int changeY = moveY - downY;

                // For example, down at (100,100) and a move to (130,150) give changeY 50, which
                // beats |changeX| 30, so the parent decides. A move to (160,120) gives 20 against
                // 60 and returns false.
                if (changeY > 0 && changeY > Math.abs(changeX)) {
                    result = super.onInterceptTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }

        return result;
    }

}
