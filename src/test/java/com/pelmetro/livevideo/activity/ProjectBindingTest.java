/*
 * Drives the project-binding screens against a StandInServer whose AnchorServer handler holds
 * anchors, lives and bound houses, with each screen built by Robolectric from the intent the
 * previous screen started. Searches type into et_district, idle the main looper until results
 * appear, then tap or item-click a row; the next screen's intent comes from the shadow's started
 * activities, and a child's result is handed back with receiveResult. BindProjActivity's static
 * cityName, houseName and houseCode carry the choice between the city screen, the search and the
 * binding screen, so the tests set or read them directly. Results are checked both on screen and
 * in what the server recorded.
 */
package com.pelmetro.livevideo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Binding a project to a live: search it on SelectXQActivity, then BindProjActivity creates the binding; picking a project's house types or an estate's resale houses. */
@RunWith(RobolectricTestRunner.class)
public class ProjectBindingTest {
    /**
     * Started before each test and stopped after it, so no anchor, live or binding carries over
     * between tests.
     */
    private StandInServer server;
    /**
     * The server's anchor-side handler, used both to seed data (addAnchor, addLive, bindHouse) and
     * to read back what the app sent (houses).
     */
    private AnchorServer api;
    /**
     * Id the server gave the anchor; lives are created under it and it becomes the logged-in
     * user's id.
     */
    private String userid;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        api = server.handler(AnchorServer.class);
        // The app builds its request URLs from this static base, so it must point at the server
        // before any screen is built; the trailing slash is part of the base.
        Constants2.apiBaseUrl = server.url() + "/";
        Application app = RuntimeEnvironment.getApplication();
        LiveManager.getInstance().setContext(app);
        userid = api.addAnchor("binder", "pw", "13400000000", "绑定主播", "1", "0");
        // Sets the logged-in user directly rather than through the login screen; screens read it
        // from the static LiveManager.userInfo, so its id must be the one addAnchor returned.
        LoginResponse.Common user = new LoginResponse.Common();
        user.userid = userid;
        user.username = "binder";
        LiveManager.userInfo = user;
        // These static fields outlive each test; clearing them keeps one test's chosen city or
        // project from reaching the next.
        BindProjActivity.cityName = BindProjActivity.houseName = BindProjActivity.houseCode = "";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void houseTypesOfASearchedProjectComeBackAsRecommendations() throws Exception {
        // from=xfhx makes a picked project open the house-type screen with its newcode, as checked
        // below; recommendCity gives the search its city.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SelectXQActivity.class).putExtra("from", "xfhx").putExtra("recommendCity", "北京");
        SelectXQActivity select = Robolectric.buildActivity(SelectXQActivity.class, search).setup().get();
        ((EditText) select.findViewById(R.id.et_district)).setText("阳光");
        final ListView results = select.findViewById(R.id.lv_search);
        // Typing starts the search, and the answer comes back from the server asynchronously, so
        // awaitMain keeps running the main looper until result rows are laid out.
        AnchorLoginTest.awaitMain(() -> results.getChildCount() > 0);
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(results.getChildAt(0)));
        // Lets the row's click handling finish on the main looper before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent pick = shadowOf(select).getNextStartedActivity();
        // 1010001 is the server's code for the 阳光 project; the binding test expects the same code
        // in houseCode.
        assertEquals("1010001", pick.getStringExtra("newcode"));

