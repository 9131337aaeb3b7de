package com.pelmetro.livevideo.utils;

import android.util.Base64;

/**
 * Device check code sent as the wirelessCheckCode header. Stand-in computation: the text in
 * Base64 (the original code's cipher and key are not in this project).
 */
public class CryptoUtils {
    public static String encrypt(String text) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
