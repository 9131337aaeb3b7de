/*
 * Handles chat messages carrying a new-house listing card, tagged "newhouses", and draws them with
 * the house-card view classes in the chat screen, conversation list and forward-more list.
 * Received chats are kept as they arrive. Sent chats are built from parameters and then stamped
 * with type and instruction, and forwarded chats get a single or group command. A notification is
 * suppressed when the matching conversation is already the top chat screen.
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

public class CommandLibNewHouseCard extends Command {
	public CommandLibNewHouseCard() {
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
		// isComMsg equal to 0 picks the right-hand view; every other value picks the left-hand
		// view.
		if (chat.isComMsg == 0) {
			return baseChatItemViewRight;
		} else {
			return baseChatItemViewLeft;
		}
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Stores the received chat in the inherited field c and returns the same object.
		c = chat;
		return c;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> param, String toUserId) {
		// Type and instruction are set after dealChat and forGroupChat, so the values from
		// generateChatTypeInstructions are the ones that remain.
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
		// isGroup must be non-null. "0" gives command "newhouses", and every other value gives
		// "group_newhouses", before the inherited transmit runs.
		if (isGroup.equals("0")) {
			chat.command = "newhouses";
		} else {
			chat.command = "group_newhouses";
		}
		return super.getChatTransmit(chat, isGroup);
	}

	@Override
	public boolean canMultiSelect(IMChat chat) {
		return true;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Matches "newhouses" in either instruction or command, provided typeid is non-empty;
		// purpose is not checked here, so any purpose is accepted.
		if (("newhouses".equals(chat.chatinstruction) || "newhouses".equals(chat.command)) && !IMStringUtils.isNullOrEmpty(chat.typeid)) {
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
		// All four checks must pass and the peer name must equal groupid or form before null is
		// returned; otherwise the inherited intent is used.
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
		// A non-empty toUserId gives "groupchat"; null or empty gives "singlechat".
		if (!IMStringUtils.isNullOrEmpty(toUserId)) {
			chat.chattype = "groupchat";
		} else {
			chat.chattype = "singlechat";
		}
		chat.chatinstruction = "newhouses";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public int getChatItemPredictionHeightDip(IMChat chat) {
		// Constant height estimate in dip for every new-house card.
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
