/*
 * Picks the name to show for a chat message, contact, group member or bare username. Candidates
 * are tried in the order remark name (only when isRemarkName is true), group card name where the
 * entity has one, nickname, then the account name, skipping any value isNull rejects.
 * Username-based lookups go through the contacts database via IMManager, preferring the
 * group-member row when a group id is given, and the signed-in user's own name comes from
 * ChatInit. Every returned string passes through deleteMH.
 */
package com.im.core.utils;

import android.text.TextUtils;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;

public class NickNameUtil {

    public static String getNickName(IMChat imChat) {
        return getNickName(imChat, true);
    }

    public static String getNickName(ContactsGroup contactsGroup) {
        return getNickName(contactsGroup, true);
    }

    public static String getNickName(Contacts contacts) {
        return getNickName(contacts, true);
    }

    /**
     * 好友/群昵称
     *
     * @param username
     * @return
     */
    public static String getNickName(String username) {
        return getNickName(username, null);
    }

    /**
     * 群昵称
     *
     * @param userName
     * @param groupId
     * @return
     */
    public static String getNickName(String userName, String groupId) {
        return getNickName(userName, groupId, true);
    }

    /**
     * 备注
     *
     * @param userName
     * @param isRemarkName
     * @return
     */
    public static String getNickName(String userName, boolean isRemarkName) {
        return getNickName(userName, null, isRemarkName);
    }

    public static String getNickName(IMChat imChat, boolean isRemarkName) {
        // Messages the signed-in user sent are resolved as that user within the chat's group, with
        // remark names off, instead of from the name fields stored on the message.
        if (ChatInit.getImusername().equals(imChat.form))
            return getNickName(ChatInit.getImusername(), imChat.groupid, false);

        // Example: with dbRemarkName "Boss" and dbCardName "Bo", isRemarkName true yields "Boss"
        // and false yields "Bo".
        if (isRemarkName && !isNull(imChat.dbRemarkName))
            return deleteMH(imChat.dbRemarkName);
        else if (!isNull(imChat.dbCardName))
            return deleteMH(imChat.dbCardName);
        else if (!isNull(imChat.dbNickName))
            return deleteMH(imChat.dbNickName);
        return deleteMH(imChat.form);
    }

    public static String getNickName(ContactsGroup contactsGroup, boolean isRemarkName) {
        if (isRemarkName && !isNull(contactsGroup.remarkname))
            return deleteMH(contactsGroup.remarkname);
        else if (!isNull(contactsGroup.cardname))
            return deleteMH(contactsGroup.cardname);
        else if (!isNull(contactsGroup.nickname))
            return deleteMH(contactsGroup.nickname);
        return deleteMH(contactsGroup.imusername);
    }

    public static String getNickName(Contacts contacts, boolean isRemarkName) {
        if (isRemarkName && !isNull(contacts.remarkname))
            return deleteMH(contacts.remarkname);
        else if (!isNull(contacts.nickname))
            return deleteMH(contacts.nickname);
        return deleteMH(contacts.imusername);
    }

    /**
     * 注意
     * 这里需要查询一次群成员信息
     *
     * @param userName
     * @param groupId
     * @param isRemarkName
     * @return
     */
    public static String getNickName(String userName, String groupId, boolean isRemarkName) {
        // isNull also treats a blank or literal "null" group id as no group, so such callers get
        // the contact-level name.
        if (isNull(groupId)) {
            if (ChatInit.getImusername().equals(userName)) {
                if (isNull(ChatInit.getNickname()))
                    return deleteMH(ChatInit.getImusername());
                return deleteMH(ChatInit.getNickname());
            }

            Contacts contacts = IMManager.getInstance().getContactsDbManager().queryUserInfo(userName);
            if (contacts != null)
                return getNickName(contacts, isRemarkName);
        } else {
            if (ChatInit.getImusername().equals(userName)) {
                // The own member row has its nickname replaced by ChatInit's current nickname and
                // is read with remarks off, so a card name wins, else the current nickname, else
                // the account name.
                ContactsGroup contactsGroup = IMManager.getInstance().getContactsDbManager().queryMeInGroupMember(groupId);
                if (contactsGroup != null) {
                    contactsGroup.nickname = ChatInit.getNickname();
                    return getNickName(contactsGroup, false);
                }
            }

            ContactsGroup contactsGroup = IMManager.getInstance().getContactsDbManager().queryChatGroupMember(groupId, userName);
            if (contactsGroup != null)
                return getNickName(contactsGroup, isRemarkName);

            Contacts contacts = IMManager.getInstance().getContactsDbManager().queryUserInfo(userName);
            if (contacts != null)
                return getNickName(contacts, isRemarkName);
        }
        // Reached when no matching database row exists, so the raw username is shown.
        return deleteMH(userName);
    }

    private static String deleteMH(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        // Keeps the text after the first colon; indexOf returns -1 when there is none, so
        // substring(0) returns the name unchanged. Example: "a:b:c" gives "b:c".
        return name.substring(name.indexOf(":") + 1);
    }

    private static boolean isNull(String str) {
        // Example: null, "  " and " null " all count as missing.
        return (str == null || "".equals(str.trim()) || (str.trim()).length() == 0 || "null".equals(str.trim()));
    }
}
