/*
 * ViewPager that decides on each move whether its parent may intercept the gesture. It blocks
 * interception on down. It then hands vertical drags, and drags past the first or last page, to
 * the parent, and keeps horizontal drags between pages for itself.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyMoreTypeViewPager extends ViewPager {
    public MyMoreTypeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 记录手指按下时的x坐标
    private int downX;

    /**
     * Moves are measured from the down position kept in downX and downY, not from the previous
     * move.
     */
    private int downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下的坐标
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // 按下时禁止父View拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:

                int newX = (int) ev.getX();
                int newY = (int) ev.getY();

                int rawMoveX = newX - downX;
                int rawMoveY = newY - downY;
                // Ties count as horizontal; a move of 30 px right and 10 px down on page 0 is
                // rightward, so the parent may take it.
                if (Math.abs(rawMoveY) > Math.abs(rawMoveX)) {
                    // 上下滑动，让父View处理事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (getCurrentItem() == 0 && rawMoveX > 0) {
                        // 左右滑动，第一个页面向右滑动，分发给父容器
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (getCurrentItem() == getAdapter().getCount() - 1
                            && rawMoveX < 0) {
                        // 最后一个页面向左侧滑动，分发给父容器
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // 左右滑动，禁止父View拦截，由ViewPager处理
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
