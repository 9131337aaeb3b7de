/*
 * Sets RecyclerView item offsets so that items on the outer left, right and bottom edges of a list
 * or grid get a large gap and inner sides a small one. getItemOffsets reads the orientation and
 * span count from the layout manager once, works out each item's span size and span index, then
 * hands them to applyOffsets, whose edge tests decide which sides are widened. Linear, grid and
 * staggered grid managers are handled. In horizontal layouts the edge tests swap roles, so columns
 * play the part of rows.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixel sizes, not resource ids: spacingLarge goes on outer edges and spacingSmall on inner
     * sides.
     */
    public int spacingLarge;
    public int spacingSmall;

    /**
     * -1 means not yet read; this and spanCount are filled on the first getItemOffsets call and
     * then kept, so they reflect the layout manager attached at that time.
     */
    private int orientation = -1;

    private int spanCount = -1;

    /**
     * 指定边界宽度
     *
     * @param spacingLarge 大边距
     * @param spacingSmall 小边距
     */
    public ListSpacingDecoration(Context context, @DimenRes int spacingLarge, int spacingSmall) {
        // Both arguments are resolved as dimension resource ids, even though only the first
        // carries @DimenRes.
        this.spacingLarge = context.getResources().getDimensionPixelSize(spacingLarge);
        this.spacingSmall = context.getResources().getDimensionPixelSize(spacingSmall);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation == -1)
            orientation = getOrientation2(parent);

        // The span count must be known before getSpanIndex2 runs, because that method uses it for
        // grid and staggered grid managers.
        if (spanCount == -1)
            spanCount = getSpanCount2(parent);

        int childCount = parent.getLayoutManager().getItemCount();
        int childIndex = parent.getChildAdapterPosition(view);

        int itemSpanSize = getSpanSize2(parent, childIndex);
        int spanIndex = getSpanIndex2(parent, childIndex);
        // Staggered grids can place an item in any span, so the span index stored in its layout
        // params replaces the index % spanCount estimate.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }

        /* INVALID SPAN */
        if (spanCount < 1) return;

        // Reached only with a span count of at least 1; an unknown layout manager gives -1, and
        // outRect then keeps whatever super set.
        applyOffsets(outRect, parent, childCount, childIndex, itemSpanSize, spanIndex);
    }

    /**
     * Starts every side at the small spacing, with top and bottom doubled, and widens left, right
     * or bottom to spacingLarge when the matching edge test holds; the top is never widened.
     * Example: in a vertical grid of 3 spans, an item at spanIndex 2 with span size 1 gives 2 + 1
     * == 3, so its right becomes spacingLarge.
     */
    protected void applyOffsets(Rect outRect, RecyclerView recyclerView, int childCount, int childIndex, int itemSpanSize, int spanIndex) {

        /* 默认: 都为小边界 */
        outRect.top = spacingSmall * 2;
        outRect.bottom = spacingSmall * 2;
        outRect.left = spacingSmall;
        outRect.right = spacingSmall;

        /* 左边界 */
        if (isLeftEdge(recyclerView, childCount, childIndex, itemSpanSize, spanIndex)) {
            outRect.left = spacingLarge;
        }

        /* 右边界 */
        if (isRightEdge(recyclerView, childCount, childIndex, itemSpanSize, spanIndex)) {
            outRect.right = spacingLarge;
        }

        /* 底边界*/
        if (isBottomEdge(recyclerView, childCount, childIndex, itemSpanSize, spanIndex)) {
            outRect.bottom = spacingLarge;
        }
    }

    protected int getSpanCount2(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager, so it must be tested before the linear
        // case or it would report 1.
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }

        return -1;
    }

    /**
     * Only GridLayoutManager can report a span size above 1; -1 marks an unknown manager.
     */
    protected int getSpanSize2(RecyclerView parent, int index) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(index);
        }

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return 1;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }

        return -1;
    }

    protected int getSpanIndex2(RecyclerView parent, int index) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanIndex(index, spanCount);
        }

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Estimate only; getItemOffsets replaces it with the span index from the layout
            // params.
            return (index % spanCount);
        }

        if (layoutManager instanceof LinearLayoutManager) {
            return 0;
        }

        return -1;
    }

    protected int getOrientation2(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // Also matches GridLayoutManager, a subclass, which reports its orientation through the
        // same method; managers of any other type count as vertical.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        }

        return RecyclerView.VERTICAL;
    }

    /**
     * In vertical layouts the left edge is span 0. In horizontal layouts it is the first column:
     * position 0, or an item among the leading positions whose span sizes add up to no more than
     * spanCount.
     */
    protected boolean isLeftEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        if (orientation == RecyclerView.VERTICAL) {
            return spanIndex == 0;
        }
        return (
                childIndex == 0 ||
                        isTopRow(childIndex < spanCount, parent, childIndex)
        );
    }

    /**
     * Vertical: an item touches the right edge when its span ends at spanCount. Horizontal: the
     * right edge is the last column, found by isBottomRow.
     */
    protected boolean isRightEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        if (orientation == RecyclerView.VERTICAL) {
            return (spanIndex + itemSpanSize) == spanCount;
        }
        return (
                isBottomRow(childIndex >= childCount - spanCount, parent, childCount, childIndex, spanIndex)
        );
    }

    protected boolean isBottomEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        if (orientation == RecyclerView.VERTICAL) {
            return (
                    isBottomRow(childIndex >= childCount - spanCount, parent, childCount, childIndex, spanIndex)
            );
        }
        return (spanIndex + itemSpanSize) == spanCount;
    }

    /**
     * Only the first spanCount positions are candidates; the span sizes from childIndex back to 0
     * are summed and must fit within spanCount. Example: spanCount 3 with sizes 1 and 2 gives 3 at
     * index 1, so true; sizes 2 and 2 give 4, so false.
     */
    protected boolean isTopRow(boolean isRowEdge, RecyclerView parent, int childIndex) {
        int spanGroupIndex = 0;
        if (isRowEdge) {
            for (int i = childIndex; i >= 0; i--) {
                spanGroupIndex += getSpanSize2(parent, i);
            }
        }
        return isRowEdge && (spanGroupIndex <= spanCount);
    }

    /**
     * Only the last spanCount positions are candidates; the span sizes from childIndex to the end
     * must fit in the spans left in its row. Example: 7 single-span items in 3 spans: index 6 at
     * spanIndex 0 sums 1 <= 3, so true; index 4 at spanIndex 1 sums 3 > 2, so false.
     */
    protected boolean isBottomRow(boolean isRowEdge, RecyclerView parent, int childCount, int childIndex, int spanIndex) {
        int sum = 0;
        if (isRowEdge) {
            for (int i = childIndex; i < childCount; i++) {
                sum += getSpanSize2(parent, i);
            }
        }
        int spanGroupIndex = sum;
        int spanGroupSize = spanCount - spanIndex;
        return isRowEdge && (spanGroupIndex <= spanGroupSize);
    }
}
