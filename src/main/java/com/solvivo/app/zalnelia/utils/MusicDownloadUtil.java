/*
 * Downloads one URL with a single shared OkHttp client into a chosen directory and file name, and
 * reports progress, success or failure through OnDownloadListener. download only enqueues the
 * call, so every listener method runs on OkHttp's callback thread, not on the caller's thread.
 */
package com.solvivo.app.zalnelia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MusicDownloadUtil {

    private final OkHttpClient okHttpClient;

    /**
     * Created on first call, so every download shares one client and its connection pool.
     */
    public static MusicDownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new MusicDownloadUtil();
        }
        return downloadUtil;
    }

    private MusicDownloadUtil() {
        okHttpClient = new OkHttpClient();
    }


    /**
     * @param url      下载连接
     * @param saveDir  储存下载文件的SDCard目录
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final String destFileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // Called when no response arrives at all, for example on a connection error.
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(saveDir);
                // Creates the whole directory chain before the file is opened.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, destFileName);
                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is reported as a failure; the output file has not been
                    // opened yet at this point.
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed(new IOException("Unexpected code " + response.code()));
                        return;
                    }
                    long total = response.body().contentLength();
                    long sum = 0;
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of the reported body length: 1024 of 4096 bytes gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    file.delete(); // a half track is not taken for the whole on the next try
                    listener.onDownloadFailed(e);
                } finally {
                    // Close errors are ignored so that both streams still get a close attempt.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }


    /**
     * Each method is called from the download's callback thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }

    /**
     * Holder for the shared instance returned by get().
     */
    private static MusicDownloadUtil downloadUtil;
}
