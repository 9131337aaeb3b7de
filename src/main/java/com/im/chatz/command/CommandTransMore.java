/*
 * Handles a merged forwarded-record message. The constructor fixes which view classes render it in
 * the conversation list, the message list and the chat window. The overrides recognise a record by
 * its command or instruction, stamp outgoing chats with type and instruction, rename the command
 * when forwarding, and supply notification text and intents. Sending goes through getChatFromSend,
 * which runs dealChat, forGroupChat and generateChatTypeInstructions in that order.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewTransMoreLeft;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewTransMore;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewTransMore;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogViewTransmore;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.HashMap;

/**
 * 合并转发的聊天记录（command batchchat / group_batchchat）：message 为被转发消息的 JSON 数组，
 * msgContent 带卡片标题 cardtitle。两侧都用记录卡片显示。
 */
public class CommandTransMore extends Command {

	public CommandTransMore() {
		baseChatListItemView = BaseChatListItemViewTransMore.class;
		baseChatMessageListItemView = BaseChatMessageItemViewTransMore.class;
		baseChatItemViewLeft = BaseChatItemViewTransMoreLeft.class;
		// Received and sent records use the same left-side card class, so getChatActivityItem
		// returns that class on either side.
		baseChatItemViewRight = BaseChatItemViewTransMoreLeft.class;
		baseChatGridItemViews = null;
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
		// A nonzero isComMsg selects the received side.
		return chat.isComMsg != 0 ? baseChatItemViewLeft : baseChatItemViewRight;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public void createChat(HashMap<String, String> extras) {
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Incoming records need no conversion; the chat is stored in the inherited field c and
		// returned unchanged.
		c = chat;
		return c;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String groupid) {
		IMChat chatnew = dealChat(chat, extras);
		forGroupChat(chatnew, groupid);
		// This runs after dealChat and forGroupChat, so the chattype, chatinstruction and
		// chatinstructiontype it writes are the final values on the chat.
		generateChatTypeInstructions(chatnew, groupid);
		return chatnew;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String groupid) {
		// A null or empty group id makes this a one-to-one chat; any group id makes it a group
		// chat.
		chat.chattype = IMStringUtils.isNullOrEmpty(groupid) ? "singlechat" : "groupchat";
		chat.chatinstruction = "batchchat";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public IMChat getChatTransmit(IMChat chat, String type) {
		// Type "0" forwards to a single user as "batchchat". Any other value, including null,
		// forwards into a group as "group_batchchat". The command is set before the base class
		// builds the forwarded chat.
		chat.command = "0".equals(type) ? "batchchat" : "group_batchchat";
		return super.getChatTransmit(chat, type);
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Either field is enough: a chat counts as a record if only its chatinstruction or only
		// its command identifies it.
		if ("batchchat".equals(chat.chatinstruction) || "batchchat".equals(chat.command)
				|| "group_batchchat".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		// A chat is a group chat if its chattype says so or its command is the group variant.
		return "groupchat".equals(chat.chattype) || "group_batchchat".equals(chat.command);
	}

	/** No view of its own uploads or sends a record, so the chat window sends it (see PresenterChat.addMessageToList). */
	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public String getDescription(IMChat chat) {
		return "[聊天记录]";
	}

	@Override
	public String getMultiTransDescription(IMChat chat) {
		return "[聊天记录]";
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		return Tools.getNotifacationName(chat) + "发来聊天记录";
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		Intent intent = new Intent();
		// The action comes from the UI config rather than a class. The "flag" and "fromwhere"
		// extras mark the launch as a message opened from a notification.
		intent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
		intent.putExtra("chat", chat);
		intent.putExtra("flag", "message");
		intent.putExtra("fromwhere", "notify");
		return intent;
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {
		// Opens the chat screen directly by class, unlike the notification path, which uses an
		// action.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		IMUtils.startActivityWithAnim(context, intent);
	}

	@Override
	public BaseTransmitDialogView getBaseTransmitDialogView() {
		return new BaseTransmitDialogViewTransmore();
	}

	@Override
	public boolean canMultiSelect(IMChat chat) {
		return true;
	}
}
