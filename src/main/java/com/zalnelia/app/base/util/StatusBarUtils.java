/*
 * Adjusts status and navigation bar appearance and measures bar sizes for an activity's window.
 * Icon colour is set through standard system UI flags first, then through vendor window flags
 * reached by reflection; the second vendor hook is tried only when the first fails. Bar heights
 * come from framework dimension resources, and statusBarHeight caches the first non-zero status
 * bar value across calls. getNavigationBarExtraHeight combines hasNavigationBar,
 * getNavigationBarHeight, isNavigationBarHidden and hasNavigationBarBackground with brand-specific
 * global settings to decide how much bottom space is reserved.
 */
package com.zalnelia.app.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * Zero means not measured yet, so a lookup that yields 0 is not cached and is retried on every
     * call.
     */
    public static int statusBarHeight;
    /**
     * 设置状态栏深色浅色切换
     */
    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        // Guarded from API 19, although the light status bar flag set inside only takes effect
        // from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLightStatusBarFlags(activity, darkmode);
            // The second reflection hook runs only when the first returns false.
            if(!setMiuiStatusBarDarkMode(activity.getWindow(), darkmode)){
                setMeizuStatusBarDarkIcon(activity.getWindow(), darkmode);
            }
        }
    }

    private static void setLightStatusBarFlags(Activity activity, boolean darkMode) {
        View decorView = activity.getWindow().getDecorView();
        if (darkMode) {
            // darkMode true asks for dark icons on a light bar; both branches also let content lay
            // out beneath the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 设置魅族状态栏字体图标为深色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both the flag constant and the flags field are hidden vendor members; where they
                // are absent, getDeclaredField throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only that bit changes: with value 0b0100 and bit 0b0001, dark gives 0b0101 and
                // not dark leaves 0b0100.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Reassigning the attributes makes the window apply the changed flags.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置状态栏字体图标为深色，需要MIUIV6以上
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value comes from a vendor LayoutParams class; on other systems
                // Class.forName throws and false is returned.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: passing the flag as both sets it, while
                // passing 0 with the flag as the mask clears it.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }
    // 将状态栏设置透明
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flags are cleared first because setStatusBarColor has no visible
            // effect while they are set. The colour only applies with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT)
        {
            // API 19 and 20 cannot set a bar colour, so only the translucent status flag is
            // applied.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }
    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != 0)
            return statusBarHeight;
        try {
            // Reads the internal dimen id status_bar_height by reflection; any failure prints the
            // trace and returns 0 without caching it.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object obj = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            return statusBarHeight;
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }
    /**
     * 显示状态栏
     *
     * @param context
     */
    public static void showStatusBar(Context context) {

        // View.VISIBLE is 0, so this clears every system UI visibility flag on the decor view and
        // both bars show again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            AppUtils.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppUtils.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏状态栏和导航栏
     *
     * @param context
     */
    public static void hideStatusBar(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            AppUtils.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19, IMMERSIVE_STICKY lets a swipe reveal the bars temporarily without
            // clearing the hide flags; below that, any touch clears them.
            AppUtils.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
    // 判断是否存在NavigationBar
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // The framework config flag is the base answer, and the qemu.hw.mainkeys property
        // overrides it: "1" means hardware keys and therefore no bar, while "0" forces a bar.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);
            // check override flag
            String sNavBarOverride = getQemuMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            // 没有系统配置时，根据有无menu硬件键判断
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }
    private static String getQemuMainKeysProperty() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> snpClz = Class.forName("android.os.SystemProperties");
                // SystemProperties is hidden, so its static get is reached by reflection; any
                // Throwable, or an API below 19, yields null and leaves the config flag in force.
                Method declaredMethod = snpClz.getDeclaredMethod("get", String.class);
                declaredMethod.setAccessible(true);
                return (String) declaredMethod.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static int getNavigationBarHeight(Context context) {
        int dimensionPixelSize = 0;
        // Returns 0 when hasNavigationBar is false or the dimen resource is missing; otherwise it
        // returns the configured size, whether or not the bar is currently shown.
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                dimensionPixelSize = resources.getDimensionPixelSize(resourceId);
            }
        }
        return dimensionPixelSize;
    }

    /**
     * 比较内容区域与屏幕真实尺寸
     *
     * @param activity
     * @return 内容区域未占满屏幕时返回true，否则返回false
     */
    public static boolean isNavigationBarHidden(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        View decorView = activity.getWindow().getDecorView();
        int orientation = activity.getResources().getConfiguration().orientation;
        // Orientation 2 is ORIENTATION_LANDSCAPE, where a side bar narrows the content view. In
        // portrait, the visible frame's bottom is compared with the real height, so 2214 against
        // 2340 returns true.
        if (2 == orientation) {
            View v = decorView.findViewById(android.R.id.content);
            return point.x != v.getWidth();
        } else {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            return rect.bottom != point.y;
        }
    }

    //判断是否存在虚拟NavigationBarBackground，存在则认为有NavigationBar
    public static boolean hasNavigationBarBackground(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                decorView.getChildAt(i).getContext().getPackageName();
                // Children without an id are skipped, because getResourceEntryName needs a real
                // resource id.
                if (decorView.getChildAt(i).getId() != View.NO_ID) {
                    String idName = activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId());
                    if ("navigationBarBackground".equals(idName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按品牌获取底部导航栏占用的高度，全面屏模式下返回0
     */
    public static int getNavigationBarExtraHeight(Activity activity) {
        int i = 0;
        try {
            // Below API 21 no extra height is reported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return i;
            }
            // For this brand, a non-zero force_fsg_nav_bar setting means gesture navigation and
            // returns 0; otherwise the system bar height is returned.
            if ("Xiaomi".equals(Build.BRAND)) {
                boolean fullScreenGesture = Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
                if (fullScreenGesture) {
                    LogUtils.logDebug("NavigationBarUtils", "Xiaomi 全面屏 ");
                    return i;
                }else{
                    int value = getNavigationBarHeight(activity);
                    try {
                        LogUtils.logDebug("NavigationBarUtils", "Xiaomi 经典 带返回 " + value);
                    } catch (Exception e) {
                    }
                    return value;
                }
            } else if ("HUAWEI".equals(Build.BRAND)) {
                // Here a non-zero navigationbar_is_min means the bar is minimised and reserves
                // nothing.
                if (Settings.Global.getInt(activity.getContentResolver(), "navigationbar_is_min", 0) != 0) {
                    LogUtils.logDebug("NavigationBarUtils", "HUAWEI 全面屏 ");
                    return i;
                }
                int value = getNavigationBarHeight(activity);
                try {
                    LogUtils.logDebug("NavigationBarUtils", "HUAWEI 经典 带返回 " + value);
                } catch (Exception e) {
                }
                return value;
            } else if ("samsung".equals(Build.BRAND)) {
                // Both outcomes of this branch return 0; the height is looked up only for the log
                // line.
                if (isNavigationBarHidden(activity)) {
                    int value = getNavigationBarHeight(activity);
                    LogUtils.logDebug("NavigationBarUtils", "samsung a " + value);
                    return i;
                } else {
                    LogUtils.logDebug("NavigationBarUtils", "samsung b");
                    return i;
                }
            } else {
                // For any other brand, the absence of a navigationBarBackground child is taken as
                // full screen with no reserved space.
                if (!hasNavigationBarBackground(activity)) {
                    LogUtils.logDebug("NavigationBarUtils", "isNavigationBarExist 全面屏");
                    return i;
                } else {
                    // For model "16th", the height is the gap between the metrics height and the
                    // real screen height, so 2160 and 2280 give 120; equal heights give 0.
                    if ("16th".equals(Build.MODEL)) {
                        int value = DisplayUtil.getMetricsHeight(activity);
                        int valueTwo = DisplayUtil.getRealScreenHeight(activity);
                        if (value != valueTwo) {
                            int result = Math.abs(DisplayUtil.getMetricsHeight(activity) - DisplayUtil.getRealScreenHeight(activity));
                            try {
                                LogUtils.logDebug("NavigationBarUtils", "isNavigationBarExist 经典 带返回 a " + result);
                            } catch (Exception e) {
                            }
                            return result;
                        }else {
                            return i;
                        }
                    } else {
                        int value = getNavigationBarHeight(activity);
                        try {
                            LogUtils.logDebug("NavigationBarUtils", "isNavigationBarExist 经典 带返回 b" + value);
                        } catch (Exception e) {
                        }
                        return value;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached only when an exception skips every return above, so the result is 0.
        return i;
    }
}
