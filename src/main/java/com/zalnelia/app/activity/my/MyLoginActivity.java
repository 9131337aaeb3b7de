/*
 * Runs a phone-and-code login screen. The send-code button asks the server for an SMS code through
 * HttpManager and starts a SendCodeTimer countdown on success. The login button submits the phone
 * and code, and on success saves the returned UserInfo. Two TextWatchers keep the clear icon, the
 * send-code color and the login button's enabled state in step with typing. Both requests act only
 * on the first entry of the response's common list, treating a return_result of "100" as success,
 * and onDestroy cancels any running countdown.
 */
package com.zalnelia.app.activity.my;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.entity.SendCodeResponse;
import com.zalnelia.app.base.entity.LoginResponse;
import com.zalnelia.app.base.entity.UserInfo;
import com.zalnelia.app.base.utils.ActivityUtil;
import com.zalnelia.app.base.utils.AppConstants;
import com.zalnelia.app.base.utils.DateUtils;
import com.zalnelia.app.base.utils.LogUtils;
import com.zalnelia.app.base.utils.StringUtils;
import com.zalnelia.app.base.utils.ToastUtils;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.base.net.HttpManager;
import com.pelmetro.usertrack.util.CarrierUtil;

import java.util.HashMap;

public class MyLoginActivity extends BaseActivity implements View.OnClickListener {
	private ImageView closeButton;
	private Button sendCodeButton;
	private Button loginButton;
	private TextView serviceProtocolText;
	private TextView privacyProtocolText;
	private ImageView clearButton;
	private EditText codeEdit;
	private EditText phoneEdit;
	private CheckBox agreeCheckBox;
	private String fromSource;
	private SendCodeTimer codeTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Portrait is requested only below API 26; at 26 and above the call is skipped.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		closeButton = (ImageView) findViewById(R.id.iv_header_top_left_close);
		closeButton.setOnClickListener(this);
		
		sendCodeButton = (Button) findViewById(R.id.btn_getprov);
		sendCodeButton.setOnClickListener(this);
		
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		// The button starts unclickable; updateLoginButton enables it once the phone is 11 or 13
		// characters long and the code has at least four.
		loginButton.setClickable(false);
		
		agreeCheckBox = (CheckBox) findViewById(R.id.cb_picker);
		
		serviceProtocolText = (TextView) findViewById(R.id.tv_fang_service_protocol);
		serviceProtocolText.setOnClickListener(this);
		
		privacyProtocolText = (TextView) findViewById(R.id.tv_fang_ecroty_protocol);
		privacyProtocolText.setOnClickListener(this);
		
		codeEdit = (EditText) findViewById(R.id.et_prov);
		codeEdit.addTextChangedListener(codeWatcher);

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(phoneWatcher);
		
		clearButton = (ImageView) findViewById(R.id.img_deleteAccount);
		clearButton.setOnClickListener(this);
		
