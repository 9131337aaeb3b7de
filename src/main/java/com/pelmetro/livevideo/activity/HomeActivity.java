/*
 * Shows the signed-in host's home screen, loads the host's profile from the server and routes taps
 * on its menu rows to other screens. On each resume, loadHostDetail requests the profile. A
 * successful answer copies flags into static fields of Constants2, fills the header views and can
 * start an upload of up to two live log files found by findLogFiles. Any failed or refused answer
 * opens a dialog that can only be closed by going to LoginActivity. The shouldRefresh flag links
 * the click handler to onResume, so coming back from the scanner does not reload the profile. When
 * AppConfig.loggingEnabled is set, a long press on the host header switches between test and
 * production servers and saves the choice.
 */
package com.pelmetro.livevideo.activity;

import com.zalnelia.app.base.view.CommonDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.emoji.EmojiUtils;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.utils.AppConfig;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.GiftCache;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.PreferencesHelper;
import com.pelmetro.livevideo.utils.ScreenUtils;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.pelmetro.livevideo.view.TypeSelectDialog;
import com.tencent.liteav.basic.log.TXCLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 首页界面
 */
public class HomeActivity extends BaseActivity {

    /**
     * Header views, filled by getStatusBarColor only after a profile load succeeds.
     */
    private CustomRoundImageView avatarImage;
    private TextView nicknameText;
    private TextView introText;

    // 菜单项
    private RelativeLayout scanLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout publishLayout;
    private RelativeLayout personalDataLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout reservationLayout;
    private RelativeLayout directionLayout;
    private RelativeLayout hostInfoLayout;
    private Button exitButton;

