/*
 * Runs the account settings screen, which shows the logged-in user's avatar, username, nickname,
 * sex, age and description and lets the user change them or log out. onResume re-reads the login
 * user and calls loadSensitiveUserInfo, whose reply is kept in userInfo for the birthday picker
 * and the account-closing link. Sex and birthday edits go through updateUserInfo with codes 119
 * and 122, and the views change only when the server reports success. An avatar is taken by camera
 * or picked from the album, passed to a crop step, and read back under request 1006. A worker
 * thread then uploads it, calls updateUserInfo(120) and posts message 0 to UpdateHandler.
 */
package com.zalnelia.app.activity.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.activity.my.model.PassportResponse;
import com.zalnelia.app.activity.my.model.SelfInfoResult;
import com.zalnelia.app.activity.my.model.UserInfoResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.PhotoUploader;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.ImageUtil;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.DesUtils;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.PhotoUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.view.CircularImage;
import com.zalnelia.app.base.view.DateSelectDialog;
import com.zalnelia.app.d.ClipboardHelper;
import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.zalnelia.utils.TimeUtils;
import com.solvivo.app.zalnelia.view.SolvivoBottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class MyAcountActivity extends BaseActivity {
    private RelativeLayout nicknameLayout, sexLayout, ageLayout, desLayout, quitLoginLayout, clearAccountLayout, photoLayout;
    private SelfInfoResult userInfo;
    private TextView nicknameView;
    private TextView sexView;
    private TextView ageView;
    private TextView usernameView;
    private TextView desView;
    private UserInfo user;
    /**
     * imagePath first holds the local path of the picked image. The upload threads then overwrite
     * it with whatever uploadPhoto returns. UpdateHandler message 0 checks it with isImagePath and
     * clears it afterwards. avatarPath keeps the same upload result so updateUserInfo(120) can
     * send it.
     */
    private String imagePath = null, avatarPath;
    /**
     * These hold pending edits from the dialogs. They are set before updateUserInfo runs and are
     * read again in its success callback, so a second edit made before the reply arrives replaces
     * the value that callback shows.
     */
    private String newSex, newBirthday;
    /**
     * tempFile is the camera target file. The album path sets it to null in onActivityResult, and
     * later code uses that null to tell a camera crop from an album crop.
     */
    private File tempFile = null;
    /**
     * Both album codes open the same pick intent and are handled by the same branch in
     * onActivityResult. Only the camera code leads to a different Uri choice.
     */
    private final int REQUEST_CAMERA = 887, REQUEST_ALBUM_KITKAT = 888, REQUEST_ALBUM = 889;
    /**
     * The handler is created with the activity and so is bound to the main looper. That lets the
     * upload threads hand results back to the UI by sending message 0.
     */
    private UpdateHandler handler = new UpdateHandler();
    private Uri albumUri;
    private Dialog progressDialog, uploadDialog;
    private String avatarUrl;
    private CircularImage avatarView;
    private static final String TAG = "MyAcountActivity";
    /**
     * Before a picked image is compressed, its preferred bitmap config is set to RGB_565 here.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * One listener serves every row. It dispatches on the clicked view id, and bindClickListeners
     * attaches it to the seven layouts found in findViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_photo:
                    // The photo row opens a bottom sheet with three buttons: camera, album and
                    // cancel.
                    SolvivoBottomDialog.Builder builder = new SolvivoBottomDialog.Builder(mContext);

                    builder.setPositiveButton("拍照上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh target file is created on every camera tap. A null return
                            // stops the flow with a storage-unavailable toast, and the sheet stays
                            // open.
                            tempFile = PhotoUtils.createImageFile();
                            if (tempFile == null) {
                                ToastUtil2.showToastShort(mContext, "sd卡不可用");
                                return;
                            }
                            dialog.dismiss();
                            // When this call returns true, the camera starts right away. Otherwise
                            // the grant result comes back as request code 10002 in
                            // onRequestPermissionsResult, which starts the camera there using the
                            // tempFile set just above.
                            if (PermissionUtils.requestPermissionsWithDialog(mContext, new String[]{PermissionUtils.cameraPermission, PermissionUtils.writeStoragePermission}, 10002,
                                    "相机录音读写权限未开启，请先开启权限") && tempFile != null) {
                                // Failures while building or launching the camera intent are only
                                // printed, so the user sees no error.
                                try {
                                    LogUtils.logDebug("dev_log", "拍照 tempFile path:" + tempFile.getPath());
                                    startActivityForResult(PhotoUtils.createCameraIntent(MyAcountActivity.this, tempFile), REQUEST_CAMERA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).setNeutralButton("手机相册选取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tempFile = PhotoUtils.createImageFile();

                            // This uses permission request code 110. If the permissions are not
                            // granted yet, onRequestPermissionsResult opens the same picker once
                            // they are.
                            if (PermissionUtils.requestPermissionsWithDialog(mContext, new String[]{PermissionUtils.cameraPermission, PermissionUtils.writeStoragePermission}, 110,
                                    "相机录音读写权限未开启，请先开启权限")) {
                                // Both branches send the same pick intent. Only the request code
                                // differs by SDK level, and onActivityResult treats the two codes
                                // the same way.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                    LogUtils.logError("dev_log", "onClick 手机相册选取");
                                    startActivityForResult(ImageUtil.createPickImageIntent(), REQUEST_ALBUM_KITKAT);
                                } else {
                                    startActivityForResult(ImageUtil.createPickImageIntent(), REQUEST_ALBUM);
                                }
                            }

                            // This dismisses the sheet whether or not the picker was launched.
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    if (user != null) {
                        StringUtils2.isEmpty(user.avatar);
                    }
                    SolvivoBottomDialog dialogPhoto = builder.create();
                    dialogPhoto.setCancelable(true);
                    dialogPhoto.show();
                    break;
                case R.id.iv_icon:
                    StringUtils2.isEmpty(avatarUrl);
                    break;
                case R.id.rl_nickname:
                    FUTAnalytics.trackEvent("-昵称-", null); //埋点
                    // The nickname currently shown is passed to MyNickActivity as the "nick"
                    // extra, so the editor starts from the visible value, which may be the
                    // username fallback.
                    startActivityForResult(new Intent(mContext, MyNickActivity.class).putExtra("nick", nicknameView.getText().toString()), 1024);
                    break;
                case R.id.rl_sex:
                    FUTAnalytics.trackEvent("-性别-", null); //埋点
                    // Choosing 男 or 女 records newSex and sends it with code 119. sexView keeps its
                    // old text until the server replies with result 100.
                    SolvivoBottomDialog sexDialog = new SolvivoBottomDialog.Builder(mContext)
                            .setPositiveButton("男", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    newSex = "男";
                                    updateUserInfo(119);
                                    dialog.dismiss();
                                }
                            }).setNeutralButton("女", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    newSex = "女";
                                    updateUserInfo(119);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    sexDialog.setCancelable(true);
                    sexDialog.show();
                    break;
                case R.id.rl_age:
                    FUTAnalytics.trackEvent("-年龄-", null); //埋点
                    showBirthdayPicker();
                    break;
                case R.id.rl_des:
                    FUTAnalytics.trackEvent("-简介-", null); //埋点
                    Intent intent2 = new Intent(mContext, MyDesActivity.class);
                    // Request 1001 comes back to onActivityResult, which calls showDescription to
                    // re-read the description from the login user.
                    startActivityForResultAnima(intent2, 1001);
                    break;
                case R.id.rl_clear_account:
                    FUTAnalytics.trackEvent("-账号注销-", null); //埋点
                    // The closing link comes from the last successful loadSensitiveUserInfo reply.
                    // Until that reply arrives, or when it has no link, tapping the row does
                    // nothing.
                    if (userInfo != null && !StringUtils2.isEmpty(userInfo.zhuxiaoUrl)) {
                        PageRouter.openBrowser(mContext, true, false, new String[]{userInfo.zhuxiaoUrl});
                    }

                    break;
                case R.id.rl_quit_login:
                    SolvivoBottomDialog dialog = new SolvivoBottomDialog.Builder(mContext).setTitle("退出后不会删除任何历史数据，下次登录依然可以使用本账号")
                            .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The steps run in this order: clear the clipboard, log out
                                    // the app, broadcast the logout action, then restart
                                    // MainActivity with NEW_TASK and CLEAR_TOP and finish this
                                    // screen. Because of CLEAR_TOP, an existing MainActivity
                                    // instance is brought forward and the activities above it are
                                    // removed.
                                    dialog.dismiss();
                                    ClipboardHelper.clearClipboard();
                                    ZalneLiaApp.getInstance().logout();

                                    sendBroadcast(new Intent("com.zalnelia.app.logout"));
                                    final Intent intent = new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    MyAcountActivity.this.finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.setCancelable(true);
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before bindClickListeners, because it assigns the layout fields the
        // listener is attached to. It also calls showDescription, which reads the login user
        // directly, so the screen expects a logged-in user when it is created.
        setView(R.layout.account, LAYOUT_TYPE_HEADER_PROGRESS);
        setHeaderBar("我的账号");
        findViews();
        bindClickListeners();
        LogUtils.logDebug(TAG, "onCreate");


        // From Android N on, this replaces the VM policy with one built from a fresh builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

    }

    /**
     * When this flag is false, the next onResume skips the server reload once and sets it back to
     * true. Every other resume reloads.
     */
    private boolean shouldUpdate = true;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume");
        // The login user is read again on every resume, so changes made on other screens appear
        // here. If nobody is logged in, no views are refreshed and no request is made.
        user = mApp.getLoginUser();// 获取用户信息
        // 如果是登陆状态
        if (user != null) {
            refreshUserView();
            LogUtils.logDebug(TAG, "onResume isShouldUpdate=" + shouldUpdate);
            if (!shouldUpdate) {
                shouldUpdate = true;
                LogUtils.logDebug(TAG, "onResume return");
                return;

            }

            loadSensitiveUserInfo();// 登录获取详细信息

        }


    }

    /**
     * This requests the detailed profile for the current city and fills the nickname, sex and age
     * views from the reply. It stores the reply in userInfo only when message equals "success".
     * Failed replies leave both the views and userInfo unchanged.
     */
    private void loadSensitiveUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "getSensitiveUserInfo");
        String city = AppConfig2.currentCity;
        params.put("city", city);

        HttpUtils.getInstance().getObject(params, SelfInfoResult.class, new ResponseCallback<SelfInfoResult>() {
            @Override
            public void onStart() {
                LogUtils.logDebug(TAG, "getSensitiveUserInfo onReqFailed ");
            }

            @Override
            public void onSuccess(SelfInfoResult result) {
                if (result != null && "success".equals(result.message)) {
                    // 如果用户有昵称，则优先显示昵称
                    if (!StringUtils2.isEmpty(result.nickName)) {
                        nicknameView.setText(result.nickName);
                    } else {
                        nicknameView.setText(user.username);
                    }
                    ageView.setText(result.Age);
                    sexView.setText(result.sex);
                    // This builds today's date as yyyy-MM-dd with zero padding; for example, month
                    // 3 becomes "03". Only the year part is used below.
                    Calendar cal = Calendar.getInstance(Locale.CHINA);
                    int nowYear = cal.get(Calendar.YEAR);
                    int nowMonth = cal.get(Calendar.MONTH) + 1;
                    int nowDay = cal.get(Calendar.DATE);
                    String nowDataString = "";
                    String monthString = nowMonth + "";
                    if (monthString.length() == 1) {
                        monthString = "0" + nowMonth;
                    }
                    String dayString = nowDay + "";
                    if (dayString.length() == 1) {
                        dayString = "0" + nowDay;
                    }
                    nowDataString = nowYear + "-" + monthString + "-" + dayString;

                    int myAge = 0;
                    String myYear = "0";
                    // The age shown follows a fixed order of precedence. A non-empty server Age
                    // wins: a negative number shows "0" and non-numeric text is shown as it is.
                    // Only an empty Age shows the year difference. For example, a birthday year 30
                    // below the current year gives 30. If the year part is missing or not numeric,
                    // myYear stays "0", and the difference becomes the current year itself.
                    String birthdayString = result.birthday;
                    if (!StringUtils2.isEmpty(birthdayString)) {
                        String[] birthdayArray;
                        String[] nowDataArray;
                        if (birthdayString.contains("-")) {
                            birthdayArray = birthdayString.split("-");
                            String year = birthdayArray[0];
                            if (!StringUtils2.isEmpty(year)) {
                                //判断是否是数字
                                if (StringUtils2.isNumeric(year)) {
                                    myYear = Integer.parseInt(year) + "";
                                }
                            }
                        } else if (birthdayString.contains("/")) {
                            birthdayArray = birthdayString.split("/");
                            String year = birthdayArray[0];
                            if (!StringUtils2.isEmpty(year)) {
                                //判断是否是数字
                                if (StringUtils2.isNumeric(year)) {
                                    myYear = Integer.parseInt(year) + "";
                                }
                            }
                        }

                        nowDataArray = nowDataString.split("-");
                        String yearStr = nowDataArray[0];
                        int nowyear = Integer.parseInt(yearStr);
                        myAge = nowyear - Integer.parseInt(myYear);
                        if (!StringUtils2.isEmpty(result.Age)) {
                            try {
                                if (Integer.parseInt(result.Age) < 0) {
                                    ageView.setText("0");
                                } else {
                                    ageView.setText(result.Age);
                                }
                            } catch (Exception e) {
                                ageView.setText(result.Age);
                            }
                        } else {
                            ageView.setText(myAge + "");
                        }
                        // When the birthday equals this exact literal, the age view is blanked,
                        // even if Age or the computed difference was set just before.
                        if ("1900/1/1 0:00:00".equals(birthdayString)) {
                            ageView.setText("");
                        }
                    }
                    // userInfo is assigned last, so the account-closing row and the birthday
                    // picker see only replies that passed the success check.
                    userInfo = result;
                }
            }
        });
    }

    /**
     * The avatar and username are only set when they are non-empty, so an empty value keeps what
     * the view showed before. avatarUrl mirrors the avatar that is displayed.
     */
    private void refreshUserView() {
        if (user != null) {
            if (!StringUtils2.isEmpty(user.avatar)) {
                ImageLoader3.display(user.avatar, avatarView, R.drawable.icon_user_default);
                avatarUrl = user.avatar;
            }

            if (user != null && !StringUtils2.isEmpty(user.username)) {
                usernameView.setText(user.username);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing pending messages keeps an upload that finishes late from delivering message 0
        // after destroy. Dismissing the dialogs keeps their windows from outliving the activity.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        super.onDestroy();
    }

    private void bindClickListeners() {
        clearAccountLayout.setOnClickListener(clickListener);
        quitLoginLayout.setOnClickListener(clickListener);
        photoLayout.setOnClickListener(clickListener);
        nicknameLayout.setOnClickListener(clickListener);
        ageLayout.setOnClickListener(clickListener);
        sexLayout.setOnClickListener(clickListener);
        desLayout.setOnClickListener(clickListener);

    }

    /**
     * This returns one numeric part of a birthday. partIndex is 0 for the year, 1 for the month
     * and 2 for the day. The separator may be '-' or '/', and anything after a space, such as a
     * time, is dropped first. For example, a value shaped year/month/day h:mm:ss is cut to
     * year/month/day, and partIndex 1 returns the month number. A non-numeric part, or a string
     * with neither separator, returns 0.
     */
    private int getBirthdayPart(String birthdayString, int partIndex) {
        int res = 0;

        // 去掉生日中的时分秒
        String tempBirthday = birthdayString;
        // The split is wrapped in a try block, so an exception here keeps the original string, and
        // the empty check below then decides.
        try {
            tempBirthday = birthdayString.split(" ")[0];
        } catch (Exception e) {
            // 忽略异常
        }

        if (StringUtils2.isEmpty(tempBirthday)) return 0;

        // For the sentinel birthday, the year part is fixed to 1980. The month and day are still
        // parsed from the string.
        if (userInfo != null && "1900/1/1 0:00:00".equals(userInfo.birthday) && partIndex == 0) {
            return 1980;
        }

        String birthdayTemp = "";

        if (tempBirthday.contains("-")) {
            birthdayTemp = tempBirthday.split("-")[partIndex];
        } else if (tempBirthday.contains("/")) {
            birthdayTemp = tempBirthday.split("/")[partIndex];
        }
        if (!StringUtils2.isEmpty(birthdayTemp)) {
            //判断是否是数字
            if (StringUtils2.isNumeric(birthdayTemp)) {
                res = Integer.parseInt(birthdayTemp);
            }
        }
        return res;
    }

    // 选择出生年龄
    private void showBirthdayPicker() {
        LogUtils.logDebug(TAG, "showAgeSelectWindow ");
        final DisplayUtil.Size screenSize = DisplayUtil.getScreenSize(this);
        // 当前系统时间
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        final int nowYear = cal.get(Calendar.YEAR);
        final int nowMonth = cal.get(Calendar.MONTH) + 1;
        final int nowDay = cal.get(Calendar.DATE);


        // Before the parts are read, the sentinel birthday in userInfo is replaced with a fixed
        // default, so the picker opens on that date. This change stays in userInfo afterwards.
        if (userInfo != null && "1900/1/1 0:00:00".equals(userInfo.birthday)) {
            userInfo.birthday = "1995/1/1 0:00:00";
        }


        final int year = userInfo != null && !StringUtils2.isEmpty(userInfo.birthday) ? getBirthdayPart(userInfo.birthday, 0) : nowYear;
        final int initMonth = userInfo != null && !StringUtils2.isEmpty(userInfo.birthday) ? getBirthdayPart(userInfo.birthday, 1) : nowMonth;
        final int initDay = userInfo != null && !StringUtils2.isEmpty(userInfo.birthday) ? getBirthdayPart(userInfo.birthday, 2) : nowDay;
        String monthString = initMonth + "";
        final String dayString = initDay + "";
        // Month and day are zero-padded so they can be compared with the strings the dialog
        // returns; for example, preset month 7 becomes "07". The year is compared unpadded.
        final String monthText = monthString.length() == 1 ? "0" + initMonth : monthString;
        final String dayText = dayString.length() == 1 ? "0" + initDay : dayString;


        DateSelectDialog dateSelectDialog = new DateSelectDialog(this, new DateSelectDialog.DateConfirmCallback() {
            @Override
            public void onDateConfirmed(String yearSelected, String monthSelected, String daySelected,DateSelectDialog.OnDateSelectListener listener) {
                // 判断时间是否有变化
                boolean isTimeChange = false;
                try {
                    LogUtils.logDebug(TAG, "year=" + yearSelected + " /" + monthSelected + " /" + daySelected + " /" + initMonth + " /" + initDay + " /" + monthText + " /" + dayText);
                    // The date counts as changed unless all three selected strings equal the
                    // preset. If the comparison throws, isTimeChange stays false and nothing is
                    // sent.
                    isTimeChange = !(yearSelected.equals(String.valueOf(year)) && monthSelected.equals(String.valueOf(monthText)) && daySelected.equals(String.valueOf(dayText)));
                } catch (Exception e) {
                }

                LogUtils.logDebug(TAG, "isTimeChange=" + isTimeChange);
                if (isTimeChange) {
                    // The new birthday is joined with '-' so that parseBirthday's yyyy-MM-dd
                    // pattern can read it when the update succeeds.
                    newBirthday = yearSelected + "-" + monthSelected + "-" + daySelected;
                    updateUserInfo(122);
                }
            }
        }, new DateSelectDialog.OnDateSelectListener() {
            @Override
            public void onSelected(String selectedTime) {

            }
        }, year, initMonth, initDay, screenSize.width, screenSize.height, "选择出生日期", 1, new int[]{1900, 1, 1}, new int[]{nowYear, nowMonth, nowDay}, "SHOW_NOW_DATE", true);

        final Window dialogWindow = dateSelectDialog.getWindow();
        // The picker slides in from the bottom using dialogstyle, with no dimming behind it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        dialogWindow.setDimAmount(0f);

        dateSelectDialog.setCancelable(true);
        dateSelectDialog.show();
        // These visibility setters run after show().
        dateSelectDialog.setCancelVisible(true);
        dateSelectDialog.setTitleVisible(false);
        dateSelectDialog.setConfirmVisible(true);
    }

    // 初始化控件
    private void findViews() {
        clearAccountLayout = (RelativeLayout) findViewById(R.id.rl_clear_account);
        quitLoginLayout = (RelativeLayout) findViewById(R.id.rl_quit_login);
        usernameView = (TextView) findViewById(R.id.tv_yonghuming_name);
        nicknameView = (TextView) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        desView = (TextView) findViewById(R.id.tv_des);
        avatarView = (CircularImage) findViewById(R.id.iv_icon);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
        desLayout = (RelativeLayout) findViewById(R.id.rl_des);
        photoLayout = (RelativeLayout) findViewById(R.id.ll_photo);
        showDescription();
    }

    /**
     * This shows the first 10 characters of the login user's description followed by "..." when it
     * is longer. A 15-character description shows its first 10 characters plus the dots. An empty
     * description shows a prompt to fill it in.
     */
    private void showDescription() {
        // 个人简介
        String myDes = ZalneLiaApp.getInstance().getLoginUser().userdescription;
        if (!StringUtils2.isEmpty(myDes)) {
            if (myDes.length() > 10) {
                desView.setText(myDes.substring(0, 10) + "...");
            } else {
                desView.setText(myDes);
            }
        } else {
            desView.setText("填写个人简介更容易获得别人关注哦~");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        LogUtils.logDebug("dev_log", "onActivityResult " + requestCode + " " + resultCode);

        // Cancelled or failed results are ignored. imagePath is reset before every handled result,
        // so a path from an earlier attempt is never uploaded.
        if (resultCode == RESULT_OK) {
            imagePath = "";
            if (requestCode == REQUEST_CAMERA) {
                // The camera image Uri depends on the SDK level. Above Q it is
                // PhotoUtils.captureUri. Below N it is a file Uri of tempFile. On N through Q it
                // is a content Uri for tempFile. The crop step is then given cameraFilePath.
                Uri tempUri = Build.VERSION.SDK_INT>Build.VERSION_CODES.Q  ?  PhotoUtils.captureUri :
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                Uri.fromFile(tempFile) :
                PhotoUtils.getImageContentUri(this, tempFile);
                LogUtils.logDebug("dev_log", "onActivityResult CAMERA_PATH " + PhotoUtils.cameraFilePath);

                PhotoUtils.startCropActivity(tempUri, this, false, PhotoUtils.cameraFilePath);
            } else if (requestCode == REQUEST_ALBUM_KITKAT || requestCode == REQUEST_ALBUM) {
                if (data == null)
                    return;

                // Setting tempFile to null here marks this flow as an album pick. The 1006 branch
                // then skips its camera path and reads photoFilePath instead.
                albumUri = data.getData();
                tempFile = null;
                LogUtils.logDebug("dev_log", "onActivityResult PHOTO_PATH " + PhotoUtils.photoFilePath);
                PhotoUtils.startCropActivity(albumUri, this, false, PhotoUtils.photoFilePath);
            } else if (requestCode == 1006 && data != null) {
                // Request 1006 reads the files that were handed to the crop step. A non-null
                // tempFile on SDK Q or lower takes the camera path. Below KITKAT, image data in
                // the intent is copied to a file. Every other case, including every result above
                // Q, builds the album file path.
                if (tempFile != null && Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q ) {
                    LogUtils.logDebug("dev_log", "onActivityResult CHOOSE_CUT a  "+PhotoUtils.cameraFilePath);
                    try {
                        if (tempFile != null) {
                            if (tempFile.length() > 0) {
                                // 读取拍照文件大小
                                if (tempFile.length() > 0) {
                                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                                    try {
                                        // The camera file is compressed in place. imagePath is
                                        // then replaced by the path resolved from cameraFilePath,
                                        // so the cropped output is what gets uploaded.
                                        imagePath = tempFile.getAbsolutePath();
                                        ImageUtil.compressImageFile(imagePath);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Uri tempUri = Uri.fromFile(new File(PhotoUtils.cameraFilePath));
                                    if(tempUri!=null)
                                    {
                                        imagePath = ImageUtil.getPathFromUri(mContext, tempUri);
                                        LogUtils.logDebug("dev_log", "拍照tempUri imagePath:" + imagePath);

                                    }


                                    if (!StringUtils2.isEmpty(imagePath)) {
                                        uploadDialog = DialogUtils.showProcessDialogWithMessage(this, "正在上传头像");
                                        // The upload runs off the UI thread. The order matters:
                                        // imagePath and avatarPath take the upload result,
                                        // updateUserInfo(120) sends it, and message 0 then lets
                                        // the UI thread dismiss uploadDialog and check the result.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils.logDebug("dev_log", "拍照文件大小:" + new File(imagePath).length());
                                                // Below KITKAT with a data Uri, the upload uses an
                                                // image compressed from the intent instead of the
                                                // file path.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && data.getData() != null) {
                                                    imagePath = PhotoUtils.uploadPhoto(ImageUtil.compressImageFromIntent(mContext, data));
                                                    LogUtils.logDebug("dev_log", "g " + imagePath);
                                                } else {
                                                    imagePath = PhotoUtils.uploadPhoto(imagePath);
                                                }
                                                avatarPath = imagePath;
                                                LogUtils.logInfo("dev_log", "h" + avatarPath);
                                                updateUserInfo(120);
                                                handler.sendEmptyMessage(0);
                                            }
                                        }).start();
                                    }
                                }
                            }else{
                                // An empty camera file shows a failure toast and uploads nothing.
                                ToastUtil2.showToastShort(mContext, "上传图片失败");
                                LogUtils.logError("msg", "上传图片失败");
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && data.getData() != null) {
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    Uri photoUri = data.getData();
                    try {
                        // Picked image data is copied into a file and compressed there. The upload
                        // below, however, sends an image compressed from the intent data, not this
                        // file.
                        imagePath = ImageUtil.writeStreamToFile(mContext.getContentResolver().openInputStream(photoUri));
                        ImageUtil.compressImageFile(imagePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (!StringUtils2.isEmpty(imagePath)) {
                        uploadDialog = DialogUtils.showProcessDialogWithMessage(this, "正在上传头像");
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                imagePath = PhotoUploader.uploadPhoto(ImageUtil.compressImageFromIntent(mContext, data));
                                avatarPath = imagePath;
                                updateUserInfo(120);
                                handler.sendEmptyMessage(0);

                            }
                        }).start();

                    }
                } else {
                    try {
                        Uri tempUri = null;

                        // Above Q, the album path is built directly from external storage, the
                        // relative pictures path and the photo file name. Below that, it is
                        // resolved from a Uri of photoFilePath: a file Uri below N, a content Uri
                        // from N on.
                        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                            imagePath =Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+PhotoUtils.relativePicturesPath+  PhotoUtils.photoFileName;
                        }else {
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                                LogUtils.logDebug("dev_log", "相册aaaaaaaaaaaaa");
                                tempUri =Uri.fromFile(new File(PhotoUtils.photoFilePath));
                            }else {
                                LogUtils.logDebug("dev_log", "相册bbbbbbbbbbbbb");
                                tempUri =PhotoUtils.getImageContentUri(this, new File(PhotoUtils.photoFilePath));
                            }
                            if(tempUri!=null)
                            {
                                imagePath = ImageUtil.getPathFromUri(mContext, tempUri);
                                LogUtils.logDebug("dev_log", "相册tempUri imagePath:" + imagePath);

                            }
                        }
                        LogUtils.logInfo("dev_log", "相册return data.." + ":" + imagePath + " albumUri:" + albumUri+"   //"+data.getData());

                        // If no path could be resolved, nothing is uploaded and no dialog is
                        // shown.
                        if (!StringUtils2.isEmpty(imagePath)) {
                            uploadDialog = DialogUtils.showProcessDialogWithMessage(this, "正在上传头像");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    LogUtils.logDebug("dev_log", "相册文件大小:" + new File(imagePath).length());
                                    imagePath = PhotoUtils.uploadPhoto(imagePath);
                                    avatarPath = imagePath;
                                    LogUtils.logDebug("dev_log", "相册文件路径:" + imagePath);
                                    updateUserInfo(120);
                                    handler.sendEmptyMessage(0);

                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (requestCode == 100 || requestCode == 1029) {
                // Results 100 and 1029 close this screen with RESULT_OK, handing the result on to
                // the caller.
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 110) {
                // Result 110 re-reads the login user and reloads the detailed profile only when
                // someone is still logged in.
                user = mApp.getLoginUser();// 获取用户信息
                if (user != null) {
                    loadSensitiveUserInfo();
                }
            } else if (requestCode == 1001) {
                showDescription();
            }
        }

    }

    /**
     * This posts one profile change and applies it to the screen when the server returns result
     * 100. The code selects what is sent: 119 sends newSex, 120 sends avatarPath, and 122 sends
     * the shown sex with newBirthday. Callers in this class pass 119, 120 or 122. Other replies
     * show the server's error_reason as a toast.
     */
    public void updateUserInfo(final int requestCode) {
        LogUtils.logDebug("dev_log", "updateInfoMap type:" + requestCode);
        HashMap updateInfoMap = new HashMap<>();

        try {
            if (user != null) {
                // The username goes first. If building any later field throws, the exception is
                // printed and the request is still sent with the fields already in the map.
                updateInfoMap.put("username", user.username);
            }
            updateInfoMap.put("messagename", "NIueYZf51I");

            switch (requestCode) {
                case 120:
                    LogUtils.logDebug("dev_log", "updateInfoMap argu " + avatarPath);
                    // An empty avatarPath, for example from an upload that returned nothing,
                    // leaves the avatar field out of the request.
                    if (!StringUtils2.isEmpty(avatarPath)) {
                        updateInfoMap.put("avatar", avatarPath);
                    }
                    break;
                case 119:
                    updateInfoMap.put("sex", newSex);
                    break;
                case 122:
                    updateInfoMap.put("sex", sexView.getText().toString()); // the sex as it stands, also one just picked
                    updateInfoMap.put("birthday", newBirthday);
                    break;
            }

            if (user != null) {
                // ifycode is the username and a date string from TimeUtils joined by '$',
                // encrypted with DesUtils. KEY_WAP_D is passed as both key arguments. It is only
                // added when a user is logged in.
                updateInfoMap.put("ifycode", DesUtils.encryptDes(user.username + "$" + TimeUtils.getStringDate(), DesUtils.KEY_WAP_D, DesUtils.KEY_WAP_D));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtils.getInstance().requestObject("sf2014.jsp", updateInfoMap, PassportResponse.class, true, new ResponseCallback<PassportResponse>() {
            @Override
            public void onStart() {
                LogUtils.logDebug("dev_log", "updateInfoMap onReqFailed ");
            }

            @Override
            public void onSuccess(PassportResponse result) {
                LogUtils.logDebug("dev_log", "onReqSuccess ");
                UserInfoResponse response = null;
                if (result != null && result.solvivo_passport != null) {
                    // Only the first entry of the reply's common list is read. A reply without
                    // solvivo_passport, or with a null first entry, changes nothing.
                    response = result.solvivo_passport.common.get(0);

                    if (response == null)
                        return;
                    LogUtils.logDebug("dev_log", "onReqSuccess " + response.toString());

                    if ("100".equals(response.return_result)) {
                        switch (requestCode) {
                            case 0:
                                uploadDialog.dismiss();
                                if(ImageUtil.isImagePath(imagePath)){
                                    setAvatarUrl(imagePath, false);
                                    imagePath = "";
                                }else {
                                    ToastUtil2.showToastShort(mContext, "上传失败");
                                }

                                break;
                            case 119:
                            case 122:

                                // For code 122, the age is first set to the current year minus the
                                // saved year. calculateAge on the parsed birthday then replaces
                                // it. If parsing yields null or calculateAge throws, the catch
                                // keeps the year difference.
                                Calendar cal2 = Calendar.getInstance(Locale.CHINA);
                                int nowYear2 = cal2.get(Calendar.YEAR);
                                int nowMonth2 = cal2.get(Calendar.MONTH) + 1;
                                int nowDay2 = cal2.get(Calendar.DATE);
                                String nowDataString2 = "";
                                String monthString2 = nowMonth2 + "";
                                if (monthString2.length() == 1) {
                                    monthString2 = "0" + nowMonth2;
                                }
                                String dayString2 = nowDay2 + "";
                                if (dayString2.length() == 1) {
                                    dayString2 = "0" + nowDay2;
                                }
                                nowDataString2 = nowYear2 + "-" + monthString2 + "-" + dayString2;

                                int myAge2 = 0;
                                String myYear2 = "0";
                                String birthdayString2 = "";
                                if (requestCode == 119) { // the sex this call saved; a failed pick's is not
                                    sexView.setText(newSex);
                                }
                                if (requestCode == 122) { // the birthday this call saved
                                    String[] birthdayArray2;
                                    String[] nowDataArray2;
                                    if (newBirthday.contains("-")) {
                                        birthdayArray2 = newBirthday.split("-");
                                        String year2 = birthdayArray2[0];
                                        if (!StringUtils2.isEmpty(year2)) {
                                            //判断是否是数字
                                            if (StringUtils2.isNumeric(year2)) {
                                                myYear2 = Integer.parseInt(year2) + "";
                                            }
                                        }
                                    } else if (birthdayString2.contains("/")) {
                                        birthdayArray2 = newBirthday.split("/");
                                        String year2 = birthdayArray2[0];
                                        if (!StringUtils2.isEmpty(year2)) {
                                            //判断是否是数字
                                            if (StringUtils2.isNumeric(year2)) {
                                                myYear2 = Integer.parseInt(year2) + "";
                                            }
                                        }
                                    }

                                    nowDataArray2 = nowDataString2.split("-");
                                    String yearStr2 = nowDataArray2[0];
                                    int nowyear2 = Integer.parseInt(yearStr2);
                                    myAge2 = nowyear2 - Integer.parseInt(myYear2);
                                    try {
                                        myAge2 = calculateAge(parseBirthday(newBirthday));
                                    } catch (Exception e)
                                    {
                                        LogUtils.logDebug("dev_log", "getAge:"+e.getMessage());
                                    }
                                    ageView.setText( + myAge2 + "");
                                    if (userInfo != null) {
                                        // After a successful save, the new birthday is written
                                        // back to userInfo, so the next time the picker opens it
                                        // starts on the saved date.
                                        userInfo.birthday = newBirthday;
                                    }
                                }
                                break;
                            case 120:
                                // After a successful avatar save, the new value goes to the avatar
                                // view, the in-memory login user and preferences. The
                                // refresh_image_action broadcast then lets other screens reload
                                // the picture.
                                ImageLoader3.display(avatarPath, avatarView, R.drawable.icon_user_default);
                                ZalneLiaApp.getInstance().getLoginUser().avatar = avatarPath;
                                new PreferenceHelper(mContext).saveAvatar(avatarPath);
                                //发送广播，刷新头像
                                Intent intent = new Intent("refresh_image_action");
                                sendBroadcast(intent);
                                ToastUtil2.showToastShort(mContext, "上传头像完成 ");
                                break;
                            case 1024:
                                // Case 1024 creates one cancelable progress dialog on first use
                                // and shows the same one on later calls. Case 1025 dismisses it.
                                if (progressDialog == null) {
                                    progressDialog = DialogUtils.showProcessDialogWithMessage(mContext, "正在加载...");
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                }
                                progressDialog.show();

                                break;
                            case 1025:
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                break;
                        }
                    } else {
                        ToastUtil2.showToastShort(mContext, response.error_reason);
                    }
                }
            }
        });
    }

    /**
     * This only records the uploaded path in avatarUrl.
     */
    private void setAvatarUrl(String imagePath, Boolean isDef) {
        avatarUrl = imagePath;
    }

    /**
     * The age is the year difference, minus one if this year's birthday has not come yet. Months
     * come from Calendar.MONTH on both sides, so their zero-based values compare correctly.
     * Example: born in the current month on day 20 while today is day 10 gives one less than the
     * year difference. A negative result, as from a future date, returns 0.
     */
    private int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            LogUtils.logDebug("dev_log","The birthDay is before Now.It's unbelievable!");
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        LogUtils.logDebug("dev_log","getAge a age:"+age);
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                //monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
                LogUtils.logDebug("dev_log","getAge b age:"+age);
            }else{
                age--;
                LogUtils.logDebug("dev_log","getAge c age:"+age);
            }
        }
        LogUtils.logDebug("dev_log","getAge age:"+age);
        return age<0?0:age;
    }
    /**
     * This runs on the main looper. The upload threads send message 0 so the dialog dismissal and
     * the result check happen on the UI thread. The other cases repeat updateUserInfo's success
     * handling for avatar, sex and birthday.
     */
    private class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 is sent right after updateUserInfo(120) returns. imagePath then
                    // holds the upload result, and it is accepted only when isImagePath says it is
                    // an image path; otherwise a failure toast appears.
                    uploadDialog.dismiss();
                    if(ImageUtil.isImagePath(imagePath)){

                        LogUtils.logDebug("dev_log", "aaa imagePath:"+imagePath);
                        setAvatarUrl(imagePath, false);
                        imagePath = "";
                    }else {
                        ToastUtil2.showToastShort(mContext, "上传失败");
                    }
                    break;

                case 120:
                    ImageLoader3.display(avatarPath, avatarView, R.drawable.icon_user_default);
                    new PreferenceHelper(mContext).saveAvatar(avatarPath);
                    //发送广播，刷新头像
                    Intent intent = new Intent("refresh_image_action");
                    sendBroadcast(intent);
                    LogUtils.logDebug("dev_log", "bbb imageUrl:"+imagePath);
                    break;

                case 119:
                case 122:
                    Calendar cal2 = Calendar.getInstance(Locale.CHINA);
                    int nowYear2 = cal2.get(Calendar.YEAR);
                    int nowMonth2 = cal2.get(Calendar.MONTH) + 1;
                    int nowDay2 = cal2.get(Calendar.DATE);
                    String nowDataString2 = "";
                    String monthString2 = nowMonth2 + "";
                    if (monthString2.length() == 1) {
                        monthString2 = "0" + nowMonth2;
                    }
                    String dayString2 = nowDay2 + "";
                    if (dayString2.length() == 1) {
                        dayString2 = "0" + nowDay2;
                    }
                    nowDataString2 = nowYear2 + "-" + monthString2 + "-" + dayString2;

                    int myAge2 = 0;
                    String myYear2 = "0";
                    String birthdayString2 = "";
                    // Unlike the update callback, this case checks both pending values, newSex and
                    // newBirthday, whenever either code arrives. Any non-empty value is shown,
                    // even one from an earlier edit.
                    if (!StringUtils2.isEmpty(newSex)) {
                        sexView.setText(newSex);
                    }
                    if (!StringUtils2.isEmpty(newBirthday)) {
                        String[] birthdayArray2;
                        String[] nowDataArray2;
                        if (newBirthday.contains("-")) {
                            birthdayArray2 = newBirthday.split("-");
                            String year2 = birthdayArray2[0];
                            if (!StringUtils2.isEmpty(year2)) {
                                //判断是否是数字
                                if (StringUtils2.isNumeric(year2)) {
                                    myYear2 = Integer.parseInt(year2) + "";
                                }
                            }
                        } else if (birthdayString2.contains("/")) {
                            birthdayArray2 = newBirthday.split("/");
                            String year2 = birthdayArray2[0];
                            if (!StringUtils2.isEmpty(year2)) {
                                //判断是否是数字
                                if (StringUtils2.isNumeric(year2)) {
                                    myYear2 = Integer.parseInt(year2) + "";
                                }
                            }
                        }

                        nowDataArray2 = nowDataString2.split("-");
                        String yearStr2 = nowDataArray2[0];
                        int nowyear2 = Integer.parseInt(yearStr2);
                        myAge2 = nowyear2 - Integer.parseInt(myYear2);
                        LogUtils.logDebug("dev_log","start nowyear:"+nowyear2+"myyear:"+Integer.parseInt(myYear2)+" myage:"+myAge2+" age_age:"+newBirthday);
                        // As in the update callback, the precise age replaces the year difference
                        // only when parsing and calculateAge succeed.
                        try {
                            myAge2 = calculateAge(parseBirthday(newBirthday));
                        } catch (Exception e)
                        {
                            LogUtils.logDebug("dev_log", "getAge:"+e.getMessage());
                        }
                        LogUtils.logDebug("dev_log","end myage:"+myAge2);
                        ageView.setText(myAge2+"");
                        if (userInfo != null) {
                            userInfo.birthday = newBirthday;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logError("dev_log", "onRequestPermissionsResult " + requestCode);
        // Code 10002 matches the camera permission request. When access is granted and a target
        // file exists, the camera starts with the same tempFile. A null tempFile stops the flow
        // without any message.
        if (requestCode == 10002) {
            if (PermissionUtils.handlePermissionResult(grantResults, mContext, "相机录音读写权限未开启，请先开启权限", false)) {
                if (tempFile == null) return;

                try {
                    LogUtils.logError("dev_log", "onRequestPermissionsResult A");
                    startActivityForResult(PhotoUtils.createCameraIntent(this, tempFile), REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logError("dev_log", "onRequestPermissionsResult B");
                }
            }
        } else if (requestCode == 110) {
            if (PermissionUtils.handlePermissionResult(grantResults, mContext, "相机录音读写权限未开启，请先开启权限", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    LogUtils.logError("dev_log", "onRequestPermissionsResult C");
                    startActivityForResult(ImageUtil.createPickImageIntent(), REQUEST_ALBUM_KITKAT);
                } else {
                    LogUtils.logError("dev_log", "onRequestPermissionsResult D");
                    startActivityForResult(ImageUtil.createPickImageIntent(), REQUEST_ALBUM);
                }
            }
        }
    }
    /**
     * This parses yyyy-MM-dd in the GMT+8 zone and returns null when parsing fails.
     * SimpleDateFormat is lenient by default, so single-digit months and days from the date picker
     * still parse.
     */
    public static Date parseBirthday(String dateString){   //"1992-06-15"
        Date date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // GMT时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "" + e.getMessage());
            date = null;
        }

        return date;
    }
}
