/*
 * Shows a one-to-one voice call screen and hands the call logic to an RTCPresent, which gets this
 * activity as its view and is opened with the launch intent. The presenter drives the screen
 * through the IRTCView methods here. changeToCallIn, changeToCallOut and changeToTalking swap
 * which buttons show, and stopTalk ends the once-a-second elapsed-time display that starts on
 * entering talking. Button taps, key presses and lifecycle events all go to the presenter, and
 * missing call permissions are requested when the screen opens.
 */
package com.pelmetro.im.rtc_lib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.activity.present.IRTCPresent;
import com.pelmetro.im.rtc_lib.activity.present.RTCPresent;
import com.pelmetro.im.rtc_lib.activity.view.IRTCView;
import com.pelmetro.im.rtc_lib.utils.RTCUtils;
import com.im.core.utils.IMUtilsLog;
import com.pelmetro.im.rtc_lib.widget.IM_AvatarView;
import com.netease.nrtc.sdk.NRtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RTCActivity extends IRTCView {
    private static final String STATE_CALLIN = "邀请你语音聊天";
    private static final String STATE_CALLOUT = "正在等待对方接受邀请";
    private static final String STATE_TALKING = "";
    /**
     * Created in onCreate. It stays null if its constructor throws, which is why onDestroy checks
     * it before use.
     */
    IRTCPresent present;

    View ll_silence;

    View ll_hangup;

    View ll_answer;

    View ll_loudspeaker;

    View tv_silence;

    View tv_hangup;

    View tv_answer;

    View tv_loudspeaker;

    TextView name;

    TextView status;

    TextView time;
    /**
     * Set only while the talking state shows the elapsed time. stopTalk, onDestroy and each
     * restart cancel and clear it.
     */
    Timer timer;

    IM_AvatarView avatar;

    /**
     * Both permission request paths use this code, so onRequestPermissionsResult can tell its own
     * result from others.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;

    private boolean permissionInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);// 请求无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rtc_activity);
        // Any exception while building or opening the presenter is logged and the screen closes,
        // so a launch that cannot be handled does not leave an empty call screen.
        try {
            present = new RTCPresent(this);
            present.open(getIntent());
            // This can return false while the system request or the explanation dialog is still
            // pending; the final answer arrives in onRequestPermissionsResult.
            permissionInit = checkPermission();
            IMUtilsLog.e("rtc","permission request allowed "+ permissionInit);
        }catch (Exception e){
            Log.e("rtc", "RTC call screen could not be opened", e);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running screen goes to the same presenter instead of creating a new
        // one.
        present.open(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        present.onViewPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        present.onViewResume();
    }

    @Override
    protected void onDestroy() {
        if (present != null)
            present.onViewDestroy();
        // Cancelling stops the one-second task from posting text after the activity is gone, and
        // purge drops the cancelled task from the timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        ll_silence = (View) findViewById(R.id.ll_silence);
        ll_hangup = (View) findViewById(R.id.ll_hangup);
        ll_answer = (View) findViewById(R.id.ll_answer);
        ll_loudspeaker = (View) findViewById(R.id.ll_loudspeaker);

        tv_silence = (View) findViewById(R.id.tv_silence);
        tv_hangup = (View) findViewById(R.id.tv_hangup);
        tv_answer = (View) findViewById(R.id.tv_answer);
        tv_loudspeaker = (View) findViewById(R.id.tv_loudspeaker);

        name = (TextView) findViewById(R.id.name);
        status = (TextView) findViewById(R.id.status);
        time = (TextView) findViewById(R.id.time);

        avatar = (IM_AvatarView) findViewById(R.id.avatar);
        avatar.setImageResource(RTC.getInstance().getRtcConfig().getDefaultAvatarResId());
    }

    @Override
    public void registListener() {
        // The presenter is the single click listener for all four buttons. This must run after
        // present is assigned, or the buttons get a null listener.
        tv_silence.setOnClickListener(present);
        tv_hangup.setOnClickListener(present);
        tv_answer.setOnClickListener(present);
        tv_loudspeaker.setOnClickListener(present);
    }

    @Override
    public void setAvatar(Bitmap avatarBitmap) {
        avatar.setImageBitmap(avatarBitmap);
    }

    @Override
    public void setName(String name) {
        this.name.setText(name);
    }

    @Override
    public void changeToTalking() {
        // Wrapped in runOnUiThread so any thread can switch the screen. The other two state
        // changes touch views directly and must be called on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(STATE_TALKING);
                time.setVisibility(View.VISIBLE);
                ll_silence.setVisibility(View.VISIBLE);
                ll_hangup.setVisibility(View.VISIBLE);
                ll_answer.setVisibility(View.GONE);
                ll_loudspeaker.setVisibility(View.VISIBLE);
                // Restarts the elapsed-time display from its first tick and replaces any timer
                // already running.
                startTimeShow();
            }
        });
    }

    @Override
    public void changeToCallOut() {
        status.setText(STATE_CALLOUT);
        time.setVisibility(View.GONE);
        ll_silence.setVisibility(View.GONE);
        ll_hangup.setVisibility(View.VISIBLE);
        ll_answer.setVisibility(View.GONE);
        ll_loudspeaker.setVisibility(View.GONE);
    }

    @Override
    public void changeToCallIn() {
        status.setText(STATE_CALLIN);
        time.setVisibility(View.GONE);
        ll_silence.setVisibility(View.GONE);
        ll_hangup.setVisibility(View.VISIBLE);
        ll_answer.setVisibility(View.VISIBLE);
        ll_loudspeaker.setVisibility(View.GONE);
    }

    @Override
    public void setSilence(boolean enable) {
        tv_silence.setBackgroundResource(enable ? R.drawable.rtc_silence_on: R.drawable.rtc_silence_off);
    }

    @Override
    public void setLoudSpeaker(boolean enable) {
        tv_loudspeaker.setBackgroundResource(enable ? R.drawable.rtc_loudspeaker_on: R.drawable.rtc_loudspeaker_off);
    }

    /**
     * Stops the ticking and returns the text last written to the time view, so the caller gets the
     * final elapsed time as shown.
     */
    @Override
    public String stopTalk() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return time.getText().toString();
    }

    @Override
    public ImageView getAvatarView() {
        return avatar;
    }

    /**
     * The presenter sees each key first; only keys it does not consume reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (present.onKeyDown(keyCode,event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks NRtc which call permissions are still missing and returns true only when none are. If
     * any missing permission was refused before, an explanation dialog shows first: confirm
     * requests every missing permission and cancel requests nothing. Otherwise the system request
     * opens at once. For example, with two missing and one refused earlier, the dialog shows and
     * confirming requests both.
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
                        ActivityCompat.requestPermissions(RTCActivity.this, missed.toArray(new String[missed.size()]), PERMISSION_REQUEST_CODE);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Re-checks through NRtc instead of reading grantResults. Any permission still
            // missing, even after a partial grant, shows the toast and leaves permissionInit
            // false.
            List<String> missed = NRtc.checkPermission(this);
            if (missed.size() == 0) {
                permissionInit = true;
            } else {
                Toast.makeText(RTCActivity.this, "缺少必要的权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
    通话计时，每隔1秒刷新显示
     */
    private void startTimeShow() {
        // Cancels any earlier timer first so two tasks never write to the time view at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final String timeStr = RTCUtils.showTimeCount();
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                time.setText(timeStr);
                            }
                        }
                );
            }
        };
        // Runs at once and then every 1000 ms on the Timer's own background thread, which is why
        // each update is posted back with runOnUiThread.
        timer.schedule(task, 0, 1000);
    }
}
