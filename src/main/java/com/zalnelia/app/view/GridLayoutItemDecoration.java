/*
 * Sets item offsets for a grid of two columns: an odd span index gets 5.5 dp on its left and the
 * configured spacing on its right, an even one the mirror of that. Every item gets 20 dp on top
 * and nothing below. With spacing of 16 px, the outer edges get 16 px each and the two inner sides
 * add up to an 11 dp gap.
 */
package com.zalnelia.app.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;

public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridLayoutItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the RecyclerView to use a GridLayoutManager.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Only parity is tested, so with more than two spans index 2 is laid out like index 0.
        if (lp.getSpanIndex() % 2 == 1) {
            outRect.left = StringUtils2.dpToPx(5.5f);
            outRect.right = spacing;
            outRect.bottom = 0;
            outRect.top = StringUtils2.dpToPx(20f);
        } else {
            outRect.left = spacing;
            outRect.right = StringUtils2.dpToPx(5.5f);
            outRect.bottom = 0;
            outRect.top = StringUtils2.dpToPx(20f);
        }
    }
}
