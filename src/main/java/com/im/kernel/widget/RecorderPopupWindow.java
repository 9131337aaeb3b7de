/*
 * Records a voice clip to a file while a popup shows the recording state, with a 60-second limit.
 * startRecord shows the recording view, schedules a Timer that counts remainTime down once a
 * second, and starts the VoiceEncoder. Each tick posts the new value to TimeHandler on the Looper
 * thread that built the window. The handler shows the countdown for the last ten seconds, and at
 * zero it shows the timeout view and calls stopRecord. stopRecord and interrupt both stop the
 * encoder and timer and null the encoder, which makes repeat calls do nothing. Only stopRecord
 * reports the duration and path to the listener.
 */
package com.im.kernel.widget;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.voicerecord.VoiceEncoder;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderPopupWindow extends PopupWindow {
    private View ll_image,
            rl_root, iv_cancel, iv_error;
    private ImageView im_left;
    private AnimationDrawable animationDrawable;
    private ImageView im_right;
    private TextView tv_tishi;
    private TextView tv_countdown;
    private Timer timer;
    private TimerTask task;
    private TimeHandler handler;
    /**
     * Written by the Timer thread and read on the main thread in stopRecord, hence volatile; it
     * counts whole seconds left out of 60.
     */
    volatile int remainTime = 60;//秒
    private VoiceEncoder voiceEncoder;
    private String cVoiceFilePath;//本地路径
    private OnRecordeListener listener;

    public RecorderPopupWindow(View contentView, String cVoiceFilePath, OnRecordeListener listener) {
        // The super call passes focusable true, but setFocusable(false) further down overrides it
        // before the window is shown.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.cVoiceFilePath = cVoiceFilePath;
        this.listener = listener;
        voiceEncoder = new VoiceEncoder(cVoiceFilePath);
        // The Handler is bound to the constructing thread's Looper, so the window must be built on
        // a Looper thread such as the main thread.
        handler = new TimeHandler(this);
        ll_image = contentView.findViewById(R.id.ll_image);//录音动画区域
        rl_root = contentView.findViewById(R.id.rl_root);//根布局
        rl_root.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().recorderPopupWindowBgResId());
        iv_cancel = contentView.findViewById(R.id.iv_cancel);
        iv_cancel.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().recorderCancelIconResId());
        iv_error = contentView.findViewById(R.id.iv_error);
        iv_error.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().recorderErrorIconResId());
        im_left = (ImageView) contentView.findViewById(R.id.im_left);//麦克风
        im_left.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().recorderMicIconResId());
        im_right = (ImageView) contentView.findViewById(R.id.im_right);//声音
        im_right.setImageResource(ChatManager.getInstance().getSkin().getSkinUniversal().recorderProcessAnimationDrawableResId());
        // The skin's process drawable must be an AnimationDrawable or this cast throws; this same
        // instance is started and stopped by the state methods.
        animationDrawable = (AnimationDrawable) im_right.getDrawable();
        tv_tishi = (TextView) contentView.findViewById(R.id.tv_tishi);//提示文字
        // Color.parseColor throws IllegalArgumentException if the skin returns a string that isn't
        // a valid colour.
        tv_tishi.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().recorderTipsTextColor()));
        tv_countdown = (TextView) contentView.findViewById(R.id.tv_countdown);//计时
        tv_countdown.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().recorderTipsTextColor()));

        setFocusable(false);
        //设置弹出窗体动画效果
        setAnimationStyle(R.style.zxchat_AnimBottom);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }

    /**
     * 录音时间过短
     */
    public void toofast() {
        // Error state: only the error icon and the hint stay visible, and the level animation is
        // stopped.
        iv_error.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        iv_cancel.setVisibility(View.GONE);
        ll_image.setVisibility(View.GONE);
        tv_countdown.setVisibility(View.GONE);
        tv_tishi.setText("录入时间过短");
        tv_tishi.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().recorderTipsTextColor()));
        tv_tishi.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * 手指上滑 取消发送
     */
    public void showRecording() {
        iv_error.setVisibility(View.GONE);
        iv_cancel.setVisibility(View.GONE);
        ll_image.setVisibility(View.VISIBLE);
        animationDrawable.start();
        tv_countdown.setVisibility(View.GONE);
        tv_tishi.setText("手指上滑 取消发送");
        tv_tishi.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().recorderTipsTextColor()));
        tv_tishi.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * 准备取消录音
     */
    public void preparecancel() {
        iv_error.setVisibility(View.GONE);
        animationDrawable.stop();
        iv_cancel.setVisibility(View.VISIBLE);
        ll_image.setVisibility(View.GONE);
        tv_countdown.setVisibility(View.GONE);
        tv_tishi.setText("松开手指 取消发送");
        //正在录音和准备取消时字体颜色不同
        tv_tishi.setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_tishi.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().recorderTipsBgResId());
    }

    /**
     * 录音时间超时
     */
    public void timeout() {
        iv_error.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        iv_cancel.setVisibility(View.GONE);
        ll_image.setVisibility(View.GONE);
        tv_countdown.setVisibility(View.GONE);
        tv_tishi.setText("录入时间超时");
        tv_tishi.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().recorderTipsTextColor()));
        tv_tishi.setBackgroundColor(Color.parseColor("#00000000"));
    }


    /**
     * 显示录音剩余时间
     */
    public void showCountDown(int countdown) {
        // The text colour is left as the previous state set it, because only visibility, the
        // number and the background change here.
        iv_error.setVisibility(View.GONE);
        animationDrawable.stop();
        iv_cancel.setVisibility(View.GONE);
        ll_image.setVisibility(View.GONE);
        tv_countdown.setVisibility(View.VISIBLE);
        tv_countdown.setText(String.valueOf(countdown));
        tv_tishi.setText("手指上滑 取消发送");
        tv_tishi.setBackgroundColor(Color.parseColor("#00000000"));
    }


    /**
     * The UI and countdown start before the encoder, so if startRecord throws the exception goes
     * to onException, and the timer keeps running until stopRecord or interrupt.
     */
    public void startRecord() {
        showRecording();
        countDown();
        try {
            voiceEncoder.startRecord();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e);
        }
    }

    public void stopRecord() {
        // The null check makes a second stop a no-op, for example when the handler's timeout has
        // already stopped the recording and the caller stops it again on finger release.
        if (voiceEncoder != null) {
            voiceEncoder.stopRecord();
            timer.cancel();
            timer = null;
            task = null;
            voiceEncoder = null;
            // The first tick fires at once, so the duration rounds up. Stopping 1.5 s in, the
            // ticks at 0 s and 1 s leave remainTime at 58, which reports 2 seconds; a full timeout
            // reports 60.
            listener.onComplete(60 - remainTime, cVoiceFilePath);
        }
    }

    private void countDown() {
        remainTime = 60;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The guard stops the count at zero, and the message's what field carries the new
                // value. After that the timer keeps firing without sending anything until it is
                // cancelled.
                if (remainTime > 0) {
                    handler.sendEmptyMessage(--remainTime);
                }
            }
        };
        // No initial delay and a 1000 ms period, so the first decrement happens immediately.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 打断录音
     */
    public void interrupt() {
        // Same teardown as stopRecord but without onComplete, so an interrupted clip reports no
        // duration or path.
        if (voiceEncoder != null) {
            voiceEncoder.stopRecord();
            timer.cancel();
            timer = null;
            task = null;
            voiceEncoder = null;
        }
    }

    public interface OnRecordeListener {
        void onException(Exception e);

        void onComplete(int duration, String path);
    }


    /**
     * Static and weakly referencing the window, so pending messages do not keep a dismissed window
     * reachable.
     */
    private static class TimeHandler extends Handler {
        WeakReference<RecorderPopupWindow> reference;

        TimeHandler(RecorderPopupWindow window) {
            reference = new WeakReference<>(window);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecorderPopupWindow window = reference.get();
            // Ticks that arrive after the popup is dismissed or the window is collected are
            // dropped.
            if (window != null && window.isShowing()) {
                // The count shows only for 10 down to 1, and not while the cancel prompt is
                // visible. For example, what=10 shows "10", while what=10 during preparecancel
                // changes nothing.
                if (11 > msg.what && msg.what > 0 && window.iv_cancel.getVisibility() != View.VISIBLE) {
                    window.showCountDown(msg.what);
                } else if (msg.what == 0) {
                    window.timeout();
                    window.stopRecord();
                }
            }
        }
    }
}
