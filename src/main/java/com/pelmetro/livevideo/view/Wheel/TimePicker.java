/*
 * Shows an hour wheel from 00 to 23 and a minute wheel from 00 to 59, whose indices equal their
 * values. Each wheel change, and setValue, runs notifyChange. When a start limit is set,
 * notifyChange raises an earlier time to the limit and moves the wheels there. It then reports the
 * time to the listener.
 */
package com.pelmetro.livevideo.view.Wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/** Hour and minute wheels. */
public class TimePicker extends LinearLayout {
    public interface OnChangeListener {
        void onTimeChanged(int hour, int minute);
    }

    private final WheelView hourWheel, minuteWheel;
    private OnChangeListener listener;
    /**
     * The limit is enforced only when its isStart flag is true. Its first field is the hour and
     * its second the minute.
     */
    private Selection limit;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hourWheel = wheel(context, 23, "时");
        minuteWheel = wheel(context, 59, "分");
    }

    private WheelView wheel(Context context, int max, String unit) {
        ArrayList<WheelItem> items = new ArrayList<>();
        // Pads to two digits, so 5 shows as 05 followed by the unit.
        for (int i = 0; i <= max; i++) items.add(new WheelItem(i, (i < 10 ? "0" + i : "" + i) + unit));
        WheelView w = new WheelView(context);
        w.setAdapter(new ArrayWheelAdapter(items, 4));
        w.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChange();
            }
        });
        addView(w, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return w;
    }

    private void notifyChange() {
        int hour = hourWheel.getCurrentItem(), minute = minuteWheel.getCurrentItem();
        // a start time may not be set before the limit
        if (limit != null && limit.isStart && (hour < limit.first || hour == limit.first && minute < limit.second)) {
            // With a start limit of 9:30, picking 9:15 or 8:45 snaps both wheels to 9:30. Times
            // such as 9:45 and 10:10 pass unchanged.
            hour = limit.first;
            minute = limit.second;
            hourWheel.setCurrentItem(hour);
            minuteWheel.setCurrentItem(minute);
        }
        if (listener != null) listener.onTimeChanged(hour, minute);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(Selection s) {
        hourWheel.setCurrentItem(s.first);
        minuteWheel.setCurrentItem(s.second);
        notifyChange();
    }

    /** The earliest time a start may take (isStart) or, for an end, just remembered. */
    public void setLimit(Selection s) {
        // The limit takes effect at the next wheel change or setValue call. The wheels' current
        // values are not rechecked here.
        limit = s;
    }
}
