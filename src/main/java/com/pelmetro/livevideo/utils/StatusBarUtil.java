/*
 * Turns status bar icons light again by clearing one system UI flag on the decor view.
 */
package com.pelmetro.livevideo.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {
    /** Light status bar icons again (for a dark screen). */
    public static void clearLightStatusBar(Activity activity) {
        // The flag exists only from API 23, so older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
