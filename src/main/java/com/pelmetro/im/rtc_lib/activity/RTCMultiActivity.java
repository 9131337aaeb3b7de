/*
 * Shows a group voice call screen built from the current RtcEntity held by RTCStateManager, not
 * from the launch intent. onCreate registers two observers on shared singletons. One follows call
 * events such as joining, being kicked or everyone hanging up; the other passes member additions,
 * removals and state changes to the talking view. The centre area swaps between an invite view for
 * an incoming call and a talking view, while the bottom buttons toggle mic and speaker through the
 * entity's helper or publish answer and hang-up events. A proximity sensor darkens the screen
 * while something is close, a ringing phone call hangs up, and onDestroy removes everything
 * onCreate registered.
 */
package com.pelmetro.im.rtc_lib.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCUtils;
import com.im.core.utils.IMUtilsLog;
import com.pelmetro.im.rtc_lib.widget.RTCMultiInviteView;
import com.pelmetro.im.rtc_lib.widget.RTCMultiTalkingView;
import com.netease.nrtc.sdk.NRtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RTCMultiActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener {
    View ll_silence;

    View ll_hangup;

    View ll_answer;

    View ll_loudspeaker;

    View tv_silence;

    View tv_hangup;

    View tv_answer;

    View tv_loudspeaker;

    RTCMultiTalkingView talkingView;
    RTCMultiInviteView inviteView;
    RelativeLayout rl_main;

    /**
     * Looked up on each onResume; onSensorChanged reads its maximum range.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private PowerManager powerManager;

    /**
     * Proximity wake lock, created lazily when the sensor reports something close and set back to
     * null whenever the screen turns on again.
     */
    private PowerManager.WakeLock wakeLock;

    private PhoneReceiver phoneReceiver;

    private static final int PERMISSION_REQUEST_CODE = 10;

    private boolean permissionInit = false;

    private AudioManager audioManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);// 请求无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rtc_multi_activity);
        // Views must be looked up before the permission check and the state switch below.
        initView();
        permissionInit = checkPermission();
        IMUtilsLog.e("rtc","permission request allowed "+ permissionInit);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        phoneReceiver = new PhoneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver,filter);

        // The singletons keep these observers, and through them this activity, until onDestroy
        // removes them. Without that removal they would keep notifying a destroyed screen.
        RTCStateManager.getInstance().addObserver(stateObserver);
        RTCMultiMemberStateChangedObservable.getInstance().addObserver(multiMemberChangedObserver);

        // With no current call there is nothing to show, so the screen closes at once.
        RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
        if(curRTC != null){
            switchState(curRTC);
        }else finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册距离传感器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered on every resume and unregistered on every pause, so it listens
        // only while the screen is in front.
        if(mSensorManager != null){
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mSensorManager != null) mSensorManager.unregisterListener(this);
        // Releasing the wake lock here stops the screen from staying dark after the activity
        // leaves the foreground.
        setScreenOn();
    }

    @Override
    protected void onDestroy() {
        RTCStateManager.getInstance().deleteObserver(stateObserver);
        RTCMultiMemberStateChangedObservable.getInstance().deleteObserver(multiMemberChangedObserver);
        unregisterReceiver(phoneReceiver);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Also stops the call-state listener that PhoneReceiver may have started.
        if(telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range means nothing is near, so the screen turns
        // on; any smaller reading turns it off. For a sensor whose maximum is 5, a reading of 5
        // lights the screen and 0 darkens it.
        if (event.values[0] == mSensor.getMaximumRange()) {// 没有遮挡物
            setScreenOn();
        } else {
            setScreenOff();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onClick(View v) {
        // Each toggle flips the flag stored on the current RtcEntity and passes the new value to
        // its helper, so the state lives with the call rather than the screen. For example,
        // enableMic true becomes false, helper.enableMic(false) runs and setSilence(true) shows
        // the silence-on image. Without a current call or helper the screen closes.
        if (R.id.tv_silence == v.getId()) {
            RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
            if(curRTC != null && curRTC.helper != null){
                curRTC.enableMic = !curRTC.enableMic;
                curRTC.helper.enableMic(curRTC.enableMic);
                setSilence(!curRTC.enableMic);
            }else finish();
        } else if (R.id.tv_hangup == v.getId()) {
            hangup();
        } else if (R.id.tv_answer == v.getId()) {
            // This only publishes NOTI_ANSWER. stateObserver ignores that code, so the layout
            // changes only when a NOTI_JOINED arrives.
            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_ANSWER);
        } else if (R.id.tv_loudspeaker == v.getId()) {
            RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
            if(curRTC != null && curRTC.helper != null){
                curRTC.enableSpeaker = !curRTC.enableSpeaker;
                curRTC.helper.enableSpeaker(curRTC.enableSpeaker);
                setLoudSpeaker(curRTC.enableSpeaker);
            }else finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the call screen cannot be left that way. Volume keys adjust the
        // music stream with the system volume panel and are consumed. Home finishes the screen and
        // then still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-checks with NRtc instead of reading grantResults, so any permission still missing
        // shows the toast.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> missed = NRtc.checkPermission(this);
            if (missed.size() == 0) {
                permissionInit = true;
            } else {
                Toast.makeText(this, "缺少必要的权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true only when NRtc reports nothing missing. If any missing permission was refused
     * before, a dialog explains first and its confirm button requests all of them; otherwise the
     * system request opens directly. A false result means the answer comes later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        final List<String> missed = NRtc.checkPermission(this);
        if (missed.size() != 0) {
            List<String> rationaleList = new ArrayList<>();

            for (String noPermission : missed) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, noPermission)) {// 被拒绝过
                    rationaleList.add(noPermission);
                }
            }
            if (rationaleList.size() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage("为了正常通话，请允许使用以下权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RTCMultiActivity.this, missed.toArray(new String[missed.size()]), PERMISSION_REQUEST_CODE);
                            }
                        }).setNegativeButton("取消", null).create().show();
            } else {// 第一次申请  或者 权限被全不允许过   弹出申请框
                ActivityCompat.requestPermissions(this, missed.toArray(new String[missed.size()]), PERMISSION_REQUEST_CODE);
            }
            return false;
        } else {
            return true;
        }
    }

    private void initView(){
        // Both centre views are built once and reused; the state changes swap them in and out of
        // rl_main.
        talkingView = new RTCMultiTalkingView(this);
        inviteView = new RTCMultiInviteView(this);

        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        ll_silence = (View) findViewById(R.id.ll_silence);
        ll_hangup = (View) findViewById(R.id.ll_hangup);
        ll_answer = (View) findViewById(R.id.ll_answer);
        ll_loudspeaker = (View) findViewById(R.id.ll_loudspeaker);

        tv_silence = (View) findViewById(R.id.tv_silence);
        tv_hangup = (View) findViewById(R.id.tv_hangup);
        tv_answer = (View) findViewById(R.id.tv_answer);
        tv_loudspeaker = (View) findViewById(R.id.tv_loudspeaker);

        tv_silence.setOnClickListener(this);
        tv_hangup.setOnClickListener(this);
        tv_answer.setOnClickListener(this);
        tv_loudspeaker.setOnClickListener(this);
    }

    private void switchState(RtcEntity rtcEntity){
        // CALLOUT and TALKING both show the talking layout and CALLIN shows the invite layout. Any
        // other state leaves the screen as it is.
        switch (rtcEntity.currentState){
            case RtcEntity.STATE_CALLOUT:
                changeToTalking();
                break;

            case RtcEntity.STATE_CALLIN:
                changeToCallIn();
                break;

            case RtcEntity.STATE_TALKING:
                changeToTalking();
                break;

            default:
                break;
        }
    }

    public void changeToTalking() {
        // This is posted to the UI thread because observer callbacks call it and may run off the
        // main thread. changeToCallIn does the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_silence.setVisibility(View.VISIBLE);
                ll_hangup.setVisibility(View.VISIBLE);
                ll_answer.setVisibility(View.GONE);
                ll_loudspeaker.setVisibility(View.VISIBLE);

                RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
                // The container must be cleared first because the same view objects are added
                // again, and a view still attached to rl_main cannot be added a second time.
                rl_main.removeAllViews();
                rl_main.addView(talkingView.getView());
                // The current call is read when the runnable runs on the UI thread, not when the
                // change was requested.
                talkingView.initData(curRTC.members);
            }
        });
    }

    public void changeToCallIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_silence.setVisibility(View.GONE);
                ll_hangup.setVisibility(View.VISIBLE);
                ll_answer.setVisibility(View.VISIBLE);
                ll_loudspeaker.setVisibility(View.GONE);

                RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
                rl_main.removeAllViews();
                rl_main.addView(inviteView.getView());
                // The invite view gets both the inviting party and the member list of the current
                // call.
                inviteView.initData(curRTC.invitor,curRTC.members);
            }
        });
    }

    private void hangup(){
        // Observers are told before the screen closes. This runs from both the hang-up button and
        // a ringing phone call.
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_HANGUP);
        finish();
    }

    private Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The argument is unboxed as an int, so every notification from RTCStateManager must
            // carry an Integer code. Join failure, being kicked and all members hanging up close
            // the screen. A join re-renders from the current call, a failed invite shows a toast,
            // and other codes are ignored.
            switch ((int) arg){
                case RTCStateManager.NOTI_JOINFAILED:
                case RTCStateManager.NOTI_KICKED:
                case RTCStateManager.NOTI_ALL_MEMBERS_HANGUP:
                    finish();
                    break;

                case RTCStateManager.NOTI_JOINED:
                    RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
                    if(rtcEntity != null){
                        switchState(rtcEntity);
                    }else finish();
                    break;

                case RTCStateManager.NOTI_INVITE_MORE_FAILED:
                    RTCUtils.showToast(RTCMultiActivity.this,"邀请失败");
                    break;

                default:
                    break;
            }
        }
    };

    private Observer multiMemberChangedObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            RtcEntity curRTC = RTCStateManager.getInstance().getCurRTC();
            // Member events are dropped while the call is still incoming, because the talking view
            // is not shown then. The talking view is rebuilt from the full member list when the
            // state switches.
            if(curRTC != null && curRTC.currentState != RtcEntity.STATE_CALLIN){
                // The argument is a map with a "command" string and a "member" entry. Both are
                // read on the notifying thread and captured for the UI-thread runnable; unknown
                // commands do nothing.
                HashMap<String,Object> meta = (HashMap<String, Object>) arg;
                final String command = (String) meta.get("command");
                final RTCMultiMember member = (RTCMultiMember) meta.get("member");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if("addMember".equals(command)){
                            talkingView.addMembers(member);
                        }else if("deleteMember".equals(command)){
                            talkingView.removeMember(member);
                        }else if("memberStateChanged".equals(command)){
                            talkingView.membersChanged(member);
                        }
                    }
                });
            }
        }
    };

    // 设置灭屏
    private void setScreenOff() {
        // The lock is created once and reused. Each close reading acquires it again, so it can be
        // held several times over.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fang:im");
        }
        wakeLock.acquire();
    }

    // 设置亮屏
    private void setScreenOn() {
        if (wakeLock != null) {
            // Switching to non-reference-counted before release frees the lock in one call,
            // however many times setScreenOff acquired it.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void setSilence(boolean enable) {
        tv_silence.setBackgroundResource(enable?R.drawable.rtc_silence_on:R.drawable.rtc_silence_off);
    }

    public void setLoudSpeaker(boolean enable) {
        tv_loudspeaker.setBackgroundResource(enable?R.drawable.rtc_loudspeaker_on:R.drawable.rtc_loudspeaker_off);
    }

    public class PhoneReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with an action other than an outgoing call starts call-state listening
            // on phoneStateListener.
            if(intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null){
                    telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // Only ringing ends this call; off-hook and idle states are ignored.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                hangup();
            }
        }
    };
}
