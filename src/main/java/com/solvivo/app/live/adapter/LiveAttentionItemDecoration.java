/*
 * Gives items of a two-column staggered attention list their offsets, using
 * LiveAttentionListAdapter fetched from the RecyclerView on each call. Items are padded by span
 * column, the first four positions get adjusted top gaps, and everything is zeroed when the
 * adapter reports type -1 at position 0 or, with pull refresh enabled, for positions 0 and 1.
 */
package com.solvivo.app.live.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.base.util.StringUtils2;

public class LiveAttentionItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private LiveAttentionListAdapter adapter;
    private XRecyclerView recyclerView;

    public LiveAttentionItemDecoration(int spacing, XRecyclerView recyclerView){
        this.spacing = spacing;
        this.recyclerView = recyclerView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Casting requires the list's adapter to be a LiveAttentionListAdapter; other adapters
        // throw ClassCastException.
        adapter = (LiveAttentionListAdapter) parent.getAdapter();
        if(adapter != null){
            // When the adapter reports -1 for position 0, column padding is skipped.
            if(adapter.getItemViewType(0) == -1){
                outRect.left = 0;
            }else {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

                int spanIndex = lp.getSpanIndex();

                int position = parent.getChildAdapterPosition(view);
                outRect.left = spacing;

                // Odd span index means the right column: 5dp toward the middle and 10dp at the
                // edge, mirrored on the left, so cards are 10dp apart.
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

            // Positions 0–1 get a 10dp top gap and 2–3 get 5dp; other items keep 10dp.
            if(parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1){
                outRect.top = StringUtils2.dp2px(10);
            }else if(parent.getChildAdapterPosition(view) == 2 || parent.getChildAdapterPosition(view) == 3){
                outRect.top = StringUtils2.dp2px(5);
            }

            if(recyclerView.getDefaultRefreshHeaderView() != null && parent.getChildAdapterPosition(view) == 0){
                outRect.top = 0;
            }

            // The zeroing overrides every adjustment above, including the refresh header case.
            if(adapter.getItemViewType(0) == -1 || (recyclerView.isPullRefreshEnabled() && (parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 0))){
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
            }
        }

    }
}
