/*
 * Drives a VideoPlayer through a lazy load, then play or seek, cycle and keeps a state code on a
 * VideoPlayState. It forwards player events to a PlayerListener and a ProgressListener. prepare()
 * only records the URL, and the real load starts on the first play() or seekTo() through
 * preparePlayer(). Requests that arrive before the player reports onPrepared are parked in
 * playWhenReady, seekPending and pendingSeekPosition, and that callback replays them. The nested
 * ProgressTimer ticks once per second on a Handler to push progress, and the nested NetworkMonitor
 * turns connectivity broadcasts into callbacks. play() and pause() return early unless both
 * setPlayer() and prepare() have run.
 */
package com.live.viewer.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.util.CarrierUtil;
import com.live.viewer.model.PlayerListener;
import com.live.viewer.model.VideoPlayState;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控制的帮助类
 */
public class VideoPlayManager {

    private static final String TAG = "VideoPlayManager";

    private VideoPlayer player;
    private Context context;

    /**
     * Holds the URL, flow, total length and state code; it is null until the first prepare() and
     * becomes null again after release().
     */
    private VideoPlayState videoInfo;
    /**
     * Starts muted. setPlayer() applies it, and preparePlayer() passes it as mute-on-prepare;
     * setMute() only updates this field, so a change shows up on the next setPlayer() or load.
     */
    private boolean muted = true;

    /**
     * For Video Prepare & Seek when network changed
     */
    private boolean prepared;
    /**
     * Set when play() arrives before the load has finished; onPrepared clears it and calls play()
     * again.
     */
    private boolean playWhenReady;
    /**
     * Together with pendingSeekPosition this holds a seek that onPrepared replays. play() also
     * reads pendingSeekPosition, and any positive value turns a play request into a seekTo().
     */
    private boolean seekPending;
    private long pendingSeekPosition;
    private boolean connected;

    private ProgressTimer progressTimer;
    /**
     * Set only by startProgressTimer(); play(), seekTo() and pause() touch the timer only while
     * this is true and the timer exists.
     */
    private boolean timerEnabled;
    private long elapsedSeconds;

    private PlayerListener playbackListener;
    private ProgressListener progressListener;

    private boolean needPrepare = true;
    /**
     * Guards preparePlayer() against reloading the URL; cleared by prepare() and by an error
     * retry.
     */
    private boolean preparing;
    private boolean completed = false;
    private boolean stopped;

    /**
     * hasError and errorPosition remember where playback failed so onRetry can return there.
     * errorState stops pause() from calling onPause until a retry clears it.
     */
    private boolean hasError;
    private long errorPosition;
    private boolean errorState;

