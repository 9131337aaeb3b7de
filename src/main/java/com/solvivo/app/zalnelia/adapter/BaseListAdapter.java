/*
 * Base for ListView-style adapters over a list that may be null: the count, item lookup and ids
 * all come from list positions, while subclasses build each row through getItemView. update swaps
 * in a new list and notifies observers, so callers replace data through it rather than changing
 * mValues unseen.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final String TAG = getClass().getSimpleName();
	
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mValues;

	public BaseListAdapter(Context context, List<T> values) {
		this.mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mValues = values;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	@Override
	public int getCount() {
		if(mValues != null)
			return mValues.size();
		else
			return 0;
	}

	@Override
	public T getItem(int position) {
		// Positions past the end give null instead of an exception, and a null list counts as zero
		// items.
		if(position <= getCount() - 1 && mValues != null)
			return mValues.get(position);
		else
			return null;
	}
	
	protected abstract View getItemView(View convertView, int position);

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}
	
	public void update(List<T> values) {
		mValues = values;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}
}
