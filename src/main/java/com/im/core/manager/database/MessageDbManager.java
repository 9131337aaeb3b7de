package com.im.core.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.NoticeConfigureInfo;
import com.im.core.entity.ReceiptInfo;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.log.JsonLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息数据库管理器
 */

public class MessageDbManager {
    private IMDatabaseManager dbManager;

    public final static String TABLE_MESSAGE = "message";
    public final static String TABLE_CHAT = "chat";
    public final static String TABLE_GROUP = "imgroup";


    /**
     * Without a logged-in user name, dbManager stays null and every method returns early with its
     * empty or default result. Colons in the name are replaced with underscores before it is
     * passed to getInstance.
     */
    public MessageDbManager(Context context) {
        if (IMStringUtils.isNullOrEmpty(ChatInit.getImusername()))
            dbManager = null;
        else
            dbManager = IMDatabaseManager.getInstance(context, ChatInit.getImusername().replaceAll(":", "_"));
    }


    /**
     * Draft messages (isdraft == 1) are never written to the message table. If the message insert
     * returns -1, the chat row is left untouched. The chat row is only changed when
     * updateChatTable is true.
     */
    public synchronized void insertToIM(IMChat imChat, boolean updateChatTable, boolean insertMessageTable) {
        if (null == dbManager) return;
        long insertRes;
        if (insertMessageTable) {
            if (1 != imChat.isdraft) {
                insertRes = insertMessage(imChat);
                JsonLogUtils.writeMessageDataBaseLog("insert message " + imChat.messagekey + " result =" + insertRes);
                if (-1 == insertRes) return;
            }
        }
        if (!updateChatTable) return;

        // The chat table holds at most one row per user_key as far as this method is concerned: it
        // is read here and then either updated by user_key or inserted.
        IMChat oriChat = getTableChatByKey(imChat.user_key);

        int isAtMe = imChat.isAtMe;
        // The at-me flag only grows here. Once 1, it stays 1 until updateState or
        // getUnreadCountFromMessageAndSetRead resets it.
        if (null != oriChat) isAtMe = Math.max(imChat.isAtMe, oriChat.isAtMe);

        String state = null;
        // Recent-history messages never mark the chat unread. Otherwise an existing unread count
        // forces state "1", whatever state the incoming message carries.
        if (1 != imChat.isRecentHistory) {
            if (null != oriChat && oriChat.newcount > 0)
                state = "1";
            else state = imChat.state;
        } else state = "0";

        int oldCount = 0;

        if (null != oriChat)
            oldCount = oriChat.newcount;

        // Unread is added only when state is "1". Example: stored newcount 3, incoming newcount 1,
        // state "1" gives 4. For recent history, state is "0" and the stored 3 is kept unchanged.
        int newCount = oldCount + ("1".equals(state) ? imChat.newcount : 0);

        int updateRes;

        // An existing row for a different message is updated in place. No row, or the same message
        // seen again (sameChat), goes to insertChat.
        if (null != oriChat && !sameChat(oriChat, imChat)) {
            // 数据库中为草稿消息，且将要保存的消息不为草稿消息，更新数据库中的记录
            if (1 == oriChat.isdraft && 1 != imChat.isdraft) {
                oriChat.state = state;
                oriChat.newcount = newCount;
                updateRes = updateChat(oriChat);
                JsonLogUtils.writeMessageDataBaseLog("update chat " + imChat.messagekey + " state=" + state + " newCount=" + newCount + " result =" + updateRes);
            } else if (IMCoreUtils.compareMessageTime(oriChat.messagetime, imChat.messagetime) >= 0) {
                oriChat.isAtMe = isAtMe;
                oriChat.state = state;
                oriChat.newcount = newCount;
                updateRes = updateChat(oriChat);
                JsonLogUtils.writeMessageDataBaseLog("update chat " + imChat.messagekey + " state=" + state + " newCount=" + newCount + " result =" + updateRes);
            } else {
                imChat.isAtMe = isAtMe;
                imChat.state = state;
                imChat.newcount = newCount;
                updateRes = updateChat(imChat);
                JsonLogUtils.writeMessageDataBaseLog("update chat " + imChat.messagekey + " state=" + state + " newCount=" + newCount + " result =" + updateRes);
            }
        }
        // 数据库中无数据或为同一条消息,插入
        else {
            imChat.isAtMe = isAtMe;
            imChat.state = state;
            imChat.newcount = newCount;
            insertRes = insertChat(imChat);
            JsonLogUtils.writeMessageDataBaseLog("insert chat " + imChat.messagekey + " state=" + state + " newCount=" + newCount + " result =" + insertRes);
        }
    }

