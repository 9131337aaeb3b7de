/*
 * Shows a lottery popup built from a JSON result string, then plays a timed sequence: three intro
 * images animate one after another, a tap area with a gift appears, and a five-second countdown
 * runs with a progress bar and changing messages. The constructor parses winTitle and winList from
 * the JSON. It shows the dialog, and starts the animation chain at once, only when the context is
 * an Activity that is not finishing. Each animation's end listener starts the next step, and the
 * last step starts the countdown. When the countdown finishes, it either reveals a win or no-win
 * layout by matching the logged-in user's id against winList, or dismisses the dialog, depending
 * on autoDismiss.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.utils.LoginNavigator;
import com.zalnelia.app.base.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryDialog extends Dialog implements View.OnClickListener {
	private View rootView;
	private RelativeLayout beginAnimLayout;
	private ImageView introImage;
	private ImageView bonusImage;
	private ImageView giftImage;
	private RelativeLayout wholeClickLayout;
	private RelativeLayout clickLayout;
	private ImageView clickGiftImage;
	private ImageView closeImage;
	private Button clickButton;
	private ImageView addImage;
	private ProgressBar progressBar;
	private TextView descriptionText;
	private RelativeLayout winningLayout;
	private TextView winningText;
	private RelativeLayout closeWinningLayout;

	private CountDownTimer countDownTimer;

	private Context context;

	/**
	 * Set true only in onFinish, when the logged-in user's id equals the "userid" of some winList
	 * entry; it picks which result layout is shown.
	 */
	private boolean hasWon;

	/**
	 * Array of objects, each read for a "userid" key; stays null if parsing stops early.
	 */
	private JSONArray winList;

	private String winTitle;

	/**
	 * Duration in milliseconds shared by every intro step and by the click-layout animations.
	 */
	private int animDuration = 400;
	
	/**
	 * Read only when the countdown finishes: true shows the win or no-win layout, false dismisses.
	 * Because the constructor already starts the sequence, a call to setAutoDismiss after
	 * construction still counts if it comes before the five-second countdown ends.
	 */
	private boolean autoDismiss = true;
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	/**
	 * resultJson is assigned before initView so the parsing sees it; field initializers such as
	 * animDuration and prizeMessages run before this body, so they are set by the time initView
	 * starts the animation.
	 */
	public LotteryDialog(Context context, String resultJson) {
		super(context, R.style.Theme_Light_Dialog);
		this.resultJson = resultJson;
		initView(context);
	}

	private String resultJson;

	private void initView(Context context) {
		this.context = context;

		rootView = LayoutInflater.from(context).inflate(R.layout.live_draw_lottery_dialog_layout, null);
		setContentView(rootView);

		beginAnimLayout = (RelativeLayout) rootView.findViewById(R.id.rl_drawLottery_beginAniam);
		introImage = (ImageView) rootView.findViewById(R.id.iv_drawLottery_zhenglaixi);
		bonusImage = (ImageView) rootView.findViewById(R.id.iv_drawLottery_fuli);
		giftImage = (ImageView) rootView.findViewById(R.id.iv_drawLottery_gift);
		wholeClickLayout = (RelativeLayout) rootView.findViewById(R.id.fl_whole_click);
		closeImage = (ImageView) rootView.findViewById(R.id.iv_close);
		clickLayout = (RelativeLayout) rootView.findViewById(R.id.rl_click_layout);
		clickGiftImage = (ImageView) rootView.findViewById(R.id.iv_clickin_gift);
		clickButton = (Button) rootView.findViewById(R.id.btn_click);
		addImage = (ImageView) rootView.findViewById(R.id.iv_add1);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		descriptionText = (TextView) rootView.findViewById(R.id.tv_description);
		winningLayout = (RelativeLayout) rootView.findViewById(R.id.rl_get_winning_layout);
		winningText = (TextView) rootView.findViewById(R.id.tv_description_winng);
		closeWinningLayout = (RelativeLayout) rootView.findViewById(R.id.rl_close_winning_layout);

		closeImage.setOnClickListener(this);
		clickButton.setOnClickListener(this);

		// For a logged-in user this shows addImage while the finger is down, hides it on release,
		// and returns true, which consumes the touch so the button's click listener does not fire;
		// a logged-out user gets false, so the click reaches onClick and starts login.
		clickButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				UserInfo userInfo = BaseApplication.getInstance().getLoginUser();
				if (userInfo == null) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					addImage.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					if (addImage.getVisibility() == View.VISIBLE) {
						addImage.setVisibility(View.GONE);
					}
					break;
				}
				return true;
			}
		});

		// Blocks the framework's own back and outside-touch cancel; onKeyDown handles the back key
		// itself.
		setCancelable(false);

		// Casts run in order, so a missing or wrongly typed winTitle stops parsing
		// before winList is read. winList then stays null, the loop in onFinish throws, and the
		// exception is caught, leaving hasWon false.
		try {
			JSONObject object = new JSONObject(resultJson);
			winTitle = (String) object.get("winTitle");
			String winUser = object.optString("winUser");
			winList = (JSONArray) object.get("winList");
			// A null or empty title clears the winning text rather than leaving the layout's
			// default text.
			if (!StringUtils2.isNullOrEmpty(winTitle)) {
				winningText.setText(winTitle);
			} else {
				winningText.setText("");
			}
		} catch (Exception e) {
			LogUtils.logDebug("error", e.toString());
		}

		// A non-Activity or finishing context leaves the dialog built but never shown, with no
		// animation or countdown.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			} else {
				show();
				playStartAnimation(introImage, bonusImage, giftImage);
			}
		} else {
			return;
		}

	}

	/**
	 * Any previous timer is cancelled first so only one countdown drives the progress bar; this
	 * one runs 5000 ms with a tick every 100 ms.
	 */
	private void startCountdown() {
		stopCountdown();
		countDownTimer = new CountDownTimer(5 * 1000, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				progressBar.setMax(50);
				// Progress is the remaining tenths of a second against a max of 50, so the bar
				// drains from full to empty; 3270 ms remaining gives 32.
				progressBar.setProgress((int) (millisUntilFinished) / 100);
				// Whole seconds left pick the message, which advances as time runs out: 4xxx ms
				// gives index 0, 2xxx gives 2, under 1000 gives 4; 5000 or more falls to default
				// and keeps the previous index, which starts at 1.
				switch ((int) millisUntilFinished / 1000) {
				case 0:
					messageIndex = 4;
					break;
				case 1:
					messageIndex = 3;
					break;
				case 2:
					messageIndex = 2;
					break;
				case 3:
					messageIndex = 1;
					break;
				case 4:
					messageIndex = 0;
					break;
				default:
					break;
				}
				// Text is set only when it changes, not on every 100 ms tick.
				if (!descriptionText.getText().toString().equals(prizeMessages[messageIndex])) {
					descriptionText.setText(prizeMessages[messageIndex]);
				}
			}

			@Override
			public void onFinish() {
				if(autoDismiss){
						clickLayout.setVisibility(View.GONE);
						try {
							// A logged-out user stays at no win; any exception, including a null
							// winList, is logged and leaves hasWon as it was.
							if (BaseApplication.getInstance().getLoginUser() != null) {
								UserInfo userInfo = BaseApplication.getInstance().getLoginUser();
								for (int i = 0; i < winList.length(); i++) {
									JSONObject object = (JSONObject) winList.get(i);
									// String.equals against the raw JSON value matches only when
									// the entry's userid is a string equal to the user's id.
									if (userInfo.userid.equals(object.get("userid"))) {
										hasWon = true;
										break;
									}
								}
							} else {
								hasWon = false;
							}

						} catch (Exception e) {
							LogUtils.logDebug("error", e.toString());
						}
						if (hasWon) {
							winningLayout.setVisibility(View.VISIBLE);
						} else {
							closeWinningLayout.setVisibility(View.VISIBLE);
						}
				} else {
					dismiss();
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * Cancels and clears the timer; does nothing when none exists.
	 */
	private void stopCountdown() {
		try {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 消息集合
	 */
	private String[] prizeMessages = new String[] { "疯狂猛击按钮攒人品", "隔壁老王说点越多越容易中奖", "你这么慢我真的帮不了你了", "我看得到你的努力，有机会！", "这都不中奖我吃键盘" };
	/**
	 * Index into prizeMessages, range 0 to 4, updated on each tick.
	 */
	private int messageIndex = 1;

	/**
	 * The first back press (repeat count 0) dismisses even though the dialog is not cancelable;
	 * held-key repeats go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancelling the countdown here keeps onFinish from later changing this closed dialog's views
	 * or calling dismiss again.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		stopCountdown();
	}

	/**
	 * The close icon dismisses; the button click arrives only for logged-out users, because of the
	 * touch listener, and starts login with request code 101.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close) {
			dismiss();
		} else if (id == R.id.btn_click) {
			UserInfo userInfo = BaseApplication.getInstance().getLoginUser();
			if (userInfo == null) {
				LoginNavigator.startLoginForResult(context, 101);
			}

			return;
		}
	}

	/**
	 * 开始动画
	 */
	public void playStartAnimation(ImageView introImage, ImageView bonusImage, ImageView giftImage) {
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_live_draw_lottery_begin);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(animDuration);
		animation.setStartOffset(500);
		animation.setAnimationListener(new ImageAnimationListener(bonusImage, giftImage));
		introImage.startAnimation(animation);
	}

	/**
	 * Second step, with no start offset; its listener holds only imageView2 and calls
	 * playScaleAnimation on it when done.
	 */
	public void playTwoStepAnimation(ImageView imageView1, ImageView imageView2) {
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_live_draw_lottery_begin);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(animDuration);
		animation.setAnimationListener(new ImageAnimationListener(imageView2));
		imageView1.startAnimation(animation);
	}

	/**
	 * Builds an animation from a resource with the given offset, duration and listener, which may
	 * be null; unlike the other steps it keeps the resource's own interpolator.
	 */
	private Animation createAnimation(int duration, int startOffset, int res, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(context, res);
		animation.setStartOffset(startOffset);
		animation.setDuration(duration);
		animation.setAnimationListener(animationListener);
		return animation;
	}

	/**
	 * 显示点击按钮
	 */
	public void playScaleAnimation(ImageView imageView1) {
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_live_draw_lottery_begin_scale);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(animDuration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				wholeClickLayout.setVisibility(View.VISIBLE);
				clickLayout.setVisibility(View.VISIBLE);
				closeImage.setVisibility(View.VISIBLE);
				beginAnimLayout.setVisibility(View.GONE);
				wholeClickLayout.setAnimation(createAnimation(animDuration, 100, R.anim.anim_live_draw_lottery_click_layout, new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						clickGiftImage.setVisibility(View.VISIBLE);
						Animation animation2 = createAnimation(animDuration, 100, R.anim.anim_live_draw_lottery_click_layput_gift, null);
						clickGiftImage.setAnimation(animation2);
					}
				}));
				startCountdown();
			}
		});
		imageView1.startAnimation(animation);
	}

	/**
	 * Chains the intro steps by how many views it holds: two views run playTwoStepAnimation on
	 * them, one runs playScaleAnimation, none does nothing.
	 */
	class ImageAnimationListener implements Animation.AnimationListener {
		private ImageView imageView1;
		private ImageView imageView2;

		/**
		 * Leaves imageView2 null, which selects the scale step in onAnimationEnd.
		 */
		public ImageAnimationListener(ImageView imageView2) {
			this.imageView1 = imageView2;
		}

		public ImageAnimationListener(ImageView imageView2, ImageView imageView3) {
			this.imageView1 = imageView2;
			this.imageView2 = imageView3;
		}

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			if (imageView1 != null && imageView2 != null) {
				playTwoStepAnimation(imageView1, imageView2);
			} else {
				if (imageView1 != null) {
					playScaleAnimation(imageView1);
				}
			}



		}
	}
}
