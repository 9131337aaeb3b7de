/*
 * Handles a chat whose instruction or command is "forbidden" or "filter". It marks the stored
 * message as failed to send (state "2") and turns the incoming chat into a notice in the same
 * conversation. A chat counts as a group chat when its type is "groupchat" or it carries a group
 * id.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

/**
 * 消息发送失败
 * FORBIDDEN
 * FILTER
 */
public class CommandForbidden extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat chat) {
        defaultChat = chat;
        defaultChat.newcount = 0;
        // The key uses the group id when one is set, else the sender: own name "me" with form
        // "bob" gives "me_bobchat_", and with groupid "g1" it gives "me_g1chat_".
        defaultChat.user_key = ChatInit.getImusername() + "_" + (IMStringUtils.isNullOrEmpty(chat.groupid) ? chat.form : chat.groupid) + "chat_";
       //发送失败
        ChatManager.getInstance().getChatDbManager().upddateSendState(chat.messagekey,"2");
        // The send-state update above used the unsuffixed key, so the suffix gives the notice its
        // own key apart from the original message.
        defaultChat.messagekey += "_forbidden";
        return defaultChat;
    }

    @Override
    public Command isCommand(IMChat chat) {

        return ("forbidden".equals(chat.chatinstruction)  || "filter".equals(chat.chatinstruction)  || "filter".equals(chat.command)  || "forbidden".equals(chat.command)) ?this:null ;
    }

    @Override
    public String getUserkey(IMChat chat) {
        return super.getUserkey(chat);
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return "groupchat".equals(chat.chattype) || !IMStringUtils.isNullOrEmpty(chat.groupid);
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "forbidden";
        return super.generateChatTypeInstructions(chat, tousername);
    }
}
