/*
 * Wraps the caller's adapter in WrapAdapter, which puts the refresh header and the header views
 * before the caller's rows and the load-more footer after them, and shifts every position and
 * change notice by headersCount(). Touch handling drives the refresh header: moves grow it while
 * the list is at its top, and lifting the finger may call onRefresh. When scrolling stops with the
 * last row in view, onScrollStateChanged sets loadingData, puts the footer in state 0 and calls
 * onLoadMore; loadMoreComplete, setNoMore, setNoMoreNoDiXian and refreshComplete clear loadingData
 * again. The enable flags and the header list are read on every count and type lookup, so each
 * setter that changes them calls notifyWrapper.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with pull-to-refresh (ArrowRefreshHeader above the first row), header views,
 * and load-more (LoadingMoreFooter after the last row, asked for when the list stops at its
 * end). The adapter given to setAdapter is wrapped: adapter positions count the refresh header
 * (when pull refresh is on) and the header views first.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /**
     * Header view types start here and go up by the view's index in headerTypes, so the second
     * view ever added gets 10003.
     */
    private static final int TYPE_HEADER_FIRST = 10002;
    /**
     * A finger move is divided by this before it reaches the header: 40 px of drag grows the
     * header by 20 px.
     */
    private static final float DRAG_RATE = 2f;

    private final ArrowRefreshHeader refreshHeader;
    private final LoadingMoreFooter footerView;
    private final List<View> headerViews = new ArrayList<>();
    /**
     * Every view ever added, never pruned by removeHeaderView, so a view's type number (its index
     * here) stays the same when other headers go: add A then B, remove A, and B still has type
     * 10003.
     */
    private final List<View> headerTypes = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private ScrollAlphaChangeListener alphaListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the moment onLoadMore is called until loadMoreComplete, setNoMore,
     * setNoMoreNoDiXian, resetLoadState or refreshComplete clears it; while it is true no second
     * load-more starts.
     */
    private boolean loadingData;
    /**
     * Blocks load-more requests; a refresh started by lifting the finger clears it, as do
     * refreshComplete and resetLoadState.
     */
    private boolean noMore;
    private boolean liveRecommend;
    /**
     * Raw Y of the last touch event, or -1 between gestures, which tells the next event to seed
     * it.
     */
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(context);
        footerView = new LoadingMoreFooter(context);
        // The footer starts in state 4, the same state that setLoadingMoreEnabled(false) and
        // resetLoadState set.
        footerView.setState(4);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Told how far the list is scrolled, as an alpha 0..255 reached after getScrollRange() px. */
    public interface ScrollAlphaChangeListener {
        void onAlphaChanged(int alpha);

        int getScrollRange();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setScrollAlphaChangeListener(ScrollAlphaChangeListener listener) {
        alphaListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        // The refresh header row appears or disappears, so every later position moves by one and
        // the whole wrapper is refreshed.
        notifyWrapper();
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning load-more off puts the footer back in state 4; turning it on leaves the footer's
        // state as it was.
        if (!enabled) {
            footerView.setState(4);
        }
        notifyWrapper();
    }

    /** The refresh header row, or null when pull refresh is off. */
    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return pullRefreshEnabled ? refreshHeader : null;
    }

    public void addHeaderView(View view) {
        // A view already shown is ignored, so adding it twice makes no second row and no refresh.
        if (!headerViews.contains(view)) {
            headerViews.add(view);
            // A view removed earlier and added again finds its old entry here and gets back its
            // old type number.
            if (!headerTypes.contains(view)) {
                headerTypes.add(view);
            }
            notifyWrapper();
        }
    }

    public void removeHeaderView(View view) {
        // Nothing is refreshed when the view was not a header.
        if (headerViews.remove(view)) {
            notifyWrapper();
        }
    }

    public boolean hasHeaderView(View view) {
        return headerViews.contains(view);
    }

    /** A live recommendation list shows the refresh message the server sends. */
    public void setLiveRecommend(boolean liveRecommend) {
        this.liveRecommend = liveRecommend;
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setHeaderBackground(int color) {
        refreshHeader.setBackgroundColor(color);
    }

    public void setFootViewBackgroundColor(int color) {
        footerView.setBackgroundColor(color);
    }

    /** Ends a load-more: success shows "more" (or the end), failure "pull up to retry". */
    public void loadMoreComplete(boolean success) {
        loadingData = false;
        // noMore is only read here: it must have been set by setNoMore before this call for a
        // success to show state 3.
        footerView.setState(!success ? 2 : noMore ? 3 : 1);
    }

    /** true: the end is reached and the footer says so; false: more can be loaded again. */
    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        footerView.setState(noMore ? 3 : 1);
    }

    /** The end is reached, with no "bottom line" footer. */
    public void setNoMoreNoDiXian(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        footerView.setState(noMore ? 4 : 1);
    }

    /** Ends a pull refresh; a live recommendation list shows the message (if any) under the header. */
    public void refreshComplete(String message) {
        refreshHeader.finishRefreshWithMessage(liveRecommend ? message : null);
        // A finished refresh always reopens load-more: noMore and loadingData are cleared and the
        // footer goes to state 1.
        setNoMore(false);
    }

    public void resetLoadState() {
        loadingData = false;
        noMore = false;
        footerView.setState(4);
    }

    public void reset() {
        resetLoadState();
        refreshHeader.setState(3);
        refreshHeader.setState(0);
        scrollToPosition(0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter leaves no wrapper, so getAdapter falls back to super and notifyWrapper
        // does nothing.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** The adapter the caller set (item decorations cast it to their own type), not the header/footer wrapper. */
    @Override
    public Adapter getAdapter() {
        return wrapAdapter == null ? super.getAdapter() : wrapAdapter.adapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // A grid's current lookup is wrapped at once; a lookup the inner adapter installs while
        // attaching is wrapped again in WrapAdapter.onAttachedToRecyclerView.
        if (layout instanceof GridLayoutManager) {
            wrapSpanSizes((GridLayoutManager) layout);
        }
    }

    /** The fixed rows take the whole width; the others keep the grid's lookup at their adapter position. */
    private void wrapSpanSizes(final GridLayoutManager grid) {
        final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The inner lookup is asked with inner positions: with pull refresh on and two
                // header views, grid position 5 asks it about position 2.
                return wrapAdapter != null && wrapAdapter.isFixedRow(position)
                        ? grid.getSpanCount() : inner.getSpanSize(position - headersCount());
            }
        });
    }

    private void notifyWrapper() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private int headersCount() {
        // The refresh header counts as one row only while pull refresh is on: on, with two header
        // views, gives 3.
        return (pullRefreshEnabled ? 1 : 0) + headerViews.size();
    }

    private boolean atTop() {
        // the header's own place, not canScrollVertically: a grid skips the header's empty row and counts one row above
        return pullRefreshEnabled && refreshHeader.getParent() != null && refreshHeader.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A gesture whose ACTION_DOWN did not reach this method still gets a start point from its
        // first event, so the first move's delta is zero rather than measured from -1.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                // States 2 and above are left alone; otherwise, while the list is at its top, each
                // move resizes the header by half the finger's travel.
                if (atTop() && refreshHeader.getState() < 2) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While any of the header shows, the event is not passed to super, so the list
                    // does not scroll under the growing header.
                    if (refreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                // Any action other than down and move ends the gesture: lastY is reset and, at the
                // top, the header is released.
                lastY = -1;
                // onRefresh runs only when release() returns true at the top with a listener set;
                // noMore is cleared first so load-more can run on the refreshed list.
                if (atTop() && refreshHeader.release() && loadingListener != null) {
                    noMore = false;
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is considered only once scrolling stops, and not while a load runs, after the
        // end, when disabled, with the header in state 2 or without an adapter.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || noMore
                || !loadingMoreEnabled || refreshHeader.getState() == 2 || wrapAdapter == null) {
            return;
        }
        // The last row must be in view and the rows must outnumber the header rows plus one. With
        // pull refresh on, no header views and load-more on, an empty list has 2 rows and 2 > 1 +
        // 1 fails; one item makes 3 rows and passes.
        if (lastVisiblePosition() >= wrapAdapter.getItemCount() - 1
                && wrapAdapter.getItemCount() > headersCount() + 1) {
            loadingData = true;
            // loadingData and the footer change before onLoadMore, so a listener that calls
            // loadMoreComplete at once still leaves the final state in place.
            footerView.setState(0);
            loadingListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        if (layout instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest is the last row
            // shown, and -1 stays when no span reports one.
            int[] last = ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null);
            int max = -1;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        // Any other layout manager gives -1, which never passes the last-row check, so no
        // load-more starts.
        return -1;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (alphaListener != null) {
            int range = alphaListener.getScrollRange();
            // A range of 0 or less is skipped, which also keeps the division below from dividing
            // by zero.
            if (range > 0) {
                // The offset is a long so offset * 255 cannot overflow an int; with range 400,
                // offset 200 gives 127 and offset 800 is capped at 255.
                long offset = computeVerticalScrollOffset();
                alphaListener.onAlphaChanged((int) Math.min(255, offset * 255 / range));
            }
        }
    }

    /** The given adapter with the refresh header and header views before and the footer after. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * The caller's adapter; every row that is not a fixed row is handed to it at position
         * minus headersCount().
         */
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // The inner adapter's notices are passed on shifted by headersCount(): with pull
            // refresh and one header view, an insert at inner 0 is announced at position 2.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headersCount(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headersCount(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headersCount(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headersCount(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        boolean isFixedRow(int position) {
            // The footer is the last row only while load-more is on; otherwise the last row
            // belongs to the inner adapter.
            return position < headersCount() || (loadingMoreEnabled && position == getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            // With pull refresh on, two header views, five items and load-more on this is 1 + 2 +
            // 5 + 1 = 9: position 0 is the refresh header, 1 and 2 the header views, 3 to 7 inner
            // rows 0 to 4, and 8 the footer.
            return headersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (pullRefreshEnabled && position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // Index among the header views once the refresh header row is left out; position 0
            // with pull refresh on has already returned above.
            int header = position - (pullRefreshEnabled ? 1 : 0);
            if (header < headerViews.size()) {
                return TYPE_HEADER_FIRST + headerTypes.indexOf(headerViews.get(header));
            }
            if (loadingMoreEnabled && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - headersCount());
        }

        @Override
        public long getItemId(int position) {
            // Fixed rows report NO_ID, so stable ids come only from the inner adapter.
            if (isFixedRow(position)) {
                return NO_ID;
            }
            return adapter.getItemId(position - headersCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Fixed rows reuse the one view each owns: the refresh header, the footer, or the
            // header view at its type's index in headerTypes.
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(footerView);
            }
            // Only types inside headerTypes' range are header views; any other type is created by
            // the inner adapter.
            if (viewType >= TYPE_HEADER_FIRST && viewType < TYPE_HEADER_FIRST + headerTypes.size()) {
                return new FixedHolder(headerTypes.get(viewType - TYPE_HEADER_FIRST));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Fixed rows need no binding; their views are owned and updated by this class.
            if (!isFixedRow(position)) {
                adapter.onBindViewHolder(holder, position - headersCount());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!isFixedRow(position)) {
                adapter.onBindViewHolder(holder, position - headersCount(), payloads);
            }
        }

        /** The given adapter may set its own span sizes (CategoryAdapter's full-width rows): those are wrapped too. */
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            LayoutManager layout = recyclerView.getLayoutManager();
            // The lookup is read before the inner adapter attaches so that a lookup it installs
            // can be told apart.
            GridLayoutManager.SpanSizeLookup own = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanSizeLookup() : null;
            adapter.onAttachedToRecyclerView(recyclerView);
            // A new lookup from the inner adapter is wrapped again, so its span sizes apply at
            // inner positions and the fixed rows stay full width.
            if (own != null && ((GridLayoutManager) layout).getSpanSizeLookup() != own) {
                wrapSpanSizes((GridLayoutManager) layout);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid the fixed rows span every column.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isFixedRow(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            // Only holders the inner adapter created are passed to its lifecycle methods, here and
            // in the two methods below.
            if (!(holder instanceof FixedHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Marks the holders of the refresh header, the header views and the footer, so lifecycle calls
     * are not forwarded for them.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
