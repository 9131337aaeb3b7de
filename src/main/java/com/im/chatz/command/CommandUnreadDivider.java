/*
 * Recognises the unread divider by either command and keeps it out of storage. isInsert and
 * isInsertChatListTable both return false, so it is neither saved nor listed, and
 * getChatFromService passes the chat through unchanged.
 */
package com.im.chatz.command;

import com.im.core.entity.IMChat;

/**
 * 聊天窗口中的“以下为新消息”分隔条（ModelChat 在本地生成，command 为 unreaddivider / group_unreaddivider），
 * 用居中的灰色行显示，不入库、不进会话列表、不提醒。
 */
public class CommandUnreadDivider extends CommandZMiddle {

	@Override
	public Command isCommand(IMChat chat) {
		if ("unreaddivider".equals(chat.command) || "group_unreaddivider".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return "group_unreaddivider".equals(chat.command);
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		return chat;
	}

	@Override
	public boolean isInsert() {
		return false;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}
}
