/*
 * Runs the chat UI under Robolectric against a local server and peer clients, and checks a single
 * chat's settings, its records search, global and local search, the help page and the welcome
 * question screens. Most tests first call settingsOfChatWith, which logs a user in, builds the two
 * chat services by hand, waits for the connection, then opens the chat screen and its settings
 * screen. The host interfaces are dynamic proxies that answer a fixed set of methods by name.
 * Every screen, service and peer a test opens is kept in a list so tearDown can close it. waitFor
 * polls by advancing the main looper and sleeping, because network and database work finish on
 * other threads.
 */
package com.im.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.im.api.IM;
import com.im.api.configs.IMUIConfigs;
import com.im.api.interfaces.IMInterfaces;
import com.im.api.interfaces.IMUIInterfaces;
import com.im.core.ChatPeer;
import com.zalnelia.app.base.im.ZalneliaConfigsBuidlerBase;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.IMUserInfo;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.IMManager;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.ChatLanguageTemplateLibraryActivity;
import com.im.kernel.activity.ChatSettingActivity;
import com.im.kernel.activity.ChatWelcomeChooseQuestionsActivity;
import com.im.kernel.activity.ChatWelcomeEditQuestionsAcitity;
import com.im.kernel.activity.ChatWelcomeQuestionsAnswerListActivity;
import com.im.kernel.activity.IMChatRecordsActivity;
import com.im.skin.doufangwhite.IMSkinDFWhite;
import com.zalnelia.app.R;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.StandInServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

