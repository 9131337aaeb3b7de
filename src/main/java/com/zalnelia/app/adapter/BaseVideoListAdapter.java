/*
 * Base for video-list adapters that holds only a display type; unlike the live-list base, setting
 * it does not refresh the rows.
 */
package com.zalnelia.app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseVideoListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    int displayType;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }

}
