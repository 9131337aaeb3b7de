/*
 * Runs the login screen in one of two modes. SMS code login on a phone number ("fastlogin") is the
 * starting mode, and account-and-password login ("first") is the other. Text watchers on the
 * inputs call updateLoginButton after every edit, and onClick validates the input before sending
 * the code request, the code login or the password login through HttpUtils callbacks. A successful
 * login stores the user, broadcasts a success intent carrying the caller's burl extra, and
 * finishes. Closing, or pressing back in SMS mode, broadcasts a cancel intent instead. The
 * password login may answer with a slider page, whose gt, challenge and validate results come back
 * through onActivityResult and go out with the next password login, while SmsCountdown locks the
 * send button for 60 seconds after a code is sent.
 */
package com.zalnelia.app.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.LoginResponse;
import com.zalnelia.app.base.model.PassportUserResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.solvivo.app.zalnelia.utils.TimeUtils;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.RsaUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.pelmetro.usertrack.util.CarrierUtil;

import java.util.HashMap;

public class MyLoginActivity extends BaseActivity implements View.OnClickListener {

    private Dialog loadingDialog;

    /**
     * Starts as "fastlogin" in onCreate. Only the account link sets "first", and only the back key
     * sets it back. Login, delete, button state and back handling all branch on these exact
     * strings.
     */
    private String loginMode;

    private ImageView closeImage;
    private ImageView deleteImage;
    private ImageView passwordToggleImage;
    // 第一次的登录布局
    private LinearLayout passwordLayout;
    // 第二次的登录布局
    private LinearLayout codeLayout;
    private Button getProvButton;
    private Button loginButton;
    private TextView ecrotyProtocolText;
    private TextView accountPsLoginText;

    private TextView serviceProtocolText;
    private TextView accountLabel;
    private EditText provEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText accountEdit;
    // 布尔变量，决定密码是否可见
    private boolean passwordVisible = false;

    /**
     * These are the slider check results stored by onActivityResult for request 1181. They stay
     * null until a check returns values, and the password login sends empty strings in their place
     * until then.
     */
    private String geetestGt;
    private String geetestChallenge;
    private String geetestValidate;



    /**
     * Created on the first successful code send and reused after that. It is stopped before any
     * login request and in onDestroy.
     */
    private SmsCountdown countdown;

    /**
     * password is read only in onClick's password branch, and loginWithPassword encrypts that
     * stored value. The password login therefore has to go through onClick's checks first.
     */
    private String account, password;

    private CheckBox agreementCheckBox;

    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen orientation is unlocked only on API 26 exactly, and only for a translucent or
        // floating window. This happens before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucentOrFloating(this)) {
            AppUtils.unlockScreenOrientation(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        closeImage = (ImageView) findViewById(R.id.iv_header_top_left_close);
        closeImage.setOnClickListener(this);

        getProvButton = (Button) findViewById(R.id.btn_getprov);
        getProvButton.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        // The button starts unclickable. It becomes clickable only when updateLoginButton, run
        // from the text watchers after each edit, finds the current mode's rule met.
        loginButton.setClickable(false);

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_picker);
        serviceProtocolText = (TextView) findViewById(R.id.tv_fang_service_protocol);
        serviceProtocolText.setOnClickListener(this);
        ecrotyProtocolText = (TextView) findViewById(R.id.tv_fang_ecroty_protocol);
        ecrotyProtocolText.setOnClickListener(this);

        provEdit = (EditText) findViewById(R.id.et_prov);
        provEdit.addTextChangedListener(provWatcher);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        // phoneEdit and accountEdit share accountWatcher, so the one delete icon follows whichever
        // field is being edited.
        phoneEdit.addTextChangedListener(accountWatcher);

        deleteImage = (ImageView) findViewById(R.id.img_deleteAccount);
        deleteImage.setOnClickListener(this);

        passwordEdit = (EditText) findViewById(R.id.et_password1);
        // 去密码账号登录
        accountPsLoginText = (TextView) findViewById(R.id.tv_account_ps_login);
        // 密码按钮的布局
        passwordLayout = (LinearLayout) findViewById(R.id.rl_password);
        accountPsLoginText.setOnClickListener(this);

