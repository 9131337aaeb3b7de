package com.solvivo.app.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solvivo.app.apm.model.ApmRecord;
import com.solvivo.app.apm.startup.LauncherHelpProvider;
import com.zalnelia.app.TestZalneLiaApp;
import com.zalnelia.app.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Start-up time, frame drops and ANRs go through ApmManager into the records that ZalneLiaApp's own
 * listener stores. The app joins ApmManager once, in onCreate, with the switches that DouService
 * saved in "share_apm"; each test starts the app with one switch on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmManagerTest {

    /** A start after the server turned launch-time monitoring on. */
    public static class LaunchMonitoredApp extends TestZalneLiaApp {
        @Override
        public void onCreate() {
            new PreferenceHelper(this).putString("share_apm", "apm_launchtime_sholudMonitor", "1");
            super.onCreate();
        }
    }

    /** A start after the server turned frame-drop (and ANR) monitoring on. */
    public static class LagMonitoredApp extends TestZalneLiaApp {
        @Override
        public void onCreate() {
            new PreferenceHelper(this).putString("share_apm", "performance_apmlag_sholudMonitor", "1");
            super.onCreate();
        }
    }

    private static ApmRecord onlyRecord(ArrayList<ApmRecord> records) {
        assertNotNull(records);
        assertEquals(1, records.size());
        return records.get(0);
    }

    private static ActivityController<Activity> startActivityAtSixtyFps() {
        // Frames come at the shadow clock's pace, 60 a second, instead of back to back.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    @Config(application = LaunchMonitoredApp.class)
    public void launchTimeCountsFromTheStartStamp() {
        Application app = RuntimeEnvironment.getApplication();
        long start = LauncherHelpProvider.processStartTime;
        assertNull(ApmRecordUtils.loadRecords(app));

        SystemClock.sleep(120);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        ApmRecord record = onlyRecord(ApmRecordUtils.loadRecords(app));
        assertEquals("LaunchTime", record.type);
        // The stamp is taken in attachBaseContext, a cold start, which the app marks with a "0".
        assertEquals(ApmRecordUtils.formatTime(start) + "0", record.startTime);
        assertTrue(record.launchDuration, Long.parseLong(record.launchDuration) >= 120);
    }

    @Test
    @Config(application = LagMonitoredApp.class)
    public void longFrameIsStoredAsLagRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = startActivityAtSixtyFps();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            new Handler(Looper.getMainLooper()).post(() -> SystemClock.sleep(400));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Lag events reach the listener on the tracking thread.
            for (int i = 0; i < 600 && ApmRecordUtils.loadRecords(app) == null; i++) {
                Thread.sleep(100);
            }
            ApmRecord record = onlyRecord(ApmRecordUtils.loadRecords(app));
            assertEquals("APMLag", record.type);
            assertEquals(Activity.class.getName(), record.page);
            assertTrue(record.dropFrame, Long.parseLong(record.dropFrame) >= 20);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    @Config(application = LagMonitoredApp.class)
    public void blockedMainThreadIsStoredAsAnrRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = startActivityAtSixtyFps();
        try {
            // The main looper runs nothing from here on while the clock moves.
            for (int i = 0; i < 12 && ApmRecordUtils.loadRecords(app) == null; i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                Thread.sleep(300);
            }
            ApmRecord record = onlyRecord(ApmRecordUtils.loadRecords(app));
            assertEquals("ANR", record.type);
            assertEquals(Activity.class.getName(), record.page);
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
    }
}
