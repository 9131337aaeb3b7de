/*
 * Handles the multi-party call signals invite, answer and hang-up. isCommand claims a chat by its
 * instruction or command, the grid item offers the call in group chats, and getChatFromService
 * passes each incoming signal to the RTC library as JSON. Only an invite raises a notification,
 * and its foreground notice is dropped while that conversation is on screen.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.im.chatz.command.basechatgridview.BaseChatGridItemViewMultiRTC;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandZMultiRtc extends Command {

	/**
	 * Registers the single grid item view; both grid lookups below return it from index 0 whatever
	 * the position.
	 */
	public CommandZMultiRtc() {
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewMultiRTC.class);
	}

	@Override
	public boolean isSendByView() {
		return false;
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
	public void createChat(HashMap<String, String> callParams) {

	}

	/**
	 * Offers the grid entry only for a group chat: a null chat, a denied multi-call permission or
	 * an empty groupid each yield null.
	 */
	@Override
	public List<Class> getBaseChatGridItemViews(IMChat chat) {
		if (chat != null) {
			if (!ChatManager.getInstance().getImuiInterfaces().hasGroupChatMultiRtcPermision(chat)) {
				return null;
			}
			// 群的id
			if (!IMStringUtils.isNullOrEmpty(chat.groupid)) {
				return baseChatGridItemViews;
			}
		}
		return null;
	}
	
	@Override
	public Class getChatActivityGridViewItem(int position) {
		return baseChatGridItemViews.get(0);
	}

	@Override
	public boolean isInsert() {
		return false;
	}

	@Override
	public boolean isSendChatRead() {
		return false;
	}

	@Override
	public Class getChatActivityItem(IMChat chat) {
		return null;
	}

	@Override
	public void receivedChatShowInChatActivity(ArrayList<IMChat> chatList, IMChat chat) {

	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	@Override
	public void jumpChatListActivityItem(Context mContext, IMChat entity) {

	}

	@Override
	public boolean isInsertMessage(IMChat chat) {
		return false;
	}

	@Override
	public Command isCommand(IMChat chat) {
		String com = chat.chatinstruction;
		String command = chat.command;
		// Matches when either chatinstruction or command is one of the three call names, so a chat
		// carrying only its command is still claimed; chat must not be null.
		if ("multiacanswer".equals(com)||"multiachangup".equals(com)||"multiacinvite".equals(com)
				||"multiacanswer".equals(command)||"multiachangup".equals(command) ||"multiacinvite".equals(command)) {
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
		//需要通知
		String command = chat.command;
		// Only an invite opens the chat screen: the intent uses the configured chat action and
		// carries the chat with flag message and source notify; answer and hang-up get null.
		if ("multiacinvite".equals(command)) {
				Intent resultIntent = new Intent();
				resultIntent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
				resultIntent.putExtra("chat", chat);
				resultIntent.putExtra("flag", "message");
				resultIntent.putExtra("fromwhere", "notify");
				return resultIntent;
		}
		return null;
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		String command = chat.command;
		if ("multiacinvite".equals(command)) {
			// Text is the notification name plus a fixed phrase saying you are invited to a
			// conference call; other commands get null.
			return Tools.getNotifacationName(chat)+"邀请你加入电话会议";
		}
			return null;
	}

	/**
	 * For an invite, returns null while the chat screen exists, is not finishing, is the top
	 * activity and is open on this group or on the sender; in every other case the base class
	 * decides.
	 */
	@Override
	public Intent getForegroundNotifyIntent(IMChat chat) {
		String command = chat.command;
		if ("multiacinvite".equals(command)) {
			ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
			if (chatActivity != null) {
				if (!chatActivity.isFinishing()) {
					if (Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())) {
						if (!IMStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())) {
							if (chatActivity.getChatToUsername().equals(chat.groupid) || chatActivity.getChatToUsername().equals(chat.form)) {
								return null;
							}
						}
					}
				}
			}
		}
		return super.getForegroundNotifyIntent(chat);
	}

	@Override
	public String getDescription(IMChat chat) {
		String beginDesc = "[";
		String chatDesc = "电话会议";
		String endDesc = "]";
		return beginDesc + chatDesc + endDesc;
	}

	@Override
	public Class getChatActivityGridViewItemWithChat(IMChat item, int position) {
		return baseChatGridItemViews.get(0);
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat,
											   String friendChatGroupModel) {
		// Chat type follows whether a group model is given; the instruction is copied from command
		// for the three call names and left unchanged for any other command.
		if (!IMStringUtils.isNullOrEmpty(friendChatGroupModel))
			chat.chattype = "groupchat";
		else
			chat.chattype = "singlechat";
		if ("multiacanswer".equals(chat.command)) {
			chat.chatinstruction = "multiacanswer";
		}else if ("multiacinvite".equals(chat.command)) {
			chat.chatinstruction = "multiacinvite";
		}else if ("multiachangup".equals(chat.command)) {
			chat.chatinstruction = "multiachangup";
		}
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		// A signal the current user sent is not fed back into the RTC library; the chat is
		// returned unchanged either way.
		if (!ChatInit.getImusername().equals(chat.form)) {
			RTC.getInstance().receivedRTCMessage(JSON.toJSONString(chat));
		}
		return chat;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> callParams, String friendChatGroupModel) {
		return null;
	}
}
