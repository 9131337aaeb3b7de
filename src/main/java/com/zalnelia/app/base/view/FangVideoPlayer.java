/*
 * Plays one video with an IjkMediaPlayer on a TextureView inside an inflated layout and forwards
 * player events to one FangVideoPlayerListener. A play begins at setDataSource with autoPlay on,
 * or at a tap on the click view. createPlayer builds the player and ensureTextureView attaches the
 * TextureView. The surface callback then stores the SurfaceTexture and calls prepare, and the
 * prepared event goes to onPrepared2. Nothing here calls start(), so the owner must. release()
 * frees the player, view, surface and texture, so the next source starts over.
 */
package com.zalnelia.app.base.view;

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
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FangVideoPlayer extends RelativeLayout{

    private View container;
    private FrameLayout containerLayout;
    /**
     * Exists from the first tap or auto-play until release() sets it to null.
     */
    private TextureViewOnMeasure textureView;
    private String dataSource;
    /**
     * Applied in prepare() when true; set it before a play with setMutePrepare, or during one with
     * setMute.
     */
    private boolean mute=false;


    private Context context;
    /**
     * The texture from the TextureView and the Surface wrapped around it for the player; both are
     * freed only in release().
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private IjkMediaPlayer mediaPlayer;

    private FangVideoPlayerListener listener;

    /**
     * Filled from the player only when videoViewOnMeasure is true, and used by applyTransform as
     * divisors.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * True crops the video to fill the container through applyTransform; false hands the size to
     * textureView.
     */
    private boolean videoViewOnMeasure=false;

    /**
     * seekbar的接口
     */
    private VideoSeekBarListener seekBarListener;

    public static interface VideoSeekBarListener{
        public void onPlay();
        public void onPause();
    }

    public void setVideoSeekBarListener(VideoSeekBarListener listener){
        this.seekBarListener=listener;
    }


    public static interface ADLoadingListener{
        public void onRetry();
    }
    private ADLoadingListener adLoadingListener;
    public void setADVideoLoadingListener(ADLoadingListener listener){
        this.adLoadingListener=listener;
    }


    private LinearLayout adLoadingBg;
    private LinearLayout adStateLayout;
    private TextView adStateText;
    private View clickView;
    /**
     * Set by setLoadingBG; the player events show or hide the loading background only while this
     * is true.
     */
    private boolean loadingBgEnabled=false;//是否显示加载背景，默认不显示


    IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if(listener!=null){
                listener.onPrepared2(iMediaPlayer);
            }
        }
    };

    private IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            // The loading background is hidden on the first rendered frame. A rotation change
            // rotates the TextureView by extra degrees.
            if(what == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                if(loadingBgEnabled){
                    adLoadingBg.setVisibility(GONE);
                }
            }else if(what == IjkMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED){//视频旋转角度变化
                if(textureView!=null){
                    textureView.setRotation(extra);
                }
            }
            // Every info event, including the two handled above, is passed on to the listener.
            if(listener!=null){
                listener.onInfo2(iMediaPlayer,what,extra);
            }
            return true;
        }
    };

    IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener(){
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            if(listener!=null){
                listener.onSeekComplete2(iMediaPlayer);
            }
            LogUtils.logError("ADVideoActivity", "onSeekComplete");
        }
    };

    IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
            if(listener!=null){
                listener.onBufferingUpdate2(iMediaPlayer,i);
            }
        }
    };

    IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if(listener!=null){
                listener.onCompletion2(iMediaPlayer);
            }
        }
    };

    IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            // If either code is -38 or Integer.MIN_VALUE, the error is dropped without any display
            // or listener call. All other errors show the failure text that the retry tap in
            // bindListener checks for.
            if(i==-38||i==Integer.MIN_VALUE ||
                    i1==-38||i1==Integer.MIN_VALUE){
                //ignore it;
            }else{
                if(loadingBgEnabled){
                    adLoadingBg.setVisibility(VISIBLE);
                    adStateText.setText("网络连接失败");
                }
                if(listener!=null){
                    listener.onError2(iMediaPlayer,i,i1);
                }
            }
            return true;
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener= new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
            // Uses the container size at the moment of the event; nothing here reapplies the
            // transform if the container is resized later.
            if(videoViewOnMeasure){
                videoHeight = iMediaPlayer.getVideoHeight();
                videoWidth = iMediaPlayer.getVideoWidth();
                applyTransform(container.getWidth(), container.getHeight());
            }else{
                textureView.setVideoSize(i,i1);
            }
        }
    };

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

    public void setFangVideoPlayerListener(FangVideoPlayerListener listener){
        this.listener=listener;
    }

    /**
     * 要监听播放过程中的各类事件状态，需要实现此接口
     */
    public static interface FangVideoPlayerListener{

        public void onPrepared2(IMediaPlayer iMediaPlayer);

        public void onBufferingUpdate2(IMediaPlayer iMediaPlayer, int i);

        public void onInfo2(IMediaPlayer iMediaPlayer, int what, int extra) ;

        public void onSeekComplete2(IMediaPlayer iMediaPlayer);

        public void onError2(IMediaPlayer iMediaPlayer, int i, int i1);

        public void onCompletion2(IMediaPlayer iMediaPlayer);
    }


    /**
     * Called from every constructor. The layout is inflated with no parent, then added as the only
     * child, with the loading background hidden at first.
     */
    private void init(Context context) {
        this.context=context;
        container=LayoutInflater.from(context).inflate(R.layout.view_fangvideoview, null);

        containerLayout= (FrameLayout) container.findViewById(R.id.fl_container);
        clickView=container.findViewById(R.id.view_click);

        adLoadingBg= (LinearLayout) container.findViewById(R.id.ll_adloadingbg);
        adStateText= (TextView) container.findViewById(R.id.tv_adstate);
        adStateLayout= (LinearLayout) container.findViewById(R.id.ll_adstate);
        adLoadingBg.setVisibility(GONE);
        bindListener();

        addView(container);
    }

    private void bindListener(){
        // Retry fires only when the state text is exactly the failure message set by
        // onErrorListener, so taps at other times do nothing.
        adStateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adStateText.getText().toString().equals("网络连接失败")){
                    if(adLoadingListener!=null){
                        adLoadingListener.onRetry();
                    }
                }
            }
        });
        // The play trigger: it builds the player if needed and attaches the TextureView.
        // Preparation follows later from the surface callback.
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logError("FangVideoPlayer","mContainer OnClickListener");
                createPlayer();
                ensureTextureView();
            }
        });
    }

    /**
     * loadingBgEnabled is set before the image arrives. A failed or cancelled load is ignored and
     * leaves the background with no image.
     */
    public void setLoadingBG(String url){
        loadingBgEnabled=true;
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                adLoadingBg.setBackground(new BitmapDrawable(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    private boolean autoPlay = true;

    /**
     * Whether setDataSource starts playing at once (the default) or only keeps the path.
     */
    public void setAutoPlay(boolean autoPlay){
        this.autoPlay=autoPlay;
    }

    /**
     * 设置播放的视频路径
     */
    public void setDataSource(String dataSource){
        // The path is stored even when empty, but playback is set up only for a non-empty one. An
        // existing player is released first, so the new source gets a new player, view and
        // surface.
        this.dataSource=dataSource;
        if(StringUtils2.isNullOrEmpty(this.dataSource)){
            LogUtils.logError("FangVideoPlayer","播放地址为空");
            return;
        }
        if(mediaPlayer!=null){
            release();
        }
        if(autoPlay){
            // performClick runs the click view's listener at once, so auto-play and a user tap
            // take the same path.
            clickView.performClick();
        }
    }


    /**
     * Does nothing if a player already exists. The options are set on each new instance before
     * prepare() gives it a source.
     */
    private void createPlayer(){
        if(mediaPlayer==null){
            mediaPlayer=new IjkMediaPlayer();
            //优化播放时间耗时
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);  //视频最大时间
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize",10240L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);//精确seek
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);//清除dns，而不是清除缓存
        }
    }


    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // On first availability the texture is stored and preparation starts. If the
            // TextureView is attached again while a texture is held, that texture is put back so
            // the player keeps drawing to the same surface. This reattach is skipped below API 16.
            if(surfaceTexture==null){
                surfaceTexture=surface;
                prepare();

            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    textureView.setSurfaceTexture(surfaceTexture);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returns false for a real texture, so the system does not release it and release()
            // stays its owner.
            return surface == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };


    /**
     * The container is emptied each time. The TextureView is reused if present, otherwise created
     * with the surface listener, and added at index 0 filling the container.
     */
    private void ensureTextureView() {
        if(containerLayout.getChildCount()>0){
            containerLayout.removeAllViews();
        }
        if (textureView == null) {
            textureView = new TextureViewOnMeasure(context);
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        containerLayout.addView(textureView, 0, layoutParams);

    }


    /**
     * This requires createPlayer and surfaceTexture first. Listeners are attached before
     * setDataSource and prepareAsync so early events reach them. Any exception here is caught and
     * reported through the error listener.
     */
    public void prepare(){
        try {
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnInfoListener(onInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(dataSource),null);
            if(surface==null){
                surface=new Surface(surfaceTexture);
            }
            mediaPlayer.setSurface(surface);
            // setMute acts only when a player exists, which holds here, so a flag stored by
            // setMutePrepare now reaches the volume.
            if(mute){
                setMute(mute);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Reported as MEDIA_ERROR_UNKNOWN with extra 0, which is outside the ignored codes, so
            // the failure text shows and onError2 is called.
            onErrorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start(){
        if(mediaPlayer!=null){
            mediaPlayer.start();
            if(seekBarListener!=null){
                seekBarListener.onPlay();
            }
        }
    }

    /**
     * Returns the position in milliseconds, cast to int, or 0 with no player. onPause is sent only
     * if the player was actually playing.
     */
    public int pause(){
        int currentPosition=0;
        if(mediaPlayer!=null){
            currentPosition= (int)mediaPlayer.getCurrentPosition();
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                if(seekBarListener!=null){
                    seekBarListener.onPause();
                }
            }
        }
        return currentPosition;
    }

    /**
     * The player is released before the Surface and SurfaceTexture it renders to. Everything ends
     * null, so the next play builds all of them again.
     */
    public void release(){
        if(mediaPlayer!=null){

            mediaPlayer.release();
            mediaPlayer=null;
        }
        containerLayout.removeView(textureView);
        if(textureView!=null){
            textureView=null;
        }
        if(surface!=null){
            surface.release();
            surface=null;
        }
        if(surfaceTexture!=null){
            surfaceTexture.release();
            surfaceTexture=null;
        }
    }

    public boolean isPlaying(){
        if(mediaPlayer!=null){
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public long getCurrentPosition(){
        if(mediaPlayer!=null){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration(){
        if(mediaPlayer!=null){
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Asks the player rather than the stored field, so it returns an empty string with no player
     * even after a path was set.
     */
    public String getDataSource(){
        if(mediaPlayer!=null){
            return mediaPlayer.getDataSource();
        }
        return "";
    }

    public void seekTo(long msec){
        if(mediaPlayer!=null){
            mediaPlayer.seekTo(msec);
        }
    }

    public void setMutePrepare(boolean mute){
        this.mute=mute;
    }
    /**
     * With no player the call is ignored and the flag stays as it was; use setMutePrepare before
     * playback exists.
     */
    public void setMute(boolean mute){
        if(mediaPlayer!=null){
            this.mute=mute;
            if(mute){
                mediaPlayer.setVolume(0,0);
            }else{
                mediaPlayer.setVolume(1,1);
            }
        }
    }
    public boolean getMute(){
        return mute;
    }

    public void setVideoViewOnMeasure(boolean flag){
        videoViewOnMeasure=flag;
    }


    // 将视频按较大的缩放比铺满视图并居中
    public void applyTransform(float viewWidth, float viewHeight) {
        Matrix trans = new Matrix();
        float sizeAdjustX = viewWidth / videoWidth;
        float sizeAdjustY = viewHeight / videoHeight;

        float sizeAdjustLeast = sizeAdjustX >= sizeAdjustY ? sizeAdjustX : sizeAdjustY;

        trans.preTranslate((viewWidth - videoWidth) / 2, (viewHeight - videoHeight) / 2);
        trans.preScale(videoWidth / viewWidth, videoHeight / viewHeight);
        trans.postScale(sizeAdjustLeast, sizeAdjustLeast, viewWidth / 2, viewHeight / 2);
        if(textureView!=null){
            textureView.setTransform(trans);
            this.postInvalidate();
        }
    }

    public long getVideoCachedBytes(){
        if(mediaPlayer!=null){
            return mediaPlayer.getVideoCachedBytes();
        }else{
            return 0;
        }
    }


    /**
     * Grabs the current frame from the TextureView, so it needs one to exist, from the first play
     * until release().
     */
    public Bitmap getShotBitmap(){
        return textureView.getBitmap();
    }


}
