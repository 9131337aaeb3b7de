/*
 * Static helpers for dp conversion, screen size, a double-tap guard, scaled drawables and filter
 * display names. The filter names come from a fixed table filled once when the class loads.
 * lastClickTime is the only mutable state, and every caller of isDoubleClick shares it.
 */
package com.solvivo.app.zalnelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class DFSDKUtils {
    private static final Map<String, String> FILTER_CN = new HashMap<>();
    /**
     * Shared across the whole app, so a tap on one control within 500 ms of a tap on another also
     * counts as a double click.
     */
    private static long lastClickTime;

    static {
        FILTER_CN.put("None", "无");
        FILTER_CN.put("Sage", "鼠尾草");
        FILTER_CN.put("Maid", "女仆");
        FILTER_CN.put("Mace", "权杖");
        FILTER_CN.put("Lace", "蕾丝");
        FILTER_CN.put("Mall", "商场");
        FILTER_CN.put("Sap", "汁液");
        FILTER_CN.put("Sara", "莎拉");
        FILTER_CN.put("Pinky", "粉红");
        FILTER_CN.put("Sweet", "甜美");
        FILTER_CN.put("Levi", "李维");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when called again within 500 ms of the last call. */
    public static synchronized boolean isDoubleClick() {
        // elapsedRealtime keeps counting regardless of wall-clock changes. On the first call
        // lastClickTime is 0, so the result is false unless the device booted less than 500 ms
        // ago.
        long now = SystemClock.elapsedRealtime();
        boolean doubleClick = now - lastClickTime < 500;
        lastClickTime = now;
        return doubleClick;
    }

    /** The drawable resource scaled to widthDp x heightDp. */
    public static BitmapDrawable getBitmapDrawable(Context context, int resId, int widthDp, int heightDp) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        int w = dip2px(context, widthDp);
        int h = dip2px(context, heightDp);
        // A resource that BitmapFactory cannot decode is replaced by a blank transparent bitmap of
        // the target size.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // The bitmap is scaled to exactly w by h with filtering, so the source aspect ratio is not
        // kept.
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
    }

    /** The Chinese name shown for a built-in filter; other names are shown as they are. */
    public static String getFilterCN(String filterName) {
        // The lookup is exact and case-sensitive: "Sage" maps to its label, while "sage" is
        // returned as it is.
        String cn = FILTER_CN.get(filterName);
        return cn == null ? filterName : cn;
    }
}
