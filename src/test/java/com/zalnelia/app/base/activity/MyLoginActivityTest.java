package com.zalnelia.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.fragments.HomeFragment;
import com.zalnelia.standin.HostAccountServer;
import com.zalnelia.standin.HostScreensServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Log in from the follow tab's 登录 button: by SMS code, or by account and password; wrong ones are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class MyLoginActivityTest {
    private static final String PHONE = "13900000001";
    private StandInServer server;
    private HostAccountServer accounts;
    private ActivityController<MainActivity> main;
    private ActivityController<MyLoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        System.setProperty("zalnelia.rsaModulus", HostAccountServer.KEY_MODULUS);
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        HomeFragment.selectedTabName = "";
        server.handler(HostScreensServer.class).user("8201", "看房人", null);
        server.handler(HostScreensServer.class).video("8201", "北京", "南北通透三居室");
        accounts = server.handler(HostAccountServer.class);
        accounts.account("8201", PHONE, "secret88");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        BaseApplication.loginUser = null;
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean toastSays(String text) {
        return ShadowToast.getLatestToast() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText());
    }

    private MyLoginActivity openLoginFromTheFollowTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_follow).performClick();
        Fragment follow = main.get().getSupportFragmentManager().findFragmentByTag("关注");
        waitFor(() -> follow.getView() != null && shows(follow.getView(), "您还未登录"));
        follow.getView().findViewById(R.id.btn_login).performClick();
        Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(MyLoginActivity.class, login).setup();
        ((CheckBox) controller.get().findViewById(R.id.cb_picker)).setChecked(true);
        return controller.get();
    }

    @Test
    public void theRightCodeLogsInAndAWrongOneIsRefused() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.btn_getprov).performClick();
        waitFor(() -> accounts.codeSentTo(PHONE) != null);
        String code = accounts.codeSentTo(PHONE);

        ((EditText) login.findViewById(R.id.et_prov)).setText(code.equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> toastSays("验证码错误"));
        assertNull(BaseApplication.getInstance().getLoginUser());

        ((EditText) login.findViewById(R.id.et_prov)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("8201", BaseApplication.getInstance().getLoginUser().userid);
        assertEquals("看房人", BaseApplication.getInstance().getLoginUser().nickname);
    }

    @Test
    public void theRightPasswordLogsInAndAWrongOneIsRefused() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        login.findViewById(R.id.tv_account_ps_login).performClick();
        ((EditText) login.findViewById(R.id.et_account)).setText("u8201");
        ((EditText) login.findViewById(R.id.et_password1)).setText("secret77");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> toastSays("用户名或密码错误"));
        assertNull(BaseApplication.getInstance().getLoginUser());

        ((EditText) login.findViewById(R.id.et_password1)).setText("secret88");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("8201", BaseApplication.getInstance().getLoginUser().userid);
    }
}
