/*
 * Handles "kick_ret" messages by removing local group data; no notice text is built. Removal
 * happens only when the second comma field of message is "1". The affected user is the first comma
 * field of msgContent. If that user is the current user, the whole group record for
 * showChat.groupid is deleted; otherwise only that member is removed. isInsert and
 * isInsertChatListTable both return false.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.kernel.comment.manage.ChatManager;

public class CommandGroupKick extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat showChat) {
        this.c = showChat;
        this.c.newcount = 0;
        try {
            // A message without a comma throws ArrayIndexOutOfBoundsException, which the outer
            // catch prints. For example, message "g9,1" with msgContent "u2" deletes member u2
            // from showChat.groupid, not from the "g9" field.
            if ("1".equals(showChat.message.split(",")[1])) {
                try {
                    ContactsDbManager groupdb = ChatManager.getInstance()
                            .getContactsDbManager();
                    String imusername = showChat.msgContent.split(",")[0];
                    //判断
                    if (ChatInit.getImusername().equals(imusername)) {
                        //是你,则删除这个群组
                        groupdb.deleteGroupInfo(showChat.groupid);
                    } else {
                        //他人,则删除此人
                        groupdb.deleteGroupMember(showChat.groupid, imusername);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return this.c;
    }

    @Override
    public Command isCommand(IMChat showChat) {
        //是此命令
        if (!"kick_ret".equals(showChat.chatinstruction)
                &&
                !"kick_ret".equals(showChat.command))
            return null;
        return this;
    }

    @Override
    public boolean isGroupCommand(IMChat showChat) {
        return true;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String str) {
        chat.chatinstruction = "kick_ret";
        return super.generateChatTypeInstructions(chat, str);
    }

    /**
     * Returns false for every chat, and isInsert below does the same.
     */
    @Override
    public boolean isInsertChatListTable(IMChat showCha) {
        return false;
    }

    @Override
    public boolean isInsert() {
        return false;
    }
}
