/*
 * Creates and migrates the chat SQLite database through the SQLiteOpenHelper callbacks. onCreate
 * runs every table builder inside one transaction. onUpgrade enters a switch at the stored version
 * and falls through every later step, also inside a single transaction, so a file is either fully
 * migrated or left as it was. The builders use CREATE TABLE IF NOT EXISTS, so upgrade steps can
 * call them without failing on files where the table already exists. The connect log table takes
 * its name from LogDbManager.CONNECT_LOG, so both classes address the same table.
 */
package com.im.kernel.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Deprecated helper for solvivo_zxchat.db. onCreate builds the current schema directly, and
 * onUpgrade brings older files up to it one step at a time.
 */
@Deprecated
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "solvivo_zxchat.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on files stored at a lower version. A new
     * step needs a case after case 9 so that older files still fall through into it.
     */
    public static final int DB_VERSION = 10;

    public ChatDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // If any builder throws, endTransaction runs without setTransactionSuccessful and rolls
        // back every table created so far.
        database.beginTransaction();
        try{
            createChat(database);
            creatImChatGroup(database);
            creatImChatGroupMember(database);
            creatImContact(database);
            creatImContactGroup(database);
            creatSolviVoIMTempContact(database);
            creatBusiness(database);
            createConnectLogTable(database);
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }


    @SuppressWarnings("fallthrough")
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          int oldVersion, int newVersion) {
        // 从旧版本起逐级执行后续所有升级步骤
        database.beginTransaction();
        try{
            // There are no break statements, so entering at oldVersion runs that case and every
            // later one. Example: a file at version 5 adds isAtMe to chat and chat_trust, then
            // role to im_chat_group and im_chatgroup_member, then unReadState to chat, then
            // creates the connect log table and rebuilds it. An oldVersion above 9 matches no case
            // and commits an empty transaction.
            switch (oldVersion) {
                case 0:
                case 1:
                case 2:
                    // ALTER TABLE ADD throws if the column already exists. The entry point in the
                    // switch therefore has to match the file's real schema, so that each ALTER
                    // runs exactly once per file.
                    database.execSQL(updateChatTable("chat", "groupnickname"));
                    database.execSQL(updateChatTable("chat_trust", "groupnickname"));
                    database.execSQL(updateChatTable("im_chatgroup_member", "Chat_group_name_card"));
                case 3:// 新增加字段
                    database.execSQL(updateChatTable("im_contact", "isStar"));
                case 4:// 新增加字段
                    database.execSQL(updateChatTable("SolviVoIMTempContact", "timeStamp"));
                    // The ALTER above needs SolviVoIMTempContact to exist already. This create
                    // call does nothing where the table is present, because of IF NOT EXISTS.
                    creatSolviVoIMTempContact(database);

                    // Files older than version 5 get the table built by creatBusiness here.
                    creatBusiness(database);
                case 5:// 新增加字段
                    database.execSQL(updateChatTable("chat", "isAtMe"));
                    database.execSQL(updateChatTable("chat_trust", "isAtMe"));
                case 6:// 新增加字段
                    database.execSQL(updateChatTable("im_chat_group", "role"));
                    database.execSQL(updateChatTable("im_chatgroup_member", "role"));

                case 7:// 新增加字段
                    // Only chat gets unReadState here. chatTrust in onCreate omits it as well, so
                    // both paths leave chat_trust without that column.
                    database.execSQL(updateChatTable("chat", "unReadState"));
                case 8:
                    // Files at version 8 or lower get the connect log table here. They then fall
                    // into case 9, which rebuilds it at once.
                    createConnectLogTable(database);
                case 9:
                    // The table is rebuilt with the current definition. Rows logged before the
                    // upgrade are not copied into the new table.
                    updateConnectLogTable(database);
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }

    }

    private void createConnectLogTable(SQLiteDatabase database) {
        // SQLite fills the timestamp default at insert time as local time, with '%f' giving
        // seconds to three decimals. Inserts that omit timestamp, such as LogDbManager.insert,
        // still get a value.
        String connectLog = "CREATE TABLE IF NOT EXISTS " + LogDbManager.CONNECT_LOG
                + "(_id " + "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, username varchar(50),"
                + "timestamp varchar(50) DEFAULT"
                + "(strftime('%Y-%m-%d %H:%M:%f','now','localtime')),batchId varchar(50),"
                + "network varchar(50),"
                + "type INTEGER(10),result INTEGER(10),remark TEXT)";

        database.execSQL(connectLog);
    }

    private void updateConnectLogTable(SQLiteDatabase database) {
        // Renaming first frees the name, so that IF NOT EXISTS in createConnectLogTable really
        // creates a new table instead of skipping it. The renamed copy is dropped only after the
        // new table exists.
        String renameStr = "ALTER TABLE " + LogDbManager.CONNECT_LOG + " RENAME TO im_chat_connectlog_old ";
        String deleteStr = "DROP TABLE im_chat_connectlog_old";
        database.execSQL(renameStr);
        createConnectLogTable(database);
        database.execSQL(deleteStr);
    }

    private void createChat(SQLiteDatabase database) {
        // The two tables come from separate builders with nearly the same columns. chat has
        // unReadState and chat_trust does not.
        chat(database, "chat");
        chatTrust(database, "chat_trust");
    }

    /**
     * Produces the same statement text as updateChatTable.
     */
    private String updateQunTable(String tableName, String columnName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("alter table " + tableName + " add "
                + columnName + " varchar");
        return buffer.toString();
    }

    /**
     * Builds "alter table T add C varchar". Every column added on upgrade gets plain varchar type
     * with no default, whatever onCreate declares. For example, isAtMe is "integer default 0" on a
     * new file, but on an upgraded file rows that existed before the ALTER hold NULL.
     */
    private String updateChatTable(String tableName, String columnName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("alter table " + tableName + " add "
                + columnName + " varchar");
        return buffer.toString();
    }

    /**
     * This is the full current chat schema, including groupnickname, isAtMe and unReadState, which
     * onUpgrade adds to older files. A new column has to be added both here and as an upgrade
     * step.
     */
    private void chat(SQLiteDatabase database, String tableName) {
        String str = "CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "command varchar(20),messageid varchar(20), nickname varchar(100), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30),datetime varchar(30),type varchar(30),ip varchar(30),houseid varchar(30),clienttype varchar(30),sendtime varchar(30),state integer default 0,typeid varchar(20),port integer,City varchar(10),isComMsg integer default 0,newcount integer default 0,username varchar(20),"
                + "tousername varchar(20),groupnickname varchar(30),user_key varchar(200),business_id varchar(20),token varchar(100),projname varchar(100),projinfo TEXT,housetype varchar(20),name varchar(20),customerId varchar(20),agentId varchar(20),saleorLease varchar(20),shopType varchar(50),shopID varchar(20),msgPageName varchar(200),mallName varchar(20),"
                + "msgContent TEXT,housetitle varchar(50),comarea varchar(50),houseprice varchar(50),housecity varchar(20),purpose varchar(20),falg varchar(4),messagekey varchar(50),callstate varchar(50), "
                + "isdraft integer default 0,videoinfo varchar(200),dataname varchar(200),messagetype varchar(200),issort integer default 0,isAtMe integer default 0,unReadState integer default 0)";
        database.execSQL(str);
    }

    private void chatTrust(SQLiteDatabase database, String tableName) {
        String str = "CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "command varchar(20),messageid varchar(20), nickname varchar(100), form varchar(20), sendto varchar(20), message TEXT, messagetime varchar(30),datetime varchar(30),type varchar(30),ip varchar(30),houseid varchar(30),clienttype varchar(30),sendtime varchar(30),state integer default 0,typeid varchar(20),port integer,City varchar(10),isComMsg integer default 0,newcount integer default 0,username varchar(20),"
                + "tousername varchar(20),groupnickname varchar(30),user_key varchar(200),business_id varchar(20),token varchar(100),projname varchar(100),projinfo TEXT,housetype varchar(20),name varchar(20),customerId varchar(20),agentId varchar(20),saleorLease varchar(20),shopType varchar(50),shopID varchar(20),msgPageName varchar(200),mallName varchar(20),"
                + "msgContent TEXT,housetitle varchar(50),comarea varchar(50),houseprice varchar(50),housecity varchar(20),purpose varchar(20),falg varchar(4),messagekey varchar(50),callstate varchar(50)," +
                " isdraft integer default 0,videoinfo varchar(200),dataname varchar(200),messagetype varchar(200),issort integer default 0,isAtMe integer default 0)";
        database.execSQL(str);
    }

    /**
     * This is a substring test on the stored CREATE text, not an exact column match. "name" also
     * matches "nickname" or "SolvivoName". Columns added by ALTER are found because SQLite appends
     * them to that text.
     */
    public boolean isColumnExist(SQLiteDatabase database, String tableName,
                                 String columnName) {
        boolean exists = false;
        // A null table name returns false before any query runs.
        if (tableName == null)
            return false;
        Cursor cursor = null;
        try {
            // The LIKE pattern is case-insensitive for ASCII in SQLite, so "isatme" also matches
            // isAtMe. A null columnName throws inside the try, is swallowed, and the method
            // returns false.
            cursor = database.rawQuery(
                    "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?",
                    new String[]{tableName.trim(), "%" + columnName.trim() + "%"});
            // count(1) always yields exactly one row, so the loop reads it once. exists becomes
            // true when at least one table with that name has matching create text.
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0)
                    exists = true;
                else
                    exists = false;
            }
            cursor.close();
        } catch (Exception e) {
        }
        return exists;
    }

    private void creatImContact(SQLiteDatabase database) {
        // isStar is already part of the create text, matching what upgrade case 3 adds to older
        // files.
        String str = "CREATE TABLE IF NOT EXISTS im_contact"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30),"
                + "nickname varchar(30),username varchar(30),agentid varchar(30),"
                + "potrait varchar(100),online varchar(100),company varchar(50),"
                + "tel varchar(30),district varchar(100),comarea varchar(100),"
                + "city varchar(50),platform varchar(100)," + "" +
                "isDelete varchar(30),jobskill varchar(100),interest varchar(100),"
                + "motto varchar(100),Contact_group_id varchar(50),"
                + "imusername varchar(100),usertype varchar(100)," + "SolvivoId varchar(100),"
                + "SolvivoName varchar(100),LogoUrl varchar(100)," + "CityName varchar(100),"
                + "OrgName varchar(100),Phone varchar(100)," + "TrueName varchar(100),"
                + "Introduction varchar(500),RemarksName varchar(50),isStar varchar(10))";
        database.execSQL(str);
    }

    private void creatImContactGroup(SQLiteDatabase database) {
        String str = "CREATE TABLE IF NOT EXISTS im_contact_group(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30),username varchar(30),num_member varchar(30))";
        database.execSQL(str);
    }

    private void creatImChatGroup(SQLiteDatabase database) {
        // role is already part of the create text, matching upgrade case 6.
        String str = "CREATE TABLE IF NOT EXISTS im_chat_group"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name varchar(30),"
                + "potrait varchar(100),username varchar(30),description varchar(100),"
                + "Count varchar(50),group_manager varchar(100),serverid varchar(30),num_member varchar(30),notifyState varchar(30),role varchar(30))";
        database.execSQL(str);
    }

    private void creatImChatGroupMember(SQLiteDatabase database) {
        // Chat_group_name_card and role are already included, matching upgrade cases 2 and 6.
        String str = "CREATE TABLE IF NOT EXISTS im_chatgroup_member"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Contact_id varchar(30),"
                + "Chat_group_id varchar(30),name varchar(100),"
                + "nickname varchar(30),username varchar(30),"
                + "Chat_group_name varchar(100),Chat_group_name_card varchar(30),"
                + "isDelete varchar(30),joinTime varchar(30),"
                + "online varchar(100),company varchar(50)," + "tel varchar(30),"
                + "district varchar(100),comarea varchar(100)," + "city varchar(50),"
                + "jobskill varchar(100),interest varchar(100),"
                + "motto varchar(100),Chat_group_potrait varchar(50)," + "" +
                "imusername varchar(100)," + "usertype varchar(100),SolvivoId varchar(100),"
                + "SolvivoName varchar(100),LogoUrl varchar(100)," + "CityName varchar(100),"
                + "OrgName varchar(100),Phone varchar(100)," + "TrueName varchar(100),"
                + "Introduction varchar(500)," + "RemarksName varchar(50),role varchar(30))";
        database.execSQL(str);
    }

    private void creatSolviVoIMTempContact(SQLiteDatabase database) {
        String str = "CREATE TABLE IF NOT EXISTS SolviVoIMTempContact(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, contactGroupName varchar(30),logoUrl varchar(30),nickName varchar(30),remark varchar(30),userName varchar(30),imuserName varchar(30),timeStamp varchar(30))";
        database.execSQL(str);
    }

    private void creatBusiness(SQLiteDatabase database) {
        String str = "CREATE TABLE IF NOT EXISTS soufunimcallagent(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_key varchar(30),business_id varchar(30))";
        database.execSQL(str);
    }

    /**
     * This is called from neither onCreate nor onUpgrade. visiter_relationship exists only after a
     * caller runs it on an open database.
     */
    public void creatMyVisiter(SQLiteDatabase database) {
        String str = "CREATE TABLE IF NOT EXISTS visiter_relationship(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, relationship varchar(100))";
        database.execSQL(str);
    }

    /**
     * Matches the exact trimmed table name in sqlite_master. count(*) returns one row, so the loop
     * reads it once. Query errors are printed and the method returns false.
     */
    public boolean tabbleIsExist(SQLiteDatabase database, String tableName) {
        boolean exists = false;
        Cursor cursor = null;
        if (tableName == null)
            return exists;
        try {
            cursor = database
                    .rawQuery(
                            "select count(*) as c from sqlite_master where type ='table' and name =? ",
                            new String[]{tableName.trim()});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0)
                    exists = true;
                else
                    exists = false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return exists;
    }

}
