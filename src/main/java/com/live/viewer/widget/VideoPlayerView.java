/*
 * Wraps a media view in a frame that shows a cover image, a large overlay play button and a thin
 * progress bar in small mode, and a bottom controller with play button, seek bar and remaining
 * time in full screen. Playback is handled by VideoPlayManager, whose progress and playback
 * callbacks drive all widget state, while taps and seek-bar releases call back into the manager.
 * Full screen moves the inflated content out of this view into the activity's content view and
 * back, switching orientation and mute. A network monitor runs between attach and detach; on
 * mobile data it pauses playback and shows the estimated data still to download. Callers prepare
 * with playVideo, start with startPlayback or startPlay, and end with release4.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.usertrack.util.CarrierUtil;
import com.zalnelia.app.R;
import com.live.viewer.model.PlayerListener;

import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoPlayManager.NetworkMonitor.Callback {
    private RelativeLayout rootLayout;
    private ImageView coverImage;
    private ImageView fullScreenButton;
    private ImageView smallPlayButton;

    private ProgressBar progressBar;
    private View contentView;

    private VideoPlayManager playerManager;
    /**
     * Shared by enterFullScreen and exitFullScreen so the moved content fills whichever parent it
     * is added to.
     */
    private RelativeLayout.LayoutParams fullScreenLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    /**
     * One-shot flag: set by startPlayback and cleared by the first onStart, so only that first
     * prepare skips the cover and flow warning.
     */
    private boolean autoPlay;

    private String coverUrl;

    /**
     * Small-mode height, recorded by the first setContainerHeight call only, and restored when
     * leaving full screen.
     */
    private int containerHeight;
    private com.live.viewer.widget.VideoPlayer mediaView;
    /**
     * Created lazily on the first progress callback; it runs the end-of-playback reset 500 ms
     * after progress reaches the total length.
     */
    private Handler completionHandler;

    private RelativeLayout bottomController;
    private Button playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private FlowWarningListener flowWarnListener;
    private TextView flowWarningText;

    private VideoClickListener clickCallback;
    private Dialog timeoutDialog;
    private Dialog wifiDialog;
    private VideoPlayManager.NetworkMonitor playbackHelper;
    /**
     * Compared only with "xf": that type skips the timeout dialog and instead pauses when
     * connectivity is lost.
     */
    private String businessType;
    private TextView refreshText;
    private View maskView;

    /**
     * Mute state for small mode; full screen always unmutes, and exitFullScreen restores this
     * value.
     */
    private boolean muted = true;


    private boolean playFinished = false;  //播放完成
    /**
     * Mirrors the listener's setMuted flag; while true the controls are disabled and, in small
     * mode, the full-screen button stays hidden.
     */
    private boolean buffering;
    private ImageView.ScaleType scaleType;
    private final int screenWidth;
    private final int screenHeight;

    /**
     * Set when playback ends in full screen so that toggleFullScreen2 shows the cover after
     * returning to small mode.
     */
    private boolean pendingCoverReset;  //播放完成，如果当前全屏，全屏显示封面

    private EventHandlerRegistry.EventHandler<Integer> networkCallback;

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, ImageView.ScaleType scaleType, boolean muted) {
        super(context, attrs);
        // Assigned before setContentView because the cover image takes its scale type while the
        // layout is inflated.
        if (scaleType != null) {
            this.scaleType = scaleType;
        }
        this.muted = muted;
        // Must run before setupVideoPlayManager, which hands mediaView to the manager and would
        // otherwise pass null.
        setContentView(R.layout.view_video);
        setupVideoPlayManager(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public VideoPlayerView(@NonNull Context context) {
        this(context, null, null, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // networkCallback exists from bindListeners onward, so registration here always has a
        // handler; detach removes it.
        EventHandlerRegistry.getInstance().register(networkCallback);
        // The monitor is created once and then restarted on each re-attach, and stopped again on
        // detach.
        if (playbackHelper == null) {
            playbackHelper = new VideoPlayManager.NetworkMonitor(getContext(), this);
        }
        playbackHelper.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHandlerRegistry.getInstance().unregister(networkCallback);
        if (playbackHelper != null) {
            playbackHelper.stop();
        }
    }

    /**
     * Looks a view up inside the inflated content and casts it to the caller's type; it returns
     * null, with a log entry, if nothing has been inflated yet.
     */
    private <V extends View> V findChild(int containerId) {
        if (contentView == null) {
            LogUtils.logError("ZFVideoView", "Error happened, Caused by null decoderView~");
            return null;
        }
        return contentView.findViewById(containerId);
    }

    private void setContentView(int layoutId) {
        // The content is inflated without a parent and added by hand, so it can later be detached
        // and moved into the activity for full screen.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_video, null);
        addView(contentView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

        rootLayout = findChild(R.id.root);
        maskView = findChild(R.id.view_mask);
        mediaView = findChild(R.id.zf_mediaView);
        progressBar = findChild(R.id.zf_video_progress);
        fullScreenButton = findChild(R.id.zf_video_full_screen);
        smallPlayButton = findChild(R.id.zf_video_controller_small);
        coverImage = findChild(R.id.zf_image_cover);
        // The layout's own scale type stays in effect unless the constructor received one.
        if (scaleType != null) {
            coverImage.setScaleType(scaleType);
        }
        flowWarningText = findChild(R.id.zf_video_flow_warning);
        refreshText = findChild(R.id.tv_video_refresh);
        bottomController = findChild(R.id.layout_bottom_controller);
        playButton = findChild(R.id.btn_bottom_play);
        seekBar = findChild(R.id.seek_bottom);
        timeText = findChild(R.id.tv_bottom_time);

        bindListeners();
    }

    private void bindListeners() {
        smallPlayButton.setOnClickListener(this);
        mediaView.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // The handler has no overrides; it only gives attach and detach something to register and
        // unregister.
        networkCallback = new EventHandlerRegistry.EventHandler<Integer>() {};
    }

    /**
     * Creates the manager with the current mute flag, links it to mediaView, starts its progress
     * timer and installs the two listeners that drive every later UI change.
     */
    private void setupVideoPlayManager(Context context) {
        LogUtils.logInfo("zfdetail", "------------------初始化PlayManager-------------------");
        playerManager = new VideoPlayManager(context);
        playerManager.setMute(muted);
        playerManager.setPlayer(mediaView);
        playerManager.startProgressTimer();
        playerManager.setProgressListener(new VideoPlayManager.ProgressListener() {
            @Override
            public void onProgress(long totalLength, long progress) {
                // Percentage of playback as an integer. Example: total 200000 ms, progress 50000
                // ms gives 25. Float division by a zero total gives infinity or NaN, which the int
                // cast turns into Integer.MAX_VALUE (capped to 100 below) or 0.
                int increasing = (int) (progress * 1f / totalLength * 100);
                increasing = Math.min(100, increasing);
                LogUtils.logInfo("ZFDetail", "<onProgress> -> [total]-> " + totalLength + ", [current]-> " + progress + ", [progress]-> " + increasing);

                // The thin progress bar shows only in small mode; in full screen the seek bar
                // shows progress instead.
                if (bottomController.getVisibility() == View.GONE) {
                    progressBar.setVisibility(VISIBLE);
                } else {
                    progressBar.setVisibility(GONE);
                }
                progressBar.setProgress(increasing);
                seekBar.setProgress(increasing);
                // Shows remaining rather than elapsed time: with 200000 ms total and 50000 ms
                // played it formats 150 seconds.
                timeText.setText(com.live.viewer.utils.AppUtils.formatClock((int) ((totalLength - progress) / 1000)));

                if (completionHandler == null) {
                    // The no-argument Handler runs on the looper of the thread that first delivers
                    // progress.
                    completionHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            playFinished = true;
                            smallPlayButton.setEnabled(true);
                            playButton.setEnabled(true);
                            progressBar.setProgress(0);
                            progressBar.setVisibility(GONE);
                            seekBar.setProgress(0);
                            timeText.setText("00:00:00");
                            seekBar.setEnabled(false);
                            // Small mode shows the cover and the refresh-style play button
                            // straight away; full screen first leaves full screen through
                            // handleBackPressed, which shows the cover because pendingCoverReset
                            // is set.
                            if (bottomController.getVisibility() == GONE) {
                                LogUtils.logInfo("ZFDetail", "----->播放完成，小屏重置<-----");
                                setPlayButton(true);
                                coverImage.setVisibility(VISIBLE);
                            } else {
                                LogUtils.logInfo("ZFDetail", "----->播放完成，大屏重置<-----");
                                pendingCoverReset = true;
                                handleBackPressed();
                            }
                        }
                    };
                }

                // Only an exact match of progress and total counts as finished. The play buttons
                // are disabled first, so no tap can restart playback during the 500 ms delay
                // before the reset.
                if (progress == totalLength) {
                    smallPlayButton.setEnabled(false);
                    playButton.setEnabled(false);

                    completionHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });

        playerManager.setPlaybackListener(new PlayerListener() {
            @Override
            public void onScreenChanged(boolean connected, int networkType) {
                // Lost connectivity shows the timeout dialog unless the business type is "xf"; the
                // dialog is built once and shown again on later losses.
                if (!connected && !"xf".equals(businessType)) {
                    if (timeoutDialog == null) {
                        timeoutDialog = showTimeoutDialog(getContext());
                    } else {
                        timeoutDialog.show();
                    }
                }
                // A connected network whose type is not 2 and that is not Wi-Fi asks before using
                // mobile data. The message is built on first creation, so later shows keep the
                // data size from that time.
                if (connected && networkType != 2 && !isWifi(getContext())) {
                    if (wifiDialog == null) {
                        String flow = playerManager.getVideoInfo().getFlow() + "M";
                        wifiDialog = showDataWarningDialog(getContext(), flow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing clears playFinished so that the overlay button goes
                                // back to the normal play icon.
                                playFinished = false;
                                playerManager.resumePlayback();
                            }
                        });
                    } else {
                        wifiDialog.show();
                    }
                }
            }

            @Override
            public void onStart() {
                LogUtils.logInfo("ZFVideoView", "=========onPrepare========");
                // The cover is requested at 600 by 375 with a default placeholder each time the
                // player prepares.
                ImageLoader3.loadImage(StringUtils2.getImageUrl(coverUrl, 600, 375, new boolean[]{true, true}), coverImage, R.drawable.img_defaultbg);
                LogUtils.logInfo("ZFVideoView", "-------onPrepare是否自动播放？ " + autoPlay);
                // Without auto-play the cover, play button and data warning stay up until the user
                // starts playback; with it the flag is only consumed.
                if (!autoPlay) {
                    coverImage.setVisibility(VISIBLE);
                    setPlayButton(true);
                    if (playerManager != null) {
                        showFlowWarning(playerManager.getFlow() + "");
                    }
                } else {
                    autoPlay = false;
                }
            }

            @Override
            public void onPause() {
                LogUtils.logInfo("ZFVideoView", "=========onPause========");
                // In full screen only the bottom button changes to its play icon; in small mode
                // the overlay play button appears.
                if (bottomController.getVisibility() == View.VISIBLE) {
                    playButton.setBackgroundResource(R.drawable.live_vodplay);
                } else {
                    setPlayButton(true);
                }
            }

            @Override
            public void onResume() {
                LogUtils.logInfo("ZFVideoView", "=========onPlay========");
                // Any resume clears the finished state, hides the cover and data warning,
                // re-enables seeking and notifies the click callback.
                playFinished = false;
                if (bottomController.getVisibility() == View.VISIBLE) {
                    playButton.setBackgroundResource(R.drawable.live_vodpause);
                } else {
                    setPlayButton(false);
                    progressBar.setVisibility(View.VISIBLE);
                }
                coverImage.setVisibility(GONE);
                seekBar.setEnabled(true);

                flowWarningText.setVisibility(GONE);
                if (clickCallback != null) {
                    clickCallback.onVideoClick(VideoPlayerView.this);
                }
            }

            @Override
            public void onStop() {
                LogUtils.logInfo("ZFVideoView", "=========onRelease========");
            }

            @Override
            public void onRelease() {
                LogUtils.logInfo("ZFVideoView", "=========onRestart========");
            }

            @Override
            public void onError(IMediaPlayer iMediaPlayer, int i, int i1) {

            }

            @Override
            public void setMuted(boolean isMute) {
                // The listener's mute flag is kept as the buffering state and locks play, seek and
                // tap controls until it turns false.
                buffering = isMute;
                if (isMute) {
                    playButton.setEnabled(false);
                    seekBar.setEnabled(false);
                    mediaView.setEnabled(false);
                    if (bottomController.getVisibility() == VISIBLE) {
                        fullScreenButton.setVisibility(VISIBLE);
                    } else {
                        fullScreenButton.setVisibility(GONE);
                    }
                } else {
                    playButton.setEnabled(true);
                    seekBar.setEnabled(true);
                    mediaView.setEnabled(true);
                    fullScreenButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

            }

            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

            }

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

            }
        });
    }

    /**
     * Returns true only when a network is available and Wi-Fi is connected.
     */
    public static boolean isWifi(Context context) {
        if (!CarrierUtil.isNetworkAvailable(context)) {
            return false;
        } else if (CarrierUtil.isWifiConnected(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds, shows and returns a non-cancelable message dialog with a single dismiss button;
     * callers keep the instance to show it again.
     */
    public static Dialog showTimeoutDialog(Context context) {
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage("网络请求超时，请稍候重试")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Non-cancelable mobile-data prompt; the message includes the data size when limit is not
     * empty. Cancel only dismisses, while continue dismisses and then calls listener when one is
     * given.
     */
    public static Dialog showDataWarningDialog(Context context, String limit, DialogInterface.OnClickListener listener) {
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage(StringUtils2.isEmpty(limit) ? "您当前处于非WiFi环境下，继续使用将产生手机流量，确定继续？" : ("您当前处于非WiFi环境下，继续使用将产生手机流量约" + limit + "，确定继续？"))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private void toggleFullScreen2() {
        if (playerManager == null) {
            return;
        }
        if (playerManager.getVideoInfo() != null) {
            // The flag is flipped first, so the branch below reads the new state: true means
            // entering full screen.
            playerManager.getVideoInfo().toggleFullScreen();
            if (playerManager.getVideoInfo().isFullScreen()) {
                bottomController.setVisibility(VISIBLE);
                // Full screen uses the bottom controller instead of the overlay button and thin
                // progress bar, and its play button shows pause while playing.
                setPlayButton(false);
                progressBar.setVisibility(GONE);
                fullScreenButton.setImageResource(R.drawable.baike_img_fjs_small);
                if (playerManager.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.live_vodpause);
                } else {
                    playButton.setBackgroundResource(R.drawable.live_vodplay);
                }
                enterFullScreen();
            } else {
                bottomController.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                fullScreenButton.setImageResource(R.drawable.baike_img_fjs_full);
                if (playerManager.isPlaying()) {
                    playFinished = false;
                    setPlayButton(false);
                } else {
                    setPlayButton(true);
                }
                // Returning to small mode while buffering keeps the full-screen button hidden, as
                // setMuted does.
                if (buffering) {
                    fullScreenButton.setVisibility(GONE);
                }
                if (pendingCoverReset) {
                    pendingCoverReset = false;
                    coverImage.setVisibility(VISIBLE);
                }
                exitFullScreen();
                // Restores the first recorded height, since full screen gave the content
                // match-parent layout parameters.
                setContainerHeight(containerHeight);
            }
        }
    }

    /**
     * Hides the status bar, forces landscape, then moves the content view from this frame into the
     * activity's content view and unmutes.
     */
    private void enterFullScreen() {
        final Context context = getContext();
        StatusBarUtils.hideStatusBar(context);
        final Activity activity = AppUtils.getActivity(context);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 设置全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity act = (Activity) context;
            StatusBarUtils.setTransparentStatusBar(act);
            StatusBarUtils.setStatusBarDarkMode(act, true);
        }
        ViewGroup viewGroup = (ViewGroup) AppUtils.getActivity(context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // The content must leave this frame before being added elsewhere, because a view can have
        // only one parent.
        removeView(contentView);

        if (coverImage.getVisibility() == View.VISIBLE) {
        }
        viewGroup.addView(contentView, fullScreenLayoutParams);

        mediaView.setMute(false);
    }

    /**
     * Reverses enterFullScreen: shows the status bar, forces portrait, moves the content back into
     * this frame and restores the configured mute state.
     */
    private void exitFullScreen() {
        final Context context = getContext();
        StatusBarUtils.showStatusBar(context);

        final Activity activity = AppUtils.getActivity(context);
        //切换为竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 取消全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity act = (Activity) context;
            StatusBarUtils.setTransparentStatusBar(act);
            StatusBarUtils.setStatusBarDarkMode(act, true);
        }
        ViewGroup viewGroup = (ViewGroup) AppUtils.getActivity(context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        viewGroup.removeView(contentView);

        if (coverImage.getVisibility() == View.VISIBLE) {
        }
        addView(contentView, fullScreenLayoutParams);
        contentView.requestLayout();
        mediaView.setMute(muted);
    }

    /**
     * A registered FlowWarningListener replaces the built-in text; otherwise text shows only off
     * Wi-Fi and when flow is not blank.
     */
    private void showFlowWarning(String flow) {
        if (flowWarnListener != null) {
            flowWarnListener.showWarning(flowWarningText, flow);
        } else if (!CarrierUtil.isWifiConnected(getContext())) {
            if (!StringUtils2.isBlank(flow)) {
                flowWarningText.setVisibility(VISIBLE);
                flowWarningText.setText("正在使用非Wifi网络， 播放将\n消耗约" + flow + "M流量");
            }
        }
    }

    /**
     * Empty URLs throw. The cover URL is stored here for the later onStart image load, and after
     * release4 the call does nothing.
     */
    public void playVideo(String videoUrl, String coverUrl, long startProgress, double flow) {
        if (StringUtils2.isEmpty(videoUrl)) {
            throw new IllegalArgumentException("Exception Caused by empty videoUrl");
        } else if (playerManager != null) {
            this.coverUrl = coverUrl;
            LogUtils.logInfo("ZFVideoView", "++当前视频流量为： " + flow);
            playerManager.prepare(videoUrl, startProgress, flow);
        }
    }

    /**
     * Only the first call sets containerHeight. Example: 600 then 900 leaves containerHeight at
     * 600 while the root becomes 900, and leaving full screen restores 600. Without existing
     * parameters a non-positive height becomes match-parent; otherwise only positive heights are
     * applied.
     */
    public void setContainerHeight(int height) {
        if (containerHeight == 0) {
            containerHeight = height;
        }
        if (rootLayout != null) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();

            if (params == null) {
                int finalHeight = height <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalHeight);
            } else if (height > 0) {
                params.height = height;
            }
            rootLayout.setLayoutParams(params);
        }
    }

    public void startPlay() {
        if (playerManager != null) {
            // Cleared before playing so a later pause shows the normal play icon instead of the
            // refresh icon.
            playFinished = false;
            playerManager.play();
        }
    }

    public void setStartPosition(long startProgress) {
        if (playerManager != null) {
            playerManager.seekTo(startProgress);
        }
    }

    public void setSeek(long position) {
        if (playerManager != null) {
            playerManager.seekPlayerOnly(position);
        }
    }

    /**
     * Stores the auto-play choice before notifying the manager, because onStart and
     * onNetworkTypeChanged read it.
     */
    public void startPlayback(boolean autoPlay, int networkType) {
        if (playerManager != null) {
            this.autoPlay = autoPlay;
            playerManager.onNetworkChanged(autoPlay, networkType);
        }
    }

    public void pausePlay() {
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    /**
     * Releases and clears the manager and media view; afterwards the methods that check
     * playerManager for null do nothing.
     */
    public void release4() {
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }

        if (mediaView != null) {
            mediaView.release();
            mediaView.removeAllViews();
            mediaView = null;
        }
    }

    /**
     * Returns true when the press was used to leave full screen, and false when not in full screen
     * or nothing is prepared.
     */
    public boolean handleBackPressed() {
        if (playerManager != null && playerManager.getVideoInfo() != null) {
            if (playerManager.getVideoInfo().isFullScreen()) {
                toggleFullScreen2();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The overlay button and a tap on the video both toggle between pause and startPlay.
        if (id == R.id.zf_video_controller_small) {
            onTapPlaceholder();
            if (playerManager != null) {
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                } else {
                    startPlay();
                }
            }
        } else if (id == R.id.zf_mediaView) {
            onTapPlaceholder();
            if (playerManager != null) {
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                } else {
                    startPlay();
                }
            }
        } else if (id == R.id.zf_video_full_screen) {
            // Full screen needs prepared video info, because toggleFullScreen2 stores the
            // full-screen state there.
            if (playerManager == null){
                return;
            } else if (playerManager.getVideoInfo() == null) {
                return;
            }
            toggleFullScreen2();
        } else if (id == R.id.btn_bottom_play) {
            if (playerManager != null) {
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                } else {
                    startPlay();
                }
            }
        }
    }

    /**
     * Only the release position counts; seeking happens in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seekBarProgress = seekBar.getProgress();
        // Converts the bar's 0 to 100 scale to a position: a total of 200000 at 30 gives 60000.
        int pos = (int) (playerManager.getVideoInfo().getTotalLength() * seekBarProgress / 100.0);
        setSeek(pos);
    }

    @Override
    public void onConnectivityChanged(boolean availableOrUnavailable) {
        // Only the "xf" business type pauses when connectivity is lost; the others get the timeout
        // dialog from the playback listener.
        if (!availableOrUnavailable && "xf".equals(businessType)) {
            if (playerManager != null) {
                playerManager.pause();
            }
        }
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        // Ignored while an auto-play start is still pending. Wi-Fi hides the data warning, and
        // mobile data pauses and shows the remaining estimate.
        if (autoPlay) {
            return;
        }
        if (type == ConnectivityManager.TYPE_WIFI) {
            flowWarningText.setVisibility(GONE);
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            if (playerManager != null) {
                playerManager.pause();
                updateFlowInfo();
            }
        }
    }

    public void updateFlowInfo() {
        // total comes from the manager's flow value; the cached bytes are divided by 1048576 to
        // get the same megabyte scale.
        final double total = playerManager.getFlow();
        final double buffered = playerManager.getCachedBytes() / 1048576.0;
        double depleted = (playerManager.getTotalLength() != 0 ? playerManager.getCurrentPosition() * 1.0 / playerManager.getTotalLength() : 0);
        double increase = depleted * total;
        // Estimate of data still to download: total minus the share already played minus what is
        // buffered, floored at 0. Example: total 50, position 20000 of 100000 gives 10 played, and
        // with 5 buffered the balance is 35.
        double balance = total - increase - buffered;
        balance = Math.max(balance, 0);


        LogUtils.logInfo("Conn", "++++视频大小： " + total + " , 播放量： " + increase + " , 缓冲量： " + buffered + ", 剩余量： " + balance);
        // With no video info or a state of 8, the full size is shown instead of the balance.
        if (playerManager.getVideoInfo() == null || playerManager.getVideoInfo().getState() == 8) {
            showFlowWarning(new DecimalFormat("0.00").format(total));
        } else {
            showFlowWarning(new DecimalFormat("0.00").format(balance));
        }


    }

    public void setZfVideoViewClick(VideoClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setFlowWarnInterface(FlowWarningListener flowWarnListener) {
        this.flowWarnListener = flowWarnListener;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    /**
     * true shows the overlay play button: after playback has finished it is a 35 dp refresh icon
     * with mask and refresh text, otherwise a 60 dp play icon. false hides the button, mask and
     * text together. The cast expects the button's parent to give it LinearLayout layout
     * parameters.
     */
    private void setPlayButton(boolean play) {
        if (play) {
            smallPlayButton.setVisibility(VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) smallPlayButton.getLayoutParams();
            if (playFinished) {
                maskView.setVisibility(VISIBLE);
                refreshText.setVisibility(VISIBLE);
                smallPlayButton.setBackgroundResource(R.drawable.video_play_refresh);
                layoutParams.width = StringUtils2.dpToPx(35.0F);
                layoutParams.height = StringUtils2.dpToPx(35.0F);
            } else {
                maskView.setVisibility(GONE);
                refreshText.setVisibility(GONE);
                smallPlayButton.setBackgroundResource(R.drawable.chat_video_play_icon_medium);
                layoutParams.width = StringUtils2.dpToPx(60.0F);
                layoutParams.height = StringUtils2.dpToPx(60.0F);
            }
            smallPlayButton.setLayoutParams(layoutParams);

        } else {
            smallPlayButton.setVisibility(GONE);
            maskView.setVisibility(GONE);
            refreshText.setVisibility(GONE);
        }
    }

    /**
     * Lets the host show its own data warning in the given text view in place of the built-in
     * message.
     */
    public interface FlowWarningListener {
        void showWarning(TextView flowWarning, String flow);
    }

    private void onTapPlaceholder() {

    }

    /**
     * Called with this view each time playback resumes.
     */
    public interface VideoClickListener {
        void onVideoClick(View v);
    }
}
