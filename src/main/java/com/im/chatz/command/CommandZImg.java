/*
 * Handles image messages: it names the view classes that draw an image in each list, stamps
 * outgoing chats with the "img" instruction, and recognises incoming ones by that instruction or
 * by the "img"/"group_img" command. compressFile replaces dataname with the compressed path and
 * records the bitmap size in msgContent. uploadFile stores the returned data in chat.message.
 * isNeedUpload asks for an upload only while message is empty. Both steps write their result to
 * the chat database under messagekey, so the stored row follows the in-memory chat. No foreground
 * intent is produced when the open chat screen already shows the sender or group.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.im.chatz.command.basechatgridview.BaseChatGridItemViewAlbum;
import com.im.chatz.command.basechatitem.BaseChatItemViewImgLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewImgRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewImg;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewImg;
import com.im.chatz.command.collectionitem.BaseCollectionItemViewImage;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.chatz.command.quoteitems.ImageQuoteItemView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogViewImage;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewImg;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片上传
 * 
 * @category 图片上传
 */
public class CommandZImg extends Command {

	/**
	 * Fills the inherited view-class fields. The grid list holds only the album entry, so 0 is the
	 * only position getChatActivityGridViewItem accepts.
	 */
	public CommandZImg() {
		baseChatListItemView = BaseChatListItemViewImg.class;
		baseChatMessageListItemView = BaseChatMessageItemViewImg.class;
		baseChatItemViewLeft = BaseChatItemViewImgLeft.class;
		baseChatItemViewRight = BaseChatItemViewImgRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewAlbum.class);// 相册
	}

	public Class getchatMessageListActivityItem() {
		return baseChatMessageListItemView;
	}

	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	/**
	 * A non-zero isComMsg selects the left-side view and zero selects the right-side one; isComMsg
	 * must not be null because intValue is called on it.
	 */
	public Class getChatActivityItem(IMChat msgEntity) {
		if (msgEntity.isComMsg.intValue() != 0) {
			return baseChatItemViewLeft;
		} else {
			return baseChatItemViewRight;
		}

	}

	public Class getChatActivityGridViewItem(int position) {
		// Any position other than 0 throws IndexOutOfBoundsException, since the list has one
		// element.
		return baseChatGridItemViews.get(position);
	}

	@Override
	public void createChat(HashMap<String, String> parser) {

	}

	public IMChat getChatFromService(IMChat chat) {
		// Incoming chats need no rework: the chat is kept as defaultChat and returned as is.
		defaultChat = chat;
		return defaultChat;
	}

	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> parser,
			String groupid) {
		// dealChat builds the new chat before the group fields and the instruction fields are
		// applied; falg "4" is set last.
		IMChat chatnew = dealChat(chat, parser);
		chatnew.messagetype = "imgMessage";
		forGroupChat(chatnew, groupid);
		generateChatTypeInstructions(chatnew, groupid);
		chatnew.falg = "4";// 图片
		return chatnew;
	}

	public String getDescription(IMChat chat) {
		return "[图片]";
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
		// A fixed estimate, whatever the chat holds.
		return 219;
	}

	public IMChat getChatTransmit(IMChat chat, String type) {
		// Type "0" gives the single-chat command "img" and any other value gives "group_img"; type
		// must not be null. The base class then finishes the transmit copy.
		if (type.equals("0")) {
			chat.command = "img";
		} else {
			chat.command = "group_img";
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
		chat.chatinstruction = "img";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public Command isCommand(IMChat chat) {
		// Matches chats built by generateChatTypeInstructions (instruction "img") as well as those
		// carrying the "img" or "group_img" command set in getChatTransmit; any other chat returns
		// null.
		if ("img"
				.equals(chat.chatinstruction)) {
			return this;
		}
		if ("img".equals(chat.command)) {
			return this;
		}
		if ("group_img".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean isGroupCommand(IMChat chat) {
		// A chat is a group chat if either its chattype or its command says so; a single-chat
		// "img" command with no group chattype gives false.
		boolean flag = false;
		if ("groupchat".equals(chat.chattype)) {
			flag = true;
		} else if ("group_img"
				.equals(chat.command)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 生成Notification的Intent
	 */
	public Intent getNotificationIntent(IMChat chat) {
		// The action comes from the UI configuration, and the extras mark the chat as a message
		// opened from a notification.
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
		// Returns null only when the chat screen exists, is not finishing, is the top activity and
		// is talking to this chat's groupid or sender (form). For example, a group image whose
		// groupid equals the open screen's chat-to username gets no intent. Every other case
		// defers to the base class.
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
		String name = Tools.getNotifacationName(chat);
		// The sender's notification name is followed by the fixed text "发来一张图片".
		return name + "发来一张图片";
	}

	@Override
	public boolean isNeedUpload(IMChat chat) {
		// A non-empty message means the upload result is already stored, so no upload is needed.
		if (!IMStringUtils.isNullOrEmpty(chat.message)) {
			return false;
		} else {
			return true;
		}
	}

	public void uploadFile(final IMChat chat, final ChatUploadCallback callback) {

		// On success the returned data becomes chat.message and is written to the "message"
		// column. On failure message stays unchanged. The callback runs in both cases with the
		// chat and the success flag.
		IMMessageController.uploadFile(chat.dataname, new FileBackDataI() {

			
			public void onPostBack(String backdata, boolean isSuccess) {
				if (isSuccess) {
					chat.message = backdata;
					ChatManager.getInstance().getChatDbManager()
							.updateColum(chat.messagekey, "message", chat.message);
				}
				callback.onPostBack(chat, isSuccess);
			}
		});
	}

	@Override
	public boolean isNeedCompress(IMChat chat) {
		return true;
	}

	@Override
	public void compressFile(IMChat chat, IMResultCallBack<IMChat> callback, String chatpath) {
		// compressPic returns the compressed file path. An empty result sends onFailed with "压缩失败"
		// and leaves dataname untouched. Only msgContent is persisted here; the new dataname is
		// kept in memory.
		String url =  IMMessageController.compressPic(chat.dataname, chatpath);
		if (!IMStringUtils.isNullOrEmpty(url)) {
			chat.dataname = url;
			Uri fileuri = ChatFileUtils.uriFromFile(new File(
					chat.dataname));
			Bitmap bitmap;
			try {
				// The compressed file is decoded only to read its size: 1080 by 1920 pixels gives
				// msgContent {"size":"1080*1920"}. If decoding throws, msgContent is neither set
				// nor saved, but onSucceed still runs because compression itself succeeded.
				bitmap = MediaStore.Images.Media.getBitmap(IMManager.getInstance().getImInterfaces().getApplication()
						.getContentResolver(), fileuri);
				chat.msgContent = "{\"size\":\"" + bitmap.getWidth() + "*"
						+ bitmap.getHeight() + "\"}";
				IMManager.getInstance().getChatDbManager()
						.updateColum(chat.messagekey, "msgContent", chat.msgContent);
			} catch (Exception e) {

				e.printStackTrace();
			}

			callback.onSucceed(chat);
		} else {
			callback.onFailed("压缩失败");
		}
	}
	
	@Override
	public String getMultiTransDescription(IMChat chat) {
		// Same placeholder text that getDescription returns.
		return "[图片]";
	}

	public Class getchatTransMoreActivityItem() {
		return BaseChatTransMoreItemViewImg.class;
	}
	
	public Class getchatCollectionActivityItem() {
		return BaseCollectionItemViewImage.class;
	}
	
	@Override
	public BaseTransmitDialogView getBaseTransmitDialogView() {
		return new BaseTransmitDialogViewImage();
	}
	
	@Override
	public BaseQuoteItemView getQuoteItemView(IMChat chat) {
		return new ImageQuoteItemView();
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
