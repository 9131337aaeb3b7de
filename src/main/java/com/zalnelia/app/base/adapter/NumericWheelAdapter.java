/*
 * Supplies the text for a wheel of whole numbers from minValue to maxValue, optionally formatted
 * with String.format or listed in reverse. Each constructor sets only one of format and reverse,
 * so the two are not combined.
 */
package com.zalnelia.app.base.adapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	
	private boolean reverse=false;
	private String currentValue=null;

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;

	/**
	 * Constructor
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}
	public NumericWheelAdapter(int minValue, int maxValue, boolean r) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.reverse=r;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Example: range 1 to 12 with reverse gives "12" at index 0 and "1" at index 11. With
			// format "%02d", index 4 of range 1 to 12 gives "05". The last text returned is also
			// kept as currentValue.
			if(reverse){
				int value = maxValue - index;
				currentValue = format != null ? String.format(format, value)
						: Integer.toString(value);
			}else{
				int value = minValue + index;
				currentValue = format != null ? String.format(format, value)
						: Integer.toString(value);
			}
			setCurrentValue(currentValue);
			return currentValue;
		}
		return null;
	}
	
	public String getCurrentValue() {
		return currentValue;
	}


	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}


	public int getItemsCount() { 
			return maxValue - minValue + 1; 
	}

	public int getMaximumLength() {
		// Counts the digits of the larger absolute bound, ignoring any minus sign or format, so -5
		// to 3 gives 1.
		int  maxLen  = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
		return maxLen;
	}
}
