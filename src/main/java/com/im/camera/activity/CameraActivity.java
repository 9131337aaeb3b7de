/*
 * Opens a JCameraView that takes a photo or records a video, and returns the result to the caller
 * in the "imgpath" extra with RESULT_OK. A photo is written to the image cache directory by
 * SaveBitmapTask, which shows a progress dialog during the save. The task then builds an ImageItem
 * holding the bitmap size and the saved path. A video is first passed to the media scanner, and
 * only after the scan completes is it looked up through AlbumHelper. Storage, audio and camera
 * permissions are checked on every resume, and the camera view resumes only when all three are
 * granted.
 */
package com.im.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.im.camera.JCameraView;
import com.im.camera.listener.ClickListener;
import com.im.camera.listener.JCameraListener;
import com.im.camera.pictures.entity.ImageItem;
import com.im.camera.tools.AlbumHelper;
import com.im.camera.tools.CameraTools;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraActivity extends Activity {

    private JCameraView cameraView;
    /**
     * Last recorded video path, kept in a field so the scan-completed callback can read it later.
     */
    private String url_vedio;
    /**
     * Result of the permission check made in the most recent onResume.
     */
    private boolean permissions;
    /**
     * Set by showProgress and cleared by cancelProgress, so it is null when no dialog is showing.
     */
    Dialog progressDialog;

    final String videoFileName = ChatFileCacheManager.getInstance().getVideoPath();
    /**
     * Both directories are resolved once, when the instance is built. SaveBitmapTask rebuilds the
     * photo path from imageFileName, so it must match the path saveBitmap writes to.
     */
    final String imageFileName = ChatFileCacheManager.getInstance().getImOtherImageCacheDir();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_camera_view);
        // Must run after setContentView, because findViewById needs the inflated layout.
        initCamera();
    }

    /**
     * 初始化相机
     */
    private void initCamera() {
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        cameraView.setSaveVideoPath(videoFileName); //设置视频缓存路径
        cameraView.setFeatures(259);
        cameraView.setMediaQuality(2000000);
        //设置录制时间
        cameraView.setDuration(ChatManager.getInstance().getImuiConfigs().getMaxCameraVideoTimeLong());
        // Button resources and color come from the chat skin's album view settings.
        cameraView.setSkinStyle(ChatManager.getInstance().getSkin().getSkinAlbumView().getCameraCancelandCofrimButtonResources(),ChatManager.getInstance().getSkin().getSkinAlbumView().getSelfColor());
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // The name is "img_" plus the current time in milliseconds, so 12345 gives
                // img_12345. Two captures in the same millisecond would write to the same file.
                String bitName = "img_" + System.currentTimeMillis();
                //保存到本地
                new SaveBitmapTask(bitName, bitmap,CameraActivity.this).execute();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                url_vedio = url;
                // A null or empty path returns without setting a result, and the activity stays
                // open.
                if (IMStringUtils.isNullOrEmpty(url_vedio))
                    return;
                // The album lookup and the result happen only inside the scan callback, so they
                // run after the scan has finished.
                MediaScannerConnection.scanFile(CameraActivity.this,
                        new String[] { url_vedio }, new String[] { "video/*" },
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                ArrayList<ImageItem> items = AlbumHelper.getHelper()
                                        .selectVideoDuartion(url_vedio);
                                Intent i=new Intent();
                                // Videos use the same extra key as photos, so the caller reads
                                // both from "imgpath".
                                i.putExtra("imgpath", CameraTools.getIntentString(items));
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        });
            }

        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                CameraActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is repeated on each resume because permissions can be revoked while the
        // activity is in the background. Answering the request dialog also brings the activity
        // back to onResume, where the check passes once access is granted.
        permissions = getPermissions(this);
        if (permissions) {
            cameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    /**
     * 检查权限
     */
    public boolean getPermissions(Activity context) {

        // On M and later, one request covers all three permissions whenever any is missing, and
        // false is returned until the user answers. Below M, no request is made and only the check
        // result is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 100);
                return false;
            }
        } else {
            return PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This uses grantResults to decide whether to close.
        if (!PermissionUtils.allGranted(grantResults)) {
            finish();
        }
    }


    /**
     * 保存文件
     */
    public void saveBitmap(final String bitName, final Bitmap mBitmap) {
        File file = new File(imageFileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // With directory /a/cache and bitName img_12345, this gives /a/cache/img_12345.jpg.
        final String fileName = file.getPath() + File.separator + bitName + ".jpg";
        final File mFile= new File(fileName);
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            CameraTools.RefreshPhotoSystemAlbum(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            // Removing a partly written file makes the existence check in doInBackground fail, so
            // the task returns null.
            mFile.delete();
        }
    }

    /**
     * The task is static and holds the activity only weakly, so it does not keep a finished
     * activity alive. Each step re-reads the reference and skips its work if the activity is gone.
     */
    private static class SaveBitmapTask extends AsyncTask<Void,Void,ImageItem>{

        String bitName;
        Bitmap mBitmap;
        WeakReference<CameraActivity> reference;

        SaveBitmapTask(String bitName, Bitmap mBitmap, CameraActivity activity){
            this.bitName = bitName;
            this.mBitmap = mBitmap;
            reference = new WeakReference<CameraActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CameraActivity activity = reference.get();
            if (null != activity){
                // Runs on the UI thread before the background save starts.
                activity.showProgress("正在保存");
            }
        }

        @Override
        protected ImageItem doInBackground(Void... params) {
            CameraActivity activity = reference.get();
            if (null != activity){
                activity.saveBitmap(bitName,mBitmap);
                // The path is rebuilt exactly as saveBitmap builds it, and a missing file means
                // the save failed.
                if (!new File(activity.imageFileName + File.separator + bitName + ".jpg").exists()) {
                    return null;
                }
                ImageItem item = new ImageItem();
                // Only the size is filled in here; the path is added in onPostExecute.
                item.width = mBitmap.getWidth();
                item.height = mBitmap.getHeight();
                return item;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ImageItem result) {
            super.onPostExecute(result);
            CameraActivity activity = reference.get();
            // A null result means the activity was gone or the save failed. In that case no
            // result is set here.
            if (null != activity){
                // The dialog is dismissed even when the save failed, in which case the activity
                // stays open without a result.
                activity.cancelProgress();
            }
            if (null != activity && null != result){
                result.path = activity.imageFileName + File.separator + bitName + ".jpg";
                ArrayList<ImageItem> options = new ArrayList<>();
                options.add(result);
                Intent i=new Intent();
                i.putExtra("imgpath",CameraTools.getIntentString(options));
                activity.setResult(RESULT_OK, i);
                activity.finish();
            }
        }
    }

    /**
     * A second call replaces the stored reference, and only the newest dialog can then be
     * cancelled.
     */
    public void showProgress(String message){
        progressDialog = IMUtils.showProcessDialog(CameraActivity.this, message);
    }

    public void cancelProgress(){
        // Clearing the reference after cancel makes a repeated call do nothing.
        if (null != progressDialog && progressDialog.isShowing()){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
