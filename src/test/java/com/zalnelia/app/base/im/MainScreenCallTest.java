/*
 * Runs the call flows a logged-in user meets while MainActivity is in front, with every other
 * party played over HTTP and chat pushes to one StandInServer shared by the whole class. setUp
 * logs in a fresh user, builds the two chat services, waits for the connection and only then
 * builds MainActivity; tearDown winds the screens down, logs out, destroys the services and
 * releases any call left open. Peers act through as, which sends a servlet command under their
 * username, and through bobSignals and conference, which build one-to-one and multi-party invites.
 * The app's reactions are watched by waitFor, which steps the main looper and polls, and by next
 * and callScreen, which build whatever activity or service the app asked Android to start.
 */
package com.zalnelia.app.base.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.api.IM;
import com.im.core.api.controller.IMContactsController;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.Contacts;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.ChatSelectMultiRTCMember;
import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.activity.RTCActivity;
import com.pelmetro.im.rtc_lib.activity.RTCMultiActivity;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.service.RTCService;
import com.zalnelia.app.Taps;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.im.activities.ZalneliaChatListActivity;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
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
import java.util.concurrent.atomic.AtomicReference;

/**
 * Calls as the user meets them on the screen the app opens on: logged in, the chat connected
 * (BaseApplication.openChat) and MainActivity open, no chat screen unless a test opens one. Other
 * users call through the stand-in chat and call servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
public class MainScreenCallTest {
    /**
     * IM usernames of the other parties, with the same l: prefix the app gives the logged-in user
     * in me.
     */
    private static final String BOB = "l:mbob", CAROL = "l:mcarol", DAVE = "l:mdave", CHEN = "l:mchen";
    /** One server for the class (the chat keeps its host once it has started), a new user per test. */
    private static StandInServer server;
    /**
     * Counts setUp runs across the class: the second test logs in as userid 2102 with username
     * malice2, so its IM username is l:malice2.
     */
    private static int users;
    /**
     * The logged-in user's IM username, "l:" plus the username.
     */
    private String me;
    private Application app;
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started on the first setUp only; no tearDown stops it.
        if (server == null) server = new StandInServer().start();
        // The app's API base and both client hosts point at the server before openChat runs.
        ApiUrls.apiBaseUrl = server.url() + "/";
        System.setProperty("zalnelia.imHostUrl", server.url());
        System.setProperty("nrtc.server", server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source lasts an hour (3,600,000 ms) and prepares at once, so nothing played
        // ends by itself mid-test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.userid = String.valueOf(2100 + ++users);
        user.username = "malice" + users;
        user.sfut_cookie = "cookie-" + user.userid;
        user.nickname = "Alice";
        BaseApplication.saveLoginUser(user);
        ZalneLiaApp.getInstance().openChat();
        // started drains the service queue, so the pre-chat service is asked for first; only it
        // gets a start command.
        services.add(Robolectric.buildService(ZXPreChat_ChatService.class, started(ZXPreChat_ChatService.class)).create().startCommand(0, 1));
        services.add(Robolectric.buildService(ZXChat_ChatService.class, started(ZXChat_ChatService.class)).create());
        me = "l:" + user.username;
        // MainActivity is built only once the chat is connected and the call library knows the
        // user, so invites a test pushes reach a ready client.
        waitFor(() -> ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED && RTC.getInstance().getUser() != null);
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> s : screens) s.pause().stop().destroy();
        BaseApplication.getInstance().logout();
        for (ServiceController<?> s : services) s.destroy();
        // A call left open has its helper disposed before the state is cleared; the null checks
        // cover tests that never started a call.
        RtcEntity left = RTCStateManager.getInstance().getCurRTC();
        if (left != null && left.helper != null) left.helper.dispose();
        RTCStateManager.getInstance().setOutRTC();
    }

    @Test
    public void inviteOnTheMainScreenOpensTheCallScreen() throws Exception {
        // A type 1 room from bob to me; the invite below is raw JSON carrying that roomid.
        String roomid = new JSONObject(as(BOB, "getAudioRoomInfo", "type", "1", "form", BOB, "sendto", me).getString("data")).getString("roomid");
        Map<String, String> chat = new HashMap<>();
        chat.put("form", BOB);
        chat.put("command", "acinvite");
        chat.put("chatinstruction", "acinvite");
        chat.put("messagekey", "k-invite");
        chat.put("message", "{\"invitor\":\"" + BOB + "\",\"roomid\":\"" + roomid + "\"}");
        // Pushed to me with no chat screen open, only MainActivity.
        server.handler(ChatServer.class).push(me, chat);

        RTCActivity screen = callScreen(RTCActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_answer).getVisibility());
    }

    @Test
    public void multiPartyInviteOpensItsScreenAndAnswerAndHangUpReachTheOthers() throws Exception {
        // bob's conference invites me and carol, so carol is the one other invitee the screen
        // should list.
        String roomid = conference(me, CAROL);
        RTCMultiActivity screen = callScreen(RTCMultiActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_answer).getVisibility());
        // The other invitee's tile stands whole above the buttons, with its name.
        RecyclerView others = screen.findViewById(R.id.rv_members);
        // Waits for exactly one tile with layout settled, so the positions read below are final.
        TextView name = waitFor(() -> others.getChildCount() == 1 && !others.isLayoutRequested() ? others.getChildAt(0).findViewById(R.id.tv_name) : null);
        // The tile's bottom edge, its y in the window plus its height, must not pass the top of
        // the button bar.
        int[] at = new int[2], buttons = new int[2];
        name.getLocationInWindow(at);
        screen.findViewById(R.id.ll_buttons).getLocationInWindow(buttons);
        assertEquals(CAROL, name.getText().toString());
        assertTrue(at[1] + name.getHeight() <= buttons[1]);

        screen.findViewById(R.id.tv_answer).performClick();
        // bob and carol must each find a multiacanswer from me in their offline queue.
        waitFor(() -> chatFrom(BOB, "multiacanswer", me) && chatFrom(CAROL, "multiacanswer", me));
        // carol answers by reporting to the server, expecting ret_code 1.
        assertEquals(1, as(CAROL, "reportAudioRoomState", "roomid", roomid, "action", "answer").getInt("ret_code"));
        // Her entry in the current call's members must then reach state 1.
        waitFor(() -> member(CAROL) != null && member(CAROL).state == 1);

        screen.findViewById(R.id.tv_hangup).performClick();
        // The hang-up must reach both others as multiachangup, and the screen must finish.
        waitFor(() -> chatFrom(BOB, "multiachangup", me) && chatFrom(CAROL, "multiachangup", me));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void conferenceInviteFromThePeerWhoseChatIsOpenRingsAndLeavesTheChatRowsAlone() throws Exception {
        // bob's chat is open and resumed before his conference arrives.
        IM.startSingleChatActivity(app, BOB, false);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(chat);
        // Only me is invited; bob is the sender.
        conference(me);
        callScreen(RTCMultiActivity.class);
        // The chat screen takes the invite in (it is from bob) and lays its list out again: no row for it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // An empty adapter list: the invite added no row to bob's chat.
        assertTrue(chat.get().getAdapter().getList().isEmpty());
    }

    @Test
    public void callCancelledWhileItsChatIsOpenIsRecordedRead() throws Exception {
        IM.startSingleChatActivity(app, BOB, false);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(chat);
        // bob's invite opens the call screen, then his hang-up without timelong ends it before any
        // answer.
        bobCallsAndGivesUp();
        // bob called and gave up while his chat was open: the record is there, without the unread dot.
        TextView record = waitFor(() -> {
            // The first tv_chatcontent found; the wait ends once it is shown.
            TextView t = chat.get().findViewById(com.zalnelia.app.R.id.tv_chatcontent);
            return t != null && t.isShown() ? t : null;
        });
        assertEquals("对方已取消", record.getText().toString());
        assertFalse(chat.get().findViewById(com.zalnelia.app.R.id.iv_chat_rtc_unread).isShown());
    }

    @Test
    public void callMissedWithItsChatClosedIsCountedUnderMessagesUntilTheChatIsOpened() throws Exception {
        // The first screen setUp built.
        MainActivity main = (MainActivity) screens.get(0).get();
        bobCallsAndGivesUp();
        // The red point must show on this tab before the message entry is tapped.
        Taps.tap(main.findViewById(com.zalnelia.app.R.id.tab_my));
        View point = main.findViewById(com.zalnelia.app.R.id.iv_redpoint);
        waitFor(() -> point != null && point.isShown());
        Taps.tap(main.findViewById(com.zalnelia.app.R.id.tv_message));
        // next waits for the list screen the tap started; it is built by hand like every other
        // screen.
        ActivityController<ZalneliaChatListActivity> list = Robolectric.buildActivity(ZalneliaChatListActivity.class, next(ZalneliaChatListActivity.class)).setup();
        screens.add(list);
        RecyclerView rows = list.get().findViewById(com.zalnelia.app.R.id.rv_list);
        // Exactly one row, showing the call label; that same row must show 1 as its count.
        View row = waitFor(() -> rows.getChildCount() == 1 && shown(rows.getChildAt(0), "[语音通话]") ? rows.getChildAt(0) : null);
        assertTrue("消息's row counts the missed call", shown(row, "1"));

        Taps.tap(row);
        // The list is paused and stopped as when the chat covers it; later it is restarted and
        // resumed, not rebuilt, so the rows must refresh on resume.
        list.pause().stop();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next(ChatActivity.class)).setup();
        waitFor(() -> chat.get().findViewById(com.zalnelia.app.R.id.tv_chatcontent) != null && chat.get().findViewById(com.zalnelia.app.R.id.tv_chatcontent).isShown());
        // The chat is fully destroyed before the list returns.
        chat.pause().stop().destroy();
        list.restart().resume();
        // Back on the list, the row still shows the call but no longer the count 1.
        waitFor(() -> rows.getChildCount() == 1 && shown(rows.getChildAt(0), "[语音通话]") && !shown(rows.getChildAt(0), "1"));
    }

    @Test
    public void callAnsweredAndHungUpByThePeerIsNotCountedUnderMessages() throws Exception {
        MainActivity main = (MainActivity) screens.get(0).get();
        // The roomid is kept for the hang-up that follows.
        String roomid = bobSignals("acinvite", null, null);
        RTCActivity screen = callScreen(RTCActivity.class);
        Taps.tap(screen.findViewById(R.id.tv_answer));
        // time shown means the answer took effect and the call is running.
        waitFor(() -> screen.findViewById(R.id.time).isShown());
        // bob hangs up with a timelong, as after a call that was talked through.
        bobSignals("achangup", roomid, "通话时长 00:05");
        // waitFor takes a Boolean condition too: false keeps it polling.
        waitFor(screen::isFinishing);

        Taps.tap(main.findViewById(com.zalnelia.app.R.id.tab_my));
        Taps.tap(main.findViewById(com.zalnelia.app.R.id.tv_message));
        ActivityController<ZalneliaChatListActivity> list = Robolectric.buildActivity(ZalneliaChatListActivity.class, next(ZalneliaChatListActivity.class)).setup();
        screens.add(list);
        RecyclerView rows = list.get().findViewById(com.zalnelia.app.R.id.rv_list);
        View row = waitFor(() -> rows.getChildCount() == 1 && shown(rows.getChildAt(0), "[语音通话]") ? rows.getChildAt(0) : null);
        assertFalse("an answered call is seen, as its record shows no unread dot", shown(row, "1"));
    }

    @Test
    public void memberAddedToARunningConferenceIsPickedAndInvited() throws Exception {
        // dave must be a friend before the picker opens, so that he is among its contacts.
        befriend(DAVE);
        String roomid = conference(me);
        ChatSelectMultiRTCMember picker = invitePicker();
        ListView contacts = picker.findViewById(com.zalnelia.app.R.id.lv_members);
        // The list takes the screen: no empty search result beside it and no 取消 before a search.
        waitFor(() -> contacts.getHeight() > picker.getWindow().getDecorView().getHeight() / 2);
        assertFalse(picker.findViewById(com.zalnelia.app.R.id.iv_no_data).isShown());
        assertFalse(picker.findViewById(com.zalnelia.app.R.id.rl_cancel).isShown());
        // Walks the adapter to dave's position; befriend put him in the list, so the loop stops
        // there.
        int dave = 0;
        while (!DAVE.equals(((Contacts) contacts.getAdapter().getItem(dave)).imusername)) dave++;
        // performItemClick on the shadow ListView clicks that position as a tap would.
        shadowOf(contacts).performItemClick(dave);
        confirmInvite(picker, roomid, DAVE);
    }

    @Test
    public void memberFoundByTheInvitePickersSearchIsPickedAndInvited() throws Exception {
        // chen is logged in to the server under a nickname the search can find; dave is befriended
        // too, so a hit must single chen out.
        logIn(CHEN, "陈晨");
        befriend(DAVE);
        befriend(CHEN);
        String roomid = conference(me);
        ChatSelectMultiRTCMember picker = invitePicker();
        View list = picker.findViewById(com.zalnelia.app.R.id.rl_data);
        EditText field = picker.findViewById(com.zalnelia.app.R.id.et_keyword);
        assertEquals("搜索", String.valueOf(field.getHint()));

        // One finger tap opens the search; 陈 typed shows the found member alone, over the whole pane.
        Taps.tap(field);
        // The word is committed through an input connection, the way a keyboard delivers text,
        // rather than through setText.
        field.onCreateInputConnection(new EditorInfo()).commitText("陈", 1);
        RecyclerView found = picker.findViewById(com.zalnelia.app.R.id.xrv_search);
        waitFor(() -> found.isShown() && shown(found, "陈晨"));
        // No shown text in the results reads exactly dave's username.
        assertFalse(shown(found, "mdave"));
        assertFalse(list.isShown());
        // The results replace the full list and take over half the window.
        assertTrue(found.getHeight() > picker.getWindow().getDecorView().getHeight() / 2);

        // 取消 clears the word and a tap on the emptied pane leaves the search: the full list is back.
        Taps.tap(picker.findViewById(com.zalnelia.app.R.id.rl_cancel));
        // Cancel empties the field and hides the results.
        waitFor(() -> field.length() == 0 && !found.isShown());
        // Tapping rl_searchdata, the emptied pane, leaves search mode.
        Taps.tap(picker.findViewById(com.zalnelia.app.R.id.rl_searchdata));
        assertTrue(list.isShown());
        // Searched again, the member found is picked: the full list is back with the pick.
        Taps.tap(field);
        field.onCreateInputConnection(new EditorInfo()).commitText("陈", 1);
        // Walks the result rows for the one showing the nickname; the tap goes to that row, not to
        // its text view.
        View chen = waitFor(() -> {
            for (int i = 0; i < found.getChildCount(); i++) if (shown(found.getChildAt(i), "陈晨")) return found.getChildAt(i);
            return null;
        });
        Taps.tap(chen);
        assertTrue(list.isShown());
        confirmInvite(picker, roomid, CHEN);
    }

    @Test
    public void aSecondWordTypedBeforeTheFirstsResultsReplacesThemInTheInvitePicker() throws Exception {
        // The paged agent types from ChatScreensTest make results carry the searched word in their
        // names, as the expected xy-0-0 and x-0-0 show.
        ArrayList<com.im.core.manager.search.entities.SearchContactsExternalType> types = com.im.kernel.ChatScreensTest.pagedAgents();
        com.im.kernel.comment.manage.ChatManager.getInstance().getImuiConfigs().setSearchContactsExternalTypes(types);
        befriend(DAVE);
        conference(me);
        ChatSelectMultiRTCMember picker = invitePicker();
        EditText field = picker.findViewById(com.zalnelia.app.R.id.et_keyword);
        Taps.tap(field);
        field.setText("x");
        field.setText("xy"); // before the first word's results are in
        RecyclerView found = picker.findViewById(com.zalnelia.app.R.id.xrv_search);
        // The second word's first result must show, and none of the first word's, even if the
        // first search answers later.
        waitFor(() -> shown(found, "xy-0-0"));
        assertFalse("none of the first word's", shown(found, "x-0-0"));
    }

    // ---- helpers ----

    /** That user logs in to the chat server under that nickname. */
    private static void logIn(String user, String nickname) throws Exception {
        // Posts a JSON body with username, a validate field and nickname to the server's login
        // path.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/HttpConnection").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(new JSONObject().put("username", user).put("validate", "v").put("nickname", nickname).toString().getBytes("UTF-8"));
        // The response is only opened and closed, which completes the request; its body is not
        // read.
        conn.getInputStream().close();
    }

    /** I add that user (known to the server from then on) as a friend. */
    private void befriend(String user) throws Exception {
        // One command sent as that user makes them known to the server before the add.
        as(user, "getChatOffline", "cursor", "0");
        AtomicReference<String> added = new AtomicReference<>();
        // The callback sets added to ok or to the failure message, so the wait ends either way and
        // the assertion shows the message on failure.
        IMResultCallBack<String> callBack = new IMResultCallBack<String>() {
            public void onSucceed(String result) {
                added.set("ok");
            }

            public void onFailed(String message) {
                added.set(message);
            }
        };
        IMContactsController.addFriend(user, callBack);
        waitFor(() -> added.get() != null);
        java.lang.ref.Reference.reachabilityFence(callBack); // addFriend holds its callback only weakly
        assertEquals("ok", added.get());
    }

    /** I answer bob's conference and open its 邀请 picker, my friends listed. */
    private ChatSelectMultiRTCMember invitePicker() throws Exception {
        // Answering comes first: the test waits for tv_invite to show only after the call is
        // taken.
        RTCMultiActivity screen = callScreen(RTCMultiActivity.class);
        screen.findViewById(R.id.tv_answer).performClick();
        waitFor(() -> screen.findViewById(R.id.tv_invite) != null && screen.findViewById(R.id.tv_invite).isShown());

        screen.findViewById(R.id.tv_invite).performClick();
        // The invite button must have started the picker as the very next activity; it is built by
        // hand.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatSelectMultiRTCMember.class.getName(), pick.getComponent().getClassName());
        ActivityController<ChatSelectMultiRTCMember> picker = Robolectric.buildActivity(ChatSelectMultiRTCMember.class, pick).setup();
        screens.add(picker);
        ListView contacts = picker.get().findViewById(com.zalnelia.app.R.id.lv_members);
        // At least one contact must be listed before a test uses the picker.
        waitFor(() -> contacts.getAdapter().getCount() > 0);
        return picker.get();
    }

    /** The one member picked is confirmed: the picker closes and the member is invited into the room. */
    private void confirmInvite(ChatSelectMultiRTCMember picker, String roomid, String user) throws Exception {
        RecyclerView chosen = picker.findViewById(com.zalnelia.app.R.id.rv_selected);
        // One chosen row laid out with a height, so the confirm text has caught up with the pick.
        waitFor(() -> chosen.isShown() && chosen.getChildCount() == 1 && chosen.getChildAt(0).getHeight() > 0);
        TextView confirm = picker.findViewById(com.zalnelia.app.R.id.tv_header_right);
        assertEquals("确定(1)", confirm.getText().toString());
        assertTrue(confirm.isShown());

        ((View) confirm.getParent()).performClick();
        // The picker finishes on the click itself, before any server reply.
        assertTrue(picker.isFinishing());
        // The invitee must get multiacinvite from me and appear in the current call's members.
        waitFor(() -> chatFrom(user, "multiacinvite", me) && member(user) != null);
        // Three members in the room as bob sees it: bob, me and the invitee, since conference
        // invited only me.
        assertEquals(3, as(BOB, "getRoomMembers", "roomid", roomid).getJSONArray("data").length());
    }

    /** bob calls me and gives up before I answer. */
    private void bobCallsAndGivesUp() throws Exception {
        String roomid = bobSignals("acinvite", null, null);
        // The call screen is built before the hang-up, so the app handles the cancel with its call
        // screen open.
        callScreen(RTCActivity.class);
        bobSignals("achangup", roomid, null);
    }

    /** bob's call signal to me: an invite to a new room (roomid null) or a hang-up in roomid, after timelong of talk if any. */
    private String bobSignals(String command, String roomid, String timelong) throws Exception {
        // A new type 1 room is asked for only when no roomid is given.
        if (roomid == null) roomid = new JSONObject(as(BOB, "getAudioRoomInfo", "type", "1", "form", BOB, "sendto", me).getString("data")).getString("roomid");
        Map<String, String> signal = new HashMap<>();
        signal.put("form", BOB);
        signal.put("command", command);
        signal.put("chatinstruction", command);
        // messagekey is "k-" plus the command, so an invite and its hang-up carry different keys.
        signal.put("messagekey", "k-" + command);
        // The message always says status hangup; timelong is added only when given, so with
        // timelong X the JSON ends in ,"timelong":"X"}.
        signal.put("message", "{\"invitor\":\"" + BOB + "\",\"roomid\":\"" + roomid + "\",\"status\":\"hangup\""
                + (timelong == null ? "" : ",\"timelong\":\"" + timelong + "\"") + "}");
        server.handler(ChatServer.class).push(me, signal);
        return roomid;
    }

    /** The next screen of that type the app started. */
    private Intent next(Class<?> type) throws Exception {
        // Intents for other screens are taken off the queue and dropped while waiting.
        return waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next == null || next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()) ? null : next;
        });
    }

    /** Whether a shown text view inside v says exactly that text. */
    private static boolean shown(View v, String text) {
        // Exact text on a TextView that isShown, meaning it and every ancestor are visible;
        // searched depth-first.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shown(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** bob opens a conference and invites the others; the server tells them over the chat. */
    private String conference(String... invitees) throws Exception {
        // A type 2 room with no sendto, then one batchInviteUsers with the invitees joined by
        // commas, such as me and l:mcarol as "l:malice2,l:mcarol"; ret_code 1 expected.
        String roomid = new JSONObject(as(BOB, "getAudioRoomInfo", "type", "2", "form", BOB).getString("data")).getString("roomid");
        assertEquals(1, as(BOB, "batchInviteUsers", "roomid", roomid, "names", String.join(",", invitees)).getInt("ret_code"));
        return roomid;
    }

    /** Waits for the call screen RTC opens, starts the call service it started, and shows the screen. */
    private <T extends Activity> T callScreen(Class<T> type) throws Exception {
        // The screen's intent is awaited first; the call service's intent must already be in the
        // queue by then.
        Intent call = next(type);
        services.add(Robolectric.buildService(RTCService.class, started(RTCService.class)).create().startCommand(0, 1));
        ActivityController<T> screen = Robolectric.buildActivity(type, call).setup();
        screens.add(screen);
        return screen.get();
    }

    private static RTCMultiMember member(String name) {
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
        // No current call or no member list gives an empty loop and null.
        for (RTCMultiMember m : rtc == null || rtc.members == null ? new ArrayList<RTCMultiMember>() : rtc.members) {
            if (name.equals(m.username)) return m;
        }
        return null;
    }

    /** Whether the chat server holds a chat with that command from form for user. */
    private boolean chatFrom(String user, String command, String form) throws Exception {
        // Offline queue from cursor 0, each entry a JSON string; true on the first entry matching
        // both command and sender.
        JSONArray messages = as(user, "getChatOffline", "cursor", "0").getJSONObject("data").getJSONArray("message");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject chat = new JSONObject(messages.getString(i));
            if (command.equals(chat.optString("command")) && form.equals(chat.optString("form"))) return true;
        }
        return false;
    }

    /**
     * Drains the service queue up to the first intent for type; any other service started before
     * it is taken off and lost.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Another user's HTTP command to the server. */
    private JSONObject as(String user, String command, String... params) throws Exception {
        // Params come as name, value pairs; values are URL-encoded, names are not.
        StringBuilder query = new StringBuilder("/AppSdkServelt?clienttype=phone&command=" + command);
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + query).openConnection();
        // The caller is identified to the server only by this header.
        conn.setRequestProperty("sdkimusername", URLEncoder.encode(user, "UTF-8"));
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * Each round runs main-looper tasks due in the next 100 ms of the simulated clock, checks the
     * condition, then sleeps 100 ms of real time; null and Boolean.FALSE mean not yet, any other
     * value is returned.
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
