/*
 * Robolectric tests that drive LiveDetailPlayerActivity, the live and replay screen, against a
 * local HTTP and WebSocket server. setUp starts that server, registers an anchor, creates a live
 * through a signed txylive request, registers the stream's media with the MediaPlayer shadow, logs
 * in viewer 7001 and reports a connected wifi network. Each test opens the screen through open,
 * openPastTheHint or openReplay, which keep the ActivityController in a field; tearDown destroys
 * it unless the test already did so and set it to null. Background work is awaited with waitFor,
 * which advances the paused main looper and sleeps between checks. The anchor's side is played by
 * signed txylive calls and by WebSockets that log in as user 9002 and send room messages with the
 * token they get back.
 */
package com.live.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.live.viewer.utils.ChatManager2;
import com.live.viewer.utils.LiveConstants;
import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.LiveRoomChatServer;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

/** Watching a live: the screen loads the live from the stand-in, joins its chat room, chats, likes and sends a gift. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the barrage draws its lines itself
public class LiveDetailPlayerActivityTest {
    /**
     * The local server for the whole test: the app's API base URL, the chat socket, the file store
     * and every signed request all point at it, and tearDown stops it.
     */
    private StandInServer server;
    /**
     * The id of the live that setUp creates, read from the create call's message field; open, the
     * room lookups and most txylive calls use it.
     */
    private String zhiboid;
    /**
     * The screen's controller, so that tearDown can pause, stop and destroy it; tests that destroy
     * it themselves set it to null so that tearDown skips it.
     */
    private ActivityController<LiveDetailPlayerActivity> controller;

    /**
     * Runs before each test and builds a fresh world: a new server, a new live, the viewer logged
     * in, and the static chat cover cleared.
     */
    @Before
    public void setUp() throws Exception {
        // the live's like hearts fly on a 700 ms loop; at scale 0 each ends on its first frame, so the looper idles
        android.animation.ValueAnimator.setDurationScale(0f);
        // Started first, because its URL is needed by the base URL below and by every request that
        // follows.
        server = new StandInServer().start();
        // A slash is appended because server.url() has no trailing slash: the other calls add
        // "/txylive.jsp" or "/files/..." to it directly.
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance(); // made on the main thread, as the app's first screens do
        // addAnchor returns the anchor's user id, which becomes the live's hostuserid below; the
        // same anchor is the one whose name, 主播二, the replay and end screens are expected to show.
        String anchor = server.handler(AnchorServer.class).addAnchor("anchor2", "123456", "13900000000", "主播二", "1", "0");
        // The fields of a CreateLVBChannel request: the live starts at once, is hosted by the
        // anchor above, and has ifimcheck 0, so its chat is not reviewed unless a test turns
        // review on later.
        java.util.Map<String, String> create = new java.util.HashMap<>();
        create.put("messagename", "CreateLVBChannel");
        create.put("isliveimmediately", "1");
        create.put("channelname", "kanfang");
        create.put("hostuserid", anchor);
        create.put("columnid", "0");
        create.put("ifimcheck", "0");
        create.put("screentype", "1");
        create.put("multitype", "1");
        // signedText turns the map into the query text and sign computes its wirelesscode; the
        // server gets both, in the form that txylive builds further down.
        String query = com.zalnelia.standin.RequestSignature.signedText(create);
        // A plain OkHttp client on the test thread, not the app's HttpUtils, so creating the live
        // does not depend on the screen.
        String created = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().body().string();
        // The create call answers with JSON whose message field holds the new live's id.
        zhiboid = com.google.gson.JsonParser.parseString(created).getAsJsonObject().get("message").getAsString();
        // the anchor's stream, as the player will find it
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                server.handler(AnchorServer.class).live(zhiboid).get("playurlrmtp")), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600_000, 100));
        // Viewer 7001 is the user whose presence in the room's members the tests wait for, and
        // whose account, balance and follows the server keys on.
        UserInfo user = new UserInfo();
        user.userid = "7001";
        user.username = "viewer7001";
        user.nickname = "看客";
        user.mobilephone = "13700000000";
        // Saved before any screen opens, so that each test starts logged in; asAGuest undoes this
        // for the guest tests.
        BaseApplication.saveLoginUser(user);
        // chatRoomCover is static and outlives a test; clearing it means a later wait on it being
        // non-null sees only this test's screen.
        LiveConstants.chatRoomCover = null;
        // The ConnectivityManager shadow is given an active wifi network that is connected, so the
        // screen treats the network as up; open then broadcasts CONNECTIVITY_ACTION with this
        // state in place.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Pauses, stops and destroys a controller that the test left open, then stops the server, so
     * that no screen or socket carries over to the next test.
     */
    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds the live screen for the given id with screentype 1 and type 0, which the replay
     * helper changes to type 1; setup takes the activity through create, start, resume and
     * visible.
     */
    private LiveDetailPlayerActivity open(String zhiboid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailPlayerActivity.class)
                .putExtra("zhiboid", zhiboid).putExtra("screentype", "1").putExtra("type", "0");
        controller = Robolectric.buildActivity(LiveDetailPlayerActivity.class, intent).setup();
        // The connectivity broadcast is sent only after setup, so anything the activity registered
        // while starting receives it with the wifi state set in setUp.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return controller.get();
    }

    /** Opens the live once its chat room has the viewer, and taps away a first visit's swipe hint. */
    private LiveDetailPlayerActivity openPastTheHint() throws Exception {
        // The hint view is looked up before the wait so that the lambda reads the same view on
        // each poll.
        LiveDetailPlayerActivity activity = open(zhiboid);
        android.view.View hint = activity.findViewById(R.id.rl_liveslideremind);
        // Waits for four things at once: the server has a room for this live, viewer 7001 is one
        // of its members, the chat cover is set, and the swipe hint is on screen.
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null && hint.isShown());
        com.zalnelia.app.Taps.tap(hint);
        return activity;
    }

    /** Taps 说点什么… and returns the chat input dialog it opens. */
    private static android.app.Dialog openChatInput(LiveDetailPlayerActivity activity) {
        // tv_chat is looked up under vp_live, the view that holds the live's overlay, rather than
        // from the activity root.
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.vp_live).findViewById(R.id.tv_chat));
        // The dialog is found through the fragment manager by the tag "tag"; getDialog returns
        // null if that fragment's dialog has not been created yet.
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
    }

    /**
     * Polls a condition for at most 1600 rounds. Each round moves the paused main looper 100 ms
     * forward and runs what became due, checks the condition, then sleeps 50 ms of real time so
     * OkHttp and server threads can progress. The limit comes to 160 s of looper time and at least
     * 80 s of real time before it throws AssertionError("timed out"). A condition that throws ends
     * the wait with that exception.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns null until the server has a room for this live, so callers check for null before
     * they read members, likes or history.
     */
    private LiveRoomChatServer.Room room() {
        return server.handler(LiveRoomChatServer.class).room(zhiboid);
    }

    /**
     * True once any entry in the room's history has a data.type equal to the given type, such as
     * publicChatResponse or giftResponse; false while the room does not exist.
     */
    private boolean roomHas(String type) {
        LiveRoomChatServer.Room room = room();
        if (room == null) return false;
        // The history is walked while holding the chat handler's monitor, so the walk does not
        // overlap any change to it made by code that holds the same monitor.
        synchronized (server.handler(LiveRoomChatServer.class)) {
            for (JsonObject h : room.history) if (type.equals(h.getAsJsonObject("data").get("type").getAsString())) return true;
        }
        return false;
    }

    /**
     * One pass through the main flow: join, chat, like, open the gift panel, check its layout and
     * send a gift.
     */
    @Test
    public void watchLiveChatLikeAndGift() throws Exception {
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);

        // The chat goes out through the ChatManager2 singleton rather than the input dialog, so
        // this part tests the receiving side: the room echoes it, then the list shows it.
        ChatManager2.getInstance().sendChat("这套房子多少钱");
        waitFor(() -> roomHas("publicChatResponse"));
        ListView chatList = activity.findViewById(R.id.lv_chat);
        waitFor(() -> chatList.getAdapter() != null && chatList.getAdapter().getCount() > 0);
        // A height above zero shows that the pager was laid out after the chat arrived.
        assertTrue(activity.findViewById(R.id.vp_live).getHeight() > 0);

        activity.findViewById(R.id.btn_praise).performClick();
        // The server counts likes per room; exactly 1 here means the one click sent one like.
        waitFor(() -> room().likes == 1);

        activity.findViewById(R.id.btn_flowers).performClick(); // the gift panel: eight gifts four to a row, sent by a tap
        // The gift panel is the most recent PopupWindow that the application shadow has seen.
        android.view.View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.GridView grid = panel.findViewById(R.id.gift_gridview);
        waitFor(() -> grid.getChildCount() == 8);
        // Children 0 and 3 share a top edge, so the first row holds at least four gifts; with
        // eight children the panel is two rows of four.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(3).getTop());
        // The gift icon is at least 32 px tall, so the icons did not collapse.
        assertTrue(grid.getChildAt(0).findViewById(R.id.iv_gift).getHeight() >= 32);
        assertEquals("发送", ((android.widget.Button) panel.findViewById(R.id.gift_send)).getText().toString());
        com.zalnelia.app.Taps.tap(grid.getChildAt(0));
        waitFor(() -> roomHas("giftResponse"));
        // Still 1 after the gift, so sending a gift does not add a like.
        assertEquals(1, room().likes);
    }

    /** Opens the gift panel and returns its grid once its eight gifts are laid out. */
    private static android.widget.GridView openGifts(LiveDetailPlayerActivity activity) throws Exception {
        activity.findViewById(R.id.btn_flowers).performClick();
        android.widget.GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gift_gridview);
        waitFor(() -> grid.getChildCount() == 8);
        return grid;
    }

    /** Taps the gift and waits until it shows picked: the grid's click follows its press. */
    private static void pickGift(android.widget.GridView grid, int position) {
        com.zalnelia.app.Taps.tap(grid.getChildAt(position));
        android.widget.TextView gift = grid.getChildAt(position).findViewById(R.id.tv_gift);
        for (int i = 0; i < 25 && gift.getCurrentTextColor() != 0xfff45549; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /**
     * Two gifts tapped in quick succession: both must reach the room, each under its own name.
     */
    @Test
    public void aSecondGiftTappedRightAfterTheFirstIsSentAsThatGift() throws Exception {
        // The hint is tapped away first, so that the later taps land on the gift grid.
        android.widget.GridView grid = openGifts(openPastTheHint());
        pickGift(grid, 0); // 鲜花
        Thread.sleep(350); // a busy phone: the clock passes 300 ms before the first gift's send has run
        // tapCentre's result is asserted true before the test waits on the server.
        assertTrue(com.pelmetro.livevideo.activity.AnchorLoginTest.tapCentre(grid.getChildAt(1))); // and 车库 before it runs
        // The wait ends on either outcome, the second gift's name or a live_reward entry, so the
        // assertions below decide which one happened instead of waiting for the full timeout.
        waitFor(() -> { synchronized (server.handler(LiveRoomChatServer.class)) { return room().history.toString().contains("车库")
                || room().history.toString().contains("live_reward"); } });
        // Both reads of the history hold the chat handler's monitor, as roomHas does.
        synchronized (server.handler(LiveRoomChatServer.class)) {
            assertTrue(room().history.toString().contains("鲜花"));
            assertTrue(room().history.toString().contains("车库")); // not a 1 元 reward the viewer never paid
        }
    }

    /**
     * The panel is closed with the back key before the picked gift's send runs; the gift must
     * still be sent, and as that gift.
     */
    @Test
    public void aGiftTappedAndThePanelClosedAtOnceIsSentAsThatGift() throws Exception {
        android.widget.GridView grid = openGifts(openPastTheHint());
        pickGift(grid, 1); // 车库
        // BACK is sent as ACTION_DOWN then ACTION_UP to the grid's root view, the popup's window
        // root, which is how a back press reaches a PopupWindow.
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) { // back, before the send runs
            grid.getRootView().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        // The back key dismissed the panel.
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        waitFor(() -> roomHas("giftResponse"));
        synchronized (server.handler(LiveRoomChatServer.class)) {
            assertTrue(room().history.toString().contains("车库"));
            assertTrue(!room().history.toString().contains("live_reward")); // not a 1 元 reward the viewer never paid
        }
    }

    // GiftPopupWindow: switching gifts within 300 ms sent the earlier gift's burst of taps as one
    @Test
    public void tapsOnAGiftBeforeSwitchingGiftsAreAllSent() throws Exception {
        android.widget.GridView grid = openGifts(openPastTheHint());
        pickGift(grid, 0); // 鲜花, tapped three times in a row
        // Two more taps after pickGift's first one, so three taps on 鲜花 in all, each followed by
        // 200 ms of looper time.
        for (int i = 0; i < 2; i++) {
            assertTrue(com.pelmetro.livevideo.activity.AnchorLoginTest.tapCentre(grid.getChildAt(0)));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // its click follows the press
        }
        assertTrue(com.pelmetro.livevideo.activity.AnchorLoginTest.tapCentre(grid.getChildAt(1))); // then 车库 before the send runs
        // The wait holds the handler's monitor only inside the lambda, for each read of the
        // history.
        waitFor(() -> { synchronized (server.handler(LiveRoomChatServer.class)) { return room().history.toString().contains("车库"); } });
        synchronized (server.handler(LiveRoomChatServer.class)) {
            // Reads the first history entry's first content item; the test expects it to be the 鲜花
            // gift.
            JsonObject flowers = room().history.get(0).getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
            assertEquals("鲜花", flowers.get("giftName").getAsString());
            // amount "3" is the count of taps on that gift: pickGift's tap plus the two in the
            // loop.
            assertEquals("3", flowers.get("amount").getAsString());
        }
    }

    /**
     * The chat typed into the input dialog and sent with its button reaches the room's history.
     */
    @Test
    public void chatTypedInTheInputBarReachesTheRoom() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.app.Dialog chat = openChatInput(activity);
        android.widget.EditText input = chat.findViewById(R.id.et_msg);
        input.setText("几楼");
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.btn_send));
        // The input is empty right after the tap, before the server has answered.
        assertEquals("", input.getText().toString());
        waitFor(() -> roomHas("publicChatResponse"));
        synchronized (server.handler(LiveRoomChatServer.class)) {
            assertTrue(room().history.toString().contains("几楼"));
        }
    }

    /**
     * Lines said earlier in the room come back in the list when the viewer enters again, and in
     * the order they were said.
     */
    @Test
    public void chatSaidBeforeTheViewerCameShowsOldestFirst() throws Exception {
        open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);
        // Two lines are sent one after the other through the chat manager, so that the room's
        // history holds them in that order.
        ChatManager2.getInstance().sendChat("先说的");
        ChatManager2.getInstance().sendChat("后说的");
        waitFor(() -> { synchronized (server.handler(LiveRoomChatServer.class)) { return room().history.toString().contains("后说的"); } });
        // The first screen is torn down before the second opens; the open below replaces the
        // controller field, so tearDown cleans up only the second one.
        controller.pause().stop().destroy();
        ListView chat = open(zhiboid).findViewById(R.id.lv_chat); // back in the room: its last lines, the oldest on top
        // Exactly 2 rows: the two lines of history, and nothing added twice when the room is
        // loaded.
        waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 2);
        assertEquals("先说的", ((com.live.viewer.model.ChatMessage2) chat.getAdapter().getItem(0)).getChatMsg());
    }

    /**
     * With ifimcheck set to 1 on the live, a line sent from the input gets a toast saying it waits
     * for review.
     */
    @Test
    public void chatInALiveTheAnchorReviewsGoesForReview() throws Exception {
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "ifimcheck", "1"); // the anchor reviews its chat lines
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.app.Dialog chat = openChatInput(activity);
        android.widget.EditText input = chat.findViewById(R.id.et_msg);
        input.setText("几楼");
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.btn_send));
        waitFor(() -> input.getText().length() == 0); // the live's server took the line
        // The toast text is checked as the latest toast the shadow has seen.
        assertEquals("发送成功，待审核！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns the barrage on, sends a chat line, and checks that the barrage's part of the screen
     * changes.
     */
    @Test
    public void barrageFliesTheChatLinesOverTheLive() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        // The barrage view is looked up under vp_live, as the chat bar is.
        android.view.View barrage = activity.findViewById(R.id.vp_live).findViewById(R.id.barrageview);
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.vp_live).findViewById(R.id.iv_livedanmu)); // 弹幕 on
        assertTrue(barrage.isShown());
        // The barrage's position in the window, filled once; the frame supplier crops at this
        // offset.
        int[] at = new int[2];
        barrage.getLocationInWindow(at);
        android.view.View screen = activity.getWindow().getDecorView();
        // Each call draws the whole decor view into a new ARGB_8888 bitmap and crops the barrage's
        // rectangle at its window position, so comparing two frames compares only the barrage
        // area.
        java.util.function.Supplier<android.graphics.Bitmap> frame = () -> {
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(b));
            return android.graphics.Bitmap.createBitmap(b, at[0], at[1], barrage.getWidth(), barrage.getHeight());
        };
        // The barrage area before any line arrives, kept as the baseline.
        android.graphics.Bitmap before = frame.get();
        android.app.Dialog chat = openChatInput(activity);
        ((android.widget.EditText) chat.findViewById(R.id.et_msg)).setText("几楼");
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.btn_send));
        waitFor(() -> roomHas("publicChatResponse"));
        // the line comes in from the right, a few pixels each frame
        boolean drawn = false;
        // Up to 100 passes: each runs the main looper's due tasks and draws a new frame; the loop
        // stops as soon as one frame differs from the baseline.
        for (int i = 0; i < 100 && !drawn; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drawn = !frame.get().sameAs(before);
        }
        assertTrue(drawn);
    }

    /**
     * The emoji panel's load button fetches a package the phone does not have, through a download
     * service, and the panel then shows the picture.
     */
    @Test
    public void theEmojiPanelLoadsAMissingPackage() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.app.Dialog chat = openChatInput(activity);
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.btn_emoji));
        // An 8×8 ARGB PNG compressed at quality 100 is the face's picture; it is put in the
        // server's file store as smile.png.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.handler(com.zalnelia.standin.FileStore.class).put("smile.png", png.toByteArray());
        // The face is added to the anchor handler's list of faces with a URL that points at the
        // file just stored, so the download can find it.
        server.handler(AnchorServer.class).faces.add(new java.util.HashMap<>(java.util.Map.of("name", "微笑", "filename", "smile.png", "url", server.url() + "/files/smile.png")));
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.bt_emojiload));
        // The progress bar shows at once, before any download has run.
        assertTrue(chat.findViewById(R.id.pb_emoji).isShown());
        // peekNextStartedService looks without consuming; getNextStartedService below takes the
        // same intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.live.viewer.utils.HttpDownFaceSevice.class.getName(), download.getComponent().getClassName());
        // The shadow only records started services, so the IntentService is built and its
        // handleIntent run here, on the test thread, with the recorded intent.
        Robolectric.buildIntentService(com.live.viewer.utils.HttpDownFaceSevice.class, download).create().handleIntent();
        // the panel that asked shows the downloaded picture at once
        android.view.ViewGroup grid = chat.findViewById(R.id.grid_emoji);
        waitFor(() -> grid.isShown() && grid.getChildCount() > 0);
        // The grid's first child is a page, and that page's first child holds the face's icon.
        android.view.ViewGroup page = (android.view.ViewGroup) grid.getChildAt(0);
        assertTrue(((android.widget.ImageView) page.getChildAt(0).findViewById(R.id.id_gif_icon)).getDrawable() != null);
    }

    /** The anchor's own chat connection: logs in to the room and returns a sender of messages carrying its token. */
    private java.util.function.Consumer<String> anchorChat() throws Exception {
        // Filled by OkHttp's listener thread and drained here on the test thread; the blocking
        // queue passes messages between the two.
        java.util.concurrent.LinkedBlockingQueue<String> inbox = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.WebSocket anchor = new OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(server.wsUrl() + "/ws").build(),
                new okhttp3.WebSocketListener() {
                    @Override
                    public void onMessage(okhttp3.WebSocket webSocket, String text) {
                        inbox.add(text);
                    }
                });
        // liveId names the room to join; the anchor's messages below are sent to this live's
        // viewers.
        anchor.send("{\"userId\":\"9002\",\"nickName\":\"主播二\",\"userType\":\"2\",\"data\":{\"type\":\"login\",\"liveId\":\"" + zhiboid + "\"}}");
        String token = null;
        // Replies that are not loginResponse are skipped; each poll waits up to 60 s for the next
        // message.
        while (token == null) {
            JsonObject reply = com.google.gson.JsonParser.parseString(inbox.poll(60, java.util.concurrent.TimeUnit.SECONDS)).getAsJsonObject();
            if ("loginResponse".equals(reply.getAsJsonObject("data").get("type").getAsString())) {
                token = reply.getAsJsonObject("data").get("token").getAsString();
            }
        }
        // A final copy of the token, so the returned lambda can capture it.
        final String t = token;
        // The fragment is pasted between braces after the token, as in
        // "type":"gift","content":[...], so it must be valid JSON members with no leading comma.
        return (typeAndContent) -> anchor.send("{\"userId\":\"9002\",\"data\":{\"token\":\"" + t + "\"," + typeAndContent + "}}");
    }

    /**
     * The anchor sends a red packet into the room; the viewer grabs it once, and a second grab by
     * the same viewer gets no amount.
     */
    @Test
    public void viewerGrabsAnchorsRedEnvelopeOnce() throws Exception {
        // addRedPacket returns the packet's id, which the anchor's gift message below carries as
        // its giftName.
        String hbid = server.handler(com.zalnelia.standin.ViewerServer.class).addRedPacket(10, 2);
        open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        // A gift message with giftMode 2 and type live_gift_cash is what the screen turns into a
        // RedEnvelopeDialog.
        anchorChat().accept("\"type\":\"gift\",\"content\":[{\"giftMode\":\"2\",\"type\":\"live_gift_cash\",\"giftName\":\"" + hbid + "\"}]");
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.live.viewer.widget.RedEnvelopeDialog);
        android.app.Dialog envelope = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // fl_click is the dialog's grab area; performClick starts the grab request.
        envelope.findViewById(R.id.fl_click).performClick();
        android.widget.TextView amount = envelope.findViewById(R.id.tv_envelope);
        // The amount text shows "5.00元红包" once the server has answered the grab.
        waitFor(() -> amount.getText().toString().contains("5.00元红包"));

        // the same viewer cannot grab it twice: the second dialog shows the failure
        com.live.viewer.widget.RedEnvelopeDialog again = new com.live.viewer.widget.RedEnvelopeDialog(controller.get(), "LIVE_RED_ENVELOPE_DIALOG", hbid);
        // The new dialog is built directly with the activity, a tag and the same packet id, rather
        // than by a second anchor message.
        again.findViewById(R.id.fl_click).performClick();
        android.widget.TextView none = again.findViewById(R.id.tv_envelope);
        // Each waitFor(() -> true) idles the looper 100 ms and returns at once, before its sleep,
        // so the loop moves the main clock 2 s forward with little real time.
        for (int i = 0; i < 20; i++) waitFor(() -> true);
        // No amount in the text: the second grab was not paid.
        assertTrue(!none.getText().toString().contains("元红包"));
    }

    /**
     * The live is played back as a replay with its sticker shown and hidden at the right seconds,
     * its chat, and a top bar that names the anchor and its view count.
     */
    @Test
    public void watchReplayWithItsChat() throws Exception {
        // the live runs, a viewer chats, the anchor ends it: the replay plays with that chat
        open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);
        ChatManager2.getInstance().sendChat("回放见");
        waitFor(() -> roomHas("publicChatResponse"));
        // CreateSticker answers with the new sticker's id in its message field; ModifySticker
        // below uses that id to delete it.
        String sticker = com.google.gson.JsonParser.parseString(txylive("messagename", "CreateSticker", "zhiboId", zhiboid, "stickerMode", "top",
                "stickerPictureUrl", server.url() + "/files/st.png")).getAsJsonObject().get("message").getAsString();
        Thread.sleep(1000); // the sticker stays up a second of the live: the replay shows it in that second
        txylive("messagename", "ModifySticker", "zhiboId", zhiboid, "id", sticker, "stickerMode", "top", "deleted", "1");
        Thread.sleep(1000); // and not in the live's last second, after the anchor deleted it
        // The live screen is destroyed before the replay opens, and openReplay replaces the
        // controller.
        controller.pause().stop().destroy();
        openReplay();
        // the replay's clock stands still until its sticker log is in (it comes after the playing starts, and
        // under load it came once the sticker's second had passed)
        for (int i = 0; i < 800 && org.robolectric.util.ReflectionHelpers.getField(controller.get(), "stickerList") == null; i++) {
            // Reads the private stickerList field by reflection; a null value means the sticker
            // log has not arrived yet. The loop allows 800 rounds of 50 ms real sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the sticker the anchor put up shows again in its second, until the second the anchor deleted it (checked
        // first: the chat's rows may come after it; the replay's seconds pass a real second apart, as a player's do:
        // the screen skips events under half a second apart)
        android.view.View stickerView = controller.get().verticalVideoView.stickerView;
        boolean shown = false;
        // At most 1200 rounds, each 100 ms of looper time and 100 ms of real sleep; the loop ends
        // once the sticker has been shown and is hidden again.
        for (int i = 0; i < 1200 && !(shown && !stickerView.isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
            // shown stays true once the sticker has appeared in any round, so a later hidden state
            // means that it came and went.
            shown |= stickerView.isShown();
        }
        // Shown at some point and hidden at the end: the sticker's second passed and the deletion
        // was honoured.
        assertTrue(shown && !stickerView.isShown());
        ListView chatList = controller.get().findViewById(R.id.lv_chat);
        // vodPlaying is static and is set false by openReplay, so true here means this replay
        // started playing.
        waitFor(() -> LiveDetailPlayerActivity.vodPlaying && chatList.getAdapter() != null && chatList.getAdapter().getCount() > 0);
        // its top names the anchor and how many watched the live
        assertEquals("主播二", ((android.widget.TextView) controller.get().findViewById(R.id.vp_live).findViewById(R.id.tv_liveusername)).getText().toString());
        // tv_liveonline shows the number who watched; one viewer, 7001, watched the live.
        android.widget.TextView watched = controller.get().findViewById(R.id.vp_live).findViewById(R.id.tv_liveonline);
        assertTrue(watched.isShown() && "1 观看".contentEquals(watched.getText()));
    }

    /**
     * The share button on a replay opens the share window and is not swallowed by the play bar's
     * controls.
     */
    @Test
    public void replaysShareButtonOpensTheShareAboveItsPlayBar() throws Exception {
        openReplay();
        android.view.View hint = controller.get().findViewById(R.id.rl_liveslideremind);
        // Both the replay playing and the hint showing, since the hint covers the screen until
        // tapped.
        waitFor(() -> LiveDetailPlayerActivity.vodPlaying && hint.isShown());
        com.zalnelia.app.Taps.tap(hint);
        com.zalnelia.app.Taps.tap(controller.get().findViewById(R.id.vp_live).findViewById(R.id.btn_share)); // not the seek bar's
        android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be a SharePopupWindow and showing.
        assertTrue(share instanceof com.pelmetro.share.view.SharePopupWindow && share.isShowing());
    }

    /**
     * The landscape replay's own play bar pauses playback and switches the video to full screen.
     */
    @Test
    public void landscapeReplaysPlayBarPausesAndGoesFullScreen() throws Exception {
        // "0" is passed as screentype, so the replay opens with the horizontal video view.
        openReplay("0");
        android.view.View hint = controller.get().findViewById(R.id.rl_liveslideremind);
        waitFor(() -> LiveDetailPlayerActivity.vodPlaying && hint.isShown());
        com.zalnelia.app.Taps.tap(hint);
        com.live.viewer.widget.LiveHorizontalVideoView video = controller.get().findViewById(R.id.horizontalvideoview);
        com.zalnelia.app.Taps.tap(video.btn_horiontalplay); // under the pager, which hands it the touches its chat leaves
        // Both the static flag and the player report that playback stopped.
        assertTrue(!LiveDetailPlayerActivity.vodPlaying && !controller.get().player.isPlaying());
        com.zalnelia.app.Taps.tap(video.btn_full);
        // screenMode is the video view's public field; the test expects 101 after the full-screen
        // tap.
        assertEquals(101, video.screenMode);
        // the centre page stays above the video and shows its full-screen face: no chat, no bottom bar
        assertTrue(!controller.get().findViewById(R.id.lv_chat).isShown() && !controller.get().findViewById(R.id.tv_chat).isShown());
    }

    /**
     * A replay in category 622 with redbagactivity 1 reports a viewer who watched half of it, and
     * the category's list then shows one viewer.
     */
    @Test
    public void halfWatchedReplayAddsToTheCountTheLiveListShows() throws Exception {
        // a red-bag campaign's replay (category 622) reports a logged-in viewer who watched half of it
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "categoryid", "622", "redbagactivity", "1");
        // The 60 s replay registered by openReplay, played as viewer 7001.
        openReplay();
        waitFor(() -> LiveDetailPlayerActivity.vodPlaying);
        // Moves the looper 1 s at a time, at most 50 s, until the private saveViewTask field is
        // set, which happens once the screen starts its report.
        for (int i = 0; i < 50 && org.robolectric.util.ReflectionHelpers.getField(controller.get(), "saveViewTask") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the replay's seconds pass, until half is seen
            Thread.sleep(20);
        }
        // Waits until that AsyncTask has finished, so the server has answered the report before
        // the list is read.
        waitFor(() -> org.robolectric.util.ReflectionHelpers.<android.os.AsyncTask<?, ?, ?>>getField(controller.get(), "saveViewTask").getStatus()
                == android.os.AsyncTask.Status.FINISHED); // the report is answered
        controller.pause().stop().destroy();
        // Set to null so that tearDown does not destroy the controller a second time.
        controller = null;
        // The count text has no space between the number and 观看 in the list, unlike the replay's
        // top bar.
        assertEquals("1观看", listedCount("622")); // the 直播 tab's list of that category shows the replay with one viewer
    }

    /**
     * Two distinct users, one of them opening twice, add two views to an ordinary replay's card.
     */
    @Test
    public void replayOpenedByTwoUsersShowsTwoMoreOnItsCard() throws Exception {
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "categoryid", "1"); // an ordinary replay, no red bag
        // 7001 comes back as the third user; the expected count of 2 means the repeat is counted
        // once.
        for (String userid : new String[]{"7001", "7002", "7001"}) { // the first comes back: counted once
            UserInfo user = new UserInfo();
            user.userid = userid;
            user.username = "viewer" + userid;
            // Each user is saved as the login before its replay opens, so the screen reports that
            // user.
            BaseApplication.saveLoginUser(user);
            openReplay();
            // Waits until the private vodBlackListTask exists and has finished before closing the
            // replay, so each user's visit is complete before the next one.
            waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(controller.get(), "vodBlackListTask") != null
                    && org.robolectric.util.ReflectionHelpers.<android.os.AsyncTask<?, ?, ?>>getField(controller.get(), "vodBlackListTask").getStatus()
                    == android.os.AsyncTask.Status.FINISHED);
            controller.pause().stop().destroy();
            controller = null;
        }
        // The category-1 list shows 2 viewers.
        assertEquals("2观看", listedCount("1"));
    }

    /** The 直播 tab's list of the category: its first card's count (观看). */
    private String listedCount(String categoryId) throws Exception {
        // The category has its id, a param of categoryid=<id>, and an empty childList.
        live.module.core.data.model.HomeCategory category = new live.module.core.data.model.HomeCategory();
        category.id = categoryId;
        category.param = "categoryid=" + categoryId;
        category.childList = new java.util.ArrayList<>();
        // The callback given to newInstance is a no-op.
        com.solvivo.app.live.fragment.HomeLiveNewListFragment list = com.solvivo.app.live.fragment.HomeLiveNewListFragment.newInstance(id -> { });
        android.os.Bundle args = new android.os.Bundle();
        // The category goes in under the "serializable" key, the key the fragment's arguments are
        // built with here.
        args.putSerializable("serializable", category);
        list.setArguments(args);
        androidx.fragment.app.FragmentActivity tab = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // Marked visible as a tab pager would mark it, before the wait for its first count view.
        list.setUserVisibleHint(true);
        // findViewById finds the first tv_zhibo_num in the view tree, which is the first card's
        // count.
        waitFor(() -> list.getView().findViewById(R.id.tv_zhibo_num) != null);
        return ((android.widget.TextView) list.getView().findViewById(R.id.tv_zhibo_num)).getText().toString();
    }

    /**
     * A replay that reaches its end shows the end state, and its play button then starts it again
     * with the seek bar enabled.
     */
    @Test
    public void replayPlayedToItsEndPlaysAgainFromItsPlayButton() throws Exception {
        openReplay();
        android.view.View hint = controller.get().findViewById(R.id.rl_liveslideremind);
        waitFor(() -> LiveDetailPlayerActivity.vodPlaying && hint.isShown());
        com.zalnelia.app.Taps.tap(hint);
        // Moves the looper 1 s at a time, up to 120 s, while vodPlaying is true; the replay's
        // media was registered as 60 000 ms long, so it ends within the loop.
        for (int i = 0; i < 120 && LiveDetailPlayerActivity.vodPlaying; i++) { // the replay's minute passes
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        android.view.View end = controller.get().verticalVideoView.stateView; // 直播已结束
        // The end view shows once playback has stopped.
        assertTrue(end.isShown());
        android.view.View center = controller.get().findViewById(R.id.vp_live);
        com.zalnelia.app.Taps.tap(center.findViewById(R.id.btn_play));
        // Playing again hides the end view and enables vodseekbar.
        waitFor(() -> !end.isShown() && center.findViewById(R.id.vodseekbar).isEnabled());
    }

    /**
     * A recommendation created for the live through batchCreateRecommendInfo appears in the 推荐
     * window's list.
     */
    @Test
    public void viewerSeesTheAnchorsRecommendedHouses() throws Exception {
        java.util.Map<String, String> rec = new java.util.HashMap<>();
        rec.put("messagename", "batchCreateRecommendInfo");
        rec.put("zhiboid", zhiboid);
        // One recommendation of type 新房楼盘 with name, price and district.
        rec.put("recommendJson", "[{\"houseName\":\"阳光花园\",\"type\":\"新房楼盘\",\"price\":\"32000\",\"district\":\"朝阳\"}]");
        String query = com.zalnelia.standin.RequestSignature.signedText(rec);
        // The body is not needed, so the response is only closed.
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().close();
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        activity.findViewById(R.id.btn_tuijian).performClick();
        // The recommendation window is kept in the static AppUtils.popupWindow field rather than
        // tracked by the shadow.
        android.widget.PopupWindow popup = com.live.viewer.utils.AppUtils.popupWindow;
        ListView houses = popup.getContentView().findViewById(R.id.listview);
        // The adapter's count includes header views, so a count above the header count means at
        // least one real row.
        waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() > houses.getHeaderViewsCount());
    }

    /**
     * A project the anchor adds in the recommendation editor shows in the viewer's 推荐 list, and
     * its row opens the project's page.
     */
    @Test
    public void projectTheAnchorsEditorRecommendsOpensInTheRoom() throws Exception {
        // The editor's module has its own base URL field, which also has to point at the local
        // server.
        com.pelmetro.livevideo.utils.Constants2.apiBaseUrl = server.url() + "/";
        // The editor takes its user from LiveManager.userInfo; anchor2 is the anchor that setUp
        // registered.
        com.pelmetro.livevideo.LiveManager.userInfo = new com.pelmetro.livevideo.model.LoginResponse.Common();
        com.pelmetro.livevideo.LiveManager.userInfo.username = "anchor2";
        // from "detail", the live id and a city are the extras the editor is opened with here.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), com.pelmetro.livevideo.activity.RecommendActivity.class)
                .putExtra("from", "detail").putExtra("zhiboId", zhiboid).putExtra("recommendCity", "北京"); // as the live's editor opens it
        com.pelmetro.livevideo.activity.RecommendActivity editor = Robolectric.buildActivity(com.pelmetro.livevideo.activity.RecommendActivity.class, edit).setup().get();
        ListView picks = editor.findViewById(R.id.lv);
        // the rows lie under the 正在加载... cover until the live's recommendations have come back
        waitFor(() -> picks.getChildCount() > 2 && !com.pelmetro.livevideo.activity.AnchorLoginTest.words(editor.getWindow().getDecorView()).contains("正在加载..."));
        com.zalnelia.app.Taps.tap(picks.getChildAt(2)); // 新房楼盘 添加
        // peekNextStartedActivity looks without consuming; the next line's get takes that same
        // intent and hands it to receiveResult.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // The chosen project is sent back as the result: newcode 1010001 and name 阳光花园, in a list
        // under "projlist".
        com.pelmetro.livevideo.model.ProjectInfo project = new com.pelmetro.livevideo.model.ProjectInfo();
        project.newcode = "1010001";
        project.projname = "阳光花园";
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("projlist", new java.util.ArrayList<>(java.util.List.of(project))));
        waitFor(() -> com.pelmetro.livevideo.activity.AnchorLoginTest.words(picks).contains("阳光花园"));
        // Overlay drawing is allowed, so tapping a row can move the live into a floating window
        // and open the page.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        LiveDetailPlayerActivity activity = open(zhiboid);
        ListView houses = recommendRows(activity, 1);
        assertTrue(com.pelmetro.livevideo.activity.AnchorLoginTest.words(houses).contains("阳光花园"));
        // The first row after the list's headers is the project just added.
        com.zalnelia.app.Taps.tap(houses.getChildAt(houses.getHeaderViewsCount()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The page URL carries the project's newcode: server URL + "/house.html?id=1010001".
        assertEquals(server.url() + "/house.html?id=1010001", shadowOf(activity).getNextStartedActivity().getStringExtra("wapurl"));
        controller.pause().resume(); // back from the page, the live leaves its floating window
    }

    /**
     * An agent recommendation opens the chat with that agent both from its chat button and from
     * its row.
     */
    @Test
    public void agentsChatButtonOpensTheChatWithTheAgent() throws Exception {
        java.util.Map<String, String> rec = new java.util.HashMap<>();
        rec.put("messagename", "batchCreateRecommendInfo");
        rec.put("zhiboid", zhiboid);
        // description is itself JSON inside a JSON string, so its quotes are escaped twice; its
        // ImUserName, l:agent01, is what the chat intent must carry.
        rec.put("recommendJson", "[{\"houseName\":\"王经纪\",\"type\":\"经纪人\",\"description\":"
                + "\"{\\\"AgentName\\\":\\\"王经纪\\\",\\\"ImUserName\\\":\\\"l:agent01\\\",\\\"type\\\":\\\"jjr\\\"}\"}]");
        String query = com.zalnelia.standin.RequestSignature.signedText(rec);
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().close();
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        // Two rounds: round 0 clicks the row's iv_sms button, round 1 clicks the row itself.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.btn_tuijian).performClick();
            ListView houses = com.live.viewer.utils.AppUtils.popupWindow.getContentView().findViewById(R.id.listview);
            waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() > houses.getHeaderViewsCount());
            int row = houses.getHeaderViewsCount();
            // getView with no convertView builds a fresh row view from the adapter rather than
            // using a laid-out child.
            android.view.View agent = houses.getAdapter().getView(row, null, houses);
            if (tap == 0) agent.findViewById(R.id.iv_sms).performClick(); // the agent's chat button
            else houses.performItemClick(agent, row, row); // the agent's row
            // getNextStartedActivity consumes the intent, so each round checks only the activity
            // that its own click started.
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(com.im.kernel.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The agent's IM name arrives under the extra key "form".
            assertEquals("l:agent01", chat.getStringExtra("form"));
        }
    }

    /**
     * With a group-chat recommendation before the agent's, tapping the first row after the headers
     * opens the agent's chat.
     */
    @Test
    public void agentsRowUnderAGroupChatRecommendationOpensTheAgentsChat() throws Exception {
        // a 群聊 recommendation has no row: the agent's row is the list's first
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"houseName\":\"业主群\",\"type\":\"群聊\",\"mUrl\":\"http://127.0.0.1/group1\"},{\"houseName\":\"王经纪\",\"type\":\"经纪人\",\"description\":"
                        + "\"{\\\"AgentName\\\":\\\"王经纪\\\",\\\"ImUserName\\\":\\\"l:agent01\\\",\\\"type\\\":\\\"jjr\\\"}\"}]");
        LiveDetailPlayerActivity activity = openPastTheHint();
        // Two recommendations were created, yet the list is expected to show exactly one row under
        // its header.
        ListView houses = recommendRows(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        com.zalnelia.app.Taps.tap(houses.getChildAt(houses.getHeaderViewsCount()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list clicks once its press has shown
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.im.kernel.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("l:agent01", chat.getStringExtra("form"));
    }

    /**
     * A reward of 5 out of a balance of 20 is refused with a wrong pay password, paid with the
     * right one, and the forgotten-password link opens its page.
     */
    @Test
    public void rewardIsPaidOnlyWithTheRightPayPasswordAndItsForgottenPasswordHasAPage() throws Exception {
        // The server's account store for viewers: viewer 7001 gets a balance of 20 and the pay
        // password abc123.
        com.zalnelia.standin.ViewerServer accounts = server.handler(com.zalnelia.standin.ViewerServer.class);
        accounts.setBalance("7001", 20);
        accounts.setPayPassword("7001", "abc123");
        LiveDetailPlayerActivity activity = openPastTheHint();
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.vp_live).findViewById(R.id.btn_reward)); // 打赏, in the live's bottom bar
        // The reward dialog is the latest dialog the shadow has seen.
        android.app.Dialog reward = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView amounts = reward.findViewById(R.id.rv_money);
        // Waits until the amount list has bound position 2 and the balance reads "20元", so the
        // dialog has its data before anything is tapped.
        waitFor(() -> amounts.findViewHolderForAdapterPosition(2) != null
                && "20元".contentEquals(((android.widget.TextView) reward.findViewById(R.id.tv_money)).getText()));
        android.view.View five = amounts.findViewHolderForAdapterPosition(2).itemView;
        // Position 2 of the amount list is the 5 option.
        assertEquals("5", ((android.widget.TextView) five.findViewById(R.id.tv_price)).getText().toString());
        five.performClick(); // 5 yuan
        // the pay step takes the amounts' place, with the amount and a confirm word
        android.widget.TextView confirm = reward.findViewById(R.id.tv_confirm_pay);
        // The pay step is up and laid out, with a width, and the amount chooser is hidden.
        waitFor(() -> confirm.isShown() && confirm.getWidth() > 0 && !reward.findViewById(R.id.ll_choose_money).isShown());
        assertEquals("5", ((android.widget.TextView) reward.findViewById(R.id.tv_reward)).getText().toString());
        assertEquals("确认支付", confirm.getText().toString());
        com.zalnelia.app.Taps.tap(reward.findViewById(R.id.tv_forget)); // 忘记密码？ opens the pay password's page
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The password page is opened with its URL in the "wapurl" extra: the server URL +
        // "/paypassword.html".
        assertEquals(server.url() + "/paypassword.html", shadowOf(activity).getNextStartedActivity().getStringExtra("wapurl"));
        android.widget.EditText password = reward.findViewById(R.id.et_pay_password);

        // A wrong password first; the server's refusal comes back as the toast checked below.
        password.setText("abc999");
        reward.findViewById(R.id.tv_confirm_pay).performClick();
        waitFor(() -> "交易密码不正确,请您核对后重新输入或者点击设置/找回密码进行重置".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        password.setText("abc123");
        reward.findViewById(R.id.tv_confirm_pay).performClick();
        // The dialog closes and the room gets a giftResponse for the paid reward.
        waitFor(() -> !reward.isShowing() && roomHas("giftResponse"));
        // Asks the server for 7001's account with a signed GetUserAccount call.
        java.util.Map<String, String> balance = new java.util.HashMap<>();
        balance.put("messagename", "GetUserAccount");
        balance.put("passportid", "7001");
        String query = com.zalnelia.standin.RequestSignature.signedText(balance);
        String left = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().body().string();
        // 20 minus the 5 paid leaves 15 in the message field; the body itself is the failure
        // message.
        assertTrue(left, left.contains("\"message\":\"15\""));
    }

    /**
     * A reward whose password check is still out when the dialog is closed can be paid on the next
     * confirm.
     */
    @Test
    public void rewardClosedWhileItsPasswordWasCheckedIsPaidOnItsNextConfirm() throws Exception {
        com.zalnelia.standin.ViewerServer accounts = server.handler(com.zalnelia.standin.ViewerServer.class);
        accounts.setBalance("7001", 20);
        accounts.setPayPassword("7001", "abc123");
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.app.Dialog reward = fiveYuanWithPassword(activity, "abc123");
        // The account store's monitor is held across both taps; any server code that locks the
        // same object waits until this block ends, so the check is still outstanding when the
        // dialog closes.
        synchronized (accounts) { // a slow server: the check is still out when the viewer closes the dialog
            com.zalnelia.app.Taps.tap(reward.findViewById(R.id.tv_confirm_pay));
            com.zalnelia.app.Taps.tap(reward.findViewById(R.id.iv_close_2));
        }
        // The close tap hid the first dialog before the check came back.
        assertTrue(!reward.isShowing());
        // A second dialog is opened through the same steps, and its confirm is tapped.
        com.zalnelia.app.Taps.tap(fiveYuanWithPassword(activity, "abc123").findViewById(R.id.tv_confirm_pay));
        // reward is still the first dialog; the wait is for the room's giftResponse from the
        // second one's payment.
        waitFor(() -> !reward.isShowing() && roomHas("giftResponse"));
    }

    /** Taps 打赏, then 5 yuan once the balance is in, and types the pay password; returns the dialog. */
    private android.app.Dialog fiveYuanWithPassword(LiveDetailPlayerActivity activity, String password) throws Exception {
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.vp_live).findViewById(R.id.btn_reward));
        android.app.Dialog reward = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView amounts = reward.findViewById(R.id.rv_money);
        waitFor(() -> amounts.findViewHolderForAdapterPosition(2) != null
                && !((android.widget.TextView) reward.findViewById(R.id.tv_money)).getText().toString().isEmpty());
        com.zalnelia.app.Taps.tap(amounts.findViewHolderForAdapterPosition(2).itemView);
        ((android.widget.EditText) reward.findViewById(R.id.et_pay_password)).setText(password);
        return reward;
    }

    /**
     * Two like taps send two likes, and the counter shows the room's count, 2.
     */
    @Test
    public void likeCounterShowsTheRoomsLikes() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.view.View like = activity.findViewById(R.id.vp_live).findViewById(R.id.btn_praise);
        android.widget.TextView counter = activity.findViewById(R.id.vp_live).findViewById(R.id.tv_likesCount);
        com.zalnelia.app.Taps.tap(like);
        com.zalnelia.app.Taps.tap(like); // a second apart: two sends of one like each
        // One second of looper time lets the taps' sends go out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the clock stands still from here, so no heartbeat's count comes in between
        for (int i = 0; i < 400 && !(room().likes == 2 && "2".contentEquals(counter.getText())); i++) {
            // idle runs only tasks already due and does not move the clock, so nothing timed runs
            // during this loop, for up to 400 rounds of 50 ms real sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, room().likes);
        assertEquals("2", counter.getText().toString());
        // The counter is visible, not only set.
        assertTrue(counter.isShown());
    }

    /**
     * A reward recorded on the server shows as the rank's one row once the reward rank opens.
     */
    @Test
    public void rewardRankListsTheRewardsOnTap() throws Exception {
        // Viewer 7002 has rewarded 5 on this live, so the rank has one row before the screen
        // opens.
        server.handler(com.zalnelia.standin.ViewerServer.class).addReward(zhiboid, "7002", 5);
        LiveDetailPlayerActivity activity = openPastTheHint();
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.vp_live).findViewById(R.id.ll_dashang)); // 打赏榜, under the anchor's name
        android.app.Dialog rank = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView rows = rank.findViewById(R.id.rv);
        // One row, and the progress view has gone.
        waitFor(() -> rows.getChildCount() == 1 && !rank.findViewById(R.id.view_progress).isShown()); // the loading gives way to the list
        android.widget.TextView amount = rows.getChildAt(0).findViewById(R.id.tv_money);
        assertEquals("5元", amount.getText().toString());
        // getGlobalVisibleRect returns true only if some part of the amount is visible on screen.
        assertTrue(amount.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /**
     * A live id the server does not know, 424242, leaves the screen offering tv_reload.
     */
    @Test
    public void missingLiveOffersReload() throws Exception {
        LiveDetailPlayerActivity activity = open("424242");
        android.view.View reload = activity.verticalVideoView.stateView.findViewById(R.id.tv_reload);
        waitFor(() -> reload.getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * After the live's details failed and then load on 重新加载, the room's one line of history shows
     * once, not twice.
     */
    @Test
    public void reloadAfterTheLiveFailedToLoadShowsTheRoomsChatOnce() throws Exception {
        open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);
        ChatManager2.getInstance().sendChat("先说的");
        waitFor(() -> { synchronized (server.handler(LiveRoomChatServer.class)) { return room().history.toString().contains("先说的"); } });
        controller.pause().stop().destroy();
        // The viewer has left the room after the first screen was destroyed, so the join after the
        // reload is a new one.
        waitFor(() -> !room().members.containsKey("7001"));
        // 1 is the number of history lines expected before the reload: the one line said above.
        android.view.View reload = openWithTheLiveRefused(1);
        com.zalnelia.app.Taps.tap(reload); // 重新加载
        waitFor(() -> room().members.containsKey("7001")); // the live came and its chat joined
        // Still 1 after the reload and rejoin.
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.lv_chat)).getAdapter().getCount());
    }

    /**
     * Lines said before the viewer came, and lines said while the screen waited to reload, all
     * show once and in order.
     */
    @Test
    public void reloadAfterOthersSpokeShowsTheLinesSaidMeanwhileOnce() throws Exception {
        // Three lines before the viewer opens the screen; openWithTheLiveRefused waits until the
        // list shows those 3.
        anchorSays("一", "二", "三");
        android.view.View reload = openWithTheLiveRefused(3);
        // Two more lines while the screen is in its failed state.
        anchorSays("四", "五");
        com.zalnelia.app.Taps.tap(reload); // 重新加载
        waitFor(() -> room().members.containsKey("7001"));
        ListView chat = controller.get().findViewById(R.id.lv_chat);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            lines.append(((com.live.viewer.model.ChatMessage2) chat.getAdapter().getItem(i)).getChatMsg());
        }
        // The five lines joined in list order must read exactly 一二三四五: none missing, none
        // repeated.
        assertEquals("一二三四五", lines.toString());
    }

    /** Opens the live with its details refused (back in the room: its chat comes, the live does not); returns 重新加载 once the chat shows lines. */
    private android.view.View openWithTheLiveRefused(int lines) throws Exception {
        server.failing.add("GetLiveInfoDetail");
        LiveDetailPlayerActivity activity = open(zhiboid);
        ListView chat = activity.findViewById(R.id.lv_chat);
        android.view.View reload = activity.verticalVideoView.stateView.findViewById(R.id.tv_reload);
        waitFor(() -> reload.isShown() && chat.getAdapter() != null && chat.getAdapter().getCount() == lines);
        // Cleared before returning, so the tap on 重新加载 gets the live's details.
        server.failing.clear();
        return reload;
    }

    /** The anchor says the lines in the live's room. */
    private void anchorSays(String... lines) throws Exception {
        java.util.function.Consumer<String> anchor = anchorChat();
        for (String line : lines) anchor.accept("\"type\":\"publicChat\",\"content\":[{\"text\":\"" + line + "\"}]");
        waitFor(() -> { synchronized (server.handler(LiveRoomChatServer.class)) { return room().history.toString().contains(lines[lines.length - 1]); } });
    }

    /**
     * A ban from the anchor changes the chat bar's text, and the text stays after the screen
     * pauses and resumes.
     */
    @Test
    public void onlyABannedViewerIsToldSo() throws Exception {
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);
        // A pause and resume before the ban, so the text checked next is the one the screen has
        // after resuming.
        controller.pause().resume();
        android.widget.TextView chat = activity.findViewById(R.id.vp_live).findViewById(R.id.tv_chat);
        assertEquals("说点什么…", chat.getText().toString());
        okhttp3.WebSocket anchor = anchorSends("disableSendMsg");
        waitFor(() -> "您已被禁言～".contentEquals(chat.getText()));
        // 1000 is the WebSocket normal-closure code.
        anchor.close(1000, null);
        // The banned text survives a second pause and resume after the anchor's socket has closed.
        controller.pause().resume();
        assertEquals("您已被禁言～", chat.getText().toString());
    }

    /** The anchor's chat command about viewer 7001, sent in the live's room; returns the anchor's socket. */
    private okhttp3.WebSocket anchorSends(String type) throws Exception {
        java.util.concurrent.LinkedBlockingQueue<String> anchorInbox = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.WebSocket anchor = new OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(server.wsUrl() + "/ws").build(),
                new okhttp3.WebSocketListener() {
                    @Override
                    public void onMessage(okhttp3.WebSocket webSocket, String text) {
                        anchorInbox.add(text);
                    }
                });
        anchor.send("{\"userId\":\"9002\",\"userType\":\"2\",\"data\":{\"type\":\"login\",\"liveId\":\"" + zhiboid + "\"}}");
        String token = null;
        while (token == null) {
            JsonObject reply = com.google.gson.JsonParser.parseString(anchorInbox.take()).getAsJsonObject();
            if ("loginResponse".equals(reply.getAsJsonObject("data").get("type").getAsString())) {
                token = reply.getAsJsonObject("data").get("token").getAsString();
            }
        }
        // The command goes with the token from the login and a content list naming viewer 7001 by
        // id and nickname.
        anchor.send("{\"userId\":\"9002\",\"data\":{\"type\":\"" + type + "\",\"token\":\"" + token
                + "\",\"content\":[{\"userId\":\"7001\",\"nickName\":\"看客\"}]}}");
        return anchor;
    }

    /**
     * A kicked viewer sees a dialog at once and, on coming back, is refused with the kicked
     * message.
     */
    @Test
    public void anchorKicksViewerOut() throws Exception {
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        okhttp3.WebSocket anchor = anchorSends("kickOut");
        // Waits for a dialog that is showing; the text of this first dialog is not checked.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        anchor.close(1000, null);
        // coming back, the ban list (from the room's history) refuses the viewer
        controller.pause().stop().destroy();
        controller = null;
        // Clears the shadow's dialogs so that the wait below cannot match the dialog from the
        // first visit.
        org.robolectric.shadows.ShadowDialog.reset();
        open(zhiboid);
        // AnchorLoginTest.words collects the text of a view tree; the check looks for the kicked
        // message in the new dialog.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && com.pelmetro.livevideo.activity.AnchorLoginTest.words(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("抱歉，您已被踢出，无法观看直播!"));
    }

    /**
     * Opens the replay in portrait, screentype "1".
     */
    private void openReplay() throws Exception {
        openReplay("1");
    }

    /** The anchor ends the live, and its replay opens as the lists open one (PageRouter): videoid is the live's stream id. */
    private void openReplay(String screenType) throws Exception {
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "isliveend", "1");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                server.url() + "/files/vod" + zhiboid + ".mp4"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 100));
        // vodPlaying is static; clearing it before opening means a later wait for true sees this
        // replay start.
        LiveDetailPlayerActivity.vodPlaying = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailPlayerActivity.class).putExtra("zhiboid", zhiboid)
                .putExtra("videoid", server.handler(AnchorServer.class).live(zhiboid).get("streamid")).putExtra("screentype", screenType).putExtra("type", "1");
        controller = Robolectric.buildActivity(LiveDetailPlayerActivity.class, intent).setup();
        // Sent after setup, as open does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Taps 推荐 and returns its list once that many rows are laid out under its header. */
    private static ListView recommendRows(LiveDetailPlayerActivity activity, int count) throws Exception {
        activity.findViewById(R.id.btn_tuijian).performClick();
        ListView rows = com.live.viewer.utils.AppUtils.popupWindow.getContentView().findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + count
                && rows.getChildCount() >= rows.getHeaderViewsCount() + count);
        return rows;
    }

    /** The anchor's txylive call, signed as its app signs them. */
    private String txylive(String... kv) throws Exception {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        String query = com.zalnelia.standin.RequestSignature.signedText(m);
        return new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/txylive.jsp?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().body().string();
    }

    /**
     * Each of two house rows opens its page while the live goes on in a floating window.
     */
    @Test
    public void houseRowsOpenTheirPagesWhileTheLivePlaysOn() throws Exception {
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"houseName\":\"阳光花园\",\"type\":\"新房楼盘\",\"mUrl\":\"http://127.0.0.1/xf1\"},"
                        + "{\"houseName\":\"两居室\",\"type\":\"二手房房源\",\"mUrl\":\"http://127.0.0.1/esf2\"}]");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // playerStarted is static and is cleared so that the wait sees this screen's player start.
        LiveDetailPlayerActivity.playerStarted = false;
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> LiveDetailPlayerActivity.playerStarted && room() != null && room().members.containsKey("7001"));
        for (int row = 0; row < 2; row++) {
            // The window is opened again in each round, since tapping a row leaves it.
            ListView houses = recommendRows(activity, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Round 0 taps the 新房楼盘 row and round 1 the 二手房房源 row; their URLs are checked in that
            // order.
            com.zalnelia.app.Taps.tap(houses.getChildAt(houses.getHeaderViewsCount() + row));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list clicks once its press has shown
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(row == 0 ? "http://127.0.0.1/xf1" : "http://127.0.0.1/esf2", page.getStringExtra("wapurl"));
            controller.pause(); // the page covers the live, which plays on in the floating window
            // The player is still playing and LiveWindowManager has a floating window view.
            assertTrue(activity.player.isPlaying() && com.live.viewer.widget.LiveWindowManager.getInstance().windowView != null);
            // Resumed before the next round, so each round starts from the full screen.
            controller.resume();
        }
    }

    /**
     * With overlays not allowed, a row first sends the viewer to the overlay settings, and the
     * row's page opens once they come back.
     */
    @Test
    public void houseRowTappedBeforeTheOverlayIsAllowedOpensOnReturn() throws Exception {
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"houseName\":\"阳光花园\",\"type\":\"新房楼盘\",\"mUrl\":\"http://127.0.0.1/xf1\"}]");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        LiveDetailPlayerActivity.playerStarted = false;
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> LiveDetailPlayerActivity.playerStarted && room() != null && room().members.containsKey("7001"));
        ListView houses = recommendRows(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        com.zalnelia.app.Taps.tap(houses.getChildAt(houses.getHeaderViewsCount()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The first started activity is the system's overlay permission screen.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // allowed there, then back
        // The result code is RESULT_CANCELED; the screen still opens the page, because overlays
        // are now allowed.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("http://127.0.0.1/xf1", shadowOf(activity).getNextStartedActivity().getStringExtra("wapurl"));
        controller.pause().resume(); // back from the page, the live leaves its floating window (a window left open breaks the next test)
    }

    /**
     * The recommendation card in the centre of the live opens its page, and the live moves to the
     * floating window.
     */
    @Test
    public void centreCardOpensItsPageWhileTheLivePlaysOn() throws Exception {
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"subject\":\"阳光花园\",\"type\":\"新房楼盘\",\"price\":\"12000元/平\",\"mUrl\":\"http://127.0.0.1/xf1\"}]");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        LiveDetailPlayerActivity.playerStarted = false;
        LiveDetailPlayerActivity activity = open(zhiboid);
        // liveRecommendView is the card; the hint covers it until it is tapped.
        android.view.View card = activity.findViewById(R.id.liveRecommendView), hint = activity.findViewById(R.id.rl_liveslideremind);
        // Waits for the player, the card and the hint together.
        waitFor(() -> LiveDetailPlayerActivity.playerStarted && card.isShown() && hint.isShown());
        com.zalnelia.app.Taps.tap(hint); // a first visit's swipe hint covers the live until tapped away
        com.zalnelia.app.Taps.tap(card);
        assertEquals("http://127.0.0.1/xf1", shadowOf(activity).getNextStartedActivity().getStringExtra("wapurl"));
        controller.pause(); // the page covers the live, which plays on in the floating window
        assertTrue(activity.player.isPlaying() && com.live.viewer.widget.LiveWindowManager.getInstance().windowView != null);
    }

    /**
     * A replay whose video was deleted says so in a toast and finishes.
     */
    @Test
    public void deletedReplaySaysSoAndCloses() throws Exception {
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "isliveend", "1");
        String videoid = server.handler(AnchorServer.class).live(zhiboid).get("streamid");
        // DeleteVodInfo removes the replay of the ended live by its streamid.
        txylive("messagename", "DeleteVodInfo", "videoid", videoid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailPlayerActivity.class).putExtra("zhiboid", zhiboid)
                .putExtra("videoid", videoid).putExtra("screentype", "1").putExtra("type", "1");
        controller = Robolectric.buildActivity(LiveDetailPlayerActivity.class, intent).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // isFinishing turns true once the screen calls finish.
        waitFor(() -> controller.get().isFinishing());
        // The toast is a custom view; its text is read from tv_toast.
        android.widget.TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("该视频已删除或下架!", toast.getText().toString());
    }

    /**
     * An ended live's end view names the anchor, and its follow label turns to 已关注 after a tap.
     */
    @Test
    public void endedLiveShowsItsAnchorToFollow() throws Exception {
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "isliveend", "1");
        // The live ended before the screen opened, so the screen shows liveendview rather than
        // playing.
        android.view.View end = open(zhiboid).findViewById(R.id.liveendview);
        android.widget.TextView follow = end.findViewById(R.id.tv_liveendattention);
        // the label reads 关注 from its layout on; it drops taps until the anchor's follow state is answered
        waitFor(() -> end.isShown() && "主播二".contentEquals(((android.widget.TextView) end.findViewById(R.id.tv_liveusername)).getText())
                && !org.robolectric.util.ReflectionHelpers.<Boolean>getField(end, "isRequesting") && "关注".contentEquals(follow.getText()));
        // Tapped only after isRequesting is false, as the comment above it says taps are dropped
        // before then.
        com.zalnelia.app.Taps.tap(follow);
        waitFor(() -> "已关注".contentEquals(follow.getText()));
    }

    /** Logs the viewer out, so that a guest watches, and returns the viewer's account. */
    private static UserInfo asAGuest() {
        UserInfo viewer = BaseApplication.getInstance().getLoginUser();
        RuntimeEnvironment.getApplication().getSharedPreferences("login_user_info", 0).edit().clear().commit();
        BaseApplication.loginUser = null;
        return viewer;
    }

    /** The guest logs in as the viewer, whose account follows the anchor already, and the login's result comes back. */
    private void logInFollowingTheAnchor(LiveDetailPlayerActivity activity, Intent login, UserInfo viewer) throws Exception {
        java.util.Map<String, String> add = new java.util.HashMap<>(java.util.Map.of("messagename", "shakingRoom_followAdd",
                "source", "7001", "destination", server.handler(AnchorServer.class).live(zhiboid).get("hostuserid")));
        String query = com.zalnelia.standin.RequestSignature.signedText(add);
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/sfservice.jsp?" + query
                + "&wirelesscode=" + com.zalnelia.standin.RequestSignature.sign(query)).build()).execute().close();
        BaseApplication.saveLoginUser(viewer);
        shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
    }

    /**
     * A guest who taps follow is sent to log in; once logged in, the label shows 已关注, since that
     * account already follows the anchor.
     */
    @Test
    public void guestLoggingInFromFollowSeesTheAnchorAlreadyFollowed() throws Exception {
        UserInfo viewer = asAGuest();
        LiveDetailPlayerActivity activity = open(zhiboid);
        android.view.View hint = activity.findViewById(R.id.rl_liveslideremind);
        waitFor(hint::isShown);
        com.zalnelia.app.Taps.tap(hint);
        android.widget.TextView follow = activity.findViewById(R.id.vp_live).findViewById(R.id.tv_liveattention);
        // As a guest the follow tap starts a login for a result instead of following.
        com.zalnelia.app.Taps.tap(follow);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        logInFollowingTheAnchor(activity, login.intent, viewer);
        // The label changes only after the login result has come back.
        waitFor(() -> "已关注".contentEquals(follow.getText()));
    }

    /**
     * A guest who taps share is sent to log in; after the login the share sheet opens and no other
     * page starts.
     */
    @Test
    public void guestLoggingInFromShareGetsTheShareSheetAsTheUser() throws Exception {
        UserInfo viewer = asAGuest();
        LiveDetailPlayerActivity activity = open(zhiboid);
        android.view.View hint = activity.findViewById(R.id.rl_liveslideremind);
        waitFor(() -> hint.isShown() && LiveConstants.chatRoomCover != null);
        com.zalnelia.app.Taps.tap(hint);
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.vp_live).findViewById(R.id.btn_share));
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The login intent is also the next started activity; taking it here empties that queue
        // for the check at the end.
        assertEquals(login.intent, shadowOf(activity).getNextStartedActivity());
        logInFollowingTheAnchor(activity, login.intent, viewer);
        android.widget.TextView follow = activity.findViewById(R.id.vp_live).findViewById(R.id.tv_liveattention);
        // Waits for both the follow label and the viewer's join, since the login makes the screen
        // act as 7001.
        waitFor(() -> "已关注".contentEquals(follow.getText()) && room().members.containsKey("7001"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // the share sheet
        // Null: after login the screen started no activity besides the login.
        org.junit.Assert.assertNull(shadowOf(activity).getNextStartedActivity()); // no other page
        // Dismissed here so that the share dialog does not remain after this test.
        com.pelmetro.share.ShareDialogManager.getInstance().dismissDialog();
    }

    /**
     * A viewer whose anchor ends the live and stops pushing sees the end view.
     */
    @Test
    public void anchorEndingTheLiveShowsTheWatchingViewerItsEnd() throws Exception {
        com.tencent.rtmp.TXLivePusher pusher = new com.tencent.rtmp.TXLivePusher(RuntimeEnvironment.getApplication());
        // The pusher pushes to the live's pushurl from the server, so the viewer's player has a
        // stream to play.
        pusher.startPusher(server.handler(AnchorServer.class).live(zhiboid).get("pushurl")); // the anchor's app pushes
        LiveDetailPlayerActivity activity = open(zhiboid);
        android.view.View end = activity.findViewById(R.id.liveendview);
        // The player must be playing before the live ends, so the end view follows a live that was
        // seen.
        waitFor(() -> activity.player.isPlaying());
        txylive("messagename", "ModifyLiveInfo", "zhiboid", zhiboid, "isliveend", "1"); // the anchor ends it, and stops pushing
        pusher.stopPusher();
        waitFor(end::isShown);
    }

    @Test
    public void liveThatBrokeJustBeforeTheViewerLeftPlaysAgainOnReturn() throws Exception {
        // The stream drops while the viewer watches, the viewer leaves before the retry, and the
        // player plays again once the viewer returns and the anchor is back.
        com.tencent.rtmp.TXLivePusher pusher = new com.tencent.rtmp.TXLivePusher(RuntimeEnvironment.getApplication());
        String push = server.handler(AnchorServer.class).live(zhiboid).get("pushurl");
        pusher.startPusher(push);
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> activity.player.isPlaying());
        pusher.stopPusher(); // the anchor's network drops a moment: the player warns it reconnects
        // The player stops after the push stops.
        waitFor(() -> !activity.player.isPlaying());
        // Half a second of looper time before the viewer leaves.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        controller.pause().stop(); // the viewer goes to the home screen before the page tries again
        pusher.startPusher(push); // the anchor is back
        // restart then resume brings the stopped activity back to the front.
        controller.restart().resume();
        // Up to 200 rounds of 100 ms looper time and 50 ms real sleep, stopping once the player
        // plays.
        for (int i = 0; i < 200 && !activity.player.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(activity.player.isPlaying());
        // Stops the pusher so that it does not keep pushing after the test.
        pusher.stopPusher();
    }

    /**
     * A screen closed while the room's last lines are still loading shows no toast saying that the
     * video was deleted.
     */
    @Test
    public void liveLeftWhileItsChatLoadedSaysNothingOfItBeingDeleted() throws Exception {
        org.robolectric.util.ReflectionHelpers.setField(BaseApplication.toastMgr.builder, "oldMsg", null); // the toast enum outlives each test's app
        // asked is counted down when the server gets the request for the room's last lines; answer
        // holds that request until the test releases it.
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1), answer = new java.util.concurrent.CountDownLatch(1);
        ((java.util.List<StandInServer.Handler>) org.robolectric.util.ReflectionHelpers.getField(server, "handlers")).add(0, r -> {
            if ("GetLiveChatList".equals(r.param("messagename")) && "1".equals(r.param("isbypage"))) { // the room's last lines, slow to come
                // Blocks the server's thread for this request for up to 30 s, or until answer is
                // counted down.
                asked.countDown();
                answer.await(30, java.util.concurrent.TimeUnit.SECONDS);
            }
            // Returns null after the wait; the handler is put first in the list, so it sees each
            // request before the others.
            return null;
        });
        LiveDetailPlayerActivity activity = open(zhiboid);
        // The wait ends when the server has the request and is holding it.
        waitFor(() -> asked.getCount() == 0);
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.iv_closed)); // the viewer closes the live before they come
        // The close button made the activity finish.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        // Lets the held request go on once the screen is gone.
        answer.countDown();
        for (int i = 0; i < 60; i++) { // the lines come, and whatever the page asks next
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // showedCustomToast checks whether a toast with that text in tv_toast was shown.
        assertTrue(!org.robolectric.shadows.ShadowToast.showedCustomToast("该视频已删除或下架!", R.id.tv_toast));
    }

    /**
     * A lottery result naming viewer 7001 in its winList shows the winning layout with the prize
     * title.
     */
    @Test
    public void winnerOfTheAnchorsLotterySeesThePrize() throws Exception {
        open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        // giftName holds a JSON object as a string: winTitle, winUser and a winList with userid
        // 7001, escaped twice.
        anchorChat().accept("\"type\":\"gift\",\"content\":[{\"giftMode\":\"2\",\"type\":\"live_gift_winning\",\"giftName\":"
                + "\"{\\\"winTitle\\\":\\\"一等奖\\\",\\\"winUser\\\":\\\"看客\\\",\\\"winList\\\":[{\\\"userid\\\":\\\"7001\\\"}]}\"}]");
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.live.viewer.widget.LotteryDialog);
        android.app.Dialog lottery = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // rl_get_winning_layout is the layout the winner sees.
        waitFor(() -> lottery.findViewById(R.id.rl_get_winning_layout).isShown());
        assertEquals("一等奖", ((android.widget.TextView) lottery.findViewById(R.id.tv_description_winng)).getText().toString());
    }

    /**
     * The anchor's auction picture can be closed, and when sent again its picture opens the
     * auction page and closes the window.
     */
    @Test
    public void anchorsAuctionPictureClosesOrOpensItsPage() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        java.util.function.Consumer<String> anchor = anchorChat();
        // One message, sent twice: a live_gift_auction gift with a picture URL and a page URL.
        String auction = "\"type\":\"gift\",\"content\":[{\"giftMode\":\"2\",\"type\":\"live_gift_auction\","
                + "\"giftPictureUrl\":\"http://127.0.0.1/a.png\",\"giftUrl\":\"http://127.0.0.1/auction\"}]";
        anchor.accept(auction);
        // The window is the latest popup and a HostGiftPopupWindow.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof com.live.viewer.widget.HostGiftPopupWindow);
        android.widget.PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.zalnelia.app.Taps.tap(shown.getContentView().findViewById(R.id.iv_portraitclose));
        assertTrue(!shown.isShowing());
        anchor.accept(auction); // shown again, its picture opens the auction's page
        // A popup other than the first one, so the second message showed a new window.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != shown);
        android.widget.PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.zalnelia.app.Taps.tap(again.getContentView().findViewById(R.id.iv_hostgiftbg));
        // The picture opens the auction's giftUrl in the "wapurl" extra.
        assertEquals("http://127.0.0.1/auction", shadowOf(activity).getNextStartedActivity().getStringExtra("wapurl"));
        assertTrue(!again.isShowing());
    }

    /**
     * A coupon recommendation's row claims the coupon at once, and the claim dialog shows its
     * value.
     */
    @Test
    public void couponRowClaimsItsCoupon() throws Exception {
        // addCoupon returns the coupon's id, which the recommendation carries as houseId.
        String coupon = server.handler(com.zalnelia.standin.ViewerServer.class).addCoupon("100", 1);
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"houseName\":\"满1000减100\",\"type\":\"优惠券\",\"houseId\":\"" + coupon + "\"}]");
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        activity.findViewById(R.id.btn_tuijian).performClick();
        // Coupons are in listviewyhq, a list separate from listview.
        ListView coupons = com.live.viewer.utils.AppUtils.popupWindow.getContentView().findViewById(R.id.listviewyhq);
        // One coupon in the adapter and at least one child laid out, so getChildAt(0) exists.
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1 && coupons.getChildCount() > 0);
        com.zalnelia.app.Taps.tap(coupons.getChildAt(0)); // the coupons sit above the rows, in the list's header
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The first shown RedEnvelopeDialog among the shadow's shown dialogs; get throws
        // NoSuchElementException if there is none.
        android.app.Dialog claim = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.live.viewer.widget.RedEnvelopeDialog).findFirst().get(); // it claims at once
        // The claim dialog's tv_coupon reads 100, the value the coupon was made with.
        waitFor(() -> "100".contentEquals(((android.widget.TextView) claim.findViewById(R.id.tv_coupon)).getText()));
    }

    /**
     * A QR code recommendation's row opens LiveQRCodeActivity with the code's picture URL.
     */
    @Test
    public void qrCodeRowOpensTheCode() throws Exception {
        txylive("messagename", "batchCreateRecommendInfo", "zhiboid", zhiboid, "recommendJson",
                "[{\"type\":\"二维码\",\"description\":\"扫码进群\",\"coverImgUrl\":\"http://127.0.0.1/qr.png\"}]");
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        ListView rows = recommendRows(activity, 1);
        com.zalnelia.app.Taps.tap(rows.getChildAt(rows.getHeaderViewsCount()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The started activity is LiveQRCodeActivity, given coverImgUrl.
        Intent code = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveQRCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("http://127.0.0.1/qr.png", code.getStringExtra("coverImgUrl"));
    }

    /**
     * A leftward drag on the pager brings up the anchor's page, which says that it has no posts.
     */
    @Test
    public void swipingToTheAnchorPageShowsItHasNoPosts() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.view.View pager = activity.findViewById(R.id.vp_live);
        // The drag's down time is the current uptime; each event is stamped t + i × 20 ms, so the
        // drag lasts 200 ms.
        long t = android.os.SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        for (int i = 0; i <= 10; i++) { // a finger drags the live leftwards across the pager
            // Round 0 is ACTION_DOWN, round 10 is ACTION_UP, and rounds 1 to 9 are ACTION_MOVE:
            // eleven events in all.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // x runs from 0.9 of the width down by 0.08 each step: i = 0 gives 0.9w, i = 5 gives
            // 0.5w, i = 10 gives 0.1w; y stays at half the height.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action, w * (0.9f - 0.08f * i), y, 0);
            // Sent to the root view, so the pager and its parents see the events as they would see
            // a finger.
            pager.getRootView().dispatchTouchEvent(e);
            // MotionEvent.obtain takes one from a pool, and recycle returns it.
            e.recycle();
        }
        // ld_right_view is the anchor's page; ll_no_data is its empty state.
        android.view.ViewGroup noData = activity.findViewById(R.id.ld_right_view).findViewById(R.id.ll_no_data);
        // Shown and at least partly visible on screen.
        waitFor(() -> noData.isShown() && noData.getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals("暂无图文", ((android.widget.TextView) noData.getChildAt(0)).getText().toString());
    }

    /** Opens the chat input's emoji panel and loads a package of one face, 微笑; its picture is served only if asked. */
    private android.app.Dialog openEmojiPanelWithASmile(LiveDetailPlayerActivity activity, boolean pictureServed) throws Exception {
        android.app.Dialog chat = openChatInput(activity);
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.btn_emoji));
        if (pictureServed) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            server.handler(com.zalnelia.standin.FileStore.class).put("smile.png", png.toByteArray());
        }
        // The face's URL points at smile.png whether or not the file was stored.
        server.handler(AnchorServer.class).faces.add(new java.util.HashMap<>(java.util.Map.of("name", "微笑", "filename", "smile.png", "url", server.url() + "/files/smile.png")));
        com.zalnelia.app.Taps.tap(chat.findViewById(R.id.bt_emojiload));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The shadow only records the start, so the IntentService's work runs here on the test
        // thread.
        Robolectric.buildIntentService(com.live.viewer.utils.HttpDownFaceSevice.class, download).create().handleIntent();
        android.view.ViewGroup grid = chat.findViewById(R.id.grid_emoji);
        waitFor(() -> grid.isShown() && grid.getChildCount() > 0);
        return chat;
    }

    /** Taps the key of the panel's first page and waits until it is taken: the grid's click follows its press. */
    private static void tapEmojiKey(android.app.Dialog chat, int index) {
        com.zalnelia.app.Taps.tap(((android.view.ViewGroup) ((android.view.ViewGroup) chat.findViewById(R.id.grid_emoji)).getChildAt(0)).getChildAt(index));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    // EmojiManager: a face whose picture did not download crashed the screen on its tap.
    @Test
    public void faceWhosePictureDidNotDownloadIsTappedWithoutHarm() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.app.Dialog chat = openEmojiPanelWithASmile(activity, false); // the file store has no smile.png
        android.widget.EditText input = chat.findViewById(R.id.et_msg);
        // The face is child 0 of the first page.
        tapEmojiKey(chat, 0);
        // Nothing was inserted into the input.
        assertEquals("", input.getText().toString());
        assertTrue(chat.isShowing());
    }

    // EmojiManager: the delete key with the cursor just after a face in the middle of the
    // text took only its ")" away.
    @Test
    public void deleteKeyTakesAwayTheWholeFaceBeforeTheCursor() throws Exception {
        LiveDetailPlayerActivity activity = openPastTheHint();
        android.app.Dialog chat = openEmojiPanelWithASmile(activity, true);
        android.widget.EditText input = chat.findViewById(R.id.et_msg);
        tapEmojiKey(chat, 0);
        // The face is inserted as its text form "(#微笑)", 5 characters.
        assertEquals("(#微笑)", input.getText().toString());
        // The text is now 6 characters: the face's 5 and then 好.
        input.append("好");
        // Index 5 puts the cursor between ")" and 好.
        input.setSelection(5); // the cursor put back right after the face
        tapEmojiKey(chat, 20); // the page's delete key
        // All 5 characters before the cursor went at once, leaving only 好.
        assertEquals("好", input.getText().toString());
    }

    // LiveChatView: a chat message of several lines showed its last line on every row.
    @Test
    public void chatMessageOfTwoLinesShowsEachLine() throws Exception {
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);
        // The content list has two text items in one message.
        anchorChat().accept("\"type\":\"publicChat\",\"content\":[{\"text\":\"一楼\"},{\"text\":\"二楼\"}]");
        ListView chatList = activity.findViewById(R.id.lv_chat);
        waitFor(() -> chatList.getAdapter() != null && chatList.getAdapter().getCount() == 2);
        // Each row's chat text ends with a space after the item's text.
        assertEquals("一楼 ", ((com.live.viewer.model.ChatMessage2) chatList.getAdapter().getItem(0)).getChatMsg());
        assertEquals("二楼 ", ((com.live.viewer.model.ChatMessage2) chatList.getAdapter().getItem(1)).getChatMsg());
    }

    // LiveChatView: the viewer's own ban also put an empty row in the chat list.
    @Test
    public void bannedViewersChatListGetsNoEmptyRow() throws Exception {
        LiveDetailPlayerActivity activity = open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001") && LiveConstants.chatRoomCover != null);
        android.widget.TextView chat = activity.findViewById(R.id.vp_live).findViewById(R.id.tv_chat);
        okhttp3.WebSocket anchor = anchorSends("disableSendMsg");
        // The chat bar's text confirms that the ban has been handled before the list is checked.
        waitFor(() -> "您已被禁言～".contentEquals(chat.getText()));
        anchor.close(1000, null);
        ListView chatList = activity.findViewById(R.id.lv_chat);
        // The list holds no rows: nothing was said, and the ban added none.
        assertEquals(0, chatList.getAdapter().getCount());
    }

    // LotteryDialog: a lottery result without winUser used to stop parsing before winList, so the winner saw the losing layout
    @Test
    public void winnerOfALotteryThatNamesNoWinnerStillSeesThePrize() throws Exception {
        open(zhiboid);
        waitFor(() -> room() != null && room().members.containsKey("7001"));
        anchorChat().accept("\"type\":\"gift\",\"content\":[{\"giftMode\":\"2\",\"type\":\"live_gift_winning\",\"giftName\":"
                + "\"{\\\"winTitle\\\":\\\"二等奖\\\",\\\"winList\\\":[{\\\"userid\\\":\\\"7001\\\"}]}\"}]"); // the result names no winUser
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.live.viewer.widget.LotteryDialog);
        android.app.Dialog lottery = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Waits for either layout, so a losing layout ends the wait at once and the assertion
        // below fails instead of the timeout.
        waitFor(() -> lottery.findViewById(R.id.rl_get_winning_layout).isShown() || lottery.findViewById(R.id.rl_close_winning_layout).isShown());
        assertTrue(lottery.findViewById(R.id.rl_get_winning_layout).isShown());
        assertEquals("二等奖", ((android.widget.TextView) lottery.findViewById(R.id.tv_description_winng)).getText().toString());
    }

    // BarrageView: a barrage view without a background (as the replay's layout has it) never drew its lines
    @Test
    public void barrageWithoutABackgroundDrawsItsLines() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A bare FrameLayout as the parent, with no background set.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        com.live.viewer.widget.BarrageView barrage = new com.live.viewer.widget.BarrageView(activity);
        int w = com.zalnelia.app.base.util.DisplayUtil.screenWidth + 300, h = 300; // a line starts at the screen's width
        // The barrage gets exactly w × h.
        parent.addView(barrage, w, h);
        // Measured with EXACTLY specs and laid out at 0, 0, w, h, so the barrage has a size before
        // the line is added.
        parent.measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, w, h);
        // Adds the line 几楼 with "1" as its third argument.
        barrage.addBarrage(activity, "几楼", "1");
        // Draws the parent into a w × h bitmap.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        parent.draw(new android.graphics.Canvas(frame));
        // A new bitmap of the same size is blank, so any pixel the barrage drew makes sameAs
        // false.
        assertTrue(!frame.sameAs(android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    // LiveDetailAnchorRightView: the refresh timer started the anchor page's requests on its own thread
    @Test
    public void anchorPagesTimedReloadStartsOnTheMainThread() throws Exception {
        // A copy-on-write list, since execute may be called from more than one thread while the
        // test reads the list.
        java.util.List<Thread> tickStarts = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Every AsyncTask executed goes through this executor; each is run on
        // AsyncTask.THREAD_POOL_EXECUTOR as before.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The calling thread is recorded only when RefreshTask appears in the stack trace of
            // the execute call, so the list holds the threads that started those tasks.
            if (java.util.Arrays.toString(new Throwable().getStackTrace()).contains("RefreshTask")) tickStarts.add(Thread.currentThread());
            android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.live.viewer.widget.LiveDetailAnchorRightView anchorPage = new com.live.viewer.widget.LiveDetailAnchorRightView(activity);
        com.live.viewer.model.LiveConfig config = new com.live.viewer.model.LiveConfig();
        config.livePushTime = "1"; // the page has no posts, so it reloads them every second
        try {
            // Binds the page to the live with an empty LiveRoom and the config whose push time is
            // 1.
            anchorPage.bindData(zhiboid, "0", new com.live.viewer.model.LiveRoom(), config);
            waitFor(() -> !tickStarts.isEmpty());
            // The first recorded start happened on the main looper's thread.
            assertEquals(Looper.getMainLooper().getThread(), tickStarts.get(0));
        } finally {
            // Cancelled in finally, so the page's timer stops even if the assertion fails.
            anchorPage.cancelTasks();
        }
    }

    // LiveDetailAnchorRightView: a config without a push time crashed the anchor page once its first posts came
    @Test
    public void anchorPageWithoutAPushTimeShowsItsFirstPosts() throws Exception {
        // A MockWebServer answers only this page, with one queued JSON response holding one post.
        okhttp3.mockwebserver.MockWebServer posts = new okhttp3.mockwebserver.MockWebServer(); // a live with one post
        posts.enqueue(StandInServer.json("{\"message\":\"success\",\"dataList\":[{\"id\":\"1\"}]}"));
        posts.start();
        // The app's API base URL points at the MockWebServer for this test; setUp sets it again
        // for the next one.
        ApiUrls.apiBaseUrl = posts.url("/").toString();
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.live.viewer.widget.LiveDetailAnchorRightView anchorPage = new com.live.viewer.widget.LiveDetailAnchorRightView(activity);
        // lv_anchor is the page's post list.
        ListView list = anchorPage.findViewById(R.id.lv_anchor);
        try {
            // The LiveConfig is left as constructed, with no push time set.
            anchorPage.bindData(zhiboid, "0", new com.live.viewer.model.LiveRoom(), new com.live.viewer.model.LiveConfig());
            // One row once headers and footers are left out: the one post in the response.
            waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        } finally {
            // The page's tasks are cancelled and the MockWebServer shut down whether or not the
            // wait succeeded.
            anchorPage.cancelTasks();
            posts.shutdown();
        }
    }
}
