package com.zalnelia.app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the host's lists. Adapters call bindData or bind; holders fill the row in bindData,
 * bind or setData (the calls pass on in that order, so whichever one a holder overrides gets the row).
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindData(T data, int position) {
        bind(data, position);
    }

    public void bind(T data, int position) {
        setData(data, position);
    }

    public void setData(T data, int position) {
    }
}
