/*
 * Runs the anchor's chat view against the server's WebSocket room at /ws, with a second OkHttp
 * socket joining as viewer v1 to see what the anchor's actions broadcast. setUp fills the static
 * Constants2 values the chat reads (socket URL, live id, user id, nickname, empty token), hosts
 * SFChatView in an activity and gives it a main-looper handler. That handler turns socket events
 * into login, message and heartbeat calls, so the anchor logs in by itself and the room's token
 * lands in Constants2.chatToken. Tests wait for that token, join the viewer, then read the
 * viewer's messages from a blocking queue.
 */
package com.pelmetro.livevideo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.activity.AnchorLoginTest;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.utils.Constants2;
import com.zalnelia.app.R;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The anchor's live-room chat (SFChatView over WebSocketClient2) against the stand-in room, with one viewer. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {
    private StandInServer server;
    private SFChatView chat;
    private WebSocket viewer;
    /**
     * Filled on OkHttp's socket thread and drained by the test thread, hence a thread-safe
     * blocking queue.
     */
    private final LinkedBlockingQueue<String> viewerInbox = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        Constants2.chatSocketUrl = server.wsUrl() + "/ws";
        Constants2.liveId = "stream77";
        Constants2.loginUserId = "9001";
        Constants2.anchorNickName = "主播";
        // Empty until the room answers the anchor's login; the tests wait for it to become
        // non-empty.
        Constants2.chatToken = "";
        LiveManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = "9001";
        user.sfut_cookie = "cookie";
        LiveManager.userInfo = user;
        // A plain activity only hosts the view; no live screen takes part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        chat = new SFChatView(activity);
        activity.setContentView(chat);
        handledAsTheLiveScreensDo(chat);
    }

    /** Gives the chat what the live screens' handlers do: 1004 socket open, 1005 a message, 1006 heartbeat. */
    public static SFChatView handledAsTheLiveScreensDo(SFChatView chat) {
        // Bound to the main looper, so socket events are handled only while awaitMain or
        // Robolectric runs that looper.
        chat.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1004) chat.sendLogin();
                else if (msg.what == 1005) chat.onSocketMessage((LoginResponse2) msg.obj);
                else if (msg.what == 1006) chat.sendHeart();
            }
        });
        return chat;
    }

    @After
    public void tearDown() throws Exception {
        // Closing both sockets (1000 is WebSocket's normal close) and clearing the static isLiving
        // keeps this test's room and flag out of the next test.
        chat.disconnect();
        if (viewer != null) viewer.close(1000, null);
        Constants2.isLiving = false;
        server.stop();
    }

    private void joinAsViewer() {
        viewer = new OkHttpClient().newWebSocket(new Request.Builder().url(server.wsUrl() + "/ws").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                viewerInbox.add(text);
            }
        });
        // Joins the same room as the anchor through liveId stream77, the value set as
        // Constants2.liveId.
        viewer.send("{\"userId\":\"v1\",\"nickName\":\"看房人\",\"userType\":\"1\",\"data\":{\"type\":\"login\",\"liveId\":\"stream77\"}}");
    }

    private String awaitViewer(String type) throws InterruptedException {
        // Each poll waits up to 60 s for the next message; messages of other types are dropped, so
        // later calls cannot see them.
        for (String m; (m = viewerInbox.poll(60, TimeUnit.SECONDS)) != null; ) {
            // Matches the quoted type anywhere in the raw text, e.g. a message containing
            // "loginResponse".
            if (m.contains("\"" + type + "\"")) return m;
        }
        // Reached when a poll times out with no matching message.
        throw new AssertionError("viewer got no " + type);
    }

    @Test
    public void anchorLogsInAndViewersSeeItsSticker() throws Exception {
        // The login is only sent while awaitMain runs the main looper, since the handler answers
        // socket-open with sendLogin.
        AnchorLoginTest.awaitMain(() -> !Constants2.chatToken.isEmpty());
        assertFalse("the room gave the anchor a token", Constants2.chatToken.isEmpty());
        joinAsViewer();
        // Waiting for the viewer's own login answer puts it in the room before the anchor sends
        // anything.
        awaitViewer("loginResponse");

        StickerInfo sticker = new StickerInfo();
        sticker.id = "s1";
        sticker.stickerMode = "top";
        sticker.stickerAction = "insert";
        sticker.stickerPictureUrl = "http://127.0.0.1/files/a.png";
        chat.sendBanner(sticker);
        String got = awaitViewer("stickerResponse");
        // The broadcast carries the picture URL as sent and the anchor's id 9001 from
        // Constants2.loginUserId.
        assertTrue(got, got.contains("http://127.0.0.1/files/a.png") && got.contains("\"userId\":\"9001\""));
    }

    @Test
    public void anchorsMuteReachesTheViewers() throws Exception {
        AnchorLoginTest.awaitMain(() -> !Constants2.chatToken.isEmpty());
        joinAsViewer();
        awaitViewer("loginResponse");
        java.lang.reflect.Field socket = SFChatView.class.getDeclaredField("socketClient"); // the chat's own socket, logged in to the room
        socket.setAccessible(true);
        StickerInfo mute = new StickerInfo();
        mute.userId = "v1";
        mute.micState = "0";
        ((com.pelmetro.livevideo.http.WebSocketClient2) socket.get(chat)).sendEvent(1013, mute);
        String got = awaitViewer("muteResponse");
        assertTrue(got, got.contains("\"userId\":\"v1\"") && got.contains("\"mic_state\":\"0\""));
    }

    @Test
    public void viewersChatShowsInTheAnchorsListAndNeedsTheToken() throws Exception {
        Constants2.isLiving = true; // the push is on air
        AnchorLoginTest.awaitMain(() -> !Constants2.chatToken.isEmpty());
        joinAsViewer();
        // Keeps only the token value from the raw JSON: for …"token":"t42"… the regex leaves t42.
        String token = awaitViewer("loginResponse").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        viewer.send("{\"userId\":\"v1\",\"nickName\":\"看房人\",\"userType\":\"1\",\"data\":{\"type\":\"publicChat\",\"liveId\":\"stream77\",\"token\":\""
                + token + "\",\"content\":[{\"text\":\"这套房还有吗\"}]}}");
        final ListView list = chat.findViewById(R.id.lv_chat);
        // The row appears only after the socket message reaches the handler as 1005 on the main
        // looper.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Reads the newest row by asking the adapter for a fresh view of the last position.
        TextView line = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_row_title);
        assertEquals("看房人: 这套房还有吗 ", line.getText().toString());

        // The same chat with a wrong token is rejected with an errorResponse sent back to the
        // viewer.
        viewer.send("{\"userId\":\"v1\",\"data\":{\"type\":\"publicChat\",\"liveId\":\"stream77\",\"token\":\"bad\",\"content\":[{\"text\":\"x\"}]}}");
        assertTrue(awaitViewer("errorResponse").contains("\"code\":\"10001\""));
    }
}
