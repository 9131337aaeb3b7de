/*
 * Drives the chat and call libraries end to end under Robolectric against a StandInServer reached
 * over HTTP. Each test starts the server itself; services and activities the app asks Android to
 * start are taken from the shadow application's queues and built by hand with Robolectric
 * controllers, kept in two lists so tearDown can end them. The peer acts through bob, plain
 * servlet commands sent under the peer's IM username, and through pushes on the server's
 * ChatServer handler. waitFor polls conditions while stepping the main looper, so replies arriving
 * from the server's threads get handled between checks.
 */
package com.zalnelia.app.base.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.api.IM;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.kernel.activity.ChatActivity;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.activity.RTCActivity;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.service.RTCService;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A call through the app's own chat login (BaseApplication.openChat with the host's interfaces and
 * commands) against the stand-in server: the peer's call invite arrives as a chat and opens the
 * call screen, answering it reaches the peer as a chat, and hanging up leaves the call in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCallTest {
    /**
     * Started anew by each test and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Controllers built during a test; tearDown destroys these after the screens are wound down
     * and the user is logged out.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> s : screens) s.pause().stop().destroy();
        BaseApplication.getInstance().logout();
        for (ServiceController<?> s : services) s.destroy();
        // RTCStateManager is reached through getInstance, so clearing its current call here keeps
        // it from carrying into the next test.
        RTCStateManager.getInstance().setOutRTC();
        server.stop();
    }

    /** A guest's chat (a live's agent row opens one without a login) closes and brings the app's front screen back. */
    @Test
    public void aGuestsChatTakesTheAppBackToItsFrontScreen() throws Exception {
        server = new StandInServer().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // No login is saved in this test, so the chat opens without a user.
        IM.startSingleChatActivity(app, "l:agent01", false);
        // The started intent is taken from the shadow application and replayed into a built
        // activity; Robolectric does not launch it by itself.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).create();
        assertTrue(chat.get().isFinishing()); // finished in onCreate: Android goes on to onDestroy only
        chat.destroy();
        // The screen started after the chat closes must be GuideActivity.
        assertEquals(com.zalnelia.app.activity.GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void peersCallInviteOpensTheCallScreenAndTheAnswerReachesThePeer() throws Exception {
        server = new StandInServer().start();
        // Both client hosts point at the server, and are set before openChat starts the chat.
        System.setProperty("zalnelia.imHostUrl", server.url());
        System.setProperty("nrtc.server", server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source lasts an hour (3,600,000 ms) and prepares with no delay, so nothing
        // played ends by itself during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.userid = "2001";
        user.username = "calice";
        user.sfut_cookie = "cookie-2001";
        user.nickname = "Alice";
        // openChat logs in as this user; the IM username becomes "l:" plus username, l:calice, as
        // checked below.
        BaseApplication.saveLoginUser(user);
        ZalneLiaApp.getInstance().openChat();
        // started drains the started-service queue, so the pre-chat service is asked for first;
        // only it gets a start command.
        services.add(Robolectric.buildService(ZXPreChat_ChatService.class, started(app, ZXPreChat_ChatService.class)).create().startCommand(0, 1));
        services.add(Robolectric.buildService(ZXChat_ChatService.class, started(app, ZXChat_ChatService.class)).create());
        // Both must hold before an invite can be handled: the chat connected and the call library
        // given its user.
        waitFor(() -> ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED && RTC.getInstance().getUser() != null);
        assertEquals("l:calice", RTC.getInstance().getUser().getImUsername());

        // A chat screen is open: from now on call screens may open.
        IM.startSingleChatActivity(app, "l:cbob", false);
        // setup runs the activity through create, start and resume, so the chat screen is in front
        // when the invite arrives.
        screens.add(Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup());

        // The peer asks the server for a type 1 audio room to alice; data is itself a JSON string
        // carrying the roomid the invite must name.
        JSONObject room = new JSONObject(bob("getAudioRoomInfo", "type", "1", "form", "l:cbob", "sendto", "l:calice").getString("data"));
        RTCMessage invite = new RTCMessage();
        invite.invitor = "l:cbob";
        invite.roomid = room.getString("roomid");
        // The chat pushed to alice: command and chatinstruction both acinvite, message the invite
        // serialized with Gson.
        Map<String, String> chat = new HashMap<>();
        chat.put("form", "l:cbob");
        chat.put("command", "acinvite");
        chat.put("chatinstruction", "acinvite");
        chat.put("messagekey", "k-invite");
        chat.put("message", new Gson().toJson(invite));
        server.handler(ChatServer.class).push("l:calice", chat);

        // Polls started activities until one targets RTCActivity; intents for other screens are
        // taken off the queue and dropped.
        Intent call = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next == null || next.getComponent() == null || !RTCActivity.class.getName().equals(next.getComponent().getClassName()) ? null : next;
        });
        // The call service RTC started is built and given one start command before the screen is
        // set up.
        services.add(Robolectric.buildService(RTCService.class, started(app, RTCService.class)).create().startCommand(0, 1));
        ActivityController<RTCActivity> screen = Robolectric.buildActivity(RTCActivity.class, call).setup();
        screens.add(screen);
        // Incoming state with the answer row shown: the call is ringing, not yet answered.
        assertEquals(RtcEntity.STATE_CALLIN, RTCStateManager.getInstance().getCurRTC().currentState);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ll_answer).getVisibility());

        screen.get().findViewById(R.id.tv_answer).performClick();
        // The answer is read back from the peer's offline queue: cursor 0 returns the stored
        // messages, each a JSON string, and the first with command acanswer is kept.
        JSONObject answer = waitFor(() -> {
            JSONArray messages = bob("getChatOffline", "cursor", "0").getJSONObject("data").getJSONArray("message");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = new JSONObject(messages.getString(i));
                if ("acanswer".equals(m.optString("command"))) return m;
            }
            return null;
        });
        assertEquals("l:calice", answer.getString("form"));
        // The answer's own message names the same room as the invite.
        assertEquals(invite.roomid, new JSONObject(answer.getString("message")).getString("roomid"));

        // Hanging up leaves the call's duration in the chat, inside its bubble.
        screen.get().findViewById(R.id.tv_hangup).performClick();
        // The record is searched for in the chat screen's window, screens.get(0), not in the call
        // screen's.
        TextView record = waitFor(() -> find(screens.get(0).get().getWindow().getDecorView()));
        View bubble = (View) record.getParent();
        assertEquals(com.zalnelia.app.R.id.ll_chat_rtc, bubble.getId());
        // The bubble must be strictly larger than the text in both directions, so the record sits
        // inside it.
        assertTrue(bubble.getHeight() > record.getHeight() && bubble.getWidth() > record.getWidth());
    }

    /** The shown text of a call record. */
    private static TextView find(View v) {
        // Matches by the record's prefix and a height above zero, so a record not yet laid out is
        // not returned; the search is depth-first and the first match wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("通话时长 ") && v.getHeight() > 0) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Drains the started-service queue up to the first intent for type, so any other service
     * started before it is taken off and lost.
     */
    private static Intent started(Application app, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The peer's HTTP command to the server, as l:cbob. */
    private JSONObject bob(String command, String... params) throws Exception {
        // Params come as name, value pairs; values are URL-encoded, names are not.
        StringBuilder query = new StringBuilder("/AppSdkServelt?clienttype=phone&command=" + command);
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + query).openConnection();
        // The peer is identified to the server only by this header, URL-encoded like the values.
        conn.setRequestProperty("sdkimusername", URLEncoder.encode("l:cbob", "UTF-8"));
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is read before parsing; an error status makes getInputStream throw
            // instead.
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * Each round runs main-looper tasks due in the next 100 ms of the simulated clock, checks the
     * condition, then sleeps 100 ms of real time for server threads; null and Boolean.FALSE mean
     * not yet, any other value is returned.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 600; i++) { // about a minute: under load the server answers late
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in time");
    }
}
