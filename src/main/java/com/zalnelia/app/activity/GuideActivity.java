/*
 * Splash screen that holds app start-up until a stored agreement flag and runtime permissions are
 * settled, then sets up app services and opens MainActivity. onCreate either shows
 * AppAgreementView, requests permissions, or goes straight to initApp. When permissions are
 * requested, onRequestPermissionsResult calls initApp instead, so initApp is reached from three
 * call sites. initApp prepares device info, chat, location, the saved city and a background
 * re-login, routes any incoming link through handleIntent, and then playFadeAndEnterMain opens
 * MainActivity after a 3 second hold. When the activity is brought to the front of an existing
 * task, only handleIntent runs and the screen finishes.
 */
package com.zalnelia.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.PassportUserResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ZalneLiaSec;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.WapRouteManager;
import com.zalnelia.app.base.view.AppAgreementView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.im.api.IM;
import com.solvivo.app.zalnelia.utils.TimeUtils;

import java.util.HashMap;

/**
 * 开屏页 Splash View
 */
public class GuideActivity extends BaseActivity {
    RelativeLayout guideLayout;
    AppAgreementView agreementView;
    /**
     * Holds the agreement value read in onCreate. Because it is public and static, it stays set on
     * the class after this screen finishes.
     */
    public static String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An existing task brought to the front only needs its new intent routed. handleIntent
        // finishes the screen itself when it returns true, and otherwise the screen is finished
        // here, so this path never shows the splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (!handleIntent()){
                finish();
            }
            return;
        }

        StatusBarUtils.setTransparentStatusBar(this);

        setContentView(R.layout.activity_guide);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        agreementView = (AppAgreementView) findViewById(R.id.agreeview);

        try {
            // The version name is stored globally in NetworkConfig. A missing package only prints
            // the stack trace and leaves the old value unchanged.
            NetworkConfig.versionName = ZalneLiaApp.getInstance().getPackageManager().getPackageInfo(ZalneLiaApp.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 读取用户是否已同意协议
        channel = new PreferenceHelper(mContext).getString("home_permission_all", "home_permission_id");

        boolean needStartMain = true;
        // 未同意过协议时先展示协议
        if (StringUtils2.isEmpty(channel) || !"agreement".equals(channel)) {
            agreementView.setVisibility(View.VISIBLE);
            agreementView.setAppAgreementViewListener(new AppAgreementView.AgreementListener() {
                @Override
                public void onAgree() {
                    // 关闭协议浮层
                    agreementView.setVisibility(View.GONE);
                    // 权限
                    boolean requestPermission = requestAppPermissions();
                    // When permissions were requested, initApp is left to
                    // onRequestPermissionsResult, so it runs once rather than twice.
                    if (!requestPermission) {
                        // 不需要请求权限在这里直接进入
                        initApp();
                    }
                }
            });
        } else {
            // Permissions are requested only when this is the task's root activity. Otherwise
            // needStartMain stays true and start-up goes ahead without asking.
            if (isTaskRoot()) {
                needStartMain = !requestAppPermissions();
            }

            if (needStartMain) {
                // 不需要请求权限在这里直接进入
                initApp();
            }
        }
    }

    /**
     * 初始化App的操作
     */
    private void initApp() {
        // initDeviceInfo is called before NetworkConfig.imei is handed to ZalneLiaSec.
        NetworkConfig.initDeviceInfo();
        ZalneLiaSec.setMessage(this, NetworkConfig.imei);

        if (ZalneLiaApp.getInstance().getLoginUser() != null) {
            ZalneLiaApp.getInstance().openChat();
        }

        HttpUtils.getInstance();  // 提前创建 HttpUtils 实例

        // handleIntent runs before the splash hold starts, so a routed link is opened before the
        // MainActivity launch.
        handleIntent();
        playFadeAndEnterMain();

        // 启动LBS服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mApp.getServiceManager().requestLocation();
            }
        } else {
            mApp.getServiceManager().requestLocation();
        }

        // 上次记录的城市
        String city = new PreferenceHelper(mContext).getString("common_sp_xml", "record_current_cncity");
        // Restores the last recorded city and its pinyin into AppConfig2. With no saved city, the
        // AppConfig2 values are left untouched.
        if (!StringUtils2.isEmpty(city)) {
            AppConfig2.currentCity = city;
            AppConfig2.currentCityPinyin = AppUtils.getCityPinyin(mContext, city); // 城市拼音
        }

        // 登录日期不是今天时重新登录刷新
        if (mApp.getLoginUser() != null && AppUtils.isNetworkConnected(mContext)) {
            final UserInfo userInfo = mApp.getLoginUser();
            String nowLoginTime = TimeUtils.getStringDate("yyyy-MM-dd");
            String loginTime = userInfo.LoginTime;
            // isReLogin is true when the saved LoginTime equals today's yyyy-MM-dd string. So the
            // login request runs when LoginTime is empty or comes from an earlier day.
            boolean isReLogin = !StringUtils2.isEmpty(loginTime) && loginTime.equals(nowLoginTime);
            if (!isReLogin) {
                HashMap<String, String> param = new HashMap<>();
                param.put("messagename", "appLoginInterface");
                param.put("username", mApp.getLoginUser().username);
                param.put("password", mApp.getLoginUser().password);
                // Re-sends the saved username and password with refreshCookie set to 1. Nothing
                // waits on the answer, because the splash hold opens MainActivity on its own.
                param.put("refreshCookie", "1");
                HttpUtils.getInstance().getObject(param, PassportUserResponse.class,
                        new ResponseCallback<PassportUserResponse>() {

                            @Override
                            public void onSuccess(PassportUserResponse response) {
                                if (response == null || response.solvivo_passport == null
                                        || response.solvivo_passport.common == null
                                        || response.solvivo_passport.common.isEmpty())
                                    return;
                                UserInfo userInfo = response.solvivo_passport.common.get(0);
                                if (userInfo == null) {
                                    return;
                                }
                                // Only a return_result of "100" stamps today's date on the
                                // returned user and saves it. Any other result, or an empty
                                // response, leaves the stored login as it was, so the next start
                                // tries again.
                                if ("100".equals(userInfo.return_result)) {
                                    userInfo.LoginTime = TimeUtils.getStringDate("yyyy-MM-dd");
                                    BaseApplication.saveLoginUser(userInfo);
                                }
                            }

                            @Override
                            public void onStart() {

                            }
                        });
            }
        }
    }

    // 弹出系统权限 返回true 请求过权限，false没有请求权限
    public boolean requestAppPermissions() {
        // If any one of the four permissions is missing, all four are requested under request code
        // 10001. Below API 23 they are granted at install, so nothing is requested and the method
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission
                            .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                            .ACCESS_FINE_LOCATION}, 10001);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // initApp runs whatever the request code or grant results, so a denial still leads on to
        // MainActivity. Location is then requested only if it was granted.
        initApp();
    }

    /**
     * Analytics start and IM push parsing run on every call, before any link handling, so both
     * also happen on the brought-to-front path.
     */
    public boolean handleIntent() {
        // ga初始化
        FUTAnalytics.onAppStart(this);
        // 解析并处理IM push进来的intent
        IM.parsePushIntent(getIntent());
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            // Only URIs whose host is waptoapp are handed to WapRouteManager, and the full URI is
            // logged before routing.
            if ("waptoapp".equals(intent.getData().getHost())) {
                String intentData = intent.getData().toString();
                intentData.contains("zalnelia://waptoapp/");
                LogUtils.logError("zalneliaApphandlerIntent", "intentData" + intentData);
                boolean result = WapRouteManager.getInstance().openWapRoute(mContext, intent.getData());

                if (result) {
                    // The method returns true only when the route succeeded and its path is /home,
                    // and then only after finishing the screen. Every other case returns false
                    // without finishing, leaving the decision to the caller.
                    if ("/home".equals(intent.getData().getPath())) {
                        finish();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    private void playFadeAndEnterMain() {
        // Start and end alpha are both 1, so the view does not visibly change. The animation only
        // acts as a 3000 ms timer whose end launches MainActivity.
        AlphaAnimation animation = new AlphaAnimation(1f, 1f);// 定义透明渐变动画
        animation.setDuration(3000);// 动画持续时间：毫秒
        animation.setAnimationListener(new Animation.AnimationListener() {
            // 动画的监听器
            @Override
            public void onAnimationStart(Animation animation) {
                // 动画开始的触发的方法
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 动画重复的时候触发的方法
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束的时候触发的方法
                // 动画结束之后，执行实现跳转操作
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the window switch animation, and
                // finishing keeps the splash out of the back stack.
                GuideActivity.this.overridePendingTransition(0, 0);
                GuideActivity.this.finish();
            }
        });
        // 执行启动动画
        guideLayout.startAnimation(animation);
    }

}
