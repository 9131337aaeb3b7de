/*
 * Robolectric tests for the anchor's lives screen, its share, invite and notice links, and the
 * picker activities that hand values back to the live form, all run against a local HTTP server
 * whose AnchorServer handler holds the seeded anchors, lives, notices and banners. setUp starts
 * that server, points Constants2.apiBaseUrl at it, gives LiveManager the application context and
 * installs a logged-in user, so every test begins with one anchor and no lives. A test seeds data
 * through api, builds an activity, waits on the main looper with AnchorLoginTest.awaitMain until
 * the server's answers are shown, then taps views and checks started intents, result intents,
 * dialogs, toasts or what the server stored. The withText and clickText helpers search a view tree
 * depth-first for a TextView with exactly the given text. Constants2.definition is static and set
 * by several tests.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse;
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

/** The anchor's list of lives and its notices, the "new live" chooser, and the title, category, promotion and marked-project pickers. */
@RunWith(RobolectricTestRunner.class)
public class AnchorLivesAndPickersTest {
    /**
     * A fresh server is started for each test and stopped in tearDown, so lives, notices and
     * failing calls never carry over from one test to the next.
     */
    private StandInServer server;
    /**
     * The handler the server routes requests to; tests seed data through it and read back what the
     * app wrote, such as a live's deleted flag or its new channelname.
     */
    private AnchorServer api;
    /**
     * Id returned by addAnchor; it owns every seeded live and is also the logged-in user's id,
     * which is how the lives screen comes to list those lives.
     */
    private String userid;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        // url() is read only after start() has run, and a slash is appended to form the base that
        // the app's requests are built on.
        Constants2.apiBaseUrl = server.url() + "/";
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application before any activity is built, so screens that check
        // the camera permission find it already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // LiveManager needs the context before any activity in these tests is created.
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("lister", "pw", "13600000000", "列表主播", "1", "0");
        // The logged-in user is installed directly in the static LiveManager.userInfo rather than
        // through a login screen; only the id and username are filled in.
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "lister";
        LiveManager.userInfo = user;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void myLivesListsTheAnchorsLivesAndOffersANewOne() throws Exception {
        long now = System.currentTimeMillis();
        // Both lives start in the future (one hour and one day ahead), which is why each row reads
        // as a notice of an upcoming live.
        api.addLive(userid, "第一场样板间直播", now + 3_600_000, now + 7_200_000);
        api.addLive(userid, "第二场工地探访直播", now + 86_400_000, now + 90_000_000);
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_livevod);
        // Data rows are the adapter count minus header and footer views; for example an adapter
        // reporting 4 with one header and one footer holds 2 lives. The wait ends once both seeded
        // lives are in.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        String rows = AnchorLoginTest.words(list);
        assertTrue(rows, rows.contains("预告 第一场样板间直播 ") && rows.contains("竖屏 直播时间: ") && rows.contains("编辑 分享 开始直播 更多 "));

        // an upcoming live's "more" menu offers its link and deleting it
        android.view.View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue(AnchorLoginTest.tapCentre(row.findViewById(R.id.zb_more)));
        // The "more" button opens a popup, and the latest popup window recorded by the shadow
        // application is that menu.
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("获取地址 删除 ", AnchorLoginTest.words(menu));
        assertTrue(AnchorLoginTest.tapCentre(menu.findViewById(R.id.tv_del)));
        // Cancelling the delete confirmation leaves the live in place, so the rest of the test
        // runs on the unchanged list.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));

