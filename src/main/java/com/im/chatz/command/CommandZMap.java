/*
 * Handles location-sharing messages: it chooses the view classes, stamps outgoing chats with the
 * "location" instruction, and recognises chats by that instruction or by the
 * "location"/"group_location" command. The map picture is compressed and uploaded as for images,
 * but the upload result is merged into the msgContent JSON as "pic" next to title and
 * sharePosition, and isNeedUpload checks that key rather than chat.message. Outgoing location
 * chats get the same messagetype "imgMessage" and falg "4" as image chats, so chatinstruction is
 * what tells them apart. Notification text and the multi-forward description are built from
 * grouptitle and the stored title.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.basechatgridview.BaseChatGridItemViewMap;
import com.im.chatz.command.basechatitem.BaseChatItemViewMapLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewMapRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewMap;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewMap;
import com.im.chatz.command.collectionitem.BaseCollectionItemViewMap;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewMap;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.MapReadActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMMapMsgContentInfo;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandZMap extends Command {

	/**
	 * The grid list holds only the map-position entry, so index 0 is the only valid position.
	 */
	public CommandZMap() {
		super();
		baseChatListItemView = BaseChatListItemViewMap.class;
		baseChatMessageListItemView = BaseChatMessageItemViewMap.class;
		baseChatItemViewLeft = BaseChatItemViewMapLeft.class;
		baseChatItemViewRight = BaseChatItemViewMapRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewMap.class);// 地图位置
	}

	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	/**
	 * A non-zero isComMsg picks the left-side view and zero picks the right-side one; isComMsg
	 * must not be null.
	 */
	public Class getChatActivityItem(IMChat msgEntity) {
		if (msgEntity.isComMsg.intValue() != 0) {
			return baseChatItemViewLeft;
		} else {
			return baseChatItemViewRight;
		}
	}

	public Class getChatActivityGridViewItem(int position) {
		return baseChatGridItemViews.get(position);
	}

	@Override
	public void createChat(HashMap<String, String> parser) {

	}

	/**
	 * Incoming chats are kept as defaultChat without change.
	 */
	public IMChat getChatFromService(IMChat chat) {
		defaultChat = chat;
		return defaultChat;
	}

	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> parser,
			String groupid) {
		// messagetype and falg match the image command; only the "location" instruction added by
		// generateChatTypeInstructions marks this chat as a location.
		IMChat chatnew = dealChat(chat, parser);
		chatnew.messagetype = "imgMessage";
		forGroupChat(chatnew, groupid);
		generateChatTypeInstructions(chatnew, groupid);
		chatnew.falg = "4";// 图片
		return chatnew;
	}

	public String getDescription(IMChat chat) {
		// The empty starting value is overwritten, so the result is always "[位置]".
		String text = "";
		text = "[位置]";
		return text;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	public int getChatItemPredictionHeightDip(IMChat chat) {
		return 219;
	}

	public IMChat getChatTransmit(IMChat chat, String type) {
		// Type "0" gives "location" and any other value gives "group_location" before the base
		// class finishes the copy.
		if (type.equals("0")) {
			chat.command = "location";
		} else {
			chat.command = "group_location";
		}
		return super.getChatTransmit(chat, type);
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		IMUtils.startActivityWithAnim(context, intent);
	}

	/**
	 * 生成聊天类型以及指令
	 * 
	 * @param groupid
	 *            群ID
	 */
	public IMChat generateChatTypeInstructions(IMChat chat, String groupid) {
		// A null or empty groupid counts as a single chat.
		if (!IMStringUtils.isNullOrEmpty(groupid)) {// 群聊
			chat.chattype = "groupchat";
		} else {// 单聊
			chat.chattype = "singlechat";
		}
		chat.chatinstruction = "location";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Returns this for the "location" instruction or either location command, and null for any
		// other chat.
		if ("location".equals(chat.chatinstruction)) {
			return this;
		}
		if ("location".equals(chat.command)) {
			return this;
		}
		if ("group_location".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		// A chat is a group chat when chattype is "groupchat" or the command is "group_location".
		boolean flag = false;
		if ("groupchat".equals(chat.chattype)) {
			flag = true;
		} else if ("group_location".equals(chat.command)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 生成Notification的Intent
	 */
	public Intent getNotificationIntent(IMChat chat) {
		Intent intent = new Intent();
		intent.setAction(ChatManager.getInstance().getImuiConfigs()
				.getChatIntentAction());
		intent.putExtra("chat", chat);
		intent.putExtra("flag", "message");
		intent.putExtra("fromwhere",
				"notify");
		return intent;
	}

	/**
	 * 生成 前台Activity可见时的Intent
	 */
	public Intent getForegroundNotifyIntent(IMChat chat) {
		// Returns null only when the chat screen is live, on top and already open on this chat's
		// groupid or sender; otherwise the base class builds the intent.
		ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
		if (chatActivity != null) {
			if (!chatActivity.isFinishing()) {
				if (Tools.isTopActivity(mContext, chatActivity
						.getComponentName().toString())) {
					if (!IMStringUtils.isNullOrEmpty(chatActivity
							.getChatToUsername())) {
						if (chatActivity.getChatToUsername().equals(
								chat.groupid)
								|| chatActivity.getChatToUsername().equals(
										chat.form)) {
							return null;
						}
					}
				}
			}

		}
		return super.getForegroundNotifyIntent(chat);
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		String name = "";
		// A group location with a grouptitle such as "Team" gives "Team:[位置]". Every other case,
		// including a group location with an empty title, gives the sender's name followed by
		// "分享了一个位置信息".
		if ("group_location".equals(chat.command)
				&& !IMStringUtils.isNullOrEmpty(chat.grouptitle)) {

			name = chat.grouptitle + ":[位置]";
		} else {
			name = Tools.getNotifacationName(chat);

			name += "分享了一个位置信息";
		}
		return name;
	}

	@Override
	public boolean isNeedUpload(IMChat chat) {
		String pic = "";
		// Empty msgContent needs an upload. Unparsable JSON or a missing "pic" key throws
		// JSONException, which is caught and leaves pic empty, so that also returns true. Only a
		// non-empty "pic" returns false.
		if (IMStringUtils.isNullOrEmpty(chat.msgContent)) {
			return true;
		}
		try {
			JSONObject jobj = new JSONObject(chat.msgContent);
			pic = jobj.getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!IMStringUtils.isNullOrEmpty(pic)) {
			return false;
		} else {
			return true;
		}
	}

	public void uploadFile(final IMChat chat, final ChatUploadCallback callback) {

		IMMessageController.uploadFile(chat.dataname, new FileBackDataI() {

			public void onPostBack(String backdata, boolean isSuccess) {
				if (isSuccess) {

					String title = "";
					String sharePosition = "";
					try {
						// The existing msgContent is parsed again to keep title and sharePosition.
						// If parsing throws, both stay empty strings and are still written.
						IMMapMsgContentInfo adslist = JSON.parseObject(
								chat.msgContent, IMMapMsgContentInfo.class);
						title = adslist.title;
						sharePosition = adslist.sharePosition;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The new msgContent holds just three keys (title, sharePosition and pic set
					// to the upload result), so any other key in the old JSON is dropped before
					// saving.
					HashMap<String, String> pareser = new HashMap<String, String>();
					pareser.put("title", title);
					pareser.put("sharePosition", sharePosition);
					pareser.put("pic", backdata);

					chat.msgContent = IMUtils.toJson(pareser);
					ChatManager.getInstance().getChatDbManager()
							.updateColum(chat.messagekey, "msgContent", chat.msgContent);
				}

				// The callback runs on success and failure alike; on failure msgContent is left as
				// it was.
				callback.onPostBack(chat, isSuccess);
			}
		});
	}

	@Override
	public void compressFile(IMChat chat,
			IMResultCallBack<IMChat> callback, String chatpath) {
		// Unlike the image command, the compressed path is persisted to the "dataname" column and
		// msgContent is not touched.
		String url =  IMMessageController.compressPic(chat.dataname, chatpath);
		if (!IMStringUtils.isNullOrEmpty(url)) {
			chat.dataname = url;
			IMManager.getInstance().getChatDbManager()
					.updateColum(chat.messagekey, "dataname", chat.dataname);
			callback.onSucceed(chat);
		} else {
			callback.onFailed("压缩失败");
		}
	}

	public String getMultiTransDescription(IMChat chat) {
		String title = "";
		// A missing title or bad JSON is swallowed and gives just "[位置]". Only the part before the
		// first ';' is kept when splitting yields more than one piece: "A;B" gives "[位置]A", while
		// "A;" splits into one piece and is kept whole.
		try {
			JSONObject jobj = new JSONObject(chat.msgContent);
			title = jobj.getString("title");
		} catch (Exception e) {
		}
		if (!IMStringUtils.isNullOrEmpty(title)) {
			String[] t = title.split(";");
			if (t.length > 1) {
				title = t[0];
			}
		}
		return "[位置]" + title;
	}

	@Override
	public Class getchatTransMoreActivityItem() {
		return BaseChatTransMoreItemViewMap.class;
	}

	@Override
	public Class getchatCollectionActivityItem() {
		return BaseCollectionItemViewMap.class;
	}

	@Override
	public void showQuoteInfo(Context mContext, IMChat quoteChat) {
		// Tapping a quoted location opens the map reader with the quoted chat.
		Intent intent = new Intent(mContext, MapReadActivity.class);
		intent.putExtra("chat", quoteChat);
		IMUtils.startActivityWithAnim(mContext, intent);
	}

	@Override
	public boolean canMultiSelect(IMChat chat) {
		return true;
	}
}