        // Built from the exact intent the search started, so it receives the newcode extra.
        SearchHXActivity types = Robolectric.buildActivity(SearchHXActivity.class, pick).setup().get();
        final ListView list = types.findViewById(R.id.lv_hx);
        AnchorLoginTest.awaitMain(() -> list.getChildCount() > 0);
        // words gives the texts it finds as one string, each followed by a space, which is why
        // every expected value here ends in one.
        assertEquals("三室两厅 3室 98m² ", AnchorLoginTest.words(list));
        // Selecting all and then pressing 完成 makes SearchHXActivity set its result intent with the
        // chosen house types.
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(types.findViewById(R.id.iv_selectall)));
        org.junit.Assert.assertTrue(AnchorLivesAndPickersTest.clickText(types.getWindow().getDecorView(), "完成"));
        Intent chosen = shadowOf(types).getResultIntent();
        // receiveResult matches pick to the request the search started, so the search handles the
        // result and sets its own result with the hxlist extra.
        shadowOf(select).receiveResult(pick, android.app.Activity.RESULT_OK, chosen);
        java.util.List<?> hx = (java.util.List<?>) shadowOf(select).getResultIntent().getSerializableExtra("hxlist");
        assertEquals("三室两厅", ((com.pelmetro.livevideo.model.HouseType) hx.get(0)).hximg_title);
    }

    @Test
    public void resaleHousesOfASearchedEstateComeBackAsRecommendations() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SelectFYActivity.class).putExtra("recommendCity", "北京").putExtra(" selectNum", 8);
        SelectFYActivity select = Robolectric.buildActivity(SelectFYActivity.class, search).setup().get();
        ((EditText) select.findViewById(R.id.et_district)).setText("滨江");
        final ListView results = select.findViewById(R.id.lv_search);
        AnchorLoginTest.awaitMain(() -> results.getChildCount() > 0);
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(results.getChildAt(0)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent pick = shadowOf(select).getNextStartedActivity();
        // Unlike the project search, picking an estate opens the resale-house list directly, with
        // no extra step.
        assertEquals(FYListActivity.class.getName(), pick.getComponent().getClassName());

        FYListActivity houses = Robolectric.buildActivity(FYListActivity.class, pick).setup().get();
        final ListView list = houses.findViewById(R.id.lv_fy);
        AnchorLoginTest.awaitMain(() -> list.getChildCount() > 0);
        // Only the start is compared; the failure message shows the list's whole text.
        org.junit.Assert.assertTrue(AnchorLoginTest.words(list), AnchorLoginTest.words(list).startsWith("滨江小区 南北通透三居 "));
        // Tapping the first house selects it, and 完成 then sets the list's result intent.
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(list.getChildAt(0)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        org.junit.Assert.assertTrue(AnchorLivesAndPickersTest.clickText(houses.getWindow().getDecorView(), "完成"));
        shadowOf(select).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(houses).getResultIntent());
        java.util.List<?> chosen = (java.util.List<?>) shadowOf(select).getResultIntent().getSerializableExtra("projlist");
        // The first listing handed back is the tapped one, with the server's house id 2001.
        assertEquals("2001", ((com.pelmetro.livevideo.model.HouseListing) chosen.get(0)).houseid);
    }

    @Test
    public void searchedProjectIsBoundToTheLive() throws Exception {
        long now = System.currentTimeMillis();
        // Schedules a live starting one hour (3_600_000 ms) from now and ending two hours from
        // now; the binding screen works on its zhiboid.
        Map<String, String> live = api.addLive(userid, "绑定楼盘的直播绑定楼盘的直播", now + 3_600_000, now + 7_200_000);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BindProjActivity.class).putExtra("zhiboid", live.get("zhiboid"));
        ActivityController<BindProjActivity> binding = Robolectric.buildActivity(BindProjActivity.class, bind).setup();
        android.view.View add = binding.get().findViewById(R.id.btn_add);
        AnchorLoginTest.awaitMain(() -> !AnchorLoginTest.words(binding.get().getWindow().getDecorView()).contains("正在加载...")); // the bound list's cover
        assertEquals("添加楼盘 ", AnchorLoginTest.words(add));
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(add));
        // Adding begins at the city screen; the test drives that screen in its own test and
        // continues here as if 北京 had been picked.
        assertEquals(CityActivity.class.getName(), shadowOf(binding.get()).getNextStartedActivity().getComponent().getClassName());

        BindProjActivity.cityName = "北京"; // what the city screen sets before it opens the search
        // from=kfy makes a clicked row store its code in the static BindProjActivity.houseCode, as
        // checked below.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SelectXQActivity.class).putExtra("from", "kfy");
        SelectXQActivity select = Robolectric.buildActivity(SelectXQActivity.class, search).setup().get();
        ((EditText) select.findViewById(R.id.et_district)).setText("阳光");
        final ListView results = select.findViewById(R.id.lv_search);
        AnchorLoginTest.awaitMain(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        shadowOf(results).performItemClick(0);
        assertEquals("1010001", BindProjActivity.houseCode);

        // Pausing and resuming brings the binding screen back as it would be when the search
        // closes; the wait below shows the binding for houseCode reaches the server after this
        // resume.
        binding.pause().resume();
        // The server records the binding asynchronously, so the test waits for exactly one house
        // under this live before reading its name.
        AnchorLoginTest.awaitMain(() -> api.houses(live.get("zhiboid")).size() == 1);
        assertEquals("阳光花园", api.houses(live.get("zhiboid")).get(0).get("housename"));
        final ListView bound = binding.get().findViewById(R.id.lv_proj);
        // The bound list refills only after the server answers, so its count is awaited.
        AnchorLoginTest.awaitMain(() -> bound.getAdapter().getCount() == 1);
        assertEquals(1, bound.getAdapter().getCount());
    }

    @Test
    public void aBoundProjectIsNotBoundAgainWhenTheScreenComesBack() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "绑定楼盘的直播绑定楼盘的直播", now + 3_600_000, now + 7_200_000);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BindProjActivity.class).putExtra("zhiboid", live.get("zhiboid"));
        ActivityController<BindProjActivity> binding = Robolectric.buildActivity(BindProjActivity.class, bind).setup();
        AnchorLoginTest.awaitMain(() -> !AnchorLoginTest.words(binding.get().getWindow().getDecorView()).contains("正在加载...")); // the bound list's cover
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(binding.get().findViewById(R.id.btn_add)));
        BindProjActivity.cityName = "北京"; // what the city screen sets before it opens the search
        SelectXQActivity select = Robolectric.buildActivity(SelectXQActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectXQActivity.class).putExtra("from", "kfy")).setup().get();
        ((EditText) select.findViewById(R.id.et_district)).setText("阳光");
        final ListView results = select.findViewById(R.id.lv_search);
        AnchorLoginTest.awaitMain(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        shadowOf(results).performItemClick(0);
        // First return to the screen: the binding for houseCode is sent and the list then shows
        // one project.
        binding.pause().resume();
        final ListView bound = binding.get().findViewById(R.id.lv_proj);
        AnchorLoginTest.awaitMain(() -> bound.getAdapter().getCount() == 1);
        binding.pause().resume(); // the anchor leaves the app and comes back
        AnchorLoginTest.awaitMain(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // a binding sent shows its progress until answered
        // The second resume must not send the same houseCode again: the server still holds one
        // house and the list one row.
        assertEquals(1, api.houses(live.get("zhiboid")).size());
        assertEquals(1, bound.getAdapter().getCount());
    }

    @Test
    public void projectsBoundToTheLiveAreListed() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> live = api.addLive(userid, "绑定楼盘的直播绑定楼盘的直播", now + 3_600_000, now + 7_200_000);
        // Binds project 1010001 on the server side only, so whatever the list shows comes from the
        // server's answer.
        api.bindHouse(live.get("zhiboid"), "1010001", "北京");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectProjActivity.class).putExtra("zhiboid", live.get("zhiboid"));
        SelectProjActivity select = Robolectric.buildActivity(SelectProjActivity.class, in).setup().get();
        final ListView bound = select.findViewById(R.id.lv_proj);
        AnchorLoginTest.awaitMain(() -> bound.getAdapter().getCount() == 1);
        assertEquals("阳光花园 ", AnchorLoginTest.words(bound));
    }

    @Test
    public void citySearchedOnTheCityScreenLeadsToItsProjectSearch() throws Exception {
        // zhibocity gives the city screen its starting city.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("zhibocity", "北京");
        CityActivity city = Robolectric.buildActivity(CityActivity.class, in).setup().get();
        // Tapping rl_search opens the city search field et_searchCity.
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(city.findViewById(R.id.rl_search)));
        ((EditText) city.findViewById(R.id.et_searchCity)).setText("上");
        final ListView found = city.findViewById(R.id.lv_searchcity);
        AnchorLoginTest.awaitMain(() -> found.getChildCount() > 0);
        // Typing 上 leaves 上海 as the only city in the list.
        assertEquals("上海 ", AnchorLoginTest.words(found));
        org.junit.Assert.assertTrue(AnchorLoginTest.tapCentre(found.getChildAt(0)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The city screen leaves its choice in the static BindProjActivity.cityName, where the
        // binding tests set it by hand.
        assertEquals("上海", BindProjActivity.cityName);
        Intent next = shadowOf(city).getNextStartedActivity();
        assertEquals(SelectXQActivity.class.getName(), next.getComponent().getClassName());
        // from=kfy is the same search mode the binding tests open by hand.
        assertEquals("kfy", next.getStringExtra("from"));
    }
}