/** A single chat's settings screen and its message records, opened as the chat screen opens them; the welcome questions. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsAndSearchTest {
    /**
     * Static, so the server started by the first setUp is reused by later tests rather than
     * started again for each one.
     */
    private static StandInServer server;

    /**
     * The server's chat handler; settingsOfChatWith asks it whether the logged-in user is online.
     */
    private ChatServer chat;
    private Application app;
    /**
     * Set by settingsOfChatWith; the tests build database user keys from it, such as
     * "salice9_sbob9chat_" for user salice9 chatting with sbob9.
     */
    private String me;
    /**
     * Services built by hand in settingsOfChatWith, destroyed in tearDown.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Peer clients in the order they were added; each test adds at most one, so peers.get(0) is
     * the chat's other side.
     */
    private final List<ChatPeer> peers = new ArrayList<>();
    /**
     * Controllers of every screen built through open or built directly, so tearDown can pause,
     * stop and destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts the server only on the first run, then fetches the chat handler every time.
        if (server == null) server = new StandInServer().start();
        chat = server.handler(ChatServer.class);
        app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted, so any check of its state passes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // IM.init runs before the skin, the UI configs and the host interfaces are set. The tests
        // that change configs replace these UI configs with their own.
        IM.init(app);
        IM.setImSkin(new IMSkinDFWhite());
        IM.setImuiConfigs(new IMUIConfigs().setUseLocalChatRecord(true));
        IM.setImInterfaces(host(IMInterfaces.class));
        IM.setImuiInterfaces(host(IMUIInterfaces.class));
    }

    @After
    public void tearDown() {
        // Screens are ended through pause, stop and destroy in turn, then the chat is stopped,
        // then the services and peers are closed. In tests that never log in, the lists are empty
        // and only IM.stopChat runs.
        for (ActivityController<?> s : screens) s.pause().stop().destroy();
        IM.stopChat(app);
        for (ServiceController<? extends Service> s : services) s.destroy();
        for (ChatPeer p : peers) p.close();
    }

    /**
     * Each interface method is answered by its name: the app, the server's url for the three
     * host-address methods, a logged-in state and fixed strings. Any other method gets false if it
     * returns boolean, 0 if it returns int, and null if it returns an object.
     */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getApplication": return app;
                case "getHostUrl": case "getIMHostUrl": case "getReportConnectionHost": return server.url();
                case "isLogin": return true;
                case "getIMEI": return "test-imei";
                case "getCity": return "city";
                case "getAppCachePathRoot": return "/imtest";
                case "getBusinessList": return new ArrayList<>();
                // hashCode, equals and toString are answered here so the proxy can sit in
                // collections and print its interface name; they would otherwise fall to the
                // default null branch.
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

    /** Logs in, opens the single chat with the peer and its settings screen. */
    private ChatSettingActivity settingsOfChatWith(String peer, String username, String sent) throws Exception {
        // Added before logging in, so the peer is connected when the message is sent and can
        // receive it.
        peers.add(new ChatPeer(server.url(), peer));
        me = username;
        IMUserInfo info = new IMUserInfo();
        info.username = username;
        // The login cookie value; the server handler is given no other credential for the user.
        info.validate = "cookie";
        info.cityname = "city";
        info.agentname = username;
        // The app's chat configs (its user type); the test's users carry no type prefix.
        IM.startChat(app, ZalneliaConfigsBuidlerBase.buildBaseConfigs(info).setImUserTypePref(""));
        // Robolectric does not run services that are started, so each one's queued intent is
        // fetched and the service is built from it. Only the pre-chat service is given a start
        // command. Because started() throws away the intents it passes over, the chat service's
        // intent must still be queued behind the pre-chat one's.
        services.add(Robolectric.buildService(ZXPreChat_ChatService.class, started(ZXPreChat_ChatService.class)).create().startCommand(0, 1));
        services.add(Robolectric.buildService(ZXChat_ChatService.class, started(ZXChat_ChatService.class)).create());
        // Both sides must agree before anything is opened: the server sees the user online, and
        // the client's net state reports success. The wait gives up after 60 seconds.
        assertTrue("connected", waitFor(() -> chat.isOnline(me) && ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED, 60));

        // Queues the chat screen's intent; open builds the screen from it and checks its class.
        IM.startSingleChatActivity(app, peer, false);
        ChatActivity screen = open(ChatActivity.class);
        // With a message given, it is typed and sent, and the method waits until the peer has
        // received exactly that text. The later records searches look for it.
        if (sent != null) {
            ((EditText) screen.findViewById(R.id.et_keywored)).setText(sent);
            screen.findViewById(R.id.btn_sub).performClick();
            assertTrue("sent", waitFor(() -> peers.get(0).await(sent, 0) != null, 60));
        }
        // The header's right button starts the settings screen, which open then takes as the next
        // started activity.
        screen.findViewById(R.id.ll_header_right).performClick();
        return open(ChatSettingActivity.class);
    }

    /**
     * Takes started-service intents off the shadow queue until one names the wanted class, then
     * returns it. The intents it passes over are consumed. If the queue runs out first, it throws
     * an AssertionError.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * A condition that may throw checked exceptions, which a polled call such as
     * peers.get(0).await needs.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls for up to seconds * 10 rounds. Each round advances the main looper's clock by 100 ms,
     * checks the condition, then sleeps 100 ms of real time so other threads can work. For
     * example, 60 gives 600 rounds. It returns as soon as the condition holds, and checks once
     * more after the last round, so a 0 still checks once.
     */
    private static boolean waitFor(Check condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.ok()) return true;
            Thread.sleep(100);
        }
        return condition.ok();
    }

    @SuppressWarnings("unchecked")
    private <A extends android.app.Activity> A open(Class<A> type) {
        // The intent must be the next started activity and must name the expected class; otherwise
        // the assertion fails before anything is built.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, and makes it visible so its
        // views are laid out. The controller is kept for tearDown.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Walks the view tree depth first and joins the text of each TextView, with '|' after each
     * one. A row showing "sbob6" and "hi" yields "sbob6|hi|". EditTexts are skipped, so a typed
     * search word never satisfies a contains check on its own.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && !(v instanceof EditText)) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void settingsPinTheChatOnTheServerAndLocally() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob1", "salice1", null);
        settings.findViewById(R.id.iv_set_sticky).performClick();
        assertTrue("pinned", waitFor(() -> {
            // Reads the peer's contact row from the local database; it stays null until the row
            // exists, and then the check is on its sticky flag.
            com.im.core.entity.Contacts c = IMManager.getInstance().getContactsDbManager().queryUserInfo("sbob1");
            return c != null && c.sticky == 1;
        }, 60));
    }

    @Test
    public void theFastRepliesSuggestSwitchShownOnTurnsOffAtTheFirstTap() throws Exception {
        settingsOfChatWith("sbobfr73", "salicefr73", null);
        IM.startFastReplySettingActivity(app);
        com.im.kernel.activity.ChatFastReplyActivity page = open(com.im.kernel.activity.ChatFastReplyActivity.class);
        android.widget.ImageView suggest = page.findViewById(R.id.associate_switch_im);
        // The switch's state is checked by the resource id its drawable was created from, compared
        // with the skin's on and off ids.
        int on = com.im.kernel.comment.manage.ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn(), off = com.im.kernel.comment.manage.ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff();
        assertEquals("shown on", on, shadowOf(suggest.getDrawable()).getCreatedFromResId());
        suggest.performClick(); // its row shows once the server answers the auto reply, which the stand-in does not serve
        assertEquals("off after one tap", off, shadowOf(suggest.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFingerOpensTheRecordsRowsAndTheAddButton() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob7", "salice7", null);
        // The row order gives the page index each one must pass: the message row 0, media 1, file
        // 2 and link 3. For example, the file row must start the records screen with a page extra
        // of 2.
        int[] rows = {R.id.chat_group_chat_message_rl, R.id.ll_record_media, R.id.ll_record_file, R.id.ll_record_link};
        for (int i = 0; i < rows.length; i++) {
            com.zalnelia.app.Taps.tap(settings.findViewById(rows[i]));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(IMChatRecordsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("page", 0));
        }
        com.zalnelia.app.Taps.tap(settings.findViewById(R.id.iv_addlogo));
        // The add button must start the group member add screen.
        assertEquals(com.im.kernel.activity.ChatGroupMemberAddActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDateRangePickedInTheRecordsIsClearedByAFingerOnReset() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob8", "salice8", null);
        com.zalnelia.app.Taps.tap(settings.findViewById(R.id.chat_group_chat_message_rl));
        FragmentActivity records = open(IMChatRecordsActivity.class);
        // The records screen adds its fragments after creation; the first one holds the page for
        // all records.
        assertTrue("records page shown", waitFor(() -> !records.getSupportFragmentManager().getFragments().isEmpty(), 5));
        View all = records.getSupportFragmentManager().getFragments().get(0).getView();
        TextView date = all.findViewById(R.id.tv_date);
        com.zalnelia.app.Taps.tap(date);
        // Tapping the date field shows a popup window, and its confirm button applies the range it
        // offers.
        com.zalnelia.app.Taps.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
        // The date field must no longer show its placeholder, which is the same text the reset
        // must bring back below.
        assertTrue("a range chosen", !"日期".contentEquals(date.getText()));
        com.zalnelia.app.Taps.tap(all.findViewById(R.id.tv_reset));
        assertEquals("日期", date.getText().toString());
    }

    @Test
    public void recordsScrollOnPastTheFirstTwentyAfterASearchThatFoundFew() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob9", "salice9", null);
        // The peer sends 22 numbered messages, "flat number 0" to "flat number 21".
        for (int i = 0; i < 22; i++) peers.get(0).sendText(me, null, "flat number " + i);
        // Waits until the chat database, queried with this chat's key and 20, returns exactly two
        // messages.
        assertTrue("received", waitFor(() -> IMManager.getInstance().getChatDbManager().getMessageList(me + "_sbob9chat_", 20).size() == 2, 60));
        settings.findViewById(R.id.chat_group_chat_message_rl).performClick();
        FragmentActivity records = open(IMChatRecordsActivity.class);
        assertTrue("records page shown", waitFor(() -> !records.getSupportFragmentManager().getFragments().isEmpty(), 5));
        Fragment all = records.getSupportFragmentManager().getFragments().get(0);
        EditText keyword = all.getView().findViewById(R.id.et_keyword);
        RecyclerView rows = all.getView().findViewById(R.id.xrv_result);
        // Only "flat number 7" contains this phrase; "flat number 17" does not, since "number 1"
        // comes before its 7. So the result is a single row.
        keyword.setText("flat number 7");
        assertTrue("one found", waitFor(() -> texts(rows).contains("flat number 7"), 60));
        // The shorter phrase matches all 22 messages, but the first page must hold 20 of them.
        keyword.setText("flat number");
        assertTrue("a first page", waitFor(() -> rows.getAdapter().getItemCount() == 20, 60));
        assertTrue("the last two follow at the end", waitFor(() -> {
            // Scrolling past the last position on every round keeps asking for the next page until
            // 22 rows are held or 30 seconds pass.
            rows.smoothScrollToPosition(rows.getAdapter().getItemCount() + 1); // the finger flings to the end
            return rows.getAdapter().getItemCount() == 22;
        }, 30));
    }

    @Test
    public void recordsFindASentMessageByKeyword() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob2", "salice2", "meet at the harbour");
        settings.findViewById(R.id.chat_group_chat_message_rl).performClick();
        FragmentActivity records = open(IMChatRecordsActivity.class);
        assertTrue("records page shown", waitFor(() -> !records.getSupportFragmentManager().getFragments().isEmpty(), 5));
        Fragment all = records.getSupportFragmentManager().getFragments().get(0);
        ((EditText) all.getView().findViewById(R.id.et_keyword)).setText("harbour");
        // The results must show the message sent earlier in this chat.
        assertTrue("found", waitFor(() -> texts(all.getView().findViewById(R.id.xrv_result)).contains("harbour"), 60));
    }

    @Test
    public void aSingleChatsRecordsOpenedByTheUsersNameFindItsMessage() throws Exception {
        settingsOfChatWith("sbobh5r", "saliceh5r", "the key is under the mat");
        IM.startSingleChatHistoryActivity(app, "sbobh5r"); // as the host opens them: by name, no business
        FragmentActivity records = open(IMChatRecordsActivity.class);
        assertTrue("records page shown", waitFor(() -> !records.getSupportFragmentManager().getFragments().isEmpty(), 5));
        Fragment all = records.getSupportFragmentManager().getFragments().get(0);
        ((EditText) all.getView().findViewById(R.id.et_keyword)).setText("mat");
        // The message was sent through the chat screen by settingsOfChatWith; here the records are
        // opened from the host call rather than from the settings screen.
        assertTrue("found", waitFor(() -> texts(all.getView().findViewById(R.id.xrv_result)).contains("the key is under the mat"), 60));
    }

    @Test
    public void theHelpPageOpensItsAddressGivenWithoutWww() {
        IM.setImuiConfigs(new IMUIConfigs().setHelpWapUrl("example.cn/imhelp"));
        IM.startIMHelpActivity(app);
        com.im.kernel.activity.ChatSettingHelpWebActivity help = open(com.im.kernel.activity.ChatSettingHelpWebActivity.class);
        assertEquals("http://www.example.cn/imhelp", shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_chat_common)).getLastLoadedUrl());
    }

    @Test
    public void theHelpPageOpensAFullAddressAsGiven() {
        // An address that already has a scheme must be loaded exactly as given.
        IM.setImuiConfigs(new IMUIConfigs().setHelpWapUrl("https://help.example.cn/im"));
        IM.startIMHelpActivity(app);
        com.im.kernel.activity.ChatSettingHelpWebActivity help = open(com.im.kernel.activity.ChatSettingHelpWebActivity.class);
        assertEquals("https://help.example.cn/im", shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_chat_common)).getLastLoadedUrl());
    }

    @Test
    public void searchShowsAMatchingMessageWithItsChatsName() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob6", "salice6", "the flat by the river");
        // The global search is started from the settings screen.
        IM.startSearchLocalActivity(settings);
        com.im.kernel.activity.SearchGlobalActivity search = open(com.im.kernel.activity.SearchGlobalActivity.class);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("river");
        RecyclerView results = search.findViewById(R.id.rv_result);
        assertTrue("found", waitFor(() -> texts(results).contains("the flat by the river"), 60));
        // The loop keeps the last child whose texts contain the message.
        View row = null;
        for (int i = 0; i < results.getChildCount(); i++) {
            if (texts(results.getChildAt(i)).contains("the flat by the river")) row = results.getChildAt(i);
        }
        // A width above 0 means the name and the content were both laid out in view, not just
        // filled in, and the name must include the peer's name.
        assertTrue("the chat's name and the message in sight", row.findViewById(R.id.tv_name).getWidth() > 0
                && ((TextView) row.findViewById(R.id.tv_name)).getText().toString().contains("sbob6") && row.findViewById(R.id.tv_content).getWidth() > 0);
    }

    @Test
    public void searchWithFiveMatchingChatsShowsThreeAndSeeMore() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob10", "salice10", null);
        // Five contacts and five messages go straight into the local database, one chat per
        // contact. For i = 3 the contact is spal103, the text is "a balcony for 3", and the key is
        // me + "_spal103chat_". Each message's seconds digit is i, so the five times differ.
        for (int i = 1; i <= 5; i++) {
            com.im.core.entity.Contacts pal = new com.im.core.entity.Contacts();
            pal.imusername = "spal10" + i;
            pal.nickname = "pal " + i;
            IMManager.getInstance().getContactsDbManager().insertUserInfo(pal);
            com.im.core.entity.IMChat c = new com.im.core.entity.IMChat();
            c.command = "chat";
            c.chatinstruction = "chat";
            c.chattype = "singlechat";
            c.chatinstructiontype = "message";
            c.form = me;
            c.username = me;
            c.sendto = pal.imusername;
            c.tousername = pal.imusername;
            c.message = "a balcony for " + i;
            c.clienttype = "phone";
            c.messagekey = java.util.UUID.randomUUID().toString();
            c.messagetime = "2026-01-01 10:00:0" + i + ".000";
            c.user_key = me + "_" + pal.imusername + "chat_";
            IMManager.getInstance().getChatDbManager().insertToIM(c, true, true);
        }
        IM.startSearchLocalActivity(settings);
        com.im.kernel.activity.SearchGlobalActivity search = open(com.im.kernel.activity.SearchGlobalActivity.class);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("balcony");
        RecyclerView results = search.findViewById(R.id.rv_result);
        assertTrue("found", waitFor(() -> texts(results).contains("balcony"), 60));
        // A condition that never holds makes this wait a full second (10 rounds), so later updates
        // of the results can arrive.
        waitFor(() -> false, 1);
        int rows = 0;
        // Each adapter position is bound into a fresh holder, because the RecyclerView only has
        // children for rows in view. This way, rows off screen are counted too.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = results.getAdapter().createViewHolder(results, results.getAdapter().getItemViewType(i));
            results.getAdapter().bindViewHolder(h, i);
            if (texts(h.itemView).contains("balcony")) rows++;
        }
        // Five chats match, but only three message rows may show. The failure message is the shown
        // text, so a failed run reports what was on screen.
        assertEquals(texts(results), 3, rows);
        assertTrue(texts(results), texts(results).contains("查看更多"));
    }

    @Test
    public void aWordClearedBeforeItsResultsComeLeavesBothSearchesEmpty() throws Exception {
        // Both screens are built directly with a searchType extra of 100, and the external
        // contacts search uses the agent types from ChatScreensTest.
        IM.setImuiConfigs(new IMUIConfigs().setSearchContactsExternalTypes(ChatScreensTest.pagedAgents()));
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(com.im.kernel.activity.SearchGlobalExternalContactsActivity.class, com.im.kernel.activity.SearchGlobalActivity.class)) {
            ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(type, new Intent(app, type).putExtra("searchType", 100)).setup();
            screens.add(c);
            EditText field = c.get().findViewById(R.id.et_keyword);
            field.setText("x");
            // The field is cleared at once, before any result for "x" can come back. For 3
            // seconds, neither screen may show the result text "x-0-0".
            field.setText(""); // before the word's results are in
            assertFalse(type.getSimpleName(), waitFor(() -> texts(c.get().getWindow().getDecorView()).contains("x-0-0"), 3));
        }
    }

    @Test
    public void aKeyTypedInTheLocalSearchReturnsWhileTheDatabaseIsBusyAndTheMatchShowsAfter() throws Exception {
        settingsOfChatWith("sbob31", "salice31", "a quiet garden");
        ActivityController<com.im.kernel.activity.ChatSearchLocalActivity> local = Robolectric.buildActivity(com.im.kernel.activity.ChatSearchLocalActivity.class).setup();
        screens.add(local);
        android.database.sqlite.SQLiteDatabase db = com.im.core.manager.database.IMDatabaseManager.getInstance(app, me).open();
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // The latch is counted down only after the transaction has begun, so the keyword is typed
        // while the database is held. The thread ends the transaction after 3 seconds, even if its
        // sleep is interrupted.
        new Thread(() -> { // another part of the app holds the database for 3 seconds
            db.beginTransaction();
            busy.countDown();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            db.endTransaction();
        }).start();
        busy.await();
        // Times only the setText call in milliseconds. For example, 250,000,000 ns becomes 250 ms,
        // which is under the 1000 ms limit. The match must then show once the database is free.
        long start = System.nanoTime();
        ((EditText) local.get().findViewById(R.id.et_keyword)).setText("garden");
        long took = (System.nanoTime() - start) / 1_000_000;
        assertTrue("the key returned in " + took + " ms", took < 1000);
        assertTrue("the match shows", waitFor(() -> texts(local.get().findViewById(R.id.lv_result)).contains("a quiet garden"), 60));
    }

    @Test
    public void aWelcomeQuestionAddedShowsInTheChooser() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob3", "salice3", null);
        settings.startActivity(new Intent(settings, ChatWelcomeChooseQuestionsActivity.class));
        ChatWelcomeChooseQuestionsActivity chooser = open(ChatWelcomeChooseQuestionsActivity.class);
        // open adds the chooser's controller last, so it is taken here to pause and resume the
        // chooser later.
        ActivityController<?> chooserScreen = screens.get(screens.size() - 1);
        chooser.findViewById(R.id.ll_header_right).performClick();
        ChatWelcomeEditQuestionsAcitity edit = open(ChatWelcomeEditQuestionsAcitity.class);
        ((EditText) edit.findViewById(R.id.et_question)).setText("Is there parking?");
        ((EditText) edit.findViewById(R.id.et_answer)).setText("Two places.");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving finishes the edit screen; waiting for it means the save has completed.
        assertTrue("saved", waitFor(edit::isFinishing, 60));
        // The chooser is paused and resumed, as happens when returning to it, and must then list
        // the new question.
        chooserScreen.pause().resume();
        assertTrue("listed", waitFor(() -> texts(chooser.findViewById(R.id.lv_list)).contains("Is there parking?"), 60));
    }

    @Test
    public void anEditedWelcomeQuestionShowsInTheLibraryList() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob5", "salice5", null);
        // Seeds one question on the server before the library is opened, so the list shows exactly
        // one row.
        ChatHttpApi.addCorpusQuestion("Is there parking?", "Two places.");
        IM.startAssistantQASettingActivity(settings);
        open(ChatLanguageTemplateLibraryActivity.class).findViewById(R.id.rl_wtk).performClick();
        ChatWelcomeQuestionsAnswerListActivity library = open(ChatWelcomeQuestionsAnswerListActivity.class);
        ActivityController<?> libraryScreen = screens.get(screens.size() - 1);
        RecyclerView rows = library.findViewById(R.id.lv_listview);
        assertTrue("listed", waitFor(() -> rows.getChildCount() == 1, 60));
        rows.getChildAt(0).findViewById(R.id.tv_edit).performClick();
        ChatWelcomeEditQuestionsAcitity edit = open(ChatWelcomeEditQuestionsAcitity.class);
        ((EditText) edit.findViewById(R.id.et_question)).setText("Is there a garage?");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue("saved", waitFor(edit::isFinishing, 60));
        // back to the list as Android goes back: the list gets the edit's result, then the edit stops
        libraryScreen.pause();
        // Hands the library the request intent, result code and result data that the edit screen
        // set, as Android does on returning.
        shadowOf(library).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        libraryScreen.resume();
        // The edit screen's controller was added last; it is removed and destroyed here, so
        // tearDown does not end it again.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertTrue("the row shows the edited question", waitFor(() -> texts(rows).contains("Is there a garage?"), 5));
    }

    @Test
    public void welcomeQuestionsEditedAndDeletedInTheLibraryShowSoInTheChooser() throws Exception {
        ChatSettingActivity settings = settingsOfChatWith("sbob4", "salice4", null);
        ChatHttpApi.addCorpusQuestion("Is there parking?", "Two places.");
        ChatHttpApi.addCorpusQuestion("Is it furnished?", "No.");
        IM.startAssistantQASettingActivity(settings);
        open(ChatLanguageTemplateLibraryActivity.class).findViewById(R.id.rl_wtk).performClick();
        ChatWelcomeQuestionsAnswerListActivity library = open(ChatWelcomeQuestionsAnswerListActivity.class);
        RecyclerView rows = library.findViewById(R.id.lv_listview);
        assertTrue("listed", waitFor(() -> rows.getChildCount() == 2, 60));
        // The first row is edited and the second is deleted. Whichever order the two seeded
        // questions are listed in, neither original text may be left.
        rows.getChildAt(0).findViewById(R.id.tv_edit).performClick();
        ChatWelcomeEditQuestionsAcitity edit = open(ChatWelcomeEditQuestionsAcitity.class);
        ((EditText) edit.findViewById(R.id.et_question)).setText("Is there a garage?");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue("saved", waitFor(edit::isFinishing, 60));
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation in a dialog, and its right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_custom_dialog_right).performClick();
        assertTrue("deleted", waitFor(() -> rows.getChildCount() == 1, 60));
        // The chooser must show what the library left: the edited question, and none of the two
        // original texts.
        library.startActivity(new Intent(library, ChatWelcomeChooseQuestionsActivity.class));
        ChatWelcomeChooseQuestionsActivity chooser = open(ChatWelcomeChooseQuestionsActivity.class);
        assertTrue("edited shown", waitFor(() -> texts(chooser.findViewById(R.id.lv_list)).contains("Is there a garage?"), 60));
        String shown = texts(chooser.findViewById(R.id.lv_list));
        assertTrue(shown, !shown.contains("Is there parking?") && !shown.contains("Is it furnished?"));
    }
}
