package com.zalnelia.app.base.adapter;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T items[];
	private int maxLength;
	
	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(T items[]) {
		this.items = items;
	}
	
	/**
	 * An out-of-range index returns null instead of throwing. In range, the element's toString is
	 * used, so elements must be non-null.
	 */
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.length;
	}
	
	public int getMaximumLength() {
		return maxLength;
	}
}
