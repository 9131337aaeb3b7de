/*
 * Handles chat messages that carry a house listing card. It recognizes them on receipt, tags
 * outgoing and forwarded copies with "house", and picks the view classes that draw them in the
 * chat screen, the conversation list and the forward-more list. Received chats pass through
 * getChatFromService unchanged. Sends go through getChatFromSend, which builds the chat from
 * parameters and sets its type and instruction last. Notifications open the chat screen unless
 * that same conversation is already on top.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewLibHouseCardLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewLibHouseCardRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewLibHouseCard;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewLibHouseCard;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewHouseCard;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.HashMap;

public class CommandLibHouseCard extends Command {
	/**
	 * Fills inherited fields that the getters below return; only getChatActivityItem chooses
	 * between two classes, per message.
	 */
	public CommandLibHouseCard() {
		baseChatListItemView = BaseChatListItemViewLibHouseCard.class;
		baseChatMessageListItemView = BaseChatMessageItemViewLibHouseCard.class;
		baseChatItemViewLeft = BaseChatItemViewLibHouseCardLeft.class;
		baseChatItemViewRight = BaseChatItemViewLibHouseCardRight.class;
	}

	@Override
	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(IMChat chat) {
		// Only isComMsg equal to 0 selects the right-hand view; 1 or any other value falls to the
		// left-hand view.
		if (chat.isComMsg == 0) {
			return baseChatItemViewRight;
		} else {
			return baseChatItemViewLeft;
		}
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Keeps the received chat in the inherited field c and returns it unmodified.
		c = chat;
		return c;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> param, String toUserId) {
		// generateChatTypeInstructions runs after dealChat and forGroupChat, so chattype,
		// chatinstruction and chatinstructiontype end up as it sets them.
		chat = dealChat(chat, param);
		forGroupChat(chat, toUserId);
		generateChatTypeInstructions(chat, toUserId);
		return chat;
	}

	@Override
	public void createChat(HashMap<String, String> param) {
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		IMUtils.startActivityWithAnim(context, intent);
	}

	@Override
	public Class getChatActivityGridViewItem(int index) {
		return null;
	}

	@Override
	public Class getchatTransMoreActivityItem() {
		return BaseChatTransMoreItemViewHouseCard.class;
	}

	@Override
	public IMChat getChatTransmit(IMChat chat, String isGroup) {
		// isGroup must be non-null. "0" gives command "house"; any other value, such as "1", gives
		// "group_house", and only then does the inherited transmit logic run.
		if (isGroup.equals("0")) {
			chat.command = "house";
		} else {
			chat.command = "group_house";
		}
		return super.getChatTransmit(chat, isGroup);
	}

	@Override
	public boolean canMultiSelect(IMChat chat) {
		return true;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// A chat matches when its instruction or command is "house", its typeid is non-empty and
		// its purpose is not "vrhouse". For example, command "house", typeid "12" and purpose
		// "vrhouse" returns null.
		if (("house".equals(chat.chatinstruction) || "house".equals(chat.command)) && !IMStringUtils.isNullOrEmpty(chat.typeid) && !"vrhouse".equals(chat.purpose)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return "groupchat".equals(chat.chattype);
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		Intent intent = new Intent();
		intent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
		intent.putExtra("chat", chat);
		intent.putExtra("flag", "message");
		intent.putExtra("fromwhere", "notify");
		return intent;
	}

	@Override
	public Intent getForegroundNotifyIntent(IMChat chat) {
		ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
		// The notification is dropped only when a live, top-most chat screen is talking to a named
		// peer equal to the chat's groupid or sender (form); any failed check falls through to the
		// inherited behaviour.
		if (chatActivity != null && !chatActivity.isFinishing() && Tools.isTopActivity(mContext, chatActivity.getComponentName().toString()) && !IMStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())) {
			if (chatActivity.getChatToUsername().equals(chat.groupid) || chatActivity.getChatToUsername().equals(chat.form)) {
				return null;
			}
		}
		return super.getForegroundNotifyIntent(chat);
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		return Tools.getNotifacationName(chat) + "发来一条消息";
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String toUserId) {
		// A non-empty toUserId marks the chat as a group chat; null or empty gives a single chat.
		if (!IMStringUtils.isNullOrEmpty(toUserId)) {
			chat.chattype = "groupchat";
		} else {
			chat.chattype = "singlechat";
		}
		chat.chatinstruction = "house";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public int getChatItemPredictionHeightDip(IMChat chat) {
		// Fixed height estimate in dip, the same for every card whatever its content.
		return 269;
	}

	@Override
	public String getDescription(IMChat chat) {
		return "[" + "房源卡片" + "]";
	}

	@Override
	public String getMultiTransDescription(IMChat chat) {
		return "[" + "房源卡片" + "]";
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return true;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}
}
