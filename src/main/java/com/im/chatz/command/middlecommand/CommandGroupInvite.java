/*
 * Turns an incoming "batchInvite_ret" group message into a system notice naming the inviter and
 * the invitees. When someone other than the current user sent the invite, the invitees are also
 * saved as group members. It then asks SynchImService to run task 5. getChatFromService edits and
 * returns the very IMChat it receives, which it also keeps in the inherited field c. isCommand
 * matches the instruction in either chatinstruction or command, and generateChatTypeInstructions
 * stamps that instruction before handing off to the base class.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;
import android.util.SparseArray;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;

public class CommandGroupInvite extends CommandZMiddle {


    @Override
    public IMChat getChatFromService(IMChat showChat) {
        // c and showChat are the same object from here on, so every assignment below changes the
        // caller's chat in place.
        this.c = showChat;
        this.c.newcount = 0;
        //最后一条消息内容代表需要邀请人的用户名
        String msgconent[] = showChat.msgContent.split(";");
        //需要邀请的人
        SparseArray<ArrayList<ContactsGroup>> membersregroup = Tools.classifyMember(showChat.groupid, msgconent);
        // Only key 1 of the array returned by Tools.classifyMember is used. If it is missing or
        // empty, message keeps its incoming text, but the group fields and the sync request below
        // still run.
        if (membersregroup.get(1) != null && membersregroup.get(1).size() > 0) {
            String nickNames = Tools.getTipsName(membersregroup.get(1));
            //邀请人是否是你自己
            String nickName = null;
            // When the current user sent the invite, the notice says "你" and no members are
            // inserted here.
            if (showChat.form.equals(ChatInit.getImusername())) {
                nickName = "你";

            } else {
                //插入要邀请的人进入群聊,邀请人显示成群内的昵称
                ContactsDbManager mContactsDbManager = ChatManager.getInstance().getContactsDbManager();
                for (ContactsGroup contactsGroup : membersregroup.get(1)) {
                    mContactsDbManager.inserGroupMember(contactsGroup);
                }
                // The inviter's name comes from the first source that has one: the friend's
                // nickname in the contacts database, then agentname, then the sender id passed
                // through deleteMH.
                Contacts contact = mContactsDbManager.queryFriendInfo(showChat.form);
                if (contact != null) {
                    nickName = NickNameUtil.getNickName(contact);
                } else if (!IMStringUtils.isNullOrEmpty(showChat.agentname)) {
                    nickName = showChat.agentname;
                } else {
                    nickName = IMStringUtils.deleteMH(showChat.form);
                }
            }
            // For example, inviter "A" and a tips string "B" give "A邀请B加入了群聊".
            this.c.message = nickName + "邀请" + nickNames + "加入了群聊";
        }
        this.c.isComMsg = 1;
        // An empty groupid falls back to message. Because showChat is c, the next line already
        // reads that fallback, so groupid "g9" and user "me" give user_key "me_g9chat_".
        this.c.groupid = IMStringUtils.isNullOrEmpty(showChat.groupid) ? showChat.message : showChat.groupid;
        this.c.user_key = ChatInit.getImusername() + "_" + showChat.groupid + "chat_";
        // The service is started with taskId 5 only when a context has been set.
        if (mContext != null) {
            Intent GroupBatchInvite = new Intent(mContext, SynchImService.class);
            GroupBatchInvite.putExtra("taskId", 5);
            mContext.startService(GroupBatchInvite);
        }
        return this.c;
    }

    @Override
    public Command isCommand(IMChat showChat) {
        //是此命令
        if (!"batchInvite_ret".equals(showChat
                .chatinstruction)
                &&
                !"batchInvite_ret".equals(showChat
                        .command))
            return null;
        return this;
    }

    @Override
    public boolean isGroupCommand(IMChat showChat) {
        return true;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String str) {
        chat.chatinstruction = "batchInvite_ret";
        return super.generateChatTypeInstructions(chat, str);
    }

}
