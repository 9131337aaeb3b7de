/*
 * A process-wide singleton wrapping the per-user QA SQLite table. Every query and write first
 * calls open(), which reconnects if the database was closed, and all reads map rows to beans
 * through getQAMessageByCursor. Insert serializes the bean's option list into the ext column as
 * JSON text and stores times as stamps through QAJsonUtils; the cursor mapper reverses both.
 * Exceptions are printed and swallowed, so callers get empty lists, null or 0 instead. The
 * instance stays bound to the first form passed until closeQADBManager clears it.
 */
package com.im.kernel.module.qamodule.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.utils.QAJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QADbManager {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
	 */
	private static volatile QADbManager dbManager;
	private SQLiteDatabase db;
	private QADbHelper dbHelper;
	private String form;
	private Context context;

	private QADbManager(Context context, String form) {
		this.form = form;
		// Holding the application context means the singleton does not keep an Activity alive.
		this.context = context.getApplicationContext();
		this.dbHelper = new QADbHelper(this.context, form);
		this.db = dbHelper.getWritableDatabase();
	}

	/**
	 * Once an instance exists, both arguments are ignored; a later call with another form still
	 * gets the first user's database.
	 */
	public static QADbManager getInstance(Context context, String form) {
		if (dbManager == null) {
			synchronized (QADbManager.class) {
				if (dbManager == null) {
					dbManager = new QADbManager(context.getApplicationContext(), form);
				}
			}
		}
		return dbManager;
	}


	/**
	 * Closes the helper, drops the instance, and lets the next getInstance build a fresh manager,
	 * possibly for another form.
	 */
	public static void closeQADBManager(){
		if(dbManager != null){
			if(dbManager.dbHelper != null){
				dbManager.dbHelper.close();
				dbManager.dbHelper = null;
			}
			dbManager.close();
		}
		dbManager = null;
	}
	/**
	 * 加载初始化的消息
	 *
	 * @return
	 */
	public List<QADataBean> getAllQAMessageFromDB() {
		List<QADataBean> qaMessageByCursor = new ArrayList<>();
		try {
			open();
			// Ascending _id is insertion order, which is not necessarily msgtime order.
			String sql = "select * from " + QADbHelper.qa_table_name + " order by _id asc;";
			Cursor cursor = db.rawQuery(sql, null);
			qaMessageByCursor = getQAMessageByCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qaMessageByCursor;
	}

	public List<QADataBean> loadInitDataFromDbByPageDesc(int pageSize, int pageIndex) {
		List<QADataBean> qaMessageByCursor = new ArrayList<>(1);
		try {
			open();
			//这边是降序排列
			String sql = "select * from " + QADbHelper.qa_table_name + " order by _id desc limit " + (pageIndex * pageSize) + "," + pageSize + " ;";
			Cursor cursor = db.rawQuery(sql, null);
			qaMessageByCursor = getQAMessageByCursor(cursor);
			// The page is fetched newest-first to find it, then reversed so it is returned
			// oldest-first.
			Collections.reverse(qaMessageByCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qaMessageByCursor;
	}


	/**
	 * 插入消息
	 *
	 * @param qaDataBean
	 */
	public void insertQAData(QADataBean qaDataBean) {
		if (qaDataBean == null) {
			return;
		}

		try {
			open();
			ContentValues values = new ContentValues();
			values.put("command", qaDataBean.getCommand());//消息命令
			values.put("msgkey", qaDataBean.getMessagekey());//消息键 通常是uuid
			try {
				// If dateToStamp throws, the current time in milliseconds is stored instead.
				values.put("msgtime", QAJsonUtils.dateToStamp(qaDataBean.getMessagetime())); //消息发送时间
			} catch (Exception e) {
				values.put("msgtime", String.valueOf(System.currentTimeMillis())); //消息发送时间
				e.printStackTrace();
			}


			values.put("`from`", qaDataBean.getFrom());//发送方
			values.put("`to`", qaDataBean.getSendto());//接收方
			values.put("nickname", qaDataBean.getNickname()); //用户昵称
			values.put("msgbody", qaDataBean.getMessage()); //消息内容


			List<QADataBean.ListBean> beanList = qaDataBean.getList(); //获取扩展
			//组装扩展字符串存入ext
			if (beanList != null) {
				try {
					if (beanList.size() > 0) {
						// Builds text such as [{"id":"1","content":"a","type":"t"}];
						// JSONObject.quote escapes each value. An empty list leaves ext unset.
						StringBuilder beanliststr = new StringBuilder("[");
						for (QADataBean.ListBean listBean : beanList) {
							beanliststr.append("{\"id\":" + JSONObject.quote(String.valueOf(listBean.getId()))
									+ ",\"content\":" + JSONObject.quote(String.valueOf(listBean.getContent()))
									+ ",\"type\":" + JSONObject.quote(String.valueOf(listBean.getType())) + "}");
							beanliststr.append(",");
						}
						// Drops the comma left after the last element.
						beanliststr.deleteCharAt(beanliststr.length() - 1);
						beanliststr.append("]");
						values.put("ext", beanliststr.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			values.put("qatype", qaDataBean.getQatype()); //问题类型
			values.put("type", qaDataBean.getType());  //主客身份
			values.put("clienttype", qaDataBean.getClienttype()); //客户端类型
			// The bean's user_key is stored as the conversation id.
			values.put("conversation", qaDataBean.user_key);  //会话标识
			values.put("isdeliver", qaDataBean.isDeliver);  //消息发送状态
			values.put("status", qaDataBean.status);  //问题是否解决

			// A message counts as outgoing (0) only when its sender equals this manager's form. A
			// null form throws here, and the outer catch skips the insert.
			if (form.equals(qaDataBean.getFrom())) {
				values.put("msgdirection", "0"); //0是发出，1是接收
			} else {
				values.put("msgdirection", "1");
			}



			String table_name = QADbHelper.qa_table_name;
			// SQLiteDatabase.insert returns -1 on failure instead of throwing. A duplicate msgkey
			// therefore leaves the existing row as it was.
			long insert = db.insert(table_name, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据msgkey更新部分字段
	 *
	 * @param msgkey
	 * @param strKvs
	 * @param intKvs
	 */
	public int updateQAMessageByMsgkey(String msgkey, Map<String, String> strKvs, Map<String, Integer> intKvs) {
		// Returns 0 when there is nothing to set or the msgkey is blank; otherwise it returns the
		// number of rows changed.
		if (strKvs == null && intKvs == null) {
			return 0;
		}
		try {
			open();
			ContentValues values = new ContentValues();
			if (msgkey == null || msgkey.trim().length() == 0) {
				return 0;
			}
			if (strKvs != null && strKvs.size() > 0) {
				for (Map.Entry<String, String> entry : strKvs.entrySet()) {
					// Map keys must be real column names, because they are written to
					// ContentValues unchanged.
					values.put(entry.getKey(), entry.getValue());
				}
			}
			if (intKvs != null && intKvs.size() > 0) {
				for (Map.Entry<String, Integer> entry : intKvs.entrySet()) {
					values.put(entry.getKey(), entry.getValue());
				}
			}

			return db.update(QADbHelper.qa_table_name, values, "msgkey=?", new String[]{msgkey});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据msgkey删除消息
	 *
	 * @param msgkey
	 */
	public void deleteQAMessageByMsgkey(String msgkey) {
		if (msgkey == null || msgkey.trim().length() == 0) {
			return;
		}
		try {
			open();
			db.delete(QADbHelper.qa_table_name, "msgkey=?", new String[]{msgkey});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据msgkey获取消息
	 *
	 * @param msgkey
	 * @return
	 */
	public QADataBean getQAMessage(String msgkey) {
		if (msgkey == null || msgkey.trim().length() == 0) {
			return null;
		}
		try {
			open();
			// msgkey is UNIQUE in the schema, so the query matches at most one row.
			Cursor cursor = db.rawQuery("select * from " + QADbHelper.qa_table_name + " where msgkey=?;", new String[]{msgkey});
			List<QADataBean> qaMessageByCursor = getQAMessageByCursor(cursor);
			if (qaMessageByCursor.size() > 0) {
				return qaMessageByCursor.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public QADataBean getLastQAMessage() {
		try {
			open();
			// "Last" means the highest _id, that is the most recently inserted row.
			Cursor cursor = db.rawQuery("select * from " + QADbHelper.qa_table_name + "  order by _id desc limit 1;", null);
			List<QADataBean> qaMessageByCursor = getQAMessageByCursor(cursor);
			if (qaMessageByCursor.size() > 0) {
				return qaMessageByCursor.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps every row to a QADataBean and closes the cursor in finally. A null cursor gives an
	 * empty list.
	 */
	private List<QADataBean> getQAMessageByCursor(Cursor cursor) {
		ArrayList<QADataBean> datalist = new ArrayList<QADataBean>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					QADataBean chat = new QADataBean();
					chat.setCommand(cursor.getString(cursor.getColumnIndex("command")));
					chat.setMessagekey(cursor.getString(cursor.getColumnIndex("msgkey")));
					String msgtime = cursor.getString(cursor.getColumnIndex("msgtime"));
					if (!IMStringUtils.isNullOrEmpty(msgtime)) {
						chat.setMessagetime(QAJsonUtils.stampToDate(msgtime));
					}
					// Reads the columns by their bare names "from" and "to"; the backticks are
					// needed only in SQL text.
					chat.setFrom(cursor.getString(cursor.getColumnIndex("from")));
					chat.setSendto(cursor.getString(cursor.getColumnIndex("to")));
					chat.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
					chat.setMessage(cursor.getString(cursor.getColumnIndex("msgbody")));
					String ext = cursor.getString(cursor.getColumnIndex("ext"));
					if (!IMStringUtils.isNullOrEmpty(ext)) {
						try {
							ArrayList<QADataBean.ListBean> extList = new ArrayList<>();
							// Parses the ext text written by insertQAData back into ListBeans.
							// Malformed JSON leaves the list unset, but the row is still returned.
							JSONArray arr = new JSONArray(ext);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								QADataBean.ListBean listBean = new QADataBean.ListBean();
								listBean.setId(jo.getString("id"));
								listBean.setContent(jo.getString("content"));
								listBean.setType(jo.getString("type"));
								extList.add(listBean);
							}
							chat.setList(extList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					chat.setQatype(cursor.getString(cursor.getColumnIndex("qatype")));
					chat.setType(cursor.getString(cursor.getColumnIndex("type")));
					chat.setClienttype(cursor.getString(cursor.getColumnIndex("clienttype")));
					// Only "1" marks an incoming message; any other value keeps the bean's default
					// direction.
					if ("1".equals(cursor.getString(cursor.getColumnIndex("msgdirection")))) {
						chat.msgDirection = 1;
					}
					chat.user_key = cursor.getString(cursor.getColumnIndex("conversation"));
					// For a NULL column, Android's getInt returns 0.
					chat.isDeliver = cursor.getInt(cursor.getColumnIndex("isdeliver"));
					chat.status = cursor.getInt(cursor.getColumnIndex("status"));
					datalist.add(chat);
				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}else {
			if (cursor != null) {
				cursor.close();
			}
		}


		return datalist;

	}

	public void open() {
		if (null != db && db.isOpen()) {
			return;
		}
		// Reconnects through the helper after close(), so the manager can be reused.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 释放数据库操作对象
	 */
	public void close() {
		// Keeps the db reference after closing it, so open() can detect the closed state and
		// reconnect.
		if (db == null) {
			return;
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAllReaded() {
		try {
			open();
			// No WHERE clause, so every row is marked read.
			String sql = "update " + QADbHelper.qa_table_name + " set readstate = 1";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<QADataBean> getUnreadMessages() {
		List<QADataBean> qaMessageByCursor = new ArrayList<>();
		try {
			open();
			String sql = "select * from " + QADbHelper.qa_table_name + " where readstate=? or readstate is null;";
			// The value is bound as text "0"; rows holding 0 match, and so do rows whose
			// readstate is NULL because insertQAData never sets it.
			Cursor cursor = db.rawQuery(sql, new String[]{"0"});
			qaMessageByCursor = getQAMessageByCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qaMessageByCursor;
	}
}
