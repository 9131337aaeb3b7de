/*
 * Turns a "batchInviteCreate_ret" result into a notice that someone invited members into a group,
 * and asks the sync service to run task 5. It needs more than two comma fields in message, "1" as
 * the second field, and a non-empty, semicolon-separated member list in msgContent; otherwise it
 * returns null. When another account created the group, the invited members are stored locally and
 * the inviter is named from friends, agentname or the cleaned id. When the own account created it,
 * the inviter is "you".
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

public class CommandGroupCreate extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat chat) {
        defaultChat = chat;
        defaultChat.newcount = 0;
        String[] message_regs = chat.message.split(",");
        // "x,1,g42" passes this test and makes "g42" the group id; "x,1" fails, because the length
        // must exceed 2.
        if (message_regs.length > 2
                && "1".equals(message_regs[1])
                && !IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            String[] members = chat.msgContent.split(";");
            SparseArray<ArrayList<ContactsGroup>> contactsGroupSparseArray = Tools.classifyMember(chat.groupid, members);
            // With no members under key 1 the text stays as received, but the chat is still keyed
            // and returned.
            if (contactsGroupSparseArray.get(1) != null && contactsGroupSparseArray.get(1).size() > 0) {
                String contact_name = Tools.getTipsName(contactsGroupSparseArray.get(1));
                String myNickName = "你";
                //不是我创建的群聊
                if (!chat.form.equals(ChatInit.getImusername())) {
                    ContactsDbManager mContactsDb = ChatManager.getInstance().getContactsDbManager();
                    //插入群成员
                    for (ContactsGroup contactsGroup : contactsGroupSparseArray.get(1)) {
                        mContactsDb.inserGroupMember(contactsGroup);
                    }
                    Contacts contacts = mContactsDb.queryFriendInfo(chat.form);
                    if (contacts != null) {
                        myNickName = NickNameUtil.getNickName(contacts);
                    } else if (!IMStringUtils.isNullOrEmpty(chat.agentname)) {
                        myNickName = chat.agentname;
                    } else {
                        myNickName = IMStringUtils.deleteMH(chat.form);
                    }
                }
                defaultChat.message = myNickName + "邀请" + contact_name + "加入了群聊";
            }
            defaultChat.isComMsg = 1;
            // defaultChat and chat are the same object, so the key built below from chat.groupid
            // already uses this third field, e.g. "me_g42chat_".
            defaultChat.groupid = message_regs[2];
            defaultChat.user_key = ChatInit.getImusername()
                    + "_" + chat.groupid + "chat_";
            defaultChat.sendtime = chat.sendtime;
        } else {
            defaultChat = null;
        }
        // The sync request is sent even when the chat was discarded.
        if (mContext != null) {
            Intent intent = new Intent(mContext,
                    SynchImService.class);
            intent.putExtra("taskId", 5);
            mContext.startService(intent);
        }
        return defaultChat;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return true;
    }

    @Override
    public Command isCommand(IMChat chat) {
        return ("batchInviteCreate_ret".equals(chat.chatinstruction) || "batchInviteCreate_ret".equals(chat.command)) ?this:null ;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "batchInviteCreate_ret";
        return super.generateChatTypeInstructions(chat, tousername);
    }
}
