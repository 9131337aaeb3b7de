package com.pelmetro.im.rtc_lib.utils;

/** Base64 text of bytes, without line breaks (for storing objects in SharedPreferences). */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}
