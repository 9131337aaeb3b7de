/*
 * Holds the wheel's position as currentItem plus scrollOffset, the pixel shift of the rows from
 * rest. Drags and fling steps all go through scrollBy, which turns whole rows of offset into a new
 * currentItem via setCurrentItem, firing the changing listeners, and keeps the remainder. On
 * release a fling is started on the scroller; computeScroll feeds its positions into scrollBy,
 * then animates any leftover offset to the nearest row, and ends the turn only once the offset is
 * zero. startScrolling and that ending are the only places the scrolling listeners are called.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.zalnelia.app.base.adapter.WheelAdapter;
import com.zalnelia.app.base.listener.OnWheelChangedListener;
import com.zalnelia.app.base.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems rows of the adapter with the current one in the
 * middle between two lines; a drag or fling turns it and it settles on a row. Every change of
 * the current row is told to the changing listeners, the start and end of a turn to the
 * scrolling listeners. A cyclic wheel wraps around its ends.
 */
public class WheelView extends View {
    /**
     * Duration in ms of the animation that snaps leftover offset onto a row.
     */
    private static final int SETTLE_MILLIS = 200;

    private WheelAdapter adapter;
    /**
     * Row shown at the centre; it can be out of range while there is no adapter, and setAdapter
     * brings it back in range.
     */
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in px (40dp); measuring, drawing and all scroll arithmetic work in these units.
     */
    private final int itemHeight;
    /** How far the rows are moved down from their rest position, in px. */
    private int scrollOffset = 0;
    private final Scroller scroller;
    /**
     * Scroller positions count from 0, so each one is turned into a delta against this, and it is
     * reset to 0 before every new fling or settle.
     */
    private int lastScrollY;
    /**
     * True from the first drag move until the settle finishes; gates computeScroll and makes the
     * start notification happen once per turn.
     */
    private boolean scrolling;
    /**
     * While the finger is down computeScroll does nothing, so only the drag moves the rows.
     */
    private boolean touching;
    private float lastTouchY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(2);
        scroller = new Scroller(context);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = itemsCount();
        if (count > 0 && currentItem >= count) {
            // Example with 10 rows and currentItem 12: cyclic gives 2, otherwise 9; no changing
            // listener is told of this.
            currentItem = cyclic ? currentItem % count : count - 1;
        }
        scrollOffset = 0;
        touchCurrentItem();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Without an adapter the index is only kept; with one it is wrapped (cyclic) or must be in range. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count > 0) {
            if (cyclic) {
                // The double modulo handles negatives: -1 with 5 rows gives ((-1 % 5) + 5) % 5 =
                // 4.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Any partial shift is dropped here; scrollBy saves and restores it around its call.
            scrollOffset = 0;
            touchCurrentItem();
            for (OnWheelChangedListener listener : changingListeners) {
                // Listeners get the old and new index; a fast drag can jump several rows in one
                // call.
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /** Asks the adapter for the current row, so its current value is that row at once. */
    private void touchCurrentItem() {
        // Also covers a missing adapter, since itemsCount is then 0 and nothing is in range.
        if (currentItem >= 0 && currentItem < itemsCount()) {
            adapter.getItem(currentItem);
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 5 visible rows of 80 px want 400 px plus padding, unless the height spec forces
        // another size.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this offset centres the glyphs vertically on each row's y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // One row beyond each visible half, so rows sliding in during a scroll are already drawn;
        // 5 visible rows give half 3.
        int half = visibleItems / 2 + 1;
        // The current row is drawn last: adapters such as NumericWheelAdapter take the last
        // item asked for as their current value.
        for (int n = 0; n <= 2 * half && count > 0; n++) {
            // With half 3, n = 0..6 gives offsets -3, -2, -1, 1, 2, 3 and finally 0, the current
            // row.
            int i = n < 2 * half ? (n < half ? n - half : n - half + 1) : 0;
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Only the row within half a row of the centre gets the dark colour.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(text, centerX, y + baseline, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when empty, but nothing moves.
        if (itemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling or settle at once.
                scroller.forceFinished(true);
                touching = true;
                lastTouchY = event.getY();
                // Stops parents such as scroll views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                int dy = (int) (event.getY() - lastTouchY);
                scrollBy(dy);
                // Advanced by the truncated dy rather than set to the event's y, so fractions of a
                // pixel carry over to the next move.
                lastTouchY += dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Pixels per second, positive when moving down.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                startScrolling();
                lastScrollY = 0;
                // Starts at 0 with bounds of about half the int range, so the fling is practically
                // unbounded; computeScroll turns its positions into deltas.
                scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                // The redraw is what gets computeScroll called to advance the fling.
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the rows by dy px; each full row passed makes the next (or previous) one current. */
    private void scrollBy(int dy) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        scrollOffset += dy;
        // Division truncates towards zero: row 80 px, offset 170 gives 2 steps back to earlier
        // rows and 10 px left over; negative offsets move to later rows.
        int steps = scrollOffset / itemHeight;
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                // Without wrapping, the steps are cut to what reaches the first or last row.
                steps = currentItem;
                target = 0;
            } else if (target > count - 1) {
                steps = currentItem - (count - 1);
                target = count - 1;
            }
        }
        scrollOffset -= steps * itemHeight;
        // At an end, any shift beyond it is dropped, so the wheel cannot be pulled past its first
        // or last row.
        if (!cyclic && ((target == 0 && scrollOffset > 0) || (target == count - 1 && scrollOffset < 0))) {
            scrollOffset = 0;
        }
        // setCurrentItem zeroes the offset, so the remainder is saved around the call.
        int keep = scrollOffset;
        setCurrentItem(target);
        scrollOffset = keep;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scrolling || touching) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            // Once pinned at an end of a non-cyclic wheel the fling can move nothing more, so it
            // is stopped and the next pass ends the turn.
            if (!cyclic && scrollOffset == 0 && (currentItem == 0 || currentItem == itemsCount() - 1)) {
                scroller.forceFinished(true);
            }
            invalidate();
        } else if (scrollOffset != 0) {
            // settle on the nearest row
            int delta = Math.abs(scrollOffset) > itemHeight / 2
                    ? (scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset)
                    : -scrollOffset;
            // The delta snaps to the nearest row: with 80 px rows, offset 50 gives +30, completing
            // a step to the previous row; offset 20 gives -20, back to rest.
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, delta, SETTLE_MILLIS);
            invalidate();
        } else {
            // Reached only after fling and settle are both done and the offset is zero.
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Called on every drag move and on release; the flag makes listeners hear the start once per
     * turn.
     */
    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }
}
