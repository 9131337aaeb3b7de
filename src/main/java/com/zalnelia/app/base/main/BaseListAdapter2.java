/*
 * A list adapter base that counts and returns items from a replaceable list and leaves row
 * building to subclasses through getItemView. A null list is treated as empty.
 */
package com.zalnelia.app.base.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter2<T> extends BaseAdapter {

	protected Context context;
	/**
	 * Taken from the concrete subclass at construction.
	 */
	protected final String simpleName = this.getClass().getSimpleName();
	protected LayoutInflater inflater;
	protected List<T> items;

	public BaseListAdapter2(Context context, List<T> items) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/** 请注意position>dataList数据大小 **/
	@Override
	public T getItem(int position) {
		// Any position past the end returns null. For example, with 3 items position 3 is checked
		// against 2 and gives null.
		if (position > getCount() - 1) {
			return null;
		}
		if (items != null) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is not passed on, so subclasses inflate rows without it.
		return getItemView(convertView, position);
	}

	/** 别忘了setItems(list)哦 **/
	public void setItems(List<T> items) {
		// The list is kept by reference and both notifications are sent so the list view rebinds
		// its rows.
		this.items = items;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	protected abstract View getItemView(View convertView, int position);

}
