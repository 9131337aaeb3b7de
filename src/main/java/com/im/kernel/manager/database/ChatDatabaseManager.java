package com.im.kernel.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared helper for the legacy chat database (solvivo_zxchat.db); open() hands out its
 * writable database.
 */
public class ChatDatabaseManager {
    private static ChatDatabaseManager instance;
    private final ChatDatabaseHelper helper;

    private ChatDatabaseManager(Context context) {
        helper = new ChatDatabaseHelper(context.getApplicationContext());
    }

    public static synchronized ChatDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDatabaseManager(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabase open() {
        return helper.getWritableDatabase();
    }
}
