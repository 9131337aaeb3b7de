// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), whose 2.x line no
// registry serves: see MaterialCalendarView.
package com.prolificinteractive.materialcalendarview;

import androidx.annotation.NonNull;

import java.util.List;

/** Told when the user closes a range in SELECTION_MODE_RANGE; dates run from the first day to the last. */
public interface OnRangeSelectedListener {
    void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates);
}
