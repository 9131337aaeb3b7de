/*
 * Holds one activity and an on/off switch. setStatusBarTintResource recolours that activity's
 * status bar only after setStatusBarTintEnabled(true) and does nothing before then.
 */
package com.im.kernel.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Tints the status bar of an activity with a colour resource.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        if (!enabled) {
            return;
        }
        // Translucency is cleared and bar backgrounds are enabled so that setStatusBarColor takes
        // effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
