/*
 * Reads and writes single values in named private SharedPreferences files. Each save first clears
 * and commits the whole file, so after saveInt or saveString the file holds only that one key.
 */
package com.pelmetro.livevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    Context context;
    SharedPreferences prefs;

    public SharedPrefsHelper(Context mcontext) {
        this.context = mcontext;
    }

    public void saveInt(String file, String key, int content) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        editor.putInt(key, content);
        editor.commit();
    }

    public String getString(String file, String infoCode) {
        prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Returns "" when the key is absent.
        return prefs.getString(infoCode, "");
    }

    public void saveString(String file, String key, String content) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        editor.putString(key, content);
        editor.commit();
    }



}
