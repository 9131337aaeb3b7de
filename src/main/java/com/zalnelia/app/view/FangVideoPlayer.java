/*
 * Plays a video address with an IjkMediaPlayer that draws into a TextureView, and passes the
 * player's events on to outside listeners. play stores the address, releases any earlier player,
 * registers this view with PlayerManager and clicks the internal start view. That click creates
 * the player and attaches the TextureView. When the TextureView's SurfaceTexture becomes
 * available, prepare wires the player listeners, sets the source and surface, and calls
 * prepareAsync. Callers then use start, pause and release. On error an optional background panel
 * appears, and clicking it asks AdLoadingListener to retry.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.manager.PlayerManager;
import com.zalnelia.app.util.PlayerConfig;
import com.zalnelia.app.util.LogUtils;
import com.zalnelia.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器
 */
public class FangVideoPlayer extends RelativeLayout {

    /**
     * 视频宽高
     */
    private int videoWidth;
    /**
     * Both sizes are copied from the player only in matrix mode (videoViewOnMeasure true), and
     * setVideoTransform divides by them.
     */
    private int videoHeight;
    /**
     * 视频地址
     */
    private String dataSource;
    /**
     * 是否静音
     */
    private boolean mute = false;
    /**
     * 是否设置loadingBg
     */
    private boolean showLoadingBg = false;
    /**
     * TextureView是否修改大小
     */
    private boolean videoViewOnMeasure = false;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 播放器
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * SurfaceTexture自定义view
     */
    private TextureViewOnMeasure textureView;
    /**
     * 视频显示容器
     */
    private FrameLayout container;
    /**
     * 显示用的Surface
     */
    private Surface surface;
    /**
     * Holds the first texture the TextureView hands out, and is kept while the view is detached so
     * it can be put back. Only release clears it, which makes the next availability callback
     * prepare again.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Hidden by init and shown only by the error listener, and only after setLoadingBG; the first
     * rendered frame hides it again.
     */
    private LinearLayout loadingBg;
    /**
     * Clicking it calls onRetry only while adStateText shows the failure text set by the error
     * listener.
     */
    private LinearLayout adStateLayout;
    private View rootView;
    /**
     * 开始按钮view
     */
    private View clickView;

