/*
 * Shows three wheels and turns their selected indices into a date. The year is the index plus the
 * year at construction; the month and day are each index plus one. Every wheel change, and
 * setValue, runs notifyChange. notifyChange first pulls the day back to the last day of the chosen
 * month, then reports year, month, day and weekday to the listener.
 */
package com.pelmetro.livevideo.view.Wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

/** Year, month and day wheels (this year and the next). */
public class DatePicker extends LinearLayout {
    /** year, month (1-based), day, day of week (1 = Sunday). */
    public interface OnChangeListener {
        void onDateChanged(int year, int month, int day, int dayOfWeek);
    }

    private final WheelView yearWheel, monthWheel, dayWheel;
    /**
     * The year at construction. Index 0 of the year wheel stands for this year and index 1 for the
     * next.
     */
    private final int firstYear;
    private OnChangeListener listener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        firstYear = Calendar.getInstance().get(Calendar.YEAR);
        yearWheel = wheel(context, firstYear, firstYear + 1, "年");
        monthWheel = wheel(context, 1, 12, "月");
        dayWheel = wheel(context, 1, 31, "日");
    }

    private WheelView wheel(Context context, int from, int to, String unit) {
        ArrayList<WheelItem> items = new ArrayList<>();
        for (int i = from; i <= to; i++) items.add(new WheelItem(i, i + unit));
        WheelView w = new WheelView(context);
        w.setAdapter(new ArrayWheelAdapter(items, 6));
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
        int year = firstYear + yearWheel.getCurrentItem(), month = monthWheel.getCurrentItem() + 1;
        Calendar c = Calendar.getInstance();
        // Day 1 is set so that today's day of month cannot roll the calendar into the following
        // month before the month length is read.
        c.set(year, month - 1, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: year 2023, month 2 and day 31 give maxDay 28, so the day wheel moves to index
        // 27 and day 28 is reported.
        if (dayWheel.getCurrentItem() + 1 > maxDay) dayWheel.setCurrentItem(maxDay - 1);
        int day = dayWheel.getCurrentItem() + 1;
        c.set(Calendar.DAY_OF_MONTH, day);
        if (listener != null) listener.onDateChanged(year, month, day, c.get(Calendar.DAY_OF_WEEK));
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the day (first = year, second = month, third = day) and reports it. */
    public void setValue(Selection s) {
        // A year other than the first or the one after it falls outside the wheel's range.
        // setCurrentItem ignores it, so the year wheel keeps its earlier value.
        yearWheel.setCurrentItem(s.first - firstYear);
        monthWheel.setCurrentItem(s.second - 1);
        dayWheel.setCurrentItem(s.third - 1);
        notifyChange();
    }
}
