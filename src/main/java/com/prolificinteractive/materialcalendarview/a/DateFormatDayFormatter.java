package com.prolificinteractive.materialcalendarview.a;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Locale;

/**
 * Simple formatter that makes use of {@linkplain org.threeten.bp.format.DateTimeFormatter} and its components.
 */
public class DateFormatDayFormatter implements DayFormatter {

  private final org.threeten.bp.format.DateTimeFormatter formatter;

  /**
   * Create a formatter using the system locale and day of month
   */
  public DateFormatDayFormatter() {
    this(org.threeten.bp.format.DateTimeFormatter.ofPattern("d", Locale.getDefault()));
  }

  /**
   * Create a formatter using a custom {@link org.threeten.bp.format.DateTimeFormatter}
   *
   * @param formatter Formatter to use
   */
  public DateFormatDayFormatter(@NonNull org.threeten.bp.format.DateTimeFormatter formatter) {
    this.formatter = formatter;
  }

  @Override
  public @NonNull String format(@NonNull CalendarDay day) {
    // The formatter is applied to whatever day.getDate() returns, so that value must carry every field
    // the pattern prints.
    return formatter.format(day.getDate());
  }
}