    /**
     * Its text also serves as the retry state checked by the adStateLayout click.
     */
    private TextView adStateText;
    /**
     * 播放器状态事件回调接口
     */
    private PlayerEventListener playerListener;
    /**
     * seekbar事件
     */
    private SeekBarListener seekBarListener;
    /**
     * 广告加载事件
     */
    private AdLoadingListener adLoadingListener;
    /**
     * 当播放器准备完全后回调
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Only forwards the event; nothing here changes playback state.
            if (playerListener != null)
                playerListener.onPrepared(mp);
        }
    };
    /**
     * 播放信息回调
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                //数据开始渲染时隐藏loadingBg
                if (showLoadingBg) {
                    loadingBg.setVisibility(GONE);
                }
            } else if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                //获取视频播放角度信息
                if (textureView != null) {
                    // For this code the player passes the rotation in degrees as extra, and that
                    // value is applied to the view directly.
                    textureView.setRotation(extra);
                }
            }
            if (playerListener != null) {
                playerListener.onInfo(mp, what, extra);
            }
            // Every info code reaches playerListener after the local handling above.
            return true;
        }
    };
    /**
     * 跳转完成监听
     */
    IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (playerListener != null) {
                playerListener.onSeekComplete(mp);
            }
            LogUtils.log("ADVideoActivity", "onSeekComplete");
        }
    };
    /**
     * 缓冲监听
     */
    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (playerListener != null) {
                playerListener.onBufferingUpdate(mp, percent);
            }
        }
    };
    /**
     * 播放完成监听
     */
    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (playerListener != null) {
                playerListener.onCompletion(mp);
            }
        }
    };
    /**
     * 播放错误监听
     */
    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Errors whose what or extra is -38 or Integer.MIN_VALUE are dropped completely: no
            // panel and no listener call.
            if (what != -38 && what != Integer.MIN_VALUE && extra != -38 && extra != Integer.MIN_VALUE) {
                if (showLoadingBg) {
                    loadingBg.setVisibility(VISIBLE);
                    // The adStateLayout click compares against this exact string, so changing it
                    // here also needs the same change there.
                    adStateText.setText("网络连接失败");
                }
                if (playerListener != null) {
                    playerListener.onError(mp, what, extra);
                }
            }
            return true;
        }
    };
    /**
     * TextureView视频宽高监听
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // There are two sizing modes: a matrix fitted to rootView's current size, or handing
            // the raw size to TextureViewOnMeasure.
            if (videoViewOnMeasure) {
                if (0 == PlayerConfig.density) {
                    PlayerConfig.init();
                }
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                setVideoTransform(rootView.getWidth(), rootView.getHeight());
            } else {
                textureView.setVideoSize(width, height);
            }
        }
    };
    /**
     * TextureView渲染监听
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {

            // The first availability starts preparation. Later ones, when the same view is
            // re-added while the texture is still kept, only put the saved texture back, so the
            // player keeps its surface without preparing again. setSurfaceTexture exists only from
            // API 16.
            if (surfaceTexture == null) {
                surfaceTexture = st;
                prepare();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    textureView.setSurfaceTexture(surfaceTexture);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // For a non-null texture this returns false, so TextureView does not release it and
            // the kept surfaceTexture stays usable; release() frees it instead.
            return surface == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * All three constructors end in init, so the views and click handlers exist however the player
     * is created.
     */
    public FangVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public FangVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FangVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置SeekBar 监听
     *
     * @param seekBarListener
     */
    public void setVideoSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * 设置AdLoading 监听
     */
    public void setADVideoLoadingListener(AdLoadingListener adLoadingListener) {
        this.adLoadingListener = adLoadingListener;
    }

    /**
     * 设置监听器
     *
     * @param playerListener
     */
    public void setFangVideoPlayerListener(PlayerEventListener playerListener) {
        this.playerListener = playerListener;
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated without a parent and then added as this view's only child.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_fangvideoview, null);
        container = (FrameLayout) rootView.findViewById(R.id.fl_container);
        clickView = rootView.findViewById(R.id.view_click);
        loadingBg = (LinearLayout) rootView.findViewById(R.id.ll_adloadingbg);
        adStateText = (TextView) rootView.findViewById(R.id.tv_adstate);
        adStateLayout = (LinearLayout) rootView.findViewById(R.id.ll_adstate);
        loadingBg.setVisibility(GONE);
        // Must run before any play call, because play depends on clickView's handler through
        // performClick.
        bindClickListeners();
        //添加播放布局
        addView(rootView);
    }

    private void bindClickListeners() {
        //广告状态点击
        adStateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while any other text is shown are ignored.
                if (adStateText.getText().toString().equals("网络连接失败")) {
                    if (adLoadingListener != null) {
                        adLoadingListener.onRetry();
                    }
                }
            }
        });
        //显示播放按钮点击时
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log("FangVideoPlayer", "mContainer OnClickListener");
                // The player must exist before the TextureView is attached, because the
                // availability callback calls prepare, which uses mediaPlayer.
                initMediaPlayer();
                attachTextureView();
            }
        });
    }

    public void setLoadingBG(String loadingBG) {
        // The flag is set at once, whatever the load result. The background changes only on
        // success; a failed load leaves the panel as it was.
        showLoadingBg = true;
        ImageLoader.getInstance().loadImage(loadingBG, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                loadingBg.setBackground(new BitmapDrawable(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

        });
    }

    /**
     * 设置播放资源
     *
     * @param url
     */
    public void play(String url) {
        this.dataSource = url;
        // dataSource is overwritten even when the address is rejected here.
        if (StringUtils.isNullOrEmpty(this.dataSource)) {
            LogUtils.log("FangVideoPlayer", "播放地址为空");
            return;
        }
        if (mediaPlayer != null) {
            // release drops the player, the TextureView and the SurfaceTexture. The attach that
            // follows therefore builds a fresh TextureView, whose availability callback takes the
            // prepare branch.
            release();
        }
        PlayerManager.getInstance().setCurrentPlayer(this);
        // performClick runs the handler synchronously, so play returns with the player created and
        // the TextureView attached. Preparation waits for the surface.
        clickView.performClick();

    }

    /**
     * 初始化mediaPlayer
     */
    private void initMediaPlayer() {
        // Options are set only on a new instance; after release nulls the player, the next play
        // applies them again.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            // Keeps stream probing short (analyzemaxduration 100, probesize 10240 bytes), flushes
            // packets, turns off packet buffering, allows frame dropping and enables accurate
            // seeking.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 10);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        }
    }

    /**
     * 添加TextureView到控件
     */
    private void attachTextureView() {
        // After clearing, the TextureView is the container's only child, even when the same
        // instance is added again.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (textureView == null) {
            textureView = new TextureViewOnMeasure(context);
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.addView(textureView, 0, params);
    }

    /**
     * 数据准备
     */
    public void prepare() {
        try {
            // Listeners are set before setDataSource and prepareAsync so that no early event is
            // lost.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(dataSource), null);
            // One Surface is made per kept texture and reused; release frees both together.
            if (surface == null)
                surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            // Applies a flag stored by setMutePrepare now that a player exists, because setMute
            // ignores calls made without one.
            if (mute) {
                this.setMute(mute);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.log("FangVideoPlayer", "prepare failed: " + e);
            // Any failure during setup goes through the normal error path with MEDIA_ERROR_UNKNOWN
            // and extra 0. That shows the retry panel and calls onError; calling prepare with no
            // player also ends here.
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }

    /**
     * 开始或开启播放
     */
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (seekBarListener != null) {
                seekBarListener.onStart();
            }
        }
    }

    /**
     * 暂停播放
     *
     * @return 即时的进度
     */
    public int pause() {
        int progress = 0;
        if (mediaPlayer != null) {
            // The position is read before pausing and returned even when the player was already
            // paused. onPause fires only if playback really stopped.
            progress = (int) mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (seekBarListener != null) {
                    seekBarListener.onPause();
                }
            }
        }
        return progress;
    }

    /**
     * 播放器释放，需要释放资源时候设置
     */
    public void release() {
        // The player is released before the Surface and SurfaceTexture it draws into.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        container.removeView(textureView);
        if (textureView != null) {
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        // This and the queries below delegate to the player, and return false, 0 or an empty
        // string when none exists, such as before play or after release.
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 获取当前播放位置
     *
     * @return 位置
     */
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取视频长度
     */
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 获取播放路径
     */
    public String getDataSource() {
        // Returns the player's own source, not the dataSource field.
        if (mediaPlayer != null) {
            return mediaPlayer.getDataSource();
        }
        return "";
    }

    /**
     * 准备前设置静音
     *
     * @param mute 是否静音
     */
    public void setMutePrepare(boolean mute) {
        // Only stores the flag; prepare applies it.
        this.mute = mute;
    }

    /**
     * 设置静音
     *
     * @param mute
     */
    public void setMute(boolean mute) {
        // Without a player nothing happens, not even storing the flag, so use setMutePrepare
        // before preparation.
        if (mediaPlayer != null) {
            this.mute = mute;
            if (mute) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    /**
     * 获取是否静音
     */
    public boolean getMute() {
        return mute;
    }

    /**
     * 设置播放界面大小设置，如果为了限定播放界面大小设置
     *
     * @param videoViewOnMeasure
     */
    public void setVideoViewOnMeasure(boolean videoViewOnMeasure) {
        // Must be set before the player reports its video size for the matrix branch to be taken.
        this.videoViewOnMeasure = videoViewOnMeasure;
    }

    /**
     * 通过matrix设置播放视图大小
     *
     * @param width
     * @param height
     */
    public void setVideoTransform(float width, float height) {
        // Example: view 1080x1920, video 1920x1080. TextureView stretches the frame to the view,
        // so preScale(1920/1080, 1080/1920) restores the 1920x1080 shape and preTranslate(-420,
        // 420) centres it. scalex is 0.5625 and scaley 1.778, and the larger, 1.778, is applied
        // around the centre. The result is 3413x1920, which covers the view with its sides
        // cropped.
        float scalex = width / videoWidth;
        float scaley = height / videoHeight;
        Matrix value = new Matrix();
        value.preTranslate((width - videoWidth) / 2,
                (height - videoHeight) / 2);
        value.preScale(videoWidth / width, videoHeight / height);
        if (scalex >= scaley) {
            value.postScale(scalex, scalex, width / 2, height / 2);
        } else {
            value.postScale(scaley, scaley, width / 2, height / 2);
        }
        // The matrix is applied only while a TextureView exists.
        if (textureView != null) {
            textureView.setTransform(value);
            postInvalidate();
        }

    }

    /**
     * 获取缓冲值
     *
     * @return 返回0 代表未获取到值
     */
    public long getVideoCachedBytes() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoCachedBytes();
        }
        return 0;
    }

    /**
     * 获取当前帧图（占用内存，谨慎调用）
     */
    public Bitmap getShotBitmap() {
        // textureView is set only between attachTextureView and release. The bitmap has the view's
        // pixel size.
        return textureView.getBitmap();
    }

    /**
     * Each method is called from the matching player listener, and only once set via
     * setFangVideoPlayerListener. onError also receives prepare failures, but never the filtered
     * codes.
     */
    public interface PlayerEventListener {
        /**
         * 播放器准备完全后回调此方法
         *
         * @param mp
         */
        void onPrepared(IMediaPlayer mp);

        /**
         * 播放过程中更新缓冲进度
         *
         * @param mp
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);

        /**
         * 播放状态反馈
         *
         * @param mp
         * @param what
         * @param extra
         */
        void onInfo(IMediaPlayer mp, int what, int extra);

        /**
         * 跳转完成时会回调此方法
         *
         * @param mp
         */
        void onSeekComplete(IMediaPlayer mp);

        /**
         * 播放错误时会回调此方法
         *
         * @param mp
         * @param what
         * @param extra
         */
        void onError(IMediaPlayer mp, int what, int extra);

        /**
         * 播放完成时会回调此方法
         *
         * @param mp
         */
        void onCompletion(IMediaPlayer mp);

    }

    /**
     * 视频播放进度条回调接口
     */
    public interface SeekBarListener {
        /**
         * onStart follows every start made while a player exists. onPause follows only a pause
         * that actually stopped playback.
         */
        public void onStart();

        public void onPause();

    }

    /**
     * loadingBg Listener
     */
    public interface AdLoadingListener {
        /**
         * Called only from a click on the state panel while it shows the connection failure text.
         */
        void onRetry();

    }
}
