// Stand-in for EasyFloat's overlay permission helper (com.lzf.easyfloat, not served): asks the system's
// "draw over other apps" setting.
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;

public class PermissionUtils {

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the system page for the permission; reports the state as it is now. */
    public static void requestPermission(Activity activity, OnPermissionResult result) {
        if (!checkPermission(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
        if (result != null) {
            result.permissionResult(checkPermission(activity));
        }
    }
}