        accountEdit = (EditText) findViewById(R.id.et_account);

        // 包裹验证码的布局
        codeLayout = (LinearLayout) findViewById(R.id.ll_code);

        accountLabel = (TextView) findViewById(R.id.tv_account1);
        // 设置小眼睛的按钮
        passwordToggleImage = (ImageView) findViewById(R.id.img_password);
        passwordToggleImage.setOnClickListener(this);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        accountEdit.addTextChangedListener(accountWatcher);
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        fromPage = getIntent().getStringExtra("from");

        // The screen opens in SMS mode without calling switchLoginMode, so the visible views are
        // the ones the layout declares until the mode is first switched.
        loginMode = "fastlogin";

    }

    /**
     * Only the length is checked, not the characters: any 11- or 13-character string passes and 12
     * fails. Callers pass trimmed text, while updateLoginButton applies the same length rule to
     * untrimmed text.
     */
    private boolean isValidPhone(String phone) {
        return phone.length() == 11 || phone.length() == 13;
    }

    @Override
    public void onClick(View v) {
        // Read on every click, though only the code-send and login branches use it. It is trimmed,
        // so surrounding spaces do not count toward the 11 or 13 length.
        String phone = phoneEdit.getText().toString().trim();
        if (R.id.iv_header_top_left_close == v.getId()) {
            AppUtils.hideSoftInput(MyLoginActivity.this);
            // This is the same cancel broadcast the back key sends in SMS mode. A successful login
            // sends a different action.
            sendBroadcast(new Intent("com.zalnelia.app.login.cancel"));
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out);
        } else if (R.id.img_deleteAccount == v.getId()) {
            // Clears the field of the current mode: the account field in password mode, the phone
            // field otherwise. The icon then stays hidden until the shared watcher sees text
            // again.
            if ("first".equals(loginMode)) {
                accountEdit.setText("");
                accountEdit.requestFocus();
            } else {
                phoneEdit.setText("");
                phoneEdit.requestFocus();
            }
            deleteImage.setVisibility(View.INVISIBLE);
        } else if (R.id.btn_getprov == v.getId()) {
            // The network check comes before the phone checks, so with no connection only the
            // network message appears.
            if (!CarrierUtil.isNetworkAvailable(mContext)) {
                ToastUtil2.showToastShort(mContext,
                        getResources().getString(R.string.check_network_connected));
                return;
            }

            if (StringUtils2.isNullOrEmpty(phone)) {
                ToastUtil2.showToastResource(mContext, R.string.phone_number_toast2);
            } else if (!isValidPhone(phone)) {
                ToastUtil2.showToastResource(mContext, R.string.phone_number_toast);
            } else {
                // Focus moves to the code field before the request goes out, so the user can type
                // the code while waiting.
                provEdit.requestFocus();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("messagename", "appSendMobileCode");
                params.put("mobilephone", phone);
                params.put("sendvoice", "0");
                //发送短信验证码
                HttpUtils.getInstance().getObject(params, LoginResponse.class, new ResponseCallback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse t) {
                        // A missing or empty common list is ignored. "100" means the code was sent.
                        // Anything else shows the server's error_reason, or the network message
                        // when that is empty.
                        if (t == null || t.solvivo_passport == null
                                || t.solvivo_passport.common == null
                                || t.solvivo_passport.common.isEmpty()) {
                            return;
                        }
                        LoginResponse.PassportResultItem result = t.solvivo_passport.common.get(0);
                        if (result != null) {
                            LogUtils.logDebug("zhangsan", "onResponse verifyCode " + result.toString());
                            if ("100".equals(result.return_result)) {
                                ToastUtil2.showToastResource(mContext, R.string.code_sucess_toast2);
                                // The countdown is built once around the send button and restarted
                                // on later sends. start replaces any thread that is still running.
                                if (countdown == null) {
                                    countdown = new SmsCountdown(getProvButton);
                                }
                                countdown.start();
                            } else {
                                if (!StringUtils2.isNullOrEmpty(result.error_reason)) {
                                    ToastUtil2.showToast(mContext, result.error_reason);
                                } else {
                                    ToastUtil2.showToastResource(mContext, R.string.check_network_connected);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.d("zhangsan", "onReqFailed ");
                    }
                });

            }
        } else if (R.id.btn_login == v.getId()) {
            AppUtils.hideSoftInput(MyLoginActivity.this);
            String vcode = provEdit.getText().toString().trim();
            // Validation runs in a fixed order: the mode's fields, then the agreement box, then
            // the network. The first failure shows its toast and returns, so each tap shows at
            // most one message.
            if ("first".equals(loginMode)) {
                // 第一次登录
                account = accountEdit.getText().toString().trim();
                // Stores the password in the field that loginWithPassword later encrypts. The
                // account is read again there.
                password = passwordEdit.getText().toString().trim();
                if (StringUtils2.isNullOrEmpty(account)) {
                    ToastUtil2.showToast(mContext, "请输入/用户名/邮箱/手机号");
                    return;
                }
                if (StringUtils2.isNullOrEmpty(password)) {
                    ToastUtil2.showToast(mContext, "请输入密码");
                    return;
                }
            } else if ("fastlogin".equals(loginMode)) {
                // 第二次登录
                if (StringUtils2.isNullOrEmpty(phone)) {
                    ToastUtil2.showToastResource(mContext, R.string.phone_number_toast2);
                    return;
                }
                if (!isValidPhone(phone)) {
                    ToastUtil2.showToastResource(mContext, R.string.phone_number_toast);
                    return;
                }
                // The code only has to be non-empty here, although updateLoginButton keeps the
                // button disabled until the code has at least 4 characters.
                if (StringUtils2.isNullOrEmpty(vcode)) {
                    ToastUtil2.showToast(mContext, "请填写验证码");
                    return;
                }
            }
            if (!agreementCheckBox.isChecked()) {
                ToastUtil2.showToastResource(mContext, R.string.login_tip);
                return;
            }
            if (!CarrierUtil.isNetworkAvailable(mContext)) {
                ToastUtil2.showToastResource(mContext, R.string.check_network_connected);
                return;
            }

            // Stopping the countdown before the request ends its thread. The next tick then
            // restores the send button.
            if (countdown != null) {
                countdown.stop();
            }
            if ("first".equals(loginMode)) {
                // 第一次登录，密码登录
                loginWithPassword();
            } else {
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("messagename", "appValidMobileBind");
                params2.put("mobilephone", phone);
                params2.put("vcode", vcode);
                //验证码登录
                HttpUtils.getInstance().getObject(params2, PassportUserResponse.class, new ResponseCallback<PassportUserResponse>() {

                    @Override
                    public void onSuccess(PassportUserResponse t) {
                        LogUtils.logDebug("zhangsan", "onReqSuccess ");
                        if (t == null || t.solvivo_passport == null
                                || t.solvivo_passport.common == null
                                || t.solvivo_passport.common.isEmpty()) {
                            return;
                        }

                        // The first common entry is taken as the user. A return_result of "100"
                        // means logged in, and the steps that follow are the same ones
                        // handleLoginSuccess performs.
                        UserInfo user = t.solvivo_passport.common.get(0);
                        if (user == null) {
                            return;
                        }
                        LogUtils.logDebug("zhangsan", "user " + user.toString());
                        if ("100".equals(user.return_result)) {
                            // LoginTime is stamped with today's date in yyyy-MM-dd form before the
                            // user is saved.
                            user.LoginTime = TimeUtils.getStringDate("yyyy-MM-dd");
                            mApp.saveLoginUser(user);
                            ToastUtil2.showToast(mContext, "登录成功");
                            BaseApplication.getInstance().openChat();
                            Intent intent = new Intent("com.zalnelia.app.login.success");
                            setResult(RESULT_OK);
                            if (getIntent() != null) {
                                // Passes on the burl extra of the intent that opened this screen
                                // in the success broadcast. It is null if the caller set none.
                                intent.putExtra("burl", getIntent().getStringExtra("burl"));
                            }
                            sendBroadcast(intent);
                            finish();
                            overridePendingTransition(R.anim.push_bottom_in,
                                    R.anim.push_bottom_out);
                        } else if (!StringUtils2.isNullOrEmpty(user.error_reason)) {
                            ToastUtil2.showToast(mContext, user.error_reason);
                        } else {
                            ToastUtil2.showToastResource(mContext, R.string.check_network_connected);
                        }

                    }

                    @Override
                    public void onStart() {
                        LogUtils.logDebug("zhangsan", "onReqFailed ");
                    }


                });


            }

        } else if (R.id.tv_fang_service_protocol == v.getId()) {// 服务协议
            PageRouter.openBrowser(mContext, true, false, ApiUrls.userAgreementUrl);
        } else if (R.id.tv_fang_ecroty_protocol == v.getId()) {// 隐私政策
            PageRouter.openBrowser(mContext, true, false, ApiUrls.privacyPolicyUrl);
        } else if (R.id.tv_account_ps_login == v.getId()) {// 用帐号登录
            // Only this link enters password mode. switchLoginMode also clears both password-mode
            // fields.
            loginMode = "first";
            switchLoginMode(loginMode);
        } else if (R.id.img_password == v.getId()) {
            // Toggles between masked and plain text, keeping passwordVisible and the eye icon in
            // step.
            if (passwordVisible) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                passwordToggleImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.eye_invisible));
                passwordVisible = false;
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordToggleImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.eye_visible));
                passwordVisible = true;
            }
            // Puts the caret back at the end of the text after the transformation is swapped.
            Editable etable = passwordEdit.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    // 密码登录：账号不为空且密码长度>=4
    // 验证码登录：手机号长度为11或13且验证码长度>=4
    private void updateLoginButton() {
        try {
            boolean passwordLoginEnabled = false;
            if ("first".equals(loginMode)) {
                // 使用密码登录的时候
                if (accountEdit.getText().length() > 0 &&
                        passwordEdit.getText().length() >= 4) {
                    passwordLoginEnabled = true;
                }
            } else {
                String phone = phoneEdit.getText().toString();
                // Example: an 11-character phone plus the code "1234" enables the button, while
                // the same phone with "123" disables it. The phone is not trimmed here, so
                // trailing spaces change the count.
                if ((phone.length() == 11 || phone.length() == 13) && provEdit.getText().length() >= 4) {
                    passwordLoginEnabled = true;
                }
            }
            if (passwordLoginEnabled) {
                loginButton.setClickable(true);
                loginButton.setEnabled(true);
            } else {
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 切换登录方式时UI上做的切换
    private void switchLoginMode(String loginMode) {
        // Password mode clears both fields and masks the password again, so each entry into it
        // starts empty and masked. The SMS mode branch keeps the phone and code text.
        if ("first".equals(loginMode)) {
            StringUtils2.showViews(accountEdit, passwordLayout);
            StringUtils2.hideViews(phoneEdit, codeLayout, accountPsLoginText, deleteImage);
            accountLabel.setText("账  号");
            //账号密码登录
            passwordEdit.setText("");
            accountEdit.setText("");
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            passwordVisible = false;
            passwordToggleImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.eye_invisible));
        } else if ("fastlogin".equals(loginMode)) {
            StringUtils2.showViews(phoneEdit, codeLayout, accountPsLoginText);
            StringUtils2.hideViews(accountEdit, passwordLayout);
            accountLabel.setText("手机号");
            deleteImage.setVisibility(phoneEdit.length() > 0 ? View.VISIBLE : View.INVISIBLE); // as the phone's watcher shows it
            updateLoginButton(); // the kept phone and code count again
        }
    }

    /**
     * Any edit of the code field re-checks the login button, because the code length is part of
     * the SMS-mode rule.
     */
    private TextWatcher provWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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

    private TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                deleteImage.setVisibility(View.VISIBLE);
                // start == 12 with before == 0 means text was inserted at index 12, for example
                // the 13th character typed in order. In SMS mode the keyboard is then hidden.
                if (start == 12 && before == 0 && !"first".equals(loginMode)) {
                    AppUtils.hideSoftInput(MyLoginActivity.this);
                }
            } else {
                deleteImage.setVisibility(View.INVISIBLE);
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
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check covers the whole text, not just the inserted part. On the first rejected
            // character the field is cut back to the text before the edit position and the loop
            // stops. Example: "abc" with a rejected character typed at the end (start 3) becomes
            // "abc" again. The setText call runs this watcher again on the shortened text.
            try {
                for (int i = 0; i < s.toString().length(); i++) {
                    if (StringUtils2.isInvalidPasswordChar(s.toString().charAt(i))) {
                        passwordEdit.setText(s.toString().substring(0, start));
                        passwordEdit.setSelection(passwordEdit.getText().length());
                        ToastUtil2.showToast(mContext, "密码请使用字母、数字、英文符号");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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

    /**
     * Drives the send button's 60-second lockout. A background CountdownThread posts tickRunnable
     * through handler once a second and increments seconds, and each tick updates the button on
     * the thread that called start. The button shows againText with the seconds left, then returns
     * to getCodeText when seconds reaches 60 or the countdown is cancelled.
     */
    public static class SmsCountdown {
        private Handler handler;
        private boolean cancelled;
        private volatile CountdownThread timerThread;
        private Button button;
        private String againText;
        private String getCodeText;

        public SmsCountdown(Button text) {
            button = text;
            againText = text.getContext().getResources().getString(R.string.send_again);
            getCodeText = text.getContext().getResources().getString(R.string.get_passcode);
        }

        /**
         * Must be called on a thread with a Looper, because the Handler is created here and the
         * ticks run on that thread. The new thread is stored in timerThread before the old one is
         * interrupted. The old loop checks timerThread == this and exits, so only one thread
         * counts. seconds is reset to 0 so that a restart begins at 60 again.
         */
        public void start() {
            cancelled = false;
            seconds = 0;
            handler = new Handler();
            CountdownThread previous = timerThread;
            timerThread = new CountdownThread();
            if (previous != null) {
                previous.interrupt();
            }
            timerThread.start();
        }

        /**
         * Does nothing if no thread is alive. Otherwise it sets cancelled and interrupts the
         * sleep. The next tick restores the button and sets seconds to 60, which ends the thread's
         * loop after its next increment.
         */
        public void stop() {
            if (timerThread != null && timerThread.isAlive()) {
                cancelled = true;
                timerThread.interrupt();
            }
        }

        /**
         * Seconds elapsed since start, counting from 0; the label shows 60 minus this value.
         */
        private volatile int seconds;

        private Runnable tickRunnable = new Runnable() {

            @Override
            public void run() {
                button.setEnabled(false);
                // Clamps to 60 so the label never shows a negative count, since the thread's last
                // increment can take seconds to 61. Example: seconds 45 shows againText(15), and
                // seconds 60 switches straight to getCodeText in the same tick.
                if (seconds > 60) {
                    seconds = 60;
                }
                button.setTextColor(BaseApplication.getInstance().getResources().getColor(
                        R.color.color_textlightlow));
                button.setText(againText + "(" + (60 - seconds) + ")");
                if (seconds == 60) {
                    button.setEnabled(true);
                    button.setText(getCodeText);
                    button.setTextColor(BaseApplication.getInstance().getResources().getColor(
                            R.color.color_textlight));
                    handler.removeCallbacks(tickRunnable);
                }

                if (cancelled) {
                    button.setEnabled(true);
                    button.setText(getCodeText);
                    button.setTextColor(BaseApplication.getInstance().getResources().getColor(
                            R.color.color_textlight));
                    handler.removeCallbacks(tickRunnable);
                    cancelled = false;
                    // Setting seconds to 60 makes the thread's loop end after its next increment
                    // to 61.
                    seconds = 60;
                }
            }
        };

        private class CountdownThread extends Thread {
            @Override
            public void run() {
                // The loop ends once seconds passes 60 or a newer thread replaces this one. An
                // interrupt skips the increment for that round, so the loop posts again at once,
                // and cancellation then relies on the tick setting seconds to 60.
                while (seconds <= 60 && timerThread == this) {
                    try {
                        handler.post(tickRunnable);
                        Thread.sleep(1000);
                        // Only the current thread increments, so a replaced thread that wakes from
                        // its sleep does not advance the new countdown.
                        if (timerThread == this) {
                            seconds++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its thread ends instead of continuing to post ticks to the
        // button.
        if (countdown != null) {
            countdown.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from password mode switches to SMS mode instead of closing. Otherwise the screen
        // closes with the cancel broadcast that the close icon sends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("first".equals(loginMode)) {
                loginMode = "fastlogin";
                switchLoginMode(loginMode);
                return true;
            }
            sendBroadcast(new Intent("com.zalnelia.app.login.cancel"));
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the password login, and must only be reached after onClick's checks have set password.
     * The loading dialog shown here is dismissed in both callbacks. Empty gt, challenge and
     * validate values are sent until a slider check has returned values through onActivityResult.
     */
    private void loginWithPassword() {
        loadingDialog = DialogUtils.showProcessDialog(mContext);
        account = accountEdit.getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "apploginslider");
        params.put("username", account);
        params.put("pwd", RsaUtil.encrypt(password));
        params.put("gt", StringUtils2.isNullOrEmpty(geetestGt) ? "" : geetestGt);
        params.put("challenge", StringUtils2.isNullOrEmpty(geetestChallenge) ? "" : geetestChallenge);
        params.put("validate", StringUtils2.isNullOrEmpty(geetestValidate) ? "" : geetestValidate);
        HttpUtils.getInstance().getObject(params, UserInfo.class, new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                LogUtils.logDebug("zhangsan", "onReqSuccess ");
                if (t != null) {
                    LogUtils.logDebug("zhangsan", "success:" + t.toString());
                    // "100" logs in. "000" with isshowmathcode "1" and a slider URL opens the
                    // slider page, while any other "000" answer or other code shows error_reason
                    // if it has one. A null response shows the network message.
                    if ("100".equals(t.return_result)) {
                        handleLoginSuccess(t);
                    } else if ("000".equals(t.return_result)) {
                        LogUtils.logDebug("zhangsan", "isshowmathcode:::" + t.isshowmathcode + "//" + android.os.Build.VERSION.SDK_INT);
                        if ("1".equals(t.isshowmathcode) &&!StringUtils2.isNullOrEmpty(t.sliderURL)) {
                            // Opens the page for a result with request code 1181, which
                            // onActivityResult matches. The values it returns go out with the
                            // user's next tap on login; nothing resends them automatically.
                            PageRouter.openBrowserForResult(mContext, true, false, t.sliderURL, 1181, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            if (!StringUtils2.isNullOrEmpty(t.error_reason)) {
                                ToastUtil2.showToast(mContext, t.error_reason);
                            }
                        }
                    } else {
                        if (!StringUtils2.isNullOrEmpty(t.error_reason)) {
                            ToastUtil2.showToast(mContext, t.error_reason);
                        }
                    }
                } else {
                    ToastUtil2.showToast(mContext, getResources().getString(R.string.check_network_connected));
                }
            }

            @Override
            public void onStart() {
                LogUtils.logDebug("zhangsan", "onReqFailed ");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }


        });

    }

    /**
     * The shared end of a successful login. It stamps the date, saves the user through mApp, calls
     * openChat, sets RESULT_OK, broadcasts success with the caller's burl, and finishes with the
     * slide-out animation.
     */
    private void handleLoginSuccess(UserInfo t) {
        t.LoginTime = TimeUtils.getStringDate("yyyy-MM-dd");
        mApp.saveLoginUser(t);
        ToastUtil2.showToast(mContext, "登录成功");
        BaseApplication.getInstance().openChat();
        Intent intent = new Intent("com.zalnelia.app.login.success");
        setResult(RESULT_OK);
        if (getIntent() != null) {
            intent.putExtra("burl", getIntent().getStringExtra("burl"));
        }
        sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.push_bottom_in,
                R.anim.push_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug("zhangsan", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only a RESULT_OK answer to request 1181 replaces the stored slider values. Any other
        // result leaves the previous values in place.
        if (resultCode == RESULT_OK && requestCode == 1181) {
            geetestGt = data.getStringExtra("gt");
            geetestChallenge = data.getStringExtra("challenge");
            geetestValidate = data.getStringExtra("validate");
        }
    }

}
