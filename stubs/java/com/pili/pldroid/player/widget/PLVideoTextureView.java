// Stand-in for Qiniu PLDroidPlayer (com.pili.pldroid.player), which no registry serves: only the members the IM video views call.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

/**
 * Video view: a TextureView rendered by android.media.MediaPlayer (the player engine), with the
 * aspect-ratio modes, rotation, listeners and media-controller hook of the original widget.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int ASPECT_RATIO_4_3 = 4;

    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long seekWhenPrepared = -1;
    private long openTime;
    private int bufferPercent;
    private int videoWidth, videoHeight;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    /**
     * The options are stored but never read in this stub, so settings passed through AVOptions
     * have no effect, whereas the library applies them to its player.
     */
    private AVOptions options;
    private IMediaController mediaController;
    private PLOnPreparedListener onPreparedListener;
    private PLOnInfoListener onInfoListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                surface = new Surface(st);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                if (player != null) {
                    player.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    /** Opens the source (a local path or a URL) and prepares it asynchronously. */
    public void setVideoPath(String videoPath) {
        path = videoPath;
        release();
        openTime = System.currentTimeMillis();
        // This stub plays through android.media.MediaPlayer, unlike the library, which runs its
        // own player engine, so supported formats and streaming protocols follow the platform
        // player here.
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_CONNECTED, 0);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (System.currentTimeMillis() - openTime));
            }
            if (seekWhenPrepared >= 0) {
                mp.seekTo((int) seekWhenPrepared);
                seekWhenPrepared = -1;
            }
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            applyAspectRatio();
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(w, h);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(what, extra);
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercent = percent);
        player.setOnCompletionListener(mp -> {
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // Every platform error is reduced to either the IO code or the unknown code in this
            // stub, whereas the library reports its own wider set of error codes.
            int code = (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
                    ? PLOnErrorListener.ERROR_CODE_IO_ERROR : PLOnErrorListener.ERROR_CODE_UNKNOWN;
            return onErrorListener != null && onErrorListener.onError(code);
        });
        try {
            player.setDataSource(videoPath);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (onErrorListener != null) {
                onErrorListener.onError(PLOnErrorListener.ERROR_CODE_IO_ERROR);
            }
        }
    }

    @Override
    public void start() {
        if (player == null) {
            if (path == null) {
                if (onErrorListener != null) {
                    onErrorListener.onError(PLOnErrorListener.ERROR_CODE_PLAYER_NOT_OPENED);
                }
                return;
            }
            setVideoPath(path);
        }
        if (prepared) {
            startWhenPrepared = false;
            player.start();
            if (mediaController != null) {
                mediaController.show();
            }
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        release();
    }

    @Override
    public void seekTo(long pos) {
        if (player != null && prepared) {
            player.seekTo((int) pos);
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /** Rotates the picture clockwise by the given degrees (0, 90, 180, 270). */
    public void setDisplayOrientation(int degrees) {
        textureView.setRotation(degrees);
        applyAspectRatio();
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        applyAspectRatio();
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyAspectRatio();
    }

    /** Sizes the texture inside this view for the chosen aspect mode (the view itself stays put). */
    private void applyAspectRatio() {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        boolean turned = ((int) textureView.getRotation()) % 180 != 0;
        float ratio;
        switch (aspectRatio) {
            case ASPECT_RATIO_16_9:
                ratio = 16f / 9f;
                break;
            case ASPECT_RATIO_4_3:
                ratio = 4f / 3f;
                break;
            default:
                if (videoWidth == 0 || videoHeight == 0) {
                    return;
                }
                ratio = turned ? (float) videoHeight / videoWidth : (float) videoWidth / videoHeight;
                break;
        }
        int tw, th;
        if (aspectRatio == ASPECT_RATIO_ORIGIN && videoWidth > 0) {
            tw = turned ? videoHeight : videoWidth;
            th = turned ? videoWidth : videoHeight;
        } else if (aspectRatio == ASPECT_RATIO_PAVED_PARENT ? (float) w / h < ratio : (float) w / h > ratio) {
            th = h;
            tw = (int) (h * ratio);
        } else {
            tw = w;
            th = (int) (w / ratio);
        }
        // a rotated texture is laid out before rotation, so its sides swap
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.width = turned ? th : tw;
        lp.height = turned ? tw : th;
        lp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(lp);
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }
}
