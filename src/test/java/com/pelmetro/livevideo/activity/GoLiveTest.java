/*
 * Drives the anchor's live-room screens under Robolectric against a local HTTP server that each
 * test gets fresh. setUp registers an anchor on that server and writes its login into the static
 * fields of LiveManager and Constants2. Each test then adds a live, sets Constants2.liveId to its
 * stream id, builds LoadingActivity, and builds SFLiveActivity from the Intent that
 * LoadingActivity starts. Assertions check UI state (toasts, dialogs, popups, text views) and also
 * the server's own records of the live and its chat room. Results that arrive later are waited for
 * through AnchorLoginTest.awaitMain before they are asserted.
 */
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
    /**
     * Started in setUp and stopped in tearDown, so no anchor, live or chat room carries over from
     * one test to the next.
     */
    private StandInServer server;
    /**
     * Used both to seed data (anchors, lives, bound houses) and to read back what the app posted,
     * such as a live's addperson or livestatus.
     */
    private AnchorServer api;
    /**
     * The id addAnchor returns; it owns every live added in the tests and is the member key looked
     * up in chat rooms.
     */
    private String userid;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        // Points the app's requests at this test's server; it must be set before any activity is
        // built, because the field is static and outlives the previous test's server.
        Constants2.apiBaseUrl = server.url() + "/";
        Constants2.isYy = "0";
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the push screen finds camera and microphone access already given.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("onair", "pw", "13300000000", "直播中主播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "onair";
        user.sfut_cookie = "cookie";
        // A static login that persists across tests in this JVM, so each setUp replaces it with
        // the anchor just registered.
        LiveManager.userInfo = user;
        Constants2.loginUserId = userid; // the home screen keeps the anchor's id here
        Constants2.isZhuBoOrAdmin = true; // and marks an anchor of host type "1"
    }

    @After
    public void tearDown() throws Exception {
        // Later tests start their own server, and the static base URL is rewritten in setUp.
        server.stop();
    }

    @Test
    public void anchorGoesOnAirJoinsTheChatAndEndsTheLive() throws Exception {
        long now = System.currentTimeMillis();
        // The live window runs from 60,000 ms before now to 3,600,000 ms after, that is one minute
        // ago to one hour ahead, so the live is already due.
        Map<String, String> live = api.addLive(userid, "今晚样板间直播今晚样板间直播", now - 60_000, now + 3_600_000);
        // Set before LoadingActivity is built; it is the only link between the live added here and
        // the screens that follow.
        Constants2.liveId = live.get("streamid");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The Intent LoadingActivity starts is captured and built by hand below, because
        // Robolectric does not launch the next activity on its own.
        Intent broadcast = AnchorLoginTest.awaitNextStarted(loading);
        assertEquals(SFLiveActivity.class.getName(), broadcast.getComponent().getClassName());

        // Built from the captured Intent so it receives whatever extras LoadingActivity put there.
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        SFLiveActivity activity = screen.get();
        activity.findViewById(R.id.btn_startlive).performClick();
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接成功，开始直播吧", ShadowToast.getTextOfLatestToast());
        final LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        // The room can be null until the anchor has connected, so the null check must come before
        // members is read.
        AnchorLoginTest.awaitMain(() -> chat.room(live.get("streamid")) != null && chat.room(live.get("streamid")).members.containsKey(userid));
        assertNotNull(chat.room(live.get("streamid")).members.get(userid));

        // the more menu turns the guide lines on, and then offers to turn them off
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition_more)));
        // The more menu is a PopupWindow rather than a dialog, so it is found through the
        // application's latest popup.
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // words joins the visible texts in order, each followed by one space, so this string also
        // pins down the order of the menu items.
        assertEquals("发红包 录屏 贴纸 开启辅助线 取消 ", AnchorLoginTest.words(menu));
        assertTrue(AnchorLoginTest.tapCentre(menu.findViewById(R.id.ll_more_guideline)));
        assertEquals("关闭辅助线", ((android.widget.TextView) menu.findViewById(R.id.tv_guideline)).getText().toString());

        // 增加人数 opens a panel whose number is added to the live's viewers
        assertEquals("增加人数 ", AnchorLoginTest.words(activity.findViewById(R.id.btn_add)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_add)));
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) panel.findViewById(R.id.et_addnum)).setText("30");
        assertTrue(AnchorLoginTest.tapCentre(panel.findViewById(R.id.btn_confirm)));
        // The server stores the live's record under zhiboid, not streamid, so this lookup uses
        // zhiboid.
        AnchorLoginTest.awaitMain(() -> "30".equals(api.live(live.get("zhiboid")).get("addperson")));
        assertEquals("30", api.live(live.get("zhiboid")).get("addperson"));
        // and shows in the room's count from the next heartbeat on
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        android.widget.TextView count = activity.findViewById(R.id.tv_onlinenum);
        AnchorLoginTest.awaitMain(() -> "30人".contentEquals(count.getText()));
        assertEquals("30人", count.getText().toString());

        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.iv_closed)));
        // Tapping the close icon opens a confirm dialog, and its stop button is looked up there.
        android.view.View stop = ShadowDialog.getLatestDialog().findViewById(R.id.tv_stop);
        assertEquals("结束直播 ", AnchorLoginTest.words(stop));
        assertTrue(AnchorLoginTest.tapCentre(stop));
        // The server records "3" as the livestatus once the app reports the end; the end-time test
        // below expects the same value.
        AnchorLoginTest.awaitMain(() -> "3".equals(api.live(live.get("zhiboid")).get("livestatus")));
        assertEquals("3", api.live(live.get("zhiboid")).get("livestatus"));
        // Destroyed here so the pusher and timers of this room do not keep running into later
        // tests.
        screen.destroy();
    }

    /** The page a room's web sheet (应用推荐, 发红包) loads. */
    private static String pageOf(android.app.Dialog sheet) {
        // Assumes the sheet's first content child is the WebView; any other first child fails this
        // cast.
        return shadowOf((android.webkit.WebView) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void recommendAndRedPacketPagesOpenFromTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location is set up because a live marked isFixed makes its room look up the anchor's
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9); // at 滨江小区, ~12 km from 阳光花园
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        // A last-known GPS fix is enough for the app to read a position without waiting for
        // updates.
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "滨江小区实景直播滨江小区实景直播", now - 60_000, now + 3_600_000);
        // This edits the server's own record, the same map that is read again later after the app
        // changes it.
        live.put("isFixed", "1"); // a 实景 live: its room locates the anchor once in the chat
        // Two houses are bound to the live, so the recommend page lists both.
        api.bindHouse(live.get("zhiboid"), "1010002", "北京");
        api.bindHouse(live.get("zhiboid"), "1010001", "北京");
        Constants2.liveId = live.get("streamid");
        Constants2.isLiving = false; // an earlier room of this JVM may be left undestroyed
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        SFLiveActivity activity = screen.get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition_more)));
        assertTrue(AnchorLoginTest.tapCentre(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more_sendRedPackage)));
        // Before the push starts the red-packet entry only shows a toast and opens no sheet.
        assertEquals("请先开始直播", ShadowToast.getTextOfLatestToast());

        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        final LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        AnchorLoginTest.awaitMain(() -> chat.room(live.get("streamid")) != null && chat.room(live.get("streamid")).members.containsKey(userid));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition_more)));
        assertTrue(AnchorLoginTest.tapCentre(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more_sendRedPackage)));
        // The sheet's page is the server URL plus the live's zhiboid; for example, zhiboid 42
        // gives url + "/redpacket.html?zhiboid=42".
        assertEquals(server.url() + "/redpacket.html?zhiboid=" + live.get("zhiboid"), pageOf(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals("楼盘 ", AnchorLoginTest.words(activity.findViewById(R.id.ll_funcition1))); // 应用推荐
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition1)));
        RecommendDialog sheet = (RecommendDialog) ShadowDialog.getLatestDialog();
        String page = pageOf(sheet);
        assertEquals(server.url() + "/recommend.html?zhiboid=" + live.get("zhiboid"), page);
        // The page is fetched straight from the server to check which bridge calls its script
        // makes, since the shadow WebView runs no script.
        String html = new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("liveApp.startLocation('1010002','滨江小区')") && html.contains("liveApp.stopLocation('1010002','滨江小区')"));
        // the page's links, as its script calls the bridge
        android.widget.TextView place = activity.findViewById(R.id.tv_shijing);
        // The bridge methods are called directly, the same way the page's links would call them.
        sheet.startLocation("1010002", "滨江小区");
        AnchorLoginTest.awaitMain(() -> place.isShown() && "滨江小区".contentEquals(place.getText()));
        assertEquals("滨江小区", place.getText().toString());
        sheet.stopLocation("1010002", "滨江小区");
        AnchorLoginTest.awaitMain(() -> !place.isShown());
        assertTrue(!place.isShown());
        // 阳光花园 lies about 12 km from the fixed position set above, so starting it and closing the
        // sheet leads to the location-mismatch prompt.
        sheet.startLocation("1010001", "阳光花园");
        sheet.dismiss();
        AnchorLoginTest.awaitMain(() -> ShadowDialog.getLatestDialog().isShowing()
                && AnchorLoginTest.words(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("位置不符"));
        // Choosing to update the mark must reopen a RecommendDialog on the same page instead of
        // leaving the room bare.
        assertTrue(AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新标记"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecommendDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page, pageOf(ShadowDialog.getLatestDialog()));
        screen.destroy();
    }

    @Test
    public void aLiveThatReachesItsEndTimeStopsAndLeavesItsReplay() throws Exception {
        long now = System.currentTimeMillis();
        // This live ends 5,000 ms after now, so the 6 s idled below takes it past its end time.
        Map<String, String> live = api.addLive(userid, "快到时间的样板间直播快到时间", now - 60_000, now + 5_000);
        Constants2.liveId = live.get("streamid");
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        SFLiveActivity activity = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // videoid is set in the server's record once the replay is stored, which marks that the
        // end has been handled.
        AnchorLoginTest.awaitMain(() -> live.get("videoid") != null);
        assertEquals("预约时间已到,直播即将结束!", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        assertEquals("3", live.get("livestatus"));
        // The replay's videoid equals the live's streamid.
        assertEquals(live.get("streamid"), live.get("videoid"));
    }

    @Test
    public void aLiveStartedAtOnceWithoutAPushAddressSaysSoInsteadOfClosing() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "没有推流地址的直播没有推流地址", now - 60_000, now + 3_600_000);
        live.remove("rtmpurl"); // the server gives the live no push address
        Constants2.liveId = live.get("streamid");
        Intent go = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("isliveimmediately", "1"); // 立即直播
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class, go).setup().get());
        assertEquals(SFLiveActivity.class.getName(), broadcast.getComponent().getClassName());
        // The controller is not kept; the dialog about the push address already shows once setup
        // returns.
        Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        assertEquals("推流地址不合法，目前支持rtmp推流!", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aScreenLivesPrivacyModeStaysOnWhenTheAnchorComesBackToTheRoom() throws Exception {
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = aScreenLiveInPrivacyMode();
        // Builds the room in privacy mode and hands its pusher to a shared check that the pause
        // survives leaving and returning.
        AnchorLiveScreensTest.staysPausedAcrossAReturn(screen, pusherOf(screen.get()));
    }

    @Test
    public void aScreenLivesPrivacyModeStaysOnAcrossTheCameraAndBack() throws Exception {
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = aScreenLiveInPrivacyMode();
        SFLiveActivity activity = screen.get();
        // The shared check gets the type-switch action and the privacy button, so it can switch to
        // the camera and back and then inspect the button.
        AnchorLiveScreensTest.staysPausedAcrossTheCameraAndBack(screen, pusherOf(activity), () -> AnchorLiveScreensTest.moreMenusTypeSwitch(activity), activity.findViewById(R.id.ll_funcition21));
    }

    @Test
    public void aScreenLiveShowsTheAnchorsCameraFloatingOverTheScreenUntilTheCameraIsBack() throws Exception {
        // Overlay permission lets the room add its floating camera window.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        long now = System.currentTimeMillis();
        Constants2.liveId = api.addLive(userid, "手机投屏讲盘直播手机投屏讲盘", now - 60_000, now + 3_600_000).get("streamid");
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        SFLiveActivity activity = screen.get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlivescreen)));
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        // One floating TextureView means the anchor's camera shows above the pushed screen; after
        // switching to the camera live there are none.
        assertEquals(1, floatingCameras()); // the anchor's face over the pushed screen
        assertTrue(AnchorLoginTest.tapCentre(AnchorLiveScreensTest.moreMenusTypeSwitch(activity))); // 摄像
        assertEquals(0, floatingCameras());
        screen.destroy();
    }

    /** The camera windows floating over the other apps. */
    private static long floatingCameras() {
        android.view.WindowManager windows = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        // Counts TextureViews among the views added to the window manager, so other floating views
        // are not counted.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews().stream()
                .filter(v -> v instanceof android.view.TextureView).count();
    }

    /** A portrait screen live (开始投屏) on air, in privacy mode. */
    private org.robolectric.android.controller.ActivityController<SFLiveActivity> aScreenLiveInPrivacyMode() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // the floating-window permission 投屏 asks for
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "手机投屏讲盘直播手机投屏讲盘", now - 60_000, now + 3_600_000);
        Constants2.liveId = live.get("streamid");
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        SFLiveActivity activity = screen.get();
        // The screen live is started from its own button, and the success toast shows the push is
        // connected before privacy mode is turned on.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlivescreen)));
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("隐私 ", AnchorLoginTest.words(activity.findViewById(R.id.ll_funcition21)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition21)));
        // The toast confirms the mode was turned on, so callers start from a paused push.
        assertEquals("隐私模式已开启", ShadowToast.getTextOfLatestToast());
        return screen;
    }

    private static Object pusherOf(SFLiveActivity activity) throws Exception {
        // The private pusher field is read by reflection; renaming it makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field pusher = SFLiveActivity.class.getDeclaredField("pusher");
        pusher.setAccessible(true);
        return pusher.get(activity);
    }

    @Test
    public void aRoomClosedUnderItsShareSheetLeavesMyLivesShareOpening() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "今晚样板间直播今晚样板间直播", now - 60_000, now + 3_600_000);
        // With from "3" the host's share activity sends the anchor to GuideActivity, as asserted
        // next.
        Intent go = new Intent(RuntimeEnvironment.getApplication(), com.zalnelia.app.activity.LiveVideoSDKActivity.class).putExtra("from", "3");
        android.app.Activity sdk = Robolectric.buildActivity(com.zalnelia.app.activity.LiveVideoSDKActivity.class, go).setup().get(); // the host's share sheet serves the anchor side
        assertEquals(GuideActivity.class.getName(), shadowOf(sdk).getNextStartedActivity().getComponent().getClassName());
        Constants2.liveId = live.get("streamid");
        Intent broadcast = AnchorLoginTest.awaitNextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = Robolectric.buildActivity(SFLiveActivity.class, broadcast).setup();
        screen.get().findViewById(R.id.btn_startlive).performClick();
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AnchorLoginTest.tapCentre(screen.get().findViewById(R.id.ll_funcition4)));
        android.widget.PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The share sheet is a SharePopupWindow left showing when the room is torn down below.
        assertTrue(first instanceof com.pelmetro.share.view.SharePopupWindow && first.isShowing());
        screen.pause().stop().destroy(); // the system takes back the room, its sheet still open

        MyLiveAndPublishActivity mine = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final android.widget.ListView list = mine.findViewById(R.id.lv_livevod);
        // The adapter count includes header and footer rows, so they are subtracted to expect
        // exactly one live.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first data row sits after the headers; subtracting the first visible position turns
        // that list position into a child index.
        android.view.View share = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.zb_tv2);
        assertEquals("分享 ", AnchorLoginTest.words(share));
        assertTrue(AnchorLoginTest.tapCentre(share));
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A new sheet instance must open and show, not the one left behind by the destroyed room.
        assertTrue(sheet != first && sheet.isShowing());
    }
}