    /**
     * The context is kept for the network checks in isNetworkReady() and the retry handler, and
     * release() clears it.
     */
    public VideoPlayManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        this.context = context;
    }

    /**
     * Only creates the timer; counting begins when play() or seekTo() next reaches the playing
     * state. On each one-second tick it reports the total length from videoInfo and the player's
     * live position.
     */
    public void startProgressTimer() {

        timerEnabled = true;
        progressTimer = new ProgressTimer(new ProgressTimer.Listener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick(long seconds) {
                elapsedSeconds = seconds;
                if (progressListener != null) {
                    // release() tears the timer down before it nulls videoInfo and player, so
                    // queued ticks are removed before these fields go null.
                    progressListener.onProgress(videoInfo.getTotalLength(), player.getCurrentPosition());
                }
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRelease() {

            }
        });
    }

    public void setPlaybackListener(PlayerListener l) {
        playbackListener = l;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Must run before play() can pass isPrepared(). It wires the player callbacks that complete
     * the parked play and seek requests, plus the retry path after an error.
     */
    public void setPlayer(final VideoPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("player can't be null");
        }

        this.player = player;
        this.player.setMute(this.muted);
        this.player.setFangVideoPlayerListener(new VideoPlayer.FangVideoPlayerListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.logError("ZFDetail", "=========Media::onPrepared=======");
                // prepared is set before play() or seekTo() is called, so those calls take their
                // start branch instead of parking the request again. preparePlayer() returns early
                // inside them because preparing is still true.
                if (playWhenReady) {
                    playWhenReady = false;
                    prepared = true;
                    play();
                } else {
                    prepared = true;
                }
                if (seekPending) {
                    seekPending = false;
                    prepared = true;
                    seekTo(pendingSeekPosition);
                } else {
                    prepared = true;
                }
                LogUtils.logDebug("VideoProgress", "----总时长： " + player.getDuration());
                // Replaces the length passed to prepare() with the duration the player reports, so
                // later progress callbacks use the real value.
                videoInfo.setTotalLength(player.getDuration());
                if (playbackListener != null) {
                    playbackListener.onPrepared(mp);
                }

            }

            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                LogUtils.logError("ZFDetail", "=========SEEK完成=======");
                LogUtils.logInfo("ZFDetail", "=========Seek后，得到当前播放时间： " + player.getCurrentPosition());
            }

            @Override
            public void onInfo(IMediaPlayer mp, int width, int height) {

            }

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                LogUtils.logError("ZFDetail", "=========正在缓冲[" + percent + "]=======");
                if (playbackListener != null) {
                    playbackListener.onBufferingUpdate(mp, percent);
                }
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtils.logError("ZFDetail", "=========播放完成=======");
                // 8: completion
                videoInfo.setState(8);
                completed = true;
                if (progressTimer != null) {
                    progressTimer.pause();
                }
                if (progressListener != null) {
                    // Reports current equal to total, so listeners see a full bar even if the last
                    // tick fired slightly earlier.
                    progressListener.onProgress(videoInfo.getTotalLength(), videoInfo.getTotalLength());
                }
                if (playbackListener != null) {
                    playbackListener.onCompletion(mp);
                }
            }

            @Override
            public void onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.logError("ZFDetail", "=========错误啦-=======");

                // Pauses progress, records the failing position for onRetry, and releases the
                // underlying player so the retry must reload it.
                errorState = true;
                if (playbackListener != null) {
                    playbackListener.onError(mp, what, extra);
                    playbackListener.setMuted(true);
                }
                if (progressTimer != null) {
                    progressTimer.pause();
                }

                hasError = true;
                errorPosition = mp.getCurrentPosition();
                if (player != null) {
                    player.release();
                    needPrepare = true;
                }

            }
        });

        // Retry does nothing while the network is down. After an error it resumes at errorPosition
        // through seekTo() when that position is positive, and otherwise through play(). preparing
        // is cleared first so preparePlayer() reloads the URL that onError released.
        player.setADVideoLoadingListener(new VideoPlayer.AdLoadingListener() {
            @Override
            public void onRetry() {
                if (!CarrierUtil.isNetworkAvailable(context)) {
                    return;
                }

                // retry from the position where the error happened
                if (hasError) {
                    hasError = false;
                    preparing = false;

                    if (errorPosition > 0) {
                        seekTo(errorPosition);
                    } else {
                        play();
                    }

                }
                errorState = false;

                if (playbackListener != null) {
                    playbackListener.setMuted(false);
                }
            }
        });

    }


    /**
     * On reconnect, a positive second argument marks a seek as pending, and any other value asks
     * for playback once the load finishes. In both cases the argument is stored as
     * pendingSeekPosition. Example: onNetworkChanged(true, 5000) sets seekPending, stores 5000,
     * and the next play() calls seekTo(5000).
     */
    public void onNetworkChanged(boolean connected, int networkType) {
        if (connected) {
            if (networkType > 0) {
                seekPending = true;
            } else {
                playWhenReady = true;
            }
        }
        // using as currentPosition when connected
        this.connected = connected;
        this.pendingSeekPosition = networkType;
    }

    /**
     * 预准备视频，默认不会开始播放。
     *
     * @throws NullPointerException url为空时
     */
    public void prepare(String url, long totalLength, double flow) throws NullPointerException {

        if (videoInfo == null) {
            videoInfo = new VideoPlayState();
        }
        if (StringUtils2.isNullOrEmpty(url)) {
            throw new NullPointerException("url can not be null");
        }
        LogUtils.logInfo("ZFDetail", "==============Prepare===============");
        videoInfo.setVideoUrl(url);
        videoInfo.setFlow(flow);
        videoInfo.setTotalLength(totalLength);

        needPrepare = true;
        preparing = false;
        if (playbackListener != null) {
            playbackListener.onStart();
        }
    }

    /**
     * Returns false after release(), because the context is gone. When the device is offline it
     * tells the listener through onScreenChanged(false, -1).
     */
    public boolean isNetworkReady() {
        if (context == null) {
            LogUtils.logError(TAG, "-----mContext is null, maybe release() is invoked~");
            return false;
        }
        if (!CarrierUtil.isNetworkAvailable(context)) {
            if (playbackListener != null) {
                playbackListener.onScreenChanged(false, -1);
            }
            return false;
        }
        return true;
    }

    /**
     * Starts an asynchronous load of the stored URL and moves the state to 1; onPrepared sets
     * prepared later. It returns silently when there is no URL.
     */
    private void preparePlayer() {
        if (videoInfo == null || StringUtils2.isNullOrEmpty(videoInfo.getVideoUrl())) {
            return;
        }

        // While a load is in flight, repeated play or seek calls do not reload the URL. Only a
        // new prepare() or an error retry clears this flag.
        if (preparing) {
            return;
        }
        player.setLoading(true);
        player.setVideoViewOnMeasure(true);
        player.setMutePrepare(muted);
        player.playUrl(videoInfo.getVideoUrl());
        LogUtils.logInfo("ZFDetail", "==============PrepareBeforePlayOrSeek===============");
        // 1: prepare
        videoInfo.setState(1);
        preparing = true;
        // Resetting prepared makes play() or seekTo() calls made before onPrepared park their
        // request instead of starting a player that is still loading.
        prepared = false;
        completed = false;
        needPrepare = false;
    }

    /**
     * After preparePlayer(), state 1 with prepared false parks the request in playWhenReady. State
     * 1 with prepared true starts playback and clears prepared. State 8 reloads and lets
     * onPrepared finish the play, and any other state such as 4 simply calls start().
     */
    public void play() {
        if (!isNetworkReady() || !isPrepared()) {
            LogUtils.logError(TAG, "wrong network or not prepared");
            return;
        }

        // A positive pending position, including one stored by onNetworkChanged, is handled by
        // seekTo(), which also moves the state to 2.
        if (pendingSeekPosition > 0) {
            seekTo(pendingSeekPosition);
            return;
        }


        preparePlayer();

        if (videoInfo.getState() == 1) {
            if (!prepared) {
                playWhenReady = true;
                return;
            } else {
                player.start();
                LogUtils.logInfo("ZFDetail", "=================播放===============");
                prepared = false;
            }
        } else if (videoInfo.getState() == 8) {
            playWhenReady = true;
            videoInfo.setState(1);
            // Returns before the state becomes 2; the play() that onPrepared calls after the
            // reload finishes the path and starts the timer.
            player.reload();
            return;
        } else {
            player.start();
        }

        // 4: paused
        boolean wasPaused = videoInfo.getState() == 4;
        // 2: playing
        videoInfo.setState(2);
        if (isTimerActive()) {
            if (wasPaused) {
                progressTimer.resume();
            } else {
                progressTimer.start();
            }
        }
        if (playbackListener != null) {
            if (videoInfo.getState() == 4) {
                playbackListener.onRelease();
            } else {
                playbackListener.onResume();
            }
        }
    }

    /**
     * Uses the same lazy load as play(): before onPrepared the target is parked in seekPending and
     * pendingSeekPosition, and onPrepared replays it. Otherwise it seeks and marks the state as 2.
     */
    public void seekTo(long pos) {

        preparePlayer();

        if (videoInfo.getState() == 1) {
            LogUtils.logInfo("ZFDetail", "======当前状态： PREPARE");
            if (!prepared) {
                LogUtils.logInfo("ZFDetail", "======系统尚未准备好");
                seekPending = true;
                pendingSeekPosition = pos;
                return;
            } else {
                LogUtils.logInfo("ZFDetail", "======Seek开始， 进度： " + pos);
                player.seekTo(pos);
                prepared = false;
            }
        } else {
            LogUtils.logInfo("ZFDetail", "======当前状态不是PREPARE，开始Seek播放");
            player.seekTo(pos);
        }

        // Cleared so that a later play() does not repeat this seek.
        pendingSeekPosition = 0;
        videoInfo.setState(2);
        if (isTimerActive()) {
            if (videoInfo.getState() == 4) {
                progressTimer.resume();
            } else {
                progressTimer.start();
            }
        }
        if (playbackListener != null) {
            playbackListener.onResume();
        }
    }

    /**
     * Moves the player directly, with no load, state change, timer or listener calls.
     */
    public void seekPlayerOnly(long pos) {
        player.seekTo(pos);
    }

    /**
     * Acts only in state 2 with a player and URL set; otherwise it only logs.
     */
    public void pause() {
        if (isPlaying() && isPrepared()) {
            player.pause();
            videoInfo.setState(4);
            // Reports the pause under this class's simple name.
            PauseEventTracker.getInstance().onPaused(VideoPlayManager.class.getSimpleName());

            if (isTimerActive()) {
                progressTimer.pause();
            }

            // No onPause is sent while an error is unresolved; onError has already notified the
            // listener.
            if (playbackListener != null && !errorState) {
                playbackListener.onPause();
            }
            return;
        }

        LogUtils.logError(TAG, "it's not playing now or not prepared");
    }

    /**
     * Does nothing unless isPrepared(). It drops the player, state and context. Because the
     * context is set only in the constructor, play() on this instance returns early from then on.
     */
    public void release() {
        if (!isPrepared()) {
            LogUtils.logError(TAG, "it's not prepared yet.");
            return;
        }
        player.release();
        videoInfo.setState(241);
        if (progressTimer != null) {
            progressTimer.release();
            progressTimer = null;
        }
        context = null;
        player = null;
        videoInfo = null;
        stopped = false;
        if (playbackListener != null) {
            playbackListener.onStop();
        }
    }

    public boolean isPlaying() {
        return videoInfo != null && videoInfo.getState() == 2;
    }

    /**
     * Means configured, not loaded: it is true once a player and URL are set, even before
     * onPrepared.
     */
    public boolean isPrepared() {
        return videoInfo != null && player != null && !StringUtils2.isNullOrEmpty(videoInfo.getVideoUrl());
    }

    public long getCachedBytes() {
        return player == null ? 0L : player.getVideoCachedBytes();
    }

    public double getFlow() {
        return videoInfo == null ? 0D : videoInfo.getFlow();
    }

    public long getTotalLength() {
        return videoInfo == null ? 0L : videoInfo.getTotalLength();
    }

    public long getCurrentPosition() {
        return player == null ? 0L : player.getCurrentPosition();
    }

    public VideoPlayState getVideoInfo() {
        return videoInfo;
    }

    public void resumePlayback() {
        stopped = true;
        play();
    }

    private boolean isTimerActive() {
        return progressTimer != null && timerEnabled;
    }

    public void setMute(boolean mute) {
        this.muted = mute;
    }

    /**
     * Turns system connectivity broadcasts into two callbacks, and each one fires only when its
     * value differs from the last value seen.
     */
    public static class NetworkMonitor {

        private Context context;
        private boolean connected;
        private int networkType;
        private boolean registered;
        private Callback callback;

        private IntentFilter intentFilter;
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Queries through the monitor's own context rather than the context passed to the
                // receiver.
                boolean conn = CarrierUtil.isNetworkAvailable(NetworkMonitor.this.context);
                if (conn != connected) {
                    if (conn) {
                        LogUtils.logInfo("Conn", "----网络连接----");
                    } else {
                        LogUtils.logInfo("Conn", "----网络断开----");
                    }
                    connected = conn;
                    callback.onConnectivityChanged(connected);
                }

                // The branches follow the codes in the log text: 0 for mobile, 1 for Wi-Fi, and
                // anything else as other.
                int type = CarrierUtil.getNetworkType(NetworkMonitor.this.context);
                if (type != networkType) {
                    if (type == 0) {
                        LogUtils.logInfo("Conn", "----网络转换为Mobile----");
                    } else if (type == 1) {
                        LogUtils.logInfo("Conn", "----网络转换为Wifi----");
                    } else {
                        LogUtils.logInfo("Conn", "----网络转换Other----");
                    }
                    networkType = type;
                    callback.onNetworkTypeChanged(networkType);
                }
            }
        };

        public NetworkMonitor(Context context, Callback callback) {
            if (context == null || callback == null) {
                throw new IllegalArgumentException("mContext & mCallback can not be null.");
            }

            this.context = context;
            this.callback = callback;
        }

        /**
         * refreshState() stores the current values first, so callbacks fire only for changes after
         * start(). The registered flag makes repeated calls do nothing.
         */
        public void start() {
            if (receiver != null && !registered) {
                refreshState();
                context.registerReceiver(receiver, createIntentFilter());
                registered = true;
            }
        }

        /**
         * Unregisters only when registered, because Android's unregisterReceiver throws for a
         * receiver that is not registered.
         */
        public void stop() {
            if (receiver != null && registered) {
                context.unregisterReceiver(receiver);
                registered = false;
            }
        }

        /**
         * 当前网络状态
         */
        private void refreshState() {
            connected = CarrierUtil.isNetworkAvailable(context);
            networkType = CarrierUtil.getNetworkType(context);
            LogUtils.logInfo("Conn", "++网络初始化状态： " + networkType);
        }

        /**
         * Built once and cached, so each start() after a stop() reuses the same filter.
         */
        private IntentFilter createIntentFilter() {
            if (intentFilter != null) {
                return intentFilter;
            }

            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            return intentFilter;
        }

        public interface Callback {
            void onConnectivityChanged(boolean connected);

            void onNetworkTypeChanged(int networkType);
        }
    }

    /**
     * Counts whole seconds with a Handler message that reschedules itself: while running, each
     * message increments the count, calls onTick and posts the next message one second later. The
     * no-argument Handler binds to the constructing thread's Looper, so ticks arrive on that
     * thread.
     */
    public static class ProgressTimer {

        private Handler handler;
        private long elapsedSeconds;
        private boolean running;

        private Listener listener;

        public interface Listener {
            void onStart();

            void onTick(long ticks);

            void onResume();

            void onPause();

            void onRelease();
        }

        public ProgressTimer(Listener listener) {
            this.listener = listener;
            elapsedSeconds = 0;
            running = false;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (running) {
                        elapsedSeconds++;
                        if (listener != null) {
                            listener.onTick(elapsedSeconds);
                        }
                        handler.sendEmptyMessageDelayed(0, 1000L);
                    }
                }
            };
        }

        /**
         * Resets the count and clears queued messages, so a restart does not produce two tick
         * chains.
         */
        public void start() {
            elapsedSeconds = 0L;
            running = true;
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 1000L);
            if (listener != null) {
                listener.onStart();
            }
        }

        /**
         * Keeps the count and posts the first new tick one second later.
         */
        public void resume() {
            running = true;
            handler.sendEmptyMessageDelayed(0, 1000L);
            if (listener != null) {
                listener.onResume();
            }
        }

        /**
         * Clearing the queue together with the running flag stops the chain at once, instead of
         * after one more message.
         */
        public void pause() {
            running = false;
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onPause();
            }
        }

        /**
         * Drops the handler, so the timer is not reused afterwards; VideoPlayManager discards its
         * reference right after calling this.
         */
        public void release() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            elapsedSeconds = 0L;
            if (listener != null) {
                listener.onRelease();
            }
        }
    }

    /**
     * Reports total and current in the same units as the player's position.
     */
    public interface ProgressListener {
        void onProgress(long total, long current);
    }
}
