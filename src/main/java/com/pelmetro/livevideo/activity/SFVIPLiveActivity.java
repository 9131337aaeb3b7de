/*
 * Runs the host side of a live broadcast. It pushes either the camera or the screen through a
 * shared MLVBLiveRoom instance, and it reacts to chat-socket messages, PK (linked-host) requests,
 * stickers, rewards and a location check for a chosen project. onCreate reads the intent extras,
 * logs in to the live room, binds the views, fills them from the live detail and starts the local
 * preview; a start button then calls createRoom and starts a one-second Timer. Timer ticks and
 * socket messages all reach the main thread through uiHandler, which updates the countdown, the
 * duration and the online count, and ends the live when the allowed time runs out. Several fields
 * work together as a state machine: liveState, isPushing, isScreenLive, pusherActive and the PK
 * flags, plus the static Constants2.isLiving and Constants2.streamId. Server calls go through
 * HttpClient2 with maps of query parameters and compare the response code against "000000".
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.livevideo.model.RewardUser;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.screen.PopupFloatingView;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.utils.Constants2;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.FrameLayout;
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
import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.fragments.BaseNumDialogFragment;
import com.pelmetro.livevideo.fragments.LiveSendPKRequestFragment;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.LiveConfig;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LocationEntity;
import com.pelmetro.livevideo.model.ModifyLiveResponse;
import com.pelmetro.livevideo.model.ResultResponse;
import com.pelmetro.livevideo.model.RewardListResponse;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.screen.FloatingCameraView;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.ListParameterizedType;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.LocationHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.LivePkUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.RewardApi;
import com.pelmetro.livevideo.utils.AppCache;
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
import com.welvitra.HanddlePKRequestManager;
import com.welvitra.IMLVBLiveRoomListener;
import com.welvitra.MLVBLiveRoom;
import com.welvitra.roomutil.commondef.AnchorInfo;
import com.welvitra.roomutil.commondef.AudienceInfo;
import com.welvitra.roomutil.commondef.LoginInfo;
import com.welvitra.roomutil.commondef.RoomInfo;
import com.welvitra.ui.LiveRoomActivityInterface;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for the beauty seek bars, the PK host picker, the exit dialog,
 * location results, chat-view events, the more-menu actions and the live-room SDK events. Through
 * LiveRoomActivityInterface it also hands out the live room and the host identity to PK helper
 * code.
 */
