/*
 * Spaces the cells of a RecyclerView that uses a LiveAttentionTabAdapter: 10dp on each horizontal
 * side and no vertical spacing. The first and last cells get the same 10dp as the rest, so
 * neighbouring cells sit 20dp apart and the row edges are 10dp.
 */
package com.solvivo.app.live.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;

public class LiveAttentionTabDecoration extends RecyclerView.ItemDecoration {

    private LiveAttentionTabAdapter adapter;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast throws ClassCastException if the parent uses another adapter type. A parent
        // with no adapter gives null, which the last-cell check tolerates.
        adapter = (LiveAttentionTabAdapter) parent.getAdapter();
        outRect.top = StringUtils2.dp2px(0.0f);
        outRect.bottom = StringUtils2.dp2px(0.0f);
        outRect.left = StringUtils2.dp2px(10.0f);
        outRect.right = StringUtils2.dp2px(10.0f);

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = StringUtils2.dp2px(10.0f);
        } else if (adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
            outRect.right = StringUtils2.dp2px(10.0f);
        }

    }
}
