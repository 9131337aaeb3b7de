/*
 * Runs the anchor side of a live video room. It reads the room details and signed credentials from
 * the launching intent, builds anchor parameters for the TRTC SDK, and starts the camera preview
 * and stream as soon as the activity is created. Tapping the start button joins the chat meeting
 * over HTTP; on success the activity publishes again and shows the mic and camera toggles. SDK
 * callbacks add and remove remote users' views in the layout manager, while the chat socket passes
 * login, heartbeat and statistics messages to messageHandler on the main thread. Leaving goes
 * through quitChatMeeting and exitRoom, and the exiting flag tells onDestroy whether that teardown
 * already ran.
 */
package com.pelmetro.livevideo.trtc;

import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.livevideo.model.LoginResponse;
import com.zalnelia.app.base.view.CommonDialog;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseFragmengActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.fragments.BaseNumDialogFragment;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.model.LiveConfig;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.ModifyLiveResponse;
import com.pelmetro.livevideo.model.RoomConfigResponse;
import com.pelmetro.livevideo.model.UserListResponse;
import com.pelmetro.livevideo.screen.PopupFloatingView;
import com.pelmetro.livevideo.screen.PopupHelper;
import com.pelmetro.livevideo.trtc.sdk.RoomEventListener;
import com.pelmetro.livevideo.trtc.sdk.TrtcRoomController;
import com.pelmetro.livevideo.trtc.sdk.TrtcSettings;
import com.pelmetro.livevideo.trtc.sdk.beauty.BeautyManager;
import com.pelmetro.livevideo.trtc.sdk.params.AudioParams;
import com.pelmetro.livevideo.trtc.sdk.params.VideoParams;
import com.pelmetro.livevideo.trtc.sdk.remote.StreamRenderer;
import com.pelmetro.livevideo.trtc.videolayout.TRTCVideoLayoutManager;
import com.pelmetro.livevideo.utils.BlurUtil;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.AppConfig;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.pelmetro.livevideo.view.MarqueeTextView;
import com.pelmetro.livevideo.view.SFChatView;
import com.pelmetro.livevideo.view.SharePopup;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One activity object listens to both beauty seek bars, the room controller, the stream renderer,
 * the room events, the chat view and the player, so every SDK and UI callback works on the same
 * fields.
 */
