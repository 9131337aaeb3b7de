// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), whose 2.x line no
// registry serves: see MaterialCalendarView.
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

/** Told when the user taps a day. */
public interface OnDateSelectedListener {
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
