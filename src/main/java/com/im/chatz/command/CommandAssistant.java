/*
 * Handles assistant card messages, claiming any message whose chatinstruction or command is
 * assistantcard. On receipt the card is marked read. Both sides render with one assistant view
 * class. The message is kept out of the chat view, the chat list table and read reporting.
 * Sending, notifications and list navigation return null or do nothing, and only messages from
 * other users are inserted.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewAssistant;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;

import java.util.HashMap;

/**
 * 常用助手类（用于解析发送过来的助手类消息）<br/>
 * command=assistantcard
 */
public class CommandAssistant extends Command {
	public CommandAssistant() {
	    super();
        // The same view class serves incoming and outgoing sides, matching what
        // getChatActivityItem returns.
        baseChatItemViewLeft=BaseChatItemViewAssistant.class;
        baseChatItemViewRight=BaseChatItemViewAssistant.class;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Matches on either field, so a message is claimed whether the name arrives as its
		// instruction or as its command.
		if ("assistantcard".equals(chat.chatinstruction) || "assistantcard".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public void createChat(HashMap<String, String> extras) {
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String message) {
		return null;
	}
	
	public Class getChatActivityItem(IMChat chat) {
		return BaseChatItemViewAssistant.class;
	}
	

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Incoming cards are stored as already read: no unread count, and both state and
		// unReadState set to 0.
		chat.newcount = 0;
		chat.state = "0";
		chat.unReadState = "0";
		return chat;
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

	/**
	 * 只插入非自己发送的助手消息
	 */
	@Override
	public boolean isInsertMessage(IMChat chat) {
		// Compares the sender with the current user, so cards the user sent are not inserted.
		if (!ChatInit.getImusername().equals(chat.form)) {
			return true;
		}
		return false;
	}

	/**
	 * 不需要显示到界面上
	 */
	@Override
	public boolean isSendByView() {
		return false;
	}

	/**
	 * 不需要加入到chatlist列表中
	 */
	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	/**
	 * 判断是否为群聊
	 * 
	 * @param chat
	 * @return true，属于群聊；false 不属于群聊
	 */
	@Override
	public boolean isGroupCommand(IMChat chat) {
		return false;
	}

	@Override
	public boolean isSendChatRead() {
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
