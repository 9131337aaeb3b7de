/*
 * Rewrites the ml:, wl: and fl: tags to l: in the chat and message tables of the given database,
 * with one pass per tag and table. Each pass selects rows whose form or sendto contains the tag,
 * rewrites five text fields on the loaded IMChat objects, and writes them back. Message rows are
 * updated in place by _id. Chat rows are deleted and reinserted through insertToChat, which merges
 * a rewritten row into any chat already holding the same user_key. Every pass queries the table
 * again, so a row carrying two tags is caught again by the later pass.
 */
package com.im.core.manager.database.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.im.core.entity.IMChat;
import com.im.core.manager.database.UtilsMessageDb;
import com.im.core.utils.IMCoreUtils;

import java.util.ArrayList;

/**
 * <p> 集成前缀
 *     把 chat 表和 message 表中的 ml:、wl:、fl: 前缀统一替换为 l:
 * </p>
 */
public class IntegrationFangPrefixUtil {

    // 是否需要集成前缀
    private static final boolean needIntegration = true;
    private static final String TABLE_CHAT = "chat";
    private static final String TABLE_MESSAGE = "message";
    private static final String MESSAGELIKE = "form like '%ml:%' or form like '%wl:%' or form like '%fl:%' or "
            + "sendto like '%ml:%' or sendto like '%wl:%' or sendto like '%fl:%' ";
    /**
     * Matches rows whose form or sendto contains ml: anywhere in the text, not only at the start;
     * the WL and FL fragments below follow the same shape for their own tags.
     */
    private static final String LIKEML = "form like '%ml:%' or sendto like '%ml:%' ";
    private static final String LIKEWL = "form like '%wl:%' or sendto like '%wl:%' ";
    private static final String LIKEFL = "form like '%fl:%' or sendto like '%fl:%' ";
    private static final String CHATLIKE = "form like '%ml:%' or form like '%wl:%' or form like '%fl:%' ";
    /**
     * Returns at once when needIntegration is false. The three chat passes run before the three
     * message passes, and each pass reads the table as the earlier passes left it.
     */
    public static void integrationFangPrefix(SQLiteDatabase db){

        if(!needIntegration)return;
        integrationChatML(db);
        integrationChatWL(db);
        integrationChatFL(db);
        integrationMessageML(db);
        integrationMessageWL(db);
        integrationMessageFL(db);
    }



    /** 集成chat 表中的 ml 字段 */
    private static void integrationChatML(SQLiteDatabase db){
        // The last argument is true for every chat-table read and write in this class (readZxChat,
        // bindInsert, updateChat) and false for the message table.
        ArrayList<IMChat> zxChats = queryChatList(db,"select * from chat where " + LIKEML,null,true);
        for (IMChat chat : zxChats){
            // The old row is deleted before insertToChat looks up user_key, so the lookup cannot
            // find the row itself even when user_key carried no tag. If the rewritten key already
            // exists, for example ml:5 becoming l:5 beside an existing l:5 chat, the two are
            // merged into one row instead of being duplicated.
            db.delete(TABLE_CHAT, "_id=?", new String[] {String.valueOf(chat._id)});
            integrationML(chat);
            insertToChat(db,chat);
        }
    }

    /** 集成chat 表中的 wl 字段 */
    private static void integrationChatWL(SQLiteDatabase db){
        ArrayList<IMChat> zxChats = queryChatList(db,"select * from chat where " + LIKEWL,null,true);
        for (IMChat chat : zxChats){
            db.delete(TABLE_CHAT, "_id=?", new String[] {String.valueOf(chat._id)});
            integrationWL(chat);
            insertToChat(db,chat);
        }
    }

    /** 集成chat 表中的 fl 字段 */
    private static void integrationChatFL(SQLiteDatabase db){
        ArrayList<IMChat> zxChats = queryChatList(db,"select * from chat where " + LIKEFL,null,true);
        for (IMChat chat : zxChats){
            db.delete(TABLE_CHAT, "_id=?", new String[] {String.valueOf(chat._id)});
            integrationFL(chat);
            insertToChat(db,chat);
        }
    }

