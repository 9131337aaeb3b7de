/*
 * Handles assistant_replace messages, which render on both sides with one replace view class. They
 * are sent to the chat view but are neither inserted as messages nor added to the chat list table.
 * Outgoing replacements are built by dealChat and then marked as incoming and unread;
 * notifications and navigation are inactive.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewAssistantReplace;
import com.im.core.entity.IMChat;

import java.util.HashMap;

public class CommandAssistantReplace extends Command {
	public CommandAssistantReplace() {
		super();

		baseChatItemViewLeft=BaseChatItemViewAssistantReplace.class;
		baseChatItemViewRight=BaseChatItemViewAssistantReplace.class;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Matches on either chatinstruction or command being assistant_replace.
		if ("assistant_replace".equals(chat.chatinstruction) || "assistant_replace".equals(chat.command)) {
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
		return BaseChatItemViewAssistantReplace.class;
	}
	

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}


	@Override
	public IMChat getChatFromService(IMChat chat) {
		// Unlike CommandAssistant, unReadState is left as received.
		chat.newcount = 0;
		chat.state = "0";
		return chat;
	}

	
	
	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String sendtype) {
		// 获取消息插件对应的chatdto
		chat=dealChat(chat, extras);
		// 生成对应的命令 赋值公共命令
		generateChatTypeInstructions(chat, sendtype);
		// generateChatTypeInstructions returns null here and its result is discarded, so chat
		// stays as dealChat built it. These two lines then replace dealChat's values of isComMsg 0
		// and unReadState 0, marking the message incoming and unread.
		chat.isComMsg=1;
		chat.unReadState = "1";
		return chat;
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
	 * 不插入当前消息
	 */
	@Override
	public boolean isInsertMessage(IMChat chat) {
		// Never inserted, though isSendByView below still routes it to the view.
		return false;
	}

	/**
	 * 需要显示到界面上
	 */
	@Override
	public boolean isSendByView() {
		return true;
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