    /**
     * Null until the first successful load; the personal-data and reservation click paths read it,
     * and it is replaced on every later success.
     */
    private ApiResponse.UserProfile hostInfo;
    /**
     * Read by onResume. Each tap sets it back to true, and only the scan row clears it, so
     * returning from the scanner or the camera permission prompt skips the reload.
     */
    private boolean shouldRefresh = true;
    private TypeSelectDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_home, 2);
        // The logged-in user id is copied into a global before any request, so other screens can
        // read it.
        Constants2.loginUserId = LiveManager.getInstance().getUserInfo().userid;

        // Screen size is measured once here, before the views are looked up.
        ScreenUtils.initScreenSize(activityContext);
        findViews();
        bindClickListeners();

        // 如果表情列表为空，或者缓存已过期，重新去拉取接口
        if (EmojiUtils.isEmojiListEmpty() || EmojiUtils.needsWeeklyRefresh(activityContext)) {
            EmojiUtils.fetchEmojiList(activityContext);
        }

        // 如果礼物列表为空，或者缓存已过期，重新去拉取接口
        if (GiftCache.isGiftListEmpty() || GiftCache.isGiftListExpired(activityContext)) {
            GiftCache.fetchGiftList(activityContext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A successful load takes the progress indicator down and updates the header, so every
        // return to this screen normally refreshes the profile.
        if (shouldRefresh) {
            loadHostDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the exit dialog instead.
        showExitDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 显示主播头像、昵称和简介
     */
    private void getStatusBarColor() {
        // Runs only from the success path of loadHostDetail, after hostInfo is set. A missing
        // avatar or nickname falls back to the default picture or the account's username.
        if (!CommonUtils.isEmpty(hostInfo.avatar)) {
            MediaHelper.displayImage2(hostInfo.avatar, avatarImage, R.drawable.zb_img_defaultheadpic);
        } else {
            avatarImage.setImageResource(R.drawable.zb_img_defaultheadpic);
        }

        if (!CommonUtils.isEmpty(hostInfo.nickname)) {
            nicknameText.setText(hostInfo.nickname);
        } else {
            nicknameText.setText(LiveManager.getInstance().getUserInfo().username);
        }

        setTextOrEmpty(hostInfo.intro, introText);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reset first so that every tap except the scan row leads to a profile reload when the
            // user comes back.
            shouldRefresh = true;
            Intent intent = new Intent();
            if (R.id.rl_saoma == v.getId()) {
                shouldRefresh = false;
                // If the camera permission is not granted yet, the system prompt answers in
                // onRequestPermissionsResult, which then opens the scanner itself.
                if (PermissionUtils.requestPermissions3(activityContext, new String[] { "android.permission.CAMERA" }, 10002)) {
                    intent.setClass(activityContext, CaptureActivity.class);
                    startActivityWithAnim(intent);
                }
            } else if (R.id.rl_income == v.getId()) {
                // The web page screen is started by a class name held in Constants2. The extras
                // pass the page address and ask it to sync cookies and use the page's own title.
                intent.setClassName(activityContext, Constants2.browserActivity);
                intent.putExtra("wapurl", Constants2.rewardListUrl);
                intent.putExtra("isneedSyncCookie", true);
                intent.putExtra("useWapTitle", true);
                startActivityWithAnim(intent);
            } else if (R.id.rl_mypublishlive == v.getId()) {
                intent.setClass(activityContext, MyLiveAndPublishActivity.class);
                startActivityWithAnim(intent);
            } else if (R.id.rl_personaldata == v.getId()) {
                intent.setClass(activityContext, PersonalDataActivity.class);
                // Hands the last loaded profile to the next screen; it is still null if no load
                // has succeeded yet.
                intent.putExtra("hostinfo", hostInfo);
                startActivityWithAnim(intent);
            } else if (R.id.rl_about == v.getId()) {
                startActivityWithAnim(new Intent(activityContext, AboutActivity.class));
            } else if (R.id.btn_exit == v.getId()) {
                // Logging out clears the global session values and the saved login preferences,
                // then finishes this screen so that Back cannot return to it.
                Constants2.cityName = "";
                Constants2.cityCode = "";
                Constants2.userToken = "";
                Constants2.userId = "";
                PreferencesHelper.clearPreferences(LiveManager.getInstance().getContext().getSharedPreferences("zb_login_user_info", MODE_PRIVATE));
                startActivityWithAnim(new Intent(activityContext, LoginActivity.class));
                finish();
            } else if (R.id.rl_reservation == v.getId()) {
                // 预约
                if (hostInfo.optstatus.equals("1")) {
                    // An optstatus of "1" blocks booking; any other value opens the booking
                    // screen.
                    showToast("您的直播权限已被暂停，请联系管理员开通！");
                } else {
                    intent.setClass(activityContext, AppointmentActivity.class);
                    startActivityWithAnim(intent);
                }
            } else if (R.id.rl_direction == v.getId()) {
                // 使用说明
                intent.setClassName(activityContext, Constants2.browserActivity);
                intent.putExtra("wapurl", "https://live.example/liveshow/index/instruction/");
                startActivityWithAnim(intent);
            }
        }
    };

    private void bindClickListeners() {
        // The host header gets no click listener here; setupApiSwitch gives it only a long-press
        // action.
        scanLayout.setOnClickListener(clickListener);
        incomeLayout.setOnClickListener(clickListener);
        publishLayout.setOnClickListener(clickListener);
        personalDataLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        reservationLayout.setOnClickListener(clickListener);
        directionLayout.setOnClickListener(clickListener);
        setupApiSwitch();
    }

    // 测试站切换
    private void setupApiSwitch() {
        // The server switch exists only when logging is enabled; otherwise the current base URL is
        // left as it is.
        if (!AppConfig.loggingEnabled) {
            return;
        }
        // 保存开关选择的 SharedPreferences
        SharedPreferences prefs = getSharedPreferences("api_switch_prefs", Context.MODE_PRIVATE);

        // 设置过开关值时，使用保存的值
        if (prefs.contains("api_switch")) {
            // Restores the last saved choice on each start, so the base URL matches it before the
            // first profile request in onResume.
            AppConfig.testEnvironment = prefs.getBoolean("api_switch", false);
            // 更新 BASE_URL
            AppConfig.updateBaseUrl();
        }

        // 设置长按事件来切换环境
        hostInfoLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 切换当前环境
                AppConfig.testEnvironment = !AppConfig.testEnvironment;
                // 更新 BASE_URL
                AppConfig.updateBaseUrl();
                // Toast 提示当前环境
                String message = AppConfig.testEnvironment ? "已切换至测试站" : "已切换至正式站";
                // The toast reports the environment that is active after the toggle.
                showToast(message);

                // 保存开关状态，下次启动时自动使用
                getSharedPreferences("api_switch_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("api_switch", AppConfig.testEnvironment)
                        .commit();

                // Reloads the profile right away so it comes from the newly chosen server. The
                // choice is saved with commit, which writes before this call runs.
                loadHostDetail();
                return true; // 表示事件已处理，不需要继续传递
            }
        });
    }

    private void findViews() {
        avatarImage = findViewById(R.id.iv_homeimg);
        nicknameText = findViewById(R.id.tv_nickname);
        introText = findViewById(R.id.tv_hostintro);

        scanLayout = findViewById(R.id.rl_saoma);
        incomeLayout = findViewById(R.id.rl_income);
        publishLayout = findViewById(R.id.rl_mypublishlive);
        personalDataLayout = findViewById(R.id.rl_personaldata);

        aboutLayout = findViewById(R.id.rl_about);
        exitButton = findViewById(R.id.btn_exit);
        reservationLayout = findViewById(R.id.rl_reservation);
        directionLayout = findViewById(R.id.rl_direction);
        hostInfoLayout = findViewById(R.id.rl_host_info);
    }

    private void loadHostDetail() {
        // The indicator is hidden only on the branch where applystatus is "1". Every other outcome
        // opens showMessageDialog, which leaves for the login screen.
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetHostDetail");
        params.put("userid", LiveManager.getInstance().getUserInfo().userid);
        // The channel goes in as "bid" only after LiveManager has been initialized; without it the
        // request is sent with no such value.
        if (LiveManager.getInstance().initialized) {
            params.put("bid", LiveManager.getInstance().channel);
        }
        params.put("service", "CompAppAndroid");
        params.put("deleted", "0");
        // The answer is parsed into ApiResponse; onFailure2 covers requests that did not get a
        // usable reply.
        HttpClient2.getInstance().getWithClass("txyhost", params, ApiResponse.class, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                ApiResponse hostData = (ApiResponse)response;
                if (null != hostData && "000000".equals(hostData.code)) {
                    // Only an applystatus of exactly "1" counts as an account allowed to stream.
                    if (null != hostData.data && !CommonUtils.isEmpty(hostData.data.applystatus) && "1".equals(hostData.data.applystatus)) {

                        hideProgress();

                        hostInfo = hostData.data;

                        // Bind and recommend flags fall back to "-1" when empty. The city-list
                        // version, isYy and hasMeeting keep their earlier values instead.
                        if (!CommonUtils.isEmpty(hostInfo.iscanbindhouse)) {
                            Constants2.canBindHouse = hostInfo.iscanbindhouse;
                        } else {
                            Constants2.canBindHouse = "-1";
                        }

                        if (!CommonUtils.isEmpty(hostInfo.isCanRecommendHouse)) {
                            Constants2.canRecommendHouse = hostInfo.isCanRecommendHouse;
                        } else {
                            Constants2.canRecommendHouse = "-1";
                        }

                        if (!CommonUtils.isEmpty(hostInfo.iscityfresh)) {
                            Constants2.cityListVersion = hostInfo.iscityfresh;
                        }

                        // 默认清晰度
                        try {
                            if (!CommonUtils.isEmpty(hostInfo.definition)) {
                                // A value that is not a number throws here and is caught, so
                                // Constants2.definition keeps its earlier value.
                                Constants2.definition = Integer.parseInt(hostInfo.definition);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The flag is true only when hosttypeid is exactly "1"; an empty or other
                        // value clears it.
                        if (!CommonUtils.isEmpty(hostInfo.hosttypeid) && "1".equals(hostInfo.hosttypeid)) {
                            Constants2.isZhuBoOrAdmin = true;
                        } else {
                            Constants2.isZhuBoOrAdmin = false;
                        }

                        if (!CommonUtils.isEmpty(hostInfo.isYy)) {
                            Constants2.isYy = hostInfo.isYy;
                        }

                        if (!CommonUtils.isEmpty(hostInfo.isHasMeeting)) {
                            Constants2.hasMeeting = hostInfo.isHasMeeting;
                        }

                        // 服务支持提示内容
                        Constants2.serviceSupportText = hostInfo.servicesupporttxt;

                        // Displays the avatar, nickname and intro from the profile that was just
                        // stored.
                        getStatusBarColor();
                    } else {
                        // Reached when data is null or applystatus is not "1"; the dialog sends
                        // the user back to login.
                        showMessageDialog("您的账号尚未开通直播权限，请联系管理员开通！");
                    }

                    // Checked outside the applystatus branch, so a log upload can still start for
                    // an account that was just refused.
                    if (null != hostData.data && "1".equals(hostData.data.logstatus) && !CommonUtils.isEmpty(hostData.data.logdate)) {
                        // 上传日志
                        uploadLoginLog(hostData.data.logdate);
                    }
                } else {
                    // A missing reply or an unexpected code is reported the same way as a network
                    // failure.
                    showMessageDialog("网络不给力，请稍后再试！");
                }
            }

            @Override
            public void onFailure2() {
                // Network failure also ends at the login screen, through the dialog's only button.
                showMessageDialog("网络不给力，请稍后再试！");
            }
        });
    }

    public void showMessageDialog(String title) {
        // Every message shown here leads to the same place: its one button dismisses the dialog,
        // opens LoginActivity and finishes this screen.
        CommonDialog dialog = new CommonDialog.Builder(this).
            setMessage(title).
            setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityWithAnim(new Intent(activityContext, LoginActivity.class));
                    finish();
                }
            }).create();
        // With cancel turned off, Back and outside taps cannot close it, so the user has to press
        // the button.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 拍照权限
        if (PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开拍照权限，请在系统设置中开通权限", false)) {
            // requestCode is not checked. The only request made here is the camera one from the
            // scan row, so a grant opens the scanner.
            startActivityWithAnim(new Intent(activityContext, CaptureActivity.class));
        }
    }

    /**
     * Returns the full paths of up to two entries in filePath whose names contain dateString with
     * its dashes removed. Empty input or a dateString that does not fully match four digits, one
     * or two digits, and one or two digits, joined by dashes, gives an empty list. Month and day
     * keep the digits given, so a one-digit month adds no leading zero to the search text.
     */
    public List<String> findLogFiles(String filePath, String dateString) {
        List<String> fileList = new ArrayList<String>();

        // 检查输入是否为空
        if (CommonUtils.isEmpty(dateString) || CommonUtils.isEmpty(filePath)) {
            // 如果dateString或filePath为空，返回一个空列表
            return fileList;
        }

        // 检查dateString的格式是否符合YYYY-M-D或YYYY-MM-DD
        if (!Pattern.matches("^\\d{4}-\\d{1,2}-\\d{1,2}", dateString)) {
            // 如果dateString格式不符合要求，返回一个空列表
            return fileList;
        }

        // 将日期字符串中的分隔符去除，准备用于文件名匹配
        String dateForFileName = dateString.replace("-", "");

        // 尝试列出目录中的文件
        String[] files = new File(filePath).list();

        // File.list returns null when the path is not a readable directory; that case gives an
        // empty list.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // This is a plain substring test, so the date text can match anywhere in the file
                // name. Matches are taken in the order the file system lists them.
                if (files[i].contains(dateForFileName)) {
                    fileList.add(filePath + "/" + files[i]);
                }
                // Checked after each entry, so the list stops at two matches and the rest of the
                // directory is skipped.
                if (fileList.size() >= 2) {
                    TXCLog.d("HomeActivity", "文件最多传2个");
                    return fileList;
                }

            }
        } else {
            return fileList;
        }

        return fileList;
    }

    private void uploadLoginLog(String logDate) {
        // 日志路径为 SD 卡的 log/tencent/liteav 目录
        if (CommonUtils.isEmpty(logDate)) {
            // 无日志需上传
            return;
        }
        // The folder is built under the external storage root. findLogFiles returns an empty list
        // when that folder is missing, so nothing is sent.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/tencent/liteav";
        List<String> filePathList = findLogFiles(path, logDate);
        if (filePathList == null || filePathList.size() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("messagename", "bcloginfo_post");
        // Sends the matching files in one request tagged bcloginfo_post. Success and failure are
        // only written to the logs, and the screen does not change.
        HttpClient2.getInstance().uploadFiles(filePathList, params, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                Logger.info("HomeActivity", "上传直播日志成功");
                TXCLog.d("HomeActivity", "上传直播日志成功");
            }

            @Override
            public void onFailure2() {
                // Failure uses a different log tag from the success message.
                Logger.info("uploadlivelog", "上传直播日志失败");
            }
        });
    }
}
