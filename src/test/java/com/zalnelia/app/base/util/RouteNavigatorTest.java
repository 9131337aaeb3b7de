/*
 * Checks RouteNavigator's entry points against TargetActivity, which is tagged with a route path.
 * setUp registers that activity with the shadow package manager and fills a shared parameter map.
 * The tests then read back the intent that was started, including its component, extras, request
 * code and flags. A path with no matching route must start nothing.
 */
package com.zalnelia.app.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.chenenyu.router.annotation.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RouteNavigatorTest {
    /**
     * The route path here is the string each test passes to the navigator.
     */
    @Route("/test/target")
    public static class TargetActivity extends Activity {
    }

    private Application app;
    private final Map<String, Object> params = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.name = TargetActivity.class.getName();
        info.packageName = app.getPackageName();
        // Registering the activity lets an intent naming it resolve inside the Robolectric package
        // manager.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        params.put("wapurl", "http://127.0.0.1/page");
        // A string and a boolean are both included, so the tests check that each type arrives as
        // the matching extra.
        params.put("haveShare", true);
    }

    @Test
    public void navigateOpensTheRoutedActivityWithTheParams() {
        RouteNavigator.navigate(app, "/test/target", params);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", started.getStringExtra("wapurl"));
        assertTrue(started.getBooleanExtra("haveShare", false));
    }

    @Test
    public void navigateWithFlagsStartsForResultWithTheFlags() {
        // Starting for a result needs a real Activity, unlike the first test, which navigates from
        // the application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RouteNavigator.navigateWithFlags(activity, "/test/target", params, 7, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // The flags are masked because the intent may carry other flags besides CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("http://127.0.0.1/page", started.intent.getStringExtra("wapurl"));
    }

    @Test
    public void unknownRouteOpensNothing() {
        // No activity is registered for "/test/missing", so nothing should reach the application's
        // started-activity queue.
        RouteNavigator.navigateWithParams(app, "/test/missing", "douid", "1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
