package com.solvivo.app.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Start-up time, frame drops and ANRs go through ApmManager into the records ApmRecordUtils
 * stores, the way ZalneLiaApp.initApm handles them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApmManagerTest {

    /** Stores each event as a record, like ZalneLiaApp's listener; ignores events of other tests. */
    static class Recorder implements ApmListener {
        static volatile Recorder current;
        final Application app = RuntimeEnvironment.getApplication();
        final CountDownLatch stored = new CountDownLatch(1);

        Recorder() {
            current = this;
        }

        void store(ApmRecord record) {
            if (current != this) return;
            ArrayList<ApmRecord> records = ApmRecordUtils.loadRecords(app);
            if (records == null) records = new ArrayList<>();
            records.add(record);
            ApmRecordUtils.saveRecords(app, records);
            stored.countDown();
        }

        @Override
        public void onLaunch(long launchDuration, String infoName, long startTime, long completeTime) {
            store(ApmRecordUtils.createLaunchRecord(launchDuration, startTime, completeTime));
        }

        @Override
        public void onPageStart(Activity activity, long startTime, boolean coldLaunch) {
        }

        @Override
        public void onLag(Activity activity, long intervalMs, long droppedFrames, boolean inFrameDraw, long averageFps) {
            if (droppedFrames >= 15) {
                store(ApmRecordUtils.createLagRecord(activity.getClass().getName(), droppedFrames, inFrameDraw, averageFps));
            }
        }

        @Override
        public void onAnr(Activity activity) {
            store(ApmRecordUtils.createAnrRecord(activity.getClass().getName()));
        }

        @Override
        public void onEnterBackground() {
        }
    }

    private static ApmRecord onlyRecord(Application app) {
        ArrayList<ApmRecord> records = ApmRecordUtils.loadRecords(app);
        assertEquals(1, records.size());
        return records.get(0);
    }

    private static void startLagMonitor(Recorder recorder) {
        // Frames come at the shadow clock's pace, 60 a second, instead of back to back.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ApmManager.getInstance().init(recorder.app, new ApmConfig(false, true), recorder);
    }

    @Test
    public void launchTimeCountsFromTheProviderStamp() throws Exception {
        LauncherHelpProvider.a = 0;
        Robolectric.setupContentProvider(LauncherHelpProvider.class, "com.zalnelia.app.apm.startup");
        long start = LauncherHelpProvider.b;
        assertNotEquals(0, LauncherHelpProvider.a);

        Recorder recorder = new Recorder();
        assertNull(ApmRecordUtils.loadRecords(recorder.app));
        ApmManager.getInstance().init(recorder.app, new ApmConfig(true, false), recorder);
        SystemClock.sleep(120);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        ApmRecord record = onlyRecord(recorder.app);
        assertEquals("LaunchTime", record.type);
        assertEquals(ApmRecordUtils.formatTime(start), record.startTime);
        assertTrue(record.launchDuration, Long.parseLong(record.launchDuration) >= 120);
    }

    @Test
    public void longFrameIsStoredAsLagRecord() throws Exception {
        Recorder recorder = new Recorder();
        startLagMonitor(recorder);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            new Handler(Looper.getMainLooper()).post(() -> SystemClock.sleep(400));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(recorder.stored.await(5, TimeUnit.SECONDS));
        } finally {
            controller.pause().stop().destroy();
        }

        ApmRecord record = onlyRecord(recorder.app);
        assertEquals("APMLag", record.type);
        assertEquals(Activity.class.getName(), record.page);
        assertTrue(record.dropFrame, Long.parseLong(record.dropFrame) >= 20);
    }

    @Test
    public void blockedMainThreadIsStoredAsAnrRecord() throws Exception {
        Recorder recorder = new Recorder();
        startLagMonitor(recorder);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        try {
            // The main looper runs nothing from here on while the clock moves.
            for (int i = 0; i < 12 && recorder.stored.getCount() > 0; i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                recorder.stored.await(300, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, recorder.stored.getCount());
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }

        ApmRecord record = onlyRecord(recorder.app);
        assertEquals("ANR", record.type);
        assertEquals(Activity.class.getName(), record.page);
    }
}
