/*
 * Converts chat messages between IMChat objects and database rows for two kinds of table, chosen
 * by a sessionTable flag: a session table and a message table. updateChat and bindInsert build
 * ContentValues for writing, and readZxChat turns the current cursor row back into an IMChat. In
 * the session table the form column holds the other party, so both writers swap sender and
 * recipient when the current user sent the message, and both derive contactkey from businessid and
 * that party. getFromTableWithContacts builds a query that left-joins a contacts view on
 * contactkey, which supplies the aliased usersticky, userlable, custominfo and db-prefixed columns
 * that readZxChat reads.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;

/**
 * Has only static helpers and keeps no state besides the two view names.
 */
public class UtilsMessageDb {

    /**
     * The contacts view joined in getFromTableWithContacts; its imusername column is matched
     * against the row's contactkey.
     */
    private static final String VIEW_CONTACTS_DETAIL = "contacts_userinfo";
    private static final String VIEW_GROUPMEMBER_DETAIL = "group_contact_userinfo";

    /**
     * Puts every common field whatever its value, so null strings become SQL NULL and overwrite
     * existing columns when these values feed an update; bindInsert instead skips empty strings.
     * The sessionTable flag decides whether session columns or message columns are added.
     * ChatInit.getImusername() must not return null, or the equals call throws; a null form simply
     * fails the check and takes the non-swapped branch.
     */
    public static ContentValues updateChat(IMChat chat,boolean sessionTable){
        ContentValues values = new ContentValues();
        values.put("command",chat.command);
        values.put("messageid",chat.messageid);
        values.put("nickname",chat.nickname);
        values.put("message",chat.message);
        values.put("messagetime",chat.messagetime);
        values.put("houseid",chat.groupid);
        values.put("state",chat.state);
        values.put("city",chat.City);
        values.put("isComMsg",chat.isComMsg);
        values.put("username",chat.username);
        values.put("tousername",chat.tousername);
        values.put("groupnickname",chat.groupnickname);
        values.put("user_key",chat.user_key);
        values.put("msgContent",chat.msgContent);
        values.put("housetitle",chat.grouptitle);
        values.put("purpose",chat.purpose);
        values.put("falg",chat.falg);
        values.put("messagekey",chat.messagekey);
        values.put("videoInfo",chat.videoInfo);
        values.put("dataname",chat.dataname);
        values.put("isAtMe",chat.isAtMe);
        values.put("chattype",chat.chattype);
        values.put("chatinstruction",chat.chatinstruction);
        values.put("chatinstructiontype",chat.chatinstructiontype);
        values.put("typeid",chat.typeid);
        values.put("businessid",chat.businessid);
        values.put("businesstype",chat.businesstype);
        values.put("meetingid",chat.meetingid);
        if(sessionTable){
            // In the session table the contact is always stored as "form"; swap when the message was sent by the current user
            if(ChatInit.getImusername().equals(chat.form)){
                // Example: the current user is "me", form is "me" and sendto is "bob", so the
                // stored row gets form "bob" and sendto "me".
                values.put("form",chat.sendto);
                values.put("sendto",chat.form);
                // contactkey is the party alone when businessid is empty, otherwise businessid, a
                // pipe, then the party; businessid "42" and party "bob" give "42|bob".
                values.put("contactkey",IMStringUtils.isNullOrEmpty(chat.businessid)?chat.sendto:chat.businessid + "|" + chat.sendto);
            }else {
                values.put("form",chat.form);
                values.put("sendto",chat.sendto);
                values.put("clienttype",chat.clienttype);
                values.put("contactkey",IMStringUtils.isNullOrEmpty(chat.businessid)?chat.form:chat.businessid + "|" + chat.form);
            }
            // Session-only fields; isdraft, issort and newcount are ints and are written even when
            // they are 0.
            values.put("isdraft",chat.isdraft);
            values.put("issort",chat.issort);
            values.put("newcount",chat.newcount);
            values.put("clienttype",chat.clienttype);
            values.put("chatlable",chat.chatlable);
            values.put("customFilterCondition",chat.customFilterCondition);
        }else {
            // Message rows are never swapped, so form stays the real sender and contactkey is
            // keyed on that sender.
            values.put("unReadState",chat.unReadState);
            values.put("form",chat.form);
            values.put("sendto",chat.sendto);
            values.put("messageInfos",chat.messageInfos);
            values.put("contactkey",IMStringUtils.isNullOrEmpty(chat.businessid)?chat.form:chat.businessid + "|" + chat.form);
        }
        return values;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. readString and readInt catch their own exceptions, so a missing or
     * unreadable column leaves null or 0 instead of failing the whole row; the outer catch returns
     * null only for errors outside those helpers. The usersticky, userlable, custominfo, dbAvatar,
     * dbNickName and dbRemarkName columns exist only when the cursor comes from a query like
     * getFromTableWithContacts; otherwise they stay null or 0.
     */
    public static IMChat readZxChat(Cursor cursor, boolean sessionTable) {
        IMChat userInfo = new IMChat();
        try {
            userInfo._id = readInt(cursor,"_id");
            userInfo.command = readString(cursor,"command");
            userInfo.command = readString(cursor,"command");
            userInfo.messageid = readString(cursor,"messageid");
            userInfo.messageid = readString(cursor,"messageid");
            userInfo.nickname = readString(cursor,"nickname");
            userInfo.form = readString(cursor,"form");
            userInfo.sendto = readString(cursor,"sendto");
            userInfo.message = readString(cursor,"message");
            userInfo.messagetime = readString(cursor,"messagetime");
            userInfo.groupid = readString(cursor,"houseid");
            userInfo.state = readString(cursor,"state");
            userInfo.City = readString(cursor,"city");
            userInfo.isComMsg = readInt(cursor,"isComMsg");
            userInfo.username = readString(cursor,"username");
            userInfo.tousername = readString(cursor,"tousername");
            userInfo.groupnickname = readString(cursor,"groupnickname");
            userInfo.user_key = readString(cursor,"user_key");
            userInfo.msgContent = readString(cursor,"msgContent");
            userInfo.grouptitle = readString(cursor,"housetitle");
            userInfo.purpose = readString(cursor,"purpose");
            userInfo.falg = readString(cursor,"falg");
            userInfo.messagekey = readString(cursor,"messagekey");
            userInfo.videoInfo = readString(cursor,"videoinfo");
            userInfo.dataname = readString(cursor,"dataname");
            userInfo.isAtMe = readInt(cursor,"isAtMe");
            userInfo.chattype = readString(cursor,"chattype");
            userInfo.chatinstruction = readString(cursor,"chatinstruction");
            userInfo.chatinstructiontype = readString(cursor,"chatinstructiontype");
            userInfo.dbCardName = readString(cursor,"dbCardName");
            userInfo.dbAvatar = readString(cursor,"dbAvatar");
            userInfo.dbNickName = readString(cursor,"dbNickName");
            userInfo.dbRemarkName = readString(cursor,"dbRemarkName");
            userInfo.typeid = readString(cursor,"typeid");
            userInfo.businessid = readString(cursor,"businessid");
            userInfo.businesstype = readString(cursor,"businesstype");
            userInfo.meetingid = readString(cursor,"meetingid");
            // Must match the table the cursor was queried from: session columns such as newcount
            // are absent from message rows and would read as 0 or null.
            if(sessionTable){
                userInfo.newcount = readInt(cursor,"newcount");
                userInfo.isdraft = readInt(cursor,"isdraft");
                userInfo.issort = readInt(cursor,"issort");
                userInfo.usersticky = readInt(cursor,"usersticky");
                userInfo.clienttype = readString(cursor,"clienttype");
                userInfo.chatlable = readString(cursor,"chatlable");
                userInfo.customFilterCondition = readString(cursor,"customFilterCondition");
                userInfo.custominfo = readString(cursor,"custominfo");
                userInfo.userlable = readString(cursor,"userlable");
            }else {
                // These three text fields are the message-table counterpart of the session block
                // above.
                userInfo.unReadState = readString(cursor,"unReadState");
                userInfo.chatreadstate = readString(cursor,"chatreadstate");
                userInfo.messageInfos = readString(cursor,"messageInfos");
            }
        } catch (Exception e) {
            return null;
        }
        return userInfo;
    }


    /**
     * Unlike updateChat, only non-empty strings are put, so omitted columns take the table default
     * on insert or keep their old value on update. The int fields isComMsg, isAtMe and, for
     * session rows, isdraft, issort and newcount are always put, 0 included. The swap needs both
     * form and sendto non-empty and form equal to the current user.
     */
    public static ContentValues bindInsert(IMChat chat,boolean sessionTable){
        ContentValues values = new ContentValues();
        // In the session table the contact is always stored as "form"; swap when the message was sent by the current user
        if(sessionTable && !IMStringUtils.isNullOrEmpty(chat.sendto) && !IMStringUtils.isNullOrEmpty(chat.form) && ChatInit.getImusername().equals(chat.form)){
            values.put("form",chat.sendto);
            values.put("sendto",chat.form);
            values.put("contactkey",IMStringUtils.isNullOrEmpty(chat.businessid)?chat.sendto:chat.businessid + "|" + chat.sendto);
        }else {
            // Without the swap, contactkey is set only when form is non-empty, so a row with an
            // empty form gets no contactkey and cannot match the contacts join.
            if(!IMStringUtils.isNullOrEmpty(chat.form)){
                values.put("form",chat.form);
                values.put("contactkey",IMStringUtils.isNullOrEmpty(chat.businessid)?chat.form:chat.businessid + "|" + chat.form);
            }
            if(!IMStringUtils.isNullOrEmpty(chat.sendto)){
                values.put("sendto",chat.sendto);
            }
        }

        if(!IMStringUtils.isNullOrEmpty(chat.command)){
            values.put("command",chat.command);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.messageid)){
            values.put("messageid",chat.messageid);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.nickname)){
            values.put("nickname",chat.nickname);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.message)){
            values.put("message",chat.message);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.messagetime)){
            values.put("messagetime",chat.messagetime);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.groupid)){
            values.put("houseid",chat.groupid);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.state)){
            values.put("state",chat.state);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.City)){
            values.put("city",chat.City);
        }
        // Ints have no empty state, so 0 is written rather than skipped.
        values.put("isComMsg",chat.isComMsg);
        if(!IMStringUtils.isNullOrEmpty(chat.username)){
            values.put("username",chat.username);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.tousername)){
            values.put("tousername",chat.tousername);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.groupnickname)){
            values.put("groupnickname",chat.groupnickname);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.user_key)){
            values.put("user_key",chat.user_key);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.msgContent)){
            values.put("msgContent",chat.msgContent);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.grouptitle)){
            values.put("housetitle",chat.grouptitle);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.purpose)){
            values.put("purpose",chat.purpose);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.falg)){
            values.put("falg",chat.falg);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.messagekey)){
            values.put("messagekey",chat.messagekey);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.videoInfo)){
            values.put("videoInfo",chat.videoInfo);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.dataname)){
            values.put("dataname",chat.dataname);
        }
        // Written on every call like isComMsg, so a 0 here clears an earlier non-zero value when
        // the values feed an update.
        values.put("isAtMe",chat.isAtMe);
        if(!IMStringUtils.isNullOrEmpty(chat.chattype)){
            values.put("chattype",chat.chattype);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.chatinstruction)){
            values.put("chatinstruction",chat.chatinstruction);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.chatinstructiontype)){
            values.put("chatinstructiontype",chat.chatinstructiontype);
        }

        if(!IMStringUtils.isNullOrEmpty(chat.typeid)){
            values.put("typeid",chat.typeid);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.businessid)){
            values.put("businessid",chat.businessid);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.businesstype)){
            values.put("businesstype",chat.businesstype);
        }
        if(!IMStringUtils.isNullOrEmpty(chat.meetingid)){
            values.put("meetingid",chat.meetingid);
        }
        // Session counters are written unconditionally; a caller that only wants to change text
        // fields still resets them to the IMChat's current values.
        if(sessionTable){
            values.put("isdraft",chat.isdraft);
            values.put("issort",chat.issort);
            values.put("newcount",chat.newcount);
            if(!IMStringUtils.isNullOrEmpty(chat.clienttype)){
                values.put("clienttype",chat.clienttype);
            }
            if(!IMStringUtils.isNullOrEmpty(chat.chatlable)){
                values.put("chatlable",chat.chatlable);
            }
            if(!IMStringUtils.isNullOrEmpty(chat.customFilterCondition)){
                values.put("customFilterCondition",chat.customFilterCondition);
            }
        }else {
            // chatreadstate is written here for message rows, while updateChat never writes it.
            if(!IMStringUtils.isNullOrEmpty(chat.unReadState)){
                values.put("unReadState",chat.unReadState);
            }
            if(!IMStringUtils.isNullOrEmpty(chat.chatreadstate)){
                values.put("chatreadstate",chat.chatreadstate);
            }
            if(!IMStringUtils.isNullOrEmpty(chat.messageInfos)){
                values.put("messageInfos",chat.messageInfos);
            }
        }

        return values;
    }

    /**
     * Returns null when the column lookup or read throws, and also when the column itself holds
     * NULL, so callers cannot tell a missing column from an empty one.
     */
    private static String readString(Cursor cursor, String columnName) {
        String value = null;
        try {
            // getColumnIndex returns -1 for a column the cursor does not have; any exception from
            // reading that index is swallowed by the empty catch.
            value = cursor.getString(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Falls back to 0 on any exception, which looks the same as a stored 0; the flags and counters
     * read through here therefore default to 0.
     */
    private static int readInt(Cursor cursor, String columnName) {
        int value = 0;
        try {
            value = cursor.getInt(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Builds a select of every column of tableName plus the contact fields renamed to usersticky,
     * dbRemarkName, dbNickName, userlable, custominfo and dbAvatar, the names readZxChat looks up.
     * With tableName "chat" the text ends "from chat left join contacts_userinfo on
     * chat.contactkey=contacts_userinfo.imusername ". The left join keeps rows with no matching
     * contact, whose joined columns then read as NULL. tableName is concatenated as-is, so it must
     * be a plain table identifier, and the trailing space lets callers append a where or order
     * clause directly.
     */
    public static String getFromTableWithContacts(String tableName){
        return "select " + tableName + ".*," + VIEW_CONTACTS_DETAIL+".sticky usersticky," + VIEW_CONTACTS_DETAIL+".remarkname dbRemarkName," + VIEW_CONTACTS_DETAIL+".nickname dbNickName," +
                VIEW_CONTACTS_DETAIL+".userlable userlable," + VIEW_CONTACTS_DETAIL+".custominfo custominfo," + VIEW_CONTACTS_DETAIL+".avatar dbAvatar from " + tableName +
                " left join " + VIEW_CONTACTS_DETAIL + " on " + tableName + ".contactkey=" + VIEW_CONTACTS_DETAIL+".imusername ";
    }

}
