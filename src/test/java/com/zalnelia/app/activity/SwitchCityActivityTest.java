/*
 * Robolectric tests for the city switch screen, run against a local StandInServer. setUp resets
 * AppConfig2.currentCity to "北京" and clears MainActivity.publishFlag and ZalneLiaApp.cityChanged,
 * so each test can tell whether a choice set them. search() builds a fresh screen, types a name
 * and fires the keyboard's search action. row() finds a laid-out list row by its tv_name text.
 * Tests check the chosen city, the two flags, the result code and finishing state, and the
 * screen's public lists searchResults, cityNames and pinyinNames.
 */
package com.zalnelia.app.activity;

import static com.zalnelia.app.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing the city by typing its name (a supported city is taken and handed back, another one is not), from the search box's list, and locating again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class SwitchCityActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; the base URL ends in "/" so relative paths can be appended.
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        // Called only after ApiUrls points at this test's server.
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        // These statics survive between tests, so each test starts from 北京 with both flags false.
        AppConfig2.currentCity = "北京";
        MainActivity.publishFlag = false;
        ZalneLiaApp.cityChanged = false;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Each call builds a new screen, so searches do not share state. The IME_ACTION_SEARCH call
     * acts like the keyboard's search key, and the idle runs what it posts before the caller
     * asserts.
     */
    private SwitchCityActivity search(String city) {
        SwitchCityActivity activity = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.act_searchCity);
        edit.setText(city);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aSupportedCityBecomesTheCurrentCity() {
        // A supported city sets the current city and both flags, returns RESULT_OK and closes the
        // screen.
        SwitchCityActivity activity = search("上海");
        assertEquals("上海", AppConfig2.currentCity);
        assertTrue(MainActivity.publishFlag);
        assertTrue(ZalneLiaApp.cityChanged);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstVisitListsTheCities() {
        SwitchCityActivity activity = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        ListAdapter rows = ((ListView) activity.findViewById(R.id.lv_city)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) shown.add(rows.getItem(i));
        // containsAll checks membership only, not order or headers.
        assertTrue(shown.containsAll(Arrays.asList("成都", "西安")));
    }

    @Test
    public void aCityWithoutPinyinIsFoundByItsNameAndTheOthersKeepTheirLetters() {
        // commit() writes synchronously, so this three-city list, with 新城 lacking a pinyin, is in
        // the preferences before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("save_cityinfo_zalnelia", Context.MODE_PRIVATE).edit()
                .putString("city", "{\"allCitys\":[{\"name\":\"北京\",\"pinyin\":\"bj\"},{\"name\":\"新城\",\"pinyin\":\"\"},{\"name\":\"上海\",\"pinyin\":\"sh\"}]}").commit();
        SwitchCityActivity activity = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.act_searchCity)).setText("新城");
        // setText alone, without a search action, fills searchResults.
        assertEquals(Arrays.asList("新城"), activity.searchResults);
        // Letter headers "B" and "S" head their groups; 新城, without pinyin, sits between them with
        // no header of its own.
        assertEquals(Arrays.asList("B", "北京", "新城", "S", "上海"), activity.cityNames);
        // The pinyin list mirrors the name list index by index, with 新城 kept as its own name at
        // index 2.
        assertEquals(Arrays.asList("B", "bj", "新城", "S", "sh"), activity.pinyinNames);
    }

    @Test
    public void anUnknownCityIsNotTaken() {
        // An unsupported name changes nothing: the city stays 北京, publishFlag stays false and the
        // screen stays open.
        SwitchCityActivity activity = search("火星");
        assertEquals("北京", AppConfig2.currentCity);
        assertFalse(MainActivity.publishFlag);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theHistoryRowShowsItsCities() {
        MainSwitchCityActivity activity = Robolectric.buildActivity(MainSwitchCityActivity.class).setup().get();
        // Four rows with markers "*", "1", "$", "1"; row 3 holds two history cities joined by a
        // comma.
        View row = new com.zalnelia.app.adapter.CityListAdapter(activity, Arrays.asList("当前定位城市", "北京", "历史访问城市", "上海,广州"),
                Arrays.asList("*", "1", "$", "1"), 800).getView(3, null, null);
        // The first history cell shows the text before the comma; trim() drops any padding around
        // it.
        assertEquals("上海", ((TextView) row.findViewById(R.id.tv_history_01)).getText().toString().trim());
    }

    /**
     * Scans only the rows currently laid out as children and returns the first whose tv_name
     * equals text, or null. Children without a tv_name are skipped.
     */
    private static View row(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            TextView name = ((ViewGroup) list).getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && text.contentEquals(name.getText())) return ((ViewGroup) list).getChildAt(i);
        }
        return null;
    }

    @Test
    public void aTapOnTheSearchBoxListsTheCitiesTypedAndOneIsPicked() {
        SwitchCityActivity activity = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        tap(activity.findViewById(R.id.act_searchCity)); // the first tap opens the search's list
        ((EditText) activity.findViewById(R.id.act_searchCity)).setText("c");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // its rows are laid out
        tap(row(activity.findViewById(R.id.lv_city02), "成都"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("成都", AppConfig2.currentCity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnTheDimmedListBesideAnEmptySearchClosesIt() {
        SwitchCityActivity activity = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        tap(activity.findViewById(R.id.act_searchCity));
        // With the search box still empty, a tap on the dimmed result area should close it.
        tap(activity.findViewById(R.id.rl_search_result));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(activity.findViewById(R.id.rl_search_result).isShown());
        // The header shows again once the result area is hidden.
        assertTrue(activity.findViewById(R.id.rl_header).isShown());
    }

    @Test
    public void aTapOnTheFailedLocationRowLocatesAgain() throws Exception {
        // An empty location city makes the list show its 定位失败 row, which row() then finds.
        AppConfig2.locationCity = "";
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow LocationManager hands this GPS fix to any request for the last known
        // position; the test expects it to resolve to 上海.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SwitchCityActivity activity = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        tap(row(activity.findViewById(R.id.lv_city), "定位失败"));
        // Up to 400 rounds, each advancing the looper clock 100 ms and sleeping 50 ms for
        // background work, stopping as soon as a location city is set.
        for (int i = 0; i < 400 && AppConfig2.locationCity.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("上海", AppConfig2.locationCity);
    }
}
