/*
 * Runs the host's live broadcast screen. It reads the room (LiveRoomInfo) and the config from the
 * launching intent, opens the TXLivePusher camera preview, and on a start button pushes either the
 * camera or the device screen to the room's rtmp address. A one-second Timer posts message 1 to
 * the main-thread handler, which updates the clock and ends the live when the time budget runs
 * out. The same handler also drives the chat socket (1004 to 1006) and project location (2 and 3).
 * pauseFlag, isPushing, lastVisible and isScreenMode together decide what pause, privacy, mode
 * switching and the lifecycle callbacks do to the pusher. Stickers are cropped, uploaded and saved
 * over HTTP, then announced through the chat socket.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.livevideo.model.RewardUser;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.livevideo.utils.Constants2;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.pelmetro.livevideo.BaseFragmengActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.fragments.BaseNumDialogFragment;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.model.LiveConfig;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.LocationEntity;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.ModifyLiveResponse;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.model.RewardListResponse;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.screen.PopupFloatingView;
import com.pelmetro.livevideo.screen.FloatingCameraView;
import com.pelmetro.livevideo.utils.AppCache;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ListParameterizedType;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.LocationHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.RewardApi;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.pelmetro.livevideo.view.LiveAddBannerView;
import com.pelmetro.livevideo.view.LiveBannerView;
import com.pelmetro.livevideo.view.MarqueeTextView;
import com.pelmetro.livevideo.view.MoreMenuPopup;
import com.pelmetro.livevideo.view.RewardPopup;
import com.pelmetro.livevideo.view.RewardView;
import com.pelmetro.livevideo.view.SFChatView;
import com.pelmetro.livevideo.view.SharePopup;
import com.google.gson.Gson;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Host-side live screen. It pushes either the camera (camera mode) or the device screen (screen
 * mode, isScreenMode) to rtmpUrl through TXLivePusher. Live state is kept in isPushing, pauseFlag,
 * lastVisible (true means privacy mode is off) and the global Constants2.isLiving, which the
 * start paths set to true and onDestroy clears.
 */
