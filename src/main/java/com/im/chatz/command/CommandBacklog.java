/*
 * Handles the group backlog control messages "settingbacklog", "recallbacklog" and
 * "finishbacklog": it claims them in isCommand, picks the backlog list and chat item views, and
 * reacts when one arrives. For setting and recall messages, getBacklogid reads a backlog id from
 * the JSON message content. getChatFromService uses that id to write a stored backlog state
 * through the chat database manager, and receivedChatShowInChatActivity uses it to flip the
 * dataname flag on matching chats already shown. Setting messages are kept out of the message and
 * chat list tables, while recall and finish messages are stored and appended to the open chat.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.basechatitem.BaseChatItemViewBacklogSetting;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewBacklog;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.GroupNoticeBacklog;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.utils.IMUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CommandBacklog extends Command {
    @Override
    public Command isCommand(IMChat c) {
        // Each keyword is accepted in either chatinstruction or command; any other value returns
        // null so a different command can claim the chat.
        if ("settingbacklog".equals(c.chatinstruction)
                || "settingbacklog".equals(c.command)
                || "recallbacklog".equals(c.chatinstruction)
                || "recallbacklog".equals(c.command)
                || "finishbacklog".equals(c.chatinstruction)
                || "finishbacklog".equals(c.command)) {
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
        return BaseChatItemViewBacklogSetting.class;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    @Override
    public IMChat getChatFromSend(IMChat c, HashMap<String, String> properties, String msgContent) {
        // dealChat fills the chat from the send properties first; generateChatTypeInstructions
        // changes nothing here, so forGroupChat sees whatever type fields dealChat set.
        c = dealChat(c, properties);
        generateChatTypeInstructions(c, msgContent);
        forGroupChat(c, msgContent);
        return c;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat c, String msgContent) {
        // Returns the chat untouched; unlike CommandBacklogNotice, no chat type or instruction is
        // stamped on it.
        return c;
    }

    @Override
    public IMChat getChatFromService(IMChat c) {
        this.c = c;

        // Control messages add nothing to the unread count.
        this.c.newcount = 0;

        if ("settingbacklog".equals(c.chatinstruction)
                || "settingbacklog".equals(c.command)
                || "recallbacklog".equals(c.chatinstruction)
                || "recallbacklog".equals(c.command)) {
            String backlogId = getBacklogid(c.msgContent);
            // Empty or unparsable content gives a null id, and then no state is written. For
            // example, a settingbacklog whose content parses to backlogId "b7" stores "1" for "b7"
            // under the key from getUserkey, and a recallbacklog for the same id stores "0".
            if (!IMStringUtils.isNullOrEmpty(backlogId)) {
                if ("settingbacklog".equals(c.chatinstruction) || "settingbacklog".equals(c.command)) {
                    ChatManager.getInstance().getChatDbManager().setGroupBacklogState(getUserkey(c), backlogId, "1");
                } else if ("recallbacklog".equals(c.chatinstruction) || "recallbacklog".equals(c.command)) {
                    ChatManager.getInstance().getChatDbManager().setGroupBacklogState(getUserkey(c), backlogId, "0");
                }
            }
        }

        return this.c;
    }

    @Override
    public Intent getNotificationIntent(IMChat c) {
        return null;
    }

    @Override
    public Intent getForegroundNotifyIntent(IMChat c) {
        return null;
    }

    @Override
    public String getNotificationContent(IMChat c) {
        return null;
    }

    @Override
    public boolean isSendByView() {
        return true;
    }

    @Override
    public boolean isInsertMessage(IMChat c) {
        // Only settingbacklog is kept out of the message table; recall and finish messages are
        // inserted.
        if ("settingbacklog".equals(c.chatinstruction) || "settingbacklog".equals(c.command)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isInsertChatListTable(IMChat c) {
        if ("settingbacklog".equals(c.chatinstruction) || "settingbacklog".equals(c.command)) {
            return false;
        }
        return true;
    }

    @Override
    public void receivedChatShowInChatActivity(ArrayList<IMChat> chats, IMChat fromxmpp) {
        // Stops before any change if the list already holds a chat with the same non-empty
        // messagekey or messageid, so a repeated delivery neither flips states nor adds a second
        // entry.
        for (IMChat ic : chats) {
            if (!IMStringUtils.isNullOrEmpty(ic.messagekey) && ic.messagekey.equals(fromxmpp.messagekey)) {
                return;
            } else if (!IMStringUtils.isNullOrEmpty(ic.messageid) && ic.messageid.equals(fromxmpp.messageid)) {
                return;
            }
        }
        if ("settingbacklog".equals(fromxmpp.chatinstruction)
                || "settingbacklog".equals(fromxmpp.command)
                || "recallbacklog".equals(fromxmpp.chatinstruction)
                || "recallbacklog".equals(fromxmpp.command)) {
            String backlogId = getBacklogid(fromxmpp.msgContent);
            if (!IMStringUtils.isNullOrEmpty(backlogId)) {
                for (IMChat ic : chats) {
                    // Only chats whose typeid holds this backlog id are touched, and those marked
                    // "-1" are skipped; CommandBacklogNotice sets "-1" on older notices when a
                    // newer one arrives, so setting or recall cannot change them again.
                    if (backlogId.equals(ic.typeid) && !"-1".equals(ic.dataname)) {
                        if ("settingbacklog".equals(fromxmpp.chatinstruction) || "settingbacklog".equals(fromxmpp.command)) {
                            ic.dataname = "1";
                        } else if ("recallbacklog".equals(fromxmpp.chatinstruction) || "recallbacklog".equals(fromxmpp.command)) {
                            ic.dataname = "0";
                        }
                    }
                }
            }
        }

        // settingbacklog only updates states and is not appended, matching isInsertMessage; recall
        // and finish messages appear as entries of their own.
        if ("recallbacklog".equals(fromxmpp.chatinstruction)
                || "recallbacklog".equals(fromxmpp.command)
                || "finishbacklog".equals(fromxmpp.chatinstruction)
                || "finishbacklog".equals(fromxmpp.command)) {
            chats.add(fromxmpp);
        }

        // Posted for every message that passed the duplicate check, including finish messages that
        // changed no state.
        EventBus.getDefault().post(new IMEvent.ReceivedBackLogMsgEvent(fromxmpp.groupid));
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
     * Returns the backlogId field of the content parsed as GroupNoticeBacklog JSON. It returns
     * null when the content is null or empty, when parsing throws (the stack trace is printed), or
     * when the parse yields null.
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
