package com.im.kernel.phonetailor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks of the chat screens.
 */
public class PhoneTailorManager {

    /** True when every permission of the list is granted (or the list is empty). */
    public static boolean checkPermission(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String p : permissions) {
            if (p != null && ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The lower of the device's API level and the app's target API level. */
    public static int getMinVersion(Context context) {
        return Math.min(Build.VERSION.SDK_INT, context.getApplicationInfo().targetSdkVersion);
    }
}
