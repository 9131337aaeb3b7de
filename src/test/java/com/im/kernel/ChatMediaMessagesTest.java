/*
 * Robolectric tests that drive the chat module end to end against a StandInServer on this machine:
 * each test logs in a new user, sends or receives media, and checks what the other party (a
 * ChatPeer) gets, what the server's file store holds and what the screens show. setUp makes names
 * unique with the run counter, because the one server and its stores outlive each test.
 * Robolectric launches no screen or service by itself, so the tests build controllers from the
 * intents the app records, put them in screens and services, and hand activity results back by
 * hand. waitFor is the one polling loop: it moves the main looper on and gives background threads
 * real time.
 */
package com.im.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.im.api.IM;
import com.im.camera.pictures.entity.ImageItem;
import com.im.core.ChatPeer;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.IMChat;
import com.im.core.service.SynchImService;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.MapSendMineActivity;
import com.im.kernel.entity.ChatFile;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.ZalneLiaVideoPlayerActivity;
import com.zalnelia.app.activity.my.OthersInfoActivity;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.standin.ChatServer;
import com.zalnelia.standin.HostScreensServer;
import com.zalnelia.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The chat as the app logs in to it (BaseApplication.openChat with the host's configs), against the
 * stand-in servers: pictures, videos, files, voices and locations from the chat screen reach the
 * other party (a ChatPeer) with their content in the server's file store; a call's hang-up, a
 * message in the background, a group another user made, and the chat buttons of a user's page and
 * of a video.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaMessagesTest {
    /** One server for the JVM: the chat's Retrofit clients read the host once. */
    private static StandInServer server;
    /**
     * Counts tests in this JVM. Users, ids and file names are built from it because the server
     * keeps its state between tests. On the third test, for example, me is "malice3", peer is
     * "l:mbob3" and the userid is "3003".
     */
    private static int run;
    private Application app;
    private String me;
    /**
     * The peer's full chat name, "l:" prefix included; the picker in the group test lists it
     * without that prefix.
     */
    private String peer;
    /**
     * The other party's own connection to the server; tests read the frames it receives through
     * bobGets.
     */
    private ChatPeer bob;
    /**
     * Every controller added here is destroyed in tearDown. A test that destroys one itself must
     * first remove it from this list, as the second-login test does.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Screens built during a test, paused, stopped and destroyed in tearDown before logout.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started once and then reused, since it is static and its URL stays the
        // same for the whole JVM.
        if (server == null) server = new StandInServer().start();
        // Set on every run and before openChat, so the server's URL is in place when the chat
        // opens.
        System.setProperty("zalnelia.imHostUrl", server.url());
        run++;
        me = "malice" + run;
        // The peer name has the same "l:" form the tests use for me when addressing frames, as in
        // "l:" + me.
        peer = "l:mbob" + run;
        // The tests write photos, clips and documents into getExternalFilesDir, so external
        // storage must be reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Grants, ahead of time, each permission the camera, album, file, voice and location paths
        // check, so no permission request stops a flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Bob connects before the user does, so frames the user sends to peer have a live receiver
        // from the start.
        bob = new ChatPeer(server.url(), peer);
        UserInfo user = new UserInfo();
        // The user id is offset by the run counter, so each test is a different account on the
        // server: run 2 gives "3002".
        user.userid = String.valueOf(3000 + run);
        user.username = me;
        user.sfut_cookie = "cookie-" + me;
        user.nickname = "Alice";
        // The login user must be saved before openChat, which opens the chat for whoever is saved.
        BaseApplication.saveLoginUser(user);
        ZalneLiaApp.getInstance().openChat();
        // openChat only records its service starts. The test builds each service from the recorded
        // intent: the pre-chat service gets create and a start command (flags 0, startId 1), and
        // the main chat service gets create only. Both go into services so tearDown destroys them.
        services.add(Robolectric.buildService(ZXPreChat_ChatService.class, started(ZXPreChat_ChatService.class)).create().startCommand(0, 1));
        services.add(Robolectric.buildService(ZXChat_ChatService.class, started(ZXChat_ChatService.class)).create());
        // Login counts as done only when the server lists "l:" + me as online and the client's net
        // state reports success. Both are polled for up to 60 seconds.
        assertTrue("connected", waitFor(() -> server.handler(ChatServer.class).isOnline("l:" + me)
                && ChatNetStateManager.currentNetState == ChatNetStateManager.STATE_SUCCEED, 60));
    }

    @After
    public void tearDown() throws Exception {
        // Screens go before logout and services, so no screen outlives the chat it uses.
        for (ActivityController<?> s : screens) s.pause().stop().destroy();
        BaseApplication.getInstance().logout();
        for (ServiceController<?> s : services) s.destroy();
        // Clears any call state a call test left, so the next test's chat starts outside a call.
        RTCStateManager.getInstance().setOutRTC();
        // Drops the delay handler that the voice-burst test installs on RxJava; otherwise it would
        // slow every later test in the JVM.
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(null);
        bob.close();
    }

    /**
     * Takes recorded service starts off the queue until one names the given class. Starts of other
     * classes taken on the way are lost. When the queue runs out first, the test fails with an
     * AssertionError naming the class.
     */
    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Runs seconds × 10 rounds. Each round moves the main looper clock on by 100 ms, checks the
     * condition, then sleeps 100 ms of real time so background threads can work. With seconds = 60
     * that is up to 600 rounds. The condition is checked once more after the last round. Called
     * with a condition that is always false, it only lets n seconds pass and returns false.
     */
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The chat with bob, opened as the app opens it. */
    private ChatActivity chatWithBob() throws InterruptedException {
        // Clears recorded activity starts, so the intent read below is the one the chat start
        // produced.
        shadowOf(app).clearNextStartedActivities();
        IM.startSingleChatActivity(app, peer, false);
        // setup() takes the screen through create, start, resume and visible, using the same
        // intent the app's own call recorded.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(c);
        // the screen's history load lands first (its loading dialog goes)
        assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
        // Drains the screen's queue of starts-for-result, so later calls to more() read only what
        // their own clicks started.
        while (shadowOf(c.get()).getNextStartedActivityForResult() != null) {
            // only what the screen starts from here on counts
        }
        return c.get();
    }

    /** Clicks "+" and the panel's item with this name; returns the screen the item started for a result. */
    private ShadowActivity.IntentForResult more(ChatActivity screen, String name) throws InterruptedException {
        // Opens the "+" panel. Its items are found by their shown label text, not by id.
        screen.findViewById(R.id.ib_chat_add).performClick();
        assertTrue(name + " offered", waitFor(() -> find(screen.getWindow().getDecorView(), name) != null, 5));
        // The label found may be a plain TextView. The loop below walks up the parents until it
        // reaches the view with the click listener.
        View item = find(screen.getWindow().getDecorView(), name);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        // A 1 second pause, with a condition that is always false, so any click work posted to the
        // main looper can run. The result is null when the item opened a popup and started no
        // screen.
        waitFor(() -> false, 1);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Depth-first search in child order. It returns the first TextView (buttons and edit fields
     * included) whose text is exactly the given text and which isShown, so hidden copies in
     * collapsed panels are skipped.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The next chat frame bob receives with this command. */
    private JSONObject bobGets(String command) throws InterruptedException {
        // A one-slot array, so the lambda can keep the frame that bob.next returned. Each call
        // takes one frame off bob's side.
        JSONObject[] got = new JSONObject[1];
        
        assertTrue("bob receives a " + command, waitFor(() -> (got[0] = bob.next(command)) != null, 60));
        return got[0];
    }

    /**
     * Reads the whole body at the given URL as UTF-8. Tests use it to compare what reached the
     * file store with what was sent.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * A null command matches any command. message is matched by prefix, so a voice or video whose
     * message is "url;2" is found by its url alone.
     */
    private static boolean shows(ChatActivity screen, String command, String message) {
        for (IMChat c : screen.getAdapter().getList()) {
            if ((command == null || command.equals(c.command)) && c.message != null && c.message.startsWith(message)) return true;
        }
        return false;
    }

    /**
     * Writes the text as UTF-8 under the app's external files dir and returns the file. A file
     * already there with that name is overwritten.
     */
    private File file(String name, String content) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /**
     * Sending a picture: the album's answer is given straight to the chat screen, and the picture
     * must come out at bob with an address in the file store.
     */
    @Test
    public void pictureFromTheAlbumIsUploadedAndReachesThePeer() throws Exception {
        ChatActivity screen = chatWithBob();
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40×30 JPEG at quality 90, so the upload carries actual image bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity.IntentForResult album = more(screen, "相册");
        assertNotNull("the album opens", album);
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        // The album screen is never run. Its result (RESULT_OK plus an "imagePaths" extra holding
        // a JSON list of ImageItem) is handed to the chat screen under the request code it used.
        shadowOf(screen).callOnActivityResult(album.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("imagePaths", JSON.toJSONString(Collections.singletonList(item))));

        JSONObject img = bobGets("img");
        // The message of the img frame is the uploaded file's URL under the server's /files/ path.
        assertTrue(img.getString("message"), img.getString("message").startsWith(server.url() + "/files/"));
        assertTrue("the picture is in the file store", fetch(img.getString("message")).length() > 0);
        // The sender's own list must also show the message, with the same server URL as its
        // prefix.
        assertTrue("shown as sent", waitFor(() -> shows(screen, "img", server.url() + "/files/"), 60));
    }

    /**
     * The same album path with isVideo set, checking that the uploaded bytes match the local clip
     * exactly.
     */
    @Test
    public void videoFromTheAlbumIsUploadedAndReachesThePeer() throws Exception {
        ChatActivity screen = chatWithBob();
        File video = file("clip.mp4", "video bytes");
        ShadowActivity.IntentForResult album = more(screen, "相册");
        ImageItem item = new ImageItem();
        item.path = video.getPath();
        item.isVideo = true;
        // Sets the item's duration field to 3000.
        item.duration = 3000;
        shadowOf(screen).callOnActivityResult(album.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("imagePaths", JSON.toJSONString(Collections.singletonList(item))));

        JSONObject sent = bobGets("video");
        // Only the part before the first ';' of the frame's message is the file's address; that
        // part is what gets fetched.
        String url = sent.getString("message").split(";")[0];
        assertTrue(sent.getString("message"), url.startsWith(server.url() + "/files/"));
        assertEquals("video bytes", fetch(url));
    }

    /**
     * Layout of a sent video: the right edge of the cover must equal the left edge of the user's
     * own avatar block.
     */
    @Test
    public void aSentVideosPictureSitsAtTheRightByMyHead() throws Exception {
        ChatActivity screen = chatWithBob();
        ShadowActivity.IntentForResult album = more(screen, "相册");
        ImageItem item = new ImageItem();
        item.path = file("mine.mp4", "video bytes").getPath();
        item.isVideo = true;
        shadowOf(screen).callOnActivityResult(album.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("imagePaths", JSON.toJSONString(Collections.singletonList(item))));

        // Polls until the cover view exists and has been laid out with a width, since both come
        // only after the adapter binds the message.
        assertTrue("shown", waitFor(() -> screen.findViewById(R.id.im_video) != null && screen.findViewById(R.id.im_video).getWidth() > 0, 60));
        int[] picture = new int[2], head = new int[2];
        screen.findViewById(R.id.im_video).getLocationInWindow(picture);
        screen.findViewById(R.id.ll_for_icon).getLocationInWindow(head);
        // Window x coordinates. If the head starts at 600 and the cover is 200 wide, the cover
        // must start at 400.
        assertEquals("the picture ends where my head begins", head[0], picture[0] + screen.findViewById(R.id.im_video).getWidth());
    }

    /**
     * Sending a document: the content in the store and the file name carried in the frame's
     * msgContent JSON must both match.
     */
    @Test
    public void fileIsUploadedAndReachesThePeer() throws Exception {
        ChatActivity screen = chatWithBob();
        sendFromTheFileList(screen, file("notes.txt", "file bytes"));

        JSONObject sent = bobGets("file");
        assertEquals("file bytes", fetch(sent.getString("message")));
        assertEquals("notes.txt", JSON.parseObject(sent.getString("msgContent")).getString("filename"));
    }

    /** Picks the file from the "+" panel's 文件 list. */
    private void sendFromTheFileList(ChatActivity screen, File doc) throws InterruptedException {
        // Opens the 文件 item of the "+" panel. The list screen it starts is never run; its
        // selection is handed back below.
        ShadowActivity.IntentForResult files = more(screen, "文件");
        assertNotNull("the file list opens", files);
        ChatFile chosen = new ChatFile();
        chosen.filepath = doc.getPath();
        chosen.filename = doc.getName();
        // Size and mimetype are given as the chooser would fill them. Size is a string field.
        chosen.size = "10";
        chosen.mimetype = "text/plain";
        // Copied into an ArrayList so the list can be put into the Intent as a Serializable extra
        // under "chatFile_checked".
        ArrayList<ChatFile> checked = new ArrayList<>(Collections.singletonList(chosen));
        shadowOf(screen).callOnActivityResult(files.requestCode, Activity.RESULT_OK, new Intent().putExtra("chatFile_checked", checked));
    }

    /**
     * Resending: an upload the server refuses leaves the fail icon on the message, and tapping
     * that icon sends it again once uploads work.
     */
    @Test
    public void aFileWhoseUploadFailedIsSentAgainFromItsIcon() throws Exception {
        ChatActivity screen = chatWithBob();
        // The run number in the name keeps this failing path different from every other test's
        // uploads.
        String name = "failing" + run + ".txt";
        // Adds the path to the server's failing set, so uploads to that address fail while it is
        // listed.
        server.failing.add("/files/" + name);
        sendFromTheFileList(screen, file(name, "sent again"));
        assertTrue("marked failed", waitFor(() -> screen.findViewById(R.id.iv_fail) != null && screen.findViewById(R.id.iv_fail).isShown(), 60));
        // Cleared only after the fail icon shows and before the tap, so the first upload fails and
        // the resend succeeds.
        server.failing.clear();

        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.iv_fail));
        // The resent frame's URL must serve the original content.
        assertEquals("sent again", fetch(bobGets("file").getString("message")));
    }

    /** The microphone: what the recorder starts recording lands in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * A Robolectric shadow of MediaRecorder. It records nothing, but when start() is called it
         * writes fixed bytes beginning with "#!AMR" to the recorder's output path, so a voice
         * upload has content to check.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                // Written after super.start(), when the shadow can report the output path the code
                // under test set.
                Files.write(new File(getOutputPath()).toPath(), "#!AMR\nvoice bytes".getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                // start() cannot throw a checked exception, so a failed write is turned into an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Builds a touch event at (10, 10) in the view's own coordinates, with down and event times of
     * 0. It is sent straight to the view and recycled afterwards.
     */
    private static void touch(View v, int action) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Hold to talk: a 3 second press records through the Microphone shadow, and the voice must
     * reach bob as an AMR file in the store.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void heldVoiceButtonRecordsAndTheVoiceReachesThePeer() throws Exception {
        ChatActivity screen = chatWithBob();
        // Switches the input bar from text to the hold-to-talk button, which must be shown before
        // any touch is sent to it.
        screen.findViewById(R.id.iv_chat_list_word_voice).performClick();
        View hold = screen.findViewById(R.id.btn_chat_list_voice_btn_word);
        assertTrue("hold-to-talk shown", hold.isShown());
        touch(hold, MotionEvent.ACTION_DOWN);
        // Three seconds of looper time between press and release, so the recording counts as long
        // enough to send.
        waitFor(() -> false, 3);
        touch(hold, MotionEvent.ACTION_UP);

        JSONObject voice = bobGets("voice");
        String url = voice.getString("message").split(";")[0];
        assertTrue(voice.getString("message"), url.startsWith(server.url() + "/files/"));
        // The fetched file starts with the header the Microphone shadow wrote, so the upload is
        // that recording.
        assertTrue(fetch(url).startsWith("#!AMR"));
        assertTrue("shown as sent", waitFor(() -> shows(screen, "voice", url), 60));
    }

    /**
     * A press right after a too-short one: the old hint popup must close, and the new recording
     * popup must stay up.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void aHoldRightAfterATooShortVoiceKeepsItsRecordingPopup() throws Exception {
        ChatActivity screen = chatWithBob();
        screen.findViewById(R.id.iv_chat_list_word_voice).performClick();
        View hold = screen.findViewById(R.id.btn_chat_list_voice_btn_word);
        touch(hold, MotionEvent.ACTION_DOWN);
        // Down and up with no time in between gives the too-short hint.
        touch(hold, MotionEvent.ACTION_UP);
        // The popup is held now, because the next press replaces the latest popup with a new one.
        PopupWindow tooShort = shadowOf(app).getLatestPopupWindow();
        assertEquals("录入时间过短", ((TextView) tooShort.getContentView().findViewById(R.id.tv_tishi)).getText().toString());

        touch(hold, MotionEvent.ACTION_DOWN);
        PopupWindow recording = shadowOf(app).getLatestPopupWindow();
        waitFor(() -> false, 2);
        // Two seconds later the too-short popup must be gone while the recording popup still
        // shows.
        assertFalse("the too-short hint goes", tooShort.isShowing());
        assertTrue("the new recording's stays", recording.isShowing());
        touch(hold, MotionEvent.ACTION_UP);
    }

    /**
     * Dragging up during a long recording: the cancel hint must still show once the recording
     * reaches its last seconds.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void aVoiceDraggedUpToCancelKeepsItsCancelHintInItsLastSeconds() throws Exception {
        ChatActivity screen = chatWithBob();
        screen.findViewById(R.id.iv_chat_list_word_voice).performClick();
        View hold = screen.findViewById(R.id.btn_chat_list_voice_btn_word);
        touch(hold, MotionEvent.ACTION_DOWN);
        MotionEvent drag = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -1000, 0); // far up, over the cancel line
        hold.dispatchTouchEvent(drag);
        drag.recycle();
        // The hint TextView is looked up once, so the later check reads the same view after the
        // countdown starts.
        TextView hint = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tishi);
        assertEquals("松开手指 取消发送", hint.getText().toString());
        waitFor(() -> false, 52); // into the countdown of the last 10 seconds
        assertEquals("松开手指 取消发送", hint.getText().toString());
        touch(hold, MotionEvent.ACTION_UP);
    }

    /**
     * Sending my location: with a GPS position of 31.23, 121.47 reported, 位置 then 我的位置 opens
     * MapSendMineActivity, and its result sends a location frame carrying a map picture in the
     * file store.
     */
    @Test
    public void myLocationIsSentWithItsMapPicture() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The position is reported before the chat opens, so it is the latest one when the map
        // screen asks for it.
        shadowOf(locations).simulateLocation(here);
        ChatActivity screen = chatWithBob();
        ShadowActivity.IntentForResult none = more(screen, "位置");
        // 位置 opens a choice popup, not a screen, so more() must return null here.
        assertTrue("no screen yet: " + (none == null ? "" : none.intent), none == null);
        android.widget.PopupWindow choose = shadowOf(app).getLatestPopupWindow();
        View mine = find(choose.getContentView(), "我的位置");
        mine.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MapSendMineActivity.class.getName(), pick.intent.getComponent().getClassName());

        // Built from the intent the chat started for a result, so the map screen sees the same
        // extras.
        ActivityController<MapSendMineActivity> map = Robolectric.buildActivity(MapSendMineActivity.class, pick.intent).setup();
        screens.add(map);
        android.widget.ListView places = map.get().findViewById(R.id.sendmap_list);
        assertTrue("the fix's places listed", waitFor(() -> places.getAdapter().getCount() > 0, 60));
        // tv_header_right is the map screen's send button. Its result is read only after the
        // screen is finishing.
        map.get().findViewById(R.id.tv_header_right).performClick();
        assertTrue("the map screen returns the place", waitFor(() -> map.get().isFinishing(), 60));
        // The map's result code and intent go back to the chat under the request code the chat
        // used, as Android would deliver them.
        shadowOf(screen).callOnActivityResult(pick.requestCode, shadowOf(map.get()).getResultCode(), shadowOf(map.get()).getResultIntent());

        JSONObject sent = bobGets("location");
        assertTrue(sent.getString("message"), sent.getString("message").contains("31.23"));
        // msgContent is a JSON string. Its "pic" field holds the map picture's URL on the server.
        String picture = JSON.parseObject(sent.getString("msgContent")).getString("pic");
        assertTrue(sent.getString("msgContent"), picture.startsWith(server.url() + "/files/"));
        assertTrue("the map picture is in the file store", fetch(picture).length() > 0);
        assertTrue("shown as sent", waitFor(() -> shows(screen, "location", sent.getString("message")), 60));
    }

    /**
     * With no position ever reported, the place title must be the no-places text followed by ';',
     * with no "null" in it.
     */
    @Test
    public void myLocationWithoutAFixIsSentWithoutANullAddress() throws Exception {
        ChatActivity screen = chatWithBob();
        ShadowActivity.IntentForResult pick = myLocationPicked(screen);
        ActivityController<MapSendMineActivity> map = Robolectric.buildActivity(MapSendMineActivity.class, pick.intent).setup();
        screens.add(map);
        sendMyPlace(screen, pick, map.get());

        String title = JSON.parseObject(bobGets("location").getString("msgContent")).getString("title");
        assertEquals("附近没有热点;", title);
    }

    /**
     * Moving: a second position reported one second later and the 我的位置 button must make the map
     * show, then send, the new place.
     */
    @Test
    public void myLocationButtonAfterMovingSendsTheNewPlace() throws Exception {
        fixAt(31.23, 121.47, System.currentTimeMillis());
        ChatActivity screen = chatWithBob();
        ShadowActivity.IntentForResult pick = myLocationPicked(screen);
        ActivityController<MapSendMineActivity> map = Robolectric.buildActivity(MapSendMineActivity.class, pick.intent).setup();
        screens.add(map);
        TextView place = map.get().findViewById(R.id.sendmap_item_title_tv);
        // The map shows the place as latitude and longitude with four decimals, so 31.23 and
        // 121.47 read 31.2300 and 121.4700.
        assertTrue("the fix's place shown", waitFor(() -> "北纬31.2300° 东经121.4700°".equals(place.getText().toString()), 60));

        // The timestamp is 1000 ms later than the first, so this position is the newer one.
        fixAt(31.30, 121.50, System.currentTimeMillis() + 1000);
        com.zalnelia.app.Taps.tap(map.get().findViewById(R.id.show_my_location_iv));
        assertTrue("the new place shown", waitFor(() -> "北纬31.3000° 东经121.5000°".equals(place.getText().toString()), 10));
        sendMyPlace(screen, pick, map.get());

        JSONObject sent = bobGets("location");
        // The sent message carries the new latitude (31.30) and not the first one.
        assertTrue(sent.getString("message"), sent.getString("message").contains("31.3"));
    }

    /** The phone's location provider reports a fix at that place and time. */
    private void fixAt(double latitude, double longitude, long time) {
        // Enables the GPS provider and reports one position at the given place and time through
        // the shadow LocationManager.
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        shadowOf(locations).simulateLocation(fix);
    }

    /** Opens "+", 位置, 我的位置 and returns the map screen that the chat asks for. */
    private ShadowActivity.IntentForResult myLocationPicked(ChatActivity screen) throws Exception {
        // The popup's 我的位置 entry starts the map screen. The method returns null when nothing was
        // started for a result.
        more(screen, "位置");
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "我的位置").performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Taps the map's send button and hands the place it returns to the chat screen. */
    private void sendMyPlace(ChatActivity screen, ShadowActivity.IntentForResult pick, MapSendMineActivity map) throws Exception {
        // Taps send, waits until the map screen is finishing, then delivers its result code and
        // intent to the chat under the original request code.
        com.zalnelia.app.Taps.tap(map.findViewById(R.id.tv_header_right));
        assertTrue("the map screen returns the place", waitFor(() -> map.isFinishing(), 60));
        shadowOf(screen).callOnActivityResult(pick.requestCode, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /**
     * Opens "+", 位置, 发送位置 at a location fix and taps the map's send button once the place's
     * name shows; returns what hands the map screen's result to the chat screen.
     */
    private Runnable placeOnTheMap(ChatActivity screen, String name) throws InterruptedException {
        // Always reports 31.23, 121.47 before opening the map. Unlike 我的位置, 发送位置 starts
        // MapSendActivity.
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        more(screen, "位置");
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "发送位置").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<com.im.kernel.activity.MapSendActivity> map = Robolectric.buildActivity(com.im.kernel.activity.MapSendActivity.class, pick.intent).setup();
        screens.add(map);
        // Sends only after the given name is on screen, so the result describes that place.
        assertTrue("the map shows the place's name", waitFor(() -> find(map.get().getWindow().getDecorView(), name) != null, 60));
        map.get().findViewById(R.id.tv_header_right).performClick();
        assertTrue("the map screen returns the place", waitFor(() -> map.get().isFinishing(), 60));
        // The result is handed over only when the caller runs the returned Runnable, so the caller
        // decides when the chat gets it.
        return () -> shadowOf(screen).callOnActivityResult(pick.requestCode, shadowOf(map.get()).getResultCode(), shadowOf(map.get()).getResultIntent());
    }

    /**
     * The search field's delete icon must empty the typed text.
     */
    @Test
    public void aPlaceSearchIsClearedFromItsButton() throws Exception {
        MapSendMineActivity map = myPlaceSearched("小区");
        com.zalnelia.app.Taps.tap(map.findViewById(R.id.zxchat_lbssend_search_iv_del));
        assertEquals("", ((android.widget.EditText) map.findViewById(R.id.et_search)).getText().toString());
    }

    /** 我的位置's map opened from the chat with this word typed in its search field. */
    private MapSendMineActivity myPlaceSearched(String word) throws Exception {
        // No position is reported on this path, so the search runs before any position has come
        // in.
        ChatActivity screen = chatWithBob();
        more(screen, "位置");
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "我的位置").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<MapSendMineActivity> map = Robolectric.buildActivity(MapSendMineActivity.class, pick.intent).setup();
        screens.add(map);
        android.widget.EditText search = map.get().findViewById(R.id.et_search);
        // Tapped before the text is set, as a user would focus the field before typing.
        com.zalnelia.app.Taps.tap(search);
        search.setText(word);
        return map.get();
    }

    /**
     * A search typed before any position must not end in the 搜索失败 toast. When no toast was shown
     * at all, the latest toast text is null and the check passes.
     */
    @Test
    public void aPlaceSearchBeforeTheFirstFixSearchesWithoutAnError() throws Exception {
        myPlaceSearched("小区");
        waitFor(() -> false, 1);
        assertFalse("no search error", "搜索失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The title of a place sent from the map: the decimal form, then ';', then degrees, minutes
     * and seconds. For 31.23, 0.23 × 60 = 13.8′, and 0.8 × 60 = 48″; for 121.47, 0.47 × 60 =
     * 28.2′, and 0.2 × 60 = 12″.
     */
    @Test
    public void placeIsSentWithItsName() throws Exception {
        ChatActivity screen = chatWithBob();
        placeOnTheMap(screen, "北纬31.2300° 东经121.4700°").run();
        JSONObject sent = bobGets("location");
        String title = JSON.parseObject(sent.getString("msgContent")).getString("title");
        assertEquals("北纬31.2300° 东经121.4700°;31°13'48\"N 121°28'12\"E", title);
    }

    /**
     * Ten places sent one right after another: each bobGets takes one location frame, so all ten
     * must arrive within their waits.
     */
    @Test
    public void tenLocationsSentInARowAllArrive() throws Exception {
        ChatActivity screen = chatWithBob();
        // Each round opens the map again and hands its result over at once.
        for (int i = 0; i < 10; i++) placeOnTheMap(screen, "北纬31.2300° 东经121.4700°").run();
        for (int i = 0; i < 10; i++) bobGets("location");
    }

    @Test
    public void notificationTapOpensItsChatAndTheOpenChatRaisesNone() throws Exception {
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        java.util.function.Function<String, android.app.Notification> notice = text -> {
            for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(shadowOf(n).getContentText()).endsWith(":" + text)) return n;
            }
            return null;
        };
        // Bob's text arrives while no chat screen is open, so it must become a notification.
        bob.sendText("l:" + me, null, "在吗");
        assertTrue("notified", waitFor(() -> notice.apply("在吗") != null, 60));
        shadowOf(app).clearNextStartedActivities();
        // Sending the notification's PendingIntent records the start as the app's next started
        // activity.
        notice.apply("在吗").contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // The tapped intent is resolved through the package manager, and the screen is built with
        // that class name set explicitly.
        android.content.pm.ResolveInfo opens = app.getPackageManager().resolveActivity(tapped, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("the tap opens a screen", opens);
        assertEquals(ChatActivity.class.getName(), opens.activityInfo.name);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, tapped.setClassName(app, opens.activityInfo.name)).setup();
        screens.add(c);
        // Gives the screen window focus, as the screen in front would have.
        c.windowFocusChanged(true); // the chat in front has the window's focus
        // The screen the notification opened must be the chat with peer.
        assertEquals(peer, c.get().getChatToUsername());

        ChatPeer carol = new ChatPeer(server.url(), "l:mcarol" + run);
        try {
            bob.sendText("l:" + me, null, "看这套");
            // Bob's second text must show in the open chat, and carol's text, for another chat,
            // must be notified.
            assertTrue("shown in the open chat", waitFor(() -> shows(c.get(), null, "看这套"), 60));
            carol.sendText("l:" + me, null, "有空吗");
            assertTrue("another chat's message is notified", waitFor(() -> notice.apply("有空吗") != null, 60));
            // Checked after carol's notice has come, so the open chat's message had time to be
            // notified if it were going to be.
            assertTrue("the open chat's is not", notice.apply("看这套") == null);
        } finally {
            carol.close();
        }
    }

    @Test
    public void receivedFileIsDownloadedAndOpened() throws Exception {
        // "bob's notes" has 11 characters, which matches the "11" that pushFileFromBob puts into
        // msgContent.
        server.handler(com.zalnelia.standin.FileStore.class).put("bobdoc" + run + ".txt", "bob's notes".getBytes("UTF-8"));
        java.util.Map<String, String> doc = pushFileFromBob("bobdoc" + run + ".txt", "notes" + run + ".txt");
        ChatActivity screen = chatWithBob();
        assertTrue("shown", waitFor(() -> find(screen.getWindow().getDecorView(), "notes" + run + ".txt") != null, 60));
        shadowOf(app).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.ll_file));
        // The tap on the file bubble records ChatDownLoadFileActivity's intent, and the screen is
        // built from it.
        ActivityController<com.im.kernel.activity.ChatDownLoadFileActivity> c = Robolectric.buildActivity(com.im.kernel.activity.ChatDownLoadFileActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(c);
        com.zalnelia.app.Taps.tap(c.get().findViewById(R.id.ll_download));
        Intent[] opened = new Intent[1];
        assertTrue("opened", waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 60));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The message is looked up by its messagekey. Its dataname is the local path the download
        // wrote to.
        String saved = com.im.core.manager.IMManager.getInstance().getChatDbManager().getMessageByMK(doc.get("messagekey")).dataname;
        assertEquals("bob's notes", new String(Files.readAllBytes(new File(saved).toPath()), "UTF-8"));
        // The file keeps its display name from msgContent, not the name it was stored under.
        assertTrue(saved, saved.contains("/fang_imsdk/zalnelia/cache/mm_video_cache/notes" + run + ".txt"));
    }

    /** Bob sends the user the file stored as stored, named filename; gives the message pushed. */
    private java.util.Map<String, String> pushFileFromBob(String stored, String filename) {
        // The frame is pushed by the server to "l:" + me, as if sent from peer. A random UUID
        // messagekey keeps every push distinct. It is returned so the test can look the message up
        // again.
        java.util.Map<String, String> doc = new java.util.HashMap<>();
        doc.put("form", peer);
        doc.put("command", "file");
        doc.put("messagekey", java.util.UUID.randomUUID().toString());
        doc.put("message", server.url() + "/files/" + stored);
        // Built by hand as a JSON string holding the name the receiver shows, a size of "11" and
        // text/plain.
        doc.put("msgContent", "{\"filename\":\"" + filename + "\",\"size\":\"11\",\"mimetype\":\"text/plain\"}");
        server.handler(ChatServer.class).push("l:" + me, doc);
        return doc;
    }

    /**
     * Keeping a received document: the long-press menu's 收藏 must report success and the server
     * must record the stored name among the user's favorites.
     */
    @Test
    public void receivedFileIsKeptAsAFavouriteFromItsMenu() throws Exception {
        pushFileFromBob("keepdoc" + run + ".txt", "keep" + run + ".txt");
        ChatActivity screen = chatWithBob();
        assertTrue("shown", waitFor(() -> find(screen.getWindow().getDecorView(), "keep" + run + ".txt") != null, 60));
        // A long click on the file bubble opens the popup menu. Its 收藏 label is then walked up to
        // its clickable row.
        screen.findViewById(R.id.ll_file).performLongClick();
        View item = find(shadowOf(app).getLatestPopupWindow().getContentView(), "收藏");
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        assertTrue("told", waitFor(() -> "收藏成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 60));
        assertTrue(server.handler(com.zalnelia.standin.ImKernelServer.class).favorites("l:" + me).toString().contains("keepdoc" + run));
    }

    @Test
    public void receivedPictureOpensAndIsSavedFromTheAlbumsMenu() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        server.handler(com.zalnelia.standin.FileStore.class).put("bobpic" + run + ".png", png.toByteArray());
        saveFromTheAlbum(server.url() + "/files/bobpic" + run + ".png");
        assertTrue("saved", waitFor(() -> "保存成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 60));
    }

    /** The picture message comes in; a finger opens it in the album and picks 保存 in its menu. */
    private void saveFromTheAlbum(String url) throws Exception {
        // each album page holds a video view, which reads its (still empty) source's length
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(0, 0));
        // The img frame carries only the URL. The message has no msgContent.
        java.util.Map<String, String> img = new java.util.HashMap<>();
        img.put("form", peer);
        img.put("command", "img");
        img.put("messagekey", java.util.UUID.randomUUID().toString());
        img.put("message", url);
        server.handler(ChatServer.class).push("l:" + me, img);
        ChatActivity screen = chatWithBob();
        // Waits until the message is in the adapter before tapping, so the image view is bound to
        // it.
        assertTrue("shown", waitFor(() -> shows(screen, "img", img.get("message")), 60));
        shadowOf(app).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.mmiv_img));
        // The tapped image records ChatPictureAlbumActivity's intent. The album is built from that
        // intent, then its menu and the 保存 entry are tapped.
        ActivityController<com.im.kernel.activity.ChatPictureAlbumActivity> album = Robolectric.buildActivity(com.im.kernel.activity.ChatPictureAlbumActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(album);
        com.zalnelia.app.Taps.tap(album.get().findViewById(R.id.iv_chat_op_pic_menu));
        com.zalnelia.app.Taps.tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "保存"));
    }

    /**
     * A picture whose URL the store does not serve: the save must end in the 保存失败 toast.
     */
    @Test
    public void receivedPictureThatCannotBeDownloadedIsNotReportedSaved() throws Exception {
        saveFromTheAlbum(server.url() + "/files/gonepic" + run + ".png");
        // Waits for any toast starting with 保存, then asserts the exact failure text.
        // String.valueOf turns a missing toast into "null" rather than an error.
        assertTrue("told", waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("保存"), 60));
        assertEquals("保存失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opening a received location: the title part after ';' must show on the map screen, and the
     * route button's menu must list a map app.
     */
    @Test
    public void receivedLocationOpensTheMapWithItsPlaceAndRouteMenu() throws Exception {
        com.im.kernel.activity.MapReadActivity map = mapOfBobsPlace();
        assertNotNull(find(map.findViewById(R.id.ll_mapread), "北京东城长安街"));
        com.zalnelia.app.Taps.tap(map.findViewById(R.id.mapread_showpop));
        assertNotNull("the route menu", find(shadowOf(app).getLatestPopupWindow().getContentView(), "百度地图"));
    }

    /** Bob's place received and its map opened from the chat, with these navigation apps installed. */
    private com.im.kernel.activity.MapReadActivity mapOfBobsPlace(String... apps) throws Exception {
        // Each given package name is installed in the shadow package manager, so the route menu
        // finds that app on the phone.
        for (String name : apps) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        java.util.Map<String, String> place = new java.util.HashMap<>();
        place.put("form", peer);
        place.put("command", "location");
        place.put("messagekey", java.util.UUID.randomUUID().toString());
        // The message is two numbers joined by ';'. The title in msgContent is the name (made
        // unique with run), then ';', then the address.
        place.put("message", "116.397;39.908");
        place.put("msgContent", "{\"title\":\"天安门" + run + ";北京东城长安街\"}");
        server.handler(ChatServer.class).push("l:" + me, place);
        ChatActivity screen = chatWithBob();
        // The chat bubble shows the part of the title before ';'.
        assertTrue("shown", waitFor(() -> find(screen.getWindow().getDecorView(), "天安门" + run) != null, 60));
        shadowOf(app).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(screen.findViewById(R.id.rl_mm_img));
        ActivityController<com.im.kernel.activity.MapReadActivity> map = Robolectric.buildActivity(com.im.kernel.activity.MapReadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(map);
        // Lets the map screen settle for a second, then clears whatever it started, so the tests
        // see only what their own taps start.
        waitFor(() -> false, 1);
        shadowOf(app).clearNextStartedActivities();
        return map.get();
    }

    /**
     * Choosing the first map app before any position has come in must not close the map screen.
     */
    @Test
    public void baiduMapsBeforeAFixLeavesTheMapOpen() throws Exception {
        com.im.kernel.activity.MapReadActivity map = mapOfBobsPlace("com.baidu.BaiduMap");
        com.zalnelia.app.Taps.tap(map.findViewById(R.id.mapread_showpop));
        com.zalnelia.app.Taps.tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "百度地图"));
        waitFor(() -> false, 1); // the list's item click follows its pressed state
        assertFalse("the map stays", map.isFinishing());
    }

    /**
     * With a position reported and the other map app installed, choosing it must start exactly one
     * activity whose data URI has the androidamap scheme.
     */
    @Test
    public void amapNavigationOpensOnce() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.39);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        com.im.kernel.activity.MapReadActivity map = mapOfBobsPlace("com.autonavi.minimap");
        com.zalnelia.app.Taps.tap(map.findViewById(R.id.mapread_showpop));
        com.zalnelia.app.Taps.tap(find(shadowOf(app).getLatestPopupWindow().getContentView(), "高德地图"));
        waitFor(() -> false, 1); // the list's item click follows its pressed state
        int opened = 0;
        // Drains every started activity and counts only intents with that scheme, so a second
        // launch would make the count 2.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getData() != null && "androidamap".equals(i.getData().getScheme())) opened++;
        }
        assertEquals(1, opened);
    }

    /** What the album's video page and its save button do with a received video (the page itself needs a player). */
    @Test
    public void receivedVideoDownloadsFromTheChatHost() throws Exception {
        // Downloading a received video: the test waits for the message in the database and then
        // runs VideoChatDownloadManager on it directly, with a target folder and file name.
        server.handler(com.zalnelia.standin.FileStore.class).put("bobclip" + run + ".mp4", "bob's video".getBytes("UTF-8"));
        java.util.Map<String, String> video = new java.util.HashMap<>();
        video.put("form", peer);
        video.put("command", "video");
        video.put("chatinstruction", "video");
        video.put("messagekey", java.util.UUID.randomUUID().toString());
        // The message is the file URL, then ';', then 3.
        video.put("message", server.url() + "/files/bobclip" + run + ".mp4;3");
        server.handler(ChatServer.class).push("l:" + me, video);
        IMChat[] received = new IMChat[1];
        assertTrue("received", waitFor(() -> (received[0] = com.im.core.manager.IMManager.getInstance().getChatDbManager().getMessageByMK(video.get("messagekey"))) != null, 60));
        String[] saved = new String[1];
        new com.im.kernel.utils.VideoChatDownloadManager(received[0], new com.im.kernel.utils.VideoChatDownloadManager.Callback() {
            // On success, dataname is the path the manager wrote. On failure the slot gets
            // "failed", so the wait still ends and the file read below fails.
            public void onSucceed(IMChat chat, String dataname) {
                saved[0] = dataname;
            }

            public void onFailed(IMChat chat) {
                saved[0] = "failed";
            }
        }, app.getExternalFilesDir(null).getPath(), "saved" + run + ".mp4").start();
        assertTrue("downloaded", waitFor(() -> saved[0] != null, 60));
        assertEquals("bob's video", new String(Files.readAllBytes(new File(saved[0]).toPath()), "UTF-8"));
    }

    /** Bob sends me a video (file {@code name}, 3 s) and the chat with bob opens. */
    private ChatActivity chatWithBobsVideo(String name) throws Exception {
        // Stores the clip under name + run + ".mp4" and pushes a video frame for it before the
        // chat opens, so the history brings it in.
        server.handler(com.zalnelia.standin.FileStore.class).put(name + run + ".mp4", "bob's video".getBytes("UTF-8"));
        java.util.Map<String, String> video = new java.util.HashMap<>();
        video.put("form", peer);
        video.put("command", "video");
        video.put("messagekey", java.util.UUID.randomUUID().toString());
        video.put("message", server.url() + "/files/" + name + run + ".mp4;3");
        server.handler(ChatServer.class).push("l:" + me, video);
        return chatWithBob();
    }

    /**
     * A received video's cover must be laid out at least 60 pixels high in the chat.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decode as on a device
    public void receivedVideoShowsItsCoverInTheChat() throws Exception {
        ChatActivity screen = chatWithBobsVideo("bobcover");
        assertTrue("shown", waitFor(() -> screen.findViewById(R.id.mm_viv_video) != null, 60));
        View cover = screen.findViewById(R.id.mm_viv_video);
        assertTrue("the cover has height: " + cover.getHeight(), waitFor(() -> cover.getHeight() >= 60, 60));
    }

    /**
     * Where a received cover's picture starts: the drawable's bounds mapped through the
     * ImageView's matrix, plus the view's window x and left padding, must equal the right edge of
     * bob's avatar block.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aReceivedVideosPictureStartsAtTheSendersHead() throws Exception {
        ChatActivity screen = chatWithBobsVideo("bobbyhead");
        // Waits for a bound drawable and a finished layout, since both the matrix and the
        // positions depend on them.
        assertTrue("shown", waitFor(() -> screen.findViewById(R.id.mm_viv_video) != null
                && ((ImageView) screen.findViewById(R.id.mm_viv_video)).getDrawable() != null && !screen.findViewById(R.id.mm_viv_video).isLayoutRequested(), 60));
        ImageView cover = screen.findViewById(R.id.mm_viv_video);
        android.graphics.RectF picture = new android.graphics.RectF(cover.getDrawable().getBounds());
        // The image matrix scales and moves the drawable's bounds to where the picture is drawn
        // inside the view.
        cover.getImageMatrix().mapRect(picture);
        int[] at = new int[2], head = new int[2];
        cover.getLocationInWindow(at);
        screen.findViewById(R.id.ll_for_icon).getLocationInWindow(head);
        // Math.round, because the mapped left edge can be a fraction. For example, a head ending
        // at 120 needs the view's x plus padding plus the mapped left to be 120.
        assertEquals("the picture starts where bob's head ends", head[0] + screen.findViewById(R.id.ll_for_icon).getWidth(),
                at[0] + cover.getPaddingLeft() + Math.round(picture.left));
    }

    /**
     * A forwarded chat record: the batchchat message holds a JSON list of IMChat, the card shows
     * the cardtitle from msgContent, and tapping the card starts ChatTransMoreActivity.
     */
    @Test
    public void receivedChatRecordOpensFromItsCard() throws Exception {
        IMChat said = new IMChat();
        said.form = peer;
        said.command = "chat";
        said.message = "第一句";
        java.util.Map<String, String> record = new java.util.HashMap<>();
        record.put("form", peer);
        record.put("command", "batchchat");
        record.put("messagekey", java.util.UUID.randomUUID().toString());
        // The record holds one IMChat, serialized by fastjson into the message field.
        record.put("message", JSON.toJSONString(Collections.singletonList(said)));
        record.put("msgContent", "{\"cardtitle\":\"bob和Alice的聊天记录\"}");
        server.handler(ChatServer.class).push("l:" + me, record);
        ChatActivity screen = chatWithBob();
        assertTrue("shown", waitFor(() -> find(screen.getWindow().getDecorView(), "bob和Alice的聊天记录") != null, 60));
        shadowOf(app).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(find(screen.getWindow().getDecorView(), "bob和Alice的聊天记录"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the record opens", opened);
        assertEquals(com.im.kernel.activity.ChatTransMoreActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * A text frame with purpose "emoji" and 送鲜花 as its message must show its picture in
     * iv_chat_super_emoji.
     */
    @Test
    public void receivedFlowerEmojiShowsItsPicture() throws Exception {
        java.util.Map<String, String> flower = new java.util.HashMap<>();
        flower.put("form", peer);
        flower.put("command", "chat");
        flower.put("purpose", "emoji");
        flower.put("messagekey", java.util.UUID.randomUUID().toString());
        flower.put("message", "送鲜花");
        server.handler(ChatServer.class).push("l:" + me, flower);
        ChatActivity screen = chatWithBob();
        assertTrue("the flower shows", waitFor(() -> {
            ImageView emoji = screen.findViewById(R.id.iv_chat_super_emoji);
            return emoji != null && emoji.isShown() && emoji.getDrawable() != null;
        }, 40));
    }

    /**
     * Five bursts of ten voices pushed with no gap between them: every voice of a burst must show
     * before the next burst begins.
     */
    @Test
    public void burstsOfReceivedVoicesAllShow() throws Exception {
        ChatActivity screen = chatWithBob();
        // A busy device: the background work the chat schedules starts a moment late.
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(r -> () -> {
            // Only threads without a Looper, which here means background threads, wait 50 ms
            // before running the task; work on the main thread runs at once.
            if (Looper.myLooper() == null) java.util.concurrent.locks.LockSupport.parkNanos(50_000_000);
            r.run();
        });
        for (int burst = 0; burst < 5; burst++) {
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                String name = "bobvoice" + run + "_" + burst + "_" + i + ".amr";
                // Each voice file in the store holds just the AMR header bytes.
                server.handler(com.zalnelia.standin.FileStore.class).put(name, "#!AMR\n".getBytes("UTF-8"));
                urls.add(server.url() + "/files/" + name);
            }
            for (String url : urls) {
                java.util.Map<String, String> voice = new java.util.HashMap<>();
                voice.put("form", peer);
                voice.put("command", "voice");
                voice.put("messagekey", java.util.UUID.randomUUID().toString());
                // The message is the voice's URL, then ";2". shows() matches on the URL by prefix.
                voice.put("message", url + ";2");
                server.handler(ChatServer.class).push("l:" + me, voice);
            }
            // Every one of the ten URLs must be in the adapter, so a dropped or replaced message
            // fails the burst.
            assertTrue("every voice of burst " + burst + " shows", waitFor(() -> urls.stream().allMatch(u -> shows(screen, "voice", u)), 60));
        }
    }

    /**
     * A contact in the contacts list opens that user's page in the host app, titled with the name
     * the host API gave it.
     */
    @Test
    public void contactOpensThatUsersPage() throws Exception {
        String owner = String.valueOf(8300 + run);
        // hostApi() registers the owner with the host app's API as 房东小陈.
        hostApi().user(owner, "房东小陈", null);
        // The owner also connects to chat as "l:u" + owner, so the friend request has a user to
        // reach.
        ChatPeer chen = new ChatPeer(server.url(), "l:u" + owner);
        try {
            String[] added = new String[1];
            // addFriend holds its callback only weakly: keep it reachable until the answer
            com.im.core.interfaces.IMResultCallBack<String> answer = new com.im.core.interfaces.IMResultCallBack<String>() {
                // Sets a slot the wait below polls: "ok" on success, or the failure message.
                public void onSucceed(String result) {
                    added[0] = "ok";
                }

                public void onFailed(String message) {
                    added[0] = message;
                }
            };
            com.im.core.api.controller.IMContactsController.addFriend("l:u" + owner, answer);
            assertTrue(waitFor(() -> added[0] != null, 60));
            // Keeps the callback strongly reachable until the answer has come.
            java.lang.ref.Reference.reachabilityFence(answer);
            assertEquals("ok", added[0]);
            shadowOf(app).clearNextStartedActivities();
            IM.startContactsActivity(app);
            ActivityController<?> contacts = Robolectric.buildActivity(com.im.kernel.activity.ChatCustomerListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            screens.add(contacts);
            View[] row = new View[1];
            View list = contacts.get().getWindow().getDecorView();
            // The row may show the name with or without its "l:" prefix, so both forms are tried.
            assertTrue("listed", waitFor(() -> (row[0] = find(list, "u" + owner)) != null || (row[0] = find(list, "l:u" + owner)) != null, 60));
            while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
            row[0].performClick();
            // Peeks, so the intent stays queued for the read below.
            assertTrue("a page opens", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 60));
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(OthersInfoActivity.class.getName(), page.getComponent().getClassName());
            ActivityController<OthersInfoActivity> user = Robolectric.buildActivity(OthersInfoActivity.class, page).setup();
            screens.add(user);
            TextView title = user.get().findViewById(R.id.tv_title);
            assertTrue("that user's page", waitFor(() -> "房东小陈".contentEquals(title.getText()), 60));
        } finally {
            chen.close();
        }
    }

    @Test
    public void emojiPanelListsTheServersPackageAndSendsOne() throws Exception {
        ChatActivity screen = chatWithBob();
        screen.findViewById(R.id.ib_chat_emoji).performClick();
        assertTrue("reload offered", waitFor(() -> find(screen.getWindow().getDecorView(), "重新加载") != null, 60));
        find(screen.getWindow().getDecorView(), "重新加载").performClick();
        // The service start is taken from the recorded queue and run with create and one start
        // command, and it is added to services for tearDown.
        services.add(Robolectric.buildService(com.im.kernel.service.LoadExpressionService.class,
                started(com.im.kernel.service.LoadExpressionService.class)).create().startCommand(0, 1));
        assertTrue("the package's emoji are listed", waitFor(() -> emoji(screen) != null && emoji(screen).getChildCount() > 0, 60));
        String[] picture = new String[1];
        assertTrue("its picture is stored", waitFor(() -> (picture[0] = com.im.core.manager.IMManager.getInstance().getExpressionDbManager().getLocalPath("[微笑]")) != null, 60));
        // The stored path must be inside the app's cache dir and point to a non-empty file.
        assertTrue(picture[0], picture[0].startsWith(app.getCacheDir().getPath()) && new File(picture[0]).length() > 0);
        assertTrue("the cells show the pictures", waitFor(() -> {
            // Checks the first eight cells; each must have a drawable with a positive intrinsic
            // width.
            for (int i = 0; i < 8; i++) {
                ImageView cell = emoji(screen).getChildAt(i).findViewById(R.id.iv_expression);
                if (cell.getDrawable() == null || cell.getDrawable().getIntrinsicWidth() <= 0) return false;
            }
            return true;
        }, 60));

        // The first cell's click puts its code into the input field, and the send button sends it
        // as a chat frame.
        emoji(screen).getChildAt(0).performClick();
        assertEquals("[微笑]", ((TextView) screen.findViewById(R.id.et_keywored)).getText().toString());
        screen.findViewById(R.id.btn_sub).performClick();
        assertEquals("[微笑]", bobGets("chat").getString("message"));
    }

    /** The emoji grid of the panel's page, once the panel shows one. */
    private static ViewGroup emoji(ChatActivity screen) {
        // Returns null while the grid is missing or hidden, so waits keep polling until a page
        // shows.
        View grid = screen.getWindow().getDecorView().findViewById(R.id.rv_expressions);
        return grid != null && grid.isShown() ? (ViewGroup) grid : null;
    }

    /** The chat screen that the host page's chat button opened. */
    private ChatActivity chatOpenedFrom(View button) throws InterruptedException {
        // Clears recorded starts, clicks the button, and builds ChatActivity from the one intent
        // that click started.
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen opens", next);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, next).setup();
        screens.add(c);
        return c.get();
    }

    private HostScreensServer hostApi() {
        // Points the host app's API base at the server, with a trailing slash, before
        // HttpUtils.getInstance() is called.
        ApiUrls.apiBaseUrl = server.url() + "/";
        HttpUtils.getInstance();
        return server.handler(HostScreensServer.class);
    }

    /**
     * The chat button on another user's page opens the chat with "l:u" plus that user's id.
     */
    @Test
    public void chatButtonOnAnotherUsersPageOpensTheirConversation() throws Exception {
        String owner = String.valueOf(8100 + run);
        hostApi().user(owner, "房东小李", null);
        // The page is opened with the "from" and "userId" extras a video detail gives it.
        ActivityController<OthersInfoActivity> page = Robolectric.buildActivity(OthersInfoActivity.class,
                new Intent(app, OthersInfoActivity.class).putExtra("from", "videodetailview").putExtra("userId", owner)).setup();
        screens.add(page);
        TextView title = page.get().findViewById(R.id.tv_title);
        // Waits for the page to load the user's name from the host API, so the chat button acts on
        // that user.
        assertTrue(waitFor(() -> "房东小李".contentEquals(title.getText()), 60));

        ChatActivity chat = chatOpenedFrom(page.get().findViewById(R.id.tv_im));
        assertEquals("l:u" + owner, chat.getChatToUsername());
    }

    /**
     * The chat button on a video page opens the chat with the owner of the video.
     */
    @Test
    public void chatButtonOnAVideoOpensTheConversationWithItsOwner() throws Exception {
        String owner = String.valueOf(8200 + run);
        HostScreensServer api = hostApi();
        api.user(owner, "房东小王", null);
        // The host API returns the new video's id, which the player is given as its "douid" extra.
        String id = api.video(owner, "北京", "南北通透三居室");
        ActivityController<ZalneLiaVideoPlayerActivity> video = Robolectric.buildActivity(ZalneLiaVideoPlayerActivity.class,
                new Intent(app, ZalneLiaVideoPlayerActivity.class).putExtra("douid", id)).setup();
        screens.add(video);
        TextView describe = video.get().findViewById(R.id.tv_describe);
        assertTrue(waitFor(() -> "南北通透三居室".contentEquals(describe.getText()), 60));
        View button = video.get().findViewById(R.id.ll_chat);
        // Checked after the video's text has loaded, so the button's visibility reflects the
        // loaded video.
        assertTrue("the chat button shows", button.isShown());

        ChatActivity chat = chatOpenedFrom(button);
        assertEquals("l:u" + owner, chat.getChatToUsername());
    }

    /** A call signal from bob, delivered by the server as the call service does. */
    private void bobSignals(String command, RTCMessage call) {
        // The command is also put in chatinstruction. The message is the RTCMessage serialized as
        // JSON, pushed to "l:" + me from peer.
        java.util.Map<String, String> chat = new java.util.HashMap<>();
        chat.put("form", peer);
        chat.put("command", command);
        chat.put("chatinstruction", command);
        chat.put("messagekey", java.util.UUID.randomUUID().toString());
        chat.put("message", JSON.toJSONString(call));
        server.handler(ChatServer.class).push("l:" + me, chat);
    }

    /**
     * A hang-up during a ringing call: the achangup frame must become the latest entry of the
     * conversation with bob.
     */
    @Test
    public void peersHangUpIsKeptInTheirConversation() throws Exception {
        // Set before the chat opens, so the call code logs in against the same server.
        System.setProperty("nrtc.server", server.url());
        chatWithBob();
        // The chat must first have the call client logged in, which shows as RTC having a user.
        assertTrue("calls logged in", waitFor(() -> RTC.getInstance().getUser() != null, 60));
        RTCMessage call = new RTCMessage();
        call.invitor = peer;
        // Bob asks the server for an audio room addressed to the user. The sdkimusername header
        // names bob, and the roomid goes into the invite.
        java.net.HttpURLConnection room = (java.net.HttpURLConnection) new URL(server.url() + "/AppSdkServelt?clienttype=phone&command=getAudioRoomInfo&type=1&form="
                + java.net.URLEncoder.encode(peer, "UTF-8") + "&sendto=" + java.net.URLEncoder.encode("l:" + me, "UTF-8")).openConnection();
        room.setRequestProperty("sdkimusername", java.net.URLEncoder.encode(peer, "UTF-8"));
        try (InputStream in = room.getInputStream()) {
            // The response's data field is itself a JSON string, so it is parsed a second time to
            // read roomid.
            call.roomid = JSON.parseObject(JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("data")).getString("roomid");
        }
        bobSignals("acinvite", call);
        assertTrue("the call rings", waitFor(() -> RTC.getInstance().getInRtcState(), 60));

        bobSignals("achangup", call);
        // The conversation's key is built from me, peer and "chat_". On run 5 it is
        // "l:malice5_l:mbob5chat_".
        String conversation = "l:" + me + "_" + peer + "chat_";
        assertTrue("the hang-up is the conversation's latest", waitFor(() -> {
            IMChat latest = com.im.core.manager.IMManager.getInstance().getChatDbManager().getTableChatByKey(conversation);
            return latest != null && "achangup".equals(latest.command);
        }, 60));
    }

    /**
     * A text that arrives while no chat screen is open must be posted as a notification whose text
     * ends with ":在吗".
     */
    @Test
    public void messageWhileInTheBackgroundIsNotified() throws Exception {
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        bob.sendText("l:" + me, null, "在吗");
        assertTrue("the message is notified", waitFor(() -> {
            for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(shadowOf(n).getContentText()).endsWith(":在吗")) return true;
            }
            return false;
        }, 60));
    }

    /**
     * A second login by the same user while no screen of the app is in front must post
     * notification 110.
     */
    @Test
    public void aSecondLoginWhileTheAppIsAwayIsNotified() throws Exception {
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // no screen of the app in front: Android reports no task of it
        ChatPeer second = new ChatPeer(server.url(), "l:" + me); // the same user on another device
        try {
            // Notification id 110 is the one this case looks for.
            assertTrue("the notice is posted", waitFor(() -> shadowOf(notifications).getNotification(110) != null, 60));
        } finally {
            second.close();
        }
    }

    /**
     * A second login while the chat is in front: the app must start DialogActivity with the
     * reason, stop its chat services, close the chat screen, and not log in again over the other
     * device.
     */
    @Test
    public void aSecondLoginOfTheUserTellsTheFirstAndItsChatStops() throws Exception {
        ChatActivity screen = chatWithBob();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName(); // Android reports the app's own task, the chat in front
        // The shadow ActivityManager is given a task whose top activity is the chat screen, so the
        // app finds itself in front.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf(app).clearNextStartedActivities();

        ChatPeer second = new ChatPeer(server.url(), "l:" + me); // the same user on another device
        try {
            Intent[] told = new Intent[1];
            assertTrue("the notice opens", waitFor(() -> {
                // Drains started activities until a DialogActivity intent turns up. Other starts
                // taken on the way are dropped.
                for (Intent i; told[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (com.im.kernel.activity.DialogActivity.class.getName().equals(i.getComponent().getClassName())) told[0] = i;
                }
                return told[0] != null;
            }, 60));
            // the chat services the app stops, stopped as Android would
            assertTrue("the app's chat stops", waitFor(() -> {
                // Each stopped-service intent destroys the matching controller. The controller is
                // removed from services first, so tearDown does not destroy it again, and the loop
                // runs over a copy so removing is allowed.
                for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                    for (ServiceController<?> s : new ArrayList<>(services)) {
                        if (s.get().getClass().getName().equals(stopped.getComponent().getClassName()) && services.remove(s)) s.destroy();
                    }
                }
                // Done only when no ZXChat_ChatService controller is left in services.
                return services.stream().noneMatch(s -> s.get() instanceof ZXChat_ChatService);
            }, 60));
            ActivityController<com.im.kernel.activity.DialogActivity> notice = Robolectric.buildActivity(com.im.kernel.activity.DialogActivity.class, told[0]).setup();
            screens.add(notice);
            // DialogActivity shows the reason in a Dialog, so the text is searched in that
            // dialog's window.
            View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull("it tells why", find(dialog, ChatServer.KICKED));
            assertTrue("the chat screen closes", waitFor(screen::isFinishing, 60));

            // For 10 seconds the second session must get no sysKickOutV2, and the server must
            // still list "l:" + me as online through that session.
            assertTrue("it does not log in again over the other device", !waitFor(() -> second.next("sysKickOutV2") != null, 10)
                    && server.handler(ChatServer.class).isOnline("l:" + me));

            shadowOf(app).clearNextStartedActivities();
            com.zalnelia.app.Taps.tap(find(dialog, "确定"));
            // 确定 on the dialog must start MainActivity.
            assertEquals(com.zalnelia.app.activity.MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            second.close();
        }
    }

    /**
     * A system notice pushed from "l:system" must be listed in the chat list, and tapping the 系统消息
     * row must open MySystemNoticeOrLiveWarnActivity.
     */
    @Test
    public void systemNoticeIsListedInTheChatListAndOpensTheNotices() throws Exception {
        java.util.Map<String, String> notice = new java.util.HashMap<>();
        notice.put("form", "l:system");
        notice.put("command", "notice");
        notice.put("chatinstruction", "notice");
        notice.put("chattype", "notice");
        notice.put("purpose", "system_notice");
        notice.put("messagekey", java.util.UUID.randomUUID().toString());
        notice.put("message", "系统维护通知" + run);
        server.handler(ChatServer.class).push("l:" + me, notice);
        // The chat list is built directly with no intent, as its launcher entry would start it.
        ActivityController<com.zalnelia.app.im.activities.ZalneliaChatListActivity> list = Robolectric.buildActivity(
                com.zalnelia.app.im.activities.ZalneliaChatListActivity.class).setup();
        screens.add(list);
        assertTrue("listed", waitFor(() -> find(list.get().getWindow().getDecorView(), "系统维护通知" + run) != null, 60));
        shadowOf(app).clearNextStartedActivities();
        // a list's click comes after the press shows, and ListView drops it when its data changed in between (a late
        // reload of the chat list on a loaded machine failed it three times): a user then taps again
        for (int i = 0; i < 3 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            // Retries stop as soon as a start is recorded, so at most three taps are made.
            com.zalnelia.app.Taps.tap(find(list.get().getWindow().getDecorView(), "系统消息"));
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5);
        }
        // Peeked first so the failure message is clear; the intent is read off the queue below.
        assertTrue("opens", shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(com.zalnelia.app.activity.MySystemNoticeOrLiveWarnActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Bob makes a group of that title with the user in it (at the stand-in); gives its id. */
    private String bobMakesAGroupWithMe(String title) throws Exception {
        // Creates the group through the server's batchInviteCreate command, with the title and the
        // user as its one invitee.
        java.net.HttpURLConnection create = (java.net.HttpURLConnection) new URL(server.url()
                + "/AppSdkServelt?command=batchInviteCreate&grouptitle=" + java.net.URLEncoder.encode(title, "UTF-8")
                + "&grouplist=" + java.net.URLEncoder.encode("l:" + me, "UTF-8")).openConnection();
        // The sdkimusername header makes bob the group's creator.
        create.setRequestProperty("sdkimusername", java.net.URLEncoder.encode(peer, "UTF-8"));
        try (InputStream in = create.getInputStream()) {
            // The response's data is a JSON string holding groupid, so it is parsed in two steps.
            return JSON.parseObject(JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getString("data")).getString("groupid");
        }
    }

    /**
     * Creating a group with members who already share one: the picker must offer that group in
     * CheckSameGroupDialog, and its row must open the chat of that group.
     */
    @Test
    public void pickingMembersWhoShareAGroupOffersThatGroupAndItsRowOpensIt() throws Exception {
        String groupid = bobMakesAGroupWithMe("同城看房群");
        String[] added = new String[1];
        com.im.core.interfaces.IMResultCallBack<String> callBack = new com.im.core.interfaces.IMResultCallBack<String>() {
            public void onSucceed(String result) {
                added[0] = "ok";
            }

            public void onFailed(String message) {
                added[0] = "failed: " + message;
            }
        };
        // Bob is made a friend first, so the member picker lists him.
        com.im.core.api.controller.IMContactsController.addFriend(peer, callBack);
        assertTrue("bob is a friend", waitFor(() -> "ok".equals(added[0]), 60));
        java.lang.ref.Reference.reachabilityFence(callBack); // addFriend holds its callback only weakly

        shadowOf(app).clearNextStartedActivities();
        IM.startCreateGroupActivity(app);
        ActivityController<com.im.kernel.activity.ChatGroupMemberAddActivity> picker = Robolectric.buildActivity(
                com.im.kernel.activity.ChatGroupMemberAddActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(picker);
        View root = picker.get().getWindow().getDecorView();
        // The picker shows bob without the "l:" prefix, as "mbob" plus the run number.
        assertTrue("bob is offered", waitFor(() -> find(root, "mbob" + run) != null, 60));
        com.zalnelia.app.Taps.tap(find(root, "mbob" + run));
        // The confirm label counts two members once bob is picked.
        assertTrue("bob is picked", waitFor(() -> find(root, "确定(2)") != null, 5));
        com.zalnelia.app.Taps.tap(picker.get().findViewById(R.id.ll_header_right));
        // Both a CheckSameGroupDialog and the group's title in it are required before the tap.
        assertTrue("the group of these members is offered", waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.im.kernel.widget.CheckSameGroupDialog
                && find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同城看房群") != null, 60));
        com.zalnelia.app.Taps.tap(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同城看房群"));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opened from the dialog's row must carry the shared group's id in "group_id".
        assertEquals(groupid, chat.getStringExtra("group_id"));
    }

    /**
     * A message in a group that bob made must be stored, must show in that group's chat, and the
     * member count under the name must fit its view.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the title's words measure as on a device
    public void messageInAGroupAnotherUserMadeArrivesAndShows() throws Exception {
        String groupid = bobMakesAGroupWithMe("看房团");
        // A null receiver with a group id sends the text to the group.
        bob.sendText(null, groupid, "周末一起看房");
        assertTrue("it arrives", waitFor(() -> {
            for (IMChat c : com.im.core.manager.IMManager.getInstance().getChatDbManager().getChatList()) {
                // The row must match both the text and the group id, so a message in any other
                // chat does not count.
                if ("周末一起看房".equals(c.message) && groupid.equals(c.groupid)) return true;
            }
            return false;
        }, 60));

        ActivityController<ChatActivity> c = openStoredGroupsChat(groupid);
        assertTrue("it shows in the group's chat", waitFor(() -> shows(c.get(), null, "周末一起看房"), 60));
        TextView count = c.get().findViewById(R.id.tv_online);
        // Whole means the laid-out text's height is no taller than the TextView, so no line is cut
        // off.
        assertTrue("the member count shows whole under the group's name", waitFor(() -> count.isShown() && count.getLayout().getHeight() <= count.getHeight(), 5));
    }

    /** Runs the sync the group's creation started, as Android would, until it has stored the group, then opens its chat. */
    private ActivityController<ChatActivity> openStoredGroupsChat(String groupid) throws Exception {
        // Each poll runs every SynchImService start waiting in the queue, then checks whether
        // ContactsDbManager has the group. A sync started by an earlier run is therefore run once.
        assertTrue("the group is known", waitFor(() -> {
            Intent sync;
            while ((sync = shadowOf(app).getNextStartedService()) != null) {
                if (SynchImService.class.getName().equals(sync.getComponent().getClassName())) {
                    // Each sync service gets create and one start command and is added to services
                    // for tearDown.
                    services.add(Robolectric.buildService(SynchImService.class, sync).create().startCommand(0, 1));
                }
            }
            return new com.im.core.manager.database.ContactsDbManager(app).queryGroupInfo(groupid) != null;
        }, 60));
        shadowOf(app).clearNextStartedActivities();
        // Opens the group chat through IM's own entry and builds the screen from the intent it
        // recorded.
        IM.startGroupChatActivity(app, groupid, false);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screens.add(c);
        return c;
    }

    /**
     * When bob removes carol from a group the user is in, the open chat must not show a removal
     * message.
     */
    @Test
    public void aMemberTheOwnerRemovesIsNotShownAsMeRemovedInTheOpenGroupChat() throws Exception {
        ChatPeer carol = new ChatPeer(server.url(), "l:mcarol" + run);
        try {
            String groupid = bobMakesAGroupWithMe("看房二群");
            // Carol is added through batchInvite before the chat opens, so she is a member when
            // the removal comes.
            bobAsks("batchInvite&groupid=" + groupid + "&members=" + java.net.URLEncoder.encode("l:mcarol" + run, "UTF-8"));
            ActivityController<ChatActivity> c = openStoredGroupsChat(groupid);
            assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
            bobAsks("batchKick&groupid=" + groupid + "&kicknames=" + java.net.URLEncoder.encode("l:mcarol" + run, "UTF-8"));
            bob.sendText(null, groupid, "踢人之后");
            // Waiting for bob's later text gives the removal frame time to be handled first.
            assertTrue("bob's next text shows", waitFor(() -> shows(c.get(), null, "踢人之后"), 60));
            // No message in the list may contain 移出, so neither a wrong 将你移出了群聊 nor any other
            // removal text shows.
            org.junit.Assert.assertFalse("no 将你移出了群聊 for carol's removal", c.get().getAdapter().getList().stream().anyMatch(m -> m.message != null && m.message.contains("移出")));
        } finally {
            carol.close();
        }
    }

    /**
     * Removing two members at once from a group the user made: the open chat must show exactly one
     * removal notice.
     */
    @Test
    public void twoMembersIRemoveFromMyGroupShowOnceInItsOpenChatAtOnce() throws Exception {
        ChatPeer carol = new ChatPeer(server.url(), "l:mcarol" + run);
        try {
            ArrayList<com.im.core.entity.Contacts> members = new ArrayList<>();
            for (String name : new String[]{peer, "l:mcarol" + run}) {
                com.im.core.entity.Contacts m = new com.im.core.entity.Contacts();
                // Each member's name and nickname are both the chat name.
                m.imusername = m.nickname = name;
                members.add(m);
            }
            String[] groupid = new String[1];
            com.im.core.interfaces.IMResultCallBack<com.im.core.entity.IMCreateGroupResult> made = new com.im.core.interfaces.IMResultCallBack<com.im.core.entity.IMCreateGroupResult>() {
                public void onSucceed(com.im.core.entity.IMCreateGroupResult result) {
                    groupid[0] = result.groupid;
                }

                public void onFailed(String message) {
                    groupid[0] = "failed: " + message;
                }
            };
            // Creates the group as the user, with bob and carol, the title 看房三群, an empty string
            // and true as its other two arguments.
            com.im.core.api.controller.IMGroupController.createGroup(members, "看房三群", "", true, made);
            assertTrue("my group is made", waitFor(() -> groupid[0] != null, 60));
            // Keeps the callback reachable until groupid has been set.
            java.lang.ref.Reference.reachabilityFence(made); // createGroup holds its callback only weakly
            ActivityController<ChatActivity> c = openStoredGroupsChat(groupid[0]);
            assertTrue("history in", waitFor(ChatScreensTest::historyIn, 60));
            // its 删除成员 page, as the group's settings open it: both members ticked, 删除(2), 确认
            ActivityController<com.im.kernel.activity.ChatGroupMemberDeleteActivity> page = Robolectric.buildActivity(com.im.kernel.activity.ChatGroupMemberDeleteActivity.class,
                    new Intent(app, com.im.kernel.activity.ChatGroupMemberDeleteActivity.class).putExtra("groupinfo", new com.im.core.manager.database.ContactsDbManager(app).queryGroupInfo(groupid[0]))).setup();
            screens.add(page);
            View decor = page.get().getWindow().getDecorView();
            android.widget.ListView rows = page.get().findViewById(R.id.lv_groupmembers);
            // Waits for three rows in the member list; rows 1 and 2 are the two that get ticked.
            assertTrue("both members listed", waitFor(() -> rows.getChildCount() == 3, 60));
            com.zalnelia.app.Taps.tap(rows.getChildAt(1));
            com.zalnelia.app.Taps.tap(rows.getChildAt(2));
            com.zalnelia.app.Taps.tap(find(decor, "删除(2)"));
            com.zalnelia.app.Taps.tap(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
            System.gc(); // the phone's collector runs while the answer is on its way
            // 删除成功 means the server accepted the removal.
            assertTrue("删除成功", waitFor(() -> "删除成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 60));
            assertTrue("the notice shows in the open chat", waitFor(() -> shows(c.get(), null, "你将"), 10));
            // Two more seconds, so a repeated notice would have time to be added before counting.
            waitFor(() -> false, 2);
            // The adapter must hold exactly one message containing 移出了群聊.
            assertEquals("once", 1, c.get().getAdapter().getList().stream().filter(m -> m.message != null && m.message.contains("移出了群聊")).count());
        } finally {
            carol.close();
        }
    }

    /** Bob's group command at the stand-in (command and its parameters, as the query gives them). */
    private void bobAsks(String query) throws Exception {
        // Sends the query to AppSdkServelt as bob, through the sdkimusername header, and requires
        // HTTP 200.
        java.net.HttpURLConnection call = (java.net.HttpURLConnection) new URL(server.url() + "/AppSdkServelt?command=" + query).openConnection();
        call.setRequestProperty("sdkimusername", java.net.URLEncoder.encode(peer, "UTF-8"));
        assertEquals(200, call.getResponseCode());
    }

    /**
     * A group activity added on the server must show in the chat's banner. Its tap must open
     * ChatCommonWebActivity at the activity's page, and the header's back must close it.
     */
    @Test
    public void groupsActivityShowsInItsChatAndOpensItsPageWhoseBackClosesIt() throws Exception {
        String groupid = bobMakesAGroupWithMe("业主群");
        String page = server.url() + "/activity/" + groupid + ".html";
        // The activity is stored on the server for the group before the chat opens, so the chat
        // loads it with the group.
        server.handler(ChatServer.class).addGroupActivity(groupid, "周末看房团", "周六上午十点小区门口集合", page);
        ActivityController<ChatActivity> c = openStoredGroupsChat(groupid);
        assertTrue("the banner shows it", waitFor(() -> find(c.get().getWindow().getDecorView(), "周末看房团") != null
                && find(c.get().getWindow().getDecorView(), "周六上午十点小区门口集合") != null, 60));

        shadowOf(app).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(c.get().findViewById(R.id.ll_ac1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens a page", opened);
        assertEquals(com.im.kernel.activity.ChatCommonWebActivity.class.getName(), opened.getComponent().getClassName());
        // The page URL reaches the web screen in the "chatCommonUrl" extra.
        assertEquals(page, opened.getStringExtra("chatCommonUrl"));

        ActivityController<com.im.kernel.activity.ChatCommonWebActivity> web = Robolectric.buildActivity(com.im.kernel.activity.ChatCommonWebActivity.class, opened).setup();
        screens.add(web);
        com.zalnelia.app.Taps.tap(web.get().findViewById(R.id.ll_header_left));
        // Checked right after the tap, so the back action must finish the screen at once.
        assertTrue("its header's back closes it", web.get().isFinishing());
    }

    /**
     * The web screen must load the activity's own address in its WebView.
     */
    @Test
    public void aGroupsActivityPageOpensAtItsOwnAddress() throws Exception {
        String groupid = bobMakesAGroupWithMe("看房群");
        String page = server.url() + "/activity/" + groupid + ".html";
        server.handler(ChatServer.class).addGroupActivity(groupid, "周日看房团", "周日下午两点集合", page);
        ActivityController<ChatActivity> c = openStoredGroupsChat(groupid);
        assertTrue("the banner shows it", waitFor(() -> find(c.get().getWindow().getDecorView(), "周日看房团") != null, 60));
        shadowOf(app).clearNextStartedActivities();
        com.zalnelia.app.Taps.tap(c.get().findViewById(R.id.ll_ac1));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens a page", opened);
        ActivityController<com.im.kernel.activity.ChatCommonWebActivity> web = Robolectric.buildActivity(com.im.kernel.activity.ChatCommonWebActivity.class, opened).setup();
        screens.add(web);
        // The shadow WebView records the last URL it was told to load.
        assertEquals("the page loads the activity's address", page, shadowOf(web.get().commonWebView).getLastLoadedUrl());
    }

    /**
     * When bob renames the group with modifyGroup, the title of the already open chat must change
     * to the new name.
     */
    @Test
    public void aGroupItsOwnerRenamesShowsItsNewNameInTheOpenChat() throws Exception {
        String groupid = bobMakesAGroupWithMe("旧群名");
        ActivityController<ChatActivity> c = openStoredGroupsChat(groupid);
        // tv_head is the chat's title bar text. It shows the group name once the group's info is
        // loaded.
        TextView title = c.get().findViewById(R.id.tv_head);
        assertTrue("its name", waitFor(() -> "旧群名".contentEquals(title.getText()), 60));

        java.net.HttpURLConnection rename = (java.net.HttpURLConnection) new URL(server.url() + "/AppSdkServelt?command=modifyGroup&groupid=" + groupid
                + "&groupname=" + java.net.URLEncoder.encode("新群名", "UTF-8")).openConnection();
        rename.setRequestProperty("sdkimusername", java.net.URLEncoder.encode(peer, "UTF-8"));
        // The rename goes through AppSdkServelt as bob, the group's creator, and the server must
        // answer 200.
        assertEquals(200, rename.getResponseCode());
        assertTrue("the new name in the title: " + title.getText(), waitFor(() -> "新群名".contentEquals(title.getText()), 60));
    }
}
