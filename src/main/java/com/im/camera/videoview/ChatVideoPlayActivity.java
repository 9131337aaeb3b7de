/*
 * Full-screen activity that plays a local video file named in the intent, showing a thumbnail and
 * a play icon until playback starts. The "videoInfo" extra is split on ';' into size, duration in
 * seconds, latitude, longitude and an optional place description, and these fill the caption. Taps
 * on the video flip the wanted play state and pass through ChatServiceDelayTool with a 300 ms
 * delay, so only the state left after quick taps is applied. A background thread counts down the
 * remaining seconds and posts them to a Handler that shows them; it waits on a shared lock while
 * paused. Pause, resume and screen-unlock events save the position and continue from it.
 */
package com.im.camera.videoview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.im.core.utils.IMStringUtils;
import com.zalnelia.app.R;

/**
 * 聊天视频播放
 */
public class ChatVideoPlayActivity extends Activity {

    private Context mContext;

    // title
    private Button btn_back, btn_right1;
    private View id_titlebar;
    private TextView tv_header;

    private ImageView iv_close;
    private TextView tv_video_play_bottom_descrinfo, tv_video_play_bottom_size_time, tv_video_play_time;// 底部的视频说明
    private ImageView iv_video_play_icon, iv_video_play_thumbnail;
    private VideoView vv_video_play;
    private View ll_video_play_time;

    private String videoInfo; // 视频的信息
    private String videoFilePath; // 视频存储的文件名
    private String videoFileName;
    private String videoSize; // 视频的大小，以k为单位
    private int videoTime; // 视频的时间长度，以秒为单位
    private Bitmap videoThumbnail;
    private int videoCurrentPosition; // 当切换窗体的时候记录当前的时间
    private String lat;// 纬度
    private String lng;// 经度
    private String videoPositionDesr; // 发送视频的位置描述

    /**
     * Remaining seconds, computed by the countdown thread and reset to videoTime in onResume when
     * no position is saved.
     */
    private int videoTimeTemp;
    /**
     * True from the first start until completion, the countdown reaching zero or onDestroy; it
     * keeps the countdown loop running and makes the play icon resume instead of restart.
     */
    private boolean videoNotComplete = false; // 标记视频是否播放完成
    private boolean isPlaying = false; // 标记视频是否正在播放状态
    private boolean expectPlay = false; //预期播放状态
    private Thread videoTimeThread; // 播放的线程
    /**
     * Lock the countdown thread waits on while paused; continuePlay notifies it and onDestroy
     * calls notifyAll.
     */
    private Object obj = new Object();
    private ScreenGardReceiver screenGardReceiver;
    private boolean isOpenScreenGard = true; // 判断是否锁屏了,true为没锁屏
    private final String TAG = ChatVideoPlayActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which is why both window calls
        // precede it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_mm_video_play);

        // initData and initView must run before fillData, which reads the parsed fields and the
        // found views.
        initData();
        initView();

        fillData();


