/*
 * Background IntentService that prefetches gift resources. An Intent carries an ArrayList of
 * GiftInfo under "giftList", and onHandleIntent passes each gift to a five-thread pool. Each
 * DownloadTask streams gift.pic over HTTP into the file at gift.native_url. onHandleIntent returns
 * as soon as the tasks are queued, so the downloads run on the pool and not on the service's
 * worker thread.
 */
package com.pelmetro.livevideo.gift;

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
 * 启动后台下载Gift 预先加载资源
 */

public class HttpDownGiftSevice extends IntentService {


    private ExecutorService executor;

    public HttpDownGiftSevice() {
        super("HttpDownGiftSevice");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The pool is created before any intent is handled. Its five core threads take tasks from
        // an unbounded queue, so at most five downloads run at once.
        executor= Executors.newScheduledThreadPool(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() only refuses new tasks. Downloads that are already queued keep running after
        // the service is destroyed, which happens once onHandleIntent returns and no intents
        // remain.
        executor.shutdown();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra yields null, and then nothing is downloaded.
        ArrayList<GiftInfo> giftList = (ArrayList<GiftInfo>) intent.getSerializableExtra("giftList");
        if (giftList!=null) {
            downloadGifts(giftList);
        }
    }


    /**
     * 下载gift
     */
    private void downloadGifts(ArrayList<GiftInfo> list){
        if(list == null || list.isEmpty()) return;
        for (GiftInfo gift : list) {
            DownloadTask task = new DownloadTask(gift);
            executor.execute(task);
        }
    }


    private class DownloadTask implements Runnable{

        GiftInfo gift;

        BufferedInputStream inputStream;
        BufferedOutputStream outputStream;


        public DownloadTask(GiftInfo gift) {
            this.gift = gift;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {

                URL url = new URL(gift.pic);
                connection = (HttpURLConnection) url.openConnection();

                connection.connect();

                // Only HTTP 200 writes a file. Other statuses, and any exception, are printed and
                // swallowed, so a failed gift is not retried.
                if (connection.getResponseCode()== HttpURLConnection.HTTP_OK) {

                    inputStream = new BufferedInputStream(connection.getInputStream());

                    File file = new File(gift.native_url);

                    // FileOutputStream creates or truncates the file, and the parent directory
                    // must already exist.
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));


                    // The 8 KB buffer is reused on every read, and only the byteCount bytes just
                    // read are written each time.
                    byte[] bytes = new byte[1024*8];
                    int byteCount = 0;

                    while ((byteCount = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, byteCount);
                    }


                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {

                // Output is flushed and closed before input, and the connection is released last.
                if(outputStream!=null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                       e.printStackTrace();
                    }
                }
                if(connection!=null){
                    connection.disconnect();
                }

            }

        }
    }
}
