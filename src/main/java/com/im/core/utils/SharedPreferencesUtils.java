/*
 * Reads and writes single typed values in one private preferences file named "sp", using the
 * Context given at construction. Each setter commits at once; each getter returns "" for a missing
 * string, 0 for a missing int, long or float, and the caller's default for a missing boolean.
 */
package com.im.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private Context context;

    public SharedPreferencesUtils(Context context) {
        this.context = context;
    }

    public void PreferenceSetString(String key, String value) {
        // getSharedPreferences returns the same cached instance for a given name within a process,
        // so looking it up on every call costs little.
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    public String PreferenceGetString(String key) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        // Reading a key that was stored with a different type, for example an int, throws
        // ClassCastException.
        return settings.getString(key, "");
    }

    public void PreferenceSetBoolean(String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean PreferenceGetBoolean(String key, boolean b) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        // b is returned only when the key is absent.
        return settings.getBoolean(key, b);
    }

    public void PreferenceSetInt(String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int PreferenceGetInt(String key) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        // A stored 0 and an absent key both return 0 here.
        return settings.getInt(key, 0);
    }

    public void PreferenceSetLong(String key, long value) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long PreferenceGetLong(String key) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    public void PreferenceSetFloat(String key, float value) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float PreferenceGetFloat(String key) {
        SharedPreferences settings = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        return settings.getFloat(key, 0);
    }
}