        registerListener();
        registerReceiver();
    }

    private void initData() {
        Intent intent = getIntent();
        videoFileName = intent.getStringExtra("videoFileName");
        videoInfo = intent.getStringExtra("videoInfo");

        videoFilePath = videoFileName;

        // For "2048;15;30.5;120.1;Park" this sets size "2048", time 15, the two coordinates and
        // the description; fewer than four parts leaves them unset and videoTime 0, and a
        // non-numeric duration throws NumberFormatException.
        if (videoInfo.contains(";")) {
            String[] videoInfos = videoInfo.split(";");
            if (videoInfos.length > 3) {
                videoSize = videoInfos[0];
                videoTime = Integer.valueOf(videoInfos[1]);
                lat = videoInfos[2];
                lng = videoInfos[3];

                if (videoInfos.length > 4 && !IMStringUtils.isNullOrEmpty(videoInfos[4])) {
                    videoPositionDesr = videoInfos[4];
                }
            }
        }

        mContext = ChatVideoPlayActivity.this;

    }

    private void initView() {
        id_titlebar = findViewById(R.id.id_titlebar);
        id_titlebar.setVisibility(View.GONE);
        btn_right1 = (Button) findViewById(R.id.btn_right1);
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_header = (TextView) findViewById(R.id.tv_header);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_video_play_bottom_descrinfo = (TextView) findViewById(R.id.tv_video_play_bottom_descrinfo);
        tv_video_play_bottom_size_time = (TextView) findViewById(R.id.tv_video_play_bottom_size_time);
        iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
        iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);

        vv_video_play = (VideoView) findViewById(R.id.vv_video_play);

        ll_video_play_time = (View) findViewById(R.id.ll_video_play_time);
        tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
    }

    private void fillData() {

        // 发送视频的位置信息
        if (IMStringUtils.isNullOrEmpty(videoPositionDesr) || videoPositionDesr.contains("null")) {
            tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);

        } else {
            tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
        }

        StringBuilder videoSizeTime = new StringBuilder();

        // Index of the space between size and time, used for the color span below; it stays 0 when
        // there is no time.
        int usTemp = 0;

        // 显示视频的大小
        if (!IMStringUtils.isNullOrEmpty(videoSize)) {

            videoSizeTime.append(videoSize);
            videoSizeTime.append("k");

        }

        // 显示视频的时间
        if (videoTime > 0) {
            usTemp = videoSizeTime.length();
            videoSizeTime.append(" ");
            //时间显示的格式为00:00
            if (videoTime >= 10) {
                videoSizeTime.append("00:");

                tv_video_play_time.setText("00:" + videoTime);
            } else {
                videoSizeTime.append("00:0");

                tv_video_play_time.setText("00:0" + videoTime);
            }
            videoSizeTime.append(videoTime);

        }

        if (videoSizeTime.length() == 0) {
            tv_video_play_bottom_size_time.setVisibility(View.INVISIBLE);
        } else {

            // 显示视频的大小和播放的时间
            SpannableString ss = new SpannableString(videoSizeTime);
            // Colors the single character at usTemp, the separating space, with the transparent
            // color resource.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.zxchat_transparent)), usTemp, usTemp + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            tv_video_play_bottom_size_time.setText(ss);
        }

        tv_header.setVisibility(View.VISIBLE);
        tv_header.setText("视频");

        // Double.valueOf throws NumberFormatException when a coordinate is present but not
        // numeric.
        if (IMStringUtils.isNullOrEmpty(lat) || IMStringUtils.isNullOrEmpty(lng)
                || Double.valueOf(lat) < 0 || Double.valueOf(lng) < 0) {
            btn_right1.setVisibility(View.INVISIBLE);
        } else {
            // 视频位置
            btn_right1.setVisibility(View.INVISIBLE);
            btn_right1.setText("查看位置");
        }

        iv_video_play_thumbnail.setVisibility(View.VISIBLE);
        // The same bitmap is shown again in onCompletion; ThumbnailUtils returns null when it
        // cannot decode a frame.
        videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, 1);
        iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
    }

    /**
     * 注册事件
     */
    private void registerListener() {
        VideoPlayListener listener = new VideoPlayListener();
        btn_back.setOnClickListener(listener);
        btn_right1.setOnClickListener(listener);
        iv_video_play_icon.setOnClickListener(listener);
        vv_video_play.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed; other actions return false and fall through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    // Each tap flips the wanted state; two taps within 300 ms flip it back, so the
                    // delayed task finds expectPlay equal to isPlaying and does nothing.
                    if (expectPlay) {
                        expectPlay = false;
                    } else {
                        expectPlay = true;
                    }

                    // The task runs on the delay tool's Timer thread, and a new tap within 300 ms
                    // replaces it under the same key.
                    ChatServiceDelayTool.setTask(ChatServiceDelayTool.COMMAND_CHATVIDEO, 300, new ChatServiceDelayTool.ChatServiceToolInterface() {
                        @Override
                        public void toDo() {
                            if (expectPlay == isPlaying) {
                                return;
                            }

                            if (isPlaying) {
                                // The position is saved before pausing so continuePlay can seek
                                // back to it.
                                videoCurrentPosition = vv_video_play.getCurrentPosition();
                                vv_video_play.pause();
                                pausePlay();
                            } else {
                                continuePlay(videoCurrentPosition);
                            }
                        }
                    });

                    return true;
                }
                return false;
            }
        });

        vv_video_play.setOnCompletionListener(listener);
        iv_close.setOnClickListener(listener);
    }

    /**
     * 监听事件
     */
    private class VideoPlayListener implements OnCompletionListener,
            OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close || v.getId() == R.id.btn_back) {

                finish();

            } else if (v.getId() == R.id.btn_right1) {// 查看位置

            } else if (v.getId() == R.id.iv_video_play_icon) { // 播放按钮

                // A fresh start plays from 0 and starts the countdown thread; otherwise playback
                // resumes from the saved position.
                if (!videoNotComplete) {
                    startPlayVideo();
                } else {

                    continuePlay(videoCurrentPosition);
                }
            }

        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            // Returns the screen to its starting state; resetting the position to 0 and the thread
            // to null makes the next play-icon click start over with a new countdown thread.
            iv_video_play_thumbnail.setVisibility(View.VISIBLE);
            iv_video_play_icon.setVisibility(View.VISIBLE);
            id_titlebar.setVisibility(View.GONE);
            ll_video_play_time.setVisibility(View.INVISIBLE);

            vv_video_play.setVisibility(View.GONE);
            iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
            videoNotComplete = false;

            videoTimeThread = null;
            videoCurrentPosition = 0;

        }

    }

    /**
     * 开始播放视频，在点击播放图标的时候
     */
    private void startPlayVideo() {
        iv_video_play_thumbnail.setVisibility(View.GONE);
        iv_video_play_icon.setVisibility(View.GONE);
        vv_video_play.setVisibility(View.VISIBLE);
        vv_video_play.setVideoPath(videoFilePath);
        vv_video_play.seekTo(0);
        // Places the video surface above the activity window so it is not hidden behind the views.
        vv_video_play.setZOrderOnTop(true);
        id_titlebar.setVisibility(View.GONE);
        ll_video_play_time.setVisibility(View.VISIBLE);
        videoNotComplete = true;

        isPlaying = true;
        expectPlay = true;

        // The thread is only replaced when null, which onCompletion sets.
        if (videoTimeThread == null) {
            videoTimeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // While paused the loop waits on obj; while playing it posts videoTime minus
                    // elapsed whole seconds, e.g. 15 - 4200/1000 = 11, sleeps one second inside
                    // the lock, and ends at 0 or below.
                    videoTimeTemp = videoTime;
                    while (videoNotComplete) {
                        try {
                            synchronized (obj) {
                                if (!isPlaying) {
                                    obj.wait();
                                } else {
                                    videoTimeTemp = videoTime
                                            - vv_video_play.getCurrentPosition()
                                            / 1000;


                                    // The seconds travel in msg.what, and the Handler created on
                                    // the main thread applies them to the view.
                                    handler.sendEmptyMessage(videoTimeTemp);
                                    Thread.sleep(1000);
                                    if (videoTimeTemp <= 0) {
                                        videoNotComplete = false;
                                    }
                                }
                            }

                        } catch (InterruptedException e) {
                            // An interruption is only printed; the loop keeps running while
                            // videoNotComplete is true.
                            e.printStackTrace();
                        }

                    }

                }
            });
        }

        videoTimeThread.start();
        vv_video_play.start();

    }

    /**
     * Only clears the flags; callers pause the VideoView, and the countdown thread starts waiting
     * on its next pass.
     */
    private void pausePlay() {
        isPlaying = false;
        expectPlay = false;
    }

    /**
     * 继续播放
     */
    private void continuePlay(int positon) {
        // Flags are set before notify so the woken thread sees isPlaying true and does not wait
        // again.
        isPlaying = true;
        expectPlay = true;
        synchronized (obj) {
            obj.notify();
        }

        vv_video_play.seekTo(positon);
        vv_video_play.start();

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Formats like fillData: 11 becomes "00:11", 7 becomes "00:07".
            if (msg.what > 9) {
                tv_video_play_time.setText("00:" + msg.what);
            } else {
                tv_video_play_time.setText("00:0" + msg.what);
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onResume() {

        // A position of 0 means nothing to resume, so the countdown restarts from the full
        // duration.
        if (videoCurrentPosition == 0) {
            videoTimeTemp = videoTime;
        }

        // While the screen is locked, resuming is left to ScreenGardReceiver on
        // ACTION_USER_PRESENT.
        if (videoCurrentPosition != 0 && isOpenScreenGard) {
            continuePlay(videoCurrentPosition);
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {

        // The position is saved only when playing, giving onResume something to continue from.
        if (isPlaying) {
            videoCurrentPosition = vv_video_play.getCurrentPosition();
            vv_video_play.pause();
            pausePlay();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unRegisterReceiver();
        // Clearing the flag and waking any waiting countdown thread lets its loop exit.
        videoNotComplete = false;
        synchronized (obj) {
            obj.notifyAll();
        }
        super.onDestroy();
    }

    /**
     * 注册屏幕广播接收者
     */
    private void registerReceiver() {
        IntentFilter screenAction = new IntentFilter();
        screenAction.addAction(Intent.ACTION_SCREEN_OFF);
        screenAction.addAction(Intent.ACTION_SCREEN_ON);
        screenAction.addAction(Intent.ACTION_USER_PRESENT);
        // Registered once in onCreate and unregistered in onDestroy, so each register has a
        // matching unregister.
        if (screenGardReceiver == null)
            screenGardReceiver = new ScreenGardReceiver();
        registerReceiver(screenGardReceiver, screenAction);
    }

    /**
     * 注销屏幕广播接收者
     */
    private void unRegisterReceiver() {
        unregisterReceiver(screenGardReceiver);
    }

    /***
     * 用于屏幕广播接收者的内部类
     */

    private class ScreenGardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on alone is ignored because the screen can be on while still locked; playback
            // resumes only after ACTION_USER_PRESENT.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                isOpenScreenGard = false;
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                isOpenScreenGard = true;
                if (videoCurrentPosition != 0) {
                    continuePlay(videoCurrentPosition);
                }
            }
        }

    }


}
