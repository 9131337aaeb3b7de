package com.im.kernel.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose rows belong to header rows; the header of the first visible row stays
 * pinned at the top (see StickyHeaderItemDecorator).
 */
public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** Position of the header row that the row at itemPosition belongs to. */
    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);
}
