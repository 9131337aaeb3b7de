/*
 * Wraps the per-user SQLite table of stored phrases (the "usefulwords" table), offering bulk
 * insert, substring search, full read, update and delete. The constructor resolves a database
 * manager from the current IM user name, and every public method first calls getSQLiteDatabase;
 * when no user is set or opening fails, each method falls back to a no-op or an empty or null
 * result instead of throwing. Rows are addressed by the entity's phraseid for update and delete,
 * while reads order by the table's own _id, newest first. Errors inside queries are printed and
 * swallowed.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMPhraseEntity;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;

public class UsefulWordsDbManager {
	private static final String TABLE_USEFULWORDS_INFO ="usefulwords" ;
	private IMDatabaseManager dbManager;
	/**
	 * Leaves dbManager null when no IM user name is set, which makes every later call take its
	 * no-database path. Otherwise colons in the user name are turned into underscores before
	 * lookup, so "a:b" becomes "a_b".
	 */
	public UsefulWordsDbManager(Context context){
		if (IMStringUtils.isNullOrEmpty(com.im.core.common.ChatInit.getImusername())) {
			dbManager = null;
			return;
		}
		dbManager = IMDatabaseManager.getInstance(context,
				com.im.core.common.ChatInit.getImusername().replaceAll(":", "_"));
	}

	public void deleteAll() {
		SQLiteDatabase db = getSQLiteDatabase();
		if (db == null) {
			return;
		}
		try {
			// Clears every row in one statement; a failure is only printed, so callers cannot tell
			// whether the table was emptied.
			String sql = "delete from usefulwords";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty lists do nothing. Each row goes through the private insert, which catches its
	 * own exceptions, so one failing row does not stop the others from being committed. A null
	 * entity throws outside that inner try and reaches the catch here, which skips
	 * setTransactionSuccessful so endTransaction rolls back the whole batch.
	 */
	public void insert(ArrayList<IMPhraseEntity> listPhrase) {
		SQLiteDatabase db = getSQLiteDatabase();
		if (db == null) {
			return;
		}
		if (listPhrase != null && listPhrase.size() > 0) {
			try {
				db.beginTransaction();
				for (IMPhraseEntity phraseEntity : listPhrase) {
					insert(db, phraseEntity);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores the entity id under phraseid, which update and delete later match on; the table's own
	 * _id is assigned by SQLite.
	 */
	private void insert(SQLiteDatabase db, IMPhraseEntity phraseEntity) {
		ContentValues cv = new ContentValues();
		cv.put("phraseid", phraseEntity.id);
		cv.put("phrase", phraseEntity.phrase);
		try {
			db.insert(TABLE_USEFULWORDS_INFO, "", cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no database but an empty list when the query itself fails, so
	 * callers must handle both.
	 */
	public ArrayList<String> match(String content) {
		SQLiteDatabase db = getSQLiteDatabase();
		if (db == null) {
			return null;
		}
		// The bound pattern wraps content in % on both sides, so "ok" becomes "%ok%" and matches
		// any phrase containing it; at most the five rows with the highest _id come back.
		String sql = "select phrase from usefulwords where phrase like ? order by _id desc limit 5 ";
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { "%" + content + "%" });
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("phrase")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	public ArrayList<IMPhraseEntity> readAll() {
		ArrayList<IMPhraseEntity> list = new ArrayList<IMPhraseEntity>();
		SQLiteDatabase db = getSQLiteDatabase();
		if (db == null) {
			return list;
		}
		Cursor cursor = null;
		try {
			// Newest-first by _id, so the last inserted phrase is at index 0.
			cursor = db.rawQuery("select * from usefulwords order by _id desc", new String[] {});
			while (cursor.moveToNext()) {
				IMPhraseEntity entity = new IMPhraseEntity();
				entity.id = cursor.getLong(cursor.getColumnIndex("phraseid"));
				entity.phrase = cursor.getString(cursor.getColumnIndex("phrase"));
				list.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	public void update(IMPhraseEntity entity) {
		SQLiteDatabase db = getSQLiteDatabase();
		if (db == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("phrase", entity.phrase);
		try {
			// Only the phrase text changes; the id is turned into a string for binding, e.g. 42
			// becomes "42", and no row changes if no phraseid matches.
			db.update(TABLE_USEFULWORDS_INFO, cv, "phraseid = ?", new String[] { String.valueOf(entity.id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(IMPhraseEntity entity) {
		SQLiteDatabase db = getSQLiteDatabase();
		if (db == null) {
			return;
		}
		try {
			db.delete(TABLE_USEFULWORDS_INFO, "phraseid = ?", new String[] { String.valueOf(entity.id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swallows any failure from open and returns null, which is what makes each public method fall
	 * back quietly.
	 */
	private SQLiteDatabase getSQLiteDatabase() {
		if (dbManager == null) {
			return null;
		}
		SQLiteDatabase db = null;
		try {
			db = dbManager.open();
		} catch (Exception e) {
		}
		return db;
	}
}
