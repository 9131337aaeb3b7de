/*
 * Stores per-disturber notification settings (top order, top state and ignore state) in the
 * signed-in user's database. synch replaces the whole table inside one transaction.
 * updateIgnoreState and updateTopState each write one column through the private update, which
 * asks queryConfig whether a row exists and then updates or inserts. queryConfig and queryConfigs
 * read rows back into NoticeConfigureInfo objects. With no username at construction, writes do
 * nothing and reads return null or an empty map.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.NoticeConfigureInfo;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationStateDbManager {
	private final static String TABLE_NOTIFICATION_STATE = "notification_state";

	/**
	 * Null when no username was set at construction; every database access then returns early.
	 */
	private IMDatabaseManager mDBManager;

	public NotificationStateDbManager(Context context) {
		if (IMStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
			mDBManager = null;
			return;
		}
		mDBManager = IMDatabaseManager.getInstance(context, ChatInit
				.getImusername().replaceAll(":", "_"));
	}

	/**
	 * 同步 清空数据并将传入的数据放入到数据库中
	 */
	public synchronized void synch(ArrayList<NoticeConfigureInfo> nclist) {

		// A null or empty list leaves the table untouched. Otherwise all rows are deleted and the
		// list is inserted. If an exception happens before setTransactionSuccessful,
		// endTransaction rolls back and the old rows stay. The handle is closed once the
		// transaction ends.
		SQLiteDatabase db = this.getSQLiteDatabase();
		if (db == null) {
			return;
		}

		try {
			if (nclist != null && nclist.size() > 0) {
				try {
					db.beginTransaction(); // 开始事务
					db.execSQL("DELETE FROM notification_state");
					for (NoticeConfigureInfo item : nclist) {

						ContentValues values = new ContentValues();
						// Items with a blank disturber are skipped, so a list of only such items
						// still leaves the table empty.
						if (IMStringUtils.isNullOrEmpty(item.disturber)) {
							continue;
						}
						values.put("disturber", item.disturber);
						values.put("toporder", item.toporder);
						values.put("topstate", item.topstate);
						values.put("ignoreState", item.state);

						db.insert(TABLE_NOTIFICATION_STATE, null, values);
					}
					db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						try {
							db.endTransaction(); // 结束事务
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Only disturber and ignoreState are put, so when update inserts a new row, the other columns
	 * are left out of the insert.
	 */
	public synchronized void updateIgnoreState(NoticeConfigureInfo item){
		if(mDBManager == null || IMStringUtils.isNullOrEmpty(item.disturber)){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("disturber", item.disturber);
		values.put("ignoreState", item.state);
		this.update(values, item.disturber);
	}
	/**
	 * Mirrors updateIgnoreState but writes topstate; returns early on a missing database manager
	 * or a blank disturber.
	 */
	public synchronized void updateTopState(NoticeConfigureInfo item){
		if(mDBManager == null || IMStringUtils.isNullOrEmpty(item.disturber)){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("disturber", item.disturber);
		values.put("topstate", item.topstate);
		this.update(values, item.disturber);
	}
	/**
	 * 更新本地配置的。先查询本地是否有此条记录再决定是更新还是插入
	 */
	private void update(ContentValues values,String disturber){
		// Runs under the caller's lock; queryConfig synchronizes on the same instance, and Java
		// locks are reentrant. A null from queryConfig, whether from no row or a failed read,
		// leads to an insert.
		SQLiteDatabase db = this.getSQLiteDatabase();
		if (db == null) {
			return;
		}
		try {
			// The update matches the disturber with a bound argument, while queryConfig matches it
			// through an escaped literal.
			if (queryConfig(disturber) != null) {
				db.update(TABLE_NOTIFICATION_STATE, values,
						"disturber=?", new String[]{disturber});
			} else {
				db.insert(TABLE_NOTIFICATION_STATE, null, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 查询单条消息免打扰设置
	 */
	public synchronized NoticeConfigureInfo queryConfig(String identifier) {
		// Returns null when the database is missing, no row matches or the read fails. Only the
		// first matching row is used.
		SQLiteDatabase db = this.getSQLiteDatabase();
		if (db == null) {
			return null;
		}
		NoticeConfigureInfo item = null;
		String sql = "select * from " + TABLE_NOTIFICATION_STATE + " where "
				+ "disturber=" + DatabaseUtils.sqlEscapeString(String.valueOf(identifier));
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.moveToNext()) {
				item = new NoticeConfigureInfo();
				item.toporder = cursor.getInt(cursor
						.getColumnIndex("toporder"));
				item.disturber = cursor.getString(cursor
						.getColumnIndex("disturber"));
				item.topstate = cursor.getInt(cursor
						.getColumnIndex("topstate"));
				item.state = cursor.getInt(cursor
						.getColumnIndex("ignoreState"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return item;
	}

	/**
	 * The map is keyed by disturber, so a later row with the same disturber replaces an earlier
	 * one. Returns an empty map when no database is available.
	 */
	public synchronized HashMap<String,NoticeConfigureInfo> queryConfigs() {
		HashMap<String,NoticeConfigureInfo> nclist = new HashMap<String,NoticeConfigureInfo>();
		SQLiteDatabase db = this.getSQLiteDatabase();
		if (db == null) {
			return nclist;
		}
		String sql = "select * from " + TABLE_NOTIFICATION_STATE;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NoticeConfigureInfo item = new NoticeConfigureInfo();
					item.toporder = cursor.getInt(cursor
							.getColumnIndex("toporder"));
					item.disturber = cursor.getString(cursor
							.getColumnIndex("disturber"));
					item.topstate = cursor.getInt(cursor
							.getColumnIndex("topstate"));
					item.state = cursor.getInt(cursor
							.getColumnIndex("ignoreState"));
					nclist.put(item.disturber, item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return nclist;
	}

	/**
	 * Turns any exception from open into null, so each caller returns its fallback.
	 */
	private SQLiteDatabase getSQLiteDatabase() {
		if (mDBManager == null) {
			return null;
		}
		try {
			return mDBManager.open();
		} catch (Exception e) {
			return null;
		}
	}
}
