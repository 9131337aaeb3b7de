package com.zalnelia.app.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] picked = new String[3];
        DateSelectDialog dialog = new DateSelectDialog(activity, new DateSelectDialog.DateConfirmCallback() {
            @Override
            public void onDateConfirmed(String year, String month, String day, DateSelectDialog.OnDateSelectListener callback) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = day;
            }
        }, null, 2024, 1, 31, 1080, 1920, "出生日期", 1, new int[0], new int[0], "SHOW_NOW_DATE", false);
        dialog.show();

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
}
