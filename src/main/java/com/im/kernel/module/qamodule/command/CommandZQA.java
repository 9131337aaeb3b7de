/*
 * Plugs the QA chat into the chat command framework by claiming chats whose instruction or command
 * is "qachat". It tidies incoming service messages and opens QAActivity when the chat-list entry
 * is tapped. Most other hooks return null or false, so these chats are not inserted into the
 * chat-list or message tables, are not group commands and are not sent by view. initServiceChat
 * sets the inherited mContext to the application taken from ChatManager.
 */
package com.im.kernel.module.qamodule.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.Command;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.module.qamodule.view.QAActivity;
import com.im.kernel.utils.IMUtils;

import java.util.HashMap;
import java.util.List;

public class CommandZQA extends Command {

	@Override
	public Command isCommand(IMChat chat) {
		// Either field may carry the marker; returning this claims the chat, and null means it is
		// not a QA chat.
		if ("qachat".equals(chat.chatinstruction) || "qachat".equals(chat.command)) {
			return this;
		} else {
			return null;
		}
	}

	@Override
	public String getUserkey(IMChat chat) {
		// Every QA chat gets the same fixed key, whatever its content.
		return "qachat";
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		try {
			// A message that is only the encoded space "%20" after trimming is cleared to null. A
			// null message throws inside the try, and the chat is returned unchanged.
			if ("%20".equals(chat.message.trim())) {
				chat.message = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chat;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String type) {
		return chat;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> message, String command) {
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
	public Class getChatActivityGridViewItem(int gridid) {
		return null;
	}

	@Override
	public Class getListActivityItem() {
		return null;
	}

	@Override
	public void jumpChatListActivityItem(Context context,IMChat chat) {
		Intent intent = new Intent(context,QAActivity.class);
		// The whole chat travels as an extra, which needs IMChat to be Serializable or Parcelable.
		intent.putExtra("chat",chat);
		IMUtils.startActivityWithAnim(context,intent);

	}

	@Override
	public void createChat(HashMap<String, String> chatmap) {
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public void initServiceChat(IMChat chat) {
		mContext = ChatManager.getInstance().getImInterfaces().getApplication();

	}

	@Override
	public List<IMChat> getStructureDataList(Context context) {
		return null;
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		// The notification text is the raw message, which may be null after getChatFromService
		// cleared a "%20" body.
		return chat.message;
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		return null;
	}

	/**
	 * 是否需要插入chatlist 某些命令不需要插入
	 * @param chat
	 * @return
	 */
	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	/**
	 * 某些命令不需要插入消息表
	 * @return
	 */
	@Override
	public boolean isInsert() {
		return false;
	}

	/**
	 * 是否是群组命令
	 * @param chat
	 * @return
	 */
	@Override
	public boolean isGroupCommand(IMChat chat) {
		return false;
	}

}
