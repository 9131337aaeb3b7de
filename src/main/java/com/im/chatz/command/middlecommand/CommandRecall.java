/*
 * Handles recall messages, matching "recall_ret" or "recall_edit" in chatinstruction only. Both
 * sides are drawn with BaseChatItemViewRecall. These chats are never inserted into the chat table
 * or the chat list, and isSendChatRead returns false. getChatFromService fills user_key and hands
 * the chat to RecallUtils.recall. receivedChatShowInChatActivity applies the recall to a list of
 * chats that is already loaded.
 */
package com.im.chatz.command.middlecommand;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZMiddle;
import com.im.chatz.command.basechatitem.BaseChatItemViewRecall;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.chatz.command.quoteitems.RecallQuoteItemView;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.RecallUtils;

import java.util.ArrayList;

public class CommandRecall extends CommandZMiddle {
    public CommandRecall() {
        baseChatItemViewLeft = BaseChatItemViewRecall.class;
        baseChatItemViewRight = BaseChatItemViewRecall.class;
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
    public boolean isSendChatRead() {
        return false;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        // Counts as a group command only when chattype is "groupchat".
        return "groupchat".equals(chat.chattype);
    }

    @Override
    public Command isCommand(IMChat chat) {
        if ("recall_ret".equals(chat.chatinstruction)
                || "recall_edit".equals(chat.chatinstruction)) {
            return this;
        }
        return null;
    }


    @Override
    public Class getChatActivityItem(IMChat showChat) {
        return BaseChatItemViewRecall.class;
    }

    @Override
    public IMChat getChatFromService(IMChat chat) {
        chat.user_key = getUserkey(chat);
        new RecallUtils().recall(chat);
        return chat;
    }

    @Override
    public void receivedChatShowInChatActivity(ArrayList<IMChat> mChatInfos, IMChat recillChat) {
        //撤回消息不能为空
        if (IMStringUtils.isNullOrEmpty(recillChat.msgContent)) {
            return;
        }
        //获取被撤回消息的id
        String messageId = RecallUtils.getRecallMsgKey(recillChat);
        if (IMStringUtils.isNullOrEmpty(messageId)) {
            return;
        }
        RecallUtils recallUtils = new RecallUtils();
        int index = -1;
        // The loop scans the whole list. A later match overwrites index, so the last matching
        // messagekey wins. Every item, not just the match, is passed to recallQuote with the
        // recalled id and false.
        for (int i = 0; i < mChatInfos.size(); i++) {
            if (messageId.equals(mChatInfos.get(i).messagekey)) {
                index = i;
            }
            recallUtils.recallQuote(mChatInfos.get(i), messageId, false);
        }

        // A match that is itself a recall message is left alone. Otherwise the isShowRecallMessage
        // setting decides whether the match is rebuilt in place as a recall notice or removed from
        // the list.
        if (index >= 0 && isCommand(mChatInfos.get(index)) == null) {
            if (ChatManager.getInstance().getImuiConfigs().isShowRecallMessage()) {
                RecallUtils.constructRecallChat(mChatInfos.get(index), recillChat);
            } else {
                mChatInfos.remove(index);
            }
        }
    }

    @Override
    public BaseQuoteItemView getQuoteItemView(IMChat chat) {
        // Returns a new RecallQuoteItemView on every call.
        return new RecallQuoteItemView();
    }
}
