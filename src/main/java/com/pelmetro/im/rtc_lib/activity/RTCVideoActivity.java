/*
 * Runs the screen for a one-to-one video call, whose data comes from the current call held by the
 * RTCStateManager singleton. The screen shows the peer's name and avatar, the controls for the
 * call's state and the call duration. Video views are SurfaceViewRender instances kept in
 * userRenders and bound to the call through rtcEntity.helper. onResume binds them into the two
 * PercentFrameLayout frames and onPause detaches and unbinds them. stateObserver reacts to manager
 * notifications by updating the screen or closing it, and an incoming phone ring hangs up the
 * call.
 */
package com.pelmetro.im.rtc_lib.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCStringUtils;
import com.pelmetro.im.rtc_lib.utils.RTCUtils;
import com.im.core.utils.IMUtilsLog;
import com.pelmetro.im.rtc_lib.widget.PercentFrameLayout;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.video.CameraCapturer;
import com.netease.nrtc.sdk.video.SurfaceViewRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频通话界面
 */
public class RTCVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These four values and the four LOCAL_ values are passed, in this order, to setPosition of
     * the large and small frames in initView.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int LOCAL_X = 72;
    private static final int LOCAL_Y = 3;
    private static final int LOCAL_WIDTH = 25;
    private static final int LOCAL_HEIGHT = 25;
    //默认渲染方式
    private static final int RENDERMODE = 1;
    /**
     * Holds the result of checkPermission at creation: false whenever any permission was missing,
     * even if the user grants it later. The shown code only logs it.
     */
    private boolean permissionInit = false;
    private static final int PERMISSION_REQUEST_CODE = 10;
    // 对方的uid
    private long other = 0;
    private PercentFrameLayout smallPreview;
    private PercentFrameLayout largePreview;
    /**
     * The local render is stored under the key Long.MAX_VALUE and the remote render under the
     * peer's uid. switchRender swaps the two entries, so each key names the view bound to that
     * stream, not a fixed view.
     */
    public LongSparseArray<SurfaceViewRender> userRenders = new LongSparseArray<>();
    ImageView iv_avatar;
    TextView tv_name;
    TextView tv_state;
    TextView tv_time;
    View ll_silence;
    View ll_hangup;
    View ll_answer;
    View ll_camera;
    View tv_silence;
    View tv_hangup;
    View tv_answer;
    View tv_camera;
    TextView tv_silence_text;

    private static final String STATE_CALLOUT = "正在等待对方接受邀请...";
    private static final String STATE_TALKING = "通话时长";
    private static final String STATE_CALLIN = "邀请你进行视频通话…";
    private AudioManager audioManager;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    PhoneReceiver phoneReceiver;
    /**
     * Drives the call duration text; startTimeShow replaces it and onDestroy cancels it.
     */
    Timer timer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature and fullscreen flags are set before setContentView, which Android
        // requires for window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rtc_video_activity);
        initView();
        // A false result means a permission request or rationale dialog is pending; setup
        // continues either way.
        permissionInit = checkPermission();
        IMUtilsLog.e("rtc", "permission request allowed " + permissionInit);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        phoneReceiver = new PhoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each PHONE_STATE broadcast reaches PhoneReceiver, which starts phoneStateListener.
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, intentFilter);
        // The observer stays registered until onDestroy, so it also receives notifications while
        // the screen is paused.
        RTCStateManager.getInstance().addObserver(stateObserver);
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes name, avatar, controls and mic state for the current call; the renders are
        // rebound by the onResume that follows.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts from an empty map, so every branch below creates new render views.
        userRenders.clear();
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null) {
            // Requires members to hold at least one entry for a non-null call.
            other = rtcEntity.members.get(0).uid;
            // While calling out, only the local camera is shown, filling the large frame.
            if (RtcEntity.STATE_CALLOUT == rtcEntity.currentState) {
                SurfaceViewRender surfaceViewRender = createVideoRender();
                userRenders.put(Long.MAX_VALUE, surfaceViewRender);
                rtcEntity.helper.setupLocalVideoRenderer(surfaceViewRender, RENDERMODE, false);
                largePreview.removeAllViews();
                largePreview.addView(surfaceViewRender);
                // The tag records the frame that holds the view, so onPause can detach it from
                // that frame.
                surfaceViewRender.setTag(largePreview);
            } else if (RtcEntity.STATE_TALKING == rtcEntity.currentState) {
                SurfaceViewRender localRender = userRenders.get(Long.MAX_VALUE);
                if (localRender == null) {
                    localRender = createVideoRender();
                    userRenders.put(Long.MAX_VALUE, localRender);
                }
                rtcEntity.helper.setupLocalVideoRenderer(localRender, RENDERMODE, false);
                SurfaceViewRender remoteRender = userRenders.get(rtcEntity.members.get(0).uid);
                if (remoteRender == null) {
                    remoteRender = createVideoRender();
                    userRenders.put(rtcEntity.members.get(0).uid, remoteRender);
                }
                rtcEntity.helper.setupRemoteVideoRenderer(remoteRender,
                        rtcEntity.members.get(0).uid, RENDERMODE, false);
                largePreview.removeAllViews();
                smallPreview.removeAllViews();
                // videoLayoutChanged true means the local video is shown large and the remote
                // video small.
                if (rtcEntity.videoLayoutChanged) {
                    largePreview.addView(localRender);
                    smallPreview.addView(remoteRender);
                    localRender.setTag(largePreview);
                    remoteRender.setTag(smallPreview);
                } else {
                    smallPreview.addView(localRender);
                    largePreview.addView(remoteRender);
                    remoteRender.setTag(largePreview);
                    localRender.setTag(smallPreview);
                }
                // Only the render in the small frame is marked as a media overlay so it draws
                // over the large one.
                localRender.setZOrderMediaOverlay(!rtcEntity.videoLayoutChanged);
                remoteRender.setZOrderMediaOverlay(rtcEntity.videoLayoutChanged);
            } else if (RtcEntity.STATE_CALLIN == rtcEntity.currentState) {
                // The incoming call's local render is bound but not added to a frame;
                // NOTI_CALL_ESTABLISHED later puts it into the small frame.
                SurfaceViewRender localRender = createVideoRender();
                userRenders.put(Long.MAX_VALUE, localRender);
                rtcEntity.helper.setupLocalVideoRenderer(localRender, RENDERMODE, false);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each view is first removed from the frame recorded in its tag, then both streams are
        // unbound with null and the map is emptied for the next onResume.
        SurfaceViewRender remoteRender = userRenders.get(other);
        if (remoteRender != null) {
            PercentFrameLayout frameLayout = (PercentFrameLayout) remoteRender.getTag();
            if (frameLayout != null) {
                frameLayout.removeAllViews();
            }
        }
        SurfaceViewRender localRender = userRenders.get(Long.MAX_VALUE);
        if (localRender != null) {
            PercentFrameLayout frameLayout = (PercentFrameLayout) localRender.getTag();
            if (frameLayout != null) {
                frameLayout.removeAllViews();
            }
        }
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null) {
            rtcEntity.helper.setupLocalVideoRenderer(null, RENDERMODE, false);
            rtcEntity.helper.setupRemoteVideoRenderer(null,
                    rtcEntity.members.get(0).uid, RENDERMODE, false);
        }
        userRenders.clear();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate and the receiver, stops call-state listening and
        // stops the duration timer.
        RTCStateManager.getInstance().deleteObserver(stateObserver);
        unregisterReceiver(phoneReceiver);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    public void initView() {
        smallPreview = findViewById(R.id.small_size_preview);
        largePreview = findViewById(R.id.large_size_preview);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_state = findViewById(R.id.tv_state);
        tv_time = findViewById(R.id.tv_time);
        ll_silence = findViewById(R.id.ll_silence);
        ll_hangup = findViewById(R.id.ll_hangup);
        ll_answer = findViewById(R.id.ll_answer);
        ll_camera = findViewById(R.id.ll_camera);
        tv_silence = findViewById(R.id.tv_silence);
        tv_silence_text = findViewById(R.id.tv_silence_text);
        tv_hangup = findViewById(R.id.tv_hangup);
        tv_answer = findViewById(R.id.tv_answer);
        tv_camera = findViewById(R.id.tv_camera);
        smallPreview.setOnClickListener(this);
        tv_silence.setOnClickListener(this);
        tv_hangup.setOnClickListener(this);
        tv_answer.setOnClickListener(this);
        // With only one camera the switch button gets no listener, so tapping it does nothing.
        if (CameraCapturer.hasMultipleCameras()) {
            tv_camera.setOnClickListener(this);
        }
        // Only acts on API level 18 or lower, removing and re-adding the first child of the large
        // frame, then of the small frame.
        surfaceViewFixBefore43(smallPreview, largePreview);
        largePreview.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        smallPreview.setPosition(LOCAL_X, LOCAL_Y, LOCAL_WIDTH, LOCAL_HEIGHT);
    }

    public void initData() {
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null) {
            tv_name.setText(getOtherSideName(rtcEntity));
            // Loads the peer's avatar as a 400 by 400 bitmap with rounded corners, showing the
            // configured default avatar as the placeholder.
            Glide.with(this).asBitmap().load(getOtherSideAvatar(rtcEntity))
                    .placeholder(RTC.getInstance().getRtcConfig().getDefaultAvatarResId())
                    .override(400, 400)
                    .transform(new RoundedCornersTransformation(this, 6,
                            0, true))
                    .into(iv_avatar);
            switchState(rtcEntity);
            // The mic button shows the muted look when enableMic is false.
            setSilence(!rtcEntity.enableMic);
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // The mic toggle flips the flag on the call entity first, because initData reads the same
        // flag, then applies it to the helper and redraws the button. A missing call or helper
        // closes the screen.
        if (R.id.tv_silence == v.getId()) {
            RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
            if (rtcEntity != null && rtcEntity.helper != null) {
                rtcEntity.enableMic = !rtcEntity.enableMic;
                rtcEntity.helper.enableMic(rtcEntity.enableMic);
                setSilence(!rtcEntity.enableMic);
            } else {
               finish();
            }
        } else if (R.id.tv_hangup == v.getId()) {
            hangup();
        } else if (R.id.tv_answer == v.getId()) {
            //接听
            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_ANSWER);
        } else if (R.id.tv_camera == v.getId()) {
            RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
            if (rtcEntity != null && rtcEntity.helper != null) {
                rtcEntity.helper.switchCamera();
            } else {
                finish();
            }
        } else if (R.id.small_size_preview == v.getId()) {
            // A tap on the small frame swaps which stream each frame shows.
            switchRender();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and ignored. The volume keys adjust STREAM_MUSIC with the system volume
        // UI and are consumed. Home closes the screen and still falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回键
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            //降低音量
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            //升高音量
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切换状态
     */
    private void switchState(RtcEntity rtcEntity) {
        // Any other state value leaves the controls unchanged.
        switch (rtcEntity.currentState) {
            case RtcEntity.STATE_CALLOUT:
                changeToCallOut();
                break;
            case RtcEntity.STATE_CALLIN:
                changeToCallIn();
                break;
            case RtcEntity.STATE_TALKING:
                changeToTalking();
                break;
        }
    }

    public void changeToTalking() {
        // Posts its work to the UI thread, so it may be called from any thread; the other two
        // state methods change views directly and need the UI thread. Each call restarts the
        // duration timer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_state.setText(STATE_TALKING);
                tv_time.setVisibility(View.VISIBLE);
                ll_silence.setVisibility(View.VISIBLE);
                ll_hangup.setVisibility(View.VISIBLE);
                ll_answer.setVisibility(View.GONE);
                ll_camera.setVisibility(View.VISIBLE);
                startTimeShow();
            }
        });
    }

    public void changeToCallOut() {
        // Calling out leaves only the hang-up control visible.
        tv_state.setText(STATE_CALLOUT);
        tv_time.setVisibility(View.GONE);
        ll_silence.setVisibility(View.GONE);
        ll_hangup.setVisibility(View.VISIBLE);
        ll_answer.setVisibility(View.GONE);
        ll_camera.setVisibility(View.GONE);
    }

    public void changeToCallIn() {
        // An incoming call shows both hang-up and answer.
        tv_state.setText(STATE_CALLIN);
        tv_time.setVisibility(View.GONE);
        ll_silence.setVisibility(View.GONE);
        ll_hangup.setVisibility(View.VISIBLE);
        ll_answer.setVisibility(View.VISIBLE);
        ll_camera.setVisibility(View.GONE);
    }

    /**
     * 设置静音状态
     */
    public void setSilence(boolean silence) {
        // silence true shows the on drawable and a label offering to turn the microphone back on.
        tv_silence.setBackgroundResource(silence ?
                R.drawable.rtc_silence_on : R.drawable.rtc_silence_off);
        tv_silence_text.setText(silence ? "开启麦克风" : "关闭麦克风");
    }

    /**
     * 挂断
     */
    private void hangup() {
        // Observers are told of the hang-up before the screen closes.
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_HANGUP);
        finish();
    }

    /**
     * 获取对方名字
     */
    private String getOtherSideName(RtcEntity rtcEntity) {
        // Returns an empty name when the call has no members.
        if (rtcEntity != null && rtcEntity.members != null && rtcEntity.members.size() > 0) {
            return RTCStringUtils.getMemberName(rtcEntity.members.get(0));
        }
        return "";
    }

    /**
     * 获取对方头像
     */
    private String getOtherSideAvatar(RtcEntity rtcEntity) {
        if (rtcEntity != null && rtcEntity.members != null && rtcEntity.members.size() > 0) {
            // Returns null when the call has no members.
            return rtcEntity.members.get(0).avatar;
        }
        return null;
    }

    /**
     * 4.3及以下SurfaceView兼容问题
     */
    protected void surfaceViewFixBefore43(ViewGroup fl1, ViewGroup fl2) {
        // JELLY_BEAN_MR2 is API level 18.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (fl2.getChildCount() > 0) {
                final View child = fl2.getChildAt(0);
                fl2.removeView(child);
                fl2.addView(child);
            }

            if (fl1.getChildCount() > 0) {
                final View child = fl1.getChildAt(0);
                fl1.removeView(child);
                fl1.addView(child);
            }
        }
    }

    /**
     * 切换画面大小
     */
    private void switchRender() {
        // Acts only when the own userid is positive, a helper exists and both renders are in the
        // map, which requires onResume to have run in the talking state.
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null && rtcEntity.members != null && rtcEntity.members.size() > 0) {
            if (rtcEntity.userid > 0 && userRenders != null
                    && rtcEntity.helper != null) {
                SurfaceViewRender local = userRenders.get(Long.MAX_VALUE);
                SurfaceViewRender remote = userRenders.get(rtcEntity.members.get(0).uid);
                if (local == null || remote == null) {
                    return;
                }
                // The views stay in their frames and keep their tags; only the streams move.
                // Example: local view A is in the small frame and remote view B in the large one.
                // After the swap map[MAX]=B and map[uid]=A, so the local video draws in the large
                // frame and videoLayoutChanged becomes true, matching how onResume lays out the
                // next time.
                rtcEntity.videoLayoutChanged = !rtcEntity.videoLayoutChanged;
                userRenders.put(Long.MAX_VALUE, remote);
                userRenders.put(rtcEntity.members.get(0).uid, local);
                // Both streams are unbound before rebinding, so at no point is one view set as
                // both the local and the remote renderer.
                rtcEntity.helper.setupLocalVideoRenderer(null, RENDERMODE, false);
                rtcEntity.helper.setupRemoteVideoRenderer(null,
                        rtcEntity.members.get(0).uid, RENDERMODE, false);
                rtcEntity.helper.setupLocalVideoRenderer(userRenders.get(Long.MAX_VALUE),
                        RENDERMODE, false);
                rtcEntity.helper.setupRemoteVideoRenderer(userRenders.get(rtcEntity.members.get(0).uid),
                        rtcEntity.members.get(0).uid, RENDERMODE, false);
            }
        }
    }

    /**
     * The new view is not placed in any frame; callers add it and set its tag.
     */
    private SurfaceViewRender createVideoRender() {
        SurfaceViewRender surfaceViewRender = new SurfaceViewRender(this);
        // Each render fills whichever frame it is added to.
        surfaceViewRender.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return surfaceViewRender;
    }

    /**
     * 通讯时间显示
     */
    private void startTimeShow() {
        // The old timer is cancelled first, so repeated calls to changeToTalking leave a single
        // ticking task.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread; only the view update is posted to the UI
                // thread.
                String timeStr = RTCUtils.showTimeCount();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_time.setText(timeStr);
                    }
                });

            }
        };
        // First tick runs at once, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 检查用户的授权信息
     */
    private boolean checkPermission() {
        // NRtc.checkPermission lists the missing permissions, and an empty list returns true. If
        // any missing permission needs a rationale, a dialog is shown first: OK requests all
        // missing permissions and Cancel requests nothing. Otherwise all are requested at once.
        // Both paths return false with request code PERMISSION_REQUEST_CODE.
        final List<String> missed = NRtc.checkPermission(this);
        if (missed.size() != 0) {
            List<String> needRationale = new ArrayList<>();
            for (String permission : missed) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    needRationale.add(permission);
                }
            }
            if (needRationale.size() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage("为了正常通话，请允许使用以下权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RTCVideoActivity.this,
                                        missed.toArray(new String[missed.size()]), PERMISSION_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, missed.toArray(new String[missed.size()]), PERMISSION_REQUEST_CODE);
            }
            return false;
        }
        return true;

    }

    /**
     * Started by PhoneReceiver; a ringing phone call hangs up the video call through hangup, which
     * notifies observers and closes the screen.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNum) {
            super.onCallStateChanged(state, phoneNum);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //响铃状态
                hangup();
            }
        }
    };

    public class PhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with a non-null action other than NEW_OUTGOING_CALL starts the
            // listener; with the PHONE_STATE filter from onCreate, that means each phone-state
            // broadcast.
            if (intent.getAction() != null) {
                //是否为拨打电话
                if (!intent.getAction().equals(
                        "android.intent.action.NEW_OUTGOING_CALL")) {
                    TelephonyManager telprManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telprManager != null) {
                        telprManager.listen(RTCVideoActivity.this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            }
        }
    }

    /**
     * 通话状态观察者
     */
    private Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The argument is cast to Integer and unboxed, so a null or non-Integer notification
            // throws.
            switch ((int) arg) {
                case RTCStateManager.NOTI_JOINED:
                    RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
                    if (rtcEntity != null) {
                        switchState(rtcEntity);
                    } else {
                        finish();
                    }
                    break;
                // Handled the same as NOTI_JOINED: the view follows the call's current state.
                case RTCStateManager.NOTI_OTHER_ANSWER:
                    RtcEntity talking = RTCStateManager.getInstance().getCurRTC();
                    if (talking != null) {
                        switchState(talking);
                    } else {
                        finish();
                    }
                    break;
                // These three cases close the screen without notifying observers, unlike hangup.
                case RTCStateManager.NOTI_JOINFAILED:
                case RTCStateManager.NOTI_OTHER_HANGUP:
                case RTCStateManager.NOTI_KICKED:
                    finish();
                    break;
                // Empties both frames and puts only the local render in the small frame; the large
                // frame stays empty until NOTI_CALL_OTHER_JOINED binds a remote render.
                case RTCStateManager.NOTI_CALL_ESTABLISHED:
                    RtcEntity rtcEntity1 = RTCStateManager.getInstance().getCurRTC();
                    if (rtcEntity1 != null) {
                        largePreview.removeAllViews();
                        smallPreview.removeAllViews();
                        SurfaceViewRender surfaceViewRender = userRenders.get(Long.MAX_VALUE);
                        if (surfaceViewRender != null) {
                            smallPreview.addView(surfaceViewRender);
                            surfaceViewRender.setZOrderMediaOverlay(true);
                            surfaceViewRender.setTag(smallPreview);
                        }
                    } else {
                        finish();
                    }
                    break;
                // Needs a positive peer uid. It reuses the peer's render if one exists, binds it
                // as the remote stream and puts it in the large frame below the small frame's
                // overlay.
                case RTCStateManager.NOTI_CALL_OTHER_JOINED:
                    RtcEntity rtcEntity2 = RTCStateManager.getInstance().getCurRTC();
                    if (rtcEntity2 != null && rtcEntity2.members != null
                            && rtcEntity2.members.size() > 0 && rtcEntity2.members.get(0).uid > 0) {
                        SurfaceViewRender surfaceViewRender = userRenders.get(rtcEntity2.members.get(0).uid);
                        if (surfaceViewRender == null) {
                            surfaceViewRender = createVideoRender();
                            userRenders.put(rtcEntity2.members.get(0).uid, surfaceViewRender);
                        }
                        rtcEntity2.helper.setupRemoteVideoRenderer(surfaceViewRender, rtcEntity2.members.get(0).uid, RENDERMODE, false);
                        largePreview.removeAllViews();
                        largePreview.addView(surfaceViewRender);
                        surfaceViewRender.setZOrderMediaOverlay(false);
                        surfaceViewRender.setTag(largePreview);
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };
}
