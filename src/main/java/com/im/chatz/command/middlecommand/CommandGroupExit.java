/*
 * Handles an "exitgroup_ret" result for a member leaving a group. When the second comma field of
 * message is "1" or "2", the chat is keyed to the group named in the first field. If the own
 * account left, the whole group is deleted locally and the notice gets state "0"; otherwise only
 * that member is removed. Parse errors are caught and printed, and the sync request (task 5) and
 * observer notifications still run. isInsert and isInsertChatListTable both return false.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

/**
 * 群成员退群（删除我自己的群）信息
 */
public class CommandGroupExit extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat chat) {
        defaultChat = chat;
        defaultChat.newcount = 0;
        try {
            String[] message_regs = defaultChat.message.split(",");
            // Any other flag leaves the chat unchanged apart from newcount. A message with no
            // comma throws here and is handled by the catch.
            if (!"1".equals(message_regs[1]) && !"2".equals(message_regs[1])) {

            } else {
                defaultChat.isComMsg = 1;
                defaultChat.groupid = message_regs[0];
                defaultChat.user_key = ChatInit.getImusername() + "_"
                        + defaultChat.groupid + "chat_";// 获取群聊key
                ContactsDbManager mContactsDb = ChatManager.getInstance().getContactsDbManager();
                // For another member, only that member's row is deleted, and the name comes from
                // agentname or the cleaned sender id.
                if (chat.form.equals(ChatInit.getImusername())) {
                    defaultChat.message = "你已退出群聊";
                    mContactsDb.deleteGroupInfo(defaultChat.groupid);
                } else {
                    mContactsDb.deleteGroupMember(defaultChat.groupid,
                            defaultChat.form);
                    if (!IMStringUtils.isNullOrEmpty(defaultChat.agentname)) {
                        defaultChat.message = IMStringUtils.deleteMH(defaultChat.agentname) + "已退出群聊";
                    } else {
                        defaultChat.message = IMStringUtils.deleteMH(defaultChat.form) + "已退出群聊";
                    }
                }
                // state and unReadState become "0" only when the own account left; other members'
                // exits keep the received values.
                if (ChatInit.getImusername().equals(defaultChat.form)) {
                    defaultChat.state = "0";
                    defaultChat.unReadState = "0";
                }
            }
        } catch (Exception e) {
            // The exception is only printed, so the chat is still broadcast and returned as it
            // stood when parsing stopped.
            e.printStackTrace();
        }
        if (mContext != null) {
            Intent intent = new Intent(mContext,
                    SynchImService.class);
            intent.putExtra("taskId", 5);
            mContext.startService(intent);
        }
        ChatManager.getInstance().getChatMsgManager().notifyObservers(defaultChat);
        IMManager.getInstance().getChatMsgRevManager().notifyObservers(defaultChat);
        return defaultChat;
    }

    @Override
    public Command isCommand(IMChat chat) {
        return ("exitgroup_ret".equals(chat.chatinstruction) || "exitgroup_ret".equals(chat.command)) ?this:null ;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "exitgroup_ret";
        return super.generateChatTypeInstructions(chat, tousername);
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return true;
    }

    @Override
    public boolean isInsert() {
        return false;
    }

    @Override
    public boolean isInsertChatListTable(IMChat chat) {
        return false;
    }
}
