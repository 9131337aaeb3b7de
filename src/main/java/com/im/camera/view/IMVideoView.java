/*
 * Plays a local file or an http/https video in a frame that stacks a texture video view, a
 * thumbnail image, a play icon, a loading spinner and a custom media controller. setVideoFilePath
 * records the path and checks rotation metadata for local files. On a worker thread it then either
 * builds a local thumbnail or asks the main-thread handler to load the network thumbnail whose
 * address comes from setThumbnailsUrl. Tapping the play icon runs startPlayVideos, and the player
 * callbacks implemented here then switch the overlay, spinner, display orientation and aspect
 * ratio. The host receives close and long-press events through OnExternalInterface.
 */
package com.im.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.im.camera.tools.CameraTools;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.widget.IMMediaController;
import com.im.kernel.widget.IMProgressBar;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.zalnelia.app.R;

import java.io.IOException;

import static com.im.core.utils.IMStringUtils.isNullOrEmpty;

/**
 * 视频播放控件
 */

public class IMVideoView extends FrameLayout implements View.OnClickListener,PLOnCompletionListener,PLOnErrorListener,PLOnInfoListener, PLOnPreparedListener, PLOnVideoSizeChangedListener {

    private PLVideoTextureView vv_video_play;
    private ImageView iv_video_play_thumbnail, iv_video_play_icon;
    private Bitmap videoThumbnail;
    /**
     * Set by setVideoFilePath when the path starts with http: or https:. When true, local-only
     * work is skipped: rotation probing, thumbnail extraction and the orientation swap in
     * onVideoSizeChanged.
     */
    private boolean isHttpFrom = false;
	//为http封面地址
	private String ThumbnailUrl = "";
    //下面两个变量用于计算比例
    private double aspectDeltaFrom4by3;
    private double max;
    //info回调中得到的视频旋转角度，在onVideoSizeChanged回调中用于设置播放角度
    private int mAngle;
    private IMProgressBar pb_loading;
    private IMMediaController controller;
    private OnExternalInterface mOnExternalInterface;
	/**
	 * Shared player options. setVideoOpsitions fills them once in the constructor, and
	 * startPlayVideos changes the mediacodec entry on each play and applies them again.
	 */
	private AVOptions options = new AVOptions();
    /**
     * Bound to the main looper so views are only touched on the UI thread. Message 1 comes from
     * setVideoFilePath after a local thumbnail is built, message 3 from it for network paths, and
     * message 2 from stopPlay.
     */
    private Handler handler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==1){
				setThumbnailsToImageView(IMVideoView.this.videoThumbnail);
			}else if(msg.what==2){
				// Delayed pause from stopPlay brings back the thumbnail and play icon before
				// pausing, so the paused frame is covered.
				iv_video_play_thumbnail.setVisibility(View.VISIBLE);
				iv_video_play_icon.setVisibility(View.VISIBLE);
				vv_video_play.pause();
			}else if(msg.what==3){
				//加载网络缩略图
				Glide.with(mContext).asBitmap().load(ThumbnailUrl)
						.placeholder(R.drawable.zxchat_newicon_loadvideo).dontTransform().listener(new RequestListener<Bitmap>() {
					// Both callbacks return false, which leaves Glide to put the placeholder,
					// error image or loaded bitmap on the target as usual.
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}
				}).skipMemoryCache(true).error(R.drawable.zxchat_newicon_loadvideo).into(iv_video_play_thumbnail);
			}
			return false;
		}
	});


	/**
     * 外部接口 点击回调
     */
    public interface OnExternalInterface {
        /**
         * Called when the thumbnail is tapped or the controller's close fires; in both cases
         * playback stops afterwards if it was running.
         */
        void Onfinish();

        /**
         * Called on a long press of either the thumbnail or the controller.
         */
        void OnShowPop();
    }

    /**
     * Starts as an empty string so the equals check in setVideoFilePath works before any path is
     * set, and any non-empty first path counts as new.
     */
    private String videoFilePath = "";
    private Context mContext;
    /**
     * Set to true only by isRotation for a local video tagged with rotation 90 under its size
     * test; onVideoSizeChanged then swaps the dimensions.
     */
    private boolean isrotation = false;

    public IMVideoView(Context context) {
        this(context, null);
    }

    public void setmOnExternalInterface(OnExternalInterface mOnExternalInterface) {
        this.mOnExternalInterface = mOnExternalInterface;
    }

    public void setControllerGone() {
        if (controller != null)
            controller.setVisibility(View.GONE);
    }

    public IMVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first because the option, listener and controller setup that follow all
     * use the views it looks up.
     */
    public IMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        setVideoOpsitions();
        VVregisterListener();
        initMediaController();
    }


    /**
     * For a path equal to the current one nothing is reloaded; only the thumbnail is hidden if
     * playback is running.
     */
    public void setVideoFilePath(final String videoFilePath) {
        if (!this.videoFilePath.equals(videoFilePath)) {// 当视频地址不同时，才需要重新设置
            this.videoFilePath = videoFilePath;
            isHttpFrom = !isNullOrEmpty(videoFilePath) && (videoFilePath.startsWith("http:") || videoFilePath.startsWith("https:"));
            isRotation();
            // videoThumbnail is cleared for each new path, so a local thumbnail is made per new path.
            // Network sources leave it null and reload on each new path.
            videoThumbnail = null;
            if (videoThumbnail == null) {// 还没有缩略图时才生成
                // Thumbnail extraction reads the file, so it runs on a new thread and hands the
                // bitmap to the main-thread handler with message 1; network paths only post
                // message 3.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHttpFrom) {
                            videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                            handler.sendEmptyMessage(1);
                        } else {
						handler.sendEmptyMessage(3);
                        }
                    }
                }).start();
            }
        } else {
			//正在播放时不显示缩略图
            if (this.vv_video_play.isPlaying()) {
				iv_video_play_thumbnail.setVisibility(View.GONE);
			}
        }
    }


    private void setData() {
        isRotation();
        VVregisterListener();
        initMediaController();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Picks the mediacodec option from the file suffix: paths ending in .mpg4 get 0 and all others
     * get 2. The options are applied again before the path is set, so this call's choice goes with
     * the new source.
     */
    public void startPlayVideos() {
    	if(!isNullOrEmpty(videoFilePath)&&videoFilePath.endsWith(".mpg4")){
    		options.setInteger("mediacodec", 0);
    	}else{
    		options.setInteger("mediacodec", 2);
    	}
        vv_video_play.setAVOptions(options);
        vv_video_play.setVisibility(View.VISIBLE);
        vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        vv_video_play.setVideoPath(videoFilePath);
        vv_video_play.start();
        // Seeking to 0 after start makes a replay begin at the start, since onCompletion leaves
        // the view on the finished stream.
        vv_video_play.seekTo(0);

    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.im_video_view_item, this);
        vv_video_play = view.findViewById(R.id.vv_video_play);
        pb_loading = view.findViewById(R.id.pb_loading);
        iv_video_play_thumbnail = view.findViewById(R.id.iv_video_play_thumbnail);
        iv_video_play_icon = view.findViewById(R.id.iv_video_play_icon);
        controller = view.findViewById(R.id.IM_contorller);
        // The video view and controller are registered with each other in both directions.
        vv_video_play.setMediaController(controller);
        controller.setMediaPlayer(vv_video_play);
        controller.setVisibility(GONE);
        iv_video_play_icon.setOnClickListener(this);
        // A long press on the thumbnail asks for the popup, while a tap closes through Onfinish;
        // only the play icon starts playback.
        iv_video_play_thumbnail.setOnLongClickListener(onLongClickListener);
        iv_video_play_thumbnail.setOnClickListener(this);

    }

    View.OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.iv_video_play_thumbnail) {
                if (mOnExternalInterface != null) {
                    mOnExternalInterface.OnShowPop();
                }
            }
            // Returning true consumes the long press, so the thumbnail's click listener does not
            // also fire Onfinish.
            return true;
        }
    };

    /**
     * Routes all five player callbacks to this view; the constructor calls it once, after the
     * options are set.
     */
    private void VVregisterListener() {
        vv_video_play.setOnPreparedListener(this);
        vv_video_play.setOnVideoSizeChangedListener(this);
        vv_video_play.setOnInfoListener(this);
        //播放完成
        vv_video_play.setOnCompletionListener(this);
        //错误监听
        vv_video_play.setOnErrorListener(this);
    }

    //初始化自定义的控制器
    private void initMediaController() {
        // Close from the controller stops playback only when a host listener is set; without one
        // the button has no effect.
        controller.setmCloseListener(new IMMediaController.OnCloseListener() {
            @Override
            public void onFinish() {
                if (mOnExternalInterface != null) {
                    mOnExternalInterface.Onfinish();
                    if (vv_video_play.isPlaying()) {
                        vv_video_play.pause();
                        vv_video_play.stopPlayback();
                    }
                }
            }
        });
        controller.setmLongClick(new IMMediaController.OnLongClickListener() {
            @Override
            public void onLongClick() {
                if (mOnExternalInterface != null)
                    mOnExternalInterface.OnShowPop();
            }
        });
        // The spinner is shown only for paths starting with http: or https:.
        controller.setOnPlayIconFromOutListener(new IMMediaController.OnPlayIconFromOutListener() {
            @Override
            public void onClickPlay() {
                // Acts only while the overlay icon is still up and nothing is playing, which is
                // the case when the controller's own play button starts the video instead of the
                // icon.
                if (iv_video_play_icon.getVisibility() == View.VISIBLE && !vv_video_play.isPlaying()) {
                    iv_video_play_icon.setVisibility(GONE);
                    iv_video_play_thumbnail.setVisibility(GONE);
                    if (!isNullOrEmpty(videoFilePath)) {
                        if (videoFilePath.startsWith("http:") || videoFilePath.startsWith("https:")) {
                            pb_loading.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Opens a separate MediaPlayer on the current path only to read its duration, releases it,
        // and shows 0 against that duration in the controller. A prepare failure is only logged.
        controller.setAnchorView(vv_video_play);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoFilePath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        controller.setTextTime(0,duration);
    }
    // 判断视频是否需要旋转
    private void isRotation() {
        // Local paths only. Resets isrotation, then reads the size and rotation metadata; a path
        // the retriever cannot open leaves isrotation false.
        if (!isHttpFrom) {
            isrotation = false;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
            	retriever.setDataSource(videoFilePath);
			} catch (Exception e) {
				e.printStackTrace();
				releaseRetriever(retriever);
				return;
			}
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int videoHeight = 0;
            int videoWidth = 0;
            // The width string goes into videoHeight and the height string into videoWidth, so the
            // test below passes when the stored frame is wider than tall. For example, a 1920x1080
            // file tagged 90 gives 1920 > 1080 and sets isrotation. Parsing through double also
            // accepts decimal strings and truncates them.
            videoHeight = !isNullOrEmpty(width) ? (int) Double.parseDouble(width) : 0;
            videoWidth = !isNullOrEmpty(height) ? (int) Double.parseDouble(height) : 0;
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            releaseRetriever(retriever);
            // isrotation is set to true only here, after being cleared above.
            if (videoHeight > videoWidth) {
                if ("90".equals(rotation)) {
                    isrotation = true;
                }
            }
        }
    }

    private void releaseRetriever(MediaMetadataRetriever retriever) {
        // Release errors are logged and swallowed so the caller can carry on.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared options and applies them to the view at construction; of these keys,
     * startPlayVideos later changes only mediacodec.
     */
    private void setVideoOpsitions() {
    	//dns
        options.setString("dns-server", "127.0.0.1");
        //解码
        options.setInteger("mediacodec", 2);
        options.setInteger("live-streaming", 1);
        //快开
        options.setInteger("fast-open", 1);
        //超时重试
    	options.setInteger("open-retry-times",5);
    	options.setInteger("log-level", 2);
    	options.setInteger("timeout", 10000);
    	options.setInteger("cache-buffer-duration", 1000);
    	options.setInteger("max-cache-buffer-duration", 4000);
    	options.setInteger("live-streaming", 0);
    	options.setInteger("accurate-seek",1);
    	
    	options.setString("comp-key", "YOUR_COMP_KEY");
    	//数据回调
    	options.setInteger("video-data-callback", 1);
    	options.setInteger("video-data-callback", 1);
        vv_video_play.setAVOptions(options);

    }

    @Override
    public void onCompletion() {
        //播放完成后
        iv_video_play_thumbnail.setVisibility(View.VISIBLE);
        iv_video_play_icon.setVisibility(View.VISIBLE);
        vv_video_play.setVisibility(INVISIBLE);
        vv_video_play.seekTo(0);
		controller.initProgress();
    }

    @Override
    public boolean onError(int error) {
        // Only ERROR_CODE_SEEK_FAILED returns true. The other listed codes and any unlisted code
        // return false after at most one toast.
        switch (error) {
            case PLOnErrorListener.ERROR_CODE_UNKNOWN:
                CameraTools.toast(mContext, "视频未知错误");
                break;
            case PLOnErrorListener.ERROR_CODE_PLAYER_NOT_OPENED:
                CameraTools.toast(mContext, "播放器未打开");
                break;
            case PLOnErrorListener.ERROR_CODE_SEEK_FAILED:
                CameraTools.toast(mContext, "拖动失败");
                return true;
            case PLOnErrorListener.ERROR_CODE_IO_ERROR:
                CameraTools.toast(mContext, "视频加载失败");
                break;
        }
        return false;
    }

    @Override
    public void onInfo(int what,int extra) {
    	// Hides the spinner once connected. For what 10001 with extra 90, the angle is saved for
    	// onVideoSizeChanged; network streams are turned to 270 here because onVideoSizeChanged
    	// rotates only local files.
    	if (what==PLOnInfoListener.MEDIA_INFO_CONNECTED) {
    		pb_loading.setVisibility(View.GONE);
		}
		if (what == 10001&&extra==90) {
			mAngle = extra;
			if(isHttpFrom){
				vv_video_play.setDisplayOrientation(270);
			}
        }
        // what 3 hides the whole overlay, 30008 brings back only the play icon, and the other
        // listed codes hide the icon if it is showing.
        if (what == 3) {
            iv_video_play_thumbnail.setVisibility(View.GONE);
            iv_video_play_icon.setVisibility(View.GONE);
        } else if (what == 30008) {
            iv_video_play_icon.setVisibility(View.VISIBLE);
        }else if(what == 10004||what == 10005||what == 20001||what == 20002
                ||what == 20003||what == 20004){
            if (iv_video_play_icon.getVisibility()==View.VISIBLE) {
                iv_video_play_icon.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onPrepared(int preparedTime) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        int videoHeight = 0, videoWidth = 0;
            videoHeight = height;
            videoWidth = width;
        // For local files tagged 90 by either onInfo or isRotation, the display is turned to 270
        // and width and height are swapped before the ratio is taken.
        if (mAngle == 90 ||isrotation) {
        	if(!isHttpFrom){
        		vv_video_play.setDisplayOrientation(270);
        		videoHeight = width;
        		videoWidth = height;
        	}
        }
        //计算宽高比率
        double ratio = (1.0) * videoWidth / videoHeight;
        aspectDeltaFrom4by3 = ratio - (4.0) / 3.0;
        max = Math.max(aspectDeltaFrom4by3, ratio - (16.0) / 9.0);
        // Portrait, after any swap, uses ASPECT_RATIO_FIT_PARENT, the same mode startPlayVideos sets.
        if (videoHeight > videoWidth) {//竖屏视频
            vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        } else {//横屏视频
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
            if (max == aspectDeltaFrom4by3) {//根据横屏视频的比例设置显示比例
                vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_16_9);
            } else {
                vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_4_3);
            }
        }
    }
    public void setThumbnailsToImageView(Bitmap bitmap) {
        // Called on the main thread by message 1 with the bitmap built in setVideoFilePath; a null
        // bitmap clears the image.
        iv_video_play_thumbnail.setImageBitmap(bitmap);
    }

	/**
	 * 根据视频宽高设置缩略图大小
	 */
	private void ImageViewParams() {
		if(isHttpFrom)return;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoFilePath);
		String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		int videoHeight = 0;
		int videoWidth = 0;
		videoHeight = !isNullOrEmpty(width) ? (int) Double.parseDouble(width) : 0;
		videoWidth = !isNullOrEmpty(height) ? (int) Double.parseDouble(height) : 0;
		// After this swap the names match the metadata again. For example, a 1920x1080 file tagged
		// 90 gives videoHeight 1080 and videoWidth 1920 and takes the full-size branch, while the
		// same file untagged gives 1920 > 1080 and takes the band branch.
		if ("90".equals(rotation)) {
			int a = videoHeight;
			int b = videoWidth;
			videoHeight = b;
			videoWidth = a;
		}
		if (videoHeight > videoWidth) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			DisplayMetrics windowSize = ImageUtils.getWindowparameter(mContext);
			if (windowSize != null) {
				// On a 1080 px wide window the band is 1080*9/16 = 607 px tall; if the window size
				// is unknown, the height keeps its previous value.
				layoutParams.height = windowSize.widthPixels * 9 / 16;
			}
			iv_video_play_thumbnail.setLayoutParams(layoutParams);
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			iv_video_play_thumbnail.setLayoutParams(layoutParams);
		}
	}

    @Override
    public void onClick(View v) {
        // A thumbnail tap mirrors the controller close: the host is notified first, and playback
        // is stopped only if it is running.
        int id = v.getId();
        if (id == R.id.iv_video_play_icon) {
            //点击播放图标
            if (!isNullOrEmpty(videoFilePath)) {
                if (videoFilePath.startsWith("http:") || videoFilePath.startsWith("https:")) {
                    pb_loading.setVisibility(View.VISIBLE);
                }
            }
            // Playback starts before the overlay is hidden. The spinner is shown only for paths
            // starting with http: or https:.
            startPlayVideos();
            iv_video_play_icon.setVisibility(View.GONE);
            iv_video_play_thumbnail.setVisibility(View.GONE);
            controller.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_video_play_thumbnail) {
            if (mOnExternalInterface != null) {
                mOnExternalInterface.Onfinish();
                if (vv_video_play.isPlaying()) {
                    vv_video_play.pause();
                    vv_video_play.stopPlayback();
                }
            }
        }
    }

    /**
     * 正在播放时延迟暂停播放
     */
    public void stopPlay() {
        // isPlaying is checked now, but the pause lands 100 ms later through message 2, and it
        // still runs even if playback stopped in between.
        if (vv_video_play.isPlaying()){
            handler.sendEmptyMessageDelayed(2,100);
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Puts the views back to the pre-play layout without touching the player; it does not stop
        // or rewind playback.
        iv_video_play_icon.setVisibility(View.VISIBLE);
        vv_video_play.setVisibility(View.INVISIBLE);
        iv_video_play_thumbnail.setVisibility(View.VISIBLE);
        controller.setVisibility(GONE);
        pb_loading.setVisibility(GONE);
    }

	/**
	 * 设置网络图片缩略图地址
	 * @param thumbnails
	 */
	public void setThumbnailsUrl(String thumbnails) {
		// The argument is a JSON message body, not an address; its thumbnail field becomes
		// ThumbnailUrl. Empty input or a parse failure keeps the previous address.
		try {
			if(!isNullOrEmpty(thumbnails)){
                VideoMsgContent msgContent =JSON.parseObject(thumbnails, VideoMsgContent.class);
                this.ThumbnailUrl = msgContent.thumbnail;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
