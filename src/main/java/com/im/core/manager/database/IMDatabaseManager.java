/*
 * Keeps one helper and one writable database for the current database name, all in static fields
 * shared by every caller. getInstance tears everything down and rebuilds it when the name is empty
 * or differs from the stored one. open reopens the connection if it has been closed.
 */
package com.im.core.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.utils.IMStringUtils;

/**
 * desc   : db manager,get db instance
 */

public class IMDatabaseManager {
    private static volatile IMDatabaseManager mDbManager;
    private static IMDataBaseHelper mDatabaseHelper;
    private static SQLiteDatabase mSqLiteDatabase;

    private static String dbname;

    private IMDatabaseManager(Context context,String dbname){
        IMDatabaseManager.dbname = dbname;
        mDatabaseHelper = new IMDataBaseHelper(context, dbname);
        mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public static synchronized IMDatabaseManager getInstance(Context context, String dbName) {
        // A null or empty name also forces a close, after which a new helper is built with that
        // same name.
        if (IMStringUtils.isNullOrEmpty(dbName) || !dbName.equals(IMDatabaseManager.dbname)) {
            // 数据库名变化时关闭旧实例
            synchronized (IMDatabaseManager.class) {
                close();
            }
        }
        if (mDbManager == null) {
            synchronized (IMDatabaseManager.class) {
                if (mDbManager == null) {
                    mDbManager = new IMDatabaseManager(context, dbName);
                }
            }
        }
        return mDbManager;
    }

    /**
     * 开启
     *
     * @return 可写数据库
     */
    public SQLiteDatabase open() {
        synchronized (IMDatabaseManager.class) {
            // Reopens through the helper, which creates or upgrades the schema if needed, only
            // when the cached connection has been closed.
            if (!mSqLiteDatabase.isOpen()) {
                mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
            }
            return mSqLiteDatabase;
        }
    }

    /**
     * 1.关闭数据库
     * 2.把mDbManager设置为null
     */
    public static synchronized void close() {
        if (mDatabaseHelper != null) {
            // Closing the helper closes the database it handed out, so the second close below runs
            // on an already closed connection and sits inside a try.
            mDatabaseHelper.close();
            mDatabaseHelper=null;
        }
        if (mSqLiteDatabase != null) {
            try {
                mSqLiteDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSqLiteDatabase = null;
        }
        mDbManager = null;
    }
}
