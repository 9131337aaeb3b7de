package com.zalnelia.app.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalnelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking a date on the wheels: the confirmed values are the rows the wheels stand on, and the
 * day wheel follows the month (February 2024 has 29 days, so day 31 can't stay).
 */
@RunWith(RobolectricTestRunner.class)
public class DateSelectDialogTest {

    @Test
    public void confirmGivesThePickedDate() {
        final String[] picked = new String[3];
        DateSelectDialog dialog = show(picked, 2024, 1, 31, "出生日期", new int[0], new int[0], false);

        WheelView year = (WheelView) dialog.findViewById(R.id.year);
        WheelView month = (WheelView) dialog.findViewById(R.id.month);
        WheelView day = (WheelView) dialog.findViewById(R.id.day);
        assertEquals(2024 - 2001, year.getCurrentItem());
        assertEquals(0, month.getCurrentItem());
        assertEquals(30, day.getCurrentItem());

        month.setCurrentItem(1);
        assertEquals(29, day.getAdapter().getItemsCount());
        day.setCurrentItem(27);
        dialog.findViewById(R.id.confirm_btn).performClick();

        assertEquals("2024", picked[0]);
        assertEquals("02", picked[1]);
        assertEquals("28", picked[2]);
    }

    /** The account page's birthday picker: years newest first, from 1900 to today (here 2025-06-15). */
    @Test
    public void newestFirstBirthdayWheelsFollowThePickedYear() {
        final String[] picked = new String[3];
        DateSelectDialog dialog = show(picked, 2025, 3, 10, "选择出生日期", new int[]{1900, 1, 1}, new int[]{2025, 6, 15}, true);

        WheelView year = (WheelView) dialog.findViewById(R.id.year);
        WheelView month = (WheelView) dialog.findViewById(R.id.month);
        WheelView day = (WheelView) dialog.findViewById(R.id.day);
        assertEquals("2025", year.getAdapter().getItem(year.getCurrentItem()));
        assertEquals(6, month.getAdapter().getItemsCount()); // no month after today's

        year.setCurrentItem(25);
        month.setCurrentItem(1);
        assertEquals(29, day.getAdapter().getItemsCount()); // February 2000 is a leap month
        day.setCurrentItem(28);
        dialog.findViewById(R.id.confirm_btn).performClick();

        assertEquals("2000", picked[0]);
        assertEquals("2", picked[1]);
        assertEquals("29", picked[2]);
    }

    /** A slow drag, half a pixel a move, turns the wheel as far as the finger went: two rows. */
    @Test
    public void aSlowDragTurnsTheWheel() {
        DateSelectDialog dialog = show(new String[3], 2024, 1, 31, "出生日期", new int[0], new int[0], false);

        WheelView year = (WheelView) dialog.findViewById(R.id.year);
        float row = (int) (40 * dialog.getContext().getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 4 * row; i++) {
            year.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 10, 100 + i / 2f, 0));
        }
        assertEquals(2024 - 2001 - 2, year.getCurrentItem());
    }

    /** The dialog shown on a new screen, opened on year, month and day; its confirm writes the picked date into picked. */
    private static DateSelectDialog show(final String[] picked, int year, int month, int day, String title, int[] min, int[] max, boolean newestFirst) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateSelectDialog dialog = new DateSelectDialog(activity, new DateSelectDialog.DateConfirmCallback() {
            @Override
            public void onDateConfirmed(String year, String month, String day, DateSelectDialog.OnDateSelectListener callback) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = day;
            }
        }, null, year, month, day, 1080, 1920, title, 1, min, max, "SHOW_NOW_DATE", newestFirst);
        dialog.show();
        return dialog;
    }
}
