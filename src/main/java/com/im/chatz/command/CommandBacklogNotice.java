/*
 * Handles "backlog" group notices: it claims them in isCommand and stamps outgoing ones with a
 * groupchat type and the backlog instruction. On arrival it marks them as unread mentions tied to
 * a backlog id parsed from the JSON content, and it asks the chat database manager to mark group
 * backlogs overdue. In an open chat, every earlier backlog notice is flagged "-1", so only the
 * newest one remains for CommandBacklog to update. Notifications open the chat through the
 * configured intent action, except when the matching chat is already on top.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.basechatitem.BaseChatItemViewBacklogNoticeLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewBacklogNoticeRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewBacklog;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.GroupNoticeBacklog;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CommandBacklogNotice extends Command {
    @Override
    public Command isCommand(IMChat c) {
        if ("backlog".equals(c.chatinstruction) || "backlog".equals(c.command)) {
            return this;
        }
        return null;
    }

    @Override
    public Class getListActivityItem() {
        return BaseChatListItemViewBacklog.class;
    }

    @Override
    public Class getChatActivityItem(IMChat c) {
        // isComMsg 0 uses the right-hand layout, and any other value uses the left-hand one.
        if (c.isComMsg == 0) {
            return BaseChatItemViewBacklogNoticeRight.class;
        }
        return BaseChatItemViewBacklogNoticeLeft.class;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public IMChat getChatFromSend(IMChat c, HashMap<String, String> properties, String msgContent) {
        c = dealChat(c, properties);
        // Order matters: dealChat builds the chat from the properties, then
        // generateChatTypeInstructions overwrites chattype, chatinstruction and
        // chatinstructiontype, and only after that does forGroupChat run with those fields set.
        generateChatTypeInstructions(c, msgContent);
        forGroupChat(c, msgContent);
        return c;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat c, String msgContent) {
        c.chattype = "groupchat";
        c.chatinstruction = "backlog";
        c.chatinstructiontype = "message";
        return c;
    }

    @Override
    public IMChat getChatFromService(IMChat c) {
        this.c = c;

        // A new notice counts as one unread mention and starts with dataname "0", the same value
        // CommandBacklog writes on recall.
        this.c.isAtMe = 1;
        this.c.dataname = "0";
        this.c.newcount = 1;
        // Runs for every incoming notice, whether or not its content yields a backlog id.
        ChatManager.getInstance().getChatDbManager().setGroupBacklogOverdue(getUserkey(c));

        // typeid holds the backlog id that CommandBacklog later matches against; it stays null if
        // the content cannot be parsed.
        this.c.typeid = getBacklogid(c.msgContent);

        return this.c;
    }

    @Override
    public Intent getNotificationIntent(IMChat chat) {
        Intent intent = new Intent();
        String chatIntentAction = ChatManager.getInstance().getImuiConfigs().getChatIntentAction();
        intent.setAction(chatIntentAction);
        intent.putExtra("chat", chat);
        intent.putExtra("flag", "message");
        intent.putExtra("fromwhere", "notify");
        return intent;
    }

    @Override
    public Intent getForegroundNotifyIntent(IMChat chat) {
        ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
        // Returns null, so no foreground intent is produced, only when a live ChatActivity is the
        // top activity and is chatting with this group or sender; otherwise it falls back to the
        // normal notification intent.
        if (chatActivity != null
                && !chatActivity.isFinishing()
                && Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())
                && !IMStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())
                && (chatActivity.getChatToUsername().equals(chat.groupid) || chatActivity.getChatToUsername().equals(chat.form))) {
            return null;
        }
        return getNotificationIntent(chat);
    }

    @Override
    public boolean isSendByView() {
        return true;
    }

    @Override
    public boolean isInsertMessage(IMChat c) {
        return true;
    }

    @Override
    public boolean isInsertChatListTable(IMChat c) {
        return true;
    }

    @Override
    public void receivedChatShowInChatActivity(ArrayList<IMChat> chats, IMChat fromxmpp) {
        // A chat already listed with the same non-empty messagekey or messageid ends the method
        // before any older notice is retired.
        for (IMChat ic : chats) {
            if (!IMStringUtils.isNullOrEmpty(ic.messagekey) && ic.messagekey.equals(fromxmpp.messagekey)) {
                return;
            } else if (!IMStringUtils.isNullOrEmpty(ic.messageid) && ic.messageid.equals(fromxmpp.messageid)) {
                return;
            }
        }
        // Retires every earlier backlog notice in the list; because CommandBacklog skips "-1",
        // only the notice added below can still change state.
        for (IMChat i : chats) {
            if ("backlog".equals(i.chatinstruction) || "backlog".equals(i.command)) {
                i.dataname = "-1";
            }
        }
        fromxmpp.dataname = "0";

        fromxmpp.typeid = getBacklogid(fromxmpp.msgContent);

        chats.add(fromxmpp);

        EventBus.getDefault().post(new IMEvent.ReceivedBackLogMsgEvent(fromxmpp.groupid));
    }

    @Override
    public String getNotificationContent(IMChat c) {
        // The mention prefix is added only when the content contains the current user name
        // followed by a comma or "@all", also contains "atlist", and state is "1".
        if (c.msgContent != null
                && (c.msgContent.contains(ChatInit.getImusername() + ",") || c.msgContent.contains("@all"))
                && c.msgContent.contains("atlist")
                && "1".equals(c.state)) {
            return "[有人@我]" + Tools.getNotifacationName(c) + ":" + c.message;
        } else {
            return Tools.getNotifacationName(c) + ":" + c.message;
        }
    }

    @Override
    public void jumpChatListActivityItem(Context context, IMChat fromLocal) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", fromLocal);
        IMUtils.startActivityWithAnim(context, intent);
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return null;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return true;
    }

    /**
     * Uses the same parsing as CommandBacklog: the backlogId read from the JSON content, or null
     * on empty content, a parse failure or a null result.
     */
    private String getBacklogid(String msgcontent) {
        if (IMStringUtils.isNullOrEmpty(msgcontent)) {
            return null;
        }
        try {
            GroupNoticeBacklog backlog = JSON.parseObject(msgcontent, GroupNoticeBacklog.class);
            if (backlog != null) {
                return backlog.backlogId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
