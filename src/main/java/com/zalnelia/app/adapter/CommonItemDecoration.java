/*
 * Item decoration that gives every item the same left and right inset of spacing pixels. Items
 * must use StaggeredGridLayoutManager layout params, since getItemOffsets casts to them.
 */
package com.zalnelia.app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.view.XRecyclerBaseItemDecoration;

//宫格的分隔线
public class CommonItemDecoration extends XRecyclerBaseItemDecoration {

    private int spacing;

    private int verticalSpacing;

    public CommonItemDecoration(int spacing,int  verticalSpacing) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

        int column = params.getSpanIndex();

            // The top and bottom offsets of outRect are not set here.
            outRect.left = spacing;
            outRect.right = spacing;

    }

}
