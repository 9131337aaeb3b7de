/*
 * Exercises the chat library's screens under Robolectric, wired the way the host app wires them,
 * against a StandInServer shared by every test in the class. setUp starts that server once,
 * initialises IM with a skin, UI configs, proxy host interfaces and one custom command. Each test
 * then logs a user in, waits for the connection, and opens whatever screen an IM.start... call or
 * a startActivity queued. Other users are ChatPeer clients talking through the same server, and
 * helpers walk view trees to find shown text. tearDown releases screens, the chat, its services
 * and the peers, in that order.
 */
package com.im.kernel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.im.api.IM;
import com.im.chatz.command.CommandZMap;
import com.im.api.configs.IMUIConfigs;
import com.im.api.interfaces.IMInterfaces;
import com.im.api.interfaces.IMUIInterfaces;
import com.im.core.ChatPeer;
import com.zalnelia.app.base.im.ZalneliaConfigsBuidlerBase;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.api.controller.IMContactsController;
import com.im.core.api.controller.IMGroupController;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMCreateGroupResult;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.entity.IMUserInfo;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.ChatCustomerListActivity;
import com.im.kernel.activity.ChatTabCoustomerListActivity;
import com.im.kernel.activity.ChatTransmitActivityNew;
import com.im.kernel.activity.IMTransmitActivity;
import com.im.kernel.entity.IMSharedHousecardEntity;
import com.im.skin.doufangwhite.IMSkinDFWhite;
import com.zalnelia.app.R;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.ImKernelServer;
import com.zalnelia.standin.StandInServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The chat screens as the app joins them (IM.init, skin, UI configs, the host interfaces,
 * IM.startChat), against the stand-in chat server; the other party is a ChatPeer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Started by the first setUp and kept in a static field, so every later test in the JVM reuses
     * the same server and its stored users, groups and messages; nothing stops it. This is why
     * each test uses its own usernames, such as kalice1 and kalice2.
     */
    private static StandInServer server;

    /**
     * The server's chat handler, looked up again on each setUp; connected() asks it whether the
     * logged-in user is online, and the failed-send test uses it to cut that user's connection.
     */
    private ChatServer chat;
    private Application app;
    /**
     * Username given to the last login call; connected() checks this user, so it is only
     * meaningful after login.
     */
    private String me;
    /**
     * Services built by login; tearDown destroys each one after IM.stopChat.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Peers made through peer(); tearDown closes each one.
     */
    private final List<ChatPeer> peers = new ArrayList<>();
    /**
     * Activity controllers opened through open() or built directly; tearDown drives each one
     * through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Lazy start: only the first test pays for starting the server, and the handler lookup
        // below needs it running.
        if (server == null) server = new StandInServer().start();
        chat = server.handler(ChatServer.class);
        app = RuntimeEnvironment.getApplication();
        // The chat keeps its caches and logs on external storage (else it writes them under ./null).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // IM.init gets the application first; the skin, configs, interfaces and commands below are
        // then set on it for every test. Tests that need other UI configs replace them after this.
        IM.init(app);
        IM.setImSkin(new IMSkinDFWhite());
        IM.setImuiConfigs(new IMUIConfigs());
        // Both interfaces come from the same proxy factory, so a method name present in both gets
        // the same answer.
        IM.setImInterfaces(host(IMInterfaces.class));
        IM.setImuiInterfaces(host(IMUIInterfaces.class));
        // The custom command list holds one CommandZMap, wrapped in an ArrayList rather than
        // passed as the fixed-size singleton list.
        IM.addCustomCommands(new ArrayList<>(java.util.Collections.singletonList(new CommandZMap())));
    }

    @After
    public void tearDown() {
        // Screens are torn down first, each going through pause, stop and destroy, before the chat
        // they show is stopped.
        for (ActivityController<?> s : screens) s.pause().stop().destroy();
        // Stops the chat for the application; the services built in login are destroyed only after
        // this.
        IM.stopChat(app);
        for (ServiceController<? extends Service> s : services) s.destroy();
        for (ChatPeer p : peers) p.close();
    }

    /** The host's interfaces, answering as the app does for what the chat asks of it. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getApplication": return app;
                // All three host addresses point at server.url(), so the chat's HTTP calls and its
                // connection-report host reach the same server as the peers.
                case "getHostUrl": case "getIMHostUrl": case "getReportConnectionHost": return server.url();
                // Always reports a logged-in user, so the chat never asks the host to log in.
                case "isLogin": return true;
                case "getIMEI": return "test-imei";
                case "getCity": return "city";
                case "getAppCachePathRoot": return "/imtest";
                case "getBusinessList": return new ArrayList<>();
                // Formats the first argument into the notice. After invalidate("kbob4", 2) the
                // chat passes 2 here, giving "account closed (2)", the text
                // chatWithAClosedAccountShowsTheHostsNotice looks for.
                case "showUserInvalidMessage": return "account closed (" + args[0] + ")";
                // Object methods also reach the handler; answering them by identity keeps the
                // proxy usable in maps and comparisons instead of falling to the null default.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName();
                default:
                    Class<?> r = m.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class || r == long.class) return 0;
                    return null;
            }
        });
    }

    /**
     * Logs the user in the way the app does, then brings up the two chat services that
     * IM.startChat asked to start. Under Robolectric a startService call is only recorded, so the
     * services are built by hand from the recorded intents.
     */
    private void login(String username) {
        me = username;
        IMUserInfo info = new IMUserInfo();
        info.username = username;
        // The user info carries a fixed validate value and city; agentname repeats the username.
        info.validate = "cookie";
        info.cityname = "city";
        info.agentname = username;
        // The app's chat configs (its user type); the test's users carry no type prefix.
        IM.startChat(app, ZalneliaConfigsBuidlerBase.buildBaseConfigs(info).setImUserTypePref(""));
        // started() drops every recorded intent it passes over, so the pre-chat service must be
        // looked up before the chat service, matching the order they were started in. Only this
        // service also gets a start command, with flags 0 and start id 1.
        services.add(Robolectric.buildService(ZXPreChat_ChatService.class, started(ZXPreChat_ChatService.class)).create().startCommand(0, 1));
        // The chat service is only created; it gets no start command here.
        services.add(Robolectric.buildService(ZXChat_ChatService.class, started(ZXChat_ChatService.class)).create());
    }

    /**
     * Takes recorded service starts from the queue until one names this class. Intents skipped on
     * the way are lost, and an empty queue ends in an AssertionError naming the service.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Polls while time passes on both clocks. Each round advances the main looper by 100 ms of
     * virtual time so posted work runs, checks the condition, then sleeps 100 ms of real time for
     * the chat's background threads. For seconds = 60 that is at most 600 rounds, about 60 s of
     * each clock, plus one last check after the loop. With seconds = 0 it only checks once.
     */
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Both sides must agree: the server sees this user online, and the library's static net state
     * says it succeeded. Either can change before the other, so one alone is not enough.
     */
    private boolean connected() {
        return chat.isOnline(me) && ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED;
    }

    /**
     * Connects a second user to the same server and records it so tearDown closes it.
     */
    private ChatPeer peer(String name) throws Exception {
        ChatPeer p = new ChatPeer(server.url(), name);
        peers.add(p);
        return p;
    }

    /** The screen that the last IM.start... call opened. */
    @SuppressWarnings("unchecked")
    private <A extends android.app.Activity> A open(Class<A> type) {
        // Takes the next started-activity intent off the queue, so any earlier intent still queued
        // would be opened instead; tests that may have such intents clear the queue first. setup()
        // runs create, start, resume and makes the window visible before the activity is returned.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Whether the peer got a chat frame with this text (checked without blocking the main looper). */
    private static boolean received(ChatPeer peer, String text) {
        try {
            // A timeout of 0 makes this one non-blocking look; waitFor does the retrying and keeps
            // the main looper moving between looks.
            return peer.await(text, 0) != null;
        } catch (InterruptedException e) {
            // BooleanSupplier cannot throw checked exceptions, so an interrupt becomes a test
            // failure here.
            throw new AssertionError(e);
        }
    }

    /** Whether the chat screen's first page of history is in: its loading dialog is gone (new messages show from then on). */
    static boolean historyIn() {
        // Looks at every dialog shown so far and passes when none of the progress dialogs is still
        // showing. It is also true before any dialog has been shown, so callers either check it
        // after the screen is open or combine it with a check that new content is there.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
    }

    private static boolean shows(ChatActivity screen, String text) {
        // Reads the adapter's data, not the views, so a message counts as shown before it is laid
        // out; message must equal the text exactly.
        for (IMChat c : screen.getAdapter().getList()) {
            if (text.equals(c.message)) return true;
        }
        return false;
    }

    /** The texts a view shows (itself and all views inside it). */
    private static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        // Non-text views add nothing, and a ViewGroup adds only what its descendants contribute.
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void chatListShowsTheLatestMessageAndUnreadCount() throws Exception {
        ChatPeer bob = peer("kbob2");
        login("kalice2");
        assertTrue("connected", waitFor(this::connected, 60));
        // one after the other: the chat list keeps its row for a message of the same millisecond
        for (String text : new String[]{"first from bob", "second from bob"}) {
            bob.sendText("kalice2", null, text);
            assertTrue(text + " stored", waitFor(() -> {
                // A fresh database manager is read on each round, so the check sees what the chat
                // service has stored rather than a cached list.
                for (IMChat c : new com.im.core.manager.database.MessageDbManager(app).getChatList()) {
                    if (text.equals(c.message)) return true;
                }
                return false;
            }, 60));
        }

        // Clears activity intents queued by logging in, so open() below gets the chat list just
        // started.
        shadowOf(app).clearNextStartedActivities();
        // The start comes from the application context, so the new-task flag is set, as Android
        // requires for that.
        app.startActivity(new Intent(app, ChatTabCoustomerListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ChatTabCoustomerListActivity list = open(ChatTabCoustomerListActivity.class);
        android.view.View rows = list.findViewById(R.id.rv_list);
        // The leading bar makes "|2|" match only a view whose whole text is 2, the unread count,
        // and not, for example, a "12" or a time such as "12:02".
        assertTrue("latest message and 2 unread shown", waitFor(() -> {
            String shown = "|" + texts(rows);
            return shown.contains("second from bob") && shown.contains("|2|");
        }, 60));
        // The list must be taller than half the window; a list squeezed to a strip would fail
        // this.
        assertTrue("the list takes the screen below the title", rows.getHeight() > list.getWindow().getDecorView().getHeight() / 2);
    }

    @Test
    public void groupChatScreenShowsTheGroupAndItsMembersMessages() throws Exception {
        ChatPeer m1 = peer("kmem1");
        peer("kmem2");
        login("kowner3");
        assertTrue("connected", waitFor(this::connected, 60));
        // Two members plus the owner who creates the group, hence the (3) in the title later.
        ArrayList<Contacts> members = new ArrayList<>();
        for (String name : new String[]{"kmem1", "kmem2"}) {
            Contacts c = new Contacts();
            c.imusername = name;
            c.nickname = name;
            members.add(c);
        }
        // The callback may arrive on another thread, so the group id goes through an
        // AtomicReference. A failure also sets a value, so the wait below ends either way and
        // later steps fail on the "failed:" text instead of timing out.
        AtomicReference<String> groupid = new AtomicReference<>();
        IMResultCallBack<IMCreateGroupResult> callBack = new IMResultCallBack<IMCreateGroupResult>() {
            public void onSucceed(IMCreateGroupResult result) {
                groupid.set(result.groupid);
            }

            public void onFailed(String message) {
                groupid.set("failed: " + message);
            }
        };
        // The group is named team3 with an empty third argument; the boolean true is passed as
        // given.
        IMGroupController.createGroup(members, "team3", "", true, callBack);
        assertTrue(waitFor(() -> groupid.get() != null, 60));
        java.lang.ref.Reference.reachabilityFence(callBack); // createGroup holds its callback only weakly

        // Opens the group chat by the id the server returned; the screen is then taken from the
        // recorded start by open().
        IM.startGroupChatActivity(app, groupid.get(), false);
        ChatActivity screen = open(ChatActivity.class);
        assertTrue("group name and member count in the title", waitFor(() -> {
            // The title is the text of the header and of the online line together, so the name and
            // the member count may sit in either view.
            String title = texts(screen.findViewById(R.id.tv_head)) + texts(screen.findViewById(R.id.tv_online));
            return title.contains("team3") && title.contains("(3)") && historyIn(); // new messages show once the history is in
        }, 60));
        // The member sends into the group by group id with no single recipient.
        m1.sendText(null, groupid.get(), "hello group");
        assertTrue("a member's message appears", waitFor(() -> shows(screen, "hello group"), 60));
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("my group text");
        screen.findViewById(R.id.btn_sub).performClick();
        // Sending adds a row; find returns the innermost view showing the text, which is the
        // bubble's content.
        assertTrue("sent", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "my group text", false) != null, 60));
        // Two parents up from the text is the whole message row, which holds the nickname view.
        android.view.View row = (android.view.View) find(screen.findViewById(R.id.rv_chat), "my group text", false).getParent().getParent();
        android.widget.TextView name = row.findViewById(R.id.tv_nickname);
        // The first line starting right of the name view's middle means the name is drawn on the
        // right, where the owner's own bubbles sit.
        assertTrue("my name sits at the right over my bubble: " + name.getText(), name.isShown() && name.getLayout().getLineLeft(0) > name.getWidth() / 2f);
    }

    @Test
    public void chatWithAClosedAccountShowsTheHostsNotice() throws Exception {
        peer("kbob4");
        // Marks the peer's account invalid with the number 2 before login, so the chat learns of
        // it when the chat with that peer opens.
        server.handler(ImKernelServer.class).invalidate("kbob4", 2);
        login("kalice4");
        assertTrue("connected", waitFor(this::connected, 60));

        IM.startSingleChatActivity(app, "kbob4", false);
        open(ChatActivity.class);
        // The notice's text comes from the host interface's showUserInvalidMessage, so this checks
        // that the chat asked the host and showed its answer.
        assertTrue("notice shown", waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("account closed (2)"), 60));
    }

    /** The first view inside v (v itself included) whose shown texts contain the text. */
    private static android.view.View find(android.view.View v, String text, boolean clickable) {
        // Because texts() separates views with bars, a text split over two views, such as "ab"
        // shown as "a" and "b", is never found.
        if ((!clickable || v.isClickable()) && texts(v).contains(text)
                && !(v instanceof android.view.ViewGroup && childWith(v, text, clickable))) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text, clickable);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Whether any child subtree holds a qualifying view; find uses it to pass over a parent in
     * favour of its deeper match.
     */
    private static boolean childWith(android.view.View v, String text, boolean clickable) {
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (find(((android.view.ViewGroup) v).getChildAt(i), text, clickable) != null) return true;
        }
        return false;
    }

    /** The owner makes a group with the member, opens its chat and types "@", which opens the member picker. */
    private ChatActivity typeAtInAGroup(String owner, String mem, String team) throws Exception {
        // The caller opens the activity that the typed "@" starts.
        ChatActivity screen = groupChat(owner, mem, team);
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("@");
        return screen;
    }

    /** The owner makes a group with the member and opens its chat. */
    private ChatActivity groupChat(String owner, String mem, String team) throws Exception {
        peer(mem);
        login(owner);
        assertTrue("connected", waitFor(this::connected, 60));
        Contacts member = new Contacts();
        member.imusername = mem;
        member.nickname = mem;
        // As in the earlier group test, a failure fills the reference too, so the wait ends and
        // the failure shows in later steps.
        AtomicReference<String> groupid = new AtomicReference<>();
        IMResultCallBack<IMCreateGroupResult> callBack = new IMResultCallBack<IMCreateGroupResult>() {
            public void onSucceed(IMCreateGroupResult result) {
                groupid.set(result.groupid);
            }

            public void onFailed(String message) {
                groupid.set("failed: " + message);
            }
        };
        // The single member goes in an ArrayList; the owner is added by the chat itself.
        IMGroupController.createGroup(new ArrayList<>(java.util.Collections.singletonList(member)), team, "", true, callBack);
        assertTrue(waitFor(() -> groupid.get() != null, 60));
        java.lang.ref.Reference.reachabilityFence(callBack); // createGroup holds its callback only weakly
        IM.startGroupChatActivity(app, groupid.get(), false);
        ChatActivity screen = open(ChatActivity.class);
        // The condition is always false, so this always runs its 20 rounds: 2 s of looper time and
        // about 2 s of real time. Its result is ignored; it is a fixed pause.
        waitFor(() -> false, 2); // the group's members are stored
        return screen;
    }

    /** The owner's group chat's settings, opened from its title bar, once they list the member. */
    private com.im.kernel.activity.ChatSettingGroupActivity groupSettings(String owner, String member, String group) throws Exception {
        ChatActivity screen = groupChat(owner, member, group);
        // The settings page is reached from the title bar's right side, and open() takes the
        // activity that tap started.
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.ll_header_right));
        com.im.kernel.activity.ChatSettingGroupActivity settings = open(com.im.kernel.activity.ChatSettingGroupActivity.class);
        // The settings page counts as ready only once the member grid shows the member's name.
        assertTrue("members shown", waitFor(() -> texts(settings.findViewById(R.id.gv_member)).contains(member), 60));
        return settings;
    }

    @Test
    public void theGroupsSettingsRenameItAndShowItsMembersFiveToARow() throws Exception {
        com.im.kernel.activity.ChatSettingGroupActivity settings = groupSettings("kowner18", "kmem18", "team18");
        com.zalnelia.app.Taps.tap(settings.findViewById(R.id.rl_groupname));
        // The rename dialog is the latest dialog shown after tapping the group name row.
        android.view.View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(ask, "team18", false)).setText("看房群");
        // Passing true for clickable returns the clickable view holding the confirm text, the one
        // that takes the tap.
        com.zalnelia.app.Taps.tap(find(ask, "确认", true));
        System.gc(); // the phone's collector runs while the answer is on its way
        assertTrue("renamed", waitFor(() -> texts(settings.findViewById(R.id.tv_groupname)).contains("看房群"), 60));

        com.zalnelia.app.Taps.tap(settings.findViewById(R.id.rl_groupmember));
        android.app.Activity all = open(com.im.kernel.activity.ChatGroupMemberGridActivity.class);
        android.widget.GridView grid = all.findViewById(R.id.gv_member);
        // A second child with a width means both members are laid out, not merely added.
        assertTrue("both members listed", waitFor(() -> grid.getChildCount() >= 2 && grid.getChildAt(1).getWidth() > 0, 60));
        // Same top and the first ending at or before the second begins means they sit in one row,
        // left to right.
        assertTrue("side by side", grid.getChildAt(0).getTop() == grid.getChildAt(1).getTop() && grid.getChildAt(0).getRight() <= grid.getChildAt(1).getLeft());
    }

    @Test
    public void aSecondEditOfMyCardInTheGroupStartsFromTheCardSet() throws Exception {
        com.im.kernel.activity.ChatSettingGroupActivity settings = groupSettings("kowner22", "kmem22", "team22");
        // The row for the user's card in this group; tapping it opens the card dialog.
        android.view.View card = settings.findViewById(R.id.rl_namecard);
        card.requestRectangleOnScreen(new android.graphics.Rect(0, 0, card.getWidth(), card.getHeight()), true); // below the screen's first page
        com.zalnelia.app.Taps.tap(card);
        android.view.View ask = cardDialog();
        firstEdit(ask).setText("小王");
        // Until the latch opens, every RxJava io task started during the tap is held on its own
        // new thread, so the request is still pending when the collector runs.
        java.util.concurrent.CountDownLatch collected = new java.util.concurrent.CountDownLatch(1); // the request waits until the collector has run
        // Each task gets a fresh thread that waits on the latch before running, replacing the io
        // scheduler only while the handler is set.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.from(r -> new Thread(() -> {
            try { collected.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            r.run();
        }).start()));
        try {
            com.zalnelia.app.Taps.tap(find(ask, "确认", true));
        } finally {
            // Cleared in finally, so io work created after the tap, and in later tests, uses the
            // normal scheduler even if the tap throws.
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        System.gc(); // the phone's collector runs while the answer is on its way
        // Lets the held request threads go ahead once the collector has been asked to run.
        collected.countDown();
        assertTrue("set", waitFor(() -> texts(settings.findViewById(R.id.tv_namecard)).contains("小王"), 60));

        com.zalnelia.app.Taps.tap(card);
        // The second opening of the card dialog must start from the value just set, not from an
        // empty box.
        org.junit.Assert.assertEquals("小王", firstEdit(cardDialog()).getText().toString());
    }

    /**
     * Of the card edit dialogs still showing, the reduce keeps the last one, the most recent;
     * get() throws if none is showing.
     */
    private static android.view.View cardDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof com.im.kernel.widget.ChatCustomEditDialog && d.isShowing())
                .reduce((a, b) -> b).get().getWindow().getDecorView();
    }

    /**
     * Depth-first search returning the first EditText, the view itself included, or null when the
     * tree has none.
     */
    private static EditText firstEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The owner's group settings → a finger on the 删除 cell: the 删除成员 page, once it lists the member. */
    private android.app.Activity deleteMembersPage(String owner, String member, String group) throws Exception {
        // Builds on groupSettings: the member grid there ends with the delete cell.
        com.im.kernel.activity.ChatSettingGroupActivity settings = groupSettings(owner, member, group);
        android.widget.GridView grid = settings.findViewById(R.id.gv_member);
        // The last child of the grid is the delete cell, after the member faces.
        com.zalnelia.app.Taps.tap(grid.getChildAt(grid.getChildCount() - 1)); // the 删除 cell
        // Advances the looper by the pressed-state duration so the grid's delayed click fires and
        // starts the delete page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration())); // a grid clicks its cell once the press has shown
        android.app.Activity page = open(com.im.kernel.activity.ChatGroupMemberDeleteActivity.class);
        // The page is ready only when its member list shows the member.
        assertTrue("members listed", waitFor(() -> find(page.findViewById(R.id.lv_groupmembers), member, false) != null, 60));
        return page;
    }

    @Test
    public void theDeleteMembersSearchOpensUnderTheTitleWithItsCancelBesideItAndTicksAFoundMember() throws Exception {
        android.app.Activity page = deleteMembersPage("kowner24", "kmem24", "team24");
        android.view.View box = page.findViewById(R.id.rl_search);
        EditText search = page.findViewById(R.id.et_keyword);
        android.view.View title = page.findViewById(R.id.ll_header_left);
        // Each array receives an x and a y in window coordinates.
        int[] s = new int[2], t = new int[2], c = new int[2];
        box.getLocationInWindow(s);
        title.getLocationInWindow(t);
        // The search box's top must equal the title's bottom, so any gap between them fails.
        org.junit.Assert.assertEquals("no blank strip between the title and the search", t[1] + title.getHeight(), s[1]);
        com.zalnelia.app.Taps.tap(box);
        // After one tap the search panel and its field are shown and the field has focus.
        assertTrue("a finger's tap opens the search", page.findViewById(R.id.rl_showsearch).isShown() && search.isShown() && search.isFocused());
        android.widget.TextView cancel = page.findViewById(R.id.tv_back);
        search.getLocationInWindow(s);
        cancel.getLocationInWindow(c);
        // The cancel text starts at or after the search field's right edge and covers the field's
        // whole height, so it sits beside it rather than below.
        assertTrue("its 取消 beside it", "取消".contentEquals(cancel.getText()) && cancel.isShown() && cancel.getWidth() > 0 && c[0] >= s[0] + search.getWidth()
                && c[1] <= s[1] && c[1] + cancel.getHeight() >= s[1] + search.getHeight());
        // Part of the name, so the match is a substring search, not an exact one.
        search.setText("mem24");
        android.widget.ListView found = page.findViewById(R.id.lv_searchmembers);
        assertTrue("the member found", waitFor(() -> found.isShown() && find(found, "kmem24", false) != null, 5));
        com.zalnelia.app.Taps.tap(find(found, "kmem24", false));
        // After a pick the cancel text becomes 确定 and the header counts one chosen member.
        assertTrue("and ticked", waitFor(() -> "确定".contentEquals(cancel.getText()) && texts(page.findViewById(R.id.ll_header_right)).contains("删除(1)"), 2));
        com.zalnelia.app.Taps.tap(title);
        // The left of the title bar closes the page.
        assertTrue("the page goes back", page.isFinishing());
    }

    @Test
    public void theDeleteMembersPageShowsTheOwnersFaceNameAndMarkInALine() throws Exception {
        android.app.Activity page = deleteMembersPage("kowner25", "kmem25", "team25");
        // The owner's row is made of three views: face, name and mark.
        android.view.View face = page.findViewById(R.id.host_icon), name = page.findViewById(R.id.host_name), mark = page.findViewById(R.id.host_mark);
        int[] f = new int[2], n = new int[2], m = new int[2];
        face.getLocationInWindow(f);
        name.getLocationInWindow(n);
        mark.getLocationInWindow(m);
        // Each view ends at or before the next begins, and the name's and mark's tops lie above
        // the face's bottom, so all three share a line.
        assertTrue("face, name and 我 side by side", texts(name).contains("kowner25") && texts(mark).contains("我") && face.getHeight() > 0
                && f[0] + face.getWidth() <= n[0] && n[0] + name.getWidth() <= m[0] && n[1] < f[1] + face.getHeight() && m[1] < f[1] + face.getHeight());
    }

    @Test
    public void atInAGroupAddsThePickedMember() throws Exception {
        ChatActivity screen = typeAtInAGroup("kowner8", "kmem8", "team8");
        EditText input = screen.findViewById(R.id.et_keywored);

        // The picker is the activity that typing "@" started.
        com.im.kernel.activity.ChatSelectRemindList picker = open(com.im.kernel.activity.ChatSelectRemindList.class);
        android.widget.ListView members = picker.findViewById(R.id.lv_select_remind_list);
        assertTrue("the member is offered", waitFor(() -> find(members, "kmem8", false) != null, 60));
        // With a member offered, neither the empty-list view nor the multi-pick foot bar may show.
        assertTrue("without the no-data words or the multi-pick bar", !picker.findViewById(R.id.im_nodata).isShown() && !picker.findViewById(R.id.rl_foot).isShown());
        // Position in the adapter of the row holding the name; the list's child index is that
        // position minus the first visible one. For position 1 with first visible 0 the child is
        // 1.
        int row = members.getPositionForView(find(members, "kmem8", false));
        // The row position is also passed as the item id.
        members.performItemClick(members.getChildAt(row - members.getFirstVisiblePosition()), row, row);
        // The pick writes "@", the name and a trailing space into the chat's input.
        assertTrue("picked: " + input.getText(), waitFor(() -> input.getText().toString().equals("@kmem8 "), 5));
    }

    @Test
    public void aMemberSearchInTheAtPickerIsClearedFromItsButton() throws Exception {
        typeAtInAGroup("kowner16", "kmem16", "team16");

        com.im.kernel.activity.ChatSelectRemindList picker = open(com.im.kernel.activity.ChatSelectRemindList.class);
        android.widget.ListView members = picker.findViewById(R.id.lv_select_remind_list);
        EditText search = picker.findViewById(R.id.et_search);
        search.setText("nobody");
        // A word matching no member hides the list.
        assertTrue("nobody found", waitFor(() -> !members.isShown(), 5));
        com.zalnelia.app.Taps.tap(picker.findViewById(R.id.iv_delete));
        // The delete icon empties the field and brings the full list back.
        assertTrue("the search is cleared and the member offered again", waitFor(() -> search.getText().length() == 0 && members.isShown() && find(members, "kmem16", false) != null, 5));
    }

    @Test
    public void forwardsAMessageToARecentChat() throws Exception {
        ChatPeer carol = peer("kcarol5");
        login("kalice5");
        assertTrue("connected", waitFor(this::connected, 60));
        carol.sendText("kalice5", null, "from carol");
        // A stored chat with carol gives the forward screen a recent chat to list.
        assertTrue(waitFor(() -> com.im.core.manager.IMManager.getInstance().getChatDbManager().getChatList().size() > 0, 60));

        // The message to forward carries command and chatinstruction "chat" and a text, passed in
        // the intent's "chat" extra.
        IMChat text = new IMChat();
        text.command = "chat";
        text.chatinstruction = "chat";
        text.message = "forward me";
        // Clears queued activity intents so open() below gets the forward screen.
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(new Intent(app, IMTransmitActivity.class).putExtra("chat", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        IMTransmitActivity screen = open(IMTransmitActivity.class);
        android.view.View root = screen.getWindow().getDecorView();
        // Only a clickable view holding carol's name counts, so the tap goes to a row.
        assertTrue("recent chat listed", waitFor(() -> find(root, "kcarol5", true) != null, 60));
        find(root, "kcarol5", true).performClick();
        // Choosing the chat first asks for confirmation in a dialog.
        assertTrue("confirm asked", waitFor(() -> ShadowDialog.getLatestDialog() != null, 5));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定", true).performClick();
        // Carol's peer must receive the text itself, so the forward went through the server.
        assertTrue("carol receives the forwarded text", waitFor(() -> received(carol, "forward me"), 60));
    }

    @Test
    public void theForwardScreensSearchOpensFromItsButton() throws Exception {
        login("kalice26");
        assertTrue("connected", waitFor(this::connected, 60));
        // Unlike the forward test, no chatinstruction is set; the message only needs to open the
        // screen.
        IMChat text = new IMChat();
        text.command = "chat";
        text.message = "forward me";
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(new Intent(app, IMTransmitActivity.class).putExtra("chat", text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        IMTransmitActivity screen = open(IMTransmitActivity.class);
        EditText keyword = screen.findViewById(R.id.et_keyword);
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.et_button));
        // The keyword box appears focused and the search button is hidden in its place.
        assertTrue("the keyword box takes the button's place", keyword.isShown() && keyword.isFocused() && !screen.findViewById(R.id.et_button).isShown());
    }

    @Test
    public void cancellingTheHouseCardDialogEmptiesTheForwardScreensPicks() throws Exception {
        // The friend makes a contact to pick; the result of befriend is not checked here.
        befriend("kalice85", "kbob85");
        // An empty house card entity is enough to open the forward screen in its house card mode.
        app.startActivity(new Intent(app, ChatTransmitActivityNew.class).putExtra("sharedHousecardEntity", new IMSharedHousecardEntity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ChatTransmitActivityNew screen = open(ChatTransmitActivityNew.class);
        android.view.View root = screen.getWindow().getDecorView();
        // The screen is ready once its contacts entry is clickable.
        assertTrue("friends listed", waitFor(() -> find(root, "通讯录", true) != null, 60));
        find(root, "通讯录", true).performClick();
        assertTrue(waitFor(() -> find(root, "kbob85", true) != null, 5));
        find(root, "kbob85", true).performClick();
        // The header's right side asks to send to the picks, which opens the house card dialog.
        screen.findViewById(R.id.ll_header_right).performClick();
        // Cancelling in that dialog should empty the picks; the check is that their strip is
        // hidden.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消", true).performClick();
        assertFalse("the emptied picks strip is hidden", screen.findViewById(R.id.rl_selected).isShown());
    }

    /** The user logs in, and once the chat is connected adds the peer as a friend; returns "ok" or "failed: " + the reason. */
    private String befriend(String user, String friend) throws Exception {
        peer(friend);
        login(user);
        assertTrue("connected", waitFor(this::connected, 60));
        AtomicReference<String> added = new AtomicReference<>();
        IMResultCallBack<String> callBack = new IMResultCallBack<String>() {
            public void onSucceed(String result) {
                added.set("ok");
            }

            public void onFailed(String message) {
                added.set("failed: " + message);
            }
        };
        // The friend is added by username through the contacts controller.
        IMContactsController.addFriend(friend, callBack);
        assertTrue(waitFor(() -> added.get() != null, 60));
        java.lang.ref.Reference.reachabilityFence(callBack); // addFriend holds its callback only weakly
        return added.get();
    }

    @Test
    public void contactsScreenListsANewFriend() throws Exception {
        String added = befriend("kalice6", "kbob6");
        // The failure text is the assertion's message, so a failure shows the server's reason.
        assertTrue(added, "ok".equals(added));

        IM.startContactsActivity(app);
        android.app.Activity contacts = open(ChatCustomerListActivity.class);
        assertTrue("friend listed", waitFor(() -> texts(contacts.getWindow().getDecorView()).contains("kbob6"), 60));
    }

    @Test
    public void aGroupMadeFromTheContactPickerOpensItsChat() throws Exception {
        befriend("kalice13", "kbob13");

        // The group picker starts from the host's call, like the app's entry.
        IM.startCreateGroupActivity(app);
        com.im.kernel.activity.ChatGroupMemberAddActivity picker = open(com.im.kernel.activity.ChatGroupMemberAddActivity.class);
        android.view.View root = picker.getWindow().getDecorView();
        assertTrue("the friend is offered", waitFor(() -> find(root, "kbob13", false) != null, 60));
        com.zalnelia.app.Taps.tap(find(root, "kbob13", false));
        android.view.ViewGroup chosen = picker.findViewById(R.id.hlv_bottom);
        // Two chosen entries, the user and the friend; the height check means the bar is laid out,
        // and the search's no-data image must not show.
        assertTrue("me and the friend shown as chosen, no search's no-data words", waitFor(() -> chosen.getChildCount() == 2 && chosen.getHeight() > 0, 5)
                && !picker.findViewById(R.id.iv_no_data).isShown());
        // Confirming the picks opens the page for the new group's details.
        com.zalnelia.app.Taps.tap(picker.findViewById(R.id.ll_header_right));
        android.app.Activity edit = open(com.im.kernel.activity.IMGroupEditInfoActivity.class);
        // The public switch's parent must also show the word for it, so switch and label sit
        // together.
        assertTrue("the public switch by its word", texts((android.view.View) edit.findViewById(R.id.iv_public_group).getParent()).contains("公开群"));
        com.zalnelia.app.Taps.tap(edit.findViewById(R.id.btn_create_group));
        // peek leaves the intent queued so open() below can take it.
        assertTrue("the new group's chat opens", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 60));
        ChatActivity group = open(ChatActivity.class);
        assertTrue("its name and 2 members in the title", waitFor(() -> {
            String title = texts(group.findViewById(R.id.tv_head)) + texts(group.findViewById(R.id.tv_online));
            // The new group has no name typed, so the title shows the member's name and a count of
            // two.
            return title.contains("kbob13") && title.contains("(2)");
        }, 60));
    }

    @Test
    public void aFingerOnTheGroupPickersSearchFindsAFriendToPick() throws Exception {
        befriend("kalice27", "kbob27");
        IM.startCreateGroupActivity(app);
        com.im.kernel.activity.ChatGroupMemberAddActivity picker = open(com.im.kernel.activity.ChatGroupMemberAddActivity.class);
        assertTrue("the friend is offered", waitFor(() -> find(picker.findViewById(R.id.elv_groupmembers), "kbob27", false) != null, 60));
        // pickFound searches for part of the name and taps the full name among the results.
        pickFound(picker, "bob27", "kbob27");
        // The header counts the user plus the picked friend.
        assertTrue("picked beside me", waitFor(() -> texts(picker.findViewById(R.id.tv_header_right)).contains("确定(2)"), 5));
        com.zalnelia.app.Taps.tap(picker.findViewById(R.id.ll_header_right));
        assertTrue("the new group's details are asked", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 60));
        // getNextStartedActivity takes the intent off the queue and checks which page it starts.
        org.junit.Assert.assertEquals(com.im.kernel.activity.IMGroupEditInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFingerOnTheRecordsSenderSearchFindsAMemberAndTheRecordsTakeThem() throws Exception {
        // Local chat records must be on before the settings page is built, since the records row
        // depends on it.
        IM.setImuiConfigs(new IMUIConfigs().setUseLocalChatRecord(true));
        com.im.kernel.activity.ChatSettingGroupActivity settings = groupSettings("kowner28", "kmem28", "team28");
        // The records row lies below the first screen of settings and is scrolled into view before
        // the tap.
        android.view.View recorder = settings.findViewById(R.id.rl_recorder);
        recorder.requestRectangleOnScreen(new android.graphics.Rect(0, 0, recorder.getWidth(), recorder.getHeight()), true); // below the screen's first page
        shadowOf(app).clearNextStartedActivities(); // the settings' ask for storage
        com.zalnelia.app.Taps.tap(recorder);
        com.im.kernel.activity.IMChatRecordsActivity records = open(com.im.kernel.activity.IMChatRecordsActivity.class);
        // findViewById returning non-null means the records page has laid out its sender filter.
        assertTrue("records shown", waitFor(() -> records.findViewById(R.id.tv_from) != null, 5));
        com.zalnelia.app.Taps.tap(records.findViewById(R.id.tv_from));
        // Tapping the sender filter opens the page for choosing a sender.
        com.im.kernel.activity.IMChatRecordsMSActivity senders = open(com.im.kernel.activity.IMChatRecordsMSActivity.class);
        assertTrue("the member is offered", waitFor(() -> find(senders.findViewById(R.id.lv_members), "kmem28", false) != null, 60));
        pickFound(senders, "mem28", "kmem28");
        // Confirming the pick sets the sender page's result.
        com.zalnelia.app.Taps.tap(senders.findViewById(R.id.btn_send));
        // Writing the result intent to a Parcel, rewinding to position 0 and reading a new Intent
        // gives the records page a copy, not the same object, as happens between real activities.
        android.os.Parcel sent = android.os.Parcel.obtain(); // the answer reaches the records as Android hands it over: a copy
        shadowOf(senders).getResultIntent().writeToParcel(sent, 0);
        sent.setDataPosition(0);
        // The sender page's own intent and result code are handed over with the copied data.
        shadowOf(records).receiveResult(senders.getIntent(), shadowOf(senders).getResultCode(), Intent.CREATOR.createFromParcel(sent));
        // The records' sender filter now shows the picked member.
        assertTrue("the records are of the member", texts(records.findViewById(R.id.tv_from)).contains("kmem28"));
    }

    @Test
    public void aSecondWordTypedBeforeTheFirstsResultsReplacesThemInThePicker() throws Exception {
        // A search source that answers any keyword with full pages is needed for the first word to
        // have results that could arrive late.
        ArrayList<com.im.core.manager.search.entities.SearchContactsExternalType> types = pagedAgents();
        IM.setImuiConfigs(new IMUIConfigs().setSearchContactsExternalTypes(types));
        login("kalice29");
        assertTrue("connected", waitFor(this::connected, 60));
        IM.startCreateGroupActivity(app);
        com.im.kernel.activity.ChatGroupMemberAddActivity picker = open(com.im.kernel.activity.ChatGroupMemberAddActivity.class);
        EditText field = picker.findViewById(R.id.et_keyword);
        com.zalnelia.app.Taps.tap(field);
        field.setText("x");
        // The second word goes in before the looper runs, so both searches are in flight.
        field.setText("xy"); // before the first word's results are in
        android.view.View found = picker.findViewById(R.id.xrv_search);
        // Rows of the second word's first page are named xy-0-0 upward.
        assertTrue("the second word's first page", waitFor(() -> find(found, "xy-0-0", false) != null, 10));
        // xy-0-0 does not contain x-0-0, since y follows the x, so this only finds rows of the
        // first word's page.
        assertTrue("none of the first word's", find(found, "x-0-0", false) == null);
    }

    /** A search type of agents that answers each page in full, its rows named keyword-page-row. */
    public static ArrayList<com.im.core.manager.search.entities.SearchContactsExternalType> pagedAgents() {
        ArrayList<com.im.core.manager.search.entities.SearchContactsExternalType> types = new ArrayList<>();
        // The constructor's name and arguments are passed as given; only the overridden methods
        // decide what a search returns.
        types.add(new com.im.core.manager.search.entities.SearchContactsExternalType("agents", 100, true) {
            // Always returns exactly limit rows, each named keyword-page-row; for "xy", page 0 and
            // limit 3: xy-0-0, xy-0-1, xy-0-2. A limit of 0 gives an empty list.
            public ArrayList<Contacts> search(String keyword, int limit, int page) {
                ArrayList<Contacts> found = new ArrayList<>();
                for (int i = 0; i < limit; i++) {
                    Contacts c = new Contacts();
                    c.imusername = c.nickname = keyword + "-" + page + "-" + i;
                    found.add(c);
                }
                return found;
            }

            // Both navigation hooks do nothing, so a test tapping more results or a result stays
            // on the same screen.
            public void startMoreSearch(android.content.Context c, String keyword) {
            }

            public void startResultActivity(android.content.Context c, Contacts contacts) {
            }
        });
        return types;
    }

    /** A finger on the screen's search field opens the search in the list's place; the word typed finds the name, and a finger on it picks it. */
    private static void pickFound(android.app.Activity screen, String word, String name) throws InterruptedException {
        EditText field = screen.findViewById(R.id.et_keyword);
        // The field is the search box, recognised by its hint text.
        org.junit.Assert.assertEquals("搜索", String.valueOf(field.getHint()));
        com.zalnelia.app.Taps.tap(field);
        // One tap hides the whole list and shows the search results area.
        assertTrue("one tap opens the search", !screen.findViewById(R.id.rl_data).isShown() && screen.findViewById(R.id.rl_searchdata).isShown());
        field.setText(word);
        android.view.View found = screen.findViewById(R.id.xrv_search);
        // The results are found by the full name, while the word typed may be only part of it.
        assertTrue("found", waitFor(() -> find(found, name, false) != null, 60));
        com.zalnelia.app.Taps.tap(find(found, name, false));
        // Picking a result goes back to the whole list.
        assertTrue("picked, back at the whole list", waitFor(() -> screen.findViewById(R.id.rl_data).isShown(), 5));
    }

    @Test
    public void textsSitInsideTheirBubbles() throws Exception {
        ChatPeer bob = peer("kbob8");
        ChatActivity screen = chatWith("kalice8", "kbob8");
        assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("我发的消息");
        screen.findViewById(R.id.btn_sub).performClick();
        bob.sendText("kalice8", null, "对方的回复");

        for (String text : new String[]{"我发的消息", "对方的回复"}) {
            assertTrue(text, waitFor(() -> find(screen.findViewById(R.id.rv_chat), text, false) != null, 60));
            android.view.View content = find(screen.findViewById(R.id.rv_chat), text, false);
            // The bubble is the content's parent, with the message bubble's id.
            android.view.View bubble = (android.view.View) content.getParent();
            org.junit.Assert.assertEquals(R.id.ll_message, bubble.getId());
            // The bubble must be wider and taller than its content, so the text sits inside with
            // room around it.
            assertTrue(text + " fills its bubble: " + content.getWidth() + "x" + content.getHeight() + " in " + bubble.getWidth() + "x" + bubble.getHeight(),
                    content.getWidth() > 0 && bubble.getWidth() > content.getWidth() && bubble.getHeight() > content.getHeight());
        }
    }

    /** Logs me in, waits for the chat's connection and opens the single chat with the peer. */
    private ChatActivity chatWith(String me, String peer) throws Exception {
        // Logs in, then opens the single chat only once connected, so the screen loads with a
        // working connection.
        login(me);
        assertTrue("connected", waitFor(this::connected, 60));
        IM.startSingleChatActivity(app, peer, false);
        return open(ChatActivity.class);
    }

    /** Sends a text from the chat screen with the peer and long-presses its bubble; returns the menu's item. */
    private android.view.View menuItemOfMySent(ChatActivity screen, ChatPeer peer, String text, String item) throws Exception {
        // Waits for the history first so the sent text is not lost when the first page of history
        // replaces the list.
        assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
        ((EditText) screen.findViewById(R.id.et_keywored)).setText(text);
        screen.findViewById(R.id.btn_sub).performClick();
        // The peer receiving the text proves it left before the menu is used.
        assertTrue("received", waitFor(() -> received(peer, text), 60));
        // falg "1" marks the text acknowledged; the menu items offered depend on it being sent.
        assertTrue("acknowledged", waitFor(() -> screen.getAdapter().getList().stream().anyMatch(c -> text.equals(c.message) && "1".equals(c.falg)), 60));
        ((android.view.View) find(screen.findViewById(R.id.rv_chat), text, false).getParent()).performLongClick();
        // The menu is the latest popup window; the item is the clickable view holding its word.
        return find(shadowOf(app).getLatestPopupWindow().getContentView(), item, true);
    }

    /** The peer sends a text to the user whose chat screen is open; long-presses its bubble and returns the menu's item. */
    private android.view.View menuItemOfReceived(ChatActivity screen, ChatPeer peer, String to, String text, String item) throws Exception {
        // Waits for the history so the incoming text is not overwritten by the history load.
        assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
        peer.sendText(to, null, text);
        // The text must be on screen before its bubble can be long-pressed.
        assertTrue("shown", waitFor(() -> find(screen.findViewById(R.id.rv_chat), text, false) != null, 60));
        ((android.view.View) find(screen.findViewById(R.id.rv_chat), text, false).getParent()).performLongClick();
        return find(shadowOf(app).getLatestPopupWindow().getContentView(), item, true);
    }

    @Test
    public void aFingerOnTheFirstMessageOfAFreshlyOpenedChatReachesItsRow() throws Exception {
        ChatPeer bob = peer("kbob23");
        login("kalice23");
        assertTrue("connected", waitFor(this::connected, 60));
        bob.sendText("kalice23", null, "first of all");
        assertTrue("stored", waitFor(() -> new com.im.core.manager.database.MessageDbManager(app).getChatList().stream().anyMatch(c -> "first of all".equals(c.message)), 60));
        IM.startSingleChatActivity(app, "kbob23", false);
        ChatActivity screen = open(ChatActivity.class);
        // The chat list is a ListView, so rows are its direct children.
        android.widget.ListView list = screen.findViewById(R.id.rv_chat);
        assertTrue("shown", waitFor(() -> historyIn() && find(list, "first of all", false) != null, 60));
        // Climbs from the text view to the row that is a direct child of the list.
        android.view.View row = find(list, "first of all", false);
        while (row.getParent() != list) row = (android.view.View) row.getParent();
        // As soon as it shows, a finger is put on the top of its row (its time), at the list's top.
        android.view.View top = row.findViewById(R.id.tv_sendtime);
        int[] at = new int[2];
        top.getLocationInWindow(at);
        // The touch is timed on the uptime clock, the one touch events use.
        long now = android.os.SystemClock.uptimeMillis();
        // Only a press is sent, no release, at the middle of the time view at the top of the row;
        // the event goes through the window so every view on the way can take it.
        screen.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0] + top.getWidth() / 2f, at[1] + top.getHeight() / 2f, 0));
        // Lets any delayed press handling run before the row's pressed state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A pressed row shows that the touch reached it and not something covering the list's top.
        assertTrue("the row takes the finger", row.isPressed());
    }

    @Test
    public void recallFromTheMessageMenuReachesThePeer() throws Exception {
        ChatPeer bob = peer("kbob9");
        ChatActivity screen = chatWith("kalice9", "kbob9");
        menuItemOfMySent(screen, bob, "take it back", "撤回").performClick();
        // The peer must see a recall frame from the server.
        assertTrue("bob is told", waitFor(() -> bob.next("recall") != null, 60));
        // The sender's own row becomes the recall notice.
        assertTrue("shown as recalled", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "你撤回了一条消息", false) != null, 60));
    }

    @Test
    public void aRecalledMessageStaysGoneWhenItsChatIsOpenedAgain() throws Exception {
        ChatPeer bob = peer("kbob20");
        ChatActivity screen = chatWith("kalice20", "kbob20");
        bob.sendText("kalice20", null, "before it");
        assertTrue("bob's text shown", waitFor(() -> shows(screen, "before it"), 60));
        menuItemOfMySent(screen, bob, "take it back", "撤回").performClick();
        assertTrue("shown as recalled", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "你撤回了一条消息", false) != null, 60));
        // Leaves the chat from the title bar before opening it again.
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.ll_header_left));

        IM.startSingleChatActivity(app, "kbob20", false);
        ChatActivity again = open(ChatActivity.class);
        // The new screen loads from storage, so the recalled text must stay gone there while bob's
        // earlier text is still shown.
        assertTrue("the chat opens without the recalled text", waitFor(() -> historyIn() && shows(again, "before it") && !shows(again, "take it back"), 60));
    }

    @Test
    public void aTextSentWhileAnArrivingMessageIsLoadedStaysAndIsMarkedSent() throws Exception {
        ChatPeer bob = peer("kbob22");
        ChatActivity screen = chatWith("kalice22", "kbob22");
        assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
        bob.sendText("kalice22", null, "just in");
        // The database is polled in real time without moving the looper, so the screen's refresh
        // of the new message stays queued.
        com.im.core.manager.database.MessageDbManager db = new com.im.core.manager.database.MessageDbManager(app);
        // At most 600 rounds of 100 ms, about 60 s.
        for (int i = 0; i < 600 && db.getChatList().stream().noneMatch(c -> "just in".equals(c.message)); i++) Thread.sleep(100);
        Thread.sleep(500); // stored, and its refresh is due in 500 ms of the screen's clock
        // The refresh's background load is held, so the text is sent after its copy of the list and before the copy replaces the screen's.
        List<Runnable> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        // While the handler is set, io tasks are collected in held instead of running.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.from(held::add));
        try {
            // One second of looper time makes the refresh post its background load, which is
            // collected instead of run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Without held work the refresh was not caught and the rest proves nothing.
        assertTrue("the refresh started", !held.isEmpty());
        // Running the load here builds its copy of the list before the text below is sent.
        for (Runnable r : held) r.run();
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("sent meanwhile");
        screen.findViewById(R.id.btn_sub).performClick();

        // Once the refresh lands, the peer's text shows.
        assertTrue("bob's text shown", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "just in", false) != null, 60));
        // The sent text must survive the refresh replacing the list, and be acknowledged with falg
        // "1".
        assertTrue("mine stays, marked sent", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "sent meanwhile", false) != null
                && screen.getAdapter().getList().stream().anyMatch(c -> "sent meanwhile".equals(c.message) && "1".equals(c.falg)), 60));
    }

    @Test
    public void aSentQuoteSitsOnTheRightWithItsBubble() throws Exception {
        ChatPeer bob = peer("kbob11");
        ChatActivity screen = chatWith("kalice11", "kbob11");
        // Quoting the peer's text from its menu ties it to the next text sent.
        menuItemOfReceived(screen, bob, "kalice11", "quote me", "引用").performClick();
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("my answer");
        screen.findViewById(R.id.btn_sub).performClick();

        assertTrue("sent", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "my answer", false) != null, 60));
        // The bubble is the parent of the answer's text view.
        android.view.View bubble = (android.view.View) find(screen.findViewById(R.id.rv_chat), "my answer", false).getParent();
        // The quote is in the same row as the bubble, found from the bubble's parent.
        android.view.View quote = ((android.view.View) bubble.getParent()).findViewById(R.id.ll_quote);
        assertTrue("quote shown: " + texts(quote), quote.isShown() && texts(quote).contains("quote me"));
        // The quote's right edge lines up with the bubble's, both on the sender's side.
        org.junit.Assert.assertEquals(bubble.getRight(), quote.getRight());
        android.view.View time = quote.findViewById(R.id.tv_quotetime);
        // The quote time's right edge stays within its parent, so name and time fit on the quote's
        // line.
        assertTrue("the quote's name and time fit in it", time.getRight() <= ((android.view.View) time.getParent()).getWidth());
    }

    @Test
    public void aPhoneNumberTappedInAnOpenedQuoteOffersTheCallAndTheQuoteStays() throws Exception {
        ChatPeer bob = peer("kbob61");
        ChatActivity screen = chatWith("kalice61", "kbob61");
        // The quoted text holds a phone number, which the opened quote page shows as a link.
        menuItemOfReceived(screen, bob, "kalice61", "call me 13812345678", "引用").performClick();
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("my answer");
        screen.findViewById(R.id.btn_sub).performClick();
        assertTrue("sent", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "my answer", false) != null, 60));
        android.view.View bubble = (android.view.View) find(screen.findViewById(R.id.rv_chat), "my answer", false).getParent();
        // Clears queued activity intents so open() below gets the quote page.
        shadowOf(app).clearNextStartedActivities();
        // Tapping the quoted content in the sent row opens the full quote page.
        com.zalnelia.app.Taps.tap(((android.view.View) bubble.getParent()).findViewById(R.id.tv_quotecontent));
        com.im.kernel.activity.QuoteTextContentActivity page = open(com.im.kernel.activity.QuoteTextContentActivity.class);
        // A second of looper time lets the page finish setting up its text and links.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap on the number: the text's link handling clicks its span, and the text view then
        // gets the tap as its own click (this host's text layout cannot map a point to the span).
        android.widget.TextView text = page.findViewById(R.id.tv_content);
        ((android.text.Spanned) text.getText()).getSpans(0, text.getText().length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        text.performClick();
        // Runs everything the span and the click posted, including showing the call popup.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow offer = shadowOf(app).getLatestPopupWindow();
        // The popup offers 呼叫 for the number.
        assertTrue("the call is offered", offer != null && offer.isShowing() && find(offer.getContentView(), "呼叫", false) != null);
        // The tap on the text must not close the page.
        assertTrue("the quote stays open", !page.isFinishing());
    }

    @Test
    public void aQuoteIsCancelledFromItsBarAndTheNextTextGoesWithout() throws Exception {
        ChatPeer bob = peer("kbob15");
        ChatActivity screen = chatWith("kalice15", "kbob15");
        menuItemOfReceived(screen, bob, "kalice15", "not this one", "引用").performClick();
        android.view.View bar = screen.findViewById(R.id.rl_quote);
        // The quote bar shows above the input once 引用 is chosen.
        assertTrue("the quote shows over the input", waitFor(bar::isShown, 5));
        // The cancel control in the bar removes the pending quote.
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.rl_cancelquote));
        assertTrue("and goes", waitFor(() -> !bar.isShown(), 5));
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("plain answer");
        screen.findViewById(R.id.btn_sub).performClick();
        assertTrue("sent", waitFor(() -> find(screen.findViewById(R.id.rv_chat), "plain answer", false) != null, 60));
        android.view.View bubble = (android.view.View) find(screen.findViewById(R.id.rv_chat), "plain answer", false).getParent();
        // A text sent after cancelling has its quote view hidden.
        assertTrue("without the quote", !((android.view.View) bubble.getParent()).findViewById(R.id.ll_quote).isShown());
    }

    @Test
    public void deleteFromTheMessageMenuAsksAndRemovesTheMessage() throws Exception {
        ChatPeer bob = peer("kbob12");
        ChatActivity screen = chatWith("kalice12", "kbob12");
        menuItemOfReceived(screen, bob, "kalice12", "delete me", "删除").performClick();

        // Choosing 删除 from the menu opens a confirm dialog, the latest one shown.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        android.view.View question = ask.findViewById(R.id.tv_chat_custom_dialog_message);
        android.view.View cancel = ask.findViewById(R.id.tv_chat_custom_dialog_left), ok = ask.findViewById(R.id.tv_chat_custom_dialog_right);
        // The question ends at or above the top of the buttons' parent, and the two buttons share
        // a top, with cancel ending at or before the confirm begins.
        assertTrue("the question over its two buttons side by side", question.isShown() && question.getBottom() <= ((android.view.View) cancel.getParent()).getTop()
                && cancel.getTop() == ok.getTop() && cancel.getRight() <= ok.getLeft());
        ok.performClick();
        // Confirming removes the text from the adapter's data.
        assertTrue("removed", waitFor(() -> !shows(screen, "delete me"), 60));
    }

    @Test
    public void multiSelectTakesTheInputBarsPlaceWithItsForwardAndCancel() throws Exception {
        ChatPeer bob = peer("kbob21");
        ChatActivity screen = chatWith("kalice21", "kbob21");
        android.view.View root = screen.getWindow().getDecorView(), input = screen.findViewById(R.id.et_keywored);
        // 多选 switches the chat to picking messages, which hides the input bar.
        menuItemOfReceived(screen, bob, "kalice21", "pick me", "多选").performClick();
        assertTrue("the input bar gives way", waitFor(() -> !input.isShown(), 5));
        // Tapping the clickable 取消 ends picking.
        com.zalnelia.app.Taps.tap(find(root, "取消", true));
        assertTrue("and is back after 取消", waitFor(input::isShown, 5));

        ((android.view.View) find(screen.findViewById(R.id.rv_chat), "pick me", false).getParent()).performLongClick();
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "多选", true).performClick();
        com.zalnelia.app.Taps.tap(find(root, "转发", true));
        // The forward choices are a second popup; the row holding 逐条转发 is found from its text.
        android.view.View row = find(shadowOf(app).getLatestPopupWindow().getContentView(), "逐条转发", false);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (android.view.View) row.getParent();
        android.widget.AdapterView<?> ways = (android.widget.AdapterView<?>) row.getParent();
        // The item's id is passed as 0.
        ways.performItemClick(row, ways.getPositionForView(row), 0);
        assertTrue("the forward screen opens", waitFor(() -> {
            // Goes through every started activity, dropping each, until the forward screen's
            // intent turns up.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && IMTransmitActivity.class.getName().equals(i.getComponent().getClassName())) return true;
            }
            return false;
        }, 5));
    }

    @Test
    public void favouriteFromTheMessageMenuIsKeptAtTheServer() throws Exception {
        ChatPeer bob = peer("kbob10");
        ChatActivity screen = chatWith("kalice10", "kbob10");
        menuItemOfMySent(screen, bob, "keep this", "收藏").performClick();
        // The toast text 收藏成功 confirms the save on the device side.
        assertTrue("told", waitFor(() -> "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 60));
        // The server's favourites for the user include the text, so the save reached the server.
        assertTrue(server.handler(ImKernelServer.class).favorites("kalice10").toString().contains("keep this"));
    }

    @Test
    public void aTextThatFailedIsSentAgainFromItsIcon() throws Exception {
        ChatPeer bob = peer("kbob14");
        ChatActivity screen = chatWith("kalice14", "kbob14");
        assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
        // The server cuts the user's connection; the wait below checks the chat noticed.
        chat.dropConnection("kalice14");
        assertTrue("disconnected", waitFor(() -> ChatNetStateManager.currentNetState != ChatNetStateManager.STATE_SUCCEED, 60));
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("try again");
        screen.findViewById(R.id.btn_sub).performClick();
        // falg "2" marks the text failed; up to 45 s.
        assertTrue("failed", waitFor(() -> screen.getAdapter().getList().stream().anyMatch(c -> "try again".equals(c.message) && "2".equals(c.falg)), 45));
        // The chat reconnects on its own within 30 s.
        assertTrue("connected again", waitFor(this::connected, 30));

        android.view.View row = find(screen.findViewById(R.id.rv_chat), "try again", false);
        while (row.findViewById(R.id.iv_fail) == null) row = (android.view.View) row.getParent();
        com.zalnelia.app.Taps.tap(row.findViewById(R.id.iv_fail));
        // Tapping the icon sends again, and the peer receiving the text proves it.
        assertTrue("bob receives it", waitFor(() -> received(bob, "try again"), 60));
    }

    @Test
    public void singleChatSendsATextAndShowsTheReply() throws Exception {
        ChatPeer bob = peer("kbob1");
        ChatActivity screen = chatWith("kalice1", "kbob1");
        // History must arrive first, or the first page of history replaces the list and hides the
        // sent text.
        assertTrue("the screen's history load lands before the send", waitFor(ChatScreensTest::historyIn, 60));
        // The message list takes more than half the window.
        assertTrue("the messages take the screen between title and input bar",
                screen.findViewById(R.id.rv_chat).getHeight() > screen.getWindow().getDecorView().getHeight() / 2);
        ((EditText) screen.findViewById(R.id.et_keywored)).setText("hello from the chat screen");
        screen.findViewById(R.id.btn_sub).performClick();

        // The peer receiving the text proves it went through the server.
        assertTrue("bob receives it", waitFor(() -> received(bob, "hello from the chat screen"), 60));
        assertTrue("shown as sent", waitFor(() -> shows(screen, "hello from the chat screen"), 60));
        bob.sendText("kalice1", null, "hi alice");
        assertTrue("bob's reply appears", waitFor(() -> shows(screen, "hi alice"), 60));
    }

    @Test
    public void openingAChatShowsItsEarlierMessagesFromTheServer() throws Exception {
        ChatPeer bob = peer("kbob17");
        // A peer logged in as the same user sends texts the device never stored, so they can only
        // come from the server's history.
        ChatPeer otherDevice = peer("kalice17"); // my other device: its texts are at the server only
        otherDevice.sendText("kbob17", null, "sent elsewhere");
        otherDevice.sendText("kbob17", null, "and then this");
        // Bob receiving the second text shows both are stored at the server.
        assertNotNull("stored", bob.await("and then this", 60));
        // The peer is closed so only the device is logged in as alice.
        otherDevice.close();

        ChatActivity screen = chatWith("kalice17", "kbob17");
        assertTrue("both shown", waitFor(() -> shows(screen, "sent elsewhere") && shows(screen, "and then this"), 60));
        List<String> shown = new ArrayList<>();
        for (IMChat c : screen.getAdapter().getList()) shown.add(c.message);
        // The texts must appear in the order they were sent.
        assertTrue("in order: " + shown, shown.indexOf("sent elsewhere") < shown.indexOf("and then this"));
    }

    @Test
    public void anEarlierMessageOfTheOldestShownsSecondComesFromTheServerToo() throws Exception {
        ChatPeer bob = peer("kbob19");
        ChatPeer otherDevice = peer("kalice19"); // my other device: its text is at the server only
        while (System.currentTimeMillis() % 1000 > 300) Thread.sleep(10); // both texts in one second
        otherDevice.sendText("kbob19", null, "just before");
        assertNotNull("stored", bob.await("just before", 60));
        // Bob's text comes in the same second as the earlier text from the other device.
        bob.sendText("kalice19", null, "in the same second");
        otherDevice.close();
        login("kalice19");
        // Bob's text is stored locally; the earlier one exists only on the server.
        assertTrue("bob's text is here", waitFor(() -> new com.im.core.manager.database.MessageDbManager(app).getChatList().stream()
                .anyMatch(c -> "in the same second".equals(c.message)), 60));

        IM.startSingleChatActivity(app, "kbob19", false);
        ChatActivity screen = open(ChatActivity.class);
        // Opening the chat must also fetch the earlier text of the same second from the server.
        assertTrue("the earlier one shown too", waitFor(() -> shows(screen, "just before") && shows(screen, "in the same second"), 60));
    }

    @Test
    public void anAlbumPickerWithNoPicturesOrVideosShowsItsNoDataPage() throws Exception {
        // Built with no intent and tracked in screens so tearDown destroys it.
        ActivityController<com.im.kernel.activity.ChatSelectAlbumActivity> album = Robolectric.buildActivity(com.im.kernel.activity.ChatSelectAlbumActivity.class).setup();
        screens.add(album);
        // The scan shows a dialog and dismisses it; a latest dialog no longer showing means the
        // scan finished.
        assertTrue("scanned", waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10));
        // With no pictures or videos on the device, the no-data page shows.
        assertTrue("no data", album.get().findViewById(R.id.rl_nodata).isShown());
        // The header's back control is hidden because no album list is open.
        assertFalse("no album list to go back to", album.get().findViewById(R.id.ll_header_left).isShown());
    }
}
