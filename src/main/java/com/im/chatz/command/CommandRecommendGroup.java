/*
 * Supplies one synthetic row in the conversation list that advertises recommended groups; tapping
 * it opens the recommended-group screen. The row is not sent, and isInsertChatListTable keeps it
 * out of the list table. getStructureDataList decides whether the row appears, and the row carries
 * the same per-user key that getUserkey returns, so both refer to one row.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatlistitem.BaseChatListItemViewRecommendGroup;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatRecommendGroupActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandRecommendGroup extends Command {

	public CommandRecommendGroup() {
		baseChatListItemView = BaseChatListItemViewRecommendGroup.class;
	}

	@Override
	public Class getchatMessageListActivityItem() {
		return null;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(IMChat chat) {
		return null;
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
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
	public void jumpChatListActivityItem(Context context, IMChat chat) {
		// No chat extra is added; the target screen gets only the bare intent.
		Intent intent = new Intent(context, ChatRecommendGroupActivity.class);
		IMUtils.startActivityWithAnim(context, intent);
	}

	@Override
	public Class getChatActivityGridViewItem(int index) {
		return null;
	}

	@Override
	public Command isCommand(IMChat chat) {
		if ("recommendgroup".equals(chat.chatinstruction) || "recommendgroup".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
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
	public IMChat generateChatTypeInstructions(IMChat chat, String toUserId) {
		// A non-empty toUserId gives "groupchat", otherwise "singlechat"; the instruction is
		// always "recommendgroup".
		if (!IMStringUtils.isNullOrEmpty(toUserId)) {
			chat.chattype = "groupchat";
		} else {
			chat.chattype = "singlechat";
		}
		chat.chatinstruction = "recommendgroup";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public String getUserkey(IMChat chat) {
		// Built only from the logged-in user name, so every chat handled here maps to one key.
		return ChatInit.getImusername() + "_recommendgroup";
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public List<IMChat> getStructureDataList(Context mContext) {
		// Loads recommendations using the current login state. The row is built only when the list
		// is non-empty and its first group's isjoin is not "1"; otherwise null is returned.
		ArrayList<SearchGroupInfo> recommendgroup = IMLoader.recommendGroups(ChatManager.getInstance().isLogin());
		if (recommendgroup != null && recommendgroup.size() > 0 && !"1".equals(recommendgroup.get(0).isjoin)) {
			// The context is stored only on this path, not when null is returned.
			this.mContext = mContext;
			List<IMChat> defaultList = new ArrayList<IMChat>();
			IMChat chat = new IMChat();
			chat.command = "recommendgroup";
			chat.message = "为您推荐本市优质房聊群";
			// issort is set to -1, and user_key takes the same value getUserkey returns.
			chat.issort = -1;
			chat.user_key = ChatInit.getImusername() + "_recommendgroup";
			defaultList.add(chat);
			return defaultList;
		}
		return null;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

}
