package com.pelmetro.livevideo.utils;

import android.app.Activity;

import com.pelmetro.livevideo.view.TypeSelectDialog;

/** The "new live" chooser and a guard against double taps. */
public class AppointmentHelper {
    private static long lastClick = -10_000;

    /** True when the previous tap was less than a second ago. */
    public static synchronized boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean fast = now >= lastClick && now - lastClick < 1000;
        lastClick = now;
        return fast;
    }

    /** Shows the live type chooser (live now, meeting, join a meeting). */
    public static void showAppointmentDialog(Activity activity, TypeSelectDialog dialog) {
        if (isFastClick()) return;
        if (dialog == null) dialog = new TypeSelectDialog(activity);
        if (!dialog.isShowing()) dialog.show();
    }
}
