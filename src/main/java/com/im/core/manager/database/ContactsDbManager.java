/*
 * Reads and writes one IM account's local SQLite data: user profiles, contacts, recent contacts,
 * groups and their members, and shop records, plus joined views used for detail lists and
 * searches. Each method first asks getSQLiteDatabase for a handle. When that is null the method
 * returns an empty collection, null, false or -1 and never touches the database. Mapping between
 * cursors, ContentValues and entity objects is left to UtilsContactsDb, so this class only builds
 * WHERE clauses, manages cursors and fills result collections. Every write method except
 * inserGroupInfo is synchronized on the instance, while most read methods are not.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.ContactsRecent;
import com.im.core.entity.GroupInfo;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The only instance state is the IMDatabaseManager chosen at construction, so each call fetches a
 * fresh database handle through it instead of caching one.
 */
public class ContactsDbManager {

    // 联系人
    private static final String TABLE_CONTACTS = "contacts";
    // 最近联系人
    private static final String TABLE_RECENTCONTACTS = "recentcontacts";
    // 用户信息
    private static final String TABLE_USERINFO = "userinfo";
    // --------------------------- 联系人详细信息view ------------------------------------------------------
    private static final String VIEW_CONTACTS_DETAIL = "contacts_userinfo";
    // --------------------------- 最近联系人信息view ----------------------------------------------------
    private static final String VIEW_RECENTCONTACT_DETAIL = "recent_contacts_userinfo";
    // -----------------------------群信息----------------------------------------------------------------------
    private static final String TABLE_GROUP = "imgroup";// 群组信息
    /**
     * Member rows are always matched by the pair of imusername and groupid in the updates and
     * deletes below. deleteGroupInfo clears all of a group's rows together with the group row.
     */
    private static final String TABLE_GROUPMEMBER = "groupmember";// 群组成员
    // --- -------------------------- 聊天组成员详细信息VIEW -----------------------------------
    private static final String VIEW_GROUPMEMBER_DETAIL = "group_contact_userinfo";
    /**
     * Null when the constructor found no IM username. getSQLiteDatabase then yields null, so every
     * public method falls back to its empty or failure result.
     */
    private IMDatabaseManager dbManager;
    // 商户信息
    private static final String TABLE_SHOP_INFO = "imshop";

    /**
     * Returns null both when there is no manager and when open throws. Callers cannot tell these
     * cases apart, and the exception is dropped without being printed.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        if (dbManager == null)
            return null;
        try {
            return dbManager.open();
        } catch (Exception e) {
            return null;
        }

    }

    // 转义拼接到 SQL 字符串字面量中的单引号
    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote so the value can sit inside a '...' literal; for example
        // O'Neil becomes O''Neil. A null value passes through, and string concatenation then
        // writes the text null into the SQL. Percent and underscore are left as they are, so
        // inside LIKE patterns they still act as wildcards.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The manager is built only when ChatInit reports an IM username (checked with
     * IMStringUtils.isNullOrEmpty). Colons in it are replaced by underscores before it is passed
     * to IMDatabaseManager.getInstance, so a name like a:b is handed over as a_b.
     */
    public ContactsDbManager(Context context) {
        if (IMStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
            dbManager = null;
        } else {
            dbManager = IMDatabaseManager.getInstance(context, ChatInit.getImusername().replaceAll(":", "_"));
        }
    }

