/*
 * Supplies only the collection entry of the chat input grid. isCommand always returns null, so
 * this command never claims a message, and its message and notification hooks return null or do
 * nothing.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatgridview.BaseChatGridItemViewCollection;
import com.im.core.entity.IMChat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收藏
 */
public class CommandCollection extends Command {
	public CommandCollection() {
		super();
		// The constructor fills the grid list with its single view class, which both grid getters
		// return.
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewCollection.class);
	}

	@Override
	public Command isCommand(IMChat chat) {
		return null;
	}

	@Override
	public void createChat(HashMap<String, String> extras) {
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String message) {
		return null;
	}
	
	@Override
	public Class getChatActivityItem(IMChat chat) {
		return null;
	}
	
	@Override
	public Class getChatActivityGridViewItem(int position) {
		// position is ignored; index 0 is always present because the constructor adds exactly one
		// entry.
		return baseChatGridItemViews.get(0);
	}
	
	@Override
	public Class getChatActivityGridViewItemWithChat(IMChat chat, int position) {
		// The chat-aware variant also ignores chat and position and returns the same single entry.
		return baseChatGridItemViews.get(0);
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		return null;
	}

	
	
	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String sendtype) {
		return null;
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
	public String getNotificationContent(IMChat chat) {
		return null;
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		return  null;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return false;
	}


	/**
	 * 点击聊天项跳转
	 * 
	 * @param context
	 * @param chat
	 */
	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {

	}
}
