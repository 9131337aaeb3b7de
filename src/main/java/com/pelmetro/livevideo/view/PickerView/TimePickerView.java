/*
 * Builds a bottom-anchored dialog holding a title, a confirm button and, depending on type, either
 * a DatePicker or a 24-hour TimePicker. A GregorianCalendar kept across calls stores the last set
 * or chosen moment. Confirming dismisses the dialog and writes only the visible picker's fields
 * into that calendar, so its other fields keep what setDate put there. The listener gets a clone
 * along with its Date and its separate fields.
 */
package com.pelmetro.livevideo.view.PickerView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** A bottom picker of a day (YEAR_MONTH_DAY) or a time of day (HOURS_MINS). */
public class TimePickerView extends Dialog {
    public enum Type {YEAR_MONTH_DAY, HOURS_MINS}

    /** month is 1-based. */
    public interface OnTimeSelectListener {
        void onTimeSelect(java.util.Date date, GregorianCalendar calendar, int year, int month, int day, int hour, int minute);
    }

    private final Type type;
    private final TextView title;
    /**
     * Exactly one of datePicker and timePicker is created, chosen by type, and the null one
     * decides each method's branch.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnTimeSelectListener listener;
    private final GregorianCalendar calendar = new GregorianCalendar();

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        title = new TextView(context);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                report();
            }
        });
        bar.addView(ok);
        root.addView(bar);
        if (type == Type.YEAR_MONTH_DAY) {
            datePicker = new DatePicker(context);
            root.addView(datePicker);
        } else {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            root.addView(timePicker);
        }
        setContentView(root);
        Window w = getWindow();
        if (w != null) w.setGravity(Gravity.BOTTOM);
    }

    private void report() {
        if (datePicker != null) {
            // DatePicker months are 0-based like Calendar's, so they pass straight through, and
            // the time of day stays as it was.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        } else {
            // getHour and getMinute exist only from API 23.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
        }
        // Seconds and milliseconds are zeroed so the result is a whole minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (listener != null) {
            // Handing out a clone keeps the listener from changing the stored calendar.
            GregorianCalendar c = (GregorianCalendar) calendar.clone();
            // Example: March has Calendar.MONTH 2 and is reported as month 3.
            listener.onTimeSelect(c.getTime(), c, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
    }

    public void setDate(Calendar date) {
        // The whole moment is copied first. A date-only picker therefore still carries date's time
        // of day, and a time-only picker its day.
        calendar.setTimeInMillis(date.getTimeInMillis());
        if (datePicker != null) {
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        } else {
            timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(date.get(Calendar.MINUTE));
        }
    }

    /** The years offered (day picker). */
    public void setRange(int startYear, int endYear) {
        // A time-only picker has no dates to bound, so the call does nothing.
        if (datePicker == null) return;
        // The range runs from 1 January of startYear to 31 December of endYear, each at midnight
        // in the default time zone.
        GregorianCalendar min = new GregorianCalendar(startYear, 0, 1), max = new GregorianCalendar(endYear, 11, 31);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
    }

    public void setCyclic(boolean cyclic) {
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
