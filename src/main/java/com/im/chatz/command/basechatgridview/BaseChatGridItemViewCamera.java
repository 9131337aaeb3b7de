/*
 * Grid entry that opens the camera screen and sends what it captured as chat messages.
 * beforeChatActivityGridViewOnActivityResult starts CameraActivity under request code 1202. On a
 * matching result with data, the JSON array in the "imgpath" extra is parsed into ImageItem
 * objects. Each item becomes a "video" or "img" command map, which the callback adds to the list
 * before the message is compressed, uploaded and sent.
 */
package com.im.chatz.command.basechatgridview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.camera.activity.CameraActivity;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseChatGridItemViewCamera extends BaseChatGridItemView{

	/**
	 * Request code for the camera screen; results with any other code are ignored here.
	 */
	final int CAMERA = 1202;
	
	ImageView iv_function_icon;
	TextView tv_function_name;
	
	public BaseChatGridItemViewCamera(Context context,
			ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
		super(context, chatMoreTypeViewInterface);
	}

	@Override
	public void initView() {
		// The layout is attached to this view, so the two lookups below search its own children.
		LayoutInflater.from(mContext).inflate(
				R.layout.zxchat_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView)findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView)findViewById(R.id.tv_message_type_more_title);
	}

	@Override
	public void initData(IMChat imChat,int position) {
		// Fixed label text, with the icon resource taken from the skin.
		tv_function_name.setText("拍摄");
		iv_function_icon.setImageResource(ChatManager.getInstance().getSkin()
				.getSkinChatActivity().cameraSendBgResId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterChatActivityGridViewOnActivityResult(IMChat imChat,int requestCode,
			Intent data) {
		// Both the code and a non-null Intent are required; a cancelled capture with no data sends
		// nothing.
		if (requestCode==CAMERA&&data!=null) {
			String imgPaths=data.getStringExtra("imgpath");
			// A null or empty "imgpath" extra skips parsing entirely.
			if (!IMStringUtils.isNullOrEmpty(imgPaths)){
				ArrayList<com.im.camera.pictures.entity.ImageItem> paths = (ArrayList<com.im.camera.pictures.entity.ImageItem>) JSON
						.parseArray(imgPaths,com.im.camera.pictures.entity.ImageItem.class);
				for (com.im.camera.pictures.entity.ImageItem imageItem : paths) {
					HashMap<String, String> map = new HashMap<String, String>();
					if (imageItem.isVideo) {
						// Whole units only: 9999 becomes 9.
						int duration = (int) (imageItem.duration / 1000);
						// The video info has four fields: the duration followed by two "-1"
						// values, for example ";9;-1;-1;".
						StringBuffer sb = new StringBuffer().append(";")
								.append(duration).append(";").append("-1")
								.append(";").append("-1").append(";");
						map.put("command", "video");
						map.put("videoInfo", sb.toString());
						map.put("message", "");
						map.put("dataname", imageItem.path);
						VideoMsgContent videoMsgContent=new VideoMsgContent();
						// Width and height are joined with "*", for example "1080*1920".
						videoMsgContent.size=String.valueOf(imageItem.width)+"*"+String.valueOf(imageItem.height);
						map.put("msgContent", JSON.toJSONString(videoMsgContent));
					} else {
						map.put("command", "img");
						map.put("message", "");
						map.put("dataname", imageItem.path);
					}
					// The callback returns the chat added to the list, and that chat is what gets
					// compressed and sent.
					IMMessageController.compressUploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(imChat, map));
				}
			}
			
		}
	}



	@Override
	public boolean beforeChatActivityGridViewOnActivityResult(IMChat imChat,int type) {
		Intent intent = new Intent(getContext(), CameraActivity.class);
		chatMoreTypeViewInterface.startActivityForResult(intent, CAMERA);
		return true;
	}
	
	@Override
	public String[] requestPermisions() {
		// Unlike the album, the camera also asks for RECORD_AUDIO in addition to camera and
		// storage.
		return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
	}

}
