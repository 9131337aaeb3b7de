/*
 * Gives list items spacingLarge on both sides, setting the side to 0 where ListSpacingDecoration's
 * edge tests report an edge; top and bottom are left as this method found them.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutItemDecoration extends ListSpacingDecoration {

	public LinearLayoutItemDecoration(Context context, int spacingLarge, int spacingSmall) {
		super(context, spacingLarge, spacingSmall);
	}

	@Override
	protected void applyOffsets(Rect outRect, RecyclerView parent, int dataIndex, int layoutPosition, int spanIndex, int spanSize) {
		// With spacingLarge 10, a middle item gets 10 on each side, and an item on the left edge
		// gets 0 on its left and 10 on its right.
		outRect.left = spacingLarge;
		outRect.right = spacingLarge;
		if(isLeftEdge(parent, dataIndex, layoutPosition, spanIndex, spanSize)){
			outRect.left = 0;
		}
		if(isRightEdge(parent, dataIndex, layoutPosition, spanIndex, spanSize)){
			outRect.right = 0;
		}
	}

}
