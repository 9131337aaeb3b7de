/*
 * Processes read receipts. A received "chatread" chat updates the stored read state, and when the
 * receipt comes from the current user's own account it also marks the conversation read and clears
 * its unread count. These receipts are not sent, inserted as messages, listed or notified, since
 * those hooks return null or false. receivedChatShowInChatActivity walks the chat screen's loaded
 * messages and flips the read state of the current user's own messages at the receipted one.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.message.IMChatReadKeeper;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandRead extends Command {

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Nothing is updated when the sender (form) is null or empty; the chat is returned
		// unchanged in every case.
		if (!IMStringUtils.isNullOrEmpty(chat.form)) {
			// The database update runs whenever msgContent is non-empty, or when the sender is
			// another user and message is non-empty.
			if (!ChatInit.getImusername().equals(chat.form) && !IMStringUtils.isNullOrEmpty(chat.message) || !IMStringUtils.isNullOrEmpty(chat.msgContent)) {
				ChatManager.getInstance().getChatDbManager().updateChatReadState(chat.form, chat.msgContent, chat.message);
			}
			// For the current user's own receipt, the key from getUserkey is marked read in the
			// keeper and its unread count is cleared in the database, passing whether chattype is
			// "groupchat".
			if (ChatInit.getImusername().equals(chat.form) && !IMStringUtils.isNullOrEmpty(chat.msgContent)) {
				IMChatReadKeeper.setRead(getUserkey(chat), chat.msgContent);
				ChatManager.getInstance().getChatDbManager().getUnreadCountFromMessageAndSetRead(getUserkey(chat), chat.msgContent, isGroupCommand(chat));
			}
		}
		return chat;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> param, String toUserId) {
		return null;
	}

	@Override
	public boolean isSendChatRead() {
		return false;
	}

	@Override
	public Command isCommand(IMChat chat) {
		if ("chatread".equals(chat.chatinstruction) || "chatread".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return "groupchat".equals(chat.chattype);
	}

	@Override
	public void createChat(HashMap<String, String> param) {
	}

	@Override
	public Class getListActivityItem() {
		return null;
	}

	@Override
	public Class getchatMessageListActivityItem() {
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
	public boolean isSendByView() {
		return false;
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {
	}

	@Override
	public boolean isInsertMessage(IMChat chat) {
		return false;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String toUserId) {
		return null;
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		return null;
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		return null;
	}

	@Override
	public void receivedChatShowInChatActivity(ArrayList<IMChat> chats, IMChat chatRead) {

		// Walks from the last entry back to index 0; isBefore turns true at the matching message
		// and stays true for every earlier entry.
		boolean isBefore = false;
		int size = chats.size();
		for (; size > 0; size--) {
			IMChat hchat = chats.get(size - 1);
			if (!isBefore) {
				// A message matches when msgContent equals its messageid or message equals its
				// messagekey; a match sent by someone else ends the walk with nothing changed.
				if (!IMStringUtils.isNullOrEmpty(chatRead.msgContent) && chatRead.msgContent.equals(hchat.messageid) || !IMStringUtils.isNullOrEmpty(chatRead.message) && chatRead.message.equals(hchat.messagekey)) {
					if (!ChatInit.getImusername().equals(hchat.form)) {
						break;
					}
					hchat.falg = "1";
					isBefore = true;
				}
			}
			if (isBefore) {
				// Only entries flagged "1", sent by the current user and still "0" become "1". For
				// example, with three own unread messages and a match at index 1, index 1 becomes
				// read, index 2 is left alone, and index 0 changes only if its falg was already
				// "1".
				if ("0".equals(hchat.chatreadstate) && "1".equals(hchat.falg) && ChatInit.getImusername().equals(hchat.form)) {
					hchat.chatreadstate = "1";
				}
			}
		}
	}
}
