/*
 * Drives the anchor's live screens under Robolectric against an in-process StandInServer: the
 * start-now form, the fixed-listing live, the landscape room and the VIP room. Each test seeds the
 * server's AnchorServer handler with an anchor and usually a live whose time window is open now.
 * It points the app at the server through Constants2.apiBaseUrl and lets LoadingActivity pick
 * which live screen to start. The screens are built from the started intents and driven by taps,
 * dialog clicks and fed activity results, then checked through visible words, toasts, the chat
 * room's members and private pusher fields read by reflection. Static state (Constants2,
 * LiveManager.userInfo) is set in setUp, so seeding and Constants2 values must be in place before
 * liveScreenFor builds LoadingActivity.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.utils.Constants2;
import com.welvitra.MLVBLiveRoom;
import com.zalnelia.app.R;
import com.zalnelia.app.Taps;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.FileStore;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/** The other ways on air: starting a live at once, the landscape live, and the VIP (live room) live. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLiveScreensTest {
    private StandInServer server;
    /**
     * The server's anchor and live handler; the tests edit the live maps it returns after adding
     * them and expect the screens to see those edits.
     */
    private AnchorServer api;
    /**
     * Id that addAnchor gave the "screens" anchor; assertOnAir looks for it among the chat room's
     * members.
     */
    private String userid;

    @Before
    public void setUp() throws Exception {
        // The server must be started before url() is read on the next line.
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        // The trailing slash is appended to the server's url to form the base URL the app's API
        // calls are resolved against.
        Constants2.apiBaseUrl = server.url() + "/";
        // "0" by default; the VIP tests set "1" before LoadingActivity is built, and they then
        // expect SFVIPLiveActivity instead of the landscape room.
        Constants2.isYy = "0";
        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted before any screen starts; location and phone state are
        // granted only in onAirAtTheMarkedListingFrom.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The LiveManager singleton is handed the application before any screen is built.
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("screens", "pw", "13400000000", "横屏主播", "1", "0");
        // A logged-in user is set directly on LiveManager.userInfo, so most tests skip the login
        // screen; only onAirAtTheMarkedListingFrom logs in through it.
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "screens";
        user.sfut_cookie = "cookie";
        LiveManager.userInfo = user;
        Constants2.loginUserId = userid; // the home screen keeps the anchor's id here
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server here frees it for the next test's fresh one.
        server.stop();
    }

    /** LoadingActivity for a live of this anchor that is on air now, and the live screen it opens. */
    private Intent liveScreenFor(String liveId, Intent loadingIntent) throws Exception {
        // LoadingActivity is started with only the given intent, so the live id has to be in
        // Constants2.liveId before it is built.
        Constants2.liveId = liveId;
        // setup() creates, starts and resumes the activity in one step.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, loadingIntent).setup().get();
        // The intent LoadingActivity starts is the live screen it chose; the null check fails the
        // test if it started nothing.
        Intent screen = AnchorLoginTest.awaitNextStarted(loading);
        assertNotNull(screen);
        return screen;
    }

    private Map<String, String> liveOnAirNow(String screentype) {
        // Example: with now = T the live runs from T − 60 000 ms to T + 3 600 000 ms, one minute
        // already past and an hour still to go.
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "今晚工地探访直播今晚工地探访直播", now - 60_000, now + 3_600_000);
        // Set after addLive on the returned map; the tests pass "0" and expect the landscape room,
        // or "1" with isYy "1" and expect the VIP room.
        live.put("screentype", screentype);
        return live;
    }

    /** The anchor is in the live's chat room, and the on-air clock counts within the live's time left. */
    private void assertOnAir(Activity screen, String room) throws Exception {
        final LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        // Checking that the room exists first keeps the members lookup from running on a null
        // room.
        AnchorLoginTest.awaitMain(() -> chat.room(room) != null && chat.room(room).members.containsKey(userid));
        assertNotNull(chat.room(room).members.get(userid));
        final android.widget.TextView clock = screen.findViewById(R.id.tv_time);
        // The wait also ends if the screen is finishing, so a screen that closes fails on the next
        // assert instead of waiting on.
        AnchorLoginTest.awaitMain(() -> clock.getText().toString().startsWith("00:00:0") || screen.isFinishing());
        // The live began a minute before; a clock counted from its scheduled start would read
        // 00:01 and fail, so the clock must count from when pushing began.
        assertTrue(clock.getText().toString().startsWith("00:00:0"));
    }

    /** The anchor's live form starts with an uploaded cover and that title. */
    private void coverAndTitle(String anchor, String title) throws Exception {
        // A 16×9 image, blank since nothing is drawn on it, is written as PNG into memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        server.handler(FileStore.class).put("cover.png", png.toByteArray());
        // Both cover fields point at the same served file; the forms wait for the cover_img_tips
        // and wireless_img_tips hints to be hidden, which is how a test knows the cover has
        // loaded.
        api.setAnchor(anchor, "coverImgUrl", server.url() + FileStore.PREFIX + "cover.png");
        api.setAnchor(anchor, "wirelessImg", server.url() + FileStore.PREFIX + "cover.png");
        // The title set here is how api.liveTitled finds the live after the form submits it.
        api.setAnchor(anchor, "channelName", title);
    }

    /**
     * The start-now path: the form with a cover, a category and a tag creates the live on the
     * server and leads through LoadingActivity to SFLiveActivity.
     */
    @Test
    public void startingALiveNowCreatesItAndOpensTheLiveScreen() throws Exception {
        coverAndTitle("screens", "马上开播的样板间直播");

        AppointmentFragmentActivity activity = Robolectric.buildActivity(AppointmentFragmentActivity.class).setup().get();
        // The form builds its views after loading, so the wait covers both the button existing and
        // both cover hints hidden.
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.btn_startlive) != null
                && activity.findViewById(R.id.cover_img_tips).getVisibility() == View.GONE
                && activity.findViewById(R.id.wireless_img_tips).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.wireless_img_tips).getVisibility());
        // Tapping the category row starts SelectCategoryAndTagActivity; the picker is not run, its
        // result is handed back straight away.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_categoryid)));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCategoryAndTagActivity.class.getName(), picker.getComponent().getClassName());
        // These extras stand for the picker's answer: category 1 "新房" and tag 12 "样板间".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("categoryid", "1")
                .putExtra("categoryname", "新房").putExtra("tagid", "12").putExtra("tagname", "样板间"));

        // words gives each text of the view tree followed by a space, hence the trailing space in
        // each expected string.
        assertEquals("分类标签 新房【样板间】 ", AnchorLoginTest.words(activity.findViewById(R.id.rl_categoryid)));
        assertEquals("开始直播 ", AnchorLoginTest.words(activity.findViewById(R.id.btn_startlive)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        // the "created" notice's button leads on to the live
        AnchorLoginTest.awaitMain(() -> ShadowDialog.getLatestDialog() != null
                && AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了"));
        Map<String, String> live = api.liveTitled("马上开播的样板间直播");
        assertNotNull(live);
        // The live was created as a start-now live ("1") and carries the tag id 12 fed in above.
        assertEquals("1", live.get("isliveimmediately"));
        assertEquals("12", live.get("tagids"));
        // The notice's button started LoadingActivity from the form.
        Intent loading = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The form stored the new live's zhiboid in Constants2.liveId, which liveScreenFor then
        // sets again to the same value.
        assertEquals(live.get("zhiboid"), Constants2.liveId);
        assertEquals(SFLiveActivity.class.getName(), liveScreenFor(Constants2.liveId, loading).getComponent().getClassName());
    }

    /**
     * With the GPS fix at 39.9, 116.4 the fixed-listing live shows its marked project 滨江小区 in
     * tv_shijing.
     */
    @Test
    public void aLiveAtAFixedListingKeepsItsMarkedPlaceAndShowsItOnAir() throws Exception {
        // The helper returns a resumed SFLiveActivity controller, which this test destroys itself
        // at the end.
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = onAirAtTheMarkedListingFrom(39.9, 116.4);
        // on air, the anchor's place is checked against the marked project, which then shows on the screen
        android.widget.TextView place = screen.get().findViewById(R.id.tv_shijing);
        // tv_shijing becomes visible only once the place has been checked, so the wait is on
        // isShown and not on the text.
        AnchorLoginTest.awaitMain(place::isShown);
        assertEquals("滨江小区", place.getText().toString());
        screen.destroy();
    }

    /**
     * With the fix at 39.98, 116.31 the screen warns that the place does not match, and the anchor
     * re-marks the live at the other recommended house.
     */
    @Test
    public void anAnchorFarFromTheMarkedListingIsToldOnAirAndMarksOneOfTheLivesRecommendations() throws Exception {
        org.robolectric.android.controller.ActivityController<SFLiveActivity> screen = onAirAtTheMarkedListingFrom(39.98, 116.31); // at 阳光花园
        // The wait holds until a showing dialog's words contain "位置不符".
        AnchorLoginTest.awaitMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AnchorLoginTest.words(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("位置不符"));
        assertTrue(AnchorLoginTest.words(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前位置与所选的楼盘/小区位置不符"));
        // "更新标记" replaces the warning with the recommendation sheet; the cast on the next line
        // fails if the latest dialog is not a RecommendDialog.
        assertTrue(AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新标记"));
        RecommendDialog sheet = (RecommendDialog) ShadowDialog.getLatestDialog();
        // The sheet's content view holds a WebView as its first child; the shadow records the URL
        // it last loaded.
        String page = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        // The page is fetched again from that URL and read as UTF-8 to check its script calls.
        String html = new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Both houses from the recommendation result given in onAirAtTheMarkedListingFrom appear,
        // ids 1010002 and 1010001, each with its start and stop bridge calls.
        assertTrue(html, html.contains("liveApp.startLocation('1010002','滨江小区')") && html.contains("liveApp.stopLocation('1010002','滨江小区')")
                && html.contains("liveApp.startLocation('1010001','阳光花园')") && html.contains("liveApp.stopLocation('1010001','阳光花园')"));
        android.widget.TextView place = screen.get().findViewById(R.id.tv_shijing);
        // Calling the bridge method directly stands for the page's 标记 link calling it.
        sheet.startLocation("1010001", "阳光花园"); // its 标记 link, as the page's script calls the bridge
        // The place label switches from 滨江小区 to 阳光花园 once the new mark is taken.
        AnchorLoginTest.awaitMain(() -> place.isShown() && "阳光花园".contentEquals(place.getText()));
        assertEquals("阳光花园", place.getText().toString());
        screen.destroy();
    }

    /** Starts a 实景看房 live marked at 滨江小区 through the form, with the GPS fix at lat/lon, and opens its live screen. */
    private org.robolectric.android.controller.ActivityController<SFLiveActivity> onAirAtTheMarkedListingFrom(double lat, double lon) throws Exception {
        // Phone state and fine location are granted only for this path, on top of setUp's camera
        // and microphone.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The login preferences are cleared so the login below starts from an empty store.
        app.getSharedPreferences("zb_login_user_info", 0).edit().clear().commit();
        coverAndTitle("anchor", "滨江小区实景看房直播");
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // A GPS provider that is on, with a last known fix at lat/lon stamped now, is what the
        // screen finds when it asks for the anchor's place.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        // This path logs in as "anchor" through AnchorLoginTest.login, whose next started intent
        // is HomeActivity, instead of using setUp's "screens" user.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AnchorLoginTest.awaitNextStarted(AnchorLoginTest.login("anchor", "123456"))).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(home.findViewById(R.id.rl_mypublishlive)));
        MyLiveAndPublishActivity lives = Robolectric.buildActivity(MyLiveAndPublishActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(lives.findViewById(R.id.ll_start_live)));
        // The start dialog's ll_start_normal row opens the live form.
        assertTrue(AnchorLoginTest.tapCentre(ShadowDialog.getLatestDialog().findViewById(R.id.ll_start_normal))); // 新建直播
        AppointmentFragmentActivity form = Robolectric.buildActivity(AppointmentFragmentActivity.class, shadowOf(lives).getNextStartedActivity()).setup().get();
        // The form is ready once its button exists and the wireless cover hint is hidden.
        AnchorLoginTest.awaitMain(() -> form.findViewById(R.id.btn_startlive) != null && form.findViewById(R.id.wireless_img_tips).getVisibility() == View.GONE);
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.rl_categoryid)));
        Intent pick = shadowOf(form).getNextStartedActivity();
        // Unlike the start-now test, the picker is really run here, so its categories and tags
        // come from the server.
        SelectCategoryAndTagActivity picker = Robolectric.buildActivity(SelectCategoryAndTagActivity.class, pick).setup().get();
        android.widget.RadioGroup categories = picker.findViewById(R.id.rg_category);
        // The server gives two categories; the second, 二手房, is picked.
        AnchorLoginTest.awaitMain(() -> categories.getChildCount() == 2);
        assertTrue(AnchorLoginTest.tapCentre(categories.getChildAt(1))); // 二手房
        android.widget.GridView tags = picker.findViewById(R.id.gv_tags);
        assertEquals("小区探访 带看 实景看房 ", AnchorLoginTest.words(tags));
        // Index 2 is the third tag, 实景看房.
        assertTrue(AnchorLoginTest.tapCentre(tags.getChildAt(2)));
        // Main-looper work up to 200 ms ahead runs before the confirm tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(AnchorLoginTest.tapCentre(picker.findViewById(R.id.tv_confirm)));
        // The picker's own result intent is handed to the form as its answer.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Picking 实景看房 brings up the ll_shijing row, still showing "标记位置" as nothing is marked
        // yet.
        assertEquals("标记位置 ", AnchorLoginTest.words(form.findViewById(R.id.ll_shijing)));
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.ll_tuijian)));
        // The recommendation result is fed as JSON: 滨江小区 (1010002, recommendType 4) first, 阳光花园
        // (1010001, recommendType 1) second.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("jsonString", "[{\"recommendType\":\"4\",\"city\":\"北京\",\"houseId\":\"1010002\",\"houseCode\":\"1010002\",\"houseName\":\"滨江小区\"},"
                        + "{\"recommendType\":\"1\",\"city\":\"北京\",\"houseId\":\"1010001\",\"houseCode\":\"1010001\",\"houseName\":\"阳光花园\"}]"));
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.ll_shijing)));
        Intent mark = shadowOf(form).getNextStartedActivity();
        // SJListActivity lists the places to mark; its first row is tapped and its result goes
        // back to the form.
        SJListActivity places = Robolectric.buildActivity(SJListActivity.class, mark).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(((android.widget.ListView) places.findViewById(R.id.lv_sj)).getChildAt(0)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        shadowOf(form).receiveResult(mark, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        // The row now reads 滨江小区, the first recommendation.
        assertEquals("滨江小区 ", AnchorLoginTest.words(form.findViewById(R.id.ll_shijing)));

        // Starting the live follows the same notice and "我知道了" path as the start-now test.
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.btn_startlive)));
        AnchorLoginTest.awaitMain(() -> ShadowDialog.getLatestDialog() != null
                && AnchorLivesAndPickersTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了"));
        Map<String, String> live = api.liveTitled("滨江小区实景看房直播");
        // The server's live is fixed ("1") and its projectJson carries the marked house's newCode
        // and projName.
        assertEquals("1", live.get("isFixed"));
        assertEquals("{\"newCode\":\"1010002\",\"projName\":\"滨江小区\"}", live.get("projectJson"));
        // Here the live is found by zhiboid; the landscape and VIP tests pass the live's streamid
        // instead.
        Intent intent = liveScreenFor(live.get("zhiboid"), shadowOf(form).getNextStartedActivity());
        // The controller is returned without being destroyed; each caller destroys it.
        return Robolectric.buildActivity(SFLiveActivity.class, intent).setup();
    }

    /**
     * The form is stopped before it finishes loading and is expected to show its 开始直播 button once
     * it is brought back.
     */
    @Test
    public void theFormAnsweredWhileTheAnchorIsAwayIsThereWhenTheAnchorComesBack() throws Exception {
        // create, start and resume only, so the form is not yet visible when it is paused.
        org.robolectric.android.controller.ActivityController<AppointmentFragmentActivity> form =
                Robolectric.buildActivity(AppointmentFragmentActivity.class).create().start().resume();
        form.pause().saveInstanceState(new android.os.Bundle()).stop(); // the anchor leaves before the host's detail is in
        // The wait runs while the form is stopped, letting its loading finish in the background.
        AnchorLoginTest.awaitMain(() -> form.get().findViewById(R.id.btn_startlive) != null);
        // restart then resume and visible bring the stopped form back to the front.
        form.restart().resume().visible();
        assertEquals("开始直播 ", AnchorLoginTest.words(form.get().findViewById(R.id.btn_startlive)));
        form.destroy();
    }

    @Test
    public void tappingTheLandscapeWordSwitchesTheScreen() throws Exception {
        AppointmentFragmentActivity activity = Robolectric.buildActivity(AppointmentFragmentActivity.class).setup().get();
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.btn_screen_tag) != null);
        android.widget.TextView word = activity.findViewById(R.id.btn_screen_tag);
        // The label starts as 横屏 and one tap turns it to 竖屏.
        assertEquals("横屏", word.getText().toString());
        assertTrue(AnchorLoginTest.tapCentre(word));
        AnchorLoginTest.awaitMain(() -> "竖屏".contentEquals(word.getText()));
        assertEquals("竖屏", word.getText().toString());
    }

    /**
     * A live with screentype "0" opens SFLandscapeLiveActivity, which pushes after 开始直播 and joins
     * the chat room named by the live's streamid.
     */
    @Test
    public void landscapeLivePushesAndJoinsItsChatRoom() throws Exception {
        Map<String, String> live = liveOnAirNow("0");
        Intent intent = liveScreenFor(live.get("streamid"), new Intent());
        assertEquals(SFLandscapeLiveActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = Robolectric.buildActivity(SFLandscapeLiveActivity.class, intent).setup();
        SFLandscapeLiveActivity activity = screen.get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        // This toast is what shows that pushing has begun.
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接成功，开始直播吧", ShadowToast.getTextOfLatestToast());
        assertOnAir(activity, live.get("streamid"));
        screen.destroy();
    }

    /**
     * With the location refused, the landscape room of a fixed-listing live fails its place check
     * and says so in a toast.
     */
    @Test
    public void landscapeLiveOfAFixedListingAsksForTheAnchorsLocation() throws Exception {
        Map<String, String> live = liveOnAirNow("0");
        live.put("isFixed", "1"); // a live at a fixed listing: its place is checked once the anchor is in the chat room
        Constants2.liveId = live.get("streamid");
        // LoadingActivity is built here without liveScreenFor, because for a fixed live the first
        // thing it starts is the location request, not the screen.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AnchorLoginTest.awaitNextStarted(loading); // asks for the location
        // Request code 10003 and the result -1 (PackageManager.PERMISSION_DENIED) stand for the
        // anchor refusing location.
        loading.onRequestPermissionsResult(10003, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1}); // refused
        // After the refusal LoadingActivity still starts the live screen.
        Intent intent = shadowOf(loading).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = Robolectric.buildActivity(SFLandscapeLiveActivity.class, intent).setup();
        assertTrue(AnchorLoginTest.tapCentre(screen.get().findViewById(R.id.btn_startlive)));
        AnchorLoginTest.awaitMain(() -> "无法获取位置，实景直播认证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无法获取位置，实景直播认证失败", ShadowToast.getTextOfLatestToast()); // no location permission
        screen.destroy();
    }

    /**
     * The 投屏 tile switches the landscape room between camera and screen push, changing the bottom
     * bar's tools each way.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w740dp-h360dp-land") // the room is a landscape screen
    public void landscapeLivesTouPingTileSwitchesToTheScreenAndBackToTheCamera() throws Exception {
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = landscapeRoomOnAir();
        SFLandscapeLiveActivity activity = screen.get();
        // The tile is the parent of iv_changetype, so its words include the label beside the icon.
        View tile = (View) activity.findViewById(R.id.iv_changetype).getParent();
        View bottom = activity.findViewById(R.id.ll_function_bottom);
        assertEquals("投屏 ", AnchorLoginTest.words(tile));
        assertTrue(AnchorLoginTest.tapCentre(tile)); // to the screen: the camera's 美颜 and 翻转 give way to 隐私
        // On the screen the bottom bar keeps 楼盘, 分享 and 更多 only, and 隐私 is offered.
        assertEquals("楼盘 分享 更多 ", AnchorLoginTest.words(bottom));
        assertEquals("隐私 ", AnchorLoginTest.words(activity.findViewById(R.id.btn_privacy)));
        assertTrue(AnchorLoginTest.tapCentre(tile)); // back to the camera
        assertEquals("楼盘 美颜 翻转 分享 更多 ", AnchorLoginTest.words(bottom));
        // Back on the camera btn_privacy yields no words.
        assertEquals("", AnchorLoginTest.words(activity.findViewById(R.id.btn_privacy)));
        screen.destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w740dp-h360dp-land")
    public void landscapeScreenLivesPrivacyStaysOnWhenTheAnchorComesBack() throws Exception {
        // The room is built on air, switched to the screen and in privacy mode before the shared
        // check runs.
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = landscapeScreenLiveInPrivacyMode();
        staysPausedAcrossAReturn(screen, landscapePusher(screen.get()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w740dp-h360dp-land")
    public void landscapeScreenLivesPrivacyStaysOnAcrossTheCameraAndBack() throws Exception {
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = landscapeScreenLiveInPrivacyMode();
        SFLandscapeLiveActivity activity = screen.get();
        // The tile is looked up again on each call; the VIP test passes a switch that must reopen
        // its menu each time.
        staysPausedAcrossTheCameraAndBack(screen, landscapePusher(activity), () -> (View) activity.findViewById(R.id.iv_changetype).getParent(), activity.findViewById(R.id.btn_privacy));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w740dp-h360dp-land")
    public void landscapeRoomsMoreMenuOpensOverTheStickerPanel() throws Exception {
        // A static flag set before the room is built; the more menu then offers 贴纸.
        Constants2.isZhuBoOrAdmin = true; // an anchor of host type "1": the menu has 贴纸
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = landscapeRoomOnAir();
        SFLandscapeLiveActivity activity = screen.get();
        Taps.tap(activity.findViewById(R.id.ll_funcition_more));
        Taps.tap(activity.findViewById(R.id.ll_more_BannerView)); // 贴纸
        View panel = activity.findViewById(R.id.rl_addbannerleft);
        // The sticker panel opened from the more menu must be visible.
        assertTrue(panel.isShown());
        Taps.tap(activity.findViewById(R.id.ll_funcition_more));
        Taps.tap(activity.findViewById(R.id.ll_more_sendRedPackage)); // 发红包
        // The red packet sheet opens and shows while the sticker panel stays shown under it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RedPacketBottomDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(panel.isShown());
        screen.destroy();
    }

    /** The landscape room of a live on air now, once a finger on 开始直播 has it pushing. */
    private org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> landscapeRoomOnAir() throws Exception {
        // Each call seeds a new live with screentype "0", so the room is always the landscape one.
        Intent intent = liveScreenFor(liveOnAirNow("0").get("streamid"), new Intent());
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = Robolectric.buildActivity(SFLandscapeLiveActivity.class, intent).setup();
        assertTrue(AnchorLoginTest.tapCentre(screen.get().findViewById(R.id.btn_startlive)));
        AnchorLoginTest.awaitMain(() -> "连接成功，开始直播吧".equals(ShadowToast.getTextOfLatestToast()));
        // The controller is returned resumed and pushing; callers destroy it.
        return screen;
    }

    /** A landscape live on air, switched to the screen (投屏), in privacy mode. */
    private org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> landscapeScreenLiveInPrivacyMode() throws Exception {
        org.robolectric.android.controller.ActivityController<SFLandscapeLiveActivity> screen = landscapeRoomOnAir();
        SFLandscapeLiveActivity activity = screen.get();
        // The tile is the 投屏 switch; privacy mode can only be turned on after switching to the
        // screen.
        assertTrue(AnchorLoginTest.tapCentre((View) activity.findViewById(R.id.iv_changetype).getParent())); // 投屏
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_privacy)));
        // The toast confirms privacy mode is on before the controller is handed back.
        assertEquals("隐私模式已开启", ShadowToast.getTextOfLatestToast());
        return screen;
    }

    private static Object landscapePusher(SFLandscapeLiveActivity activity) throws Exception {
        // The room's pusher is held in a private field named livePusher; getDeclaredField throws
        // if that name changes.
        java.lang.reflect.Field pusher = SFLandscapeLiveActivity.class.getDeclaredField("livePusher");
        pusher.setAccessible(true);
        return pusher.get(activity);
    }

    /** Whether the pusher is paused: nothing is sent. */
    private static Object paused(Object pusher) throws Exception {
        // TXLivePusher's private boolean paused is read; the value comes back boxed, so
        // assertEquals(true, …) compares Boolean with Boolean.
        java.lang.reflect.Field paused = com.tencent.rtmp.TXLivePusher.class.getDeclaredField("paused");
        paused.setAccessible(true);
        return paused.get(pusher);
    }

    /** The screen is not sent (privacy mode) before and after the anchor shows another app and comes back to the room. */
    static void staysPausedAcrossAReturn(org.robolectric.android.controller.ActivityController<?> screen, Object pusher) throws Exception {
        // Privacy mode has already paused the pusher before the anchor leaves.
        assertEquals(true, paused(pusher));
        // pause and stop stand for the anchor switching to another app.
        screen.pause().stop();
        // On return the pusher must stay paused; resuming must not restart sending while privacy
        // mode is on.
        screen.restart().start().resume();
        assertEquals(true, paused(pusher));
        screen.destroy();
    }

    /**
     * A screen live in privacy mode switched to the camera and back to the screen (the type switch
     * tapped twice): the screen is not sent until 隐私 is tapped off.
     */
    static void staysPausedAcrossTheCameraAndBack(org.robolectric.android.controller.ActivityController<?> screen, Object pusher,
                                                   java.util.concurrent.Callable<View> typeSwitch, View privacy) throws Exception {
        // The first tap goes to the camera, the second back to the screen; the Callable is called
        // for each tap so a menu item can be found again.
        assertTrue(AnchorLoginTest.tapCentre(typeSwitch.call())); // 摄像
        assertTrue(AnchorLoginTest.tapCentre(typeSwitch.call())); // 录屏
        // After the round trip privacy mode still holds the pusher paused.
        assertEquals(true, paused(pusher));
        // Only turning privacy off, with its "已关闭" toast, lets the pusher send again.
        assertTrue(AnchorLoginTest.tapCentre(privacy));
        assertEquals("隐私模式已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(false, paused(pusher));
        screen.destroy();
    }

    /** The more menu's live-type row (摄像 / 录屏), the menu opened. */
    static View moreMenusTypeSwitch(Activity room) {
        // Each call opens the more menu again, because the switch lives in the popup and a tap on
        // it closes or replaces that popup.
        assertTrue(AnchorLoginTest.tapCentre(room.findViewById(R.id.ll_funcition_more)));
        // The latest popup window shown in the app is the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more_changetype);
    }

    /**
     * With isYy "1" and screentype "1" LoadingActivity opens SFVIPLiveActivity; 开始直播 starts
     * MLVBLiveRoom's pusher and the anchor joins the chat room.
     */
    @Test
    public void vipLiveStartsItsRoomAndJoinsItsChatRoom() throws Exception {
        // Set before liveScreenFor, since LoadingActivity decides the screen when it is built.
        Constants2.isYy = "1";
        Map<String, String> live = liveOnAirNow("1");
        Intent intent = liveScreenFor(live.get("streamid"), new Intent());
        assertEquals(SFVIPLiveActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = Robolectric.buildActivity(SFVIPLiveActivity.class, intent).setup();
        SFVIPLiveActivity activity = screen.get();
        // performClick is called directly here instead of a touch on the button's centre.
        activity.findViewById(R.id.btn_startlive).performClick();
        // The VIP room pushes through MLVBLiveRoom's shared pusher, reached with the activity.
        AnchorLoginTest.awaitMain(() -> MLVBLiveRoom.sharedInstance(activity).getLivePusher().isPushing());
        assertTrue(MLVBLiveRoom.sharedInstance(activity).getLivePusher().isPushing());
        assertOnAir(activity, live.get("streamid"));
        screen.destroy();
    }

    /**
     * The VIP room's 开始投屏 button puts the screen on air and swaps the camera tools for 隐私.
     */
    @Test
    public void vipRoomsTouPingPutsTheScreenOnAir() throws Exception {
        Constants2.isYy = "1";
        Map<String, String> live = liveOnAirNow("1");
        Intent intent = liveScreenFor(live.get("streamid"), new Intent());
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = Robolectric.buildActivity(SFVIPLiveActivity.class, intent).setup();
        SFVIPLiveActivity activity = screen.get();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // the floating-window permission 投屏 asks for
        assertEquals("开始投屏 ", AnchorLoginTest.words(activity.findViewById(R.id.btn_startlivescreen)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlivescreen)));
        assertOnAir(activity, live.get("streamid"));
        // With the screen pushed, the bottom bar shows 隐私 in place of 美颜 and 翻转.
        assertEquals("楼盘 隐私 分享 更多 ", AnchorLoginTest.words(activity.findViewById(R.id.ll_function_bottom)));
        assertTrue(MLVBLiveRoom.sharedInstance(activity).getLivePusher().isPushing()); // the screen is pushed
        screen.destroy();
    }

    /** The VIP room (isYy "1") of a live on air now. */
    private org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> vipRoomOnAir() throws Exception {
        // Set here as well as in the tests, since this helper can run first.
        Constants2.isYy = "1";
        return Robolectric.buildActivity(SFVIPLiveActivity.class, liveScreenFor(liveOnAirNow("1").get("streamid"), new Intent())).setup();
    }

    /** The VIP room of a live on air now, once a finger on 开始直播 has it pushing the camera. */
    private org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> vipRoomPushing() throws Exception {
        // The room is built, then 开始直播 is tapped and the wait holds until the shared pusher
        // reports pushing.
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipRoomOnAir();
        assertTrue(AnchorLoginTest.tapCentre(screen.get().findViewById(R.id.btn_startlive)));
        AnchorLoginTest.awaitMain(() -> MLVBLiveRoom.sharedInstance(screen.get()).getLivePusher().isPushing());
        return screen;
    }

    /**
     * Switching a pushing VIP room to 录屏 without the overlay permission sends the anchor to the
     * settings screen and keeps the camera on air until the anchor returns with it granted.
     */
    @Test
    public void vipRoomsLuPingWaitsForTheOverlayPermission() throws Exception {
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipRoomPushing();
        SFVIPLiveActivity activity = screen.get();
        // The field is false while the camera is pushed and true once the screen is.
        java.lang.reflect.Field screenCast = com.tencent.rtmp.TXLivePusher.class.getDeclaredField("screenCapture"); // what is pushed
        screenCast.setAccessible(true);
        Object pusher = MLVBLiveRoom.sharedInstance(activity).getLivePusher();
        View bottom = activity.findViewById(R.id.ll_function_bottom);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false); // the floating-window permission is not given yet
        // The more menu is opened to reach its 录屏 row.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition_more)));
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("录屏 ", AnchorLoginTest.words(more.findViewById(R.id.ll_more_changetype)));
        assertTrue(AnchorLoginTest.tapCentre(more.findViewById(R.id.ll_more_changetype)));
        // The tap starts the overlay permission screen instead of switching.
        Intent settings = shadowOf(activity).getNextStartedActivity(); // asks for the permission
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(false, screenCast.get(pusher)); // the camera is still pushed, with its tools
        assertEquals("楼盘 美颜 翻转 分享 更多 ", AnchorLoginTest.words(bottom));
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true); // granted there, and back
        // The result is RESULT_CANCELED with no data, yet the switch happens, so the room checks
        // the permission itself on return rather than trusting the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(true, screenCast.get(pusher));
        assertTrue(MLVBLiveRoom.sharedInstance(activity).getLivePusher().isPushing());
        // With the screen pushed the bar again shows 隐私 in place of the camera tools.
        assertEquals("楼盘 隐私 分享 更多 ", AnchorLoginTest.words(bottom));
        screen.destroy();
    }

    @Test
    public void vipScreenLivesPrivacyStaysOnWhenTheAnchorComesBack() throws Exception {
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipScreenLiveInPrivacyMode();
        staysPausedAcrossAReturn(screen, MLVBLiveRoom.sharedInstance(screen.get()).getLivePusher());
    }

    @Test
    public void vipScreenLivesPrivacyStaysOnAcrossTheCameraAndBack() throws Exception {
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipScreenLiveInPrivacyMode();
        SFVIPLiveActivity activity = screen.get();
        staysPausedAcrossTheCameraAndBack(screen, MLVBLiveRoom.sharedInstance(activity).getLivePusher(), () -> moreMenusTypeSwitch(activity), activity.findViewById(R.id.ll_funcition21));
    }

    /** The VIP room's screen live (开始投屏) on air, in privacy mode. */
    private org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> vipScreenLiveInPrivacyMode() throws Exception {
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipRoomOnAir();
        SFVIPLiveActivity activity = screen.get();
        // Overlay permission is granted first, so 开始投屏 goes straight to the screen.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlivescreen))); // 开始投屏
        AnchorLoginTest.awaitMain(() -> MLVBLiveRoom.sharedInstance(activity).getLivePusher().isPushing());
        // ll_funcition21 reads 隐私 only once the screen is pushed; tapping it turns privacy mode
        // on.
        assertEquals("隐私 ", AnchorLoginTest.words(activity.findViewById(R.id.ll_funcition21)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition21)));
        assertEquals("隐私模式已开启", ShadowToast.getTextOfLatestToast());
        return screen;
    }

    /**
     * One tap on 翻转 in the VIP room switches from the front camera to the back.
     */
    @Test
    public void vipRoomsFlipTurnsTheCameraAtTheFirstTap() throws Exception {
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipRoomOnAir();
        SFVIPLiveActivity activity = screen.get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        java.lang.reflect.Field front = com.tencent.rtmp.TXLivePushConfig.class.getDeclaredField("frontCamera"); // the camera in use
        front.setAccessible(true);
        // The config object is read once and checked again after the tap, so the flip is expected
        // to change this same config.
        Object camera = MLVBLiveRoom.sharedInstance(activity).getLivePusher().getConfig();
        // The preview starts on the front camera, so a single tap must leave frontCamera false.
        assertEquals(true, front.get(camera)); // the preview opens on the front camera
        assertEquals("翻转 ", AnchorLoginTest.words(activity.findViewById(R.id.ll_funcition3)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition3)));
        assertEquals(false, front.get(camera));
        screen.destroy();
    }

    @Test
    public void vipRoomsPkPickerFindsTheAnchorByItsId() throws Exception {
        // VIP mode is set before the room is built, as in the other VIP tests.
        Constants2.isYy = "1";
        // A second anchor whose id is typed into the PK field; the room is expected to show its
        // name, 对手主播.
        String rival = api.addAnchor("rival", "pw", "13300000000", "对手主播", "1", "0");
        // The rival is marked as a VIP (isYy "1") anchor too.
        api.setAnchor("rival", "isYy", "1");
        Intent intent = liveScreenFor(liveOnAirNow("1").get("streamid"), new Intent());
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = Robolectric.buildActivity(SFVIPLiveActivity.class, intent).setup();
        SFVIPLiveActivity activity = screen.get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_startlive)));
        AnchorLoginTest.awaitMain(() -> MLVBLiveRoom.sharedInstance(activity).getLivePusher().isPushing());
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_funcition_more)));
        // The more menu's ll_more_pk row opens the PK panel.
        assertTrue(AnchorLoginTest.tapCentre(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more_pk)));
        assertEquals("PK连麦 请输入需要连麦的主播ID  发起连麦 ", AnchorLoginTest.words((View) activity.findViewById(R.id.tv_zb_pk_ok).getParent())); // the id field is empty
        // Tapping the id field opens an input dialog; its et_comment_pop text is what the panel
        // takes as the id.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.et_zb_pk_id)));
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment_pop)).setText(rival);
        // 发起连麦 looks the id up on the server.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tv_zb_pk_ok)));
        final android.widget.TextView name = activity.findViewById(R.id.tv_zb_pk_name);
        // The name appears in tv_zb_pk_name once the lookup returns.
        AnchorLoginTest.awaitMain(() -> "对手主播".contentEquals(name.getText()));
        assertTrue(name.isShown());
        assertEquals("对手主播", name.getText().toString());
        screen.destroy();
    }

    /**
     * A tap on rl_blank, above the open PK panel, closes the panel.
     */
    @Test
    public void vipRoomsPkPanelClosesAtATapAboveIt() throws Exception {
        org.robolectric.android.controller.ActivityController<SFVIPLiveActivity> screen = vipRoomPushing();
        SFVIPLiveActivity activity = screen.get();
        // Taps.tap is used here rather than tapCentre.
        Taps.tap(activity.findViewById(R.id.ll_funcition_more));
        Taps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_more_pk));
        View panel = (View) activity.findViewById(R.id.tv_zb_pk_ok).getParent();
        assertTrue(panel.isShown());
        Taps.tap(activity.findViewById(R.id.rl_blank)); // the room above the panel
        // The panel must no longer be shown after the tap above it.
        assertTrue(!panel.isShown());
        screen.destroy();
    }

    // SFLandscapeLiveActivity: a live started at once with no push address crashed on rtmpUrl.trim() after the error dialog.

    @Test
    public void aLandscapeLiveStartedAtOnceWithoutAPushAddressSaysSoInsteadOfClosing() throws Exception {
        // A landscape live on air now is seeded, then stripped of its push address.
        Map<String, String> live = liveOnAirNow("0");
        live.remove("rtmpurl"); // the server gives the live no push address
        // The loading intent carries isliveimmediately "1", as for a live started at once.
        Intent intent = liveScreenFor(live.get("streamid"), new Intent().putExtra("isliveimmediately", "1")); // 立即直播
        assertEquals(SFLandscapeLiveActivity.class.getName(), intent.getComponent().getClassName());
        // Only setup is run; building the room must not throw.
        Robolectric.buildActivity(SFLandscapeLiveActivity.class, intent).setup();
        // The room shows this message in its dialog's tv_message when the push address is missing.
        assertEquals("推流地址不合法，目前支持rtmp推流!", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }
}
