/*
 * Caches the default display size in pixels in static fields, reading it only while either value
 * is 0. Later size changes are not picked up, and the method always returns true.
 */
package com.pelmetro.livevideo.utils;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;

    public static boolean initScreenSize(Context context) {
        if (screenWidth == 0 || screenHeight == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }
        return true;
    }

}