    /**
     * Matches on messagekey first, then on messageid. A null or empty value on the stored side
     * never matches, so two chats that both lack keys count as different.
     */
    private boolean sameChat(IMChat oriChat, IMChat newChat) {
        if (
                !IMStringUtils.isNullOrEmpty(oriChat.messagekey) &&
                        oriChat.messagekey.equals(newChat.messagekey)
        )
            return true;

        if (
                !IMStringUtils.isNullOrEmpty(oriChat.messageid) &&
                        oriChat.messageid.equals(newChat.messageid)
        )
            return true;
        return false;
    }

    /**
     * 更新字段
     *
     * @param userkey
     * @param values
     * @return
     */
    public synchronized int updateChatCustomInfo(String userkey, ContentValues values) {
        // Returns rows updated, or -1 when there is no database or the update throws.
        int result = -1;
        SQLiteDatabase db = null;
        try {
            String where = "user_key = ?";
            String[] whereParams = new String[]{userkey};
            db = getSQLiteDatabase();
            if (db == null)
                return -1;
            result = db.update(TABLE_CHAT, values, where, whereParams);
        } catch (Exception e) {

        }
        return result;
    }

    public synchronized void updateState(String userkey) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) return;
        try {
            // The three statements run without a transaction, so a failure in a later one leaves
            // the earlier ones applied. Incoming messages (isComMsg=1) also get chatreadstate 1.
            String updateChat = "update chat set state='0',newcount=0 ,isAtMe=0 where user_key=? ";
            db.execSQL(updateChat, new Object[]{userkey});

            String updateMessage = "update message set unReadState=0,isAtMe=0 where user_key=?";
            db.execSQL(updateMessage, new Object[]{userkey});

            updateMessage = "update message set chatreadstate=1 where user_key=? and isComMsg=1";
            db.execSQL(updateMessage, new Object[]{userkey});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateStateUnreade(String userkey) {
        updateStateUnreade(userkey, "1");
    }

    /**
     * count is bound as text. The one-argument overload passes "1".
     */
    public synchronized void updateStateUnreade(String userkey, String count) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) return;
        String updateChat = "update chat set state='1',newcount=? where user_key=?";
        try {
            db.execSQL(updateChat, new Object[]{count, userkey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新聊天已读状态
     *
     * @param usekey
     * @param messageId
     * @param messageKey
     */
    public synchronized void updateChatReadState(String usekey, String messageId, String messageKey) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null)
            return;
        if (IMStringUtils.isNullOrEmpty(usekey))
            return;
        try {
            Cursor cursor = null;
            String messagetime = null;
            String flag = null;
            int messageKeyId = -1;


            // The row is looked up by peer (sendto) and by id, by key, or by either. With neither
            // given, no lookup runs and the else branch marks every message to the peer.
            if (!IMStringUtils.isNullOrEmpty(messageKey) && !IMStringUtils.isNullOrEmpty(messageId)) {
                String sql = "select _id , messagetime,falg from " + TABLE_MESSAGE + " where sendto = ? and (messageid = ? or messagekey = ?)";
                cursor = db.rawQuery(sql, new String[]{usekey, messageId, messageKey});
            } else if (!IMStringUtils.isNullOrEmpty(messageKey)) {
                String sql = "select _id , messagetime,falg  from " + TABLE_MESSAGE + " where sendto = ? and messagekey = ?";
                cursor = db.rawQuery(sql, new String[]{usekey, messageKey});
            } else if (!IMStringUtils.isNullOrEmpty(messageId)) {
                String sql = "select _id , messagetime,falg  from " + TABLE_MESSAGE + " where sendto = ? and messageid = ?";
                cursor = db.rawQuery(sql, new String[]{usekey, messageId});
            }

            if (cursor != null && cursor.moveToFirst()) {
                messagetime = cursor.getString(cursor.getColumnIndex("messagetime"));
                flag = cursor.getString(cursor.getColumnIndex("falg"));
                messageKeyId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            ContentValues cv = new ContentValues();
            cv.put("chatreadstate", "1");

            // Messages to the peer up to the found message's time are marked chatreadstate 1, and
            // that message itself gets falg "1". Without a match, all messages to the peer are
            // marked.
            if (messageKeyId > 0 && !IMStringUtils.isNullOrEmpty(messagetime)) {
                String where = "sendto=? and messagetime<=? and chatreadstate='0'";
                String[] whereParams = new String[]{usekey, messagetime};

                db.update(TABLE_MESSAGE, cv, where, whereParams);

                if (!"1".equals(flag)) {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("falg", "1");

                    String where1 = "_id = ?";
                    String[] whereParams1 = new String[]{String.valueOf(messageKeyId)};
                    db.update(TABLE_MESSAGE, cv1, where1, whereParams1);
                }
            } else {
                String where = "sendto=? and chatreadstate='0'";
                String[] whereParams = new String[]{usekey};

                db.update(TABLE_MESSAGE, cv, where, whereParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新指定列
     *
     * @param messageKey
     * @param column
     */
    public synchronized void updateColum(String messageKey, String column, String newValue) {
        updateColum(messageKey, new String[]{column}, new String[]{newValue}, 3);
    }

    /**
     * type 1 updates the message table, 2 the chat table, 3 both. Any other value does nothing.
     */
    public synchronized void updateColum(String messageKey, String[] column, String[] newValue, int type) {
        switch (type) {
            case 1: {
                updateColum(TABLE_MESSAGE, messageKey, column, newValue);
                break;
            }
            case 2: {
                updateColum(TABLE_CHAT, messageKey, column, newValue);
                break;
            }
            case 3: {
                updateColum(TABLE_MESSAGE, messageKey, column, newValue);
                updateColum(TABLE_CHAT, messageKey, column, newValue);
                break;
            }
            default:
                break;
        }
    }

    private synchronized void updateColum(String type, String messageKey, String[] column, String[] newValue) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null)
            return;
        try {
            ContentValues cv = new ContentValues();
            // column and newValue are parallel arrays. A shorter newValue throws here, before any
            // update runs, and nothing is written.
            for (int i = 0; i < column.length; i++)
                cv.put(column[i], newValue[i]);
            String where = "messageKey = ? ";
            String[] whereParams = new String[]{messageKey};
            db.update(type, cv, where, whereParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新消息信息
     *
     * @param imChat
     */
    public synchronized void updateChatWithMessageKey(IMChat imChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null)
            return;

        try {
            // true selects chat-table columns, matching how insert passes
            // tableName.equals(TABLE_CHAT).
            ContentValues cv = UtilsMessageDb.updateChat(imChat, true);
            String where = "messagekey = ? ";
            String[] whereParams = new String[]{imChat.messagekey};
            db.update(TABLE_CHAT, cv, where, whereParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void updateMessageWithMessageKey(IMChat imChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null)
            return;

        try {
            ContentValues cv = UtilsMessageDb.updateChat(imChat, false);
            String where = "messagekey = ? ";
            String[] whereParams = new String[]{imChat.messagekey};
            db.update(TABLE_MESSAGE, cv, where, whereParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新所有发送中的消息为失败
     */
    public synchronized void updateAllSendingMessageFailed() {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) {
            return;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("falg", "2");
            // Every message whose falg is not "1" becomes "2", including rows already at "2". Rows
            // with a NULL falg are not matched, because a comparison with NULL is never true in
            // SQL.
            String where = "falg != ? ";
            String[] whereParams = new String[]{"1"};
            db.update(TABLE_MESSAGE, cv, where, whereParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<IMChat> getCommandChatMessage(String userKey){
        String sql = "select * from message where command in ('img','group_img','video','group_video') and user_key = ? order by messagetime";
        ArrayList<IMChat> list = queryChatList(sql, new String[]{userKey}, false);
        // Returns null, not an empty list, when nothing matches.
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * 查询指定的消息
     *
     * @param messageKey
     * @return
     */
    public synchronized IMChat getMessageByMK(String messageKey) {
        String sql = "select * from message where messageKey = ?";
        ArrayList<IMChat> list = queryChatList(sql, new String[]{messageKey}, false);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 查询指定的聊天
     *
     * @param messageKey
     * @return
     */
    public synchronized IMChat getChatByMK(String messageKey) {
        String sql = "select * from chat where messageKey = ?";
        ArrayList<IMChat> list = queryChatList(sql, new String[]{messageKey}, true);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * 更新消息为发送成功
     *
     * @param receiptInfo
     */
    public synchronized void updateSendSecess(ReceiptInfo receiptInfo) {
        // Both tables get falg "1" and the receipt's messagetime, matched by messagekey.
        updateColum(TABLE_MESSAGE, receiptInfo.messagekey, new String[]{"falg", "messagetime"}, new String[]{"1", receiptInfo.messagetime});
        updateColum(TABLE_CHAT, receiptInfo.messagekey, new String[]{"falg", "messagetime"}, new String[]{"1", receiptInfo.messagetime});
    }


    /**
     * 更新消息发送状态
     *
     * @param messageKey
     * @param state
     */
    public synchronized void upddateSendState(String messageKey, String state) {
        updateColum(TABLE_MESSAGE, messageKey, new String[]{"falg"}, new String[]{state});
    }

    /**
     * 是否是失败消息
     *
     * @param messageKey
     * @return
     */
    public synchronized boolean isFail(String messageKey) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null)
            return false;

        Cursor cursor = null;
        int count = 0;
        try {
            // Counts rows with this key whose falg is not "1". A key with no row gives false.
            String sql = "select count(*) from " + TABLE_MESSAGE + " where messagekey=?  and falg!=?";
            cursor = db.rawQuery(sql, new String[]{
                    messageKey, "1"
            });

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null
                    && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Side effect: a match is also stored as falg "2".
        if (count > 0) {
            upddateSendState(messageKey, "2");
            return true;
        } else {
            return false;
        }
    }

    public synchronized long getALLNewCountContact() {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        long count = 0;
        try {

            // Sums unread counts of single and group chats in state 1. A chat with an empty
            // houseid always counts. One whose houseid matches a group with attribute 0 never
            // does. With no matching row, the SQL sum is NULL.
            String querySql = "select sum(newcount) as total from " + TABLE_CHAT + " where state=1"     //未读
                    + " and (houseid is null or houseid=''"
                    + " or houseid not in (select groupid from " + TABLE_GROUP + " where attribute=0))"
                    + " and (chattype='singlechat' or chattype='groupchat')";

            cursor = db.rawQuery(querySql, null);
            if (cursor.moveToFirst()) {
                count = cursor.getLong(cursor.getColumnIndex("total"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 拿到对应的id
     *
     * @return
     */

    public synchronized String getLastMessageId(String chatType, String chatInstuctionType, String houseId, String meetingId) {

        // Arguments are added in the same order as the placeholders below. An empty houseId or
        // meetingId drops that filter instead of matching an empty value.
        List<String> args = new ArrayList<String>();
        args.add(chatType);
        args.add(chatInstuctionType);
        if (!IMStringUtils.isNullOrEmpty(houseId))
            args.add(houseId);
        if (!IMStringUtils.isNullOrEmpty(meetingId))
            args.add(meetingId);
        String sql = "select messageid from " + TABLE_MESSAGE + " where chattype=? and chatinstructiontype=?"
                + (IMStringUtils.isNullOrEmpty(houseId) ? "" : " and houseid=?")
                + (IMStringUtils.isNullOrEmpty(meetingId) ? "" : " and meetingid=?")
                + " order by messagetime desc limit 1";
        return getLastMessageId(sql, args.toArray(new String[0]));

    }


    private synchronized String getLastMessageId(String sql) {
        return getLastMessageId(sql, null);
    }

    private synchronized String getLastMessageId(String sql, String[] args) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null)
            return null;

        Cursor cursor = null;
        String messageId = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                messageId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return messageId;
    }


    /**
     * 查询chat表中是否没有对应的接收消息记录
     */
    public synchronized boolean isResponsed(String customerServiceTouristName, String user_key) {
        // Returns true when the chat table has no incoming row from that sender to user_key.
        String sql = "select * from chat where form =? and sendto = ? and isComMsg = '1'";
        ArrayList<IMChat> list = queryChatList(sql, new String[]{customerServiceTouristName, user_key}, true);
        if (list.size() < 1) {
            return true;
        }
        return false;
    }

    /**
     * 获取消息记录
     *
     * @param number 已经查询到的条数：获取这么多条之后的
     * @return
     */
    public synchronized ArrayList<IMChat> getMessageList(String userKey, int number) {
        // Pages are 20 rows, skipping the newest number rows, then reordered oldest first.
        // Example: number 20 returns the 21st to 40th newest. _id breaks ties between equal
        // messagetime values so page edges stay stable.
        String sql = "select * from  (" + UtilsMessageDb.getFromTableWithContacts(TABLE_MESSAGE) + " where  user_key= ? order by messagetime desc,_id desc limit 20 offset " + number + ") order by messagetime asc,_id asc";
        return queryMessageList(sql, new String[]{userKey}, false);
    }

    /**
     * 获取所有的消息记录
     *
     * @param userKey
     * @param startTime
     * @return
     */
    public synchronized ArrayList<IMChat> getSearchChatAllList(String userKey, String startTime) {
        int number = 0;
        String sql = UtilsMessageDb.getFromTableWithContacts(TABLE_MESSAGE) + " where  user_key=? " +
                "and messagetime >= ? order by messagetime asc";

        // Everything from startTime on, oldest first.
        ArrayList<IMChat> imChatList = queryMessageList(sql, new String[]{userKey, startTime}, false);
        // Fewer than 20 hits are padded with older history up to 20 rows. Example: 5 hits fetch
        // the 15 newest rows after skipping 5, prepended in ascending order. The offset assumes
        // the hits are the newest rows.
        if (imChatList.size() < 20) {
            number += imChatList.size();
            sql = "select * from  (" +
                    UtilsMessageDb.getFromTableWithContacts(TABLE_MESSAGE) + " where  user_key=? order by messagetime desc limit " + (20 - number) +
                    " offset " + number + ") order by messagetime asc";
            ArrayList<IMChat> list = queryMessageList(sql, new String[]{userKey}, false);
            imChatList.addAll(0, list);
        }
        return imChatList;
    }

    /**
     * 获取当前的未读消息
     * @param userKey
     * @return
     */
    public synchronized ArrayList<IMChat> getUnreadChatAllList(String userKey) {
        String sql = "select * from  (" + UtilsMessageDb.getFromTableWithContacts(TABLE_MESSAGE) + " where  user_key= ? and unReadState = 1 order by messagetime desc,_id desc ) order by messagetime asc,_id asc";
        return queryMessageList(sql, new String[]{userKey}, false);
    }

    /**
     * 计算未读数，并且消除未读
     *
     * @param userKey
     * @param readedMessageId
     */
    public synchronized void getUnreadCountFromMessageAndSetRead(String userKey, String readedMessageId, boolean atMe) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return;
        int mCount = 0;
        int isAtMe = 0;
        try {
            // Both sides are cast to integers, so message ids compare numerically rather than as
            // text. Example: unread ids 101, 102 and 103 with readedMessageId 102 leave only 103
            // unread.
            String updateMessage = "update message set unReadState=0 where user_key=? and cast(messageid AS BIGINT)<=cast(? AS BIGINT) and unReadState = 1";

            db.execSQL(updateMessage, new Object[]{userKey, readedMessageId});
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor cursor = null;
        try {
            // The count is taken after the update above, so it only includes messages still
            // unread.
            String sql = "select count(*) as mcount from message where user_key=? and unReadState = 1";

            cursor = db.rawQuery(sql, new String[]{userKey});

            if (cursor.moveToFirst()) {
                mCount = cursor.getInt(cursor.getColumnIndex("mcount"));
                // The LIKE filters only narrow the candidates. IMCoreUtils.isAtMe decides, and the
                // scan stops at the first hit.
                if (atMe) {
                    String where_atme = "msgContent like '%atlist%@all%' or msgContent like ? ";
                    String sql2 = "select * from message where user_key=? and (" + where_atme + ") and unReadState = 1";
                    try {
                        cursor = db.rawQuery(sql2, new String[]{userKey, "%atlist%" + ChatInit.getImusername() + "%"});
                        while (cursor.moveToNext()) {
                            IMChat imChat = UtilsMessageDb.readZxChat(cursor, false);
                            if (null != imChat) {
                                if (IMCoreUtils.isAtMe(imChat)) {
                                    isAtMe = 1;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The chat row is rewritten from the message table. With atMe false, isAtMe is
                // reset to 0 even if it was set before. Example: one message left unread gives
                // state "1" and newcount 1.
                String updateChat = "update chat set state=?,newcount=? ,isAtMe=? where user_key=? ";
                try {
                    db.execSQL(updateChat, new Object[]{mCount > 0 ? "1" : "0", mCount > 0 ? mCount : 0, isAtMe, userKey});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    public synchronized ArrayList<IMChat> searchLocalChatRecordWithUserkey(String key, String user_key) {
        String sql;
        sql = UtilsMessageDb.getFromTableWithContacts(TABLE_MESSAGE) + " where command in (" + "'chat'" + "," + "'group_chat'" + ") and message like ? and user_key = ? order by messagetime desc";
        return queryMessageList(sql, new String[]{"%" + key + "%", user_key}, false);
    }

    /**
     * isParamChat is passed to readZxChat; the chat-table queries pass true.
     */
    private synchronized ArrayList<IMChat> queryMessageList(String sql, String[] args, boolean isParamChat) {
        ArrayList<IMChat> chats = new ArrayList<IMChat>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return chats;
        Cursor cursor = null;

        try {
            ContactsDbManager contactsDbManager;
            contactsDbManager = IMManager.getInstance().getContactsDbManager();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                IMChat tempChat = UtilsMessageDb.readZxChat(cursor, isParamChat);
                if (
                        null != tempChat &&
                                IMManager.getInstance().isLegalChat(tempChat)
                ) {
                    // The member lookup key is form, or businessid|form when both businessid and
                    // businesstype are set. Only a non-empty card name is copied.
                    if (!IMStringUtils.isNullOrEmpty(tempChat.groupid)) {
                        String chatUserKey = tempChat.form;
                        if (!IMStringUtils.isNullOrEmpty(tempChat.businessid) && !IMStringUtils.isNullOrEmpty(tempChat.businesstype))
                            chatUserKey = tempChat.businessid + "|" + tempChat.form;
                        ContactsGroup contactsGroup = contactsDbManager.queryChatGroupMember(tempChat.groupid, chatUserKey);
                        if (null != contactsGroup && !IMStringUtils.isNullOrEmpty(contactsGroup.cardname))
                            tempChat.dbCardName = contactsGroup.cardname;
                    }
                    chats.add(tempChat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return chats;
    }

    /**
     * 查询最后的消息
     *
     * @return
     */
    public synchronized ArrayList<IMChat> getLeate10() {
        String sql = "select * from " + TABLE_MESSAGE + " order  by  _id  desc limit 10 offset 0";
        return queryChatList(sql, null, false);
    }


    /**
     * 获取聊天列表
     *
     * @return
     */
    public synchronized ArrayList<IMChat> getChatList() {
        ArrayList<IMChat> chats = new ArrayList<IMChat>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) {
            return chats;
        }
        Cursor cursor = null;

        // The filter is appended as raw SQL after "where".
        String filterCondition = IMManager.getInstance().getChatListCustomFilterCondition();

        // Rows with issort set come first, then the newest.
        String sql = UtilsMessageDb.getFromTableWithContacts(TABLE_CHAT)
                + (IMStringUtils.isNullOrEmpty(filterCondition) ? "" : (" where " + filterCondition))
                + "order by issort desc , messagetime desc ";

        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                IMChat tempChat = UtilsMessageDb.readZxChat(cursor, true);
                if (null != tempChat) {
                    if (IMManager.getInstance().isLegalChat(tempChat)) {

                        if (!IMStringUtils.isNullOrEmpty(tempChat.groupid)) {
                            ContactsDbManager contactsDbManager = IMManager.getInstance().getContactsDbManager();
                            GroupInfo groupInfo = contactsDbManager.queryGroupInfo(tempChat.groupid);
                            tempChat.groupInfo = groupInfo;
                        }

                        if (!IMStringUtils.isNullOrEmpty(tempChat.businessid)) {
                            ContactsDbManager contactsDbManager = IMManager.getInstance().getContactsDbManager();
                            ChatBusinessInfo businessInfo = contactsDbManager.queryBusinessInfo(tempChat.businessid);
                            tempChat.businessInfo = businessInfo;
                        }

                        if ("notice".equals(tempChat.chattype)) {
                            NotificationStateDbManager listDb = IMManager.getInstance().getNotificationStateDbManager();
                            NoticeConfigureInfo noticeConfigureInfo = listDb.queryConfig(tempChat.form);
                            tempChat.noticeConfigureInfo = noticeConfigureInfo;
                        }

                        chats.add(tempChat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return chats;
    }


    /**
     * 获取所有的list集合
     *
     * @return
     */
    public synchronized HashMap<String, IMChat> getAllList() {
        // Keyed by user_key. If two rows share a key, the one read later (the older one in this
        // order) replaces the earlier.
        String sql = "select * from " + TABLE_CHAT + " order by issort desc , messagetime desc ";
        return queryChatMap(sql, null, true);
    }


    /**
     * 按关键字搜索本地聊天记录
     *
     * @param key
     * @return
     */
    public synchronized ArrayList<IMChat> searchLocalChatRecord(String key) {
        String sql;
        // Only chat and group_chat commands are searched. Percent and underscore in key act as
        // LIKE wildcards.
        sql = UtilsMessageDb.getFromTableWithContacts(TABLE_MESSAGE) + " where command in (" + "'chat'" + "," + "'group_chat'" + ") and message like ?"
                + "  order by messagetime desc";
        return queryMessageList(sql, new String[]{"%" + key + "%"}, false);

    }

    public synchronized void deleteListChat(String usekey) {
        // The chat row goes first, then all of its messages.
        deleteUserChat(usekey, TABLE_CHAT);
        deleteUserChat(usekey, TABLE_MESSAGE);
    }

    /**
     * 删除用户的聊天记录
     *
     * @param usekey
     * @param tableName message/chat
     */
    public synchronized void deleteUserChat(String usekey, String tableName) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) return;
        String where = "user_key=?";
        try {
            db.delete(tableName, where, new String[]{usekey});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除单条聊天
     *
     * @param fromChat
     * @return
     */
    public synchronized boolean deleteChat(IMChat fromChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) return false;

        try {
            // A null messagekey binds the text "null".
            db.delete(TABLE_MESSAGE, "messagekey=?", new String[]{String.valueOf(fromChat.messagekey)});
        } catch (Exception e) {
            return false;
        }

        //删除后的下一条消息
        IMChat next = getLastMessage(fromChat.user_key);

        if (null != next) {
            next.newcount = 0;   //删除消息后变成已读状态
            if (null != getTableChatByKey(fromChat.user_key))
                updateChat(next);
            else insertChat(next);
        } else deleteUserChat(fromChat.user_key, TABLE_CHAT);

        return true;
    }

    /**
     * 删除撤回的消息
     *
     * @param fromChat
     */
    public synchronized void deleteRecallChat(IMChat fromChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db) return;
        try {
            // Only the message row is removed; the chat row is left as it is.
            db.delete(TABLE_MESSAGE, "messagekey=?", new String[]{String.valueOf(fromChat.messagekey)});
        } catch (Exception e) {
        }
    }

    /**
     * 查找最后一条消息
     *
     * @param usekey
     * @return
     */
    public synchronized IMChat getLastMessage(String usekey) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        IMChat fromDbChat = null;
        try {
            String sql = "select *  from message where  user_key=? order by messagetime desc limit 1";
            cursor = db.rawQuery(sql, new String[]{usekey});
            if (cursor.moveToFirst()) {
                fromDbChat = UtilsMessageDb.readZxChat(cursor, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fromDbChat;
    }


    public synchronized void deleteDraftByKey(String usekey) {
        if (null == dbManager)
            return;

        // Replaces the chat row, draft included, with the newest stored message marked read, or
        // removes the row when there are no messages.
        IMChat lastMessage = getLastMessage(usekey);

        if (null != lastMessage) {
            lastMessage.newcount = 0;   //删除消息后变成已读状态
            if (null != getTableChatByKey(usekey))
                updateChat(lastMessage);
            else insertChat(lastMessage);
        } else deleteUserChat(usekey, TABLE_CHAT);

    }

    /**
     * 根据userkey查询草稿
     *
     * @param usekey
     * @return
     */
    public synchronized IMChat getDraftByKey(String usekey) {
        IMChat imChat = getTableChatByKey(usekey);
        // Null unless the stored row is a draft.
        if (null != imChat && 1 == imChat.isdraft) {
            return imChat;
        }
        return null;
    }

    /**
     * Rows that readZxChat returns as null or that isLegalChat rejects are skipped silently. An
     * empty list means no database, no match or an error.
     */
    public synchronized ArrayList<IMChat> queryChatList(String sql, String[] params, boolean isNew) {
        ArrayList<IMChat> chats = new ArrayList<IMChat>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return chats;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                IMChat tempChat = UtilsMessageDb.readZxChat(cursor, isNew);
                if (
                        null != tempChat &&
                                IMManager.getInstance().isLegalChat(tempChat)
                ) {
                    chats.add(tempChat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return chats;
    }

    private synchronized HashMap<String, IMChat> queryChatMap(String sql, String[] params, boolean isNew) {
        HashMap<String, IMChat> map = new HashMap<String, IMChat>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return map;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                IMChat tempChat = UtilsMessageDb.readZxChat(cursor, isNew);
                if (
                        null != tempChat &&
                                IMManager.getInstance().isLegalChat(tempChat)
                ) {
                    map.put(tempChat.user_key, tempChat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return map;
    }

    /**
     * 根据userkey查询chat表中的聊天
     *
     * @return
     */
    public synchronized IMChat getTableChatByKey(String usekey) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return null;
        }

        Cursor cursor = null;
        IMChat imChat = null;

        try {
            String sql = "select * from chat where user_key = ?";
            cursor = db.rawQuery(sql, new String[]{usekey});
            if (cursor.moveToFirst()) {
                imChat = UtilsMessageDb.readZxChat(cursor, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return imChat;
    }

    /**
     * 获取未读消息数
     *
     * @param usekey
     * @return
     */
    public synchronized Integer getNewCount(String usekey) {
        IMChat chat = getTableChatByKey(usekey);
        if (null != chat)
            return chat.newcount;
        // No chat row counts as 0 unread.
        return 0;
    }

    /**
     * 更新未读消息数量(同一通知下才会有一条状态)
     *
     * @param usekey
     * @param readCount
     */
    public synchronized void updateNoticeNewCount(String usekey, int readCount) {
        int newCount = getNewCount(usekey);
        // Example: 5 unread with 2 read leaves 3. Reading as many or more clears the chat and its
        // messages through updateState.
        if (newCount > readCount) {
            updateStateUnreade(usekey, String.valueOf(newCount - readCount));
        } else {
            updateState(usekey);
        }
    }


    public synchronized int updateChat(IMChat fromChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return -1;
        try {
            ContentValues cv = UtilsMessageDb.updateChat(fromChat, true);
            String where = "user_key = ? ";
            String[] whereParams = new String[]{fromChat.user_key};
            // Returns the number of rows updated by user_key, or -1 when there is no database or
            // the update throws.
            return db.update(TABLE_CHAT, cv, where, whereParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private synchronized long insertMessage(IMChat fromChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return -1;
        return insert(db, TABLE_MESSAGE, fromChat);
    }

    private synchronized long insertChat(IMChat fromChat) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return -1;
        return insert(db, TABLE_CHAT, fromChat);
    }

    /**
     * 批量插入消息
     *
     * @param fromChats
     */
    public synchronized void insertMessage(ArrayList<IMChat> fromChats) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return;
        if (
                null == fromChats ||
                        0 >= fromChats.size()
        ) return;
        try {
            // insert catches its own errors and returns -1, so a failing row does not roll back
            // the batch; the other rows still commit.
            db.beginTransaction();
            for (IMChat tempChat : fromChats)
                insert(db, TABLE_MESSAGE, tempChat);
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

    public synchronized void insertChat(ArrayList<IMChat> fromChats) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return;
        if (
                null == fromChats ||
                        0 >= fromChats.size()
        ) return;
        try {
            db.beginTransaction();
            for (IMChat tempChat : fromChats)
                insert(db, TABLE_CHAT, tempChat);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != db)
                    db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized long insert(SQLiteDatabase db, String tableName, IMChat fromChat) {
        try {
            ContentValues values = UtilsMessageDb.bindInsert(fromChat, tableName.equals(TABLE_CHAT));
            return db.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public synchronized void errorCorrection(String user_key) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return;
        try {
            // Example: user_key "abc" gives "abc_abcchat_". Rows with a null form are deleted as
            // well.
            String key = user_key + "_" + user_key + "chat_";
            String delConsult = "delete from " + TABLE_CHAT + " where form is null or user_key = ? ";
            db.execSQL(delConsult, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取是否@我
     *
     * @param user_key
     * @return
     */

    public synchronized int getAtMe(String user_key) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return 0;
        }

        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) as count from message where unReadState='1' and isAtMe=1 and user_key=?";
            cursor = db.rawQuery(sql, new String[]{user_key});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // 1 if any unread message carries isAtMe=1, else 0.
        return count > 0 ? 1 : 0;
    }

    /**
     * 通过message表获取未读数
     *
     * @param user_key
     * @return
     */
    public synchronized int getNewCountFromMessage(String user_key) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db == null) {
            return 0;
        }

        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "select count(*) as count from message where unReadState='1' and user_key=?";
            cursor = db.rawQuery(sql, new String[]{user_key});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    public ArrayList<IMChat> getQuoteChat(String usekey, String keyword) {
        ArrayList<IMChat> list = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (null == db)
            return list;
        // Unlike queryChatList, rows here are not passed through isLegalChat.
        String where = "chatinstruction='chat' and msgContent like '%quote%' and msgContent like ? ";
        try {
            String sql = "select * from message where user_key=? and " + where;
            Cursor cursor = db.rawQuery(sql, new String[]{usekey, "%" + keyword + "%"});
            while (cursor.moveToNext()) {
                IMChat imChat = UtilsMessageDb.readZxChat(cursor, false);
                if (null != imChat)
                    list.add(imChat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Null when there is no user or opening fails. Callers treat null as "do nothing".
     */
    private SQLiteDatabase getSQLiteDatabase() {
        if (null == dbManager) {
            return null;
        }
        try {
            return dbManager.open();
        } catch (Exception e) {
            return null;
        }
    }
}
