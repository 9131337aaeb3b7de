/*
 * Holds a row view and the shared data list. The view is inflated during construction by the
 * subclass's getInflateView, before any subclass constructor code runs.
 */
package com.im.kernel.module.qamodule.adapter.ViewHolder;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class BaseQAHolder<T> {
    public View holderView;

    protected List<T> dataList;

    protected Context context;

    public abstract void bindData(int position);

    public abstract View getInflateView(int postion);

    public BaseQAHolder(List<T> data, Context context, int position) {
        this.dataList = data;
        this.context =context;
        holderView = getInflateView(position);
    }
}
