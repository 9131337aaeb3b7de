/*
 * Stores and reads an IM app's local SQLite data: contacts, contact groups, chat groups,
 * chat-group members and recent-contact rows. Most rows are scoped by the logged-in account held
 * in username. Each method opens the database through the shared ChatDatabaseManager, runs one or
 * a few SQL statements, copies cursor columns by name into entity objects, and closes cursors in
 * finally blocks. Several readers do a second pass that overlays LogoUrl and RemarksName from
 * im_contact, and inserts fill a blank remark from the stored row. Most methods are synchronized
 * on the instance. Most catch and print exceptions and return empty or null results, while many
 * update and delete methods let SQL errors reach the caller.
 */
package com.im.kernel.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.entity.ImChatGroup;
import com.im.kernel.entity.ImChatGroupMember;
import com.im.kernel.entity.ImContact;
import com.im.kernel.entity.ImContactGroup;
import com.im.kernel.entity.SolviVoIMTempContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库操作类
 * 
 */
@Deprecated
public class ImDbManager {

    /**
     * Account name of the logged-in IM user. It is read from ChatInit once in the constructor and
     * bound as the owner column in most inserts, filters and deletes below. The field is public
     * and not final, so assigning a new value changes which account's rows later calls see.
     * Methods that call ChatInit.getImusername() directly do not follow such an assignment.
     */
    public String username;

    /**
     * Shared handle obtained from ChatDatabaseManager.getInstance. Each method that touches the
     * database calls open() on it again to get the SQLiteDatabase. No method here closes that
     * database; they close only the cursors it returns.
     */
    private ChatDatabaseManager mDBManager;

    /**
     * Table names used when SQL strings are built. Several queries below spell im_contact,
     * im_chat_group, im_chatgroup_member and SolviVoIMTempContact literally instead of using these
     * constants. Renaming a table therefore means changing both the constant and those literals.
     */
    public static final String tableContact = "im_contact";
    public static final String tableChatGroup = "im_chat_group";
    public static final String tableContactGroup = "im_contact_group";
    public static final String tableChatGroupMember = "im_chatgroup_member";
    public static final String tableSolviVoIMTempContact = "SolviVoIMTempContact";
    private static final String TAG = "ImDbManager";

    /**
     * Resolves the shared database manager and takes a snapshot of the current IM account name. An
     * instance built before login keeps whatever ChatInit returned at that moment until username
     * is reassigned.
     */
    public ImDbManager(Context context) {
        mDBManager = ChatDatabaseManager.getInstance(context);
        username = ChatInit.getImusername();
    }