public class SFLiveActivity extends BaseFragmengActivity implements SeekBar.OnSeekBarChangeListener, DialogUtils.ExitDialogListener, LocationHelper.LocationCallback,
        SFChatView.ChatListener, MoreMenuPopup.MoreMenuListener, ITXLivePushListener {
    /**
     * Icon inside the floating popup's layout; openCameraWindow switches it to the "on" image once
     * the camera overlay is shown.
     */
    private ImageView cameraButtonImage;
    private ImageView privateButtonImage;

    /**
     * Floating popup built on the application context; onResume dismisses it when a screen live
     * returns to the foreground, and onDestroy dismisses it if it is still shown.
     */
    private PopupFloatingView floatingWindow;
    /**
     * Camera overlay used during screen lives; it is opened and closed around pauses and mode
     * switches, and released in onDestroy.
     */
    private FloatingCameraView screenRecorder;

    private TXCloudVideoView videoView;
    private ImageView beautyCloseImage;
    private LinearLayout faceBeautyLayout;
    private SeekBar beautySeekBar;
    private SeekBar whiteningSeekBar;
    private CustomRoundImageView hostAvatarImage;
    private TextView hostNameText;
    private TextView onlineNumText;
    private MarqueeTextView liveTitleView;
    private ImageView closeImage;
    private ImageView pauseImage;
    private ImageView liveLogoImage;
    private TextView timeText;
    /**
     * Timer and timerTask are both null while the clock is stopped; startTimer does nothing if
     * timer already exists.
     */
    private Timer timer;
    private TimerTask timerTask;
    private SFChatView chatView;
    private Button startLiveButton;
    private Button startLiveScreenButton;
    private TextView startLiveScreenTip;
    private TextView countDownTip;
    /**
     * Comes from the intent extra "livedetail" and is dereferenced without null checks in
     * initViews and initLiveData, so the launching intent has to supply it.
     */
    private LiveRoomInfo liveDetail;
    /**
     * Only onLineUserRules is read, when turning socket statistics into the displayed audience
     * count.
     */
    private LiveConfig systemConfig;
    private TextView beautyNumText;
    private TextView whiteningNumText;
    private Button addButton;
    private ImageView privacyImage;
    //更多按钮
    LinearLayout moreFunctionLayout;
    //底部按钮
    LinearLayout functionBottomLayout;
    LinearLayout function1Layout;
    LinearLayout function2Layout;
    LinearLayout function21Layout;
    LinearLayout function3Layout;
    LinearLayout function4Layout;
    //实景项目名称
    private TextView shijingText;
    private SharePopup shareDialog;
    /**
     * Project chosen in the recommend dialog or parsed from projectJson; validateProject needs it
     * set before it sends anything.
     */
    private LiveProject selectedProject;//点击项目
    /**
     * Project last checked by validateProject; stopProjectLocation does nothing while this is
     * null.
     */
    private LiveProject lastProject;//上次项目
    private LocationEntity currentLocation;
    private LocationHelper locationHelper;
    private MoreMenuPopup moreDialog;
    RewardView rewardView;
    LiveBannerView liveBannerView;
    LiveAddBannerView addBannerView;
    private RelativeLayout addLayout;
    private ImageView redPacketImage;
    private TextView rewardText;
    BaseNumDialogFragment numDialogFragment;
    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;
    String rtmpUrl = "";
    /**
     * Chosen by the start button used (camera or screen) and flipped by changeLiveType; it decides
     * which lifecycle callbacks pause the push.
     */
    boolean isScreenMode = false;

    /**
     * Elapsed live seconds, one per timer tick. stopTimer does not reset it, so after a home-key
     * pause the clock continues from the same value.
     */
    private int time = 0;
    /**
     * startPush sets 2 and only togglePause moves between 2 and 3; while it is still 1,
     * togglePause does nothing.
     */
    private int pauseFlag = 1;//1未开始,2推流中,3暂停
    /**
     * Set when the activity object is built; offsetTime measures the seconds from here to the
     * moment the host starts the live.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Seconds spent before starting, subtracted from the server time budget in the timer check.
     */
    private long offsetTime = 0;
    /**
     * Raw audience count from the last statistics message; baseNum is the server's base figure
     * added when the count is inflated.
     */
    private int onlineNum = 0;
    private int baseNum = 0;
    /**
     * Level, style, whitening and mode are always passed together to setBeautyFilter; the seek
     * bars keep both levels within 0 to 9.
     */
    private int beautyLevel = 5;
    private int beautyStyle = 0;
    private int whiteningLevel = 5;
    private int beautyMode = 2;
    /**
     * pushConfig starts on the back camera, so this is false until the intent or the switch button
     * flips it.
     */
    private boolean isFrontCamera = false;
    /**
     * Passed once to setVideoQuality in initPusher.
     */
    private int quality = 3;
    private boolean adjustBitrate = true;
    private boolean accelerate = false;
    String shareTitle;
    String shareContent;
    /**
     * Current camera zoom step, kept between 0 and pusher.getMaxZoom() by adjustZoom.
     */
    int zoom = 0;
    /**
     * Distance between two fingers at the last pinch event, compared with the next move event to
     * choose zoom in or out.
     */
    private float fingerDis = 1;
    /**
     * Temporary file that ClipPictureActivity writes the cropped image to; uploadBanner later
     * uploads and decodes this same path.
     */
    public String imagePath = "";//上传的图片
    /**
     * True means privacy mode is off and frames go out; togglePrivacyMode flips it, and pause,
     * resume and mode switching read it.
     */
    private boolean lastVisible = true;//隐私模式

    @Override
    public void onRedPacketClick() {
        // Constants2.isLiving turns true only once pushing has started.
        if (Constants2.isLiving) {
            LiveNodeHelper.showTipDialog(this, liveDetail.wapRedPacket);
        } else {
            showToast("请先开始直播");
        }
    }

    /**
     * Watches ACTION_CLOSE_SYSTEM_DIALOGS and uses its "reason" extra to tell a home press apart
     * from the recent-apps key. Only camera lives react, because a screen live is meant to keep
     * running in the background.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        // isGotoBackGround lets only the first home press stop the clock; onResume
                        // clears it and restarts the timer.
                        if (!isGotoBackGround && Constants2.isLiving && !isScreenMode) {
                            isGotoBackGround = true;
                            stopTimer();//点击home进入后台时停止计时
                            ChatMessage2 msg = new ChatMessage2();
                            msg.setMsgType(105);
                            msg.setChatMsg("直播消息: 直播暂停");
                            handler.sendMessage(handler.obtainMessage(1001, msg));
                            Logger.error("SFLiveActivity", "home键进入后台");
                        }
                    } else if (reason.equals("recentapps")) {
                        Logger.info("SFLiveActivity", "长按home键");
                    }
                }
            }
        }

    };
    /**
     * Set by the home-key receiver and consumed in onResume to restart the timer and post the
     * "resumed" chat notice.
     */
    private boolean isGotoBackGround; //是否进入后台
    /**
     * Progress dialog of the current sticker upload; both upload callbacks dismiss it, and a new
     * upload dismisses any earlier one first.
     */
    private Dialog loadingDialog = null;

    /***
     * 按钮单击事件监听器
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.ll_funcition_more == v.getId()) {//更多功能
                // moreDialog is normally built by initSharePanel; this only rebuilds it when it is
                // null.
                if (moreDialog == null) {
                    moreDialog = new MoreMenuPopup(SFLiveActivity.this,
                            !CommonUtils.isEmpty(liveDetail.wapRedPacket), false, Constants2.isZhuBoOrAdmin);
                    moreDialog.setNeedAdjustForNavBar(true);
                    moreDialog.setMoreMenuListener(SFLiveActivity.this);
                }
                if (!moreDialog.isShowing()) {
                    moreDialog.showAtLocation(addLayout, Gravity.BOTTOM, 0, 0);
                }
            } else if (R.id.ll_funcition1 == v.getId()) {//应用推荐
                showRecommendDialog();
            } else if (R.id.tv_reward == v.getId()) {
                // The reward text and the red packet icon share one RewardPopup; setType(1) or
                // setType(2) before showing decides which content it presents.
                if (rewardDialog == null) {
                    rewardDialog = new RewardPopup(SFLiveActivity.this);
                }
                rewardDialog.setType(1);
                if (!rewardDialog.isShowing()) {
                    rewardDialog.showAtLocation(addLayout, Gravity.BOTTOM, 0, 0);
                }
            } else if (R.id.iv_redpacket == v.getId()) {//红包
                if (rewardDialog == null) {
                    rewardDialog = new RewardPopup(SFLiveActivity.this);
                }
                rewardDialog.setType(2);
                if (!rewardDialog.isShowing()) {
                    rewardDialog.showAtLocation(addLayout, Gravity.BOTTOM, 0, 0);
                }
            } else if (R.id.ll_funcition4 == v.getId()) {//分享
                shareTitle = "我正在直播中，赶紧观看我的直播吧";
                shareContent = hostNameText.getText().toString() + "正在直播" + liveDetail.channelname + "，赶紧围观吧";
                // When the host app registered a callback with LiveManager, sharing is handed to
                // it; otherwise the built-in SharePopup is used.
                if (LiveManager.getInstance().getCallback() != null) {
                    ShareInfo shareInfo = CommonUtils.buildShareInfo(shareTitle, shareContent, liveDetail.liveurl, liveDetail, "zbsdk^room_app");
                    LiveManager.getInstance().getCallback().share(SFLiveActivity.this, addLayout, shareInfo);
                } else {
                    if (shareDialog == null) {
                        shareDialog = new SharePopup(SFLiveActivity.this, clickListener);
                        shareDialog.setAdjustForNavBar(true);
                    }
                    if (!shareDialog.isShowing()) {
                        shareDialog.showAtLocation(addLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            } else if (R.id.btn_cancel == v.getId()) {//分享取消按钮
                shareDialog.dismiss();
            } else if (R.id.btn_return == v.getId()) {
                // Brings this activity back to the front by sending a PendingIntent for this class
                // with FLAG_ACTIVITY_NEW_TASK, built on the application context.
                Toast.makeText(getApplicationContext(), "返回主界面", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), SFLiveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                    pi.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (R.id.iv_pyquan == v.getId()) {
                shareDialog.dismiss();
            } else if (R.id.iv_wxhy == v.getId()) {
                shareDialog.dismiss();
            } else if (R.id.btn_add == v.getId()) {//点击加号
                // Hides the bottom bar while the number dialog is open; the dialog's onDismissed
                // or a successful submit shows it again.
                functionBottomLayout.setVisibility(View.GONE);
                showAddPersonDialog();
                beautyCloseImage.setVisibility(View.VISIBLE);
            } else if (R.id.ll_funcition2 == v.getId()) {//点击美颜按钮
                functionBottomLayout.setVisibility(View.GONE);
                if (faceBeautyLayout.getVisibility() == View.GONE) {
                    faceBeautyLayout.setVisibility(View.VISIBLE);
                    beautyCloseImage.setVisibility(View.VISIBLE);
                }
            } else if (R.id.ll_funcition3 == v.getId()) {//切换摄像头
                // Flips the flag together with the camera; the mirror stays on only when the
                // room's isMirrorMode is "1" and the front camera is active.
                isFrontCamera = !isFrontCamera;
                pusher.switchCamera();
                pusher.setMirror("1".equals(liveDetail.isMirrorMode) && isFrontCamera);
            } else if (R.id.iv_closebeauty == v.getId()) {
                if (faceBeautyLayout.getVisibility() == View.VISIBLE) {
                    functionBottomLayout.setVisibility(View.VISIBLE);
                    faceBeautyLayout.setVisibility(View.GONE);
                    beautyCloseImage.setVisibility(View.GONE);
                }
            } else if (R.id.iv_closed == v.getId()) {
                // The exit dialog reports the host's choice back through onSuspend or onStop2 of
                // this activity.
                DialogUtils.showLiveExitDialog(activityContext, SFLiveActivity.this);
            } else if (R.id.btn_startlive == v.getId()) {//开始直播
                // Same steps as startLiveImmediately. The chat view gets the handler before
                // pushing, and offsetTime is taken before the timer starts so the first tick
                // already sees it.
                isScreenMode = false;
                chatView.setHandler(handler);
                offsetTime = (System.currentTimeMillis() - createTime) / 1000;
                startPush();
                startTimer();
                startLiveButton.setVisibility(View.GONE);
                startLiveScreenButton.setVisibility(View.GONE);
                startLiveScreenTip.setVisibility(View.GONE);
                Constants2.isLiving = true;
                addButton.setEnabled(true);
            } else if (R.id.btn_startlivescreen == v.getId()) {//开始投屏
                // onActivityResult calls startScreenLive for request code 11001 once the overlay
                // permission is granted.
                if (!CommonUtils.checkScreenLivePermission(SFLiveActivity.this)) return;
                startScreenLive();
            } else if (R.id.iv_addleft == v.getId()) {//添加广告左
                // Request codes 1001, 1002 and 1003 name the left, top and right sticker slots.
                // They are carried through the permission result and the image pick to
                // onActivityResult.
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001)) {
                    PermissionUtils.pickImage(activityContext, 1001);
                }
            } else if (R.id.iv_addtop == v.getId()) {//添加广告中
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002)) {
                    PermissionUtils.pickImage(activityContext, 1002);
                }
            } else if (R.id.iv_addright == v.getId()) {//添加广告右
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003)) {
                    PermissionUtils.pickImage(activityContext, 1003);
                }
            } else if (R.id.rl_addbannertop == v.getId()) {//底部添加广告，隐藏
                if (addBannerView != null) {
                    addBannerView.setVisibility(View.GONE);
                }
            } else if (R.id.iv_topdel == v.getId()) {
                // Each delete button sends a delete for its slot; saveSticker looks up the slot's
                // sticker id in liveBannerView.
                deleteSticker("top");
            } else if (R.id.iv_leftdel == v.getId()) {
                deleteSticker("left");
            } else if (R.id.iv_rightdel == v.getId()) {
                deleteSticker("right");
            } else if (R.id.btn_camera == v.getId()) {
                //浮窗摄像头按钮不做处理
            } else if (R.id.btn_private == v.getId()) {//隐私模式
                togglePrivacyMode();
            } else if (R.id.ll_more_changetype == v.getId()) {//切换直播类型
                // A mode switch is allowed only while pushing and not paused, the same guard as
                // onChangeTypeClick.
                if (isPushing && pauseFlag != 3) {
                    changeLiveType();
                }
            } else if (R.id.iv_pause == v.getId()) {//暂停
                togglePause();
            } else if (R.id.ll_funcition21 == v.getId()) {//隐私模式
                // The bottom-bar privacy button works only during an active, unpaused push; the
                // popup's btn_private branch above has no such guard.
                if (isPushing && pauseFlag == 2) {
                    togglePrivacyMode();
                }
            }
        }
    };

    @Override
    public void onChangeTypeClick() {
        if (isPushing && pauseFlag != 3) {
            changeLiveType();
        }
    }

    @Override
    public void onBannerClick() {
        if (Constants2.isLiving) {
            if (addBannerView != null) {
                addBannerView.setVisibility(View.VISIBLE);
            }
        } else {
            showToast("请先开始直播");
        }
    }

    @Override
    public void onGuidelineClick(TextView view) {
        if (!assistLineVisible) {//打开辅助线
            view.setText("关闭辅助线");
            if (liveBannerView != null) {
                liveBannerView.setDashLineVisible(true);
                assistLineVisible = true;
            }
        } else {
            view.setText("开启辅助线");
            liveBannerView.setDashLineVisible(false);
            assistLineVisible = false;
        }
    }

    private boolean assistLineVisible;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (2 == msg.what) {//开启定位
                startLocation();
            } else if (3 == msg.what) {
                stopProjectLocation(true);
            } else if (1 == msg.what) {//计时
                // The countdown label counts down once per tick, starting from the number in its
                // text. From "3" it shows 2, then 1, and hides on the tick that reads 1. Because
                // the text stays "1" after that, it stays hidden. Screen lives skip it.
                if (!isScreenMode) {
                    int num = Integer.parseInt(countDownTip.getText().toString());
                    if (num == 1) {
                        countDownTip.setVisibility(View.GONE);
                    } else {
                        countDownTip.setVisibility(View.VISIBLE);
                        countDownTip.setText("" + (num - 1));
                    }
                }
                time++;
                // time counts timer ticks, one per second. The limit is the server time budget in
                // seconds minus the seconds that passed before the host pressed start. Example:
                // liveTimeLeft 3,600,000 ms gives 3600 s; with offsetTime 20 the live stops once
                // time reaches 3580, so about 3600 s have passed since the activity was created.
                if (time < (Constants2.liveTimeLeft / 1000 - offsetTime)) {
                    timeText.setText(CommonUtils.formatDuration(time));
                } else {
                    // Requests a VOD build for this zhiboid before the live is stopped for running
                    // out of time.
                    if (liveDetail != null && !CommonUtils.isEmpty(liveDetail.zhiboid)) {
                        DialogUtils.requestBuildVod(liveDetail.zhiboid);
                    }
                    stopLiveWithMessage("预约时间已到,直播即将结束!");
                }
            } else if (1004 == msg.what) {
                chatView.sendLogin();
            } else if (1005 == msg.what) {//收到socket消息
                LoginResponse2 message = (LoginResponse2) msg.obj;
                // Only replies with code "10000" and a non-empty data.type are dispatched by type;
                // any other reply goes to the else branch.
                if ("10000".equals(message.code) && message.data != null && !CommonUtils.isEmpty(message.data.type)) {
                    if (message.data.type.equals("statisticResponse")) {
                        // The count label is shown only for rooms whose isTest is "0".
                        if ("0".equals(liveDetail.isTest)) {
                            onlineNumText.setVisibility(View.VISIBLE);
                        } else {
                            onlineNumText.setVisibility(View.GONE);
                        }
                        onlineNum = Integer.parseInt(message.data.content.get(0).personCount);
                        // When isBoom is not "0", the first rule with concurrenceLow <= onlineNum
                        // < concurrenceUpper inflates the count. Example: base 200, 20 online,
                        // rule low 10, upper 100, multiple 3, base 50 gives 200 + 60 + 50 = 310.
                        // If no rule matches, the text is left unchanged.
                        if (!"0".equals(liveDetail.isBoom)) {
                            baseNum = Integer.parseInt(message.data.content.get(0).countBase);
                            if (systemConfig.onLineUserRules != null && systemConfig.onLineUserRules.size() > 0) {
                                for (int i = 0; i < systemConfig.onLineUserRules.size(); i++) {
                                    if (!(onlineNum < Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceLow))
                                            && !(onlineNum >= Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceUpper))) {
                                        onlineNumText.setText((baseNum + (onlineNum * Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceMultiple))
                                                + Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceBase)) + "人");
                                        break;
                                    }
                                }
                            } else {
                                onlineNumText.setText(onlineNum + "人");
                            }
                        } else {
                            onlineNumText.setText(onlineNum + "人");
                        }
                    } else if (message.data.type.equals("stickerResponse")) {
                        // A sticker broadcast replaces the matching slot in the banner view, using
                        // the first content entry's mode, picture, action and id.
                        if (liveBannerView != null) {
                            StickerInfo stickerInfo = new StickerInfo();
                            stickerInfo.stickerMode = message.data.content.get(0).stickerMode;
                            stickerInfo.stickerPictureUrl = message.data.content.get(0).stickerPictureUrl;
                            stickerInfo.stickerAction = message.data.content.get(0).stickerAction;
                            stickerInfo.id = message.data.content.get(0).stickerID;
                            liveBannerView.updateSticker(stickerInfo);
                        }
                    } else {
                        chatView.onSocketMessage(message);
                        // One-shot: only the first loginResponse for Constants2.loginUserId that
                        // carries a token sets up location. firstLogin blocks any repeat.
                        if (firstLogin && message.data.type.equals("loginResponse") && message.userId.equals(Constants2.loginUserId)
                                && !CommonUtils.isEmpty(message.data.token)) {
                            firstLogin = false;
                            // Rooms with isFixed "1" start location only if fine-location
                            // permission is already granted; otherwise the host only gets a toast.
                            if ("1".equals(liveDetail.isFixed)) {//固定房源登录成功后开始定位
                                if (ContextCompat.checkSelfPermission(SFLiveActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    initLocation();
                                    // The default project comes from projectJson; location starts
                                    // only when its name and code are both present.
                                    if (!CommonUtils.isEmpty(liveDetail.projectJson)) {//默认项目
                                        Gson mGson2 = new Gson();
                                        selectedProject = mGson2.fromJson(liveDetail.projectJson, LiveProject.class);
                                        if (selectedProject != null && !CommonUtils.isEmpty(selectedProject.projName) && !CommonUtils.isEmpty(selectedProject.newCode)) {
                                            startLocation();
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(activityContext, "无法获取位置，实景直播认证失败");
                                }
                            }
                        }
                    }
                } else {
                    // Code "10005" ends the live with a "logged in on another phone" notice. Both
                    // failure branches drop the pending heartbeat (1006).
                    if ("10005".equals(message.code)) {
                        stopLiveWithMessage("您已在其他手机登录,如非本人操作请重新发起!");
                        handler.removeMessages(1006);
                    } else {
                        handler.removeMessages(1006);
                    }
                }
            } else if (1006 == msg.what) {//心跳
                chatView.sendHeart();
            }
        }
    };
    /**
     * Not read anywhere in the shown code.
     */
    private boolean replayVisible = false;
    /**
     * Cleared by the first matching loginResponse so location setup runs once.
     */
    private boolean firstLogin = true;

    /**
     * Order matters. liveDetail is read before initViews (wapSdkRecommd). initLiveData sets
     * rtmpUrl and Constants2.liveId, which initPusher and loadStickers then read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the screen on and keeps it on for the whole broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.setFullScreen(this);
        liveDetail = (LiveRoomInfo) getIntent().getSerializableExtra("livedetail");
        systemConfig = (LiveConfig) getIntent().getSerializableExtra("systemconfig");
        initLayout(R.layout.zb_activity_sflive, 0);
        initViews();
        initLiveData();
        initListeners();
        initPusher();
        loadStickers();
        // An immediate start needs the intent flag "1" and passes the same rtmp check as
        // initPusher, so an invalid address cannot reach startPush from here.
        if ("1".equals(getIntent().getStringExtra("isliveimmediately"))
                && !TextUtils.isEmpty(rtmpUrl) && rtmpUrl.trim().toLowerCase().startsWith("rtmp://")) {
            startLiveImmediately();
        }
    }

    /**
     * Mirrors the btn_startlive branch step for step; a change to one needs the same change in the
     * other.
     */
    public void startLiveImmediately() {
        isScreenMode = false;
        chatView.setHandler(handler);
        offsetTime = (System.currentTimeMillis() - createTime) / 1000;
        startPush();
        startTimer();
        startLiveButton.setVisibility(View.GONE);
        startLiveScreenButton.setVisibility(View.GONE);
        startLiveScreenTip.setVisibility(View.GONE);
        Constants2.isLiving = true;
        addButton.setEnabled(true);
    }

    private void initLiveData() {
        // Intent values override the default level 5. The seek bars are set before initListeners
        // attaches this as their listener, so onProgressChanged does not fire here.
        beautyLevel = getIntent().getIntExtra("mBeautyLevel", beautyLevel);
        whiteningLevel = getIntent().getIntExtra("mWhiteningLevel", whiteningLevel);
        beautySeekBar.setProgress(beautyLevel);
        whiteningSeekBar.setProgress(whiteningLevel);
        beautyNumText.setText("" + beautyLevel);
        whiteningNumText.setText("" + whiteningLevel);
        // streamid becomes Constants2.liveId, which the sticker, validation and stop-location
        // requests send as zhiboId or zhiboid.
        Constants2.liveId = liveDetail.streamid;
        rtmpUrl = liveDetail.rtmpurl;
        if (!CommonUtils.isEmpty(liveDetail.hostavatar)) {
            MediaHelper.displayImage4(liveDetail.hostavatar, hostAvatarImage);
        } else {
            hostAvatarImage.setImageResource(R.drawable.zb_my_defalft_headpic);
        }
        if (!CommonUtils.isEmpty(liveDetail.hostnickname)) {
            hostNameText.setText(liveDetail.hostnickname);
        } else {
            // With no nickname on the room, the logged-in user's username is shown.
            hostNameText.setText(LiveManager.getInstance().getUserInfo().username);
        }
        if (!CommonUtils.isEmpty(liveDetail.channelname)) {
            liveTitleView.setData(liveDetail.channelname);
        }
        LiveNodeHelper.setIdText(findViewById(R.id.tv_live_id), liveDetail.createuserid);
        LiveNodeHelper.showLiveNodeFragment(this, false, liveDetail.groupid);//添加节点

        // The change-type item starts hidden; startPush reveals it once pushing begins.
        initSharePanel();
        // Shows the reward entry when the reward list already has entries.
        loadRecommendInfo();
    }

    private void initSharePanel() {
        moreDialog = new MoreMenuPopup(SFLiveActivity.this, !CommonUtils.isEmpty(liveDetail.wapRedPacket), false, Constants2.isZhuBoOrAdmin);
        moreDialog.setNeedAdjustForNavBar(true);
        moreDialog.setMoreMenuListener(this);
        moreDialog.setChangeTypeHidden(true);
    }

    /**
     * Finds every view and builds the floating popup. The popup's own view supplies the camera and
     * privacy buttons, and clickListener handles its clicks as well.
     */
    private void initViews() {
        //初始化浮窗
        floatingWindow = new PopupFloatingView(
                getApplicationContext(), R.layout.zb_view_floating_default
        );
        screenRecorder = new FloatingCameraView(getApplicationContext());
        floatingWindow.setPopupWindow(R.layout.zb_popup_layout);
        cameraButtonImage = floatingWindow.getPopupView().findViewById(R.id.btn_camera);
        privateButtonImage = floatingWindow.getPopupView().findViewById(R.id.btn_private);
        floatingWindow.setOnPopupItemClickListener(clickListener);
        privacyImage = findViewById(R.id.iv_privacy);
        liveBannerView = findViewById(R.id.view_livebanner);
        addBannerView = findViewById(R.id.view_addbanner);
        liveBannerView.setViewLocation(1);
        rewardView = findViewById(R.id.view_reward);
        addLayout = findViewById(R.id.rl_add);
        redPacketImage = findViewById(R.id.iv_redpacket);
        rewardText = findViewById(R.id.tv_reward);
        addButton = findViewById(R.id.btn_add);

        videoView = findViewById(R.id.video_view);
        beautyCloseImage = findViewById(R.id.iv_closebeauty);
        faceBeautyLayout = findViewById(R.id.layoutFaceBeauty);
        beautySeekBar = findViewById(R.id.beauty_seekbar);
        whiteningSeekBar = findViewById(R.id.whitening_seekbar);
        hostAvatarImage = findViewById(R.id.iv_hostimg);
        hostNameText = findViewById(R.id.tv_hostname);
        onlineNumText = findViewById(R.id.tv_onlinenum);
        timeText = findViewById(R.id.tv_time);
        liveTitleView = findViewById(R.id.tv_livetitle);
        closeImage = findViewById(R.id.iv_closed);
        pauseImage = findViewById(R.id.iv_pause);
        liveLogoImage = findViewById(R.id.iv_live_logo);
        chatView = findViewById(R.id.sfchatview);
        startLiveButton = findViewById(R.id.btn_startlive);
        startLiveScreenButton = findViewById(R.id.btn_startlivescreen);
        startLiveScreenTip = findViewById(R.id.tv_startlivescreen_tip);
        countDownTip = findViewById(R.id.tv_countDownTip);
        faceBeautyLayout.setVisibility(View.GONE);
        beautyCloseImage.setVisibility(View.GONE);
        whiteningNumText = findViewById(R.id.tv_whiteningnum);
        beautyNumText = findViewById(R.id.tv_beautynum);
        functionBottomLayout = findViewById(R.id.ll_function_bottom);
        function1Layout = findViewById(R.id.ll_funcition1);
        function2Layout = findViewById(R.id.ll_funcition2);
        function21Layout = findViewById(R.id.ll_funcition21);
        function3Layout = findViewById(R.id.ll_funcition3);
        function4Layout = findViewById(R.id.ll_funcition4);
        moreFunctionLayout = findViewById(R.id.ll_funcition_more);
        //应用推荐
        if (!CommonUtils.isEmpty(liveDetail.wapSdkRecommd)) {
            function1Layout.setVisibility(View.VISIBLE);
        } else {
            function1Layout.setVisibility(View.GONE);
        }
        shijingText = findViewById(R.id.tv_shijing);
    }

    private void initListeners() {
        liveBannerView.setListener(clickListener);
        addBannerView.setListener(clickListener);
        rewardText.setOnClickListener(clickListener);
        redPacketImage.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        beautyCloseImage.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
        pauseImage.setOnClickListener(clickListener);
        startLiveButton.setOnClickListener(clickListener);
        startLiveScreenButton.setOnClickListener(clickListener);
        beautySeekBar.setOnSeekBarChangeListener(this);
        whiteningSeekBar.setOnSeekBarChangeListener(this);
        // The home-key receiver registered here is unregistered in onDestroy.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        chatView.setSFChatViewListener(this);
        function1Layout.setOnClickListener(clickListener);
        function2Layout.setOnClickListener(clickListener);
        function21Layout.setOnClickListener(clickListener);
        function3Layout.setOnClickListener(clickListener);
        function4Layout.setOnClickListener(clickListener);
        moreFunctionLayout.setOnClickListener(clickListener);

    }

    private void initPusher() {
        // The base config is applied before the address check, so the pusher object exists even
        // when the live is stopped right away.
        pusher = new TXLivePusher(this);
        pushConfig = new TXLivePushConfig();
        pusher.setVideoQuality(quality, adjustBitrate, accelerate);
        pushConfig.setVideoResolution(Constants2.defaultQuality);
        pushConfig.setFrontCamera(false);
        pushConfig.setTouchFocus(false);
        pusher.setConfig(pushConfig);
        if (TextUtils.isEmpty(rtmpUrl) || !(rtmpUrl.trim().toLowerCase().startsWith("rtmp://"))) {
            isPushing = false;
            stopLiveWithMessage("推流地址不合法，目前支持rtmp推流!");
            return;
        }
        pushConfig.setCustomModeType(0);
        pushConfig.setPauseImg(300, 10);
        Bitmap bitmap = MediaHelper.decodeResourceBitmap(getResources(), R.drawable.zb_img_livepause); //获取图片资源
        // The bundled bitmap is set as the push pause image.
        pushConfig.setPauseImg(bitmap); //设置推流暂停图片
        pusher.setConfig(pushConfig);
        pusher.setPushListener(this);
        pusher.startCameraPreview(videoView);
        pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, beautyMode);
        // pushConfig starts on the back camera, so a true "mFrontCamera" extra is applied by one
        // switchCamera call.
        if ((getIntent() != null) && getIntent().getBooleanExtra("mFrontCamera", false)) {
            isFrontCamera = getIntent().getBooleanExtra("mFrontCamera", false);
            pusher.switchCamera();
        }
    }

    /***
     * 开始投屏
     */
    private void startScreenLive() {
        // Screen variant of the start steps; setting isScreenMode first makes startPush start
        // screen capture and open the camera overlay.
        isScreenMode = true;
        chatView.setHandler(handler);
        offsetTime = (System.currentTimeMillis() - createTime) / 1000;
        startPush();
        startTimer();
        startLiveButton.setVisibility(View.GONE);
        startLiveScreenButton.setVisibility(View.GONE);
        startLiveScreenTip.setVisibility(View.GONE);
        Constants2.isLiving = true;
        addButton.setEnabled(true);
    }

    /***
     * 暂停或者恢复推流
     */
    private void togglePause() {
        // Returns only when nothing is being pushed and privacy mode is on.
        if (!(isPushing || lastVisible)) {
            return;
        }
        switch (pauseFlag) {
            case 2:
                pauseImage.setImageResource(R.drawable.zb_live_pause);
                // With privacy off, the pusher is paused and muted. With privacy on,
                // togglePrivacyMode has already paused it, so only background music and the mic
                // are silenced.
                if (lastVisible) {
                    if (videoView != null) {
                        videoView.onPause();
                    }
                    if (isPushing && pusher != null) {
                        pusher.pausePusher(); //暂停推流
                        pusher.pauseBGM(); //暂停背景音乐
                        pusher.setMicVolume(0);  //设置麦克风音量
                    }
                } else {
                    if (videoView != null) {
                        videoView.onPause();
                    }
                    if (isPushing && pusher != null) {
                        pusher.pauseBGM(); //暂停背景音乐
                        pusher.setMicVolume(0);  //设置麦克风音量
                    }
                }
                // In a screen live the camera overlay is closed for the pause and reopened on
                // resume.
                if (isScreenMode) {
                    closeCameraWindow();
                }
                // Adding nodes is blocked while paused and allowed again on resume.
                LiveNodeHelper.setAddNodeClickable(this, false);//设置节点不可点
                pauseFlag = 3;
                break;
            case 3:
                pauseImage.setImageResource(R.drawable.zb_live_start);
                if (isScreenMode) {
                    openCameraWindow();
                }
                // Resuming with privacy on leaves the pusher paused, so privacy mode survives a
                // pause/resume cycle.
                if (lastVisible) {
                    if (videoView != null) {
                        videoView.onResume();
                    }
                    if (isPushing && pusher != null) {
                        pusher.resumePusher(); //恢复推流
                        pusher.resumeBGM(); //恢复背景音乐
                        pusher.setMicVolume(1); //恢复麦克风
                    }
                } else {
                    if (videoView != null) {
                        videoView.onResume();
                    }
                    if (isPushing && pusher != null) {
                        pusher.resumeBGM(); //恢复背景音乐
                        pusher.setMicVolume(1); //恢复麦克风
                    }
                }
                LiveNodeHelper.setAddNodeClickable(this, true);
                pauseFlag = 2;
                break;
            default:
                break;
        }
    }

    /***
     * 隐私模式
     */
    public void togglePrivacyMode() {
        // Turning privacy on pauses the pusher. Turning it off resumes the pusher only when the
        // host has not paused (pauseFlag 3), so an explicit pause stays in effect.
        if (lastVisible) {
            showToast("隐私模式已开启");
            pusher.pausePusher();
            privacyImage.setBackgroundResource(R.drawable.zb_lp_privacy_off);
        } else {
            showToast("隐私模式已关闭");
            if (pauseFlag != 3) {
                pusher.resumePusher();
            }
            privacyImage.setBackgroundResource(R.drawable.zb_lp_privacy_on);
        }
        lastVisible = !lastVisible;
    }

    /***
     * 切换直播类型
     */
    private void changeLiveType() {
        // Back to camera: close the overlay, stop screen capture, reopen the preview and start the
        // pusher again on the same address.
        if (isScreenMode) {//切换到视频直播
            closeCameraWindow();
            pusher.stopScreenCapture();//停止投屏
            pusher.startCameraPreview(videoView);
            pusher.startPusher(rtmpUrl.trim());
            isScreenMode = false;
        } else {//切换到投屏直播
            // When the permission check fails, onActivityResult retries changeLiveType for request
            // 11002 once the overlay permission is granted.
            if (!CommonUtils.checkSwitchPermission(SFLiveActivity.this, "changeType")) {
                return;
            }
            // Screen direction: stop the camera preview, pause the current push, then restart the
            // pusher with screen capture.
            pusher.stopCameraPreview(true);//关闭视频预览
            if (videoView != null) {
                videoView.onPause();
            }
            if (isPushing && pusher != null) {
                pusher.pausePusher(); //暂停推流
                pusher.pauseBGM(); //暂停背景音乐
            }
            pusher.startPusher(rtmpUrl.trim());
            pusher.startScreenCapture();//开始投屏
            if (!lastVisible) {
                pusher.pausePusher(); // privacy mode stays on: the screen is not sent
            }
            openCameraWindow();
            isScreenMode = true;
        }
        // Refreshes the bottom bar and the more-menu label for the new mode.
        updateModeViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11001 and 11002 return from the overlay-permission screen and continue a screen start or
        // a mode switch when it was granted.
        if (requestCode == 11001) {
            if (!CommonUtils.isFloatPermissionGranted(requestCode, this)) {
                Toast.makeText(this, "投屏时，安卓手机须开启浮窗权限", Toast.LENGTH_SHORT).show();
            } else {
                startScreenLive();
            }
        }
        if (requestCode == 11002) {
            if (!CommonUtils.isFloatPermissionGranted(requestCode, this)) {
                Toast.makeText(this, "投屏时，安卓手机须开启浮窗权限", Toast.LENGTH_SHORT).show();
            } else {
                changeLiveType();
            }
        }
        if (resultCode == RESULT_OK) {
            // Sticker flow: the picked image goes to ClipPictureActivity as request 1004, and the
            // crop result triggers uploadBanner with the slot saved here.
            if (data != null && (requestCode == 1001 || requestCode == 1002 || requestCode == 1003)) {
                // The crop result arrives under 1004, so the slot's request code has to be kept
                // until then.
                pendingRequestCode = requestCode;//保存裁剪之前的请求码
                Uri imageUri = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(MediaFileUtils.getFilePath(activityContext, imageUri), options);
                // A fresh temporary path per pick; it is both the crop output and the upload
                // source.
                imagePath = CommonUtils.createTempImagePath();
                Intent photoNoteditor = new Intent();
                photoNoteditor.setClass(activityContext, ClipPictureActivity.class);
                photoNoteditor.putExtra("IMGFILEPATH", imageUri.toString());
                photoNoteditor.putExtra("IMGCLIPOUTPATH", imagePath);
                // Left and right slots share the vertical crop; the top slot uses its own crop.
                if (requestCode == 1001) {//左侧边栏
                    photoNoteditor.putExtra("IMGCLIPFROM", "clipBannerVertical");
                } else if (requestCode == 1002) {//顶部
                    photoNoteditor.putExtra("IMGCLIPFROM", "clipBannerTop");
                } else {//右侧边栏
                    photoNoteditor.putExtra("IMGCLIPFROM", "clipBannerVertical");
                }
                startActivityForResult(photoNoteditor, 1004);
            }
            if (requestCode == 1004) {
                uploadBanner(pendingRequestCode);
            }
        }
    }

    /**
     * Holds 1001, 1002 or 1003 between the image pick and the crop result.
     */
    private int pendingRequestCode;//图片上传时保存用户第一次点击按钮的请求码

    /**
     * updateModeViews runs first, then the pusher starts on the trimmed address. In screen mode
     * the camera preview is stopped and screen capture started after that.
     */
    private void startPush() {//推流
        updateModeViews();
        pusher.startPusher(rtmpUrl.trim());//开始给rtmp服务器推流
        if (isScreenMode) {//如果是投屏
            pusher.stopCameraPreview(true);//关闭视频预览
            pusher.startScreenCapture();//投屏
            openCameraWindow();
        }
        // Unlocks pause, privacy and mode switching, and the 2 in pauseFlag means "pushing".
        isPushing = true;
        pauseFlag = 2;
        pauseImage.setImageResource(R.drawable.zb_live_start);
        moreDialog.setChangeTypeHidden(false);
    }

    /**
     * Screen lives hide the beauty and camera-switch buttons and show the privacy button and the
     * live logo; camera lives do the reverse.
     */
    private void updateModeViews() {
        if (isScreenMode) {
            liveLogoImage.setVisibility(View.VISIBLE);
            function2Layout.setVisibility(View.GONE);
            function3Layout.setVisibility(View.GONE);
            function21Layout.setVisibility(View.VISIBLE);
        } else {
            liveLogoImage.setVisibility(View.GONE);
            function2Layout.setVisibility(View.VISIBLE);
            function3Layout.setVisibility(View.VISIBLE);
            function21Layout.setVisibility(View.GONE);
        }
        moreDialog.updateChangeTypeLabel(isScreenMode);
    }

    /**
     * Shows the floating camera; the icon changes only when it could be shown.
     */
    public void openCameraWindow() {//投屏时打开摄像头
        if (!screenRecorder.showCamera()) {
            Toast.makeText(getApplicationContext(), "打开摄像头权限失败,请在系统设置打开摄像头权限", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraButtonImage.setImageResource(R.mipmap.zb_luping_camera_on);
    }

    public void closeCameraWindow() {
        // Stops the camera overlay's capture; onDestroy also releases it.
        screenRecorder.stopCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera lives cancel all pending HTTP requests when leaving the foreground; screen lives
        // keep theirs because they go on in the background.
        if (!isScreenMode) {
            HttpClient2.getInstance().cancelAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("SFLiveActivity", "onResume");
        // Set only by a home press during a camera live; the clock restarts here and a "resumed"
        // notice is posted.
        if (isGotoBackGround) {
            isGotoBackGround = false;
            startTimer();
            ChatMessage2 msg = new ChatMessage2();
            msg.setChatMsg("直播消息: 直播已恢复");
            msg.setMsgType(105);
            handler.sendMessage(handler.obtainMessage(1001, msg));
        }
        // A user pause (pauseFlag 3) is kept across resume, and so is a screen live's privacy mode.
        if (videoView != null && pauseFlag != 3) {//非暂停状态
            videoView.onResume();
        }
        // The pusher resumes only when pushing, not paused, and either privacy is off or the live
        // uses the camera.
        if (isPushing && pusher != null && pauseFlag != 3 && (lastVisible || !isScreenMode)) {
            pusher.resumePusher(); //恢复推流
            pusher.resumeBGM(); //恢复背景音乐
        }
        // Back in the foreground, a screen live hides the floating popup.
        if (isScreenMode && floatingWindow.isShown()) {
            floatingWindow.dismissPopup();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.error("SFLiveActivity", "onStop");
        // Camera lives stop sending frames while the activity is not visible; screen lives keep
        // pushing.
        if (!isScreenMode) {
            if (videoView != null) {
                videoView.onPause();
            }
            if (isPushing && pusher != null) {
                pusher.pausePusher(); //暂停推流
                pusher.pauseBGM(); //暂停背景音乐
            }
        }
    }

    /**
     * Set by startPush and cleared when the live is stopped; pause, privacy and mode switch all
     * check it.
     */
    private boolean isPushing = false; //正在推流

    private void stopLiveWithMessage(String msg) {
        // Shows the message dialog, then stops the clock and the push so no further ticks or
        // frames follow.
        DialogUtils.showMessageAndFinish(this, msg);
        stopTimer();
        stopPush();
        isPushing = false;
    }

    /**
     * The push listener is removed before stopPusher, so no push events reach this activity during
     * teardown. This can run twice (stopLiveWithMessage, then onDestroy); each step acts on the
     * pusher that still exists.
     */
    private void stopPush() {
        if (pusher != null) {
            pusher.stopBGM();//停止背景音乐
            pusher.stopCameraPreview(true);//关闭视频预览
            pusher.stopScreenCapture(); //停止录屏采集
            pusher.setPushListener(null);//移除推流事件监听
            pusher.stopPusher();//停止推流
            videoView.setVisibility(View.GONE);
        }
        if (pushConfig != null) {
            pushConfig.setPauseImg(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.pelmetro.share.ShareDialogManager.getInstance().dismissDialog();
        Logger.error("SFLiveActivity", "onDestroy");
        // Clears the global flag that the red packet and banner entries check.
        Constants2.isLiving = false;
        stopTimer();
        stopPush();
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (floatingWindow.isShown()) {
            floatingWindow.dismissPopup();
        }
        if (screenRecorder != null) {
            if (screenRecorder.isShown()) {
                screenRecorder.stopCapture();//结束投屏
            }
            screenRecorder.release();
        }
        chatView.disconnect();
        // Drops pending ticks and socket messages so none run against views that have been torn
        // down.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back closes the number dialog first, then an open node fragment, and only then asks
        // whether to exit.
        if (numDialogFragment != null && numDialogFragment.isVisible()) {
            numDialogFragment.dismiss();
        } else {
            if (LiveNodeHelper.hideLiveNodeFragment(this)) return;
            DialogUtils.showLiveExitDialog(activityContext, this);
        }
    }


    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        return false;
    }

    /**
     * Pinch zoom: ACTION_MASK removes the pointer index from the action. Each move changes zoom by
     * one step in the direction the fingers moved, however far they moved. Every touch is
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 1) {
            // 多指触控时缩放相机
            if (MotionEvent.ACTION_POINTER_DOWN == (event.getAction() & MotionEvent.ACTION_MASK)) {
                fingerDis = fingerDistance(event);
            } else if (MotionEvent.ACTION_MOVE == (event.getAction() & MotionEvent.ACTION_MASK)) {
                float endDis = fingerDistance(event);
                if (endDis > fingerDis) {
                    //放大
                    adjustZoom(true);
                } else if (endDis < fingerDis) {
                    //缩小
                    adjustZoom(false);
                }
                fingerDis = endDis;
            }
        }
        return true;
    }

    private void adjustZoom(boolean add) {//缩放相机
        // Zoom stays in 0..maxZoom. setZoom returning false is only logged as unsupported.
        int maxZoom = pusher.getMaxZoom();
        if (add) {
            if (zoom < maxZoom) {
                zoom++;
            }
        } else {
            if (zoom > 0) {
                zoom--;
            }
        }

        if (pusher.setZoom(zoom)) {
            Log.i("SFLiveActivity", "zoom:" + zoom);
        } else {
            Log.i("SFLiveActivity", "zoom not supported");
        }
    }

    /**
     * Euclidean distance between the first two pointers; fingers at (0,0) and (30,40) give 50.
     */
    private static float fingerDistance(MotionEvent event) {//计算两点触摸距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code (1001 to 1003) is reused as the pick code, so the chosen sticker slot
        // is kept after the permission prompt.
        if (PermissionUtils.allGranted(grantResults)) {
            PermissionUtils.pickImage(activityContext, requestCode);
        }
    }

    @Override
    public void onPkClick() {
        // Closes the beauty panel and brings the bottom bar back.
        if (faceBeautyLayout.getVisibility() == View.VISIBLE) {
            functionBottomLayout.setVisibility(View.VISIBLE);
            faceBeautyLayout.setVisibility(View.GONE);
            beautyCloseImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGift(String nickname, String service) {
        if (rewardText.getVisibility() == View.GONE) {
            rewardText.setVisibility(View.VISIBLE);
        }
        RewardUser reward = new RewardUser(nickname, service);
        if (rewardView.getView().getVisibility() == View.VISIBLE) {
            AppCache.enqueue(reward);
        } else {
            rewardView.showReward(handler, reward);
        }
    }

    @Override
    public void onCashGift() {

    }

    @Override
    public void onListTap() {
    }

    public void deleteSticker(String sticker) {
        // Only mode and action are set here; saveSticker fills in the id from the banner view's
        // slot.
        StickerInfo info = new StickerInfo();
        info.stickerMode = sticker;
        info.stickerAction = "delete";
        saveSticker(info);
    }

    /***
     * 获取推流回调通知
     *
     * @param event
     * @param bundle
     */
    @Override
    public void onPushEvent(int event, Bundle bundle) {
        Logger.error("SFLiveActivity", "onPushEventevent" + event + "     msg" + bundle.getString("EVT_MSG"));
        // The log texts give the meanings: 1001 connected to the rtmp server, 1002 push started,
        // 1101 weak upstream, 1102 reconnecting, 3001 and 3002 connect failures. Only -1301 and
        // -1307 end the live.
        if (1001 == event) {
            Logger.error("SFLiveActivity", "step2：已经连接rtmp服务器");
        } else if (1002 == event) {
            Logger.error("SFLiveActivity", "step3：rtmp开始推流");
            if (isScreenMode) {//投屏
                showToast("连接成功，开始直播吧！投屏直播模式请确保开启浮窗权限；小米手机请确保在电池与电量中关闭'神隐模式' ");
            } else {
                showToast("连接成功，开始直播吧");
            }
        } else if (1101 == event) {
            Logger.error("SFLiveActivity", "网络状况不佳：上行带宽太小，上传数据受阻!");
            showToast("网络不佳");
        } else if (1102 == event) {
            Logger.error("SFLiveActivity", "step2：网络断连, 已启动自动重连!");
            showToast("网络断连，重连中……");
        } else if (3002 == event) {
            Logger.error("SFLiveActivity", "step2：RTMP服务器连接失败");
        } else if (3001 == event) {
            Logger.error("SFLiveActivity", "step2：RTMP -DNS解析失败");
        } else if (-1301 == event) {
            Logger.error("SFLiveActivity", "step1:打开摄像头失败，请确认摄像头权限是否打开");
            stopLiveWithMessage("打开摄像头失败,请重试");
        } else if (-1307 == event) {
            Logger.error("SFLiveActivity", "step2：网络断连,且经多次重连抢救无效,可以放弃治疗!");
            Logger.error("SFLiveActivity", "发送超时,断开连接!");
            stopLiveWithMessage("重连失败，请检查网络！");
        } else if (1103 == event) {
            Logger.error("SFLiveActivity", bundle.getString("EVT_MSG"));
            // Event 1103 switches hardware acceleration off and reapplies the config to the
            // running pusher.
            pushConfig.setHardwareAcceleration(0);
            pusher.setConfig(pushConfig);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // The formatted text is only logged; the on-screen speed comes from
        // LiveNodeHelper.updateNetSpeed reading the same bundle.
        String netStr = formatNetStatus(bundle);
        Logger.error("SFLiveActivity", "Current status: " + bundle.toString() + "netStr" + netStr);
        LiveNodeHelper.updateNetSpeed(this, R.id.tv_net_status, bundle);
    }

    protected String formatNetStatus(Bundle bundle) {
        // Three rows of left-aligned, fixed-width columns (14, 14, 12), for example "SPD:800Kbps"
        // padded to 12 characters.
        String format = "%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s";
        return String.format(format,
                "CPU:" + bundle.getString("CPU_USAGE"),
                "RES:" + bundle.getInt("VIDEO_WIDTH") + "*" + bundle.getInt("VIDEO_HEIGHT"),
                "SPD:" + bundle.getInt("NET_SPEED") + "Kbps",
                "JIT:" + bundle.getInt("NET_JITTER"),
                "FPS:" + bundle.getInt("VIDEO_FPS"),
                "ARA:" + bundle.getInt("AUDIO_BITRATE") + "Kbps",
                "VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + bundle.getString("SERVER_IP"));
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Levels run from 0 to 9; higher progress values change nothing.
        if (progress > 9) {
            return;
        }
        if (seekBar.getId() == R.id.beauty_seekbar) {
            beautyLevel = progress;
            beautyNumText.setText("" + beautyLevel);
        } else if (seekBar.getId() == R.id.whitening_seekbar) {
            whiteningLevel = progress;
            whiteningNumText.setText("" + whiteningLevel);
        }
        // Every change reapplies the whole filter with both current levels.
        if (pusher != null) {
            pusher.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, beautyMode);
        }
    }

    private void startTimer() {//直播计时
        // Ticks start one second after scheduling and repeat every second on the Timer thread.
        // Each only posts what 1, so the clock updates on the main thread.
        if (timer == null) {
            timer = new Timer();
        } else {
            return;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessage(1);
                }
            };
        } else {
            return;
        }

        if ((timer != null) && (timerTask != null)) {
            try {
                timer.schedule(timerTask, 1000, 1000);
            } catch (Exception e) {

            }

            return;
        }

    }

    private void stopTimer() {//清理定时器
        // Both objects are cancelled and nulled, because a cancelled Timer cannot be scheduled
        // again; startTimer builds new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /***
     * 有打赏记录时显示打赏入口
     */
    private void loadRecommendInfo() {
        // Asks for the reward list and shows the reward entry when it has at least one item; a
        // failure leaves it hidden.
        RewardApi.getRewardList(new RewardApi.RewardCallback() {
            @Override
            public void onSuccess(Object obj) {
                RewardListResponse res = (RewardListResponse) obj;
                if (res != null && res.dataList != null && res.dataList.size() > 0 && rewardText != null) {
                    rewardText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    /***
     * 应用推荐弹窗
     */
    RecommendDialog recommendDialog;
    RewardPopup rewardDialog;

    public void showRecommendDialog() {
        if (recommendDialog == null) {
            recommendDialog = new RecommendDialog(this, liveDetail.wapSdkRecommd, new RecommendDialog.LiveLocationListener() {
                @Override
                public void onLocationStart(LiveProject selectedProject) {
                    SFLiveActivity.this.selectedProject = selectedProject;
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onLocationStop(LiveProject lastProject) {
                    SFLiveActivity.this.lastProject = lastProject;
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onDismissed() {
                    if (recommendDialog != null) {
                        recommendDialog.dismiss();
                        recommendDialog = null;
                    }
                }
            });
        }
        if (!recommendDialog.isShowing()) {
            recommendDialog.show();
        }
    }

    public void showLocationMismatchDialog() {
        // Not cancelable, so the host must choose: reopen the recommend list to pick another
        // project, or keep broadcasting.
        CommonDialog dialog = new CommonDialog.Builder(activityContext)
                .setMessage("当前位置与所选的楼盘/小区位置不符，请重新选择其他楼盘/小区或者在推荐列表中新增楼盘/小区！")
                .setPositiveButton("更新标记", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRecommendDialog();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("继续直播", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onSuspend() {
        // Leaves without reporting an end to the server, unlike onStop2, which calls endLive.
        finish();
    }

    @Override
    public void onStop2() {
        endLive();
    }

    private void showAddPersonDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is reused, but a fresh listener is set before each show.
        if (numDialogFragment == null) {
            numDialogFragment = new BaseNumDialogFragment(activityContext, 1);
        }
        numDialogFragment.setListener(new BaseNumDialogFragment.NumDialogListener() {
            @Override
            public void onConfirm(String addPerson) {
                submitAddPerson(addPerson);
            }

            @Override
            public void onDismissed() {
                functionBottomLayout.setVisibility(View.VISIBLE);
                beautyCloseImage.setVisibility(View.GONE);
            }
        });
        numDialogFragment.show(fm, "tag");
    }

    private void submitAddPerson(String addPerson) {
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "ModifyLiveInfo");
        param.put("service", "CompAppAndroid");
        param.put("updateuserid", liveDetail.updateuserid);
        param.put("updateip", liveDetail.updateip);
        param.put("zhiboid", liveDetail.zhiboid);
        param.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        param.put("addperson", addPerson);
        showToast("正在提交...");
        // Sends the extra viewer number through ModifyLiveInfo; only code "000000" closes the
        // dialog and restores the bottom bar.
        HttpClient2.getInstance().getWithClass("txylive", param, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                ModifyLiveResponse response = (ModifyLiveResponse) data;
                if (response != null && "000000".equals(response.code)) {
                    showToast("提交成功");
                    numDialogFragment.dismiss();
                    beautyCloseImage.setVisibility(View.GONE);
                    functionBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast("提交失败,请检查网络");
                }
            }

            @Override
            public void onFailure2() {
                showToast("提交失败");
            }
        });
    }

    private void endLive() {
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "ModifyLiveInfo");
        param.put("service", "CompAppAndroid");
        param.put("updateuserid", liveDetail.updateuserid);
        param.put("updateip", liveDetail.updateip);
        param.put("zhiboid", liveDetail.zhiboid);
        param.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        // isliveend "1" marks the live ended; the activity finishes only on code "000000" and
        // stays open on any other reply.
        param.put("isliveend", "1");
        HttpClient2.getInstance().getWithClass("txylive", param, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                ModifyLiveResponse response = (ModifyLiveResponse) data;
                if (response != null && "000000".equals(response.code)) {
                    finish();
                } else {
                    showToast("");
                }
            }

            @Override
            public void onFailure2() {
                showToast("");
            }
        });
    }

    /***
     * 获取贴纸
     */
    public void loadStickers() {
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "GetStickerList");
        // Reads Constants2.liveId, so it must run after initLiveData, as onCreate does.
        param.put("zhiboId", Constants2.liveId);
        param.put("service", "FangAppAndroid");
        HttpClient2.getInstance().getString("txycommon", param, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    String result = (String) data;
                    if (!CommonUtils.isEmpty(result)) {
                        ListParameterizedType type = new ListParameterizedType(StickerInfo.class);
                        Gson mGson = new Gson();
                        List<StickerInfo> list = mGson.fromJson(result, type);
                        if (list != null && list.size() > 0) {
                            // Each stored sticker is replayed into the banner view as an insert;
                            // parse errors are caught and ignored.
                            for (StickerInfo banner : list) {
                                if (liveBannerView != null) {
                                    banner.stickerAction = "insert";
                                    liveBannerView.updateSticker(banner);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure2() {

            }
        });
    }

    /***
     * 新增、修改或删除贴纸
     *
     * @param info
     */
    public void saveSticker(final StickerInfo info) {
        HashMap<String, String> param = new HashMap<>();
        // Inserts send CreateSticker with createUser. Updates and deletes send ModifySticker with
        // the slot's current id from the banner view, and deletes add deleted=1.
        if ("insert".equals(info.stickerAction)) {
            param.put("messagename", "CreateSticker");
            param.put("createUser", LiveManager.getInstance().getUserInfo().userid);
        } else {
            param.put("messagename", "ModifySticker");
            param.put("updateUser", LiveManager.getInstance().getUserInfo().userid);
            if ("left".equals(info.stickerMode)) {
                info.id = liveBannerView.leftStickerId;
                param.put("id", liveBannerView.leftStickerId);
            } else if ("top" == info.stickerMode) {
                info.id = liveBannerView.topStickerId;
                param.put("id", liveBannerView.topStickerId);
            } else {
                info.id = liveBannerView.rightStickerId;
                param.put("id", liveBannerView.rightStickerId);
            }
            if ("delete".equals(info.stickerAction)) {
                param.put("deleted", "1");
            }
        }
        param.put("zhiboId", Constants2.liveId);
        param.put("service", "FangAppAndroid");
        param.put("stickerMode", info.stickerMode);
        param.put("stickerPictureUrl", info.stickerPictureUrl);
        HttpClient2.getInstance().getWithClass("txycommon", param, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                RecommendResponse response = (RecommendResponse) data;
                // On code "000000" a new insert takes its id from response.message, then the
                // sticker goes out through the chat socket so viewers update.
                if (response != null && "000000".equals(response.code)) {
                    if (!CommonUtils.isEmpty(response.message) && "insert".equals(info.stickerAction)) {
                        info.id = response.message;
                    }
                    chatView.sendBanner(info);
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    private void initLocation() {
        // Built on the application context; results come back through onLocationResult.
        locationHelper = new LocationHelper(getApplicationContext());
        locationHelper.setListener(this);
    }

    private void startLocation() {
        // Does nothing until initLocation has run after the first successful login.
        if (locationHelper != null) {
            locationHelper.start();
        }
    }

    /***
     * 定位成功之后返回
     *
     * @param locationEntity
     */
    @Override
    public void onLocationResult(LocationEntity locationEntity) {
        currentLocation = locationEntity;
        // A latitude of 0.0 counts as no fix, and validation is skipped.
        if (currentLocation.getLatitude() != 0.0) {
            validateProject();
        }
    }

    public void validateProject() {//验证项目
        // Sends the chosen project's code and the current position for checking; without a
        // selected project nothing is sent.
        if (selectedProject == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "validateNewhouse");
        params.put("zhiboid", Constants2.liveId);
        params.put("city", liveDetail.cityname);
        params.put("projcodes", selectedProject.newCode);
        params.put("lat", "" + currentLocation.getLatitude());
        params.put("lon", "" + currentLocation.getLongitude());
        params.put("service", "FangAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                RecommendResponse response = (RecommendResponse) data;
                if (response != null) {
                    // lastProject is set on any reply, so a later stop can name the project even
                    // after a failed check.
                    lastProject = selectedProject;
                    if ("000000".equals(response.code)) {//验证成功
                        shijingText.setVisibility(View.VISIBLE);
                        shijingText.setText(lastProject.projName);
                        chatView.sendProjectStart(lastProject);//发送socket消息
                        if (!CommonUtils.isEmpty(response.message)) {
                            ToastUtils.showToast(activityContext, response.message);
                        }
                    } else {
                        // On a mismatch the server-side location is stopped with enabled false,
                        // because this branch hides the label and sends the stop message itself.
                        stopProjectLocation(false);
                        shijingText.setVisibility(View.GONE);
                        chatView.sendProjectStop(lastProject);//发送socket消息
                        showLocationMismatchDialog();
                    }
                }
            }

            @Override
            public void onFailure2() {
                shijingText.setVisibility(View.GONE);
            }
        });
    }

    public void stopProjectLocation(final boolean enabled) {
        if (lastProject == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "stopLiveProjectLocation");
        params.put("zhiboId", Constants2.liveId);
        params.put("newCode", lastProject.newCode);
        params.put("projName", lastProject.projName);
        params.put("service", "FangAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // With enabled false the reply is ignored; the caller has already updated the UI.
                if (!enabled) return;
                RecommendResponse response = (RecommendResponse) data;
                if (response != null) {
                    if ("000000".equals(response.code)) {
                        shijingText.setVisibility(View.GONE);
                        chatView.sendProjectStop(lastProject);//发送socket消息
                    }
                    if (!CommonUtils.isEmpty(response.message)) {
                        ToastUtils.showToast(activityContext, response.message);
                    }
                }
            }

            @Override
            public void onFailure2() {
            }
        });
    }

    /***
     * 上传贴纸图片
     */
    private void uploadBanner(int selectContent) {
        // A new upload dismisses any progress dialog still open from an earlier one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HttpClient2.getInstance().uploadImage(imagePath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String imageUrl = (String) data;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // Success needs a decodable local file and a returned URL that starts with
                // "http:"; all whitespace is stripped from the URL.
                if (bitmap != null && !CommonUtils.isEmpty(imageUrl) && imageUrl.startsWith("http:")) {
                    imageUrl = imageUrl.replaceAll("\\s", "").replace("\n", "");
                    Logger.error("upLoadBitmap", data + "LoadBitmap");
                    Logger.error("upLoadBitmapimagePath", imageUrl + "LoadBitmap");
                    if (chatView != null) {
                        StickerInfo info = new StickerInfo();
                        info.stickerAction = "insert";
                        // The slot comes from the saved request code. An already visible sticker
                        // turns the insert into an update; 1002 with a top sticker showing sends
                        // ModifySticker for "top".
                        if (selectContent == 1001) {//左
                            if (liveBannerView != null && liveBannerView.getLeftVisible()) {
                                info.stickerAction = "update";
                            }
                            info.stickerMode = "left";
                        } else if (selectContent == 1002) {//中
                            if (liveBannerView != null && liveBannerView.getTopVisible()) {
                                info.stickerAction = "update";
                            }
                            info.stickerMode = "top";
                        } else {//右
                            if (liveBannerView != null && liveBannerView.getRightVisible()) {
                                info.stickerAction = "update";
                            }
                            info.stickerMode = "right";
                        }
                        info.stickerPictureUrl = imageUrl;
                        saveSticker(info);
                    }
                    showToast("图片上传成功！");
                } else {
                    showToast("图片上传失败！");
                }
            }

            @Override
            public void onFailure2() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showToast("图片上传失败！");
            }
        });
    }


}
