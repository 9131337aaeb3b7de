/*
 * Loads an image from a URL in the background and passes the bitmap to the UI interface's QR-code
 * recognizer, then delivers the decoded text to the Callback on the main thread. execute must be
 * given a Context as its first argument, because doInBackground reads ctx[0] for Glide.
 */
package com.im.kernel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.im.kernel.comment.manage.ChatManager;

public class ImagePrepareTask extends AsyncTask<Context, Void, String> {

    private String httpurl;
    private Callback callback;

    public ImagePrepareTask(String httpurl, Callback callback) {
        super();
        this.httpurl = httpurl;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Context... ctx) {
        String result = null;
        try {
            // get() blocks until Glide has the full-size bitmap, which is allowed because
            // doInBackground runs off the main thread; any failure is caught and leaves the result
            // null.
            Bitmap b = Glide.with(ctx[0])
                            .asBitmap()
                            .load(httpurl)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();

            if(b != null) {
                result = ChatManager.getInstance().getImuiInterfaces().recognitionQRCode(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }

    public interface Callback {
        void onResult(String result);
    }
}
