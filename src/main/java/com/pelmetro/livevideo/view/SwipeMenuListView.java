/*
 * ListView whose rows can be swiped sideways to reveal a menu. setAdapter wraps the given adapter
 * in a MenuAdapter, which asks the MenuCreator to build each row's menu and sends menu clicks to
 * the OnMenuItemClickListener. onTouchEvent classifies each gesture after the down as vertical
 * (past 5 dp) or horizontal (past 3 dp). Horizontal gestures go to the touched SwipeMenuLayout,
 * and the list's own handling of them is cancelled. openItem holds the single row being tracked,
 * and a down away from an open row closes it.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;

import com.pelmetro.livevideo.adapter.MenuAdapter;

public class SwipeMenuListView extends ListView {

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * Thresholds start in dp and are converted to pixels once in init.
     */
    private int MAX_Y = 5;
    private int MAX_X = 3;
    private float downX;
    private float downY;
    private int swipeState;
    private int touchedPosition;
    private SwipeMenuLayout openItem;
    private MenuCreator menuCreator;
    private OnSwipeListener swipeListener;
    private OnMenuItemClickListener menuClickListener;

    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        MAX_X = dpToPx(MAX_X);
        MAX_Y = dpToPx(MAX_Y);
        swipeState = TOUCH_STATE_NONE;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new MenuAdapter(getContext(), adapter) {
            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
            }

            @Override
            public void onItemClick(SwipeMenuHolder viewHolder, SwipeMenu menu, int index) {
                boolean flag = false;
                if (menuClickListener != null) {
                    // A true return from the listener keeps the menu open; otherwise the open row
                    // is closed after the click.
                    flag = menuClickListener.onMenuItemClick(viewHolder.getPosition(), menu, index);
                }
                if (openItem != null && !flag) {
                    openItem.closeMenu();
                }
            }
        });
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return openInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return closeInterpolator;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no row tracked, everything except a down goes straight to ListView, so a swipe can
        // start only from a down that found a SwipeMenuLayout row.
        if (ev.getAction() != MotionEvent.ACTION_DOWN && openItem == null) {
            return super.onTouchEvent(ev);
        }
        int action = MotionEventCompat.getActionMasked(ev);
        action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int oldPos = touchedPosition;
                downX = ev.getX();
                downY = ev.getY();
                swipeState = TOUCH_STATE_NONE;

                touchedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                // A down on the row that is already open continues swiping that row instead of
                // closing it.
                if (touchedPosition == oldPos && this.openItem != null && this.openItem.isOpen()) {
                    swipeState = TOUCH_STATE_X;
                    this.openItem.onSwipe(ev);
                    return true;
                }

                View view = getChildAt(touchedPosition - getFirstVisiblePosition());

                // A down elsewhere while a row is open closes that row, and the list then handles
                // the down normally.
                if (openItem != null && openItem.isOpen()) {
                    openItem.closeMenu();
                    openItem = null;
                    return super.onTouchEvent(ev);
                }
                if (view instanceof SwipeMenuLayout) {
                    openItem = (SwipeMenuLayout) view;
                }
                if (openItem != null) {
                    openItem.onSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs((ev.getY() - downY));
                float dx = Math.abs((ev.getX() - downX));
                if (swipeState == TOUCH_STATE_X) {
                    if (openItem != null) {
                        openItem.onSwipe(ev);
                    }
                    // During a horizontal swipe, the selector is cleared and the list is sent a
                    // cancel, so the row is not shown pressed or clicked and the list does not
                    // scroll.
                    getSelector().setState(new int[]{0});
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                } else if (swipeState == TOUCH_STATE_NONE) {
                    // Vertical movement is checked first, so a drag of 6 dp down and 4 dp across
                    // counts as a scroll, not a swipe.
                    if (Math.abs(dy) > MAX_Y) {
                        swipeState = TOUCH_STATE_Y;
                    } else if (dx > MAX_X) {
                        swipeState = TOUCH_STATE_X;
                        if (swipeListener != null) {
                            swipeListener.onSwipeStart(touchedPosition);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swipeState == TOUCH_STATE_X) {
                    if (openItem != null) {
                        openItem.onSwipe(ev);
                        // A row left closed at the end of the swipe is forgotten, and onSwipeEnd
                        // then receives -1.
                        if (!openItem.isOpen()) {
                            touchedPosition = -1;
                            openItem = null;
                        }
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchedPosition);
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Converts using the display density and truncates, so at density 2.0 the 5 dp threshold
     * becomes 10 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.menuClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.swipeListener = onSwipeListener;
    }

    public static interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public static interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
