/*
 * Starts GuideActivity, the splash, with various intents and saved states, and checks which screen
 * each start leads to. Some tests write the consent marker through PreferenceHelper and save a
 * UserInfo so the start takes the logged-in path. Tests that reach the network first call
 * started(), which points ApiUrls.apiBaseUrl at a fresh StandInServer. In finally they clear the
 * static BaseApplication.loginUser and stop the server, so nothing leaks into later tests. Answers
 * that come back on other threads are awaited in bounded loops that idle the main looper and sleep
 * 50 ms per round.
 */
package com.zalnelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.solvivo.app.zalnelia.utils.TimeUtils;
import com.zalnelia.app.R;
import com.zalnelia.app.Taps;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.fragments.HomeFragment;
import com.zalnelia.standin.HostAccountServer;
import com.zalnelia.standin.HostScreensServer;
import com.zalnelia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The program's start: the splash asks for consent once, then opens the main screen after its
 * three-second pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class GuideActivityTest {

    /** The app as a Xiaomi phone starts it: the chat's push set-up picks Xiaomi's client by the phone's brand. */
    public static class XiaomiPhoneApp extends com.zalnelia.app.TestZalneLiaApp {
        @Override
        public void onCreate() {
            // The brand is set before super.onCreate, because the push set-up described above runs
            // inside it; setting it afterwards would leave the default brand for the whole start.
            org.robolectric.shadows.ShadowBuild.setBrand("Xiaomi");
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        // The application holds these permissions before each test, so checks for them pass as
        // soon as the splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void consentThenMainScreen() {
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View overlay = splash.findViewById(R.id.agreeview);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Layout is posted to the looper and widths stay zero until it idles, so the width
        // comparison below must come after this.
        shadowOf(Looper.getMainLooper()).idle();
        // the consent page covers the whole splash, not just its words' width
        assertEquals(overlay.getWidth(), ((android.view.ViewGroup) overlay).getChildAt(0).getWidth());

        Taps.tap(overlay.findViewById(R.id.tv_agreement_submit));
        // The tap stores the agreement marker under this group and key. Later tests write the same
        // pair directly to skip the consent page.
        assertEquals("agreement", new PreferenceHelper(splash).getString("home_permission_all", "home_permission_id"));
        // the start reads the app's version, which the analytics head sends
        assertEquals("1.0", com.zalnelia.app.base.util.AppConfig2.appVersion);
        // Moves the looper's clock past the three-second pause, so the delayed start of
        // MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(application = XiaomiPhoneApp.class)
    public void aXiaomiPhoneStartsTheAppWithItsPushKeys() {
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.agreeview).getVisibility());
    }

    /** A stand-in server the app's calls go to. */
    private static StandInServer started() throws Exception {
        StandInServer server = new StandInServer().start();
        // Points the app's base URL at the server. HttpUtils.getInstance is then called, so the
        // client exists before any screen starts.
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        return server;
    }

    @Test
    public void aLoginFromAnotherDayIsRefreshedAndAWrongPasswordIsNot() throws Exception {
        StandInServer server = started();
        try {
            // User 8301 gets a profile on HostScreensServer and an account with password secret88
            // on HostAccountServer, so only the second pass's saved password matches.
            server.handler(HostScreensServer.class).user("8301", "看房人", null);
            server.handler(HostAccountServer.class).account("8301", "13900000003", "secret88");
            String today = TimeUtils.getStringDate("yyyy-MM-dd");
            new PreferenceHelper(RuntimeEnvironment.getApplication()).putString("home_permission_all", "home_permission_id", "agreement");
            for (String password : new String[]{"wrong", "secret88"}) {
                UserInfo user = new UserInfo();
                user.userid = "8301";
                user.username = "u8301";
                user.password = password;
                // A LoginTime in 2000 makes the saved login one from another day, which the splash
                // is expected to refresh by logging in again.
                user.LoginTime = "2000-01-31";
                BaseApplication.saveLoginUser(user);
                Robolectric.buildActivity(GuideActivity.class).setup();
                // Polls until LoginTime becomes today. The right password gets up to 1200 rounds
                // of 50 ms, about a minute. The wrong one gets only 40 rounds, about two seconds,
                // since its date is expected never to change.
                for (int i = 0; i < ("secret88".equals(password) ? 1200 : 40) && !today.equals(ZalneLiaApp.getInstance().getLoginUser().LoginTime); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                // With secret88 the date must be today; with wrong it must still be 2000-01-31.
                assertEquals("secret88".equals(password) ? today : "2000-01-31", ZalneLiaApp.getInstance().getLoginUser().LoginTime);
            }
        } finally {
            // loginUser is static, so it is cleared even when an assertion fails.
            BaseApplication.loginUser = null;
            server.stop();
        }
    }

    @Test
    public void aHomeLinkOpensTheMainScreenAtItsTab() throws Exception {
        StandInServer server = started();
        try {
            // Cleared first because selectedTabName is static and may still hold an earlier test's
            // tab.
            HomeFragment.selectedTabName = "";
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalnelia://waptoapp/home?targetTab=tongcheng"))
                    .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // The link carries FLAG_ACTIVITY_BROUGHT_TO_FRONT. With it, the splash must be
            // finishing right after setup instead of waiting out its pause.
            GuideActivity splash = Robolectric.buildActivity(GuideActivity.class, link).setup().get();
            assertTrue(splash.isFinishing());
            // Robolectric only records started activities, so the splash's next intent is built
            // into MainActivity by hand.
            Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            // Waits, for up to about a minute, until the home fragment reports the 同城 tab that the
            // targetTab=tongcheng link names.
            for (int i = 0; i < 1200 && !"同城".equals(HomeFragment.selectedTabName); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("同城", HomeFragment.selectedTabName);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aForcedUpdateAtTheStartShowsItsDialogAtFullWidth() throws Exception {
        StandInServer server = started();
        try {
            // The server reports 9.9.9 as the latest version, with the forced flag true.
            server.handler(HostScreensServer.class).setLatestVersion("9.9.9", true);
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent update = null;
            for (int i = 0; i < 400 && update == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Each round drains every intent the application has started so far and keeps the
                // first one for UpdateApkActivity. Intents with no component are skipped, and the
                // rounds stop at 400, about 20 seconds.
                for (Intent next; update == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && UpdateApkActivity.class.getName().equals(next.getComponent().getClassName())) update = next;
                }
                Thread.sleep(50);
            }
            Robolectric.buildActivity(UpdateApkActivity.class, update).setup();
            shadowOf(Looper.getMainLooper()).idle();
            View button = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_version_dialog_update);
            // no close icon on a forced update, and the dialog keeps its width
            assertEquals(View.GONE, button.getRootView().findViewById(R.id.iv_close_update_dialog).getVisibility());
            // 300 dp in pixels, rounded; at a density of 2.0 that is 600 px, which the button's
            // parent must match.
            assertEquals(Math.round(300 * button.getResources().getDisplayMetrics().density), ((View) button.getParent()).getWidth());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLiveLinkWithNoAnchorLoggedInOpensTheAnchorLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalnelia://waptoapp/zhiboroom?liveid=42"))
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class, link).setup().get();
        // With no anchor logged in, the live screen is expected to start the live module's own
        // GuideActivity, whose pause then leads to its LoginActivity.
        LiveVideoSDKActivity live = Robolectric.buildActivity(LiveVideoSDKActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(com.pelmetro.livevideo.activity.GuideActivity.class.getName(), next.getComponent().getClassName());
        com.pelmetro.livevideo.activity.GuideActivity entry = Robolectric.buildActivity(com.pelmetro.livevideo.activity.GuideActivity.class, next).setup().get();
        // 3.5 seconds covers that entry screen's own delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals(com.pelmetro.livevideo.activity.LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedNoticePushOpensTheChatListOrTheScreenItLinksTo() throws Exception {
        StandInServer server = started();
        try {
            server.handler(HostScreensServer.class).user("8301", "看房人", null);
            new PreferenceHelper(RuntimeEnvironment.getApplication()).putString("home_permission_all", "home_permission_id", "agreement");
            UserInfo user = new UserInfo();
            user.userid = "8301";
            user.username = "u8301";
            user.LoginTime = TimeUtils.getStringDate("yyyy-MM-dd");
            BaseApplication.saveLoginUser(user);
            // the push's extras as the launcher hands them over; the chat opens the screen from the application
            String[][] pushes = {{"", "com.zalnelia.app.im.activities.ZalneliaChatListActivity"},
                    {"{\"androidRouterurl\":\"zalnelia://waptoapp/zhiboroom?liveid=42\",\"jumpType\":\"1\"}", LiveVideoSDKActivity.class.getName()}};
            // Both pushes go through the splash with channel im and purpose system_notice. The one
            // with an empty pushExtend must open the chat list, and the one with a router URL to
            // live 42 must open LiveVideoSDKActivity.
            for (String[] push : pushes) {
                Intent tapped = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("channel", "im")
                        .putExtra("chatinstruction", "notice").putExtra("purpose", "system_notice").putExtra("pushExtend", push[0]);
                Robolectric.buildActivity(GuideActivity.class, tapped).setup();
                java.util.List<String> opened = new java.util.ArrayList<>();
                // Collects every started intent, so the check holds whatever else was started
                // besides the expected screen.
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    opened.add(next.getComponent().getClassName());
                }
                assertTrue(opened.toString(), opened.contains(push[1]));
            }
        } finally {
            BaseApplication.loginUser = null;
            server.stop();
        }
    }

    @Test
    public void aLinkToAnUnknownPathOpensNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalnelia://waptoapp/nosuchpage?liveid=42"))
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class, link).setup().get();
        // An unknown path under waptoapp must start nothing, and the splash must still finish.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
