/*
 * Runs the live meeting screen: it reads the room details and credentials from the launching
 * intent, sets up the TRTC wrapper, video and audio config, beauty, renderer and member list, and
 * shows a local camera preview. Pressing start calls joinChatMeeting over HTTP; on success it
 * stores the layer list, starts publishing, switches the controls to live mode and reapplies the
 * mic and camera state. TRTC room callbacks feed MemberManager, whose size events refresh the
 * paged member grid, and socket replies passed on by the chat view arrive in MeetingHandler.
 * Leaving goes from the exit dialog to quitChatMeeting, then exitRoom, leaveRoom and onExitRoom,
 * which finishes the activity; onDestroy releases everything.
 */
package com.pelmetro.livevideo.trtc;

import com.pelmetro.share.model.ShareInfo;
import com.zalnelia.app.base.view.CommonDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.model.LiveConfig;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.ModifyLiveResponse;
import com.pelmetro.livevideo.model.RoomConfigResponse;
import com.pelmetro.livevideo.model.UserListResponse;
import com.pelmetro.livevideo.trtc.core.TrtcCloud;
import com.pelmetro.livevideo.trtc.core.TrtcConfig;
import com.pelmetro.livevideo.trtc.core.TrtcRoomCallback;
import com.pelmetro.livevideo.trtc.core.beauty.BeautyManager;
import com.pelmetro.livevideo.trtc.core.config.AudioConfig;
import com.pelmetro.livevideo.trtc.core.config.VideoConfig;
import com.pelmetro.livevideo.trtc.core.render.StreamRenderer;
import com.pelmetro.livevideo.trtc.layout.MemberLayout;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.BlurUtil;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.MarqueeTextView;
import com.pelmetro.livevideo.view.SFChatView;
import com.pelmetro.livevideo.view.SharePopup;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SFMeetingLiveActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Pages the member grid; its page count and item ids are derived on each call from
     * MemberManager's userIds and members lists.
     */
    private MeetingPagerAdapter pagerAdapter;

    private TXCloudVideoView localPreviewView;

    private RelativeLayout hostInfoLayout;
    private ImageView hostAvatarView;
    private TextView hostNameView, onlineNumView;
    private MarqueeTextView liveTitleView;
    private ImageView closeView;
    private LinearLayout controlPanel;
    private Button cameraReverseButton, videoSwitchButton, micSwitchButton,
            shareButton, faceBeautyButton;
    private LinearLayout beautyPanel;
    private SeekBar beautySeekBar, whiteningSeekBar;
    private TextView beautyNumView, whiteningNumView;
    private View closeBeautyView;
    private Button startLiveButton;
    private TextView tipsAnchorView;
    private ViewPager2 viewPager;
    private IndicatorView indicatorView;

    /**
     * TRTC singleton from sharedInstance, wrapped by meetingRoom and destroyed in onDestroy after
     * the wrappers are released.
     */
    private TRTCCloud trtcCloud;
    private TrtcCloud meetingRoom;
    private TrtcRoomCallback roomEventListener;
    private StreamRenderer remoteStream;
    /**
     * Built in parseIntent, which must run before initTrtc because everything in initTrtc reads
     * it.
     */
    private TRTCCloudDef.TRTCParams trtcParams;

    private String streamId; // 推流用的streamId

    /**
     * Starts from the intent's "micState" extra (false when absent) and is flipped by the mic
     * button and by host mute messages.
     */
    private boolean micEnabled;
    private boolean videoEnabled = true;

    private BeautyManager beautyManager;
    private RenderManager trtcManager;
    private MemberManager memberManager;

    private LiveRoomInfo liveDetail;
    private LiveConfig systemConfig;
    /**
     * Set only by onEnterRoom; exitRoom and onDestroy call leaveRoom only when it is true,
     * otherwise they skip it.
     */
    private boolean inRoom = false;

    private SFChatView chatView;
    private String shareTitle;
    private String shareContent;

    private MeetingHandler handler;
    private SharePopup shareDialog;
    private HomeKeyReceiver homeKeyReceiver;

    /**
     * Set when the exit dialog is confirmed, so onDestroy does not repeat the stop and leave steps
     * that the quit path already triggers.
     */
    private boolean exitRequested = false;

    /**
     * Layer list for the member layout, replaced by the join reply, layoutResponse socket messages
     * and the test button, and pushed to MemberManager on each change and again in onEnterRoom.
     */
    private List<RoomConfigResponse.LayerInfo> layers;

    /**
     * The init calls run in order: parseIntent fills liveDetail and trtcParams for initTrtc, and
     * initTrtc creates trtcManager, which initHostInfo uses to start the local preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on and turns it on so a running broadcast is not interrupted by the
        // screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        CommonUtils.setFullScreen(this);
        setContentView(R.layout.zb_activity_video_live);

        parseIntent();
        initTrtc();
        initViews();
        initHostInfo();
        initListeners();

        loadSelfInfo();

    }

    /**
     * Creates the TRTC wrapper with the live scene, picks the resolution from
     * liveDetail.outputrate, sets publishing flags by role, then builds the renderer, beauty
     * manager, RenderManager and the first member entry for the local user.
     */
    private void initTrtc() {
        TRTCCloud.setConsoleEnabled(true);
        trtcCloud = TRTCCloud.sharedInstance(this);
        meetingRoom = new TrtcCloud(this, trtcCloud, trtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        meetingRoom.setCameraStateListener(new EmptyCameraStateListener());
        roomEventListener = new TrtcRoomListener(this);
        meetingRoom.setRoomEventListener(roomEventListener);

        VideoConfig videoConfig = TrtcConfig.getInstance().getVideoConfig();
        AudioConfig audioConfig = TrtcConfig.getInstance().getAudioConfig();
        videoConfig.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540);
        // outputrate "30", "20" and "10" select 1280x720, 960x540 and 640x360. Any other value,
        // including null, keeps the default of 960x540 set just above.
        if ("30".equals(liveDetail.outputrate)) {
            videoConfig.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720);
        } else if ("20".equals(liveDetail.outputrate)) {
            videoConfig.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540);
        } else if ("10".equals(liveDetail.outputrate)) {
            videoConfig.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360);
        }
        videoConfig.setVideoVertical(true);
        // Remote mirroring is on only when the current user created the live, isMirrorMode is "1"
        // and meetingRoom reports mirroring; every other viewer gets false.
        if (LiveManager.getInstance().getUserInfo() != null && LiveManager.getInstance().getUserInfo().userid.equals(liveDetail.createuserid)) {
            videoConfig.setRemoteMirror("1".equals(liveDetail.isMirrorMode) && meetingRoom.isMirror());
        } else {
            videoConfig.setRemoteMirror(false);
        }
        videoConfig.setCurIsMix(false);

        // 初始化本地的音频、视频参数以及SDK接口
        if (trtcParams.role == TRTCCloudDef.TRTCRoleAnchor) {
            videoConfig.setEnableVideo(true);
            videoConfig.setPublishVideo(true);
            audioConfig.setEnableAudio(true);
        } else {
            videoConfig.setEnableVideo(false);
            audioConfig.setEnableAudio(false);
            videoConfig.setPublishVideo(false);
        }

        // parseIntent always sets the anchor role, so the anchor branches here enable video, audio
        // and publishing.
        meetingRoom.setPublishState(false, true, true);
        meetingRoom.setStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        meetingRoom.setEarMonitor(audioConfig.isEnableEarMonitoring());
        meetingRoom.setAutoPublish(true);
        if (trtcParams.role == TRTCCloudDef.TRTCRoleAnchor) {
            meetingRoom.setPublishing(true);
        }

        // The renderer is bound to the local userId, and RenderManager receives it together with
        // meetingRoom.
        remoteStream = new StreamRenderer(trtcCloud, new EmptySnapshotCallback(), false);
        remoteStream.bindUser(trtcParams.userId);
        beautyManager = new BeautyManager(trtcCloud);
        // Both levels start at 5, inside the 0 to 9 range that BeautySeekBarListener accepts.
        beautyManager.setBeautyLevel(5);
        beautyManager.setWhiteningLevel(5);
        trtcManager = RenderManager.getInstance();
        trtcManager.init(meetingRoom, remoteStream);

        memberManager = MemberManager.getInstance();
        // Registers the local user first, so the getMember lookup in loadSelfInfo finds an entry.
        memberManager.addMember(trtcParams.userId, 0, micEnabled);
    }

    /**
     * Reads the extras "livedetail", "streamId", "micState", "sdk_app_id", "user_sig" and
     * "systemconfig"; liveDetail and the logged-in user must be non-null or later lines throw.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        this.liveDetail = (LiveRoomInfo) intent.getSerializableExtra("livedetail");
        this.streamId = intent.getStringExtra("streamId");
        this.micEnabled = intent.getBooleanExtra("micState", false);

        // The app id arrives as a long and is narrowed to int for TRTCParams; a missing extra
        // gives 0.
        int sdkAppId = (int) intent.getLongExtra("sdk_app_id", 0);
        String userSig = intent.getStringExtra("user_sig");
        int roomId = 0;
        // A roomId that is not an integer, such as "abc", or a null chatMeetingInfo is caught here
        // and leaves roomId at 0.
        try {
            roomId = Integer.parseInt(this.liveDetail.chatMeetingInfo.roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userId = LiveManager.getInstance().getUserInfo().userid;

        this.trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
        this.trtcParams.streamId = streamId;
        this.trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        this.systemConfig = (LiveConfig) getIntent().getSerializableExtra("systemconfig");
        // Publishes the live id through the shared Constants2 field for other classes to read.
        Constants2.liveId = this.liveDetail.zhiboid;

        // Created on the UI thread inside onCreate, so the handler delivers messages on the main
        // looper.
        this.handler = new MeetingHandler();
    }

    /**
     * Looks up every view, blurs the beauty panel background, hides the beauty panel, and sets up
     * the ViewPager2 with its indicator.
     */
    private void initViews() {
        this.localPreviewView = findViewById(R.id.cv_local_preview);
        this.hostInfoLayout = findViewById(R.id.rl_host_info);
        this.hostAvatarView = findViewById(R.id.iv_host_avatar);
        this.hostNameView = findViewById(R.id.tv_host_name);
        this.onlineNumView = findViewById(R.id.tv_onlinenum);
        this.liveTitleView = findViewById(R.id.tv_live_title);
        this.closeView = findViewById(R.id.iv_closed);
        this.controlPanel = findViewById(R.id.ll_control_panel);
        this.cameraReverseButton = findViewById(R.id.btn_camera_reverse);
        this.videoSwitchButton = findViewById(R.id.btn_video_switcher);
        this.micSwitchButton = findViewById(R.id.btn_mic_switcher);
        this.shareButton = findViewById(R.id.btn_share);
        this.faceBeautyButton = findViewById(R.id.btn_face_beauty);
        this.beautyPanel = findViewById(R.id.ll_face_beauty_panel);
        this.beautySeekBar = findViewById(R.id.beauty_seekbar);
        this.whiteningSeekBar = findViewById(R.id.whitening_seekbar);
        this.whiteningNumView = findViewById(R.id.tv_whiteningnum);
        this.beautyNumView = findViewById(R.id.tv_beautynum);
        this.closeBeautyView = findViewById(R.id.v_close_beauty);

        // The panel background is a blurred copy of a drawable decoded here, made once at startup.
        beautyPanel.setBackground(new BitmapDrawable(getResources(), // 美颜面板背景模糊化
                BlurUtil.blurBitmap(this, BitmapFactory.decodeResource(
                        getResources(), R.drawable.zb_img_functionbg), 1.0f)));

        beautyPanel.setVisibility(View.GONE);
        closeBeautyView.setVisibility(View.GONE);

        this.chatView = findViewById(R.id.sfchatview);
        this.startLiveButton = findViewById(R.id.btn_startlive);
        this.tipsAnchorView = findViewById(R.id.tv_tips_anchor);

        viewPager = findViewById(R.id.vp_video);
        indicatorView = findViewById(R.id.indicator_view);

        pagerAdapter = new MeetingPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side alive so the neighbouring member fragments are not recreated
        // on every swipe.
        viewPager.setOffscreenPageLimit(1);

        // disable prefetch
        RecyclerView recyclerView = ((RecyclerView) viewPager.getChildAt(0));
        // Child 0 of a ViewPager2 is its internal RecyclerView; turning off prefetch stops pages
        // beyond the offscreen limit from being bound early.
        recyclerView.getLayoutManager().setItemPrefetchEnabled(false);

        indicatorView.setSliderColor(getResources().getColor(R.color.zb_gray_background_c2), getResources().getColor(R.color.zb_white));
        indicatorView.setSliderWidth(CommonUtils.dpToPx(this, 6.0f));
        indicatorView.setSliderHeight(CommonUtils.dpToPx(this, 6.0f));
        indicatorView.setSlideMode(0);
        indicatorView.setIndicatorStyle(0);

    }


    /**
     * Fills in the avatar, name and title with fallbacks, shows the host-only views when the
     * current user is the host, then sizes MemberLayout to the screen and starts the local
     * preview.
     */
    private void initHostInfo() {
        if (!CommonUtils.isEmpty(liveDetail.hostavatar)) {
            MediaHelper.displayImage4(liveDetail.hostavatar, hostAvatarView);
        } else {
            hostAvatarView.setImageResource(R.drawable.zb_my_defalft_headpic);
        }
        if (!CommonUtils.isEmpty(liveDetail.hostnickname)) {
            this.hostNameView.setText(liveDetail.hostnickname);
        } else {
            // With no host nickname, the logged-in user's username is shown instead.
            this.hostNameView.setText(LiveManager.getInstance().getUserInfo().username);
        }
        if (!CommonUtils.isEmpty(liveDetail.channelname)) {
            liveTitleView.setData(liveDetail.channelname);
        }
        // Only the host sees the start tips and the host info bar; updateLiveState later shows or
        // hides the tips by live state.
        if (isHost(liveDetail.hostuserid)) {
            tipsAnchorView.setVisibility(View.VISIBLE);
            hostInfoLayout.setVisibility(View.VISIBLE);
        } else {
            tipsAnchorView.setVisibility(View.GONE);
            hostInfoLayout.setVisibility(View.GONE);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // MemberLayout is sized from the full screen pixels before any getLayoutParams call uses
        // it.
        MemberLayout.init(this, dm.widthPixels, dm.heightPixels);

        this.localPreviewView.setLayoutParams(MemberLayout.getLayoutParams(0, 1));
        // The local camera renders into the preview view until onRoomJoined hides it once
        // publishing starts.
        trtcManager.startRender(trtcParams.userId, 0, localPreviewView, true);
    }

    /**
     * Registers click, seek bar, chat, broadcast and EventBus listeners; the receiver and the
     * EventBus registration are undone in onDestroy.
     */
    private void initListeners() {
        closeView.setOnClickListener(this);
        startLiveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        faceBeautyButton.setOnClickListener(this);
        cameraReverseButton.setOnClickListener(this);
        videoSwitchButton.setOnClickListener(this);
        micSwitchButton.setOnClickListener(this);
        closeBeautyView.setOnClickListener(this);

        // One listener serves both seek bars and tells them apart by view id.
        BeautySeekBarListener seekBarListener = new BeautySeekBarListener();
        whiteningSeekBar.setOnSeekBarChangeListener(seekBarListener);
        beautySeekBar.setOnSeekBarChangeListener(seekBarListener);
        chatView.setSFChatViewListener(new ChatViewListener());
        //注册广播接收者
        homeKeyReceiver = new HomeKeyReceiver();
        // System-dialog-close broadcasts carry the Home key reason that HomeKeyReceiver checks.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        EventBus.getDefault().register(this);

        // Applies a fixed layer list parsed from the literal below, going through the same
        // setLayers call that layoutResponse messages use.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String layersJson = "[{\"x\":\"0\",\"width\":\"0.752\",\"y\":\"0.131\",\"userId\":\"74620186\",\"layer\":\"1\",\"height\":\"0.75\"},{\"x\":\"0.752\",\"width\":\"0.248\",\"y\":\"0.131\",\"userId\":\"42595578\",\"layer\":\"2\",\"height\":\"0.25\"}]";
                layers = JSON.parseArray(layersJson, RoomConfigResponse.LayerInfo.class);
                MemberManager.getInstance().setLayers(layers);

            }
        });
    }

    /**
     * Loads the local user's profile through the same path used for remote members.
     */
    private void loadSelfInfo() {
        fetchUserInfo(LiveManager.getInstance().getUserInfo().userid);
    }

    /**
     * Returns false for an empty host id; otherwise compares it with the logged-in user's id.
     */
    private boolean isHost(String hostuserid) {
        return !CommonUtils.isEmpty(hostuserid) && hostuserid.equals(LiveManager.getInstance().getUserInfo().userid);
    }

    /**
     * Runs after a successful join reply: starts publishing, hides the local preview and hands the
     * handler to the chat view so socket events reach MeetingHandler.
     */
    private void onRoomJoined() {
        meetingRoom.startPublish();

        localPreviewView.setVisibility(View.GONE);
        chatView.setHandler(handler);
    }

    /**
     * Stops publishing and remote streams; inside a room it leaves, and onExitRoom then finishes
     * the activity, while outside a room it shows a toast and finishes directly.
     */
    private void exitRoom() {
        Log.e("wahaha", " === exitRoom === ");
        meetingRoom.stopPublish();
        meetingRoom.stopRemote();
        if (inRoom) {
            meetingRoom.leaveRoom();
        } else {
            ToastUtils.showToast(this, "退出直播间");
            finish();
        }
    }

    /**
     * Releases MemberManager, the wrapper and the renderer before destroying the TRTC shared
     * instance, then closes the chat socket, drops pending handler messages and unregisters the
     * receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // 未经退出对话框确认时，在这里停止推流并离开房间
        if (!exitRequested) {
            meetingRoom.stopPublish();
            meetingRoom.stopRemote();
            if (inRoom) {
                meetingRoom.leaveRoom();
            }
        }

        memberManager.release();
        meetingRoom.release();
        remoteStream.release();
        TRTCCloud.destroySharedInstance();

        // The quit message is sent before disconnecting, because it cannot go out once the socket
        // is closed.
        this.chatView.sendQuit();
        this.chatView.disconnect();

        // Clears queued messages such as heartbeats so none reaches the handler after the views
        // are gone.
        handler.removeCallbacksAndMessages(null);

        unregisterReceiver(homeKeyReceiver);
    }

    /**
     * Dispatches by view id; each button maps to one branch and ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        if (R.id.btn_mic_switcher == v.getId()) {
            micEnabled = !micEnabled; // 原来开启，现在要关闭； 原来关闭，现在要开启
            setMicEnabled(micEnabled);
            // Tells the server about the new mic state after the local change; the local state is
            // kept whatever the server replies.
            reportMicState(micEnabled);
        } else if (R.id.btn_video_switcher == v.getId()) {
            videoEnabled = !videoEnabled;
            setCameraEnabled(videoEnabled);
        } else if (R.id.btn_camera_reverse == v.getId()) {
            // The camera reverse button sets mirroring: only the live's creator with isMirrorMode
            // "1" gets true.
            if (LiveManager.getInstance().getUserInfo() != null && LiveManager.getInstance().getUserInfo().userid.equals(liveDetail.createuserid)) {
                meetingRoom.setMirror("1".equals(liveDetail.isMirrorMode));
            } else {
                meetingRoom.setMirror(false);
            }
        } else if (R.id.btn_share == v.getId()) {
            // A share callback registered with LiveManager takes priority; without one, a
            // SharePopup is created on first use and reused after that.
            shareTitle = "我正在直播中，赶紧观看我的直播吧";
            shareContent = hostNameView.getText().toString()
                    + "正在直播" + liveDetail.channelname + "，赶紧围观吧";
            if (LiveManager.getInstance().getCallback() != null) {
                ShareInfo shareInfo = CommonUtils.buildShareInfo(shareTitle,
                        shareContent, liveDetail.liveurl, liveDetail, "zbsdk^room_app");
                LiveManager.getInstance().getCallback().share(this, viewPager, shareInfo);
            } else {
                if (shareDialog == null) {
                    shareDialog = new SharePopup(this, new ShareDialogClickListener());
                    shareDialog.setAdjustForNavBar(true);
                }
                if (!shareDialog.isShowing()) {
                    shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            }
        } else if (R.id.btn_face_beauty == v.getId()) {
            // Opening the beauty panel hides the control panel; v_close_beauty and a chat list tap
            // bring it back.
            controlPanel.setVisibility(View.GONE);
            if (beautyPanel.getVisibility() == View.GONE) {
                beautyPanel.setVisibility(View.VISIBLE);
                closeBeautyView.setVisibility(View.VISIBLE);
            }
        } else if (R.id.v_close_beauty == v.getId()) {
            if (beautyPanel.getVisibility() == View.VISIBLE) {
                controlPanel.setVisibility(View.VISIBLE);
                beautyPanel.setVisibility(View.GONE);
                closeBeautyView.setVisibility(View.GONE);
            }
        } else if (R.id.iv_closed == v.getId()) {
            showExitDialog();
        } else if (R.id.btn_startlive == v.getId()) {
            // Disabled until the join reply comes back; both branches of updateLiveState enable it
            // again.
            startLiveButton.setEnabled(false);
            joinChatMeeting();
        }

    }

    /**
     * Back goes through the same confirm dialog as the close icon, so the activity never finishes
     * without the quit request.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void showExitDialog() {
        // The host is asked about leaving the live, anyone else about leaving the meeting.
        String title = isHost(liveDetail.hostuserid) ? "是否退出直播" : "是否退出会议";
        CommonDialog dialog = new CommonDialog.Builder(this)
                .setMessage(title)// 设置显示的内容
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before the quit request so that onDestroy, reached through finish,
                        // skips its own stop and leave steps.
                        exitRequested = true;
                        quitChatMeeting();
                    }
                }).create();// 创建
        // 显示对话框
        dialog.setCancelable(false);
        // Made non-cancelable so that only the two buttons can close it.
        dialog.show();

    }

    /**
     * Sends joinChatMeeting with the chat meeting id, password and user id; success needs both
     * streamId and zhiboId in the reply, and any other outcome reverts the screen to the not-live
     * state.
     */
    private void joinChatMeeting() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "joinChatMeeting");
        params.put("service", "CompAppAndroid");
        params.put("roomId", liveDetail.chatMeetingId);
        params.put("meetPwd", liveDetail.chatMeetingInfo.meetPwd);
        params.put("userId", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txycommon",
                params, RoomConfigResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                RoomConfigResponse data = (RoomConfigResponse) response;
                // A null body, null data or an empty streamId or zhiboId counts as failure; the
                // server's message is shown when it has one, otherwise a generic network toast.
                if (data == null || data.data == null || CommonUtils.isEmpty(data.data.streamId) || CommonUtils.isEmpty(data.data.zhiboId)) {
                    updateLiveState(false);
                    if (data != null && !CommonUtils.isEmpty(data.message)) {
                        ToastUtils.showToast(SFMeetingLiveActivity.this, data.message);
                    } else {
                        ToastUtils.showToast(SFMeetingLiveActivity.this, "网络不给力,请稍后再试!");
                    }
                } else {
                    // Stored before onRoomJoined so that onEnterRoom can later pass this list to
                    // MemberManager.
                    layers = data.data.layers;
                    onRoomJoined();
                    updateLiveState(true);
                    // Reapplies the mic state from the intent or the last toggle, and the camera's,
                    // now that publishing has started (the anchor's tile takes over the preview).
                    setMicEnabled(micEnabled);
                    // Both setters update only local state and MemberManager; the mic state is not
                    // reported to the server from here.
                    setCameraEnabled(videoEnabled);
                }
            }

            @Override
            public void onFailure2() {
                updateLiveState(false);
                ToastUtils.showToast(SFMeetingLiveActivity.this, "网络不给力,请稍后再试!");
            }
        });
    }

    /**
     * Sends quitChatMeeting; only code "000000" goes on to exitRoom, any other code leaves the
     * user in the room with no message, and a network failure shows a toast and finishes.
     */
    private void quitChatMeeting() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "quitChatMeeting");
        // roomId is sent only when the whole chain is non-null; optId repeats the user id.
        if (liveDetail != null && liveDetail.chatMeetingInfo != null && liveDetail.chatMeetingInfo.roomId != null) {
            params.put("roomId", liveDetail.chatMeetingInfo.roomId);
        }
        params.put("service", "CompAppAndroid");
        params.put("userId", LiveManager.getInstance().getUserInfo().userid);
        params.put("optId", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txylive",
                params, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                ModifyLiveResponse data = (ModifyLiveResponse) response;
                if (data != null && "000000".equals(data.code)) {
                    exitRoom();
                }
            }

            @Override
            public void onFailure2() {
                ToastUtils.showToast(SFMeetingLiveActivity.this, "网络不给力,请稍后再试!");
                finish();
            }
        });
    }

    /**
     * Switches the controls between live mode (mic and video buttons shown) and pre-live mode
     * (start button and tips shown), and enables the start button again in both cases.
     */
    private void updateLiveState(boolean isLiving) {
        if (isLiving) {
            // Constants2.isLiving is the flag HomeKeyReceiver checks, so the Home-key pause message
            // follows this live state.
            Constants2.isLiving = true;
            // In live mode the start button and tips are hidden whether or not the user is the
            // host.
            videoSwitchButton.setVisibility(View.VISIBLE);
            micSwitchButton.setVisibility(View.VISIBLE);
            startLiveButton.setVisibility(View.GONE);
            tipsAnchorView.setVisibility(View.GONE);
            startLiveButton.setEnabled(true);
        } else {
            Constants2.isLiving = false;
            videoSwitchButton.setVisibility(View.GONE);
            micSwitchButton.setVisibility(View.GONE);
            startLiveButton.setVisibility(View.VISIBLE);
            tipsAnchorView.setVisibility(View.VISIBLE);
            startLiveButton.setEnabled(true);
        }
    }

    /**
     * Shows the camera on or off icon, passes the negated flag to setVideoPublish and records the
     * flag in MemberManager under the local user id.
     */
    private void setCameraEnabled(boolean videoEnabled) {
        if (videoEnabled) {
            videoSwitchButton.setBackground(getResources().getDrawable(R.drawable.zb_img_camera_on));
        } else {
            videoSwitchButton.setBackground(getResources().getDrawable(R.drawable.zb_img_camera_off));
        }
        meetingRoom.setVideoPublish(!videoEnabled);
        memberManager.setVideoState(LiveManager.getInstance().getUserInfo().userid, videoEnabled);
    }

    /**
     * Same pattern as setCameraEnabled: shows the mic icon, passes the negated flag to
     * setAudioPublish and records the flag in MemberManager for the local user.
     */
    private void setMicEnabled(boolean micEnabled) {
        if (micEnabled) {
            micSwitchButton.setBackground(getResources().getDrawable(R.drawable.zb_img_mac_on));
        } else {
            micSwitchButton.setBackground(getResources().getDrawable(R.drawable.zb_img_mac_off));
        }
        meetingRoom.setAudioPublish(!micEnabled);
        memberManager.setAudioState(LiveManager.getInstance().getUserInfo().userid, micEnabled);
    }

    /**
     * Reports the mic state as "1" or "0"; the reply is only logged and a failure is ignored.
     */
    private void reportMicState(boolean micEnable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "setSelfChatMicState");
        params.put("service", "CompAppAndroid");
        if (liveDetail != null && liveDetail.chatMeetingInfo != null && liveDetail.chatMeetingInfo.roomId != null) {
            params.put("roomId", liveDetail.chatMeetingInfo.roomId);
        }
        if (micEnable) {
            params.put("micState", "1");
        } else {
            params.put("micState", "0");
        }
        params.put("userId", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txycommon",
                params, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                ModifyLiveResponse data = (ModifyLiveResponse) object;
                if (data != null) {
                    Logger.info("setSelfChatMicState", data.toString());
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    /**
     * Looks up one user's profile, at most once per member: a member whose userInfoFetched flag is
     * set is skipped.
     */
    private void fetchUserInfo(final String userId) {
        // getMember must return an entry for userId, which is why onUserEnter and initTrtc add the
        // member before this is called.
        if (memberManager.getMember(userId).userInfoFetched) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("service", "CompAppAndroid");
        params.put("passportids", userId);
        params.put("messagename", "getUserInfoList");
        if (liveDetail != null) {
            params.put("roomId", liveDetail.chatMeetingId);
        }
        HttpClient2.getInstance().getWithClass("txycommon",
                params, UserListResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                UserListResponse data = (UserListResponse) object;
                // Only the first entry of the reply is applied, keyed by the returned userid
                // rather than the requested one.
                if (data != null && data.data != null && data.data.size() > 0) {
                    UserListResponse.MicUserInfo userInfo = data.data.get(0);
                    memberManager.updateUserInfo(userInfo.userid, userInfo.nickname, userInfo.username, userInfo.avatar);
                }
            }

            @Override
            public void onFailure2() {

            }
        });


    }

    /**
     * Runs on the main thread whenever MemberManager reports a size change.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMemeberSizeChanged(RoomEvents.MemberSizeEvent event) {
        // Guards against an event arriving while the adapter is not yet set.
        if (pagerAdapter == null) {
            return;
        }
        Log.e("wahaha", "=== onMemeberSizeChanged ===");
        // A full refresh makes the adapter re-read getItemCount, getItemId and containsItem
        // against the new member counts.
        pagerAdapter.notifyDataSetChanged();
        // Re-attaching the indicator updates its dot count to the new page count.
        indicatorView.setupWithViewPager(viewPager);
    }

    /**
     * Sends seek bar positions to BeautyManager and mirrors them in the number labels.
     */
    class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values above 9 are ignored, so both levels stay within 0 to 9 whatever the bar's
            // maximum is.
            if (progress > 9) {
                return;
            }
            if (seekBar.getId() == R.id.beauty_seekbar) {
                beautyNumView.setText(String.valueOf(progress));
                beautyManager.setBeautyLevel(progress);
            } else if (seekBar.getId() == R.id.whitening_seekbar) {
                whiteningNumView.setText(String.valueOf(progress));
                beautyManager.setWhiteningLevel(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Chat view events; only a list tap has an effect.
     */
    class ChatViewListener implements SFChatView.ChatListener {

        @Override
        public void onGift(String name, String gift) {

        }

        @Override
        public void onCashGift() {

        }

        @Override
        public boolean onTouchEvent2(MotionEvent event) {
            // Returns false so the chat view does not treat the touch as consumed here.
            return false;
        }

        @Override
        public void onListTap() {
            // A tap on the chat list closes an open beauty panel in the same way as the close
            // view.
            if (beautyPanel.getVisibility() == View.VISIBLE) {
                controlPanel.setVisibility(View.VISIBLE);
                beautyPanel.setVisibility(View.GONE);
                closeBeautyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Each of the three button ids only dismisses the popup.
     */
    class ShareDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (R.id.iv_pyquan == v.getId()) {
                shareDialog.dismiss();
            } else if (R.id.iv_wxhy == v.getId()) {
                shareDialog.dismiss();
            } else if (R.id.btn_cancel == v.getId()) {
                shareDialog.dismiss();
            }
        }
    }

    /**
     * Watches system-dialog-close broadcasts to notice the Home key while live.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private boolean homeKeyPressed = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // homeKeyPressed is never cleared, so the pause message goes out at most once
                    // per receiver, and only while isLiving is true.
                    if (reason.equals("homekey") && !homeKeyPressed && Constants2.isLiving) {
                        // 短按home键, 进入后台 发公聊
                        homeKeyPressed = true;

                        // Builds a type 105 chat message and posts it to the handler with code
                        // 1001.
                        ChatMessage2 chatMessage = new ChatMessage2();
                        chatMessage.setMsgType(105);
                        chatMessage.setChatMsg("直播消息: 直播暂停");
                        handler.sendMessage(handler.obtainMessage(1001, chatMessage));
                        Logger.error("SFMeetingLiveActivity", "home键进入后台");
                    } else if (reason.equals("recentapps")) {
                        Logger.info("SFMeetingLiveActivity", "长按home键");
                    }
                }
            }
        }
    }

    /**
     * Maps TRTC room events onto the activity: join result, exit reasons, errors and per-user
     * changes forwarded to MemberManager and the renderer.
     */
    class TrtcRoomListener implements TrtcRoomCallback {

        private Context context;

        public TrtcRoomListener(Context context) {
            this.context = context;
        }

        @Override
        public void onEnterRoom(long elapsed) {
            Log.e("wahaha", "=== onEnterRoom ===" + elapsed);
            // A non-negative elapsed value means the enter succeeded; a negative one clears
            // inRoom, so exitRoom takes its toast and finish branch.
            if (elapsed >= 0) {
                ToastUtils.showToast(context, "已进入会议");
                inRoom = true;
                // Applies the layer list from the join reply now that the room is entered.
                MemberManager.getInstance().setLayers(layers);
            } else {
                ToastUtils.showToast(context, "进入会议失败");
                inRoom = false;
                exitRoom();
            }

        }

        @Override
        public void onExitRoom(int reason) {
            Log.e("wahaha", "=== onExitRoom ===");
            // Reasons 0, 1 and 2 each show their own toast and finish; any other reason leaves the
            // activity open.
            if (reason == 0) {
                ToastUtils.showToast(context, "退出直播间");
                SFMeetingLiveActivity.this.finish();
            } else if (reason == 1) {
                ToastUtils.showToast(context, "您已被移出直播间");
                SFMeetingLiveActivity.this.finish();
            } else if (reason == 2) {
                ToastUtils.showToast(context, "会议直播已结束");
                SFMeetingLiveActivity.this.finish();
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Every error is shown with its code and ends the session through exitRoom.
            Toast.makeText(context, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
            exitRoom();
        }

        @Override
        public void onUserEnter(String userId) {
            Log.e("wahaha", "onUserEnter == " + userId);
            // The member is added before fetchUserInfo, which expects getMember to find it.
            memberManager.addMember(userId, 0);
            fetchUserInfo(userId);
        }

        @Override
        public void onUserExit(final String userId, int reason) {
            Log.e("wahaha", "onUserExit == " + userId);
            // The user is removed from the renderer first, then from MemberManager, which manages
            // the member list.
            remoteStream.removeUser(userId);
            memberManager.removeMember(userId);
        }

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            Log.e("wahaha", "onUserVideoAvailable == " + userId + "," + available);
            // Remote video and audio availability go straight to MemberManager's per-user state.
            memberManager.setVideoState(userId, available);
        }

        @Override
        public void onUserSubStreamAvailable(final String userId, boolean available) {
            Log.e("wahaha", "onUserSubStreamAvailable == " + userId);
        }

        @Override
        public void onUserAudioAvailable(final String userId, boolean available) {
            Log.e("wahaha", "onUserAudioAvailable == " + userId);
            memberManager.setAudioState(userId, available);
        }

        @Override
        public void onUserVoiceVolume(final ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Volume levels are forwarded in bulk for MemberManager to update its members.
            memberManager.updateVolumes(userVolumes);
        }


        @Override
        public void onConnectionState(int state, int errorCode) {
        }

        @Override
        public void onWarning(int warningCode, String warningMsg) {

        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {

        }

        @Override
        public void onFirstFrame(String userId, int streamType, int width, int height) {

        }

        @Override
        public void onRecvSei(String userId, int streamType, int payloadType, byte[] data) {

        }

        @Override
        public void onCustomMessage(String userId, int cmdID, String message) {
        }

        @Override
        public void onRecvCustom(String userId, byte[] customMessage) {
        }

    }

    /**
     * No-op listener; camera, audio and mix state changes are not used on this screen.
     */
    class EmptyCameraStateListener implements TrtcCloud.CameraStateListener {
        @Override
        public void onVideoStateChanged(boolean enabled) {

        }

        @Override
        public void onAudioStateChanged(boolean enabled) {

        }

        @Override
        public void onMixStateChanged(boolean enabled) {

        }
    }

    /**
     * No-op snapshot callback the renderer requires.
     */
    class EmptySnapshotCallback implements StreamRenderer.SnapshotCallback {
        @Override
        public void onSnapshot(Bitmap bitmap) {

        }
    }

    /**
     * Handles socket events posted by the chat view on the main thread: statistics, mute, layout
     * and chat messages, kick notices and heartbeats.
     */
    class MeetingHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 1004 (socket open) logs in to the room, 1005 carries a socket reply and 1006 sends a heartbeat;
            // other codes do nothing here.
            if (1004 == msg.what) {
                chatView.sendLogin();
                return;
            }
            if (1005 == msg.what) {
                // msg.obj must be a LoginResponse2 for code 1005; code "10000" is a normal reply,
                // whose data.type selects the branch.
                LoginResponse2 loginResponse = (LoginResponse2) msg.obj;
                if ("10000".equals(loginResponse.code)) {
                    if (loginResponse.data == null || CommonUtils.isEmpty(loginResponse.data.type)) {
                        return;
                    }
                    if ("statisticResponse".equals(loginResponse.data.type)) {
                        // The online count is shown only when isTest is "0".
                        if ("0".equals(liveDetail.isTest)) {
                            onlineNumView.setVisibility(View.VISIBLE);
                        } else {
                            onlineNumView.setVisibility(View.GONE);
                        }
                        // Counts come from the first content entry and must be numeric strings, or
                        // parseInt throws.
                        int allOnline = Integer.parseInt(loginResponse.data.content.get(0).allOnline);
                        // When isBoom is "0" the real count is shown as is and no rules apply.
                        if ("0".equals(liveDetail.isBoom)) {
                            onlineNumView.setText(allOnline + "人");
                            return;
                        }
                        int countBase = Integer.parseInt(loginResponse.data.content.get(0).countBase);
                        // With no rules configured, the real count is shown.
                        if (systemConfig.onLineUserRules == null || systemConfig.onLineUserRules.size() == 0) { // 正常显示实际在线人数
                            onlineNumView.setText(allOnline + "人");
                            return;
                        }
                        // The first rule whose range holds allOnline wins; e.g. allOnline 40 with
                        // low 0, upper 100, multiple 3, base 50 and countBase 10 gives 40*3+50+10
                        // = 180, so "180人" is shown. If no rule matches, the text stays as it was.
                        for (int i = 0; i < systemConfig.onLineUserRules.size(); i++) {
                            if (allOnline >= Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceLow)
                                    && allOnline < Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceUpper)) {
                                onlineNumView.setText((allOnline * Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceMultiple)
                                        + Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceBase)
                                        + countBase) + "人");
                                return;
                            }
                        }
                    } else if ("muteResponse".equals(loginResponse.data.type)) {
                        if (loginResponse.data.content == null || loginResponse.data.content.size() == 0) {
                            return;
                        }
                        LoginResponse2.ChatMessage2 msgObj = loginResponse.data.content.get(0);
                        // The target check is a substring match on userId, so a message naming
                        // several ids in one string still reaches each of them.
                        if (CommonUtils.isEmpty(msgObj.userId) || !msgObj.userId.contains(LiveManager.getInstance().getUserInfo().userid)) {
                            return;
                        }
                        // "0" mutes and any other value unmutes; both paths update the icon,
                        // MemberManager and the server in the same way as the mic button.
                        if ("0".equals(msgObj.mic_state)) {
                            ToastUtils.showToast(SFMeetingLiveActivity.this, "您已被主持人静音");
                            micEnabled = false;
                            setMicEnabled(micEnabled);
                            reportMicState(micEnabled);
                        } else {
                            ToastUtils.showToast(SFMeetingLiveActivity.this, "您已被主持人解除静音");
                            micEnabled = true;
                            setMicEnabled(micEnabled);
                            reportMicState(micEnabled);
                        }
                    } else if ("layoutResponse".equals(loginResponse.data.type)) {
                        if (loginResponse.data.content == null || loginResponse.data.content.size() <= 0) {
                            return;
                        }
                        LoginResponse2.ChatMessage2 msgObj = loginResponse.data.content.get(0);
                        if (CommonUtils.isEmpty(msgObj.userId) || !msgObj.userId.contains(LiveManager.getInstance().getUserInfo().userid)) {
                            return;
                        }
                        // A layout message for this user replaces the stored layers and applies
                        // them right away.
                        layers = JSON.parseArray(msgObj.data, RoomConfigResponse.LayerInfo.class);
                        MemberManager.getInstance().setLayers(layers);

                    } else {
                        // Every other message type is passed on to the chat view for display.
                        chatView.onSocketMessage(loginResponse);
                    }
                } else if ("10005".equals(loginResponse.code)) { // 互踢
                    // Code "10005" means this account logged in elsewhere: a notice is shown and
                    // queued heartbeats are dropped.
                    DialogUtils.showMessageDialog(SFMeetingLiveActivity.this, "您已在其他手机登录,如非本人操作请重新发起!");
                    handler.removeMessages(1006);
                } else { // 接口调用失败了
                    // Any other code also drops queued heartbeats, ending the keep-alive until
                    // something posts 1006 again.
                    handler.removeMessages(1006);
                }
                return;
            }
            // 发心跳
            if (1006 == msg.what) {
                // Sends one heartbeat over the chat socket.
                chatView.sendHeart();
            }
        }
    }

    /**
     * Lays out the member pages: when userIds is non-empty, page 0 is the speaker page and the
     * rest are member pages of five; otherwise there are member pages only.
     */
    class MeetingPagerAdapter extends FragmentStateAdapter {

        public MeetingPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
            Log.e("wahaha", "=== onBindViewHolder ===" + position);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            Log.e("wahaha", "=== onDetachedFromRecyclerView ===");
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull FragmentViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            Log.e("wahaha", "=== onViewDetachedFromWindow ===" + holder.getAdapterPosition());
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Member pages are numbered from 0, so when a speaker page is present the position is
            // shifted down by one.
            if (memberManager.userIds.size() > 0) {
                return position == 0 ? SFMeetingSpeakerFragment.newInstance() : SFMeetingMemberFragment.newInstance(position - 1);
            } else {
                return SFMeetingMemberFragment.newInstance(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The speaker page gets id 2000 and each member page its index among member pages, so
            // a member page keeps its id when the speaker page appears or disappears.
            return memberManager.userIds.size() > 0 ? (position == 0 ? 2000 : position - 1) : position;
        }

        @Override
        public boolean containsItem(long itemId) {
            // Must agree with getItemId: 2000 is the speaker page, other ids are member page indexes.
            boolean hasSpeakers = memberManager.userIds.size() > 0;
            if (hasSpeakers && itemId == 2000) {
                return true;
            }
            // For example, with speakers and four pages, member ids 0 to 2 are valid, plus 2000.
            int memberPages = hasSpeakers ? getItemCount() - 1 : getItemCount();
            return itemId >= 0 && itemId < memberPages;
        }

        @Override
        public int getItemCount() {
            // With speakers, 12 members gives 12/5+2 = 4 pages (speaker plus pages of 5, 5 and 2),
            // 10 gives 10/5+1 = 3, and 0 gives 1; without speakers, 12 gives 3, 10 gives 2 and 0
            // gives no pages.
            return memberManager.userIds.size() > 0 ?
                    (memberManager.members.size() % 5 == 0 ? (memberManager.members.size() / 5 + 1) : (memberManager.members.size() / 5 + 2)) :
                    (memberManager.members.size() % 5 == 0 ? (memberManager.members.size() / 5) : (memberManager.members.size() / 5 + 1));
        }
    }

}
