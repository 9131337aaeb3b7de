/*
 * Runs LocationHelper against a local server whose address replaces ApiUrls.apiBaseUrl before each
 * test. One test puts a GPS fix in the shadow LocationManager and pumps the main looper until the
 * callback answers. The other supplies no fix and advances the looper clock by ten seconds. Both
 * tests observe results through the same callback object, which writes into the found and failed
 * arrays.
 */
package com.zalnelia.app.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.LocationInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The location job of the host base: a fix from the location service is turned into a city by
 * the server's signed "mapbar" call, and lands in AppConfig2 and the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LocationHelperTest {
    private StandInServer server;
    /**
     * One-element arrays let the anonymous callback hand results back to the test. JUnit builds a
     * new test instance for each method, so both start empty.
     */
    private final LocationInfo[] found = new LocationInfo[1];
    private final boolean[] failed = new boolean[1];
    private final LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {
        @Override
        public void onSuccess(LocationInfo info, boolean fresh) {
            found[0] = info;
        }

        @Override
        public void onFailure() {
            failed[0] = true;
        }
    };

    /**
     * Each test gets its own server and the location permission already granted, so the helper's
     * request is not refused for lack of permission.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // The trailing slash keeps the base URL ending in a separator.
        ApiUrls.apiBaseUrl = server.url() + "/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void fixBecomesTheNearestCity() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is marked enabled and given a last known fix stamped with the current time, so the
        // helper has a position to send without waiting for updates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication());
        helper.addCallback(callback);
        helper.requestLocation();
        // This allows at most 1200 rounds of 50 ms, about a minute. Sleeping lets the server reply
        // arrive off the main thread, and idle then runs whatever the helper posted to the main
        // looper. The loop stops as soon as either callback fires.
        for (int i = 0; i < 1200 && found[0] == null && !failed[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("上海", found[0].getCity());
        assertEquals("上海", AppConfig2.locationCity);
        assertEquals("上海", AppConfig2.positionCity); // what a published video carries
        // Coordinates are stored with six decimals, so 121.47 becomes "121.470000" and 31.23
        // becomes "31.230000".
        assertEquals("121.470000", AppConfig2.longitude);
        assertEquals("31.230000", AppConfig2.latitude);
    }

    @Test
    public void noFixWithinTenSecondsFails() {
        // Setting a non-default latitude first shows that the failure path is what resets it to
        // "0.0".
        AppConfig2.latitude = "39.9";
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication());
        helper.addCallback(callback);
        helper.requestLocation();
        // No provider is enabled here, so no fix comes. Advancing the paused main looper ten
        // seconds runs any delayed timeout the helper posted.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        assertTrue(failed[0]);
        assertEquals("0.0", AppConfig2.latitude);
        assertEquals("", AppConfig2.locationCity);
    }
}