		fromSource = getIntent().getStringExtra("from");
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown thread from posting more ticks to the button once the activity is
		// gone. The timer is null if no code was ever sent successfully.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		super.onDestroy();
	}
	
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateLoginButton();
		}
	};
	
	/**
	 * Checks length only, with no digit or format check. 11 or 13 characters pass, so 12
	 * characters fail.
	 */
	private boolean isValidPhone(String phoneNumber) {
		if (phoneNumber.length() == 11
				|| phoneNumber.length() == 13) {
			return true;
		}
		return false;
	}
	
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// start == 12 with before == 0 means a character was inserted at index 12, which makes
			// it the 13th character, so the keyboard is hidden.
			if (s.length() != 0) {
				clearButton.setVisibility(View.VISIBLE);
				if (start == 12 && before == 0) {
					ActivityUtil.hideSoftInput(MyLoginActivity.this);
				}
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
			
			if (!isValidPhone(s.toString())) {
				sendCodeButton.setTextColor(Color.parseColor("#686C74"));
			} else {
				sendCodeButton.setTextColor(Color.parseColor("#E2E3EC"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateLoginButton();
		}
	};
	
	@Override
	public void onClick(View v) {
		// Read once for every click and trimmed, unlike the watchers. For example, 11 digits plus
		// a trailing space are 12 characters to the watchers but 11 here.
		String  phoneStr = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.iv_header_top_left_close:
			ActivityUtil.hideSoftInput(this);

			finish();
			overridePendingTransition(0, R.anim.push_bottom_out);
			break;
		case R.id.img_deleteAccount:
			phoneEdit.setText("");
			phoneEdit.requestFocus();
			clearButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_getprov:
			// Checks run in order: network, then empty phone, then phone length. Each failure
			// shows its own toast and returns before any request is sent.
			if (!CarrierUtil.isNetworkAvailable(mContext)) {
				ActivityUtil.showToast(mContext,
						getResources().getString(R.string.check_network_connected), 0);
				return;
			}
			if (StringUtils.isNullOrEmpty(phoneStr)) {
				ToastUtils.showToast(mContext, R.string.phone_number_toast2);
				return;
			} else if (!isValidPhone(phoneStr)) {
				ToastUtils.showToast(mContext, R.string.phone_number_toast);
				return;
			}
			codeEdit.requestFocus();
			
			HashMap<String, String> params = new HashMap<>();
			params.put("messagename", "appSendMobileCode");
			params.put("mobilephone", phoneStr);
			params.put("sendvoice", "0");
			HttpManager.getInstance().request(params, SendCodeResponse.class, new HttpManager.RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					SendCodeResponse response = (SendCodeResponse) result;
					// A missing or empty response is ignored without feedback; only the first
					// common entry is read.
					if (response == null || response.solvivo_passport == null
							|| response.solvivo_passport.common == null
							|| response.solvivo_passport.common.isEmpty()) {
						return;
					}
					SendCodeResponse.CommonInfo commonInfo = response.solvivo_passport.common.get(0);
					if (commonInfo != null) {
						LogUtils.d("chendy", "onResponse verifyCode " + commonInfo.toString());
						// The timer is created once per activity, bound to the send-code button.
						// start() restarts it, so each later successful send resets the countdown
						// to 60.
						if ("100".equals(commonInfo.return_result)) {
							ToastUtils.showToast(mContext, R.string.code_sucess_toast2);
							if (null == codeTimer) {
								codeTimer = new SendCodeTimer(sendCodeButton);
							}
							codeTimer.start();
						} else if (!StringUtils.isNullOrEmpty(commonInfo.error_reason)) {
							ToastUtils.showToast(mContext, commonInfo.error_reason);
						} else {
							ToastUtils.showToast(mContext, R.string.check_network_connected);
						}
					}
				}

				@Override
				public void onFailure() {
					Log.d("chendy", "onReqFailed ");
				}
			});
			break;
		case R.id.btn_login:
			ActivityUtil.hideSoftInput(this);
			
			String code = codeEdit.getText().toString().trim();
			
			// Checks run in order: phone present, phone length, code present, agreement box
			// ticked, network available. The first failure shows a toast and returns.
			if (StringUtils.isNullOrEmpty(phoneStr)) {
				ToastUtils.showToast(mContext, R.string.phone_number_toast2);
				return;
			}
			if (!isValidPhone(phoneStr)) {
				ToastUtils.showToast(mContext, R.string.phone_number_toast);
				return;
			}
			if (StringUtils.isNullOrEmpty(code)) {
				ToastUtils.showToast(mContext, "请填写验证码");
				return;
			}
			if (!agreeCheckBox.isChecked()) {
				ToastUtils.showToast(mContext, R.string.login_tip);
				return;
			}
			if (!CarrierUtil.isNetworkAvailable(mContext)) {
				ToastUtils.showToast(mContext,
						R.string.check_network_connected);
				return;
			}
			
			// Cancelling before submitting lets the next tick restore the send-code button.
			if (codeTimer != null) {
				codeTimer.cancel();
			}
			
			HashMap<String, String> loginParams = new HashMap<>();
			loginParams.put("messagename", "appValidMobileBind");
			loginParams.put("mobilephone", phoneStr);
			loginParams.put("vcode", code);
			HttpManager.getInstance().request(loginParams, LoginResponse.class, new HttpManager.RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					LoginResponse response = (LoginResponse) result;
					LogUtils.d("chendy", "onReqSuccess ");
					if (response == null || response.solvivo_passport == null
							|| response.solvivo_passport.common == null
							|| response.solvivo_passport.common.isEmpty()) {
						return;
					}
					
					UserInfo userInfo = response.solvivo_passport.common.get(0);
					if (userInfo == null) {
						return;
					}
					LogUtils.d("chendy", "user " + userInfo.toString());
					// On success the login date is stamped as yyyy-MM-dd before the user is saved.
					// App state is then refreshed, a login broadcast is sent and RESULT_OK is set
					// before the screen closes.
					if ("100".equals(userInfo.return_result)) {
						userInfo.LoginTime = DateUtils.formatCurrentTime("yyyy-MM-dd");
						BaseApplication.saveLoginUser(userInfo);
						ToastUtils.showToast(mContext, "登录成功");
						ZalneLiaApp.getInstance().refreshUserState();
						
						sendBroadcast(new Intent("com.zalnelia.app.login.success"));
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(R.anim.push_bottom_in,
								R.anim.push_bottom_out);
					}else {
						if (!StringUtils.isNullOrEmpty(userInfo.error_reason)) {
							ToastUtils.showToast(mContext, userInfo.error_reason);
						} else {
							ToastUtils.showToast(mContext, R.string.check_network_connected);
						}
					}
				}

				@Override
				public void onFailure() {
					LogUtils.d("chendy", "onReqFailed ");
				}
			});
			break;
		case R.id.tv_fang_service_protocol:
			startActivity(new Intent(mContext, DFBrowserActivity.class).putExtra("wapurl", AppConstants.SERVICE_PROTOCOL_URL).putExtra("useWapTitle", true));
			break;
		case R.id.tv_fang_ecroty_protocol:
			startActivity(new Intent(mContext, DFBrowserActivity.class).putExtra("wapurl", AppConstants.PRIVACY_PROTOCOL_URL).putExtra("useWapTitle", true));
			break;
		default:
			break;
		}	
	}

	private void updateLoginButton() {
		try {
			String phoneStr = phoneEdit.getText().toString();
			// Uses the untrimmed phone text. For example, an 11-character phone with a 4-character
			// code enables the button, while a 3-character code disables it; clickable and enabled
			// always change together.
			boolean buttonClickable = (phoneStr.length() == 11
					|| phoneStr.length() == 13)
					&& (codeEdit.getText().length() >= 4);
			if (buttonClickable) {
				loginButton.setTextColor(Color.parseColor("#E2E3EC"));
				loginButton.setClickable(true);
				loginButton.setEnabled(true);
			} else {
				loginButton.setTextColor(Color.parseColor("#686C74"));
				loginButton.setClickable(false);
				loginButton.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts down 60 seconds on a button. start() resets the state and launches a CountdownThread,
	 * which posts tickRunnable to a Handler about once a second and increments seconds. Each tick
	 * relabels the button until seconds reaches 60 or a cancel is seen.
	 */
	public static class SendCodeTimer {
		private Button button;
		private Handler handler;
		/**
		 * Elapsed seconds, from 0 up to 60. It is volatile because the countdown thread increments
		 * it while the tick on the main thread reads and resets it.
		 */
		private volatile int seconds;
		private volatile boolean cancelled;
		/**
		 * Marks the current run; a thread whose reference has been replaced leaves its loop and
		 * stops incrementing.
		 */
		private volatile CountdownThread countdownThread;
		private String resendText;
		private String sendText;
		
		private class CountdownThread extends Thread {
			@Override
			public void run() {
				// Posts a tick while seconds is 0 through 60, which is 61 ticks. Only the current
				// thread increments, and only under the tickRunnable lock, so a replaced thread
				// cannot advance a new run. An interrupt only cuts the sleep short, and the loop
				// then tests its condition again.
				while(seconds <= 60 && countdownThread == this) {
					try {
						handler.post(tickRunnable);
						Thread.sleep(1000);
						synchronized (tickRunnable) {
							if (countdownThread == this) {
								seconds++;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		
		public SendCodeTimer(Button button) {
			this.button = button;
			resendText = button.getContext().getResources().getString(R.string.send_again);
			sendText = button.getContext().getResources().getString(R.string.get_passcode);
		}
		
		// Updates the button each second; restores it when the countdown ends or is cancelled
		private Runnable tickRunnable = new Runnable() {
			@Override
			public synchronized void run() {
				button.setEnabled(false);
				if (seconds > 60) {
					seconds = 60;
				}
				button.setTextColor(Color.parseColor("#686C74"));
				String resend = resendText + "(" + (60 - seconds) + ")";
				button.setText(resend);

				if (seconds == 60) {
					button.setEnabled(true);
					button.setText(sendText);
					button.setTextColor(Color.parseColor("#E2E3EC"));
					handler.removeCallbacks(tickRunnable);
				}
				// A cancel is handled on the next tick: the button is restored in another color,
				// the flag is cleared and seconds is set to 60. The thread's next increment then
				// takes seconds past 60 and ends its loop.
				if (cancelled) {
					button.setEnabled(true);
					button.setText(sendText);
					button.setTextColor(Color.parseColor("#394043"));
					handler.removeCallbacks(tickRunnable);

					cancelled = false;
					seconds = 60;
				}
			}
		};
		
		public void start() {
			cancelled = false;
			seconds = 0;
			
			// The Handler binds to the calling thread's Looper, so ticks reach the button only if
			// start() runs on the main thread.
			handler = new Handler();
			// The new thread is published before the old one is interrupted, so the old loop sees
			// it is no longer current and exits.
			CountdownThread previous = countdownThread;
			countdownThread = new CountdownThread();
			if (previous != null) {
				previous.interrupt();
			}
			countdownThread.start();
		}
		
		public void cancel() {
			// Does nothing when no thread was started or the thread has already finished;
			// otherwise the next tick picks up the flag.
			if (countdownThread != null && countdownThread.isAlive()) {
				cancelled = true;
				countdownThread.interrupt();
			}
		}
	}
}
