/*
 * Routes every toast to BaseApplication.toastMgr.builder.display: showToast and showToastShort go
 * through showToastWithDuration with Toast.LENGTH_SHORT, while showToastResource passes a string
 * resource id straight to display, also short.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.widget.Toast;

import com.zalnelia.app.base.main.BaseApplication;

/**
 * Toasts through the application's single toast (BaseApplication.toastMgr), so a repeated text
 * is not stacked.
 */
public class ToastUtil2 {

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String msg, int duration) {
        BaseApplication.toastMgr.builder.display(msg, duration);
    }

    /**
     * Takes a resource id rather than text, so it calls display directly instead of going through
     * showToastWithDuration.
     */
    public static void showToastResource(Context context, int resId) {
        BaseApplication.toastMgr.builder.display(resId, Toast.LENGTH_SHORT);
    }
}
