/*
 * Grid entry that opens the file list and sends each checked file as a chat message. The
 * "chatFile_checked" list in the result is walked in order, and each ChatFile is routed by
 * fileType. Type 0 becomes a file message, sent by its existing message when one is set and
 * otherwise uploaded from filepath. Type 1 is sent as an image and type 2 as a video. Each sender
 * builds a command map, adds it to the list through the callback, and hands the returned chat to
 * the matching send call.
 */
package com.im.chatz.command.basechatgridview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.GsonBuilder;
import com.im.core.api.controller.IMMessageController;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.activity.FileListActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseChatGridItemViewFile extends BaseChatGridItemView {

	/**
	 * Request code for the file list; only this code is handled on return.
	 */
	final int FILE = 201;
	
	ImageView iv_function_icon;
	TextView tv_function_name;
	
	public BaseChatGridItemViewFile(Context context, ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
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
		tv_function_name.setText("文件");
		iv_function_icon.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().fileSendBgResId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterChatActivityGridViewOnActivityResult(IMChat imChat,int requestCode, Intent data) {
		if (requestCode==FILE && data != null) {
			// A null list means nothing is sent.
			ArrayList<ChatFile> checkedFile=(ArrayList<ChatFile>) data.getSerializableExtra("chatFile_checked");
			if (checkedFile!=null) {
				for (ChatFile chatFile : checkedFile) {
					// Any fileType other than 0, 1 or 2 is skipped.
					if (chatFile.fileType==0) 
					{
						// A non-empty message takes priority over a filepath; when both are empty,
						// nothing is sent.
						if (!IMStringUtils.isNullOrEmpty(chatFile.message)){
							sendChatFile(chatFile,imChat);
						}else if (!IMStringUtils.isNullOrEmpty(chatFile.filepath)){
							sendLocalFile(chatFile,imChat);
						}
					} 
					else if (chatFile.fileType == 1)
					{
						sendImageFile(chatFile,imChat);
					} 
					else if (chatFile.fileType==2)
					{
						sendVideoFile(chatFile,imChat);
					}
				}
			}
			
		}
	}
	
	/**
	 * 上传图片
	 */
	private void sendImageFile(ChatFile chatFile,IMChat chat) {
		// An image goes out like an album picture: the local path as dataname, then compress,
		// upload and send.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("command", "img");
		map.put("message", "");
		map.put("dataname", chatFile.filepath);
		IMMessageController.compressUploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(chat, map));
	}
	
	/**
	 * 上传视频
	 * @param videofile
	 */
	private void sendVideoFile(ChatFile videofile,IMChat imChat) {
		HashMap<String, String> map=new HashMap<String, String>();
		// The cast applies to the parsed long before the division, so "12500" gives 12. A null or
		// non-numeric duration makes parseLong throw NumberFormatException, which is not caught
		// here.
		int duration = (int) Long.parseLong(videofile.duration) / 1000;
		StringBuffer sb = new StringBuffer().append(";").append(duration).append(";").append("-1").append(";").append("-1").append(";");
		map.put("command", "video");
		map.put("videoInfo", sb.toString());
		map.put("message", "");
		map.put("dataname", videofile.filepath);
		VideoMsgContent videoMsgContent=new VideoMsgContent();
		// The size is "width*height", for example "640*480".
		videoMsgContent.size=String.valueOf(videofile.width) + "*" + String.valueOf(videofile.height);
		map.put("msgContent", JSON.toJSONString(videoMsgContent));
	    IMMessageController.compressUploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(imChat, map));
	}

	/**
	 * 发送已上传过的文件
	 * @param chatFile
	 */
	private void sendChatFile(ChatFile chatFile,IMChat chat) {
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> msgContentMap = new HashMap<String, String>();
		// "singlechat" gives "file"; any other value, including a null or empty chattype, gives
		// "group_file".
		if (!IMStringUtils.isNullOrEmpty(chat.chattype) && "singlechat".equals(chat.chattype)) {
			map.put("command", "file");
		} else {//群聊
			map.put("command", "group_file");
		}
		// The existing message is reused and dataname is left empty, because there is nothing to
		// upload.
		map.put("message", chatFile.message);
		map.put("dataname", "");
		msgContentMap.put("size", chatFile.size);
		msgContentMap.put("mimetype",chatFile.mimetype);
		msgContentMap.put("filename",chatFile.filename);
		// msgContent is a JSON object with size, mimetype and filename, serialized with Gson.
		map.put("msgContent", new GsonBuilder().create().toJson(msgContentMap));
		IMChat imChat = chatMoreTypeViewInterface.addMessageToList(chat, map);
		chat.agentname=ChatInit.getNickname();
		// The message column of the stored row, keyed by messagekey, is updated before the chat is
		// sent directly through the callback, without an upload.
		ChatManager.getInstance().getChatDbManager().updateColum(imChat.messagekey, "message", imChat.message);
		chatMoreTypeViewInterface.sendMessage(imChat);
	}
	
	/**
	 * 上传并发送本地文件
	 * @param chatFile
	 */
	private void sendLocalFile(ChatFile chatFile,IMChat chat) {
		HashMap<String, String> map = new HashMap<String, String>();
		Map<String, String> msgContentMap = new HashMap<String, String>();
		if (!IMStringUtils.isNullOrEmpty(chat.chattype) && "singlechat".equals(chat.chattype)) {
			map.put("command", "file");
		} else {//群聊
			map.put("command", "group_file");
		}
		map.put("message","");
		// The local path is uploaded as-is: this uses uploadAndSendMessage, without the
		// compression that images and videos get.
		map.put("dataname", chatFile.filepath);
		msgContentMap.put("size", chatFile.size);
		msgContentMap.put("mimetype",chatFile.mimetype);
		msgContentMap.put("filename",chatFile.filename);
		map.put("msgContent", new GsonBuilder().create().toJson(msgContentMap));
		IMMessageController.uploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(chat, map));
	}

	@Override
	public boolean beforeChatActivityGridViewOnActivityResult(IMChat imChat,int type) {
		Intent intent = new Intent(getContext(), FileListActivity.class);
		chatMoreTypeViewInterface.startActivityForResult(intent, FILE);
		return true;
	}
	
	/**
	 * Returns null for a null, missing or directory file, and for an empty name or one ending in
	 * "."; otherwise it returns the text after the last dot, lowercased with Locale.US, so
	 * "Report.PDF" gives "pdf" and "README" gives null.
	 */
	private static String getSuffix(File file) {  
		if (file == null || !file.exists() || file.isDirectory()) {  
            return null;  
        }  
        String fileName = file.getName();  
        if (fileName.equals("") || fileName.endsWith(".")) {  
            return null;  
        }  
        int index = fileName.lastIndexOf(".");  
        if (index != -1) {  
            return fileName.substring(index + 1).toLowerCase(Locale.US);  
        } else {  
            return null;  
        }  
    }  
	
	
	/**
	 * Maps the text after the last dot to a MIME type, with text/plain as the fallback. Without a
	 * dot, lastIndexOf gives -1 and the whole name is used, so "README" falls back to text/plain.
	 * A null name throws NullPointerException.
	 */
	private String getFileType(String fileName) {
		String mimeType = "";
		
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length()).toLowerCase();
		// Logs the extracted extension under the tag "messagege".
		IMUtilsLog.d("messagege", extension);

		// word
		if (extension.equalsIgnoreCase("docx")) {
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (extension.equalsIgnoreCase("doc")) {
			mimeType = "application/msword";
		}
		// excel
		else if (extension.equalsIgnoreCase("xls")) {
			mimeType = "application/vnd.ms-excel";
		} else if (extension.equalsIgnoreCase("xlsx")) {
			mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} // ppt
		else if (extension.equalsIgnoreCase("ppt")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (extension.equalsIgnoreCase("pptx")) {
			mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} // PDF
		else if (extension.equalsIgnoreCase("pdf")) {
			mimeType = "application/pdf";
		} // text
		else if (extension.equalsIgnoreCase("txt")) {
			mimeType = "text/plain";
		} else {
			mimeType = "text/plain";
		}
		return mimeType;
	}
	
}
