/*
 * Launch screen that requests READ_PHONE_STATE, then collects device info, reads an optional deep
 * link into the static Constants2 fields, chooses the next screen from the stored login, and runs
 * a 3-second fade before opening that screen. When a saved user exists, it refreshes the login on
 * the network in the background; the deep link may also start a project-info request. Both
 * requests only update shared state and never change the next screen. nextActivity defaults to
 * HomeActivity and is switched to LoginActivity when no saved user is found.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.LiveManager;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.http.NetworkInfoHelper;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.model.ProjectInfoResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.PreferencesHelper;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity{
    RelativeLayout rootLayout;
    private Class nextActivity = HomeActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int flags = getIntent().getFlags();
        // When the launch only brought an existing task to the front, this screen closes at once
        // and shows no splash.
        if((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.zb_activity_guide);
        rootLayout = (RelativeLayout)findViewById(R.id.rl_guide);

        // Setup runs here only when requestPermissions3 returns true; otherwise it runs from
        // onRequestPermissionsResult.
        if(PermissionUtils.requestPermissions3(activityContext,new String[]{Manifest.permission.READ_PHONE_STATE},10002)){
            initAfterPermission();
        }
    }

    private void initAfterPermission() {
        NetworkInfoHelper.collectDeviceInfo();

        parseDeepLink();

        checkLogin();

        startSplashAnimation();
    }

    /**
     * Runs setup for any request code and any grant result, so the splash continues even when
     * permission is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initAfterPermission();
    }

    public String deepLinkUrl;
    public void parseDeepLink() {

        // The four deep-link fields are cleared on every launch, so values from an earlier link do
        // not remain.
        Constants2.cityName = "";
        Constants2.cityCode = "";
        Constants2.userToken = "";
        Constants2.userId = "";

        //深度链接
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            if("waptoapp".equals(intent.getData().getHost())) {
                String topString = intent.getData().toString();
                String argsString = "";
                // If the prefix is absent, argsString stays "" and the whole URI string is used.
                if (topString.contains("sflivecast://waptoapp/")) {
                    argsString = "sflivecast://waptoapp/";
                }

                // The link is treated as JSON only when the raw URI holds a "{"; the text after
                // the prefix is URL-decoded and then read as a JSON object by getUrlParam.
                if (topString.contains("{")) {
                    deepLinkUrl = topString.substring(argsString.length());
                    deepLinkUrl = URLDecoder.decode(deepLinkUrl);

                    Constants2.cityName = getUrlParam("city");
                    Constants2.cityCode = getUrlParam("newcode");
                    Constants2.userToken = getUrlParam("sourceapp");

                    // The project lookup runs only when both city and newcode are non-empty.
                    if (!CommonUtils.isEmpty(Constants2.cityName) && !CommonUtils.isEmpty(Constants2.cityCode)) {
                        requestProjectInfo();
                    }
                }
            }
        }
    }

    private void startSplashAnimation() {
        AlphaAnimation fadeAnimation = new AlphaAnimation(0.1f,1.0f);
        fadeAnimation.setDuration(3000);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(GuideActivity.this, nextActivity);
                startActivity(intent);

                // Posted to this thread's looper, so the user info is reloaded and this screen
                // finishes only after the animation callback returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        LiveManager.getInstance().loadUserInfo();
                        GuideActivity.this.finish();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootLayout.startAnimation(fadeAnimation);
    }

    private void checkLogin() {
        // A null loadUserInfo result routes to login; otherwise nextActivity stays HomeActivity
        // and any exception thrown while the refresh is being sent is swallowed.
        if (LiveManager.getInstance().loadUserInfo() == null) {
            nextActivity = LoginActivity.class;
        } else {
            try {
                refreshLoginInfo();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any JSON parsing failure or missing key yields "" instead of an exception.
     */
    public String getUrlParam(String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(deepLinkUrl);
            value = jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void requestProjectInfo() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("messagename", "newhouse_getProjInfo");
        requestParams.put("service", "CompAppAndroid");
        requestParams.put("newcode", Constants2.cityCode);
        requestParams.put("city", Constants2.cityName);

        // Asynchronous; on success the project name is stored in Constants2.userId, and failures
        // are ignored.
        HttpClient2.getInstance().getWithClass("fangService", requestParams, ProjectInfoResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                ProjectInfoResponse result = (ProjectInfoResponse) response;
                if (result != null && result.projinfo != null && !CommonUtils.isEmpty(result.projinfo.projname)) {
                    Constants2.userId = result.projinfo.projname;
                }
            }

            @Override
            public void onFailure2() {
            }
        });
    }

    /**
     * Sends the stored username and password with refreshCookie=1 and gets the reply back
     * asynchronously.
     */
    private void refreshLoginInfo() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("username", LiveManager.getInstance().getUserInfo().username);
        requestParams.put("password", LiveManager.getInstance().getUserInfo().password);
        requestParams.put("refreshCookie", "1");
        requestParams.put("messagename", "appLoginInterface");
        HttpClient2.getInstance().getWithClass("livelogin", requestParams, LoginResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                LoginResponse result = (LoginResponse) response;
                // Only a reply whose return_result equals "100" is accepted; anything else leaves
                // the stored user unchanged.
                if (result == null || result.solvivo_passport == null || result.solvivo_passport.common == null || !"100".equals(result.solvivo_passport.common.return_result)) {
                    return;
                } else {
                    Logger.error("guideactivity", "刷新登陆信息成功");
                    LiveManager.userInfo = result.solvivo_passport.common;
                    // The refreshed user is saved into the "zb_login_user_info" preferences, and a
                    // save failure is only printed.
                    SharedPreferences sp= activityContext.getSharedPreferences("zb_login_user_info",MODE_PRIVATE);
                    try {
                        PreferencesHelper.saveObject(sp, LiveManager.userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }
}
