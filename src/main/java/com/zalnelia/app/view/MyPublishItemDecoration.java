/*
 * Sets the offsets around each cell of a two-column staggered grid. The two columns are separated
 * by padding on their inner sides only. The first row gets a small top gap. A header, and a footer
 * that is the last adapter item, get no offsets.
 */
package com.zalnelia.app.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.adapter.MyPublishListAdapter;
import com.zalnelia.app.base.util.StringUtils2;

public class MyPublishItemDecoration extends RecyclerView.ItemDecoration {
	private int spanCount = 2;
	/**
	 * Pixel value, passed in as 8dp converted by the fragment.
	 */
	private int spacing;
	private MyPublishListAdapter adapter;

	public MyPublishItemDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
		// The span index is 0 for the left column and 1 for the right.
		int column = layoutParams.getSpanIndex();
		// The adapter is read again on each call to check for a header and footer.
		adapter = (MyPublishListAdapter) parent.getAdapter();
		if (adapter != null) {
			outRect.left = spacing;
			// With a header, adapter position 0 is the header and gets no offsets, so the first
			// row is positions 1 and 2. In both branches span index 0 pads right and span
			// index 1 pads left.
			if (adapter.getHeaderView() != null) {
				if (column % 2 == 0) {
					outRect.left = 0;
					// With spacing as 8dp, each column gets 8 - 5 = 3dp on its inner side, so the
					// columns sit about 6dp apart, allowing for pixel rounding.
					outRect.right = spacing - StringUtils2.dip2px(5.0F);
					outRect.bottom = 0;
					outRect.top = 0;
				} else {
					outRect.left = spacing - StringUtils2.dip2px(5.0F);
					outRect.right = 0;
					outRect.bottom = 0;
					outRect.top = 0;
				}
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.left = 0;
					outRect.right = 0;
					outRect.bottom = 0;
					outRect.top = 0;
				}
				// A 5dp top gap goes on the first row, positions 1 and 2 after the header.
				if (parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) {
					outRect.top = StringUtils2.dip2px(5.0F);
				}
				// A footer at the last adapter position spans the grid with no offsets.
				if (1 == adapter.getFooterCount() && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
					outRect.left = 0;
					outRect.right = 0;
					outRect.bottom = 0;
					outRect.top = 0;
				}
			} else {
				if (column % 2 == 0) {
					outRect.left = StringUtils2.dip2px(0.0F);
					outRect.right = spacing - StringUtils2.dip2px(5.0F);
					outRect.bottom = 0;
					outRect.top = 0;
				} else {
					outRect.left = spacing - StringUtils2.dip2px(5.0F);
					outRect.right = 0;
					outRect.bottom = 0;
					outRect.top = 0;
				}
				// Without a header, the first row is positions 0 and 1.
				if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
					outRect.top = StringUtils2.dip2px(5.0F);
				}
			}

			// Applies to both branches; in the header branch it repeats the footer reset above.
			if (1 == adapter.getFooterCount() && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
				outRect.left = 0;
				outRect.right = 0;
				outRect.bottom = 0;
				outRect.top = 0;
			}
		}
	}

}
