/*
 * Turns a "deletegroup_ret" result into a "group dissolved" notice in that group's conversation.
 * It removes the group's local data unless the own account sent the command. It then asks the sync
 * service to run task 5 and notifies both observer managers before returning the notice.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.service.SynchImService;
import com.im.kernel.comment.manage.ChatManager;

/**
 * 群组解散
 */
public class CommandGroupDelete extends CommandZMiddle{

    @Override
    public IMChat getChatFromService(IMChat chat) {
        defaultChat = chat;
        defaultChat.newcount = 0;
        String[] message_regs = chat.message.split(",");
        // The group id is the first comma field of message. Because defaultChat and chat are the
        // same object, the key below uses it: "g7,..." gives "me_g7chat_".
        defaultChat.groupid = message_regs[0];
        defaultChat.user_key = ChatInit.getImusername() + "_" + chat.groupid + "chat_";
        defaultChat.message = "该群已解散";
        defaultChat.sendtime = chat.sendtime;
        if(!ChatInit.getImusername().equals(defaultChat.form)){
            //处理群删除信息
            ChatManager.getInstance().getContactsDbManager().deleteGroupInfo(defaultChat.groupid);
        }
        if (mContext != null) {
            Intent intent = new Intent(mContext,
                    SynchImService.class);
            intent.putExtra("taskId", 5);
            mContext.startService(intent);
        }
        // Observers are notified whether or not local group data was deleted.
        ChatManager.getInstance().getChatMsgManager().notifyObservers(defaultChat);
        IMManager.getInstance().getChatMsgRevManager().notifyObservers(defaultChat);
        return defaultChat;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return true;
    }

    @Override
    public Command isCommand(IMChat chat) {
        return ("deletegroup_ret".equals(chat.chatinstruction) || "deletegroup_ret".equals(chat.command)) ?this:null ;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "deletegroup_ret";
        return super.generateChatTypeInstructions(chat, tousername);
    }
}
