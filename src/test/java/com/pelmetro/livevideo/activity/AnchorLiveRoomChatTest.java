/*
 * Checks what the anchor sees and sends on the broadcast screens while on air: viewer chat,
 * stickers, red packet and reward panels, and time nodes. A fresh local server backs each test.
 * setUp points the static Constants2 fields at it, registers an anchor, and resets login and chat
 * state. onAir opens a screen the way LoadingActivity does, presses start, and waits until the
 * chat server's room for the live's zhiboid lists the anchor and a chat token has arrived; most
 * tests begin there. A viewer is played by an OkHttp WebSocket whose incoming messages queue in
 * viewerInbox for awaitViewer. Stickers are checked either on that socket or with a signed
 * GetStickerList request.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.utils.Constants2;
import com.zalnelia.app.R;
import com.zalnelia.app.Taps;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.LiveRoomChatServer;
import com.zalnelia.standin.RequestSignature;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The live room's chat seen from the anchor's live screens: a viewer (in the room of the live's zhiboid) and the anchor. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLiveRoomChatTest {
    private StandInServer server;
    private AnchorServer api;
    private String userid;
    /**
     * Set only by viewerSays, so it stays null in tests that never have a viewer. tearDown checks
     * for that before closing it.
     */
    private WebSocket viewer;
    /**
     * OkHttp's listener thread adds to this queue while the test thread polls it, which is why a
     * blocking, thread-safe queue is used.
     */
    private final LinkedBlockingQueue<String> viewerInbox = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        Constants2.apiBaseUrl = server.url() + "/";
        Constants2.isYy = "0";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("chatter", "pw", "13200000000", "聊天主播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "chatter";
        user.sfut_cookie = "cookie";
        LiveManager.userInfo = user;
        // Like the other Constants2 fields, these are static. Without this reset, a token or
        // on-air flag left by an earlier test would carry over.
        Constants2.loginUserId = userid; // the home screen keeps the anchor's id here
        // An empty token is the "not joined yet" mark that onAir waits on; it waits until the
        // token is non-empty.
        Constants2.chatToken = ""; // the room token, given at the anchor's chat login
        Constants2.isLiving = false; // not on air yet
    }

    @After
    public void tearDown() throws Exception {
        // 1000 is the WebSocket normal-closure code.
        if (viewer != null) viewer.close(1000, null);
        server.stop();
    }

    /** The live on air now, its broadcast screen opened as LoadingActivity opens it, and the anchor in its room. */
    private <T extends Activity> T onAir(Class<T> screen, String screentype, Map<String, String> live) throws Exception {
        // The screen type is written into the live's map before LoadingActivity loads it. Every
        // caller passes "1".
        live.put("screentype", screentype);
        Constants2.liveId = live.get("streamid");
        // LoadingActivity is built without an intent, so it reads the live from Constants2.liveId.
        // The screen it starts must be the one the caller asked for.
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        assertEquals(screen.getName(), broadcast.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, broadcast).setup();
        controller.get().findViewById(R.id.btn_startlive).performClick();
        LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        // The room is looked up twice because it does not exist until the anchor's chat login
        // reaches the server. The token check makes sure the anchor's side has also seen the login
        // answer.
        AnchorLoginTest.awaitMain(() -> chat.room(live.get("zhiboid")) != null && chat.room(live.get("zhiboid")).members.containsKey(userid)
                && !Constants2.chatToken.isEmpty());
        assertTrue(chat.room(live.get("zhiboid")).members.containsKey(userid));
        return controller.get();
    }

    /** A viewer joins the live's room as the viewer's app does (by zhiboid) and says something. */
    private void viewerSays(String zhiboid, String text) throws Exception {
        // Every text frame the viewer receives is queued, whatever its type, and is later filtered
        // by awaitViewer.
        viewer = new OkHttpClient().newWebSocket(new Request.Builder().url(server.wsUrl() + "/ws").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String message) {
                viewerInbox.add(message);
            }
        });
        // The viewer logs in to the room named by the zhiboid, not the streamid, as user "v1" with
        // userType "1".
        viewer.send("{\"userId\":\"v1\",\"nickName\":\"看房人\",\"userType\":\"1\",\"data\":{\"type\":\"login\",\"liveId\":\"" + zhiboid + "\"}}");
        // The regex keeps only the token value from the loginResponse. If no token field matches,
        // replaceAll returns the whole message unchanged.
        String token = awaitViewer("loginResponse").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // The chat text is spliced into the JSON without escaping, so it must not contain a double
        // quote or a backslash.
        viewer.send("{\"userId\":\"v1\",\"nickName\":\"看房人\",\"userType\":\"1\",\"data\":{\"type\":\"publicChat\",\"liveId\":\""
                + zhiboid + "\",\"token\":\"" + token + "\",\"content\":[{\"text\":\"" + text + "\"}]}}");
    }

    private String awaitViewer(String type) throws InterruptedException {
        // Each poll waits up to 60 seconds. Messages of other types are consumed and dropped, and
        // the first message containing the quoted type string is returned.
        for (String m; (m = viewerInbox.poll(60, TimeUnit.SECONDS)) != null; ) {
            if (m.contains("\"" + type + "\"")) return m;
        }
        // This is reached only when a 60-second poll returns nothing.
        throw new AssertionError("viewer got no " + type);
    }

    private static String lastLine(Activity screen) throws Exception {
        final ListView list = screen.findViewById(R.id.lv_chat);
        // Waits for at least one chat row. It then inflates the last row afresh, with no
        // convertView, to read its title text.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_row_title)).getText().toString();
    }

    /** The anchor puts a picture from the album, clipped, in the top slot of the screen's sticker panel. */
    private void placeTopSticker(Activity screen) throws Exception {
        // Uploads go to the local server. Unlike apiBaseUrl, no trailing slash is added here.
        Constants2.uploadBaseUrl = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The order matters. The click starts a picker; its result starts a clipping screen; and
        // each getNextStartedActivity consumes one started intent.
        screen.findViewById(R.id.iv_addtop).performClick(); // the top slot of the sticker panel
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.png");
        // A 22×6 blank PNG in the cache dir plays the picture chosen from the album.
        ImageIO.write(new BufferedImage(22, 6, BufferedImage.TYPE_INT_RGB), "png", album);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        Intent clip = shadowOf(screen).getNextStartedActivity();
        // The test writes the clipped picture itself to the output path the screen asked for, then
        // reports success with an empty intent.
        ImageIO.write(new BufferedImage(22, 6, BufferedImage.TYPE_INT_RGB), "png", new File(clip.getStringExtra("IMGCLIPOUTPATH")));
        shadowOf(screen).receiveResult(clip, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void viewersChatReachesTheAnchorAndTheAnchorsStickerTheViewers() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "样板间聊天直播样板间聊天直播", now - 60_000, now + 3_600_000);
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        viewerSays(live.get("zhiboid"), "这套房还有吗");
        // The row shows the viewer's nickname, a colon and the text, with a trailing space.
        assertEquals("看房人: 这套房还有吗 ", lastLine(screen));

        StickerInfo sticker = new StickerInfo();
        sticker.stickerAction = "insert";
        sticker.stickerMode = "top";
        sticker.stickerPictureUrl = server.url() + "/files/sticker.png";
        // Calling saveSticker directly skips the upload. The picture URL already points at the
        // server's files path, and an insert into the top slot must reach the viewer as a
        // stickerResponse.
        screen.saveSticker(sticker); // what the screen does with an uploaded sticker picture
        // toString peeks at the queue without consuming anything, so awaitViewer can still take
        // the message afterwards.
        AnchorLoginTest.awaitMain(() -> viewerInbox.toString().contains("stickerResponse"));
        String got = awaitViewer("stickerResponse");
        assertTrue(got, got.contains("/files/sticker.png"));
    }

    /** The live's stickers as a viewer who joins now asks for them (as the player does), once they show what done waits for. */
    private String stickersListed(String zhiboid, java.util.function.Predicate<String> done) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("messagename", "GetStickerList");
        params.put("zhiboId", zhiboid);
        params.put("service", "FangAppAndroid");
        // The query is signed over these parameters, and the signature is appended as wirelesscode
        // after the signed text.
        String query = RequestSignature.signedText(params);
        Request list = new Request.Builder().url(server.url() + "/txycommon.jsp?" + query + "&wirelesscode=" + RequestSignature.sign(query)).build();
        // A one-element array lets the lambda store the latest body, since a lambda can only
        // capture effectively final locals.
        String[] stickers = {""};
        // Each check re-requests the list until done accepts it. An IOException is rethrown as an
        // AssertionError so the test fails instead of retrying.
        AnchorLoginTest.awaitMain(() -> {
            try (okhttp3.Response r = new OkHttpClient().newCall(list).execute()) {
                stickers[0] = r.body().string();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return done.test(stickers[0]);
        });
        return stickers[0];
    }

    @Test
    public void stickerPlacedOnAirIsListedForAViewerWhoJoinsLater() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "贴纸留给后来的看房人贴纸留给", now - 60_000, now + 3_600_000);
        placeTopSticker(onAir(SFLiveActivity.class, "1", live));
        // Waits until the list mentions "top", then requires both the top mode and an uploaded
        // file path.
        String stickers = stickersListed(live.get("zhiboid"), s -> s.contains("\"top\""));
        assertTrue(stickers, stickers.contains("\"stickerMode\":\"top\"") && stickers.contains("/files/"));
    }

    @Test
    public void stickerDeletedOnAirIsNoLongerListedForAViewerWhoJoinsLater() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "删掉的贴纸不再回来删掉的贴纸", now - 60_000, now + 3_600_000);
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        placeTopSticker(screen);
        // The delete mark is clicked only after the sticker is shown. The list must then come back
        // exactly "[]".
        AnchorLoginTest.awaitMain(screen.findViewById(R.id.iv_top)::isShown); // the sticker is on the anchor's screen
        // its delete mark (shown once the picture has loaded, which the host's window here never reports)
        screen.findViewById(R.id.iv_topdel).performClick();
        assertEquals("[]", stickersListed(live.get("zhiboid"), "[]"::equals));
    }

    @Test
    public void redPacketSentInTheLiveShowsInTheRedPacketPanel() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "红包直播样板间红包直播样板间", now - 60_000, now + 3_600_000);
        // The red packet's two numbers appear in the panel as "10.00元" and as 2 of 2 packets still
        // left.
        server.handler(com.zalnelia.standin.ViewerServer.class).addRedPacket(live.get("zhiboid"), 10, 2);
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        assertTrue(AnchorLoginTest.tapCentre(screen.findViewById(R.id.iv_redpacket))); // 红包
        // rewardDialog is the same panel for red packets and rewards; its content changes with the
        // button that opened it.
        ListView list = screen.rewardDialog.getContentView().findViewById(R.id.lv_reward);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("10.00元", ((TextView) row.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("还剩2个红包待抢，共2个红包", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
    }

    @Test
    public void rewardsInTheLiveShowInTheRewardPanel() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "打赏直播样板间打赏直播样板间", now - 60_000, now + 3_600_000);
        // Rewards of 5 from v1 and 20 from v2 make the 25 total. Only v2 gets a display name.
        server.handler(com.zalnelia.standin.ViewerServer.class).addReward(live.get("zhiboid"), "v1", 5);
        server.handler(com.zalnelia.standin.ViewerServer.class).addReward(live.get("zhiboid"), "v2", 20);
        server.handler(com.zalnelia.standin.HostScreensServer.class).user("v2", "打赏看客", "");
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        android.view.View reward = screen.findViewById(R.id.tv_reward);
        AnchorLoginTest.awaitMain(reward::isShown); // shown once the live has rewards
        assertTrue(AnchorLoginTest.tapCentre(reward)); // 打赏
        ListView list = screen.rewardDialog.getContentView().findViewById(R.id.lv_reward);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("本场共25元，打赏榜如下", ((TextView) screen.rewardDialog.getContentView().findViewById(R.id.tv_total)).getText().toString());
        // The first row is the 20 from v2, not the 5 from v1 added earlier, so the larger reward
        // leads.
        assertEquals("20元", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_money)).getText().toString());
        assertEquals("打赏看客", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_viewername)).getText().toString());
    }

    @Test
    public void redPacketPanelOpenedAfterTheRewardPanelDropsTheRewardsTotal() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "打赏直播样板间打赏直播样板间", now - 60_000, now + 3_600_000);
        // Rewards exist but no red packets, so the shared panel must switch to the empty state.
        server.handler(com.zalnelia.standin.ViewerServer.class).addReward(live.get("zhiboid"), "v1", 5); // rewards, no red packets
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        android.view.View reward = screen.findViewById(R.id.tv_reward);
        AnchorLoginTest.awaitMain(reward::isShown);
        assertTrue(AnchorLoginTest.tapCentre(reward)); // 打赏
        // The same panel view is kept after closing, and the red packet tap reuses it. That is why
        // tv_total must be hidden rather than still showing the 5 yuan total.
        android.view.View panel = screen.rewardDialog.getContentView();
        ListView list = panel.findViewById(R.id.lv_reward);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(AnchorLoginTest.tapCentre(panel.findViewById(R.id.iv_cancel)));
        assertTrue(AnchorLoginTest.tapCentre(screen.findViewById(R.id.iv_redpacket))); // 红包: none sent yet
        AnchorLoginTest.awaitMain(panel.findViewById(R.id.ll_nodata)::isShown);
        assertEquals(false, panel.findViewById(R.id.tv_total).isShown()); // not 本场共5元，打赏榜如下
    }

    @Test
    public void redPacketPanelReopenedAfterAnEmptyOneLoadsInsteadOfSayingNone() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "红包直播样板间红包直播样板间", now - 60_000, now + 3_600_000);
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        android.view.View redPacket = screen.findViewById(R.id.iv_redpacket);
        assertTrue(AnchorLoginTest.tapCentre(redPacket)); // 红包: none sent yet
        android.view.View panel = screen.rewardDialog.getContentView();
        AnchorLoginTest.awaitMain(panel.findViewById(R.id.ll_nodata)::isShown);
        assertTrue(AnchorLoginTest.tapCentre(panel.findViewById(R.id.iv_cancel)));
        com.zalnelia.standin.ViewerServer viewers = server.handler(com.zalnelia.standin.ViewerServer.class);
        viewers.addRedPacket(live.get("zhiboid"), 10, 2);
        // The tap and the progress check run while the test holds the ViewerServer's monitor,
        // following the comment's slow-server case. The list is awaited only after release.
        synchronized (viewers) { // a slow server: the list is still on its way
            assertTrue(AnchorLoginTest.tapCentre(redPacket));
            assertTrue(panel.findViewById(R.id.ll_progress).isShown()); // its loading, not 暂无数据
        }
        ListView list = panel.findViewById(R.id.lv_reward);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void aTimeNodeMarkedOnAirIsKeptAndGreyedOut() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "节点直播样板间节点直播样板间", now - 60_000, now + 3_600_000);
        SFLiveActivity screen = onAir(SFLiveActivity.class, "1", live);
        android.view.View add = screen.findViewById(R.id.tv_add_live_node);
        AnchorLoginTest.awaitMain(add::isShown);
        Taps.tap(add);
        androidx.recyclerview.widget.RecyclerView grid = screen.findViewById(R.id.rv_node_list);
        // The node grid must show six entries, and the third (index 2) must be "样板间".
        AnchorLoginTest.awaitMain(() -> grid.getChildCount() == 6);
        TextView node = (TextView) grid.getChildAt(2).findViewById(R.id.tv_node);
        assertEquals("样板间", node.getText().toString());
        Taps.tap(node);
        // The tap must record a tag point on the server under the node's name, raise a toast, and
        // disable that node so it cannot be added twice.
        AnchorLoginTest.awaitMain(() -> !api.tagPoints(live.get("zhiboid")).isEmpty());
        assertEquals("样板间", api.tagPoints(live.get("zhiboid")).get(0).get("tagName"));
        assertEquals("已添加时间节点标签", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, grid.getChildAt(2).findViewById(R.id.tv_node).isEnabled());
    }

    @Test
    public void vipRoomsMenuOffersStickersToAType1HostAndTheStickerReachesTheViewer() throws Exception {
        api.setAnchor("chatter", "isYy", "1"); // a VIP-room host; its hosttypeid is "1"
        // setUp reset isYy to "0", so the wait below shows that HomeActivity read the host's
        // detail and set it to "1".
        Robolectric.buildActivity(HomeActivity.class).setup(); // the home screen reads the host's detail
        AnchorLoginTest.awaitMain(() -> "1".equals(Constants2.isYy));
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "贵宾厅贴纸直播贵宾厅贴纸直播", now - 60_000, now + 3_600_000);
        SFVIPLiveActivity screen = onAir(SFVIPLiveActivity.class, "1", live);
        // The viewer joins before the sticker is placed so its socket is open to receive the
        // stickerResponse.
        viewerSays(live.get("zhiboid"), "看看贴纸");
        Taps.tap(screen.findViewById(R.id.ll_funcition_more));
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu's text must list "贴纸" and then "开启辅助线" in that order; the words are joined with
        // trailing spaces.
        assertTrue(AnchorLoginTest.words(menu), AnchorLoginTest.words(menu).contains("贴纸 开启辅助线 "));
        Taps.tap(menu.findViewById(R.id.ll_more_BannerView));
        placeTopSticker(screen);
        AnchorLoginTest.awaitMain(() -> viewerInbox.toString().contains("stickerResponse"));
        String got = awaitViewer("stickerResponse");
        assertTrue(got, got.contains("/files/"));
    }

    @Test
    public void vipRoomShowsTheViewersChat() throws Exception {
        // Unlike the previous test, isYy is set directly here rather than loaded through
        // HomeActivity.
        Constants2.isYy = "1";
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "贵宾厅样板间直播贵宾厅样板间", now - 60_000, now + 3_600_000);
        SFVIPLiveActivity screen = onAir(SFVIPLiveActivity.class, "1", live);
        viewerSays(live.get("zhiboid"), "贵宾厅能看吗");
        assertEquals("看房人: 贵宾厅能看吗 ", lastLine(screen));
    }
}
