/*
 * Router-tagged logging: i and w print only while showLog is true, e always prints, and the
 * one-argument forms skip null messages.
 */
package com.chenenyu.router.d;

import android.util.Log;

public class RLog {
    private static boolean showLog;

    public static void i(String msg) {
        if (showLog && msg != null) Log.i("Router", msg);
    }

    public static void w(String msg) {
        if (showLog && msg != null) Log.w("Router", msg);
    }

    public static void e(String msg) {
        if (msg != null) Log.e("Router", msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e("Router", msg, throwable);
    }
}
