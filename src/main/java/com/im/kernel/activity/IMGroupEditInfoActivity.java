/*
 * Lets the user turn a list of chosen contacts into a new group chat by editing its name, a public
 * switch and an avatar, then creating it. onCreate builds a default name from the first three
 * nicknames, capped at 30 characters. A tap on the icon asks for camera and storage permission,
 * then offers camera or gallery. The picked image is cropped square, uploaded through
 * COSUploadManager, and the returned URL is kept in avatar. The create button validates the name
 * and passes members, name, avatar and the switch state to IMGroupController.createGroup; success
 * opens ChatActivity and the screen finishes either way.
 */
package com.im.kernel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.im.core.api.controller.IMGroupController;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMCreateGroupResult;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.files.COSUploadManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.crop.Crop;
import com.im.kernel.crop.CropUtil;
import com.im.kernel.phonetailor.PhoneTailorManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.im.kernel.widget.BottomPopWindow;
import com.im.kernel.widget.SolvivoDialog;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Activity-群资料编辑页面
 */
public class IMGroupEditInfoActivity extends BaseActivity implements TextWatcher {
    /**
     * Gallery request code; onActivityResult reads the chosen image from the returned intent's
     * data.
     */
    private static final int REQUEST_ALBUM_AVATAR = 1;

    /**
     * Camera request code; the photo is read back from the fixed TempImg.jpg path, because the
     * capture intent was given that file as EXTRA_OUTPUT.
     */
    private static final int REQUEST_TAKEPHOTO_AVATAR = 2;
    /**
     * Request code for the camera and storage permission request made when the icon is tapped.
     */
    private static final int MY_PERMISSIONS_REQUEST_PERMISSION = 0x87;
    /**
     * 开通权限请求码
     */
    public static final int MY_PERMISSIONS_REQUESTCODE = 0x88;
    /**
     * Holds the latest tip or finish dialog so onDestroy can dismiss it; each showDialogAndFinish
     * or showTipsDialog call replaces it.
     */
    private Dialog dialog;
    /**
     * 创建群聊按钮
     */
    private TextView btn_create_group;
    /**
     * 编辑内容
     */
    private EditText et_group_name;
    /**
     * 公开·不公开按钮状态
     */
    private boolean flag = false;
    /**
     * 选择的群成员集合
     */
    private ArrayList<Contacts> listFriendChecked;
    /**
     * Starts as the default name built in onCreate; the create button replaces it with the trimmed
     * field text, with ASCII commas swapped for full-width ones.
     */
    private String qunName = "";

    private String emptyGroupMessage = "";
    private UIHandler handler;

    private String names = "";
    /**
     * Remote URL of the uploaded avatar, set only when an upload succeeds; it stays null until
     * then and is passed to createGroup as it is.
     */
    private String avatar;



    private int membersize;
    private BottomPopWindow bottomPopWindow;
    /**
     * Loading dialog shared by the create and upload flows; showDialog makes no new one while this
     * one is showing.
     */
    private Dialog mProcessDialog;
    /**
     * Payload UIHandler expects in msg.obj for what codes 3 and 4.
     */
    private static class Result {
        int type;
        boolean succeed;
        Intent intent;
        String tips;
        String groupid;
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed screen alive. For
     * what 3 or 4 it acts only when tips is empty: it toasts, opens result.intent and finishes.
     * Non-empty tips are ignored here.
     */
    private static class UIHandler extends Handler {
        WeakReference<IMGroupEditInfoActivity> reference;

