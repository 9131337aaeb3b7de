/*
 * Wraps a FangVideoPlayer in an inflated card layout with a cover image, a progress bar counted in
 * seconds and a mute control, and reacts to the player's callbacks. load hands a URL to the
 * player, and onPrepared2 sizes the bar and calls restoreState. restoreState starts playback, sets
 * the mute icon and control visibility, and starts or stops a one-second Timer. The Timer's ticks
 * go through progressHandler, so the bar is set on the handler's thread. Buffering, pause, error
 * and completion callbacks stop or restart that timer. Completion either replays through
 * restoreState or resets and notifies the PlaybackListener.
 */
package com.solvivo.app.live.view;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.FangVideoPlayer;

import com.zalnelia.app.R;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class HomeVideoView extends RelativeLayout implements FangVideoPlayer.FangVideoPlayerListener, FangVideoPlayer.ADLoadingListener, FangVideoPlayer.VideoSeekBarListener {

    //基础控件
    Context context;
    private View rootView;
    private FangVideoPlayer player;
    private FangImageView coverImage;
    private PlaybackListener listener;

    //进度条定时器
    private Timer progressTimer;
    private TimerTask progressTimerTask;

    //控件
    private RelativeLayout controlLayout;
    private ProgressBar progressBar;
    private View loadingView;


    //状态
    private boolean muted = false;//默认播放有声音
    private boolean soundViewEnabled = true;//是否显示静音开关
    private String videoUrl = "";//视频的播放地址
    private long savedPosition = 0;//保存播放位置
    private boolean videoState = true;//是否播放视频

    /**
     * Handler() binds to the looper of the thread that constructs the view, and the Timer thread
     * only posts message 1000 here. The bar takes whole seconds, e.g. 42,300 ms becomes 42.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                progressBar.setProgress((int) (player.getCurrentPosition() / 1000L));
            }
        };
    };

    public HomeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public HomeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        //加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.detail_card_video_new, null);
        //找到播放器、封面、静音开关、进度条
        player = rootView.findViewById(R.id.hvv_playerview);
        coverImage = rootView.findViewById(R.id.iv_cover);
        progressBar = rootView.findViewById(R.id.pb_progress);
        controlLayout = rootView.findViewById(R.id.ll_noise);
        loadingView = rootView.findViewById(R.id.loading);

        soundViewEnabled = true;

        //绑定监听
        bindListeners();

        //添加此布局
        this.addView(rootView);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        //绑定播放器的一些监听
        player.setFangVideoPlayerListener(this);
        player.setADVideoLoadingListener(this);
        player.setVideoSeekBarListener(this);

        //静音切换
        controlLayout.setOnClickListener(muteClickListener);
    }

    /**
     * 重置播放器
     */
    private void resetPlayer() {
        player.pause();
        stopProgressTimer();
        progressBar.setProgress(0);
        controlLayout.setVisibility(View.GONE);
    }

    /**
     * stopProgressTimer runs first and nulls both fields, so the null checks below always pass and
     * a fresh Timer is built each time. A cancelled Timer cannot be rescheduled. The task fires at
     * once and then every 1000 ms, and any exception from schedule is swallowed.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
            if (progressTimerTask == null) {
                progressTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (progressHandler == null) {
                            return;
                        }
                        progressHandler.sendEmptyMessage(1000);
                    }
                };
                if (progressTimer != null) {
                    if (progressTimerTask != null) {
                        try {
                            progressTimer.schedule(progressTimerTask, 0, 1000);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the task and the timer and clears both fields, so it can be called when no timer
     * runs and lets startProgressTimer build a new pair.
     */
    private void stopProgressTimer() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public void onBufferingUpdate2(IMediaPlayer iMediaPlayer, int i) {
        LogUtils.logDebug("view_seekbar_buffer", "percent = " + i);
    }

    /**
     * With continuePlay set, completion goes back through restoreState, which calls player.start
     * again. Otherwise the player is paused, the bar reset and the listener told playback
     * finished.
     */
    @Override
    public void onCompletion2(IMediaPlayer iMediaPlayer) {
        //播放情况
        if (continuePlay) {
            restoreState();
        } else {
            resetPlayer();
            if (listener != null) {
                listener.onFinish();
            }
            controlLayout.setVisibility(View.GONE);
            ImageLoader3.loadImage("", coverImage, R.drawable.living_start_video_icon);
        }
    }

    private boolean continuePlay = false;

    public void setContunPlay(boolean continuePlay) {
        this.continuePlay = continuePlay;
    }

    @Override
    public void onError2(IMediaPlayer iMediaPlayer, int what, int extra) {
        controlLayout.setVisibility(View.GONE);
        stopProgressTimer();
        progressBar.setProgress(0);
    }

    @Override
    public void onInfo2(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Buffering start pauses the player and freezes the bar, and buffering end resumes both;
        // other info codes are ignored.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:// 缓冲开始
                player.pause();
                stopProgressTimer();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:// 缓冲结束
                player.start();
                startProgressTimer();
                break;
        }
    }

    @Override
    public void onPrepared2(IMediaPlayer iMediaPlayer) {
        // Duration is in milliseconds and the bar counts seconds, e.g. 95,500 ms gives a max of
        // 95, matching the ticks set by progressHandler.
        progressBar.setMax((int) (player.getDuration() / 1000L));//秒
        restoreState();
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onRetry() {
        // When getNetworkType2 reports anything other than -1, videoUrl is reloaded with the same
        // autoplay and mute-prepare settings load uses.
        if (AppUtils.getNetworkType2(context) == -1) {
            return;
        }
        player.setMutePrepare(true);
        player.setAutoPlay(true);
        player.setDataSource(videoUrl);
        progressBar.setProgress(0);
    }

    @Override
    public void onPause() {
        stopProgressTimer();
    }

    @Override
    public void onPlay() {
        controlLayout.setVisibility(View.VISIBLE);
        startProgressTimer();
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * The icon follows muted and the mute control follows soundViewEnabled. The player is started
     * and moved to savedPosition only when that value is positive. When videoState is false,
     * resetPlayer then pauses the player and hides the control, so the control ends up hidden
     * whatever soundViewEnabled says.
     */
    public void restoreState() {
        if (muted) {
            ImageLoader3.loadImage("", coverImage, R.drawable.living_mute_video_icon);
        } else {
            ImageLoader3.loadImage("", coverImage, R.drawable.living_start_video_icon);

        }
        if (soundViewEnabled) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
        }
        player.start();
        if (savedPosition > 0)
            player.seekTo(savedPosition);
        if (videoState) {
            startProgressTimer();
        } else {
            stopProgressTimer();
        }
        if (videoState == false) {
            resetPlayer();
        }
    }

    /**
     * 点击切换静音
     */
    View.OnClickListener muteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_noise) {
                // Passes the current muted value to player.setMute with the matching icon, then
                // flips muted, so the next tap takes the other branch.
                if (muted) {
                    player.setMute(true);
                    ImageLoader3.loadImage("", coverImage, R.drawable.living_start_video_icon);
                } else {
                    player.setMute(false);
                    ImageLoader3.loadImage("", coverImage, R.drawable.living_mute_video_icon);
                }
                muted = !muted;
            }
        }
    };

    /**
     * Stores the URL and releases the player but gives it no data source; onRetry reads videoUrl
     * when it reloads.
     */
    public void setVideoUrl(String url) {
        videoUrl = url;
        controlLayout.setVisibility(View.GONE);
        stopProgressTimer();
        progressBar.setProgress(0);
        player.release();
    }

    @Override
    public void onSeekComplete2(IMediaPlayer mp) {

    }

    public interface PlaybackListener {
        void onReady();//当准备完毕
        void onFinish();//当播放完毕
    }

    /**
     * Acts only while the player is playing: it hides the cover and returns player.pause()'s
     * result. When not playing nothing changes and 0 is returned.
     */
    public int startPlayback() {
        if (player.isPlaying()) {
            coverImage.setVisibility(View.GONE);
            return player.pause();
        }
        return 0;
    }

    public void load(String url, PlaybackListener listener) {
        this.listener = listener;
        videoUrl = url;
        // The value is a 16:9 height over the screen width less 40dp, e.g. 1080 px at density 3
        // gives (1080 - 120) * 9 / 16 = 540. setHeight has an empty body, so this call does not
        // resize the view.
        this.setHeight((DisplayUtil.screenWidth - StringUtils2.dip2px(40)) * 9 / 16);
        controlLayout.setVisibility(View.GONE);
        player.setAutoPlay(true);
        player.setVideoViewOnMeasure(true);
        player.setMutePrepare(true);
        player.setDataSource(url);
        muted = false;
        ImageLoader3.loadImage("", coverImage, R.drawable.living_start_video_icon);
    }

    public void setHeight(int height) {
    }
    public void setDefaultImg(String defaultImg) {
        player.setLoadingBG(defaultImg);
    }

    public void setSeekBarVisiable(boolean visable) {
        if (progressBar != null)
            progressBar.setVisibility(visable ? VISIBLE : GONE);
    }

    /**
     * Stored as soundViewEnabled: true makes restoreState show the mute control, false hides it.
     */
    public void setSoundViewGone(boolean visiable) {
        this.soundViewEnabled = visiable;
    }

    /**
     * false makes the next restoreState stop the timer and reset the player right after starting
     * it.
     */
    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }
}
