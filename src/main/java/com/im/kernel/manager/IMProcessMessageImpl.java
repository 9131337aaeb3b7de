/*
 * Incoming JSON is parsed into an IMChat. Break and system-kick commands go straight to ChatBreak,
 * and everything else flows through save. save looks up the chat's Command and lets it convert the
 * chat: the live variant for new messages, the history variant otherwise. It then sets the read
 * state, writes to the chat database and notifies both observer managers. Only the live path goes
 * on to the host callback and the command's notification. The current user name from ChatInit
 * decides direction throughout, so it has to be set before any message is processed.
 */
package com.im.kernel.manager;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMProcessMessageInterface;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.log.JsonLogUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.ChatBreak;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;

/**
 * 处理收到的消息：按Command转换后存库，通知新消息观察者、宿主和通知栏（是否显示由宿主决定，正显示的会话不再提醒）；强制下线消息交给ChatBreak
 */
public class IMProcessMessageImpl implements IMProcessMessageInterface {

    @Override
    public void processReceivedMessage(String message) {
        IMChat chat;
        try {
            // A malformed payload is logged and dropped rather than thrown back to the caller.
            chat = JSON.parseObject(message, IMChat.class);
        } catch (Exception e) {
            JsonLogUtils.writeExceptionJson("收到的消息无法解析", e);
            return;
        }
        if (chat == null) {
            return;
        }
        // Break and system-kick messages are handed over as they are and are never stored or
        // notified.
        if (ChatConstants.COMMONT_BREAK.equals(chat.command) || ChatConstants.COMMONT_SYSKICK.equals(chat.command)) {
            new ChatBreak().chatMessageBreak(chat.message);
            return;
        }
        // true selects the live path: unread handling, the host callback and the notification all
        // apply.
        save(chat, true);
    }

    @Override
    public void processRecentChat(String message) {
        IMChat chat = JSON.parseObject(message, IMChat.class);
        if (chat != null) {
            // Marked as recent history on the chat itself. With isNew false, save stores it as
            // read and stops after notifying the observers.
            chat.isRecentHistory = 1;
            save(chat, false);
        }
    }

    /**
     * @param isNew 新消息：未读、发通知；最近聊天记录只存库
     */
    private void save(IMChat chat, boolean isNew) {
        Command command = CommandControl.getCommandEntityByCommand(chat);
        // A chat whose command has no handler is dropped before any field is changed.
        if (command == null) {
            return;
        }
        if (isNew) {
            command.initServiceChat(chat);
        }
        IMChat result;
        if (isNew) {
            // Faced as getChatFromServiceWhenGetHistory does, then getChatFromService, where the
            // call commands hand their signalling to RTC (their history variant leaves it alone).
            boolean mine = ChatInit.getImusername().equals(chat.form);
            // Either way, tousername ends up as the peer and username as the current user. With
            // own name A, a message from B gives sendto A, tousername B, username A. A message
            // from A to B gives sendto B, tousername B, username A. The next line reads the sendto
            // just written, so the order of these assignments matters.
            chat.sendto = mine ? chat.sendto : ChatInit.getImusername();
            chat.tousername = mine ? chat.sendto : chat.form;
            chat.username = mine ? chat.form : chat.sendto;
            chat.isComMsg = mine ? 0 : 1;
            // Unread unless its command marks it read (a call record that arrives in its open chat);
            // counted here, as the call commands store it in the chat list (the later store skips that).
            chat.state = chat.unReadState = mine ? "0" : "1";
            chat.newcount = mine ? 0 : 1;
            // The key is taken on the input here and recomputed below on the returned chat, which
            // need not be the same object.
            chat.user_key = command.getUserkey(chat);
            result = command.getChatFromService(chat);
        } else {
            result = command.getChatFromServiceWhenGetHistory(chat);
        }
        // A null result ends processing: nothing is stored, notified or shown.
        if (result == null) {
            return;
        }
        result.user_key = command.getUserkey(result);
        result.falg = "1";
        boolean incoming = !ChatInit.getImusername().equals(result.form);
        // Only a live incoming message can stay unread. A state of "0" set by the command stays
        // read with newcount 0, and anything else becomes "1" with newcount 1. Own messages and
        // history are always stored read.
        if (isNew && incoming) {
            result.state = "0".equals(result.state) ? "0" : "1";
            result.newcount = "0".equals(result.state) ? 0 : 1;
        } else {
            result.state = "0";
            result.unReadState = "0";
            result.newcount = 0;
        }
        // The command decides for each chat whether a chat-list row and a message row are written.
        IMManager.getInstance().getChatDbManager().insertToIM(result, command.isInsertChatListTable(result), command.isInsertMessage(result));
        IMManager.getInstance().getChatMsgRevManager().notifyObservers(result);
        IMManager.getInstance().getChatMsgManager().notifyObservers(result);
        // History ends here, with no host callback and no notification.
        if (!isNew) {
            return;
        }
        IMManager.getInstance().getImInterfaces().getZxChatFromService(result);
        // A notification needs all three: the sender is someone else, the message has a message
        // id, and its conversation is not the focused chat screen.
        if (incoming && !IMStringUtils.isNullOrEmpty(result.messageid) && !isShown(command, result)) {
            command.notifyCommand(result);
        }
    }

    /** 与该会话（群聊为群，单聊为发送者）的聊天页正显示在最前（有窗口焦点）时不再提醒 */
    private boolean isShown(Command command, IMChat chat) {
        // A chat screen that lacks window focus, such as one covered by another window, counts as
        // not shown, so its messages still notify.
        ChatActivity shown = ChatManager.getInstance().getChatActivity();
        return shown != null && shown.hasWindowFocus()
                && IMStringUtils.equals(shown.getChatToUsername(), command.isGroupCommand(chat) ? chat.groupid : chat.form);
    }
}
