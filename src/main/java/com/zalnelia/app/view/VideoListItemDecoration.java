/*
 * Sets spacing around cards in a two-column staggered grid of videos. The column comes from the
 * card's span index: odd spans (the right column) get 5dp on the left and the outer spacing on the
 * right, and even spans get the mirror. Each card gets 11dp on top and nothing below. When the
 * adapter's display type is above 0, position 0 is a headline with the outer spacing on both sides
 * and 15dp below, and positions 1 and 2 get only 5dp on top. Otherwise positions 0 and 1 get that
 * 5dp. Without an adapter, no offsets are set.
 */
package com.zalnelia.app.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.adapter.BaseVideoListAdapter;
import com.zalnelia.app.base.util.StringUtils2;

public class VideoListItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Outer margin in pixels, applied to the screen-side edge of each column; the gap between
     * columns is 5dp + 5dp.
     */
    private int         spacing;
    private BaseVideoListAdapter adapter;

    public VideoListItemDecoration(int spacing) {
        this.spacing = spacing;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Requires a StaggeredGridLayoutManager, since the layout params are cast to its type.
        int                                    column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // The adapter must be a BaseVideoListAdapter for this cast to succeed.
        adapter = ((BaseVideoListAdapter) parent.getAdapter());
        if (adapter != null) {
            if (adapter.getDisplayType() > 0) {
                if (parent.getChildAdapterPosition(view) == 0) {//头条
                    outRect.left = spacing;
                    outRect.right = spacing;
                    outRect.bottom = StringUtils2.dpToPx(15.0f);
                    outRect.top = 0;
                } else {
                    if (column % 2 == 1) {//奇数位置在右
                        outRect.left = StringUtils2.dpToPx(5.0f);
                        outRect.right = spacing;
                        outRect.bottom = 0;
                        outRect.top = StringUtils2.dpToPx(11.0f);
                    } else {
                        outRect.left = spacing;
                        outRect.right = StringUtils2.dpToPx(5.0f);
                        outRect.bottom = 0;
                        outRect.top = StringUtils2.dpToPx(11.0f);
                    }
                    // The two cards just below the headline form the first grid row, so they get
                    // the smaller 5dp top gap.
                    if (parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) {
                        outRect.top = StringUtils2.dpToPx(5.0f);
                    }
                }

            } else {
                if (column % 2 == 1) {//奇数位置在右
                    outRect.left = StringUtils2.dpToPx(5.0f);
                    outRect.right = spacing;
                    outRect.bottom = 0;
                    outRect.top = StringUtils2.dpToPx(11.0f);
                } else {
                    outRect.left = spacing;
                    outRect.right = StringUtils2.dpToPx(5.0f);
                    outRect.bottom = 0;
                    outRect.top = StringUtils2.dpToPx(11.0f);
                }
                // Without a headline, positions 0 and 1 form the first row and get the smaller top
                // gap.
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = StringUtils2.dpToPx(5.0f);
                }
            }
        }
    }
}
