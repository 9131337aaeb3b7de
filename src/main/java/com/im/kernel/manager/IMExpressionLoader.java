/*
 * Downloads expression pictures on a private single-thread executor. load queues a task that
 * fetches each entry's still image or its GIF, depending on isImage, into uniquely named files in
 * the expression folder. It then writes the emojiuuid-to-path map to the expression database in
 * one batch and posts onComplete to the main thread. stop sets a flag that is checked between
 * downloads, before the database write and before the callback, and shuts the executor down.
 */
package com.im.kernel.manager;

import android.os.Handler;
import android.os.Looper;

import com.im.core.entity.ExpressionEntity;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the pictures of a list of expressions (the still images, or the GIFs) into the
 * expression folder, records their local paths in the expression database and then reports
 * completion on the main thread.
 */
public class IMExpressionLoader {

    public interface CallBack {
        void onComplete();
    }

    private final CallBack callBack;
    private final boolean isImage;
    /**
     * With one thread, successive load calls run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because stop is called on another thread than the download loop.
     */
    private volatile boolean stopped;

    public IMExpressionLoader(CallBack callBack, boolean isImage) {
        this.callBack = callBack;
        this.isImage = isImage;
    }

    public void load(final ArrayList<ExpressionEntity> list) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paths = new HashMap<>();
                if (list != null) {
                    String dir = ChatFileCacheManager.getInstance().getExpressionDir();
                    for (ExpressionEntity e : list) {
                        if (stopped) {
                            return;
                        }
                        String url = isImage ? e.imageurl : e.gifurl;
                        // Entries without a URL or an emojiuuid are skipped, so the map and the
                        // database get nothing for them.
                        if (IMStringUtils.isNullOrEmpty(url) || IMStringUtils.isNullOrEmpty(e.emojiuuid)) {
                            continue;
                        }
                        // A random name means a new download never overwrites an existing file.
                        File file = new File(dir, "im_expression_" + UUID.randomUUID() + ".imexpression");
                        if (download(url, file)) {
                            // Only successful downloads enter the map; entries that failed keep
                            // their old database path.
                            paths.put(e.emojiuuid, file.getAbsolutePath());
                        }
                    }
                }
                if (stopped) {
                    return;
                }
                // Runs even when the map is empty, for example for a null or empty list.
                if (isImage) {
                    IMManager.getInstance().getExpressionDbManager().batchUpdateExpressionFilePath(paths);
                } else {
                    IMManager.getInstance().getExpressionDbManager().batchUpdateExpressionGifFilePath(paths);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // stop may come between the post and this run, so the flag is checked
                        // again.
                        if (!stopped && callBack != null) {
                            callBack.onComplete();
                        }
                    }
                });
            }
        });
    }

    private static boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status other than 200 returns false before a file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            // Removes a partly written file so no broken picture is left behind.
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void stop() {
        stopped = true;
        // shutdownNow interrupts a running download and drops any loads still queued.
        executor.shutdownNow();
    }
}
