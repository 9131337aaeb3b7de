/*
 * Grid entry that lets the user pick a saved collection item and resend it into the current chat.
 * It opens IMCollectionActivity with type 1 and the current chat under request code 1203. On the
 * result it reads the serialized CollectionEntity and rewrites its command to suit a single or
 * group chat. It then adds the message to the list and chooses how to send it from the Command
 * looked up for the new chat.
 */
package com.im.chatz.command.basechatgridview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.entity.CollectionEntity;
import com.im.core.entity.IMChat;
import com.im.core.manager.message.SendChatManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.IMCollectionActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

import java.util.HashMap;

public class BaseChatGridItemViewCollection extends BaseChatGridItemView{

	/**
	 * Request code shared by the launch and the result check.
	 */
	final int COLLECTION = 1203;
	ImageView iv_function_icon;
	TextView tv_function_name;
	
	public BaseChatGridItemViewCollection(Context context,
			ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
		super(context, chatMoreTypeViewInterface);
	}

	@Override
	public void initView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.zxchat_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView)findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView)findViewById(R.id.tv_message_type_more_title);
	}

	@Override
	public void initData(IMChat imChat,int position) {
		tv_function_name.setText("收藏");
		iv_function_icon.setImageResource(ChatManager.getInstance().getSkin()
				.getSkinChatActivity().collectionSendBgResId());
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(IMChat imChat,int requestCode,
			Intent data) {
		if (requestCode == COLLECTION &&data!=null) {
			CollectionEntity collectionEntity=(CollectionEntity) data.getSerializableExtra("collection");
			// Nothing is sent when the entity is missing or has an empty command.
			HashMap<String, String> map = new HashMap<String, String>();
			
			if (collectionEntity!=null&&!IMStringUtils.isNullOrEmpty(collectionEntity.command)) {
				String command=collectionEntity.command;
				// The command is split on "_" to see whether it carries a prefix, such as
				// "group_img", which gives two parts.
				String commands[]=command.split("_");
				if (!IMStringUtils.isNullOrEmpty(imChat.chattype)
						&&"singlechat".equals(imChat.chattype)) {//单聊
					// In a single chat, a two-part command loses its prefix, so "group_img"
					// becomes "img"; one part, or three or more, stays as it is.
					if (commands.length==2) {
						command=commands[1];
					}
				}else 	if (!IMStringUtils.isNullOrEmpty(imChat.chattype)
						&&"groupchat".equals(imChat.chattype)) {
					// In a group chat, a one-part command gains the prefix, so "img" becomes
					// "group_img". With any other chattype the command is left unchanged.
					if (commands.length==1) {
						command="group_"+command;
					}
				}
				
				map.put("command", command);
				map.put("msgContent", collectionEntity.MsgContent);
				map.put("message", collectionEntity.message);
				
				// The callback builds and lists the new chat, and its command decides the send
				// path.
				IMChat chat = chatMoreTypeViewInterface.addMessageToList(imChat, map);
				Command commandEntity = CommandControl
						.getCommandEntityByCommand(chat);
				// There are three paths: compress then upload, upload only, or a direct send when
				// no upload is needed.
				if (commandEntity.isNeedUpload(chat)) {
					if (commandEntity.isNeedCompress(chat)) {
						SendChatManager.getInstance().compressUploadAndSend(
								chat);
					} else {
						SendChatManager.getInstance().uploadAndSend(chat);
					}
				} else {
					SendChatManager.getInstance().sendChat(chat);
				}
			}
			
		}
	}


	@Override
	public boolean beforeChatActivityGridViewOnActivityResult(IMChat imChat,int type) {
		Intent intent = new Intent(getContext(), IMCollectionActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("type", 1);
		// The current chat travels to the collection screen together with type 1.
		bundle.putSerializable("chat", imChat);
		intent.putExtras(bundle);
		chatMoreTypeViewInterface.startActivityForResult(intent, COLLECTION); 
		return true;
	}
	
}
