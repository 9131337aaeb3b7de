/*
 * Handles file messages. A chat is sent through the view, stored at once and uploaded while no URL
 * has yet been recorded. uploadFile stores the returned URL in the message and in the chat
 * database, then reports back to the caller. The class also supplies the file's grid, list,
 * collection and forwarding view classes and builds notification text from the JSON file details.
 * It suppresses notifications while the matching conversation is on screen.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.im.chatz.command.basechatgridview.BaseChatGridItemViewFile;
import com.im.chatz.command.basechatitem.BaseChatItemViewFileLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewFileRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewFile;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewFile;
import com.im.chatz.command.collectionitem.BaseCollectionItemViewFile;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewFile;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.manager.files.COSUploadManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

//文件
public class CommandFile extends Command
{
	public CommandFile()
	{
		this.baseChatListItemView = BaseChatListItemViewFile.class;

		this.baseChatMessageListItemView = BaseChatMessageItemViewFile.class;

		this.baseChatItemViewLeft = BaseChatItemViewFileLeft.class;

		this.baseChatItemViewRight = BaseChatItemViewFileRight.class;

		this.baseChatGridItemViews = new ArrayList<Class>();

		// This single grid entry gives file sending a slot in the chat's extension grid, and
		// CommandControl adds these lists together to size that grid.
		this.baseChatGridItemViews.add(BaseChatGridItemViewFile.class);
	}

	@Override
	public Class getchatMessageListActivityItem() {
		return this.baseChatMessageListItemView;
	}

	@Override
	public int getChatItemPredictionHeightDip(IMChat chat)
	{
		// Fixed estimate of 154 dip for every file chat, whatever its content.
		return 92+62;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		// Only position 0 exists in this one-element grid list.
		return this.baseChatGridItemViews.get(position);
	}

	@Override
	public Class getListActivityItem() {
		return this.baseChatListItemView;
	}


	@Override
	public Class getChatActivityItem(IMChat chat) {
		if(chat.isComMsg != 0)
		{
			return this.baseChatItemViewLeft;
		}
		else
		{
			return this.baseChatItemViewRight;
		}
	}

	@Override
	public IMChat getChatFromService(IMChat chat)
	{
		defaultChat = chat;
		return defaultChat;
	}

	@Override
	public IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String groupId) {

		chat = dealChat(chat, extras);

		forGroupChat(chat, groupId);

		generateChatTypeInstructions(chat, groupId);

		// falg is set after the shared steps, so none of them can replace it.
		chat.falg = "3";

		return chat;
	}

	@Override
	public IMChat getChatTransmit(IMChat chat, String form_chatType)
	{
		// "0" means the source is a single chat and any other value a group; form_chatType must
		// not be null.
		if(form_chatType.equals("0"))
		{
			chat.command = "file";
		}else
		{
			chat.command = "group_file";
		}
		return super.getChatTransmit(chat,form_chatType);
	}

	@Override
	public boolean isNeedCompress(IMChat chat)
	{
		return false;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}


	/**
	 * 表示是否文件发出后，直接插入数据
	 */
	@Override
	public boolean isInsert()
	{
		return true;
	}

	@Override
	public void jumpChatListActivityItem(Context context, IMChat chat)
	{

		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		IMUtils.startActivityWithAnim(context, intent);
	}

	@Override
	public IMChat generateChatTypeInstructions(IMChat chat, String groupId)
	{

		if(!IMStringUtils .isNullOrEmpty(groupId))
		{
			chat.chattype = "groupchat";
		}
		else
		{
			chat.chattype = "singlechat";
		}

		chat.chatinstruction = "file";
		chat.chatinstructiontype = "message";
		return chat;
	}

	@Override
	public void createChat(HashMap<String,String> extras)
	{


	}

	@Override
	public Command isCommand(IMChat chat) {
		Command command = null;
		// A match on either the instruction or one of the two commands is enough.
		if("file".equals(chat.chatinstruction))
		{
			command = this;
		}else if("file".equals(chat.command))
		{
			command = this;

		}
		else if("group_file".equals(chat.command))
		{
			command = this;
		}
		return command;
	}

	@Override
	public boolean isGroupCommand(IMChat chat)
	{
		if("groupchat".equals(chat.chattype))
		{
			return true;
		}else if("group_file".equals(chat.command))
		{
			return true;
		}

		return false;
	}

	@Override
	public Intent getNotificationIntent(IMChat chat) {
		Intent intent = new Intent();
		// Uses a fixed action string, unlike CommandExpression, which reads its action from the UI
		// configs.
		intent.setAction("com.pelmetro.tdy.intent.chat.refreshs.sfb");
		intent.putExtra("chat", chat);
		intent.putExtra("flag", "message");
		intent.putExtra("fromwhere", "notify");
		return intent;
	}

	@Override
	public Intent getForegroundNotifyIntent(IMChat chat) {


		ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
		if (chatActivity != null && !chatActivity.isFinishing()){
			if(Tools.isTopActivity(mContext,chatActivity.getComponentName().toString())){
				if(!IMStringUtils .isNullOrEmpty(chatActivity.getChatToUsername())){
					// Returns null, so no notification, when the open, topmost chat screen already
					// shows this group or sender.
					if( chatActivity.getChatToUsername().equals(chat.groupid)
							|| chatActivity.getChatToUsername().equals(chat.form)) {
						return null;
					}
				}
			}
		}
		return super.getForegroundNotifyIntent(chat);
	}

	@Override
	public String getNotificationContent(IMChat chat) {
		Gson gson = new Gson();
		// Parses msgContent as a ChatFile so the file name can follow the sender name and the file
		// label.
		ChatFile chatFile = gson.fromJson(chat.msgContent,ChatFile.class);
		return Tools.getNotifacationName(chat) + ":[文件]"+chatFile.filename;
	}


	@Override
	public boolean isNeedUpload(IMChat chat)
	{
		// Once uploadFile has stored the URL in message, this returns false and no further upload
		// is requested.
		if(!IMStringUtils.isNullOrEmpty(chat.message))
		{
			return false;
		}

		return true;
	}

	@Override
	public void uploadFile(final IMChat chat, final ChatUploadCallback callback)
	{
		COSUploadManager cosUploadManager = new COSUploadManager();
		// dataname is used as the local file to upload.
		cosUploadManager.uploadFile(chat.dataname, new FileBackDataI() {
			@Override
			public void onPostBack(String url,boolean suc) {

				if(suc)
				{
					chat.message = url;
					// The URL is also written to the message column of the stored row found by
					// messagekey, so the database matches the in-memory chat.
					ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "message", chat.message);
				}

				// The callback runs whether or not the upload succeeded; on failure, message is
				// left unchanged.
				callback.onPostBack(chat,suc);

			}
		});

	}


	@Override
	public String getUserkey(IMChat chat)
	{
		if(isGroupCommand(chat))
		{
			// The key joins the user name, the group or peer id and "chat_", using the same format
			// as the greeting in CommandKefuGreetings.
			return ChatInit.getImusername() + "_" + chat.groupid + "chat_";
		}
		else
		{
			return ChatInit.getImusername() + "_" + chat.tousername + "chat_";
		}
	}

	@Override
	public String getDescription(IMChat chat)
	{
		return "[文件]";
	}

	@Override
	public String getMultiTransDescription(IMChat chat) {
		return "[文件]";
	}

	@Override
	public Class getchatTransMoreActivityItem()
	{
		return BaseChatTransMoreItemViewFile.class;
	}
	@Override
	public Class getchatCollectionActivityItem()
	{
		return BaseCollectionItemViewFile.class;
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
