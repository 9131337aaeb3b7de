/*
 * Shows a voice-message bubble (an icon inside an inner layout that carries the background) beside
 * a duration label, and plays the message's audio when the bubble is tapped. initData takes the
 * duration from the third semicolon-separated field of the chat message and uses it to size the
 * bubble. A tap plays the file already named by chat.dataname, or first downloads the message's
 * first field into the voice cache directory. The static mediaPlayer and perView are shared by
 * every instance, so starting playback in one view stops the view that played before it. While
 * audio plays, the icon runs a frame animation built from the three drawables, one frame per
 * second.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.zalnelia.app.R;

import java.io.File;

public class IM_VoiceView extends LinearLayout {
	/**
	 * Values for voiceDerection: left puts the bubble before the label; any other value puts it
	 * after the label and aligns the icon to the right.
	 */
	public static final int left = 0;
	public static final int right = 1;

	private TextView tv_voice;
	private LinearLayout ll_voice;
	private ImageView iv_voice;
	private Drawable background;
	private Drawable drawable0;
	private Drawable drawable1;
	private Drawable drawable2;
	/** 正在播放的文件 */
	private String filename;
	/**
	 * Read from the voiceDerection attribute and defaults to left; initView reads it to choose the
	 * child order.
	 */
	private int voiceDerection;
	/** 上一个播放了的View */
	public volatile static IM_VoiceView perView;
	/** 音频播放器 */
	public volatile static MediaPlayer mediaPlayer;
	/**
	 * Seconds parsed in initData; used for the label text and the number of animation frames.
	 */
	private int voicetime;
	protected Context mContext;
	private ImVoiceOnClickListener mListener;
	private static final String TAGS = "IM_VoiceView";
	private IMChat chat;

	public IM_VoiceView(Context context) {
		this(context, null);
	}

	public IM_VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setGravity(Gravity.CENTER_VERTICAL);
		// Without attributes the drawables and background stay null and the direction stays left.
		if (null == attrs) {
			initView();
			return;
		} else {
			// When an icon drawable is missing, the exception thrown here is only printed, so the
			// attributes after it are left unread and initView still runs.
			TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.IM_VoiceView);
			try {
				voiceDerection = a.getInteger(R.styleable.IM_VoiceView_voiceDerection,
						left);
				background = a.getDrawable(R.styleable.IM_VoiceView_voiceBackground);
				drawable0 = a.getDrawable(R.styleable.IM_VoiceView_voicePic);
				if (drawable0 == null) {
					Exception e = new Exception("必须设置语音的默认显示图片");
					throw e;
				}

				drawable1 = a.getDrawable(R.styleable.IM_VoiceView_voicePic1);
				if (drawable1 == null) {
					Exception e = new Exception("必须设置语音动画的第2帧图片");
					throw e;
				}

				drawable2 = a.getDrawable(R.styleable.IM_VoiceView_voicePic2);
				if (drawable2 == null) {
					Exception e = new Exception("必须设置语音动画的第2帧图片");
					throw e;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			a.recycle();
		}
		initView();

	}

	/** 初始化界面，可以重复调用 */
	public void initView() {
		// Each call creates new children, so a rebuild must call removeAllViews first (as
		// setVoiceDerection does) or the old children stay.
		ll_voice = new LinearLayout(mContext);
		LayoutParams ll_voice_layout_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_voice.setLayoutParams(ll_voice_layout_param);
		ll_voice.setBackgroundDrawable(background);
		tv_voice = new TextView(mContext);
		tv_voice.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		iv_voice = new ImageView(mContext);
		LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (voiceDerection == left) {
			params.setMargins(dip2px(mContext, 10), 0, 0, 0);
			iv_voice.setLayoutParams(params);
			ll_voice.setGravity(Gravity.CENTER_VERTICAL);
			ll_voice.addView(iv_voice);
			addView(ll_voice);
			addView(tv_voice);
		} else {
			params.setMargins(0, 0, dip2px(mContext, 10), 0);
			iv_voice.setLayoutParams(params);
			ll_voice.setGravity(
					Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ll_voice.addView(iv_voice);
			addView(tv_voice);
			addView(ll_voice); 
		}
		int paddingleft = dip2px(mContext, 4);
		ll_voice.setPadding(paddingleft, paddingleft, paddingleft, paddingleft);
		iv_voice.setBackgroundDrawable(drawable0);
		iv_voice.setClickable(false);
		ll_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener)
					mListener.onVoiceClick(v);
				// With no chat, or no cached file name yet, the audio is downloaded first;
				// otherwise the cached file is played at once.
				if (null == chat || IMStringUtils.isNullOrEmpty(chat.dataname)) {
					try {
						String fileName = ChatFileCacheManager.getInstance()
								.createVoiceFile();
						String filePath = ChatFileCacheManager.getInstance()
								.getVoicePath() + File.separator + fileName;
						FilePostDown down = new FilePostDown(
								new FileBackDataI() {

									@Override
									public void onPostBack(
											final String dataname, boolean isOk) {
										if (isOk) {
											// Stores the downloaded path on the chat so the next
											// tap takes the cached branch.
											chat.dataname = dataname;
											filename = dataname;
											// 开始播放
											IMUtilsLog.e(
													TAGS,
													"下载语音文件:" + filename + " 源地址:"
															+ chat.message + "***"
															+ chat.msgContent);
											startPlay(filename);
										} else {
											IMUtilsLog.e(TAGS, "播放失败");
										}
									}
								});
						// The downloader is already built here, but with no chat nothing is
						// executed.
						if (null == chat) {
							return;
						}
						// The first field of the message is the source, passed with the local
						// target path.
						down.execute(new String[] { chat.message.split(";")[0],
								filePath });
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					filename = chat.dataname;
					IMUtilsLog.e(TAGS, "播放已缓存文件:" + filename + " 源地址:"
							+ chat.message + "***" + chat.msgContent);
					startPlay(filename);
				}
			}
		});

	}

	/**
	 * For the message "a;b;12", the width is 12*3+200 = 236 px and the label reads "  12''". A
	 * parse failure is printed and leaves the earlier size and text unchanged.
	 */
	public void initData(IMChat chat) {
		try {
			filename = null;
			this.chat=chat;
			int width = Integer.valueOf(chat.message.split(";")[2]) * 3 + 200;

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_voice.setLayoutParams(layoutParam);
			voicetime = Integer.parseInt(chat.message.split(";")[2]);

			tv_voice.setText("  " + voicetime + "''");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点击播放或停止播放
	 * 
	 */
	public synchronized void startPlay(String filename) {
		// Three cases: nothing playing (play here), the same view tapped again (toggle stop or
		// play), or another view playing (stop it, then play here).
		this.filename = filename;
		try {
			if (perView == null) {// 没有正在播放的View
				perView = this;
				startPlayVoice();
			} else if (perView == this) {// 相同View
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					stopPlayVoice();
				} else {
					startPlayVoice();
				}
			} else {// 新的播放View
				// stopPlay releases the shared player and resets the previous view's icon;
				// startPlayVoice then creates a new player before this view becomes perView.
				stopPlay();
				startPlayVoice();
				perView = this;
			}
		} catch (Exception e) {
			e.printStackTrace();
			IMUtilsLog.e(TAGS, "播放出错");
			// Drops the shared player so the next start creates a new one.
			mediaPlayer = null;
		}
	}

	/**
	 * 强制停止播放，不是同一个的view扔掉前面的播放
	 */
	public static synchronized void stopPlay() {
		// The previous view's icon is reset only when a player exists; perView is cleared in
		// either case.
		if (perView != null) {
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				perView.iv_voice.clearAnimation();
				perView.iv_voice.setBackgroundDrawable(perView.drawable0);
				try {
					mediaPlayer.release();
					mediaPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			perView = null;
		}
	}

	/**
	 * Creates the shared player if needed. A missing file returns without playing or animating.
	 * reset returns a used player to idle before the new source is set, and prepare loads the file
	 * on the calling thread.
	 */
	private synchronized MediaPlayer startPlayVoice() {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			File f = new File(filename);
			if (!f.exists()) {
				return mediaPlayer;
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(f.getAbsolutePath());
			mediaPlayer.prepare();
			// On completion, stop and reset keep the player for reuse, and perView still points
			// here, so the next tap on this view plays again.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mListener != null) {
						mListener.onPlayFinished(mp);
					}
					mp.stop();
					mp.reset();
					stopPlayAnimation();
				}
			});
			mediaPlayer.start();
			startPlayAnimation();
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions during setup are reported to the listener as text.
			if (mListener != null) {
				mListener.onError(e.toString());
			}
		}
		return mediaPlayer;
	}

	/** 停止播放语音 */
	public synchronized void stopPlayVoice() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			perView.iv_voice.clearAnimation();
			perView.iv_voice.setBackgroundDrawable(perView.drawable0);
		}
		stopPlayAnimation();
	}

	/** 开始iv_voice的播放动画 */
	private synchronized void startPlayAnimation() {
		iv_voice.clearAnimation();
		AnimationDrawable animation = createAnimation();
		iv_voice.setBackgroundDrawable(animation);
		animation.start();
	}

	private synchronized void stopPlayAnimation() {
		iv_voice.clearAnimation();
		iv_voice.setBackgroundDrawable(drawable0);
	}

	/** 创建播放的动画 */
	private AnimationDrawable createAnimation() {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		Drawable[] drawables = new Drawable[3];
		drawables[0] = drawable1;
		drawables[1] = drawable2;
		drawables[2] = drawable0;
		for (int i = 0; i < voicetime; i++) {// 每张图片间隔一秒
			animationDrawable.addFrame(drawables[i % drawables.length], 1000);
		}
		animationDrawable.addFrame(drawable0, 1000);// 最后停留的图片
		animationDrawable.setOneShot(true);// 播放一次
		return animationDrawable;
	}

	public void setmListener(ImVoiceOnClickListener mListener) {
		this.mListener = mListener;
	}

	public int getVoiceDerection() {
		return voiceDerection;
	}

	/**
	 * Rebuilds the children in the new order. The listener and chat are fields, so the new click
	 * handler still uses them.
	 */
	public void setVoiceDerection(int voiceDerection) {
		this.voiceDerection = voiceDerection;
		removeAllViews();
		initView();
	}

	public Drawable getDrawable0() {
		return drawable0;
	}

	/**
	 * Applied at once to the icon. The setters for drawable1 and drawable2 only affect the next
	 * animation that is built.
	 */
	public void setDrawable0(Drawable drawable0) {
		this.drawable0 = drawable0;
		iv_voice.setBackgroundDrawable(drawable0);
	}

	public Drawable getDrawable1() {
		return drawable1;
	}

	public void setDrawable1(Drawable drawable1) {
		this.drawable1 = drawable1;
	}

	public Drawable getDrawable2() {
		return drawable2;
	}

	public void setDrawable2(Drawable drawable2) {
		this.drawable2 = drawable2;
	}

	@Override
	public Drawable getBackground() {
		return background;
	}

	@Override
	public void setBackground(Drawable background) {
		this.background = background;
		ll_voice.setBackgroundDrawable(background);
	}

	/**
	 * Both conversions round to the nearest integer: at density 2, dip2px(10) gives 20 and
	 * px2dip(25) gives (int)(12.5+0.5) = 13.
	 */
	public static int px2dip(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
	
	public static int dip2px(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Callbacks for a bubble tap (sent before playback starts), a playback setup error, and
	 * playback completion.
	 */
	public static interface ImVoiceOnClickListener {
		void onVoiceClick(View v);
		
		void onError(String errormessage);
		
		void onPlayFinished(MediaPlayer mediaPlayer);
	}

}
