/*
 * Sets offsets for a two-column staggered grid whose adapter is a BaseLiveListAdapter. The span
 * index decides which side gets the full spacing and which gets the narrower inner gap. The
 * adapter's display type decides whether position 0 is set apart.
 */
package com.zalnelia.app.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.adapter.BaseLiveListAdapter;
import com.zalnelia.app.base.util.StringUtils2;

public class LiveListItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private BaseLiveListAdapter adapter;

    public LiveListItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Casts without checking, so the RecyclerView must use StaggeredGridLayoutManager and its
        // adapter must be a BaseLiveListAdapter; with a null adapter no offsets are set.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = lp.getSpanIndex();
        adapter = (BaseLiveListAdapter) parent.getAdapter();
        if (adapter != null) {
            // With a positive display type, position 0 gets spacing on both sides and no top or
            // bottom gap.
            if (adapter.getDisplayType() > 0) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.bottom = 0;
                    outRect.top = 0;
                } else {
                    // An odd span index is the right column: full spacing on the outer right and
                    // StringUtils2.dpToPx(5.5f) on the inner left; even spans mirror this. Every
                    // item here gets StringUtils2.dpToPx(20) on top and no bottom gap.
                    if (spanIndex % 2 == 1) {
                        outRect.left = StringUtils2.dpToPx(5.5f);
                        outRect.right = spacing;
                        outRect.bottom = 0;
                        outRect.top = StringUtils2.dpToPx(20);

                    } else {
                        outRect.left = spacing;
                        outRect.right = StringUtils2.dpToPx(5.5f);
                        outRect.bottom = 0;
                        outRect.top = StringUtils2.dpToPx(20);

                    }
                    if (parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) {
                        outRect.top = StringUtils2.dpToPx(20);
                    }
                }
            } else {
                // Without a positive display type, position 0 is laid out like any other item,
                // taking its side offsets from its span index.
                if (spanIndex % 2 == 1) {
                    outRect.left = StringUtils2.dpToPx(5.5f);
                    outRect.right = spacing;
                    outRect.bottom = 0;
                    outRect.top = StringUtils2.dpToPx(20);
                } else {
                    outRect.left = spacing;
                    outRect.right = StringUtils2.dpToPx(5.5f);
                    outRect.bottom = 0;
                    outRect.top = StringUtils2.dpToPx(20);
                }
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = StringUtils2.dpToPx(20);
                }
            }
        }

    }
}
