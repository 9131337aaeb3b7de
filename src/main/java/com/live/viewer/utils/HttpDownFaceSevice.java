/*
 * Downloads each emoji file from its url into the emoji directory, running one Runnable per emoji
 * on a pool of five threads. The pool is created in onCreate and shut down in onDestroy.
 * onHandleIntent runs on the service's worker thread and blocks until every task has returned.
 * Failures stay within each file: a task that throws is logged, and if it had already opened its
 * output file, that file is deleted while the other downloads carry on.
 */
package com.live.viewer.utils;

import android.app.IntentService;
import android.content.Intent;

import com.live.viewer.model.EmojiInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IntentService that hands each emoji in the "emojiList" extra to a pool of five threads.
 * onHandleIntent waits until the files are written, then tells the emoji panel the list is ready.
 */
public class HttpDownFaceSevice extends IntentService {

	/**
	 * Each service instance gets its own pool, so at most five downloads run at once.
	 */
	private ExecutorService executor;

	public HttpDownFaceSevice() {
		super("HttpDownFaceSevice");
	}

	@Override
	 public void onCreate() {
		super.onCreate();
		executor = Executors.newScheduledThreadPool(5);
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts any download still running when the service is destroyed.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        // A missing list does nothing and sends no broadcast, and so does an empty one in
        // downloadEmojis.
        ArrayList<EmojiInfo> emojiList=(ArrayList<EmojiInfo>) intent.getSerializableExtra("emojiList");
		if (emojiList != null){
			downloadEmojis(emojiList);
		}
	}

	/**
	 * 开始下载表情包
	 * @param emojiList
	 */
	private void downloadEmojis(ArrayList<EmojiInfo> emojiList){
		if (emojiList == null || emojiList.isEmpty()) return;
		ArrayList<Callable<Object>> tasks = new ArrayList<>();
		for(EmojiInfo emoji:emojiList){
			DownloadTask task=new DownloadTask(emoji);
			// Executors.callable wraps each Runnable so that invokeAll can take the batch. The
			// returned futures are ignored because each task handles its own errors.
			tasks.add(Executors.callable(task));
		}
		try {
			executor.invokeAll(tasks);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Sent even when the wait was interrupted, so a listener cannot assume every file exists.
		sendBroadcast(new Intent("com.pelmetro.app.emoji.loademoji.finished"));
	}

	private class DownloadTask implements Runnable{

		/**
		 * The streams are fields so that the finally block can close whichever ones were opened.
		 */
		EmojiInfo emoji;
		BufferedInputStream inputStream;
		BufferedOutputStream outputStream;

		public DownloadTask(EmojiInfo emoji){
			this.emoji=emoji;
		}

		/**
		 * Compares canonical paths, so a name containing ".." or resolving through a symbolic link
		 * cannot place a file outside dir. The trailing separator keeps a sibling such as
		 * emojiface2 from matching emojiface.
		 */
		private boolean isInsideDir(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		@Override
		public void run() {
			File imageFile = null;
			boolean failed = false;
			try {
				URL url = new URL(emoji.url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int fileLen=0;
				// Only a 200 response is saved; any other status leaves no file and raises no
				// error.
				if (conn.getResponseCode() == 200) {
					fileLen = conn.getContentLength();
					// Stores Content-Length on the shared EmojiInfo; it is -1 when the server
					// sends no length.
					emoji.fileLen=String.valueOf(fileLen);
					inputStream = new BufferedInputStream(conn.getInputStream());

					File dirImg = new File(EmojiManager.getEmojiDir());
					if (!dirImg.exists()) {
						dirImg.mkdirs();
					}

					imageFile = new File(dirImg,emoji.filename);
					// Checked before the output stream is opened, so a rejected filename creates
					// no file.
					if (!isInsideDir(dirImg, imageFile)) {
						throw new IOException("Emoji file outside emoji directory: " + emoji.filename);
					}

					outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));

					byte buf[] = new byte[8 * 1024];
					int hasRead = 0;
					while ((hasRead = inputStream.read(buf)) != -1) {
						outputStream.write(buf, 0, hasRead);
					}
				}
			}catch (Exception e){
				failed = true;
				e.printStackTrace();
			}finally {
				// The delete sits inside this check because the file is only created once
				// outputStream exists, so a failure earlier has nothing to remove. The stream is
				// closed before the file is deleted.
				if (outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (failed) {
						imageFile.delete();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


}
