/*
 * Handles "modifygroup_ret" messages. It sets the group id and user_key from the first comma field
 * of message and builds a "renamed the group to <msgContent>" notice. It then creates a
 * SynchSingleGroupManager for that group and calls getGroupInfo on it. The incoming chat is edited
 * in place and returned.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

public class CommandGroupModify extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat showChat) {
        this.c = showChat;
        this.c.isComMsg = 1;

        this.c.newcount = 0;
        // For example, message "g9,x" gives groupid "g9" and user_key "me_g9chat_".
        this.c.groupid = showChat.message.split(",")[0];
        this.c.user_key = ChatInit.getImusername() + "_" + showChat.message.split(",")[0] + "chat_";

        // The name is "你" for the current user. Otherwise it is agentname run through deleteMH,
        // or, when agentname is empty, the sender id run through deleteMH.
        if (showChat.form.equals(ChatInit.getImusername())) {
            this.c.message = "你修改群名称为" + showChat.msgContent;
        } else if (!IMStringUtils.isNullOrEmpty(showChat.agentname)) {
            this.c.message = IMStringUtils.deleteMH(showChat
                    .agentname)
                    + "修改群名称为"
                    + showChat.msgContent;
        } else {
            this.c.message = IMStringUtils.deleteMH(showChat
                    .form)
                    + "修改群名称为"
                    + showChat.msgContent;
        }
        this.c.sendtime = showChat.sendtime;

        // Unlike the other group commands, this request runs on every call and does not depend on
        // mContext. It passes the application from ChatManager, the group id and null.
        SynchSingleGroupManager s = new SynchSingleGroupManager(ChatManager
                .getInstance().getImInterfaces().getApplication(),
                this.c.groupid, null);
        s.getGroupInfo(this.c.groupid);
        return this.c;
    }

    @Override
    public Command isCommand(IMChat showChat) {
        //是此命令
        if (!"modifygroup_ret".equals(showChat
                .chatinstruction)
                &&
                !"modifygroup_ret".equals(showChat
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
        chat.chatinstruction = "modifygroup_ret";
        return super.generateChatTypeInstructions(chat, str);
    }
}