    /**
     * Reads the raw userinfo table, not a view, and maps the row with readUserInfo. Only the first
     * matching row is used. It returns null when there is no row, no database, or any exception,
     * which is printed and swallowed.
     */
    public synchronized Contacts queryUser(String imusername) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return null;
        Cursor cursor = null;
        String sql = "select * from " + TABLE_USERINFO + " where imusername = ?";
        Contacts contacts = null;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{imusername});
            if (cursor.moveToFirst()) {
                contacts = UtilsContactsDb.readUserInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Selects only _id, since it only needs to know that a row exists. Any exception is printed
     * and reported as absent.
     */
    public synchronized boolean hasUser(String imusername) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return false;
        Cursor cursor = null;
        String sql = "select _id from " + TABLE_USERINFO + " where imusername = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{imusername});
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early return true inside the try, so the
            // cursor is closed on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;


    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which itself returns -1 when the insert
     * fails. Exceptions from building the values or inserting are swallowed silently and also give
     * -1, so a caller sees one failure value for every cause.
     */
    public synchronized long insertUserInfo(Contacts contacts) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;

        try {
            ContentValues registerValues = UtilsContactsDb.insertUserInfo(contacts);
            return mDatabase.insert(TABLE_USERINFO, null, registerValues);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Matches on contacts.imusername. When no row has that name, nothing is written and no insert
     * follows; hasUser tells whether this method or insertUserInfo applies.
     */
    public synchronized void updateUserInfo(Contacts contacts) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;
        try {
            mDatabase.update(TABLE_USERINFO, UtilsContactsDb.updateUserInfo(contacts), "imusername = ?",
                    new String[]{contacts.imusername});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询单条联系人个人信息
     */
    // 以 "contactId|businessId" 作为 imusername 查询
    public Contacts queryBusinessUserInfo(String businessId, String contactId) {
        // For businessId 88 and contactId u1 the lookup key becomes u1|88, which is then looked up
        // in VIEW_CONTACTS_DETAIL by queryUserInfo.
        return queryUserInfo(contactId + "|" + businessId);
    }

    /**
     * Unlike queryUser, this reads VIEW_CONTACTS_DETAIL and maps with readFriendDetail, and it
     * does not take the instance lock. It returns null on no match, no database, or a printed
     * exception.
     */
    public Contacts queryUserInfo(String imusername) {
        Contacts targetUserInfo = null;
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return null;
        Cursor cursor = null;
        String sql = "select * from " + VIEW_CONTACTS_DETAIL + " where imusername = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{imusername});
            if (cursor.moveToFirst()) {
                targetUserInfo = UtilsContactsDb.readFriendDetail(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return targetUserInfo;

    }

    /**
     * Writes only the columns present in values to the userinfo row of username. The result is the
     * affected row count: 0 when that user has no row, -1 with no database or on any swallowed
     * exception.
     */
    public synchronized int updateUserCustomInfos(String username, ContentValues values) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            return mDatabase.update(TABLE_USERINFO, values,
                    "imusername = ?",
                    new String[]{username});
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Same contract as updateUserCustomInfos, but applied to the contacts table. A username that
     * exists only in userinfo gives 0.
     */
    public synchronized int updateContactInfo(String username, ContentValues values) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;

        try {
            return mDatabase.update(TABLE_CONTACTS, values,
                    "imusername = ?",
                    new String[]{username});

        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Same -1 failure contract as insertUserInfo, but for the contacts table. updateFriendSticky
     * also calls this while already holding the instance lock, which works because Java monitors
     * are reentrant.
     */
    public synchronized long inserFriend(Contacts data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            ContentValues registerValues = UtilsContactsDb.insertFriends(data);
            return mDatabase.insert(TABLE_CONTACTS, null, registerValues);
        } catch (Exception e) {
            return -1;
        }

    }

    // 以 "contactId|businessId" 作为 imusername 查询
    public Contacts queryBusinessContactsInfo(String businessId,String contactId){
        // Builds the same contactId|businessId key as queryBusinessUserInfo, but reads the
        // contacts table through queryContactsInfo instead of the view.
        return queryContactsInfo(contactId + "|" + businessId);
    }

    /**
     * Reads the contacts table directly rather than the view, yet still maps with
     * readFriendDetail. updateFriendSticky relies on a null result here to decide between
     * inserting and updating.
     */
    public Contacts queryContactsInfo(String username) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return null;
        Contacts data = null;
        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append(TABLE_CONTACTS)
                .append(" where ")
                .append("imusername").append("=?");
        try {
            cursor = mDatabase.rawQuery(sql.toString(), new String[]{username});
            if (cursor.moveToFirst()) {
                data = UtilsContactsDb.readFriendDetail(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Existence check on the contacts table by imusername alone, selecting only _id. Exceptions
     * are printed and reported as false.
     */
    public boolean hasContactsInfo(String username) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return false;
        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append("_id").append(" from ")
                .append(TABLE_CONTACTS)
                .append(" where ").append("imusername").append("=?");
        try {
            cursor = mDatabase.rawQuery(sql.toString(), new String[]{username});
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Unlike most methods here, exceptions from update are not caught and reach the caller. A
     * missing row leads to a silent zero-row update.
     */
    public synchronized void updateFriend(Contacts data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;

        mDatabase.update(TABLE_CONTACTS, UtilsContactsDb.updateFriends(data),
                "imusername = ?", new String[]{data.imusername});
    }

    /**
     * Removes only the contacts row. Any userinfo or recentcontacts row for the same imusername is
     * left in place.
     */
    public synchronized void deleteFriend(String imusername) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;
        mDatabase.delete(TABLE_CONTACTS,
                "imusername = ?", new String[]{imusername});
    }

    /*获取好友&&黑名单map */
    public HashMap<String, Contacts> queryContactsMap() {
        // The map is keyed by imusername, so if two rows share a name the later cursor row
        // replaces the earlier one. The two bound arguments are the same relationship literals
        // that queryListFriendInfos and queryListBlackInfos inline.
        HashMap<String, Contacts> followContactsList = new HashMap<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ")
                .append(TABLE_CONTACTS)
                .append(" where ")
                .append("relationship")
                .append(" in (?,?)");
        try {
            cursor = mDatabase.rawQuery(
                    sql.toString(),
                    new String[]{"\u6211\u7684\u597d\u53cb", "\u9ed1\u540d\u5355"});
            // These are raw contacts rows, so readFriend is used rather than readFriendDetail.
            // Null results are skipped and not stored in the map.
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriend(cursor);
                if (data != null) {
                    followContactsList.put(data.imusername, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    /*获取客服map */
    public HashMap<String, Contacts> queryKefuMap() {
        // Same shape as queryContactsMap, but with a single bound relationship literal: the one
        // queryListKefuInfos inlines into its SQL. An empty map means no database, no matching
        // rows, or a printed exception.
        HashMap<String, Contacts> followContactsList = new HashMap<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ")
                .append(TABLE_CONTACTS)
                .append(" where ")
                .append("relationship")
                .append(" =?");
        try {
            cursor = mDatabase.rawQuery(
                    sql.toString(),
                    new String[]{"\u5ba2\u670d"});
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriend(cursor);
                if (data != null) {
                    followContactsList.put(data.imusername, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    /**
     * Private helper for synchRecentContacts. Because both are synchronized, the call reenters the
     * lock the caller already holds instead of blocking.
     */
    private synchronized boolean hasRecentContacts(String username) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return false;
        boolean hasContact = false;
        Cursor cursor = null;
        String sql = "select _id from " + TABLE_RECENTCONTACTS + " where imusername = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{username});
            if (cursor.moveToFirst()) {
                hasContact = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hasContact;
    }


    /**
     * Upsert keyed by imusername: it inserts when hasRecentContacts finds no row and otherwise
     * updates that row with updateRecentContacts. Every exception is swallowed, including the
     * NullPointerException raised when data is null, so the caller gets no signal of failure.
     */
    public synchronized void synchRecentContacts(ContactsRecent data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;
        try {
            if (!hasRecentContacts(data.imusername)) {
                ContentValues registerValues = UtilsContactsDb
                        .insertRecentContacts(data);
                mDatabase.insert(TABLE_RECENTCONTACTS, null, registerValues);
            } else {
                mDatabase.update(TABLE_RECENTCONTACTS,
                        UtilsContactsDb.updateRecentContacts(data),
                        "imusername = ?",
                        new String[]{data.imusername});
            }
        } catch (Exception e) {
        }
    }


    // ------------------------------------------- 群表联系人操作
    // ---------------------------------------------------------------------

    public synchronized boolean hasGroupMember(ContactsGroup data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return false;
        boolean hasContact = false;
        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        // A member counts as present only for the exact pair; the same user in another group does
        // not match. A null imusername or groupid in data makes rawQuery throw, and the method
        // reports false.
        sql.append("select ").append("_id").append(" from ")
                .append(TABLE_GROUPMEMBER).append(" where ")
                .append("imusername").append(" = ? and ")
                .append("groupid").append(" =?");

        try {
            cursor = mDatabase.rawQuery(sql.toString(), new String[]{
                    data.imusername, data.groupid});

            if (cursor.moveToFirst()) {
                hasContact = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hasContact;
    }

    /**
     * Returns the new row id, or -1 with no database or on any exception. Whether a second row for
     * the same pair is allowed depends on the table's constraints, not on this method.
     */
    public synchronized long inserGroupMember(ContactsGroup data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            ContentValues registerValues = UtilsContactsDb
                    .insertGroupMembers(data);
            return mDatabase
                    .insert(TABLE_GROUPMEMBER, null, registerValues);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Replaces the member's columns with those from updateGroupMembers for the exact imusername
     * and groupid pair. Exceptions are not caught here.
     */
    public synchronized void updateGroupMember(ContactsGroup data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;

        mDatabase.update(TABLE_GROUPMEMBER,
                UtilsContactsDb.updateGroupMembers(data), "imusername = ? and groupid =?",
                new String[]{data.imusername, data.groupid});
    }

    /**
     * Partial update of any columns the caller supplies for one member. Returns nothing, so a call
     * that matches no row goes unnoticed.
     */
    public synchronized void updateGroupMemberProperty(ContentValues values, String imusername,
                                                       String groupid) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;

        mDatabase.update(TABLE_GROUPMEMBER, values, "imusername = ? and groupid =?",
                new String[]{imusername, groupid});
    }

    /**
     * Deletes the single member identified by data's imusername and groupid. Exceptions reach the
     * caller.
     */
    public synchronized void deleteGroupMember(ContactsGroup data) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;
        StringBuffer sql = new StringBuffer();
        sql.append("imusername").append(" = ? and ")
                .append("groupid").append(" =?");
        mDatabase.delete(TABLE_GROUPMEMBER, sql.toString(), new String[]{
                data.imusername, data.groupid});
    }

    /**
     * The parameters come in groupid, imusername order, but the bound arguments follow the where
     * clause, imusername first. Swapping them would silently match nothing.
     */
    public synchronized void deleteGroupMember(String groupid, String imusername) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;
        StringBuffer sql = new StringBuffer();
        sql.append("imusername")
                .append(" =? and ")
                .append("groupid").append(" =?");
        mDatabase.delete(TABLE_GROUPMEMBER, sql.toString(), new String[]{
                imusername, groupid});
    }

    /**
     * Reads the raw groupmember table with readGroupMember. queryMapGroupMemberInfos instead reads
     * the detail view with readGroupMemberDetail. Both key the result by imusername, so a later
     * duplicate replaces an earlier one.
     */
    public HashMap<String, ContactsGroup> queryGroupMemberMap(String groupid) {
        HashMap<String, ContactsGroup> contactsList = new HashMap<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return contactsList;

        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append(TABLE_GROUPMEMBER)
                .append(" where ").append("groupid")
                .append(" =?");
        try {
            cursor = mDatabase.rawQuery(sql.toString(), new String[]{groupid});

            while (cursor.moveToNext()) {
                ContactsGroup data = UtilsContactsDb.readGroupMember(cursor);
                if (data != null) {
                    contactsList.put(data.imusername, data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactsList;
    }

    /**
     * 查询群聊成员（不含自己）
     */
    public ArrayList<ContactsGroup> searchChatGroupMembersWithoutMe(String groupid) {
        // The suffix starts with and, so it continues the groupid =? condition. The current
        // username is escaped and inlined, so for the user me the suffix reads and imusername
        // !='me' order by role asc.
        StringBuilder extraQueryBuilder = new StringBuilder("and ")
                .append("imusername")
                .append(" !='")
                .append(escapeSqlLiteral(ChatInit.getImusername()))
                .append("' order by role asc ");

        return queryChatGroupMembers(groupid, extraQueryBuilder.toString());

    }

    public ArrayList<ContactsGroup> searchChatGroupMembers(String groupId) {
        // Adds only an ordering suffix, so every member of the group comes back sorted by role
        // ascending.
        StringBuilder extraQueryBuilder = new StringBuilder(" order by ")
                .append("role")
                .append(" asc ");

        return queryChatGroupMembers(groupId, extraQueryBuilder.toString());
    }

    /**
     * Reads the raw groupmember table but maps with readGroupMemberDetail. Unlike
     * searchChatGroupMembersWithoutMe, both the group and the current username are bound as
     * parameters instead of being inlined.
     */
    public ContactsGroup queryMeInGroupMember(String groupid) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null) {
            return null;
        }
        ContactsGroup data = null;
        Cursor cursor = null;
        String sql = "select * from " + TABLE_GROUPMEMBER
                + " where groupid = ? and imusername = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{
                    groupid, ChatInit.getImusername()});
            if (cursor.moveToFirst())
                data = UtilsContactsDb.readGroupMemberDetail(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return data;
    }

    public ContactsGroup queryChatGroupMember(String groupid, String username) {
        // Exact-match suffix built with an escaped literal; for a username a'b it reads and
        // imusername='a''b'. The first row of the resulting list is returned, or null when the
        // list is empty.
        StringBuilder extraQueryBuilder = new StringBuilder(" and ").append("imusername")
                .append("='").append(escapeSqlLiteral(username)).append("'");
        ArrayList<ContactsGroup> targetContacts = queryChatGroupMembers(groupid, extraQueryBuilder.toString());
        if (targetContacts.size() > 0)
            return targetContacts.get(0);
        return null;
    }
    /**
     * 查询的聊天成员，根据字符搜索出来
     */
    public ArrayList<ContactsGroup> searchChatGroupMembers(String groupId, final String inputString) {
        // With null or empty input the suffix stays empty, so all members of the group come back
        // without the role ordering. With text, imusername, remarkname, nickname and cardname are
        // each matched against %text%, and the results are then ordered by role.
        StringBuilder extraQueryBuilder = new StringBuilder("");
        if(!IMStringUtils.isNullOrEmpty(inputString)){
            String escapedInput = escapeSqlLiteral(inputString);
            extraQueryBuilder.append(" and (")
                    .append("imusername")
                    .append(" like '%")
                    .append(escapedInput)
                    .append("%' or ")
                    .append("remarkname")
                    .append(" like '%")
                    .append(escapedInput)
                    .append("%' or ")
                    .append("nickname")
                    .append(" like '%")
                    .append(escapedInput)
                    .append("%' or ")
                    .append(" cardname").append(" like '%")
                    .append(escapedInput).append("%') ").append(" order by ")
                    .append("role").append(" asc ");
        }

        return queryChatGroupMembers(groupId, extraQueryBuilder.toString());
    }

    /* 按角色排序分页查询群成员，pageSize 控制返回数量 */
    public ArrayList<ContactsGroup> queryChatGroupMembers(String groupid, int pageSize) {
        // The offset is fixed at 0, so this always returns the first pageSize members by role. For
        // example, pageSize 20 produces order by role asc limit 20 offset 0. SQLite treats a
        // negative limit as no limit.
        StringBuilder extraQueryBuilder = new StringBuilder(" order by ")
                .append("role").append(" asc limit ").append(pageSize).append(" offset 0");
        return queryChatGroupMembers(groupid, extraQueryBuilder.toString());
    }

    /**
     * extraQueryString is appended verbatim after groupid =? and only groupid is bound, so every
     * suffix must begin with a space or with and, and must be well-formed SQL. If a suffix breaks
     * the statement, the error is printed and the list returned may be empty or only partly
     * filled.
     */
    public ArrayList<ContactsGroup> queryChatGroupMembers(String groupid, String extraQueryString) {
        ArrayList<ContactsGroup> contactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return contactsList;
        Cursor cursor = null;
        StringBuilder sqlStringBuilder = new StringBuilder("select * from ")
                .append(VIEW_GROUPMEMBER_DETAIL)
                .append(" where ")
                .append("groupid")
                .append(" =? ")
                .append(extraQueryString);
        try {
            cursor = mDatabase.rawQuery(sqlStringBuilder.toString(),
                    new String[]{groupid});
            while (cursor.moveToNext()) {
                ContactsGroup groupData = UtilsContactsDb
                        .readGroupMemberDetail(cursor);
                if (groupData != null) {
                    contactsList.add(groupData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactsList;
    }

    // -------------------------------------------------------------------------------------------------------------

    /**
     * 群表操作
     */

    public long inserGroupInfo(GroupInfo group) {
        // Returns the new row id from insert, or -1 with no database or when building the values
        // or inserting throws.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;

        try {
            ContentValues registerValues = UtilsContactsDb
                    .insertGroupInfo(group);
            return mDatabase.insert(TABLE_GROUP, null, registerValues);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Matches on group.groupid. Exceptions from update are not caught, and a missing group means a
     * silent zero-row update.
     */
    public synchronized void updateGroupInfo(GroupInfo group) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;

        mDatabase.update(TABLE_GROUP,
                UtilsContactsDb.updateGroupInfo(group),
                "groupid = ?",
                new String[]{group.groupid});
    }

    /**
     * Partial update of only the columns in values for one group. A groupid with no row changes
     * nothing and reports nothing.
     */
    public synchronized void updateGroupProperty(ContentValues values, String groupid) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;
        mDatabase.update(TABLE_GROUP, values, "groupid = ?", new String[]{groupid});
    }

    /**
     * Two separate deletes with no transaction here: the group row goes first, then its members.
     * If the second delete throws, the exception reaches the caller after the first delete has
     * already run.
     */
    public synchronized void deleteGroupInfo(String groupid) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return;

        mDatabase.delete(TABLE_GROUP, "groupid =?", new String[]{groupid});
        mDatabase.delete(TABLE_GROUPMEMBER, "groupid =?", new String[]{groupid});
    }

    /**
     * Plain select without the member count column that queryGroupsList adds. The result is keyed
     * by groupid, so a later row with the same id replaces an earlier one.
     */
    public HashMap<String, GroupInfo> queryGroupsMap() {
        HashMap<String, GroupInfo> groupList = new HashMap<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return groupList;

        Cursor cursor = null;
        String sql = "select * from " + TABLE_GROUP;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                GroupInfo data = UtilsContactsDb.readGroup(cursor);
                groupList.put(data.groupid, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupList;
    }

    /**
     * The correlated subquery counts groupmember rows with a non-null imusername and the same
     * groupid as each group row, and exposes the total as column count. A group with three member
     * rows gets 3, and a group with none gets 0.
     */
    public ArrayList<GroupInfo> queryGroupsList() {
        ArrayList<GroupInfo> groupList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return groupList;

        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select *,(select count(").append("imusername").append(")")
                .append("  from ").append(TABLE_GROUPMEMBER).append(" where ").append(TABLE_GROUPMEMBER)
                .append(".").append("groupid").append(" = ").append(TABLE_GROUP).append(".").append("groupid")
                .append(")as count from ").append(TABLE_GROUP);
        try {
            cursor = mDatabase.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                GroupInfo data = UtilsContactsDb.readGroup(cursor);
                if (data != null) {
                    groupList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupList;
    }

    /**
     * Uses the same count subquery as queryGroupsList, restricted to one bound groupid. Only the
     * first row is mapped, and the result is null when nothing matches.
     */
    public GroupInfo queryGroupInfo(String groupid) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return null;
        Cursor cursor = null;
        GroupInfo groupInfo = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select *,(select count(").append("imusername").append(")")
                .append("  from ").append(TABLE_GROUPMEMBER).append(" where ").append(TABLE_GROUPMEMBER)
                .append(".").append("groupid").append(" = ").append(TABLE_GROUP).append(".").append("groupid")
                .append(")as count from ").append(TABLE_GROUP).append(" where ").append("groupid").append("=?");

        try {
            cursor = mDatabase.rawQuery(sql.toString(), new String[]{groupid});
            if (cursor.moveToFirst())
                groupInfo = UtilsContactsDb.readGroup(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupInfo;
    }


    /**
     * Existence check on the group table by groupid, selecting only _id. Exceptions are printed
     * and reported as false.
     */
    public boolean hasGroupInfo(String groupid) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return false;
        Cursor cursor = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append("_id").append(" from ")
                .append(TABLE_GROUP)
                .append(" where ").append("groupid").append("=?");
        try {
            cursor = mDatabase.rawQuery(sql.toString(), new String[]{groupid});
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    //客服列表
    public ArrayList<Contacts> queryListKefuInfos() {
        // Filters the detail view by a relationship literal written directly into the SQL string.
        // It is the same literal that queryKefuMap binds as a parameter, so the two should select
        // the same people.
        ArrayList<Contacts> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        String sql = "select * from " + VIEW_CONTACTS_DETAIL + " where "
                + "relationship ='" + "\u5ba2\u670d" + "' ";
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriendDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    //好友列表
    public ArrayList<Contacts> queryListFriendInfos() {
        // The relationship literal used here is shared with queryFriendInfo,
        // queryListStarFriendInfos and searchFriends. Changing it in one place without the others
        // would split those results.
        ArrayList<Contacts> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        String sql = "select * from " + VIEW_CONTACTS_DETAIL + " where "
                + "relationship ='" + "\u6211\u7684\u597d\u53cb" + "' ";
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriendDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    //特别关注列表
    public ArrayList<Contacts> queryListStarFriendInfos() {
        // Adds focus = 1 to the friend filter, so rows whose focus holds any other value, or is
        // null, are left out.
        ArrayList<Contacts> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        String sql = "select * from " + VIEW_CONTACTS_DETAIL + " where "
                + "relationship ='" + "\u6211\u7684\u597d\u53cb" + "'"
                + " and focus = 1";
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriendDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return followContactsList;
    }

    //好友查询
    public Contacts queryFriendInfo(String imusername) {

        // Returns null not only when the user is absent but also when the user is in the view with
        // a different relationship. Only the first matching row is read.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return null;
        Cursor cursor = null;
        String sql = "select * from " + VIEW_CONTACTS_DETAIL + " where "
                + "relationship ='" + "\u6211\u7684\u597d\u53cb" + "'"
                + " and imusername=?";
        Contacts data = null;
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{imusername});
            if (cursor.moveToFirst()) {
                data = UtilsContactsDb.readFriendDetail(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return data;
    }

    //黑名单列表
    public ArrayList<Contacts> queryListBlackInfos() {
        // Same pattern as queryListFriendInfos, with the relationship literal that
        // queryContactsMap binds as its second argument.
        ArrayList<Contacts> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        String sql = "select * from " + VIEW_CONTACTS_DETAIL + " where "
                + "relationship ='" + "\u9ed1\u540d\u5355" + "' ";
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriendDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    //最近列表
    public ArrayList<ContactsRecent> queryListRecentInfos() {
        // Ordered newest first by timestamp. Rows with equal timestamps come back in whatever
        // order SQLite yields.
        ArrayList<ContactsRecent> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        Cursor cursor = null;
        String sql = "select * from " + VIEW_RECENTCONTACT_DETAIL + " order by timestamp desc";
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ContactsRecent data = UtilsContactsDb.readRecentDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    //群成员查询
    public HashMap<String, ContactsGroup> queryMapGroupMemberInfos(String groupid) {
        // Reads the group member detail view and keys by imusername. Null rows are skipped, and a
        // later duplicate name replaces an earlier one.
        HashMap<String, ContactsGroup> groupMemberList = new HashMap<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return groupMemberList;

        Cursor cursor = null;
        String sql = "select * from " + VIEW_GROUPMEMBER_DETAIL
                + " where groupid =?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{groupid});
            while (cursor.moveToNext()) {
                ContactsGroup data = UtilsContactsDb.readGroupMemberDetail(cursor);
                if (data != null) {
                    groupMemberList.put(data.imusername, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupMemberList;
    }

    // 搜索
    public ArrayList<Contacts> searchFriends(String key) {
        ArrayList<Contacts> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        // Reassigning the parameter makes every concatenation below use the escaped form. A null
        // key stays null and appears in the patterns as the text null.
        key = escapeSqlLiteral(key);
        Cursor cursor = null;
        // The outer and (...) groups the seven LIKE tests so the friend relationship filter
        // applies to all of them. For the key li, a row matches when any of those columns contains
        // li.
        String sql = "select * from " + VIEW_CONTACTS_DETAIL
                + " where relationship ='" + "\u6211\u7684\u597d\u53cb" + "'"
                + " and (prefixlessname like '%" + key
                + "%' or nickname like '%" + key + "%'"
                + " or nickspell like '%" + key + "%'"
                + " or nickacronym like '%" + key + "%'"
                + " or remarkname like '%" + key + "%'"
                + " or remarkspell like '%" + key + "%'"
                + " or remarkacronym like '%" + key + "%')";
        try {
            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Contacts data = UtilsContactsDb.readFriendDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    // 搜索
    public ArrayList<ContactsRecent> searchRecent(String key) {
        ArrayList<ContactsRecent> followContactsList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return followContactsList;

        // Escaped once and then reused in every pattern below, exactly as in searchFriends.
        key = escapeSqlLiteral(key);
        Cursor cursor = null;
        // With no relationship filter and no other condition, the seven OR tests need no
        // parentheses. Matches across every recent contact come back newest first.
        String sql = "select * from " + VIEW_RECENTCONTACT_DETAIL
                + " where prefixlessname like '%" + key + "%'"
                + " or nickname like '%" + key + "%'"
                + " or nickspell like '%" + key + "%'"
                + " or nickacronym like '%" + key + "%'"
                + " or remarkname like '%" + key + "%'"
                + " or remarkspell like '%" + key + "%'"
                + " or remarkacronym like '%" + key + "%'"
                + " order by timestamp desc";
        try {

            cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ContactsRecent data = UtilsContactsDb.readRecentDetail(cursor);
                if (data != null) {
                    followContactsList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return followContactsList;
    }

    public ArrayList<GroupInfo> searchGroups(String key) {
        ArrayList<GroupInfo> groupList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return groupList;

        // Escaped before being concatenated into the three LIKE patterns below.
        key = escapeSqlLiteral(key);
        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        // Carries the same member count column as queryGroupsList, then keeps groups whose
        // groupname, groupspell or groupacronym contains the key.
        sql.append("select *,(select count(").append("imusername").append(")")
                .append("  from ").append(TABLE_GROUPMEMBER).append(" where ").append(TABLE_GROUPMEMBER)
                .append(".").append("groupid").append(" = ").append(TABLE_GROUP).append(".").append("groupid")
                .append(")as count from ").append(TABLE_GROUP)
                .append(" where ").append("groupname").append(" like '%").append(key).append("%'")
                .append(" or ").append("groupspell").append(" like '%").append(key).append("%'")
                .append(" or ").append("groupacronym").append(" like '%").append(key).append("%'");
        try {
            cursor = mDatabase.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                GroupInfo data = UtilsContactsDb.readGroup(cursor);
                if (data != null) {
                    groupList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupList;
    }

    /**
     * 商户相关数据库操作
     */
    public synchronized long insertBusinessInfo(ChatBusinessInfo business) {
        // Only SQLiteConstraintException is caught, and it is dropped without being logged. Any
        // other runtime exception reaches the caller, while insert itself signals failure by
        // returning -1.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;

        try {
            ContentValues registerValues = UtilsContactsDb
                    .insertBusinessInfo(business);
            return mDatabase.insert(TABLE_SHOP_INFO, null, registerValues);
        } catch (SQLiteConstraintException e) {
        }
        return -1;
    }

    /**
     * Matches rows on businessid and returns the count of updated rows. Only IllegalStateException
     * is caught, logged under the ZxChatLogInfo tag and turned into -1; other exceptions
     * propagate.
     */
    public synchronized int updateBusinessInfo(ChatBusinessInfo businessInfo) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            return mDatabase.update(TABLE_SHOP_INFO,
                    UtilsContactsDb.updateBusinessInfo(businessInfo),
                    "businessid = ?",
                    new String[]{businessInfo.businessId});
        } catch (IllegalStateException e) {
            IMUtilsLog.e("ZxChatLogInfo", "IllegalStateException");
        }
        return -1;
    }

    /**
     * 删除商家信息
     */
    public synchronized int deleteBusinessInfo(String businessid) {
        // Returns the number of deleted rows, 0 when no row has that businessid. Exception
        // handling is the same as in updateBusinessInfo.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            return mDatabase.delete(TABLE_SHOP_INFO, "businessid = ?",
                    new String[]{businessid});
        } catch (IllegalStateException e) {
            IMUtilsLog.e("ZxChatLogInfo", "IllegalStateException");
        }
        return -1;
    }

    /**
     * 查询商家信息是否存在
     */
    public boolean hasBusinessInfo(String businessid) {
        // Existence check on the shop table by businessid. The finally block closes the cursor
        // even after the early return true.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return false;
        Cursor cursor = null;
        String sql = "select _id from " + TABLE_SHOP_INFO + " where businessid = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{businessid});
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 查询商家信息
     */
    public ChatBusinessInfo queryBusinessInfo(String businessid) {
        // The return inside the try evaluates readBusinessInfo first and only then runs finally,
        // so the row is copied out before the cursor is closed.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return null;
        Cursor cursor = null;
        String sql = "select * from " + TABLE_SHOP_INFO + " where businessid = ?";
        try {
            cursor = mDatabase.rawQuery(sql, new String[]{businessid});
            if (cursor.moveToFirst()) {
                return UtilsContactsDb.readBusinessInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Keyed by businessId, so a later row with the same id replaces an earlier one. Every row is
     * mapped with readBusinessInfo.
     */
    public HashMap<String, ChatBusinessInfo> queryBusinessMap() {
        HashMap<String, ChatBusinessInfo> groupList = new HashMap<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return groupList;

        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(TABLE_SHOP_INFO);
        try {
            cursor = mDatabase.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                ChatBusinessInfo data = UtilsContactsDb.readBusinessInfo(cursor);
                groupList.put(data.businessId, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupList;
    }

    /**
     * Same query as queryBusinessMap, but every row is kept in cursor order, duplicates included.
     */
    public ArrayList<ChatBusinessInfo> queryBusinessList() {
        ArrayList<ChatBusinessInfo> groupList = new ArrayList<>();
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return groupList;

        Cursor cursor = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(TABLE_SHOP_INFO);
        try {
            cursor = mDatabase.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                ChatBusinessInfo data = UtilsContactsDb.readBusinessInfo(cursor);
                groupList.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupList;
    }

    // 更新群置顶属性
    public synchronized int updateGroupSticky(String groupId, int sticky) {

        // Writes only the sticky column. The result is the number of changed rows, so 0 means no
        // group with that id and -1 means no database or a swallowed exception.
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            ContentValues values = new ContentValues();
            values.put("sticky", sticky);
            return mDatabase.update(TABLE_GROUP,
                    values,
                    "groupid = ?",
                    new String[]{ groupId });
        } catch (Exception e) {

        }
        return -1;

    }

    /**
     * Setting sticky to 1 for a name missing from contacts inserts a contacts row and returns its
     * row id. That row copies the userinfo fields when queryUser finds them, or else starts from a
     * bare Contacts holding only the username. In every other case, including sticky 0 for a
     * missing contact, a plain update runs and returns its row count, which is then 0.
     */
    public synchronized long updateFriendSticky(String username, int sticky) {
        SQLiteDatabase mDatabase = getSQLiteDatabase();
        if (mDatabase == null)
            return -1;
        try {
            if (sticky == 1 && queryContactsInfo(username) == null) {// 不在联系人表中
                // 检查userinfo是否存在，存在则取出直接复制，不存在则构造
                Contacts contacts = queryUser(username);
                if (contacts == null) {
                    contacts = new Contacts();
                    contacts.imusername = username;

                }
                // sticky is assigned on both paths, copied or fresh, before inserFriend builds its
                // values from the object.
                contacts.sticky = sticky;
                return inserFriend(contacts);
            } else {
                ContentValues values = new ContentValues();
                values.put("sticky", sticky);
                int row = mDatabase.update(TABLE_CONTACTS,
                        values,
                        "imusername = ?",
                        new String[]{username});
                return row;
            }
        } catch (Exception e) {

        }
        return -1;
    }

}
