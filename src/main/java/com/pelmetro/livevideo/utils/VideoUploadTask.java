/*
 * Turns HttpClient2's callback-based upload into a blocking call. doInBackground uploads the first
 * path, waits on a latch until a callback fires, and returns the response as text. Progress 0 and
 * 100 are published around the wait. onPostExecute reports success only when a result exists and
 * no error was recorded.
 */
package com.pelmetro.livevideo.utils;

import android.os.AsyncTask;

import com.pelmetro.livevideo.http.HttpClient2;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads a warm-up video (the path given to execute) to fangService.jsp and hands back the media
 * id the server gives it. Progress is reported at the start and at the end of the upload.
 */
public class VideoUploadTask extends AsyncTask<String, Integer, String> {
    public interface UploadCallback {
        void onSuccess(String mediaId);

        void onFail(String msg);

        void onProgress(int progress);
    }

    private final UploadCallback callback;
    private String error;

    public VideoUploadTask(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        publishProgress(0);
        final String[] result = new String[1];
        // The latch holds the background thread until a callback arrives; without it
        // doInBackground would return before the response.
        final CountDownLatch done = new CountDownLatch(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "uploadVideo");
        params.put("service", "CompAppAndroid");
        HttpClient2.getInstance().uploadFiles(Collections.singletonList(paths[0]), params, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                result[0] = String.valueOf(response);
                done.countDown();
            }

            @Override
            public void onFailure2() {
                error = "upload failed";
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            error = "cancelled";
        }
        publishProgress(100);
        return result[0];
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String mediaId) {
        // Either a null id or a recorded error ends in onFail. An interrupted wait gives
        // "cancelled" and a failed upload gives "upload failed".
        if (mediaId != null && error == null) {
            callback.onSuccess(mediaId);
        } else {
            callback.onFail(error);
        }
    }
}