    /** 集成message 表中的 ml 字段 */
    private static void integrationMessageML(SQLiteDatabase db){
        // Message rows are rewritten in place by _id with no merging, so every matched message
        // keeps its own row.
        ArrayList<IMChat> zxChats = queryChatList(db,"select * from message where " + LIKEML,null,false);
        for (IMChat chat : zxChats){
            integrationML(chat);
            updateMessage(db,chat);
        }
    }

    /** 集成message 表中的 wl 字段 */
    private static void integrationMessageWL(SQLiteDatabase db){
        ArrayList<IMChat> zxChats = queryChatList(db,"select * from message where " + LIKEWL,null,false);
        for (IMChat chat : zxChats){
            integrationWL(chat);
            updateMessage(db,chat);
        }
    }

    /** 集成message 表中的 fl 字段 */
    private static void integrationMessageFL(SQLiteDatabase db){
        ArrayList<IMChat> zxChats = queryChatList(db,"select * from message where " + LIKEFL,null,false);
        for (IMChat chat : zxChats){
            integrationFL(chat);
            updateMessage(db,chat);
        }
    }



    /**
     * 集成 ml
     */
    private static void integrationML(IMChat zxChat){
        // replaceAll takes a regex, but ml: has no metacharacters, so every occurrence is replaced
        // literally, e.g. ml:12 becomes l:12, and null fields stay null. user_key and the name
        // fields are rewritten too, even though the query filtered only on form and sendto.
        zxChat.form = zxChat.form != null ? zxChat.form.replaceAll("ml:","l:"):null;
        zxChat.sendto = zxChat.sendto != null ? zxChat.sendto.replaceAll("ml:","l:"):null;
        zxChat.tousername= zxChat.tousername != null ? zxChat.tousername.replaceAll("ml:","l:"):null;
        zxChat.username = zxChat.username != null ? zxChat.username.replaceAll("ml:","l:"):null;
        zxChat.user_key = zxChat.user_key != null ? zxChat.user_key.replaceAll("ml:","l:"):null;
    }

    /**
     * 集成 wl
     */
    private static void integrationWL(IMChat zxChat){
        zxChat.form = zxChat.form != null ? zxChat.form.replaceAll("wl:","l:"):null;
        zxChat.sendto = zxChat.sendto != null ? zxChat.sendto.replaceAll("wl:","l:"):null;
        zxChat.tousername= zxChat.tousername != null ? zxChat.tousername.replaceAll("wl:","l:"):null;
        zxChat.username = zxChat.username != null ? zxChat.username.replaceAll("wl:","l:"):null;
        zxChat.user_key = zxChat.user_key != null ? zxChat.user_key.replaceAll("wl:","l:"):null;
    }

    /**
     * 集成 fl
     */
    private static void integrationFL(IMChat zxChat){
        zxChat.form = zxChat.form != null ? zxChat.form.replaceAll("fl:","l:"):null;
        zxChat.sendto = zxChat.sendto != null ? zxChat.sendto.replaceAll("fl:","l:"):null;
        zxChat.tousername= zxChat.tousername != null ? zxChat.tousername.replaceAll("fl:","l:"):null;
        zxChat.username = zxChat.username != null ? zxChat.username.replaceAll("fl:","l:"):null;
        zxChat.user_key = zxChat.user_key != null ? zxChat.user_key.replaceAll("fl:","l:"):null;
    }

