package com.im.core.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.im.core.manager.database.utils.IntegrationFangPrefixUtil;

/**
 * 消息相关的数据库操作助手类
 * 
 */
public class IMDataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Only a suffix of the file name: the constructor prepends the caller's dbname, so each
	 * distinct name opens its own database file.
	 */
	private static final String DB_NAME = "fang_chat.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. Each new
	 * version needs its own case before default, and the same change in the matching create method
	 * so fresh installs get the same schema.
	 */
	private static final int DB_VERSION = 20; // 数据库版本号
	private static final String TABLE_MESSAGE = "message";
	private static final String TABLE_CHAT = "chat";
	private static final String TABLE_USERINFO = "userinfo";
	private static final String TABLE_CONTACTS = "contacts";
	private static final String TABLE_RECENTCONTACTS = "recentcontacts";
	private static final String TABLE_GROUP = "imgroup";
	private static final String TABLE_GROUPMEMBER = "groupmember";
	private static final String VIEW_CONTACTS_DETAIL = "contacts_userinfo";
	private static final String VIEW_GROUPMEMBER_DETAIL = "group_contact_userinfo";
	private static final String VIEW_RECENTCONTACT_DETAIL = "recent_contacts_userinfo";//最近联系人详情
	private static final String TABLE_SHOP_INFO = "imshop";
	private static final String TABLE_CONNECT_LOG = "im_chat_connectlog";// 连接日志
	private static final String TABLE_NOTIFICATION_STATE = "notification_state";// 消息免扰
	private static final String TABLE_INFO_VERSION_RECORD = "info_version_record";// 更新联系人信息标示位
	private static final String TABLE_EXPRESSION_GROUP = "expression_group";// 表情包
	private static final String TABLE_EXPRESSION_INFO = "expression";// 表情
	private static final String TABLE_USEFULWORDS_INFO="usefulwords"; // 常用语

	public IMDataBaseHelper(final Context context, String dbname) {
		// dbname is joined to DB_NAME with no separator. The null factory means the default
		// cursors are used.
		super(context, dbname + DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every creation shares one transaction. If any statement throws, setTransactionSuccessful
		// is skipped and endTransaction rolls everything back, so no partial schema is left
		// behind.
		db.beginTransaction();
		// The views below read from userinfo, contacts, groupmember and recentcontacts, so they
		// come after the tables they join.
		try {
			// 1、创建消息表
			createMessage(db);

			// 2、创建对话表
			createChat(db);

			// 3、创建用户表
			createUserInfo(db);

			// 4、创建联系人信息表
			createContacts(db);

            // 5、创建最近联系人表
            createRecentContacts(db);

			// 6、创建群表
			createGroup(db);

			// 7、创建群用户表
			createGroupMember(db);

			// 8、联系人与用户信息视图表
			createContactUserInfoView(db);

			// 9、群成员与联系人信息视图表
			createGroupMemberContactUserInfoView(db);

			// 10、商家表
			createShopTable(db);

			// 11、免扰表
			createNotificationStateTable(db);

			// 12、联系人版本表
			createInfoVersionRecord(db);
			
            //最近联系人
			createRecentContactInfoView(db);
			
			//表情包
			createExpressionGroupTable(db);
			
			//表情表
			createExpressionTable(db);
			
			createUsefulWordsTable(db);// 常用语
			
			// Without this mark, endTransaction in the finally block would roll back every table
			// created above.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The whole migration commits or rolls back as one unit, so a throw in any case leaves the
		// database at oldVersion.
		db.beginTransaction();
		try {
			// 各版本依次向下执行，直到最新版本
			switch (oldVersion) {
				// No case ends with break, so control enters at oldVersion and runs every later
				// case down to default. For example, oldVersion 17 runs cases 17, 18 and 19,
				// adding sort, width, height and categoryid. An oldVersion with no case, such as
				// 20, goes straight to default and changes nothing.
				case 1:
					// message
					alterTableColum(db, TABLE_MESSAGE, "chatinstruction", "varchar(20)");
					alterTableColum(db, TABLE_MESSAGE, "chatinstructiontype", "varchar(20)");
					alterTableColum(db, TABLE_MESSAGE, "chattype", "varchar(20)");
					// chat
					alterTableColum(db, TABLE_CHAT, "chatinstruction", "varchar(20)");
					alterTableColum(db, TABLE_CHAT, "chatinstructiontype", "varchar(20)");
					alterTableColum(db, TABLE_CHAT, "chattype", "varchar(20)");
				case 2:
					// chat
					alterTableColum(db, TABLE_CHAT, "clienttype", "varchar(20)");
					// Runs on the same db inside this transaction, so if it throws, the columns
					// added by cases 1 and 2 roll back too.
					IntegrationFangPrefixUtil.integrationFangPrefix(db);
				// The tables here use IF NOT EXISTS, and their create statements already hold
				// columns that later cases add, so those later alterTableColum calls are skipped
				// by the column check. The two views use plain create view and are made here only
				// for databases at version 3 or older.
				case 3:
					// 3、创建用户表
					createUserInfo(db);
					// 4、创建联系人信息表
					createContacts(db);
					// 5、创建recentcontacts
					createRecentContacts(db);

					// 6、创建群表
					createGroup(db);
					// 7、创建群用户表
					createGroupMember(db);
					// 8、联系人与用户信息视图表
					createContactUserInfoView(db);
					// 9、群成员与联系人信息视图表
					createGroupMemberContactUserInfoView(db);
				case 4:
				    // 添加typeid
					alterTableColum(db, TABLE_CHAT, "typeid", "varchar(50)");
					alterTableColum(db, TABLE_MESSAGE, "typeid", "varchar(50)");
				case 5:
                    // The TEXT columns from this case have no default, so existing rows read them
                    // as NULL.
                    alterTableColum(db, TABLE_CHAT, "chatlable", "TEXT");// 会话标签
				    alterTableColum(db, TABLE_USERINFO, "userlable", "TEXT");//好友标签
				    alterTableColum(db, TABLE_USERINFO, "custominfo", "TEXT");// 存放用户信息
				    alterTableColum(db, TABLE_USERINFO, "nickspell", "varchar(200)");//全拼
				    alterTableColum(db, TABLE_USERINFO, "nickacronym", "varchar(100)");//首字母缩写
				    alterTableColum(db, TABLE_CONTACTS, "remarkspell", "varchar(200)");//备注全拼
				    alterTableColum(db, TABLE_CONTACTS, "remarkacronym", "varchar(100)");//备注首字母缩写
				    alterTableColum(db, TABLE_GROUP, "groupspell", "varchar(200)");//群名全拼
				    alterTableColum(db, TABLE_GROUP, "groupacronym", "varchar(100)");//群名首字母缩写
				    alterTableColum(db, TABLE_GROUP, "grouptype", "varchar(10)");//群类型
                    alterTableColum(db, TABLE_USERINFO, "prefixlessname", "varchar(20)"); // 去除前缀FANG_
				case 6:
				    // Uses IF NOT EXISTS, so reaching this case with imshop already present is
				    // harmless.
				    createShopTable(db);
				case 7:
				    alterTableColum(db, TABLE_CHAT, "businessid", "varchar(200)");
				    alterTableColum(db, TABLE_CHAT, "businesstype", "varchar(200)");
				    alterTableColum(db, TABLE_CHAT, "contactkey", "varchar(300)");
				    alterTableColum(db, TABLE_MESSAGE, "businessid", "varchar(200)");
				    alterTableColum(db, TABLE_MESSAGE, "businesstype", "varchar(200)");
				    alterTableColum(db, TABLE_MESSAGE, "contactkey", "varchar(300)");
					// Copies each existing row's form value into the new contactkey column so old
					// chats and messages get a key. It must run after the contactkey columns above
					// exist.
					db.execSQL("update chat set contactkey=form");
					db.execSQL("update message set contactkey=form");
				    
				    alterTableColum(db, TABLE_CONTACTS, "busiId", "varchar(200)");
				    alterTableColum(db, TABLE_CONTACTS, "busiType", "varchar(200)");
				    // 好友类型，旧数据默认是0
				    alterTableColum(db, TABLE_CONTACTS, "contacttype", "integer default 0");
				case 8:
					alterTableColum(db, TABLE_CONTACTS, "sticky", "integer default 0");
					alterTableColum(db, TABLE_GROUP, "sticky", "integer default 0");
					alterTableColum(db, TABLE_CHAT, "customFilterCondition", "TEXT");
				case 9:
					alterTableColum(db, TABLE_CONTACTS, "department", "varchar(200)");
					// A view's columns are fixed when it is created, so both views are dropped and
					// rebuilt to expose the new department column. dropView uses no IF EXISTS, so
					// a missing view throws and rolls back the whole upgrade.
					dropView(db,VIEW_CONTACTS_DETAIL);
					dropView(db,VIEW_GROUPMEMBER_DETAIL);
					createContactUserInfoView(db);
					createGroupMemberContactUserInfoView(db);
				case 10:
					// For any upgrade that also passes case 11, this table is dropped again there.
					createConnectLogTable(db);
					createNotificationStateTable(db);
					alterTableColum(db, TABLE_GROUP, "feature", "integer default 0");
					alterTableColum(db, TABLE_GROUP, "limits", "integer default 0");
				case 11:
					alterTableColum(db, TABLE_MESSAGE, "chatreadstate", "varchar(10)");
					// DROP TABLE has no IF EXISTS, so the table must be present. onCreate never
					// creates it; for oldVersion 10 or lower, case 10 has just created it.
					dropTable(db,TABLE_CONNECT_LOG);
					createInfoVersionRecord(db);
				case 12:
				    // Plain create view, reached only when oldVersion is 12 or lower. onCreate
				    // builds the same view for new installs.
				    createRecentContactInfoView(db);
                case 13:
                    alterTableColum(db, TABLE_MESSAGE, "messageInfos", "TEXT");
				case 14:
					// Runs before reportentrance is added. It empties imgroup together with the
					// 'groups' version markers, so the markers cannot claim group data that is
					// gone.
					clearGroupInfo(db);
					alterTableColum(db, TABLE_GROUP, "reportentrance", "integer default 0");
					createExpressionGroupTable(db);
					createExpressionTable(db);
				case 15:
				    createUsefulWordsTable(db);
				case 16:
					alterTableColum(db, TABLE_MESSAGE, "meetingid", "varchar(30)");
					alterTableColum(db, TABLE_CHAT, "meetingid", "varchar(30)");
				case 17:
					// The expression table created in case 14 already has sort, width and height,
					// so upgrades starting at 14 to 16 skip these three adds.
					alterTableColum(db, TABLE_EXPRESSION_INFO, "sort", "BIGINT default 0");
				case 18:
					alterTableColum(db, TABLE_EXPRESSION_INFO, "width", "integer default 0");
					alterTableColum(db, TABLE_EXPRESSION_INFO, "height", "integer default 0");
				case 19:
					alterTableColum(db, TABLE_GROUP, "categoryid", "varchar(10)");
				// Reached after case 19, or directly when oldVersion matches no case.
				default:
					break;
			}
			// Marks the fall-through chain as complete; without it endTransaction rolls back every
			// case that ran.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void dropView(SQLiteDatabase db, String viewName) {
		// No IF EXISTS, so execSQL throws when the view is absent. The name is concatenated
		// unquoted.
		String sql = "DROP VIEW " + viewName;
		db.execSQL(sql);
	}
	
	private void dropTable(SQLiteDatabase db, String tableName) {
		// No IF EXISTS, so a missing table throws and aborts the surrounding transaction.
		String sql = "DROP TABLE " + tableName;
		db.execSQL(sql);
	}

	/**
	 * Create message table
	 * @param db
	 */
	private void createMessage(SQLiteDatabase db) {
		// messageid and messagekey are each UNIQUE, so inserting a second row with the same
		// non-null value fails the constraint. SQLite allows several NULLs in a UNIQUE column.
		// Keep this column list equal to what onUpgrade adds for older databases.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_MESSAGE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20),"
				+ "messageid varchar(20) UNIQUE, "
				+ "nickname varchar(100), "
				+ "form varchar(20), "
				+ "sendto varchar(20), "
				+ "message TEXT, "
				+ "messagetime varchar(30),"
				+ "houseid varchar(30),"
				+ "meetingid varchar(30),"
				+ "state integer default 0,"
				+ "city varchar(10),"
				+ "isComMsg integer default 0,"
				+ "username varchar(20),"
				+ "tousername varchar(20),"
				+ "groupnickname varchar(30),"
				+ "user_key varchar(200),"
				+ "msgContent TEXT,"
				+ "housetitle varchar(50),"
				+ "purpose varchar(20),"
				+ "falg varchar(4),"
				+ "messagekey varchar(50) UNIQUE,"
				+ "videoinfo varchar(200),"
				+ "dataname varchar(200),"
				+ "isAtMe integer default 0,"
				+ "unReadState integer default 0,"
				+ "typeid varchar(50),"
				+ "chatinstruction varchar(20),"
				+ "chatinstructiontype varchar(20),"
				+ "businessid varchar(200),"
				+ "businesstype varchar(200),"
				+ "contactkey varchar(300)," // 混合字段：form或sendto，单聊时放form，其他情况放sendto;规则为chattype|sendto|businesstype
				+ "chatreadstate varchar(10),"//群聊用（组合值 用逗号分隔：用户名|是否已读,用户名|是否已读）
				+ "messageInfos TEXT," //消息体对应的json串
				+ "chattype varchar(20)" + ")";
		db.execSQL(sql);
	}

	/**
	 * Create chat table
	 * @param db
	 */
	private void createChat(SQLiteDatabase db) {
		// Each of user_key, messageid and messagekey is UNIQUE, so at most one chat row exists per
		// user_key value. Columns added by onUpgrade must also appear here.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CHAT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "command varchar(20),"
				+ "messageid varchar(20) UNIQUE, "
				+ "nickname varchar(100), "
				+ "form varchar(20), "
				+ "sendto varchar(20), "
				+ "message TEXT, "
				+ "messagetime varchar(30),"
				+ "houseid varchar(30),"
				+ "meetingid varchar(30),"
				+ "state integer default 0,"
				+ "city varchar(10),"
				+ "isComMsg integer default 0,"
				+ "newcount integer default 0,"
				+ "username varchar(20),"
				+ "tousername varchar(20),"
				+ "groupnickname varchar(30),"
				+ "user_key varchar(200) UNIQUE,"
				+ "msgContent TEXT,"
				+ "housetitle varchar(50),"
				+ "purpose varchar(20),"
				+ "falg varchar(4),"
				+ "messagekey varchar(50) UNIQUE, "
				+ "isdraft integer default 0,"
				+ "videoinfo varchar(200),"
				+ "dataname varchar(200),"
				+ "issort integer default 0," // 群公告置顶
				+ "isAtMe integer default 0,"
				+ "typeid varchar(50),"
				+ "chatinstruction varchar(20),"
				+ "chatinstructiontype varchar(20),"
				+ "chattype varchar(20),"
                + "businessid varchar(200),"
				+ "businesstype varchar(200),"
				+ "contactkey varchar(300)," //混合字段：单聊：chattype|sendto|businesstype;群聊：chattype|businessid
                + "chatlable TEXT,"
                + "customFilterCondition TEXT,"
				+ "clienttype varchar(20)" + ")";
		db.execSQL(sql);
	}

	/**
	 * Create userinfo table
	 * @param db
	 */
	private void createUserInfo(SQLiteDatabase db) {
		// imusername is UNIQUE and is the join key every detail view uses to attach contacts data.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_USERINFO
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "imusername varchar(20) UNIQUE ,"
				+ "nickname varchar(30),"
				+ "userlable TEXT,"
				+ "custominfo TEXT,"
				+ "nickspell varchar(200)," // 全拼
				+ "nickacronym varchar(100)," // 首字母缩写
				+ "prefixlessname varchar(20),"
				+ "avatar varchar(100)" + ")";
		db.execSQL(sql);
	}

	/**
	 * Create contacts table,include friends,switchboard,group
	 * @param db
	 */
	private void createContacts(SQLiteDatabase db) {
        /**
         * remarkspell：好友备注的全拼
         * remarkacronym：好友备注的首字母缩写
         * busiId：商家id
         * busiType：商家类型
         */
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CONTACTS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "imusername varchar(20) UNIQUE ,"
				+ "relationship varchar(20),"
				+ "remarkname varchar(30),"
				+ "remarkspell varchar(200)," // it's pinyin
				+ "remarkacronym varchar(100)," //primary code
				+ "busiId varchar(200),"
				+ "busiType varchar(200),"
				+"department varchar(200),"//部门
				+ "contacttype integer default 0,"
				+ "sticky integer default 0,"
				+ "focus integer default 0" + ")";
		db.execSQL(sql);
	}


    /**
     * 最近联系人表
     */
	private void createRecentContacts(SQLiteDatabase db) {
		// timestamp is stored as varchar, so in SQL it compares as text, not as a number.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_RECENTCONTACTS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "imusername varchar(20) UNIQUE ,"
				+ "timestamp varchar(20)" + ")";
		db.execSQL(sql);
	}

	/**
	 * Create group table
	 * @param db
	 */
	private void createGroup(SQLiteDatabase db) {
		// role defaults to 3, the plain-member value listed below, when an insert omits it.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_GROUP
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "groupid varchar(20) UNIQUE ,"
				+ "groupname varchar(30),"
				+ "groupnotice varchar(30),"
				+ "groupspell varchar(200)," // 拼音
				+ "groupacronym varchar(100)," // 拼音简写
				+ "grouptype varchar(10)," // 群的分类
				+ "categoryid varchar(10)," // 群的大类
				+ "host varchar(30)," // 群主的用户名
				+ "avatar varchar(100)," + "attribute varchar(20),"
				+ "sticky integer default 0," //是否置顶 1：是0：否
				+ "feature integer default 0,"
				+ "limits integer default 0,"
				+ "reportentrance integer default 0,"
				+ "role integer default 3" //群成员角色1:群主，2群管理员，3群成员
				+ ")";
		db.execSQL(sql);
	}

	/**
	 * Create groupmember table
	 * @param db
	 */
	private void createGroupMember(SQLiteDatabase db) {
		// The pair (imusername, groupid) is unique: one user may belong to many groups, but has
		// only one row per group.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_GROUPMEMBER
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "imusername varchar(20) ,"
				+ "groupid varchar(20),"
				+ "cardname varchar(30),"
				+ "role integer default 3 ," //成员角色1:群主，2群管理员，3群成员
				+ "UNIQUE(imusername,groupid)" + ")";
		db.execSQL(sql);
	}

	/**
	 * 创建联系人会话（个人/商家/好友申请等)详情视图表
	 * @param db
	 */
	private void createContactUserInfoView(SQLiteDatabase db) {
      // Plain create view, with no IF NOT EXISTS, so it throws if the view already exists;
      // onUpgrade drops it first in case 9. Users found only in contacts, with no userinfo row,
      // are absent from this view.
      String sql = "create view " + VIEW_CONTACTS_DETAIL + " as "
         + "select userinfo.imusername,userinfo.nickname,userinfo.nickspell,"
         + "userinfo.nickacronym,userinfo.avatar,userinfo.custominfo,"
         + "userinfo.userlable,userinfo.prefixlessname,"
         +"contacts.sticky,contacts.remarkname,contacts.remarkspell," 
         + "contacts.remarkacronym,contacts.focus,contacts.busiType,"
         + "contacts.busiId,contacts.department,contacts.contacttype,contacts.relationship "
         + "from userinfo "
         + "left join contacts on userinfo.imusername=contacts.imusername;";
      db.execSQL(sql);
	}
	
	/**
	 * 创建群成员信息视图表
	 * @param db
	 */
	private void createGroupMemberContactUserInfoView(SQLiteDatabase db) {
      // Every groupmember row appears. Members whose user name has no userinfo row get NULL for
      // all the joined name, avatar and contact columns.
      String sql = "create view  "
              + VIEW_GROUPMEMBER_DETAIL
              + " as "
              + "select groupmember.*,contact_userinfo.nickname,contact_userinfo.nickspell,"
              + "contact_userinfo.nickacronym,contact_userinfo.avatar,contact_userinfo.custominfo,"
              + "contact_userinfo.userlable,contact_userinfo.prefixlessname,contact_userinfo.sticky,"
              + "contact_userinfo.remarkname,contact_userinfo.remarkspell,"
              + "contact_userinfo.remarkacronym,contact_userinfo.focus,"
              + "contact_userinfo.busiType,contact_userinfo.busiId,contact_userinfo.department,"
              + "contact_userinfo.contacttype,contact_userinfo.relationship "
              + "from groupmember "
              + "left join "
              + "(select userinfo.imusername,userinfo.nickname,userinfo.nickspell,"
              + "userinfo.nickacronym,userinfo.avatar,userinfo.prefixlessname,userinfo.custominfo,"
              + "userinfo.userlable,contacts.sticky,contacts.remarkname,contacts.remarkspell,"
              + "contacts.remarkacronym,contacts.focus,contacts.busiType,contacts.busiId,"
              + "contacts.department,contacts.contacttype,contacts.relationship "
              + "from userinfo "
              + "left join contacts on userinfo.imusername=contacts.imusername) as contact_userinfo "
              + "on contact_userinfo.imusername=groupmember.imusername;";
      db.execSQL(sql);
	}
	
	/**
     * 创建最近联系人详情视图表
     * @param db
     */
    private void createRecentContactInfoView(SQLiteDatabase db) {
      // Same subquery shape as the group-member view, applied to recentcontacts. Each
      // recent-contact row is kept even when no userinfo row matches.
      String sql = "create view  "
              + VIEW_RECENTCONTACT_DETAIL
              + " as "
              + "select recentcontacts.*,contact_userinfo.nickname,contact_userinfo.nickspell,"
              + "contact_userinfo.nickacronym,contact_userinfo.avatar,contact_userinfo.custominfo,"
              + "contact_userinfo.userlable,contact_userinfo.prefixlessname,contact_userinfo.sticky,"
              + "contact_userinfo.remarkname,contact_userinfo.remarkspell,"
              + "contact_userinfo.remarkacronym,contact_userinfo.focus,"
              + "contact_userinfo.busiType,contact_userinfo.busiId,contact_userinfo.department,"
              + "contact_userinfo.contacttype,contact_userinfo.relationship "
              + "from recentcontacts "
              + "left join"
              + "(select userinfo.imusername,userinfo.nickname,userinfo.nickspell,"
              + "userinfo.nickacronym,userinfo.avatar,userinfo.prefixlessname,userinfo.custominfo,"
              + "userinfo.userlable,contacts.sticky,contacts.remarkname,contacts.remarkspell,"
              + "contacts.remarkacronym,contacts.focus,contacts.busiType,contacts.busiId,"
              + "contacts.department,contacts.contacttype,contacts.relationship "
              + "from userinfo "
              + "left join contacts on userinfo.imusername=contacts.imusername) as contact_userinfo "
              + "on contact_userinfo.imusername=recentcontacts.imusername;";
      db.execSQL(sql);
    }
	
	/**
	 * 创建商家表
	 * @param db
	 */
	private void createShopTable(SQLiteDatabase db) {
		// businessid is UNIQUE, so a second shop row with the same id fails the constraint.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_SHOP_INFO
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "businesstype varchar(30) ,"
				+ "businessid varchar(20),"// 相当于personid
				+ "businessname varchar(100),"
				+ "businesslogo varchar(100)," + "UNIQUE(businessid)" + ")";
		db.execSQL(sql);
	}

	/**
     * 连接日志表
     * @param db
     */
	private void createConnectLogTable(SQLiteDatabase db) {
		// When an insert omits timestamp, SQLite fills in the local time with fractional seconds.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CONNECT_LOG
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "username varchar(50),"//用户账号
				+ "timestamp varchar(50) DEFAULT(strftime('%Y-%m-%d %H:%M:%f','now','localtime'))," //上传时间
				+ "batchId varchar(50)," //批次号
				+ "network varchar(50)," //网络
				+ "type INTEGER(10)," //类型：0：连接，1：断开，2：发消息，3：发消息反馈
				+ "result INTEGER(10)," //结果：0：Fail，1：Success
				+ "remark TEXT)"; //备注
		db.execSQL(sql);
	}
	
	/**
	 * 消息免扰
	 * @param db
	 */
	private void createNotificationStateTable(SQLiteDatabase db) {
		// disturber is UNIQUE, so each contact user name or group id has at most one
		// do-not-disturb and pin row.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NOTIFICATION_STATE
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "disturber varchar(200) UNIQUE," //免扰目标:联系人用户名或者groupid
				+ "toporder integer default 0,"//会话置顶序号(0：未置顶)
				+ "topstate integer default 0,"//是否置顶:0：未置顶，1：置顶
				+ "ignoreState integer default 0)"; //免扰，0：否，1：是
		db.execSQL(sql);
	}

    /**
     * 标示位表，每次对联系人表进行增删改的时候自增，查询的时候作为条件查询赛选做对比
     */
    private void createInfoVersionRecord(SQLiteDatabase db) {
        // The pair (disturber, type) is unique, giving one counter per target and type.
        // clearGroupInfo deletes the type 'groups' rows.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_INFO_VERSION_RECORD
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "disturber varchar(200),"//联系人username
                + "versionRecord BIGINT default 0," //标示位
                + "type varchar(200)," //groups,contacts,各种情况去查询相应的标示位
                + "UNIQUE(disturber,type))";
        db.execSQL(sql);
    }

	
	/**
	 * 表情包
	 * thumbnail: 封面地址
	 * thumbnailpath: 封面本地路径
	 * @param db
	 */
	private void createExpressionGroupTable(SQLiteDatabase db) {
		// packageid is UNIQUE, so each emoji package is stored once.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_EXPRESSION_GROUP
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "packageid varchar(200) UNIQUE," 
				+ "createtime varchar(200),"
				+ "thumbnail TEXT,"
				+ "thumbnailpath TEXT,"
				+ "description varchar(200),"
				+ "packagetype INTEGER default 0,"
				+ "is_delete INTEGER default 0,"
				+ "sort INTEGER default 0,"
				+ "rv varchar(200))";
		db.execSQL(sql);
	}
	
	/**
	 * 表情
	 * @param db
	 */
	private void createExpressionTable(SQLiteDatabase db) {
		// Uniqueness covers the pair, so the same emojiuuid may appear in different packages, but
		// only once in each.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_EXPRESSION_INFO
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "packageid varchar(200)," 
				+ "emojiuuid varchar(200)," 
				+ "gifurl TEXT,"
				+ "gifpath TEXT,"
				+ "imageurl TEXT,"
				+ "imagepath TEXT,"
				+ "description varchar(200),"
				+ "is_delete varchar(200)," 
				+ "sort BIGINT default 0,"
				+ "width integer default 0,"
				+ "height integer default 0,"
				+ "UNIQUE(packageid,emojiuuid))";
		db.execSQL(sql);
	}
	
	/**
	 * 创建常用语
	 * @param db
	 */
	private void createUsefulWordsTable(SQLiteDatabase db) {
		// phraseid has no UNIQUE constraint, so the same id can be stored more than once.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_USEFULWORDS_INFO
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "phraseid BIGINT,"
				+ "phrase TEXT"
				+ ")";
		db.execSQL(sql);
	}
	
	/**
	 * 表增加字段 column
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            字段名
	 * @param columnType
	 *            类型
	 */
	private void alterTableColum(SQLiteDatabase db, String tableName,
			String columnName, String columnType) {
		// Names are concatenated without quoting, so only fixed identifiers may be passed. ADD
		// fails if the column already exists, so a column that is already present is skipped.
		// A DEFAULT clause also fills existing rows.
		if (hasColumn(db, tableName, columnName)) {
			return;
		}
		String sql = "alter table " + tableName + " add " + columnName + " "
				+ columnType;
		db.execSQL(sql);
	}

	private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				// Compared ignoring case because SQLite treats column names case-insensitively.
				// For example, "SORT" matches an existing "sort".
				if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
					return true;
				}
			}
			return false;
		} finally {
			// The finally block closes the cursor on both the early true return and the false
			// return.
			cursor.close();
		}
	}
	
	/**
	 * 清空群信息
	 * @param db
	 */
	private void clearGroupInfo(SQLiteDatabase db){
		// Both deletes run inside the onUpgrade transaction, so they commit only together with the
		// rest of the migration.
		db.execSQL("delete from imgroup");
		db.execSQL("delete from info_version_record where type='groups'");
	}

}
