/*
 * Checks that the default formatter prints only the unpadded day of month (9 March 2024 gives "9")
 * and that DateFormatDayFormatter applies its pattern, "yyyy/MM/dd" giving "2024/03/09".
 */
package com.prolificinteractive.materialcalendarview.a;

import static org.junit.Assert.assertEquals;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class DayFormatterTest {
    @Test
    public void defaultFormatterPrintsTheDayOfMonthAndCustomPatternsApply() {
        CalendarDay day = CalendarDay.from(LocalDate.of(2024, 3, 9));
        assertEquals("9", DayFormatter.DEFAULT.format(day));
        assertEquals("2024/03/09", new DateFormatDayFormatter(DateTimeFormatter.ofPattern("yyyy/MM/dd")).format(day));
    }
}
