/*
 * Shows a red-envelope or coupon popup for one reward id, and its type string decides whether it
 * counts down until the user taps or claims the reward at once. Construction checks the arguments,
 * prepares a one-shot FetchRewardTask and, for a non-finishing Activity, shows the dialog and
 * branches on type. A tap from a logged-in user with a mobile number runs the task, which posts a
 * request to sfservice.jsp off the main thread. The task returns display text, or an empty string
 * on any failure, and that result picks a success or fail background. dismiss tears down the task,
 * the timer and the loading dialog in turn.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LoginNavigator;

import java.util.HashMap;

import org.json.JSONObject;

public class RedEnvelopeDialog extends Dialog implements View.OnClickListener {
	private View rootView;
	private FrameLayout backgroundLayout;
	private ImageView closeImage;
	private TextView timeText;
	private TextView envelopeText;
	private TextView couponText;

	private Dialog loadingDialog;
	private CountDownTimer countDownTimer;

	private Context context;
	/**
	 * 入口判断
	 * LIVE_RED_ENVELOPE_DIALOG                 红包启动
	 * LIVE_COUPON_DIALOG                       优惠券启动
	 * LIVE_RED_ENVELOPE_DIALOG_ING             红包领取
	 * LIVE_COUPON_DIALOG_ING                   优惠劵领取
	 */
	private String type;
	/**
	 * Seconds shown before the start types auto-dismiss; a negative value makes initView close the
	 * dialog.
	 */
	private int countdownSeconds = 0;
	/**
	 * Sent as hbid for envelopes or couponid for coupons.
	 */
	private String rewardId = "";

	/**
	 * 异步获取红包/优惠券任务
	 */
	private FetchRewardTask fetchTask;
	/**
	 * Called at the end of dismiss when non-null; both constructors pass null.
	 */
	private DismissListener dismissListener;

	/**
	 * Passes a countdown of 0, so a start type closes after about half a second unless tapped.
	 */
	public RedEnvelopeDialog(Context context, String type, String rewardId) {
		super(context, R.style.Theme_Light_Dialog);
		initView(context, type, rewardId, 0, null);
	}

	public RedEnvelopeDialog(Context context, String type, String rewardId, int countdownSeconds) {
		super(context, R.style.Theme_Light_Dialog);
		initView(context, type, rewardId, countdownSeconds, null);
	}

	private void initView(Context context, String type, String rewardId, int countdownSeconds, DismissListener dismissListener) {
		this.context = context;
		this.countdownSeconds = countdownSeconds;
		this.type = type;
		this.rewardId = rewardId;
		this.dismissListener = dismissListener;

		rootView = LayoutInflater.from(context).inflate(R.layout.live_red_envelope_dialog_layout, null);
		setContentView(rootView);

		backgroundLayout = (FrameLayout) rootView.findViewById(R.id.fl_click);
		closeImage = (ImageView) rootView.findViewById(R.id.iv_close);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		envelopeText = (TextView) rootView.findViewById(R.id.tv_envelope);
		couponText = (TextView) rootView.findViewById(R.id.tv_coupon);

		closeImage.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);
		// A missing id or type, or a negative countdown, closes the dialog before it is shown and
		// before the task is created.
		if (StringUtils2.isNullOrEmpty(this.rewardId) || StringUtils2.isNullOrEmpty(type) || this.countdownSeconds < 0) {
			dismiss();
			return;
		}

		if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			fetchTask.cancel(true);
		}
		// An AsyncTask instance runs only once; fetchReward's PENDING check relies on this to send
		// the claim at most once per dialog.
		fetchTask = new FetchRewardTask();

		setCancelable(false);

		// Start types set their background and count down, the two _ING types claim at once, and
		// any other type dismisses.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			} else {
				show();
				if (this.type.equals("LIVE_RED_ENVELOPE_DIALOG")) {
					setBackgroundResource(R.drawable.live_red_envelope_dialog);
					startCountdown();
				} else if (this.type.equals("LIVE_COUPON_DIALOG")) {
					setBackgroundResource(R.drawable.live_coupon_dialog);
					startCountdown();
				} else if (this.type.equals("LIVE_RED_ENVELOPE_DIALOG_ING") || this.type.equals("LIVE_COUPON_DIALOG_ING")) {
					fetchReward();
				} else {
					dismiss();
				}
			}
		} else {
			return;
		}

	}

	/**
	 * cancel(true) may interrupt the request; a cancelled AsyncTask skips onPostExecute, so
	 * showResult does not run after dismissal.
	 */
	private void cancelFetch() {
		try {
			if (fetchTask != null) {
				fetchTask.cancel(true);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Stops the countdown so the timer cannot dismiss during the request; once the task has
	 * started or finished it returns, so repeated taps send nothing. The loading dialog cannot be
	 * cancelled and is closed by showResult or dismiss.
	 */
	private void fetchReward() {
		stopCountdown();
		if (fetchTask != null && fetchTask.getStatus() != AsyncTask.Status.PENDING) {
			return;
		}
		loadingDialog = DialogUtils.showProcessDialogWithMessage(context, "\u52A0\u8F7D\u4E2D...");
		loadingDialog.setCancelable(false);
		// On API 11 and later the task runs on the thread pool rather than waiting behind other
		// AsyncTasks on the serial executor.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			fetchTask.execute();
		}
	}

	private class FetchRewardTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... params) {
			return requestReward(params);
		}

		protected void onPostExecute(String result) {
			showResult(result);
		}

		/**
		 * Runs on the main thread before the request: sets the type's base background and, through
		 * showText with an empty label, hides the countdown.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			if (type.equals("LIVE_RED_ENVELOPE_DIALOG") || type.equals("LIVE_RED_ENVELOPE_DIALOG_ING")) {
				setBackgroundResource(R.drawable.live_red_envelope_dialog);
				showText(timeText, "");
			} else if (type.equals("LIVE_COUPON_DIALOG") || type.equals("LIVE_COUPON_DIALOG_ING")) {
				setBackgroundResource(R.drawable.live_coupon_dialog);
				showText(timeText, "");
			}
		}

		/**
		 * Builds city and a fixed type, page ids only when the context is
		 * LiveDetailPlayerActivity, and user fields only when logged in, then calls the envelope
		 * or coupon message. Any missing key, failed flag, empty value or exception yields an
		 * empty string, which showResult treats as failure.
		 */
		protected String requestReward(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("nowcity", AppConfig2.currentCity);
				map.put("type", "DFAPP");
				if(context instanceof LiveDetailPlayerActivity){
					map.put("spageid", LiveDetailPlayerActivity.sourceId);
					map.put("pageid", LiveDetailPlayerActivity.analyticsId);
				}

				final UserInfo userInfo = BaseApplication.getInstance().getLoginUser();

				if (type.equals("LIVE_RED_ENVELOPE_DIALOG") || type.equals("LIVE_RED_ENVELOPE_DIALOG_ING")) {
					map.put("messagename", "live_getRedPacket");
					map.put("hbid", rewardId);
					if (userInfo != null) {
						map.put("username", userInfo.username);
						map.put("userid", userInfo.userid);
					}

					String jsonStr = HttpUtils.requestString("sfservice.jsp", map);
					JSONObject result = new JSONObject(jsonStr);
					if (result.has("success") && result.has("money")) {
						String success = result.getString("success");
						if (!StringUtils2.isNullOrEmpty(success) && success.equals("true")) {
							// A money value of "5" yields "5元红包".
							String amount = result.getString("money");
							if (!StringUtils2.isNullOrEmpty(amount)) {
								return amount + "元红包";
							}
						}
					}
				} else if (type.equals("LIVE_COUPON_DIALOG") || type.equals("LIVE_COUPON_DIALOG_ING")) {
					map.put("messagename", "live_getCoupon");
					map.put("couponid", rewardId);
					if (userInfo != null) {
						map.put("userid", userInfo.userid);
					}

					String jsonStr = HttpUtils.requestString("sfservice.jsp", map);
					JSONObject result = new JSONObject(jsonStr);
					if (result.has("issuccess") && result.has("code") && result.has("Result")) {
						String code = result.getString("code");
						String issuccess = result.getString("issuccess");
						// Success needs both code "SUCCESS" and issuccess "T"; the discount is
						// returned as it comes.
						if (!StringUtils2.isNullOrEmpty(code) && code.equals("SUCCESS") && !StringUtils2.isNullOrEmpty(issuccess) && issuccess.equals("T")) {
							JSONObject couponObj = result.getJSONObject("Result");
							if (couponObj.has("discount")) {
								String couponValue = couponObj.getString("discount");
								if (!StringUtils2.isNullOrEmpty(couponValue)) {
									return couponValue;
								}
							}
						}
					}
				}

				return "";
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * Runs on the main thread; a null or empty result selects the fail background and leaves
		 * the label empty.
		 */
		protected void showResult(String result) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (type.equals("LIVE_RED_ENVELOPE_DIALOG") || type.equals("LIVE_RED_ENVELOPE_DIALOG_ING")) {
				if (StringUtils2.isNullOrEmpty(result)) {
					setBackgroundResource(R.drawable.live_red_envelope_fail);
				} else {
					setBackgroundResource(R.drawable.live_red_envelope_success);
				}
				showText(envelopeText, result);
			} else if (type.equals("LIVE_COUPON_DIALOG") || type.equals("LIVE_COUPON_DIALOG_ING")) {
				if (StringUtils2.isNullOrEmpty(result)) {
					setBackgroundResource(R.drawable.live_coupon_fail);
				} else {
					setBackgroundResource(R.drawable.live_coupon_success);
				}
				showText(couponText, result);
			}
		}
	}

	/**
	 * The extra 500 ms offsets truncating division: for 3 seconds the timer runs 3500 ms, so the
	 * first tick shows "3s", where a value just under 3000 would show "2s". Finishing dismisses
	 * without claiming.
	 */
	private void startCountdown() {
		stopCountdown();
		countDownTimer = new CountDownTimer(countdownSeconds * 1000 + 500, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				showText(timeText, millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				dismiss();
			}
		};
		countDownTimer.start();
	}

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
	 * Hides all three labels before showing the target, so exactly one is visible.
	 */
	private void showText(TextView target, String text) {
		timeText.setVisibility(View.GONE);
		envelopeText.setVisibility(View.GONE);
		couponText.setVisibility(View.GONE);
		target.setVisibility(View.VISIBLE);
		target.setText(text);
	}

	/**
	 * Sets the drawable on the tappable background layout, not on the dialog window.
	 */
	private void setBackgroundResource(int resId) {
		backgroundLayout.setBackground(context.getResources().getDrawable(resId));
	}

	/**
	 * The first back press dismisses despite setCancelable(false); held-key repeats go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each step has its own try, so a failure in one does not skip the rest: request, timer and
	 * loading dialog stop before the dialog closes and the listener is told.
	 */
	public void dismiss() {
		cancelFetch();
		stopCountdown();
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}

		try {
			super.dismiss();
		} catch (Exception e1) {
		}

		try {
			if (dismissListener != null) {
				dismissListener.onDismiss();
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * A background tap while logged out starts login with request code 101. A logged-in user
	 * without a mobile number gets the countdown stopped and the fail background with empty text,
	 * and no request is sent. Anyone else triggers the claim.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close) {
			dismiss();
		} else if (id == R.id.fl_click) {
			if (!isLoggedIn()) {
				LoginNavigator.startLoginForResult(context, 101);
			} else {
				if (StringUtils2.isNullOrEmpty(BaseApplication.getInstance().getLoginUser().mobilephone)) {
					stopCountdown();
					if (type.equals("LIVE_RED_ENVELOPE_DIALOG") || type.equals("LIVE_RED_ENVELOPE_DIALOG_ING")) {
						setBackgroundResource(R.drawable.live_red_envelope_fail);
						showText(envelopeText, "");
					} else if (type.equals("LIVE_COUPON_DIALOG") || type.equals("LIVE_COUPON_DIALOG_ING")) {
						setBackgroundResource(R.drawable.live_coupon_fail);
						showText(couponText, "");
					}
				} else {
					fetchReward();
				}
			}
		}
	}

	/**
	 * Callback run at the end of dismiss.
	 */
	public static interface DismissListener {
		public void onDismiss();
	}

	/**
	 * True when the application has a login user.
	 */
	public boolean isLoggedIn() {
		UserInfo userInfo = BaseApplication.getInstance().getLoginUser();
		if (userInfo == null) {
			return false;
		} else {
			return true;
		}
	}
}
