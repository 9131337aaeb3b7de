/*
 * Turns an "addbuddy_ret" server result into a new-friend notice, then asks the sync service to
 * run task 2. If the own account is the sender, the friend is the first comma field of msgContent,
 * and an unknown friend is inserted into contacts. Otherwise the name comes from agentname, the
 * stored contact, or the second msgContent field. The notice is returned only when the second
 * comma field of message is "1". isInsert and isInsertChatListTable both return false.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.manager.syncinfo.SynchContactsInfoManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;

/**
 * 添加好友结果
 */
public class CommandFriendAdd extends CommandZMiddle {
    @Override
    public IMChat getChatFromService(IMChat chat) {

        defaultChat = chat;
        defaultChat.isComMsg = 1;
        defaultChat.type = ChatInit.getUserType();
        defaultChat.newcount = 0;
        // mags[1] is read later as the success flag, so message must hold at least two comma
        // fields.
        String[] mags = chat.message.split(",");
        if (ChatInit.getImusername().equals(chat.form)) { //发个自己的
            // For example, msgContent "alice,Alice" gives friend id "alice" and fallback nickname
            // "Alice".
            String tousername = chat.msgContent.split(",")[0];
            Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(tousername);
            if(contacts != null){
                String nickname = NickNameUtil.getNickName(contacts);
                defaultChat.message = "你已添加了" + nickname + "为好友，赶快给他(她)发个消息吧。";
            }else {
                // The fallback nickname is the non-empty second field if there is one, else the id
                // itself, both passed through deleteMH.
                String nickname=chat.msgContent.split(",").length >1 && !IMStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]) ?
                        IMStringUtils.deleteMH(chat.msgContent.split(",")[1]) : IMStringUtils.deleteMH(tousername);
                Contacts contacts1 = new Contacts();
                contacts1.imusername = tousername;
                contacts1.relationship = "我的好友";
                ChatManager.getInstance().getContactsDbManager().inserFriend(contacts1);
                defaultChat.message = "你已添加了" + nickname + "为好友，赶快给他(她)发个消息吧。";
            }
            // The notice is retargeted to the friend so it lands in the conversation with that
            // friend rather than with the own account.
            defaultChat.form = tousername;
            defaultChat.tousername = tousername;
        } else if (!IMStringUtils.isNullOrEmpty(chat.agentname)) {
            defaultChat.message = IMStringUtils.deleteMH(chat.agentname) + "刚添加你为好友，赶快给他(她)发个消息吧。";
        } else {
            Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(chat.form);
            String nickname;
            if(contacts != null){
                nickname = NickNameUtil.getNickName(contacts);
            }else {
                nickname=chat.msgContent.split(",").length >1 && !IMStringUtils.isNullOrEmpty(chat.msgContent.split(",")[1]) ?
                        IMStringUtils.deleteMH(chat.msgContent.split(",")[1]) : IMStringUtils.deleteMH(chat.form);
            }
            defaultChat.message = nickname + "刚添加你为好友，赶快给他(她)发个消息吧。";
        }
        // This runs for every result, even one whose notice is dropped just below.
        SynchContactsInfoManager.getInstance().synch(defaultChat.form);

        // Any flag other than "1", such as "0", discards the notice. The contact insert and the
        // contact sync above have already happened by then.
        if (!"1".equals(mags[1])) {
            defaultChat = null;
        }
        // The sync request is sent whether or not the notice survived.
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
        return ("addbuddy_ret".equals(chat.chatinstruction) || "addbuddy_ret".equals(chat.command)) ?this:null ;
    }

    @Override
    public String getUserkey(IMChat chat) {
        // This uses the same own-versus-other test as getChatFromService: "me" adding "alice"
        // (msgContent "alice,...") gives "me_alicechat_", and an add from "bob" gives
        // "me_bobchat_".
        return (ChatInit.getImusername().equals(chat.form)) ? ChatInit.getImusername() + "_"
                + chat.msgContent.split(",")[0]
                + "chat_" : ChatInit.getImusername() + "_"
                + chat.form
                + "chat_";
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "addbuddy_ret";
        return super.generateChatTypeInstructions(chat, tousername);
    }

    @Override
    public boolean isInsert() {
        return false;
    }

    @Override
    public boolean isInsertChatListTable(IMChat chat) {
        return false;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return false;
    }

}
