package com.solvivo.app.zalnelia.utils;

import android.util.Log;

public class UtilsLog {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
