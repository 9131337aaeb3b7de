package com.pelmetro.livevideo.view.Wheel;

import java.util.ArrayList;

/**
 * The simple Array wheel adapter
 *
 */
public class ArrayWheelAdapter implements WheelAdapter
{

	// items
	private ArrayList<WheelItem> items;
	// length
	private int maxLength;

	/**
	 * Constructor
	 * 
	 * @param items
	 *            the items
	 * @param length
	 *            the max items length
	 */
	public ArrayWheelAdapter(ArrayList<WheelItem> items, int length)
	{
		// The list is kept by reference, so later changes to it change what the wheel shows.
		this.items = items;
		this.maxLength = length;
	}

	@Override
	public String getItem(int index)
	{
		// An index outside 0..size-1 returns null instead of throwing, as the WheelAdapter
		// contract allows.
		if (index >= 0 && index < items.size())
		{
			return items.get(index).getText();
		}
		return null;
	}

	@Override
	public int getItemsCount()
	{
		return items.size();
	}

	@Override
	public int getMaximumLength()
	{
		return maxLength;
	}
}
