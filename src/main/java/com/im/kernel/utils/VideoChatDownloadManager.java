/*
 * Runs on its own thread to get a local file for a chat message's media and reports the outcome
 * through a Callback. run first looks up the message in the chat database by messagekey and, if a
 * recorded dataname still exists on disk, reports it at once. Otherwise download cuts chat.message
 * at the first ';' and sends URLs on the configured files or video domain to COSDownloadManager
 * and any other URL to FilePostDown. On success the listener stores the path in chat.dataname and,
 * for chats with a form value, writes it to the database and notifies SendChatManager observers.
 */
package com.im.kernel.utils;

import com.im.core.entity.IMChat;
import com.im.core.entity.TencentCloudUploadParams;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.files.COSDownloadManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.message.SendChatManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoChatDownloadManager extends Thread {

	IMChat chat;
	Callback callback;
	String dest;
	String destFilename;

	public VideoChatDownloadManager(IMChat chat, Callback callback, String dest, String destFilename) {
		this.chat = chat;
		this.callback = callback;
		this.dest = dest;
		this.destFilename = destFilename;
	}

	public void run() {
		super.run();
		// An empty message has nothing to download, so onFailed is called at once.
		if (!IMStringUtils.isNullOrEmpty(chat.message)) {
			FileBackDataI listener = new FileBackDataI() {
				public void onPostBack(String dataname, boolean success) {
					if (success) {
						chat.dataname = dataname;
						// Only chats with a non-empty form are written back and broadcast;
						// onSucceed is called either way.
						if (!IMStringUtils.isNullOrEmpty(chat.form)) {
							ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
							Map<String, String> map = new HashMap<>();
							map.put("status", "downloadFileSucceed");
							map.put("messagekey", chat.messagekey);
							map.put("dataname", chat.dataname);
							SendChatManager.getInstance().notifyObservers(map);
						}
						callback.onSucceed(chat, dataname);
					} else {
						callback.onFailed(chat);
					}
				}
			};

			if (!IMStringUtils.isNullOrEmpty(chat.messagekey)) {
				IMChat targetChat = ChatManager.getInstance().getChatDbManager().getMessageByMK(chat.messagekey);
				// A recorded path is reused only if its file still exists; a stale path falls
				// through to download.
				if (targetChat != null && !IMStringUtils.isNullOrEmpty(targetChat.dataname) && new File(targetChat.dataname).exists()) {
					chat.dataname = targetChat.dataname;
					// On this cached path the callback runs on this thread, not the main thread.
					callback.onSucceed(chat, targetChat.dataname);
					return;
				}
			}
			download(listener);
		} else {
			callback.onFailed(chat);
		}
	}

	public interface Callback {
		void onSucceed(IMChat chat, String dataname);

		void onFailed(IMChat chat);
	}

	private void download(FileBackDataI listener) {
		String msg = chat.message;
		int index = chat.message.indexOf(";");
		if (index > 0) {
			msg = chat.message.substring(0, index);
		}
		TencentCloudUploadParams params = UserSettingsManager.getInstance().getTencentCloudUploadParams();
		if (msg.startsWith("http://" + params.filesDomain) || msg.startsWith("http://" + params.videoDomain)) {
			msg = msg.replace("http://" + params.filesDomain + "/", "").replace("http://" + params.videoDomain + "/", "");
			COSDownloadManager manage = new COSDownloadManager();
			manage.download(listener, msg, dest, destFilename);
		} else {
			// Other URLs download to the joined path dest/destFilename.
			new FilePostDown(listener).execute(msg, dest + File.separator + destFilename);
		}
	}

}
