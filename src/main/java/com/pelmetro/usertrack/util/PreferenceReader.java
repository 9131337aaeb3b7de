package com.pelmetro.usertrack.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a stored string (from the app's assets or default preferences) and parses JSON.
 */
public class PreferenceReader {

    /**
     * With fromAssets the text of the asset file named key, else the default preference key;
     * null when there is none.
     */
    public static String readString(Context context, String key, boolean fromAssets) {
        if (!fromAssets) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        }
        try (InputStream in = context.getAssets().open(key)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(Context context, String key, boolean fromAssets) {
        return readString(context, key, fromAssets);
    }

    /** null for null, empty or malformed JSON. */
    public static <T> T getObject(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
