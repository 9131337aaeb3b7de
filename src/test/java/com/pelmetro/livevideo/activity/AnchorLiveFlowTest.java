/*
 * Drives the anchor's path from a scanned QR code, or from a meeting id and password, through
 * LoadingActivity to the broadcast or meeting screen, plus the cases where that path is refused.
 * Every test gets a fresh local server. setUp points the static Constants2 settings at it, grants
 * camera and microphone, registers an anchor and installs it in LiveManager.userInfo, so each test
 * starts logged in. Each step's started Intent is captured from a Robolectric shadow and used to
 * build the next activity. The AnchorLoginTest helpers wait for the asynchronous network work
 * between steps.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.trtc.SFMeetingLiveActivity;
import com.pelmetro.livevideo.utils.Constants2;
import com.zalnelia.app.R;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Scanning a live's QR code, preparing the broadcast, and the refusals on the way, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLiveFlowTest {
    private StandInServer server;
    private AnchorServer api;
    private String userid;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself. Its AnchorServer handler is then used to seed anchors
        // and lives that the app will fetch.
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        // Constants2 fields are static, so they must be pointed at this test's fresh server. A
        // value left over from an earlier test would still name a stopped server.
        Constants2.apiBaseUrl = server.url() + "/";
        // Reset to "0" because other tests set isYy to "1", and the static value would otherwise
        // carry over.
        Constants2.isYy = "0";
        Application app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the camera and audio permission checks in the screens under
        // test pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveManager.getInstance().setContext(app);
        // addAnchor returns the new anchor's id. Copying it into userInfo makes the app treat this
        // anchor as logged in, and the same id owns the lives added later.
        userid = api.addAnchor("caster", "pw", "13700000000", "小播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "caster";
        LiveManager.userInfo = user;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Feeds the decoded text straight to handleDecoded, as if the camera had read a QR code. The
     * result has no raw bytes and no result points. Idling the main looper afterwards lets posted
     * work, such as a toast or an activity start, run before the caller checks for it.
     */
    private CaptureActivity scan(String text) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.handleDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return capture;
    }

    @Test
    public void scannedLiveOpensTheBroadcastScreen() throws Exception {
        long now = System.currentTimeMillis();
        // The live opened a minute ago (60_000 ms) and ends in an hour (3_600_000 ms), so it
        // counts as on air now. The returned map holds its streamid and zhiboid.
        Map<String, String> live = api.addLive(userid, "样板间直播", now - 60_000, now + 3_600_000);
        // The code's text is "streamId=" followed by the stream id. CaptureActivity is expected to
        // store that id in Constants2.liveId and start LoadingActivity.
        Intent loading = shadowOf(scan("streamId=" + live.get("streamid"))).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(live.get("streamid"), Constants2.liveId);

        // LoadingActivity is built from the captured intent. It should start SFLiveActivity with
        // the live's detail as the Serializable "livedetail" extra and set the chat socket URL.
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        Intent broadcast = AnchorLoginTest.awaitNextStarted(activity);
        assertNotNull(broadcast);
        assertEquals(SFLiveActivity.class.getName(), broadcast.getComponent().getClassName());
        LiveRoomInfo detail = (LiveRoomInfo) broadcast.getSerializableExtra("livedetail");
        assertEquals(live.get("zhiboid"), detail.zhiboid);
        assertEquals(server.wsUrl() + "/ws", Constants2.chatSocketUrl);
    }

    @Test
    public void joiningAMeetingWithItsPasswordOpensTheMeetingScreen() throws Exception {
        long now = System.currentTimeMillis();
        // The five-argument addLive adds a meeting with password "1234". Its chatMeetingId is what
        // the anchor types as the meeting id.
        Map<String, String> meeting = api.addLive(userid, "项目周会项目周会项目周会", now - 60_000, now + 3_600_000, "1234");
        MyLiveAndPublishActivity host = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        // The start-live button opens a dialog, and its join-meeting option opens a second dialog
        // holding the id and password fields.
        host.findViewById(R.id.ll_start_live).performClick();
        assertTrue(AnchorLoginTest.tapCentre(ShadowDialog.getLatestDialog().findViewById(R.id.ll_join_meeting)));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_id)).setText(meeting.get("chatMeetingId"));
        ((android.widget.EditText) dialog.findViewById(R.id.et_code)).setText("0000");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // typing
        // words ends the text with a space, hence "加入会议 ".
        assertEquals("加入会议 ", AnchorLoginTest.words(dialog.findViewById(R.id.btn_confirm)));
        assertTrue(AnchorLoginTest.tapCentre(dialog.findViewById(R.id.btn_confirm)));
        // The wrong password "0000" is refused by the server, and the refusal arrives as a toast
        // after a network round trip, so the test waits for it.
        AnchorLoginTest.awaitMain(() -> "会议密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("会议密码错误", ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) dialog.findViewById(R.id.et_code)).setText("1234");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent loading = AnchorLoginTest.awaitNextStarted(host);
        // With the right password, the host starts LoadingActivity. That in turn opens
        // SFMeetingLiveActivity, carrying the meeting's streamid and an SDK app id.
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        Intent room = AnchorLoginTest.awaitNextStarted(activity);
        assertEquals(SFMeetingLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(meeting.get("streamid"), room.getStringExtra("streamId"));
        assertEquals(1400000000L, room.getLongExtra("sdk_app_id", 0));

        // the room (over the TRTC stand-in): on air, the anchor's own tile shows the camera, not 摄像头已关闭; then left
        SFMeetingLiveActivity screen = Robolectric.buildActivity(SFMeetingLiveActivity.class, room).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(screen.findViewById(R.id.btn_startlive)));
        // The anchor's own tile inside vp_video must read the nickname given to addAnchor, "小播".
        AnchorLoginTest.awaitMain(() -> "已进入会议".equals(ShadowToast.getTextOfLatestToast()) && "小播 ".equals(AnchorLoginTest.words(screen.findViewById(R.id.vp_video))));
        assertEquals("小播 ", AnchorLoginTest.words(screen.findViewById(R.id.vp_video)));
        assertTrue(AnchorLoginTest.tapCentre(screen.findViewById(R.id.iv_closed)));
        assertTrue(AnchorLoginTest.tapCentre(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel))); // 确定 (the dialog's positive button)
        // Leaving is confirmed through the dialog, and the screen must be finishing before the
        // farewell toast is checked.
        AnchorLoginTest.awaitMain(screen::isFinishing);
        assertEquals("退出直播间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpeakerPageLabelSitsClearOfTheMeetingTitle() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> meeting = api.addLive(userid, "项目周会", now - 60_000, now + 3_600_000, "1234");
        // This places the anchor on layer 1 covering the whole frame: x and y are 0, and width and
        // height are 1.
        meeting.put("layers", "[{\"userId\":\"" + userid + "\",\"layer\":\"1\",\"x\":\"0\",\"y\":\"0\",\"width\":\"1\",\"height\":\"1\"}]");
        // Setting liveId directly skips the scan. LoadingActivity is then built without an intent
        // and loads the meeting named here.
        Constants2.liveId = meeting.get("streamid");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        SFMeetingLiveActivity screen = Robolectric.buildActivity(SFMeetingLiveActivity.class, AnchorLoginTest.awaitNextStarted(loading)).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(screen.findViewById(R.id.btn_startlive)));
        java.util.ArrayList<android.view.View> label = new java.util.ArrayList<>();
        // findViewsWithText collects every view under vp_video whose text contains "直播画面". The
        // wait ends once at least one is found.
        AnchorLoginTest.awaitMain(() -> { screen.findViewById(R.id.vp_video).findViewsWithText(label, "直播画面", android.view.View.FIND_VIEWS_WITH_TEXT); return !label.isEmpty(); });
        int[] labelAt = new int[2], titleAt = new int[2];
        label.get(0).getLocationInWindow(labelAt);
        screen.findViewById(R.id.tv_live_title).getLocationInWindow(titleAt);
        // The title's top y must not be above the label's bottom. For example, a label at y=100
        // with height 40 needs the title at y=140 or lower.
        assertTrue(titleAt[1] >= labelAt[1] + label.get(0).getHeight()); // 项目周会 below 直播画面, not over it
    }

    @Test
    public void codeWithoutStreamIdIsRejected() {
        // A code without a streamId parameter must only raise the toast and start nothing.
        CaptureActivity capture = scan("https://example.com/other");
        assertEquals("请扫描有效二维码!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void liveThatHasNotStartedMayNotGoOnAir() throws Exception {
        long now = System.currentTimeMillis();
        // The live starts in 24 hours (86_400_000 ms) and ends an hour after that (90_000_000 ms),
        // so LoadingActivity must refuse it.
        Map<String, String> live = api.addLive(userid, "明天的直播", now + 86_400_000, now + 90_000_000);
        Constants2.liveId = live.get("streamid");
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AnchorLoginTest.awaitMain(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("直播时间未到,请耐心等待!", message.getText().toString());
        // The refusal leaves the dialog showing and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
