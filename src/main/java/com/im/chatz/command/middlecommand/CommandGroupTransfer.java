/*
 * Handles "transfergroup_ret" messages. A notice is built only when message is "1" and msgContent
 * is non-empty. msgContent holds comma fields for the new owner's id and, optionally, a display
 * name. Any other input sets c to null, so the caller receives null. In both cases
 * SynchSingleGroupManager is not used; instead SynchImService is started with taskId 5 whenever a
 * context is set.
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

public class CommandGroupTransfer extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat showChat) {
        this.c = showChat;
        this.c.newcount = 0;
        if ("1".equals(showChat.message) && !IMStringUtils.isNullOrEmpty(showChat
                .msgContent)) {
            //群主操作者，被转让者
            String[] members = showChat.msgContent.split(",");
            String nickName = null;
            // The sender's name falls back in order: "你" when the sender is the current user, then
            // the friend's nickname, then agentname, then the sender id passed through deleteMH.
            if (showChat.form.equals(ChatInit.getImusername())) {
                nickName = "你";
            } else {
                Contacts contact = ChatManager.getInstance().getContactsDbManager().queryFriendInfo(showChat.form);
                if (contact != null) {
                    nickName = NickNameUtil.getNickName(contact);
                } else if (!IMStringUtils.isNullOrEmpty(showChat.agentname)) {
                    nickName = showChat.agentname;
                } else {
                    nickName = IMStringUtils.deleteMH(showChat.form);
                }
            }
            // This branch is checked first, so a transfer to the current user always reads
            // "…将群主转让给你", whatever the second field holds.
            if (!IMStringUtils.isNullOrEmpty(members[0]) && members[0].equals(ChatInit.getImusername())) {
                //群主将群主身份转让给你
                this.c.message = nickName + "将群主转让给你";
            } else {
                // With exactly two fields and a non-empty second one, that field is shown as is.
                // For example, "u2,Bob" from sender "A" gives "A将群主转让给Bob". When the second field
                // is empty, the new owner's nickname is looked up in the group instead. When there
                // is a single field that is not the current user, neither branch runs and message
                // keeps its incoming value.
                if (members.length == 2 && !IMStringUtils.isNullOrEmpty(members[1])) {
                    this.c.message = nickName + "将群主转让给" + members[1];
                } else if (members.length > 1 && !IMStringUtils.isNullOrEmpty(members[0])) {
                    //你转让群主身份给他人
                    this.c.message = nickName + "将群主转让给" + NickNameUtil.getNickName(members[0], showChat.groupid);
                }
            }
            this.c.isComMsg = 1;
            this.c.user_key = ChatInit.getImusername() + "_" + showChat
                    .groupid + "chat_";
            this.c.sendtime = showChat.sendtime;
        } else {
            // c becomes null, so the sync request below still runs but the method returns null.
            this.c = null;
        }
        if (mContext != null) {
            Intent GroupInfo = new Intent(mContext, SynchImService.class);
            GroupInfo.putExtra("taskId", 5);
            mContext.startService(GroupInfo);
        }
        return this.c;
    }

    @Override
    public Command isCommand(IMChat showChat) {
        //是此命令
        if (!"transfergroup_ret".equals(showChat.chatinstruction)
                &&
                !"transfergroup_ret".equals(showChat.command))
            return null;
        return this;
    }

    @Override
    public boolean isGroupCommand(IMChat showChat) {
        return true;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String str) {
        chat.chatinstruction = "transfergroup_ret";
        return super.generateChatTypeInstructions(chat, str);
    }
}
