/*
 * Wraps an IjkMediaPlayer that draws into a TextureView inside this layout, with a loading overlay
 * and a state label above it. playUrl stores the address and clicks the click view, whose handler
 * builds the player once and attaches the texture view. When that view's surface first becomes
 * available, prepare registers listeners, sets source and surface and calls prepareAsync; playback
 * begins only when start is called. Player events go on to FangVideoPlayerListener. While the
 * loading flag is set, the overlay hides on the first frame and shows a failure text on errors.
 * release tears everything down so a later playUrl rebuilds it.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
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

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.TextureViewOnMeasure;
import com.live.viewer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer extends RelativeLayout{
	private Context context;
	private View rootView;
	private FrameLayout container;
	private View clickView;
	private LinearLayout loadingLayout;
	private LinearLayout adStateLayout;
	private TextView adStateText;
	private IjkMediaPlayer mediaPlayer;
	private TextureViewOnMeasure textureView;
	/**
	 * Kept across detach and reattach of the texture view and handed back to it, until release.
	 */
	private SurfaceTexture surfaceTexture;
	/**
	 * Created once from surfaceTexture in prepare and reused by every reload.
	 */
	private Surface surface;
	private VideoSeekBarListener seekBarListener;
	private AdLoadingListener adLoadingListener;
	private FangVideoPlayerListener playerListener;
	private String url;
	/**
	 * Wanted mute state, which prepare applies to each newly prepared source.
	 */
	private boolean mute = false;
	/**
	 * Gates the overlay changes made by the info and error listeners.
	 */
	private boolean loading = false;
	private boolean videoViewOnMeasure = false;
	public VideoPlayer(Context context) {
		super(context);
		initView(context);
	}
	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void setVideoSeekBarListener(VideoSeekBarListener seekBarListener) {
		this.seekBarListener = seekBarListener;
	}
	public void setADVideoLoadingListener(AdLoadingListener adLoadingListener) {
		this.adLoadingListener = adLoadingListener;
	}
	public void setFangVideoPlayerListener(FangVideoPlayerListener playerListener) {
		this.playerListener = playerListener;
	}
	public interface VideoSeekBarListener {
		public void onStart();
		public void onPause();
	}
	public interface AdLoadingListener {
		public void onRetry();
	}

	/**
	 * Callbacks for media player events
	 */
	public interface FangVideoPlayerListener { 
		public void onPrepared(IMediaPlayer iMediaPlayer);
		public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);
		public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
		public void onSeekComplete(IMediaPlayer iMediaPlayer);
		public void onError(IMediaPlayer iMediaPlayer, int what, int extra);
		public void onCompletion(IMediaPlayer iMediaPlayer);
	}
	private void initView(Context context) { 
		this.context = context;
		// Inflated without a parent, then added as this layout's single child.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_fangvideoview, null);
		container = (FrameLayout) rootView.findViewById(R.id.fl_container);
		clickView = rootView.findViewById(R.id.view_click);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_adloadingbg);
		adStateText = (TextView) rootView.findViewById(R.id.tv_adstate);
		adStateLayout = (LinearLayout) rootView.findViewById(R.id.ll_adstate);
		loadingLayout.setVisibility(View.GONE);
		setupClickListeners();
		addView(rootView);
	}
	private void setupClickListeners() {
		adStateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry fires only while the label shows the same failure text the error listener
				// writes, so taps during loading or playback do nothing.
				if (adStateText.getText().toString().equals("网络连接失败")) {
					if(null != adLoadingListener){
						adLoadingListener.onRetry();
					}
				}
			}
		});

		
		// Both a user tap and playUrl's performClick go through here; initPlayer runs first
		// because prepare and the later surface callbacks use mediaPlayer.
		clickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtils.logError("FangVideoPlayer", "mContainer OnClickListener"); 
				initPlayer(); 
				attachTextureView();
			}
		});
		
	}

	/**
	 * 设置加载状态的背景图
	 * @param url
	 */
	public void setLoadingBG(String url) {
		// Loads asynchronously through the Universal Image Loader singleton and sets the bitmap as
		// the overlay background on success; a failed or cancelled load leaves the background
		// unchanged.
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingLayout.setBackground(new BitmapDrawable(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}); 
	}

	/**
	 * Passing false only clears the flag and does not hide an overlay already shown; it also stops
	 * the first-frame hide and the failure text.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
		if(this.loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			adStateText.setText("视频加载中");
		}
	}
	/**
	 * 播放
	 * @param url
	 */
	public void playUrl(String url) { 
		// This runs before the empty check, so it happens even when no address is given; an empty
		// address is still stored, and the method returns without touching the player.
		LiveWindowManager.getInstance().hideForHome(context);
		this.url=url;
		if (StringUtils2.isEmpty(url)) {
			LogUtils.logError("FangVideoPlayer", "播放地址为空");
			return;
		} 
		// performClick runs the click handler synchronously; the actual prepare waits for the
		// texture view's surface callback.
		clickView.performClick();
	}

	private void initPlayer() {
		// Options are applied only when a new player is built; after release, the next call builds
		// and configures a fresh one.
		if (null == mediaPlayer) {
			mediaPlayer = new IjkMediaPlayer();
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
			mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
		}
	}

	private void attachTextureView() {
		// A view that still has a parent cannot be added again, so the container is emptied first;
		// re-adding makes the surface listener run again.
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		if (null == textureView) {
			textureView = new TextureViewOnMeasure(context);
			textureView.setSurfaceTextureListener(surfaceTextureListener);
		} 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		container.addView(textureView, 0, params);
	}
	

	IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer iMediaPlayer) {
			if(null != playerListener)
				playerListener.onPrepared(iMediaPlayer);
		}
	}; 
	
	private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {


		@Override
		public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
			// For a rotation change, extra holds the degrees.
			if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				// first video frame rendered, hide the loading layout
				if (loading) {
					loadingLayout.setVisibility(GONE);
				}
			} else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
				// rotation changed
				if (textureView != null)
					textureView.setRotation(extra);
			}
			 // Every info event, handled above or not, is forwarded after the local overlay and
			 // rotation handling.
			 if(null != playerListener)
				playerListener.onInfo(iMediaPlayer,what,extra);
			 return true;
		}
		
	};
	IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer iMediaPlayer) {
			if(null != playerListener)
				playerListener.onSeekComplete(iMediaPlayer);
			LogUtils.logError("ADVideoActivity", "onSeekComplete");
		}
	};
	IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
			if(null != playerListener)
				playerListener.onBufferingUpdate(iMediaPlayer,percent);
		}
	};
	IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer iMediaPlayer) {
			if(null != playerListener)
				playerListener.onCompletion(iMediaPlayer);
		}
	};
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
			// These codes in either argument return before the overlay and listener, so
			// playerListener never sees them.
			if (what == -38 || what == Integer.MIN_VALUE || extra == -38 || extra == Integer.MIN_VALUE) {
				// Error (-38,0)
				// ignored silently
				return true;
			}
			
			// The failure text written here is what the state label's click compares against
			// before allowing a retry.
			if (loading) {
				loadingLayout.setVisibility(VISIBLE);
				adStateText.setText("网络连接失败");
			}
			if(null != playerListener)
				playerListener.onError(iMediaPlayer,what,extra);
			// return true, 没有错误回调
			return true;
		}
	};
	IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() { 
		@Override
		public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) { 
			// Without this flag, video size changes are ignored and the texture view keeps its own
			// measured size.
			if (videoViewOnMeasure) {
				textureView.setVideoSize(width, height);
			}
		}
	};
	TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture2, int i, int i2) { 
			// The first available surface starts preparation. On later attaches, the kept
			// SurfaceTexture is handed back to the view so the player keeps drawing into it, and a
			// new address from playUrl is set and prepared. setSurfaceTexture exists from API 16.
			if (null == surfaceTexture) {
				surfaceTexture = surfaceTexture2;
				prepare();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					textureView.setSurfaceTexture(surfaceTexture);
				}
				// TextUtils.equals treats two nulls as equal; a url changed by playUrl triggers
				// reset and re-prepare, while the same url just keeps drawing.
				if (!TextUtils.equals(url, mediaPlayer.getDataSource())) {
					reload();
				}
			}
		}
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

		}
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			// The parameter shadows the field; for a real texture this returns false, telling
			// TextureView not to release it, so the kept surfaceTexture stays usable until release
			// frees it.
			return surfaceTexture== null;
		}
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { 
		}
	};

	/**
	 * Requires mediaPlayer, surfaceTexture and url to be set. Any exception is caught and reported
	 * through the error listener.
	 */
	public void prepare() {
		try { 
			// Listeners are set on every prepare, including the one that reload makes after reset.
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), null);
			// Built only once from surfaceTexture and reused across reloads; release clears it.
			if(surface == null) {
				surface = new Surface(surfaceTexture);
			}
			mediaPlayer.setSurface(surface);
			// Needed because setMute does nothing while no player exists; setMutePrepare only
			// records the flag for use here.
			if(mute)
				setMute(mute);
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			// MEDIA_ERROR_UNKNOWN is not one of the ignored codes, so a thrown exception takes the
			// normal error path: the failure text while loading, then playerListener.onError.
			errorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Does nothing until initPlayer has run; after start, the seek bar listener is told.
	 */
	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			if(null != seekBarListener)
			seekBarListener.onStart();

		}
	}


	/**
	 * Returns the position in milliseconds cast to int even when already paused, and 0 without a
	 * player; the seek bar listener is told only if playback was actually running.
	 */
	public int pause() {
		int currentPosition = 0;
		if (null != mediaPlayer) {
			currentPosition = (int) mediaPlayer.getCurrentPosition();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				if(null != seekBarListener)
					seekBarListener.onPause();
			}
		}

		return currentPosition;
	}

	/**
	 * Frees the player first, then the view and both surfaces, and nulls each field. The next
	 * attach then builds a new texture view, and its surface callback counts as the first one,
	 * leading to a fresh prepare.
	 */
	public void release() {
		if (null != mediaPlayer) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		container.removeView(textureView);
		if(null != textureView){
			textureView = null;
		}
		if (null != surface) {
			surface.release();
			surface = null;
		}
		if (null != surfaceTexture) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	/**
	 * This and the next two getters return 0 or an empty string when no player exists.
	 */
	public long getCurrentPosition() {
		if (null != mediaPlayer) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	public long getDuration() {
		if (null != mediaPlayer) {
			return mediaPlayer.getDuration();
		} else {
			return 0;
		}
	}

	public String getDataSource() {
		if (null != mediaPlayer) {
			return mediaPlayer.getDataSource();
		} else {
			return "";
		}
	}

	public void seekTo(long position) {
		if (null != mediaPlayer) { 
			mediaPlayer.seekTo(position);
		} 
	}

	/**
	 * Resets the player and prepares the current url again
	 */
	public void reload() {
		// Needs both a stored url and a player; reset returns the player to idle so that prepare
		// can set the data source again.
		if (StringUtils2.isEmpty(url) || (null == mediaPlayer)) {
			return;
		}
		mediaPlayer.reset();
		prepare();
	}

	/**
	 * 设置静音，在video加载之前调用
	 * @param mute
	 */
	public void setMutePrepare(boolean mute) {
		this.mute = mute;
	}
	/**
	 * 静音设置
	 * @param mute
	 */
	public void setMute(boolean mute) {
		// Without a player the call is ignored entirely, including the flag, so use setMutePrepare
		// before playUrl.
		if(null != mediaPlayer){
			this.mute=mute;
			if(mute){
				mediaPlayer.setVolume(0,0);
			}else{
				mediaPlayer.setVolume(1,1);

			}
		}
	}
	public boolean getMute(){
		return this.mute;
	}
	/**
	 * Whether the video view adapts to the video size
	 * @param videoViewOnmeasure
	 */
	public void setVideoViewOnMeasure(boolean videoViewOnmeasure) {
		this.videoViewOnMeasure = videoViewOnmeasure;
	}
	
	public long getVideoCachedBytes() {// get Video cached Bytes.
		if(null != mediaPlayer) {
			return mediaPlayer.getVideoCachedBytes();
		}
		return 0;
	}
	public Bitmap getShotBitmap() {
		// Needs a texture view, so it works only between playUrl and release.
		return textureView.getBitmap();
	}
}