        public UIHandler(IMGroupEditInfoActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the activity has been collected, and then the message is dropped.
            final IMGroupEditInfoActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 3:
                    case 4:
                        Result result = (Result) msg.obj;
                        if (IMStringUtils.isNullOrEmpty(result.tips)) {
                            IMUtils.showToast(activity, "创建群聊成功");
                            activity.startActivity(result.intent);
                            activity.finish();
                        }
                        break;
                }
            }
        }
    }


    private ImageView iv_group_icon;
    private ImageView iv_public_group;
    /**
     * A single temp name is reused for every camera shot, so each new photo overwrites the last.
     */
    private final String localTempImgFileName = "TempImg.jpg";
    /**
     * Used only as the suffix of the unique crop output name built in beginCrop.
     */
    private final String cropImgFileName = "cropImg.jpg";
    /**
     * Passes the contacts as a Serializable extra; onCreate finishes at once if the list arrives
     * null or empty.
     */
    public static void start(Context context, ArrayList<Contacts> listFriendChecked) {
        Intent intent = new Intent(context, IMGroupEditInfoActivity.class);
        intent.putExtra("listFriendChecked", listFriendChecked);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_edit_groupinfo);
        setTitle("编辑群资料");
        listFriendChecked = (ArrayList<Contacts>) getIntent().getSerializableExtra("listFriendChecked");
        if (listFriendChecked != null && listFriendChecked.size() > 0) {
            for (int i = 0; i < listFriendChecked.size(); i++) {
                // Keyed by imusername, so duplicate usernames collapse to the last contact with
                // that name.
                selectMember.put(listFriendChecked.get(i).imusername, listFriendChecked.get(i));
                // Worked example: for nicknames A, B, C, D the default name becomes "A B C". Only
                // the first three are joined, with single spaces.
                if (i == 0) {
                    names = names + listFriendChecked.get(i).imusername;
                    qunName = NickNameUtil.getNickName(listFriendChecked.get(i));
                } else {
                    names = names + "," + listFriendChecked.get(i).imusername;
                }
                if (i < 3) {
                    if (i > 0) {
                        qunName = qunName + " " + NickNameUtil.getNickName(listFriendChecked.get(i));
                    }
                    emptyGroupMessage = emptyGroupMessage + NickNameUtil.getNickName(listFriendChecked.get(i));
                }
            }
            // Cut to the same 30-character limit that onTextChanged enforces; for example, a
            // 35-character default keeps its first 30 characters.
            if (qunName.length() > 30) {
                qunName = qunName.substring(0, 30);
            }
            // Views are bound only in this branch. With an empty list the activity finishes and
            // these fields stay null.
            iv_group_icon = (ImageView) findViewById(R.id.iv_group_icon);
            et_group_name = (EditText) findViewById(R.id.et_group_name);
            iv_public_group = (ImageView) findViewById(R.id.iv_public_group);
            btn_create_group = (TextView) findViewById(R.id.btn_create_group);
            iv_public_group.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
            btn_create_group.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
            iv_public_group.setOnClickListener(this);
            iv_group_icon.setOnClickListener(this);
            btn_create_group.setOnClickListener(this);
            handler = new UIHandler(this);
            et_group_name.setText(qunName);
            // The watcher is added after setText, so filling in the default name does not run
            // onTextChanged.
            et_group_name.addTextChangedListener(this);
        } else {
            finish();
        }
    }

    /**
     * 更新键盘状态
     *
     * @param hideKeyBoard 是否隐藏键盘
     */
    private void updateKeyboardState(boolean hideKeyBoard) {
        // Focus is taken first so the input method targets this field, whether it is shown or
        // hidden.
        et_group_name.setFocusableInTouchMode(true);
        et_group_name.setFocusable(true);
        et_group_name.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager ==null){
            return;
        }
        if (hideKeyBoard) {
            inputMethodManager.hideSoftInputFromWindow(et_group_name.getWindowToken(), 0);
        } else {
            // Moves the cursor to the end before the keyboard opens.
            et_group_name.setSelection(et_group_name.getText().toString().length());
            inputMethodManager.showSoftInput(et_group_name, 0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_public_group) {
            // The toggled flag is sent to createGroup as the group's public setting; change() only
            // updates the switch image.
            flag = !flag;
            change();
        } else if (v.getId() == R.id.iv_group_icon) {
            // Hides the keyboard so it does not cover the bottom popup.
            updateKeyboardState(true);
            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean hasPermission = PhoneTailorManager.checkPermission(this, permission);
            // Without both permissions it only asks and returns, so the popup does not open in
            // this tap.
            if (!hasPermission) {
                ActivityCompat.requestPermissions(this, permission, MY_PERMISSIONS_REQUEST_PERMISSION);
                return;
            }
            showBottomDialog();
        } else if (v.getId() == R.id.btn_create_group) {
            // The loading dialog opens before validation. On an invalid name it is cancelled again
            // and the validation message is shown instead.
            showDialog("正在加载");
            qunName = et_group_name.getText().toString().trim();
            // An empty or null message means the name passed validation.
            String invalidMsg = IMStringUtils.groupNameInvalable(qunName);
            if (IMStringUtils.isNullOrEmpty(invalidMsg)) {
                qunName = qunName.replace(",", "，");
                createGroup();
            } else {
                cancelDialog();
                showTipsDialog(invalidMsg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog and the popup still showing, so none outlives the activity's
        // window.
        cancelDialog();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        if(bottomPopWindow != null&&bottomPopWindow.isShowing()){
            bottomPopWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When getMinVersion returns 23 or less and not every permission was granted, a prompt with
        // MY_PERMISSIONS_REQUESTCODE is shown. The picker is not opened from this method, so the
        // icon has to be tapped again.
        if (PhoneTailorManager.getMinVersion(this) <= Build.VERSION_CODES.M && !PermissionUtils.allGranted(grantResults)) {
            String msg = "为正常使用图片，请允许访问设备权限";
            IMUtils.ShowDialog(this, msg, MY_PERMISSIONS_REQUESTCODE);
            return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored, including a cancelled crop.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 裁剪完成
        if(requestCode == Crop.REQUEST_CROP){
            Uri resultUri = Crop.getOutput(data);
            // If the crop output cannot be resolved to an existing file, the method stops silently
            // without an upload.
            File file = CropUtil.getFromMediaUri(this, getContentResolver(), resultUri);
            if(file==null||!file.exists()){
                return;
            }

            // 上传图片地址
            showDialog("正在上传");
            // The upload callback may run off the main thread, so cancelDialog, showAvatar and
            // toast each post their work with runOnUiThread.
            COSUploadManager manager  = new COSUploadManager();
            manager.uploadFile(file.getPath(), new FileBackDataI() {
                @Override
                public void onPostBack(String url, boolean succeed) {
                    cancelDialog();
                    if(succeed){
                        showAvatar(url);
                        avatar = url;
                    }else{
                        toast("上传失败");
                    }
                }
            });
        }else{
            Uri uri = null;
            switch (requestCode) {
                case REQUEST_ALBUM_AVATAR:
                    uri = data.getData();
                    break;
                case REQUEST_TAKEPHOTO_AVATAR:
                    // Rebuilds the same path that was used as EXTRA_OUTPUT when the camera was
                    // launched.
                    uri = ChatFileUtils.uriFromFile(createFile(ChatFileCacheManager.getInstance().getImOtherImageCacheDir(), localTempImgFileName));
                    break;
                default:
                    break;
            }
            // Any unknown request code leaves uri null, so no crop starts.
            if(uri != null){
                beginCrop(uri);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String textStr = et_group_name.getText().toString();
        // Longer text is cut to 30 characters with the cursor at the end. The nested setText calls
        // this method again, but the length is then 30, so it does not loop.
        if (et_group_name.getText().toString().length() > 30) {
            et_group_name.setText(textStr.substring(0, 30));
            et_group_name.setSelection(30);
            IMUtils.showToast(this, "最多输入30个字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Filled in onCreate with the chosen contacts, keyed by imusername.
     */
    HashMap<String,Contacts> selectMember =new HashMap<String,Contacts>();
    private void showBottomDialog() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first for every button, including cancel.
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.btn_take_video) {
                    // The directory is created if needed; the camera app writes the image to this
                    // file.
                    File outputImage = createFile(ChatFileCacheManager.getInstance().getImOtherImageCacheDir(), localTempImgFileName);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, ChatFileUtils.uriFromFile(outputImage));  //输出地址
                    startActivityForResult(intent, REQUEST_TAKEPHOTO_AVATAR);
                } else if (v.getId() == R.id.btn_pick_video) {
                    // ACTION_PICK limited to images from external media.
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intentFromGallery, REQUEST_ALBUM_AVATAR);
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(this, clickListener, "拍照", "从相册选择", "取消");
        bottomPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Makes sure the directory exists but does not create the file itself; the result of mkdirs is
     * not checked.
     */
    private File createFile(String fileDir, String filePath){
        File file = new File(fileDir);
        if(!file.exists()){
            file.mkdirs();
        }
        return new File(fileDir, filePath);
    }

    private void showAvatar(final String avatar){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loads the URL with rounded corners of radius 10 and shows the upload placeholder
                // while loading.
                Glide.with(iv_group_icon.getContext())
                        .asBitmap()
                        .load(avatar)
                        .transform(new RoundedCornersTransformation(iv_group_icon.getContext(), 10, 0, true))
                        .placeholder(R.drawable.im_group_upload_avatar)
                        .into(iv_group_icon);
            }
        });
    }

    private void beginCrop(Uri source){
        // The timestamp and a random UUID make every crop target unique, for example
        // android_im_<millis>_<uuid>_cropImg.jpg, so earlier crops are not overwritten.
        String filePath = "android_im_" + System.currentTimeMillis()+"_"+ UUID.randomUUID()+"_"+cropImgFileName;
        Uri destination = ChatFileUtils.uriFromFile(createFile(ChatFileCacheManager.getInstance().getImOtherImageCacheDir(), filePath));
        // The square crop result returns to onActivityResult with Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().start(this);
    }

    private void toast(final String content){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMUtils.showToast(mContext, content);
            }
        });
    }
    /**
     * 展示加载框
     *
     * @param tip 展示提示内容
     */
    private void showDialog(String tip) {
        // Nothing happens while a dialog is already showing; an empty tip uses the overload
        // without text.
        if (mProcessDialog == null || !mProcessDialog.isShowing()) {
            if (!IMStringUtils.isNullOrEmpty(tip)) {
                // No dialog is made for a finishing activity. The null check below then returns if
                // none was ever created.
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext, tip);
                    mProcessDialog.setCanceledOnTouchOutside(false);
                }
            } else {
                if (!isFinishing()) {
                    mProcessDialog = IMUtils.showProcessDialog(mContext);
                    mProcessDialog.setCanceledOnTouchOutside(false);
                }
            }
            if (mProcessDialog == null) return;
           // Dismissing in any way also cancels the dialog.
           mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProcessDialog.cancel();
                }
            });
        }
    }

    /**
     * 取消加载框
     */
    private void cancelDialog() {
        // Posted to the UI thread so upload and create callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProcessDialog != null && mProcessDialog.isShowing()) {
                    mProcessDialog.cancel();
                }
            }
        });
    }

    /**
     * 弹出提示框 关闭此界面
     *
     * @param msg    提示内容
     * @param intent 关闭前要打开的界面，可为空
     */
    public void showDialogAndFinish(final String msg, final Intent intent) {
        // The dialog cannot be closed by touching outside it. Its only button starts the optional
        // intent before it finishes this screen.
        dialog = new SolvivoDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (intent != null) {
                            startActivity(intent);
                        }
                        IMGroupEditInfoActivity.this.finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 弹出关闭提示框
     *
     * @param msg 提示内容
     */
    public void showTipsDialog(final String msg) {

        // Same look as showDialogAndFinish, but the button only closes the dialog and the screen
        // stays open.
        dialog = new SolvivoDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 改变公开与不公开的状态
     */
    private void change() {
        if (flag) {
            iv_public_group.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());

        } else {
            iv_public_group.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
        }
    }
    /**
     * 创建群聊
     */
    private void createGroup() {
        // avatar is null here if no upload has succeeded yet.
        IMGroupController.createGroup(listFriendChecked, qunName, avatar, flag, new IMResultCallBack<IMCreateGroupResult>() {
            @Override
            public void onSucceed(IMCreateGroupResult result) {
                cancelDialog();
                if (result.isSucceed) {
                    Intent intent = new Intent(IMGroupEditInfoActivity.this, ChatActivity.class);
                    intent.putExtra("group_id", result.groupid);
                    intent.putExtra("fromwhere", "createGroup");
                    intent.putExtra("group_name", qunName);
                    // With no tips it toasts and opens the chat at once. With tips it shows them
                    // in a dialog that opens the chat when confirmed.
                    if (IMStringUtils.isNullOrEmpty(result.tips)) {
                        IMUtils.showToast(IMGroupEditInfoActivity.this, "创建群聊成功");
                        startActivity(intent);
                        IMGroupEditInfoActivity.this.finish();
                    } else {
                        showDialogAndFinish(result.tips, intent);
                    }
                } else {
                    // A reply that reports no success shows a retry message and closes the screen
                    // without opening a chat.
                    showDialogAndFinish("创建群聊失败，请重试！", null);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // The failure message is shown as given, and confirming it closes the screen.
                cancelDialog();
                showDialogAndFinish(errorMsg, null);
            }
        });
    }
}
