package com.im.kernel.module.qamodule.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table lives in a separate database file for each user. For example, form "123" gives the
 * file "123_qa.db".
 */
public class QADbHelper extends SQLiteOpenHelper {
	public static final String qa_table_name = "qa_table";
	static final String DB_NAME = "_qa.db";
	static final int DB_VERSION = 2;
	final String form;

	/**
	 * 构造一个QADbHelper
	 *
	 * @param context 上下文
	 * @param form    用户名，作为数据库名前缀
	 */
	public QADbHelper(Context context, String form) {
		super(context, form + DB_NAME, null, DB_VERSION);
		this.form = form;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initQATable(db);
	}

	/**
	 * 更该了表删除了之前的历史数据库
	 *
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so every stored QA message is lost.
		db.execSQL("drop table qa_table;");
		initQATable(db);
	}

	private void initQATable(SQLiteDatabase db) {
		// msgkey is NOT NULL UNIQUE, so each message key can be stored only once.
		String QA_sql = "CREATE TABLE IF NOT EXISTS " + qa_table_name + " ("
				+ "_id integer primary key autoincrement,"
				+ "command VARCHAR( 20 )," //消息命令
				+ "msgkey VARCHAR( 40 )   NOT NULL UNIQUE," //消息键
				+"msgtime VARCHAR( 20 )," //消息发送时间
				+ "`from` VARCHAR( 20 )," //发送方
				+ "`to` VARCHAR( 20 )," //接收方
				+ "conversation VARCHAR( 20 )," //会话标识
				+ "nickname VARCHAR( 20 )," //用户昵称
				+ "msgbody TEXT,"   //消息内容
				+ "ext TEXT,"  //扩展
				+ "qatype VARCHAR( 10 )," //问题类型
				+ "type VARCHAR( 10 )," //主客身份
				+ "clienttype VARCHAR( 10 )," //客户端类型
				+ "msgdirection CHAR( 1 )," //消息方向  0是发出，1是接收
				+"isdeliver integer,"//发送消息状态 0正在发送，1发送成功，-1发送失败
				+ "status integer,"//问题是否解决 1解决 -1未解决
				+"readstate integer"
				+ ");";
		db.execSQL(QA_sql);
	}

}
