/*
 * Shows a group's avatar, name and QR code, downloads the QR image into a per-user, per-group
 * cache file, and lets the user save that file to the device gallery. onCreate restarts a loader
 * whose QRCodeTask returns the cached file's path, either reused or freshly downloaded.
 * onLoadFinished shows that path with Glide and labels the header's right button, or closes the
 * screen when no path came back. The right button runs SaveImg, which registers the cached file
 * with MediaStore and asks the media scanner to index it. filepath and filename are set in
 * initView and must exist before the loader starts; the loader and SaveImg share the single
 * progress dialog.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.im.core.common.ChatInit;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.IMFileUtils;
import com.im.core.manager.request.ChatHttp;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/** 群二维码 */
public class ChatGroupQRcodeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<String> {

    private static final int LOADER_QRCODE = 100;
    /**
     * Prefix of the cache file name, which adds the current IM user and the group id, so each user
     * and group pair has its own file: user u1 and group 9 give qrcode_u1_9.jpg.
     */
    private static final String FILENAME_QRCODE = "qrcode_";
    /**
     * The one progress dialog, used both while loading and while saving; it stays null until
     * showDialog first creates it.
     */
    private Dialog mProcessDialog;
    private ImageView iv_qrcode;
    private String groupid;
    /**
     * Both are set once in initView and read by the loader, the save button and SaveImg.
     */
    private String filepath, filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_groupqrcode);
        initView();
        setTitle("群二维码");
        // The right button has no text until a QR code has loaded; onLoadFinished then labels it
        // "保存".
        setRight1("");
        // restartLoader drops any earlier QRCodeTask for this id and starts a new one. It has to
        // come after initView, because onCreateLoader passes groupid, filepath and filename to the
        // task.
        getLoaderManager().restartLoader(LOADER_QRCODE, null, this);
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        // Saving starts only when the cached file exists, so a tap before a download finishes, or
        // after one failed and left no file, does nothing.
        if (new File(filepath + File.separator + filename).exists()) {
            new SaveImg(this).execute(filename, filepath);
        }
    }

    private void initView() {
        ImageView iv_groupavatar = findViewById(R.id.iv_groupavatar);
        TextView tv_groupname = findViewById(R.id.tv_groupname);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        groupid = getIntent().getStringExtra("groupid");
        ImageUtils.showAvatar(this, getIntent().getStringExtra("groupavatar"), ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), iv_groupavatar);
        tv_groupname.setText(getIntent().getStringExtra("groupname"));
        // When external storage is mounted, the file goes in the IM image cache directory;
        // otherwise it goes in a subfolder of the app's internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filepath = ChatFileCacheManager.getInstance().getImOtherImageCacheDir();
        } else {
            filepath = getCacheDir().getAbsolutePath() + "/cache/pic_cache";
        }
        filename = FILENAME_QRCODE + ChatInit.getImusername() + "_" + groupid + ".jpg";
    }

    /**
     * Posts the toast to the UI thread, so callers do not have to be on it.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMUtils.showToast(mContext, text);
            }
        });
    }

    /**
     * A new dialog is made only when none is showing, so repeated calls while one is visible are
     * ignored. Empty info gives the default dialog, and a finishing activity gets no new dialog.
     */
    private void showDialog(String info) {
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(info)) {
                if (!isFinishing())
                    mProcessDialog = IMUtils.showProcessDialog(mContext, info);
            } else {
                if (!isFinishing())
                    mProcessDialog = IMUtils.showProcessDialog(mContext);
            }
            // Reached with null when the activity is already finishing and no dialog was ever
            // created.
            if (mProcessDialog == null) return;
            mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }


    private void cancelDialog() {
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.cancel();
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // The dialog opened here is closed in onLoadFinished, whichever way the load ends.
        showDialog("二维码获取中");
        return new QRCodeTask(this, groupid, filepath, filename);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        cancelDialog();
        // A null result means the download failed or was too short; the user sees a toast and the
        // screen closes.
        if (data == null) {
            toast("获取二维码失败");
            finish();
        } else {
            setRight1("保存");
            // data is the absolute path of the local file, and Glide loads it from there.
            Glide.with(this).load(data).into(iv_qrcode);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * A static nested loader that keeps its own copies of the three strings, so it holds no
     * reference to the activity instance.
     */
    static class QRCodeTask extends AsyncTaskLoader<String> {
        String groupid, filepath, filename;

        QRCodeTask(Context context, String groupid, String filepath, String filename) {
            super(context);
            this.groupid = groupid;
            this.filepath = filepath;
            this.filename = filename;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not load on its own when started; without forceLoad,
            // loadInBackground would never run and the dialog would stay up.
            forceLoad();
        }

        @Override
        public String loadInBackground() {
            File folder = new File(filepath);
            File file = new File(filepath, filename);
            // A cached file of at least 2048 bytes is reused with no network call. A smaller one,
            // for example 1500 bytes, is deleted and downloaded again.
            if (file.exists()) {
                if (file.length() >= 2048) {
                    return file.getAbsolutePath();
                } else {
                    file.delete();
                }
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (request(file)) {
                return file.getAbsolutePath();
            } else {
                return null;
            }
        }

        /**
         * Builds the GET URL from ChatHttp's header parameters plus groupid and im_username and
         * opens the connection. Only on HTTP 200 does it read the whole body into memory, write it
         * to destFile and count success. A file left by a failed or short download is caught by
         * the 2048-byte check on the next load.
         */
        private boolean request(File destFile) {
            boolean result = false;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;

            try {
                Map<String, String> map = new HashMap<>();
                map.put("groupid", groupid);
                map.put("im_username", ChatInit.getImusername());
                Map<String, String> headerParams = ChatHttp.getDoGetRequestHeader();
                String uri = ChatHttp.getDoGetRequestUrl(headerParams, map, "/GetGroupQrAppSdk");
                // The output stream is opened before the request, so destFile exists even when the
                // request fails.
                fileOutputStream = new FileOutputStream(destFile);
                httpURLConnection = ChatHttp.getConnection(uri, headerParams);
                int code = httpURLConnection.getResponseCode();
                if (code == 200) {
                    inputStream = httpURLConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int count = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                        count += len;
                    }
                    byte[] data = baos.toByteArray();
                    fileOutputStream.write(data);
                    baos.close();
                    inputStream.close();
                    fileOutputStream.close();
                    // More than 10 bytes counts as success. An 8-byte body returns false, although
                    // those bytes were already written to the file.
                    if (10 < count) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            } finally {
                IMFileUtils.closeQuietly(inputStream);
                IMFileUtils.closeQuietly(fileOutputStream);
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return result;
        }
    }

    /**
     * Saves the cached QR file to the gallery. Parameter 0 is the file name and parameter 1 is its
     * directory. The weak reference means a running task does not keep a closed activity alive,
     * and each callback first checks that the activity is still there and not finishing.
     */
    private static class SaveImg extends AsyncTask<String, Void, Boolean> {

        WeakReference<ChatGroupQRcodeActivity> reference;

        SaveImg(ChatGroupQRcodeActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChatGroupQRcodeActivity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.showDialog("正在保存");
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ChatGroupQRcodeActivity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.cancelDialog();
                if (aBoolean) {
                    activity.toast("图片已保存");
                } else {
                    activity.toast("图片保存失败");
                }
            }
        }

        /**
         * Returns false when the activity is gone or finishing, when the file is missing, or when
         * the file does not decode as a bitmap. Decoding only checks that the file is an image;
         * the bitmap is not used afterwards.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            ChatGroupQRcodeActivity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                boolean result = false;
                ContentResolver contentResolver = activity.getContentResolver();
                String name = strings[0];
                String path = strings[1] + File.separator + name;
                File file = new File(path);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        return false;
                    }
                    ContentValues values = new ContentValues(7);
                    // The bucket id is the file name without its .jpg suffix, for example
                    // qrcode_u1_9.
                    values.put(MediaStore.Images.Media.BUCKET_ID, name.replace(".jpg", ""));
                    values.put(MediaStore.Images.Media.TITLE, name);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, path);
                    // This stores the file length in bytes.
                    values.put(MediaStore.Images.Media.SIZE, file.length());
                    // insertImage copies the file into the gallery. The prepared values are used
                    // only when insertImage returns null.
                    try {
                        // 保存
                        if (MediaStore.Images.Media.insertImage(contentResolver, path, name, null) == null) {
                            // The fallback inserts a row that points at the cached file's own path
                            // through DATA.
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // 刷新
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ChatFileUtils.uriFromFile(new File(path))));
                        // true is returned when no exception occurred, whichever insert branch
                        // ran.
                        result = true;
                    } catch (Exception e) {
                        result = false;
                        e.printStackTrace();
                    }
                    return result;
                }
            }
            return false;
        }
    }
}
