/*
 * Base list adapter that keeps a caller-supplied list and a LayoutInflater taken from the given
 * Context. It answers count, item and id queries from that list and leaves each row's view
 * creation to the subclass through getItemView. A null list behaves as empty: getCount returns 0
 * and getItem returns null.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter2<T> extends BaseAdapter {
	protected final String tag = getClass().getSimpleName();

	protected List<T> items;

	protected LayoutInflater inflater;

	protected Context context;

	public BaseListAdapter2(Context context, List<T> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public T getItem(int position) {
		if (position <= getCount() - 1 && items != null)
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids move when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	protected abstract View getItemView(View convertView, int position);
}
