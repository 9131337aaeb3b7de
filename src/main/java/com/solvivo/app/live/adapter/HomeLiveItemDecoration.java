/*
 * Sets item offsets for the two-column staggered live list backed by HomeLiveListAdapter. On each
 * call it fetches the adapter from the RecyclerView, pads the item by its span column, then forces
 * zero offsets for adapter positions 0 and 1.
 */
package com.solvivo.app.live.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.base.util.StringUtils2;

public class HomeLiveItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private HomeLiveListAdapter adapter;
    private XRecyclerView recyclerView;

    public HomeLiveItemDecoration(int spacing,XRecyclerView recyclerView){
        this.spacing = spacing;
        this.recyclerView = recyclerView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires the list to use HomeLiveListAdapter; another adapter type throws
        // ClassCastException.
        adapter = (HomeLiveListAdapter) parent.getAdapter();
        if(adapter != null){
            // Type -1 at position 0 means the adapter shows its single empty placeholder, so
            // column padding is skipped.
            if(adapter.getItemViewType(0) == -1){
                outRect.left = 0;
            }else {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

                int spanIndex = lp.getSpanIndex();

                outRect.left = spacing;

                // Odd span index is the right column: 5dp inside and 10dp outside, mirrored for
                // the left, so neighbouring cards sit 5 + 5 = 10dp apart, matching the outer
                // margins.
                if(spanIndex%2 == 1){
                    //右
                    outRect.left = StringUtils2.dp2px(5);
                    outRect.right = StringUtils2.dp2px(10);
                    outRect.bottom = 0;
                    outRect.top = StringUtils2.dp2px(10);
                }else {
                    //左
                    outRect.left = StringUtils2.dp2px(10);
                    outRect.right = StringUtils2.dp2px(5);
                    outRect.bottom = 0;
                    outRect.top = StringUtils2.dp2px(10);
                }

            }

            if(parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1){
                outRect.top = StringUtils2.dp2px(10);
            }

            if(recyclerView.getDefaultRefreshHeaderView() != null && parent.getChildAdapterPosition(view) == 0){
                outRect.top = 0;
            }

            // Positions 0 and 1 finish with zero on every side whatever their span or the refresh
            // header.
            if(parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 0){

                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;


            }
        }

    }
}
