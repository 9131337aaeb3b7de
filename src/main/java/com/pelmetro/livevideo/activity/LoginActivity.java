/*
 * Signs a user in either with account and password or with phone number and SMS code, switching
 * between two input panels with a text toggle. login reads the panel chosen by loginMode,
 * validates it and sends one request to the livelogin service. A return_result of "100" stores the
 * returned user info in LiveManager and in private preferences, then opens HomeActivity and closes
 * this screen. sendVerifyCode asks the same service to send a code and starts a 60-second
 * countdown on countdownHandler that keeps the send button disabled; onDestroy clears that
 * handler's pending messages.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.LiveManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.model.CaptchaResponse;
import com.pelmetro.livevideo.utils.PreferencesHelper;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Logger;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    private EditText normalNumberInput, fastNumberInput;
    private EditText normalPasswordInput, fastVerifyInput;
    private Button loginButton, getVerifyButton;
    private TextView changeLoginText;
    private View normalLoginView, fastLoginView;

    private int loginMode = 0; // 0:账号密码登录;1:手机验证码登录

    private ScrollView rootScrollView;//最外层scrollView，让登录键始终在键盘之上
    private final int countdownSeconds = 60;// 验证码重新发送的倒计时秒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_activity_login);
        getStatusBarColor();
        bindListeners();
    }

    private void getStatusBarColor() {
        //初始化view
        rootScrollView = (ScrollView) findViewById(R.id.id_login_root_layout);
        // Every layout change, such as a window resize, scrolls the view down to its full height
        // so its bottom stays in view.
        rootScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                rootScrollView.smoothScrollTo(0, rootScrollView.getHeight());
            }
        });
        loginButton = (Button) findViewById(R.id.id_login_login);
        normalLoginView = findViewById(R.id.normallogin);
        normalNumberInput = (EditText) normalLoginView.findViewById(R.id.id_login_normal_number);
        normalPasswordInput = (EditText) normalLoginView.findViewById(R.id.id_login_normal_password);
        fastLoginView = findViewById(R.id.fastlogin);
        fastNumberInput = (EditText) fastLoginView.findViewById(R.id.id_login_fast_number);
        fastVerifyInput = (EditText) fastLoginView.findViewById(R.id.id_login_fast_verify);
        getVerifyButton = (Button) fastLoginView.findViewById(R.id.id_login_fast_getVerify);

        changeLoginText = (TextView) findViewById(R.id.tv_changelogin);

        //设置默认的登录方式
        fastLoginView.setVisibility(View.GONE);
    }


    private void bindListeners() {
        loginButton.setOnClickListener(clickListener);
        getVerifyButton.setOnClickListener(clickListener);
        changeLoginText.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all three clickable views and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.id_login_login) {
                login();
            } else if (id == R.id.id_login_fast_getVerify) {
                Logger.error("devuser", "getVerifyButton_onClick");
                sendVerifyCode();
            } else if (id == R.id.tv_changelogin) {//切换登录方式
                // The toggle decides by the label's current text, not by loginMode. A label
                // reading "账号密码登录" switches to the password panel and relabels itself to offer
                // phone login; any other text switches to the phone panel.
                if (changeLoginText.getText().toString().equals("账号密码登录")) {
                    loginMode = 0;
                    changeLoginText.setText("手机号登录");
                    normalLoginView.setVisibility(View.VISIBLE);
                    fastLoginView.setVisibility(View.GONE);
                } else {
                    loginMode = 1;
                    changeLoginText.setText("账号密码登录");
                    normalLoginView.setVisibility(View.GONE);
                    fastLoginView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Validates only the active panel; a failed check shows a toast and sends no request.
     */
    private void login() {
        String number, verify, password;
        HashMap<String, String> uploadInfo = new HashMap<String, String>();
        if (loginMode == 0) {
            number = normalNumberInput.getText().toString().trim();
            if (CommonUtils.isEmpty(number)) {
                showToast("请输入正确的账号");
                return;
            }
            password = normalPasswordInput.getText().toString().trim();
            if (CommonUtils.isEmpty(password)) {
                showToast("密码不能为空");
                return;
            }

            uploadInfo.put("username", number);
            // The password is sent as its MD5 digest from CommonUtils rather than as the typed
            // text.
            uploadInfo.put("password", CommonUtils.md5(password));
            uploadInfo.put("messagename", "appLoginInterface");
        } else {
            number = fastNumberInput.getText().toString().trim();
            // Phone login validates with CommonUtils.isPhoneNumber, while sendVerifyCode only
            // checks for exactly 11 characters.
            if (!CommonUtils.isPhoneNumber(number)) {
                showToast("请输入正确的手机号");
                return;
            }
            verify = fastVerifyInput.getText().toString().trim();
            if (CommonUtils.isEmpty(verify)) {
                showToast("验证码不能为空");
                return;
            }
            uploadInfo.put("mobilephone", number);
            uploadInfo.put("vcode", verify);
            uploadInfo.put("messagename", "appValidMobileBind");
        }
        HttpClient2.getInstance().getWithClass("livelogin", uploadInfo, LoginResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                LoginResponse loginResponse = (LoginResponse) data;
                if (loginResponse == null || loginResponse.solvivo_passport == null || loginResponse.solvivo_passport.common == null) {
                    showToast("登录失败");
                } else if ("100".equals(loginResponse.solvivo_passport.common.return_result)) {
                    LiveManager.userInfo = loginResponse.solvivo_passport.common;
                    SharedPreferences preferences = activityContext.getSharedPreferences("zb_login_user_info", Context.MODE_PRIVATE);
                    // A failure to persist the user info is only printed; login still proceeds to
                    // HomeActivity with the in-memory value already set.
                    try {
                        PreferencesHelper.saveObject(preferences, LiveManager.userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivityWithAnim(new Intent(activityContext, HomeActivity.class));
                    finish();
                } else {
                    if (!CommonUtils.isEmpty(loginResponse.solvivo_passport.common.error_reason)) {
                        showToast(loginResponse.solvivo_passport.common.error_reason);
                    } else {
                        showToast("登录失败");
                    }
                }
            }

            @Override
            public void onFailure2() {
                showToast("登录失败");
            }
        });

    }

    private void sendVerifyCode() {
        String number = fastNumberInput.getText().toString().trim();
        // Only the length is checked here; the text is not validated as a phone number before a
        // code is requested.
        if (number.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }
        fastVerifyInput.requestFocus();
        // The countdown starts before the request is sent and is not reset when sending fails, so
        // the button stays disabled for the full period either way.
        countdownHandler.sendEmptyMessage(countdownSeconds);

        HashMap<String, String> uploadInfo = new HashMap<String, String>();
        uploadInfo.put("mobilephone", number);
        uploadInfo.put("messagename", "appSendMobileCode");
        uploadInfo.put("operatetype", "0");
        uploadInfo.put("sendvoice", "0");
        HttpClient2.getInstance().getWithClass("livelogin", uploadInfo, CaptchaResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                CaptchaResponse captchaResponse = (CaptchaResponse) data;
                if (captchaResponse == null || captchaResponse.solvivo_passport == null || captchaResponse.solvivo_passport.common == null) {
                    showToast("发送验证码失败");
                } else if ("100".equals(captchaResponse.solvivo_passport.common.return_result)) {
                    Logger.error("VerifyCode", captchaResponse.toString());
                    showToast("发送验证码成功");
                } else {
                    if (!CommonUtils.isEmpty(captchaResponse.solvivo_passport.common.error_reason)) {
                        showToast(captchaResponse.solvivo_passport.common.error_reason);
                    } else {
                        showToast("发送验证码失败");
                    }
                }
            }

            @Override
            public void onFailure2() {
                showToast("发送验证码失败");
            }
        });
    }


    // 验证码重新发送倒计时
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the seconds left. sendEmptyMessage(60) shows 60 and schedules
            // what=59 one second later, and so on, until the message with what=0 restores the
            // label and clickability, about 60 seconds in all.
            int countDown = msg.what;
            getVerifyButton.setClickable(false);
            getVerifyButton.setText("重新发送" + Integer.toString(countDown));
            if (countDown > 0) {
                sendEmptyMessageDelayed(--countDown, 1000);
            } else {
                // Clears any still-queued message with what 0 before the button is re-enabled.
                removeMessages(countDown);
                getVerifyButton.setText("获取验证码");
                getVerifyButton.setClickable(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so handleMessage does not touch the button after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back press calls showExitDialog instead of the default back behaviour.
        showExitDialog();
    }
}
