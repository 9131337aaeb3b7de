/*
 * Drives one-to-one voice and video calls and multi-party calls of alice against a local HTTP
 * server, playing the remote users from the test. setUp starts the server, registers an
 * RTCInterface whose send methods only record outgoing signalling in sent, and logs alice in.
 * After a call starts, startService and startScreen build the service and activity whose start
 * intents Robolectric captured, and keep their controllers for tearDown. The other side acts
 * through Peer's HTTP requests and through chat(), whose text is handed to RTC.receivedRTCMessage.
 * waitFor polls for up to a minute, each round relaying alice's server-held multi-party chats and
 * idling the main looper, and tearDown clears the singletons between tests.
 */
package com.pelmetro.im.rtc_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.netease.nrtc.sdk.video.SurfaceViewRender;
import com.pelmetro.im.rtc_lib.activity.RTCActivity;
import com.pelmetro.im.rtc_lib.activity.RTCMultiActivity;
import com.pelmetro.im.rtc_lib.activity.RTCVideoActivity;
import com.pelmetro.im.rtc_lib.config.RTCConfig;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RTCUser;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.manager.analyze.RTCAnalyzeMessageTask;
import com.pelmetro.im.rtc_lib.service.RTCService;
import com.zalnelia.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Calls of the logged-in user "alice" through RTC's facade, service and screens, with the NRTC
 * engine stand-in and the stand-in server; the other side is played by the test: it talks to the
 * server as that user and hands its chat signalling to RTC.receivedRTCMessage, as the chat does.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCCallTest {

    /**
     * Started fresh for each test and stopped in tearDown; its URL is both the host URL RTC is
     * given and the base of every Peer request.
     */
    private StandInServer server;
    private Application app;
    /** Signalling RTC sent over the chat: kind (invite, hangup, answer, vinvite, ...), peer, message. */
    private final List<Object[]> sent = new CopyOnWriteArrayList<>();
    /**
     * Cursor into alice's chats held on the server; relayChats moves it forward so each chat
     * reaches RTC at most once. It starts at 0 for each test.
     */
    private long relayed;
    /**
     * Controllers built by startService and startScreen, kept so tearDown can end them; a test
     * that ends one itself removes it from the list first.
     */
    private final List<ServiceController<RTCService>> services = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Raises the okhttp3.mockwebserver logger to WARNING, hiding its per-request lines.
        java.util.logging.Logger.getLogger("okhttp3.mockwebserver").setLevel(java.util.logging.Level.WARNING);
        server = new StandInServer().start();
        // Set before any call starts so code reading the nrtc.server property finds this test's
        // server.
        System.setProperty("nrtc.server", server.url());
        // Every media source Robolectric's MediaPlayer opens reports an hour (3,600,000 ms) of
        // duration and no preparation delay, so players need no real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        app = RuntimeEnvironment.getApplication();
        RTC rtc = RTC.getInstance();
        rtc.initRTC(app);
        // Each send method records only its kind, the peer's username and the message; nothing is
        // forwarded, so tests see alice's signalling solely through sent. inviteMembers records
        // nothing.
        rtc.setRtcInterface(new RTCInterface() {
            public void inviteMembers(Context c, ArrayList<RTCMultiMember> m, String roomid, String extra) {
            }

            public void sendRTCInviteMessage(RTCMultiMember m, RTCMessage msg) {
                sent.add(new Object[]{"invite", m.username, msg});
            }

            public void sendRTCHangUpMessage(RTCMultiMember m, RTCMessage msg) {
                sent.add(new Object[]{"hangup", m.username, msg});
            }

            public void sendRTCAnswerMessage(RTCMultiMember m, RTCMessage msg) {
                sent.add(new Object[]{"answer", m.username, msg});
            }

            public void sendVRTCInviteMessage(RTCMultiMember m, RTCMessage msg) {
                sent.add(new Object[]{"vinvite", m.username, msg});
            }

            public void sendVRTCHangUpMessage(RTCMultiMember m, RTCMessage msg) {
                sent.add(new Object[]{"vhangup", m.username, msg});
            }

            public void sendVRTCAnswerMessage(RTCMultiMember m, RTCMessage msg) {
                sent.add(new Object[]{"vanswer", m.username, msg});
            }

            // Host URL plus this servlet name form the command endpoint; Peer.command builds the
            // same "/AppSdkServelt" path, so both sides reach the same handler.
            public String getHostUrl() {
                return server.url();
            }

            public String getSevletName() {
                return "/AppSdkServelt";
            }
        });
        rtc.setRtcConfig(new RTCConfig());
        // Logged in after the interface and config are set; every call in the tests is made as
        // alice.
        rtc.loginRTC(new RTCUser("alice", "sfut", "publickey"));
        rtc.setPreparedLaunchView();
    }

    @After
    public void tearDown() throws Exception {
        // Each screen is paused, stopped and destroyed in that order, before the services are
        // destroyed.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<RTCService> service : services) {
            service.destroy();
        }
        // A call still open may hold a media channel; quitting and disposing its helper keeps it
        // from carrying into the next test.
        RtcEntity left = current();
        if (left != null && left.helper != null) {
            left.helper.quitChannel();
            left.helper.dispose();
        }
        // The state manager and observables are singletons that outlive one test, so alice is set
        // out of the call and their observers dropped.
        RTCStateManager.getInstance().setOutRTC();
        RTCStateManager.getInstance().deleteObservers();
        OtherMessageObservable.getInstance().deleteObservers();
        RTCMultiMemberStateChangedObservable.getInstance().deleteObservers();
        server.stop();
    }

    /**
     * alice calls bob: the invite goes out, bob joins the channel and answers, the screen shows
     * the timer, and alice's hang-up sends a duration and ends the service.
     */
    @Test
    public void voiceCallAnsweredThenHungUpEndsWithDuration() throws Exception {
        // The call only posts start intents; the test builds the service and screen itself, since
        // Robolectric does not run started components on its own.
        RTC.getInstance().startRTC(new RTCMultiMember("bob", "", ""));
        startService();
        RTCActivity screen = startScreen(RTCActivity.class);
        RTCMessage invite = waitForSent("invite", "bob");
        assertEquals("alice", invite.invitor);

        Peer bob = new Peer("bob");
        // bob joins the room's media channel before his answer chat is handed over, as an
        // answering client does; the answer reuses the invite message with command acanswer.
        bob.answer(invite.roomid, 1, "alice");
        RTC.getInstance().receivedRTCMessage(chat("bob", "acanswer", invite));
        waitFor(() -> current() != null && current().currentState == RtcEntity.STATE_TALKING);
        waitFor(() -> screen.findViewById(R.id.time).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_answer).getVisibility());
        // Two members in the server's media channel means both alice and bob joined.
        assertEquals(2, bob.channel(invite.roomid).length());

        screen.findViewById(R.id.tv_hangup).performClick();
        RTCMessage hangup = waitForSent("hangup", "bob");
        assertEquals(RTCMessage.STATUS_HANGUP, hangup.status);
        // The duration is two-digit minutes and seconds after a fixed prefix; five seconds reads
        // "00:05".
        assertTrue(hangup.timelong, hangup.timelong.matches("通话时长 \\d\\d:\\d\\d"));
        assertFalse(RTC.getInstance().getInRtcState());
        assertTrue(screen.isFinishing());
        // isStoppedBySelf shows the service ended itself rather than being stopped from outside.
        assertTrue(shadowOf(services.get(0).get()).isStoppedBySelf());
        // When alice leaves, the channel drops back to bob alone.
        waitFor(() -> bob.channel(invite.roomid).length() == 1);
    }

    /**
     * bob calls alice: the incoming screen shows the answer bar, alice's tap sends an answer for
     * bob's room, and bob's hang-up ends the screen and service.
     */
    @Test
    public void incomingVoiceCallAnsweredEndsWhenCallerHangsUp() throws Exception {
        Peer bob = new Peer("bob");
        // Opens a type 1 room from bob to alice and joins bob to its channel, so the invite names
        // a live room.
        JSONObject room = bob.call(1, "alice");
        RTCMessage invite = new RTCMessage();
        invite.invitor = "bob";
        invite.roomid = room.getString("roomid");
        RTC.getInstance().receivedRTCMessage(chat("bob", "acinvite", invite));
        // receivedRTCMessage handles the chat away from the test thread, so the service intent
        // shows up only after polling.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        startService();
        RTCActivity screen = startScreen(RTCActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_answer).getVisibility());
        assertEquals(RtcEntity.STATE_CALLIN, current().currentState);

        screen.findViewById(R.id.tv_answer).performClick();
        RTCMessage answer = waitForSent("answer", "bob");
        assertEquals(invite.roomid, answer.roomid);
        waitFor(() -> screen.findViewById(R.id.time).getVisibility() == View.VISIBLE);
        waitFor(() -> bob.channel(invite.roomid).length() == 2);

        RTCMessage hangup = new RTCMessage();
        hangup.invitor = "bob";
        hangup.roomid = invite.roomid;
        hangup.status = RTCMessage.STATUS_HANGUP;
        hangup.timelong = "通话时长 00:05";
        // bob's hang-up carries his own name as invitor, the room, the hang-up status and a
        // duration.
        RTC.getInstance().receivedRTCMessage(chat("bob", "achangup", hangup));
        waitFor(() -> screen.isFinishing() && shadowOf(services.get(0).get()).isStoppedBySelf());
        assertFalse(RTC.getInstance().getInRtcState());
        waitFor(() -> bob.channel(invite.roomid).length() == 1);
    }

    /**
     * While alice's call to carol is ringing, bob's invite is answered with a busy hang-up for
     * bob's room, and the current call keeps carol's room.
     */
    @Test
    public void inviteDuringACallIsAnsweredBusy() throws Exception {
        RTC.getInstance().startRTC(new RTCMultiMember("carol", "", ""));
        startService();
        RTCMessage mine = waitForSent("invite", "carol");

        RTCMessage other = new RTCMessage();
        other.invitor = "bob";
        // bob opens a real room so the invite names a room the server knows.
        other.roomid = new Peer("bob").call(1, "alice").getString("roomid");
        RTC.getInstance().receivedRTCMessage(chat("bob", "acinvite", other));
        RTCMessage busy = waitForSent("hangup", "bob");
        assertEquals(RTCMessage.STATUS_BUSY, busy.status);
        assertEquals(other.roomid, busy.roomid);
        assertEquals(mine.roomid, current().roomid);
    }

    /**
     * Each of a voice, a video and a multi-party invite arrives for a room that has already ended;
     * none may leave alice in a call, and a later live invite must still open normally.
     */
    @Test
    public void inviteToAnEndedRoomLeavesTheAppFreeForTheNextCall() throws Exception {
        Peer bob = new Peer("bob");
        for (String command : new String[]{"acinvite", "vcinvite", "multiacinvite"}) {
            boolean multi = command.startsWith("multi");
            RTCMessage ended = new RTCMessage();
            ended.invitor = "bob";
            // Multi-party rooms are opened with type 2, one-to-one rooms with type 1.
            ended.roomid = bob.call(multi ? 2 : 1, "alice").getString("roomid");
            if (multi) {
                // The multi-party room is ended by bob reporting hangupAfterAnswer; the one-to-one
                // rooms by bob leaving the media channel.
                bob.report(ended.roomid, "hangupAfterAnswer");
            } else {
                bob.leave(ended.roomid);
            }
            RTC.getInstance().receivedRTCMessage(chat("bob", command, ended));
            // Joins the analysis threads so the state check runs after RTC has handled this
            // invite.
            analysed();
            assertFalse(command, RTC.getInstance().getInRtcState());
        }

        RTCMessage invite = new RTCMessage();
        invite.invitor = "bob";
        invite.roomid = bob.call(1, "alice").getString("roomid");
        RTC.getInstance().receivedRTCMessage(chat("bob", "acinvite", invite));
        startService();
        startScreen(RTCActivity.class);
        // The live invite still brings up the service and screen, and alice sends nothing, so none
        // of the stale invites left a busy call behind.
        assertTrue(sent.isEmpty());
    }

    /**
     * bob declines alice's ringing call: the screen closes, alice leaves the call, and she sends
     * no signalling beyond the invite.
     */
    @Test
    public void refusedCallEndsTheCallersScreen() throws Exception {
        RTC.getInstance().startRTC(new RTCMultiMember("bob", "", ""));
        startService();
        RTCActivity screen = startScreen(RTCActivity.class);
        RTCMessage invite = waitForSent("invite", "bob");

        RTCMessage refuse = new RTCMessage();
        // The decline is alice's own invite returned by bob with the hang-up status, so invitor
        // stays alice.
        refuse.invitor = "alice";
        refuse.roomid = invite.roomid;
        refuse.status = RTCMessage.STATUS_HANGUP;
        RTC.getInstance().receivedRTCMessage(chat("bob", "achangup", refuse));
        waitFor(screen::isFinishing);
        assertFalse(RTC.getInstance().getInRtcState());
        // Only the invite was sent; the caller does not answer a decline with a hang-up of its
        // own.
        assertEquals(1, sent.size());
        // The caller left the media channel, so the one-to-one room is over for a late answer.
        waitFor(() -> new Peer("bob").check(invite.roomid, 1, "alice") == null);
    }

    /**
     * An unanswered call stays up for 59 seconds of main-looper time and ends at 60, sending a
     * timeout hang-up without a duration.
     */
    @Test
    public void unansweredCallTimesOutAfterOneMinute() throws Exception {
        RTC.getInstance().startRTC(new RTCMultiMember("bob", "", ""));
        startService();
        RTCActivity screen = startScreen(RTCActivity.class);
        waitForSent("invite", "bob");

        // ShadowLooper advances the main looper's clock without real waiting: 59 s keeps the call
        // ringing, and the next second reaches the one-minute timeout.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(RTC.getInstance().getInRtcState());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RTCMessage timeout = waitForSent("hangup", "bob");
        assertEquals(RTCMessage.STATUS_TIMEOUT, timeout.status);
        assertNull(timeout.timelong);
        assertFalse(RTC.getInstance().getInRtcState());
        assertTrue(screen.isFinishing());
    }

    /**
     * A video call shows alice's own renderer in the small container before the answer and a
     * second, different renderer in the large one after it.
     */
    @Test
    public void videoCallShowsBothStreamsOnceAnswered() throws Exception {
        RTC.getInstance().startVRTC(new RTCMultiMember("bob", "", ""));
        startService();
        RTCVideoActivity screen = startScreen(RTCVideoActivity.class);
        RTCMessage invite = waitForSent("vinvite", "bob");
        ViewGroup small = screen.findViewById(R.id.small_size_preview);
        ViewGroup large = screen.findViewById(R.id.large_size_preview);
        waitFor(() -> small.getChildCount() == 1 && small.getChildAt(0) instanceof SurfaceViewRender);

        Peer bob = new Peer("bob");
        bob.answer(invite.roomid, 1, "alice");
        RTC.getInstance().receivedRTCMessage(chat("bob", "vcanswer", invite));
        // The large renderer must differ from the small one, so it is a second stream and not the
        // local preview moved.
        waitFor(() -> large.getChildCount() == 1 && large.getChildAt(0) instanceof SurfaceViewRender
                && large.getChildAt(0) != small.getChildAt(0));
        waitFor(() -> screen.findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.tv_hangup).performClick();
        RTCMessage hangup = waitForSent("vhangup", "bob");
        assertTrue(hangup.timelong.startsWith("通话时长 "));
        assertTrue(screen.isFinishing());
    }

    /**
     * alice starts a three-person call; bob joins, then hangs up and leaves, two more are invited,
     * and alice's hang-up closes the room.
     */
    @Test
    public void multiPartyCallWithMemberWhoJoinsAndLeaves() throws Exception {
        ArrayList<RTCMultiMember> members = new ArrayList<>();
        for (String name : new String[]{"alice", "bob", "carol"}) {
            members.add(new RTCMultiMember(name, "", ""));
        }
        // alice is in the list too, so the room and the grid count three members.
        RTC.getInstance().startMultiRTC(members, null);
        startService();
        RTCMultiActivity screen = startScreen(RTCMultiActivity.class);
        Peer bob = new Peer("bob");
        // The room id starts empty and is filled once the server creates the room; the wait also
        // needs the server to list all three members.
        waitFor(() -> current().roomid.length() > 0 && bob.members(current().roomid) != null
                && bob.members(current().roomid).length() == 3);
        String roomid = current().roomid;
        RecyclerView grid = screen.findViewById(R.id.rv_members);
        assertEquals(3, grid.getAdapter().getItemCount());
        // pushedTo reads from the start of each user's chats, so exactly one invite each means no
        // repeats were pushed.
        assertEquals(1, pushedTo("bob", "multiacinvite").size());
        assertEquals(1, pushedTo("carol", "multiacinvite").size());

        bob.answer(roomid, 2, "alice");
        // bob joins the media channel and also reports his answer to the server; the wait then
        // needs both the talking state and bob's member state 1.
        bob.report(roomid, "answer");
        waitFor(() -> current().currentState == RtcEntity.STATE_TALKING && member("bob").state == 1);
        // The tiles stand side by side across the screen, each with its name; a cover over who has not joined.
        waitFor(() -> grid.getChildCount() == 3 && grid.getChildAt(2).getRight() > 0);
        // The grid spans the full width of the main layout.
        assertEquals(screen.findViewById(R.id.rl_main).getWidth(), grid.getWidth());
        int right = 0;
        // Each avatar must start at or right of the previous avatar's right edge, so the tiles do
        // not overlap and keep member order.
        for (int i = 0; i < 3; i++) {
            View tile = grid.getChildAt(i), avatar = tile.findViewById(R.id.iv_avatar);
            assertTrue(avatar.getWidth() > 0 && tile.getLeft() + avatar.getLeft() >= right);
            right = tile.getLeft() + avatar.getRight();
            assertEquals(members.get(i).username, ((TextView) tile.findViewById(R.id.tv_name)).getText().toString());
        }
        // The last avatar must end past two thirds of the grid, e.g. past 720 on a 1080 px grid,
        // so the three tiles spread across it.
        assertTrue(right > grid.getWidth() * 2 / 3);
        // bob, at index 1, has joined and shows no cover; carol, at index 2, has not and still
        // does.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_cover).getVisibility());

        // bob both reports his hang-up and leaves the channel; the grid then drops him, and
        // carol's push shows 2 members remaining.
        bob.report(roomid, "hangupAfterAnswer");
        bob.leave(roomid);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertNull(member("bob"));
        assertTrue(pushedTo("carol", "multiachangup").get(0).contains("\"remainingNum\":2"));
        // With alice and carol still in the room, alice stays in the call.
        assertTrue(RTC.getInstance().getInRtcState());
        assertEquals(2, bob.members(roomid).length());

        // Grown to 4, the tiles bound again stand centred in their columns, apart.
        ArrayList<RTCMultiMember> more = new ArrayList<>();
        more.add(new RTCMultiMember("dave", "", ""));
        more.add(new RTCMultiMember("erin", "", ""));
        // Two more invitees on top of the two remaining make 4 tiles.
        RTC.getInstance().inviteMoreMembers(more, roomid, null);
        waitFor(() -> grid.getChildCount() == 4 && grid.getChildAt(3).getRight() > 0);
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertTrue(first.getLeft() + first.findViewById(R.id.iv_avatar).getRight()
                < second.getLeft() + second.findViewById(R.id.iv_avatar).getLeft());

        screen.findViewById(R.id.tv_hangup).performClick();
        assertTrue(screen.isFinishing());
        // alice leaves the others alone with unanswered invites: the room closes.
        waitFor(() -> new Peer("carol").members(roomid) == null);
    }

    /**
     * The proximity sensor's near reading takes a wake lock that turns the screen off; hanging up
     * and destroying the screen must release it.
     */
    @Test
    public void screenKeptOffByTheEarIsFreedWhenTheCallScreenCloses() throws Exception {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor proximity = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 is set so that the reading of 0 sent later falls below it.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        RTC.getInstance().startRTC(new RTCMultiMember("bob", "", ""));
        startService();
        RTCActivity screen = startScreen(RTCActivity.class);
        waitForSent("invite", "bob");
        // The phone at the ear turns the screen off.
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        // The latest wake lock is the one taken on the near reading.
        android.os.PowerManager.WakeLock screenOff = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOff.isHeld());

        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.tv_hangup));
        assertTrue(screen.isFinishing());
        // The screen is removed from screens as it is destroyed here, so tearDown does not destroy
        // it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertFalse(screenOff.isHeld());
    }

    /**
     * After alice answers bob's video call, the same invite handed over again must change nothing:
     * same call object, still talking, no new service, timer shown.
     */
    @Test
    public void repeatedVideoInviteLeavesTheAnsweredCallTalking() throws Exception {
        Peer bob = new Peer("bob");
        RTCMessage invite = new RTCMessage();
        invite.invitor = "bob";
        invite.roomid = bob.call(1, "alice").getString("roomid");
        RTC.getInstance().receivedRTCMessage(chat("bob", "vcinvite", invite));
        startService();
        RTCVideoActivity screen = startScreen(RTCVideoActivity.class);
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.tv_answer));
        waitForSent("vanswer", "bob");
        waitFor(() -> current() != null && current().currentState == RtcEntity.STATE_TALKING);
        RtcEntity talking = current();

        // The chat hands the same invite over again.
        RTC.getInstance().receivedRTCMessage(chat("bob", "vcinvite", invite));
        analysed();
        // The looper is idled after the analysis threads are joined, so any work they posted runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Compares by reference: the duplicate must not replace the RtcEntity of the answered
        // call.
        assertTrue(talking == current());
        assertEquals(RtcEntity.STATE_TALKING, talking.currentState);
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time).getVisibility());
    }

    /**
     * A two-person call whose hang-up comes while more members are being invited must still end.
     */
    @Test
    public void hangingUpWhileMoreMembersAreInvitedEndsTheCall() throws Exception {
        ArrayList<RTCMultiMember> members = new ArrayList<>();
        for (String name : new String[]{"alice", "bob"}) {
            members.add(new RTCMultiMember(name, "", ""));
        }
        RTC.getInstance().startMultiRTC(members, null);
        startService();
        RTCMultiActivity screen = startScreen(RTCMultiActivity.class);
        waitFor(() -> current().roomid != null && current().roomid.length() > 0
                && new Peer("bob").members(current().roomid) != null);

        ArrayList<RTCMultiMember> more = new ArrayList<>();
        more.add(new RTCMultiMember("dave", "", ""));
        RTC.getInstance().inviteMoreMembers(more, current().roomid, null);
        // Joins the RTCMultiInviteTask threads alive at this moment before the hang-up; threads
        // started later are not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof com.pelmetro.im.rtc_lib.manager.RTCMultiInviteTask) thread.join();
        }
        // The hang-up is handled before the server's answer to the invite.
        screen.findViewById(R.id.tv_hangup).performClick();
        // One idle runs the click's posted work; the screen must be finishing and alice out of the
        // call right after.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(RTC.getInstance().getInRtcState());
    }

    /**
     * A room request the server refuses ends the call: the screen finishes, alice leaves the call
     * state, a toast shows, and no signalling goes out.
     */
    @Test
    public void failedRoomRequestEndsTheCallWithAToast() throws Exception {
        // The server refuses a call to oneself.
        RTC.getInstance().startRTC(new RTCMultiMember("alice", "", ""));
        startService();
        RTCActivity screen = startScreen(RTCActivity.class);
        waitFor(screen::isFinishing);
        assertFalse(RTC.getInstance().getInRtcState());
        // The toast uses its own view, so the text is read from its tv_toast child.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("通话失败，请稍后重试", toast.getText().toString());
        assertTrue(sent.isEmpty());
    }

    /**
     * A call to an empty name throws IllegalArgumentException; with every network down, a call to
     * bob neither enters the call state nor starts the service.
     */
    @Test
    public void callNeedsAPeerAndANetwork() {
        try {
            RTC.getInstance().startRTC(new RTCMultiMember("", "", ""));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All networks are removed and both mobile and Wi-Fi reported disconnected, so no network
        // type reads as connected.
        shadowOf(cm).clearAllNetworks();
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        RTC.getInstance().startRTC(new RTCMultiMember("bob", "", ""));
        assertFalse(RTC.getInstance().getInRtcState());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    // ---- helpers ----

    private static RtcEntity current() {
        // Null when no call is in progress.
        return RTCStateManager.getInstance().getCurRTC();
    }

    /**
     * Looks up a member of the current call by username; returns null both when there is no call
     * and when no member has that name.
     */
    private static RTCMultiMember member(String name) {
        RtcEntity rtc = current();
        for (RTCMultiMember m : rtc == null ? new ArrayList<RTCMultiMember>() : rtc.members) {
            if (name.equals(m.username)) return m;
        }
        return null;
    }

    /** The chat that the chat layer hands to RTC for an incoming command. */
    private static String chat(String from, String command, RTCMessage message) {
        // The key "form" holds the sender; command and chatinstruction get the same value. The
        // message is serialised with Gson and then the whole map again, so it travels as a JSON
        // string inside JSON.
        Map<String, String> chat = new HashMap<>();
        chat.put("form", from);
        chat.put("sendto", "alice");
        chat.put("command", command);
        chat.put("chatinstruction", command);
        chat.put("message", new Gson().toJson(message));
        return new Gson().toJson(chat);
    }

    /** Waits until RTC has handled the signalling handed to it so far. */
    private static void analysed() throws InterruptedException {
        // Joins only the RTCAnalyzeMessageTask threads alive in this snapshot; a task started
        // afterwards is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RTCAnalyzeMessageTask) thread.join();
        }
    }

    private void startService() throws Exception {
        // getNextStartedService consumes the intent that peek only looked at, so the next call
        // waits for a new one.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<RTCService> service = Robolectric.buildService(RTCService.class, intent);
        // The controller is kept before create so tearDown destroys the service even if create or
        // startCommand throws.
        services.add(service);
        // Start flags 0 and start id 1, as for the first start of a service.
        service.create().startCommand(0, 1);
    }

    private <T extends android.app.Activity> T startScreen(Class<T> type) throws Exception {
        // Waits for and consumes the next activity start intent, and checks it targets the
        // expected class so a wrong screen fails here.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        // setup runs the activity through create, start and resume so its views can be found and
        // clicked.
        return screen.setup().get();
    }

    private RTCMessage waitForSent(String kind, String to) throws Exception {
        // A one-slot array lets the lambda hand back the match; the first matching record in send
        // order wins.
        Object[][] found = new Object[1][];
        waitFor(() -> {
            for (Object[] s : sent) {
                if (kind.equals(s[0]) && to.equals(s[1])) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return (RTCMessage) found[0][2];
    }

    /** The chat layer's part: call chats the chat server holds for alice go to RTC (once each). */
    private void relayChats() throws Exception {
        // Asks the server for alice's chats past the cursor and keeps the new cursor; e.g. from 0
        // it reads everything held so far. Only commands starting "multiac" go to RTC, as tests
        // hand one-to-one signalling over through chat().
        JSONObject data = new Peer("alice").command("getChatOffline", "cursor", "" + relayed).getJSONObject("data");
        relayed = data.getLong("cursor");
        JSONArray messages = data.getJSONArray("message");
        for (int i = 0; i < messages.length(); i++) {
            if (new JSONObject(messages.getString(i)).optString("command").startsWith("multiac")) {
                RTC.getInstance().receivedRTCMessage(messages.getString(i));
            }
        }
    }

    /** The RTCMessage texts of the chats with that command the chat server holds for user. */
    private List<String> pushedTo(String user, String command) throws Exception {
        List<String> found = new ArrayList<>();
        // Always reads from cursor 0 and leaves relayed untouched, so it sees every chat held for
        // that user.
        JSONArray messages = new Peer(user).command("getChatOffline", "cursor", "0").getJSONObject("data").getJSONArray("message");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject chat = new JSONObject(messages.getString(i));
            if (command.equals(chat.optString("command"))) {
                found.add(chat.getString("message"));
            }
        }
        return found;
    }

    /**
     * A polling check that may throw, so conditions can call the server.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    private void waitFor(Condition condition) throws Exception {
        // The deadline is 60,000 ms of wall clock; each round relays chats and idles the main
        // looper before checking, so server pushes and posted work both count, and a timeout fails
        // the test.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            relayChats();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The other side: another user talking to the stand-in server over HTTP. */
    private class Peer {
        /**
         * The username this peer acts as; get sends it with every request.
         */
        final String name;
        /**
         * The media channel uid the server gave this peer in call or answer; leave sends it, so it
         * must follow one of them.
         */
        long uid;

        Peer(String name) {
            this.name = name;
        }

        JSONObject call(int type, String to) throws Exception {
            // The room info arrives as a JSON string under data and is parsed again; the caller
            // then joins the room's media channel with the URL-encoded token.
            JSONObject answer = command("getAudioRoomInfo", "type", "" + type, "form", name, "sendto", to);
            JSONObject room = new JSONObject(answer.getString("data"));
            uid = room.getLong("userid");
            get("/nrtc/join?channel=" + room.getString("roomid") + "&uid=" + uid + "&token="
                    + URLEncoder.encode(room.getString("token"), "UTF-8"));
            return room;
        }

        /** The room check of an invitee; null when the server refuses the room. */
        JSONObject check(String roomid, int type, String from) throws Exception {
            // Asks the room check as the invitee, with from as the caller; a false checkResult
            // gives null.
            JSONObject data = command("checkAudioRoomInfo", "type", "" + type, "form", from, "sendto", name,
                    "roomid", roomid).getJSONObject("data");
            return data.getBoolean("checkResult") ? data : null;
        }

        /** Checks the room and joins its media channel, as an answering client does. */
        void answer(String roomid, int type, String from) throws Exception {
            // The check must pass, and the join must return code 200.
            JSONObject data = check(roomid, type, from);
            assertNotNull(data);
            uid = data.getLong("userid");
            JSONObject joined = get("/nrtc/join?channel=" + roomid + "&uid=" + uid + "&token="
                    + URLEncoder.encode(data.getString("token"), "UTF-8"));
            assertEquals(200, joined.getInt("code"));
        }

        void leave(String roomid) throws Exception {
            get("/nrtc/leave?channel=" + roomid + "&uid=" + uid);
        }

        void report(String roomid, String action) throws Exception {
            // Fails the test unless the server answers ret_code 1.
            assertEquals(1, command("reportAudioRoomState", "roomid", roomid, "action", action).getInt("ret_code"));
        }

        JSONArray channel(String roomid) throws Exception {
            // The uids in the room's media channel, as the server lists them.
            return get("/nrtc/members?channel=" + roomid).getJSONArray("members");
        }

        /** Members of a room, or null when it is closed. */
        JSONArray members(String roomid) throws Exception {
            // Any ret_code other than 1 is taken as a closed room.
            JSONObject answer = command("getRoomMembers", "roomid", roomid);
            return answer.getInt("ret_code") == 1 ? answer.getJSONArray("data") : null;
        }

        JSONObject command(String command, String... params) throws Exception {
            // params come in name, value pairs; values are URL-encoded, names are not.
            StringBuilder query = new StringBuilder("/AppSdkServelt?clienttype=phone&command=" + command);
            for (int i = 0; i < params.length; i += 2) {
                query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            return get(query.toString());
        }

        JSONObject get(String pathAndQuery) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
            // The user name goes in the sdkimusername header, URL-encoded; the whole body is then
            // read as UTF-8 and parsed as one JSON object.
            conn.setRequestProperty("sdkimusername", URLEncoder.encode(name, "UTF-8"));
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return new JSONObject(out.toString("UTF-8"));
            }
        }
    }
}
