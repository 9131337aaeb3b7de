/*
 * Wraps a FangVideoPlayer with a play/pause button, seek bar, remaining-time label, full-screen
 * toggle, state overlay and cover image. A caller sets the URL and calls startPlayback, which
 * hands the URL to the player. The player's callbacks then start playback, enable the controls and
 * drive a one-second progress timer whose handler updates the UI. Shared flags (userPaused,
 * networkError, completed) decide what togglePlayback does on the next tap. A connectivity
 * receiver pauses playback and shows a warning dialog once on a non-Wi-Fi network. Window focus
 * changes pause and resume playback.
 */
package com.zalnelia.app.base.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelia.app.base.R;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.solvivo.app.zalnelia.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerView extends RelativeLayout implements FangVideoPlayer.FangVideoPlayerListener {
	private View rootView;
	private Context context;
	private FangVideoPlayer videoPlayer;
	private Button fullScreenButton, playButton;
	private SeekBar seekBar;
	private TextView timeText;
	private VideoPlayerStateView stateView;
	private CommonDialog wifiWarningDialog;
	private ImageView coverImage;
	private Timer progressTimer;
	private TimerTask progressTask;

	private String videoUrl;

	private boolean pausedByFocus = false; // if this is true, we auto start play at regain focus
	/**
	 * Length in whole seconds, set in onPrepared2. The seek bar's max and progress use the same
	 * unit.
	 */
	private int duration = 0;
	/**
	 * Position in milliseconds saved by onError2, used by the next onPrepared2 to continue where
	 * playback failed. Zero means start from the beginning.
	 */
	private int seekPosition = 0;
	private boolean mobileWarned = false;
	/**
	 * True while the next connectivity broadcast should be ignored. It is reset on every
	 * registration in onAttachedToWindow.
	 */
	private boolean ignoreNextChange = true;
	private int screenMode = 100; // 100：非全屏，101：全屏
	/**
	 * togglePlayback checks these flags in the order userPaused, networkError, completed. That
	 * order decides which recovery path a tap takes.
	 */
	private boolean completed = false, userPaused = false, networkError = false;


	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Timer ticks arrive on a background thread; this handler applies them on the view's thread.
	 * It skips updates until onPrepared2 has set a non-zero duration.
	 */
	Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				if (duration == 0)
					return;
				// Example: with duration 125 s and position 30500 ms, the integer division gives
				// 30 s, so the label shows 95 s remaining and the seek bar sits at 30.
				timeText.setText(TimeUtils.formateTimeNew((int) (duration - (videoPlayer.getCurrentPosition() / 1000))));
				seekBar.setProgress((int) (videoPlayer.getCurrentPosition() / 1000));
			}

		}
	};

	private void initView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.view_videoplayer, null);
		videoPlayer = (FangVideoPlayer) rootView.findViewById(R.id.videoview);
		fullScreenButton = (Button) rootView.findViewById(R.id.btn_videofull);
		playButton = (Button) rootView.findViewById(R.id.btn_videoplay);
		seekBar = (SeekBar) rootView.findViewById(R.id.videoseekbar);
		timeText = (TextView) rootView.findViewById(R.id.tv_videovodtime);
		stateView = (VideoPlayerStateView) rootView.findViewById(R.id.video_stateview);
		coverImage = (ImageView) rootView.findViewById(R.id.iv_statebg);

		coverImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.img_defaultbg));
		fullScreenButton.setVisibility(INVISIBLE);
		bindListeners();

		addView(rootView);
	}

	private void bindListeners() {
		videoPlayer.setFangVideoPlayerListener(this);

		stateView.setRetryListener(clickListener);
		fullScreenButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		seekBar.setOnSeekBarChangeListener(seekListener);

		// Playback controls stay inert until onPrepared2 enables them, so no seek or toggle
		// reaches an unprepared player.
		playButton.setClickable(false);
		seekBar.setEnabled(false);
        
        IntentFilter mFilter=new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        // The receiver is registered at construction. onDetachedFromWindow unregisters and nulls
        // it, and onAttachedToWindow registers a new one if needed.
        context.registerReceiver(networkReceiver, mFilter);
    }

	NetworkChangeReceiver networkReceiver;

	public void setVideoUrl(String url) {
		videoUrl = url;
	}
    
    /**
	 * 开始播放（设置视频路径之后）
	 */
	public void startPlayback() {
		if(StringUtils2.isEmpty(videoUrl)){
			return;
		}

		if(userPaused) {
			return;
		}

		// A network type of -1 is treated as no connection. networkError is set so a tap on the
		// overlay retries through togglePlayback.
		if(AppUtils.getNetworkType2(context) == -1){
			networkError = true;
			stateView.showNetworkError();
			return;
		}
		
		stateView.showLoading();
		coverImage.setVisibility(VISIBLE);
		// Preparation is asynchronous. Playback continues in onPrepared2, which starts the player
		// and hides nothing until onInfo2 or onSeekComplete2 clears the overlay.
		videoPlayer.setDataSource(videoUrl);
	}

	/**
	 * 恢复播放
	 */
	public void resumePlayback(){
		userPaused = false;
		startPlayback();
		playButton.setBackgroundResource(R.drawable.live_vodpause);
	}

	private void togglePlayback(){
		if(userPaused){
			userPaused = false;

			resumePlayback();
		} else if(networkError){
			networkError = false;

			startPlayback();
		}else if(completed){
			completed = false;

			seekBar.setProgress(0);
			timeText.setText(TimeUtils.formateTimeNew(duration));

			playButton.setBackgroundResource(R.drawable.live_vodpause);
			startPlayback();
		}else {
			videoPlayer.start();
			playButton.setBackgroundResource(R.drawable.live_vodpause);
			seekBar.setEnabled(true);
		}
	}

	private void pausePlayback(){
		videoPlayer.pause();
		playButton.setBackgroundResource(R.drawable.live_vodplay);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_videofull) {
				if (screenMode == 100) {
					enterFullScreen();
				} else {
					exitFullScreen();
				}
			} else if (v.getId() == R.id.btn_videoplay) {
				// The play button pauses if playing and otherwise delegates to togglePlayback. The
				// overlay tap always goes to togglePlayback, acting as retry or replay.
				if (videoPlayer.isPlaying()) {
					pausePlayback();
				} else {
					togglePlayback();
				}
			} else if(v.getId() == R.id.ll_videostate) {
				togglePlayback();
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// This fires for both user drags and programmatic setProgress calls, so the label
			// tracks the bar either way.
			timeText.setText(TimeUtils.formateTimeNew(duration - progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogUtils.logError("FangJSVideoView", "seekBar.getProgress():" + seekBar.getProgress());

			if(AppUtils.getNetworkType2(context) == -1){
				networkError = true;
				stateView.showNetworkError();
			}else {
				stateView.showLoading();
			}

			coverImage.setVisibility(VISIBLE);
			// The seek bar works in seconds while seekTo takes milliseconds. Example: progress 42
			// seeks to 42000 ms. onSeekComplete2 later hides the overlay shown here.
			videoPlayer.seekTo((seekBar.getProgress()) * 1000);
		}
	};

	@Override
	public void onPrepared2(IMediaPlayer mediaPlayer) {
		// The flags are normally clear here, so togglePlayback takes its last branch and calls
		// start on the player.
		togglePlayback();


		duration = (int) (videoPlayer.getDuration() / 1000);
		timeText.setText(TimeUtils.formateTimeNew(duration));
		seekBar.setMax(duration);
		playButton.setClickable(true);
		seekBar.setEnabled(true);

		startProgressTimer();

		// A position saved by onError2 is applied once and then cleared, so a later prepare starts
		// from zero.
		if(seekPosition != 0){
			mediaPlayer.seekTo(seekPosition);
			seekPosition = 0;
		}
	}

	@Override
	public void onBufferingUpdate2(IMediaPlayer mediaPlayer, int percent) {

	}

	@Override
	public void onSeekComplete2(IMediaPlayer mediaPlayer) {
		// Seeking reaches here after the progress timer may have been stopped, so it is restarted.
		// The overlay and cover shown in onStopTrackingTouch are removed.
		startProgressTimer();
		stateView.hide();
		coverImage.setVisibility(GONE);
		LogUtils.logError("ADVideoActivity", "onSeekComplete");
	}

	@Override
	public void onCompletion2(IMediaPlayer mediaPlayer) {
		//重置一些状态
		seekPosition = 0;

		// completed makes the next togglePlayback reload the source. The seek bar is pinned at the
		// end and disabled until then.
		stateView.showReplay();

		coverImage.setVisibility(VISIBLE);
		completed = true;
		stopProgressTimer();
		playButton.setBackgroundResource(R.drawable.live_vodplay);
		seekBar.setProgress(duration);
		seekBar.setEnabled(false);
		timeText.setText("00:00:00");
	}

	@Override
	public void onError2(IMediaPlayer mediaPlayer, int what, int extra) {
		//记录播放出错时的位置
		seekPosition = (int)videoPlayer.getCurrentPosition();
		networkError = true;

		stateView.showNetworkError();

		stopProgressTimer();
	}

	@Override
	public void onInfo2(IMediaPlayer mp, int what, int extra) {
		// Any info event is taken as playback having started: the overlay and cover are hidden.
		// The cover's drawable is dropped, so later displays show only the translucent background.
		fullScreenButton.setVisibility(VISIBLE);


		stateView.hide();
		this.coverImage.setBackgroundColor(Color.parseColor("#99000000"));
		this.coverImage.setImageDrawable(null);
		this.coverImage.setVisibility(GONE);
	}

	private void startProgressTimer(){
		// Stopping first means each call replaces any running timer rather than adding another.
		stopProgressTimer();
		if (progressTimer == null) {
			progressTimer = new Timer();
			if (progressTask == null) {
				progressTask = new TimerTask() {
					@Override
					public void run() {
						if (progressHandler == null)
							return;

						progressHandler.sendEmptyMessage(1);
					}
				};
				if (progressTimer != null && progressTask != null)
					try {
						// The first tick is immediate and the rest follow every 1000 ms, matching
						// the one-second seek bar unit.
						progressTimer.schedule(progressTask, 0, 1000);
					}catch (Exception e){

					}
			}
		}
	}

	private void stopProgressTimer(){
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}

		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	//恢复已暂停的视频
	public void resumeIfFocused(){
		// A pending mobile-data warning is no longer relevant once Wi-Fi is back or there is no
		// network at all, so it is dismissed before deciding whether to resume.
		if((AppUtils.isWifiConnected(AppUtils.getActivity(context)) || AppUtils.getNetworkType2(context) == -1) && wifiWarningDialog != null && wifiWarningDialog.isShowing()){
			wifiWarningDialog.dismiss();
		}

		//非wifi网络时唤起的对话框如果还未确定，先不播放
		if(wifiWarningDialog != null && wifiWarningDialog.isShowing()){
			return;
		}

		// Only pauses made by pauseIfUnfocused set pausedByFocus. A pause from the play button is
		// therefore never auto-resumed, nor is a finished video.
		if(pausedByFocus && !completed) {
			videoPlayer.start();
			pausedByFocus = false;

			startProgressTimer();
		}
	}

	//暂停播放（如果当前正在播放）
	public void pauseIfUnfocused(){
		//非wifi网络时唤起的对话框如果还未确定，先不暂停
		if(wifiWarningDialog != null && wifiWarningDialog.isShowing()){
			return;
		}

		// Nothing is recorded when the player is idle, so regaining focus will not start a video
		// that was not playing.
		if(videoPlayer.isPlaying()) {
			pausedByFocus = true;
			videoPlayer.pause();

			stopProgressTimer();
		}
	}

	public void enterFullScreen(){
		if(screenMode == 101) return;

		StatusBarUtils.hideStatusBar(context);
		AppUtils.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Full screen moves rootView out of this layout into the activity's content frame,
		// stretched to fill it. The layout itself stays in place empty until exitFullScreen moves
		// rootView back.
		ViewGroup vp = (ViewGroup) (AppUtils.getActivity(context).findViewById(android.R.id.content));// 这里设置成全屏
		removeView(rootView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		vp.addView(rootView, params);

		screenMode = 101;
		fullScreenButton.setBackgroundResource(R.drawable.baike_img_fjs_small);
	}

	/**
	 * Returns false when already in normal mode, so a caller can tell whether anything changed.
	 */
	public boolean exitFullScreen(){
		if(screenMode == 101) {
			StatusBarUtils.showStatusBar(context);
			AppUtils.getActivity(context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			ViewGroup vp = (ViewGroup) (AppUtils.getActivity(context).findViewById(android.R.id.content));
			vp.removeView(rootView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addView(rootView, params);

			screenMode = 100;
			fullScreenButton.setBackgroundResource(R.drawable.baike_img_fjs_full);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if(hasWindowFocus){
			resumeIfFocused();
		}else{
			pauseIfUnfocused();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is null only after a detach, so this re-registers it without doubling the
		// one made at construction.
		if (networkReceiver == null) {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			ignoreNextChange = true;
			networkReceiver = new NetworkChangeReceiver();
			context.registerReceiver(networkReceiver, mFilter);
		}
		// The progress timer was stopped on detach and is restarted only if the player kept
		// playing meanwhile.
		if (videoPlayer.isPlaying()) {
			startProgressTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopProgressTimer();
		if (networkReceiver != null) {
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	class NetworkChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			//第一次切换时忽略此type，只进行赋值
			if(ignoreNextChange){
				// A newly registered CONNECTIVITY_ACTION receiver is delivered the sticky
				// broadcast at once. That broadcast describes the current network rather than a
				// change, so it is skipped.
				ignoreNextChange = false;
				return;
			}

			// The warning is shown at most once per view instance, since mobileWarned is never
			// cleared.
			if(mobileWarned) return;

			//不提示
			if(StringUtils2.isEmpty(videoUrl))
				return;

			ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			LogUtils.logError("FangJSVideoView", "NetworkChangeReceiver" + mobileWarned);

			// Only an available, non-Wi-Fi active network triggers the pause and warning. A lost
			// connection (null info) does nothing here.
			if (ni != null && ni.isAvailable() && ni.getType() != ConnectivityManager.TYPE_WIFI) {
				mobileWarned = true;
				pausePlayback();
				showMobileWarning();
			}
		}
	}

	public void showMobileWarning(){
		// Prevents stacking a second dialog when connectivity changes again while the first is
		// open.
		if(wifiWarningDialog != null && wifiWarningDialog.isShowing()){
			return;
		}

		wifiWarningDialog = new CommonDialog.Builder(context).setMessage("您正在使用非wifi网络，继续播放将产生流量费用。")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("继续播放", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						//满足此种情况：移动网络下开始播放
						togglePlayback();
					}
				}).create();
		// The dialog cannot be dismissed by back or outside taps, so the user must pick a button.
		// The positive button only dismisses it, and the negative one also calls togglePlayback.
		wifiWarningDialog.setCancelable(false);
		wifiWarningDialog.show();
	}
}
