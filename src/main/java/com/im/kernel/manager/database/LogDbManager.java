/*
 * Appends connection-attempt records to the CONNECT_LOG table of the IMDatabaseManager database
 * chosen for the current IM user, reads them back in batches, and clears them. A reader takes up
 * to 1000 rows with getReportLog and then empties the table with deleteReportedLogs. When no IM
 * username is set at construction, the manager stays null and every method does nothing or returns
 * an empty list. Methods are synchronized on the instance, and each one catches and prints
 * database errors instead of throwing them.
 */
package com.im.kernel.manager.database;

import android.content.Context;
import android.database.Cursor;

import com.im.core.common.ChatInit;
import com.im.core.entity.ConnectionLogEntity;
import com.im.core.manager.database.IMDatabaseManager;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;

/**
 * 为上传客户端和服务器建立连接时日志而封装的类。
 */
@Deprecated
public class LogDbManager {

    /**
     * ChatDatabaseHelper also uses this name to create and rebuild the table, so renaming it
     * affects both classes.
     */
    public static final String CONNECT_LOG = "im_chat_connectlog";

    private IMDatabaseManager mDBManager;

    public LogDbManager(Context context) {
        // The username is read only here, so this instance keeps writing to the same database even
        // if the user changes later. Colons become underscores before the lookup, so "a:b" selects
        // the database keyed "a_b".
        if (IMStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
            mDBManager = null;
            return;
        }
        mDBManager = IMDatabaseManager.getInstance(context, ChatInit.getImusername().replaceAll(":", "_"));
    }

    public synchronized void insert(ConnectionLogEntity entity) {
        if (mDBManager == null)
            return;
        try {
            // _id and timestamp are left to their column defaults, so the stored time is the
            // moment of insertion.
            mDBManager.open()
                    .execSQL(
                            "insert into " + CONNECT_LOG + " (" + "username,batchId,type,result,remark,network) values (?,?,?,?,?,?)",
                            new Object[]{entity.username, entity.batchId,
                                    entity.type, entity.result,
                                    entity.remark, entity.network});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上报的系列
     */
    public synchronized ArrayList<ConnectionLogEntity> getReportLog() {
        if (mDBManager == null)
            return new ArrayList<ConnectionLogEntity>();
        ArrayList<ConnectionLogEntity> elist = new ArrayList<ConnectionLogEntity>();
        Cursor cursor = null;
        try {
            // There is no ORDER BY, so which rows come back, and in what order, follows SQLite's
            // scan order.
            cursor = mDBManager.open()
                    .rawQuery("select * from " + CONNECT_LOG
                            + " limit 1000 offset 0", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConnectionLogEntity entity = new ConnectionLogEntity();
                    entity.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    entity.username = cursor.getString(cursor
                            .getColumnIndex("username"));
                    entity.timestamp = cursor.getString(cursor
                            .getColumnIndex("timestamp"));
                    entity.batchId = cursor.getString(cursor.getColumnIndex("batchId"));
                    entity.type = cursor.getInt(cursor.getColumnIndex("type"));
                    entity.result = cursor.getInt(cursor
                            .getColumnIndex("result"));
                    entity.remark = cursor.getString(cursor.getColumnIndex("remark"));
                    entity.network = cursor.getString(cursor.getColumnIndex("network"));
                    elist.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return elist;
    }

    /**
     * 删除全部记录。
     */
    public synchronized void deleteReportedLogs() {
        if (mDBManager == null)
            return;
        try {
            // Every row is removed, not only those getReportLog returned. Rows beyond the first
            // 1000, or rows inserted after the read, are removed too.
            mDBManager.open().execSQL("DELETE FROM " + CONNECT_LOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
