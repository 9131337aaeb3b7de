/*
 * Supplies the special-input view for mentioning a group member in the chat screen. It produces no
 * message or list views, sends nothing and posts no notifications. The constructor fills a
 * one-element list of input views, which is returned only for chats that have a group id.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemViewRemindMember;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述：@某人的按钮
 */
public class CommandRemindGroupMember extends Command {

	public CommandRemindGroupMember() {
		baseChatSpecialInputItem = new ArrayList<Class>();
		baseChatSpecialInputItem.add(BaseChatSpecialInputItemViewRemindMember.class);
	}

	@Override
	public List<Class> getBaseSpecialInputItemViews(IMChat chat) {
		// A null chat or an empty groupid yields null, so chats without a group get no input view.
		if (chat != null && !IMStringUtils.isNullOrEmpty(chat.groupid)) {
			return baseChatSpecialInputItem;
		}
		return null;
	}

	@Override
	public Class getChatActivitySpecialInputItemWithChat(IMChat chat, int index) {
		// index is ignored; the single entry is returned for any value.
		return baseChatSpecialInputItem.get(0);
	}

	@Override
	public List<Class> getBaseChatGridItemViews(IMChat chat) {
		return null;
	}

	@Override
	public Class getChatActivityGridViewItemWithChat(IMChat chat, int index) {
		return null;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Matches on chatinstruction only; command is not checked.
		if ("group_member_remind".equals(chat.chatinstruction)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		// Reports group for every chat, without looking at chattype.
		return true;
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
	public Class getChatActivityItem(IMChat chat) {
		return null;
	}

	@Override
	public Class getChatActivityGridViewItem(int index) {
		return null;
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		return null;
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
	public Intent getNotificationIntent(IMChat chat) {
		return null;
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		return null;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String toUserId) {
		return null;
	}
}
