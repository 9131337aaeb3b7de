/*
 * Attaches a PagerSnapHelper so a flung RecyclerView settles on one item, then reports that item's
 * position as the page. Reports come both from the scroll going idle, using the first completely
 * visible item, and from the two programmatic scroll methods. Both paths pass through setPage,
 * which drops negative positions and repeats, so the listener sees each page change once.
 * setUpRecycleView must be called before the other methods do anything.
 */
package com.im.kernel.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list scroll one full page at a time and reports the page shown.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView recyclerView;
    private onPageChangeListener listener;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Last reported position; -1 so the first real page always reports.
     */
    private int page = -1;

    public void setUpRecycleView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    report();
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.listener = listener;
    }

    /** Lays the list out horizontally, one page after the other. */
    public void updateLayoutManger() {
        // Keeps an existing LinearLayoutManager whatever its orientation, and installs a
        // horizontal one only when none or another kind is present.
        if (recyclerView != null && !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
            // Reports the target at once rather than waiting for the idle callback; when the idle
            // report later finds the same position, setPage ignores it.
            setPage(position);
        }
    }

    public void scrollSmoothToPosition(int position) {
        if (recyclerView != null) {
            // The page is reported before the smooth scroll animation finishes.
            recyclerView.smoothScrollToPosition(position);
            setPage(position);
        }
    }

    private void report() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
            // item is fully visible, and setPage discards that.
            setPage(((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition());
        }
    }

    private void setPage(int position) {
        if (position >= 0 && position != page) {
            page = position;
            if (listener != null) {
                listener.onPageChange(position);
            }
        }
    }
}
