/*
 * Shows a group's avatar and, for the group host, lets it be replaced with a new photo from the
 * camera or album. The header button first makes sure CAMERA and WRITE_EXTERNAL_STORAGE are
 * granted, then offers a bottom popup. The chosen image goes to a square crop screen.
 * onActivityResult chains these steps: a picked or captured image starts the crop, and the crop
 * result is uploaded through IMGroupController. On success the new picture is stored in
 * groupinfo.pic and loaded with Glide, behind a progress dialog and result toasts.
 */
package com.im.kernel.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.im.core.api.controller.IMGroupController;
import com.im.core.entity.GroupInfo;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.crop.Crop;
import com.im.kernel.crop.CropUtil;
import com.im.kernel.phonetailor.PhoneTailorManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.BottomPopWindow;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.UUID;

/**
 * 群头像展示页面
 */

public class ChatAvatarShowActivity extends BaseActivity {
    public static final int MY_PERMISSIONS_REQUESTCODE = 136;
    private static final int MY_PERMISSIONS_REQUEST_PERMISSION = 135;

    private BottomPopWindow bottomPopWindow;
    /**
     * onActivityResult treats any code not above REQUEST_TAKEPHOTO_AVATAR as a pick result, so
     * both codes must stay at or below it.
     */
    private static final int REQUEST_ALBUM_AVATAR = 1;
    private static final int REQUEST_TAKEPHOTO_AVATAR = 2;
    /**
     * The camera writes to this name in the image cache directory, and the capture result is read
     * back from the same path instead of from the returned intent.
     */
    private final String localTempImgFileName = "TempImg.jpg";
    private final String cropImgFileName = "cropImg.jpg";

    private GroupInfo groupinfo;

    ImageView iv_avatar;

