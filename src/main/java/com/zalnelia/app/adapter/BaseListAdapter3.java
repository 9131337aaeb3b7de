/*
 * Holds a typed item list for an Android list view and gives every registered item a numeric id
 * from a growing counter, kept in a map keyed by the item. Insert, add, remove and move change the
 * list, keep the id map in step, and then call notifyDataSetChanged. That method reports a count
 * to an optional listener, refreshes the view through BaseAdapter, and last runs the onDataChanged
 * hook. The public flags are plain state read by isBusy, isReadyToLoad and isFinished; of the list
 * methods, only moveElement sets one of them, reordered.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 抽象的BaseAdapter */
public abstract class BaseListAdapter3<T> extends BaseAdapter {

	private List<T> items = new ArrayList<T>();
	/**
	 * Keyed by the item's equals and hashCode, so equal items share one entry, and registering an
	 * equal item again overwrites its id with the newer number.
	 */
	private HashMap<T, Integer> itemIds = new HashMap<T, Integer>();
	/**
	 * Only grows, so removed ids are never handed out again: items a and b get 0 and 1, and a
	 * later insert gets 2 even after a is removed.
	 */
	private int nextId = 0;
	private Context context;

	public boolean refreshing;
	private int pageSize;
	public boolean loading;
	public boolean hasMore;
	public boolean paused;
	public boolean sorted;
	public boolean failed;
	public boolean empty;
	public boolean canLoadMore;
	public boolean reordered;
	private OnCountChangedListener countListener;

	public BaseListAdapter3(Context context, List<T> items, int pageSize) {
		this.context = context;
		this.pageSize = pageSize;
		setItems(items);
	}

	private void setItems(List<T> items) {
		registerIds(items);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Positions outside the item count, and null items, return -1.
		if (position < 0 || position >= items.size()) {
			return -1;
		}
		T item = getItem(position);
		if (item == null) {
			return -1;
		}
		return itemIds.get(item);
	}

	public final boolean hasStableIds() {
		return true;
	}

	public boolean isBusy() {
		return loading || refreshing;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private void registerId(T item) {
		itemIds.put(item, nextId++);
	}

	private void registerIds(List<T> items) {
		for (T item : items) {
			registerId(item);
		}
	}

	private void unregisterId(T item) {
		itemIds.remove(item);
	}

	public void insertItem(int index, T item) {
		registerId(item);
		items.add(index, item);
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		registerIds(items);
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first equal element; the shared id entry is dropped once no equal element remains.
	 */
	public void removeItem(T item) {
		items.remove(item);
		if (!items.contains(item)) {
			unregisterId(item);
		}
		notifyDataSetChanged();
	}

	public boolean isReadyToLoad() {
		return hasMore && canLoadMore;
	}

	public boolean isFinished() {
		return paused && sorted;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void moveItem(int fromPosition, int toPosition) {
		moveElement(items, fromPosition, toPosition);
		notifyDataSetChanged();
	}

	private void moveElement(List<T> list, int index, int targetIndex) {
		T item = list.remove(index);
		list.add(targetIndex, item);
		reordered = true;
	}

	public void notifyDataSetChanged() {
		if (countListener != null) {
			// Once reordered is set, or paused and sorted both hold, the listener gets 0 instead
			// of the real size.
			if (reordered || isFinished())
				countListener.onCountChanged(0);
			else
				countListener.onCountChanged(items.size());
		}
		super.notifyDataSetChanged();
		onDataChanged();
	}

	public void onDataChanged() {

	}

	public boolean isItemEnabled(int position) {
		return true;
	}

	public void onBindComplete() {
	};

	public interface OnCountChangedListener {
		void onCountChanged(int count);
	}

}