    /** 查询 */
    private static synchronized ArrayList<IMChat> queryChatList(SQLiteDatabase db, String sql, String[] selectionArgs,
                                                                boolean queryOlder) {
        // Collects the rows read by readZxChat and skips any it returns as null. On a query or
        // read error the stack trace is printed and the rows gathered so far are returned, so the
        // caller gets a possibly empty list rather than an exception.
        ArrayList<IMChat> zxChatList = new ArrayList<IMChat>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext())
            {
                IMChat zxChat = UtilsMessageDb.readZxChat(cursor, queryOlder);
                if (zxChat != null)
                {
                    zxChatList.add(zxChat);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return zxChatList;
    }

    /** 获取 chat */
    private static synchronized IMChat getTableChatByKey(SQLiteDatabase db, String conversationKey)
    {
        // Returns the first chat row with this user_key, or null when none exists or the query
        // fails.
        IMChat zxChat = null;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select * from chat where user_key = ?", new String[] {conversationKey});
            if (cursor.moveToFirst())
            {
                zxChat = UtilsMessageDb.readZxChat(cursor, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return zxChat;
    }

    /** 插入 */
    private static synchronized void insertToChat(SQLiteDatabase db, IMChat zxChat)
    {
        // Merges the incoming chat with any row already under its user_key. isAtMe takes the
        // larger of the two values. The unread count is the old count plus the incoming count, but
        // the incoming count is added only when the incoming state is "1". For example, old
        // newcount 3 and incoming 2 with state "1" gives 5; with any other state it stays 3.
        IMChat oldChat = getTableChatByKey(db, zxChat.user_key);
        int isAtMe = zxChat.isAtMe;
        if (oldChat != null)
        {
            isAtMe = Math.max(zxChat.isAtMe, oldChat.isAtMe);
        }
        int newCount = 0;
        if (oldChat != null)
        {
            newCount += oldChat.newcount;
        }
        if ("1".equals(zxChat.state))
        {
            newCount += zxChat.newcount;
        }
        // When compareMessageTime returns a positive value, the old row keeps its own fields and
        // takes only the merged counters. Otherwise the incoming chat overwrites the row, which is
        // found again by user_key. With no existing row, the incoming chat is inserted with the
        // same counters.
        if (oldChat != null)
        {
            long compareTime = IMCoreUtils.compareMessageTime(oldChat.messagetime, zxChat.messagetime);
            if (compareTime > 0)
            {
                oldChat.isAtMe = isAtMe;
                oldChat.newcount = newCount;
                updateChat(db,oldChat);
            }
            else
            {
                zxChat.isAtMe = isAtMe;
                zxChat.newcount = newCount;
                updateChat(db,zxChat);
            }
        }
        else
        {
            zxChat.isAtMe = isAtMe;
            zxChat.newcount = newCount;
            insert(db,TABLE_CHAT, zxChat);
        }
    }

    /** 更新 */
    private static synchronized void updateChat(SQLiteDatabase db,IMChat zxChat)
    {
        try
        {
            // Matches by user_key, so every chat row with that key is overwritten; errors are
            // printed and otherwise ignored.
            db.update(TABLE_CHAT, UtilsMessageDb.updateChat(zxChat, true), "user_key = ? ", new String[] {zxChat.user_key});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 更新 message */
    private static synchronized void updateMessage(SQLiteDatabase db,IMChat zxChat)
    {
        try
        {
            // Matched by _id, so only the row read in the message pass is changed; errors are
            // printed and otherwise ignored.
            db.update(TABLE_MESSAGE, UtilsMessageDb.updateChat(zxChat,false),"_id=? ", new String[] { String.valueOf(zxChat._id) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 插入 */
    private static synchronized void insert(SQLiteDatabase db,String TABLENAME,IMChat zxChat)
    {
        try
        {
            // The second argument to bindInsert is true only for the chat table. Only
            // SQLiteConstraintException is caught here, so other exceptions reach the caller.
            db.insert(TABLENAME, null, UtilsMessageDb.bindInsert(zxChat,TABLENAME.equals("chat")));
        }
        catch (SQLiteConstraintException e)
        {
            e.printStackTrace();
        }
    }
}
