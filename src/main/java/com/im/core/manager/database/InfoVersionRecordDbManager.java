/*
 * Keeps version numbers keyed by a disturber string and a type in the signed-in IM user's
 * database. The constructor binds to that user's database, with colons in the username replaced by
 * underscores. With no username set, every method finds no database and returns its fallback: -1,
 * 0 or an empty map. saveInfoVersion reads the stored value through getInfoVersion, then inserts a
 * row when none exists or updates it only when the new value is larger. The friends, groups and
 * group-member getters read fixed type keys and fall back to 0. All public methods are
 * synchronized on the instance.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.InfoVersion;
import com.im.core.utils.IMStringUtils;

import java.util.HashMap;

public class InfoVersionRecordDbManager {
	private final static String TABLE_INFO_VERSION_RECORD = "info_version_record";

	/**
	 * Null when no username was set at construction, in which case getSQLiteDatabase returns null
	 * for every call.
	 */
	private IMDatabaseManager mDBManager;

	public InfoVersionRecordDbManager(Context context){
		if(IMStringUtils.isNullOrEmpty(ChatInit.getImusername())){
			mDBManager = null;
			return;
		}
		mDBManager = IMDatabaseManager.getInstance(context, ChatInit.getImusername().replaceAll(":", "_"));
	}
	/**
	 * A negative read means no row, so insert; otherwise only a larger value overwrites. Example:
	 * stored 5, new 7 updates to 7; new 3 or 5 changes nothing. If the database can't be opened,
	 * getInfoVersion returns -1, the insert is tried and it also returns -1.
	 */
	public synchronized void saveInfoVersion(String disturber,String type,long infoVersion_record){
		long version = getInfoVersion(disturber,type);
		if(version < 0){
			insertInfoVersion(disturber,type,infoVersion_record);
		}else if(version < infoVersion_record){
			updateInfoVersion(disturber,type,infoVersion_record);
		}
	}
	/**
	 * Returns the new row id, or -1 when no database is available or the insert fails; constraint
	 * violations are caught and silently leave -1.
	 */
	public synchronized long insertInfoVersion(String disturber,String type,long infoVersion_record){
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("disturber", disturber);
		values.put("versionRecord", infoVersion_record);
		values.put("type", type);
		long rowID = -1;
		try {
			rowID = db.insert(TABLE_INFO_VERSION_RECORD, null, values);
		} catch (SQLiteConstraintException e) {
		}
		return rowID;
	}
	/**
	 * Returns the number of rows changed, which is 0 when no row matches both disturber and type,
	 * or -1 when no database is available or any exception is thrown.
	 */
	public synchronized int updateInfoVersion(String disturber,String type,long infoVersion_record){
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return -1;
		}
		try{
			ContentValues values = new ContentValues();
			values.put("versionRecord", infoVersion_record);
			return db.update(TABLE_INFO_VERSION_RECORD, values, " disturber = ? AND type = ? ", new String[]{disturber,type});		
		}catch(Exception e){
			return -1;
		}
	}
	/**
	 * Runs one IN query for all ids, each turned into an escaped SQL literal. String.valueOf makes
	 * a null id the literal 'null'. The map is keyed by disturber, so ids with no stored row are
	 * simply absent. A null or empty array returns an empty map without querying.
	 */
	public synchronized HashMap<String, InfoVersion> getGroupMembersInfoVersion(String[] groupIds){
		HashMap<String, InfoVersion> map = new HashMap<String, InfoVersion>();
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return map;
		}
		Cursor cursor = null;
		StringBuilder sb = new StringBuilder();
		if(groupIds != null && groupIds.length > 0){
			for(String groupId : groupIds){
				// Every id gets a leading comma, and substring(1) drops the first one, e.g.
				// {"a","b"} becomes 'a','b'.
				sb.append(",").append(DatabaseUtils.sqlEscapeString(String.valueOf(groupId)));
			}
			String sqlStr = "SELECT * FROM " + TABLE_INFO_VERSION_RECORD
					+ " WHERE type='groupmembers' AND disturber IN (" + sb.substring(1) + ")";
			try {
				cursor = db.rawQuery(sqlStr, null);
				InfoVersion iiir = null;
				if (cursor != null){
					while (cursor.moveToNext()) {
						iiir = new InfoVersion();
						iiir.disturber = cursor
								.getString(cursor
										.getColumnIndex("disturber"));
						iiir.type = cursor
								.getString(cursor
										.getColumnIndex("type"));
						iiir.versionRecord = cursor
								.getLong(cursor
										.getColumnIndex("versionRecord"));
						map.put(iiir.disturber, iiir);
					}
				}
			} catch (Exception e) {
				// After a read error the map still holds the rows read before the failure.
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return map;
	}
	/**
	 * Reads the first row whose type and disturber are both 'friends'. Returns 0, not -1 as
	 * getInfoVersion does, when the row is absent, the database is missing or the read fails.
	 */
	public synchronized long getFriendsInfoVersion(){
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return 0;
		}
		Cursor cursor = null;
		String sqlStr = "SELECT * FROM " + TABLE_INFO_VERSION_RECORD
				+ " WHERE type='friends' AND disturber='friends'";
		try {
			cursor = db.rawQuery(sqlStr, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getLong(cursor
						.getColumnIndex("versionRecord"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	} 
	
	/**
	 * Same lookup as getFriendsInfoVersion, using the key 'groups' for both columns.
	 */
	public synchronized long getGroupsInfoVersion(){
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return 0;
		}
		Cursor cursor = null;
		String sqlStr = "SELECT * FROM " + TABLE_INFO_VERSION_RECORD
				+ " WHERE type='groups' AND disturber='groups'";
		try {
			cursor = db.rawQuery(sqlStr, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getLong(cursor
						.getColumnIndex("versionRecord"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	} 
	
	/**
	 * Single-group form of the map query. Returns 0 when nothing is stored for the id.
	 */
	public synchronized long getGroupMembersInfoVersion(String groupId){
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return 0;
		}
		Cursor cursor = null;
		String sqlStr = "SELECT * FROM " + TABLE_INFO_VERSION_RECORD
				+ " WHERE type='groupmembers' AND disturber=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupId));
		try {
			cursor = db.rawQuery(sqlStr, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getLong(cursor
						.getColumnIndex("versionRecord"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}
	/**
	 * Both arguments are escaped as literals. -1 covers no row, no database and read errors alike;
	 * saveInfoVersion treats any negative result as "insert".
	 */
	public synchronized long getInfoVersion(String disturber,String type){
		SQLiteDatabase db = getSQLiteDatabase();
		if(db == null){
			return -1;
		}
		Cursor cursor = null;
		String sqlStr = "SELECT * FROM " + TABLE_INFO_VERSION_RECORD
				+ " WHERE type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type))
				+ " AND disturber=" + DatabaseUtils.sqlEscapeString(String.valueOf(disturber));
		try {
			cursor = db.rawQuery(sqlStr, null);
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getLong(cursor
						.getColumnIndex("versionRecord"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	} 
	/**
	 * Opens through the shared manager on each call. Any exception from open is turned into null,
	 * so callers fall back to their defaults.
	 */
	private SQLiteDatabase getSQLiteDatabase(){
		if(mDBManager == null){
			return null;
		}
		try{
			return mDBManager.open();
		}catch(Exception e){
			return null;
		}
	}
}
