/*
 * Lays out a RecyclerView one item per page, snapping with PagerSnapHelper, and reports page
 * events to a single listener. Attaching to a window wires the snap helper and a child attach
 * listener. The scroll overrides record the last scroll delta, which later decides the direction
 * reported when a page detaches. When scrolling goes idle, the snapped view's position is stored
 * as settledPosition and reported as settled. Selection and settling are reported only when
 * exactly one child is laid out, so pages are assumed to fill the view.
 */
package com.zalnelia.app.base.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.LogUtils;

public class ZalneLiaViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
    private RecyclerView recyclerView;

    public ZalneLiaViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        // Removing the listener before adding it keeps a repeated attach from registering it
        // twice.
        snapHelper.attachToRecyclerView(view);
        recyclerView = view;
        recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    /**
     * Last dx or dy passed to scrolling; zero or positive counts as moving to the next page,
     * negative as moving back.
     */
    private int lastScrollDelta;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (pageListener != null) {
                final int count = getChildCount();
                // A single attached child means only one page is present, so that page is reported
                // as selected.
                if (count == 1) {
                    pageListener.onPageSelected();
                }
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // A detach after a forward or zero scroll is reported as a release toward the next
            // page.
            if (lastScrollDelta >= 0) {
                if (pageListener != null) {
                    pageListener.onPageReleased(true, getPosition(view));
                }
            } else {
                int position = settledPosition;
                // A backward release is reported only once a page after the first has settled.
                if (position > 0) {
                    if (pageListener != null) {
                        pageListener.onPageReleased(false, getPosition(view));
                    }
                }
            }
        }
    };

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Updated only when scrolling goes idle and a snap view exists; it keeps its old value
     * otherwise.
     */
    private int settledPosition;

    @Override
    public void onScrollStateChanged(int state) {

        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                LogUtils.logDebug(ZalneLiaViewPagerLayoutManager.class.getSimpleName(), "SCROLL_STATE_SETTLING:");
                final View snapView = snapHelper.findSnapView(this);
                // findSnapView returns null when there is nothing to snap to, and then no settle
                // is reported.
                if (snapView == null) {
                    break;
                }

                settledPosition = getPosition(snapView);
                if (pageListener != null) {
                    final int count = getChildCount();
                    if (count == 1) {
                        // isBottom is true on the last adapter item, e.g. with 5 items, position
                        // 4.
                        pageListener.onPageSettled(settledPosition, settledPosition == getItemCount() - 1);
                    }
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                LogUtils.logDebug(ZalneLiaViewPagerLayoutManager.class.getSimpleName(), "SCROLL_STATE_DRAGGING:");
                final View dragSnapView = snapHelper.findSnapView(this);
                int dragSettledPosition = getPosition(dragSnapView);

                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                LogUtils.logDebug(ZalneLiaViewPagerLayoutManager.class.getSimpleName(), "SCROLL_STATE_SETTLING:");
                final View settledSnapView = snapHelper.findSnapView(this);
                int settledPosition = getPosition(settledSnapView);

                break;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is recorded before delegating, so a detach triggered by this scroll sees its
        // direction.
        lastScrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private OnPageChangeListener pageListener;

    /**
     * Replaces any earlier listener; passing null stops all page callbacks.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public interface OnPageChangeListener {
        void onPageSelected();

        void onPageSettled(int position, boolean isBottom);

        void onPageReleased(boolean isNext, int position);
    }

}
