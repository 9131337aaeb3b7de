/*
 * Sends tagged messages to Android Log at error, info or debug level, checking
 * AppConfig.loggingEnabled on every call.
 */
package com.pelmetro.livevideo.utils;

import android.util.Log;

/** Log output of the anchor side, on while AppConfig.loggingEnabled. */
public class Logger {
    public static void error(String tag, String msg) {
        // A null msg is logged as the text "null".
        if (AppConfig.loggingEnabled) Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (AppConfig.loggingEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (AppConfig.loggingEnabled) Log.d(tag, String.valueOf(msg));
    }
}
