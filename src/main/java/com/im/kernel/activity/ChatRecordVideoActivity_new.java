/*
 * Records a short video through SolvivoSurfaceView, lets the user replay it, and returns the file
 * name, size in KB and length in seconds as the activity result. recordState drives the UI through
 * switchState: 0 is ready, 1 is recording, 2 is recorded and playable, and 3 means the clip is too
 * small and must be retaken. The center button moves the state 0→1→2. The left button cancels in
 * state 0; in any other state it retakes, deleting the file and returning to state 0. While
 * recording, a background counter thread increments videoTime and posts each second to mHandler,
 * which updates the label and stops at the limit. Pausing the activity stops recording or
 * playback, and a screen-lock receiver together with isForeground decides when interrupted
 * playback resumes.
 */
package com.im.kernel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.video.SolvivoSurfaceView;
import com.im.kernel.widget.SolvivoDialog;
import com.zalnelia.app.R;

import java.io.File;

public class ChatRecordVideoActivity_new extends BaseActivity {

	private SolvivoSurfaceView sv_surfaceview;
	private TextView tv_record_time;
	private Button btn_video_record_left;
	private Button btn_video_record_right;
	private ImageView iv_video_record_center;
	private VideoView vv_video_play;
	private View ll_video_recordtime;

	/* 录制视频最大秒数 */
	private int MAX_RECORD_SECOND = 0;

	private static String TAG = "ChatRecordVideoActivity";

	private volatile boolean isRun;
	/**
	 * Each startRecord increments this, and every counter thread keeps the value it started with,
	 * so a thread left over from an earlier take exits instead of posting ticks for the new one.
	 */
	private volatile int recordGeneration;
	private boolean isPlaying = false;
	/**
	 * Playback offset in ms saved by pausePlay. A non-zero value means playback was interrupted
	 * part-way, which onResume and the screen receiver use to resume it.
	 */
	private int currentPosition;
	private int recordState;

	/**
	 * Written by the counter thread and read on the UI thread, hence volatile.
	 */
	private volatile int videoTime = 0;// 视频录制时长 单位秒
	/**
	 * In KB, computed in stopRecord from the file length; a value below 10 forces state 3.
	 */
	private int videoSize = 0;// 视频大小
	private String videoFile;
	private String videoFilePath;

	private ScreenGardReceiver screenGardReceiver;

	/**
	 * False from screen-off until the user unlocks, so onResume does not start playback behind the
	 * lock screen.
	 */
	private boolean isOpenScreenGard = true;

	private boolean isForeground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initActivity must set the content view before initView looks up views, and the listeners
		// need those views.
		initActivity();
		initView();
		registerListener();
		registerReceiver();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		sv_surfaceview = (SolvivoSurfaceView) findViewById(R.id.sv_surfaceview);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		btn_video_record_left = (Button) findViewById(R.id.btn_video_record_left);
		btn_video_record_right = (Button) findViewById(R.id.btn_video_record_right);
		iv_video_record_center = (ImageView) findViewById(R.id.iv_video_record_center);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
		ll_video_recordtime = (View) findViewById(R.id.ll_video_recordtime);

