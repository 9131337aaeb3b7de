/*
 * Handles a "batchkickV2_ret" result for removing several members from a group at once. On success
 * it builds a notice, and if the own account was among those removed it deletes the group locally.
 * On every path it keys the chat to the group's conversation, asks the sync service to run task 5
 * and notifies both observer managers. Whether the notice is returned or shown depends on the UI
 * config flag. isShown combines that flag with whether the own account did the removing or was
 * removed.
 */
package com.im.chatz.command.middlecommand;

import android.content.Intent;
import android.util.SparseArray;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;

/**
 * 批量移出群成员
 */
public class CommandGroupBatchKick extends CommandZMiddle {

    @Override
    public IMChat getChatFromService(IMChat chat) {
        defaultChat = chat;
        defaultChat.newcount = 0;
        String[] message_regs = defaultChat.message.split(",");
        // Success means the second comma field is "1". With fewer fields or another flag the text
        // stays as received, but the chat is still re-keyed and broadcast below.
        if (message_regs.length >= 2 && "1".equals(message_regs[1])) {
            ContactsDbManager contactsDb = ChatManager.getInstance().getContactsDbManager();
            // msgContent lists the removed members, separated by semicolons.
            String[] kickMember = defaultChat.msgContent.split(";");
            //整理一下，移除的用户和移除的我
            SparseArray<ArrayList<ContactsGroup>> contactsGroupSparseArray = Tools.classifyKickMember(defaultChat.groupid, kickMember);
            //如果我被移除则删除该群组
            if (Tools.kickMemberContainsMe(defaultChat.msgContent))
                contactsDb.deleteGroupInfo(defaultChat.groupid);
            if (defaultChat.form.equals(ChatInit.getImusername())) {
                // The names come from the list stored under key 1 of the classification.
                defaultChat.message = "你将" + Tools.getTipsName(contactsGroupSparseArray.get(1)) + "移出了群聊";
            } else {
                // The remover's name is looked up in order: their stored group membership, then
                // agentname, then the id cleaned by deleteMH.
                ContactsGroup contactsGroup = contactsDb.queryChatGroupMember(defaultChat.groupid, defaultChat.form);
                String myNickName = "";
                if (contactsGroup != null) {
                    myNickName = NickNameUtil.getNickName(contactsGroup);
                } else {
                    if (!IMStringUtils.isNullOrEmpty(defaultChat.agentname)) {
                        myNickName = defaultChat.agentname;
                    } else {
                        myNickName = IMStringUtils.deleteMH(defaultChat.form);
                    }
                }
                defaultChat.message = myNickName + "将你移出了群聊";
            }
        }
        // These fields are set on every path, success or not, so observers and the caller always
        // get a record keyed to the group, e.g. "me_g1chat_" for group "g1".
        defaultChat.tousername = defaultChat.sendto;
        defaultChat.username = defaultChat.form;
        defaultChat.state = "1";
        defaultChat.unReadState = "1";
        defaultChat.newcount = 0;
        defaultChat.isComMsg = 0;
        defaultChat.user_key = ChatInit.getImusername() + "_" + defaultChat.groupid + "chat_";
        if (mContext != null) {
            Intent intent = new Intent(mContext,
                    SynchImService.class);
            intent.putExtra("taskId", 5);
            mContext.startService(intent);
        }
        // Both observer managers are notified before the config check, so listeners see the event
        // even when null is returned.
        ChatManager.getInstance().getChatMsgManager().notifyObservers(defaultChat);
        IMManager.getInstance().getChatMsgRevManager().notifyObservers(defaultChat);
        // When the config hides member-removal messages, the caller receives null.
        return ChatManager.getInstance().getImuiConfigs().isShowDeleteGroupMemberMessage() ? defaultChat : null;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return true;
    }

    @Override
    public Command isCommand(IMChat chat) {
        return ("batchkickV2_ret".equals(chat.chatinstruction) || "batchkickV2_ret".equals(chat.command)) ?this:null ;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String tousername) {
        chat.chatinstruction = "batchkickV2_ret";
        return super.generateChatTypeInstructions(chat, tousername);
    }

    /**
     * 判断是否插入message table
     */
    @Override
    public boolean isInsertMessage(IMChat chat) {
        // isShown is checked against the chat last set by getChatFromService, not against the
        // argument.
        return isShown(defaultChat);
    }

    /** Notices are shown, and the own account did the removing or was removed. */
    private static boolean isShown(IMChat chat) {
        if (ChatManager.getInstance().getImuiConfigs().isShowDeleteGroupMemberMessage()) {
            if (chat.form.equals(ChatInit.getImusername())) {
                return true;
            }
            return Tools.kickMemberContainsMe(chat.msgContent);

        }
        return false;
    }

    /**
     * Listing in the chat table ignores the config flag. It reads defaultChat and is true only
     * when the own account removed members or was removed.
     */
    @Override
    public boolean isInsertChatListTable(IMChat chat) {
        if (defaultChat.form.equals(ChatInit.getImusername())) {
            return true;
        }
        if (Tools.kickMemberContainsMe(defaultChat.msgContent)) {
            return true;
        }
        return false;
    }

    @Override
    public void receivedChatShowInChatActivity(ArrayList<IMChat> chats, IMChat chat) {
        // Shown as stored (isInsertMessage's isShown, on this chat: the owner's own notice never
        // passes getChatFromService), once: it reaches the open chat from this command and from
        // the message's processing.
        if (isShown(chat)) {
            super.receivedChatShowInChatActivity(chats, chat);
        }
    }
}
