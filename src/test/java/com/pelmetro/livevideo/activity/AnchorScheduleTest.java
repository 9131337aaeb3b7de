/*
 * Robolectric tests that drive the live-scheduling screens, AppointmentActivity and the
 * appointment tab of AppointmentFragmentActivity, from an empty form to a live recorded on the
 * server, with separate checks of the time, recommendation and crop screens. Each test gets its
 * own server from setUp, with both base URLs in Constants2 pointed at it and the anchor "planner"
 * set as LiveManager.userInfo. A form is filled by tapping a row, taking the intent that tap
 * started with next, and handing a result back with receiveResult. Results must be given in the
 * order the screens were started. The outcome is then polled from the server through
 * api.liveTitled, api.houses or the FileStore handler.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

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
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** Scheduling a live: title, cover pictures (cropped and uploaded), category and tags, time, then CreateLVBChannel. */
@RunWith(RobolectricTestRunner.class)
public class AnchorScheduleTest {
    /**
     * Replaced in every setUp, so no test sees another test's lives, anchors or files.
     */
    private StandInServer server;
    /**
     * Handler on the server for adding and editing anchors and for looking up the lives and bound
     * houses the app has created.
     */
    private AnchorServer api;
    /**
     * Id the server returned for "planner"; the first test expects it back as the live's
     * hostuserid.
     */
    private String userid;

