/*
 * Helpers for the chat layer's group and friend system messages, all reading the current account
 * from ChatInit. analyzeAddFriend decodes a friend-request reply, stores an accepted contact and
 * starts a contact sync. The classify methods split comma-separated member records into
 * SparseArray buckets keyed by a numeric field. getTipsName builds a short member list for
 * notices, kickMemberContainsMe checks a removal list for the current user, and getMessageKey
 * makes random message ids.
 */
package com.im.core.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.manager.syncinfo.SynchContactsInfoManager;
import com.im.core.service.SynchImService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 方法工具类，统一规整的方法，以便统一进行管理和使用
 *
 */
public class IMCoreTools {

    /**
     * 分析添加好友的信息
     *
     * @param imusername
     * @param content
     */
    public static String analyzeAddFriend(final String imusername, final String content) {
        try {
            // The reply's message field is expected as comma-separated values with a status code
            // in the second position, so "x,1" means accepted and "x,3" means refused.
            IMChat msg = JSON.parseObject(content,
                    com.im.core.entity.IMChat.class);
            String[] addFriend = msg.message.split(",");

            if (addFriend.length < 2) {
                // Fewer than two fields means no status code can be read.
                return "添加失败";
            }
            //同意添加好友请求
            if ("1".equals(addFriend[1]) || "4".equals(addFriend[1])) {
                // Codes "1" and "4" both count as accepted. If the lookup returns null, the next
                // line throws, and the outer catch turns that into "添加失败".
                Contacts contact = SynchContactsInfoManager.querySingleInfo(msg.form);
                contact.imusername = imusername;
                contact.relationship = "我的好友";
                IMManager.getInstance().getContactsDbManager().inserFriend(contact);
                //同步联系人信息
                Context context = IMManager.getInstance().getImInterfaces().getApplication();
                Intent synch = new Intent(context, SynchImService.class);
                // taskId 2 is the value this sync request passes to SynchImService.
                synch.putExtra("taskId", 2);
                context.startService(synch);
                //将自定义展示项信息通知到过来
                try {
                    // Runs in its own try so that a failure in the custom-info notification still
                    // lets the method report success.
                    IMManager.getInstance().getImInterfaces().notifySyncContactCustomInfo(imusername);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return "添加成功";
            } else if ("2".equals(addFriend[1])) {
                return "添加好友人数已经达到300人上限，不能继续添加";
            } else if ("3".equals(addFriend[1])) {
                return "对方拒绝添加好友";
            }

            return "添加失败";
        } catch (Exception e) {
            e.printStackTrace();
            return "添加失败";
        }


    }

    /**
     * 获取消息ID，可以自己采用别的方式
     *
     * @return id
     */
    public static String getMessageKey() {
        // A random UUID string, so keys made on different devices do not collide without any
        // coordination.
        return UUID.randomUUID().toString();
    }


    /**
     * 分类讨论组人员，按第三个字段分组存储，在此存储时需要根据联系人集合是否有数据，来分别判断昵称和imusername
     *
     * @param members    要分类的人员名称
     * @param contactMap
     */
    public static SparseArray<ArrayList<ContactsGroup>> classifyMember(String groupid, String[] members, HashMap<String, Contacts> contactMap) {
        // Records are read as "account,nickname,role" and bucketed by the third field. For
        // ["a,A,1","b,B,2"] the result holds key 1 with [a] and key 2 with [b]. A non-numeric
        // third field throws NumberFormatException, and fewer than three fields throws
        // ArrayIndexOutOfBoundsException.
        SparseArray<ArrayList<ContactsGroup>> allMember = new SparseArray<ArrayList<ContactsGroup>>();
        for (String member : members) {
            String[] user = member.split(",");
            int role = Integer.valueOf(user[2]);
            if (allMember.get(role) == null) {
                allMember.put(role, new ArrayList<ContactsGroup>());
            }
            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup.groupid = groupid;
            contactsGroup.imusername = user[0];
            if (contactMap.get(user[0]) != null) {
                // The nickname comes from the local contact when the account is in contactMap,
                // otherwise it is the raw account; the record's own second field is ignored in
                // this overload.
                contactsGroup.nickname = NickNameUtil.getNickName(contactMap.get(user[0]));
            } else {
                contactsGroup.nickname = user[0];
            }
            // Every entry gets role 3 whatever bucket key it was filed under; the key is the only
            // place the parsed third field is kept.
            contactsGroup.role = 3;
            allMember.get(role).add(contactsGroup);
        }
        return allMember;
    }

    /**
     * 添加联系人分类方法
     *
     * @param groupid
     * @param members
     * @return
     */
    public static SparseArray<ArrayList<ContactsGroup>> classifyMember(String groupid, String[] members) {
        SparseArray<ArrayList<ContactsGroup>> allMember = new SparseArray<ArrayList<ContactsGroup>>();
        for (String member : members) {
            String[] user = member.split(",");
            int role = Integer.valueOf(user[2]);
            if (allMember.get(role) == null) {
                allMember.put(role, new ArrayList<ContactsGroup>());
            }
            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup.groupid = groupid;
            contactsGroup.imusername = user[0];
            // An empty second field or the literal text "null" falls back to the account passed
            // through IMStringUtils.deleteMH; otherwise the record's own nickname is used.
            if (IMStringUtils.isNullOrEmpty(user[1]) || "null".equals(user[1])) {
                contactsGroup.nickname = IMStringUtils.deleteMH(user[0]);
            } else {
                contactsGroup.nickname = user[1];
            }
            contactsGroup.role = 3;
            allMember.get(role).add(contactsGroup);
        }
        return allMember;
    }

    /**
     * 踢人的分类，只有帐号和昵称
     *
     * @param groupid
     * @param members
     * @return
     */
    public static SparseArray<ArrayList<ContactsGroup>> classifyKickMember(String groupid, String[] members) {
        // Records here are "account,confirm[,nickname]" and are bucketed by the second field. For
        // example, "a,0" and "b,1,Bob" land in keys 0 and 1, and a has its nickname derived from
        // its account.
        SparseArray<ArrayList<ContactsGroup>> allMember = new SparseArray<ArrayList<ContactsGroup>>();
        for (String member : members) {
            String[] user = member.split(",");
            int confirm = Integer.valueOf(user[1]);
            if (allMember.get(confirm) == null) {
                allMember.put(confirm, new ArrayList<ContactsGroup>());
            }
            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup.groupid = groupid;
            contactsGroup.imusername = user[0];
            if (user.length >= 3) {
                if (IMStringUtils.isNullOrEmpty(user[2]) || "null".equals(user[2])) {
                    contactsGroup.nickname = IMStringUtils.deleteMH(user[0]);
                } else {
                    contactsGroup.nickname = user[2];
                }
            } else {
                contactsGroup.nickname = IMStringUtils.deleteMH(user[0]);
            }
            contactsGroup.role = 3;
            allMember.get(confirm).add(contactsGroup);
        }
        return allMember;
    }

    /**
     * 获取消息提示的群成员
     *
     * @return
     */
    public static String getTipsName(ArrayList<ContactsGroup> group) {
        // The current user is searched for only among the first three entries, and if found at
        // index 1 or 2 is moved to the front. This changes the list passed in.
        StringBuilder sb = new StringBuilder();
        int position = -1;
        for (int i = 0; i < group.size(); i++) {
            if (i >= 3) {
                break;
            }
            if (ChatInit.getImusername().equals(group.get(i).imusername)) {
                position = i;
                break;
            }
        }
        if (position > 0) {
            ContactsGroup temp = group.get(position);
            group.remove(position);
            group.add(0, temp);
        }
        for (int i = 0; i < group.size(); i++) {
            if (i >= 3) {
                break;
            }
            // For [b, me, c, d] the list becomes [me, b, c, d] and the text is "你，B，C等4人". A list
            // of exactly three still gets the "等3人" suffix, and an empty list returns "".
            String name = ChatInit.getImusername().equals(group.get(i).imusername) ?
                    "你" : NickNameUtil.getNickName(group.get(i));
            sb.append("，").append(name);
        }
        sb.append(group.size() < 3 ? "" : "等" + group.size() + "人");
        // Each name was appended with a leading "，", so substring(1) drops only the first
        // separator.
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    /**
     * 判断被踢人中是否当前用户
     *
     * @param kickMember
     * @return
     */
    public static boolean kickMemberContainsMe(String kickMember) {
        if (IMStringUtils.isNullOrEmpty(kickMember)) {
            return false;
        }
        // The list is ";"-separated records whose first comma field is the account, so "a,x;me,y"
        // returns true for the current user me.
        String[] kickMembers = kickMember.split(";");
        for (String member : kickMembers) {
            String[] kick = member.split(",");
            if (ChatInit.getImusername().equals(kick[0])) {
                return true;
            }
        }
        return false;
    }
}
