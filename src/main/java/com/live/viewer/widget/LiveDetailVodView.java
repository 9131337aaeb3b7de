/*
 * A video-on-demand control overlay. It inflates its layout straight into itself and wires the
 * play, share and recommend buttons and the top bar to one shared click listener. It also sets
 * itself as the seek bar's listener. Taps and seek gestures are forwarded to the host's
 * PlayerControlListener, while the host drives the display back through the progress, maximum,
 * remaining-time and play-button setters. Only the barrage toggle and the recommend red spot are
 * handled inside this view.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.model.LiveRoom;

public class LiveDetailVodView extends RelativeLayout 
implements SeekBar.OnSeekBarChangeListener {

	private View rootView;
	private Context context;
	private Button btnPlay;
	private SeekBar seekBar;// 进度条
	private TextView remainingTime;// 剩余时间
	private BarrageView barrageView;// 弹幕View
	private Button btnShare, btnRecommend;
	private RelativeLayout bottomLayout;
	private ImageView recommendIcon;
	private ImageView redSpot;

	private LiveTopView topView;

	/** 播放器与窗体交互事件回调 **/
	private PlayerControlListener listener;
	public void setLiveDetailVodListener(PlayerControlListener listener) {
		this.listener = listener;
	}

	public LiveDetailVodView(Context context) {
		super(context);
		initView(context);
	}

	public LiveDetailVodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LiveDetailVodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this view and the
		// plain findViewById calls in findViews resolve; inflate then returns this view itself,
		// which becomes rootView.
		rootView = layoutInflater.inflate(R.layout.live_view_vod, this, true);
		initExtras();
		// Views must be looked up before bindListeners runs, since it dereferences every found
		// field.
		findViews();
		bindListeners();
		initState();
	}

	private void findViews() {
		btnPlay = (Button) findViewById(R.id.btn_play);
		seekBar = (SeekBar) findViewById(R.id.vodseekbar);
		remainingTime = (TextView) findViewById(R.id.vodremainingtime);
		topView = (LiveTopView) findViewById(R.id.vodtopview);
		topView.setBottomViewVisible(false);
		topView.clearState();
		// The barrage icon starts on iv_dan_off, the same drawable the click handler compares
		// against to decide which way to toggle.
		topView.getTvDanMu().setImageResource(R.drawable.iv_dan_off);

		barrageView = (BarrageView) findViewById(R.id.barrageview);

		btnRecommend = (Button) findViewById(R.id.btn_vodtuijian);
		redSpot = (ImageView) findViewById(R.id.iv_vodredspot);
		recommendIcon = (ImageView) rootView.findViewById(R.id.iv_recommend);
		btnShare = (Button) rootView.findViewById(R.id.btn_vodshare);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottomvod);
	}

	private void bindListeners() {
		seekBar.setOnSeekBarChangeListener(this);
		btnPlay.setOnClickListener(clickListener);
		btnRecommend.setOnClickListener(clickListener);
		topView.setTopViewClickListener(clickListener);
		btnShare.setOnClickListener(clickListener);

		// Tapping play and seeking stay off until the host calls setmBtnPlayClickable and
		// setSeekBarEnabled.
		btnPlay.setClickable(false);
		seekBar.setEnabled(false);
	}

	/**
	 * An empty url hides the recommend icon; a url with no logo still shows it with the bundled
	 * default image, which is also the loading fallback.
	 */
	public void showRecommend(String logo, String url) {
		if (!StringUtils2.isNullOrEmpty(url)) {
			recommendIcon.setVisibility(View.VISIBLE);
			if (!StringUtils2.isNullOrEmpty(logo)) {
				ImageLoader3
						.loadImage(logo, recommendIcon, R.drawable.live_hftj);
			} else {
				recommendIcon
						.setImageResource(R.drawable.live_hftj);
			}
			// Each call replaces the icon's click listener, so the url from the latest call is the
			// one opened.
			final String jumpUrl = url;
			recommendIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The analytics report is sent only when the view sits in
					// LiveDetailPlayerActivity; the browser opens either way.
					if(context instanceof LiveDetailPlayerActivity){
						((LiveDetailPlayerActivity)context).reportAnalytics("-好房推荐-");
					}
					PageRouter.openBrowser(context, true, false, jumpUrl);
				}
			});
		} else {
			recommendIcon.setVisibility(View.GONE);
		}

	}

	private void initState() {

	}

	public void setSeekBarEnabled(Boolean isEnabled) {
		seekBar.setEnabled(isEnabled);
	}

	public void setvodSeekBarProgress(int progress) {
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}

	public void setvodSeekBaMax(int max) {
		if (seekBar != null) {
			seekBar.setMax(max);
		}
	}

	public void setmBtnPlayClickable(Boolean flag) {
		btnPlay.setClickable(flag);
	}

	public void setmBtnPlayBackgroundResource(int resid) {
		btnPlay.setBackgroundResource(resid);
	}

	public void setremainingTimeText(String text) {
		remainingTime.setText(text);
	}

	/**
	 * Shows or hides the whole bottom bar, not just the recommend button.
	 */
	public void settuijianVisibility(int visibility) {
		bottomLayout.setVisibility(visibility);
	}

	public void setTopViewData(LiveRoom liveRoom) {
		topView.setTopViewData(liveRoom);
	}

	/************************ 按钮事件监听 ******************/
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.btn_play) {
				if (listener != null) {
					listener.onPlayClick();
				}

			} else if (id == R.id.iv_livedanmu) {// 弹幕
				// The icon's state is read back by comparing ConstantState objects. If it matches
				// a freshly loaded iv_dan_off, the icon becomes iv_dan_on and the barrage is
				// hidden. Otherwise it returns to iv_dan_off and the barrage is shown, so the
				// first tap after setup hides the barrage.
				Drawable.ConstantState L = topView.getTvDanMu()
						.getDrawable().getCurrent().getConstantState();
				Drawable.ConstantState Light = getResources().getDrawable(
						R.drawable.iv_dan_off).getConstantState();
				if (L.equals(Light)) {
					topView.getTvDanMu().setImageResource(
							R.drawable.iv_dan_on);
					barrageView.setVisibility(View.GONE);
				} else {
					topView.getTvDanMu().setImageResource(
							R.drawable.iv_dan_off);
					barrageView.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.btn_vodshare) {
				if (listener != null) {
					listener.onMenuAction("share");
				}

			} else if (id == R.id.btn_vodtuijian) {
				if (listener != null) {
					listener.onMenuAction("showrecommend");
				}
				// Once tapped, the red spot turns invisible; nothing in this view makes it visible
				// again.
				redSpot.setVisibility(View.INVISIBLE);

			}
		}

	};

	/************************ SeekBar监听 ******************************/
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is not checked, so progress set by the host through setvodSeekBarProgress is
		// forwarded as well as user drags.
		if (listener != null) {
			listener.onSeekProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onSeekStart();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			listener.onSeekStop(seekBar);
		}
	}

	/**
	 * Callbacks to the player; this view passes only "share" or "showrecommend" to onMenuAction.
	 */
	public interface PlayerControlListener {
		void onPlayClick();

		void onMenuAction(String menuAction);

		void onSeekProgress(int progress);

		void onSeekStart();

		void onSeekStop(SeekBar seekBar);
	}

	private void initExtras() {

	}

}
