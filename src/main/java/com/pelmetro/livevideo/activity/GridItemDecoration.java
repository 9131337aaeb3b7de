/*
 * Grid spacing for a RecyclerView: items in the first column (adapter position divisible by
 * spanCount) get no left gap, every other item gets horizontalSpacing on the left, and every item
 * gets verticalSpacing on top; with spanCount 3, positions 0, 3 and 6 get left 0.
 */
package com.pelmetro.livevideo.activity;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration{
    private int spanCount;

    private int verticalSpacing;
    private int horizontalSpacing;

    public GridItemDecoration(int spanCount,int verticalSpacing,int horizontalSpacing){
        this.spanCount = spanCount;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int pos = parent.getChildAdapterPosition(view);
        if(pos % spanCount == 0){
            outRect.left = 0;
        }else{
            outRect.left = horizontalSpacing;
        }

        outRect.top = verticalSpacing;
    }
}
