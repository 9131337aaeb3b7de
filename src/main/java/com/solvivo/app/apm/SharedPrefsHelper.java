/*
 * Reads and writes single string values in private SharedPreferences files chosen by name,
 * resolving the file on each call.
 */
package com.solvivo.app.apm;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    SharedPreferences prefs;
    Context context;

    public SharedPrefsHelper(Context context) {
        this.context = context;
    }

    public String get(String name, String key) {

        prefs = context.getSharedPreferences(name , Context.MODE_PRIVATE);
        // Missing keys come back as an empty string, never null.
        String restoredText = prefs.getString(key, "");
        return restoredText;
    }

    public void put(String name, String key, String value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(name,
             /*操作模式*/ Context.MODE_PRIVATE).edit();
        // Clearing and committing first removes every other key in the same file, so after put the
        // file holds only this key.
        editor.clear();
        editor.commit();

        editor.putString(key, value);
        editor.commit();
    }
}
