package com.prolificinteractive.materialcalendarview.a;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Interface for text rendering of a calendar day
 */
public interface DayFormatter {

  /**
   * Used as a default formatter so the day of month gets directly
   * converted to a string
   */
  DayFormatter DEFAULT = new DateFormatDayFormatter();

  /**
   * Format a day into a short string for display in a calendar view
   *
   * @param day Day to format
   * @return String representing the day of month
   */
  @NonNull String format(@NonNull CalendarDay day);
}
