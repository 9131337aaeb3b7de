/*
 * doInBackground hands the path to uploadFiles, which streams the file as a PUT body through the
 * shared OkHttp client. It waits for the answer synchronously, so progress is published from the
 * same background thread that reads the file.
 */
package com.zalnelia.app.base.task;

import android.os.AsyncTask;

import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads a video file (the first path) to the app's file storage and returns its video id (the
 * stored name), or null on failure. Progress is published as the sent fraction ("0.25" ... "1").
 */
public class BaseVideoUploadTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... filePath) {
        return uploadFiles(filePath);
    }

    protected String uploadFiles(String... filePath) {
        // A missing path, a null first path or a path that is not a file returns null before any
        // request.
        if (filePath == null || filePath.length == 0 || filePath[0] == null) {
            return null;
        }
        final File file = new File(filePath[0]);
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        // A random 32-hex UUID plus the name's last dot-suffix: "a.mp4" gives "<uuid>.mp4", and a
        // name with no dot is appended whole.
        String videoId = UUID.randomUUID().toString().replace("-", "") + name.substring(Math.max(name.lastIndexOf('.'), 0));
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("video/mp4");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The file is read anew in 64 KB chunks on each write, and progress is published
                // after every chunk.
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        // For a 1 MB file after four chunks, 262144 / 1048576 gives "0.25"; the
                        // divisor is kept at least 1.
                        publishProgress(String.valueOf((double) sent / Math.max(file.length(), 1)));
                    }
                }
            }
        };
        Request request = new Request.Builder().url(ApiUrls.apiBaseUrl + "files/" + videoId).put(body).build();
        // The response is closed by try-with-resources; a non-2xx status gives null, and an
        // IOException is logged and gives null.
        try (Response response = HttpUtils.getInstance().okHttpClient.newCall(request).execute()) {
            return response.isSuccessful() ? videoId : null;
        } catch (IOException e) {
            LogUtils.logError("BaseVideoUploadTask", "upload failed: " + e);
            return null;
        }
    }
}
