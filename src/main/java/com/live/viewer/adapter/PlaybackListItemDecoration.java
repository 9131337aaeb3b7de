/*
 * Adds horizontal spacing between the two columns of a grid of LiveNoticePlaybackListAdapter
 * cards. Cells with an even span index get spacing on the right and odd ones on the left, so
 * adjacent cells end up 2 × spacing apart. It requires a GridLayoutManager, whose layout params
 * supply the span index.
 */
package com.live.viewer.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PlaybackListItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private LiveNoticePlaybackListAdapter adapter;

    public PlaybackListItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The span index is the column within the row, not the adapter position. For example, span
        // 0 gets right = spacing and span 1 gets left = spacing.
        int position = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        adapter = (LiveNoticePlaybackListAdapter) parent.getAdapter();
        if (adapter == null) {
            return;
        }
        if (position % 2 == 0) {
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
