package com.zalnelia.app.base.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnelia.app.base.main.BaseApplication;

/**
 * The app's local database ("zalnelia.db"): opened once per process by prepareSession, closed
 * when the user leaves the app.
 */
public class DataStore {
    private static final String DB_NAME = "zalnelia.db";
    private static final int DB_VERSION = 1;
    private static DataStore instance;
    private SQLiteOpenHelper helper;

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /** Opens the database (creating it on first use). */
    public synchronized void prepareSession() {
        db();
    }

    synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = BaseApplication.getAppContext();
            helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