    /**
     * Writes a contact as a replace: existing rows with the same name under this account are
     * deleted, then one row is inserted. A blank online value becomes "0". A blank RemarksName is
     * taken from the stored row first, so re-inserting a contact that carries no remark keeps the
     * user's earlier remark. The passed object is modified in place, so the caller sees the
     * defaulted values afterwards.
     */
    public synchronized void insertContact(ImContact contact) {
        if (IMStringUtils.isNullOrEmpty(contact.online)) {
            contact.online = "0";
        }
        String remarkname = contact.RemarksName;
        // This lookup has to happen before the delete below. Once the old row is removed,
        // getRemarkname finds nothing and returns null, and the earlier remark would be lost.
        if (IMStringUtils.isNullOrEmpty(remarkname)) {
            remarkname = getRemarkname(contact.name);
        }
        contact.RemarksName = remarkname;
        // Removes each earlier row for this name and account, so repeated inserts of one contact
        // leave a single row. The delete and the insert are separate statements, not one
        // transaction.
        daleteContact(contact.name);
        try {
            SQLiteDatabase db = mDBManager.open();
            // The 20 column names and 20 values are matched by position, so adding a column means
            // editing both lists in the same order. The username column receives the instance
            // account, not contact.username. A failure is printed and the method returns normally.
            db.execSQL("INSERT INTO " + tableContact
                    + "(name,nickname,potrait,online,isDelete,Contact_group_id,username,agentid,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName,isStar) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { contact.name, contact.nickname, contact.potrait, contact.online,
                            contact.isdelete, contact.contact_group_id, username, contact.agentid,
                            contact.imusername, contact.usertype, contact.SolvivoId,
                            contact.SolvivoName, contact.LogoUrl, contact.CityName, contact.OrgName,
                            contact.Phone, contact.TrueName, contact.Introduction, 
                            contact.RemarksName, contact.isStar});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Appends a recent-contact row with no duplicate check, so calling it twice for one peer
     * stores two rows. Readers filter on imuserName equal to this account, so temp.imuserName must
     * hold the logged-in account for getAllImRecentContact or getImRecentContact to find the row.
     * deleteAllRecentContact clears the table.
     */
    public synchronized void insertSolviVoIMTempContact(SolviVoIMTempContact temp) {
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("INSERT INTO " + tableSolviVoIMTempContact
                    + "(contactGroupName,logoUrl,nickName,remark,userName,imuserName,timeStamp)VALUES(?,?,?,?,?,?,?)",
                    new Object[] { temp.contactGroupName, temp.logoUrl, temp.nickName,
                            temp.remark, temp.userName, temp.imuserName, temp.timestamp });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Appends a contact-group row for this account with no duplicate check. deleteContactGroup
     * removes rows by the same name. num_member is stored exactly as supplied.
     */
    public synchronized void insertContactGroup(ImContactGroup contactgroup) {
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL(
                    "INSERT INTO " + tableContactGroup
                            + "(name,num_member,username) VALUES(?,?,?)",
                    new Object[] { contactgroup.name, contactgroup.num_member, username });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Deletes the named contact group for this account. Any exception is swallowed without
     * logging, so the caller cannot tell whether the delete ran.
     */
    public synchronized void deleteContactGroup(String name) {
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("DELETE FROM " + tableContactGroup + " WHERE name = ? and username = ?",
                    new Object[] { name, username });
        } catch (Exception e) {

        } finally {
        }
    }

    /**
     * Appends a chat-group row without checking for an existing serverid. A stored serverid leaves
     * two rows unless the caller removes the old one first, for example through deleteChatGroupMy,
     * or uses updateChatGroup instead. grouphost_agentid is written to the group_manager column,
     * and the chat-group readers read it back from there. Duplicate serverids collapse to the
     * newest row in getMapChatGroup, but both rows appear in getListChatGroup.
     */
    public synchronized void insertChatGroup(ImChatGroup chatgroup) {
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL(
                    "INSERT INTO " + tableChatGroup
                            + "(name,potrait,description,Count,serverid,num_member,username,group_manager,notifyState,role) VALUES(?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { chatgroup.name, chatgroup.potrait, chatgroup.description,
                            chatgroup.count, chatgroup.serverid, chatgroup.num_member, username,
                            chatgroup.grouphost_agentid, chatgroup.notifyState, chatgroup.role });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Appends a member row without removing an existing one; insertChatGroupMember_ZX is the
     * variant that deletes first. A blank RemarksName is filled via getGroupMemRemark from a
     * stored row with the same group, member name and account, and is written back onto the passed
     * object. The 30 columns and 30 values are matched by position and must stay aligned. joinTime
     * is written here, but the member mappers in this class do not read it back.
     */
    public synchronized void insertChatGroupMember(ImChatGroupMember chatgropumember) {
        String remarkname = chatgropumember.RemarksName;
        if (IMStringUtils.isNullOrEmpty(remarkname)) {
            remarkname = getGroupMemRemark(chatgropumember);
        }
        chatgropumember.RemarksName = remarkname;
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("INSERT INTO "
                    + tableChatGroupMember
                    + "(Contact_id,Chat_group_id,name,nickname,online,company,tel,district,comarea,city,Chat_group_name,"
                    + "Chat_group_name_card,Chat_group_potrait,username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName,role)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { chatgropumember.contact_id, chatgropumember.chat_group_id,
                            chatgropumember.name, chatgropumember.nickname, chatgropumember.online,
                            chatgropumember.company, chatgropumember.tel, chatgropumember.district,
                            chatgropumember.comarea, chatgropumember.city,
                            chatgropumember.chat_group_name,
                            chatgropumember.chat_group_name_card,
                            chatgropumember.chat_group_potrait, username,
                            chatgropumember.joinTime, chatgropumember.jobskill,
                            chatgropumember.interest, chatgropumember.motto,
                            chatgropumember.imusername, chatgropumember.usertype,
                            chatgropumember.SolvivoId, chatgropumember.SolvivoName,
                            chatgropumember.LogoUrl, chatgropumember.CityName,
                            chatgropumember.OrgName, chatgropumember.Phone,
                            chatgropumember.TrueName, chatgropumember.Introduction,
                            chatgropumember.RemarksName, chatgropumember.role });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Partly updates the member rows identified by member name, this account and chat_group_id.
     * Only non-null fields go into the ContentValues, so null means "leave unchanged" while an
     * empty string overwrites. A blank RemarksName is first filled from the im_contact row with
     * the same name via getRemarkname. That is the contact table, not the member table that
     * insertChatGroupMember consults, so a contact remark can be copied onto the member row.
     */
    public synchronized void updateGroupMember(ImChatGroupMember chatgropumember) {
        String remarkname = chatgropumember.RemarksName;
        if (IMStringUtils.isNullOrEmpty(remarkname)) {
            remarkname = getRemarkname(chatgropumember.name);
        }
        chatgropumember.RemarksName = remarkname;
        try {
            ContentValues cv = new ContentValues();
            if (chatgropumember.nickname != null) {
                cv.put("nickname", chatgropumember.nickname);
            }
            if (chatgropumember.chat_group_name_card != null) {
                cv.put("Chat_group_name_card", chatgropumember.chat_group_name_card);
            }
            if (chatgropumember.chat_group_potrait != null) {
                cv.put("Chat_group_potrait", chatgropumember.chat_group_potrait);
            }
            if (chatgropumember.imusername != null) {
                cv.put("imusername", chatgropumember.imusername);
            }
            if (chatgropumember.usertype != null) {
                cv.put("usertype", chatgropumember.usertype);
            }

            if (chatgropumember.SolvivoId != null) {
                cv.put("SolvivoId", chatgropumember.SolvivoId);
            }

            if (chatgropumember.SolvivoName != null) {
                cv.put("SolvivoName", chatgropumember.SolvivoName);
            }

            if (chatgropumember.LogoUrl != null) {
                cv.put("LogoUrl", chatgropumember.LogoUrl);
            }

            if (chatgropumember.CityName != null) {
                cv.put("CityName", chatgropumember.CityName);
            }
            if (chatgropumember.OrgName != null) {
                cv.put("OrgName", chatgropumember.OrgName);
            }
            if (chatgropumember.Phone != null) {
                cv.put("Phone", chatgropumember.Phone);
            }

            if (chatgropumember.TrueName != null) {
                cv.put("TrueName", chatgropumember.TrueName);
            }
            if (chatgropumember.Introduction != null) {
                cv.put("Introduction", chatgropumember.Introduction);
            }
            if (chatgropumember.RemarksName != null) {
                cv.put("RemarksName", chatgropumember.RemarksName);
            }
            if (chatgropumember.role != null) {
                cv.put("role", chatgropumember.role);
            }

            // SQLiteDatabase.update throws on an empty ContentValues, so the call is skipped when
            // no field was set. The remark lookup above often yields a value, so this early return
            // mainly fires when every field, the remark included, is null.
            if (cv.size() <= 0) {
                return;
            }
            SQLiteDatabase db = mDBManager.open();
            // Matches every row for that member, group and account, so duplicate rows left by
            // repeated insertChatGroupMember calls are all updated together.
            db.update(tableChatGroupMember, cv, "name = ? and username = ? and Chat_group_id=?",
                    new String[] { chatgropumember.name, username, chatgropumember.chat_group_id });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Lists the account's rows in the 我的好友 group that have isDelete '1', newest _id first. Rows
     * with a blank name are skipped. On failure the error is printed and the rows mapped so far
     * are returned, possibly none. The returned list is never null.
     */
    public synchronized List<ImContact> getListContact() {
        Cursor cursor = null;
        List<ImContact> list = new ArrayList<ImContact>();
        // The group id and isDelete '1' are literal SQL. The blacklist and customer-service
        // readers use the same isDelete '1' filter to select current contacts.
        String sql = "select * from " + tableContact + " where username='" + username
                + "'and Contact_group_id='我的好友' and isDelete='1' order by _id desc ";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // moveToNext on a fresh cursor moves to the first row and returns false past the
                // last one, so an empty result leaves the list empty.
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    // Rows without a name are dropped before any other column is read.
                    // getMapContent and getMapFriendAndBlackContact do not apply this filter.
                    if (IMStringUtils.isNullOrEmpty(contact.name)) {
                        continue;
                    }
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when mapping throws partway through the
            // rows.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same mapping as getListContact, but for the blacklist group value 黑名单. Its catch block does
     * not print, so a failure during the read silently returns only the rows mapped before it.
     */
    public synchronized List<ImContact> getListBlackContact() {
        Cursor cursor = null;
        List<ImContact> list = new ArrayList<ImContact>();
        String sql = "select * from " + tableContact + " where username='" + username
                + "'and Contact_group_id='黑名单'and isDelete='1' order by _id desc ";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    if (IMStringUtils.isNullOrEmpty(contact.name)) {
                        continue;
                    }
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list.add(contact);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns customer-service contacts (group value 客服) keyed by name. Rows are read newest first
     * and put() overwrites, so the oldest row wins for a duplicated name. For example, rows _id 9
     * and _id 5 with the same name are put in that order, leaving _id 5 in the map. Failures are
     * swallowed without logging.
     */
    public synchronized HashMap<String, ImContact> getListKefuContact() {
        Cursor cursor = null;
        HashMap<String, ImContact> list = new HashMap<String, ImContact>();
        String sql = "select * from " + tableContact + " where username='" + username
                + "'and Contact_group_id='客服'and isDelete='1' order by _id desc ";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    if (IMStringUtils.isNullOrEmpty(contact.name)) {
                        continue;
                    }
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list.put(contact.name, contact);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Refreshes four display columns of a customer-service contact. It filters on the account
     * returned by ChatInit at call time, not on the username field. There is no try block, so SQL
     * errors reach the caller.
     */
    public synchronized void updateKefuInfo(ImContact contact) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableContact
                + " set imusername = ?,nickname = ?,potrait = ?,LogoUrl = ? where name = ? and username = ? and Contact_group_id = ?",
                new Object[] { contact.imusername, contact.nickname, contact.potrait,
                        contact.LogoUrl, contact.name, ChatInit.getImusername(), "客服", });
    }

    /**
     * Maps every contact row of this account by name, across all groups and isDelete values, with
     * no blank-name filter. There is no ORDER BY, so for a duplicated name the row SQLite returns
     * last wins. Unlike most methods here, this one is not synchronized.
     */
    public HashMap<String, ImContact> getMapContent() {
        Cursor cursor = null;
        HashMap<String, ImContact> map = new HashMap<String, ImContact>();
        String sql = "select * from " + tableContact + " where " + " username='" + username + "'";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    map.put(contact.name, contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Overwrites six state columns of a contact, nulls included, matched by name and by the
     * account from ChatInit. Exceptions propagate to the caller.
     */
    public synchronized void updateContactInfoNew(ImContact contact) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL(
                "update "
                        + tableContact
                        + " set RemarksName = ?,imusername = ?,Contact_group_id = ?,online = ?,isDelete = ?,isStar = ?  where name = ? and username = ?",
                new Object[] { contact.RemarksName, contact.imusername, contact.contact_group_id,
                        contact.online, contact.isdelete, contact.isStar, contact.name,
                        ChatInit.getImusername() });
    }

    // 查询contact表

    public synchronized List<ImContact> searchImcontact(String key) {
        // Searches friends (group 我的好友, isDelete 1) of this account by substring on name, remark,
        // nickname, SolvivoName or TrueName. The key is wrapped as %key%, so % or _ inside it act
        // as LIKE wildcards. ASCII letters match regardless of case, which is SQLite's default
        // LIKE behaviour. A null key becomes the literal pattern %null%.
        Cursor cursor = null;
        List<ImContact> list = new ArrayList<ImContact>();
        String like = "%" + key + "%";
        String sql = "select * from " + tableContact + " where  username='" + username + "' and "
                + "(name like ? or RemarksName like ? or nickname like ? or  SolvivoName like ? "
                + "or TrueName like ?)  and isDelete=1 and Contact_group_id='我的好友'";
        // Logs the SQL text, which holds the ? placeholders rather than the search key.
        IMUtilsLog.d("sql", sql);
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, new String[] { like, like, like, like, like });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    // The user's own row is left out of the results. A null name makes equals
                    // throw; the catch swallows that, continue is never reached, and the row is
                    // still added.
                    try {
                        if (contact.name.equals(username)) {
                            continue;
                        }
                    } catch (Exception e) {
                    }
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists this account's contact groups in insertion order (_id ascending). num_member is
     * returned as the stored string.
     */
    public synchronized List<ImContactGroup> getListContactGroup() {
        Cursor cursor = null;
        List<ImContactGroup> list = new ArrayList<ImContactGroup>();
        String sql = "select * from " + tableContactGroup + " where username='" + username
                + "' order by _id asc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContactGroup contactgroup = new ImContactGroup();
                    contactgroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contactgroup.name = cursor.getString(cursor.getColumnIndex("name"));
                    contactgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
                    list.add(contactgroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Maps chat groups by serverid. Rows come oldest first and put() overwrites, so for a serverid
     * stored twice the newest row wins. _id is not filled here, unlike in getListChatGroup.
     */
    public synchronized HashMap<String, ImChatGroup> getMapChatGroup() {
        Cursor cursor = null;
        HashMap<String, ImChatGroup> map = new HashMap<String, ImChatGroup>();
        String sql = "select * from " + tableChatGroup + " where username='" + username
                + "' order by _id asc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroup chatgroup = new ImChatGroup();
                    chatgroup.name = cursor.getString(cursor.getColumnIndex("name"));
                    chatgroup.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
                    chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
                    chatgroup.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    chatgroup.description = cursor.getString(cursor.getColumnIndex("description"));
                    chatgroup.count = cursor.getString(cursor.getColumnIndex("Count"));
                    chatgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
                    chatgroup.grouphost_agentid = cursor.getString(cursor
                            .getColumnIndex("group_manager"));
                    chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
                    chatgroup.role = cursor.getString(cursor.getColumnIndex("role"));
                    map.put(chatgroup.serverid, chatgroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Maps this account's friends and blacklisted contacts with isDelete '1' by name; not
     * synchronized. Rows are ordered newest first, so a duplicated name ends with its oldest row
     * in the map. Rows with a null name share HashMap's null key.
     */
    public HashMap<String, ImContact> getMapFriendAndBlackContact() {
        Cursor cursor = null;
        HashMap<String, ImContact> map = new HashMap<String, ImContact>();
        String sql = "select * from " + tableContact + " where " + " username='" + username
                + "'and (Contact_group_id='黑名单'or Contact_group_id='我的好友')and isDelete='1' order by _id desc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    map.put(contact.name, contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Lists each chat group of this account in insertion order, with _id filled. Several rows with
     * the same serverid all appear.
     */
    public synchronized ArrayList<ImChatGroup> getListChatGroup() {
        Cursor cursor = null;
        ArrayList<ImChatGroup> list = new ArrayList<ImChatGroup>();
        String sql = "select * from " + tableChatGroup + " where username='" + username
                + "' order by _id asc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroup chatgroup = new ImChatGroup();
                    chatgroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    chatgroup.name = cursor.getString(cursor.getColumnIndex("name"));
                    chatgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
                    chatgroup.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    chatgroup.description = cursor.getString(cursor.getColumnIndex("description"));
                    chatgroup.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
                    chatgroup.count = cursor.getString(cursor.getColumnIndex("Count"));
                    chatgroup.grouphost_agentid = cursor.getString(cursor
                            .getColumnIndex("group_manager"));
                    chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
                    chatgroup.role = cursor.getString(cursor.getColumnIndex("role"));
                    list.add(chatgroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns this account's chat group with the given serverid. It returns null when none matches
     * or when a query error occurs, since errors are swallowed. With several matches, each loop
     * pass builds a new object, so the row read last, the one with the highest _id, is returned.
     */
    public synchronized ImChatGroup getChatGroupByID(String serverid) {
        Cursor cursor = null;
        ImChatGroup chatgroup = null;
        String sql = "select * from " + tableChatGroup
                + " where username=? and serverid=? order by _id asc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, new String[] { username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    chatgroup = new ImChatGroup();
                    chatgroup._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    chatgroup.name = cursor.getString(cursor.getColumnIndex("name"));
                    chatgroup.num_member = cursor.getString(cursor.getColumnIndex("num_member"));
                    chatgroup.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    chatgroup.description = cursor.getString(cursor.getColumnIndex("description"));
                    chatgroup.serverid = cursor.getString(cursor.getColumnIndex("serverid"));
                    chatgroup.count = cursor.getString(cursor.getColumnIndex("Count"));
                    chatgroup.grouphost_agentid = cursor.getString(cursor
                            .getColumnIndex("group_manager"));
                    chatgroup.notifyState = cursor.getString(cursor.getColumnIndex("notifyState"));
                    chatgroup.role = cursor.getString(cursor.getColumnIndex("role"));
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatgroup;
    }

    // 根据群ID和用户名查询群成员
    public synchronized ImChatGroupMember searchGroupMemberByUsername(String serverId, String name) {
        // Loads one member of a group for this account, then overlays LogoUrl and RemarksName from
        // the im_contact row whose imusername equals the member's name. When no member row exists,
        // chatgroupmember stays null and the second block throws on chatgroupmember.name. That
        // exception is printed and null is returned.
        Cursor cursor = null;
        ImChatGroupMember chatgroupmember = null;
        String sql = "select * from " + tableChatGroupMember
                + " where username=? and chat_group_id=? and name=? limit 1";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, new String[] { username, serverId, name });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    chatgroupmember = getMemberInfo(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 查询头像
        try {
            // When a contact row matches, its LogoUrl and RemarksName replace the member's values
            // even if they are null; with no match the member keeps its own. The join key is
            // im_contact.imusername, not im_contact.name.
            cursor = mDBManager.open().rawQuery(
                    "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?",
                    new String[] { chatgroupmember.name, username });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    chatgroupmember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    chatgroupmember.RemarksName = cursor.getString(cursor
                            .getColumnIndex("RemarksName"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatgroupmember;
    }

    /**
     * 查询群成员
     * USE:搜索群成员，模糊搜索 如果搜索关键字为null，则搜索所有成员
     */
    public synchronized List<ImChatGroupMember> searchChatGroupMembers(String serverId,
            String key) {
        // Lists a group's members for this account in _id order, optionally filtered by a LIKE
        // substring on five name columns, then overlays LogoUrl and RemarksName from im_contact
        // for each member. The bind array must match the placeholders: two arguments without a
        // key, seven with one.
        Cursor cursor = null;
        List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();
        String keyStr = "";
        String[] keyArgs = new String[] { username, serverId };
        // A null or empty key leaves keyStr empty, so the query returns the whole group.
        if (!IMStringUtils.isNullOrEmpty(key)) {
            keyStr =  " and (name like ? or RemarksName like ? or nickname like ? or  SolvivoName like ? "
                    + "or TrueName like ?) ";
            String like = "%" + key + "%";
            keyArgs = new String[] { username, serverId, like, like, like, like, like };
        }
        String sql = "select * from " + tableChatGroupMember
                + " where username=? and chat_group_id=?" + keyStr + " order by _id asc ";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, keyArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroupMember chatgroupmember = getMemberInfo(cursor);
                    list.add(chatgroupmember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 查询头像
        try {
            // Runs one extra query per member, so a group of 200 members costs 201 queries while
            // this object's lock is held. If one query throws, the pass ends, and members after it
            // keep their own LogoUrl and RemarksName.
            for (ImChatGroupMember chatGroupMember : list) {
                cursor = mDBManager.open().rawQuery(
                        "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?",
                        new String[] { chatGroupMember.name, username });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        chatGroupMember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                        chatGroupMember.RemarksName = cursor.getString(cursor
                                .getColumnIndex("RemarksName"));
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns up to limit members: first the owner (role '1'), then the next members by _id. For
     * example, limit 10 gives the owner plus at most 9 others, and only 9 if no owner row exists.
     * limit 1 asks for 0 others. limit 0 yields limit -1, which SQLite treats as no limit, so
     * every non-owner is returned. In SQL a NULL role matches neither role='1' nor role!='1', so
     * members with a NULL role are not returned by either query.
     */
    public synchronized List<ImChatGroupMember> getListChatGroupMember(String serverid, int limit) {
        Cursor cursor = null;
        List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();
        // 查询群主
        String sql = "select * from " + tableChatGroupMember
                + " where username=? and chat_group_id=? and role='1' order by _id asc limit 1 offset 0";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, new String[] { username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroupMember chatgroupmember = getMemberInfo(cursor);
                    list.add(chatgroupmember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 查询普通成员
        String sql2 = "select * from " + tableChatGroupMember
                + " where username=? and chat_group_id=? and role!='1' order by _id asc limit " + (limit-1) + " offset 0";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql2, new String[] { username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroupMember chatgroupmember = getMemberInfo(cursor);
                    list.add(chatgroupmember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 查询头像
        for (ImChatGroupMember chatGroupMember : list) {
            // Each member has its own try/finally, so an error on one member is printed and the
            // loop moves to the next. In searchChatGroupMembers, by contrast, one failure ends the
            // overlay pass.
            try {
                cursor = mDBManager.open().rawQuery(
                        "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?",
                        new String[] { chatGroupMember.name, username });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        chatGroupMember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                        chatGroupMember.RemarksName = cursor.getString(cursor
                                .getColumnIndex("RemarksName"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Builds a member object from the current row of a select * on im_chatgroup_member. Columns
     * are looked up by name, so a cursor missing one of them makes getColumnIndex return -1 and
     * the read fail. Callers with an overlay pass then replace LogoUrl and RemarksName.
     */
    private ImChatGroupMember getMemberInfo(Cursor cursor) {
        ImChatGroupMember chatgroupmember = new ImChatGroupMember();
        chatgroupmember._id = cursor.getInt(cursor.getColumnIndex("_id"));
        chatgroupmember.name = cursor.getString(cursor.getColumnIndex("name"));
        chatgroupmember.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        chatgroupmember.contact_id = cursor.getString(cursor.getColumnIndex("Contact_id"));
        chatgroupmember.chat_group_id = cursor.getString(cursor.getColumnIndex("Chat_group_id"));
        chatgroupmember.chat_group_name = cursor.getString(cursor.getColumnIndex("Chat_group_name"));
        chatgroupmember.chat_group_name_card = cursor.getString(cursor
                .getColumnIndex("Chat_group_name_card"));
        chatgroupmember.chat_group_potrait = cursor.getString(cursor
                .getColumnIndex("Chat_group_potrait"));
        chatgroupmember.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
        chatgroupmember.online = cursor.getString(cursor.getColumnIndex("online"));
        chatgroupmember.company = cursor.getString(cursor.getColumnIndex("company"));
        chatgroupmember.tel = cursor.getString(cursor.getColumnIndex("tel"));
        chatgroupmember.district = cursor.getString(cursor.getColumnIndex("district"));
        chatgroupmember.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
        chatgroupmember.city = cursor.getString(cursor.getColumnIndex("city"));
        chatgroupmember.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
        chatgroupmember.interest = cursor.getString(cursor.getColumnIndex("interest"));
        chatgroupmember.motto = cursor.getString(cursor.getColumnIndex("motto"));
        chatgroupmember.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
        chatgroupmember.username = cursor.getString(cursor.getColumnIndex("username"));
        chatgroupmember.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
        chatgroupmember.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
        chatgroupmember.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
        chatgroupmember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
        chatgroupmember.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
        chatgroupmember.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
        chatgroupmember.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
        chatgroupmember.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
        chatgroupmember.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
        chatgroupmember.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
        chatgroupmember.role = cursor.getString(cursor.getColumnIndex("role"));
        return chatgroupmember;
    }

    /**
     * Finds the user's own member row in a group by matching the name column to the account name;
     * the owner username column is not filtered. An object is always returned. When no row
     * matches, or after a swallowed error, its fields keep their defaults. With several rows, the
     * one with the highest _id wins.
     */
    public synchronized ImChatGroupMember getChatGroupNameCard(String serverid) {
        Cursor cursor = null;
        ImChatGroupMember chatgroupmember = new ImChatGroupMember();
        try {
            cursor = mDBManager
                    .open()
                    .rawQuery(
                            "select * from im_chatgroup_member where name=? and Chat_group_id=? order by _id asc",
                            new String[] { username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    chatgroupmember._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    chatgroupmember.name = cursor.getString(cursor.getColumnIndex("name"));
                    chatgroupmember.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    chatgroupmember.contact_id = cursor
                            .getString(cursor.getColumnIndex("Contact_id"));
                    chatgroupmember.chat_group_id = cursor.getString(cursor
                            .getColumnIndex("Chat_group_id"));
                    chatgroupmember.chat_group_name = cursor.getString(cursor
                            .getColumnIndex("Chat_group_name"));
                    chatgroupmember.chat_group_name_card = cursor.getString(cursor
                            .getColumnIndex("Chat_group_name_card"));
                    chatgroupmember.chat_group_potrait = cursor.getString(cursor
                            .getColumnIndex("Chat_group_potrait"));
                    chatgroupmember.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    chatgroupmember.online = cursor.getString(cursor.getColumnIndex("online"));
                    chatgroupmember.company = cursor.getString(cursor.getColumnIndex("company"));
                    chatgroupmember.tel = cursor.getString(cursor.getColumnIndex("tel"));
                    chatgroupmember.district = cursor.getString(cursor.getColumnIndex("district"));
                    chatgroupmember.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
                    chatgroupmember.city = cursor.getString(cursor.getColumnIndex("city"));
                    chatgroupmember.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
                    chatgroupmember.interest = cursor.getString(cursor.getColumnIndex("interest"));
                    chatgroupmember.motto = cursor.getString(cursor.getColumnIndex("motto"));
                    chatgroupmember.imusername = cursor.getString(cursor
                            .getColumnIndex("imusername"));
                    chatgroupmember.username = cursor.getString(cursor.getColumnIndex("username"));
                    chatgroupmember.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    chatgroupmember.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    chatgroupmember.SolvivoName = cursor
                            .getString(cursor.getColumnIndex("SolvivoName"));
                    chatgroupmember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    chatgroupmember.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    chatgroupmember.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    chatgroupmember.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    chatgroupmember.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    chatgroupmember.Introduction = cursor.getString(cursor
                            .getColumnIndex("Introduction"));
                    chatgroupmember.RemarksName = cursor.getString(cursor
                            .getColumnIndex("RemarksName"));
                    chatgroupmember.role = cursor.getString(cursor.getColumnIndex("role"));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatgroupmember;
    }

    /**
     * Returns only the user's own Chat_group_name_card in the group, or null when no row exists.
     * It uses the same lookup as getChatGroupNameCard but is not synchronized, and errors are
     * swallowed.
     */
    public String getGroupNameCard(String serverid) {
        Cursor cursor = null;
        String namecard = null;
        try {
            cursor = mDBManager
                    .open()
                    .rawQuery(
                            "select * from im_chatgroup_member where name=? and Chat_group_id=? order by _id asc",
                            new String[] { username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    namecard = cursor.getString(cursor.getColumnIndex("Chat_group_name_card"));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return namecard;
    }

    /**
     * Returns the name card of the member named namess in the group, matched without any
     * owner-account filter, or null when none exists. Errors are swallowed.
     */
    public String getGroupNameCard(String serverid, String namess) {
        Cursor cursor = null;
        String namecard = null;
        try {
            cursor = mDBManager
                    .open()
                    .rawQuery(
                            "select Chat_group_name_card from im_chatgroup_member where name=? and Chat_group_id=? order by _id asc",
                            new String[] { namess, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    namecard = cursor.getString(cursor.getColumnIndex("Chat_group_name_card"));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return namecard;
    }

    // 在群里面修改自己名片
    public synchronized void updateGroupNameCard(ImChatGroupMember chatgroupmember) {
        // Sets the user's own name card in a group. The where clause matches group and name only,
        // so copies of that row stored under other owner accounts on the device are updated too.
        // Exceptions propagate.
        SQLiteDatabase db = mDBManager.open();
        db.execSQL(
                "update " + tableChatGroupMember
                        + " set Chat_group_name_card = ? where Chat_group_id = ? and name = ?",
                new Object[] { chatgroupmember.chat_group_name_card, chatgroupmember.chat_group_id,
                        username });

    }

    // 在群里面修改别人名片
    public synchronized void updateOthersGroupNameCard(ImChatGroupMember chatgroupmember) {
        // Sets another member's name card in a group, matched by group id and chatgroupmember.name
        // with no owner-account filter. Exceptions propagate.
        SQLiteDatabase db = mDBManager.open();
        db.execSQL(
                "update " + tableChatGroupMember
                        + " set Chat_group_name_card = ? where Chat_group_id = ? and name = ?",
                new Object[] { chatgroupmember.chat_group_name_card, chatgroupmember.chat_group_id,
                        chatgroupmember.name });

    }

    /**
     * Lists a group's members for this account, excluding the row whose name equals the account.
     * This mapping does not read Chat_group_name_card, which keeps its default. There is no
     * im_contact overlay, so LogoUrl and RemarksName come from the member row.
     */
    public synchronized List<ImChatGroupMember> getListChatGroupMember_removeMyself(String serverid) {
        Cursor cursor = null;
        List<ImChatGroupMember> list = new ArrayList<ImChatGroupMember>();
        String sql = "select * from " + tableChatGroupMember
                + " where username=? and name!=? and chat_group_id=? order by _id asc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, new String[] { username, username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroupMember chatgroupmember = new ImChatGroupMember();
                    chatgroupmember._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    chatgroupmember.name = cursor.getString(cursor.getColumnIndex("name"));
                    chatgroupmember.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    chatgroupmember.contact_id = cursor.getString(cursor
                            .getColumnIndex("Contact_id"));
                    chatgroupmember.chat_group_id = cursor.getString(cursor
                            .getColumnIndex("Chat_group_id"));
                    chatgroupmember.chat_group_name = cursor.getString(cursor
                            .getColumnIndex("Chat_group_name"));
                    chatgroupmember.chat_group_potrait = cursor.getString(cursor
                            .getColumnIndex("Chat_group_potrait"));
                    chatgroupmember.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    chatgroupmember.online = cursor.getString(cursor.getColumnIndex("online"));
                    chatgroupmember.company = cursor.getString(cursor.getColumnIndex("company"));
                    chatgroupmember.tel = cursor.getString(cursor.getColumnIndex("tel"));
                    chatgroupmember.district = cursor.getString(cursor.getColumnIndex("district"));
                    chatgroupmember.comarea = cursor.getString(cursor.getColumnIndex("comarea"));
                    chatgroupmember.city = cursor.getString(cursor.getColumnIndex("city"));
                    chatgroupmember.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
                    chatgroupmember.interest = cursor.getString(cursor.getColumnIndex("interest"));
                    chatgroupmember.motto = cursor.getString(cursor.getColumnIndex("motto"));
                    chatgroupmember.imusername = cursor.getString(cursor
                            .getColumnIndex("imusername"));
                    chatgroupmember.username = cursor.getString(cursor.getColumnIndex("username"));
                    chatgroupmember.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    chatgroupmember.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    chatgroupmember.SolvivoName = cursor
                            .getString(cursor.getColumnIndex("SolvivoName"));
                    chatgroupmember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    chatgroupmember.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    chatgroupmember.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    chatgroupmember.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    chatgroupmember.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    chatgroupmember.Introduction = cursor.getString(cursor
                            .getColumnIndex("Introduction"));
                    chatgroupmember.RemarksName = cursor.getString(cursor
                            .getColumnIndex("RemarksName"));
                    chatgroupmember.role = cursor.getString(cursor.getColumnIndex("role"));
                    list.add(chatgroupmember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Maps a group's members for this account by member name; not synchronized. This mapping
     * leaves nickname, online, company, tel, district, comarea and city unset. Rows come in _id
     * order, so a duplicated name keeps its newest row.
     */
    public HashMap<String, ImChatGroupMember> getMapChatgroupMember(String serverid) {
        Cursor cursor = null;
        HashMap<String, ImChatGroupMember> map = new HashMap<String, ImChatGroupMember>();
        String sql = "select * from " + tableChatGroupMember
                + " where username=? and chat_group_id=? order by _id asc";
        try {
            SQLiteDatabase db = mDBManager.open();
            cursor = db.rawQuery(sql, new String[] { username, serverid });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImChatGroupMember chatgroupmember = new ImChatGroupMember();
                    chatgroupmember._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    chatgroupmember.name = cursor.getString(cursor.getColumnIndex("name"));
                    chatgroupmember.contact_id = cursor.getString(cursor
                            .getColumnIndex("Contact_id"));
                    chatgroupmember.chat_group_id = cursor.getString(cursor
                            .getColumnIndex("Chat_group_id"));
                    chatgroupmember.chat_group_name = cursor.getString(cursor
                            .getColumnIndex("Chat_group_name"));
                    chatgroupmember.chat_group_name_card = cursor.getString(cursor
                            .getColumnIndex("Chat_group_name_card"));
                    chatgroupmember.chat_group_potrait = cursor.getString(cursor
                            .getColumnIndex("Chat_group_potrait"));
                    chatgroupmember.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    chatgroupmember.jobskill = cursor.getString(cursor.getColumnIndex("jobskill"));
                    chatgroupmember.interest = cursor.getString(cursor.getColumnIndex("interest"));
                    chatgroupmember.motto = cursor.getString(cursor.getColumnIndex("motto"));
                    chatgroupmember.imusername = cursor.getString(cursor
                            .getColumnIndex("imusername"));
                    chatgroupmember.username = cursor.getString(cursor.getColumnIndex("username"));
                    chatgroupmember.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    chatgroupmember.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    chatgroupmember.SolvivoName = cursor
                            .getString(cursor.getColumnIndex("SolvivoName"));
                    chatgroupmember.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    chatgroupmember.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    chatgroupmember.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    chatgroupmember.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    chatgroupmember.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    chatgroupmember.Introduction = cursor.getString(cursor
                            .getColumnIndex("Introduction"));
                    chatgroupmember.RemarksName = cursor.getString(cursor
                            .getColumnIndex("RemarksName"));
                    chatgroupmember.role = cursor.getString(cursor.getColumnIndex("role"));
                    map.put(chatgroupmember.name, chatgroupmember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Returns the potrait of the group with this serverid, matched across all owner accounts, or
     * "" when no row exists. With several rows, the one read last wins. There is no try block, so
     * query errors reach the caller.
     */
    public synchronized String getgroupavatar(String serverid) {
        String potrait = "";
        SQLiteDatabase db = mDBManager.open();
        Cursor cursor = db.rawQuery("select potrait from im_chat_group where serverid =?",
                new String[] { serverid });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                potrait = cursor.getString(cursor.getColumnIndex("potrait"));
            }
            cursor.close();
        }
        return potrait;
    }

    /**
     * Resolves an avatar URL for the chat peer chat.tousername in two steps. First it scans this
     * account's member rows for that name across all groups; for each row it prefers
     * Chat_group_potrait and falls back to LogoUrl, and the row read last decides. Only if that
     * gives no URL does it try the contact row, preferring potrait over LogoUrl. With no rows in
     * either table the result is "". A member row with empty portrait and null LogoUrl, plus no
     * contact row, gives null.
     */
    public synchronized String getphotourlforchat(IMChat chat) {
        String sql = "select chat_group_potrait,LogoUrl from im_chatgroup_member where username=? and name=?";
        Cursor cursor = null;
        String url = "";
        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat.tousername });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    url = cursor.getString(cursor.getColumnIndex("Chat_group_potrait"));
                    // The fallback is per row: a row with an empty group portrait uses its own
                    // LogoUrl, and a later row overwrites whatever an earlier row chose.
                    if (url == null || "".equals(url)) {
                        url = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When the member table gives a usable URL, the contact table is not consulted.
        if (!IMStringUtils.isNullOrEmpty(url)) {
            return url;
        }
        String sqlcontact = "select potrait,LogoUrl from im_contact where username=? and name=?";
        try {
            cursor = mDBManager.open().rawQuery(sqlcontact,
                    new String[] { username, chat.tousername });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    url = cursor.getString(cursor.getColumnIndex("potrait"));
                    if (url == null || "".equals(url)) {
                        url = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    // 删除联系人
    public synchronized void daleteContactByUserName(String name) {
        // Deletes all contact rows with this name for this account and prints any failure. It runs
        // the same statement as daleteContact.
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("DELETE FROM " + tableContact + " WHERE name = ? and username = ?",
                    new Object[] { name, username });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 删除联系人
    public synchronized void daleteContact(String name) {
        // Same delete as daleteContactByUserName. insertContact calls this one to clear the old
        // row before inserting the new one.
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("DELETE FROM " + tableContact + " WHERE name = ? and username = ?",
                    new Object[] { name, username });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 删除群成员
    public synchronized void daleteChatGroupMember(ImChatGroupMember chatGroupMember) {
        // Deletes a member's rows in one group for this account. insertChatGroupMember_ZX calls it
        // before inserting the replacement row.
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("DELETE FROM " + tableChatGroupMember
                    + " WHERE name = ? and Chat_group_id = ? and username = ?", new Object[] {
                    chatGroupMember.name, chatGroupMember.chat_group_id, username });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据userName，groupName查询contact表是否有此用户
    public synchronized boolean isMyContact(String useName, String groupName) {
        // Reports whether this account has a contact row with the given name, isDelete '1' and the
        // given group id. SQLite column names are case-insensitive, so contact_group_id matches
        // the Contact_group_id column. Any exception yields false. The finally block closes the
        // cursor even after the early returns.
        Cursor cursor = null;
        String sql = "select * from " + tableContact
                + " where name=? and username=? and isDelete=? and contact_group_id=? order by _id desc ";

        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { useName, username, "1", groupName });
            // A true result from the first moveToNext means at least one matching row exists; the
            // rows themselves are not read.
            if (cursor.moveToNext()) { // 有相关数据
                return true;
            } else { // 没有相关数据
                return false;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;

    }

    /**
     * USAGE : 查询联系人是否是星标好友
     * @param name
     * @return boolean
     */
    public synchronized boolean isStarContact(String name) {
        // True when this account's active contact (isDelete '1') with that name has isStar '1'.
        // Errors yield false, and the cursor is closed in finally.
        Cursor cursor = null;
        String sql = "select * from " + tableContact
                + " where name=? and username=? and isDelete=? and isStar=? order by _id desc ";

        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { name, username, "1", "1" });
            if (cursor.moveToNext()) { // 有相关数据
                return true;
            } else { // 没有相关数据
                return false;
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;

    }

    // 删除我的群
    public synchronized void deleteChatGroupMy(String groupid) {
        // Removes a chat group from this account: first the im_chat_group row, then all of its
        // member rows. Each delete has its own try, so the member rows are still removed if the
        // first statement throws an SQLException. Other exception types are not caught and
        // propagate.
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("DELETE FROM " + tableChatGroup + " WHERE serverid=? and username=?",
                    new Object[] { groupid, username });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("DELETE FROM " + tableChatGroupMember
                    + " WHERE Chat_group_id=? and username=?", new Object[] { groupid, username });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 从联系人表中删除
    public synchronized void deleteMemeberFromGroup(String name) {
        // Deletes this account's im_contact rows with that name. It uses the same statement as
        // daleteContact but has no try block, so errors propagate. Group member rows are not
        // touched.
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("DELETE FROM " + tableContact + " WHERE name=? and username=?", new Object[] {
                name, username });
    }

    /**
     * Returns the Contact_group_id of this account's newest contact row with that name, for any
     * isDelete value. It returns "" when no row exists or an error occurs. The return inside the
     * loop exits on the first row, and the finally block still closes the cursor.
     */
    public synchronized String getGroupName(String name) {
        Cursor cursor = null;
        String sql = "select * from " + tableContact
                + " where name=? and username=? order by _id desc ";

        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { name, username });
            if (cursor == null) {
            } else {
                while (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex("Contact_group_id"));
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "";

    }

    /**
     * Removes one member from a group for this account. Errors propagate.
     */
    public synchronized void deleteMemeberFromChatGroup(String groupid, String name) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("DELETE FROM " + tableChatGroupMember
                + " WHERE Chat_group_id=? and name=? and username=?", new Object[] { groupid, name,
                username });
    }

    /**
     * Deletes only the group's member rows for this account. Unlike deleteChatGroupMy, it keeps
     * the im_chat_group row, so getListChatGroup still lists the group.
     */
    public synchronized void deleteChatGroup(String serverid) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("DELETE FROM " + tableChatGroupMember
                + " WHERE Chat_group_id=? and username=?", new Object[] { serverid, username });
    }

    /**
     * Renames this account's copy of the group. updateQunName performs the same rename without an
     * account filter.
     */
    public synchronized void updateGroupName(ImChatGroup chatgroup) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableChatGroup + " set name = ? where serverid = ? and username = ?",
                new Object[] { chatgroup.name, chatgroup.serverid, username });
    }

    /**
     * Returns this account's active contact (isDelete '1') with that name. The result is never
     * null: when nothing matches or an error occurs, a fresh ImContact with unset fields is
     * returned. With several rows, the one read last wins.
     */
    public synchronized ImContact getContact(String agentname) {
        ImContact list = new ImContact();
        Cursor cursor = null;
        String sql = "select * from " + tableContact
                + " where username=? and isDelete='1' and name=?";
        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { username, agentname });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list = contact;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns contact rows for every owner account and every isDelete value, in SQLite's order;
     * not synchronized.
     */
    public ArrayList<ImContact> getAll() {
        ArrayList<ImContact> list = new ArrayList<ImContact>();
        Cursor cursor = null;
        String sql = "select * from " + tableContact;
        try {
            cursor = mDBManager.open().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Like getContact, but it ignores isDelete and returns null when no row matches, so it also
     * finds rows that getContact skips.
     */
    public synchronized ImContact getAllContact(String agentname) {
        ImContact list = null;
        Cursor cursor = null;
        String sql = "select * from " + tableContact + " where username=? and name=?";
        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { username, agentname });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImContact contact = new ImContact();
                    contact._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    contact.name = cursor.getString(cursor.getColumnIndex("name"));
                    contact.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    contact.potrait = cursor.getString(cursor.getColumnIndex("potrait"));
                    contact.online = cursor.getString(cursor.getColumnIndex("online"));
                    contact.isdelete = cursor.getString(cursor.getColumnIndex("isDelete"));
                    contact.contact_group_id = cursor.getString(cursor
                            .getColumnIndex("Contact_group_id"));
                    contact.agentid = cursor.getString(cursor.getColumnIndex("agentid"));
                    contact.imusername = cursor.getString(cursor.getColumnIndex("imusername"));
                    contact.username = cursor.getString(cursor.getColumnIndex("username"));
                    contact.usertype = cursor.getString(cursor.getColumnIndex("usertype"));
                    contact.SolvivoId = cursor.getString(cursor.getColumnIndex("SolvivoId"));
                    contact.SolvivoName = cursor.getString(cursor.getColumnIndex("SolvivoName"));
                    contact.LogoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                    contact.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
                    contact.OrgName = cursor.getString(cursor.getColumnIndex("OrgName"));
                    contact.Phone = cursor.getString(cursor.getColumnIndex("Phone"));
                    contact.TrueName = cursor.getString(cursor.getColumnIndex("TrueName"));
                    contact.Introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    contact.RemarksName = cursor.getString(cursor.getColumnIndex("RemarksName"));
                    contact.isStar = cursor.getString(cursor.getColumnIndex("isStar"));
                    list = contact;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // 在线状态
    public synchronized void updateOnLineState(String state, String agentid) {
        // Sets the online column of this account's contact whose name equals agentid. Errors
        // propagate.
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableContact
                + " set online = ? where name = ? and username = ?", new Object[] { state,
                agentid, username });
    }

    /**
     * Writes the first argument into the Count column of this account's group whose serverid
     * equals id. For example, updateChatGroupCount("3", "g1") sets Count to "3" for group g1.
     * Errors propagate.
     */
    public synchronized void updateChatGroupCount(String name, String id) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableChatGroup
                + " set Count = ? where serverid = ? and username=?", new Object[] { name, id,
                username });
    }

    // 根据联系人名字获取备注名
    public synchronized String getRemarkname(String name) {
        // Returns the RemarksName of this account's contact with that name, for any isDelete value
        // and group, or null when none exists. insertContact and updateGroupMember use it to keep
        // an existing remark. With duplicate rows, the one read last wins.
        ImContact list = new ImContact();
        Cursor cursor = null;
        String remarkname = null;
        String sql = "select * from " + tableContact + " where username=? and name=?";
        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { username, name });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    remarkname = cursor.getString(cursor.getColumnIndex("RemarksName"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return remarkname;
    }

    // 根据用户名和群ID 找在群里的备注
    public synchronized String getGroupMemRemark(ImChatGroupMember member) {
        // Returns the stored RemarksName of a member in one group for this account, or null.
        // insertChatGroupMember uses it to carry over the remark of an earlier row.
        Cursor cursor = null;
        String remarkname = null;
        String sql = "select * from " + tableChatGroupMember + " WHERE Chat_group_id=? and name=? and username=?";
        try {
            cursor = mDBManager.open().rawQuery(sql, new String[]{member.chat_group_id, member.name, username});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    remarkname = cursor.getString(cursor.getColumnIndex("RemarksName"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return remarkname;
    }

    // 修改群聊名称
    public synchronized void updateQunName(String name, String id) {
        // Renames a group by serverid for every owner account on the device, because the where
        // clause has no username filter.
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableChatGroup + " set name = ? where serverid = ?", new Object[] {
                name, id });
    }

    /**
     * Sets notifyState of this account's group with that serverid. Errors propagate.
     */
    public synchronized void updateQunState(String state, String id) {
        SQLiteDatabase db = mDBManager.open();
        String  sql = "update " + tableChatGroup + " set notifyState = ? where serverid = ? and username='" + username
                + "'";
        db.execSQL(sql, new Object[] { state, id });
    }

    /**
     * Replaces a member row: deletes this member's rows in the group for this account, then
     * inserts the object. Unlike insertChatGroupMember, it does no remark lookup, so a null
     * RemarksName is stored as null and an earlier remark is not carried over. RemarksName is read
     * before the delete and assigned back after it.
     */
    public synchronized void insertChatGroupMember_ZX(ImChatGroupMember chatgropumember) {
        try {
            String tempstr = chatgropumember.RemarksName;
            daleteChatGroupMember(chatgropumember);
            chatgropumember.RemarksName = tempstr;
            SQLiteDatabase db = mDBManager.open();
            db.execSQL("INSERT INTO "
                    + tableChatGroupMember
                    + "(Contact_id,Chat_group_id,name,nickname,online,company,tel,district,comarea,city,Chat_group_name,"
                    + "Chat_group_name_card,Chat_group_potrait,username,joinTime,jobskill,interest,motto,imusername,usertype,SolvivoId,SolvivoName,LogoUrl,CityName,OrgName,Phone,TrueName,Introduction,RemarksName,role)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { chatgropumember.contact_id, chatgropumember.chat_group_id,
                            chatgropumember.name, chatgropumember.nickname, chatgropumember.online,
                            chatgropumember.company, chatgropumember.tel, chatgropumember.district,
                            chatgropumember.comarea, chatgropumember.city,
                            chatgropumember.chat_group_name,
                            chatgropumember.chat_group_name_card,
                            chatgropumember.chat_group_potrait, username,
                            chatgropumember.joinTime, chatgropumember.jobskill,
                            chatgropumember.interest, chatgropumember.motto,
                            chatgropumember.imusername, chatgropumember.usertype,
                            chatgropumember.SolvivoId, chatgropumember.SolvivoName,
                            chatgropumember.LogoUrl, chatgropumember.CityName,
                            chatgropumember.OrgName, chatgropumember.Phone,
                            chatgropumember.TrueName, chatgropumember.Introduction,
                            chatgropumember.RemarksName, chatgropumember.role });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Sets the remark of this account's contact whose name equals agentid. Errors propagate.
     */
    public synchronized void updateImContactRemarksName(String remarksName, String agentid) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableContact + " set RemarksName = ? where name = ? and username = ?",
                new Object[] { remarksName, agentid, username });
    }
    
    /**
     * Sets isStar, bound as an int, for this account's contact whose name equals agentid.
     * isStarContact later compares this column with "1".
     */
    public synchronized void updateImContactStarMark(int isStar, String agentid) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableContact + " set isStar = ? where name = ? and username = ?",
                new Object[] { isStar, agentid, username });
    }

    /**
     * Sets the remark on every member row with that name for this account, across all groups
     * rather than one.
     */
    public synchronized void updateGroupMemberRemarksName(String remarksName, String agentid) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableChatGroupMember
                + " set RemarksName = ? where name = ? and username = ?", new Object[] {
                remarksName, agentid, username });
    }

    /**
     * Returns the display name of chat.tousername from this account's member rows across all
     * groups: name card, else nickname, else TrueName. Each row recomputes the value, so the row
     * read last decides. For example, a last row with an empty card and nickname "nick1" gives
     * "nick1". Returns null when no row matches or an error occurs.
     */
    public synchronized String getNickNameforchatGroup(IMChat chat) {
        String chat_group_name_card = null;
        Cursor cursor = null;
        try {

            String sql = "select nickname,TrueName,chat_group_name_card from im_chatgroup_member where username=? and name=?";
            try {
                cursor = mDBManager.open().rawQuery(sql, new String[] { username, chat.tousername });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        chat_group_name_card = cursor.getString(cursor
                                .getColumnIndex("chat_group_name_card"));

                        if (chat_group_name_card == null || "".equals(chat_group_name_card)) {
                            chat_group_name_card = cursor.getString(cursor.getColumnIndex("nickname"));
                        }

                        if (chat_group_name_card == null || "".equals(chat_group_name_card)) {
                            chat_group_name_card = cursor.getString(cursor.getColumnIndex("TrueName"));
                        }
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return chat_group_name_card;
    }

    /**
     * USAGE : 修改群信息
     * @param group
     */
    public synchronized void updateChatGroup(ImChatGroup group){
        // Overwrites name, group_manager, potrait, description, notifyState and role of this
        // account's group with the object's values, nulls included. Count and num_member keep
        // their stored values. Errors propagate.
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableChatGroup + " set name = ?, group_manager = ? , potrait = ? , description = ? ,notifyState = ?,role = ?  where serverid = ? and username = ?",
                new Object[] {group.name, group.grouphost_agentid, group.potrait, group.description, group.notifyState,group.role, group.serverid, username });
    }

    /**
     * 获取所有最近联系人（坐席 ）
     */
    public synchronized List<SolviVoIMTempContact> getAllImRecentContact() {
        // Lists this account's recent contacts, matched on the imuserName column. It then overlays
        // logoUrl and remark from the im_contact row whose imusername equals the recent contact's
        // userName. Entries without such a row keep their stored values, while a matching row with
        // null values replaces them with null. contactGroupName is not read here, unlike in
        // getImRecentContact.
        List<SolviVoIMTempContact> list = new ArrayList<SolviVoIMTempContact>();
        Cursor cursor = null;
        try {
            cursor = mDBManager.open().rawQuery(
                    "select * from SolviVoIMTempContact where SolviVoIMTempContact.imuserName = ? ",
                    new String[] { username });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SolviVoIMTempContact bean = new SolviVoIMTempContact();
                    bean.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    bean.logoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
                    bean.remark = cursor.getString(cursor.getColumnIndex("remark"));
                    bean.userName = cursor.getString(cursor.getColumnIndex("userName"));
                    bean.imuserName = cursor.getString(cursor.getColumnIndex("imuserName"));
                    bean.timestamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //查询头像
        try {
            // Runs one query per recent contact. A failure ends the overlay pass, and later
            // entries keep their stored values.
            for (SolviVoIMTempContact solviVoIMTempContact : list) {
                cursor = mDBManager.open().rawQuery(
                        "select LogoUrl,RemarksName from im_contact where im_contact.imusername=? and im_contact.username = ?",
                        new String[] { solviVoIMTempContact.userName, username });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String logoUrl = cursor.getString(cursor.getColumnIndex("LogoUrl"));
                        solviVoIMTempContact.logoUrl=logoUrl;
                        String remark = cursor.getString(cursor.getColumnIndex("RemarksName"));
                        solviVoIMTempContact.remark = remark;
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return list;
    }

    /**
     * USAGE: 查询一个最近联系人
     * 
     * @param peerName
     */
    public synchronized SolviVoIMTempContact getImRecentContact(String peerName) {

        // Returns this account's recent-contact row for peerName, or null when none exists.
        // insertSolviVoIMTempContact does not deduplicate, so when several rows exist the one read
        // last wins. No im_contact overlay is applied.
        Cursor cursor = null;
        SolviVoIMTempContact temp = null;
        String sql = "select * from SolviVoIMTempContact where imuserName=? and userName=?";
        try {
            cursor = mDBManager.open().rawQuery(sql, new String[] { username, peerName });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    temp = new SolviVoIMTempContact();
                    temp.contactGroupName = cursor.getString(cursor.getColumnIndex("contactGroupName"));
                    temp.logoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
                    temp.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    temp.remark = cursor.getString(cursor.getColumnIndex("remark"));
                    temp.userName = cursor.getString(cursor.getColumnIndex("userName"));
                    temp.imuserName = cursor.getString(cursor.getColumnIndex("imuserName"));
                    temp.timestamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return temp;
    }

    /**
     * Overwrites nickname, SolvivoId, SolvivoName and LogoUrl of the contact named contact.name,
     * for the account from ChatInit, writing nulls as given. Errors propagate.
     */
    public synchronized void updateImContactInfos(ImContact contact) {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("update " + tableContact + " set nickname = ?,SolvivoId = ?,SolvivoName = ?,LogoUrl = ?  where name = ? and username = ?", new Object[] { contact.nickname,
                contact.SolvivoId, contact.SolvivoName, contact.LogoUrl, contact.name, ChatInit.getImusername() });
    }

    /**
     * Updates six profile columns every time, and nickname and LogoUrl only when non-empty, so a
     * blank value there keeps the stored one. The argument list must match the placeholders in
     * order: the six fixed values, then the optional values in the order appended, then name and
     * account. For example, nickname "n1" with an empty LogoUrl gives a SET clause ending in
     * ",nickname = ?" and nine arguments.
     */
    public synchronized void updateImContactInfos2(ImContact contact) {
        StringBuffer sb = new StringBuffer();
        List<Object> args = new ArrayList<Object>();
        args.add(contact.SolvivoId);
        args.add(contact.SolvivoName);
        args.add(contact.CityName);
        args.add(contact.OrgName);
        args.add(contact.Phone);
        args.add(contact.Introduction);
        if (!IMStringUtils.isNullOrEmpty(contact.nickname)) {
            sb.append(",nickname = ?");
            args.add(contact.nickname);
        }
        if (!IMStringUtils.isNullOrEmpty(contact.LogoUrl)) {
            sb.append(",LogoUrl = ?");
            args.add(contact.LogoUrl);
        }
        args.add(contact.name);
        args.add(ChatInit.getImusername());
        String sql = "update " + tableContact + " set SolvivoId = ?,SolvivoName = ?,CityName = ?,OrgName = ?,Phone = ?,Introduction = ?" + sb.toString()
                + " where name = ? and username = ?";
        SQLiteDatabase db = mDBManager.open();
        db.execSQL(sql, args.toArray());
    }

    /**
     * Deletes every row of the recent-contact table, for all owner accounts, not just this one.
     * Errors propagate.
     */
    public synchronized void deleteAllRecentContact() {
        SQLiteDatabase db = mDBManager.open();
        db.execSQL("DELETE FROM " + tableSolviVoIMTempContact + "");
    }

}
