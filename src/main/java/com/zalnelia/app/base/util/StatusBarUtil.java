/*
 * Sets the status bar color and icon appearance of an activity window on API level 23 and later;
 * on older levels every public method does nothing. setStatusBarColorWithAlpha darkens the color
 * toward black by the given alpha before applying it. setLightStatusBar sets the platform
 * light-status-bar flag and then tries two vendor window extensions found by reflection, using the
 * second only if the first fails. An extension that is missing just reports false.
 */
package com.zalnelia.app.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zalnelia.app.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    private static final int fakeStatusBarViewId = R.id.statusbarutil_fake_status_bar_view;
    private static final int translucentViewId = R.id.statusbarutil_translucent_view;

    public static void setStatusBarColor2(Activity activity, @ColorInt int statusColor) {
        // Alpha 0 applies the color unchanged.
        setStatusBarColorWithAlpha(activity, statusColor, 0);
    }

    public static void setStatusBarColorWithAlpha(Activity activity, @ColorInt int statusColor,
                                          @IntRange(from = 0, to = 255) int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // System bar backgrounds must be drawn by the window and translucent status cleared,
            // or setStatusBarColor has no visible effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusColor = blendColorWithAlpha(statusColor, statusBarAlpha);
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole visibility value, so any other flags set
            // earlier on the decor view are cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // The second extension is tried only when the first one throws, for example when its
            // class is absent on this device.
            if (!setMiuiDarkMode(activity, true)) {
                setMeizuDarkMode(activity, true);
            }
        }
    }

    private static boolean setMiuiDarkMode(@NonNull Activity activity, final boolean darkMode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // Reads a static flag constant from the class looked up by name, then calls
            // setExtraFlags(value, mask) with that flag as the mask, so only that bit is turned on
            // or off.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            extraFlagField.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
        }

        return false;
    }


    private static boolean setMeizuDarkMode(@NonNull Activity activity, final boolean darkMode) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit is read from a static field, then set in or cleared from the window's own
            // flag field, and setAttributes applies the edited params to the window.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkMode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        // Example: alpha 51 gives a = 0.8, so red 200 becomes (int) 160.5 = 160, and alpha 255
        // gives black. The blended result is always fully opaque, whatever alpha the input color
        // had.
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;
        r = (int) (r * a + 0.5);
        g = (int) (g * a + 0.5);
        b = (int) (b * a + 0.5);
        return 0xff << 24 | r << 16 | g << 8 | b;
    }
}