public class SFVIPLiveActivity extends BaseFragmengActivity implements SeekBar.OnSeekBarChangeListener,
        LiveSendPKRequestFragment.HostSelectListener, DialogUtils.ExitDialogListener, LocationHelper.LocationCallback,
        SFChatView.ChatListener, MoreMenuPopup.MoreMenuListener, IMLVBLiveRoomListener, LiveRoomActivityInterface {
    private SeekBar beautySeekBar;
    private SeekBar whiteningSeekBar;
    private ImageView privacyImage;
    private CustomRoundImageView hostAvatarImage;
    private TextView hostNameText;
    private TextView onlineNumText;
    private MarqueeTextView liveTitleText;
    private ImageView closeImage;
    private ImageView pauseImage;
    private ImageView liveLogoImage;
    private TextView timeText;
    /**
     * Created by startTimer and set back to null by stopTimer, so a non-null timer means the
     * one-second ticks are running.
     */
    private Timer timer;
    private TimerTask timerTask;
    private SFChatView chatView;
    private Button startLiveButton;
    private Button startLiveScreenButton;
    private TextView startLiveScreenTipText;
    private TextView countDownText;
    /**
     * Comes from the "livedetail" extra and is read nearly everywhere. fillPkPlayUrl dereferences
     * it on the first lines of onCreate, so the extra must be present.
     */
    private LiveRoomInfo liveDetail;
    private LiveConfig systemConfig;
    private Handler mainHandler;
    private AnchorInfo pkAnchor;
    /**
     * Set by startPk. stopPk returns early unless the anchor it is given has this user id, so quit
     * events from any other anchor are ignored.
     */
    private String pkAnchorUserId;
    private long sdkAppId;
    private long pkEndTime;
    private String pkHostName;
    private String pkRoomId;
    /**
     * savedPkUserId and savedPkAccelerateUrl are loaded from the "MY_SP" preferences in onCreate.
     * A successful login uses them to restore a PK that was in progress.
     */
    private String savedPkUserId;
    private String savedPkAccelerateUrl;
    private TextView projectNameText;
    /**
     * The project the host picked and that is waiting for the location check;
     * validateProjectLocation copies it into currentProject once the server answers.
     */
    private LiveProject selectedProject;
    /**
     * The project whose location binding is active, or the one to stop. stopProjectLocation does
     * nothing while it is null.
     */
    private LiveProject currentProject;
    private LocationEntity location;
    private LocationHelper locationHelper;
    private PopupFloatingView floatingView;
    private TextView whiteningNumText;
    private TextView beautyNumText;
    /**
     * True from createRoom onward. It becomes false when the push url is rejected or
     * stopLiveWithMessage ends the live, and togglePause, privacy mode and PK requests depend on
     * it.
     */
    private boolean isPushing;
    private Button addButton;
    private SharePopup sharePopup;
    private MoreMenuPopup moreMenu;
    private RelativeLayout rootLayout;
    private TextView rewardText;
    private ImageView redPacketImage;
    private boolean dashLineVisible;
    /**
     * Holds which album request (1001 left, 1002 top, 1003 right) started the crop, because the
     * crop result only arrives as request code 1004.
     */
    private int bannerRequestCode;
    private MLVBLiveRoom liveRoom;
    private String selfUserId;
    private String selfUserName;
    private FloatingCameraView cameraWindow;
    private ImageView floatCameraImage;
    private ImageView floatPrivateImage;
    /**
     * Holds the login retry posted to mainHandler after a failed login. Each failure replaces it
     * with a new runnable.
     */
    private Runnable retryLoginRunnable;
    private String userSig;
    LinearLayout bottomFunctionLayout;
    LinearLayout recommendLayout;
    LinearLayout beautyFunctionLayout;
    LinearLayout privateFunctionLayout;
    LinearLayout switchCameraLayout;
    LinearLayout shareLayout;
    LinearLayout moreLayout;
    RewardView rewardView;
    RewardPopup rewardPopup;
    BaseNumDialogFragment numDialogFragment;
    String shareTitle;
    String shareContent;
    TextView guideLineText;
    LiveBannerView bannerView;
    LiveAddBannerView addBannerView;
    RecommendDialog projectSelectDialog;
    private TXCloudVideoView videoView;
    private ImageView closeBeautyImage;
    private LinearLayout beautyLayout;
    String pushUrl = "";
    /**
     * Chooses between camera push (false) and screen push (true). It changes the buttons shown,
     * how pausing behaves and whether onStop pauses the pusher.
     */
    boolean isScreenLive = false;
    /**
     * Counts timer ticks since the live started. stopTimer leaves it as it is, so a home-key pause
     * followed by a resume carries on from the same count.
     */
    private int liveSeconds = 0;
    private boolean pausedByHome = false;
    /**
     * Set when the activity object is built. Start methods subtract it from the current time to
     * get prepareSeconds, which is then taken off the allowed live time.
     */
    private long createTime = System.currentTimeMillis();
    private long prepareSeconds = 0L;
    private int onlineCount = 0;
    /**
     * A base added to the displayed viewer count when inflation is on. It is taken from the server
     * statistics message.
     */
    private int countBase = 0;
    /**
     * The beauty values run from 0 to 9 through the seek bars. The intent extras "mBeautyLevel"
     * and "mWhiteningLevel" override the defaults, while ruddyLevel and beautyStyle stay fixed.
     */
    private int beautyLevel = 5;
    private int beautyStyle = 0;
    private int whiteningLevel = 5;
    private int ruddyLevel = 2;
    private boolean frontCamera = true; // startPreview opens the front camera
    /**
     * Passed to setVideoQuality with adjustBitrate and adjustResolution in startPreview before the
     * preview starts.
     */
    private int videoQuality = 3;
    private boolean adjustBitrate = true;
    private boolean adjustResolution = false;
    /**
     * Current camera zoom step. zoom keeps it between 0 and the pusher's getMaxZoom.
     */
    int zoomLevel = 0;
    /**
     * Distance between two fingers at the last pointer-down or move. The next move compares
     * against it to pick the zoom direction.
     */
    private float fingerSpacing = 1.0F;
    /**
     * Output path of the cropped image. onActivityResult sets it before starting the crop screen,
     * and uploadBanner reads it.
     */
    public String clipImagePath = "";
    /**
     * False while privacy mode is on, which means the pusher is paused by togglePrivacyMode. It
     * decides whether onResume and switchPushType resume the pusher.
     */
    private boolean pusherActive = true;
    // 1: not started, 2: living, 3: paused
    private int liveState = 1;
    /**
     * If either handlingJoinRequest or handlingPkRequest is true when an incoming PK request is
     * processed, the request is declined with a busy message.
     */
    private boolean handlingJoinRequest = false;
    private boolean handlingPkRequest = false;
    /**
     * True while a PK request is outgoing or an incoming request dialog is open. onRequestRoomPK
     * declines new requests while it is set.
     */
    private boolean pkRequestPending = false;
    private boolean isInPk = false;
    private boolean pkRequesting = false;
    /**
     * Set when the partner's video starts playing. 0 means playback never began, and stopPk then
     * reports a duration of zero minutes.
     */
    private long pkStartTime = 0L;
    /**
     * Makes the location check after the chat login run only for the first matching loginResponse.
     */
    private boolean firstLogin = true;
    /**
     * Label joined into the PK toasts, dialog texts and reject reasons.
     */
    private String linkMicName = "\u8fde\u9ea6";
    /**
     * Runs on the thread that created the activity. what 1 is a timer tick, 2 starts location, 3
     * stops the project location with a result notice, 1004 (socket open) logs in to the chat, 1005 carries a
     * LoginResponse2 and 1006 is a heartbeat.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages 2 and 3 come from the project dialog's start and stop callbacks in
            // showProjectDialog.
            if (2 == message.what) {
                SFVIPLiveActivity.this.startLocation();
            } else if (3 == message.what) {
                SFVIPLiveActivity.this.stopProjectLocation(true);
            } else {
                int what = message.what;
                // Loop index for the online-user rules further down.
                int i = 0;
                if (1 == what) {
                    // The countdown only runs in camera push and reads its value back from the
                    // text, so countDownText must hold an integer. For example, "3" becomes "2",
                    // then "1", and on the tick that reads "1" the text is hidden.
                    if (!SFVIPLiveActivity.this.isScreenLive) {
                        int countDown = Integer.parseInt(SFVIPLiveActivity.this.countDownText.getText().toString());
                        if (countDown == 1) {
                            SFVIPLiveActivity.this.countDownText.setVisibility(View.GONE);
                        } else {
                            SFVIPLiveActivity.this.countDownText.setVisibility(View.VISIBLE);
                            SFVIPLiveActivity.this.countDownText.setText("" + (countDown - 1));
                        }
                    }
                    SFVIPLiveActivity.this.liveSeconds++;
                    // The limit excludes the time spent before going live. For example, a
                    // liveTimeLeft of 7200000 ms with prepareSeconds 60 ends the live once
                    // liveSeconds reaches 7140.
                    if (SFVIPLiveActivity.this.liveSeconds
                            < Constants2.liveTimeLeft / 1000L - SFVIPLiveActivity.this.prepareSeconds) {
                        SFVIPLiveActivity.this.timeText.setText(CommonUtils.formatDuration(SFVIPLiveActivity.this.liveSeconds));
                    } else {
                        // When the allowed time is used up, a VOD build is requested for this
                        // live's zhiboid (when there is one) before the live is stopped.
                        if (SFVIPLiveActivity.this.liveDetail != null
                                && !CommonUtils.isEmpty(SFVIPLiveActivity.this.liveDetail.zhiboid)) {
                            DialogUtils.requestBuildVod(SFVIPLiveActivity.this.liveDetail.zhiboid);
                        }
                        SFVIPLiveActivity.this.stopLiveWithMessage("\u9884\u7ea6\u65f6\u95f4\u5df2\u5230,\u76f4\u64ad\u5373\u5c06\u7ed3\u675f!");
                    }
                } else if (1004 == message.what) {
                    SFVIPLiveActivity.this.chatView.sendLogin();
                } else if (1005 == message.what) {
                    // Socket messages arrive as LoginResponse2. Only code "10000" with a data type
                    // is handled as content, and everything below reads response.data.
                    LoginResponse2 response = (LoginResponse2) message.obj;
                    if ("10000".equals(response.code) && response.data != null && !CommonUtils.isEmpty(response.data.type)) {
                        if (response.data.type.equals("statisticResponse")) {
                            // Test lives (isTest other than "0") hide the online count, but the
                            // count is still parsed and its text set.
                            if ("0".equals(SFVIPLiveActivity.this.liveDetail.isTest)) {
                                SFVIPLiveActivity.this.onlineNumText.setVisibility(View.VISIBLE);
                            } else {
                                SFVIPLiveActivity.this.onlineNumText.setVisibility(View.GONE);
                            }
                            // Reads personCount from the first content entry. A non-numeric value
                            // throws NumberFormatException on the main thread.
                            SFVIPLiveActivity.this.onlineCount = Integer.parseInt(response.data.content.get(0).personCount);
                            // When isBoom is not "0", the shown count is inflated by countBase and
                            // the configured rules.
                            if (!"0".equals(SFVIPLiveActivity.this.liveDetail.isBoom)) {
                                SFVIPLiveActivity.this.countBase = Integer.parseInt(response.data.content.get(0).countBase);
                                if (SFVIPLiveActivity.this.systemConfig.onLineUserRules != null
                                        && SFVIPLiveActivity.this.systemConfig.onLineUserRules.size() > 0) {
                                    // shown count = base + real count * multiple + rule base, by the matching rule
                                    for (; i < SFVIPLiveActivity.this.systemConfig.onLineUserRules.size(); i++) {
                                        // The first rule whose range [concurrenceLow,
                                        // concurrenceUpper) contains the real count wins. For
                                        // example, with count 50, countBase 10 and a rule of low
                                        // 0, upper 100, multiple 3, base 20, the text becomes 10 +
                                        // 150 + 20 = 180 followed by the suffix.
                                        if (SFVIPLiveActivity.this.onlineCount
                                                >= Integer.parseInt(SFVIPLiveActivity.this.systemConfig.onLineUserRules.get(i).concurrenceLow)
                                                && SFVIPLiveActivity.this.onlineCount
                                                < Integer.parseInt(SFVIPLiveActivity.this.systemConfig.onLineUserRules.get(i).concurrenceUpper)) {
                                            SFVIPLiveActivity.this.onlineNumText.setText(SFVIPLiveActivity.this.countBase
                                                    + SFVIPLiveActivity.this.onlineCount
                                                    * Integer.parseInt(SFVIPLiveActivity.this.systemConfig.onLineUserRules.get(i).concurrenceMultiple)
                                                    + Integer.parseInt(SFVIPLiveActivity.this.systemConfig.onLineUserRules.get(i).concurrenceBase)
                                                    + "\u4eba");
                                            return;
                                        }
                                    }
                                    // No rule covered the count, so the text keeps its previous
                                    // value.
                                    return;
                                }
                                // No rules are configured, so the raw count is shown with the
                                // suffix.
                                SFVIPLiveActivity.this.onlineNumText.setText(SFVIPLiveActivity.this.onlineCount + "\u4eba");
                            } else {
                                SFVIPLiveActivity.this.onlineNumText.setText(SFVIPLiveActivity.this.onlineCount + "\u4eba");
                            }
                        } else if (response.data.type.equals("stickerResponse")) {
                            if (SFVIPLiveActivity.this.bannerView != null) {
                                // A sticker pushed over the socket is copied field by field from
                                // the first content entry into a StickerInfo for the banner view.
                                StickerInfo sticker = new StickerInfo();
                                sticker.stickerMode = response.data.content.get(0).stickerMode;
                                sticker.stickerPictureUrl = response.data.content.get(0).stickerPictureUrl;
                                sticker.stickerAction = response.data.content.get(0).stickerAction;
                                sticker.id = response.data.content.get(0).stickerID;
                                SFVIPLiveActivity.this.bannerView.updateSticker(sticker);
                            }
                        } else {
                            // Every other message type goes to the chat view first, and only then
                            // is it checked for the first login.
                            SFVIPLiveActivity.this.chatView.onSocketMessage(response);
                            // The first loginResponse for the logged-in user that carries a token
                            // triggers the location check, and firstLogin stops it from running
                            // again on later logins.
                            if (SFVIPLiveActivity.this.firstLogin && response.data.type.equals("loginResponse")
                                    && response.userId.equals(Constants2.loginUserId) && !CommonUtils.isEmpty(response.data.token)) {
                                SFVIPLiveActivity.this.firstLogin = false;
                                // isFixed "1" marks a live that must prove its location. That
                                // needs ACCESS_FINE_LOCATION, a LocationHelper and a project taken
                                // from projectJson.
                                if ("1".equals(SFVIPLiveActivity.this.liveDetail.isFixed)) {
                                    if (ContextCompat.checkSelfPermission(SFVIPLiveActivity.this,
                                            "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                        SFVIPLiveActivity.this.initLocation();
                                        if (!CommonUtils.isEmpty(SFVIPLiveActivity.this.liveDetail.projectJson)) {
                                            SFVIPLiveActivity.this.selectedProject = new Gson()
                                                    .fromJson(SFVIPLiveActivity.this.liveDetail.projectJson, LiveProject.class);
                                            // Location tracking starts only for a parsed project
                                            // that has both a projName and a newCode; otherwise
                                            // the helper is created and left idle.
                                            if (SFVIPLiveActivity.this.selectedProject != null
                                                    && !CommonUtils.isEmpty(SFVIPLiveActivity.this.selectedProject.projName)
                                                    && !CommonUtils.isEmpty(SFVIPLiveActivity.this.selectedProject.newCode)) {
                                                SFVIPLiveActivity.this.startLocation();
                                            }
                                        }
                                    } else {
                                        ToastUtils.showToast(SFVIPLiveActivity.this.mContext,
                                                "\u65e0\u6cd5\u83b7\u53d6\u4f4d\u7f6e\uff0c\u5b9e\u666f\u76f4\u64ad\u8ba4\u8bc1\u5931\u8d25");
                                    }
                                }
                            }
                        }
                    } else if ("10005".equals(response.code)) {
                        // Code "10005" ends the live with a message and also drops any queued 1006
                        // heartbeat.
                        SFVIPLiveActivity.this.stopLiveWithMessage("\u60a8\u5df2\u5728\u5176\u4ed6\u624b\u673a\u767b\u5f55,\u5982\u975e\u672c\u4eba\u64cd\u4f5c\u8bf7\u91cd\u65b0\u53d1\u8d77!");
                        SFVIPLiveActivity.this.uiHandler.removeMessages(1006);
                    } else {
                        // Any other code drops the queued 1006 heartbeat only.
                        SFVIPLiveActivity.this.uiHandler.removeMessages(1006);
                    }
                } else if (1006 == message.what) {
                    SFVIPLiveActivity.this.chatView.sendHeart();
                }
            }
        }
    };
    private int reconnectCount = 0;
    private String hostAvatar = "avatar";
    /**
     * A single listener serves every clickable view on the screen, the share popup's buttons and
     * the floating window's popup, and it branches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.ll_funcition_more == view.getId()) {
                // initData already builds moreMenu, so this lazy creation only runs when the menu
                // is missing.
                if (SFVIPLiveActivity.this.moreMenu == null) {
                    SFVIPLiveActivity.this.moreMenu = new MoreMenuPopup(SFVIPLiveActivity.this,
                            !CommonUtils.isEmpty(SFVIPLiveActivity.this.liveDetail.wapRedPacket), false, Constants2.isZhuBoOrAdmin);
                    SFVIPLiveActivity.this.moreMenu.setNeedAdjustForNavBar(true);
                    SFVIPLiveActivity.this.moreMenu.setMoreMenuListener(SFVIPLiveActivity.this);
                }
                if (!SFVIPLiveActivity.this.moreMenu.isShowing()) {
                    // Popups open at the bottom of the root.
                    SFVIPLiveActivity.this.moreMenu.showAtLocation(SFVIPLiveActivity.this.rootLayout, Gravity.BOTTOM, 0, 0);
                }
            } else if (R.id.ll_funcition1 == view.getId()) {
                SFVIPLiveActivity.this.showProjectDialog();
            } else if (R.id.tv_reward == view.getId()) {
                if (SFVIPLiveActivity.this.rewardPopup == null) {
                    SFVIPLiveActivity.this.rewardPopup = new RewardPopup(SFVIPLiveActivity.this);
                }
                // The same RewardPopup instance serves both the reward text (type 1) and the
                // red-packet icon (type 2), and setType switches it before it is shown.
                SFVIPLiveActivity.this.rewardPopup.setType(1);
                if (!SFVIPLiveActivity.this.rewardPopup.isShowing()) {
                    SFVIPLiveActivity.this.rewardPopup.showAtLocation(SFVIPLiveActivity.this.rootLayout, Gravity.BOTTOM, 0, 0);
                }
            } else if (R.id.iv_redpacket == view.getId()) {
                if (SFVIPLiveActivity.this.rewardPopup == null) {
                    SFVIPLiveActivity.this.rewardPopup = new RewardPopup(SFVIPLiveActivity.this);
                }
                SFVIPLiveActivity.this.rewardPopup.setType(2);
                if (!SFVIPLiveActivity.this.rewardPopup.isShowing()) {
                    SFVIPLiveActivity.this.rewardPopup.showAtLocation(SFVIPLiveActivity.this.rootLayout, Gravity.BOTTOM, 0, 0);
                }
            } else if (R.id.ll_funcition4 == view.getId()) {
                SFVIPLiveActivity.this.shareTitle = "\u6211\u6b63\u5728\u76f4\u64ad\u4e2d\uff0c\u8d76\u7d27\u89c2\u770b\u6211\u7684\u76f4\u64ad\u5427";
                SFVIPLiveActivity.this.shareContent = SFVIPLiveActivity.this.hostNameText.getText().toString() + "\u6b63\u5728\u76f4\u64ad"
                        + SFVIPLiveActivity.this.liveDetail.channelname + "\uff0c\u8d76\u7d27\u56f4\u89c2\u5427";
                // When the host app has registered a callback with LiveManager, sharing is handed
                // to it. Otherwise a SharePopup is built with this listener, so its buttons come
                // back here as btn_cancel, iv_pyquan and iv_wxhy.
                if (LiveManager.getInstance().getCallback() != null) {
                    ShareInfo shareInfo = CommonUtils.buildShareInfo(SFVIPLiveActivity.this.shareTitle,
                            SFVIPLiveActivity.this.shareContent, SFVIPLiveActivity.this.liveDetail.liveurl,
                            SFVIPLiveActivity.this.liveDetail, "zbsdk^room_app");
                    LiveManager.getInstance().getCallback().share(SFVIPLiveActivity.this, SFVIPLiveActivity.this.rootLayout, shareInfo);
                } else {
                    if (SFVIPLiveActivity.this.sharePopup == null) {
                        SFVIPLiveActivity.this.sharePopup = new SharePopup(SFVIPLiveActivity.this,
                                SFVIPLiveActivity.this.clickListener);
                        SFVIPLiveActivity.this.sharePopup.setAdjustForNavBar(true);
                    }
                    if (!SFVIPLiveActivity.this.sharePopup.isShowing()) {
                        SFVIPLiveActivity.this.sharePopup.showAtLocation(SFVIPLiveActivity.this.rootLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            } else if (R.id.btn_cancel == view.getId()) {
                // These share-popup ids only arrive from the popup, so sharePopup already exists
                // when they are handled.
                SFVIPLiveActivity.this.sharePopup.dismiss();
            } else if (R.id.btn_return == view.getId()) {
                // The application context has no task of its own, so the intent carries
                // FLAG_ACTIVITY_NEW_TASK to bring this screen forward.
                Toast.makeText(SFVIPLiveActivity.this.getApplicationContext(), "\u8fd4\u56de\u4e3b\u754c\u9762", Toast.LENGTH_SHORT)
                        .show();
                Intent intent = new Intent(SFVIPLiveActivity.this.getApplicationContext(), SFVIPLiveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Request code 0 and flags 0 are passed to PendingIntent.getActivity. A send
                    // failure is only printed.
                    PendingIntent.getActivity(SFVIPLiveActivity.this.getApplicationContext(), 0, intent, 0).send();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (R.id.iv_pyquan == view.getId()) {
                SFVIPLiveActivity.this.sharePopup.dismiss();
            } else if (R.id.iv_wxhy == view.getId()) {
                SFVIPLiveActivity.this.sharePopup.dismiss();
            } else if (R.id.btn_add == view.getId()) {
                // The bottom bar is hidden while the number dialog is open, and the dialog's
                // onDismissed callback or a successful submit shows it again.
                SFVIPLiveActivity.this.bottomFunctionLayout.setVisibility(View.GONE);
                SFVIPLiveActivity.this.showAddPersonDialog();
                SFVIPLiveActivity.this.closeBeautyImage.setVisibility(View.VISIBLE);
            } else if (R.id.ll_funcition2 == view.getId()) {
                SFVIPLiveActivity.this.bottomFunctionLayout.setVisibility(View.GONE);
                // Opens the beauty panel only when it is hidden, so a second click does nothing.
                // iv_closebeauty or a tap on the chat list closes it.
                if (SFVIPLiveActivity.this.beautyLayout.getVisibility() == View.GONE) {
                    SFVIPLiveActivity.this.beautyLayout.setVisibility(View.VISIBLE);
                    SFVIPLiveActivity.this.closeBeautyImage.setVisibility(View.VISIBLE);
                }
            } else if (R.id.ll_funcition3 == view.getId()) {
                // The flag is flipped first, and the new side is passed with the mirror choice
                // taken from liveDetail.isMirrorMode being "1".
                SFVIPLiveActivity.this.frontCamera = !SFVIPLiveActivity.this.frontCamera;
                SFVIPLiveActivity.this.liveRoom.switchCamera(SFVIPLiveActivity.this.frontCamera,
                        "1".equals(SFVIPLiveActivity.this.liveDetail.isMirrorMode));
            } else if (R.id.iv_closebeauty == view.getId()) {
                if (SFVIPLiveActivity.this.beautyLayout.getVisibility() == View.VISIBLE) {
                    SFVIPLiveActivity.this.bottomFunctionLayout.setVisibility(View.VISIBLE);
                    SFVIPLiveActivity.this.beautyLayout.setVisibility(View.GONE);
                    SFVIPLiveActivity.this.closeBeautyImage.setVisibility(View.GONE);
                }
            } else if (R.id.iv_closed == view.getId()) {
                DialogUtils.showLiveExitDialog(SFVIPLiveActivity.this.mContext, SFVIPLiveActivity.this);
            } else if (R.id.btn_startlive == view.getId()) {
                // These steps match startLive. The handler is given to the chat view before
                // createRoom so socket messages reach uiHandler, and prepareSeconds is measured
                // before the timer starts.
                SFVIPLiveActivity.this.isScreenLive = false;
                SFVIPLiveActivity.this.chatView.setHandler(SFVIPLiveActivity.this.uiHandler);
                SFVIPLiveActivity.this.prepareSeconds = (System.currentTimeMillis() - SFVIPLiveActivity.this.createTime) / 1000L;
                SFVIPLiveActivity.this.createRoom();
                SFVIPLiveActivity.this.startTimer();
                SFVIPLiveActivity.this.startLiveButton.setVisibility(View.GONE);
                SFVIPLiveActivity.this.startLiveScreenButton.setVisibility(View.GONE);
                SFVIPLiveActivity.this.startLiveScreenTipText.setVisibility(View.GONE);
                // Constants2.isLiving is static and gates the menu actions and the home-key pause.
                // onDestroy resets it.
                Constants2.isLiving = true;
                SFVIPLiveActivity.this.addButton.setEnabled(true);
            } else if (R.id.btn_startlivescreen == view.getId()) {
                // When the screen-push permission check fails, nothing starts here.
                // onActivityResult with request 11001 is the other way into startScreenLive.
                if (!CommonUtils.checkScreenLivePermission(SFVIPLiveActivity.this)) {
                    return;
                }
                SFVIPLiveActivity.this.startScreenLive();
            } else if (R.id.iv_addleft == view.getId()) {
                // The three album slots use request codes 1001 (left), 1002 (top) and 1003
                // (right). If storage permission is still missing, onRequestPermissionsResult
                // opens the album with the same code.
                if (PermissionUtils.checkPermissions(SFVIPLiveActivity.this.mContext,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 1001)) {
                    PermissionUtils.openAlbum(SFVIPLiveActivity.this.mContext, 1001);
                }
            } else if (R.id.iv_addtop == view.getId()) {
                if (PermissionUtils.checkPermissions(SFVIPLiveActivity.this.mContext,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 1002)) {
                    PermissionUtils.openAlbum(SFVIPLiveActivity.this.mContext, 1002);
                }
            } else if (R.id.iv_addright == view.getId()) {
                if (PermissionUtils.checkPermissions(SFVIPLiveActivity.this.mContext,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 1003)) {
                    PermissionUtils.openAlbum(SFVIPLiveActivity.this.mContext, 1003);
                }
            } else if (R.id.rl_addbannertop == view.getId()) {
                // Hides the add-banner panel that onBannerClick shows.
                if (SFVIPLiveActivity.this.addBannerView != null) {
                    SFVIPLiveActivity.this.addBannerView.setVisibility(View.GONE);
                }
            } else if (R.id.iv_topdel == view.getId()) {
                // Deletes are sent with the mode only; submitSticker fills in the id from the
                // banner view.
                SFVIPLiveActivity.this.deleteSticker("top");
            } else if (R.id.iv_leftdel == view.getId()) {
                SFVIPLiveActivity.this.deleteSticker("left");
            } else if (R.id.iv_rightdel == view.getId()) {
                SFVIPLiveActivity.this.deleteSticker("right");
            } else if (R.id.btn_camera != view.getId()) {
                if (R.id.btn_private == view.getId()) {
                    // The floating popup's private button toggles privacy in any state. The
                    // bottom-bar entry below does so only while pushing and live (state 2).
                    SFVIPLiveActivity.this.togglePrivacyMode();
                } else if (R.id.iv_pause == view.getId()) {
                    SFVIPLiveActivity.this.togglePause();
                } else if (R.id.ll_funcition21 == view.getId() && SFVIPLiveActivity.this.isPushing
                        && SFVIPLiveActivity.this.liveState == 2) {
                    SFVIPLiveActivity.this.togglePrivacyMode();
                }
            }
        }
    };
    // pauses the live when the home key sends the app to the background
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends this broadcast with a "reason" extra. Only "homekey" acts, and
            // "recentapps" is logged.
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // The pause applies once per trip to the background, only while live and only
                    // for camera push; screen push keeps running. onResume clears pausedByHome and
                    // restarts the timer.
                    if (reason.equals("homekey") && !SFVIPLiveActivity.this.pausedByHome && Constants2.isLiving
                            && !SFVIPLiveActivity.this.isScreenLive) {
                        SFVIPLiveActivity.this.pausedByHome = true;
                        SFVIPLiveActivity.this.stopTimer();
                        ChatMessage2 chatMessage = new ChatMessage2();
                        chatMessage.setMsgType(105);
                        chatMessage.setChatMsg("\u76f4\u64ad\u6d88\u606f: \u76f4\u64ad\u6682\u505c");
                        SFVIPLiveActivity.this.uiHandler.sendMessage(SFVIPLiveActivity.this.uiHandler.obtainMessage(1001, chatMessage));
                        Logger.info("SFVIPLiveActivity", "home\u952e\u8fdb\u5165\u540e\u53f0");
                    } else if (reason.equals("recentapps")) {
                        Logger.debug("SFVIPLiveActivity", "\u957f\u6309home\u952e");
                    }
                }
            }
        }
    };
    /**
     * The upload progress dialog. uploadBanner dismisses any earlier one before showing a new one.
     */
    private Dialog loadingDialog = null;

    @Override
    public MLVBLiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public String getSelfUserID() {
        return selfUserId;
    }

    @Override
    public String getSelfUserName() {
        return selfUserName;
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle bundle) {
        handleRoomError("\u76f4\u64ad\u95f4\u9519\u8bef", errCode, errMsg);
    }

    /**
     * Leaves the room, stops the timer and shows errorInfo in a dialog that finishes the activity.
     * createRoom failures use the same path.
     */
    private void handleRoomError(String title, int errorCode, String errorInfo) {
        getLiveRoom().exitRoom(null);
        stopTimer();
        DialogUtils.showMessageAndFinish(this, errorInfo);
    }

    @Override
    public void onRoomDestroy(String roomID) {
        getLiveRoom().exitRoom(null);
        stopTimer();
    }

    @Override
    public void onAnchorEnter(AnchorInfo info) {
        // While a PK is active, any anchor who enters is kicked out of the join.
        if (info != null && info.userID != null) {
            if (isInPk) {
                getLiveRoom().kickoutJoinAnchor(info.userID);
            }
        }
    }

    public void refreshPkFragment() {
        // Refreshes the PK request fragment in non-show mode with the current live detail.
        HanddlePKRequestManager.handlerPkFragment(mContext, false, this, liveDetail);
    }

    @Override
    public void onHostResolved(String pkRoomId, String pkHostName) {
        requestPk(pkRoomId);
        this.pkHostName = pkHostName;
        this.pkRoomId = pkRoomId;
    }

    @Override
    public void onRedPacketClick() {
        // The red packet needs a live in progress; otherwise a toast asks the host to start first.
        if (Constants2.isLiving) {
            LiveNodeHelper.showTipDialog(this, liveDetail.wapRedPacket);
        } else {
            showToast("\u8bf7\u5148\u5f00\u59cb\u76f4\u64ad");
        }
    }

    @Override
    public void onPkClick() {
        if (isInPk) {
            showQuitPkDialog();
        } else if (liveState == 3) {
            showToast("\u8bf7\u5148\u5f00\u59cb\u76f4\u64ad\u518d\u8fde\u9ea6");
        } else if (Constants2.isLiving) {
            HanddlePKRequestManager.handlerPkFragment(mContext, true, this, liveDetail);
        } else {
            showToast("\u8bf7\u5148\u5f00\u59cb\u76f4\u64ad");
        }
    }

    @Override
    public void onChangeTypeClick() {
        if (Constants2.isLiving) {
            // Switching the push type needs an active push that is not paused.
            if (isPushing && liveState != 3) {
                switchPushType();
            }
        } else {
            showToast("\u8bf7\u5148\u5f00\u59cb\u76f4\u64ad");
        }
    }

    @Override
    public void onBannerClick() {
        if (Constants2.isLiving) {
            if (addBannerView != null) {
                addBannerView.setVisibility(View.VISIBLE);
            }
        } else {
            showToast("\u8bf7\u5148\u5f00\u59cb\u76f4\u64ad");
        }
    }

    @Override
    public void onGuidelineClick(TextView view) {
        // Turning the guide lines on needs the banner view, and the flag only changes when it
        // exists. Turning them off reads bannerView directly.
        if (!dashLineVisible) {
            view.setText("\u5173\u95ed\u8f85\u52a9\u7ebf");
            if (bannerView != null) {
                bannerView.setDashLineVisible(true);
                dashLineVisible = true;
            }
        } else {
            view.setText("\u5f00\u542f\u8f85\u52a9\u7ebf");
            bannerView.setDashLineVisible(false);
            dashLineVisible = false;
        }
    }

    @Override
    public void onSuspend() {
        finish();
    }

    @Override
    public void onStop2() {
        endLive();
    }

    @Override
    public void onRequestRoomPK(AnchorInfo anchorInfo) {
        if (isPushing && !isScreenLive && liveState != 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setTitle("\u63d0\u793a")
                    .setMessage(anchorInfo.userName + "\u5411\u60a8\u53d1\u8d77\u8fde\u9ea6\u8bf7\u6c42")
                    .setPositiveButton("\u63a5\u53d7", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    // Accepting records the anchor before startPk, so stopPk can later match and
                    // stop it.
                    SFVIPLiveActivity.this.pkAnchor = anchorInfo;
                    SFVIPLiveActivity.this.getLiveRoom().responseRoomPK(anchorInfo.userID, true, "");
                    SFVIPLiveActivity.this.startPk(anchorInfo);
                }
            }).setNegativeButton("\u62d2\u7edd", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    SFVIPLiveActivity.this.getLiveRoom()
                            .responseRoomPK(anchorInfo.userID, false,
                            "\u5bf9\u65b9\u62d2\u7edd\u4e86\u60a8\u7684" + SFVIPLiveActivity.this.linkMicName + "\u8bf7\u6c42");
                    // Rejecting clears pendingness so the next request can be shown.
                    SFVIPLiveActivity.this.pkRequestPending = false;
                }
            });
            // The busy checks and the dialog run on the main thread through mainHandler, because
            // this SDK callback may arrive on another thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!SFVIPLiveActivity.this.handlingJoinRequest && !SFVIPLiveActivity.this.handlingPkRequest) {
                        // A pending request, an active PK or an outgoing request makes the new
                        // request get declined with a busy reply.
                        if (SFVIPLiveActivity.this.pkRequestPending || SFVIPLiveActivity.this.isInPk
                                || SFVIPLiveActivity.this.pkRequesting) {
                            SFVIPLiveActivity.this.getLiveRoom()
                                    .responseRoomPK(anchorInfo.userID, false, "\u4e3b\u64ad\u6b63\u5fd9\uff0c\u8bf7\u7a0d\u540e");
                            return;
                        }
                        AlertDialog dialog = builder.create();
                        // The dialog cannot be cancelled by back or an outside tap, so it ends
                        // only through a button or the timeout.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        SFVIPLiveActivity.this.pkRequestPending = true;
                        // the request dialog closes itself after one minute
                        SFVIPLiveActivity.this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After 60 seconds the dialog is dismissed and pendingness is
                                // cleared, even if a button was already pressed.
                                dialog.dismiss();
                                SFVIPLiveActivity.this.pkRequestPending = false;
                            }
                        }, 60000L);
                        return;
                    }
                    // Reached when handlingJoinRequest or handlingPkRequest is set, and replies
                    // with a different busy message.
                    SFVIPLiveActivity.this.getLiveRoom()
                            .responseRoomPK(anchorInfo.userID, false,
                            "\u8bf7\u7a0d\u540e\uff0c\u4e3b\u64ad\u6b63\u5728\u5904\u7406\u5176\u5b83\u4eba\u7684\u8fde\u9ea6\u8bf7\u6c42");
                }
            });
        }
    }

    @Override
    public void onRequestRoomPKState(AnchorInfo info) {
        // The partner asks whether a PK is running, and the answer is whether the PK video frame
        // is currently visible.
        if (((FrameLayout) findViewById(R.id.frame_layout_push_pk)).getVisibility() == View.VISIBLE) {
            getLiveRoom().responseRoomPKState(info.userID, true, "pk\u72b6\u6001\u4e2d");
            Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c\u8fd4\u56de\u4fe1\u606f", "PK\u72b6\u6001\u4e2d");
        } else {
            getLiveRoom().responseRoomPKState(info.userID, false, "\u666e\u901a\u76f4\u64ad\u4e2d");
            Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c\u8fd4\u56de\u4fe1\u606f",
                    "\u666e\u901a\u76f4\u64ad\u4e2d");
        }
    }

    @Override
    public void onQuitRoomPK(AnchorInfo info) {
        stopPk(false, info);
        LivePkUtils.INSTANCE.deleteLivePkInfo(liveDetail.zhiboid);
    }

    private void requestPk(String roomId) {
        // Both flags are set before the request goes out. Every callback clears pkRequestPending
        // again, and every outcome clears pkRequesting, either directly or through startPk.
        pkRequestPending = true;
        showToast(linkMicName + "\u8bf7\u6c42\u5df2\u53d1\u51fa\uff0c\u7b49\u5f85\u5bf9\u65b9\u63a5\u53d7......");
        pkRequesting = true;
        getLiveRoom().requestRoomPK(roomId, new IMLVBLiveRoomListener.RequestRoomPKCallback() {
            @Override
            public void onAccept(AnchorInfo info) {
                SFVIPLiveActivity.this.pkAnchor = info;
                SFVIPLiveActivity.this.pkRequestPending = false;
                SFVIPLiveActivity.this.moreMenu.setPkEnabled(true);
                if (SFVIPLiveActivity.this.mContext != null) {
                    Toast.makeText(SFVIPLiveActivity.this,
                            "\u5df2\u4e0e\u4e3b\u64ad" + SFVIPLiveActivity.this.pkHostName + "\u6210\u529f\u8fde\u9ea6", Toast.LENGTH_SHORT)
                            .show();
                }
                HanddlePKRequestManager.hideFragment(SFVIPLiveActivity.this.mContext);
                SFVIPLiveActivity.this.startPk(info);
                // After a successful start, the PK record is saved under the live's zhiboid with
                // the partner's stream id taken from its accelerate url.
                LivePkUtils.INSTANCE.addLivePkInfo(SFVIPLiveActivity.this.liveDetail.zhiboid,
                        SFVIPLiveActivity.this.liveRoom.getStreamIDByStreamUrl(SFVIPLiveActivity.this.pkAnchor.accelerateURL));
            }

            @Override
            public void onReject(String reason) {
                handleFailure(reason);
                SFVIPLiveActivity.this.pkRequesting = false;
                HanddlePKRequestManager.setPKFragmentUI();
            }

            @Override
            public void onTimeOut() {
                handleFailure("\u5bf9\u65b9\u672a\u63a5\u53d7\u60a8\u7684\u8fde\u9ea6\u7533\u8bf7");
                SFVIPLiveActivity.this.pkRequesting = false;
                HanddlePKRequestManager.setPKFragmentUI();
            }

            @Override
            public void onError(int errCode, String errInfo) {
                handleFailure(errInfo);
                SFVIPLiveActivity.this.pkRequesting = false;
                HanddlePKRequestManager.setPKFragmentUI();
            }

            // Shared by reject, timeout and error. A reason that contains "20003" is mapped to its
            // own toast, and any other reason is shown as it is.
            private void handleFailure(String reason) {
                SFVIPLiveActivity.this.pkRequestPending = false;
                SFVIPLiveActivity.this.moreMenu.setPkEnabled(true);
                if (SFVIPLiveActivity.this.mContext != null) {
                    if (reason.contains("20003")) {
                        SFVIPLiveActivity.this.showToast("\u672a\u627e\u5230\u8be5\u7528\u6237");
                    } else {
                        SFVIPLiveActivity.this.showToast(reason);
                    }
                }
            }
        });
    }

    /**
     * Enters PK mode: updates the menu and the fragment, sets the flags, stores and persists the
     * partner, and shrinks the local view. Then the partner's stream plays in video_view_pk behind
     * a loading cover.
     */
    private void startPk(AnchorInfo anchor) {
        HanddlePKRequestManager.setPKFragmentUI();
        refreshPkFragment();
        moreMenu.setChangeTypeHidden(true);
        pkRequestPending = false;
        isInPk = true;
        pkRequesting = false;
        pkAnchorUserId = anchor.userID;
        savePkAnchor(anchor, 0);
        moreMenu.setPkEnabled(true);
        moreMenu.setPkIconBackground(R.drawable.zb_pk_start);
        resizePushLayout(false);
        showPkLoading(true);
        TXCloudVideoView view = (TXCloudVideoView) findViewById(R.id.video_view_pk);
        view.setLogMargin(12.0F, 12.0F, 35.0F, 12.0F);
        getLiveRoom().startRemoteView(anchor, view, new IMLVBLiveRoomListener.PlayCallback() {
            @Override
            public void onBegin() {
                // The PK duration is measured from the moment the partner's video actually starts.
                SFVIPLiveActivity.this.pkStartTime = System.currentTimeMillis();
                SFVIPLiveActivity.this.showPkLoading(false);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                // A playback error ends the PK and also calls quitRoomPK.
                SFVIPLiveActivity.this.stopPk(true, anchor);
            }

            @Override
            public void onEvent(int event, Bundle bundle) {
                Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c", event + bundle.toString());
                // Counts player events whose EVT_MSG contains the reconnect marker text.
                if (bundle.get("EVT_MSG").toString().contains("\u7f51\u7edc\u91cd\u8fde")) {
                    SFVIPLiveActivity.this.reconnectCount++;
                    // on the second reconnect, check after a delay whether the PK is still running
                    if (SFVIPLiveActivity.this.reconnectCount == 2) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c",
                                        "\u5ef6\u65f6\u83b7\u53d6PK\u72b6\u6001");
                                // Ten seconds later the PK state of pkRoomId is queried. Accept
                                // keeps the PK; reject, timeout or error stop it if a partner is
                                // still recorded.
                                SFVIPLiveActivity.this.getLiveRoom()
                                        .requestRoomPKState(SFVIPLiveActivity.this.pkRoomId,
                                        new IMLVBLiveRoomListener.RequestRoomPKCallback() {
                                    @Override
                                    public void onAccept(AnchorInfo info) {
                                        Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c",
                                                "PK\u72b6\u6001\u4e2d");
                                        SFVIPLiveActivity.this.reconnectCount = 0;
                                    }

                                    @Override
                                    public void onReject(String reason) {
                                        Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c",
                                                "\u666e\u901a\u76f4\u64ad\u4e2d");
                                        if (SFVIPLiveActivity.this.pkAnchor != null) {
                                            SFVIPLiveActivity.this.stopPk(true, SFVIPLiveActivity.this.pkAnchor);
                                            SFVIPLiveActivity.this.reconnectCount = 0;
                                        }
                                    }

                                    @Override
                                    public void onTimeOut() {
                                        Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c", "\u8d85\u65f6");
                                        if (SFVIPLiveActivity.this.pkAnchor != null) {
                                            SFVIPLiveActivity.this.stopPk(true, SFVIPLiveActivity.this.pkAnchor);
                                            SFVIPLiveActivity.this.reconnectCount = 0;
                                        }
                                    }

                                    @Override
                                    public void onError(int errCode, String errInfo) {
                                        Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c", "\u9519\u8bef");
                                        if (SFVIPLiveActivity.this.pkAnchor != null) {
                                            SFVIPLiveActivity.this.stopPk(true, SFVIPLiveActivity.this.pkAnchor);
                                            SFVIPLiveActivity.this.reconnectCount = 0;
                                        }
                                    }
                                });
                            }
                        }, 10000L);
                    }
                }
            }
        });
        // Tells the chat channel which stream the partner pushes, using the id taken from its
        // accelerate url.
        chatView.sendLiveInfo(getLiveRoom().getStreamIDByStreamUrl(anchor.accelerateURL));
    }

    // stores (type 0) or clears the PK partner so the PK state can be restored after a new login
    private void savePkAnchor(AnchorInfo info, int type) {
        // Writes to the "MY_SP" preferences and commits synchronously. Any type other than 0
        // writes empty strings, which loadPkAnchor reads back as no saved PK.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("MY_SP", Context.MODE_APPEND).edit();
        if (type == 0) {
            editor.putString("userID", info.userID);
            editor.putString("accelerateURL", info.accelerateURL);
            Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c\u5b58\u5165", "\u5b58\u5165\u6210\u529f");
        } else {
            editor.putString("userID", "");
            editor.putString("accelerateURL", "");
            Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c\u5220\u9664", "\u5220\u9664\u6210\u529f");
        }
        editor.commit();
    }

    private void loadPkAnchor(LiveRoomInfo detail) {
        // Missing keys read as empty strings, which the login success check treats as no PK to
        // restore.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MY_SP", Context.MODE_APPEND);
        savedPkUserId = sharedPreferences.getString("userID", "");
        savedPkAccelerateUrl = sharedPreferences.getString("accelerateURL", "");
    }

    private void stopPk(boolean quitRoomPk, AnchorInfo anchor) {
        // Events for anchors other than the current partner are ignored, so the PK state only ends
        // for the right user.
        if (!pkAnchorUserId.equals(anchor.userID)) {
            return;
        }
        moreMenu.setChangeTypeHidden(false);
        pkRequestPending = false;
        isInPk = false;
        pkRequesting = false;
        moreMenu.setPkEnabled(true);
        moreMenu.setPkIconBackground(R.drawable.zb_pk_stop);
        resizePushLayout(true);
        showPkLoading(false);
        getLiveRoom().stopRemoteView(anchor);
        chatView.sendStopBanner();
        pkEndTime = System.currentTimeMillis();
        // Whole minutes by integer division. For example, 150000 ms gives 2 minutes, and 45000 ms
        // gives 0, so the seconds branch shows 45.
        long minutes = (pkEndTime - pkStartTime) / 60000L;
        if (pkStartTime == 0L) {
            showToast(linkMicName + "\u7ed3\u675f\uff0c\u672c\u6b21" + linkMicName + "\u65f6\u95f40\u5206\u949f");
        } else if (minutes != 0L) {
            showToast(linkMicName + "\u7ed3\u675f\uff0c\u672c\u6b21" + linkMicName + "\u65f6\u95f4" + minutes + "\u5206\u949f");
        } else {
            long seconds = (pkEndTime - pkStartTime) / 1000L;
            showToast(linkMicName + "\u7ed3\u675f\uff0c\u672c\u6b21" + linkMicName + "\u65f6\u95f4" + seconds + "\u79d2");
        }
        pkStartTime = 0L;
        // Only a stop started on this side tells the server. The saved partner is cleared only
        // once quitRoomPK succeeds.
        if (quitRoomPk) {
            getLiveRoom().quitRoomPK(new IMLVBLiveRoomListener.QuitRoomPKCallback() {
                @Override
                public void onSuccess() {
                    SFVIPLiveActivity.this.savePkAnchor(anchor, 1);
                }

                @Override
                public void onError(int errCode, String errInfo) {}
            });
        }
        pkAnchor = null;
    }

    /**
     * Switches between full-screen push and the split PK layout. In split mode, a quarter of the
     * root height goes above and below; for example, a root of 1600 px gives 400 px margins.
     */
    private void resizePushLayout(boolean fullScreen) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_layout_push);
        FrameLayout pkLayout = (FrameLayout) findViewById(R.id.frame_layout_push_pk);
        TXCloudVideoView view = (TXCloudVideoView) findViewById(R.id.video_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        int margin = rootLayout.getHeight() / 4;
        if (fullScreen) {
            pkLayout.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(layoutParams);
        } else {
            pkLayout.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, margin, 0, margin);
            pkLayout.setLayoutParams(layoutParams);
            layout.setLayoutParams(layoutParams);
        }
        layout.setLayoutParams(layoutParams);
    }

    private void showPkLoading(boolean show) {
        // Shows or hides both the loading background and the logo image over the PK view.
        FrameLayout layout = (FrameLayout) findViewById(R.id.loading_background_pk);
        ImageView view = (ImageView) findViewById(R.id.loading_imageview_pk);
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setImageResource(R.drawable.zb_live_logo);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen lights up and stays on while hosting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.setFullScreen(this);
        // fillPkPlayUrl runs right after reading the detail so that the PK play url is complete
        // before initData passes it to setRtmpUrl.
        liveDetail = (LiveRoomInfo) getIntent().getSerializableExtra("livedetail");
        fillPkPlayUrl(liveDetail);
        userSig = getIntent().getStringExtra("usersign");
        systemConfig = (LiveConfig) getIntent().getSerializableExtra("systemconfig");
        // The app id defaults to 0 when the "appid" extra is missing, and login sends it as
        // sdkAppID.
        sdkAppId = getIntent().getLongExtra("appid", 0L);
        initLayout(R.layout.zb_activity_vip_sflive, 0);
        // The live room is a shared instance, and setting this activity as its listener routes
        // room events to the callbacks below.
        liveRoom = MLVBLiveRoom.sharedInstance(getApplicationContext());
        liveRoom.setListener(this);
        // The saved PK partner is loaded before login so the login success callback can restore
        // it.
        loadPkAnchor(liveDetail);
        mainHandler = new Handler();
        // Order in onCreate: views exist before initData fills them. initData sets pushUrl and
        // Constants2.streamId before startPreview checks the url and loadStickers queries by stream
        // id. initData also builds moreMenu before any createRoom.
        login();
        initViews();
        initData();
        initListeners();
        startPreview();
        loadStickers();
        // With the "isliveimmediately" extra set to "1" and a valid rtmp url, the live starts
        // without the button; this is the same url check as startPreview.
        if ("1".equals(getIntent().getStringExtra("isliveimmediately"))
                && !TextUtils.isEmpty(pushUrl) && pushUrl.trim().toLowerCase().startsWith("rtmp://")) {
            startLive();
        }
    }

    /**
     * Starts a camera live with the same steps as the start button: the chat handler,
     * prepareSeconds, createRoom, the timer, hiding the start buttons, the static live flag and
     * enabling the add button.
     */
    public void startLive() {
        isScreenLive = false;
        chatView.setHandler(uiHandler);
        prepareSeconds = (System.currentTimeMillis() - createTime) / 1000L;
        createRoom();
        startTimer();
        startLiveButton.setVisibility(View.GONE);
        startLiveScreenButton.setVisibility(View.GONE);
        startLiveScreenTipText.setVisibility(View.GONE);
        Constants2.isLiving = true;
        addButton.setEnabled(true);
    }

    // builds the PK play url from the push url when the detail has none
    private void fillPkPlayUrl(LiveRoomInfo detail) {
        // The play url must contain the host marker and rtmpurl must contain "txSecret", or the
        // index [1] throws. For example, an rtmpurl ending in "?txSecret=ab&txTime=5" gives
        // parts[1] = "=ab&txTime=5", which is appended after "?txSecret".
        if (CommonUtils.isEmpty(detail.pkplayurlrmtp)) {
            String[] parts = detail.rtmpurl.split("txSecret");
            String url = "rtmp://liveplaypk.streaming.example" + detail.playurlrmtp.split("streaming.example")[1];
            detail.pkplayurlrmtp = url + "?txSecret" + parts[1] + "&bizid=YOUR_BIZ_ID";
        }
    }

    private void login() {
        // The host identity comes from the live detail, with the nickname preferred over the
        // username. It is also what getSelfUserID and getSelfUserName return.
        selfUserId = liveDetail.createuserid;
        if (CommonUtils.isEmpty(liveDetail.hostnickname)) {
            selfUserName = liveDetail.hostusername;
        } else {
            selfUserName = liveDetail.hostnickname;
        }
        hostAvatar = liveDetail.hostavatar;
        LoginInfo info = new LoginInfo();
        info.sdkAppID = sdkAppId;
        info.userID = selfUserId;
        info.userSig = userSig;
        info.userName = selfUserName;
        info.userAvatar = hostAvatar;
        liveRoom.login(info, new IMLVBLiveRoomListener.LoginCallback() {
            @Override
            public void onError(int errCode, String errInfo) {
                // setTitle and printGlobalLog are empty overrides in this class, so these two
                // calls have no visible effect.
                SFVIPLiveActivity.this.setTitle(errInfo);
                SFVIPLiveActivity.this.printGlobalLog(String.format("[Activity]LiveRoom\u521d\u59cb\u5316\u5931\u8d25\uff1a{%s}",
                        errInfo));
                // A failed login retries after 3 seconds and again after every further failure,
                // stopping only once the activity is finishing.
                SFVIPLiveActivity.this.retryLoginRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (SFVIPLiveActivity.this.isFinishing()) {
                            return;
                        }
                        SFVIPLiveActivity.this.showToast("\u91cd\u8bd5...");
                        SFVIPLiveActivity.this.login();
                    }
                };
                SFVIPLiveActivity.this.mainHandler.postDelayed(SFVIPLiveActivity.this.retryLoginRunnable, 3000L);
            }

            @Override
            public void onSuccess() {
                // A non-empty saved accelerate url means a PK was in progress, and dealPKState
                // gets the saved user, that url and the push url as read when the callback runs.
                if (!CommonUtils.isEmpty(SFVIPLiveActivity.this.savedPkAccelerateUrl)) {
                    Log.d("\u6d4b\u8bd5\u54cd\u5e94\u65f6\u95f4\u76d1\u542c\u53d6\u51fa", "\u53d6\u51fa\u6210\u529f");
                    SFVIPLiveActivity.this.liveRoom.dealPKState(SFVIPLiveActivity.this.savedPkUserId,
                            SFVIPLiveActivity.this.savedPkAccelerateUrl, SFVIPLiveActivity.this.pushUrl);
                }
            }
        });
    }

    private void initData() {
        // The intent levels override the defaults, and the seek bars and number labels are set to
        // match.
        beautyLevel = getIntent().getIntExtra("mBeautyLevel", beautyLevel);
        whiteningLevel = getIntent().getIntExtra("mWhiteningLevel", whiteningLevel);
        beautySeekBar.setProgress(beautyLevel);
        whiteningSeekBar.setProgress(whiteningLevel);
        beautyNumText.setText("" + beautyLevel);
        whiteningNumText.setText("" + whiteningLevel);
        // The static stream id is what loadStickers, submitSticker and the location calls send as
        // the live id.
        Constants2.streamId = liveDetail.streamid;
        pushUrl = liveDetail.rtmpurl;
        // Clears the static PK fragment reference left over from an earlier screen.
        HanddlePKRequestManager.liveSendPKRequestFragment = null;
        // Gives the live room the push url and the PK play url built by fillPkPlayUrl.
        liveRoom.setRtmpUrl(pushUrl, liveDetail.pkplayurlrmtp, mContext);
        if (!CommonUtils.isEmpty(liveDetail.hostavatar)) {
            MediaHelper.displayImage4(liveDetail.hostavatar, hostAvatarImage);
        } else {
            hostAvatarImage.setImageResource(R.drawable.zb_my_defalft_headpic);
        }
        if (!CommonUtils.isEmpty(liveDetail.hostnickname)) {
            hostNameText.setText(liveDetail.hostnickname);
        } else {
            // Without a nickname in the detail, the name comes from LiveManager's logged-in user.
            hostNameText.setText(LiveManager.getInstance().getUserInfo().username);
        }
        if (!CommonUtils.isEmpty(liveDetail.channelname)) {
            liveTitleText.setData(liveDetail.channelname);
        }
        LiveNodeHelper.setIdText(findViewById(R.id.tv_live_id), liveDetail.createuserid);
        LiveNodeHelper.showLiveNodeFragment(this, false, liveDetail.groupid);
        // The menu is built here and before any createRoom, because createRoom and the PK code
        // call it without a null check.
        initMoreMenu();
        loadRewardList();
    }

    private void initMoreMenu() {
        moreMenu = new MoreMenuPopup(this, !CommonUtils.isEmpty(liveDetail.wapRedPacket), false, Constants2.isZhuBoOrAdmin);
        moreMenu.setNeedAdjustForNavBar(true);
        moreMenu.setMoreMenuListener(this);
        moreMenu.updateChangeTypeLabel(false);
    }

    private void initViews() {
        // The floating view and camera window use the application context, so they are not tied to
        // this activity's window. The popup's camera and private buttons go to clickListener.
        floatingView = new PopupFloatingView(getApplicationContext(),
                R.layout.zb_view_floating_default);
        cameraWindow = new FloatingCameraView(getApplicationContext());
        floatingView.setPopupWindow(R.layout.zb_popup_layout);
        floatCameraImage = (ImageView) floatingView.getPopupView().findViewById(R.id.btn_camera);
        floatPrivateImage = (ImageView) floatingView.getPopupView().findViewById(R.id.btn_private);
        floatingView.setOnPopupItemClickListener(clickListener);
        guideLineText = (TextView) findViewById(R.id.tv_guideline);
        bannerView = (LiveBannerView) findViewById(R.id.view_livebanner);
        addBannerView = (LiveAddBannerView) findViewById(R.id.view_addbanner);
        bannerView.setViewLocation(1);
        rewardView = (RewardView) findViewById(R.id.view_reward);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_add);
        redPacketImage = (ImageView) findViewById(R.id.iv_redpacket);
        rewardText = (TextView) findViewById(R.id.tv_reward);
        addButton = (Button) findViewById(R.id.btn_add);
        videoView = (TXCloudVideoView) findViewById(R.id.video_view);
        closeBeautyImage = (ImageView) findViewById(R.id.iv_closebeauty);
        beautyLayout = (LinearLayout) findViewById(R.id.layoutFaceBeauty);
        beautySeekBar = (SeekBar) findViewById(R.id.beauty_seekbar);
        whiteningSeekBar = (SeekBar) findViewById(R.id.whitening_seekbar);
        hostAvatarImage = (CustomRoundImageView) findViewById(R.id.iv_hostimg);
        hostNameText = (TextView) findViewById(R.id.tv_hostname);
        onlineNumText = (TextView) findViewById(R.id.tv_onlinenum);
        timeText = (TextView) findViewById(R.id.tv_time);
        liveTitleText = (MarqueeTextView) findViewById(R.id.tv_livetitle);
        closeImage = (ImageView) findViewById(R.id.iv_closed);
        pauseImage = (ImageView) findViewById(R.id.iv_pause);
        liveLogoImage = (ImageView) findViewById(R.id.iv_live_logo);
        chatView = (SFChatView) findViewById(R.id.sfchatview);
        startLiveButton = (Button) findViewById(R.id.btn_startlive);
        startLiveScreenButton = (Button) findViewById(R.id.btn_startlivescreen);
        startLiveScreenTipText = (TextView) findViewById(R.id.tv_startlivescreen_tip);
        countDownText = (TextView) findViewById(R.id.tv_countDownTip);
        beautyLayout.setVisibility(View.GONE);
        closeBeautyImage.setVisibility(View.GONE);
        whiteningNumText = (TextView) findViewById(R.id.tv_whiteningnum);
        beautyNumText = (TextView) findViewById(R.id.tv_beautynum);
        bottomFunctionLayout = (LinearLayout) findViewById(R.id.ll_function_bottom);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_funcition1);
        beautyFunctionLayout = (LinearLayout) findViewById(R.id.ll_funcition2);
        privateFunctionLayout = (LinearLayout) findViewById(R.id.ll_funcition21);
        switchCameraLayout = (LinearLayout) findViewById(R.id.ll_funcition3);
        shareLayout = (LinearLayout) findViewById(R.id.ll_funcition4);
        moreLayout = (LinearLayout) findViewById(R.id.ll_funcition_more);
        privacyImage = (ImageView) findViewById(R.id.iv_privacy);
        // The recommend entry appears only when the detail carries wapSdkRecommd, which is also
        // the data the project dialog uses.
        if (!CommonUtils.isEmpty(liveDetail.wapSdkRecommd)) {
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
        projectNameText = (TextView) findViewById(R.id.tv_shijing);
    }

    private void initListeners() {
        // The add-person button stays disabled until a live starts.
        addButton.setEnabled(false);
        bannerView.setListener(clickListener);
        addBannerView.setListener(clickListener);
        rewardText.setOnClickListener(clickListener);
        redPacketImage.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        closeBeautyImage.setOnClickListener(clickListener);
        closeImage.setOnClickListener(clickListener);
        pauseImage.setOnClickListener(clickListener);
        startLiveButton.setOnClickListener(clickListener);
        startLiveScreenButton.setOnClickListener(clickListener);
        beautySeekBar.setOnSeekBarChangeListener(this);
        whiteningSeekBar.setOnSeekBarChangeListener(this);
        recommendLayout.setOnClickListener(clickListener);
        beautyFunctionLayout.setOnClickListener(clickListener);
        privateFunctionLayout.setOnClickListener(clickListener);
        switchCameraLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);
        // onDestroy unregisters this receiver.
        registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        chatView.setSFChatViewListener(this);
    }

    private void startPreview() {
        // A missing or non-rtmp push url ends the screen with a message before any camera use.
        if (TextUtils.isEmpty(pushUrl) || !pushUrl.trim().toLowerCase().startsWith("rtmp://")) {
            isPushing = false;
            stopLiveWithMessage("\u63a8\u6d41\u5730\u5740\u4e0d\u5408\u6cd5\uff0c\u76ee\u524d\u652f\u6301rtmp\u63a8\u6d41!");
            return;
        }
        liveRoom.setVideoQuality(videoQuality, adjustBitrate, adjustResolution);
        liveRoom.startLocalPreview(true, videoView);
        liveRoom.setBeautyFilter(beautyStyle, beautyLevel, whiteningLevel, ruddyLevel);
        // The preview opens the front camera, so the camera is only switched when the
        // "mFrontCamera" extra is true.
        if (getIntent() != null && getIntent().getBooleanExtra("mFrontCamera", false)) {
            frontCamera = getIntent().getBooleanExtra("mFrontCamera", false);
            liveRoom.switchCamera(frontCamera, "1".equals(liveDetail.isMirrorMode));
        }
    }

    /**
     * Same as startLive except that it sets isScreenLive, so createRoom starts screen capture
     * instead of creating a room.
     */
    private void startScreenLive() {
        isScreenLive = true;
        chatView.setHandler(uiHandler);
        prepareSeconds = (System.currentTimeMillis() - createTime) / 1000L;
        createRoom();
        startTimer();
        startLiveButton.setVisibility(View.GONE);
        startLiveScreenButton.setVisibility(View.GONE);
        startLiveScreenTipText.setVisibility(View.GONE);
        Constants2.isLiving = true;
        addButton.setEnabled(true);
    }

    private void showQuitPkDialog() {
        CommonDialog dialog = new CommonDialog.Builder(mContext).setMessage("\u662f\u5426\u9000\u51fa" + linkMicName + "?")
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        }).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Quitting from here also calls quitRoomPK, because this side is ending the PK.
                SFVIPLiveActivity.this.stopPk(true, SFVIPLiveActivity.this.pkAnchor);
                di.dismiss();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void togglePause() {
        // Pausing is refused during a PK or an outgoing request. The pusher must be pushing, or
        // privacy must be off.
        if (!isInPk && !pkRequesting && (isPushing || pusherActive)) {
            // The SDK gets the state being left, before the switch flips it. For example, state 2
            // is sent and becomes 3 (paused), and state 3 is sent and becomes 2.
            liveRoom.setLiveState(liveState, pusherActive, videoView, isPushing);
            switch (liveState) {
                case 2:
                    pauseImage.setImageResource(R.drawable.zb_live_pause);
                    // In screen push, the floating camera window is hidden while paused and shown
                    // again on resume.
                    if (isScreenLive) {
                        hideCameraWindow();
                    }
                    LiveNodeHelper.setAddNodeClickable(this, false);
                    liveState = 3;
                    break;
                case 3:
                    pauseImage.setImageResource(R.drawable.zb_live_start);
                    if (isScreenLive) {
                        showCameraWindow();
                    }
                    LiveNodeHelper.setAddNodeClickable(this, true);
                    liveState = 2;
                    break;
                // State 1 (not started) still reaches setLiveState but does not change.
                default:
                    break;
            }
            return;
        }
        // Only the PK case gets a toast; the other refusal is silent.
        if (isInPk || pkRequesting) {
            showToast("\u8bf7\u5148\u7ed3\u675f\u8fde\u9ea6\u518d\u6682\u505c\u76f4\u64ad");
        }
    }

    public void togglePrivacyMode() {
        if (pusherActive) {
            showToast("\u9690\u79c1\u6a21\u5f0f\u5df2\u5f00\u542f");
            liveRoom.pausePusher();
            privacyImage.setImageResource(R.drawable.zb_lp_privacy_off);
        } else {
            showToast("\u9690\u79c1\u6a21\u5f0f\u5df2\u5173\u95ed");
            // Leaving privacy mode resumes the pusher unless the live is paused, where togglePause
            // resumes it later.
            if (liveState != 3) {
                liveRoom.resumePusher();
            }
            privacyImage.setImageResource(R.drawable.zb_lp_privacy_on);
        }
        // XOR with true flips the flag after the pusher has been updated.
        pusherActive ^= true;
    }

    // switches between camera push and screen push
    private void switchPushType() {
        if (!isInPk && !pkRequesting) {
            // The permission check applies only when going from camera to screen.
            if (!isScreenLive && !CommonUtils.checkSwitchPermission(this, "changeType")) {
                return;
            }
            // The SDK switches the push first, and then the window, flags and views follow the new
            // type.
            liveRoom.changePushType(videoView, isPushing);
            if (isScreenLive) {
                hideCameraWindow();
                isScreenLive = false;
                HanddlePKRequestManager.liveSendPKRequestFragment = null;
            } else {
                if (!pusherActive) {
                    // In privacy mode the pusher is paused again after the switch, so the captured
                    // screen is not sent.
                    liveRoom.pausePusher(); // privacy mode stays on: the screen is not sent
                }
                showCameraWindow();
                isScreenLive = true;
            }
            updatePushTypeViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 11001 and 11002 return from the floating-window permission screen. They
        // start screen push or switch to it only when the permission was granted.
        if (requestCode == 11001) {
            if (!CommonUtils.isFloatPermissionGranted(requestCode, this)) {
                Toast.makeText(this,
                        "\u6295\u5c4f\u65f6\uff0c\u5b89\u5353\u624b\u673a\u987b\u5f00\u542f\u6d6e\u7a97\u6743\u9650", Toast.LENGTH_SHORT)
                        .show();
            } else {
                startScreenLive();
            }
        }
        if (requestCode == 11002) {
            if (!CommonUtils.isFloatPermissionGranted(requestCode, this)) {
                Toast.makeText(this,
                        "\u6295\u5c4f\u65f6\uff0c\u5b89\u5353\u624b\u673a\u987b\u5f00\u542f\u6d6e\u7a97\u6743\u9650", Toast.LENGTH_SHORT)
                        .show();
            } else {
                switchPushType();
            }
        }
        // Album picks 1001–1003 go to the clip screen, and the clip result 1004 triggers the
        // upload.
        if (resultCode == RESULT_OK) {
            if (data != null && (requestCode == 1001 || requestCode == 1002 || requestCode == 1003)) {
                this.bannerRequestCode = requestCode;
                Uri uri = data.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the image size is read and no pixels are
                // decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(MediaFileUtils.getFilePath(mContext, uri), options);
                clipImagePath = CommonUtils.createTempImagePath();
                Intent clipIntent = new Intent();
                clipIntent.setClass(mContext, ClipPictureActivity.class);
                clipIntent.putExtra("IMGFILEPATH", uri.toString());
                clipIntent.putExtra("IMGCLIPOUTPATH", clipImagePath);
                // Left (1001) and right (1003) use the vertical crop, and top (1002) uses the top
                // crop.
                if (requestCode == 1001) {
                    clipIntent.putExtra("IMGCLIPFROM", "clipBannerVertical");
                } else if (requestCode == 1002) {
                    clipIntent.putExtra("IMGCLIPFROM", "clipBannerTop");
                } else {
                    clipIntent.putExtra("IMGCLIPFROM", "clipBannerVertical");
                }
                startActivityForResult(clipIntent, 1004);
            }
            // The crop screen's result comes back as 1004, and the stored slot code decides where
            // the upload goes.
            if (requestCode == 1004) {
                uploadBanner(this.bannerRequestCode);
            }
        }
    }

    /**
     * Camera push creates a room named after the host. Screen push skips creation and swaps the
     * local preview for screen capture and the floating camera window. Both paths then mark the
     * push active and the state live (2).
     */
    private void createRoom() {
        updatePushTypeViews();
        moreMenu.setPkEnabled(true);
        if (!isScreenLive) {
            RoomInfo roomInfo = new RoomInfo();
            if (CommonUtils.isEmpty(liveDetail.hostnickname)) {
                roomInfo.roomInfo = liveDetail.hostusername;
            } else {
                roomInfo.roomInfo = liveDetail.hostnickname;
            }
            liveRoom.createRoom(selfUserId, roomInfo.roomInfo, new IMLVBLiveRoomListener.CreateRoomCallback() {
                @Override
                public void onSuccess(String roomID) {
                    // The new room id is stored only in this local RoomInfo.
                    roomInfo.roomID = roomID;
                }

                @Override
                public void onError(int errCode, String errInfo) {
                    SFVIPLiveActivity.this.handleRoomError("\u521b\u5efa\u76f4\u64ad\u95f4\u9519\u8bef", errCode, errInfo);
                }
            });
        }
        if (isScreenLive) {
            liveRoom.stopLocalPreview();
            liveRoom.startScreenCapture();
            showCameraWindow();
        }
        isPushing = true;
        liveState = 2;
        pauseImage.setImageResource(R.drawable.zb_live_start);
        moreMenu.setChangeTypeHidden(false);
    }

    private void updatePushTypeViews() {
        // Screen push shows the logo and the privacy entry and hides the beauty and camera
        // entries; camera push does the reverse. PK is hidden during screen push.
        if (isScreenLive) {
            liveLogoImage.setVisibility(View.VISIBLE);
            beautyFunctionLayout.setVisibility(View.GONE);
            switchCameraLayout.setVisibility(View.GONE);
            privateFunctionLayout.setVisibility(View.VISIBLE);
            moreMenu.updateChangeTypeLabel(true);
        } else {
            liveLogoImage.setVisibility(View.GONE);
            beautyFunctionLayout.setVisibility(View.VISIBLE);
            switchCameraLayout.setVisibility(View.VISIBLE);
            privateFunctionLayout.setVisibility(View.GONE);
            moreMenu.updateChangeTypeLabel(false);
        }
        moreMenu.setPkHidden(isScreenLive);
    }

    /**
     * A home-key pause is undone here by restarting the timer. The pusher only resumes when the
     * host has not paused the live (state 3) and, in screen push, has not turned privacy mode on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("SFVIPLiveActivity", "onResume");
        if (pausedByHome) {
            pausedByHome = false;
            startTimer();
            ChatMessage2 chatMessage = new ChatMessage2();
            chatMessage.setChatMsg("\u76f4\u64ad\u6d88\u606f: \u76f4\u64ad\u5df2\u6062\u590d");
            chatMessage.setMsgType(105);
            uiHandler.sendMessage(uiHandler.obtainMessage(1001, chatMessage));
        }
        // Returning during a camera PK closes the PK request fragment if it is still visible.
        if (isInPk && !isScreenLive && HanddlePKRequestManager.liveSendPKRequestFragment != null
                && HanddlePKRequestManager.liveSendPKRequestFragment.isVisible()) {
            HanddlePKRequestManager.hideFragment(mContext);
        }
        if (videoView != null && liveState != 3) {
            videoView.onResume();
        }
        // Screen push with privacy on keeps the pusher paused. A paused live (state 3) is also
        // left as it is.
        if (isPushing && liveRoom != null && liveState != 3 && (pusherActive || !isScreenLive)) {
            liveRoom.resumePusher();
            liveRoom.resumeBGM();
        }
        if (isScreenLive && floatingView.isShown()) {
            floatingView.dismissPopup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending HTTP calls are cancelled only in camera push, since screen push keeps working in
        // the background.
        if (!isScreenLive) {
            HttpClient2.getInstance().cancelAll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("SFVIPLiveActivity", "onStop");
        // Camera push pauses the video view, the pusher and the background music when hidden;
        // screen push keeps running.
        if (!isScreenLive) {
            if (videoView != null) {
                videoView.onPause();
            }
            if (isPushing && liveRoom != null) {
                liveRoom.pausePusher();
                liveRoom.pauseBGM();
            }
        }
    }

    private void exitRoom() {
        liveRoom.exitRoom(null);
    }

    public void showCameraWindow() {
        // If the camera window cannot open, a toast asks for the camera permission and the icon is
        // left unchanged.
        if (!cameraWindow.showCamera()) {
            Toast.makeText(getApplicationContext(),
                    "\u6253\u5f00\u6444\u50cf\u5934\u6743\u9650\u5931\u8d25,\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u6253\u5f00\u6444\u50cf\u5934\u6743\u9650",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        floatCameraImage.setImageResource(R.mipmap.zb_luping_camera_on);
    }

    public void hideCameraWindow() {
        cameraWindow.hideCamera();
    }

    @Override
    public void onDestroy() {
        // Constants2.isLiving is static and must be reset, or the next screen would see a live in
        // progress.
        super.onDestroy();
        Logger.info("SFVIPLiveActivity", "onDestroy");
        com.pelmetro.share.ShareDialogManager.getInstance().dismissDialog();
        Constants2.isLiving = false;
        // The timer stops and the room is left before any PK is ended. A remaining partner is then
        // told through quitRoomPK.
        stopTimer();
        exitRoom();
        if (pkAnchor != null) {
            stopPk(true, pkAnchor);
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (floatingView.isShown()) {
            floatingView.dismissPopup();
        }
        if (cameraWindow != null) {
            if (cameraWindow.isShown()) {
                cameraWindow.hideCamera();
            }
            cameraWindow.destroy();
        }
        chatView.disconnect();
        // Removing every message stops any tick or socket message from running after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void onBackPressed() {
        if (HanddlePKRequestManager.liveSendPKRequestFragment != null
                && HanddlePKRequestManager.liveSendPKRequestFragment.isVisible()) {
            HanddlePKRequestManager.hideFragment(mContext);
        } else {
            if (LiveNodeHelper.hideLiveNodeFragment(this)) {
                return;
            }
            if (numDialogFragment != null && numDialogFragment.isVisible()) {
                numDialogFragment.dismiss();
            } else {
                DialogUtils.showLiveExitDialog(mContext, this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When all permissions are granted, the album opens with the request code that asked for
        // them, so 1001 to 1003 keep their slot.
        if (PermissionUtils.isAllGranted(grantResults)) {
            PermissionUtils.openAlbum(mContext, requestCode);
        }
    }

    @Override
    public void onListTap() {
        // Tapping the chat list closes the beauty panel and brings the bottom bar back.
        if (beautyLayout.getVisibility() == View.VISIBLE) {
            bottomFunctionLayout.setVisibility(View.VISIBLE);
            beautyLayout.setVisibility(View.GONE);
            closeBeautyImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGift(String nickName, String count) {
        // The first gift makes the reward entry visible.
        if (rewardText.getVisibility() == View.GONE) {
            rewardText.setVisibility(View.VISIBLE);
        }
        RewardUser rewardUser = new RewardUser(nickName, count);
        // Only one reward animation plays at a time. Later rewards wait in AppCache.
        if (rewardView.getView().getVisibility() == View.VISIBLE) {
            AppCache.enqueue(rewardUser);
        } else {
            rewardView.showReward(uiHandler, rewardUser);
        }
    }

    /**
     * Builds a delete request for one slot, and submitSticker fills in the slot's id from the
     * banner view.
     */
    public void deleteSticker(String stickerMode) {
        StickerInfo sticker = new StickerInfo();
        sticker.stickerMode = stickerMode;
        sticker.stickerAction = "delete";
        submitSticker(sticker);
    }

    @Override
    public void onPushEvent(int event, Bundle bundle) {
        Logger.info("SFVIPLiveActivity", "onPushEventevent" + event + "     msg" + bundle.getString("EVT_MSG"));
        // PUSH_ERR_NET_DISCONNECT and -1301 end the live with a message; 1101 and 1102 show a
        // toast; the other events listed are only logged.
        if (TXLiveConstants.PUSH_EVT_CONNECT_SUCC == event) {
            Logger.info("SFVIPLiveActivity", "step2\uff1a\u5df2\u7ecf\u8fde\u63a5rtmp\u670d\u52a1\u5668");
        } else if (TXLiveConstants.PUSH_EVT_PUSH_BEGIN == event) {
            Logger.info("SFVIPLiveActivity", "step3\uff1artmp\u5f00\u59cb\u63a8\u6d41");
        } else if (1101 == event) {
            Logger.info("SFVIPLiveActivity",
                    "\u7f51\u7edc\u72b6\u51b5\u4e0d\u4f73\uff1a\u4e0a\u884c\u5e26\u5bbd\u592a\u5c0f\uff0c\u4e0a\u4f20\u6570\u636e\u53d7\u963b!");
            showToast("\u7f51\u7edc\u4e0d\u4f73");
        } else if (1102 == event) {
            Logger.info("SFVIPLiveActivity",
                    "step2\uff1a\u7f51\u7edc\u65ad\u8fde, \u5df2\u542f\u52a8\u81ea\u52a8\u91cd\u8fde!");
            showToast("\u7f51\u7edc\u65ad\u8fde\uff0c\u91cd\u8fde\u4e2d\u2026\u2026");
        } else if (3002 == event) {
            Logger.info("SFVIPLiveActivity", "step2\uff1aRTMP\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
        } else if (3001 == event) {
            Logger.info("SFVIPLiveActivity", "step2\uff1aRTMP -DNS\u89e3\u6790\u5931\u8d25");
        } else if (-1301 == event) {
            Logger.info("SFVIPLiveActivity",
                    "step1:\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00");
            stopLiveWithMessage("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25,\u8bf7\u91cd\u8bd5");
        } else if (TXLiveConstants.PUSH_ERR_NET_DISCONNECT == event) {
            Logger.info("SFVIPLiveActivity",
                    "step2\uff1a\u7f51\u7edc\u65ad\u8fde,\u4e14\u7ecf\u591a\u6b21\u62a2\u6551\u65e0\u6548,\u53ef\u4ee5\u653e\u5f03\u6cbb\u7597!");
            Logger.info("SFVIPLiveActivity", "\u53d1\u9001\u8d85\u65f6,\u65ad\u5f00\u8fde\u63a5!");
            stopLiveWithMessage("\u91cd\u8fde\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
        } else if (1103 == event) {
            Logger.info("SFVIPLiveActivity", bundle.getString("EVT_MSG"));
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Values above 9 are ignored, which keeps the levels between 0 and 9. Both sliders reapply
        // all four beauty values together.
        if (progress > 9) {
            return;
        }
        if (bar.getId() == R.id.beauty_seekbar) {
            this.beautyLevel = progress;
            beautyNumText.setText("" + this.beautyLevel);
        } else if (bar.getId() == R.id.whitening_seekbar) {
            whiteningLevel = progress;
            whiteningNumText.setText("" + whiteningLevel);
        }
        if (liveRoom != null) {
            liveRoom.setBeautyFilter(beautyStyle, this.beautyLevel, whiteningLevel, ruddyLevel);
        }
    }

    // ticks once a second for the countdown and the live duration
    private void startTimer() {
        // A timer that is already running makes the call do nothing. The first tick comes after
        // one second and then every second.
        if (timer == null) {
            timer = new Timer();
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (SFVIPLiveActivity.this.uiHandler == null) {
                            return;
                        }
                        // The tick is sent as message 1 so that the UI work runs on uiHandler's
                        // thread and not on the Timer thread.
                        SFVIPLiveActivity.this.uiHandler.sendEmptyMessage(1);
                    }
                };
                if (timer != null && timerTask != null) {
                    try {
                        timer.schedule(timerTask, 1000L, 1000L);
                    } catch (Exception e1) {}
                }
            }
        }
    }

    /**
     * Cancels and clears both the Timer and its task so startTimer can build new ones, and hides
     * the countdown.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (countDownText != null && countDownText.getVisibility() == View.VISIBLE) {
            countDownText.setVisibility(View.GONE);
        }
    }

    private void stopLiveWithMessage(String message) {
        // Shows the message and finishes, then stops the timer, leaves the room and marks the push
        // as stopped.
        DialogUtils.showMessageAndFinish(this, message);
        stopTimer();
        exitRoom();
        isPushing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only multi-touch is handled: a second finger down records the spacing, and moves zoom
        // one step in the direction of change. All touches are consumed.
        if (event.getPointerCount() != 1) {
            if (MotionEvent.ACTION_POINTER_DOWN == (event.getAction() & MotionEvent.ACTION_MASK)) {
                // The pointer-down records the starting spacing, so the first move compares
                // against it.
                fingerSpacing = getFingerSpacing(event);
            } else if (MotionEvent.ACTION_MOVE == (event.getAction() & MotionEvent.ACTION_MASK)) {
                float spacing = getFingerSpacing(event);
                // Each move changes zoom by at most one step. For example, spacing going from 200
                // to 230 zooms in once, and equal spacing does nothing.
                if (spacing > fingerSpacing) {
                    zoom(true);
                } else if (spacing < fingerSpacing) {
                    zoom(false);
                }
                fingerSpacing = spacing;
            }
        }
        return true;
    }

    /**
     * Keeps zoomLevel between 0 and the pusher's maximum. When setZoom returns false, that is only
     * logged.
     */
    private void zoom(boolean zoomIn) {
        if (liveRoom != null && liveRoom.getLivePusher() != null) {
            int maxZoom = liveRoom.getLivePusher().getMaxZoom();
            if (zoomIn) {
                if (zoomLevel < maxZoom) {
                    zoomLevel++;
                }
            } else if (zoomLevel > 0) {
                zoomLevel--;
            }
            if (liveRoom.getLivePusher().setZoom(zoomLevel)) {
                Log.i("SFVIPLiveActivity", "zoom:" + zoomLevel);
            } else {
                Log.i("SFVIPLiveActivity", "zoom not supported");
            }
        }
    }

    /**
     * Straight-line distance between the first two pointers; for example, dx 30 and dy 40 give 50.
     */
    private static float getFingerSpacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void loadRewardList() {
        RewardApi.getRewardList(new RewardApi.RewardCallback() {
            @Override
            public void onSuccess(Object o) {
                // The reward entry is shown only when the server returns at least one reward. A
                // failure leaves it as it is.
                RewardListResponse response = (RewardListResponse) o;
                if (response != null && response.dataList != null && response.dataList.size() > 0
                        && SFVIPLiveActivity.this.rewardText != null) {
                    SFVIPLiveActivity.this.rewardText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail() {}
        });
    }

    public void showProjectDialog() {
        // The dialog is created once and reused. Its dismiss callback sets it back to null, so the
        // next open builds a new one.
        if (projectSelectDialog == null) {
            projectSelectDialog = new RecommendDialog(this, liveDetail.wapSdkRecommd, new RecommendDialog.LiveLocationListener() {
                @Override
                public void onLocationStart(LiveProject project) {
                    SFVIPLiveActivity.this.selectedProject = project;
                    // Starting a project stores it as selected and sends message 2. This starts
                    // location tracking, whose result leads to validateProjectLocation.
                    SFVIPLiveActivity.this.uiHandler.sendEmptyMessage(2);
                }

                @Override
                public void onLocationStop(LiveProject project) {
                    SFVIPLiveActivity.this.currentProject = project;
                    // Stopping a project makes it current and sends message 3, which calls
                    // stopProjectLocation with the result shown.
                    SFVIPLiveActivity.this.uiHandler.sendEmptyMessage(3);
                }

                @Override
                public void onDismissed() {
                    if (SFVIPLiveActivity.this.projectSelectDialog != null) {
                        SFVIPLiveActivity.this.projectSelectDialog.dismiss();
                        SFVIPLiveActivity.this.projectSelectDialog = null;
                    }
                }
            });
        }
        if (!projectSelectDialog.isShowing()) {
            projectSelectDialog.show();
        }
    }

    public void showLocationMismatchDialog() {
        CommonDialog dialog = new CommonDialog.Builder(mContext)
                .setMessage("\u5f53\u524d\u4f4d\u7f6e\u4e0e\u6240\u9009\u7684\u697c\u76d8/\u5c0f\u533a\u4f4d\u7f6e\u4e0d\u7b26\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u5176\u4ed6\u697c\u76d8/\u5c0f\u533a\u6216\u8005\u5728\u63a8\u8350\u5217\u8868\u4e2d\u65b0\u589e\u697c\u76d8/\u5c0f\u533a\uff01")
                .setNegativeButton("\u66f4\u65b0\u6807\u8bb0", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Updating the mark reopens the project dialog; continuing only closes this
                // dialog.
                SFVIPLiveActivity.this.showProjectDialog();
                di.dismiss();
            }
        }).setPositiveButton("\u7ee7\u7eed\u76f4\u64ad", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showAddPersonDialog() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The fragment is reused, but its listener is replaced on every open.
        if (numDialogFragment == null) {
            numDialogFragment = new BaseNumDialogFragment(mContext, 1);
        }
        numDialogFragment.setListener(new BaseNumDialogFragment.NumDialogListener() {
            @Override
            public void onConfirm(String num) {
                SFVIPLiveActivity.this.submitAddPerson(num);
            }

            @Override
            public void onDismissed() {
                SFVIPLiveActivity.this.bottomFunctionLayout.setVisibility(View.VISIBLE);
                SFVIPLiveActivity.this.closeBeautyImage.setVisibility(View.GONE);
            }
        });
        numDialogFragment.show(supportFragmentManager, "tag");
    }

    /**
     * Sends the added-person count as a ModifyLiveInfo request for this live. Code "000000" closes
     * the dialog and restores the bottom bar; any other result keeps the dialog open.
     */
    private void submitAddPerson(String num) {
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "ModifyLiveInfo");
        map.put("service", "CompAppAndroid");
        map.put("updateuserid", liveDetail.updateuserid);
        map.put("updateip", liveDetail.updateip);
        map.put("zhiboid", liveDetail.zhiboid);
        map.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        map.put("addperson", num);
        showToast("\u6b63\u5728\u63d0\u4ea4...");
        HttpClient2.getInstance().getWithClass("txylive", map, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ModifyLiveResponse response = (ModifyLiveResponse) o;
                if (response != null && "000000".equals(response.code)) {
                    SFVIPLiveActivity.this.showToast("\u63d0\u4ea4\u6210\u529f");
                    SFVIPLiveActivity.this.numDialogFragment.dismiss();
                    SFVIPLiveActivity.this.closeBeautyImage.setVisibility(View.GONE);
                    SFVIPLiveActivity.this.bottomFunctionLayout.setVisibility(View.VISIBLE);
                } else {
                    SFVIPLiveActivity.this.showToast("\u63d0\u4ea4\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc");
                }
            }

            @Override
            public void onFailure2() {
                SFVIPLiveActivity.this.showToast("\u63d0\u4ea4\u5931\u8d25");
            }
        });
    }

    /**
     * Marks the live as ended on the server with "isliveend" = "1". The activity finishes only on
     * code "000000", and otherwise it stays open with an empty toast.
     */
    private void endLive() {
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "ModifyLiveInfo");
        map.put("service", "CompAppAndroid");
        map.put("updateuserid", liveDetail.updateuserid);
        map.put("updateip", liveDetail.updateip);
        map.put("zhiboid", liveDetail.zhiboid);
        map.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        map.put("isliveend", "1");
        HttpClient2.getInstance().getWithClass("txylive", map, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ModifyLiveResponse response = (ModifyLiveResponse) o;
                if (response != null && "000000".equals(response.code)) {
                    SFVIPLiveActivity.this.finish();
                } else {
                    SFVIPLiveActivity.this.showToast("");
                }
            }

            @Override
            public void onFailure2() {
                SFVIPLiveActivity.this.showToast("");
            }
        });
    }

    public void loadStickers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "GetStickerList");
        // Stickers are queried by the static stream id, so initData must have run first.
        map.put("zhiboId", Constants2.streamId);
        map.put("service", "HostAppAndroid");
        HttpClient2.getInstance().getString("txycommon", map, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    String json = (String) o;
                    if (!CommonUtils.isEmpty(json)) {
                        ListParameterizedType listType = new ListParameterizedType(StickerInfo.class);
                        List list = (List) new Gson().fromJson(json, listType);
                        if (list != null && list.size() > 0) {
                            // Every stored sticker is replayed as an insert on the banner view.
                            // Parse errors are swallowed and leave the banner empty.
                            for (StickerInfo sticker : (List<StickerInfo>) list) {
                                if (SFVIPLiveActivity.this.bannerView != null) {
                                    sticker.stickerAction = "insert";
                                    SFVIPLiveActivity.this.bannerView.updateSticker(sticker);
                                }
                            }
                        }
                    }
                } catch (Exception e1) {}
            }

            @Override
            public void onFailure2() {}
        });
    }

    public void submitSticker(StickerInfo sticker) {
        HashMap<String, String> map = new HashMap<>();
        // Inserts are created with the user as creator. Updates and deletes modify the slot's
        // existing sticker, whose id is taken from the banner view by mode.
        if ("insert".equals(sticker.stickerAction)) {
            map.put("messagename", "CreateSticker");
            map.put("createUser", LiveManager.getInstance().getUserInfo().userid);
        } else {
            map.put("messagename", "ModifySticker");
            map.put("updateUser", LiveManager.getInstance().getUserInfo().userid);
            if ("left".equals(sticker.stickerMode)) {
                sticker.id = bannerView.leftStickerId;
                map.put("id", bannerView.leftStickerId);
            } else if ("top" == sticker.stickerMode) {
                sticker.id = bannerView.topStickerId;
                map.put("id", bannerView.topStickerId);
            } else {
                sticker.id = bannerView.rightStickerId;
                map.put("id", bannerView.rightStickerId);
            }
            // A delete is a modify call with "deleted" = "1".
            if ("delete".equals(sticker.stickerAction)) {
                map.put("deleted", "1");
            }
        }
        map.put("zhiboId", Constants2.streamId);
        map.put("service", "HostAppAndroid");
        map.put("stickerMode", sticker.stickerMode);
        map.put("stickerPictureUrl", sticker.stickerPictureUrl);
        HttpClient2.getInstance().getWithClass("txycommon", map, ResultResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ResultResponse response = (ResultResponse) o;
                if (response != null && "000000".equals(response.code)) {
                    // For an insert, the new sticker id is taken from response.message before the
                    // sticker goes out over the chat channel.
                    if (!CommonUtils.isEmpty(response.message) && "insert".equals(sticker.stickerAction)) {
                        sticker.id = response.message;
                    }
                    SFVIPLiveActivity.this.chatView.sendBanner(sticker);
                }
            }

            @Override
            public void onFailure2() {}
        });
    }

    /**
     * Only the first-login path calls this, so location tracking works only for lives with isFixed
     * "1" and the permission granted.
     */
    private void initLocation() {
        locationHelper = new LocationHelper(getApplicationContext());
        locationHelper.setListener(this);
    }

    private void startLocation() {
        // Without a helper, starting does nothing, so project picks on other lives never start
        // tracking.
        if (locationHelper != null) {
            locationHelper.start();
        }
    }

    @Override
    public void onLocationResult(LocationEntity location) {
        this.location = location;
        // Results with latitude 0.0 are ignored and do not trigger a check.
        if (location.getLatitude() != 0.0) {
            validateProjectLocation();
        }
    }

    // checks on the server that the current location matches the selected project
    public void validateProjectLocation() {
        // Sends the selected project's code with the current latitude and longitude for the server
        // to compare.
        if (selectedProject == null) {
            return;
        }
        HashMap map = new HashMap<>();
        map.put("messagename", "validateNewhouse");
        map.put("zhiboid", Constants2.streamId);
        map.put("city", liveDetail.cityname);
        map.put("projcodes", selectedProject.newCode);
        map.put("lat", "" + location.getLatitude());
        map.put("lon", "" + location.getLongitude());
        map.put("service", "HostAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", map, ResultResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                ResultResponse response = (ResultResponse) o;
                if (response != null) {
                    // The selection becomes current whatever the code is, so the stop call on a
                    // mismatch knows which project to stop.
                    SFVIPLiveActivity.this.currentProject = SFVIPLiveActivity.this.selectedProject;
                    if ("000000".equals(response.code)) {
                        SFVIPLiveActivity.this.projectNameText.setVisibility(View.VISIBLE);
                        SFVIPLiveActivity.this.projectNameText.setText(SFVIPLiveActivity.this.currentProject.projName);
                        SFVIPLiveActivity.this.chatView.sendProjectStart(SFVIPLiveActivity.this.currentProject);
                        if (!CommonUtils.isEmpty(response.message)) {
                            ToastUtils.showToast(SFVIPLiveActivity.this.mContext, response.message);
                        }
                    } else {
                        // On a mismatch, the binding is stopped without a result toast, the name
                        // is hidden, the chat is told, and the host is offered a new choice.
                        SFVIPLiveActivity.this.stopProjectLocation(false);
                        SFVIPLiveActivity.this.projectNameText.setVisibility(View.GONE);
                        SFVIPLiveActivity.this.chatView.sendProjectStop(SFVIPLiveActivity.this.currentProject);
                        SFVIPLiveActivity.this.showLocationMismatchDialog();
                    }
                }
            }

            @Override
            public void onFailure2() {
                SFVIPLiveActivity.this.projectNameText.setVisibility(View.GONE);
            }
        });
    }

    public void stopProjectLocation(boolean showResult) {
        if (currentProject == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "stopLiveProjectLocation");
        map.put("zhiboId", Constants2.streamId);
        map.put("newCode", currentProject.newCode);
        map.put("projName", currentProject.projName);
        map.put("service", "HostAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", map, ResultResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // With showResult false, used on the mismatch path, the server reply is not acted
                // on.
                if (!showResult) {
                    return;
                }
                ResultResponse response = (ResultResponse) o;
                if (response != null) {
                    if ("000000".equals(response.code)) {
                        SFVIPLiveActivity.this.projectNameText.setVisibility(View.GONE);
                        SFVIPLiveActivity.this.chatView.sendProjectStop(SFVIPLiveActivity.this.currentProject);
                    }
                    if (!CommonUtils.isEmpty(response.message)) {
                        ToastUtils.showToast(SFVIPLiveActivity.this.mContext, response.message);
                    }
                }
            }

            @Override
            public void onFailure2() {}
        });
    }

    private void uploadBanner(int requestCode) {
        // Dismisses any earlier progress dialog so only one is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(this.mContext);
        HttpClient2.getInstance().uploadImage(clipImagePath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                if (SFVIPLiveActivity.this.loadingDialog != null) {
                    SFVIPLiveActivity.this.loadingDialog.dismiss();
                }
                String result = (String) o;
                // Success needs the cropped file to decode locally and a result that starts with
                // "http:". Whitespace is removed before the url is used.
                if (BitmapFactory.decodeFile(SFVIPLiveActivity.this.clipImagePath) != null && !CommonUtils.isEmpty(result)
                        && result.startsWith("http:")) {
                    String imageUrl = result.replaceAll("\\s", "").replace("\n", "");
                    Logger.info("upLoadBitmap", o + "LoadBitmap");
                    Logger.info("upLoadBitmapimagePath", imageUrl + "LoadBitmap");
                    if (SFVIPLiveActivity.this.chatView != null) {
                        StickerInfo sticker = new StickerInfo();
                        sticker.stickerAction = "insert";
                        // The slot comes from the album request code, and a slot already showing a
                        // sticker is updated instead of inserted. For example, 1002 with the top
                        // sticker visible gives mode "top" and action "update".
                        if (requestCode == 1001) {
                            if (SFVIPLiveActivity.this.bannerView != null && SFVIPLiveActivity.this.bannerView.getLeftVisible()) {
                                sticker.stickerAction = "update";
                            }
                            sticker.stickerMode = "left";
                        } else if (requestCode == 1002) {
                            if (SFVIPLiveActivity.this.bannerView != null && SFVIPLiveActivity.this.bannerView.getTopVisible()) {
                                sticker.stickerAction = "update";
                            }
                            sticker.stickerMode = "top";
                        } else {
                            if (SFVIPLiveActivity.this.bannerView != null && SFVIPLiveActivity.this.bannerView.getRightVisible()) {
                                sticker.stickerAction = "update";
                            }
                            sticker.stickerMode = "right";
                        }
                        sticker.stickerPictureUrl = imageUrl;
                        SFVIPLiveActivity.this.submitSticker(sticker);
                    }
                    SFVIPLiveActivity.this.showToast("\u56fe\u7247\u4e0a\u4f20\u6210\u529f\uff01");
                } else {
                    SFVIPLiveActivity.this.showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff01");
                }
            }

            @Override
            public void onFailure2() {
                if (SFVIPLiveActivity.this.loadingDialog != null) {
                    SFVIPLiveActivity.this.loadingDialog.dismiss();
                }
                SFVIPLiveActivity.this.showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff01");
            }
        });
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        return false;
    }

    /**
     * The remaining interface callbacks have empty bodies, so those events have no effect on this
     * screen.
     */
    @Override
    public void onCashGift() {}

    @Override
    public void onAnchorExit(AnchorInfo info) {}

    @Override
    public void onAudienceEnter(AudienceInfo info) {}

    @Override
    public void onAudienceExit(AudienceInfo info) {}

    @Override
    public void onDebugLog(String log) {}

    @Override
    public void onKickoutJoinAnchor() {}

    @Override
    public void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message) {}

    @Override
    public void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message) {}

    @Override
    public void onRequestJoinAnchor(AnchorInfo info, String reason) {}

    @Override
    public void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar bar) {}

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle bundle) {}

    @Override
    public void printGlobalLog(String format, Object... args) {}

    @Override
    public void setTitle(String title) {}

    @Override
    public void showGlobalLog(boolean enable) {}
}
