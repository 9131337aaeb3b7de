// Stand-in for LiteAV's TXLivePlayer (com.tencent.rtmp; the AAR's player needs its native engine): plays the URL
// with Android's MediaPlayer into the TXCloudVideoView's TextureView and reports to the ITXLivePlayListener what
// the app reads: PLAY_EVT_PLAY_BEGIN (2004) once playing (and when resumed after its end), PLAY_EVT_PLAY_PROGRESS (2005) every second with
// EVT_PLAY_PROGRESS / EVT_PLAY_DURATION (seconds), PLAY_EVT_PLAY_END (2006) at the end, and
// PLAY_ERR_NET_DISCONNECT (-2301) when the stream cannot be opened or fails. A stream it has seen a TXLivePusher push
// has ended when no pusher pushes it any more: it then reports PLAY_WARNING_RECONNECT (2103) each second and, after
// three, -2301; startPlay of that stream again does the same.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private boolean mute;
    private boolean playing;
    private int renderMode;
    private int renderRotation;
    /** The stream (address without its query) this player found pushed by a TXLivePusher. */
    private String pushedStream;
    private int retries;
    /** The media played to its end: resuming begins it again. */
    private boolean ended;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (++retries > 3) {
                fail("stream ended");
                return;
            }
            event(TXLiveConstants.PLAY_WARNING_RECONNECT, message("reconnecting"));
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !playing) return;
            if (pushedStream != null && !TXLivePusher.isPushed(pushedStream)) {
                stopPlay(true);
                handler.post(reconnect);
                return;
            }
            Bundle b = new Bundle();
            b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, mediaPlayer.getCurrentPosition() / 1000);
            b.putInt(TXLiveConstants.EVT_PLAY_DURATION, Math.max(0, mediaPlayer.getDuration()) / 1000);
            b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, mediaPlayer.getCurrentPosition());
            b.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, Math.max(0, mediaPlayer.getDuration()));
            event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, b);
            handler.postDelayed(this, 1000);
        }
    };

    public TXLivePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
        attachSurface();
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * The render mode and rotation are only stored and never change the picture, unlike LiteAV's
     * player, which scales and rotates the video by them.
     */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) mediaPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
    }

    /** 0 when playback starts, -1 for an empty URL, -2 for an unknown type. */
    public int startPlay(String url, int type) {
        if (url == null || url.isEmpty()) return -1;
        if (type < PLAY_TYPE_LIVE_RTMP || type > PLAY_TYPE_LOCAL_VIDEO) return -2;
        stopPlay(false);
        String stream = url.split("\\?")[0];
        if (TXLivePusher.isPushed(stream)) {
            pushedStream = stream;
        } else if (stream.equals(pushedStream)) {
            handler.post(reconnect);
            return 0;
        }
        mediaPlayer = new MediaPlayer();
        final MediaPlayer mp = mediaPlayer;
        mp.setOnPreparedListener(p -> {
            if (p != mediaPlayer) return;
            p.setVolume(mute ? 0 : 1, mute ? 0 : 1);
            p.start();
            playing = true;
            event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, message("play begin"));
            handler.post(progress);
        });
        mp.setOnCompletionListener(p -> {
            if (p != mediaPlayer) return;
            playing = false;
            ended = true;
            event(TXLiveConstants.PLAY_EVT_PLAY_END, message("play end"));
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) fail("play error " + what);
            return true;
        });
        try {
            mp.setDataSource(url);
            attachSurface();
            mp.prepareAsync();
            event(TXLiveConstants.PLAY_EVT_PLAY_LOADING, message("loading"));
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
        return 0;
    }

    public void pause() {
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    public void resume() {
        if (mediaPlayer != null && !playing) {
            try {
                mediaPlayer.start();
                playing = true;
                if (ended) event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, message("play begin"));
                ended = false;
                handler.post(progress);
            } catch (IllegalStateException e) {
                // not prepared yet: it starts when prepared
            }
        }
    }

    public int seek(int seconds) {
        if (mediaPlayer == null) return -1;
        try {
            mediaPlayer.seekTo(seconds * 1000);
            return 0;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * clearLastFrame is ignored, whereas LiteAV's player clears the view's last frame when it is
     * true.
     */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(progress);
        handler.removeCallbacks(reconnect);
        retries = 0;
        playing = false;
        ended = false;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.release();
        }
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Video shows only if the TextureView's SurfaceTexture already exists when setPlayerView or
     * startPlay runs: nothing attaches it later, so a player started before the view is laid out
     * plays sound alone, unlike LiteAV, which renders once the view is ready.
     */
    private void attachSurface() {
        if (mediaPlayer == null || playerView == null) return;
        SurfaceTexture texture = playerView.getVideoView().getSurfaceTexture();
        if (texture != null) mediaPlayer.setSurface(new Surface(texture));
    }

    private void fail(String why) {
        stopPlay(true);
        event(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, message(why));
    }

    private Bundle message(String text) {
        Bundle b = new Bundle();
        b.putString(TXLiveConstants.EVT_MSG, text);
        return b;
    }

    private void event(final int event, final Bundle param) {
        final ITXLivePlayListener l = listener;
        if (l != null) handler.post(() -> l.onPlayEvent(event, param));
    }
}
