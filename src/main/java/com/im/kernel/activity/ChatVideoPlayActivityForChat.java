/*
 * Full-screen player for one chat video message. It reads the IMChat from the intent extra "chat"
 * and, when its dataname is empty or "fail", downloads the file first. It then resolves a local
 * path and reads the duration with a throwaway MediaPlayer. Work then moves to the main thread
 * through UIHandler message 1, which builds the thumbnail, options, controller and listeners, and
 * the first onPrepared posts message 337 to start playback. The size-change callback stores the
 * video's shape and its 4:3-or-16:9 choice in fields that the rotation handlers reuse to resize
 * the player and thumbnail.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.camera.tools.CameraTools;
import com.im.kernel.manager.image.ImageUtils;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.VideoChatDownloadManager;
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

import java.io.File;
import java.lang.ref.WeakReference;

public class ChatVideoPlayActivityForChat extends BaseActivity {

	/**
	 * Order matters here: the no-title feature requested in hideSystemUI is only accepted before
	 * setContentView, and initView must bind the views before initData touches iv_video_play_icon
	 * and pb_loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideSystemUI();
		setContentView(R.layout.zxchat_mm_video_play);

		mContext = this;
		handler = new UIHandler(this);

		initView();
		initData();
	}

	/**
	 * Only window flags change here, so it runs before any content view is set.
	 */
	private void hideSystemUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen alive, and drops
	 * messages once the activity is gone or finishing. It is created in onCreate, so handleMessage
	 * runs on the main thread whichever thread the download or preparation callbacks post from.
	 */
	private static class UIHandler extends Handler {
		WeakReference<ChatVideoPlayActivityForChat> reference;

		public UIHandler(ChatVideoPlayActivityForChat activity) {
			this.reference = new WeakReference<ChatVideoPlayActivityForChat>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatVideoPlayActivityForChat activity = reference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Message 1 is sent by initInfo only after videoFilePath and videoTime are set,
			// because fillData and the controller read both.
			if (msg.what == 1) {
				activity.iv_video_play_icon.setVisibility(View.GONE);
				activity.pb_loading.setVisibility(View.GONE);
				activity.fillData();
				activity.registerListener();
			} else if (msg.what == 337) {
				// Message 337 comes from the first onPrepared; clearing isFristplay keeps later
				// preparations from auto-starting playback again.
				activity.startPlayVedio();
				activity.isFristplay = false;
			}
		}
	}

	private void initData() {
		Intent intent = getIntent();
		currentChat = (IMChat) intent.getSerializableExtra("chat");
		returnChat = (IMChat) intent.getSerializableExtra("returnChat");

		// A missing or "fail" dataname means there is no local copy yet. The video is downloaded
		// into the cache video directory under a newly created file name, and initInfo then runs
		// with the returned path. A failed download shows a toast and closes the screen.
		if (IMStringUtils.isNullOrEmpty(currentChat.dataname) || currentChat.dataname.equals("fail")) {
			iv_video_play_icon.setVisibility(View.GONE);
			pb_loading.setVisibility(View.VISIBLE);
			final VideoChatDownloadManager downloadManager = new VideoChatDownloadManager(currentChat, new VideoChatDownloadManager.Callback() {
				@Override
				public void onSucceed(IMChat chat, String path) {
					// Storing the path on the chat lets the save action see the file as present
					// and skip a second download.
					currentChat.dataname = path;
					initInfo(path);
				}

				@Override
				public void onFailed(IMChat chat) {
					IMUtils.showToast(mContext, "下载失败");
					finish();
				}

			}, ChatFileCacheManager.getInstance().getVideoPath(), ChatFileCacheManager.getInstance().createVideoFile());
			downloadManager.start();

		} else {
			initInfo(currentChat.dataname);
		}
	}

	private void initInfo(String path) {
		try {
			ChatFileCacheManager instance = ChatFileCacheManager.getInstance();
			// A value containing a separator is used as it is; a bare name such as "a.mp4" becomes
			// getVideoPath() + "/a.mp4".
			if (path.contains(File.separator)) {
				videoFilePath = path;
			} else {
				videoFilePath = instance.getVideoPath() + File.separator + path;
			}

			// This player exists only to read the duration in milliseconds, and the finally block
			// releases it even when prepare throws. Any exception ends in the toast and finish
			// below, so message 1 is never sent.
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(videoFilePath);
				mp.prepare();
				videoTime = mp.getDuration();
			} finally {
				mp.release();
			}
			handler.sendEmptyMessage(1);

		} catch (Exception e) {
			IMUtils.showToast(mContext, "解析失败");
			finish();
		}
	}

	private void initView() {
		iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
		iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);// 设视频缩略图
		imag_finish = (ImageView) findViewById(R.id.imag_finish);// 关闭页面确定点击事件
		pb_loading = (IMProgressBar) findViewById(R.id.pb_loading);
		vv_video_play = (PLVideoTextureView) findViewById(R.id.vv_video_play);
		root = findViewById(R.id.root);
	}

	// 填充数据
	private void fillData() {
		String text = "";
		StringBuilder stringBuilder = new StringBuilder(text);
		if (stringBuilder.length() > 0) {
			SpannableString spannableString = new SpannableString(stringBuilder);
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.zxchat_transparent));

			spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// A MINI_KIND frame from the resolved file covers the player area until playback shows
		// frames.
		videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
		iv_video_play_thumbnail.setVisibility(View.VISIBLE);
		imag_finish.setVisibility(View.VISIBLE);
		// This must run before the player reports a size, since onVideoSizeChanged reads
		// isrotation.
		isRotation();

		// Options and the controller are set up before setVideoPath below hands the file to the
		// player.
		setVideoOpsitions();
		initMediaController();
		// This is the initial mode; onVideoSizeChanged replaces it once the real dimensions are
		// known.
		vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
		vv_video_play.setMediaController(controller);
		vv_video_play.setVideoPath(videoFilePath);
	}

	/**
	 * The controller's close, long-press and external play events are wired to this activity. It
	 * is anchored to the root view and shows 0 against the total videoTime from initInfo.
	 */
	private void initMediaController() {
		controller = new IMMediaController(this);

		controller.setmCloseListener(new IMMediaController.OnCloseListener() {
			@Override
			public void onFinish() {
				finish();

			}
		});

		controller.setmLongClick(new IMMediaController.OnLongClickListener() {
			@Override
			public void onLongClick() {
				showPopupWindowForOpPic();
			}
		});

		controller.setOnPlayIconFromOutListener(new IMMediaController.OnPlayIconFromOutListener() {

			@Override
			public void onClickPlay() {
				// Playback starts only while the overlay play icon is still showing and nothing
				// plays, so a tap during playback does not restart it. The overlays are hidden
				// first, as in the icon's own click handler.
				if (iv_video_play_icon.getVisibility() == View.VISIBLE && !vv_video_play.isPlaying()) {
					iv_video_play_icon.setVisibility(View.GONE);
					iv_video_play_thumbnail.setVisibility(View.GONE);
					imag_finish.setVisibility(View.GONE);
					startPlayVedio();
				}
			}
		});
		controller.setAnchorView(root);
		controller.setTextTime(0, videoTime);
	}

	/**
	 * Sets isrotation when the stored frame is wider than tall and the rotation tag is exactly
	 * "90". For example, width 1280, height 720 and rotation "90" give true, while rotation "0"
	 * leaves it false. Values are parsed as doubles and truncated, and a missing value stays 0.
	 * The flag is only ever set to true here, never reset.
	 */
	private void isRotation() {
		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
		metadataRetriever.setDataSource(videoFilePath);

		String videoHeightString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String videoWidthString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String degressstring = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try {
			// The values are already extracted, so a failure while releasing is ignored.
			metadataRetriever.release();
		} catch (Exception e) {
		}
		int width = 0;
		int height = 0;
		if (!(IMStringUtils.isNullOrEmpty(videoWidthString))) {
			width = (int) Double.parseDouble(videoWidthString);
		}
		if (!(IMStringUtils.isNullOrEmpty(videoHeightString))) {
			height = (int) Double.parseDouble(videoHeightString);
		}
		if (width > height && ("90").equals(degressstring))
			isrotation = true;
	}

	/***
	 * start play vedio method
	 * */
	public void startPlayVedio() {
		// Called from the play icon, from the controller's external play hook and from message
		// 337.
		vv_video_play.start();
	}

	private void setVideoOpsitions() {
		// All options go into one AVOptions that is applied in a single setAVOptions call at the
		// end; fillData calls this before setVideoPath.
		AVOptions options = new AVOptions();
		// 解码方式:
		// codec=MediaPlayer.AVOptions.CODEC_MEDIA_CODEC_AUTO, 硬解优先，失败后自动切换到软解
		// codec=MediaPlayer.AVOptions.CODEC_MEDIA_CODEC_SW_DECODE, 软解
		// codec=MediaPlayer.AVOptions.CODEC_MEDIA_CODEC_HW_DECODE, 硬解
		String DEFAULT_DNS = "127.0.0.1";
		options.setString("dns-server", DEFAULT_DNS);
		options.setInteger("mediacodec", 2);
		// 指定 MediaPlayer 是否是为直播设计
		options.setInteger("live-streaming", 1);
		// 快开模式, 启用后会加快该播放器实例再次打开相同协议的视频流的速度
		options.setInteger("fast-open", 1);
		// 打开失败时的重试次数
		options.setInteger("open-retry-times", 5);
		// 日志级别设置
		options.setInteger("log-level", 2);
		// 超时时间
		options.setInteger("timeout", 10000);
		// 设置缓存区间时长
		options.setInteger("cache-buffer-duration", 1000);
		// 设置缓存区最大时长
		options.setInteger("max-cache-buffer-duration", 4000);
		// 点播优化开关
		options.setInteger("live-streaming", 0);
		// 精准 Seek，只对点播有效
		options.setInteger("accurate-seek", 1);
		// DRM
		String DRMkey = "DRM_KEY_PLACEHOLDER";
		options.setString("comp-key", DRMkey);

		// 回调视频帧数据
		options.setInteger("video-data-callback", 1);
		options.setInteger("video-data-callback", 1);
		vv_video_play.setAVOptions(options);
	}

	/**
	 * Runs once from message 1, after setVideoPath, so every view and player listener is attached
	 * only after the file has proven readable.
	 */
	private void registerListener() {
		iv_video_play_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Icon, thumbnail and close button are hidden before starting so they do not cover
				// the video.
				iv_video_play_icon.setVisibility(View.GONE);
				iv_video_play_thumbnail.setVisibility(View.GONE);
				imag_finish.setVisibility(View.GONE);
				startPlayVedio(); // 开始播放视频文件
			}
		});

		imag_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_video_play_thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopupWindowForOpPic();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		vv_video_play.setOnPreparedListener(new PLOnPreparedListener() {
			@Override
			public void onPrepared(int prepared) {
				// Only the first preparation auto-starts. The start goes through the handler as
				// message 337, which also clears the flag.
				if (isFristplay) {
					handler.sendEmptyMessage(337);
				}

			}
		});

		vv_video_play.setOnInfoListener(new PLOnInfoListener() {
			@Override
			public void onInfo(int what, int extra) {
				// A 90 reported with info code 10001 is remembered so onVideoSizeChanged swaps
				// width and height; other values leave mAngle unchanged.
				if (what == 10001 && extra == 90) {
					mAngle = extra;
				}
				if (what == 3) {
					iv_video_play_thumbnail.setVisibility(View.GONE);
					imag_finish.setVisibility(View.GONE);
					iv_video_play_icon.setVisibility(View.GONE);
				} else if (what == 30008) {
					iv_video_play_icon.setVisibility(View.VISIBLE);
				} else if (what == 10004 || what == 10005
						|| what == 20001 || what == 20002
						|| what == 20003 || what == 20004) {
					if (iv_video_play_icon.getVisibility() == View.VISIBLE) {
						iv_video_play_icon.setVisibility(View.GONE);
					}
				}
			}
		});

		vv_video_play.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(int size0, int size1) {
				// Width and height are swapped when either the player or the file metadata
				// reported a 90-degree turn. A 1280x720 stream becomes 720x1280 and then takes the
				// portrait branch below.
				if (mAngle == 90 || isrotation) {
					vv_video_play.setDisplayOrientation(270);
					int m = size0;
					size0 = size1;
					size1 = m;
				}
				// The shape is picked by keeping the larger distance. 1280x720 gives a ratio of
				// 1.778 with distances 0.444 and 0, so max equals the 4:3 distance and 16:9 is
				// chosen; 640x480 gives 0 and 0.444, so 4:3 is chosen. max is always one of the
				// two values exactly, so the == tests compare exact copies.
				double ratio = size0 * 1.0 / size1;
				ratioDiffFourThirds = Math.abs(ratio - 4.0 / 3.0);

				max = Math.max(ratioDiffFourThirds, Math.abs(ratio - 16.0 / 9.0));
				// Taller-than-wide video is marked 0 and fits the parent; anything else is marked
				// 1. For 1, the thumbnail gets full width and a matching height: a 1080-pixel-wide
				// window gives 1080*9/16 = 607 in integer division, or 810 for 4:3. Without
				// display metrics only the width changes.
				if (size1 > size0) {
					screenOrientation_int = 0;
					vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);// 适应父布局
				} else {
					screenOrientation_int = 1;
					FrameLayout.LayoutParams mFrameLayoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
					if (max == ratioDiffFourThirds) {
						vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_16_9);// 16:9
						mFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						DisplayMetrics outMetrics2 = ImageUtils.getWindowparameter(mContext);
						if (outMetrics2 != null) {
							mFrameLayoutParams.height = outMetrics2.widthPixels * 9 / 16;
						}
						iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
					} else {
						vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_4_3);// 4:3
						mFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						DisplayMetrics outMetrics2 = ImageUtils.getWindowparameter(mContext);
						if (outMetrics2 != null) {
							mFrameLayoutParams.height = outMetrics2.widthPixels * 3 / 4;
						}
						iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
					}
				}
			}
		});

		vv_video_play.setOnCompletionListener(new PLOnCompletionListener() {
			@Override
			public void onCompletion() {
				// Restores the pre-play overlay, rewinds and resets the controller progress so the
				// play icon starts the video again from 0.
				iv_video_play_icon.setVisibility(View.VISIBLE);
				iv_video_play_thumbnail.setVisibility(View.VISIBLE);
				imag_finish.setVisibility(View.VISIBLE);
				vv_video_play.seekTo(0);
				controller.initProgress();
			}
		});

		vv_video_play.setOnErrorListener(new PLOnErrorListener() {
			@Override
			public boolean onError(int errorcode) {
				// Each listed code shows a toast; only -4 returns true, and every other code
				// returns false to the player.
				switch (errorcode) {
				case -1:
					CameraTools.toast(mContext, "视频未知错误");
					break;
				case -2:
					CameraTools.toast(mContext, "播放器未打开");
					break;
				case -4:
					CameraTools.toast(mContext, "拖动失败");
					return true;
				case -5:
					CameraTools.toast(mContext, "视频加载失败");
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses without releasing; onDestroy performs the final stopPlayback.
		vv_video_play.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vv_video_play.stopPlayback();
	}

	/**
	 * After the screen turns, this reapplies the display mode chosen in onVideoSizeChanged. In
	 * landscape, mode 0 fits the parent and mode 1 keeps its 16:9 or 4:3 choice. In portrait only
	 * mode 0 is handled here, because setImageThumbnailLayoutParams resets the ratio for mode 1
	 * together with the thumbnail size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int ori = newConfig.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenOrientation_int == 0) {
				vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);// 适应父布局
			} else if (screenOrientation_int == 1) {
				if (max == ratioDiffFourThirds) {
					vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_16_9);// 16:9
				} else {
					vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_4_3);// 4:3
				}
			}
		} else {
			if (screenOrientation_int == 0) {
				vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);// 适应父布局
			}
		}
		setImageThumbnailLayoutParams(ori);
	}

	/**
	 * 设置缩略图大小
	 */
	private void setImageThumbnailLayoutParams(int ori) {
		// FIT_XY is the default for every branch; only a landscape screen with portrait video
		// switches to FIT_CENTER.
		iv_video_play_thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams mFrameLayoutParams = null;

		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenOrientation_int == 0) {
				mFrameLayoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
				mFrameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				iv_video_play_thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
			} else if (screenOrientation_int == 1) {
				mFrameLayoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
				mFrameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
			}
		} else {
			if (screenOrientation_int == 0) {
				mFrameLayoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
				// With a portrait screen and portrait video, the thumbnail copies the texture
				// view's current layout size so it matches the player area.
				mFrameLayoutParams.width = vv_video_play.getTextureView().getLayoutParams().width;
				mFrameLayoutParams.height = vv_video_play.getTextureView().getLayoutParams().height;
				iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
			} else if (screenOrientation_int == 1) {
				mFrameLayoutParams = (FrameLayout.LayoutParams) iv_video_play_thumbnail.getLayoutParams();
				// Same sizing as onVideoSizeChanged: full width, with height width*9/16 or
				// width*3/4.
				if (max == ratioDiffFourThirds) {
					vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_16_9);// 16:9
					mFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					DisplayMetrics outMetrics = ImageUtils.getWindowparameter(mContext);
					if (outMetrics != null) {
						mFrameLayoutParams.height = outMetrics.widthPixels * 9 / 16;
					}
					iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
				} else {
					vv_video_play.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_4_3);// 4:3
					mFrameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					DisplayMetrics outMetrics = ImageUtils.getWindowparameter(mContext);
					if (outMetrics != null) {
						mFrameLayoutParams.height = outMetrics.widthPixels * 3 / 4;
					}
					iv_video_play_thumbnail.setLayoutParams(mFrameLayoutParams);
				}
			}
		}
		iv_video_play_thumbnail.invalidate();// 通知界面重绘
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A forward started from the popup that reports transmitSucceed closes the player; a
		// cancelled forward, or one returning no data, leaves it open.
		if (requestCode == REQUEST_TRANSMIT && data != null) {
			boolean result = data.getBooleanExtra("transmitSucceed", false);
			if (result) {
				finish();
			}
		}
	}

	/**
	 * Request code that ties the forward screen's result to onActivityResult.
	 */
	private static final int REQUEST_TRANSMIT = 11001;

	Dialog progressDialog;

	public void showProgress(String msg) {
		progressDialog = IMUtils.showProcessDialog(this, msg);
	}

	public void cancelProgress() {
		// The field is cleared after cancelling, so repeated calls, or a call with no dialog, do
		// nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	private void saveVideo(IMChat chat) {
		// The file is not copied; the media scanner indexes it as video where chat.dataname
		// points, and the toast appears when the scan completes.
		MediaScannerConnection.scanFile(this, new String[] { chat.dataname }, new String[] { "video/*" },

				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						IMUtils.showToast(ChatVideoPlayActivityForChat.this, "保存成功");
					}
				});
	}

	private PopupWindow opPicPopupWindow;

	/** 显示图像操作弹出框 **/
	private void showPopupWindowForOpPic() {
		// Each long press inflates a new popup and overwrites opPicPopupWindow. The window is
		// dimmed to alpha 0.7 while it shows, and the dismiss listener restores 1.0.
		View popupView = LayoutInflater.from(this).inflate(R.layout.im_pop_pic_operation, null);
		if (popupView == null) {
			return;
		}
		opPicPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		opPicPopupWindow.setTouchable(true);
		opPicPopupWindow.setOutsideTouchable(true);
		opPicPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes every touch on to the popup's normal handling, including
				// outside-touch dismissal.
				return false;
			}
		});
		opPicPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, IMUtils.dip2px(this, 15));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		TextView tvSave = (TextView) popupView.findViewById(R.id.tv_pop_pic_op_save);
		tvSave.setClickable(true);
		TextView tvForward = (TextView) popupView.findViewById(R.id.tv_pop_pic_op_forward);
		tvForward.setClickable(true);
		// Forwarding is hidden whenever business chat support is on.
		if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat()) {
			tvForward.setVisibility(View.GONE);
		} else {
			tvForward.setVisibility(View.VISIBLE);
		}
		TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_pop_pic_op_cancel);
		tvCancel.setClickable(true);

		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same no-local-file test as initData; in that case the video is fetched
				// again from the message text before scanning.
				if (IMStringUtils.isNullOrEmpty(currentChat.dataname) || currentChat.dataname.equals("fail")) {
					iv_video_play_icon.setVisibility(View.GONE);
					pb_loading.setVisibility(View.VISIBLE);
					if (!IMStringUtils.isNullOrEmpty(currentChat.message)) {
						showProgress("正在下载");
						FileBackDataI callBack = new FileBackDataI() {

							@Override
							public void onPostBack(String data, boolean isComplete) {
								cancelProgress();
								if (isComplete) {
									currentChat.dataname = data;
									MessageDbManager messageDbManager = new MessageDbManager(mContext);
									// Persists the new local path under the message key, so the
									// stored message record points at the downloaded file.
									messageDbManager.updateColum(currentChat.messagekey, "dataname", currentChat.dataname);
									saveVideo(currentChat);
								} else {
									IMUtils.showToast(mContext, "下载失败");
								}
							}
						};
						String path = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
						// The download source is the part of message before the first ";" when
						// that separator appears after index 0, so "abc;def" downloads "abc". With
						// no ";" or a leading one, the whole text is used.
						int index = currentChat.message.indexOf(";");
						if (index > 0) {
							FilePostDown pictureFile = new FilePostDown(callBack);
							pictureFile.execute(new String[] { currentChat.message.substring(0, index), path });
						} else {
							FilePostDown pictureFile = new FilePostDown(callBack);
							pictureFile.execute(new String[] { currentChat.message, path });
						}
					} else {
						IMUtils.showToast(mContext, "下载失败");
					}
				} else {
					saveVideo(currentChat);
				}

				// The popup closes right away; the download and scan finish later through their
				// callbacks.
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}
		});

		tvForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
				// Forwards the current chat, plus returnChat when present, and waits for the
				// result under REQUEST_TRANSMIT.
				Intent intent = new Intent(ChatVideoPlayActivityForChat.this, IMTransmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("chat", currentChat);
				if (returnChat != null) {
					bundle.putSerializable("returnChat", returnChat);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_TRANSMIT);
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (opPicPopupWindow.isShowing()) {
					opPicPopupWindow.dismiss();
				}
			}
		});

		opPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private View root;
	private ImageView imag_finish; // 关闭按钮
	private ImageView iv_video_play_thumbnail; // 视频缩略图
	private PLVideoTextureView vv_video_play; // 播放视频的videoview
	private ImageView iv_video_play_icon; // 播放视频的图标
	private IMMediaController controller; // 视频播放器控制条
	private Bitmap videoThumbnail;
	private IMProgressBar pb_loading;
	private Context mContext;
	private UIHandler handler;
	/**
	 * Duration in milliseconds from initInfo, read when the controller is built.
	 */
	private Integer videoTime;
	/**
	 * True until the first prepared event starts playback through message 337.
	 */
	private boolean isFristplay = true;
	private String videoFilePath;
	/**
	 * Distance of the video's width-to-height ratio from 4:3.
	 */
	private double ratioDiffFourThirds;
	/**
	 * The larger of the 4:3 and 16:9 distances; when it equals ratioDiffFourThirds, 16:9 is the
	 * closer shape.
	 */
	private double max;
	/**
	 * 0 for video taller than wide, 1 otherwise; set on size change and reused on rotation.
	 */
	private int screenOrientation_int = 0;
	private boolean isrotation = false;
	/**
	 * Holds 90 once the player reports 90 with info code 10001, else 0.
	 */
	private int mAngle = 0;

	/**
	 * Chat being played; dataname is a local file name or path, and is empty or "fail" until
	 * downloaded.
	 */
	private IMChat currentChat;
	/**
	 * Optional chat, passed on unchanged to the forward screen.
	 */
	private IMChat returnChat;
}
