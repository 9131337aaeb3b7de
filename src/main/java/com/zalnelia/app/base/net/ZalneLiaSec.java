/*
 * Loads the native ZalneLiaSec library on first use of the class. getSec signs HttpUtils query
 * text, and setMessage receives the IMEI.
 */
package com.zalnelia.app.base.net;

import android.content.Context;

public class ZalneLiaSec {

    static {
        System.loadLibrary("ZalneLiaSec");
    }

    public native static String getSec(String key);

    public native static String getSecNew(String key);

    public native static void setMessage(Context context, String imei);
}
