package com.solvivo.app.apm.startup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

/**
 * Created by the system when the process starts, before Application.onCreate. Records the process
 * start time unless Application.attachBaseContext has already done so: {@code processStartUptime} on the
 * uptime clock (for durations), {@code processStartTime} on the wall clock (for records). It serves no data.
 */
public class LauncherHelpProvider extends ContentProvider {
    public static long processStartUptime;
    public static long processStartTime;

    @Override
    public boolean onCreate() {
        if (processStartUptime == 0L) {
            processStartUptime = SystemClock.uptimeMillis();
            processStartTime = System.currentTimeMillis();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
