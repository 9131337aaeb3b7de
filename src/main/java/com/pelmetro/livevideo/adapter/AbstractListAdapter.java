/*
 * Base list adapter that keeps a list of items and a LayoutInflater taken from the given Context.
 * It answers count, item and id queries from that list and passes every row to the subclass's
 * buildView. setItems swaps in a new list and tells attached views to refresh.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter {
    protected final String simpleName = getClass().getSimpleName();
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public AbstractListAdapter(Context context, List<T> items) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        // An out-of-range position or a null list gives null; with three items, position 3 fails 3
        // <= 2 and returns null.
        return position <= getCount() - 1 && items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(convertView, position);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    /**
     * Subclasses reuse convertView when it is not null and return the row to show for position.
     */
    protected abstract View buildView(View convertView, int position);

}
