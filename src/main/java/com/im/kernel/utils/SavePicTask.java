package com.im.kernel.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;

import java.io.File;

/**
 * Saves a picture to the gallery off the UI thread. params[0] is a local path and may be empty;
 * params[1] is passed straight to saveImageToGallery.
 */
public class SavePicTask extends AsyncTask<String, Void, Void> {
    private ChatFileCacheManager cacheManager;
    private Context context;
    private String httpurl;
    /** Set by doInBackground to what saveImageToGallery says of the copy at params[1]. */
    private boolean saved;

    public SavePicTask(ChatFileCacheManager cacheManager, Context context, String httpurl) {
        super();
        this.cacheManager = cacheManager;
        this.httpurl = httpurl;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        String path = params[0];
        // With no local path, Glide downloads the original-size image into its cache and uses that
        // file. If the download fails, nothing is saved.
        if (IMStringUtils.isNullOrEmpty(path)) {
            try {
                FutureTarget<File> future = Glide.with(context).load(httpurl).downloadOnly(
                        Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File cacheFile = future.get();
                path = cacheFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        saved = cacheManager.saveImageToGallery(context, path, params[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        IMUtils.showToast(context, saved ? "保存成功" : "保存失败");
    }
}
