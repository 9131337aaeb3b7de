/*
 * Handles one-to-one voice and video call records, claimed by the hang-up instruction, and
 * supplies their list, message and bubble views plus a call entry shown either in the grid or as a
 * special input item. A live record, while the RTC library reports a call state, gets its
 * direction from the call's invitor, is marked read if its conversation is open, stored and
 * forwarded to the RTC library. History records get direction and conversation keys and are stored
 * too. No notifications are raised.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.im.chatz.command.basechatgridview.BaseChatGridItemViewRTC;
import com.im.chatz.command.basechatitem.BaseChatItemViewRTCLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewRTCRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewRTC;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewRTC;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemViewRTC;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 音视频 通话RTC.
 * 
 */
public class CommandZRTC extends Command {
	/**
	 * Sets the inherited view classes; the grid and special input lists hold one entry each, so
	 * lookups take index 0 whatever the position.
	 */
	public CommandZRTC() {
		baseChatListItemView = BaseChatListItemViewRTC.class;
		baseChatMessageListItemView = BaseChatMessageItemViewRTC.class;
		baseChatItemViewLeft = BaseChatItemViewRTCLeft.class;
		baseChatItemViewRight = BaseChatItemViewRTCRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewRTC.class);
		baseChatSpecialInputItem = new ArrayList<Class>();
		baseChatSpecialInputItem.add(BaseChatSpecialInputItemViewRTC.class);
	}
	
	@Override
	public Class getChatActivitySpecialInputItemWithChat(IMChat item,
			int position) {
		return baseChatSpecialInputItem.get(0);
	}
	
	@Override
	public List<Class> getBaseSpecialInputItemViews(IMChat chat) {
		// Special input item only for a single chat with call-out supported and RTC shown on top;
		// getBaseChatGridItemViews uses the opposite isShowRtcOnTop test, so when the other two
		// tests pass the entry appears in one of the two places, never both.
		if(IMStringUtils.isNullOrEmpty(chat.groupid) && ChatManager.getInstance().getImuiConfigs().isSupportCallOut() && ChatManager.getInstance().getImuiConfigs().isShowRtcOnTop())
			return baseChatSpecialInputItem;
		else
			return null;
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
		// isComMsg set to any nonzero value puts the call on the left as received; 0 puts it on
		// the right as sent.
		if (chat.isComMsg.intValue() != 0)
			return baseChatItemViewLeft;
		else
			return baseChatItemViewRight;
	}

	@Override
	public List<Class> getBaseChatGridItemViews(IMChat chat) {
		if(IMStringUtils.isNullOrEmpty(chat.groupid) && ChatManager.getInstance().getImuiConfigs().isSupportCallOut() && !ChatManager.getInstance().getImuiConfigs().isShowRtcOnTop())
			return baseChatGridItemViews;
		else
			return null;
	}
	
	@Override
	public Class getChatActivityGridViewItem(int position) {
		return baseChatGridItemViews.get(0);
	}

	@Override
	public void createChat(HashMap<String, String> callParams) {

	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	/**
	 * Only single chats are handled, and only while the RTC library reports a call state;
	 * otherwise the chat is returned untouched and nothing is stored.
	 */
	@Override
	public IMChat getChatFromService(IMChat chat) {
		//单聊过滤
		if ("singlechat".equals(chat.chattype)) {
			// 音视频通话
			if(RTC.getInstance().getInRtcState()){
				// Direction comes from the parsed call's invitor, not the sender: a call the
				// current user placed stays on the right even when the record arrives from the
				// peer.
				RTCMessage rtcMessage = JSON.parseObject(chat.message, RTCMessage.class);
				//判断是否本人发送
				if (!ChatInit.getImusername().equals(rtcMessage.invitor)) {
					chat.isComMsg = 1;
				} else {
					chat.isComMsg = 0;
				}
				// The record counts as read when the chat screen is open, not finishing, and on a
				// conversation with the sender.
				ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
				if (chatActivity != null) {
					if (!chatActivity.isFinishing()) {
						if (!IMStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())) {
							if (chatActivity.getChatToUsername().equals(chat.form)) {
								chat.unReadState = "0";
							}
						}
					}
				}
				// An answered call (a hang-up with its duration) is seen, as its record shows no unread
				// dot, so it adds nothing to the unread count.
				if (RTCMessage.STATUS_HANGUP.equals(rtcMessage.status) && !IMStringUtils.isNullOrEmpty(rtcMessage.timelong)) {
					chat.newcount = 0;
				}
				// Stored for the current user's own signals too; only the forwarding below is
				// skipped for them.
				ChatManager.getInstance().getChatDbManager().insertToIM(chat,true,true);
				if (!ChatInit.getImusername().equals(chat.form)) {
					RTC.getInstance().receivedRTCMessage(JSON.toJSONString(chat));
				}
			}
		}
		return chat;
	}

	@Override
	public boolean isInsert() {
		return false;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> callParams, String friendChatGroupModel) {
		// The base class fills the chat from the call parameters and group model first; the type
		// and the achangup instruction are set last.
		chat = super.dealChat(chat, callParams);
		super.forGroupChat(chat, friendChatGroupModel);
		generateChatTypeInstructions(chat, friendChatGroupModel);
		return chat;
	}

	@Override
	public int getChatItemPredictionHeightDip(IMChat chat) {
		return 109;
	}

	@Override
	public boolean isInsertChatListTable(IMChat chat) {
		return false;
	}

	@Override
	public void jumpChatListActivityItem(Context mContext, IMChat entity) {
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("chat", entity);
		IMUtils.startActivityWithAnim(mContext, intent);
	}

	@Override
	public Command isCommand(IMChat chat) {
		String com = chat.chatinstruction;
		String command = chat.command;
		// Only achangup, in either field, is claimed; acanswer is matched by CommandZRTCAnswer
		// instead.
		if ("achangup".equals(com)||"achangup".equals(command)) {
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
	public String getDescription(IMChat chat) {
		return "[语音通话]";
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat,
			String friendChatGroupModel) {
		if (!IMStringUtils.isNullOrEmpty(friendChatGroupModel)) {
			chat.chattype = "groupchat";
		}else{
			chat.chattype = "singlechat";
		}
		chat.chatinstruction = "achangup";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public IMChat getChatFromServiceWhenGetHistory(IMChat chat) {
		// History records of single chats are stored without the call-state check used for live
		// records.
		if ("singlechat".equals(chat.chattype)) {
			RTCMessage rtcMessage = JSON.parseObject(chat.message, RTCMessage.class);
			//判断是否本人发送
			if (!ChatInit.getImusername().equals(rtcMessage.invitor)) {
				chat.isComMsg = 1;
			} else {
				chat.isComMsg = 0;
			}
			if (ChatInit.getImusername().equals(chat.form)) {
				// Keys the conversation by the peer: with current user u1 and peer u2, user_key is
				// u1_u2chat_ whichever way the record went, and tousername is u2.
				chat.user_key = ChatInit.getImusername()+"_"+ chat.sendto + "chat_";
				chat.tousername = chat.sendto;
				chat.username = chat.form;
			} else {
				chat.user_key = ChatInit.getImusername()+"_"+  chat.form + "chat_";
				chat.tousername = chat.form;
				chat.sendto = ChatInit.getImusername();
				chat.username = chat.sendto;
			}
			chat.falg = "1";
			ChatManager.getInstance().getChatDbManager().insertToIM(chat,false,true);
		}
		return chat;
	}
}
