/*
 * Base list adapter that holds the item list, context and inflater and leaves each row's view to
 * the subclass through createItemView. A null list counts as empty.
 */
package com.pelmetro.share.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter2<T> extends BaseAdapter {
    protected final String tag = getClass().getSimpleName();
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseListAdapter2(Context context, List<T> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public T getItem(int position) {
        // Positions past the end, or any position on a null list, return null instead of throwing.
        if (position > (getCount() - 1) || items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // The parent is not passed on; the subclass gets only the view to reuse and the position.
        return createItemView(contentView, position);
    }

    protected abstract View createItemView(View convertView, int position);

}