public class TRTCVideoRoomActivity extends BaseFragmengActivity implements SeekBar.OnSeekBarChangeListener ,
TrtcRoomController.Listener
,StreamRenderer.RenderCallback
, RoomEventListener,SFChatView.ChatListener,ITXLivePlayListener{
    /**
     * Read as a long extra and narrowed to int; it is 0 when the extra is absent.
     */
    private int sdkAppId;
    private LiveRoomInfo liveDetail;
    private String streamId;
    /**
     * Desired microphone state, where false mutes local audio. It starts from the intent, is
     * flipped by the mic button, may be replaced by the server's value after joining, and is
     * forced by mute messages from the socket.
     */
    private boolean micState;
    private LiveConfig systemConfig;
    private TXLivePusher livePusher;
    private boolean dialogShowing;

  private TRTCVideoLayoutManager layoutManager;
  private TXCloudVideoView cdnPlayView;
  private TextView roomIdView;
  private Button cameraSwitchButton;
  private Button micButton;
  private Button cameraButton;
  private TRTCCloud trtcCloud;
  private TrtcRoomController roomController;
  private StreamRenderer remoteController;
  private TRTCCloudDef.TRTCParams trtcParams;
  private int trtcMode;
  private Handler handler;
  private PopupFloatingView floatingPopup;
  private PopupHelper popupHelper;
  private ImageView cameraItemView;
  private ImageView privateItemView;

    private Button addButton;
    private Button shareButton;
    private SharePopup sharePopup;
    private RelativeLayout rootLayout;
    private TextView tipsAnchorView;//主播提示
    private RelativeLayout nameLayout;//主播姓名

    BaseNumDialogFragment  numDialog;
    String shareTitle;
    String shareContent;

    BeautyManager beautyManager;




    private Button faceBeautyButton;
    private LinearLayout beautyLayout;
    private ImageView closeBeautyView;
    private LinearLayout faceBeautyLayout;//美颜美白
    private SeekBar beautySeekBar;
    private SeekBar whiteningSeekBar;
    private CustomRoundImageView hostImageView;
    private TextView hostNameView;
    private TextView onlineNumView;
    private MarqueeTextView liveTitleView;
    private ImageView closeView;//关闭按钮
    private ImageView pauseView;//暂停按钮
    private SFChatView chatView;

    private Button startLiveButton;//开始直播

    /**
     * Reset to false when start is tapped; the home-key handler posts its pause message only while
     * this is false.
     */
    boolean liveStarted = false;
    private int pendingCount =0;
    /**
     * Latches after the first home-key press is handled, so the pause message is posted at most
     * once for each activity instance.
     */
    private boolean homeKeyHandled = false;
    /**
     * Captured when the activity object is constructed, so liveDuration counts from construction,
     * not from when publishing began.
     */
    private long startTimeMillis = System.currentTimeMillis();
    private long liveDuration =0;//直播时长
    private int onlineCount=0;
    private int baseCount=0;


    /**
     * Default beauty and whitening levels. They are applied to BeautyManager in bindViews and
     * later overwritten by the sliders in the range 0 to 9.
     */
    private int beautyLevel =5;
    private int zoomLevel =0;
    private int whiteningLevel =5;
    private int qualityLevel =2;
    private boolean mirrorToggled =false;
    private int frameRate = 3;


    private boolean autoPublish = true;

    private boolean startTriggered = false;

    int mode =0;

    private TextView whiteningNumView;
    private TextView beautyNumView;




    /**
     * Order matters here. parseIntent must fill liveDetail and trtcParams before initTrtc and the
     * self user-info request read them. initTrtc must create trtcCloud before bindViews builds
     * BeautyManager on it. Views must be bound before listeners and live details are applied to
     * them.
     */
    @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    parseIntent();
    // Requests the local user's profile for the video layout; liveDetail is already set, so the
    // room id goes into the request.
    refreshUserInfo(LiveManager.getInstance().getUserInfo().userid, true);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    CommonUtils.setFullScreen(this);
    initLayout(R.layout.zb_activity_hylive,0);
    initTrtc();
    bindViews();
    bindListeners();
    fillLiveInfo();



      // Starts preview and publishing at once, with audio muted or not according to the micState
      // from the intent; the start button calls setPublishing(true) again after the meeting join
      // succeeds.
      setPublishing(true);

  }

    /**
     * Also stores the live id in the shared Constants2. The view falls back to a default avatar
     * and to the logged-in username when the room has no host avatar or nickname. The anchor tip
     * and the name row are visible only when the current user is the room's host.
     */
    private void fillLiveInfo(){
        Constants2.liveId = liveDetail.zhiboid;
        if (!CommonUtils.isEmpty(liveDetail.hostavatar)) {
            MediaHelper.displayImage4(liveDetail.hostavatar,hostImageView);
        } else {
            hostImageView.setImageResource(R.drawable.zb_my_defalft_headpic);
        }

        if (!CommonUtils.isEmpty(liveDetail.hostnickname)){
            hostNameView.setText(liveDetail.hostnickname);
        }else{
            hostNameView.setText(LiveManager.getInstance().getUserInfo().username);
        }

        if (!CommonUtils.isEmpty(liveDetail.channelname)){
            liveTitleView.setData(liveDetail.channelname);
        }

        if (isHost(liveDetail.hostuserid)) {
            tipsAnchorView.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
        }else{
            tipsAnchorView.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
        }
    }


  private boolean hasLeft = false;

  /**
   * Reads all launch extras. The room id comes from chatMeetingInfo.roomId as text, and any
   * exception while reading or parsing it, such as a null or non-numeric value, leaves roomId at
   * 0. The role is fixed to anchor, which initTrtc and setPublishing both check.
   */
  private void parseIntent() {

    Intent intent = getIntent();
    liveDetail = (LiveRoomInfo) intent.getSerializableExtra("livedetail");
    streamId = intent.getStringExtra("streamId");
      micState = intent.getBooleanExtra("micState",false);
    sdkAppId = (int) intent.getLongExtra("sdk_app_id", 0);
    String userSig = intent.getStringExtra("user_sig");
    int roomId;
      try{
          roomId = Integer.parseInt(liveDetail.chatMeetingInfo.roomId);
      }catch (Exception e){
          e.printStackTrace();
          roomId =0;
      }

      String userId =LiveManager.getInstance().getUserInfo().userid;
    // The user id is always the logged-in user; the two empty strings fill the last two TRTCParams
    // constructor arguments.
    trtcParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
    trtcParams.streamId = streamId;
    trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
    systemConfig   = (LiveConfig)getIntent().getSerializableExtra("systemconfig");
  }

  /**
   * Creates the room controller on the shared TRTCCloud instance and writes the video and audio
   * settings it will use. The outputrate text picks the resolution: "30" gives 1280x720, "20" and
   * any other or null value give 960x540, and "10" gives 640x360.
   */
  private void initTrtc() {
    trtcCloud = TRTCCloud.sharedInstance(this);
    roomController = new TrtcRoomController(this, trtcCloud, trtcParams, ROOM_CONTROLLER_VOICE_CHAT);
    roomController.setListener(this);
    roomController.setRoomEventListener(this);
    VideoParams videoParams = TrtcSettings.getInstance().getVideoParams();
    AudioParams audioParams = TrtcSettings.getInstance().getAudioParams();


      // Default resolution, kept when outputrate matches none of the three values below.
      videoParams.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540);
      if ("30".equals(liveDetail.outputrate)) {
          videoParams.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720);
      }else if("20".equals(liveDetail.outputrate)){
          videoParams.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540);
      }else if("10".equals(liveDetail.outputrate)){
          videoParams.setVideoResolution(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360);
      }

      videoParams.setVideoVertical(true);

      // Remote mirroring is on only for the room creator, and then only when the room's
      // isMirrorMode is "1" and the controller reports mirroring enabled; everyone else sends an
      // unmirrored picture.
      if (LiveManager.getInstance().getUserInfo() !=null && LiveManager.getInstance().getUserInfo().userid.equals(liveDetail.createuserid)) {
          //如果是房间创建者,直播间配置的镜像模式优先级较高
          videoParams.setRemoteMirror("1".equals(liveDetail.isMirrorMode) && roomController.isMirrorEnabled());
      }else{
          videoParams.setRemoteMirror(false);
      }


    videoParams.setCurIsMix(false);
    // An anchor enables and publishes video and enables audio; the other branch turns all three
    // off.
    if (trtcParams.role == TRTCCloudDef.TRTCRoleAnchor) {
      videoParams.setEnableVideo(true);
      videoParams.setPublishVideo(true);
      audioParams.setEnableAudio(true);
    } else {
      videoParams.setEnableVideo(false);
      audioParams.setEnableAudio(false);
      videoParams.setPublishVideo(false);
    }
    roomController.setDefaultState(false, true, true);
    roomController.setRoleIndex(roleIndex);
    roomController.setEarMonitoring(audioParams.isEnableEarMonitoring());
    roomController.setRecvEnabled(true);
    remoteController = new StreamRenderer(trtcCloud, this, localOnly);
    remoteController.setSelfUserId(trtcParams.userId);
  }

  /**
   * With false, stops everything through the controller. With true, only an anchor starts: the
   * preview is bound first, then publishing begins, then the audio mute is set to the inverse of
   * micState. So micState false publishes with the microphone muted.
   */
  private void setPublishing(boolean state) {
    if (!state) {
      roomController.stopAll();
    } else if (trtcParams.role == TRTCCloudDef.TRTCRoleAnchor) {
      startLocalPreview();
      roomController.startPublishing();
      roomController.muteAudio(!micState);
    }
  }

  /**
   * Stops preview and publishing first. If the SDK room was entered, quitRoom runs and closing the
   * activity is left to onExitRoom; otherwise the activity shows a toast and finishes here.
   */
  private void exitRoom() {
    stopLocalPreview();
    roomController.stopPublishing();
    if (joined) {
      roomController.quitRoom();
    } else {
     showToast("退出直播间");
     finish();
    }
  }



  /**
   * micButton holds the btnCameraOnOff view and cameraChangeButton holds btnMacOnOff;
   * updateCameraButton and updateMicButton draw on them in that pairing. cameraButton and
   * cameraSwitchButton both hold btnCameraChange.
   */
  private void bindViews() {
    cameraButton = (Button) findViewById(R.id.btnCameraChange);//翻转
    micButton = (Button) findViewById(R.id.btnCameraOnOff);//camera_onoff
    cameraChangeButton = (Button)findViewById(R.id.btnMacOnOff);//mac_onoff

    // roomIdView and hostNameView are the same tv_hostname view, so the room id written here is
    // replaced by the host name when fillLiveInfo runs later in onCreate.
    roomIdView = (TextView) findViewById(R.id.tv_hostname);
    roomIdView.setText(String.valueOf(trtcParams.roomId));

    cdnPlayView = (TXCloudVideoView)findViewById(R.id.trtc_cdn_play_view);
    layoutManager = (TRTCVideoLayoutManager)findViewById(R.id.video_view);
    layoutManager.setMySelfUserId(trtcParams.userId);
    handler = new Handler();

    // Floating popup built on the application context; its camera and private items are looked up
    // inside the popup's own view, and its clicks go to the shared popupClickListener.
    floatingPopup = new PopupFloatingView(getApplicationContext(), R.layout.zb_view_floating_default);
    popupHelper = new PopupHelper(getApplicationContext());
    floatingPopup.setPopupWindow(R.layout.zb_popup_layout);
    cameraItemView = (ImageView) floatingPopup.getPopupView().findViewById(R.id.btn_camera);
    privateItemView = (ImageView) floatingPopup.getPopupView().findViewById(R.id.btn_private);
    floatingPopup.setOnPopupItemClickListener(popupClickListener);



      shareButton = (Button)findViewById(R.id.btn_share);
      rootLayout = (RelativeLayout)findViewById(R.id.rl_add);
      addButton = (Button)findViewById(R.id.btn_add);
      faceBeautyButton = (Button)findViewById(R.id.btnFaceBeauty);//美颜
      cameraSwitchButton =(Button)findViewById(R.id.btnCameraChange);//翻转
      beautyLayout =(LinearLayout)findViewById(R.id.ll_beauty);
      closeBeautyView = (ImageView)findViewById(R.id.iv_closebeauty);//关闭美颜
      faceBeautyLayout = (LinearLayout)findViewById(R.id.layoutFaceBeauty);
      beautySeekBar =(SeekBar)findViewById(R.id.beauty_seekbar);
      whiteningSeekBar =(SeekBar)findViewById(R.id.whitening_seekbar);

      hostImageView = (CustomRoundImageView)findViewById(R.id.iv_hostimg);
      hostNameView =(TextView)findViewById(R.id.tv_hostname);
      onlineNumView =(TextView)findViewById(R.id.tv_onlinenum);
      liveTitleView= (MarqueeTextView) findViewById(R.id.tv_livetitle);
      closeView =(ImageView)findViewById(R.id.iv_closed);
      pauseView =(ImageView)findViewById(R.id.iv_pause);
      chatView = (SFChatView)findViewById(R.id.sfchatview);
      startLiveButton = (Button)findViewById(R.id.btn_startlive);

        //模糊化处理
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zb_img_functionbg);
        BitmapDrawable blurBitmapDrawable = new BitmapDrawable(BlurUtil.blurBitmap(activityContext,bitmap,1.0f));
        faceBeautyLayout.setBackground(blurBitmapDrawable);

        faceBeautyLayout.setVisibility(View.GONE);
        closeBeautyView.setVisibility(View.GONE);
        whiteningNumView =(TextView) findViewById(R.id.tv_whiteningnum);
        beautyNumView =(TextView) findViewById(R.id.tv_beautynum);
        tipsAnchorView =(TextView) findViewById(R.id.tv_tips_anchor);

      // BeautyManager is built on trtcCloud, so initTrtc must have run first; it starts at the
      // default beauty and whitening levels.
      beautyManager = new BeautyManager(trtcCloud);
      beautyManager.setBeautyLevel(beautyLevel);
        beautyManager.setWhiteningLevel(whiteningLevel);
        nameLayout = (RelativeLayout)findViewById(R.id.rl_name);
    }





  /**
   * The add-person button stays disabled until joinChatMeeting succeeds. Every button shares
   * popupClickListener, which dispatches by view id, so a new button needs its own branch there.
   * The receiver registered here is unregistered in onDestroy, and the two calls must stay paired.
   */
  private void bindListeners() {
      addButton.setEnabled(false);
      shareButton.setOnClickListener(popupClickListener);
      addButton.setOnClickListener(popupClickListener);
      faceBeautyButton.setOnClickListener(popupClickListener);
      cameraSwitchButton.setOnClickListener(popupClickListener);
      closeBeautyView.setOnClickListener(popupClickListener);
      closeView.setOnClickListener(popupClickListener);
      pauseView.setOnClickListener(popupClickListener);
      startLiveButton.setOnClickListener(popupClickListener);

      cameraChangeButton.setOnClickListener(popupClickListener);
      micButton.setOnClickListener(popupClickListener);
      cameraButton.setOnClickListener(popupClickListener);
      findViewById(R.id.iv_closed).setOnClickListener(popupClickListener);

      beautySeekBar.setOnSeekBarChangeListener(this);
      whiteningSeekBar.setOnSeekBarChangeListener(this);

      // Listens for system-dialog-close broadcasts so the home key can be detected.
      registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
      chatView.setSFChatViewListener(this);
  }



    /**
     * Switches the btnCameraOnOff icon, and mutes local video when state is false.
     */
    private void updateCameraButton(boolean state){
      if (state){
          micButton.setBackground(getResources().getDrawable(R.drawable.zb_img_camera_on));
      }else{
          micButton.setBackground(getResources().getDrawable(R.drawable.zb_img_camera_off));
      }
      roomController.muteVideo(!state);

    }

    /**
     * Switches the btnMacOnOff icon, and mutes local audio when state is false. It does not tell
     * the server, so the mic button and the socket mute handler pair it with setRemoteMicState.
     */
    private void updateMicButton(boolean state){
        if (state){
            cameraChangeButton.setBackground(getResources().getDrawable(R.drawable.zb_img_mac_on));
        }else{
            cameraChangeButton.setBackground(getResources().getDrawable(R.drawable.zb_img_mac_off));
        }
        roomController.muteAudio(!state);
    }




  private void dismissLoading() {
    Log.d("TRTCVideoRoomActivity", "dismissLoading");
  }

  /**
   * After the exit dialog, exiting is true and quitChatMeeting has already started the teardown,
   * so only the remaining resources are released here. Otherwise preview, publishing and the room
   * are stopped first, before the controller and renderer are released.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (!exiting) {
        stopLocalPreview();
        roomController.stopPublishing();
        if (joined) {
            roomController.quitRoom();
        }
    }
    roomController.release();
    remoteController.release();
    // The shared SDK instance is destroyed only when trtcMode is 1.
    if (trtcMode == 1) {
      TRTCCloud.destroySharedInstance();
    }
    handler.removeCallbacks(dismissLoadingTask);

      // Stops the chat socket and drops every pending messageHandler message, including queued
      // heartbeats, so no handler branch touches views after destruction.
      chatView.stopSocket();
      chatView.disconnect();
      messageHandler.removeCallbacksAndMessages(null);

      unregisterReceiver(homeKeyReceiver);
  }

  /**
   * Gets or creates the main-stream view for the own user id and labels it with the nickname, or
   * else the username. It hands the view to the controller for preview only when localOnly is
   * false.
   */
  private void startLocalPreview() {
    TXCloudVideoView localView = layoutManager.getOrCreateView(trtcParams.userId, 0);

      LoginResponse.Common userInfo =LiveManager.getInstance().getUserInfo();
      if (userInfo !=null) {
          layoutManager.setMySelfUserName((userInfo.nickname !=null) ? userInfo.nickname : userInfo.username );
      }

    if (!localOnly) {
      roomController.setLocalVideo(true);
      roomController.setLocalView(localView);
      roomController.startPreview();
    }
  }

  /**
   * The layout view is removed even when localOnly is true and no SDK preview was started.
   */
  private void stopLocalPreview() {
    if (!localOnly) {
      roomController.stopPreview();
    }
    layoutManager.removeView(trtcParams.userId, 0);
  }

  // streamType 0 is the main video, 2 the sub video
  private void updateRemoteView(String userId, int streamType, boolean available) {
    // An available stream reuses an existing view or creates one, then is marked active and bound.
    // An unavailable stream is unbound, but only the sub stream's view is removed; a main stream
    // keeps its view. For the main stream, the user's info is refreshed and the audio state
    // follows availability.
    if (available) {
      TXCloudVideoView videoView = layoutManager.findView(userId, streamType);
      if (videoView == null) {
        videoView = layoutManager.getOrCreateView(userId, streamType);
      }
      if (videoView != null) {
        remoteController.setStreamActive(userId, streamType, true);
        remoteController.bindStreamView(userId, streamType, videoView);
      }
    } else {
      remoteController.unbindStreamView(userId, streamType);
      if(streamType == 2) {
        layoutManager.removeView(userId, 2);
      }
    }
    if (streamType == 0) {
        // refreshUserInfo adds the user to fetchingUserIds when available and removes it
        // otherwise; that method decides which calls reach the server.
        refreshUserInfo(userId,available);
        layoutManager.setAudioState(userId, available);
    }
  }

    /**
     * Set only by onEnterRoom; it decides whether exitRoom and onDestroy call quitRoom or the
     * activity can finish without it.
     */
    private boolean joined = false;

    @Override
    public void onEnterRoom(long elapsed) {
        dismissLoading();
        // A negative elapsed value means entry failed; exitRoom then finishes at once, because
        // joined is false.
        if (elapsed >= 0) {
            Toast.makeText(this, "已进入会议", Toast.LENGTH_SHORT).show();
            joined = true;
        } else {
            Toast.makeText(this, "进入会议失败", Toast.LENGTH_SHORT).show();
            joined = false;
            exitRoom();
        }
    }
    /**
     * Set by the exit dialog before leaveLive, so onDestroy skips the teardown that
     * quitChatMeeting already triggered.
     */
    private boolean exiting = false;


    @Override
    public void onExitRoom(int reason) {
        // Reasons 0, 1 and 2 each finish the activity with a different toast; any other reason
        // leaves it open.
        if (reason == 0) {
            showToast("退出直播间");
            finish();
        } else if (reason == 1) {
            showToast("您已被移出直播间");
            finish();
        }else if (reason == 2) {
            showToast("会议直播已结束");
            finish();
        }
    }

    @Override
    public void onError(int errorCode, String errorInfo, Bundle extraInfo) {
        Toast.makeText(this, "onError: " +
                errorInfo + "[" + errorCode + "]", Toast.LENGTH_SHORT).show();
        // Any SDK error ends the session through exitRoom.
        exitRoom();
    }
    @Override
    public void onUserLeave(String userId, int reason) {
        // Drops the renderer's state and both the main and sub stream views of the departed user.
        remoteController.removeUser(userId);
        layoutManager.removeView(userId, 0);
        layoutManager.removeView(userId, 2);
    }

  @Override
  public void onUserVideo(String userId, boolean available) {
    updateRemoteView(userId, 0, available);
  }

  @Override
  public void onUserSubVideo(String userId, boolean available) {
    updateRemoteView(userId, 2, available);
  }

  @Override
  public void onUserAudio(String userId, boolean available) {
    layoutManager.setMicState(userId, available);
  }

  @Override
  public void onUserVolumes(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    for (int i = 0; i < userVolumes.size(); ++i) {
      layoutManager.setVolume( userVolumes.get(i).userId, userVolumes.get(i).volume);
    }
  }

  @Override
  public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
    // The first argument is the local quality and the list holds remote users; both go through the
    // same layout setter keyed by user id.
    layoutManager.setNetworkQuality(trtcQuality.userId, trtcQuality.quality);
    for (TRTCCloudDef.TRTCQuality quality : arrayList) {
      layoutManager.setNetworkQuality(quality.userId, quality.quality);
    }
  }

  @Override
  public void onEffectEnd(int effectId, int result) {
    Toast.makeText(this, "effect id = " + effectId + " 播放结束 code = " + result, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onRecvCustomCmd(String userId, int cmdID, int seq, byte[] message) {
      String  msg="";
      // Only non-empty payloads are decoded as UTF-8 and toasted; if decoding throws, msg stays
      // empty but the toast is still shown.
      if (message !=null && message.length > 0){
          try{
              msg = new String(message,"UTF-8");

          }catch (UnsupportedEncodingException e){
              e.printStackTrace();
          }
          ToastUtils.showShortToast(activityContext,"收到"+userId+"的消息："+msg);
      }
  }

  @Override
  public void onRecvSeiMsg(String userId, byte[] seiMsg) {
      String  msg="";
      // SEI payloads get the same decode-and-toast handling as custom commands.
      if (seiMsg !=null && seiMsg.length > 0){
          try{
              msg = new String(seiMsg,"UTF-8");

          }catch (UnsupportedEncodingException e){
              e.printStackTrace();
          }
          ToastUtils.showShortToast(activityContext,"收到"+userId+"的消息："+msg);
      }
  }


  @Override
  public void setLocalVideoState(boolean video) {
    if (video) {
      layoutManager.showLocalVideo();
    } else {
      layoutManager.hideLocalVideo();
    }
  }

    @Override
    public void onRemoteAudioChanged(boolean available) {
        layoutManager.setAudioState(trtcParams.userId, !available);
    }

    @Override
    public void onRemoteVideoChanged(boolean available) {
        layoutManager.setVideoState(trtcParams.userId, !available);
    }

    @Override
  public void onSnapshot(Bitmap bitmap) {
    showScreenshot(bitmap);
  }

  @Override
  public void onPlayEvent(int event, Bundle param) {
      // Event 2004 ends loading and toasts success. Event 2012 toasts the UTF-8 text of the
      // EVT_GET_MSG bytes, or an empty string when they are absent. Any negative event counts as a
      // failure and also ends loading.
      if (event == 2004) { //视频播放开始
          dismissLoading();
          ToastUtils.showShortToast(activityContext,"播放成功："+event);
      }  else  if (event == 2012){
          if (param !=null) {
              byte[] data = param.getByteArray("EVT_GET_MSG");
              String msg ="";
              if (data !=null && data.length>0){
                  try{
                      msg = new String(data, "UTF-8");

                  }catch (Exception e){
                      e.printStackTrace();
                  }
              }
              ToastUtils.showShortToast(activityContext,msg);
          }
      }  else if (event < 0) {
          dismissLoading();
      ToastUtils.showShortToast(activityContext,"播放失败："+event);
      }
  }



    private void showScreenshot(final Bitmap bitmap) {
        // Posted with runOnUiThread, so the dialog is built on the main thread whatever thread
        // delivered the bitmap; a null bitmap shows a failure toast instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == bitmap) {
                    ToastUtils.showShortToast(activityContext,"截图失败");
                } else {
                    ImageView img = new ImageView(TRTCVideoRoomActivity.this);
                    img.setImageBitmap(bitmap);
                    AlertDialog dialog = new AlertDialog.Builder(TRTCVideoRoomActivity.this)
                            .setView(img)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                    // The positive button exists only once the dialog has been shown, so centring
                    // it has to come after show().
                    Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    btn.setLayoutParams(params);
                }
            }
        });
    }



  /**
   * Passed to the room controller as its mode argument in initTrtc.
   */
  private static final int ROOM_CONTROLLER_VOICE_CHAT = 1;
  /**
   * False routes the local preview through the SDK in startLocalPreview and stopLocalPreview, and
   * is also passed to the stream renderer.
   */
  private boolean localOnly = false;
  private int roleIndex = 0;
    private Button cameraChangeButton;

    /**
     * One listener serves every clickable view here, in the floating popup and in the share popup,
     * and dispatches by view id; ids not listed do nothing.
     */
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (R.id.btnMacOnOff == v.getId()) {
                // Flips the mic, mutes or unmutes locally, then reports the new state to the
                // server.
                micState = !micState;
                updateMicButton(micState);
                setRemoteMicState(micState);
            } else if(R.id.btnCameraOnOff == v.getId()) {
                // cameraOn starts true, so the first tap turns the camera off and mutes local
                // video.
                cameraOn = !cameraOn;
                updateCameraButton(cameraOn);
            } else if (R.id.btn_share == v.getId()) {
                // The share text uses whatever the host-name view shows, which after fillLiveInfo
                // is the host nickname or username. When the host app registered a callback, that
                // callback shares; otherwise the built-in SharePopup is created once and shown at
                // the bottom if not already showing.
                shareTitle = "我正在直播中，赶紧观看我的直播吧";
                shareContent =hostNameView.getText().toString()+"正在直播"+ liveDetail.channelname +"，赶紧围观吧";
                if (LiveManager.getInstance().getCallback() !=null) {
                    ShareInfo shareInfo = CommonUtils.buildShareInfo(shareTitle, shareContent, liveDetail.liveurl, liveDetail, "zbsdk^room_app");
                    LiveManager.getInstance().getCallback().share(TRTCVideoRoomActivity.this,rootLayout,shareInfo);
                }else{
                    if (sharePopup == null) {
                        sharePopup = new SharePopup(TRTCVideoRoomActivity.this, popupClickListener);
                        sharePopup.setAdjustForNavBar(true);
                    }
                    if (!sharePopup.isShowing()) {
                        sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
            else if (R.id.btn_cancel == v.getId()) {
                // btn_cancel and the two share targets come from SharePopup, which was built with
                // this same listener, so sharePopup is set whenever they fire.
                sharePopup.dismiss();
            } else if (R.id.btn_return == v.getId()) {
                Toast.makeText(getApplicationContext(),"返回主界面",Toast.LENGTH_SHORT).show();
                // Brings this activity forward by sending a PendingIntent for it;
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application
                // context. Any exception is only printed.
                Intent intent = new Intent(getApplicationContext(), TRTCVideoRoomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pintent = null;
                try {
                    pintent = PendingIntent.getActivity(getApplicationContext(), 0,intent, 0);
                    pintent.send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (R.id.iv_pyquan == v.getId()) {
                sharePopup.dismiss();
            } else if (R.id.iv_wxhy == v.getId()) {
                sharePopup.dismiss();
            } else if (R.id.btn_add == v.getId()) {
                // Hides the main toolbar while the add-person dialog is open; the dialog's dismiss
                // callback brings it back.
                beautyLayout.setVisibility(View.GONE);
             showAddPersonDialog();
                closeBeautyView.setVisibility(View.VISIBLE);
            }

            else if (R.id.btnFaceBeauty == v.getId()) {
                beautyLayout.setVisibility(View.GONE);
                // Opens the beauty sliders only when they are hidden; a tap while the panel is
                // open just hides the toolbar again.
                if (faceBeautyLayout.getVisibility() == View.GONE) {
                    faceBeautyLayout.setVisibility(View.VISIBLE);
                    closeBeautyView.setVisibility(View.VISIBLE);
                }
            }
            else if (R.id.btnCameraChange == v.getId()) {
                // mirrorToggled flips on each tap, while the mirror passed to the controller
                // depends only on whether the user created the room and on the room's
                // isMirrorMode.
                mirrorToggled = !mirrorToggled;
                if (LiveManager.getInstance().getUserInfo() !=null && LiveManager.getInstance().getUserInfo().userid.equals(liveDetail.createuserid)) {
                    //如果是房间创建者,直播间配置的镜像模式优先级较高
                    roomController.setMirror("1".equals(liveDetail.isMirrorMode));
                }else{
                    roomController.setMirror(false);
                }
            }
            else if (R.id.iv_closebeauty == v.getId()) {
                // Closing the beauty panel restores the main toolbar; onListTap runs the same
                // step.
                if (faceBeautyLayout.getVisibility() == View.VISIBLE) {
                    beautyLayout.setVisibility(View.VISIBLE);
                    faceBeautyLayout.setVisibility(View.GONE);
                    closeBeautyView.setVisibility(View.GONE);
                }
            } else if (R.id.iv_closed == v.getId()) {
                showExitDialog();
            }else if (R.id.btn_startlive == v.getId()) {
                // liveDuration is whole seconds since the activity was constructed, so a tap
                // 90,500 ms later stores 90. The button stays disabled until joinChatMeeting's
                // callback either hides it on success or re-enables it through resetStartState.
                liveStarted=false;
                chatView.setHandler(messageHandler);
                liveDuration = (System.currentTimeMillis() - startTimeMillis)/1000;
               startLiveButton.setEnabled(false);
                joinChatMeeting();
            }
            else if (R.id.iv_addleft == v.getId()) {
                // The three add slots use request codes 1001, 1002 and 1003; the picker opens at
                // once only when requestPermissions3 returns true.
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1001)) {
                    PermissionUtils.pickImage(activityContext,1001);
                }
            }
            else if (R.id.iv_addtop== v.getId()) {
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1002)) {
                    PermissionUtils.pickImage(activityContext,1002);
                }
            }
            else if (R.id.iv_addright == v.getId()) {
                if (PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1003)) {
                    PermissionUtils.pickImage(activityContext,1003);
                }
            }
            else if (R.id.btn_camera == v.getId()) {

            } else if (R.id.iv_pause == v.getId()) {

            }


        }
    };

    /**
     * Camera state toggled by btnCameraOnOff; it starts on.
     */
    private boolean cameraOn = true;
  private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra; "homekey" and "recentapps" are the
          // two values acted on.
          if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
              String reason = intent.getStringExtra("reason");
              if (reason != null) {
                  if (reason.equals("homekey")) {
                      //home键
                      if(!homeKeyHandled && Constants2.isLiving && !liveStarted) {
                          homeKeyHandled =true;
                          ChatMessage2 chatMessage = new ChatMessage2();
                          chatMessage.setMsgType(105);
                          chatMessage.setChatMsg("直播消息: 直播暂停");
                          messageHandler.sendMessage(messageHandler.obtainMessage(1001, chatMessage));
                          Logger.error("TRTCVideoRoomActivity", "home键进入后台");
                      }
                  } else if (reason.equals("recentapps")) {
                      Logger.info("TRTCVideoRoomActivity", "长按home键");
                  }
              }
          }
      }
  };

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        // Progress above 9 is ignored, so both levels stay within 0 to 9. Each change re-applies
        // both levels, so moving one slider also re-sends the other's current value.
        if (progress>9) {
            return;
        }
     if(seekBar.getId() == R.id.beauty_seekbar) {
         beautyLevel = progress;
         beautyNumView.setText("" + beautyLevel);
     }else if (seekBar.getId() == R.id.whitening_seekbar) {
         whiteningLevel = progress;
         whiteningNumView.setText(""+whiteningLevel);
     }

     //beauty  max 9
     if (beautyManager !=null) {
         beautyManager.setBeautyLevel(beautyLevel);
         beautyManager.setWhiteningLevel(whiteningLevel);
     }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onListTap() {

        // A tap on the chat list closes the beauty panel and brings the main toolbar back, as the
        // close-beauty icon does.
        if (faceBeautyLayout.getVisibility() == View.VISIBLE) {
            beautyLayout.setVisibility(View.VISIBLE);
            faceBeautyLayout.setVisibility(View.GONE);
            closeBeautyView.setVisibility(View.GONE);
        }
  }


    @Override
    public void onWarning(int warningCode, String warningMsg) {

    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onUserStateChanged(String userId, int state, int streamType, int totalTime) {

    }

    @Override
    public void onUserInfoChanged(String userId, int userType, String userInfo) {

    }

    @Override
    public void onRoomInfo(String roomId, String title) {

    }

    @Override
    public boolean onTouchEvent2(MotionEvent ev) {
        return false;
    }

    /**
     * Created on the main looper when the activity is constructed, so every message runs on the UI
     * thread. what 1004 sends the chat login, 1005 carries a LoginResponse2 from the socket and
     * 1006 sends a heartbeat; other values match no branch here.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(){
        // 在主线程中处理从子线程发送过来的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (1004==msg.what) {
                chatView.sendLogin();
            }
            else if(1005 == msg.what){
                LoginResponse2 response2 = (LoginResponse2)msg.obj;
                // Only code "10000" with a non-empty data type is dispatched by type. "10005"
                // means a login elsewhere and finishes the activity. Every other code only cancels
                // queued heartbeats.
                if ("10000".equals(response2.code) &&response2.data !=null && !CommonUtils.isEmpty(response2.data.type)){
                    if (response2.data.type.equals("statisticResponse")){
                        //group num
                        if ("0".equals(liveDetail.isTest)) {
                            onlineNumView.setVisibility(View.VISIBLE);
                        }else{
                            onlineNumView.setVisibility(View.GONE);
                        }
                        // Each rule is a half-open range [concurrenceLow, concurrenceUpper), and
                        // the first matching rule shows baseCount + allOnline ×
                        // concurrenceMultiple + concurrenceBase. Example: countBase 100, allOnline
                        // 20, rule 10..50 with multiple 3 and base 5 gives 100 + 60 + 5 = 165. The
                        // ints are summed before "人" is appended, since addition runs left to
                        // right. No match leaves the text unchanged, and with no rules the raw
                        // count is shown.
                        onlineCount = Integer.parseInt(response2.data.content.get(0).allOnline);
                        baseCount = Integer.parseInt(response2.data.content.get(0).countBase);
                        if (systemConfig.onLineUserRules !=null && systemConfig.onLineUserRules.size()>0){
                            int size = systemConfig.onLineUserRules.size();
                            for (int i=0;i<size;++i){
                              if (onlineCount  >= Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceLow) &&
                                  onlineCount < Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceUpper) ){
                                     onlineNumView.setText((baseCount+ onlineCount * Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceMultiple)+Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceBase)+"人"));
                                     break;
                                  }
                            }

                        }else{
                            onlineNumView.setText(onlineCount+"人");
                        }
                    }
                    else if (response2.data.type.equals("stickerResponse")){
                    }else if ("muteResponse".equals(response2.data.type)){
                        LoginResponse2.ContentItem contentItem;
                        if(response2.data.content !=null && response2.data.content.size()>0) {
                            contentItem = response2.data.content.get(0);
                            // A mute message applies when the content's userId contains the own
                            // user id. mic_state "0" mutes and any other value unmutes; either way
                            // both the local mute and the server state are updated.
                            if (!CommonUtils.isEmpty(contentItem.userId) && contentItem.userId.contains(LiveManager.getInstance().getUserInfo().userid)) {
                                if ("0".equals(contentItem.mic_state)) {
                                    showToast("您已被主持人静音");
                                    micState = false;
                                    updateMicButton(micState);
                                    setRemoteMicState(micState);
                                } else {
                                    showToast("您已被主持人解除静音");
                                    micState = true;
                                    updateMicButton(micState);
                                    setRemoteMicState(micState);
                                }
                            }
                        }
                    }
                    else{
                    // Message types not handled above go to the chat view.
                    chatView.onSocketMessage(response2);
                }
                }else  if ("10005".equals(response2.code)){
                     showToast2("您已在其他手机登录,如非本人操作请重新发起!");
                    // Removing message 1006 cancels any queued heartbeat.
                    messageHandler.removeMessages(1006);
                }
                else {
                    messageHandler.removeMessages(1006);
                }
            }
            else if(1006 == msg.what){
                chatView.sendHeart();

            }
        }
    };


    /**
     * Shows the message through DialogUtils.showMessageAndFinish, so this ends the activity rather
     * than just showing a toast.
     */
    private void showToast2(String msg){
        DialogUtils.showMessageAndFinish(this,msg);
        dialogShowing = false;
    }
    /**
     * The dialog is created once and reused, but its listener is set anew on each opening;
     * confirming submits the number and dismissing restores the toolbar.
     */
    void showAddPersonDialog(){
        FragmentManager fg = getSupportFragmentManager();
        if (numDialog ==null){
            numDialog = new BaseNumDialogFragment(activityContext,1);
        }
        numDialog.setListener(new BaseNumDialogFragment.NumDialogListener() {
            @Override
            public void onConfirm(String num) {
                submitAddPerson(num);
            }

            @Override
            public void onDismissed() {
                beautyLayout.setVisibility(View.VISIBLE);
                closeBeautyView.setVisibility(View.GONE);
            }
        });
        numDialog.show(fg,"tag");
    }

    /**
     * Sends a ModifyLiveInfo request with the entered number as addperson and the current user as
     * hostuserid. Only code "000000" closes the dialog and restores the toolbar. A null response
     * or any other code shows a failure toast and leaves the dialog open for another try.
     */
    private void submitAddPerson(String num) {
        HashMap<String,String> params = new HashMap<>();
        params.put("messagename", "ModifyLiveInfo");
        params.put("service", "CompAppAndroid");
        params.put("updateuserid", liveDetail.updateuserid);
        params.put("updateip", liveDetail.updateip);
        params.put("zhiboid", liveDetail.zhiboid);
        params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        params.put("addperson",num);
        showToast("正在提交...");
        HttpClient2.getInstance().getWithClass("txylive", params, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                ModifyLiveResponse response2 = (ModifyLiveResponse) response;
                if (response2 != null && "000000".equals(response2.code)) {
                    showToast("提交成功");
                    numDialog.dismiss();
                    closeBeautyView.setVisibility(View.GONE);
                    beautyLayout.setVisibility(View.VISIBLE);
                }
             else{
                    showToast("提交失败,请检查网络");
                }
            }

            @Override
            public void onFailure2() {
                showToast("提交失败");
            }
        });

    }



    /**
     * The host sees the live-stream wording and others see the meeting wording. The dialog cannot
     * be cancelled, so only its two buttons close it. Confirming sets exiting before leaveLive, so
     * onDestroy does not repeat the teardown.
     */
    public void showExitDialog(){
        String text="是否退出会议";
        if(isHost(liveDetail.hostuserid)){
            text = "是否退出直播";
        }
        CommonDialog alertDialog = new CommonDialog.Builder(activityContext)
                .setMessage(text)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exiting = true;
                        leaveLive();
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Asks the server to join the chat meeting with its id and password. Success needs data with
     * non-empty streamId and zhiboId. Then publishing restarts, the start button and tip hide, the
     * mic and camera toggles and the add button become usable, and Constants2.isLiving turns true.
     * Any other result, or a network failure, restores the pre-live UI.
     */
    private void joinChatMeeting() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "joinChatMeeting");
        params.put("service", "CompAppAndroid");
        params.put("roomId", liveDetail.chatMeetingId);
        params.put("meetPwd", liveDetail.chatMeetingInfo.meetPwd);
        params.put("userId", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txycommon", params, RoomConfigResponse.class, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                RoomConfigResponse response2 = (RoomConfigResponse) response;
                if (response2 != null && response2.data != null &&  !CommonUtils.isEmpty(response2.data.streamId) && !CommonUtils.isEmpty(response2.data.zhiboId)) {
               setPublishing(true);



             startLiveButton.setVisibility(View.GONE);
                        startLiveButton.setEnabled(true);
                        tipsAnchorView.setVisibility(View.GONE);
                        micButton.setVisibility(View.VISIBLE);
                        cameraChangeButton.setVisibility(View.VISIBLE);
                        Constants2.isLiving =true;
                        addButton.setEnabled(true);


                // Outside AppConfig.testEnvironment, the server's micState replaces the local one
                // before updateMicButton applies it.
                if (!AppConfig.testEnvironment){
                    micState = response2.data.micState;
                }
                updateMicButton(micState);
                        } else {
                    resetStartState();
                    addButton.setEnabled(false);
                    if (response2 !=null &&  !CommonUtils.isEmpty(response2.message)) {
                        showToast(response2.message);
                       }else{
                           showToast("网络不给力,请稍后再试!");
                        }
                    }
            }

            @Override
            public void onFailure2() {
                resetStartState();
                addButton.setEnabled(false);
                showToast("网络不给力,请稍后再试!");
            }
        });
    }

    /**
     * Returns the UI to the pre-live state and clears Constants2.isLiving, which also keeps the
     * home-key handler from posting its pause message.
     */
    private void resetStartState() {
        micButton.setVisibility(View.GONE);
        cameraChangeButton.setVisibility(View.GONE);
        startLiveButton.setVisibility(View.VISIBLE);
        tipsAnchorView.setVisibility(View.VISIBLE);
        startLiveButton.setEnabled(true);
        Constants2.isLiving =false;
    }


    //退出会议
    private void quitChatMeeting() {
        // roomId is sent only when liveDetail, its meeting info and the room id are all present;
        // the own user id is sent as both userId and optId.
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "quitChatMeeting");
        if (liveDetail != null && liveDetail.chatMeetingInfo !=null && liveDetail.chatMeetingInfo.roomId != null) {
            params.put("roomId", liveDetail.chatMeetingInfo.roomId);
        }
        params.put("service", "CompAppAndroid");
        params.put("userId",LiveManager.getInstance().getUserInfo().userid);
        params.put("optId", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txylive", params, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                ModifyLiveResponse response2 = (ModifyLiveResponse) response;
                // Every outcome leads to exitRoom, including a non-"000000" code and a network
                // failure, so the SDK room is always torn down.
                if (response2 != null &&  "000000".equals(response2.code)) {
                   exitRoom();
                } else {
                   exitRoom();
                }
            }

            @Override
            public void onFailure2() {
                showToast("网络不给力,请稍后再试!");
                exitRoom();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the close icon instead of finishing the
        // activity at once.
        showExitDialog();
    }

    @Override
    public void onNetStatus(Bundle status) {

    }


    private float beautyScale = 1.0f;


    @Override
    public void stopLive() {

    }

    private Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };


    /**
     * Returns false for a null or empty id, so a room without hostuserid treats every user as a
     * non-host.
     */
    private boolean isHost(String userId){
      return !CommonUtils.isEmpty(userId) && userId.equals(LiveManager.getInstance().getUserInfo().userid);
    }


    /**
     * Hosts and other users both leave through quitChatMeeting.
     */
    private void leaveLive(){
        if (isHost(liveDetail.hostuserid)){
            quitChatMeeting();
        }else{
            quitChatMeeting();
        }
    }

    private int retryCount=0;
    /**
     * fetchingUserIds deduplicates requests. If the id is already present, an add returns without
     * a request and a removal drops the id without a request. If the id is absent, an add records
     * it and a removal leaves it absent, and both send a request. Example: video on for user A
     * fetches and records A; a second video-on is skipped; video-off removes A silently; a later
     * video-on fetches again.
     */
    private void refreshUserInfo(String userId,boolean add){
        if (fetchingUserIds.contains(userId)){
            if(!add){
                fetchingUserIds.remove(userId);
            }
            return ;
        }


        if (add) {
            fetchingUserIds.add(userId);
        }else{
            fetchingUserIds.remove(userId);
        }


        HashMap<String,String> params =new HashMap<>();
         params.put("service","CompAppAndroid");
        params.put("passportids",userId);
        params.put("messagename","getUserInfoList");
        if (liveDetail !=null) {
            params.put("roomId", liveDetail.chatMeetingId);
        }
        HttpClient2.getInstance().getWithClass("txycommon",params, UserListResponse.class, new HttpClient2.HttpCallback() {


            @Override
            public void onSuccess(Object response) {
                UserListResponse userResponse = (UserListResponse) response;
                if (userResponse != null && userResponse.data !=null && userResponse.data.size() >0 ) {
                    // The first entry of the response sets the layout's user info. Remote users
                    // also take their mic state from it, while the own mic state is left to
                    // micState.
                    layoutManager.setUserInfo(userId,userResponse.data.get(0));
                    if (!LiveManager.getInstance().getUserInfo().userid.equals(userId)) {
                        layoutManager.setMicState(userId,userResponse.data.get(0).micState);
                    }
                }
            }

            @Override
            public void onFailure2() {

            }
        });

    }

    private String pendingText ="";
    /**
     * Initialised together with the object, so it exists when onCreate calls refreshUserInfo, even
     * though it is declared near the end.
     */
    private Set<String> fetchingUserIds= new HashSet<>();

    /**
     * Reports the mic state to the server as "1" or "0". The response is only logged and a failure
     * is ignored, so the local state is neither retried nor rolled back.
     */
    private void setRemoteMicState(boolean state){
        HashMap<String,String> params = new HashMap<>();
         params.put("messagename","setSelfChatMicState");
        if (liveDetail != null && liveDetail.chatMeetingInfo !=null && liveDetail.chatMeetingInfo.roomId != null) {
            params.put("roomId", liveDetail.chatMeetingInfo.roomId);
        }
        if (state){
            params.put("micState","1");
        }else{
            params.put("micState","0");
        }
        params.put("service", "CompAppAndroid");
        params.put("userId",LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txycommon",params, ModifyLiveResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                ModifyLiveResponse modifyLiveResponse = (ModifyLiveResponse)response;
                if (modifyLiveResponse != null){
                    Logger.info("setSelfChatMicState",modifyLiveResponse.toString());
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }
}