		// The surface view reports its limit in ms; for example, 10000 / 1000 gives 10 seconds,
		// and integer division drops any remainder.
		MAX_RECORD_SECOND = sv_surfaceview.getMaxRecrodTime() / 1000;

	}

	/**
	 * 初始化activity
	 */
	private void initActivity() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.zxchat_mm_video_recorder_new);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
		RecordListener listeners = new RecordListener();
		btn_video_record_left.setOnClickListener(listeners);
		btn_video_record_right.setOnClickListener(listeners);
		iv_video_record_center.setOnClickListener(listeners);
		vv_video_play.setOnCompletionListener(listeners);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		isForeground = true;

		// Resumes only playback that was interrupted (non-zero offset) and only when the screen is
		// not locked.
		if (currentPosition != 0 && isOpenScreenGard) {
			startPlay();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		if (isRun) {
			// State 2 is set first so that stopRecord's switchState shows the replay UI, unless
			// the size check changes it to 3.
			recordState = 2;
			stopRecord();
		}
		if (isPlaying) {
			pausePlay();
		}
	}

	@Override
	public void onDestroy() {

		unRegisterReceiver();
		super.onDestroy();
	}

	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		if (screenGardReceiver == null) {
			screenGardReceiver = new ScreenGardReceiver();
		}
		// Registered once here and unregistered in onDestroy, so the two calls stay paired over
		// the activity's life.
		this.registerReceiver(screenGardReceiver, filter);

	}

	/**
	 * 注销广播接收者
	 */
	private void unRegisterReceiver() {
		this.unregisterReceiver(screenGardReceiver);
	}

	/**
	 * 开始录制视频
	 */
	private void startRecord() {

		// The file name is created once and kept for later takes, so a retake writes to the same
		// path after the old file was deleted.
		if (IMStringUtils.isNullOrEmpty(videoFile)) {

			videoFile = ChatFileCacheManager.getInstance().createVideoFile();
			videoFilePath = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + videoFile;

		}
		sv_surfaceview.setFileName(videoFilePath);
		try {
			sv_surfaceview.startRecord();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the state goes back to 0 and no counter starts. The caller's following
			// switchState then redraws the ready UI and restarts the preview.
			recordState = 0;
			return;
		}
		try {
			isRun = true;
			final int generation = ++recordGeneration;
			// This counter thread raises videoTime once a second and posts it as the message's
			// what value. With a 10 s limit, it posts 1 through 10 and then ends. It also ends
			// when isRun is cleared or when a newer take has started.
			new Thread(new Runnable() {
				public void run() {
					videoTime = 0;

					while (isRun && generation == recordGeneration) {
						try {
							if (videoTime >= MAX_RECORD_SECOND) {
								break;
							} else {
								videoTime++;
								Thread.sleep(1000);
								// Checked again after the sleep so a take that was stopped or
								// replaced during that second does not post a stale tick.
								if (isRun && generation == recordGeneration) {
									mHandler.sendEmptyMessage(videoTime);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	};

	private void stopRecord() {
		isRun = false;
		try {

			sv_surfaceview.stopRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!IMStringUtils.isNullOrEmpty(videoFilePath)) {// 更新多媒体数据库
			// Asks the media scanner to index the new file. The size is file.length() / 1024: for
			// example, 9000 bytes gives 8 KB, which is under 10 and leads to state 3. If the path
			// is empty, videoSize keeps its previous value.
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			File file = new File(videoFilePath);
			videoSize = (int) (file.length() / 1024);
			intent.setData(ChatFileUtils.uriFromFile(file));
			sendBroadcast(intent);
		}
		if (videoSize < 10) {
			recordState = 3;
		}
		// Draws whatever state the caller set before calling (2 from a button or onPause), or 3 if
		// the clip was too small.
		switchState();
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Pads single digits: 7 shows "00:07" and 12 shows "00:12".
			if (msg.what < 10) {
				tv_record_time.setText("00:0" + msg.what);
			} else {
				tv_record_time.setText("00:" + msg.what);
			}

			// stopRecord runs here with recordState still 1, so its own redraw keeps the recording
			// UI. createTimeReminder then moves the state to 2, unless the size check chose 3, and
			// redraws.
			if (msg.what == MAX_RECORD_SECOND) {
				stopRecord();
				// The counter stops at the limit, so the returned length equals the limit. The
				// limit dialog is then shown.
				if (videoTime > MAX_RECORD_SECOND) {// 到达时间后弹出框
					videoTime = MAX_RECORD_SECOND;
				}
				createTimeReminder();
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 切换状态
	 */
	@SuppressLint("NewApi")
	private void switchState() {
		// Only the four states 0 to 3 are handled; any other value leaves the UI unchanged.
		switch (recordState) {
		case 0:
			btn_video_record_left.setText("取消");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.zxchat_white));
			btn_video_record_right.setVisibility(View.INVISIBLE);
			ll_video_recordtime.setVisibility(View.VISIBLE);
			tv_record_time.setText("00:00");
			iv_video_record_center.setImageResource(R.drawable.zxchat_chat_video_record_n);
			vv_video_play.setVisibility(View.GONE);
			sv_surfaceview.setVisibility(View.VISIBLE);
			try {
				// Restarting the preview is what readies the surface for the next take; failures
				// are only printed.
				sv_surfaceview.reStartRecrod();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1:
			btn_video_record_left.setClickable(false);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.zxchat_chat_record_gray));
			iv_video_record_center.setImageResource(R.drawable.zxchat_chat_video_record_s);
			break;
		case 2:
			btn_video_record_left.setText("重拍");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.zxchat_white));
			btn_video_record_right.setVisibility(View.VISIBLE);
			iv_video_record_center.setImageResource(R.drawable.zxchat_chat_video_play_icon_small);
			sv_surfaceview.setVisibility(View.INVISIBLE);

			// The MINI_KIND thumbnail is a placeholder background for the video view until
			// startPlay clears it.
			if (Integer.valueOf(Build.VERSION.SDK) >= 8) {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, Images.Thumbnails.MINI_KIND);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				vv_video_play.setBackgroundDrawable(bd);
			} else {
				vv_video_play.setBackgroundColor(getResources().getColor(R.color.zxchat_black));
			}
			vv_video_play.setVisibility(View.VISIBLE);
			ll_video_recordtime.setVisibility(View.GONE);
			if (!IMStringUtils.isNullOrEmpty(videoFilePath)) {
				vv_video_play.setVideoPath(videoFilePath);
				vv_video_play.requestFocus();
			}
			break;
		// The send button and video view are hidden, so a too-small clip can only be retaken and
		// never sent.
		case 3:// 视频太小需要重新录制
			IMUtils.showToast(mContext, "视频太小请重新录制");
			btn_video_record_left.setText("重拍");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.zxchat_white));
			btn_video_record_right.setVisibility(View.INVISIBLE);

			iv_video_record_center.setImageResource(R.drawable.zxchat_chat_video_play_icon_small);
			sv_surfaceview.setVisibility(View.INVISIBLE);

			if (Integer.valueOf(Build.VERSION.SDK) >= 8) {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, Images.Thumbnails.MINI_KIND);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				vv_video_play.setBackgroundDrawable(bd);
			} else {
				vv_video_play.setBackgroundColor(getResources().getColor(R.color.zxchat_black));
			}

			vv_video_play.setVisibility(View.GONE);
			ll_video_recordtime.setVisibility(View.GONE);
			if (!IMStringUtils.isNullOrEmpty(videoFilePath)) {
				vv_video_play.setVideoPath(videoFilePath);
				vv_video_play.requestFocus();
			}
			break;
		}
	}

	/**
	 * 时间到达提醒
	 */
	private void createTimeReminder() {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("已停止录像").setMessage("已达到此视频的长度限制").setNegativeButton("好", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();

		// Keeps state 3 if the size check already rejected the clip; otherwise moves to the
		// playable state.
		if (recordState != 3) {
			recordState = 2;
		}
		switchState();
	}

	/**
	 * 创建视频长度弹出框
	 */
	private void createVideoTimeSizeDialog() {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(mContext);
		// The positive button is labelled cancel and the negative button is labelled send. Send
		// returns the bare file name (not the full path), the size in KB and the length in
		// seconds.
		builder.setTitle("提示").setMessage("视频压缩后大小为" + videoSize + "Kb,确定要发送吗？").setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("发送", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("videoFile", videoFile);
				intent.putExtra("videoSize", videoSize);
				intent.putExtra("videoTime", videoTime);
				setResult(RESULT_OK, intent);
				finish();

			}
		}).create().show();
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		isPlaying = true;
		iv_video_record_center.setImageResource(R.drawable.zxchat_chat_video_pause_icon_small);
		vv_video_play.setBackgroundDrawable(null);
		// Seeks to the offset saved by pausePlay, or to 0 for a fresh or finished play.
		vv_video_play.seekTo(currentPosition);
		vv_video_play.start();
	}

	/**
	 * 暂停播放
	 */
	private void pausePlay() {
		isPlaying = false;
		iv_video_record_center.setImageResource(R.drawable.zxchat_chat_video_play_icon_small);
		vv_video_play.pause();
		// The position is read after pausing so the saved offset matches where playback stopped.
		currentPosition = vv_video_play.getCurrentPosition();
	}

	/**
	 * 录制视频的监听
	 */
	private class RecordListener implements MediaPlayer.OnCompletionListener, View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_video_record_left) {

				// The left button cancels only in state 0. In other states it retakes: playback
				// stops, the offset is zeroed so the old clip is not resumed, the UI returns to
				// ready, and the file is deleted.
				if (recordState == 0) {// 取消
					finish();
				} else {// 重拍
					if (isPlaying) {
						pausePlay();
					}
					currentPosition = 0;
					recordState = 0;
					switchState();
					ChatFileCacheManager.getInstance().deleteFile(videoFilePath);
				}
			} else if (v.getId() == R.id.btn_video_record_right) {// 确定
				createVideoTimeSizeDialog();
			} else if (v.getId() == R.id.iv_video_record_center) {

				if (recordState == 0) {// 开始录制
					// The state is set to 1 before startRecord so a failed start can reset it to
					// 0, and switchState then draws whichever state resulted.
					recordState = 1;
					startRecord();
					switchState();
				} else if (recordState == 1) {// 停止录制

					// State 2 is set before stopRecord so its redraw shows the playback controls.
					recordState = 2;
					stopRecord();

				} else if (recordState == 2) {// 开始播放 或 暂停播放
					if (isPlaying) {
						pausePlay();
					} else {
						startPlay();
					}
				}
			}

		}

		public void onCompletion(MediaPlayer mp) {
			pausePlay();
			isPlaying = false;
			// pausePlay stores the end position, so it is zeroed afterwards; the next play then
			// starts from the beginning, and onResume and unlock do not auto-resume.
			currentPosition = 0;

		}
	}

	private class ScreenGardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Screen-on is ignored; playback waits for USER_PRESENT, which fires after unlocking.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {// 亮屏

			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {// 锁屏
				isOpenScreenGard = false;
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {// 解锁
				isOpenScreenGard = true;
				// Resumes interrupted playback only while this activity is in the foreground.
				if (currentPosition != 0 && isForeground) {
					startPlay();
				}
			}
		}

	}

}
