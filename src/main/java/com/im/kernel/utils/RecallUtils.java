/*
 * Applies a received recall instruction to local chat data. recall reads the recalled message key
 * from the instruction's content and marks any messages quoting that message. Depending on
 * isShowRecallMessage, it then either rewrites the stored message into a recall notice or deletes
 * it. In both branches it re-reads the conversation-list entry for the user_key and refreshes its
 * counts. When the recalled message was the latest one, it replaces that entry's preview or
 * removes the entry. Entries already marked recall_ret are skipped, so a repeated recall changes
 * nothing.
 */
package com.im.kernel.utils;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.entity.MessageContent;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.RecallContentEntity;

public class RecallUtils {

    /**
     * Taken from the ChatManager singleton when the object is built, so the chat database manager
     * must exist before a RecallUtils is created.
     */
    MessageDbManager manager = ChatManager.getInstance().getChatDbManager();

    public void recall(IMChat chat) {
        String recallKey = getRecallMsgKey(chat);
        if (IMStringUtils.isNullOrEmpty(recallKey)) {
            return;
        }

        IMChat _chat = manager.getMessageByMK(recallKey);
        if (_chat == null || "recall_ret".equals(_chat.chatinstruction)) {
            // 已经撤回过了
            return;
        }

        recallQuote(_chat.user_key, _chat.messagekey);

        if (ChatManager.getInstance().getImuiConfigs().isShowRecallMessage()) {
            // 唯一值，不删除
            constructRecallChat(_chat, chat);

            // 需要修改数据库
            manager.updateMessageWithMessageKey(_chat);

            // tmp is the conversation-list row for this user_key; its messagekey names the message
            // shown as latest, which decides whether its preview must also become the recall
            // notice.
            IMChat tmp = manager.getTableChatByKey(chat.user_key);
            if(tmp == null) {
                return;
            }

            if(tmp.messagekey.equals(recallKey)) {
                // 最后一条聊天
                if("recall_ret".equals(tmp.chatinstruction)){
                    // 已经撤回过了
                    return;
                }

                constructRecallChat(tmp, chat);
                updateChatList(tmp);
            } else {
                // 直接替换
                updateChatList(tmp);
            }
        } else {
            // 1、删除
            manager.deleteRecallChat(_chat);

            // 2、查询最后一条聊天
            IMChat tmp = manager.getTableChatByKey(chat.user_key);
            if(tmp == null) {
                return;
            }
            if(tmp.messagekey.equals(_chat.messagekey)) {
                // 删除的最后一条，找次之的最后一条
                if("recall_ret".equals(tmp.chatinstruction)){
                    // 已经撤回过了
                    return;
                } else {
                    // 获取最新一条
                    tmp = manager.getLastMessage(chat.user_key);
                    // The recalled message was the latest, so the preview falls back to the newest
                    // remaining message; with none left, the conversation entry is removed.
                    if(tmp != null) {
                        // 直接替换
                        updateChatList(tmp);
                    } else {
                        // 删除列表
                        manager.deleteUserChat(chat.user_key, "chat");
                    }
                }
            } else {
                // 其他未读数修改
                updateChatList(tmp);
            }
        }
    }

    private void updateChatList(IMChat tmp) {
        // Counts are recomputed from the message table rather than decremented, so a recalled
        // unread message drops out of newcount; at zero the unread flags are cleared too.
        tmp.newcount = getNewCount(tmp.user_key);
        if(tmp.newcount == 0) {
            tmp.unReadState = "0";
            tmp.state = "0";
        }

        tmp.isAtMe = getAtme(tmp.user_key);

        manager.updateChat(tmp);
    }

    private void recallQuote(String user_key, String messagekey) {
        for(IMChat quoteChat : manager.getQuoteChat(user_key, messagekey)) {
            recallQuote(quoteChat, messagekey, true);
        }
    }

    public void recallQuote(IMChat chat, String messagekey, boolean isUpdate) {
        // Only ordinary chat messages in group or single chats are examined for a quote.
        if(!"chat".equals(chat.chatinstruction)
                || (!"groupchat".equals(chat.chattype) && !"singlechat".equals(chat.chattype))) {
            return;
        }

        // Cheap substring checks skip the JSON parse for messages that cannot hold a matching
        // quote; the parsed quote's messagekey is then compared exactly.
        if(IMStringUtils.isNullOrEmpty(chat.msgContent) || !chat.msgContent.contains("quote")
                || !chat.msgContent.contains(messagekey)) {
            return;
        }

        try {
            MessageContent recall = JSON.parseObject(chat.msgContent, MessageContent.class);
            if(recall != null && recall.quote != null && recall.quote.messagekey.equals(messagekey)) {
                recall.quote.chatinstruction = "recall_ret";
                chat.msgContent = JSON.toJSONString(recall);
                // With isUpdate false the change stays on the passed object and nothing is written
                // to the database.
                if(isUpdate) {
                    // 需要修改数据库
                    manager.updateMessageWithMessageKey(chat);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getAtme(String user_key) {
        return manager.getAtMe(user_key);
    }

    private int getNewCount(String user_key) {
        return manager.getNewCountFromMessage(user_key);
    }

    public static void constructRecallChat(IMChat target, IMChat from) {
        // The target is serialised before any field changes, so its msgContent keeps a JSON
        // snapshot of the original message.
        String raw = JSON.toJSONString(target);

        // 撤回消息固定内容
        target.chatinstruction = from.chatinstruction;
        target.chatinstructiontype = from.chatinstructiontype;
        target.chattype = from.chattype;
        target.command = from.command;
        target.msgContent = raw;
        target.newcount = 0;
        target.state = "0";
        target.unReadState = "0";
        // The notice reads 你撤回了一条消息 when the recall's sender equals the logged-in user name;
        // otherwise it is the target sender's nickname followed by 撤回了一条消息.
        target.message = (ChatInit.getImusername().equals(from.form) ? "你" : NickNameUtil.getNickName(target.form)) + "撤回了一条消息";
    }

    public static String getRecallMsgKey(IMChat chat) {
        try{
            // Any exception, including unparseable content, and any empty key both give null,
            // which makes recall return without changes.
            RecallContentEntity recall = JSON.parseObject(chat.msgContent, RecallContentEntity.class);
            String recallKey = recall.recallmessagekey;
            if(!IMStringUtils.isNullOrEmpty(recallKey)) {
                return recallKey;
            }
        }catch (Exception e) {
            return null;
        }


        return null;
    }
}
