/*
 * Static helpers over android.util.Base64. Encoding uses NO_WRAP, and decoding uses the DEFAULT
 * flags.
 */
package com.im.core.common;

/**
 * Base64编解码（无换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
