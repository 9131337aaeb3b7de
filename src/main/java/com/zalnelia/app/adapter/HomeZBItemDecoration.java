/*
 * Computes per-item insets for a two-column StaggeredGridLayoutManager list backed by
 * HomeZBListAdapter. Each call reads the view's span index and adapter position and sets left and
 * right insets by column parity. It then overrides those insets for special positions: the header
 * cell, the first data row and a trailing footer. Which set of rules applies depends on whether
 * the adapter currently has a header view.
 */
package com.zalnelia.app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.util.StringUtils2;

/**
 * 间距的类的控制
 * 1.瀑布流布局设置头部和尾部
 * 2.5dp的处理，在固定间距的基础上，区分 左侧与右侧的区分
 */

public class HomeZBItemDecoration extends RecyclerView.ItemDecoration {

    private HomeZBListAdapter adapter;
    private int spanCount = 2; // 列数
    private int spacing;  // 间距

    public HomeZBItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The cast needs a StaggeredGridLayoutManager, because other layout params throw
        // ClassCastException; span index 0 is the left column and 1 the right.
        int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // The adapter is fetched on every call, so the decoration follows whatever adapter is
        // attached; an adapter of another class throws ClassCastException.
        adapter = (HomeZBListAdapter) parent.getAdapter();

        if(adapter == null){
            return;
        }

        outRect.left = spacing;

        if(adapter.getHeaderView() != null){

            // With a header the outer edges get no inset and each inner edge gets spacing minus
            // dpToPx(5); for spacing 30 and dpToPx(5) of 15, each side gets 15, leaving a 30 gap
            // between the columns.
            if (column % 2 == 0) { // 左半部分
                outRect.left = 0;
                outRect.right = spacing - StringUtils2.dpToPx(5.0F);//5dp
                outRect.bottom = 0;
                outRect.top = 0;
            } else { // 右半部分
                outRect.left = spacing - StringUtils2.dpToPx(5.0F);//5dp
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
            }

            if (parent.getChildAdapterPosition(view) == 0) { // 头部
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
            }

            // The header holds position 0, so the first data row is positions 1 and 2.
            if(parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) { // 第一行
                outRect.top = StringUtils2.dpToPx(5.0F);
            }

            if (1 == adapter.getFooterCount() &&
                    parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) { // 最后一行
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
            }

        }else{

            // Without a header both outer edges get the full spacing and the inner edges get
            // spacing minus dpToPx(3); spacing 12 with dpToPx(3) of 6 gives 12|6 on the left card
            // and 6|12 on the right one.
            if (column % 2 == 0) { // 左半部分
                outRect.left = spacing;
                outRect.right = spacing - StringUtils2.dpToPx(3.0F);
                outRect.bottom = 0;
                outRect.top = 0;
            } else { // 右半部分
                outRect.left = spacing - StringUtils2.dpToPx(3.0F);
                outRect.right = spacing;
                outRect.bottom = 0;
                outRect.top = 0;
            }

            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) { // 第一行
                outRect.top = StringUtils2.dpToPx(5.0F);
            }

            if (1 == adapter.getFooterCount() &&
                    parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) { // 最后一行
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                outRect.top = 0;
            }
        }
    }
}
