/*
 * Generic base for list adapters that keeps the caller's list, treats a null list as empty, and
 * routes getView to the subclass's getItemView. update swaps in a new list and notifies observers.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基础Adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * Taken from the runtime class, so each subclass gets its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mValues;// Adapters持有的数据容器引用

    public BaseListAdapter(Context context, List<T> values) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mValues = values;
    }

    /**
     * 返回Adapter持有的Context。
     */
    public Context getContext() {
        return mContext;
    }

    public int getCount() {
        if (mValues != null)
            return mValues.size();
        return 0;
    }

    /**
     * 返回在指定位置的值，position 项在 adapter 中的位置；如果IndexOutOfBoundsException，
     * 会返回null（在判断数据是否为null时尤其需要注意）。
     */
    @Override
    public T getItem(int position) {
        if (mValues != null && position < getCount() && position >= 0)
            return mValues.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent ViewGroup is not passed on, so subclasses build rows without it.
        return getItemView(convertView, position);
    }

    /**
     * 获取指定位置的 view。当实现时，此方法会被 getView(int， View， ViewGroup) 调用。
     */
    protected abstract View getItemView(View convertView, int position);

    /**
     * 使用新数据来刷新当前页面显示。
     */
    public void update(List<T> values) {
        // The new list replaces the old reference and nothing is copied, so later changes to that
        // list are seen by getCount and getItem.
        mValues = values;
        this.notifyDataSetInvalidated();
        this.notifyDataSetChanged();
    }
}
