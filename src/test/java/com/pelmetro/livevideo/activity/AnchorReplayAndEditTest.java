/*
 * Exercises the anchor's list of their own lives, replay playback, deleting a replay, unbinding a
 * house, the data page of an ended live, and the rows of the live editor, all under Robolectric
 * against a per-test local server. setUp turns off animator durations, points both API base URLs
 * at the server, registers one anchor and sets it directly as LiveManager.userInfo, so screens
 * load that anchor's lives without a login screen. Each test sets up server state through the
 * handler (api) or through call, which sends a signed request the way the app does. It then builds
 * activities, waits for asynchronous answers with AnchorLoginTest.awaitMain, and reads the
 * server's stored live record to check what was saved. Pickers opened from the editor are built as
 * separate activities, and their results are fed back to the editor through receiveResult.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.view.SFChatView;
import com.pelmetro.livevideo.view.Wheel.Selection;
import com.pelmetro.livevideo.view.Wheel.TimePicker;
import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseApplication;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/** My lives: an ended live's replay plays and can be deleted; a bound house is unbound; the editor's city row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AnchorReplayAndEditTest {
    private StandInServer server;
    /**
     * The server's anchor handler, used to add lives and houses and to read back what the app
     * saved.
     */
    private AnchorServer api;
    /**
     * The id of the anchor registered in setUp; every live in these tests is added under it.
     */
    private String userid;

    @Before
    public void setUp() throws Exception {
        // the live's like hearts fly on a 700 ms loop; at scale 0 each ends on its first frame, so the looper idles
        android.animation.ValueAnimator.setDurationScale(0f);
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        Constants2.apiBaseUrl = server.url() + "/";
        ApiUrls.apiBaseUrl = server.url() + "/"; // the replay player's calls
        com.zalnelia.app.base.net.HttpUtils.getInstance(); // made on the main thread, as the app's first screens do
        Application app = RuntimeEnvironment.getApplication();
        LiveManager.getInstance().setContext(app);
        // addAnchor returns the new anchor's id, which becomes the logged-in user below.
        userid = api.addAnchor("replayer", "pw", "13500000000", "回放主播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "replayer";
        // Set directly instead of logging in, so every screen built in a test acts as this anchor.
        LiveManager.userInfo = user;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** A signed call of the anchor's API, as the app makes it. */
    private void call(String jsp, String... kv) throws Exception {
        // The arguments alternate key and value. An odd count throws on the last key, and a
        // repeated key keeps its last value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        // The query text is built from the parameters and then signed, and the signature is
        // appended as wirelesscode. For example, a ModifyLiveInfo call requests
        // <server>/txylive.jsp?<signed text>&wirelesscode=<signature>.
        String query = RequestSignature.signedText(params);
        // Runs synchronously on the test thread. The response is closed unread, so only the
        // server's change of state matters.
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/" + jsp + "?" + query
                + "&wirelesscode=" + RequestSignature.sign(query)).build()).execute().close();
    }

    /** A live of the anchor that ran and was ended, so it has a replay. */
    private Map<String, String> endedLive() throws Exception {
        long now = System.currentTimeMillis();
        // Started 2 h ago (7 200 000 ms) and ended 1 h ago (3 600 000 ms).
        Map<String, String> live = api.addLive(userid, "昨天的样板间直播昨天的样板间", now - 7_200_000, now - 3_600_000);
        // Marking it ended through the app's own request lists it as ended rather than upcoming.
        call("txylive.jsp", "messagename", "ModifyLiveInfo", "zhiboid", live.get("zhiboid"), "isliveend", "1");
        return live;
    }

    private ListView myLives(MyLiveAndPublishActivity activity) throws Exception {
        final ListView list = activity.findViewById(R.id.lv_livevod);
        // Counts only data rows, leaving out headers and footers, and waits until exactly one
        // appears. The list is returned even on timeout.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        return list;
    }

    @Test
    public void replayRowPlaysTheReplay() throws Exception {
        Map<String, String> live = endedLive();
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        ListView list = myLives(activity);
        // The first data row sits right after the headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailPlayerActivity.class.getName(), replay.getComponent().getClassName());
        // The replay player is opened with the live's streamid as its videoid.
        assertEquals(live.get("streamid"), replay.getStringExtra("videoid"));

        // Registers the live's vodurl with a 60 000 ms duration and a 100 ms preparation delay, so
        // the player's MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.live(live.get("zhiboid")).get("vodurl")), new ShadowMediaPlayer.MediaInfo(60_000, 100));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set, and the broadcast below tells receivers registered
        // during setup about it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The flag is static; it is reset so a value left by an earlier run cannot pass this test.
        LiveDetailPlayerActivity.vodPlaying = false;
        org.robolectric.android.controller.ActivityController<LiveDetailPlayerActivity> player = Robolectric.buildActivity(LiveDetailPlayerActivity.class, replay).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Up to five waits of about a minute each, ending as soon as playback is flagged.
        for (int i = 0; i < 5 && !LiveDetailPlayerActivity.vodPlaying; i++) AnchorLoginTest.awaitMain(() -> LiveDetailPlayerActivity.vodPlaying);
        assertTrue(LiveDetailPlayerActivity.vodPlaying);
        // Drives the player through its teardown so its media player is released.
        player.pause().stop().destroy();
    }

    @Test
    public void aLiveWithoutTagsScrolledIntoViewShowsNoTags() throws Exception {
        long now = System.currentTimeMillis();
        // Scheduled an hour ahead, so it is listed as an upcoming live.
        Map<String, String> untagged = api.addLive(userid, "没有标签的样板间直播没有标签", now + 3_600_000, now + 7_200_000);
        call("txylive.jsp", "messagename", "ModifyLiveInfo", "zhiboid", untagged.get("zhiboid"), "tagnames", "NULL"); // NULL is sent as none
        for (int i = 0; i < 8; i++) api.addLive(userid, "有标签的样板间直播有标签的" + i, now + 3_600_000, now + 7_200_000); // newer, listed first
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_livevod);
        // One untagged live plus eight tagged ones gives nine data rows.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 9);
        // The tagged lives show their tag text, so the view that gets reused for the untagged row
        // has tags to clear.
        assertTrue(AnchorLoginTest.words(list), AnchorLoginTest.words(list).contains("新房【楼盘导购】"));
        View last = null;
        // Scrolls a quarter of the list's height per step, for up to 100 steps, looking through
        // the on-screen children each time. The untagged row is therefore drawn on a recycled
        // view.
        for (int step = 0; step < 100 && last == null; step++) { // scrolled down to the oldest live
            list.scrollListBy(list.getHeight() / 4);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AnchorLoginTest.words(list.getChildAt(i)).contains("没有标签的样板间直播没有标签")) last = list.getChildAt(i);
            }
        }
        assertTrue(AnchorLoginTest.words(list), last != null);
        // The recycled row's tag text must be empty and must not keep a previous row's tags.
        assertEquals("", ((TextView) last.findViewById(R.id.tv_classify)).getText().toString());
    }

    @Test
    public void anchorDeletesAReplayAndUnbindsAHouse() throws Exception {
        Map<String, String> live = endedLive();
        // The replay's videoid is read before the delete, because afterwards the server no longer
        // holds that vod.
        String videoid = api.live(live.get("zhiboid")).get("videoid");
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        ListView list = myLives(activity);
        // getView builds a fresh row view from the adapter rather than reading an on-screen child.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.zb_tv3).performClick(); // 删除
        assertTrue(AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // The server keeps the live record and marks it deleted with "1".
        AnchorLoginTest.awaitMain(() -> "1".equals(api.live(live.get("zhiboid")).get("deleted")));
        assertNull(api.vod(videoid));

        long now = System.currentTimeMillis();
        Map<String, String> next = api.addLive(userid, "明天的楼盘直播明天的楼盘直播", now + 3_600_000, now + 7_200_000);
        // Binds house 1010001 in 北京 to the new live, so the binding screen lists exactly one
        // house.
        call("txylive.jsp", "messagename", "CreateLiveHouse", "zhiboid", next.get("zhiboid"), "newhousecode", "1010001", "cityname", "北京");
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BindProjActivity.class).putExtra("zhiboid", next.get("zhiboid"));
        BindProjActivity binding = Robolectric.buildActivity(BindProjActivity.class, bind).setup().get();
        final ListView bound = binding.findViewById(R.id.lv_proj);
        AnchorLoginTest.awaitMain(() -> bound.getAdapter() != null && bound.getAdapter().getCount() == 1);
        bound.getAdapter().getView(0, null, bound).findViewById(R.id.iv_delete).performClick();
        // Waits for both the server and the adapter to be empty, so the unbind is seen to reach
        // both.
        AnchorLoginTest.awaitMain(() -> api.houses(next.get("zhiboid")).isEmpty() && bound.getAdapter().getCount() == 0);
        assertEquals(0, bound.getAdapter().getCount());
    }

    /** A viewer joins the live's room as the viewer's app does (by zhiboid) and sends these messages (type, content). */
    private okhttp3.WebSocket viewerSends(String zhiboid, String viewer, String... typesAndContents) throws Exception {
        // OkHttp delivers messages on its own reader thread, and this blocking queue passes them
        // to the test thread.
        java.util.concurrent.BlockingQueue<String> inbox = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.WebSocket socket = new OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(server.wsUrl() + "/ws").build(), new okhttp3.WebSocketListener() {
            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String message) {
                inbox.add(message);
            }
        });
        // A shared JSON prefix that is left open inside data. Each message appends its type, and
        // token and content where needed, then closes both braces. For example, login gives
        // {"userId":"v1",...,"data":{"liveId":"<id>","type":"login"}}.
        String from = "{\"userId\":\"" + viewer + "\",\"nickName\":\"看房人\",\"userType\":\"1\",\"data\":{\"liveId\":\"" + zhiboid + "\",";
        socket.send(from + "\"type\":\"login\"}}");
        String token = null;
        // Waits up to 60 s for each message and skips everything until a loginResponse arrives. If
        // the wait runs out, the token stays null and the sends below carry "null".
        for (String m; token == null && (m = inbox.poll(60, java.util.concurrent.TimeUnit.SECONDS)) != null; ) {
            // The greedy leading .* makes this capture the value of the last "token" field in the
            // message.
            if (m.contains("loginResponse")) token = m.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        }
        for (int i = 0; i < typesAndContents.length; i += 2) {
            // Types and contents come in pairs; each content is wrapped in a JSON array.
            socket.send(from + "\"type\":\"" + typesAndContents[i] + "\",\"token\":\"" + token + "\",\"content\":[" + typesAndContents[i + 1] + "]}}");
        }
        // The socket is left open so the caller decides when this viewer leaves.
        return socket;
    }

    @Test
    public void anEndedLivesDataOpensItsFigures() throws Exception {
        long now = System.currentTimeMillis();
        // Added first, so it is listed below the ended live.
        api.addLive(userid, "明天的工地探访直播明天的工地", now + 3_600_000, now + 7_200_000);
        Map<String, String> live = api.addLive(userid, "昨天的样板间直播昨天的样板间", now - 7_200_000, now - 3_600_000);
        String zhiboid = live.get("zhiboid");
        // its anchor went on air (its chat logged in to the room, as the live screens' SFChatView does) and put a 贴片
        Constants2.chatSocketUrl = server.wsUrl() + "/ws";
        Constants2.liveId = live.get("streamid");
        Constants2.loginUserId = userid; // the home screen keeps the anchor's id here
        Constants2.chatToken = ""; // the room token, given at the anchor's chat login
        SFChatView anchor = com.pelmetro.livevideo.view.LiveRoomChatTest.handledAsTheLiveScreensDo(new SFChatView(RuntimeEnvironment.getApplication()));
        // Starts empty; the chat login fills in the room token, which shows the anchor has joined.
        AnchorLoginTest.awaitMain(() -> !Constants2.chatToken.isEmpty());
        StickerInfo sticker = new StickerInfo();
        sticker.stickerAction = "insert";
        sticker.stickerMode = "top";
        sticker.stickerPictureUrl = server.url() + "/files/sticker.png";
        // Puts the sticker at the top of the room while the live is on air.
        anchor.sendBanner(sticker);
        // two viewers watched it: one sent three chat lines, five likes and a reward of 8 yuan; the other only watched and left before the end
        okhttp3.WebSocket v1 = viewerSends(zhiboid, "v1", "publicChat", "{\"text\":\"几楼\"}", "like", "{\"likeCount\":\"5\"}",
                "publicChat", "{\"text\":\"有车位吗\"}", "publicChat", "{\"text\":\"看看厨房\"}");
        okhttp3.WebSocket v2 = viewerSends(zhiboid, "v2");
        com.zalnelia.standin.LiveRoomChatServer chat = server.handler(com.zalnelia.standin.LiveRoomChatServer.class);
        // Waits for the room history to reach 5 entries, so all the sends above are in before the
        // reward and the end.
        AnchorLoginTest.awaitMain(() -> chat.room(zhiboid).history.size() == 5);
        server.handler(com.zalnelia.standin.ViewerServer.class).addReward(zhiboid, "v1", 8);
        v2.close(1000, null);
        // The members map is also changed by server threads, so it is read under the handler's
        // lock. v2 is gone before the live ends, while v1 is still in the room.
        AnchorLoginTest.awaitMain(() -> { synchronized (chat) { return !chat.room(zhiboid).members.containsKey("v2"); } });
        call("txylive.jsp", "messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "isliveend", "1");
        v1.close(1000, null);

        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_livevod);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Converts an adapter position to a child index by subtracting the first visible position.
        View ended = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()); // newest first
        View upcoming = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        assertTrue(AnchorLoginTest.words(ended), AnchorLoginTest.words(ended).contains("昨天的样板间直播昨天的样板间 ") && AnchorLoginTest.words(ended).contains("数据 分享 删除 "));
        // An upcoming live is marked 预告 and has no 数据 action.
        assertTrue(AnchorLoginTest.words(upcoming), AnchorLoginTest.words(upcoming).contains("预告 明天的工地探访直播明天的工地 ") && !AnchorLoginTest.words(upcoming).contains("数据"));
        assertTrue(AnchorLoginTest.tapCentre(ended.findViewById(R.id.zb_tv1)));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constants2.browserActivity, browser.getComponent().getClassName());
        // The page is fetched straight from the server and decoded as UTF-8.
        String html = new String(new java.net.URL(browser.getStringExtra("wapurl")).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Two viewers joined, one like message carried likeCount 5, three publicChat lines were
        // sent and the reward was 8.
        assertTrue(html, html.contains("昨天的样板间直播昨天的样板间") && html.contains("观看人数：2<") && html.contains("点赞数：5<")
                && html.contains("聊天：3条") && html.contains("打赏：8元"));
    }

    @Test
    public void editorsCityRowPicksTheLivesCity() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "换城市的样板间直播换城市的", now + 3_600_000, now + 7_200_000);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Round-trips the server's map through Gson, so its keys fill the LiveRoomInfo fields of
        // the same name.
        com.pelmetro.livevideo.model.LiveRoomInfo info = gson.fromJson(gson.toJson(live), com.pelmetro.livevideo.model.LiveRoomInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivealterActivity.class).putExtra("detailInfo", info);
        LivealterActivity activity = Robolectric.buildActivity(LivealterActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.tv_title);
        // The title shows the channel name only once the editor has loaded the live's detail.
        AnchorLoginTest.awaitMain(() -> live.get("channelname").contentEquals(title.getText()));

        activity.findViewById(R.id.live_city).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityListActivity.class.getName(), picker.getComponent().getClassName());
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, picker).setup().get();
        ListView cityList = cities.findViewById(R.id.city_list);
        cityList.performItemClick(null, 1, 1); // sh:上海
        // Hands the city list's result back to the editor, as the system would on return.
        shadowOf(activity).receiveResult(picker, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        activity.findViewById(R.id.bnt_ok).performClick();
        // Saving asks for confirmation first.
        AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AnchorLoginTest.awaitMain(() -> "上海".equals(api.live(live.get("zhiboid")).get("cityname")));
        // The saved city keeps its id "sh" along with its name.
        assertEquals("sh", api.live(live.get("zhiboid")).get("cityid"));
    }

    /** The editor of a live not yet started, once it shows the live's detail. */
    private LivealterActivity editor(Map<String, String> live) throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivealterActivity.class)
                .putExtra("detailInfo", gson.fromJson(gson.toJson(live), com.pelmetro.livevideo.model.LiveRoomInfo.class));
        // setup() runs create, start and resume, and the title is then polled because the detail
        // arrives asynchronously.
        LivealterActivity activity = Robolectric.buildActivity(LivealterActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.tv_title);
        AnchorLoginTest.awaitMain(() -> live.get("channelname").contentEquals(title.getText()));
        return activity;
    }

    @Test
    public void editorsBarrageRowTurnsAuditOn() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "审弹幕的样板间直播审弹幕的", now + 3_600_000, now + 7_200_000);
        LivealterActivity activity = editor(live);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.live_barrage)));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        BarrageAuditChoseActivity audit = Robolectric.buildActivity(BarrageAuditChoseActivity.class, picker).setup().get();
        // Ticks the ll_true choice, and its 完成 then returns the result to the editor.
        assertTrue(AnchorLoginTest.tapCentre(audit.findViewById(R.id.ll_true)));
        assertTrue(AnchorLivesAndPickersTest.clickText(audit.getWindow().getDecorView(), "完成"));
        shadowOf(activity).receiveResult(picker, shadowOf(audit).getResultCode(), shadowOf(audit).getResultIntent());
        assertEquals("是", ((TextView) activity.findViewById(R.id.tv_barrage)).getText().toString());
        activity.findViewById(R.id.bnt_ok).performClick();
        AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // Waits until the server stores the audit flag as "1".
        AnchorLoginTest.awaitMain(() -> "1".equals(api.live(live.get("zhiboid")).get("ifimcheck")));
        assertEquals("1", api.live(live.get("zhiboid")).get("ifimcheck"));
    }

    @Test
    public void editorsActivityRowEmptiesWhenItsActivityIsUnticked() throws Exception {
        long now = System.currentTimeMillis();
        LivealterActivity activity = editor(api.addLive(userid, "参加活动的样板间直播参加活动", now + 3_600_000, now + 7_200_000));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_activitys)));
        // The first pick is answered directly, without building the picker, with activity "1"
        // named 看房团.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("activityId", "1").putExtra("activityName", "看房团"));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_activitys)));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        SelectPromotionActivity promotions = Robolectric.buildActivity(SelectPromotionActivity.class, picker).setup().get();
        ListView list = promotions.findViewById(R.id.lv_promotion);
        // The picker opens with the saved pick already ticked, shown as 1 in its confirm count.
        AnchorLoginTest.awaitMain(() -> "确定(1/5) ".equals(AnchorLoginTest.words(promotions.findViewById(R.id.tv_confirm)))); // 看房团 ticked
        assertTrue(AnchorLoginTest.tapCentre(list.getChildAt(0))); // and unticked
        // Advances 200 ms of looper time after the untick, before confirming.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(AnchorLoginTest.tapCentre(promotions.findViewById(R.id.tv_confirm)));
        shadowOf(activity).receiveResult(picker, shadowOf(promotions).getResultCode(), shadowOf(promotions).getResultIntent());
        String row = AnchorLoginTest.words(activity.findViewById(R.id.rl_activitys));
        // The row keeps its label and no longer names 看房团.
        assertTrue(row, row.startsWith("参与活动") && !row.contains("看房团"));
    }

    @Test
    public void bothActivitiesUntickedAndSavedLeaveTheLiveInNone() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "两个活动的样板间直播两个活动", now + 3_600_000, now + 7_200_000);
        // Adds a second activity, id 2 and not checked, alongside the handler's existing id 1.
        api.activities.add(Map.of("id", "2", "title", "开放日", "ischeck", "0"));
        call("txylive.jsp", "messagename", "ModifyLiveInfo", "zhiboid", live.get("zhiboid"), "activityIds", "1,2");
        LivealterActivity activity = editor(live);
        // Both saved activities are named in the row, joined by "/".
        assertEquals("参与活动 看房团/开放日 ", AnchorLoginTest.words(activity.findViewById(R.id.rl_activitys)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_activitys)));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        SelectPromotionActivity promotions = Robolectric.buildActivity(SelectPromotionActivity.class, picker).setup().get();
        ListView list = promotions.findViewById(R.id.lv_promotion);
        AnchorLoginTest.awaitMain(() -> "确定(2/5) ".equals(AnchorLoginTest.words(promotions.findViewById(R.id.tv_confirm)))); // both ticked
        // Each row is unticked in turn, with 200 ms of looper time after each tap.
        for (int i = 0; i < 2; i++) { // and unticked
            assertTrue(AnchorLoginTest.tapCentre(list.getChildAt(i)));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertTrue(AnchorLoginTest.tapCentre(promotions.findViewById(R.id.tv_confirm)));
        shadowOf(activity).receiveResult(picker, shadowOf(promotions).getResultCode(), shadowOf(promotions).getResultIntent());
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.bnt_ok)));
        AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AnchorLoginTest.awaitMain(activity::isFinishing); // 修改成功
        // With nothing ticked, the server stores activityIds as an empty string.
        assertEquals("", api.live(live.get("zhiboid")).get("activityIds"));
        // A freshly opened editor shows only the label followed by an empty value, which gives two
        // spaces.
        assertEquals("参与活动  ", AnchorLoginTest.words(editor(live).findViewById(R.id.rl_activitys)));
    }

    @Test
    public void editedStartTimeComesBackAsEntered() throws Exception {
        Calendar day = Calendar.getInstance(); // the day after tomorrow, 20:00
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 20);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Starts at 20:00 on that day and ends 2 h later.
        Map<String, String> live = api.addLive(userid, "改时间的样板间直播改时间的", day.getTimeInMillis(), day.getTimeInMillis() + 7_200_000);
        LivealterActivity activity = editor(live);
        activity.findViewById(R.id.live_time_start).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TimePicker) picker.findViewById(R.id.tp_pick)).setValue(new Selection(20, 30, true)); // turned to 20:30
        picker.findViewById(R.id.tv_ok).performClick();
        // The text shown after the picker closes is kept, to compare with a reopened editor.
        String entered = ((TextView) activity.findViewById(R.id.tv_time_start)).getText().toString();
        activity.findViewById(R.id.bnt_ok).performClick();
        AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // 1 800 000 ms is 30 minutes, so the saved start must be 20:00 + 30 min = 20:30 of that
        // day.
        AnchorLoginTest.awaitMain(() -> String.valueOf(day.getTimeInMillis() + 1_800_000).equals(api.live(live.get("zhiboid")).get("starttime")));
        assertEquals(String.valueOf(day.getTimeInMillis() + 1_800_000), api.live(live.get("zhiboid")).get("starttime"));
        // A new editor formats the stored time back into the same text.
        assertEquals(entered, ((TextView) editor(live).findViewById(R.id.tv_time_start)).getText().toString());
    }

    @Test
    public void editorScrollsToItsLastRow() throws Exception {
        long now = System.currentTimeMillis();
        LivealterActivity activity = editor(api.addLive(userid, "长表单的样板间直播长表单的", now + 3_600_000, now + 7_200_000));
        // The ScrollView is the grandparent of live_title; its only child holds the form's rows.
        ScrollView form = (ScrollView) activity.findViewById(R.id.live_title).getParent().getParent();
        ViewGroup rows = (ViewGroup) form.getChildAt(0);
        View last = null;
        // Rows that are GONE or INVISIBLE are skipped, so last is the lowest row actually shown.
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).getVisibility() == View.VISIBLE) last = rows.getChildAt(i);
        assertTrue(last.getBottom() > form.getHeight()); // the form is longer than the screen
        // Asking for the whole content height scrolls as far as the ScrollView allows.
        form.scrollTo(0, rows.getHeight());
        AnchorLoginTest.awaitMain(() -> form.getScrollY() > 0);
        Rect shown = new Rect();
        assertTrue(last.getGlobalVisibleRect(shown));
        // The visible height equals the full height only if the last row is not clipped.
        assertEquals(last.getHeight(), shown.height());
        assertTrue(activity.findViewById(R.id.bnt_ok).getGlobalVisibleRect(shown));
    }

    @Test
    public void editorsRecommendationIsKeptWithTheLive() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "推荐楼盘的样板间直播推荐楼盘", now + 3_600_000, now + 7_200_000);
        LivealterActivity activity = editor(live);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_recommend)));
        Intent open = shadowOf(activity).getNextStartedActivity();
        RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, open).setup().get();
        ListView list = rec.findViewById(R.id.lv);
        // the rows lie under the 正在加载... cover until the live's recommendations have come back
        AnchorLoginTest.awaitMain(() -> !AnchorLoginTest.words(rec.getWindow().getDecorView()).contains("正在加载..."));
        AnchorLoginTest.tapCentre(list.getChildAt(2)); // 新房楼盘 添加
        // The add action starts a project picker, whose result is fed back below.
        Intent pick = AnchorLoginTest.awaitNextStarted(rec);
        com.pelmetro.livevideo.model.ProjectInfo project = new com.pelmetro.livevideo.model.ProjectInfo();
        project.newcode = "1010001";
        project.projname = "阳光花园";
        // The picked projects are handed back as an ArrayList under "projlist".
        shadowOf(rec).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("projlist", new java.util.ArrayList<>(java.util.List.of(project))));
        AnchorLoginTest.awaitMain(() -> AnchorLoginTest.words(list).contains("阳光花园"));
        // the live's recommendations, as the editor opens them again, hold it
        ListView again = Robolectric.buildActivity(RecommendActivity.class, open).setup().get().findViewById(R.id.lv);
        AnchorLoginTest.awaitMain(() -> AnchorLoginTest.words(again).contains("阳光花园"));
        assertTrue(AnchorLoginTest.words(again), AnchorLoginTest.words(again).contains("新房楼盘 添加 阳光花园 "));
    }

    @Test
    public void editorsCameraWritesItsPhotoThroughTheFileProvider() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity registered only in the package manager, with an ACTION_IMAGE_CAPTURE
        // filter and the DEFAULT category, so the capture intent resolves.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // on a phone the app's external files dir lies on the external storage (the provider's external-path)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath());
        LivealterActivity activity = editor(api.addLive(userid, "拍封面的样板间直播拍封面的", now + 3_600_000, now + 7_200_000));
        activity.findViewById(R.id.iv_headimg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        android.net.Uri output = shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo's output location is a content URI rather than a file URI.
        assertEquals("content", output.getScheme());
    }

    @Test
    public void editorsNewCoverShowsWithoutItsUploadTipAndIsSaved() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "换封面的样板间直播换封面的", now + 3_600_000, now + 7_200_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This class's setUp does not set the upload base, so it is set here before the cover is
        // sent.
        Constants2.uploadBaseUrl = server.url();
        LivealterActivity activity = editor(live);
        java.io.File album = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        // A 16×9 PNG stands for the picked album image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", album);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_cover)));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(album)));
        // After the album result, the editor starts a clipping screen. Its IMGCLIPOUTPATH extra
        // names where the clipped image is expected, and the test writes an 8×6 PNG there itself.
        Intent clip = shadowOf(activity).getNextStartedActivity();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new java.io.File(clip.getStringExtra("IMGCLIPOUTPATH")));
        shadowOf(activity).receiveResult(clip, android.app.Activity.RESULT_OK, new Intent());
        AnchorLoginTest.awaitMain(() -> "图片上传成功！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("图片上传成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(AnchorLoginTest.words(activity.findViewById(R.id.rl_cover)), !activity.findViewById(R.id.cover_img_tips).isShown()); // 点击上传 no longer covers the new cover
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.bnt_ok)));
        AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // String.valueOf turns a missing field into "null", so the polling check does not throw
        // before the save arrives.
        AnchorLoginTest.awaitMain(() -> String.valueOf(api.live(live.get("zhiboid")).get("coverimgurl")).contains("/files/upload"));
        assertTrue(String.valueOf(api.live(live.get("zhiboid")).get("coverimgurl")).contains("/files/upload"));
    }
}
