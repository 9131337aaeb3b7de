/*
 * Abstract base for messages shown as a centred line: both sides and the chat list use the middle
 * view classes, and there are no grid entries. Subclasses inherit a setup in which
 * getChatFromSend, the notification intent and the notification content all return null, and
 * isSendByView and isSendChatRead are false. The message is still inserted, including into the
 * chat list table.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewMiddle;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewMiddle;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.utils.IMUtils;

import java.util.HashMap;

public abstract class CommandZMiddle extends Command {
	/**
	 * baseChatGridItemViews is null, so getChatActivityGridViewItem returns null instead of
	 * indexing into a list.
	 */
	public CommandZMiddle() {
		baseChatListItemView = BaseChatListItemViewMiddle.class;
		baseChatItemViewLeft = BaseChatItemViewMiddle.class;
		baseChatItemViewRight = BaseChatItemViewMiddle.class;
		baseChatGridItemViews = null;

	}

	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	public Class getChatActivityItem(IMChat msgEntity) {
		// Direction is ignored; sent and received chats use the same middle view.
		return BaseChatItemViewMiddle.class;
	}

	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public void createChat(HashMap<String, String> parser) {

	}

	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> parser,
			String groupid) {
		// Builds no outgoing chat and always returns null.
		return null;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return true;
	}

	public int getChatItemPredictionHeightDip(IMChat chat) {
		// A fixed, smaller height estimate than the image and map rows.
		return 52;
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		IMUtils.startActivityWithAnim(context, intent);
	}

	@Override
	public boolean isSendChatRead() {
		return false;
	}

	/**
	 * 生成聊天类型以及指令
	 * 
	 * @param groupid
	 *            群ID
	 */
	public IMChat generateChatTypeInstructions(IMChat chat, String groupid) {
		if (!IMStringUtils.isNullOrEmpty(groupid)) {// 群聊
			chat.chattype = "groupchat";
		} else {// 单聊
			chat.chattype = "singlechat";
		}
		// The instruction is "chat" with type "instruction", not the "message" type used by
		// content commands.
		chat.chatinstruction = "chat";
		chat.chatinstructiontype = "instruction";
		return chat;
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		return null;
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		return null;
	}
}
