/*
 * Handles plain text messages. The constructor picks the row classes for the conversation list,
 * message list and chat window, and registers a quick-reply input panel. The overrides recognise
 * text chats, fill in type and instruction on send, rename the command when forwarding, and build
 * notification text and intents. getForegroundNotifyIntent returns no intent when the matching
 * conversation is open and on top; otherwise it returns the same intent as getNotificationIntent.
 * Text also has views for forwarded-record lists, collections and quotes, and it allows
 * multi-select and cancel-send.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.im.chatz.command.basechatitem.BaseChatItemViewChatLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewChatRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewBacklog;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewChat;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemViewFastReply;
import com.im.chatz.command.collectionitem.BaseCollectionItemViewText;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.chatz.command.quoteitems.TextQuoteItemView;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewChat;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文本消息（command chat / group_chat）。会话列表的摘要用通用的“草稿/@我/昵称+文字”行
 * （BaseChatListItemViewBacklog 的文字分支），输入栏提供“常用语”。
 */
public class CommandZChat extends Command {

	public CommandZChat() {
		baseChatListItemView = BaseChatListItemViewBacklog.class;
		baseChatMessageListItemView = BaseChatMessageItemViewChat.class;
		baseChatItemViewLeft = BaseChatItemViewChatLeft.class;
		baseChatItemViewRight = BaseChatItemViewChatRight.class;
		baseChatGridItemViews = null;
		// This is a list rather than one class so that getChatActivitySpecialInputItem can index
		// it by position; position 0 is the quick-reply panel.
		baseChatSpecialInputItem = new ArrayList<Class>();
		baseChatSpecialInputItem.add(BaseChatSpecialInputItemViewFastReply.class);// 常用语
	}

	@Override
	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(IMChat chat) {
		return chat.isComMsg != 0 ? baseChatItemViewLeft : baseChatItemViewRight;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public List<Class> getBaseSpecialInputItemViews(IMChat chat) {
		// When the config hides quick replies, null is returned and text chats offer no special
		// input items.
		return ChatManager.getInstance().getImuiConfigs().isShowFastReply() ? baseChatSpecialInputItem : null;
	}

	@Override
	public Class getChatActivitySpecialInputItem(int position) {
		// The position must be inside the list. With one entry only 0 is valid; any other value
		// throws IndexOutOfBoundsException.
		return baseChatSpecialInputItem.get(position);
	}

	@Override
	public void createChat(HashMap<String, String> extras) {
	}

	@Override
	public IMChat getChatFromService(IMChat chat) {
		c = chat;
		return c;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String groupid) {
		// dealChat builds the chat from the extras, forGroupChat applies the group id, and
		// generateChatTypeInstructions then writes the final type and instruction fields.
		IMChat chatnew = dealChat(chat, extras);
		forGroupChat(chatnew, groupid);
		generateChatTypeInstructions(chatnew, groupid);
		return chatnew;
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String groupid) {
		// A null or empty groupid gives "singlechat"; anything else gives "groupchat".
		chat.chattype = IMStringUtils.isNullOrEmpty(groupid) ? "singlechat" : "groupchat";
		chat.chatinstruction = "chat";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public IMChat getChatTransmit(IMChat chat, String type) {
		// "0" means forwarding to a person ("chat"); any other type, including null, gives
		// "group_chat".
		chat.command = "0".equals(type) ? "chat" : "group_chat";
		return super.getChatTransmit(chat, type);
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Either the instruction or the command may identify a text chat, so both are checked.
		if ("chat".equals(chat.chatinstruction) || "chat".equals(chat.command) || "group_chat".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		return "groupchat".equals(chat.chattype) || "group_chat".equals(chat.command);
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		// An isAtMe of 1 adds the mention prefix. For example, if getNotifacationName returns A
		// and the message is "hi", the text is "[有人@我]A:hi"; without a mention it is "A:hi".
		String prefix = chat.isAtMe == 1 ? "[有人@我]" : "";
		return prefix + Tools.getNotifacationName(chat) + ":" + chat.message;
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		Intent intent = new Intent();
		intent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
		intent.putExtra("chat", chat);
		intent.putExtra("flag", "message");
		intent.putExtra("fromwhere", "notify");
		return intent;
	}

	/** 当前正与发送者（或该群）聊天且聊天页在最上层时不再提醒 */
	@Override
	public Intent getForegroundNotifyIntent(IMChat chat) {
		ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
		// All of these must hold: the chat screen exists, is not finishing, is the top activity,
		// and has a non-empty partner equal to this chat's group id or its sender. Checking both
		// fields covers group chats and single chats.
		if (chatActivity != null && !chatActivity.isFinishing()
				&& Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())
				&& !IMStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())
				&& (chatActivity.getChatToUsername().equals(chat.groupid) || chatActivity.getChatToUsername().equals(chat.form))) {
			// Null means this chat gets no notification intent.
			return null;
		}
		return getNotificationIntent(chat);
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		IMUtils.startActivityWithAnim(context, intent);
	}

	@Override
	public Class getchatTransMoreActivityItem() {
		// This view class is used when the text appears inside a merged forwarded-record list.
		return BaseChatTransMoreItemViewChat.class;
	}

	@Override
	public Class getchatCollectionActivityItem() {
		return BaseCollectionItemViewText.class;
	}

	@Override
	public BaseQuoteItemView getQuoteItemView(IMChat chat) {
		// Each call creates a new quote view, so quoted messages share no view state.
		return new TextQuoteItemView();
	}

	@Override
	public boolean canMultiSelect(IMChat chat) {
		return true;
	}

	@Override
	public boolean isSupportCancelSend() {
		return true;
	}
}