        // The start button opens a chooser dialog with four entries rather than starting a screen
        // at once.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_start_live)));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("新建直播 开始直播 发起会议直播 加入会议 ", AnchorLoginTest.words(chooser.getWindow().getDecorView()));
        assertTrue(AnchorLoginTest.tapCentre(chooser.findViewById(R.id.ll_start_normal)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentFragmentActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing liveType extra fails this check instead of
        // passing unnoticed.
        assertEquals(1000, next.getIntExtra("liveType", 0));
    }

    @Test
    public void deletingTheLastLiveLeavesMyLivesEmpty() throws Exception {
        // addLive returns the stored live as a map; its zhiboid is used afterwards to read the
        // server's record.
        java.util.Map<String, String> live = api.addLive(userid, "唯一的样板间直播唯一的样板间", System.currentTimeMillis() + 3_600_000, System.currentTimeMillis() + 7_200_000);
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_livevod);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        com.zalnelia.app.Taps.tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.zb_more));
        com.zalnelia.app.Taps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del));
        // This time the confirmation is accepted with the delete button, which sends the deletion
        // to the server.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // Waits for the empty page to appear, which needs both the server's answer and the list's
        // reload.
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.ll_nodata).isShown());
        // The server keeps the live and marks it deleted with "1" rather than removing it, so the
        // record can still be read.
        assertEquals("1", api.live(live.get("zhiboid")).get("deleted"));
        assertTrue(activity.findViewById(R.id.ll_nodata).isShown());
        // the empty page takes a tap at its centre, over the deleted live's row: nothing opens
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.zb_process_page));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a list's click follows its press
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLiveSharedFromMyLivesOpenedByTheHostUsesTheHostsShareSheet() throws Exception {
        api.addLive(userid, "第一场样板间直播", System.currentTimeMillis() + 3_600_000, System.currentTimeMillis() + 7_200_000);
        Intent go = new Intent(RuntimeEnvironment.getApplication(), com.zalnelia.app.activity.LiveVideoSDKActivity.class).putExtra("from", "3");
        // The entry activity is built first with from set to "3" and must start GuideActivity; the
        // lives screen is then built afterwards in that same process state.
        Activity sdk = Robolectric.buildActivity(com.zalnelia.app.activity.LiveVideoSDKActivity.class, go).setup().get();
        assertEquals(GuideActivity.class.getName(), shadowOf(sdk).getNextStartedActivity().getComponent().getClassName());
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_livevod);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // For an ordinary live the row's second button is the share button; for a meeting the same
        // view reads differently, as the next test shows.
        android.view.View share = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.zb_tv2);
        assertEquals("分享 ", AnchorLoginTest.words(share));
        assertTrue(AnchorLoginTest.tapCentre(share));
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The sheet must be a SharePopupWindow and actually showing, not merely created.
        assertTrue(sheet instanceof com.pelmetro.share.view.SharePopupWindow && sheet.isShowing());
        assertEquals("微信好友 微信朋友圈 复制链接 取消 ", AnchorLoginTest.words(sheet.getContentView()));
    }

    @Test
    public void aMeetingsInviteIsCopied() throws Exception {
        long now = System.currentTimeMillis();
        // The extra "1234" argument gives the live a meeting password; the returned map also
        // carries the chatMeetingId that the invite must show.
        java.util.Map<String, String> meeting = api.addLive(userid, "项目周会项目周会项目周会", now + 3_600_000, now + 7_200_000, "1234");
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_livevod);
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        android.view.View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        // For a meeting the second button reads "邀请" instead of "分享".
        assertEquals("邀请 ", AnchorLoginTest.words(row.findViewById(R.id.zb_tv2)));
        assertTrue(AnchorLoginTest.tapCentre(row.findViewById(R.id.zb_tv2)));
        Dialog invite = ShadowDialog.getLatestDialog();
        String words = AnchorLoginTest.words(invite.getWindow().getDecorView());
        assertTrue(words, words.contains("会议ID " + meeting.get("chatMeetingId") + " 会议密码 1234 复制邀请信息 "));
        assertTrue(AnchorLoginTest.tapCentre(invite.findViewById(R.id.tv_copy_invite)));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The copied text uses full-width colons and a line break between id and password, unlike
        // the space-separated words of the dialog.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("会议ID：" + meeting.get("chatMeetingId") + "\n会议密码：1234"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoticeFromMyLivesOpensItsLink() throws Exception {
        // A notice with a link and a date range; Map.of gives a fixed map that the server hands
        // out as is.
        api.notices.add(java.util.Map.of("content", "五一看房团报名开始", "link", "http://127.0.0.1/notice1", "beginDate", "2026-05-01", "endDate", "2026-05-05"));
        api.addLive(userid, "第一场样板间直播", System.currentTimeMillis() + 3_600_000, System.currentTimeMillis() + 7_200_000); // 暂无直播 would cover the list
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        // Waits for both the notice row to show and the loading page to go, since a tap while the
        // loading page covers the screen would not reach the notice.
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.rl_notice) != null && activity.findViewById(R.id.rl_notice).isShown()
                && !activity.findViewById(R.id.zb_process_page).isShown());
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_more)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent that the "more" tap started is used to build the notice list, so it runs with
        // whatever extras the lives screen passed.
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, next).setup().get();
        ListView list = notices.findViewById(R.id.lv_notice);
        // The notice's dates are joined with a dash after the activity-time label.
        assertEquals("五一看房团报名开始 活动时间：2026-05-01—2026-05-05 ", AnchorLoginTest.words(list));
        assertTrue(AnchorLoginTest.tapCentre(list.getChildAt(0)));
        // The list's click runs a moment after its press, so the looper is advanced 200 ms before
        // reading the started intent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent browser = shadowOf(notices).getNextStartedActivity();
        // Notices open in the browser activity named by Constants2, with the link in the "wapurl"
        // extra.
        assertEquals(Constants2.browserActivity, browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice1", browser.getStringExtra("wapurl"));
    }

    @Test
    public void aPictureNoticeAboveMyLivesOpensItsLink() throws Exception {
        // The banner image is served by the same server under /files, so it loads without any
        // outside network.
        api.banners.add(java.util.Map.of("imgUrl2", server.url() + "/files/ad1.png", "link", "http://127.0.0.1/ad1"));
        api.addLive(userid, "第一场样板间直播", System.currentTimeMillis() + 3_600_000, System.currentTimeMillis() + 7_200_000);
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        // Waits for the pager in the list's header, which appears once the notices answer, and for
        // the loading page to go.
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.zb_viewpager) != null && activity.findViewById(R.id.zb_viewpager).isShown() // the list's header, once the notices answer
                && !activity.findViewById(R.id.zb_process_page).isShown()); // and the loading page over the list is gone
        com.zalnelia.app.Taps.tap(activity.findViewById(R.id.zb_viewpager));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constants2.browserActivity, browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad1", browser.getStringExtra("wapurl"));
    }

    @Test
    public void chosenPromotionsComeBackToTheForm() throws Exception {
        // The city extra selects which promotions the server returns; one promotion is expected
        // for this city.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPromotionActivity.class).putExtra("city", "北京");
        SelectPromotionActivity activity = Robolectric.buildActivity(SelectPromotionActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.lv_promotion);
        AnchorLoginTest.awaitMain(() -> list.getChildCount() == 1);
        assertEquals("1 看房团 ", AnchorLoginTest.words(list));
        assertTrue(AnchorLoginTest.tapCentre(list.getChildAt(0)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The confirm button counts chosen items against a limit: one chosen of at most five reads
        // "(1/5)".
        assertEquals("确定(1/5) ", AnchorLoginTest.words(activity.findViewById(R.id.tv_confirm)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tv_confirm)));
        // The chosen promotion's id and name come back as strings in the result intent.
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("activityId"));
        assertEquals("看房团", shadowOf(activity).getResultIntent().getStringExtra("activityName"));
    }

    @Test
    public void chosenQualityComesBackToTheForm() {
        // Constants2.definition is static; 20 here matches the value that the standard-only test
        // restores when it finishes.
        Constants2.definition = 20; // the anchor's definition: up to 高清
        // The "20" tag preselects the higher quality, and the test then moves the choice to
        // standard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResolutionSettingActivity.class).putExtra("resolutiontag", "20");
        ResolutionSettingActivity activity = Robolectric.buildActivity(ResolutionSettingActivity.class, intent).setup().get();
        assertEquals("高清 标清 ", AnchorLoginTest.words(activity.findViewById(R.id.rg_resolution)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rb_standard)));
        assertTrue(clickText(activity.getWindow().getDecorView(), "完成"));
        // Two extras come back: resolutiontag carries the label and resolution the numeric value
        // as a string, "10" for standard.
        assertEquals("标清", shadowOf(activity).getResultIntent().getStringExtra("resolutiontag"));
        assertEquals("10", shadowOf(activity).getResultIntent().getStringExtra("resolution"));
    }

    @Test
    public void qualityOfAStandardOnlyAnchorComesBackAsStandard() {
        // With a definition of 10 only the standard choice is offered; the finally block restores
        // 20 even if an assertion fails.
        Constants2.definition = 10; // the anchor's definition: 标清 only
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResolutionSettingActivity.class); // a new live: no quality chosen yet
            ResolutionSettingActivity activity = Robolectric.buildActivity(ResolutionSettingActivity.class, intent).setup().get();
            assertEquals("标清 ", AnchorLoginTest.words(activity.findViewById(R.id.rg_resolution)));
            // No quality is tapped: pressing done on a new live still returns standard, the only
            // choice on offer.
            com.zalnelia.app.Taps.tap(withText(activity.getWindow().getDecorView(), "完成"));
            assertEquals("标清", shadowOf(activity).getResultIntent().getStringExtra("resolutiontag"));
            assertEquals("10", shadowOf(activity).getResultIntent().getStringExtra("resolution"));
        } finally {
            Constants2.definition = 20;
        }
    }

    @Test
    public void chosenQualityIsTheOneSaved() {
        Constants2.definition = 20; // the anchor's definition: up to 高清
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResolutionSettingActivity.class).putExtra("resolutiontag", "20");
        ResolutionSettingActivity activity = Robolectric.buildActivity(ResolutionSettingActivity.class, intent).setup().get();
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rb_standard)));
        assertTrue(clickText(activity.getWindow().getDecorView(), "完成"));
        // The choice is also stored as an int in shared preferences; the default of 0 means a
        // missing entry fails this check.
        assertEquals(10, activity.getSharedPreferences(Constants2.shareResolutionNameKey, 0).getInt(Constants2.shareResolutionKey, 0));
    }

    @Test
    public void doneTappedWhileTheLayoutsLoadAsksForAPick() throws Exception {
        // City, project name and project code tell the layout screen which layouts to request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHXActivity.class).putExtra("recommendCity", "北京")
                .putExtra("proj", "阳光花园").putExtra("newcode", "1010001");
        // The whole block runs while api's monitor is held, so the done tap is checked against a
        // screen whose layouts have not arrived.
        synchronized (api) { // a slow server: the layouts are still on their way
            SearchHXActivity activity = Robolectric.buildActivity(SearchHXActivity.class, intent).setup().get();
            com.zalnelia.app.Taps.tap(withText(activity.getWindow().getDecorView(), "完成"));
            assertEquals("您尚未添加任何推荐！", ShadowToast.getTextOfLatestToast());
            // A refused done leaves the screen open, so the anchor can still pick once the layouts
            // arrive.
            assertTrue(!activity.isFinishing());
        }
    }

    @Test
    public void anEstatePickerTakesOnlyWhatIsLeftOfTheThree() throws Exception {
        // Two estates, both of recommendType 4, are already picked when the recommend screen
        // opens.
        String picked = "[{\"houseCode\":\"3001\",\"houseName\":\"翠湖小区\",\"recommendType\":\"4\"},{\"houseCode\":\"3002\",\"houseName\":\"南湖小区\",\"recommendType\":\"4\"}]";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("from", "appointment").putExtra("recommendCity", "北京").putExtra("recommendList", picked);
        RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, in).setup().get();
        // Tapping the second-hand estate row starts the estate picker, which gets the
        // already-picked list.
        com.zalnelia.app.Taps.tap(withText(rec.findViewById(R.id.lv), "二手房小区"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // a list runs its tap after the pressed look
        Intent pick = shadowOf(rec).getNextStartedActivity();
        assertEquals(SelectXQActivity.class.getName(), pick.getComponent().getClassName());
        SelectXQActivity select = Robolectric.buildActivity(SelectXQActivity.class, pick).setup().get();
        final ListView estates = select.findViewById(R.id.lv_bind);
        // The server offers two estates; both rows must be laid out before they are tapped.
        AnchorLoginTest.awaitMain(() -> estates.getChildCount() == 2);
        com.zalnelia.app.Taps.tap(estates.getChildAt(0)); // a third estate fits
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        com.zalnelia.app.Taps.tap(estates.getChildAt(1)); // a fourth does not
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        com.zalnelia.app.Taps.tap(select.findViewById(R.id.tv_complete));
        // With a limit of three and two already picked, 3 − 2 = 1 slot is left, so only the first
        // tap is kept and the returned list holds one estate.
        java.util.List<?> chosen = (java.util.List<?>) shadowOf(select).getResultIntent().getSerializableExtra("projlist");
        assertEquals(1, chosen.size());
    }

    /** The view showing exactly that text, or null. */
    static android.view.View withText(android.view.View v, String text) {
        // Depth-first, checking the view itself before its children; contentEquals needs the whole
        // text to match, so a view whose text only contains the string is not found.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                // The first match in child order wins, and the search stops there; a leaf that is
                // not a TextView yields null.
                android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void chosenBackgroundComesBackToTheForm() throws Exception {
        // The grid is filled from the server; three cells are expected: no background, default
        // background and add picture.
        SelectBGActivity activity = Robolectric.buildActivity(SelectBGActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.gridView);
        AnchorLoginTest.awaitMain(() -> grid.getChildCount() == 3);
        assertEquals("无背景 默认背景 添加图片 ", AnchorLoginTest.words(grid));
        assertTrue(AnchorLoginTest.tapCentre(grid.getChildAt(1)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(clickText(activity.getWindow().getDecorView(), "完成"));
        assertEquals("默认背景", shadowOf(activity).getResultIntent().getStringExtra("zhiboBackgroundImgTitle"));
        // The background path comes back as the server gave it, a path without a host.
        assertEquals("/files/bg1.png", shadowOf(activity).getResultIntent().getStringExtra("zhiboBackgroundImg"));
    }

    @Test
    public void aMarkedProjectIsPickedFromTheRecommended() throws Exception {
        // Two recommended projects of different recommendType; both are listed as picks.
        String json = "[{\"houseCode\":\"1010001\",\"houseName\":\"阳光花园\",\"recommendType\":\"1\"},{\"houseCode\":\"1010002\",\"houseName\":\"滨江小区\",\"recommendType\":\"4\"}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SJListActivity.class).putExtra("jsonString", json);
        SJListActivity activity = Robolectric.buildActivity(SJListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_sj);
        assertEquals("阳光花园 滨江小区 ", AnchorLoginTest.words(list));
        assertTrue(AnchorLoginTest.tapCentre(list.getChildAt(1)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The tapped row's code and name come back as newcode and proj.
        assertEquals("1010002", shadowOf(activity).getResultIntent().getStringExtra("newcode"));
        assertEquals("滨江小区", shadowOf(activity).getResultIntent().getStringExtra("proj"));
    }

    @Test
    public void editingALiveSavesItsNewTitle() throws Exception {
        long now = System.currentTimeMillis();
        java.util.Map<String, String> live = api.addLive(userid, "原来的直播标题原来的直播标题", now + 3_600_000, now + 7_200_000);
        // the live as the list of lives hands it to the editor
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The live map is turned into LiveRoomInfo by a round trip through Gson JSON, so only keys
        // matching that class's fields are carried over.
        com.pelmetro.livevideo.model.LiveRoomInfo info = gson.fromJson(gson.toJson(live), com.pelmetro.livevideo.model.LiveRoomInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivealterActivity.class).putExtra("detailInfo", info);
        LivealterActivity activity = Robolectric.buildActivity(LivealterActivity.class, intent).setup().get();
        final android.widget.TextView title = activity.findViewById(R.id.tv_title);
        // The editor fills its title from the detail it received; the wait ensures that happened
        // before the title is changed.
        AnchorLoginTest.awaitMain(() -> "原来的直播标题原来的直播标题".contentEquals(title.getText()));

        activity.findViewById(R.id.live_title).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateChannelNameActivity.class.getName(), picker.getComponent().getClassName());
        // receiveResult feeds a result back as if the title picker had returned the new title
        // under "data".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", "改过的样板间开放日直播"));
        activity.findViewById(R.id.bnt_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is accepted; this click's outcome is not checked, and the test relies
        // instead on the server's stored title.
        clickText(confirm.getWindow().getDecorView(), "确认");
        // The saved title reaches the server asynchronously, so the test waits for the stored
        // channelname to change.
        AnchorLoginTest.awaitMain(() -> "改过的样板间开放日直播".equals(api.live(live.get("zhiboid")).get("channelname")));
        assertEquals("改过的样板间开放日直播", api.live(live.get("zhiboid")).get("channelname"));
    }

    /**
     * Like withText, but clicks the first TextView with exactly the given text and returns
     * performClick's result, which is true only when a click listener ran.
     */
    static boolean clickText(android.view.View v, String text) {
        // A match whose click runs no listener returns false, so the caller's loop goes on to
        // later siblings and may click another view with the same text.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v.performClick();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void titleShorterThanTheMinimumIsRefused() {
        // Flag 2 opens the name screen in live-title mode, where the six-character minimum
        // applies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateChannelNameActivity.class).putExtra("flag", 2);
        CreateChannelNameActivity activity = Robolectric.buildActivity(CreateChannelNameActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.et_channelname);
        // "短标题" has three characters, below the minimum of six, so it is refused with a toast and
        // no result is set.
        input.setText("短标题");
        // The title bar's right action is called directly instead of through a touch.
        activity.onRightClick();
        assertEquals("直播标题最少6字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getResultIntent());

        // An eleven-character title passes, is returned under "data" and sets RESULT_OK.
        input.setText("新楼盘样板间开放日直播");
        activity.onRightClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("新楼盘样板间开放日直播", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void aTapOnTheTitleBoxsMarginOpensTheKeyboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateChannelNameActivity.class).putExtra("flag", 2);
        CreateChannelNameActivity activity = Robolectric.buildActivity(CreateChannelNameActivity.class, intent).setup().get();
        android.view.View box = activity.findViewById(R.id.rl_channelname);
        // Idling first lets layout finish, so the box's position and height are real when read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] at = new int[2];
        box.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // in the box's padding, beside the input
            // Down and up are sent to the root view at window coordinates four pixels inside the
            // box's left edge and at its vertical middle, which falls in the padding beside the
            // input.
            box.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + 4, at[1] + box.getHeight() / 2f, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The keyboard must be shown even though the touch missed the input itself.
        assertTrue(shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void categoryAndTagsComeBackToTheCaller() throws Exception {
        SelectCategoryAndTagActivity activity = Robolectric.buildActivity(SelectCategoryAndTagActivity.class).setup().get();
        final RadioGroup categories = activity.findViewById(R.id.rg_category);
        // Two categories come from the server; the tags grid is read only after the second one is
        // chosen.
        AnchorLoginTest.awaitMain(() -> categories.getChildCount() == 2);
        assertTrue(AnchorLoginTest.tapCentre(categories.getChildAt(1)));
        GridView tags = activity.findViewById(R.id.gv_tags);
        assertTrue(AnchorLoginTest.tapCentre(tags.getChildAt(1)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // a list runs its tap after the pressed look
        // One tag is chosen of at most five.
        assertEquals("确定(1/5) ", AnchorLoginTest.words(activity.findViewById(R.id.tv_confirm)));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tv_confirm)));
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the chosen category and tag, each as an id and a name.
        assertEquals("2", result.getStringExtra("categoryid"));
        assertEquals("二手房", result.getStringExtra("categoryname"));
        assertEquals("22", result.getStringExtra("tagid"));
        assertEquals("带看", result.getStringExtra("tagname"));
    }

    @Test
    public void myLivesSaysSoWhenTheAnchorsDetailCannotBeHad() throws Exception {
        // Names the request the server should fail; the lives screen then cannot load the anchor's
        // detail.
        server.failing.add("GetHostDetail");
        MyLiveAndPublishActivity activity = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        // The error dialog appears only after the failed request returns, so the test waits for it
        // to be showing.
        AnchorLoginTest.awaitMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(AnchorLoginTest.words(dialog.getWindow().getDecorView()).contains("网络不给力,请稍后再试!"));
        assertTrue(clickText(dialog.getWindow().getDecorView(), "知道了"));
        // Dismissing the error closes the screen instead of leaving an empty list behind.
        assertTrue(activity.isFinishing());
    }
}
