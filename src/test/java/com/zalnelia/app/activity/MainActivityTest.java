/*
 * Drives the app's main screen under Robolectric against a local HTTP server that each test seeds
 * with users, videos, anchors, lives, ads, campaigns and follows before it builds MainActivity.
 * setUp points ApiUrls at that server and clears static tab state, and tearDown closes the
 * activity, logs out, puts the city back to 北京 and stops the server, because these statics outlive
 * a single test. Tests act by tapping views or sending touch events, then poll with waitFor, which
 * idles the main looper between checks so that answers from network threads reach the UI. Helpers
 * find views by their shown text (withText, count, cardWith), log a user in, and make signed
 * server calls that change data behind the app's back. Any screen MainActivity starts is read from
 * its shadow's queue of started intents and built as a separate controller, because Robolectric
 * records a start instead of running the new screen.
 */
package com.zalnelia.app.activity;

import static com.zalnelia.app.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.live.fragment.HomeNewLiveAttentionFragment;
import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.WapRouteManager;
import com.zalnelia.app.d.CommentListHelper;
import com.zalnelia.app.fragments.HomeFocusListFragment;
import com.zalnelia.app.fragments.HomeFragment;
import com.zalnelia.app.service.DouService;
import com.zalnelia.standin.AnchorServer;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The main screen: the home tab shows the city's videos, the follow tab asks to log in, "+" offers publishing; a copied share link shows who shared it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class MainActivityTest {
    /**
     * Created and started in setUp for each test; tests reach its per-area handlers through
     * server.handler(...) to add data or to make named requests fail.
     */
    private StandInServer server;
    /**
     * Assigned by each test, or by a helper that builds the main screen; tearDown takes it through
     * pause, stop and destroy only when it is non-null.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // start() returns the server, so the field holds the running instance whose url() the rest
        // of the class builds on.
        server = new StandInServer().start();
        // ApiUrls.apiBaseUrl is static, so from here on the app's requests go to this test's
        // server rather than to any real host.
        ApiUrls.apiBaseUrl = server.url() + "/";
        // The HttpUtils singleton is reached only after the base URL has changed, and before the
        // first screen is built.
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // Tests wait for selectedTabName to become "推荐". Without this reset, a value left by an
        // earlier test in the same JVM would satisfy that wait before the new home screen has
        // chosen its tab.
        HomeFragment.selectedTabName = "";
        HostScreensServer api = server.handler(HostScreensServer.class);
        // Every test starts with user 8001 and two of that user's videos, one per city. The
        // recommend list shows both. The 同城 tab shows only the current city's video, and 上海's is
        // also the author's next video in the follow test.
        api.user("8001", "房东小王", null);
        api.video("8001", "北京", "南北通透三居室");
        api.video("8001", "上海", "浦东一居室");
    }

    @After
    public void tearDown() throws Exception {
        // The chain follows the platform's teardown order. A test that failed before building the
        // screen leaves the field null, and then nothing is closed.
        if (controller != null) controller.pause().stop().destroy();
        // Logs out, because logIn stores the user in BaseApplication's static field and a later
        // test would otherwise start logged in.
        BaseApplication.loginUser = null;
        // Several tests set or pick a city, and AppConfig2.currentCity is static, so each test
        // starts again from 北京.
        com.zalnelia.app.base.util.AppConfig2.currentCity = "北京";
        // Stopped last, after the activity's lifecycle has ended, so that late requests from a
        // closing screen still have a server to answer them.
        server.stop();
    }

    /**
     * Polls condition at most 800 times, sleeping 50 ms between tries, which is about 40 s of
     * sleep in all, and then fails with "timed out". Each try first runs every task queued on the
     * paused main looper, so work that a network thread posted back is applied before the
     * condition is read. The condition is evaluated on the test thread, which is also the main
     * thread.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // Reached only when no try returned true. Returning as soon as one does lets fast
        // conditions finish after a single idle.
        throw new AssertionError("timed out");
    }

    private static boolean shows(View view, String text) {
        // True when at least one visible TextView in the tree under view has exactly that text, by
        // the same rules as count.
        return count(view, text) > 0;
    }

    /** The first shown TextView inside view (itself included) whose text is the text. */
    static View withText(View view, String text) {
        // Only the view's own visibility flag is read. A GONE or INVISIBLE group therefore hides
        // its whole subtree, and text on a hidden page of a pager is skipped.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole CharSequence, so "短视频" does not match a tab reading
        // "短视频 1". Tests use this to tell a tab with a count from one without. CheckBox extends
        // TextView, so its label matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first and in child order, so the first match is the one nearest the top of
                // the layout tree, not necessarily the one highest on screen.
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The feed card (its rl_top) on the page that shows the text. */
    static View cardWith(View page, String text) {
        // Fails if the text is not shown, because withText then returns null, so callers wait for
        // the text first.
        View card = withText(page, text);
        while (card.findViewById(R.id.rl_top) == null) card = (View) card.getParent();
        // findViewById also searches the view itself and its descendants. The climb therefore
        // stops at the nearest ancestor that holds an rl_top, which for a list row is the row,
        // before the walk reaches the list that holds every card.
        return card.findViewById(R.id.rl_top);
    }

    /** Taps the main screen's feed card that shows the text and answers the screen it starts. */
    private Intent openCard(View page, String text) {
        // Works for any page that holds the card, not only the main screen's, because the tap's
        // result is read from controller's activity.
        View card = cardWith(page, text);
        while (shadowOf(controller.get()).getNextStartedActivity() != null) ;
        tap(card);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheVideosFollowAsksForLoginAndPlusOffersPublishing() throws Exception {
        // setup() runs create, start, postCreate, resume and makes the window visible, so the tabs
        // and their fragments are created here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // getNextStartedService returns the earliest started service still queued, so this checks
        // that the first service the screen starts is DouService.
        assertEquals(DouService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // The home fragment sets this static once it has picked its first tab, which is the first
        // sign that the home page is built.
        waitFor(() -> "推荐".equals(HomeFragment.selectedTabName));
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        waitFor(() -> !home.getChildFragmentManager().getFragments().isEmpty());
        // Child fragments are added after the tab is chosen, which is why the previous line waits.
        // The first child is taken as the recommend list.
        HomeFocusListFragment recommend = (HomeFocusListFragment) home.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = recommend.getView().findViewById(R.id.recycler);
        // At least two rows means the first page has answered. The exact count is checked only
        // after the later requests have had time to arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // the list asks for the first page twice (created, then resumed): each video still shows once
        for (int i = 0; i < 10; i++) {
            // The sleep lets a second answer arrive on its network thread, and the idle that
            // follows applies it, so a duplicate row would be counted below.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // performClick calls the click listener directly. Unlike tap, it needs no touch events or
        // layout.
        main.findViewById(R.id.tab_follow).performClick();
        assertEquals("关注", MainActivity.currentTabTitle);
        Fragment follow = main.getSupportFragmentManager().findFragmentByTag("关注");
        // A logged-out user's follow page shows the login prompt instead of a list.
        waitFor(() -> follow.getView() != null && shows(follow.getView(), "您还未登录"));

        main.findViewById(R.id.iv_publish).performClick();
        // The application's shadow keeps the most recent PopupWindow shown anywhere, here the menu
        // that "+" opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.ll_publishdf).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLoginActivity.class.getName(), next.getComponent().getClassName()); // logged out: publishing opens after the login
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aVideoTappedInHomesFeedPlaysAndATapPausesIt() throws Exception {
        // on Wi-Fi a video plays without asking
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network's type and connected state are faked. The video screen reads
        // them when it decides whether to play at once.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Every data source the shadowed MediaPlayer is given is treated as a 60 000 ms clip with
        // no preparation delay, so the player can reach the playing state without real media.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "推荐".equals(HomeFragment.selectedTabName));
        View home = controller.get().getSupportFragmentManager().findFragmentByTag("首页").getView();
        waitFor(() -> withText(home, "南北通透三居室") != null);
        Intent open = openCard(home, "南北通透三居室");
        // The card's intent is built as its own controller, as the phone would start that screen.
        // This controller is not closed by tearDown.
        ZalneLiaVideoListActivity video = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, open).setup().get();
        // The player's screen view is added to fl_container after setup, so the test waits until
        // the container has a child.
        waitFor(() -> video.findViewById(R.id.fl_container) != null && ((ViewGroup) video.findViewById(R.id.fl_container)).getChildCount() > 0);
        // the window's renderer hands the player's screen its surface (Robolectric draws without one)
        android.view.TextureView screen = (android.view.TextureView) ((ViewGroup) video.findViewById(R.id.fl_container)).getChildAt(0);
        // The size 360 by 740 is the screen set by the qualifiers. Handing over a SurfaceTexture
        // lets the player attach its output and start.
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 740);
        com.zalnelia.app.base.view.FangVideoPlayer player = video.findViewById(R.id.videoview);
        waitFor(player::isPlaying);
        // iv_play toggles the player each time, so two taps must go from playing to paused and
        // back to playing.
        tap(video.findViewById(R.id.iv_play));
        assertTrue(!player.isPlaying());
        tap(video.findViewById(R.id.iv_play));
        assertTrue(player.isPlaying());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFollowedAuthorsNextVideoFromTheFollowTabOffersNoFollow() throws Exception {
        // Stored on the server before the login, so the follow tab's first request already lists
        // 8001's videos for user 8002.
        server.handler(HostAccountServer.class).follow("8002", "8001");
        // Logged in before the screen is built, so the follow tab starts as a logged-in user's
        // list and not as the login prompt.
        logIn("8002", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.tab_follow));
        Fragment follow = controller.get().getSupportFragmentManager().findFragmentByTag("关注");
        waitFor(() -> follow.getView() != null && withText(follow.getView(), "南北通透三居室") != null);
        ActivityController<ZalneLiaVideoListActivity> list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, openCard(follow.getView(), "南北通透三居室")).setup();
        RecyclerView videos = list.get().findViewById(R.id.rv_videos);
        // Exactly two rows means the list holds the author's two seeded videos, in the order the
        // swipe below depends on.
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        // swipeUp comes from the player test class and returns the row shown after the swipe.
        View next = ZalneLiaVideoPlayerActivityTest.swipeUp(videos); // to the author's next video
        assertEquals("浦东一居室", ((TextView) next.findViewById(R.id.tv_describe)).getText().toString());
        assertTrue(!next.findViewById(R.id.tv_attention).isShown()); // the user follows its author
        // This screen belongs to the test alone, so it is closed here. tearDown closes only the
        // main screen.
        list.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void commentsOpenOnAVideoReachedFromTheAuthorsPageWhileTheFeedsCommentsAreOpenAndTheFeedsCloseAfter() throws Exception {
        logIn("8002", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View home = controller.get().getSupportFragmentManager().findFragmentByTag("首页").getView();
        waitFor(() -> withText(home, "南北通透三居室") != null);
        // The card opened from home is the screen whose own comment sheet is checked in both
        // rounds.
        ActivityController<ZalneLiaVideoListActivity> list = Robolectric.buildActivity(ZalneLiaVideoListActivity.class, openCard(home, "南北通透三居室")).setup();
        waitFor(() -> list.get().findViewById(R.id.ll_comment) != null && list.get().findViewById(R.id.ll_comment).isShown());
        // The first round closes the list's comment sheet with its × and the second with the back
        // key. Each round first repeats the trip to the author's page and a second video screen.
        for (boolean byBack : new boolean[]{false, true}) {
            com.zalnelia.app.TestZalneLiaApp.clearTapGuards();
            tap(list.get().findViewById(R.id.ll_comment));
            // CommentListHelper keeps the open sheet in a static field, so waiting on that field
            // shows when the sheet from this tap is visible.
            waitFor(() -> CommentListHelper.commentListFragment != null && CommentListHelper.commentListFragment.isVisible());
            // Kept in a local because the static field is reassigned when the video screen opens
            // its own sheet further on.
            Fragment sheet = CommentListHelper.commentListFragment;
            // iv_head is tapped while the sheet is open, and the screen it starts is read from the
            // list below.
            tap(list.get().findViewById(R.id.iv_head)); // above the open comments
            // Paused and stopped before the next screen is built, matching the order in which a
            // phone covers one screen with another.
            list.pause().stop();
            ActivityController<com.zalnelia.app.activity.my.OthersInfoActivity> author = Robolectric.buildActivity(
                    com.zalnelia.app.activity.my.OthersInfoActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
            View page = author.get().getWindow().getDecorView();
            waitFor(() -> withText(page, "南北通透三居室") != null);
            com.zalnelia.app.TestZalneLiaApp.clearTapGuards();
            // The author's page is a different screen, so its card is found through cardWith on
            // that page's decor view.
            tap(cardWith(page, "南北通透三居室"));
            // The author page steps back before the player screen is built from the intent its
            // card tap queued.
            author.pause().stop();
            ActivityController<ZalneLiaVideoPlayerActivity> video = Robolectric.buildActivity(ZalneLiaVideoPlayerActivity.class, shadowOf(author.get()).getNextStartedActivity()).setup();
            waitFor(() -> "南北通透三居室".contentEquals(((TextView) video.get().findViewById(R.id.tv_describe)).getText()));
            tap(video.get().findViewById(R.id.ll_comment));
            // The static field now has to point at a sheet owned by the new video screen, so the
            // check compares getActivity() with that screen.
            waitFor(() -> CommentListHelper.commentListFragment.isVisible() && CommentListHelper.commentListFragment.getActivity() == video.get());
            tap(CommentListHelper.commentListFragment.getView().findViewById(R.id.iv_comment_close));
            // The two covering screens are closed top-down before the list comes back, so only the
            // list and its own sheet are left to check.
            video.pause().stop().destroy();
            author.destroy();
            list.restart().resume(); // back to the list: its own comments close by × and by the back key
            if (byBack) list.get().onBackPressed();
            else tap(sheet.getView().findViewById(R.id.iv_comment_close));
            // The close is posted to the main looper, so it is applied before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The sheet must be hidden while the list stays open: the back key closes the sheet
            // first and not the screen. The message names the round that failed.
            assertTrue(byBack ? "back" : "×", !sheet.isVisible() && !list.get().isFinishing());
        }
        list.destroy();
        // The static field would otherwise keep a fragment of a destroyed screen into later tests.
        CommentListHelper.commentListFragment = null;
    }

    @Test
    public void theServiceItStartsTakesTheServersDeepLinkTable() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The DouService intent the screen queued when created. It is run by hand below, because
        // Robolectric only records service starts.
        Intent service = shadowOf(controller.get()).getNextStartedService();
        // startCommand takes flags 0 and start id 1. The service then fetches its data from the
        // test server.
        Robolectric.buildService(DouService.class, service).create().startCommand(0, 1);
        PreferenceHelper prefs = new PreferenceHelper(controller.get());
        // Waits until PreferenceHelper returns a non-empty value for these arguments, which shows
        // the service has stored the server's answer.
        waitFor(() -> !"".equals(prefs.getString("wap_to_app_refer_form", "wap_to_app_refer_form_key")));
        // The stored route table is read back through WapRouteManager, and its third entry (index
        // 2) carries the path "zhiboroom".
        assertEquals("zhiboroom", WapRouteManager.getInstance().loadWapRoutes(controller.get())[2].path);
        // The "douapp_patch" preferences hold ptpVersion "1" after the service runs, where the
        // default passed here is "0".
        assertEquals("1", controller.get().getSharedPreferences("douapp_patch", Context.MODE_PRIVATE).getString("ptpVersion", "0"));
    }

    /** Started again (a second main screen), the service keeps one hourly check, and that ends when the service does. */
    @Test
    public void theServiceStartedTwiceKeepsOneCheckThatEndsWithIt() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(controller.get()).getNextStartedService();
        // Threads running DouService code before this service instance exists, so the check below
        // counts only what this instance adds.
        int before = douServiceThreads();
        // Two start commands with ids 1 and 2 stand for the start from a second main screen.
        org.robolectric.android.controller.ServiceController<DouService> dou = Robolectric.buildService(DouService.class, service).create().startCommand(0, 1).startCommand(0, 2);
        // ptpVersion becoming "1" shows the service's work has run, so its periodic thread should
        // exist by now.
        waitFor(() -> "1".equals(controller.get().getSharedPreferences("douapp_patch", Context.MODE_PRIVATE).getString("ptpVersion", "0")));
        // One more thread and not two: the second start does not add a second check.
        assertEquals(before + 1, douServiceThreads());
        dou.destroy();
        // After destroy the count goes back to the baseline, so the thread ends when the service
        // does.
        waitFor(() -> douServiceThreads() == before);
    }

    /**
     * Counts live threads that have at least one stack frame whose class name starts with
     * DouService's name. This includes nested and anonymous classes such as DouService$1. break
     * counts each thread once, so a thread with three such frames adds 1.
     */
    private static int douServiceThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(DouService.class.getName())) { n++; break; }
            }
        }
        return n;
    }

    /** The app's logged-in user is that user (name "u" + id), with that nickname if one is given. */
    private static void logIn(String userid, String nickname) {
        UserInfo me = new UserInfo();
        me.userid = userid;
        // The username is always "u" followed by the id, so user 8002 becomes "u8002".
        me.username = "u" + userid;
        me.nickname = nickname;
        // Saved through BaseApplication. tearDown sets BaseApplication.loginUser back to null
        // after each test.
        BaseApplication.saveLoginUser(me);
    }

    @Test
    public void meTabShowsTheProfileAndTheUsersVideos() throws Exception {
        server.handler(HostScreensServer.class).user("8002", "看房人", null);
        // User 8002's own single video, which the 我的 page must list beside the profile.
        server.handler(HostScreensServer.class).video("8002", "北京", "我的第一个视频");
        logIn("8002", "看房人");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_my).performClick();
        assertEquals("我的", MainActivity.currentTabTitle);
        TextView name = main.findViewById(R.id.tv_Name);
        // tv_Name shows the nickname from the profile the page loads.
        waitFor(() -> "看房人".contentEquals(name.getText()));
        View mine = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
        // vp is the 我的 page's pager. The video must show in its visible page, since shows skips
        // hidden views.
        waitFor(() -> shows(mine.findViewById(R.id.vp), "我的第一个视频"));
        assertTrue(shows(mine.findViewById(R.id.vp), "刚刚")); // its upload time
    }

    /** Logs in user 8002 (看房人) and opens 我的 → 短视频 once its list has answered. */
    private View openMyShortVideos(String tabTitle) throws Exception {
        logIn("8002", "看房人");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // tap goes through touch events, so the tab must be laid out and visible, which the screen
        // qualifiers of the calling tests provide.
        tap(controller.get().findViewById(R.id.tab_my));
        View mine = controller.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
        // The title is matched exactly, and its count comes from the server's answer, so waiting
        // for "短视频 1" waits for that answer. Callers pass the bare "短视频" for a user with no
        // videos.
        waitFor(() -> withText(mine, tabTitle) != null);
        tap(withText(mine, tabTitle));
        return mine;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aVideoDeletedByALongPressLeavesMyShortVideos() throws Exception {
        server.handler(HostScreensServer.class).user("8002", "看房人", null);
        server.handler(HostScreensServer.class).video("8002", "北京", "我的第一个视频");
        View mine = openMyShortVideos("短视频 1");
        // A long press on the card's rl_top asks for confirmation in a dialog.
        cardWith(mine.findViewById(R.id.vp), "我的第一个视频").performLongClick();
        // ShadowDialog keeps the latest dialog shown, here the confirmation, whose "确定" button is
        // tapped.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        waitFor(() -> withText(mine.findViewById(R.id.vp), "我的第一个视频") == null);
        // A bare "短视频" title and a visible publish button are the empty state left once the only
        // video is gone.
        waitFor(() -> withText(mine, "短视频") != null && mine.findViewById(R.id.iv_publish_df).isShown()); // no "短视频 1" left
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNewUsersLivesShowTheEmptyStateNotANetworkFailure() throws Exception {
        server.handler(HostScreensServer.class).user("8002", "看房人", null);
        logIn("8002", "看房人");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_my).performClick();
        Fragment mine = controller.get().getSupportFragmentManager().findFragmentByTag("我的");
        // task by task, so the list is seen while its request is out too
        for (int i = 0; i < 4000; i++) {
            // The first child fragment of 我的 is read as the lives page. Until it has a view, only
            // the looper is advanced.
            View lives = mine.getChildFragmentManager().getFragments().isEmpty() ? null : mine.getChildFragmentManager().getFragments().get(0).getView();
            if (lives != null) {
                // Checked on every step, so even a failure text shown for an instant between tasks
                // fails the test.
                assertEquals("loading, not failed", null, withText(lives, "网络连接失败，点击重试"));
                // The empty-state text ends the test with success.
                if (withText(lives, "还没有任何数据") != null) return;
            }
            // When the looper is idle the test sleeps 20 ms so network threads can answer.
            // Otherwise it runs exactly one task, so the checks see each state in between. After
            // 4000 steps it gives up.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError("timed out");
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNewUsersShortVideosOfferPublishing() throws Exception {
        server.handler(HostScreensServer.class).user("8002", "看房人", null);
        // A user with no videos has a tab titled plainly "短视频", with no count.
        View mine = openMyShortVideos("短视频");
        View publish = mine.findViewById(R.id.iv_publish_df);
        waitFor(publish::isShown);
        for (Fragment page : controller.get().getSupportFragmentManager().findFragmentByTag("我的").getChildFragmentManager().getFragments()) {
            // Pages with no arguments are skipped. Only the page created with fromTag "MyPublish"
            // must not keep its progress view showing.
            if (page.getArguments() != null && "MyPublish".equals(page.getArguments().getString("fromTag"))) {
                assertTrue("no endless loading", !page.getView().findViewById(R.id.ll_progress).isShown());
            }
        }
        tap(publish);
        // A logged-in user goes straight to the publishing screen, whereas a logged-out user is
        // sent to the login screen first in the first test.
        assertEquals(PublishZalneLiaActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void myCollectionsPageOnToTheFirstCollected() throws Exception {
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8002", "看房人", null);
        // video() returns the new video's id, which collect records for user 8002. This one is
        // collected before the other twenty.
        api.collect("8002", api.video("8001", "北京", "最早收藏的房子"));
        // Twenty more collections bring the total to 21, so the tab reads "收藏 21" and the oldest
        // is not in the first 20 rows.
        for (int i = 0; i < 20; i++) api.collect("8002", api.video("8001", "北京", "房源" + i));
        View list = openMyShortVideos("收藏 21").findViewById(R.id.vp);
        // Pushing up until the oldest collection appears makes the list request its later page or
        // pages.
        pushUntil(list, () -> count(list, "最早收藏的房子") > 0);
        // Exactly one copy: loading the later page adds no duplicates.
        assertEquals(1, count(list, "最早收藏的房子"));
    }

    /** A finger pushes list up, push after push (at most 30), until done holds: at the list's end. */
    private static void pushUntil(View list, Callable<Boolean> done) throws Exception {
        // A 360 by 740 bitmap matches the screen qualifiers of the tests that use this, so drawing
        // covers the whole window.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 740, android.graphics.Bitmap.Config.ARGB_8888));
        // done is checked before every push, so the loop ends as soon as the list reaches the
        // state the caller wants, after at most 30 pushes.
        for (int k = 0; k < 30 && !done.call(); k++) {
            for (int f = 0; f < 10; f++) {
                // Ten frames, each followed by 100 ms of main-looper time, give one second for the
                // last push's fling and any pager move to end before the next push.
                list.getRootView().draw(frame); // the pager and the list end their scrolls in frames
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            long t = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i <= 10; i++) {
                // Index 0 is the DOWN, 10 the UP, and 1 to 9 the MOVEs between them.
                int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                // obtain takes down time, event time, action, x, y and meta state. x is 180, the
                // middle of 360, and y falls 50 px a step from 640 to 140, so each push drags 500
                // px upward over 160 ms.
                android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 16, action, 180, 640 - 50 * i, 0);
                // Sent to the root view, so the touch goes through normal dispatch to whatever
                // view is under the finger.
                list.getRootView().dispatchTouchEvent(e);
                e.recycle();
            }
            // Lets requests started by the push answer on their network threads before the next
            // check.
            Thread.sleep(100);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCollectedVideoItsOwnerDeletedLeavesMyCollectionsOnReturn() throws Exception {
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8002", "看房人", null);
        // A video owned by 8001 and collected by 8002, so only its owner can delete it.
        String id = api.video("8001", "北京", "阳光花园两居室");
        api.collect("8002", id);
        View mine = openMyShortVideos("收藏 1");
        waitFor(() -> withText(mine.findViewById(R.id.vp), "阳光花园两居室") != null);
        controller.pause().stop(); // the user looks elsewhere while its owner deletes it
        // The same signed delete the apps send, with the owner's id as publisherPassportId. It
        // changes the server while the screen is stopped.
        signedCall("sfservice.jsp", "messagename", "shakingRoom_del", "zalneliaId", id, "publisherPassportId", "8001");
        // Restart and resume are the return that makes 我的 reload its lists.
        controller.restart().resume();
        // The bare "收藏" title is the count dropping to zero, and the video leaves the pager too.
        waitFor(() -> withText(mine, "收藏") != null && withText(mine.findViewById(R.id.vp), "阳光花园两居室") == null);
    }

    /** 我的's reload on a return fails: the videos already shown stay in sight beside the timeout toast. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void myShortVideosStayInSightWhenTheirReloadFails() throws Exception {
        server.handler(HostScreensServer.class).user("8002", "看房人", null);
        server.handler(HostScreensServer.class).video("8002", "北京", "我的第一个视频");
        View mine = openMyShortVideos("短视频 1");
        waitFor(() -> withText(mine.findViewById(R.id.vp), "我的第一个视频") != null);
        controller.pause().stop();
        // Names in server.failing are message names the server answers with a failure from now on.
        // Here every later video list request fails.
        server.failing.add("shakingRoom_list");
        controller.restart().resume();
        // The failed reload reports itself with a toast.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        tap(withText(mine, "短视频 1")); // settles and draws the page
        // getGlobalVisibleRect is true only when part of the card lies within the visible window.
        assertTrue("the card is on screen", withText(mine.findViewById(R.id.vp), "我的第一个视频").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** One of two videos deleted elsewhere: on return the other stays in 短视频, whose reload is one card shorter. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aVideoDeletedElsewhereLeavesMyShortVideosWithTheOther() throws Exception {
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8002", "看房人", null);
        // The first video's id is kept for the delete below. The second stays on the server.
        String first = api.video("8002", "北京", "第一个视频");
        api.video("8002", "北京", "第二个视频");
        View mine = openMyShortVideos("短视频 2");
        waitFor(() -> withText(mine.findViewById(R.id.vp), "第一个视频") != null);
        controller.pause().stop();
        // Deleted by 8002 as publisher, since both videos are that user's own.
        signedCall("sfservice.jsp", "messagename", "shakingRoom_del", "zalneliaId", first, "publisherPassportId", "8002");
        controller.restart().resume();
        // The title moves from "短视频 2" to "短视频 1" once the reload answers.
        waitFor(() -> withText(mine, "短视频 1") != null);
        tap(withText(mine, "短视频 1"));
        // Counting through the pager gives 0 for the deleted card and 1 for the other, so the
        // reload neither keeps the stale row nor doubles the remaining one.
        assertEquals(0, count(mine.findViewById(R.id.vp), "第一个视频"));
        assertEquals(1, count(mine.findViewById(R.id.vp), "第二个视频"));
    }

    /** The same for an anchor's 直播 list. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void myLivesStayInSightWhenTheirReloadFails() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // addAnchor returns the anchor's id, which is also used as the user id when logging in.
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        // The live runs from now to one hour later, 3 600 000 ms.
        anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        logIn(host, "阳光小李");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.tab_my));
        View mine = controller.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
        waitFor(() -> withText(mine.findViewById(R.id.vp), "阳光花园实景看房") != null);
        controller.pause().stop();
        // From now on the live list request fails, in the same way as the video list above.
        server.failing.add("shakingRoom_searchlist");
        controller.restart().resume();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // The 直播 tab with its count of 1 is tapped so the pager shows that page and draws it.
        tap(withText(mine, "直播 1"));
        assertTrue("the card is on screen", withText(mine.findViewById(R.id.vp), "阳光花园实景看房").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** 21 lives, 20 shown in 我的 when one is deleted elsewhere: pushed to its end, the list's next page comes back empty and its footer stops loading. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void myLivesPushedToTheirEndAfterOneWasDeletedStopLoading() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        long now = System.currentTimeMillis();
        // addLive returns a map of the live's fields, and "zhiboid" is its id. The first live,
        // 直播0, is the one deleted later.
        String first = anchors.addLive(host, "直播0", now, now + 3600_000L).get("zhiboid");
        // Indices 1 to 20 add twenty more, 21 in all, so the tab reads "直播 21" while the first
        // page holds 20.
        for (int i = 1; i < 21; i++) anchors.addLive(host, "直播" + i, now, now + 3600_000L);
        logIn(host, "阳光小李");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.tab_my));
        View mine = controller.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
        waitFor(() -> withText(mine, "直播 21") != null);
        RecyclerView list = mine.findViewById(R.id.recycle_mylive);
        // The first page shows 20 rows, leaving the 21st for the next page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        txylive("messagename", "DeleteLiveInfo", "zhiboid", first); // the anchor deletes one elsewhere
        // Pushes until the footer shows either its loading text or "查看更多", which shows the list
        // has reached its end.
        pushUntil(list, () -> withText(list, "加载中...") != null || withText(list, "查看更多") != null);
        waitFor(() -> withText(list, "查看更多") != null); // the next page's empty answer ends its loading
    }

    /** An ad that ended while the user was away leaves 我的's banner on return. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anEndedAdLeavesMyBannerOnReturn() throws Exception {
        com.zalnelia.standin.ViewerServer ads = server.handler(com.zalnelia.standin.ViewerServer.class);
        // An ad for the "dfwd_app" position in 北京, which 我的's banner shows.
        ads.addAd("dfwd_app", "北京", server.url() + "/ad.html");
        server.handler(HostScreensServer.class).user("8002", "看房人", null);
        logIn("8002", "看房人");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.tab_my));
        View banner = controller.get().findViewById(R.id.rl_banner);
        waitFor(banner::isShown);
        controller.pause().stop();
        // Removed while the screen is stopped, so only the reload on return can hide the banner.
        ads.removeAd("dfwd_app", "北京", server.url() + "/ad.html");
        controller.restart().resume();
        waitFor(() -> !banner.isShown());
    }

    @Test
    public void homeLiveButtonOpensTheServersLivesPage() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "推荐".equals(HomeFragment.selectedTabName));
        // iv_live lives in the home fragment's view and not in the activity's bottom bar.
        tap(controller.get().getSupportFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.iv_live));
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DFBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser's "wapurl" extra is the lives page on the test server, so the address comes
        // from the server and not from the app.
        assertEquals(server.url() + "/lives.html", browser.getStringExtra("wapurl"));
    }

    private static int count(View view, String text) {
        // Uses the same visibility pruning as withText, but counts every match instead of stopping
        // at the first.
        if (view.getVisibility() != View.VISIBLE) return 0;
        // A TextView counts 1 or 0 and is not searched further. For two visible cards both showing
        // a title, the sum is 2.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void meTabWhileLoggedOutOpensTheLoginAndShowsTheProfileAfterIt() throws Exception {
        HostScreensServer api = server.handler(HostScreensServer.class);
        api.user("8003", "中介小李", null);
        // User 8001 collects two of 8003's videos, so after logging in as 8001 the 收藏 tab lists
        // these two and 短视频 lists the two seeded in setUp.
        api.collect("8001", api.video("8003", "北京", "学区房两居"));
        api.collect("8001", api.video("8003", "北京", "地铁口开间"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.tab_my));
        // The 我的 tap while logged out starts the login screen for a result, and the tab stays 首页
        // until that result comes.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("首页", MainActivity.currentTabTitle);
        controller.pause().stop(); // the login screen covers this one, which gets its result before resuming
        // The login is stored while the main screen is stopped, as the login screen itself would
        // store it.
        logIn("8001", null);
        controller.restart();
        // The result is delivered between restart and resume, which is the order in which a
        // returning screen receives it.
        shadowOf(main).receiveResult(login, android.app.Activity.RESULT_OK, null);
        controller.resume();
        assertEquals("我的", MainActivity.currentTabTitle);
        // each of the user's videos and collected videos is listed once
        View mine = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
        // Both titles show a count of 2, so both lists have answered before any tab is tapped.
        waitFor(() -> withText(mine, "短视频 2") != null && withText(mine, "收藏 2") != null);
        tap(withText(mine, "短视频 2"));
        waitFor(() -> count(mine.findViewById(R.id.vp), "浦东一居室") > 0);
        // Repeated idling for a second lets any repeated load answer, so a duplicate row would
        // show in the counts below.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, count(mine.findViewById(R.id.vp), "浦东一居室"));
        assertEquals(1, count(mine.findViewById(R.id.vp), "南北通透三居室"));
        tap(withText(mine, "收藏 2"));
        waitFor(() -> count(mine.findViewById(R.id.vp), "学区房两居") > 0);
        assertEquals(1, count(mine.findViewById(R.id.vp), "学区房两居"));
        assertEquals(1, count(mine.findViewById(R.id.vp), "地铁口开间"));
    }

    @Test
    public void aShareLinkInTheClipboardShowsWhoSharedIt() throws Exception {
        // A third video, returned by id so the copied link can end in it.
        String id = server.handler(HostScreensServer.class).video("8001", "北京", "南北通透三居室");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain clipboard text with a link whose last part is the video's id, as a share message
        // would carry.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", "看看这个房子 https://u.shortlink.example/s/" + id));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog the main screen opens for that text names 8001, the owner of the linked
        // video. The wait covers the request for the sharer's name.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null
                && "房东小王".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText()));
    }

    private static View localTab(Fragment home) {
        // Scans the home fragment's child pages for the one whose "iconName" argument is "同城",
        // reading every page's arguments. Returns null while that page does not exist yet.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if ("同城".equals(page.getArguments().getString("iconName"))) return page.getView();
        }
        return null;
    }

    /**
     * Taps a city label, picks 上海 and goes back as a phone does: the main screen takes the result and resumes, then the
     * city screen is destroyed, here while the server still holds the main screen's reloads.
     */
    private void pickShanghai(View label) throws Exception {
        tap(label);
        // The city screen is started for a result, and the returned intent is used both to build
        // it and to send the result back.
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Pausing the main screen before the city screen is created, and stopping it only after
        // the city screen is visible, is the order a phone uses.
        controller.pause();
        ActivityController<SwitchCityActivity> city = Robolectric.buildActivity(SwitchCityActivity.class, pick).setup();
        controller.stop();
        tap(withText(city.get().findViewById(R.id.lv_city), "上海"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a list's click comes after its press shows
        // The city screen pauses first and the main screen restarts, the order for returning from
        // a screen.
        city.pause();
        controller.restart();
        // Holding the HostScreensServer handler's monitor from here on keeps the main screen's
        // reloads from being answered until the city screen is destroyed.
        synchronized (server.handler(HostScreensServer.class)) {
            // The result code is the one the city screen set, read through its shadow.
            shadowOf(controller.get()).receiveResult(pick, shadowOf(city.get()).getResultCode(), null);
            controller.resume();
            city.stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCityPickedFromTheHomeLabelFillsTheLocalTab() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "北京";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment homeTab = controller.get().getSupportFragmentManager().findFragmentByTag("首页");
        View home = homeTab.getView();
        // The home list answers before the 同城 tab is opened, so the tab builds with 北京's data.
        waitFor(() -> withText(home, "南北通透三居室") != null);
        tap(withText(home, "同城"));
        // 同城 shows 北京's seeded video before the city changes.
        waitFor(() -> localTab(homeTab) != null && withText(localTab(homeTab), "南北通透三居室") != null);
        // The 北京 page's view is kept so a rebuilt page can be told apart from it.
        View beijing = localTab(homeTab);
        pickShanghai(home.findViewById(R.id.tv_city));
        waitFor(() -> localTab(homeTab) != null && localTab(homeTab) != beijing); // the home rebuilds its tabs for the city
        tap(withText(home, "同城"));
        // After the pick, 同城 shows 上海's seeded video.
        waitFor(() -> localTab(homeTab) != null && withText(localTab(homeTab), "浦东一居室") != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCityPickedOnTheLiveTabShowsOnTheHomeTab() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "北京";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.tab_live));
        // The city is picked from the live tab's own label, not the home tab's.
        pickShanghai(controller.get().getSupportFragmentManager().findFragmentByTag("直播").getView().findViewById(R.id.tv_city));
        tap(controller.get().findViewById(R.id.tab_home));
        TextView label = controller.get().getSupportFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.tv_city);
        // The home tab's label follows the city picked on another tab.
        assertEquals("上海", label.getText().toString());
    }

    @Test
    public void aMainScreenMadeAgainShowsOnlyTheTabChosen() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "推荐".equals(HomeFragment.selectedTabName));
        // recreate destroys the screen and builds a new one from its saved state, so the fragment
        // manager brings back every tab fragment it had.
        controller.recreate(); // as when the app comes back after the system let its process go
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.tab_live));
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Each fragment must be visible exactly when its tag is "直播", and the fragment's tag
            // is the failure message, so restored tabs do not stay shown under the chosen one.
            assertEquals(tab.getTag(), "直播".equals(tab.getTag()), tab.isVisible());
        }
    }

    @Test
    public void liveTabShowsItsChannels() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_live).performClick();
        Fragment live = main.getSupportFragmentManager().findFragmentByTag("直播");
        waitFor(() -> live.getView() != null && shows(live.getView(), "关注") && shows(live.getView(), "直播"));
        // A height above zero means the channel pager was laid out with room on screen, and not
        // merely added.
        assertTrue(live.getView().findViewById(R.id.viewpager).getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void liveTabsRedBagPopsAfterItsCountdownAndOpensItsPage() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "上海"; // the chosen city's campaign
        // A 上海 campaign for the "live_sy_app" position. The city set on the line above makes the
        // screen ask for 上海's.
        server.handler(com.zalnelia.standin.ViewerServer.class).addCampaign("live_sy_app", "上海", server.url() + "/hongbao.html", 2, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.tab_live));
        View bag = main.getSupportFragmentManager().findFragmentByTag("直播").getView().findViewById(R.id.view_red_bag);
        waitFor(bag::isShown);
        // Tapped before the countdown ends, the bag only shows a toast and opens no dialog.
        tap(bag); // before its countdown ends: only a word
        // The toast uses a custom view, so its text is read from tv_toast.
        assertEquals("您任务还未完成，请稍等哦", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // Two seconds of main-looper time let the countdown run out, after which the red bag's
        // dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.app.Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        // The dialog's image opens the campaign page in the browser screen, with its "wapurl"
        // extra.
        tap(pop.findViewById(R.id.popImage));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(server.url() + "/hongbao.html", browser.getStringExtra("wapurl"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void liveTabsRedBagLeftForTheHomeTabPopsOnlyBackOnTheLiveTab() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "上海";
        server.handler(com.zalnelia.standin.ViewerServer.class).addCampaign("live_sy_app", "上海", server.url() + "/hongbao.html", 3, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.tab_live));
        View bag = main.getSupportFragmentManager().findFragmentByTag("直播").getView().findViewById(R.id.view_red_bag);
        waitFor(bag::isShown);
        // Leaving for the home tab before the countdown ends.
        tap(main.findViewById(R.id.tab_home)); // before its countdown ends
        // Four seconds pass on the home tab, yet no dialog shows there.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(ShadowDialog.getLatestDialog() == null);
        tap(main.findViewById(R.id.tab_live));
        // Each poll also moves the looper's clock 500 ms, so the countdown can go on running while
        // the test waits for the dialog on the live tab.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void liveTabsBannerOpensItsPage() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "北京";
        // A "banner" ad for 北京, which the live tab shows behind bannerCover.
        server.handler(com.zalnelia.standin.ViewerServer.class).addAd("banner", "北京", server.url() + "/ad.html");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.tab_live));
        View live = main.getSupportFragmentManager().findFragmentByTag("直播").getView();
        // bannerCover is looked up again on each try, as it can be added after the first layout.
        waitFor(() -> live.findViewById(R.id.bannerCover) != null && live.findViewById(R.id.bannerCover).isShown());
        tap(live.findViewById(R.id.bannerCover));
        assertEquals(server.url() + "/ad.html", shadowOf(main).getNextStartedActivity().getStringExtra("wapurl"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homesBannerShowsTheAdsOfEachPull() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "北京";
        com.zalnelia.standin.ViewerServer ads = server.handler(com.zalnelia.standin.ViewerServer.class);
        ads.addAd("banner", "北京", server.url() + "/ad1.html");
        ads.addAd("banner", "北京", server.url() + "/ad2.html");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> "推荐".equals(HomeFragment.selectedTabName));
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        waitFor(() -> !home.getChildFragmentManager().getFragments().isEmpty());
        View recommend = home.getChildFragmentManager().getFragments().get(0).getView();
        waitFor(() -> recommend.findViewById(R.id.ad_banner) != null && recommend.findViewById(R.id.ad_banner).isShown());
        ViewGroup banner = recommend.findViewById(R.id.ad_banner);
        // The banner's second child holds its page dots, one per ad.
        View dots = banner.getChildAt(1);
        // Two dots show while both ads are served.
        waitFor(() -> dots.isShown() && ((ViewGroup) dots).getChildCount() == 2);
        // Removed on the server only. The app learns of it from the pull below.
        ads.removeAd("banner", "北京", server.url() + "/ad1.html");
        ViewGroup pull = recommend.findViewById(R.id.library_refresh);
        View list = recommend.findViewById(R.id.recycler);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The finger starts 20 px below the banner's height, measured from the list's top in
        // window coordinates, so the drag falls on the list and not on the banner's pager.
        pullDown(pull, list, at[0] + list.getWidth() / 2, at[1] + banner.getHeight() + 20); // from below the banner
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // a banner of two turns its page every 4 s
            // With one ad left the dots are hidden, which shows the pull's answer has been
            // applied.
            return !dots.isShown();
        });
        tap(banner);
        // The banner's only ad now opens ad2's page.
        assertEquals(server.url() + "/ad2.html", shadowOf(main).getNextStartedActivity().getStringExtra("wapurl"));
    }

    /** A finger pulls list down from x, y (in its window) inside pull, its SwipeRefreshLayout. */
    private static void pullDown(ViewGroup pull, View list, int x, int y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Ten steps of 30 px drag the finger 300 px down over 200 ms, from DOWN through MOVEs
            // to UP.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action, x, y + 30 * i, 0);
            list.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        // the pull starts its refresh when its spinner's animation tells the spinner it ended, which Robolectric's animation leaves out
        java.lang.reflect.Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        // The spinner is the pull's other child: index 1 when the list is child 0, otherwise index
        // 0.
        ended.invoke(pull.getChildAt(pull.getChildAt(0) == list ? 1 : 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aLiveCategoryOpensItsPageWhoseTagsAndLivesCanBeTapped() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // Lives from now for one hour belong to the first tag, which is what the category page
        // shows first.
        anchors.addLive(anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0"), "阳光花园实景看房",
                System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        ActivityController<com.solvivo.app.live.activity.LiveSecondSeriesActivity> category = newHousesCategory();
        View page = category.get().getWindow().getDecorView();
        waitFor(() -> withText(page, "样板间") != null && withText(page, "阳光花园实景看房") != null); // its first tag's lives
        // The tag is a CheckBox, which withText can find because CheckBox is a TextView, and
        // tapping it checks it.
        tap(withText(page, "样板间"));
        assertTrue(((android.widget.CheckBox) withText(page, "样板间")).isChecked());
        // The 样板间 tag's list does not hold this live.
        waitFor(() -> withText(page, "阳光花园实景看房") == null);
        tap(withText(page, "楼盘导购"));
        // Tapping 楼盘导购 brings the live back.
        waitFor(() -> withText(page, "阳光花园实景看房") != null);
        View card = withText(page, "阳光花园实景看房");
        while (card.getId() != R.id.ll_item) card = (View) card.getParent();
        tap(card);
        // A live card opens LiveNoticeActivity.
        assertEquals(com.live.viewer.activity.LiveNoticeActivity.class.getName(), shadowOf(category.get()).getNextStartedActivity().getComponent().getClassName());
        category.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aLiveCategorysVideoCardSwitchesItsSoundAtAFingersTouch() throws Exception {
        ActivityController<com.solvivo.app.live.activity.LiveSecondSeriesActivity> category = newHousesCategory();
        // The page's progress view hides once its data is in, before the video card's sound switch
        // is tapped.
        waitFor(() -> !category.get().findViewById(R.id.view_page_progress).isShown());
        View sound = category.get().findViewById(R.id.videoView).findViewById(R.id.ll_noise);
        com.facebook.drawee.view.DraweeView<?> icon = sound.findViewById(R.id.iv_cover);
        tap(sound); // muted: the switch shows the mute icon, a second touch the sound's again
        // The image controller's string form holds the drawable's resource id between a slash and
        // a comma, which is how the test tells the mute icon from the sound icon.
        assertTrue(String.valueOf(icon.getController()).contains("/" + R.drawable.living_mute_video_icon + ","));
        tap(sound);
        assertTrue(String.valueOf(icon.getController()).contains("/" + R.drawable.living_start_video_icon + ","));
        category.pause().stop().destroy();
    }

    /** The main screen's 直播 tab → a finger on its category 新房: the category's page, as the tap opens it. */
    private ActivityController<com.solvivo.app.live.activity.LiveSecondSeriesActivity> newHousesCategory() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.tab_live));
        View live = main.getSupportFragmentManager().findFragmentByTag("直播").getView();
        waitFor(() -> withText(live, "新房") != null);
        tap(withText(live, "新房"));
        // The category page is built from the intent the tap queued, and the caller closes it.
        return Robolectric.buildActivity(com.solvivo.app.live.activity.LiveSecondSeriesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** 阳光小李 on air now, followed by 看房人 (8003); returns the anchor's id. */
    private String anAnchorOnAirThat8003Follows() {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // The anchor's live runs from now for one hour. 8003 is created on the screens server and
        // follows the anchor on the account server.
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L);
        server.handler(HostScreensServer.class).user("8003", "看房人", null);
        server.handler(HostAccountServer.class).follow("8003", host);
        return host;
    }

    /** Opens the 直播 tab's 关注 channel and returns its page's view. */
    private View liveTabsFollowPage(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.tab_live));
        Fragment live = main.getSupportFragmentManager().findFragmentByTag("直播");
        waitFor(() -> live.getView() != null && withText(live.getView(), "关注") != null);
        tap(withText(live.getView(), "关注"));
        // Returns the view of the channel's HomeNewLiveAttentionFragment, or null if no such child
        // exists yet.
        for (Fragment page : live.getChildFragmentManager().getFragments()) {
            if (page instanceof HomeNewLiveAttentionFragment) return page.getView();
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void liveTabFollowListsTheFollowedAnchorsLivesAndDropsOneUnfollowedMeanwhile() throws Exception {
        String host = anAnchorOnAirThat8003Follows();
        logIn("8003", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View follow = liveTabsFollowPage(main);
        Fragment live = main.getSupportFragmentManager().findFragmentByTag("直播");
        // The followed anchor's live card shows the anchor's name.
        waitFor(() -> withText(follow, "阳光小李") != null);
        View card = withText(follow, "阳光小李");
        while (card.getId() != R.id.ll_item) card = (View) card.getParent();
        tap(card.findViewById(R.id.iv_cover));
        // The cover tap starts some screen. Only the start is checked here.
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // the user unfollows the anchor elsewhere (as the anchor's page sends it)
        signedCall("sfservice.jsp", "messagename", "shakingRoom_userFollowCancel", "source", "8003", "destination", host);
        tap(withText(live.getView(), "直播"));
        // Leaving 关注 for 直播 and coming back makes the channel reload its list.
        tap(withText(live.getView(), "关注")); // back on 关注 the list reloads: the anchor's live is gone
        waitFor(() -> withText(follow, "阳光小李") == null);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void liveTabFollowShownAgainAfterALoginListsTheUsersFollowedLives() throws Exception {
        anAnchorOnAirThat8003Follows();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View follow = liveTabsFollowPage(main);
        // The guest's prompt text ends in a newline, which the exact match needs.
        waitFor(() -> withText(follow, "登录后查看关注哦~\n") != null); // a guest's 关注
        // Logged out, the 我的 tab starts the login screen for a result, as in the earlier login
        // test.
        tap(main.findViewById(R.id.tab_my)); // logs in from 我的
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        logIn("8003", null);
        controller.restart();
        shadowOf(main).receiveResult(login, android.app.Activity.RESULT_OK, null);
        controller.resume();
        tap(main.findViewById(R.id.tab_live)); // back on 直播, its 关注 is the user's
        // The same follow page view, now filled with the followed anchor's live.
        waitFor(() -> withText(follow, "阳光小李") != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeLiveChannelsMoreListsTheCategorysLivesAndAnAnchorOpensTheirPage() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        // The live starts in one hour and ends in two, so it is upcoming.
        anchors.addLive(host, "阳光花园实景看房", System.currentTimeMillis() + 3600_000L, System.currentTimeMillis() + 7200_000L);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the channel page of CategoryFragment type that shows both "更多直播" and the
        // anchor's name.
        View channel = homeChannel(main, "直播", com.zalnelia.app.fragments.CategoryFragment.class, "更多直播", "阳光小李");
        tap(withText(channel, "更多直播"));
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeLiveActivity.class.getName(), more.getComponent().getClassName());
        ActivityController<HomeLiveActivity> lives = Robolectric.buildActivity(HomeLiveActivity.class, more).setup();
        View page = lives.get().getWindow().getDecorView();
        waitFor(() -> withText(page, "阳光花园实景看房") != null);
        assertNotNull(withText(page, "阳光小李")); // its card names the anchor beside the avatar
        lives.pause().stop().destroy();
        // Tapping the anchor in anchorRecyclerView opens OthersInfoActivity with the anchor's id
        // as its "userId" extra.
        tap(withText(channel.findViewById(R.id.anchorRecyclerView), "阳光小李"));
        Intent anchor = shadowOf(main).getNextStartedActivity();
        assertEquals(com.zalnelia.app.activity.my.OthersInfoActivity.class.getName(), anchor.getComponent().getClassName());
        assertEquals(host, anchor.getStringExtra("userId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeLiveChannelsMoreListsWhatAPullFindsAndNoCardOnceNoneIsLeft() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        long now = System.currentTimeMillis();
        String[] zhiboids = new String[3];
        // Three upcoming lives, whose ids are kept so each can be deleted later.
        for (int i = 0; i < 3; i++) zhiboids[i] = anchors.addLive(host, "直播" + i, now + 3600_000L, now + 7200_000L).get("zhiboid");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View channel = homeChannel(controller.get(), "直播", com.zalnelia.app.fragments.CategoryFragment.class, "更多直播", "阳光小李");
        tap(withText(channel, "更多直播"));
        ActivityController<HomeLiveActivity> lives = Robolectric.buildActivity(HomeLiveActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        View page = lives.get().getWindow().getDecorView();
        waitFor(() -> withText(page, "直播2") != null);
        View list = page.findViewById(R.id.rv_datas);
        // The first two lives are deleted with signed calls.
        for (int i = 0; i < 2; i++) txylive("messagename", "DeleteLiveInfo", "zhiboid", zhiboids[i]); // two of the lives are deleted
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Pulled from 20 px below the list's top edge, in window coordinates.
        pullDown(page.findViewById(R.id.library_refresh), list, at[0] + list.getWidth() / 2, at[1] + 20);
        waitFor(() -> withText(list, "直播0") == null && withText(list, "直播1") == null);
        int[] card = new int[2];
        // The last card's position is recorded now, before it leaves the list.
        withText(list, "直播2").getLocationInWindow(card);
        txylive("messagename", "DeleteLiveInfo", "zhiboid", zhiboids[2]); // the last live ends too
        pullDown(page.findViewById(R.id.library_refresh), list, at[0] + list.getWidth() / 2, at[1] + 20);
        // With no lives left, the page shows its empty state.
        waitFor(() -> withText(page, "还没有任何数据") != null);
        assertEquals(null, withText(list, "直播2"));
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // a tap where its card was
            // Event times of 0 are enough for a bare DOWN and UP at the old card's position, 10 px
            // inside its corner.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, card[0] + 10, card[1] + 10, 0);
            page.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No screen is started, so no stale row is left under the empty state.
        assertEquals(null, shadowOf(lives.get()).getNextStartedActivity()); // the page opens no live
        lives.pause().stop().destroy();
    }

    /** 首页's channel named tab, a page of the given kind, once it shows the texts. */
    private static View homeChannel(MainActivity main, String tab, Class<? extends Fragment> kind, String... texts) throws Exception {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("首页");
        waitFor(() -> withText(home.getView(), tab) != null);
        tap(withText(home.getView(), tab));
        // A one-element array lets the lambda store the page it found, because locals read in a
        // lambda must be effectively final.
        View[] channel = new View[1];
        waitFor(() -> {
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                // Rescanned on each poll, keeping the last child of the given type, since the
                // channel's page can be created after the tab tap.
                if (kind.isInstance(page)) channel[0] = page.getView();
            }
            // True only once the page exists and every given text is shown in it. With no texts,
            // any page of that type is enough.
            for (String text : texts) if (channel[0] == null || withText(channel[0], text) == null) return false;
            return true;
        });
        return channel[0];
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeLiveChannelsReplayCardShowsHowManyWatchedIt() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        // The live ran from two hours ago to one hour ago.
        String zhiboid = anchors.addLive(anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0"), "阳光花园实景看房",
                System.currentTimeMillis() - 7200_000L, System.currentTimeMillis() - 3600_000L).get("zhiboid");
        // isliveend "1" marks the live as ended, so it shows as a replay.
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "isliveend", "1");
        // One view from user 8001, so the count is 1.
        txylive("messagename", "saveViewData", "zhiboid", zhiboid, "userid", "8001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View card = withText(homeChannel(controller.get(), "直播", com.zalnelia.app.fragments.CategoryFragment.class, "阳光花园实景看房"), "阳光花园实景看房");
        while (card.findViewById(R.id.tv_watch_count) == null) card = (View) card.getParent();
        assertTrue(card.findViewById(R.id.tv_watch_count).isShown());
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_watch_count)).getText().toString());
    }

    /** 首页's 直播 channel in 北京 with one live of 新房 and a live_index1 ad, shown. */
    private View liveChannelWithAnAdAfterItsLive() throws Exception {
        com.zalnelia.app.base.util.AppConfig2.currentCity = "北京";
        AnchorServer anchors = server.handler(AnchorServer.class);
        anchors.addLive(anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0"), "阳光花园实景看房",
                System.currentTimeMillis() + 3600_000L, System.currentTimeMillis() + 7200_000L);
        // An ad in the "live_index1" position for 北京, which the channel places among its rows.
        server.handler(com.zalnelia.standin.ViewerServer.class).addAd("live_index1", "北京", server.url() + "/ad.html");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View channel = homeChannel(controller.get(), "直播", com.zalnelia.app.fragments.CategoryFragment.class, "阳光花园实景看房");
        // The banner shows once the channel's rows include the ad row.
        waitFor(() -> channel.findViewById(R.id.bannerViewPager) != null && channel.findViewById(R.id.bannerViewPager).isShown());
        return channel;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeLiveChannelShowsTheAdPlacedAfterItsCategory() throws Exception {
        View channel = liveChannelWithAnAdAfterItsLive();
        View banner = channel.findViewById(R.id.bannerViewPager);
        int[] card = new int[2], ad = new int[2];
        withText(channel, "阳光花园实景看房").getLocationInWindow(card);
        banner.getLocationInWindow(ad);
        // The ad's top lies below the live card's top, so the ad comes after that category's
        // lives.
        assertTrue(ad[1] > card[1]); // after 新房's lives
        tap(banner);
        assertEquals(server.url() + "/ad.html", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("wapurl"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeLiveChannelsAdEndedBeforeAPullLeavesIt() throws Exception {
        View channel = liveChannelWithAnAdAfterItsLive();
        // Removed on the server while the channel still shows it.
        server.handler(com.zalnelia.standin.ViewerServer.class).removeAd("live_index1", "北京", server.url() + "/ad.html"); // the ad ends
        pullChannel(channel, R.id.xRecyclerView); // the channel's rows are rebuilt
        assertNotNull(withText(channel, "阳光花园实景看房"));
        // After the rebuild the banner is either gone or hidden.
        assertTrue(channel.findViewById(R.id.bannerViewPager) == null || !channel.findViewById(R.id.bannerViewPager).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeLiveChannelsNewAndWaterfallCardsAndABrandOpenTheirPagesAndTheAdRowIsJustItsBanner() throws Exception {
        HostScreensServer screens = server.handler(HostScreensServer.class);
        screens.showLivesAs("1", 2); // 新房's lives in the new style, 二手房's as a waterfall
        screens.showLivesAs("2", 3);
        AnchorServer anchors = server.handler(AnchorServer.class);
        String waterfall = anchors.addLive(anchors.addAnchor("river", "123456", "13900000002", "江边老张", "1", "0"), "滨江小区带看",
                System.currentTimeMillis() + 3600_000L, System.currentTimeMillis() + 7200_000L).get("zhiboid");
        // The second anchor's live is moved to category "2", so it is drawn as a waterfall card.
        txylive("messagename", "ModifyLiveInfo", "zhiboid", waterfall, "categoryid", "2");
        // A "brandlogo" ad for 北京 fills the channel's header.
        server.handler(com.zalnelia.standin.ViewerServer.class).addAd("brandlogo", "北京", server.url() + "/brand.html");
        View channel = liveChannelWithAnAdAfterItsLive();
        // The header's children are added once the brand ad answers.
        waitFor(() -> channel.findViewById(R.id.ll_header) != null && ((ViewGroup) channel.findViewById(R.id.ll_header)).getChildCount() > 0);
        tap(channel.findViewById(R.id.ll_header).findViewById(R.id.itemView));
        assertEquals(server.url() + "/brand.html", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("wapurl"));
        // Taps on a second card follow, and the first tap is preceded by the same call.
        com.zalnelia.app.TestZalneLiaApp.clearTapGuards();
        Intent live = openCard(channel, "阳光花园实景看房");
        assertEquals(com.live.viewer.activity.LiveNoticeActivity.class.getName(), live.getComponent().getClassName());
        // The opened live is the one titled "阳光花园实景看房", matched by zhiboid.
        assertEquals(anchors.liveTitled("阳光花园实景看房").get("zhiboid"), live.getStringExtra("zhiboid"));
        // The ad row is the banner's parent, and its height is compared with the banner's plus its
        // visible dividers.
        View banner = channel.findViewById(R.id.bannerViewPager), ad = (View) banner.getParent();
        int high = banner.getHeight();
        // Dividers count only when shown. Hidden ones add no height.
        for (int id : new int[]{R.id.view_divider_top, R.id.view_divider_bottom}) if (ad.findViewById(id).isShown()) high += ad.findViewById(id).getHeight();
        assertTrue(ad.getHeight() <= high); // the banner and its dividers, nothing blank under them
        ((RecyclerView) channel.findViewById(R.id.xRecyclerView)).scrollBy(0, ad.getBottom()); // up to 二手房's lives
        com.zalnelia.app.TestZalneLiaApp.clearTapGuards();
        live = openCard(channel, "滨江小区带看");
        assertEquals(com.live.viewer.activity.LiveNoticeActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(waterfall, live.getStringExtra("zhiboid"));
    }

    /** A signed txylive.jsp call, as the apps make it. */
    private void txylive(String... kv) throws Exception {
        // Every live-side change is a signed call to "txylive.jsp".
        signedCall("txylive.jsp", kv);
    }

    /** A signed call of that jsp with these names and values, as the apps make it. */
    private void signedCall(String jsp, String... kv) throws Exception {
        // kv alternates names and values, so ("messagename", "DeleteLiveInfo", "zhiboid", id)
        // gives two parameters. A repeated name keeps its last value.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        // signedText turns the parameters into the query text, and sign(query) gives the
        // "wirelesscode" added at its end.
        String query = com.zalnelia.standin.RequestSignature.signedText(params);
        // execute blocks until the server answers, so its data has changed before the test goes
        // on, and close releases the response.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/" + jsp + "?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().close();
    }

    /** 榜单 over 12 lives on air (直播7, watched once, ranks first) and 11 replays, once it shows both sections, scrolled back to its top. */
    private View rankingsChannel() throws Exception {
        AnchorServer anchors = server.handler(AnchorServer.class);
        String host = anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0");
        long now = System.currentTimeMillis();
        // Each of the 11 rounds adds a live on air now and a replay that ended an hour ago and is
        // marked ended.
        for (int i = 0; i < 11; i++) {
            anchors.onAir(anchors.addLive(host, "直播" + i, now, now + 3600_000L).get("zhiboid"));
            txylive("messagename", "ModifyLiveInfo", "zhiboid", anchors.addLive(host, "回放" + i, now - 7200_000L, now - 3600_000L).get("zhiboid"), "isliveend", "1");
        }
        // A twelfth live makes 12 on air against 11 replays.
        anchors.onAir(anchors.addLive(host, "直播11", now, now + 3600_000L).get("zhiboid"));
        txylive("messagename", "saveViewData", "zhiboid", anchors.liveTitled("直播7").get("zhiboid"), "userid", "8001"); // watched once: it ranks first
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the HomeTopListFragment channel to show the live section's title and its first
        // rank.
        View channel = homeChannel(controller.get(), "榜单", com.zalnelia.app.fragments.HomeTopListFragment.class, "人气直播", "TOP1");
        RecyclerView list = channel.findViewById(R.id.rv_datas);
        waitFor(() -> { // the replays follow the lives (scrolled again while a second load may rebuild the list)
            // Scrolls to the last row on each poll, so replays far down the list get bound and can
            // be found by text.
            list.scrollToPosition(list.getLayoutManager().getItemCount() - 1);
            return withText(channel, "回放9") != null && withText(channel, "TOP10") != null;
        });
        // Back to the top, so the first rank is laid out again for the caller.
        list.scrollToPosition(0);
        waitFor(() -> withText(channel, "TOP1") != null);
        return channel;
    }

    /** A finger pulls 榜单's list down from its top; the pull's answers are in once its spinner stops. */
    private static void pullRankings(View channel) throws Exception {
        pullChannel(channel, R.id.rv_datas);
    }

    /** A finger pulls the 首页 channel's list (of that id) down from its top; the pull's answers are in once its spinner stops. */
    private static void pullChannel(View channel, int listId) throws Exception {
        RecyclerView list = channel.findViewById(listId);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = channel.findViewById(R.id.library_refresh);
        View root = list.getRootView();
        // A second of main-looper time lets the pager's move to the channel run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888))); // the slide to 榜单 ends in a frame
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Pulled from 20 px below the list's top edge, in window coordinates.
        pullDown(pull, list, at[0] + list.getWidth() / 2, at[1] + 20);
        // The pull must start a refresh at once, which happens through the spinner's
        // onAnimationEnd call in pullDown.
        assertTrue(pull.isRefreshing());
        // Once the spinner stops, the pull's answers have been applied.
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeRankingsChannelShowsTheMostWatchedLivesAndReplaysAndALiveOpens() throws Exception {
        View channel = rankingsChannel();
        MainActivity main = controller.get();
        AnchorServer anchors = server.handler(AnchorServer.class);
        View card = withText(channel, "TOP1");
        while (card.getId() != R.id.ll_all) card = (View) card.getParent();
        // The TOP1 row is 直播7, the only live with a view.
        assertEquals("直播7", ((TextView) card.findViewById(R.id.tv_content)).getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tap(withText(channel, "TOP1"));
        Intent open = shadowOf(main).getNextStartedActivity();
        // A ranked live opens LiveDetailPlayerActivity for that live's zhiboid.
        assertEquals(com.live.viewer.activity.LiveDetailPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(anchors.liveTitled("直播7").get("zhiboid"), open.getStringExtra("zhiboid"));
        // 3 of the 12 lives end: below minCount on air, a pull shows the replays alone, once
        for (int i = 0; i < 3; i++) txylive("messagename", "ModifyLiveInfo", "zhiboid", anchors.liveTitled("直播" + i).get("zhiboid"), "isliveend", "1");
        pullRankings(channel);
        assertEquals(null, withText(channel, "人气直播"));
        assertNotNull(withText(channel, "精彩回放"));
        assertEquals(11, ((RecyclerView) channel.findViewById(R.id.rv_datas)).getAdapter().getItemCount()); // 精彩回放's title and 10 replays, once
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void homeRankingsPullWhoseLiveRankingFailsShowsTheReplaysOnce() throws Exception {
        View channel = rankingsChannel();
        server.failing.add("GetLivePopularityRank"); // the pull's live ranking is answered 500
        // The pull still ends with its spinner stopped after the failed ranking request.
        pullRankings(channel);
        assertNotNull(withText(channel, "人气直播")); // the lives shown stay
        assertEquals(22, ((RecyclerView) channel.findViewById(R.id.rv_datas)).getAdapter().getItemCount()); // each title and its 10 rows, 精彩回放 once
    }

    @Test
    public void aFirstViewersEmojiPanelShowsTheEmojiWithoutLoadingThem() throws Exception {
        android.animation.ValueAnimator.setDurationScale(0f); // the live's like hearts end on their first frame
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 PNG is enough for an image to decode.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Stored as "smile.png" in the server's FileStore.
        server.handler(com.zalnelia.standin.FileStore.class).put("smile.png", png.toByteArray());
        AnchorServer anchors = server.handler(AnchorServer.class);
        // The emoji list's one entry names the stored file and its address on the test server. A
        // mutable copy of Map.of is added.
        anchors.faces.add(new java.util.HashMap<>(java.util.Map.of("name", "微笑", "filename", "smile.png", "url", server.url() + "/files/smile.png")));
        String zhiboid = anchors.addLive(anchors.addAnchor("sunny", "123456", "13900000001", "阳光小李", "1", "0"),
                "阳光花园实景看房", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000L).get("zhiboid");
        // Logged in as 8004.
        logIn("8004", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen fetches the live rooms' emoji list and has its pictures downloaded
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent download = null;
        // Pops started services in order until the emoji download service appears, waiting each
        // time for another to be queued. Others, such as DouService, are dropped.
        while (download == null) {
            waitFor(() -> app.peekNextStartedService() != null);
            Intent started = app.getNextStartedService();
            if (com.live.viewer.utils.HttpDownFaceSevice.class.getName().equals(started.getComponent().getClassName())) download = started;
        }
        // Runs the IntentService's work for that intent directly, so the pictures are downloaded
        // and stored before the live opens.
        Robolectric.buildIntentService(com.live.viewer.utils.HttpDownFaceSevice.class, download).create().handleIntent();
        // then the viewer opens a live over Wi-Fi and its emoji panel
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The live screen gets the live's id in "zhiboid" and the "screentype" and "type" extras
        // the app's starts pass.
        ActivityController<com.live.viewer.activity.LiveDetailPlayerActivity> live = Robolectric.buildActivity(com.live.viewer.activity.LiveDetailPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.live.viewer.activity.LiveDetailPlayerActivity.class)
                        .putExtra("zhiboid", zhiboid).putExtra("screentype", "1").putExtra("type", "0")).setup();
        // The broadcast lets receivers in the live screen learn of the Wi-Fi set just before.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        View hint = live.get().findViewById(R.id.rl_liveslideremind);
        waitFor(() -> hint.isShown());
        // The slide hint covers the screen and is dismissed by a tap.
        tap(hint);
        // tv_chat inside the live's pager opens the chat DialogFragment tagged "tag".
        tap(live.get().findViewById(R.id.vp_live).findViewById(R.id.tv_chat));
        android.app.Dialog chat = ((androidx.fragment.app.DialogFragment) live.get().getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
        tap(chat.findViewById(R.id.btn_emoji));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the panel opens once the keyboard is down
        ViewGroup grid = chat.findViewById(R.id.grid_emoji);
        waitFor(() -> grid.isShown() && grid.getChildCount() > 0);
        // The load button stays hidden, because the emoji pictures are already stored.
        assertTrue(!chat.findViewById(R.id.bt_emojiload).isShown());
        // The first cell's icon has a drawable, so the picture shows without a new download.
        assertNotNull(((android.widget.ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0).findViewById(R.id.id_gif_icon)).getDrawable());
        live.pause().stop().destroy();
    }
}
