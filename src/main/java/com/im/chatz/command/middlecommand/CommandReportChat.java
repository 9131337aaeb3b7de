/*
 * Recognises "report_ret" in either chatinstruction or command and draws it with
 * BaseChatItemViewReport on both sides. isGroupCommand always returns false.
 * showInChatWindowBottom builds one synthetic item for a one-to-one chat, addressed to the current
 * user and stamped "report_ret" so that isCommand matches it. getChatFromService ignores its
 * argument and returns the inherited c.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.chatz.command.basechatitem.BaseChatItemViewReport;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.UUID;

public class CommandReportChat extends CommandZMiddle {
    public CommandReportChat() {
        baseChatItemViewLeft = BaseChatItemViewReport.class;
        baseChatItemViewRight = BaseChatItemViewReport.class;
    }

    @Override
    public boolean isGroupCommand(IMChat showChat) {
        return false;
    }

    @Override
    public Command isCommand(IMChat showChat) {
        if ("report_ret".equals(showChat.chatinstruction) ||
                "report_ret".equals(showChat.command)) {
            return this;
        }
        return null;
    }


    @Override
    public Class getChatActivityItem(IMChat showChat) {
        return BaseChatItemViewReport.class;
    }

    @Override
    public ArrayList<IMChat> showInChatWindowBottom(IMChat chat) {
        // Returns null when the chat has a groupid, has no tousername, or has a tousername
        // containing "fs:".
        if (!IMStringUtils.isNullOrEmpty(chat.groupid)
                ||
                IMStringUtils.isNullOrEmpty(chat.tousername)
                || chat.tousername.contains("fs:")) {
            return null;
        }
        ArrayList<IMChat> list = new ArrayList<IMChat>();

        // The item is laid out as an incoming message from the peer: form is the peer, sendto is
        // the current user and isComMsg is 1. It gets a fresh random UUID as messagekey on each
        // call, and its user_key is "me_<peer>chat_".
        IMChat chatInfo = new IMChat();
        chatInfo.sendto = ChatInit.getImusername();
        chatInfo.messagetime = Tools.getDate();
        chatInfo.form = chat.tousername;
        chatInfo.isComMsg = 1;// 不是自己的消息
        chatInfo.command = "report_ret";
        chatInfo.tousername = chat.tousername;
        chatInfo.messagekey = UUID.randomUUID().toString();
        chatInfo.user_key = ChatInit.getImusername()
                + "_" + chat.tousername + "chat_";
        list.add(chatInfo);
        return list;
    }

    @Override
    public IMChat getChatFromService(IMChat showChat) {
        // Returns whatever c already holds; showChat is not read.
        return c;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String str) {
        // Stamps "report_ret" before the base class builds the chat, so the result matches
        // isCommand.
        chat.chatinstruction = "report_ret";
        return super.generateChatTypeInstructions(chat, str);
    }
}
