/*
 * Downloads emoji image files for a list passed in an intent, writing each one to the emoji
 * directory under its filename. onHandleIntent only hands one DownloadTask per item to a
 * five-thread pool created in onCreate, so it returns at once and the files are fetched in the
 * background; onDestroy shuts the pool down without cancelling queued work.
 */
package com.pelmetro.livevideo.emoji;

import com.live.viewer.model.EmojiInfo;
import android.app.IntentService;
import android.content.Intent;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues one download per EmojiInfo from the "emojiList" extra. Each file is written into the
 * emoji directory under the item's filename.
 */
public class HttpDownFaceSevice extends IntentService {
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
        // Queued downloads still finish; the threads end once the queue is empty.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unchecked cast of the serialized list put in by EmojiUtils.fetchEmojiList; null when the
        // extra is absent.
        ArrayList<EmojiInfo> emojiList = (ArrayList<EmojiInfo>) intent.getSerializableExtra("emojiList");
        if (emojiList != null) {
            downloadFaces(emojiList);
        }
    }

    /**
     * Compares canonical paths, with a trailing separator added so a sibling such as emojiface2 is
     * not taken as inside emojiface; a filename like ../x resolves outside and returns false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void downloadFaces(ArrayList<EmojiInfo> emojiList) {
        if (emojiList == null || emojiList.isEmpty()) return;
        for (EmojiInfo emoji : emojiList) {
            DownloadTask downloadTask = new DownloadTask(emoji);
            executor.execute(downloadTask);
        }
    }

    /**
     * Holds its own streams, so each task's input and output are not shared with other tasks.
     */
    private class DownloadTask implements Runnable {
        EmojiInfo emoji;
        BufferedInputStream input;
        BufferedOutputStream output;

        public DownloadTask(EmojiInfo emoji) {
            super();
            this.emoji = emoji;
        }

        @Override
        public void run() {
            File file = null;
            boolean failed = false;
            try {
                URL url = new URL(emoji.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();// 连接
                // Any status other than 200 writes nothing and is not treated as a failure.
                if (connection.getResponseCode() == 200) {
                    int fileLength = connection.getContentLength();
                    // download the file
                    emoji.fileLen = String.valueOf(fileLength);
                    input = new BufferedInputStream(connection.getInputStream());
                    // if parent dir not exist ,make sure it exist
                    File fileM = new File(EmojiUtils.getEmojiDir());
                    if (!fileM.exists()) {
                        fileM.mkdirs();
                    }

                    file = new File(fileM, emoji.filename);
                    if (!isInsideDir(fileM, file)) {
                        // Returning here still runs the finally block, which closes the input; no
                        // output file has been opened.
                        return;
                    }
                    output = new BufferedOutputStream(new FileOutputStream(file));

                    byte[] data = new byte[8192];
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            } finally {
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A failure after the output was opened deletes the partial file, only after
                    // it has been closed; file is always set whenever output is.
                    if (failed) {
                        file.delete();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
