/*
 * Handles "joingroup_ret" messages. The group id comes from the first comma field of message. When
 * the current user is the one joining, the method only builds a welcome notice and returns early.
 * For anyone else it builds a "joined" notice, saves the sender as a ContactsGroup member with
 * role 3, and, if a context is set, starts SynchImService with taskId 5. The chat passed in is
 * edited in place and returned.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

public class CommandGroupJoin extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat showChat) {
        this.c = showChat;
        this.c.isComMsg = 1;
        this.c.newcount = 0;
        // For example, message "g9,x" gives groupid "g9" and user_key "me_g9chat_". A null message
        // throws here.
        this.c.groupid = showChat.message.split(",")[0];
        this.c.user_key = ChatInit.getImusername() + "_" + showChat.message.split(",")[0] + "chat_";

        // This early return skips both the member insert and the sync request.
        if (ChatInit.getImusername().equals(showChat.form)) {
            this.c.message = "欢迎您加入群聊";
            return this.c;
        } else {
            // The display name is agentname when it is present, otherwise the raw sender id, which
            // is not passed through deleteMH here.
            String name = IMStringUtils.isNullOrEmpty(showChat
                    .agentname) ? showChat.form : showChat
                    .agentname;
            this.c.message = name + "已加入群聊";
            ContactsGroup contactsGroup = new ContactsGroup();
            contactsGroup.groupid = this.c.groupid;
            if (!IMStringUtils.isNullOrEmpty(showChat.agentname)) {
                contactsGroup.nickname = showChat.agentname;
            }
            contactsGroup.imusername = showChat.form;
            // The inserted member always gets role 3, and its nickname is set only when agentname
            // is non-empty.
            contactsGroup.role = 3;
            //插入群聊表
            ChatManager.getInstance().getContactsDbManager().inserGroupMember(contactsGroup);
        }
        //发起群同步
        if (mContext != null) {
            Intent GroupJoin = new Intent(mContext, SynchImService.class);
            GroupJoin.putExtra("taskId", 5);
            mContext.startService(GroupJoin);
        }

        return this.c;
    }

    @Override
    public Command isCommand(IMChat showChat) {
        //是此命令
        if (!"joingroup_ret".equals(showChat
                .chatinstruction)
                &&
                !"joingroup_ret".equals(showChat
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
        chat.chatinstruction = "joingroup_ret";
        return super.generateChatTypeInstructions(chat, str);
    }
}