    private Dialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_avatarshow);
        initView();
    }

    private void initView() {
        setTitle("群头像");
        // Read from the intent without a null check; showAvatar and the upload both rely on it.
        groupinfo = (GroupInfo) getIntent().getSerializableExtra("groupinfo");
        boolean ishost = getIntent().getBooleanExtra("ishost", false);
        // Only the host gets the header button; for anyone else the whole right header area is
        // hidden, so no upload can start.
        if (ishost) {
            setRight1Drawable(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightAvatarMoreButtonResId());
        } else {
            baseLayout.ll_header_right.setVisibility(View.GONE);
        }
        iv_avatar = (ImageView) findViewById(R.id.siv_avatar);
        showAvatar(ChatAvatarShowActivity.this, groupinfo.pic, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), iv_avatar);
    }


    @Override
    protected void handleHeaderEventRight1(View view) {
        super.handleHeaderEventRight1(view);
        String permission[] = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any permission is missing, the request is made and the method returns; the popup
        // appears only on a later tap once both are granted.
        if (!PhoneTailorManager.checkPermission(ChatAvatarShowActivity.this, permission)) {
            ActivityCompat.requestPermissions(ChatAvatarShowActivity.this, permission,
                    MY_PERMISSIONS_REQUEST_PERMISSION);
            return;
        }
        showBottomDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, album or crop screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // result of the crop screen
            if (requestCode == Crop.REQUEST_CROP) {
                // The cropped file is uploaded only if it resolves to an existing file.
                Uri uri = Crop.getOutput(data);
                File file = CropUtil.getFromMediaUri(ChatAvatarShowActivity.this, getContentResolver(), uri);
                if (file != null && file.exists()) {
                    updateAvatarTask(file);
                }
            } else {
                Uri uri = null;
                if (requestCode <= REQUEST_TAKEPHOTO_AVATAR) {
                    switch (requestCode) {
                        case REQUEST_ALBUM_AVATAR:
                            // For an album pick, the image location comes from the returned
                            // intent's data.
                            uri = data.getData();
                            break;
                        case REQUEST_TAKEPHOTO_AVATAR:
                            // Rebuilds the same File that showBottomDialog passed as EXTRA_OUTPUT,
                            // so the crop reads the freshly captured photo.
                            File file = createFile(ChatFileCacheManager.getInstance().getImOtherImageCacheDir(), localTempImgFileName);
                            uri = ChatFileUtils.uriFromFile(file);
                            break;
                    }
                    if (uri != null) {
                        beginCrop(uri);
                    }
                }
            }
        }
    }

    private void showAvatar(Context context, String path, int placeholder, ImageView imageView) {
        Glide.with(context).load(path).placeholder(placeholder).into(imageView);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When getMinVersion reports above 23, nothing more happens. Otherwise the permission
        // prompt dialog appears unless every requested permission was granted.
        if (PhoneTailorManager.getMinVersion(this) > Build.VERSION_CODES.M) {
            return;
        }
        if (PermissionUtils.allGranted(grantResults)) {
            return;
        }
        // Passes MY_PERMISSIONS_REQUESTCODE (136) to the dialog, which differs from the code 135
        // used for the permission request itself.
        IMUtils.ShowDialog(ChatAvatarShowActivity.this, "为正常使用图片，请允许访问设备权限", MY_PERMISSIONS_REQUESTCODE);
    }

    private void showBottomDialog() {
        View.OnClickListener itemOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.btn_take_video) {
                    // Points the camera at the shared temp file, and each capture overwrites the
                    // previous one.
                    File tempImgFile = createFile(ChatFileCacheManager.getInstance().getImOtherImageCacheDir(), localTempImgFileName);
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, ChatFileUtils.uriFromFile(tempImgFile));
                    startActivityForResult(intentFromCapture, REQUEST_TAKEPHOTO_AVATAR);
                } else if (v.getId() == R.id.btn_pick_video) {
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intentFromGallery, REQUEST_ALBUM_AVATAR);
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(ChatAvatarShowActivity.this, itemOnClick, "拍照", "从相册选择", "取消");
        bottomPopWindow.showAtLocation(ChatAvatarShowActivity.this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Creates only the missing directories; the returned File is just a path, and the file itself
     * is written by whoever uses it.
     */
    private File createFile(String foldPath, String fileName) {
        File dirs = new File(foldPath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        return new File(foldPath, fileName);
    }

    private void beginCrop(Uri source) {
        // The timestamp and random UUID give each crop its own file, such as
        // android_im_<millis>_<uuid>_cropImg.jpg, so an earlier crop output is never reused.
        String fileName = "android_im_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + "_" + cropImgFileName;
        Uri destination = ChatFileUtils.uriFromFile(createFile(ChatFileCacheManager.getInstance().getImOtherImageCacheDir(), fileName));
        Crop.of(source, destination).asSquare().start(ChatAvatarShowActivity.this);
    }

    private void toast(final String content) {
        // Posting to the UI thread lets the upload callbacks show toasts from whatever thread they
        // run on.
        runOnUiThread(new Runnable() {
            public void run() {
                IMUtils.showToast(mContext, content);
            }
        });
    }

    /**
     * 显示进度条
     *
     * @param message 进度条前面描述的文字
     */
    private void showDialog(String message) {
        // A new progress dialog is made only when none is showing; a non-empty message selects the
        // variant that shows text, and nothing is created while the activity is finishing.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(message)) {
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext, message);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext);
                }
            }
            if (mProcessDialog == null) return;

            // Once dismissed, the dialog is also cancelled, and the next showDialog call sees it
            // as not showing.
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

    /**
     * The progress dialog is closed in both callbacks, so it never outlives the request.
     */
    private void updateAvatarTask(File file) {
        showDialog("正在上传");
        IMGroupController.updateGroupLogo(groupinfo.groupid, file, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String s) {
                cancelDialog();
                // The returned string becomes the group's picture, is kept in groupinfo and is
                // loaded straight into the image view.
                groupinfo.pic = s;
                showAvatar(iv_avatar.getContext(), s, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), iv_avatar);
                toast("修改成功");
            }

            @Override
            public void onFailed(String errorMsg) {
                cancelDialog();
                toast(errorMsg);
            }
        });
    }
}
