package com.solvivo.app.zalnelia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static long double2long(double number) {
        return (long) Math.floor(number + .5);
    }

    public static float microsecond2second(long microsecond) {
        return microsecond / 1000000f;
    }

    public static long second2microsecond(float second) {
        return double2long(second * 1000000d);
    }

    /** Seconds as "mm:ss", e.g. 65 gives "01:05". */
    public static String formateTimeNew(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formateSecond(long seconds) {
        return formateTimeNew(seconds);
    }

    public static String getStringDate() {
        return getStringDate("yyyy-MM-dd HH:mm:ss");
    }

    /** The current time in the given pattern. */
    public static String getStringDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * A time written in the given pattern, shown short: "HH:mm" today, "MM-dd HH:mm" earlier this year, else
     * "yyyy-MM-dd". Text that doesn't parse is returned as it is.
     */
    public static String transDate(String time, String pattern) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String out;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            out = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            out = "MM-dd HH:mm";
        } else {
            out = "HH:mm";
        }
        return new SimpleDateFormat(out, Locale.CHINA).format(date);
    }
}
