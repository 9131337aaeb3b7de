/*
 * Wraps a NumberPicker so that its indices 0 to n-1 show an adapter's texts. getCurrentItem reads
 * that index and setCurrentItem moves it.
 */
package com.pelmetro.livevideo.view.Wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A scrolling wheel of the items of a WheelAdapter. */
public class WheelView extends NumberPicker {
    private WheelAdapter adapter;

    public WheelView(Context context) {
        super(context);
        // Keeps the picker's inner text field from taking focus, so touching the wheel does not
        // bring up the keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The array has at least one slot. An empty adapter gives a single blank entry, because
        // texts[0] is overwritten only when there are items.
        String[] texts = new String[Math.max(1, adapter.getItemsCount())];
        texts[0] = "";
        for (int i = 0; i < adapter.getItemsCount(); i++) texts[i] = adapter.getItem(i);
        // The old texts are cleared before the range changes, so the previous array is never
        // paired with a new, larger range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        // Indices out of range are ignored, not clamped.
        if (index >= getMinValue() && index <= getMaxValue()) setValue(index);
    }
}