    /**
     * Runs before each test. The Constants2 URLs and LiveManager.userInfo are static, so each run
     * overwrites what the previous test left behind.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        // The API base gets a trailing slash and the upload base does not; both point at the same
        // server.
        Constants2.apiBaseUrl = server.url() + "/";
        Constants2.uploadBaseUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so any check of these storage permissions during a
        // test finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveManager.getInstance().setContext(app);
        // The returned id is kept in userid and copied into the logged-in user below.
        userid = api.addAnchor("planner", "pw", "13500000000", "预约主播", "1", "0");
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "planner";
        // The screens under test read the logged-in user from this static field, so it must be set
        // before any activity is built.
        LiveManager.userInfo = user;
    }

    /**
     * Stops the server started for this test; the next setUp starts a new one.
     */
    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Robolectric records started activities and does not run them. getNextStartedActivity takes
     * the oldest recorded intent off the queue, so each call returns the next screen in the order
     * the app started them, and fails if nothing was started.
     */
    private Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Fills the schedule form's title, cover and wireless pictures (from the album) and category 新房 / 楼盘导购. */
    private void fillTitlePicturesAndCategory(AppointmentActivity activity, String title, File album) throws Exception {
        AnchorLoginTest.awaitMain(() -> !AnchorLoginTest.words(activity.getWindow().getDecorView()).contains("正在加载...")); // the form shows once the host's detail has loaded
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_channelname)));
        // Passing the recorded intent back lets the form match the result to its request; the
        // "data" extra carries the title the title screen would return.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("data", title));
        // Cover and wireless rows are picked one after the other, so each upload must be confirmed
        // before the next starts.
        pickPicture(activity, R.id.rl_cover, album);
        pickPicture(activity, R.id.rl_wireless, album);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_categoryid)));
        // Category and tag ids and names go back together: "1"/新房 and "11"/楼盘导购, the same values
        // categoryAndTimeChosen sends.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("categoryid", "1")
                .putExtra("categoryname", "新房").putExtra("tagid", "11").putExtra("tagname", "楼盘导购"));
    }

    /** Picks a picture from the album, and the crop screen writes its result where it was asked to. */
    private void pickPicture(AppointmentActivity activity, int rowId, File album) throws Exception {
        // Each picture takes two screens in a fixed order: the album picker first, then the crop
        // screen once the picked file is returned.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(rowId)));
        Intent pick = next(activity);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        // Only after the album result arrives does the form start the crop screen, so this second
        // next must follow the first receiveResult.
        Intent clip = next(activity);
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        // The crop screen is only recorded and never runs, so the test writes an 8x6 PNG at the
        // output path the form put into the crop intent.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(clip.getStringExtra("IMGCLIPOUTPATH")));
        // pickPicture runs twice per form. Clearing the toasts keeps the wait below from matching
        // the success toast left by the earlier picture.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(clip, Activity.RESULT_OK, new Intent());
        AnchorLoginTest.awaitMain(() -> "图片上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片上传成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the whole form and checks the created live's host, its minute-rounded start time and
     * that its cover file was really uploaded.
     */
    @Test
    public void scheduledLiveIsCreatedWithItsTitleAndTime() throws Exception {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", album);

        // Waits until tv_service_support has text, taken here as the sign that the host's detail
        // has loaded.
        AnchorLoginTest.awaitMain(() -> AnchorLoginTest.words(activity.findViewById(R.id.tv_service_support)).length() > 0);
        // rows and labels are parallel arrays of 11 entries each; entry i of labels must begin the
        // text of row i, and is used as the failure message.
        int[] rows = {R.id.rl_cover, R.id.rl_wireless, R.id.rl_channelname, R.id.rl_des, R.id.rl_live_time, R.id.rl_categoryid,
                R.id.rl_activitys, R.id.rl_screentype, R.id.rl_video_quality, R.id.ll_recommend, R.id.rl_loupan};
        String[] labels = {"上传封面", "上传无线图", "直播标题", "直播描述", "直播时间", "分类标签", "参与活动", "屏幕方向", "清晰度", "推荐楼盘", "绑定楼盘"};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(labels[i], AnchorLoginTest.words(activity.findViewById(rows[i])).startsWith(labels[i]));
        }
        fillTitlePicturesAndCategory(activity, "周末新盘样板间开放日直播", album);
        // One day, 86_400_000 ms, ahead of now, so the start time lies in the future.
        long start = System.currentTimeMillis() + 86_400_000L;
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_live_time)));
        Intent step2 = next(activity);
        // The time row opens AppointmentStep2Activity; its startTime and endTime extras are what
        // that screen returns (see liveTimeStepReturnsTheTimesShown).
        assertEquals(AppointmentStep2Activity.class.getName(), step2.getComponent().getClassName());
        // The end is one hour, 3_600_000 ms, after the start.
        shadowOf(activity).receiveResult(step2, Activity.RESULT_OK, new Intent().putExtra("startTime", start).putExtra("endTime", start + 3_600_000L));

        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_start)));
        // Lambdas can only read effectively final locals, so the live found inside the wait is
        // kept in slot 0 of a one-element array.
        final Map<String, String>[] created = new Map[1];
        AnchorLoginTest.awaitMain(() -> (created[0] = api.liveTitled("周末新盘样板间开放日直播")) != null);
        assertNotNull(created[0]);
        assertEquals(userid, created[0].get("hostuserid"));
        // The server keeps the start rounded down to the minute. Integer division drops the
        // seconds: 1_000_090_123 / 60000 = 16668, and 16668 * 60000 = 1_000_080_000.
        assertEquals(String.valueOf(start / 60000 * 60000), created[0].get("starttime"));
        String cover = created[0].get("coverimgurl");
        // The last segment of the cover URL is the FileStore key; a URL ending in /abc.png is
        // looked up as "abc.png".
        assertNotNull(server.handler(com.zalnelia.standin.FileStore.class).get(cover.substring(cover.lastIndexOf('/') + 1)));
    }

    /**
     * Verifying and then clearing the assistant on AppointmentActivity must leave the live without
     * an assistant.
     */
    @Test
    public void anAssistantVerifiedThenClearedIsNotSentWithTheLive() throws Exception {
        // A second anchor, "helper", must exist on the server for the verify tap to report
        // success.
        api.addAnchor("helper", "pw", "13500000001", "助理主播", "1", "0");
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", album);
        fillTitlePicturesAndCategory(activity, "不带助理的样板间开放日直播", album);
        assistantVerifiedThenClearedAndStarted(activity.getWindow().getDecorView(), "不带助理的样板间开放日直播");
    }

    /** Verifies the assistant "helper" on the form, clears the field again, starts the live and checks it went without one. */
    private void assistantVerifiedThenClearedAndStarted(android.view.View form, String title) throws Exception {
        android.widget.EditText assistant = form.findViewById(R.id.et_assistantuserid1);
        assertTrue(AnchorLoginTest.tapCentre(assistant));
        assistant.setText("helper");
        android.widget.TextView verify = form.findViewById(R.id.tv_verify);
        assertTrue(AnchorLoginTest.tapCentre(verify));
        // Waits for the verify label to read 验证成功 before the field is emptied, so the clearing
        // comes after a completed verification.
        AnchorLoginTest.awaitMain(() -> "验证成功".contentEquals(verify.getText()));
        assertEquals("验证成功", verify.getText().toString());
        assistant.setText(""); // the anchor takes the assistant off again
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.btn_start)));
        AnchorLoginTest.awaitMain(() -> api.liveTitled(title) != null);
        Map<String, String> live = api.liveTitled(title);
        assertNotNull(live);
        // Neither the assistant's name nor its id may be stored once the field is empty at submit
        // time.
        assertNull(live.get("assistantusername1"));
        assertNull(live.get("assistantuserid1"));
    }

    /**
     * Creates a live with a category, an activity and the 测试直播 switch on, then checks all three in
     * the my-lives list and in the editor it opens.
     */
    @Test
    public void aScheduledLivesCategoryActivityAndTestSwitchShowInMyLivesAndItsEditor() throws Exception {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", album);
        fillTitlePicturesAndCategory(activity, "看房团专场样板间开放日直播", album);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_activitys)));
        // The activity picker returns activityId "1" with activityName 看房团.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("activityId", "1").putExtra("activityName", "看房团"));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tb_ceshi))); // 测试直播 on
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_start)));
        AnchorLoginTest.awaitMain(() -> api.liveTitled("看房团专场样板间开放日直播") != null);

        // Built after the live exists on the server, so the list loads it.
        MyLiveAndPublishActivity lives = Robolectric.buildActivity(MyLiveAndPublishActivity.class).setup().get();
        android.widget.ListView list = lives.findViewById(R.id.lv_livevod);
        // Header and footer rows are not lives; the count without them must be exactly 1, the live
        // just created.
        AnchorLoginTest.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // getChildAt indexes visible children, so the first data row sits at headerCount minus
        // firstVisiblePosition; with one header and nothing scrolled that is child 1.
        android.view.View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        // The expected text puts a space after each piece: the title, then the category with its
        // tag in 【】.
        assertTrue(AnchorLoginTest.words(row), AnchorLoginTest.words(row).contains("看房团专场样板间开放日直播 新房【楼盘导购】 "));
        assertTrue(AnchorLoginTest.tapCentre(row.findViewById(R.id.zb_tv1))); // 编辑
        // The intent the 编辑 tap started is used to build the editor itself, since Robolectric only
        // recorded it.
        LivealterActivity editor = Robolectric.buildActivity(LivealterActivity.class, next(lives)).setup().get();
        String rows = AnchorLoginTest.words(editor.getWindow().getDecorView());
        assertTrue(rows, rows.contains("分类标签 新房【楼盘导购】 参与活动 看房团 "));
        assertTrue(rows, rows.contains("测试直播 开 "));
    }

    /**
     * The recommendation list and the bound project chosen on the form must both be stored against
     * the new live.
     */
    @Test
    public void aScheduledLivesRecommendationAndBoundProjectAreTheLives() throws Exception {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", album);
        fillTitlePicturesAndCategory(activity, "推荐和楼盘都带上的样板间直播", album);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.ll_recommend)));
        // Recommendations come back as a JSON array under "jsonString"; one entry is given, the
        // house 滨江小区.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("jsonString",
                "[{\"recommendType\":\"1\",\"city\":\"北京\",\"houseId\":\"1010002\",\"houseCode\":\"1010002\",\"houseName\":\"滨江小区\"}]"));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.rl_loupan)));
        // The bound project comes back under a different extra, "jsonStringTag", again as a JSON
        // array of one house.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("jsonStringTag",
                "[{\"housename\":\"阳光花园\",\"houseCode\":\"1010001\",\"newHouseCode\":\"1010001\",\"cityName\":\"北京\"}]"));
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.btn_start)));
        AnchorLoginTest.awaitMain(() -> api.liveTitled("推荐和楼盘都带上的样板间直播") != null);
        // zhiboid is the server's id for the live; both checks below look up its data by it.
        String zhiboid = api.liveTitled("推荐和楼盘都带上的样板间直播").get("zhiboid");
        // Only the bound house 阳光花园 is expected among the live's houses; the recommendation is
        // checked separately below.
        assertEquals("阳光花园", api.houses(zhiboid).get(0).get("housename"));
        // the live's recommendations, as its editor opens them
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("from", "detail").putExtra("zhiboId", zhiboid);
        android.widget.ListView list = Robolectric.buildActivity(RecommendActivity.class, in).setup().get().findViewById(R.id.lv);
        AnchorLoginTest.awaitMain(() -> AnchorLoginTest.words(list).contains("滨江小区"));
        assertTrue(AnchorLoginTest.words(list), AnchorLoginTest.words(list).contains("新房楼盘 添加 滨江小区 "));
    }

    /**
     * The appointment tab of AppointmentFragmentActivity fills title and covers from the anchor's
     * record, so only category and time need choosing.
     */
    @Test
    public void theNewLiveScreensAppointmentTabSchedulesALive() throws Exception {
        // Must run before the activity is built, so the form reads the covers and title when it
        // loads.
        anchorOnRecordWithCovers("预约标签页里的样板间直播");
        AppointmentFragmentActivity activity = Robolectric.buildActivity(AppointmentFragmentActivity.class).setup().get();
        // Waits until btn_startlive exists, then checks that the bottom bar holds exactly the two
        // tabs 直播 and 预约.
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.btn_startlive) != null);
        assertEquals("直播 预约 ", AnchorLoginTest.words(activity.findViewById(R.id.ll_bottom)));
        // tv2 switches to the appointment tab, after which appointmentFragment has a view to
        // search.
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tv2)));
        android.view.View form = activity.appointmentFragment.getView();
        // The two tip views hide once a cover and a wireless picture are present, which tells the
        // stored pictures have loaded.
        AnchorLoginTest.awaitMain(() -> form.findViewById(R.id.cover_img_tips).getVisibility() == android.view.View.GONE
                && form.findViewById(R.id.wireless_img_tips).getVisibility() == android.view.View.GONE);
        assertTrue(AnchorLoginTest.words(form.findViewById(R.id.rl_channelname)).startsWith("直播标题 预约标签页里的样板间直播"));

        long start = categoryAndTimeChosen(activity, form);
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.btn_start)));
        AnchorLoginTest.awaitMain(() -> api.liveTitled("预约标签页里的样板间直播") != null);
        // Same minute rounding as in scheduledLiveIsCreatedWithItsTitleAndTime, applied to the
        // start from categoryAndTimeChosen.
        assertEquals(String.valueOf(start / 60000 * 60000), api.liveTitled("预约标签页里的样板间直播").get("starttime"));
    }

    /** The planner's live title and both covers are on record, and the camera may open. */
    private void anchorOnRecordWithCovers(String title) throws Exception {
        // The camera and audio permissions are granted here because the fragment screen is opened
        // right after this helper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        // The FileStore key "cover.png" is the last segment of the URLs set below, so both
        // pictures resolve to these bytes.
        server.handler(com.zalnelia.standin.FileStore.class).put("cover.png", png.toByteArray());
        api.setAnchor("planner", "coverImgUrl", server.url() + com.zalnelia.standin.FileStore.PREFIX + "cover.png");
        api.setAnchor("planner", "wirelessImg", server.url() + com.zalnelia.standin.FileStore.PREFIX + "cover.png");
        // Sets coverImgUrl, wirelessImg and channelName on "planner"; the tab's form is expected
        // to show these.
        api.setAnchor("planner", "channelName", title);
    }

    /** 新房 / 楼盘导购 picked, and a start time tomorrow for an hour; returns the start. */
    private long categoryAndTimeChosen(Activity activity, android.view.View form) throws Exception {
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.rl_categoryid)));
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("categoryid", "1")
                .putExtra("categoryname", "新房").putExtra("tagid", "11").putExtra("tagname", "楼盘导购"));
        // The returned start lets the caller check the minute-rounded starttime stored on the
        // server.
        long start = System.currentTimeMillis() + 86_400_000L;
        assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.rl_live_time)));
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("startTime", start).putExtra("endTime", start + 3_600_000L));
        return start;
    }

    /** 参与活动 chosen (看房团), then none (the picker's 确定 with nothing ticked); returns the row's words. */
    private String activityRowAfterOneThenNone(Activity activity, android.view.View form) throws Exception {
        // The first pass returns 看房团 with id "1", the second an empty id and name; the row must
        // drop the first choice when the second arrives.
        for (String[] picked : new String[][] {{"1", "看房团"}, {"", ""}}) {
            assertTrue(AnchorLoginTest.tapCentre(form.findViewById(R.id.rl_activitys)));
            shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("activityId", picked[0]).putExtra("activityName", picked[1]));
        }
        // Read right after the second result, so the row shows what an empty pick leaves behind.
        return AnchorLoginTest.words(form.findViewById(R.id.rl_activitys));
    }

    /**
     * On AppointmentActivity, an activity chosen and then unchosen must leave only the 参与活动 label
     * in its row.
     */
    @Test
    public void anActivityUnchosenLeavesTheFormsActivityRowEmpty() throws Exception {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        AnchorLoginTest.awaitMain(() -> AnchorLoginTest.words(activity.findViewById(R.id.tv_service_support)).length() > 0); // the host's detail has loaded
        String row = activityRowAfterOneThenNone(activity, activity.getWindow().getDecorView());
        assertTrue(row, row.startsWith("参与活动") && !row.contains("看房团"));
    }

    @Test
    public void theAppointmentTabsActivityRowEmptiesWhenNoneIsChosen() throws Exception {
        // Without these grants the fragment screen is not expected to reach btn_startlive, which
        // the wait below depends on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppointmentFragmentActivity activity = Robolectric.buildActivity(AppointmentFragmentActivity.class).setup().get();
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.btn_startlive) != null);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tv2)));
        // The same activity-row check as the test above, run on the tab's form inside
        // AppointmentFragmentActivity.
        android.view.View form = activity.appointmentFragment.getView();
        String row = activityRowAfterOneThenNone(activity, form);
        assertTrue(row, row.startsWith("参与活动") && !row.contains("看房团"));
    }

    @Test
    public void liveTimeStepReturnsTheTimesShown() throws Exception {
        // Rounds now down to the minute, then adds 24 * 60 minutes. With now = 125_000 ms: 125_000
        // / 60000 = 2, 2 + 1440 = 1442, 1442 * 60000 = 86_520_000.
        long start = (System.currentTimeMillis() / 60000 + 24 * 60) * 60000;
        // The end is 5_400_000 ms, 90 minutes, after the start.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AppointmentStep2Activity.class).putExtra("startTime", start).putExtra("endTime", start + 5_400_000L);
        AppointmentStep2Activity step2 = Robolectric.buildActivity(AppointmentStep2Activity.class, in).setup().get();
        // Formats with the same default time zone the screen is expected to use; substring(0, 10)
        // keeps the yyyy-MM-dd date and substring(11) keeps HH:mm.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("直播日期 " + f.format(start).substring(0, 10) + " ", AnchorLoginTest.words(step2.findViewById(R.id.rl_date)));
        assertEquals("开始时间 " + f.format(start).substring(11) + " ", AnchorLoginTest.words(step2.findViewById(R.id.rl_start_time)));
        assertEquals("结束时间 " + f.format(start + 5_400_000L).substring(11) + " ", AnchorLoginTest.words(step2.findViewById(R.id.rl_end_time)));
        assertTrue(AnchorLoginTest.tapCentre(step2.findViewById(R.id.btn_commit)));
        // The commit tap must finish with RESULT_OK and hand back exactly the start and end it was
        // given.
        assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
        assertEquals(start, shadowOf(step2).getResultIntent().getLongExtra("startTime", 0));
        assertEquals(start + 5_400_000L, shadowOf(step2).getResultIntent().getLongExtra("endTime", 0));
    }

    /**
     * A recommendation deleted on the recommend screen must be absent from the JSON it returns.
     */
    @Test
    public void recommendationDeletedBeforeFinishIsNotReturned() throws Exception {
        // Two picked recommendations, pid 1 (阳光花园) and pid 2 (翠湖小区), passed as the screen's
        // starting list.
        String picked = "[{\"pid\":\"1\",\"recommendType\":\"1\",\"houseName\":\"阳光花园\"},{\"pid\":\"2\",\"recommendType\":\"4\",\"houseName\":\"翠湖小区\"}]";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("from", "appointment").putExtra("recommendCity", "北京").putExtra("recommendList", picked);
        RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, in).setup().get();
        android.widget.ListView list = rec.findViewById(R.id.lv);
        // Runs the main looper's pending tasks so the list has its rows as children before they
        // are scanned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View row = null;
        // Scans only the children currently attached; a later row starting with 阳光花园 would replace
        // an earlier match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AnchorLoginTest.words(list.getChildAt(i)).startsWith("阳光花园")) row = list.getChildAt(i);
        }
        assertNotNull(row);
        assertTrue(AnchorLoginTest.tapCentre(row.findViewById(R.id.iv_delete)));
        assertTrue(AnchorLoginTest.tapCentre(rec.findViewById(R.id.btn_finish)));
        String json = shadowOf(rec).getResultIntent().getStringExtra("jsonString");
        // The returned list must keep 翠湖小区 and have lost 阳光花园.
        assertTrue(json, json.contains("翠湖小区") && !json.contains("阳光花园"));
    }

    /**
     * The crop screen, opened for a cover, must write an image with a 16:9 shape.
     */
    @Test
    public void coverCropIsWrittenInTheFramesShape() throws Exception {
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        // The source is 160x90, already 16:9, read from a file URI.
        ImageIO.write(new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB), "png", album);
        File out = new File(album.getParent(), "cropped.png");
        // IMGCLIPFROM "cover" selects the cover crop; IMGCLIPOUTPATH is where the result is read
        // from below.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class).putExtra("IMGFILEPATH", Uri.fromFile(album).toString())
                .putExtra("IMGCLIPOUTPATH", out.getPath()).putExtra("IMGCLIPFROM", "cover");
        // visible() attaches the window so the views are laid out before tv_complete is tapped.
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, in).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AnchorLoginTest.tapCentre(clip.findViewById(R.id.tv_complete)));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        BufferedImage cropped = ImageIO.read(out);
        // Allows 0.05 around 16/9 ≈ 1.778: 320x180 passes, while 300x180 at 1.667 fails.
        assertEquals(16 / 9.0, cropped.getWidth() / (double) cropped.getHeight(), 0.05);
    }

    /**
     * The assistant check of anAssistantVerifiedThenClearedIsNotSentWithTheLive, run on the
     * appointment tab with covers and title from the record.
     */
    @Test
    public void theAppointmentTabsAssistantVerifiedThenClearedIsNotSentWithTheLive() throws Exception {
        api.addAnchor("helper", "pw", "13500000001", "助理主播", "1", "0");
        anchorOnRecordWithCovers("预约标签页里不带助理的直播");
        AppointmentFragmentActivity activity = Robolectric.buildActivity(AppointmentFragmentActivity.class).setup().get();
        AnchorLoginTest.awaitMain(() -> activity.findViewById(R.id.btn_startlive) != null);
        assertTrue(AnchorLoginTest.tapCentre(activity.findViewById(R.id.tv2)));
        android.view.View form = activity.appointmentFragment.getView();
        AnchorLoginTest.awaitMain(() -> form.findViewById(R.id.cover_img_tips).getVisibility() == android.view.View.GONE
                && form.findViewById(R.id.wireless_img_tips).getVisibility() == android.view.View.GONE);
        // Category and time must be chosen before the assistant helper taps btn_start; the
        // returned start is not needed here.
        categoryAndTimeChosen(activity, form);
        assistantVerifiedThenClearedAndStarted(form, "预约标签页里不带助理的直播");
    }
}
