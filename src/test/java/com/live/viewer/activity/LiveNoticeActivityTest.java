/*
 * Robolectric tests drive the live preview page against a StandInServer started for each test,
 * whose HTTP endpoint serves signed txylive.jsp requests and whose websocket plays the anchor's
 * app. setUp creates an anchor and a far-off scheduled preview, keeps its id in zhiboid and saves
 * a logged-in viewer; each test then changes the server through txylive, builds activities from an
 * intent carrying a "zhiboid" extra, and polls with waitFor until the views show what a user would
 * see. waitFor both advances the paused main looper and sleeps in real time, so background
 * requests can finish and the page's countdowns move forward. tearDown stops the server after
 * every test.
 */
package com.live.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.TestZalneLiaApp;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.RequestSignature;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

/** A live's preview page: set a start reminder and follow the anchor, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LiveNoticeActivityTest {
    /**
     * A new server is started in every setUp and stopped in tearDown; tests reach its parts
     * through handler(Class), for example AnchorServer to read a live's fields.
     */
    private StandInServer server;
    /**
     * The id the server gave the preview that setUp creates; most tests open the notice page with
     * it as the "zhiboid" extra.
     */
    private String zhiboid;

    /**
     * Runs before each test in this order: tap guards and the remembered toast text are reset
     * first, the server is started before apiBaseUrl is pointed at it, and the login user is saved
     * only once the preview exists.
     */
    @Before
    public void setUp() throws Exception {
        TestZalneLiaApp.clearTapGuards(); // this app is not TestZalneLiaApp
        org.robolectric.util.ReflectionHelpers.setField(BaseApplication.toastMgr.builder, "oldMsg", null); // the toast enum outlives each test's app: a text the last test showed is not a repeat here
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // addAnchor returns the new anchor's user id, which becomes hostuserid and the anchor that
        // the notice page shows as 主播三.
        String anchor = server.handler(AnchorServer.class).addAnchor("anchor3", "123456", "13900000001", "主播三", "1", "0");
        Map<String, String> create = new HashMap<>();
        create.put("messagename", "CreateLVBChannel");
        create.put("isliveimmediately", "0");
        // Start and end are an hour apart in the yyyyMMddHHmmss form that liveStartingIn also
        // uses, and lie far ahead, so this preview stays scheduled and its countdown never ends
        // during a test.
        create.put("starttime", "20991231200000");
        create.put("endtime", "20991231210000");
        create.put("channelname", "preview");
        create.put("columnid", "0");
        create.put("categoryid", "1");
        create.put("multitype", "1");
        create.put("hostuserid", anchor);
        // The request is signed the same way as in txylive: signedText turns the map into the
        // query text and sign(query) becomes the wirelesscode parameter.
        String query = RequestSignature.signedText(create);
        String created = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + RequestSignature.sign(query)).build()).execute().body().string();
        // The reply's "message" field carries the new live's id.
        zhiboid = com.google.gson.JsonParser.parseString(created).getAsJsonObject().get("message").getAsString();
        UserInfo user = new UserInfo();
        // The viewer id 7002 is the one the chat test registers on HostScreensServer and looks for
        // online as "l:u7002".
        user.userid = "7002";
        user.username = "u7002"; // the chat name "l:u7002", as HostScreensServer's user record has it
        BaseApplication.saveLoginUser(user);
    }

    /**
     * Stops the server so the next test's setUp starts a fresh one with no lives or anchors left
     * over.
     */
    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Each round moves the paused main looper 100 ms of fake time forward, runs what is due,
     * checks the condition, then sleeps 50 ms of real time so network and background threads can
     * progress. After 1200 rounds the looper has moved 120 s, which also runs the page's timers,
     * so a wait can itself shorten a countdown. If the condition never holds, it fails with an
     * AssertionError; an exception thrown by the condition propagates at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) { // about a minute under load (the AsyncTasks before a tap's run serially)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The page as a user sees it: its loading cover (which takes taps) gone and the anchor's name shown. */
    private static void waitForPage(LiveNoticeActivity activity) throws Exception {
        // The page counts as ready when the progress cover is no longer shown and tv_name holds
        // some text, which comes only from the loaded live.
        waitFor(() -> !activity.findViewById(R.id.progress).isShown() && ((TextView) activity.findViewById(R.id.tv_name)).length() > 0);
    }

    /**
     * Shows the home live list for category id "1", the categoryid setUp gave the preview, and
     * follows its only row to the notice page.
     */
    @Test
    public void scheduledLiveOnTheLiveTabOpensItsNotice() throws Exception {
        live.module.core.data.model.HomeCategory category = new live.module.core.data.model.HomeCategory();
        category.id = "1";
        category.name = "新房";
        category.param = "categoryid=1";
        category.childList = new java.util.ArrayList<>();
        // newInstance is handed a callback that ignores its id; the test checks where the row
        // leads through the started intent instead.
        com.solvivo.app.live.fragment.HomeLiveNewListFragment fragment = com.solvivo.app.live.fragment.HomeLiveNewListFragment.newInstance(id -> { });
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("serializable", category);
        args.putString("from", "home");
        fragment.setArguments(args);
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        androidx.recyclerview.widget.RecyclerView list = fragment.getView().findViewById(R.id.liveRecyclerView);
        // Waits until the list has its adapter, that adapter holds exactly one item (the preview)
        // and it reports a non-negative view type for it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) >= 0);
        // the list's row as its adapter makes it (the placeholder list has no height to lay rows out in)
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // the row shows when the preview starts (20991231200000) as a date and time
        assertEquals("12-31 20:00", ((TextView) row.itemView.findViewById(R.id.tv_zhibo_num)).getText().toString());
        // Robolectric records the intent that the click starts instead of opening the page, so
        // getNextStartedActivity returns it for the checks below.
        row.itemView.findViewById(R.id.ll_item).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveNoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(zhiboid, next.getStringExtra("zhiboid"));
        // the notice page shows the anchor
        LiveNoticeActivity notice = Robolectric.buildActivity(LiveNoticeActivity.class, next).setup().get();
        TextView anchorName = notice.findViewById(R.id.tv_name);
        waitFor(() -> "主播三".contentEquals(anchorName.getText()) && anchorName.isShown());
        // and its banner the live's cover across the page, at the banner's height
        android.view.View banner = notice.findViewById(R.id.BannerViewPager);
        // iv_big may not exist until the banner has its content, so it is looked up inside the
        // condition; its width must equal the banner's, and the banner must be taller than half
        // its width.
        waitFor(() -> notice.findViewById(R.id.iv_big) != null && notice.findViewById(R.id.iv_big).getWidth() == banner.getWidth()
                && banner.getHeight() > banner.getWidth() / 2);
    }

    /**
     * Sets the reminder and follows the anchor, then opens a second page with the same intent to
     * show both were stored on the server and not only on the first page's views.
     */
    @Test
    public void remindAndFollow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", zhiboid);
        LiveNoticeActivity activity = Robolectric.buildActivity(LiveNoticeActivity.class, intent).setup().get();
        TextView remind = activity.findViewById(R.id.tv_remind);
        TextView follow = activity.findViewById(R.id.tv_focus);
        // The buttons start as 开播提醒 and 关注 once the page has loaded; before then their text is not
        // checked.
        waitForPage(activity);
        assertTrue("开播提醒".contentEquals(remind.getText()) && "关注".contentEquals(follow.getText()));

        com.zalnelia.app.Taps.tap(remind);
        waitFor(() -> "取消提醒".contentEquals(remind.getText()));
        com.zalnelia.app.Taps.tap(follow);
        waitFor(() -> "已关注".contentEquals(follow.getText()));

        // the server keeps both: a new visit shows them as set
        LiveNoticeActivity again = Robolectric.buildActivity(LiveNoticeActivity.class, intent).setup().get();
        waitFor(() -> "取消提醒".contentEquals(((TextView) again.findViewById(R.id.tv_remind)).getText())
                && "已关注".contentEquals(((TextView) again.findViewById(R.id.tv_focus)).getText()));

        // and cancelling the reminder goes back
        waitForPage(again);
        com.zalnelia.app.Taps.tap(again.findViewById(R.id.tv_remind));
        waitFor(() -> "开播提醒".contentEquals(((TextView) again.findViewById(R.id.tv_remind)).getText()));
        assertTrue(true);
    }

    /** The anchor's new live (马上开播), scheduled to start in ms. */
    private String liveStartingIn(String anchor, long ms) throws Exception {
        // Creates the anchor's live named 马上开播 with its start ms after the current wall clock,
        // formatted in the JVM's default zone to whole seconds; for ms 60_000 the start is one
        // minute from now. It returns the new live's id.
        return txylive("messagename", "CreateLVBChannel", "isliveimmediately", "0", "channelname", "马上开播", "multitype", "1", "hostuserid", anchor,
                "starttime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() + ms)));
    }

    /**
     * Builds the notice page for that id and takes it through create, start and resume.
     */
    private static LiveNoticeActivity noticeOf(String zhiboid) {
        return Robolectric.buildActivity(LiveNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", zhiboid)).setup().get();
    }

    /**
     * A reserved live whose anchor is already on air: when the countdown ends the page opens the
     * player for that live.
     */
    @Test
    public void reservedLiveOpensWhenItsCountdownEndsWithTheAnchorOnAir() throws Exception {
        // The anchor of setUp's preview owns this new live too, so its websocket login below
        // counts as that live's host going on air.
        String anchor = server.handler(AnchorServer.class).live(zhiboid).get("hostuserid");
        String soon = liveStartingIn(anchor, 60_000);
        LiveNoticeActivity activity = noticeOf(soon);
        TextView remind = activity.findViewById(R.id.tv_remind);
        waitForPage(activity);
        com.zalnelia.app.Taps.tap(remind);
        waitFor(() -> "取消提醒".contentEquals(remind.getText()));
        // the anchor goes on air (its app logs in to the live's chat room), then the countdown ends
        okhttp3.WebSocket onAir = new OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(server.wsUrl() + "/ws").build(), new okhttp3.WebSocketListener() { });
        // The login names the anchor as userId, userType "2" and the live id, in the JSON that the
        // server's "/ws" socket reads.
        onAir.send("{\"userId\":\"" + anchor + "\",\"userType\":\"2\",\"data\":{\"type\":\"login\",\"liveId\":\"" + soon + "\"}}");
        // The server's livestatus for the live must read "2" before the countdown ends, otherwise
        // the page would find the anchor absent.
        waitFor(() -> "2".equals(server.handler(AnchorServer.class).live(soon).get("livestatus")));
        // One 61 s step of looper time takes the 60 s countdown past its end, however much time
        // the earlier waits used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(soon, live.getStringExtra("zhiboid"));
        // 1000 is the websocket's normal-closure code.
        onAir.close(1000, null);
    }

    /**
     * The countdown ends while the server already holds the live as due but its anchor is absent;
     * the page toasts once, asks for the live again, and then stops asking.
     */
    @Test
    public void countdownEndingBeforeTheAnchorIsOnAirAsksForTheLiveOnceAndWaits() throws Exception {
        String soon = liveStartingIn(server.handler(AnchorServer.class).live(zhiboid).get("hostuserid"), 30_000);
        LiveNoticeActivity activity = noticeOf(soon);
        waitForPage(activity);
        // Moving the start to the server's now means the server no longer treats the live as still
        // counting down when the page asks after its own 30 s countdown.
        txylive("messagename", "ModifyLiveInfo", "zhiboid", soon, "starttime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())); // the start is now by the server's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the countdown ends; the anchor is late
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
        TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("倒计时结束，直播即将开始！", toast.getText().toString());
        Object asked = null;
        // 120 rounds of 100 ms looper time; the task is read at round 60, when the post-countdown
        // request has had time to run, and must be the same object at the end, so no newer request
        // was started in the last 6 s.
        for (int i = 0; i < 120; i++) { // the page asks for the live again, hears it is not on air, and waits
            if (i == 60) asked = org.robolectric.util.ReflectionHelpers.getField(activity, "liveInfoTask");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        org.junit.Assert.assertSame(asked, org.robolectric.util.ReflectionHelpers.getField(activity, "liveInfoTask"));
    }

    /**
     * Leaving the page twice and coming back reloads it each time; when the countdown then ends
     * there must still be exactly one toast and one request for the live.
     */
    @Test
    public void noticeLeftAndComeBackToTwiceBeforeTheEndTellsAndAsksOnce() throws Exception {
        String soon = liveStartingIn(server.handler(AnchorServer.class).live(zhiboid).get("hostuserid"), 30_000);
        java.util.concurrent.atomic.AtomicInteger asks = new java.util.concurrent.atomic.AtomicInteger();
        ((java.util.List<StandInServer.Handler>) org.robolectric.util.ReflectionHelpers.getField(server, "handlers")).add(0, r -> {
            if ("GetLiveInfoDetail".equals(r.param("messagename")) && soon.equals(r.param("zhiboid"))) asks.incrementAndGet();
            return null;
        });
        LiveNoticeActivity activity = noticeOf(soon);
        waitForPage(activity);
        android.app.Instrumentation lifecycle = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Each round drives the whole pause, stop, restart, start and resume cycle by hand, then
        // waits until liveInfoTask reports FINISHED, so each reload's request is done before the
        // next cycle.
        for (int i = 0; i < 2; i++) { // the user goes to the home screen and comes back; the page loads again
            lifecycle.callActivityOnPause(activity);
            lifecycle.callActivityOnStop(activity);
            lifecycle.callActivityOnRestart(activity);
            lifecycle.callActivityOnStart(activity);
            lifecycle.callActivityOnResume(activity);
            waitFor(() -> ((android.os.AsyncTask<?, ?, ?>) org.robolectric.util.ReflectionHelpers.getField(activity, "liveInfoTask")).getStatus() == android.os.AsyncTask.Status.FINISHED);
        }
        txylive("messagename", "ModifyLiveInfo", "zhiboid", soon, "starttime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())); // the start is now by the server's clock
        // Counting starts from zero here, so the requests made by the two reloads above are not
        // counted.
        asks.set(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the countdown ends; the anchor is late
        waitFor(() -> asks.get() > 0);
        // About 4 s more of looper time give a second toast or request the chance to appear before
        // the counts are checked.
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals("倒计时结束，直播即将开始！", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(1, asks.get());
    }

    /**
     * With the notice's share sheet still open when the live starts, the player page that opens
     * must show its own share sheet.
     */
    @Test
    public void aShareSheetLeftOpenWhenTheLiveStartsLetsTheLiveShare() throws Exception {
        // A duration scale of 0 makes animations end at once, so sheets and hints reach their
        // final state without waiting.
        android.animation.ValueAnimator.setDurationScale(0f);
        String anchor = server.handler(AnchorServer.class).live(zhiboid).get("hostuserid");
        // Unlike liveStartingIn, this live also carries screentype "1" and columnid "0".
        String soon = txylive("messagename", "CreateLVBChannel", "isliveimmediately", "0", "channelname", "马上开播", "multitype", "1", "columnid", "0",
                "screentype", "1", "hostuserid", anchor, "starttime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() + 60_000)));
        org.robolectric.android.controller.ActivityController<LiveNoticeActivity> notice = Robolectric.buildActivity(LiveNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", soon)).setup();
        waitForPage(notice.get());
        com.zalnelia.app.Taps.tap(notice.get().findViewById(R.id.iv_share)); // its share sheet is open when the live starts
        // The notice's sheet is kept to prove below that the player page opens a different one.
        android.widget.PopupWindow noticeSheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        okhttp3.WebSocket onAir = new OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(server.wsUrl() + "/ws").build(), new okhttp3.WebSocketListener() { });
        onAir.send("{\"userId\":\"" + anchor + "\",\"userType\":\"2\",\"data\":{\"type\":\"login\",\"liveId\":\"" + soon + "\"}}");
        waitFor(() -> "2".equals(server.handler(AnchorServer.class).live(soon).get("livestatus")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> shadowOf(notice.get()).peekNextStartedActivity() != null);
        Intent live = shadowOf(notice.get()).getNextStartedActivity();
        // The notice page is taken through pause, stop and destroy, as it is when the player
        // replaces it.
        notice.pause().stop().destroy(); // the notice page closes as the live opens
        // ShadowMediaPlayer is given the live's playurlrmtp as a known source: 600 000 ms long and
        // ready after 100 ms.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                server.handler(AnchorServer.class).live(soon).get("playurlrmtp")), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600_000, 100));
        // A connected Wi-Fi network is set as active, and the connectivity broadcast below is sent
        // after the player page exists so that its receivers get it.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.android.controller.ActivityController<LiveDetailPlayerActivity> room = Robolectric.buildActivity(LiveDetailPlayerActivity.class, live).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        android.view.View hint = room.get().findViewById(R.id.rl_liveslideremind);
        waitFor(hint::isShown);
        // The slide hint is tapped once it shows, before the share button inside vp_live is
        // tapped.
        com.zalnelia.app.Taps.tap(hint);
        com.zalnelia.app.Taps.tap(room.get().findViewById(R.id.vp_live).findViewById(R.id.btn_share));
        android.widget.PopupWindow roomSheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be a new one and showing, not the notice's old sheet.
        assertTrue(roomSheet != noticeSheet && roomSheet.isShowing()); // the live's own sheet opens
        onAir.close(1000, null);
        room.pause().stop().destroy();
    }

    /**
     * Runs under TestZalneLiaApp; a viewer with a reminder set is told through the chat when the
     * anchor goes on air, and the notice row under 消息 leads to the live.
     */
    @Test
    @Config(application = TestZalneLiaApp.class) // the host app, whose chat takes the 开播提醒 notice
    public void remindedViewerIsToldWhenTheLiveGoesOnAirAndTheNoticeOpensIt() throws Exception {
        // Registers user 7002 with the chat's user records under the nickname 看房人, matching the
        // saved login user.
        server.handler(com.zalnelia.standin.HostScreensServer.class).user("7002", "看房人", null);
        BaseApplication.getInstance().getLoginUser().sfut_cookie = "sfut7002";
        BaseApplication.getInstance().openChat();
        // Robolectric only records started services, so each round builds the one that was
        // started: the pre-chat service gets create and startCommand with flags 0 and start id 1,
        // the chat service only create. It ends when the chat server reports "l:u7002" online.
        waitFor(() -> { // runs the chat services the chat's login starts, as Android would
            Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            String name = s == null ? "" : s.getComponent().getClassName();
            if (name.equals(com.im.core.service.ZXPreChat_ChatService.class.getName())) Robolectric.buildService(com.im.core.service.ZXPreChat_ChatService.class, s).create().startCommand(0, 1);
            if (name.equals(com.im.core.service.ZXChat_ChatService.class.getName())) Robolectric.buildService(com.im.core.service.ZXChat_ChatService.class, s).create();
            return server.handler(com.zalnelia.standin.ChatServer.class).isOnline("l:u7002");
        });
        LiveNoticeActivity activity = Robolectric.buildActivity(LiveNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", zhiboid)).setup().get();
        TextView remind = activity.findViewById(R.id.tv_remind);
        waitForPage(activity);
        com.zalnelia.app.Taps.tap(remind);
        waitFor(() -> "取消提醒".contentEquals(remind.getText()));
        // the anchor goes on air (its app logs in to the live's chat room)
        okhttp3.WebSocket onAir = new OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(server.wsUrl() + "/ws").build(), new okhttp3.WebSocketListener() { });
        // The anchor's login names setUp's preview, the live this viewer set a reminder for.
        onAir.send("{\"userId\":\"" + server.handler(AnchorServer.class).live(zhiboid).get("hostuserid") + "\",\"userType\":\"2\",\"data\":{\"type\":\"login\",\"liveId\":\"" + zhiboid + "\"}}");
        // the chat keeps the notice for the 开播提醒 page and as 消息's 开播提醒 row, which 消息's first opening keeps and which opens the page
        waitFor(() -> com.zalnelia.app.base.db.manager.DataStore.getInstance().queryOrdered(com.zalnelia.app.base.db.manager.IMMessageDao.Properties.NoticeType.eq("live_warn"),
                com.zalnelia.app.base.db.manager.IMMessageDao.Properties.Id, com.zalnelia.app.base.db.entity.IMMessage.class).size() == 1
                && new com.im.core.manager.database.MessageDbManager(RuntimeEnvironment.getApplication()).getChatList().size() == 1);
        android.app.Activity chats = Robolectric.buildActivity(com.zalnelia.app.im.activities.ZalneliaChatListActivity.class).setup().get();
        waitFor(() -> find(chats.getWindow().getDecorView(), "主播三开播了，快来看看吧") != null);
        // Up to three taps, each followed by 2 s of looper time, stopping as soon as an activity
        // has been started.
        for (int i = 0; i < 3 && shadowOf(chats).peekNextStartedActivity() == null; i++) { // a list drops a click when its data changed since the press
            com.zalnelia.app.Taps.tap(find(chats.getWindow().getDecorView(), "开播提醒"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        Intent opened = shadowOf(chats).getNextStartedActivity();
        assertEquals("live_warn", opened.getStringExtra("from"));
        // The intent from the list row is built into the notice list page, whose row must show the
        // same text.
        com.zalnelia.app.activity.MySystemNoticeOrLiveWarnActivity page = Robolectric.buildActivity(com.zalnelia.app.activity.MySystemNoticeOrLiveWarnActivity.class, opened).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.xRecyclerView);
        waitFor(() -> list.findViewById(R.id.tv_message) != null);
        assertEquals("主播三开播了，快来看看吧", ((TextView) list.findViewById(R.id.tv_message)).getText().toString());
        com.zalnelia.app.Taps.tap(list.findViewById(R.id.tv_message)); // its row opens the live
        Intent live = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveDetailPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(zhiboid, live.getStringExtra("zhiboid"));
        onAir.close(1000, null);
        // Logs out so the chat login and its services do not stay running once this test ends.
        BaseApplication.getInstance().logout();
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first TextView
     * whose text equals the given one and is shown, which needs it and all its ancestors visible;
     * it returns null when none matches.
     */
    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Sends one signed txylive.jsp request whose parameters come as key, value, key, value; a
     * later pair with the same key replaces an earlier one, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. It returns the reply's "message" field,
     * which for CreateLVBChannel is the new live's id.
     */
    private String txylive(String... kv) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        String query = RequestSignature.signedText(m);
        String answer = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + RequestSignature.sign(query)).build()).execute().body().string();
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("message").getAsString();
    }

    /**
     * The preview's recommendations and the category's past live both show under the notice, and
     * the past live opens in the player as a replay.
     */
    @Test
    public void housesAndReplaysOfTheCategoryShowBelowTheNotice() throws Exception {
        // The shop's description is a JSON text inside the JSON, so it is escaped twice: the Java
        // text \\\" becomes \" in the request and a plain quote once the description is parsed.
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"subject\":\"精装两居\",\"type\":\"二手房房源\",\"houseName\":\"滨江小区\",\"price\":\"320万\",\"tags\":\"满五唯一 近地铁\"},"
                        + "{\"type\":\"家居店铺\",\"description\":\"{\\\"companyname\\\":\\\"好家装饰\\\",\\\"qualityscore\\\":\\\"4.5\\\"}\"}]");
        // isliveimmediately "1" makes a live with no scheduled start, in categoryid "1" like the
        // preview, and ModifyLiveInfo then marks it ended.
        String ended = txylive("messagename", "CreateLVBChannel", "isliveimmediately", "1", "channelname", "上期回放", "categoryid", "1",
                "multitype", "1", "hostuserid", server.handler(AnchorServer.class).live(zhiboid).get("hostuserid"));
        txylive("messagename", "ModifyLiveInfo", "zhiboid", ended, "isliveend", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", zhiboid);
        LiveNoticeActivity activity = Robolectric.buildActivity(LiveNoticeActivity.class, intent).setup().get();
        android.widget.ListView houses = activity.findViewById(R.id.lv_house_list);
        androidx.recyclerview.widget.RecyclerView replays = activity.findViewById(R.id.rv_playback_list);
        waitFor(() -> houses.getChildCount() == 2 && replays.getChildCount() == 1);
        assertEquals("320万", ((TextView) houses.getChildAt(0).findViewById(R.id.tv_fangyuan_esf_5)).getText().toString());
        // The shop's qualityscore "4.5" is shown with 分 after it.
        assertEquals("4.5分", ((TextView) houses.getChildAt(1).findViewById(R.id.tv_score)).getText().toString());
        android.view.View replay = replays.getChildAt(0);
        assertEquals("上期回放", ((TextView) replay.findViewById(R.id.tv_title)).getText().toString());
        replay.findViewById(R.id.ll_item).performClick(); // opens the replay in the player
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The replay's intent carries type "1" for the player.
        assertEquals("1", player.getStringExtra("type"));
    }

    /**
     * A trailing comma in tagnames must not leave an empty tag or the comma in the first tag.
     */
    @Test
    public void replayWhoseTagsEndInACommaShowsItsTag() throws Exception {
        // "楼盘导购," splits on commas into 楼盘导购 and an empty tail, and tv_tag1 must show only the
        // first.
        String ended = txylive("messagename", "CreateLVBChannel", "isliveimmediately", "1", "channelname", "上期回放", "categoryid", "1",
                "tagnames", "楼盘导购,", "multitype", "1", "hostuserid", server.handler(AnchorServer.class).live(zhiboid).get("hostuserid"));
        txylive("messagename", "ModifyLiveInfo", "zhiboid", ended, "isliveend", "1");
        androidx.recyclerview.widget.RecyclerView replays = noticeOf(zhiboid).findViewById(R.id.rv_playback_list);
        waitFor(() -> replays.getChildCount() == 1);
        assertEquals("楼盘导购", ((TextView) replays.getChildAt(0).findViewById(R.id.tv_tag1)).getText().toString());
    }

    /**
     * A live deleted on the server makes its notice page toast and finish instead of showing.
     */
    @Test
    public void noticeOfALiveItsAnchorDeletedSaysSoAndCloses() throws Exception {
        // DeleteLiveInfo with deleted "1" marks setUp's preview as deleted on the server.
        txylive("messagename", "DeleteLiveInfo", "zhiboid", zhiboid, "deleted", "1"); // as 我的直播's 删除 sends it
        LiveNoticeActivity activity = Robolectric.buildActivity(LiveNoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", zhiboid)).setup().get();
        waitFor(activity::isFinishing);
        TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("该视频已删除或下架!", toast.getText().toString());
    }

    /** The live's recommendations set to that JSON of two rows; returns the notice's house list once both show. */
    private android.widget.ListView twoRowsOf(String recommendJson) throws Exception {
        // Recommendations are set before the page is built, so the page's first load already
        // returns both rows.
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson", recommendJson);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveNoticeActivity.class).putExtra("zhiboid", zhiboid);
        android.widget.ListView houses = Robolectric.buildActivity(LiveNoticeActivity.class, intent).setup().get().findViewById(R.id.lv_house_list);
        waitFor(() -> houses.getChildCount() == 2);
        return houses;
    }

    /**
     * A floor-plan row followed by a listing row; each shows the lines of its own type.
     */
    @Test
    public void floorPlanAndListingRowsKeepTheirOwnLines() throws Exception {
        android.widget.ListView houses = twoRowsOf(
                "[{\"type\":\"新房户型\",\"subject\":\"A户型\",\"district\":\"朝阳\",\"tradingArea\":\"望京\"},"
                        + "{\"type\":\"新房房源\",\"houseName\":\"3号楼\",\"areaSize\":\"120\"}]");
        // the list lends a measured row to the next row of its kind: each keeps the lines its type shows
        TextView district = houses.getChildAt(0).findViewById(R.id.tv_3_4), area = houses.getChildAt(1).findViewById(R.id.tv_3_3);
        // district and tradingArea are joined with a hyphen: 朝阳 and 望京 become 朝阳-望京, and areaSize
        // 120 shows as 120㎡.
        assertEquals("朝阳-望京", district.getText().toString());
        assertTrue(district.isShown() && area.isShown() && "120㎡".contentEquals(area.getText()));
    }

    /**
     * A listing with three tags above one with two; the first row keeps its third tag shown.
     */
    @Test
    public void listingAboveOneWithTwoTagsShowsItsThird() throws Exception {
        // Tags are separated by spaces, so the first row has three tags and the second two.
        android.widget.ListView houses = twoRowsOf(
                "[{\"type\":\"二手房房源\",\"subject\":\"精装两居\",\"tags\":\"满五唯一 近地铁 南北通透\"},"
                        + "{\"type\":\"二手房房源\",\"subject\":\"三居\",\"tags\":\"满五唯一 近地铁\"}]");
        TextView third = houses.getChildAt(0).findViewById(R.id.tv_fangyuan_esf_tag3);
        assertTrue(third.isShown() && "南北通透".contentEquals(third.getText()));
    }

    /**
     * A shop with no description above a shop with one; the first row must not show the second
     * row's company name.
     */
    @Test
    public void shopWithoutDetailsAboveAnotherShowsNoneOfItsName() throws Exception {
        android.widget.ListView houses = twoRowsOf(
                "[{\"type\":\"家居店铺\",\"houseName\":\"新店\"},"
                        + "{\"type\":\"家居店铺\",\"description\":\"{\\\"companyname\\\":\\\"好家装饰\\\",\\\"qualityscore\\\":\\\"4.5\\\"}\"}]");
        // The second shop's companyname comes from inside its description JSON.
        assertEquals("好家装饰", ((TextView) houses.getChildAt(1).findViewById(R.id.tv_company)).getText().toString());
        assertTrue(!"好家装饰".contentEquals(((TextView) houses.getChildAt(0).findViewById(R.id.tv_company)).getText()));
    }

    // VideoPlayer: a preview video whose source fails to open was dropped silently and its banner kept "视频加载中"
    @Test
    public void aPreviewVideoThatCannotBeOpenedOffersARetry() throws Exception {
        String video = server.url() + "/files/warm" + zhiboid + ".mp4";
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(video), new java.io.IOException("cannot open")); // the player cannot open it
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "warmvideourl", video);
        LiveNoticeActivity activity = noticeOf(zhiboid);
        waitForPage(activity);
        android.view.View banner = activity.findViewById(R.id.BannerViewPager);
        waitFor(() -> banner.findViewById(R.id.zf_video_controller_small) != null);
        android.view.View play = banner.findViewById(R.id.zf_video_controller_small);
        // The small play control is tapped only if it is shown; otherwise the test goes on without
        // a tap.
        if (play.isShown()) com.zalnelia.app.Taps.tap(play);
        // fl_container gets the player's TextureView as its child only once playback starts, so
        // its children are waited for.
        android.view.ViewGroup surfaceHolder = banner.findViewById(R.id.fl_container);
        waitFor(() -> surfaceHolder.getChildCount() > 0);
        ((android.view.TextureView) surfaceHolder.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 740); // its surface is ready, as Android reports it
        TextView state = banner.findViewById(R.id.tv_adstate);
        // The state text must read 网络连接失败 and be visible for the open failure to be shown.
        waitFor(() -> "网络连接失败".contentEquals(state.getText()) && state.isShown()); // the state a tap retries from
    }

    // VideoPlayer: a second address given to the player without a release was never opened, and the first video went on
    @Test
    public void playerGivenAnotherAddressOpensIt() throws Exception {
        // Both addresses are made known to the shadow player as 60 000 ms long and ready at once,
        // so either can be opened.
        String first = server.url() + "/files/first.mp4", second = server.url() + "/files/second.mp4";
        for (String video : new String[]{first, second}) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        // The player is built on a plain Activity, without the notice page around it.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.live.viewer.widget.VideoPlayer player = new com.live.viewer.widget.VideoPlayer(activity);
        android.view.ViewGroup surfaceHolder = player.findViewById(R.id.fl_container);
        for (String video : new String[]{first, second}) {
            // Each address is given without a release in between, and the surface callback is
            // invoked by hand each time because Robolectric does not deliver it.
            player.playUrl(video);
            ((android.view.TextureView) surfaceHolder.getChildAt(0)).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 740); // its surface is ready, as Android reports it on each attach
        }
        // The player must report the second address as its data source, so the later call replaced
        // the first video.
        assertEquals(second, player.getDataSource());
        player.release();
    }
}
