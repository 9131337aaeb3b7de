/*
 * Spaces items in a three-column grid by adapter position. The column is position % 3: the left
 * column gets 5dp on the right, the middle column 5dp on each side and the right column 5dp on the
 * left. Every row gets a 10dp top gap except the first.
 */
package com.live.viewer.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;

public class LiveRewardItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 2;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // For a view already removed from the adapter the position is -1, and -1 % 3 is -1 in
        // Java, so no branch here matches.
        if (parent.getChildAdapterPosition(view) % 3 == 0) {
            outRect.left = StringUtils2.dp2px(0);
            outRect.right = StringUtils2.dp2px(5);
            outRect.bottom = 0;
            outRect.top = StringUtils2.dp2px(10);
        } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
            outRect.left = StringUtils2.dp2px(5);
            outRect.right = StringUtils2.dp2px(5);
            outRect.bottom = 0;
            outRect.top = StringUtils2.dp2px(10);
        } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
            outRect.left = StringUtils2.dp2px(5);
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = StringUtils2.dp2px(10);
        }
        // Positions 0 to 2 form the first row, so their top gap is cleared.
        if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) {
            outRect.top = StringUtils2.dp2px(0);
        }
    }
}
