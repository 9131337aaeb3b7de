package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.utils.Constants2;
import com.zalnelia.app.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Going on air in portrait: the push starts, the anchor joins its live room's chat, and ending the live is reported. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {
    private StandInServer server;
    private AnchorServer api;
    private String userid;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        Constants2.apiBaseUrl = server.url() + "/";
        Constants2.zeroValue = "0";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("onair", "pw", "13300000000", "直播中主播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "onair";
        user.sfut_cookie = "cookie";
        LiveManager.userInfo = user;
        Constants2.houseType = userid; // the home screen keeps the anchor's id here
        Constants2.isLoggedIn = true; // and marks an anchor of host type "1"
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void anchorGoesOnAirJoinsTheChatAndEndsTheLive() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "今晚样板间直播今晚样板间直播", now - 60_000, now + 3_600_000);
        Constants2.liveId = live.get("streamid");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent broadcast = AnchorLoginTest.awaitNextStarted(loading);
        assertEquals(SFLiveActivity.class.getName(), broadcast.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        SFLiveActivity activity = screen.get();
        activity.findViewById(R.id.btn_startlive).performClick();
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接成功，开始直播吧", ShadowToast.getTextOfLatestToast());
        final LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        AnchorLoginTest.awaitMain(() -> chat.room(live.get("streamid")) != null && chat.room(live.get("streamid")).members.containsKey(userid));
        assertNotNull(chat.room(live.get("streamid")).members.get(userid));

        // the more menu turns the guide lines on, and then offers to turn them off
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition_more)));
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("录屏 贴纸 开启辅助线 取消 ", AnchorLoginTest.words(menu));
        assertTrue(AnchorLoginTest.tapCentre(menu.findViewById(R.id.ll_more_guideline)));
        assertEquals("关闭辅助线", ((android.widget.TextView) menu.findViewById(R.id.tv_guideline)).getText().toString());

        // 增加人数 opens a panel whose number is added to the live's viewers
        assertEquals("增加人数 ", AnchorLoginTest.words(activity.findViewById(R.id.btn_add)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_add)));
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) panel.findViewById(R.id.et_addnum)).setText("30");
        assertTrue(AnchorLoginTest.tapCentre(panel.findViewById(R.id.btn_confirm)));
        AnchorLoginTest.awaitMain(() -> "30".equals(api.live(live.get("zhiboid")).get("addperson")));
        assertEquals("30", api.live(live.get("zhiboid")).get("addperson"));
        // and shows in the room's count from the next heartbeat on
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        android.widget.TextView count = activity.findViewById(R.id.tv_onlinenum);
        AnchorLoginTest.awaitMain(() -> "30人".contentEquals(count.getText()));
        assertEquals("30人", count.getText().toString());

        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.iv_closed)));
        android.view.View stop = ShadowDialog.getLatestDialog().findViewById(R.id.tv_stop);
        assertEquals("结束直播 ", AnchorLoginTest.words(stop));
        assertTrue(AnchorLoginTest.tapCentre(stop));
        AnchorLoginTest.awaitMain(() -> "3".equals(api.live(live.get("zhiboid")).get("livestatus")));
        assertEquals("3", api.live(live.get("zhiboid")).get("livestatus"));
        screen.destroy();
    }

    @Test
    public void aLiveThatReachesItsEndTimeStopsAndLeavesItsReplay() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "快到时间的样板间直播快到时间", now - 60_000, now + 5_000);
        Constants2.liveId = live.get("streamid");
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        SFLiveActivity activity = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        AnchorLoginTest.awaitMain(() -> live.get("videoid") != null);
        assertEquals("预约时间已到,直播即将结束!", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        assertEquals("3", live.get("livestatus"));
        assertEquals(live.get("streamid"), live.get("videoid"));
    }
}
