/*
 * Spaces the filter chips of a RecyclerView whose adapter is a LiveSecondSubTopAdapter. Each chip
 * gets 7dp above and below and 4dp on each side, so neighbouring chips sit 8dp apart. The row ends
 * widen to 10dp.
 */
package com.solvivo.app.live.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;

public class LiveTopDecoration extends RecyclerView.ItemDecoration{

    private LiveSecondSubTopAdapter adapter;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast throws ClassCastException if the parent uses another adapter type. A parent
        // with no adapter gives null, and the last-chip check is then skipped.
        adapter = (LiveSecondSubTopAdapter) parent.getAdapter();
        outRect.top = StringUtils2.dp2px(7.0f);
        outRect.bottom = StringUtils2.dp2px(7.0f);
        outRect.left = StringUtils2.dp2px(4.0f);
        outRect.right = StringUtils2.dp2px(4.0f);

        // A single-chip row matches only the first branch, so it gets 10dp on the left but keeps
        // 4dp on the right.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = StringUtils2.dp2px(10.0f);
        } else if (adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
            outRect.right = StringUtils2.dp2px(10.0f);
        }
    }

}
