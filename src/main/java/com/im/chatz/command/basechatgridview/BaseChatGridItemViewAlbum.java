/*
 * Grid entry that opens the picture-and-video picker and sends each picked item as a chat message.
 * beforeChatActivityGridViewOnActivityResult starts the picker under request code 1201.
 * afterChatActivityGridViewOnActivityResult acts only on that code: it parses the JSON array in
 * the "imagePaths" extra into ImageItem objects and builds one command map per item. Each map is
 * added to the message list through the callback, and the chat that comes back is compressed,
 * uploaded and sent.
 */
package com.im.chatz.command.basechatgridview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.camera.pictures.PicturesAndVideosActivity;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseChatGridItemViewAlbum extends BaseChatGridItemView{

	/**
	 * Request code that ties the picker's result to this entry; the result method ignores every
	 * other code.
	 */
	final int ALBUM = 1201;
	
	ImageView iv_function_icon;
	TextView tv_function_name;
	
	public BaseChatGridItemViewAlbum(Context context,
			ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
		super(context, chatMoreTypeViewInterface);
	}
	

	@Override
	public void initView() {
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// so the findViewById calls below can reach them.
		LayoutInflater.from(mContext).inflate(
				R.layout.zxchat_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView)findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView)findViewById(R.id.tv_message_type_more_title);
	}

	@Override
	public void initData(IMChat imChat,int position) {
		// The chat and position are not used; the label is fixed and the icon comes from the
		// current skin.
		tv_function_name.setText("相册");
		iv_function_icon.setImageResource(ChatManager.getInstance().getSkin()
				.getSkinChatActivity().albumSendBgResId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterChatActivityGridViewOnActivityResult(IMChat imChat,int requestCode,
			Intent data) {
		if (requestCode==ALBUM&&data!=null) {
			String imgPaths=data.getStringExtra("imagePaths");
			// A missing or empty extra sends nothing.
			if (!IMStringUtils.isNullOrEmpty(imgPaths)) {
				ArrayList<com.im.camera.pictures.entity.ImageItem> paths = (ArrayList<com.im.camera.pictures.entity.ImageItem>) JSON
						.parseArray(imgPaths,com.im.camera.pictures.entity.ImageItem.class);
				for (com.im.camera.pictures.entity.ImageItem imageItem : paths) {
					HashMap<String, String> map = new HashMap<String, String>();
					if (imageItem.isVideo) {
						// Integer division drops the remainder, so a duration of 12500 becomes 12.
						int duration = (int) (imageItem.duration / 1000);
						// For a duration of 12 this builds ";12;-1;-1;".
						StringBuffer sb = new StringBuffer().append(";")
								.append(duration).append(";").append("-1")
								.append(";").append("-1").append(";");
						map.put("command", "video");
						map.put("videoInfo", sb.toString());
						map.put("message", "");
						map.put("dataname", imageItem.path);
						VideoMsgContent videoMsgContent=new VideoMsgContent();
						// The size is stored as "width*height", for example "720*1280".
						videoMsgContent.size=String.valueOf(imageItem.width)+"*"+String.valueOf(imageItem.height);
						map.put("msgContent", JSON.toJSONString(videoMsgContent));
					} else {
						map.put("command", "img");
						map.put("message", "");
						map.put("dataname", imageItem.path);
					}
					// Messages are created and sent one per item, in the order of the parsed list.
					IMMessageController.compressUploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(imChat, map));
				}
			}
		}
	}


	@Override
	public boolean beforeChatActivityGridViewOnActivityResult(IMChat imChat,int type) {
		Intent intent = new Intent(getContext(), PicturesAndVideosActivity.class);
		chatMoreTypeViewInterface.startActivityForResult(intent, ALBUM);
		// Returns true after starting the picker; the result arrives later in
		// afterChatActivityGridViewOnActivityResult.
		return true;
	}
	
	@Override
	public String[] requestPermisions() {
		return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
}
