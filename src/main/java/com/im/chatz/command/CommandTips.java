/*
 * Shows a fixed tip row in the chat screen. Any received chat whose instruction or command is
 * "tips" is rewritten with a preset message and zeroed state, unread state and counter, then drawn
 * with the single tips view. It is inserted as a message but not into the conversation list table,
 * and it yields no notification or list entry.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewTips;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;

import java.util.HashMap;

public class CommandTips extends Command {
	public CommandTips() {
		baseChatItemViewLeft = BaseChatItemViewTips.class;
	}

	@Override
	public Class getChatActivityItem(IMChat chat) {
		// The same view is used for every chat, whatever its isComMsg value.
		return baseChatItemViewLeft;
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Overwrites the incoming chat's command and message; state and unReadState become "0" and
		// newcount becomes 0 before it is stored in c.
		chat.command = "tips";
		chat.message = "多发房源多发图，这套不行换一套；\n想要电话就多聊，再聊几句就成交。";
		chat.state = "0";
		chat.unReadState = "0";
		chat.newcount = 0;
		c = chat;
		return c;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> param, String toUserId) {
		return null;
	}

	@Override
	public void createChat(HashMap<String, String> param) {
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {

	}

	@Override
	public Class getchatMessageListActivityItem() {
		return null;
	}

	@Override
	public Class getListActivityItem() {
		return null;
	}

	@Override
	public Class getChatActivityGridViewItem(int index) {
		return null;
	}

	@Override
	public Command isCommand(IMChat chat) {
		if ("tips".equals(chat.chatinstruction) || "tips".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public int getChatItemPredictionHeightDip(IMChat chat) {
		// Fixed height estimate of 52 dip for the tip row.
		return 52;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return false;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String toUserId) {
		// A non-empty toUserId gives "groupchat", otherwise "singlechat"; the instruction is
		// always "tips".
		if (!IMStringUtils.isNullOrEmpty(toUserId)) {
			chat.chattype = "groupchat";
		} else {
			chat.chattype = "singlechat";
		}
		chat.chatinstruction = "tips";
		chat.chatinstructiontype = "message";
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
