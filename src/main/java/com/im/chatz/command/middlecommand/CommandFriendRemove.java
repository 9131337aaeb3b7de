/*
 * Turns a "movetoteam_ret" result into a blacklist notice and asks the sync service to run task 2.
 * The text is rewritten only when the first comma field of message is one of the two blacklist
 * labels and the second is "1" or "2". Any other result passes through unchanged. When form equals
 * sendto, the own account set the block and msgContent names the blocked user; otherwise the
 * sender blocked the own account. getUserkey applies the same test to choose the conversation.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;

/**
 * 加入黑名单结果
 */
public class CommandFriendRemove extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat chat) {
        defaultChat = chat;
        defaultChat.newcount = 0;
        String[] mags = chat.message.split(",");
        if ("经纪人黑名单".equals(mags[0])
                || "黑名单".equals(mags[0])) {
            // mags[1] is read only after a label matched, so message needs a second comma field
            // whenever its first field is a label.
            if (mags[1].equals("1") || mags[1].equals("2")) {
                //我将对方设置为黑名单
                if (chat.form.equals(chat.sendto)) {
                    defaultChat.isComMsg = 1;
                    defaultChat.msgContent = chat.msgContent;
                    // Sender and target become the blocked user and sendto becomes the own
                    // account, so the notice sits in the conversation with that user.
                    defaultChat.form = chat.msgContent;
                    defaultChat.sendto = ChatInit.getImusername();
                    defaultChat.tousername = chat.msgContent;
                    // The blocked user's stored nickname is preferred; otherwise the raw id is
                    // cleaned by deleteMH.
                    Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(chat.msgContent);
                    if (contacts != null) {
                        String nickname = NickNameUtil.getNickName(contacts);
                        defaultChat.message = "你已将" + nickname + "设置为黑名单";
                    } else {
                        defaultChat.message = "你已将" + IMStringUtils.deleteMH(chat.msgContent) + "设置为黑名单";
                    }
                } else {
                    String fromNickName = "";
                    // The blocker is named by agentname when present, else by the cleaned sender
                    // id.
                    if (!IMStringUtils.isNullOrEmpty(chat.agentname)) {
                        fromNickName = IMStringUtils.deleteMH(chat.agentname) + "已将您加入黑名单。";
                    } else {
                        fromNickName = IMStringUtils.deleteMH(chat.form) + "已将您加入黑名单。";
                    }
                    defaultChat.message = fromNickName;
                }
                defaultChat.sendtime = chat.sendtime;
            }
        }

        // The sync request is sent even when the message did not match a blacklist label.
        if (mContext != null) {
            Intent intent = new Intent(mContext,
                    SynchImService.class);
            intent.putExtra("taskId", 2);
            mContext.startService(intent);
        }
        return defaultChat;
    }

    @Override
    public Command isCommand(IMChat chat) {
        return ("movetoteam_ret".equals(chat.chatinstruction) || "movetoteam_ret".equals(chat.command)) ?this:null ;
    }

    @Override
    public String getUserkey(IMChat chat) {
        // Own account "me" blocking "bob" (form equals sendto, msgContent "bob") gives
        // "me_bobchat_"; "carol" blocking the own account gives "me_carolchat_".
        return (chat.form.equals(chat.sendto)) ? ChatInit.getImusername() + "_"
                + chat.msgContent + "chat_" : ChatInit.getImusername() + "_"
                + chat.form + "chat_";
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "movetoteam_ret";
        return super.generateChatTypeInstructions(chat, tousername);
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return false;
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
