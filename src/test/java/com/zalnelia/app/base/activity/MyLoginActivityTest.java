/*
 * Drives MyLoginActivity, opened from MainActivity's 关注 tab or from another user's page, against
 * one StandInServer kept for the whole class. Its HostAccountServer holds user 8201's phone and
 * password and records the SMS codes it sends. Tests type into fields and tap, then wait for a
 * toast, for the activity to finish or for BaseApplication's login user. After a successful login,
 * chatConnects runs the chat services by hand until ChatServer reports the user online. Activities
 * and services each test builds are kept in lists, so tearDown can destroy them around the logout.
 */
package com.zalnelia.app.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.im.core.ChatPeer;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.zalnelia.app.R;
import com.zalnelia.app.Taps;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.activity.my.OthersInfoActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.fragments.HomeFragment;
import com.zalnelia.app.im.activities.ZalneliaChatListActivity;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.HostAccountServer;
import com.zalnelia.standin.HostScreensServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Log in from the follow tab's 登录 button: by SMS code, or by account and password (a wrong one asks for the slider
 * next time); wrong ones are refused; the chat logs in with the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class MyLoginActivityTest {
    /**
     * The phone of account 8201, used both when seeding the account in setUp and when typing into
     * the code login.
     */
    private static final String PHONE = "13900000001";
    /** One server for the class: the chat keeps its host once it has started. */
    private static StandInServer server;
    /**
     * Seeded in every setUp with the same account; codeSentTo reads back the code the server sent
     * to a phone.
     */
    private HostAccountServer accounts;
    private ActivityController<MainActivity> main;
    private ActivityController<MyLoginActivity> controller;
    /**
     * Any activity or service a test builds besides main and controller goes into these lists, so
     * tearDown can destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started by the first test only and never stopped, so every later test seeds this same
        // server again.
        if (server == null) server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        // The app reads its RSA modulus from this property, here HostAccountServer.KEY_MODULUS, so
        // passwords it encrypts match the key the server holds.
        System.setProperty("zalnelia.rsaModulus", HostAccountServer.KEY_MODULUS);
        // the chat keeps its logs on external storage (else it writes them under ./null)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // HomeFragment keeps the selected tab name in a static field, so it is reset here rather
        // than carried over from the previous test.
        HomeFragment.selectedTabName = "";
        server.handler(HostScreensServer.class).user("8201", "看房人", null);
        server.handler(HostScreensServer.class).video("8201", "北京", "南北通透三居室");
        accounts = server.handler(HostAccountServer.class);
        // Account 8201 with PHONE and password secret88;
        // theRightPasswordLogsInAndAWrongOneIsRefused types secret77 to be refused.
        accounts.account("8201", PHONE, "secret88");
    }

    @After
    public void tearDown() throws Exception {
        // Screens first, then the login and MainActivity, then logout; the chat services are
        // destroyed last, after the logout.
        for (ActivityController<?> s : screens) s.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        BaseApplication.getInstance().logout();
        for (ServiceController<?> s : services) s.destroy();
    }

    /** Runs the chat services the login started, until the chat is connected. */
    private void chatConnects(String username) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes every started-service intent recorded so far; intents for any other service are
        // dropped.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (ZXPreChat_ChatService.class.getName().equals(s.getComponent().getClassName())) {
                services.add(Robolectric.buildService(ZXPreChat_ChatService.class, s).create().startCommand(0, 1));
            } else if (ZXChat_ChatService.class.getName().equals(s.getComponent().getClassName())) {
                services.add(Robolectric.buildService(ZXChat_ChatService.class, s).create());
            }
        }
        // Finishes only when the server sees the user online and the client's ChatNetStateManager
        // reports success, so both sides agree.
        waitFor(() -> server.handler(ChatServer.class).isOnline("l:" + username)
                && ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED);
    }

    /**
     * Returns the first value that is neither null nor Boolean.FALSE, so it can wait for an Intent
     * or IntentForResult and hand it back; each poll also advances the looper clock 50 ms, letting
     * delayed posts run.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1200; i++) { // about a minute: under load the server answers late
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Any view that is not VISIBLE ends the search down its branch, so text inside a hidden parent
     * counts as not shown.
     */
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

    /**
     * The toast uses its own layout; its text is read from tv_toast, and no toast at all counts as
     * false.
     */
    private static boolean toastSays(String text) {
        return ShadowToast.getLatestToast() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText());
    }

    private MyLoginActivity openLoginFromTheFollowTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_follow).performClick();
        Fragment follow = main.get().getSupportFragmentManager().findFragmentByTag("关注");
        // Waits for the follow fragment's logged-out page before tapping its 登录.
        waitFor(() -> follow.getView() != null && shows(follow.getView(), "您还未登录"));
        follow.getView().findViewById(R.id.btn_login).performClick();
        Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The login is built from the intent the follow tab started for a result, and its
        // agreement checkbox is ticked before it is returned.
        controller = Robolectric.buildActivity(MyLoginActivity.class, login).setup();
        ((CheckBox) controller.get().findViewById(R.id.cb_picker)).setChecked(true);
        return controller.get();
    }

    @Test
    public void theRightCodeLogsInAndAWrongOneIsRefused() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        assertEquals("the agreement's words show on the white page", 0xFF666666, ((CheckBox) login.findViewById(R.id.cb_picker)).getCurrentTextColor());
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.btn_getprov).performClick();
        // The code comes from what HostAccountServer recorded as sent to PHONE.
        waitFor(() -> accounts.codeSentTo(PHONE) != null);
        String code = accounts.codeSentTo(PHONE);

        ((EditText) login.findViewById(R.id.et_prov)).setText(code.equals("111111") ? "222222" : "111111");
        // The code typed for this click is wrong in every case: 222222 if the sent code is 111111,
        // otherwise 111111.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> toastSays("验证码错误"));
        assertNull(BaseApplication.getInstance().getLoginUser());

        ((EditText) login.findViewById(R.id.et_prov)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("8201", BaseApplication.getInstance().getLoginUser().userid);
        assertEquals("看房人", BaseApplication.getInstance().getLoginUser().nickname);

        // the chat logs in with the user, and 我的 → 消息 lists what others sent
        chatConnects("u8201");
        // ChatPeer joins the same server as l:kseller and sends one text to l:u8201, which the
        // message list must then show.
        ChatPeer seller = new ChatPeer(server.url(), "l:kseller");
        seller.sendText("l:u8201", null, "三居室还在吗？");
        main.get().findViewById(R.id.tab_my).performClick();
        waitFor(() -> main.get().findViewById(R.id.tv_message) != null && main.get().findViewById(R.id.tv_message).isShown());
        View name = main.get().findViewById(R.id.tv_Name), point = main.get().findViewById(R.id.iv_redpoint);
        // The unread point appears once the seller's message has arrived.
        waitFor(point::isShown);
        int[] at = new int[2];
        point.getLocationInWindow(at);
        // at[0] is the point's left edge in the window; adding its width must not go past the
        // decor view's width, so the point is not cut off on the right.
        assertTrue("the name and the unread point by 消息 in sight", name.getWidth() > 0 && at[0] + point.getWidth() <= main.get().getWindow().getDecorView().getWidth());
        main.get().findViewById(R.id.tv_message).performClick();
        Intent messages;
        // Takes started intents in order until the chat list's one, skipping any others
        // MainActivity queued before it.
        do {
            messages = shadowOf(main.get()).getNextStartedActivity();
        } while (!ZalneliaChatListActivity.class.getName().equals(messages.getComponent().getClassName()));
        ActivityController<ZalneliaChatListActivity> list = Robolectric.buildActivity(ZalneliaChatListActivity.class, messages).setup();
        screens.add(list);
        waitFor(() -> shows(list.get().getWindow().getDecorView(), "三居室还在吗？"));
        seller.close();
    }

    /** A look at the password login and back keeps the phone and code typed, and 登录 takes them. */
    @Test
    public void aCodeTypedBeforeALookAtThePasswordLoginStillLogsIn() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        Taps.tap(login.findViewById(R.id.btn_getprov));
        waitFor(() -> accounts.codeSentTo(PHONE) != null);
        ((EditText) login.findViewById(R.id.et_prov)).setText(accounts.codeSentTo(PHONE));
        // Switches to the password login; the Back key event then returns to the code login
        // without finishing the activity.
        Taps.tap(login.findViewById(R.id.tv_account_ps_login));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The same 登录 button now submits the phone and code typed before the switch.
        Taps.tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        assertEquals("8201", BaseApplication.getInstance().getLoginUser().userid);
    }

    /** Back from the password login, the phone typed keeps its × that empties it. */
    @Test
    public void thePhonesClearButtonIsBackAfterALookAtThePasswordLogin() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        EditText phone = login.findViewById(R.id.et_phone);
        phone.setText(PHONE);
        Taps.tap(login.findViewById(R.id.tv_account_ps_login));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // img_deleteAccount is the phone's clear button in the code login and the account's clear
        // button in the password login.
        Taps.tap(login.findViewById(R.id.img_deleteAccount));
        assertEquals("", phone.getText().toString());
    }

    /** In the password login, the account typed has its × beside it, which empties it. */
    @Test
    public void theAccountsClearButtonInThePasswordLoginEmptiesIt() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        Taps.tap(login.findViewById(R.id.tv_account_ps_login));
        EditText account = login.findViewById(R.id.et_account);
        account.setText(PHONE);
        Taps.tap(login.findViewById(R.id.img_deleteAccount));
        assertEquals("", account.getText().toString());
    }

    /** The eye shown in the password login again after back: its tap shows the password. */
    @Test
    public void theEyeShowsThePasswordAfterAReturnToThePasswordLogin() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        Taps.tap(login.findViewById(R.id.tv_account_ps_login));
        // The eye is tapped once before Back and once after the return; the test requires the
        // second tap to show the password as plain text, so the first tap's state must not carry
        // over.
        Taps.tap(login.findViewById(R.id.img_password));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Taps.tap(login.findViewById(R.id.tv_account_ps_login));
        EditText password = login.findViewById(R.id.et_password1);
        password.setText("secret88");
        Taps.tap(login.findViewById(R.id.img_password));
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    /** 关注 on another user's page opens the login; left by back, the follow is not made when 私信's login succeeds later. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFollowWhoseLoginWasLeftByBackIsNotMadeByALaterLogin() throws Exception {
        // Seeds the other user 8101 whose page is opened; the page's title is awaited before 关注 is
        // tapped.
        server.handler(HostScreensServer.class).user("8101", "房东小李", null);
        ActivityController<OthersInfoActivity> page = Robolectric.buildActivity(OthersInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class).putExtra("userId", "8101")).setup();
        screens.add(page);
        waitFor(() -> "房东小李".contentEquals(((TextView) page.get().findViewById(R.id.tv_title)).getText()));
        Taps.tap(page.get().findViewById(R.id.ll_follow));
        // The login that 关注 started is left by Back and destroyed, and no result is ever handed
        // back to the page.
        ActivityController<MyLoginActivity> left = Robolectric.buildActivity(MyLoginActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
        left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        left.pause().stop().destroy();

        // 私信 opens a second login from the same page, which is completed by SMS code.
        Taps.tap(page.get().findViewById(R.id.tv_im));
        controller = Robolectric.buildActivity(MyLoginActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup();
        MyLoginActivity login = controller.get();
        ((CheckBox) login.findViewById(R.id.cb_picker)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        Taps.tap(login.findViewById(R.id.btn_getprov));
        waitFor(() -> accounts.codeSentTo(PHONE) != null);
        ((EditText) login.findViewById(R.id.et_prov)).setText(accounts.codeSentTo(PHONE));
        Taps.tap(login.findViewById(R.id.btn_login));
        Intent chat = waitFor(() -> shadowOf(page.get()).getNextStartedActivity()); // 私信 goes on to the chat
        assertEquals(com.im.kernel.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        for (int i = 0; i < 40; i++) { // a follow sent after the login would have its answer by now
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // tv_follow still shown means the page kept its not-followed state.
        assertTrue(page.get().findViewById(R.id.tv_follow).isShown());
    }

    @Test
    public void theRightPasswordLogsInAndAWrongOneIsRefused() throws Exception {
        MyLoginActivity login = openLoginFromTheFollowTab();
        login.findViewById(R.id.tv_account_ps_login).performClick();
        ((EditText) login.findViewById(R.id.et_account)).setText("u8201");
        ((EditText) login.findViewById(R.id.et_password1)).setText("secret77");
        login.findViewById(R.id.btn_login).performClick();
        // secret77 is refused; only secret88 was set for the account in setUp.
        waitFor(() -> toastSays("用户名或密码错误"));
        assertNull(BaseApplication.getInstance().getLoginUser());

        // after a wrong password the slider comes first; its page hands its result back through the browser's bridge
        ((EditText) login.findViewById(R.id.et_password1)).setText("secret88");
        login.findViewById(R.id.btn_login).performClick();
        // waitFor returns the IntentForResult itself once the login starts the slider.
        ShadowActivity.IntentForResult slider = waitFor(() -> shadowOf(login).getNextStartedActivityForResult());
        assertEquals(DFBrowserActivity.class.getName(), slider.intent.getComponent().getClassName());
        ActivityController<DFBrowserActivity> browser = Robolectric.buildActivity(DFBrowserActivity.class, slider.intent).setup();
        screens.add(browser);
        com.tencent.smtt.sdk.WebView web = browser.get().findViewById(R.id.webView);
        String page;
        // The slider page is fetched over HTTP straight from the server, outside the WebView, to
        // read the arguments its script would pass.
        try (InputStream in = new URL(web.getUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the three single-quoted arguments of the page's onSliderAuthed call.
        Matcher slid = Pattern.compile("onSliderAuthed\\('([^']*)', '([^']*)', '([^']*)'\\)").matcher(page);
        assertTrue(slid.find());
        // The bridge is registered on the underlying android.webkit.WebView under the name
        // passport; its method is then invoked reflectively, as the page's script would call it.
        Object bridge = shadowOf((WebView) web.getView()).getJavascriptInterface("passport");
        Method onSliderAuthed = bridge.getClass().getMethod("onSliderAuthed", String.class, String.class, String.class);
        // setAccessible lets the reflective call through even if the bridge's class is not public.
        onSliderAuthed.setAccessible(true);
        onSliderAuthed.invoke(bridge, slid.group(1), slid.group(2), slid.group(3));
        // The bridge call finishes the browser, and its result is handed to the login as a return
        // from that screen would deliver it.
        assertTrue(browser.get().isFinishing());
        shadowOf(login).receiveResult(slider.intent, shadowOf(browser.get()).getResultCode(), shadowOf(browser.get()).getResultIntent());

        // A second 登录, now carrying the slider's result, logs in.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("8201", BaseApplication.getInstance().getLoginUser().userid);
        // The login also brings the chat online as u8201.
        chatConnects("u8201");
    }
}
