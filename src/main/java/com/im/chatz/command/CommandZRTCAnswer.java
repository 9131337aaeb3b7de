/*
 * Handles the call-answer signal acanswer. It provides no views and answers false to the insert
 * and read queries; an incoming single-chat answer from another user is passed to the RTC library
 * as JSON, and an outgoing one is filled by the base class and tagged with the acanswer
 * instruction.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandZRTCAnswer extends Command {
	@Override
	public void createChat(HashMap<String, String> callParams) {

	}

	@Override
	public Class getChatActivityItem(IMChat chat) {
		return null;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isInsert() {
		return false;
	}

	
	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	@Override
	public void jumpChatListActivityItem(Context mContext, IMChat entity) {

	}



	@Override
	public Command isCommand(IMChat chat) {
		String com = chat.chatinstruction;
		String command = chat.command;
		// Claimed when either chatinstruction or command is acanswer; chat must not be null.
		if ("acanswer".equals(com) ||"acanswer".equals(command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat tochat) {
		return false;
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
	public Intent getForegroundNotifyIntent(IMChat chat) {
		return null;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat,
			String friendChatGroupModel) {
		// Chat type is groupchat whenever a group model string is non-empty, else singlechat.
		if (!IMStringUtils.isNullOrEmpty(friendChatGroupModel))
			chat.chattype = "groupchat";
		else
			chat.chattype = "singlechat";
		chat.chatinstruction = "acanswer";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		//单聊过滤
		if ("singlechat".equals(chat.chattype)) {
			// 音视频通话
			if (!ChatInit.getImusername().equals(chat.form)) {
				// Only answers from another user in a single chat reach the RTC library; nothing
				// is stored, unlike the hang-up record in CommandZRTC.
				RTC.getInstance().receivedRTCMessage(JSON.toJSONString(chat));
			}
		}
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
	public boolean isSendChatRead() {
		return false;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> callParams, String friendChatGroupModel) {
		// Same order as CommandZRTC: base fill from call parameters, group fields, then type and
		// instruction.
		chat = super.dealChat(chat, callParams);
		super.forGroupChat(chat, friendChatGroupModel);
		generateChatTypeInstructions(chat, friendChatGroupModel);
		return chat;
	}

	@Override
	public void receivedChatShowInChatActivity(ArrayList<IMChat> listChat,
			IMChat tochat) {

	}
	
	@Override
	public IMChat getChatFromServiceWhenGetHistory(IMChat chat) {
		// History answers are returned as is and never stored.
		return chat;
	}
}
