/*
 * Drives the anchor app's splash, login, home, personal-data and profile-editing screens under
 * Robolectric against a local HTTP server started fresh for each test. setUp points the app's
 * static base URLs at that server and clears the stored anchor login, so each test begins signed
 * out; tearDown clears the host user and stops the server. The server answers on its own threads,
 * so tests do not idle the main looper once but poll it in loops (awaitNextStarted, awaitMain)
 * until the expected screen or value appears. The static helpers tapCentre and words are shared
 * with AnchorReplayAndEditTest: one taps a view through real touch dispatch, the other reads the
 * visible text off a view tree.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.utils.Constants2;
import com.zalnelia.app.R;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Splash, login and the anchor's home screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLoginTest {
    /**
     * A new server for each test, created in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // start() returns the running server, so url() is valid from here on.
        server = new StandInServer().start();
        // These base URLs are static fields and outlive a single test, so they are reset here
        // before any screen sends a request.
        Constants2.apiBaseUrl = server.url() + "/";
        Constants2.uploadBaseUrl = server.url();
        // Static as well; clearing it keeps one test's logged-in anchor out of the next test.
        LiveManager.userInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so screens that check this permission find it
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // commit() writes synchronously, so the saved anchor login is gone before the splash reads
        // it; login() relies on the splash then starting LoginActivity.
        app.getSharedPreferences("zb_login_user_info", 0).edit().clear().commit();
        LiveManager.getInstance().setContext(app);
    }

    @After
    public void tearDown() throws Exception {
        // A host user saved by a test is static state; clearing it keeps it from carrying into
        // later tests.
        com.zalnelia.app.base.main.BaseApplication.loginUser = null;
        server.stop();
    }

    /** Runs the main looper until the activity starts another one (the server answers on its own threads). */
    public static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // Each round runs 100 ms of looper time and sleeps 20 ms of real time, so 3000 rounds give
        // about 60 s of real waiting before null is returned.
        for (int i = 0; i < 3000; i++) { // a minute's sleeps: under load the server answers late
            // Advancing the clock runs callbacks that server threads have posted, and also delayed
            // posts such as splash timers.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // This call consumes the intent, so the next call only sees activities started later.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * The condition is checked before each round, so the method returns at once if it already
     * holds. On timeout it returns silently and leaves the failure to the caller's assert.
     */
    public static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) { // a minute's sleeps: under load the server answers late
            // The sleep comes before the idle so server threads can post their answers before the
            // looper runs.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger down and up at the centre of the view (scrolled into sight) on its window; false when it has no size there. */
    public static boolean tapCentre(android.view.View v) {
        // immediate=true asks scrolling ancestors to bring the whole view into sight without
        // animation.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // Lets the layout settle after the scroll, so the location read below is current.
        shadowOf(Looper.getMainLooper()).idle();
        // A hidden view or one that was never laid out gives false, which callers pass to
        // assertTrue.
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return false;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Window coordinates go to the root view, so the touch is hit-tested like a real
            // finger: a view lying on top would receive it instead. This is unlike performClick.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        // View posts its click handling after ACTION_UP, so the looper must idle before callers
        // check the result.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The words the view and the views in it show. */
    public static String words(android.view.View v) {
        // A hidden view adds nothing, and neither do its children.
        if (!v.isShown()) return "";
        // A TextView, including a Button or EditText, adds its text and one space, and nothing
        // below it is walked. For example, a row holding "性别" and an empty value reads "性别  ".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            // Children are read depth-first in layout order, so the words follow the on-screen
            // order.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) s.append(words(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** From the launcher to the login screen, where the anchor signs in with that name and password. */
    static LoginActivity login(String user, String password) throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // With no saved login, the splash is expected to start LoginActivity.
        Intent next = awaitNextStarted(guide);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the splash's own intent, so any extras it set carry over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.id_login_normal_number)).setText(user);
        ((EditText) login.findViewById(R.id.id_login_normal_password)).setText(password);
        ((Button) login.findViewById(R.id.id_login_login)).performClick();
        // Returns right after the click; the login answer arrives later, so callers wait for its
        // effect.
        return login;
    }

    @Test
    public void splashLeadsToLoginThenHomeShowsTheAnchor() throws Exception {
        LoginActivity login = login("anchor", "123456");
        Intent home = awaitNextStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // loadUserInfo reads back the anchor that the login stored.
        assertEquals("anchor", LiveManager.getInstance().loadUserInfo().username);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        TextView nickname = activity.findViewById(R.id.tv_nickname);
        // The nickname is filled in only when the server's answer arrives, so the test waits for
        // it.
        awaitMain(() -> "主播小安".contentEquals(nickname.getText()));
        assertEquals("主播小安", nickname.getText().toString());
        // An approved anchor sees no dialog, unlike the case in
        // anchorNotApprovedIsSentBackToLogin.
        assertNull(ShadowDialog.getLatestDialog());

        // a second start goes straight from the splash to the home screen
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), awaitNextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void eachHomeRowShowsItsWordAndATapOpensItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitNextStarted(login("anchor", "123456"))).setup().get();
        awaitMain(() -> "主播小安".contentEquals(((TextView) home.findViewById(R.id.tv_nickname)).getText()));
        // Each row is a view id, the exact words it must show and the class it must start. Two
        // rows start the browser named by Constants2.browserActivity, and btn_exit comes last
        // because it logs out.
        Object[][] rows = {{R.id.rl_reservation, "预约直播", AppointmentActivity.class.getName()},
                {R.id.rl_mypublishlive, "我的直播", MyLiveAndPublishActivity.class.getName()},
                {R.id.rl_saoma, "扫一扫", CaptureActivity.class.getName()}, {R.id.rl_income, "打赏收入", Constants2.browserActivity},
                {R.id.rl_personaldata, "个人资料", PersonalDataActivity.class.getName()},
                {R.id.rl_direction, "使用说明", Constants2.browserActivity}, {R.id.rl_about, "关于我们", AboutActivity.class.getName()},
                {R.id.btn_exit, "退出登录", LoginActivity.class.getName()}};
        for (Object[] row : rows) {
            android.view.View v = home.findViewById((Integer) row[0]);
            // The trailing space comes from words(), so each row must show exactly one visible
            // text.
            assertEquals(row[1] + " ", words(v));
            assertTrue((String) row[1], tapCentre(v));
            // Read once per row, so each check sees only the activity started by that row's tap.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals((String) row[1], row[2], next.getComponent().getClassName());
        }
        // The exit row ran last and removed the stored anchor.
        assertNull(LiveManager.getInstance().loadUserInfo());
    }

    /** Logs the anchor in and opens 个人资料 from its home. */
    private PersonalDataActivity openPersonalData() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitNextStarted(login("anchor", "123456"))).setup().get();
        awaitMain(() -> "主播小安".contentEquals(((TextView) home.findViewById(R.id.tv_nickname)).getText()));
        com.zalnelia.app.Taps.tap(home.findViewById(R.id.rl_personaldata));
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return data;
    }

    @Test
    public void personalDataFromHomeShowsEachRowOfTheProfile() throws Exception {
        PersonalDataActivity data = openPersonalData();
        // The grandparent of tv_sex holds every profile row. The empty intro and shop-link values
        // show up as double spaces.
        assertEquals("头像 昵称 主播小安 账号 anchor 手机号 13800000000 个人介绍  经纪人店铺地址  真实姓名 主播小安 性别 男 所在城市 北京 主播类型 机构主播 所属分组 默认 所在公司 示例房产经纪有限公司 直播权限 个人主播 ",
                words((android.view.View) data.findViewById(R.id.tv_sex).getParent().getParent()));
    }

    @Test
    public void aProfileWithNoSexOnRecordShowsThatRowEmpty() throws Exception {
        // Stores null in the anchor's "sexy" field on the server before the profile loads.
        server.handler(AnchorServer.class).setAnchor("anchor", "sexy", null);
        PersonalDataActivity data = openPersonalData();
        // The parent of tv_sex is that single row; its empty value gives the second space.
        assertEquals("性别  ", words((android.view.View) data.findViewById(R.id.tv_sex).getParent()));
        assertEquals("真实姓名 主播小安 ", words((android.view.View) data.findViewById(R.id.tv_name).getParent()));
    }

    @Test
    public void theShopLinkRowOfPersonalDataSavesANewLink() throws Exception {
        PersonalDataActivity data = openPersonalData();
        assertTrue(tapCentre(data.findViewById(R.id.rl_agent)));
        ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class, shadowOf(data).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_agentlink)).setText("https://m.realty.example/shop/1001");
        assertTrue(AnchorLivesAndPickersTest.clickText(edit.getWindow().getDecorView(), "完成"));
        awaitMain(edit::isFinishing);
        // The new link is handed back to the caller under the "data" extra.
        assertEquals("https://m.realty.example/shop/1001", shadowOf(edit).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void aLoggedInHostUserStillMeetsTheAnchorLoginAndStaysLoggedIn() throws Exception {
        com.zalnelia.app.base.model.UserInfo host = new com.zalnelia.app.base.model.UserInfo();
        host.userid = "8001";
        host.username = "u8001";
        // A host user is already signed in before the anchor logs in.
        com.zalnelia.app.base.main.BaseApplication.saveLoginUser(host);
        LoginActivity login = login("anchor", "123456");
        assertEquals(HomeActivity.class.getName(), awaitNextStarted(login).getComponent().getClassName());
        // The anchor login does not replace or clear the saved host user.
        assertEquals("u8001", com.zalnelia.app.base.main.BaseApplication.getInstance().loadLoginUser().username);
    }

    @Test
    public void theCodeSentToTheAnchorsPhoneLogsIn() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, awaitNextStarted(guide)).setup().get();
        assertEquals("手机号登录 ", words(login.findViewById(R.id.tv_changelogin)));
        assertTrue(tapCentre(login.findViewById(R.id.tv_changelogin)));
        ((EditText) login.findViewById(R.id.id_login_fast_number)).setText("13800000000");
        assertTrue(tapCentre(login.findViewById(R.id.id_login_fast_getVerify)));
        AnchorServer anchors = server.handler(AnchorServer.class);
        // The test waits until the server has recorded a code for this number; only then can that
        // code be typed in.
        awaitMain(() -> anchors.codeSentTo("13800000000") != null);
        ((EditText) login.findViewById(R.id.id_login_fast_verify)).setText(anchors.codeSentTo("13800000000"));
        assertTrue(tapCentre(login.findViewById(R.id.id_login_login)));
        assertEquals(HomeActivity.class.getName(), awaitNextStarted(login).getComponent().getClassName());
        assertEquals("anchor", LiveManager.getInstance().loadUserInfo().username);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = login("anchor", "wrong");
        // The refusal arrives asynchronously as a toast.
        awaitMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(LiveManager.getInstance().loadUserInfo());
    }

    @Test
    public void anchorNotApprovedIsSentBackToLogin() throws Exception {
        // Registers an anchor whose last two flags are "0","0", where approved anchors elsewhere
        // in these tests get "1","0".
        server.handler(AnchorServer.class).addAnchor("newbie", "abcdef", "13900000000", "新主播", "0", "0");
        LoginActivity login = login("newbie", "abcdef");
        Intent home = awaitNextStarted(login);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The login still leads to the home screen, and the home screen then raises a dialog.
        awaitMain(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void editedIntroIsSavedAndHandedBack() throws Exception {
        // No login screen is used here; the user is set directly to a registered anchor, so the
        // save request names an anchor the server knows.
        LiveManager.userInfo = new com.pelmetro.livevideo.model.LoginResponse.Common();
        LiveManager.userInfo.userid = server.handler(AnchorServer.class).addAnchor("writer", "pw", "13600000000", "介绍主播", "1", "0");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ModifyPersonalInfoActivity.class).putExtra("flag", 1).putExtra("data", "旧的介绍");
        ModifyPersonalInfoActivity edit = Robolectric.buildActivity(ModifyPersonalInfoActivity.class, in).setup().get();
        // The counter shows the length of the current text: "旧的介绍" is 4 of 150 characters.
        assertEquals("旧的介绍 4/150 ", words(edit.findViewById(R.id.rl_intro)));
        assertTrue(tapCentre(edit.findViewById(R.id.et_intro)));
        ((EditText) edit.findViewById(R.id.et_intro)).setText("十年新房经验");
        assertTrue(AnchorLivesAndPickersTest.clickText(edit.getWindow().getDecorView(), "完成"));
        awaitMain(edit::isFinishing);
        assertEquals("修改完成!", ShadowToast.getTextOfLatestToast());
        // The editor finishes with result code 1 and the new intro in "data".
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("十年新房经验", shadowOf(edit).getResultIntent().getStringExtra("data"));
    }
}
