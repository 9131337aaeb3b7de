/*
 * Thin wrappers over android.util.Log that write debug, info and error messages only while
 * AppConfig.debugMode is true; otherwise messages are dropped.
 */
package com.zalnelia.app.base.util;

import android.util.Log;

public class LogUtils
{
    public static void logDebug(String tag, String msg)
    {
        if (AppConfig.debugMode)
        {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg)
    {
        if (AppConfig.debugMode)
        {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg)
    {
        if (AppConfig.debugMode)
        {
            Log.e(tag, msg);
        }
    }

}
