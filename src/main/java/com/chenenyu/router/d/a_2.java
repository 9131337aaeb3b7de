package com.chenenyu.router.d;

import android.util.Log;

public class a_2 {
    private static boolean a;

    public static void a(String msg) {
        if (a && msg != null) Log.i("Router", msg);
    }

    public static void b(String msg) {
        if (a && msg != null) Log.w("Router", msg);
    }

    public static void c(String msg) {
        if (msg != null) Log.e("Router", msg);
    }

    public static void a(String msg, Throwable throwable) {
        Log.e("Router", msg, throwable);
    }
}
