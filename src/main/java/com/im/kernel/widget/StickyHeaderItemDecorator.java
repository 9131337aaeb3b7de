/*
 * Keeps one header view holder, created lazily from the StickyAdapter, and draws it over the list
 * in onDrawOver. The header of the top child's row is bound, measured and laid out only when that
 * header position differs from boundPosition. A data observer on the list's current adapter resets
 * boundPosition on any change, so the next draw rebinds. When the next header row rises into the
 * pinned header's height, the drawing shifts up by the overlap, so the new header pushes the old
 * one off.
 */
package com.im.kernel.widget;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the first visible row over the top of the list, pushed up by the next
 * header as it arrives.
 */
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {
    private final StickyAdapter adapter;
    private RecyclerView.ViewHolder header;
    /**
     * Header position last bound into the holder, or -1 to force a rebind on the next draw.
     */
    private int boundPosition = -1;
    /**
     * The adapter the observer is registered on, taken from the list rather than the constructor
     * argument, so swapping the list's adapter moves the registration.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            boundPosition = -1;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            boundPosition = -1;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            boundPosition = -1;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            boundPosition = -1;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            boundPosition = -1;
        }
    };

    public StickyHeaderItemDecorator(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> current = parent.getAdapter();
        // Unregistering from the old adapter before registering on the new one keeps the observer
        // on one adapter at a time.
        if (current != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            if (current != null) {
                current.registerAdapterDataObserver(dataObserver);
            }
            observedAdapter = current;
            boundPosition = -1;
        }
        // Nothing is drawn for an empty list or before any child is laid out.
        if (parent.getChildCount() == 0 || adapter.getItemCount() == 0) {
            return;
        }
        View top = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(top);
        // A child that is being removed or not yet bound has no adapter position, so this frame
        // draws no header.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = adapter.getHeaderPositionForItem(position);
        if (header == null) {
            header = adapter.onCreateHeaderViewHolder(parent);
        }
        if (headerPosition != boundPosition) {
            adapter.onBindHeaderViewHolder(header, headerPosition);
            boundPosition = headerPosition;
            View v = header.itemView;
            // The header is measured at the list's exact width. Its height is unbounded unless its
            // layout params fix it, so it takes its natural height.
            int w = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            v.measure(w, lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : h);
            // Laying out at the origin lets draw paint it at the top of the canvas, with translate
            // supplying the push offset.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        int offset = 0;
        int headerHeight = header.itemView.getHeight();
        // Starts at child 1 because child 0 is the row whose header is pinned.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            // A row is a header when it is its own header position. The first such row whose top
            // is above the pinned header's bottom sets the offset: a header height of 40 and a
            // next-header top of 25 give -15, sliding the pinned header up 15px.
            if (p != RecyclerView.NO_POSITION && adapter.getHeaderPositionForItem(p) == p && child.getTop() < headerHeight) {
                offset = child.getTop() - headerHeight;
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.itemView.draw(c);
        c.restore();
    }
}
