package com.zalnelia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing the city by typing its name: a supported city is taken and handed back, another one is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class SwitchCityActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        ApiUrls.apiBaseUrl = server.url() + "/";
        com.zalnelia.app.base.net.HttpUtils.getInstance();
        AppConfig2.currentCity = "北京";
        MainActivity.publishFlag = false;
        ZalneLiaApp.cityChanged = false;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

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
        assertTrue(shown.containsAll(Arrays.asList("成都", "西安")));
    }

    @Test
    public void anUnknownCityIsNotTaken() {
        SwitchCityActivity activity = search("火星");
        assertEquals("北京", AppConfig2.currentCity);
        assertFalse(MainActivity.publishFlag);
        assertFalse(activity.isFinishing());
    }
}
