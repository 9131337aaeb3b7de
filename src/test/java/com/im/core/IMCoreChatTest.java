/*
 * Runs the chat core end to end under Robolectric against a local HTTP/WebSocket server shared by
 * the whole JVM, with ChatPeer objects as the other users. setUp wires IMCore to a Host, records
 * received messages, and replaces uploading and compression with callbacks that answer at once.
 * startChat starts chat with the app's base configs, then creates the two chat services from the
 * intents the core asked Android to start. waitFor advances the main looper while real threads
 * work, and tearDown stops chat, destroys the services and closes the peers. Every test uses its
 * own user names.
 */
package com.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.im.core.api.IMCore;
import com.im.core.api.config.IMCoreInterfaces;
import com.im.core.api.controller.IMGroupController;
import com.im.core.api.controller.IMMessageController;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMCreateGroupResult;
import com.im.core.entity.IMUserInfo;
import com.im.core.entity.OfflineMessageResult;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMProcessMessageInterface;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.interfaces.IMSendMessageInterface;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.COSDownloadManager;
import com.im.core.manager.files.UploadFilesManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.message.SendChatManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.zalnelia.app.base.im.ZalneliaConfigsBuidlerBase;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The chat core as the app joins it (IMCore.init / setImInterfaces / startChat with IMConfigs, the two chat
 * services), against the stand-in chat server on a free localhost port. The other party of each chat is a
 * ChatPeer on a bare WebSocket; this process is one chat user at a time, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class IMCoreChatTest {
    /** One server for the JVM: the chat's Retrofit clients read the host once. */
    private static StandInServer server;

    private ChatServer chat;
    /**
     * A CopyOnWriteArrayList lets the test scan processed messages while new ones are still being
     * added.
     */
    private final List<String> processed = new CopyOnWriteArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final List<ChatPeer> peers = new ArrayList<>();
    private String me;

    @Before
    public void setUp() throws Exception {
        // The server is created once and kept in a static field; each later test reuses it and
        // only fetches its ChatServer handler again.
        if (server == null) server = new StandInServer().start();
        chat = server.handler(ChatServer.class);
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        IMCore.init(app);
        IMCore.setImInterfaces(new Host(app));
        IMCore.setImProcessMessageInterface(new IMProcessMessageInterface() {
            public void processReceivedMessage(String message) {
                processed.add(message);
            }

            public void processRecentChat(String message) {
            }
        });
        IMCore.setImSendMessageInterface(new IMSendMessageInterface() {
            public HashMap<String, String> addCustomSendChatParams(HashMap<String, String> params) {
                return params;
            }

            public void uploadContent(IMChat chat, ChatUploadCallback callback) {
                // Uploads report failure at once through onPostBack with false, and compression
                // hands the message back unchanged.
                callback.onPostBack(chat, false);
            }

            public void compressContent(IMChat chat, IMResultCallBack<IMChat> callBack) {
                callBack.onSucceed(chat);
            }
        });
    }

    @After
    public void tearDown() {
        // Chat is stopped first, then the services are destroyed and the peers' sockets closed.
        IMCore.stopChat();
        for (ServiceController<? extends Service> s : services) s.destroy();
        for (ChatPeer p : peers) p.close();
    }

    /** IMCore.startChat, then runs the services the app starts, as Android would. */
    private void startChat(String username, String validate) {
        me = username;
        IMUserInfo info = new IMUserInfo();
        info.username = username;
        info.validate = validate;
        info.cityname = "city";
        info.agentname = username;
        // The app's chat configs, whose upload host is the chat server's file store.
        System.setProperty("zalnelia.imHostUrl", server.url());
        IMCore.startChat(ZalneliaConfigsBuidlerBase.buildBaseConfigs(info).setImUserTypePref(""));
        // The core only asks Android to start the services, and Robolectric does not run them, so
        // each one is built from its recorded intent. Only the pre-chat service gets
        // onStartCommand; the main service is only created.
        services.add(Robolectric.buildService(ZXPreChat_ChatService.class, started(ZXPreChat_ChatService.class)).create().startCommand(0, 1));
        services.add(Robolectric.buildService(ZXChat_ChatService.class, started(ZXChat_ChatService.class)).create());
    }

    private static Intent started(Class<?> service) {
        Intent intent;
        // getNextStartedService consumes each intent, so intents for other services met during the
        // search are lost. If no matching intent is found, the test fails.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** Runs the main looper (its clock with real time) until the condition holds or the time is up. */
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each round advances the main looper by 100 ms and then sleeps 100 ms of real time, so
        // waitFor(..., 60) makes up to 600 checks. The check after the loop catches a condition
        // that became true during the last sleep.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private boolean connected() {
        // Both the server and the client's own network state must report the connection.
        return chat.isOnline(me) && ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED;
    }

    private ChatPeer peer(String name) throws Exception {
        ChatPeer p = new ChatPeer(server.url(), name);
        peers.add(p);
        return p;
    }

    private boolean processedText(String text) {
        for (String m : processed) {
            // Matches the raw JSON text by substring, so it only finds "message":"text" written
            // without spaces around the colon.
            if (m.contains("\"message\":\"" + text + "\"")) return true;
        }
        return false;
    }

    /** A text message stored and sent the way the chat screen does it. */
    private IMChat sendText(String to, String groupid, String text) {
        IMChat c = new IMChat();
        c.command = groupid == null ? "chat" : "group_chat";
        c.chatinstruction = c.command;
        c.chattype = groupid == null ? "singlechat" : "groupchat";
        c.chatinstructiontype = "message";
        c.form = me;
        c.username = me;
        c.sendto = to;
        c.tousername = to;
        c.groupid = groupid;
        c.message = text;
        c.clienttype = "phone";
        c.messagekey = UUID.randomUUID().toString();
        c.messagetime = "2026-01-01 10:00:00.000";
        // The key joins the user, the peer or group, and "chat_"; for example, alice1 writing to
        // bob1 gets "alice1_bob1chat_".
        c.user_key = me + "_" + (groupid == null ? to : groupid) + "chat_";
        // The message is stored before it is sent, so falg() can read it back by messagekey and
        // see "1" once acknowledged or "2" once failed.
        IMManager.getInstance().getChatDbManager().insertToIM(c, true, true);
        IMMessageController.sendMessage(c);
        return c;
    }

    private static String falg(String messagekey) {
        IMChat row = IMManager.getInstance().getChatDbManager().getMessageByMK(messagekey);
        return row == null ? null : row.falg;
    }

    @Test
    public void chatHistoryStillOpensAfterUpdatingFromVersion17() {
        Application app = RuntimeEnvironment.getApplication();
        // The chat database as version 17 left it: expression has sort/width/height (made in step 14), no group categoryid yet.
        com.im.core.manager.database.IMDataBaseHelper helper = new com.im.core.manager.database.IMDataBaseHelper(app, "olduser_");
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping categoryid and setting version 17 recreates the older schema with one stored
        // message. Reopening through a new helper must upgrade the database and keep that message
        // readable.
        db.execSQL("alter table imgroup drop column categoryid");
        db.execSQL("insert into message (messageid, message) values ('m1', 'see you at the house')");
        db.setVersion(17);
        helper.close();

        helper = new com.im.core.manager.database.IMDataBaseHelper(app, "olduser_");
        try (android.database.Cursor c = helper.getWritableDatabase().rawQuery("select message from message where messageid = 'm1'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("see you at the house", c.getString(0));
        } finally {
            helper.close();
        }
    }

    @Test
    public void logsInConnectsAndSendIsAcknowledged() throws Exception {
        ChatPeer bob = peer("bob1");
        startChat("alice1", "cookie");
        assertTrue("connected", waitFor(this::connected, 60));

        IMChat sent = sendText("bob1", null, "hello bob");
        assertNotNull("bob receives it", bob.await("hello bob", 60));
        // Bob receiving the text is not enough: the client must also get the server's
        // acknowledgement and update the stored falg.
        assertTrue("acknowledged and marked sent", waitFor(() -> "1".equals(falg(sent.messagekey)), 60));
    }

    @Test
    public void receivesWhatWasSentOfflineAndOnline() throws Exception {
        ChatPeer bob = peer("bob2");
        bob.sendText("alice2", null, "while you were away");
        // The short pause lets the server hold the message before alice2 logs in, so it is
        // delivered as offline.
        Thread.sleep(300);

        startChat("alice2", "cookie");
        assertTrue("offline message pulled", waitFor(() -> processedText("while you were away"), 60));
        bob.sendText("alice2", null, "now online");
        assertTrue("online message pushed", waitFor(() -> processedText("now online"), 60));

        // Each received message was confirmed with a receipt, so nothing is left pending on the server.
        assertTrue(waitFor(() -> {
            // blockingFirst runs the loader's request on the polling thread. ret_code 1 with an
            // empty message list means nothing is left pending.
            OfflineMessageResult left = IMLoader.getOfflineMessage(false, 0).blockingFirst();
            return left.ret_code == 1 && left.data.message.isEmpty();
        }, 60));
    }

    @Test
    public void groupMessageReachesEveryMember() throws Exception {
        ChatPeer p1 = peer("member1");
        ChatPeer p2 = peer("member2");
        startChat("owner3", "cookie");
        assertTrue(waitFor(this::connected, 60));

        ArrayList<Contacts> members = new ArrayList<>();
        for (String name : new String[]{"member1", "member2"}) {
            Contacts c = new Contacts();
            c.imusername = name;
            c.nickname = name;
            members.add(c);
        }
        AtomicReference<String> groupid = new AtomicReference<>();
        IMResultCallBack<IMCreateGroupResult> callBack = new IMResultCallBack<IMCreateGroupResult>() {
            public void onSucceed(IMCreateGroupResult result) {
                groupid.set(result.groupid);
            }

            public void onFailed(String message) {
                groupid.set("failed: " + message);
            }
        };
        IMGroupController.createGroup(members, "team", "", true, callBack);
        // onFailed also sets the reference, so the wait ends on failure too, and the id then
        // begins with "failed: ".
        assertTrue(waitFor(() -> groupid.get() != null, 60));
        java.lang.ref.Reference.reachabilityFence(callBack); // createGroup holds its callback only weakly

        sendText(null, groupid.get(), "hello team");
        assertNotNull(p1.await("hello team", 60));
        assertNotNull(p2.await("hello team", 60));
        p1.sendText(null, groupid.get(), "hi owner");
        assertTrue(waitFor(() -> processedText("hi owner"), 60));
    }

    @Test
    public void aDateChangeReachesTheChatServicesClockLikeATimeZoneChange() throws Exception {
        startChat("alice9", "cookie");
        Application app = RuntimeEnvironment.getApplication();
        // At least two receivers listen for time-zone changes, and the date-change intent must
        // reach exactly the same number.
        int zone = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).size();
        assertTrue(zone >= 2);
        assertEquals(zone, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_DATE_CHANGED)).size());
    }

    @Test
    public void reconnectsAfterTheServerDropsTheSocket() throws Exception {
        startChat("alice4", "cookie");
        assertTrue(waitFor(this::connected, 60));

        chat.dropConnection("alice4");
        // The client must notice the dropped socket on its own and then reconnect without any help
        // from the test.
        assertTrue("client notices", waitFor(() -> ChatNetStateManager.currentNetState != ChatNetStateManager.STATE_SUCCEED, 60));
        assertTrue("and connects again", waitFor(this::connected, 60));
    }

    @Test
    public void dispatchReplyWithoutWsurlIsReportedAndNotConnected() throws Exception {
        startChat("alice5", "");
        // contains("1") only checks that the logs hold that character somewhere. The client must
        // also end up in STATE_BROKEN and never appear online.
        assertTrue("dispatch failure reported (error type 1)", waitFor(() -> chat.appLogs("alice5").contains("1"), 60));
        assertEquals(ChatNetStateManager.STATE_BROKEN, ChatNetStateManager.currentNetState);
        assertFalse(chat.isOnline("alice5"));
    }

    @Test
    public void unacknowledgedSendIsMarkedFailed() throws Exception {
        startChat("alice6", "cookie");
        assertTrue(waitFor(this::connected, 60));
        List<Object> events = new CopyOnWriteArrayList<>();
        // The observer records every notification argument, and the test later looks for
        // "sendFailed" in their string form.
        SendChatManager.getInstance().addObserver((o, arg) -> events.add(arg));

        chat.dropConnection("alice6");
        assertTrue(waitFor(() -> ChatNetStateManager.currentNetState != ChatNetStateManager.STATE_SUCCEED, 60));
        IMChat sent = sendText("bob6", null, "lost");
        // The 40 s wait leaves room beyond the 30 s acknowledgement window named in the message.
        assertTrue("no acknowledgement within 30 s: failed", waitFor(() -> "2".equals(falg(sent.messagekey)), 40));
        assertTrue(events.toString(), events.toString().contains("sendFailed"));
    }

    @Test
    public void uploadsAFileAndDownloadsItBack() throws Exception {
        startChat("alice7", "cookie");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "photo7.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));

        String url = new UploadFilesManager().uploadFile(photo);
        // uploadFile returns synchronously, and the URL must be the server's /files/ path for the
        // file's name.
        assertEquals(server.url() + "/files/photo7.jpg", url);

        AtomicReference<String> saved = new AtomicReference<>();
        new COSDownloadManager().download(new FileBackDataI() {
            public void onPostBack(String path, boolean isSuccess) {
                saved.set(isSuccess ? path : "failed");
            }
        }, "photo7.jpg", new File(dir, "down").getPath(), "copy.jpg");
        assertTrue(waitFor(() -> saved.get() != null, 60));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(saved.get()).toPath()), StandardCharsets.UTF_8));
    }

    /** The host's side of the chat (the app's IMInterfaces), pointed at the stand-in server. */
    private static class Host implements IMCoreInterfaces {
        private final Context app;

        Host(Context app) {
            this.app = app;
        }

        public boolean isLogin() {
            return true;
        }

        public boolean isPrintConsoleLog() {
            return false;
        }

        public String getAppCachePathRoot() {
            return "/imtest";
        }

        public Context getApplication() {
            return app;
        }

        public String getCity() {
            return "city";
        }

        public String getIMHostUrl() {
            return server.url();
        }

        public String getHostUrl() {
            return server.url();
        }

        public String getIMEI() {
            return "test-imei";
        }

        public void uploadLocalLogFiles() {
        }

        public String getReportConnectionHost() {
            return server.url();
        }

        public ArrayList<IMChat> getMigrationChatData() {
            return null;
        }

        public ArrayList<IMChat> getMigrationMessageData() {
            return null;
        }

        public void onChatListDataSyncComplete() {
        }

        public void notifySyncUserConfig() {
        }

        public void notifySyncContactCustomInfo(String customInfoJson) {
        }

        public void getZxChatFromService(IMChat imChat) {
        }

        public ArrayList<ChatBusinessInfo> getBusinessList() {
            return new ArrayList<>();
        }

        public boolean isSupportBusinessChat() {
            return false;
        }

        public void sendChatSocketState(boolean connected) {
        }

        public void chatSocketBreak() {
        }
    }
}
