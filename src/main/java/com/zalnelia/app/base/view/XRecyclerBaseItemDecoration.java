package com.zalnelia.app.base.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the item decorations put on an XRecyclerView, whose adapter positions count the
 * refresh header and the header views first.
 */
public abstract class XRecyclerBaseItemDecoration extends RecyclerView.ItemDecoration {
}
