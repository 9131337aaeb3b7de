/*
 * A singleton that measures main-thread jank and hangs while the app is in the foreground.
 * Lifecycle callbacks start a self-reposting Choreographer frame callback on resume and remove it
 * once ActivityStack reports the background. Each frame computes missed frames from the gap to the
 * previous vsync, keeps a once-per-second fps figure and notifies listeners. Separately, a
 * watchdog on TrackingThread wakes every second and posts a tick to the main looper. If that tick
 * stays unrun for ANR_TIMEOUT_MS, it reports one ANR. Nothing runs until start is called.
 */
package com.solvivo.app.apm.c;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import com.solvivo.app.apm.a.ActivityStack;
import com.solvivo.app.apm.a.TrackingThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the main thread while the app is in the foreground: frames missed between two
 * Choreographer frames, and a main thread that runs nothing for ANR_TIMEOUT_MS (checked from the
 * tracking thread).
 */
public class LagMonitor implements Choreographer.FrameCallback {
    public static final long ANR_TIMEOUT_MS = 5000L;
    /**
     * About 16,666,666 ns, one frame at an assumed 60 Hz. Intervals are divided by this to count
     * frames.
     */
    private static final long FRAME_NANOS = 1000000000L / 60;
    private static final long CHECK_INTERVAL_MS = 1000L;

    private static volatile LagMonitor instance;

    private final List<LagListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once under the lock in start, so a repeated start does not begin a second check
     * loop.
     */
    private Handler watchdog;

    // main thread only
    private boolean running;
    private long lastFrameNanos;
    private long frameStartMs;
    private long lastDrawMs;
    /**
     * Start time and frame count of the current fps window. Both reset after each window of at
     * least one second.
     */
    private long windowStartNanos;
    private int windowFrames;
    /**
     * Stays 60 until the first full second has been measured.
     */
    private long averageFps = 60;

    /**
     * 0 means no tick is pending. It is set on the watchdog thread and cleared on the main thread,
     * hence volatile.
     */
    private volatile long tickPostedAt;
    /**
     * Keeps one hang from being reported on every check. It is cleared when the main thread
     * finally runs the tick.
     */
    private volatile boolean anrReported;

    private LagMonitor() {
    }

    public static LagMonitor getInstance() {
        if (instance == null) {
            synchronized (LagMonitor.class) {
                if (instance == null)
                    instance = new LagMonitor();
            }
        }
        return instance;
    }

    public void addListener(LagListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start(Application app) {
        app.registerActivityLifecycleCallbacks(lifecycle);
        synchronized (this) {
            if (watchdog == null) {
                // The check loop runs on the tracking thread's looper, so it keeps running while
                // the main thread is blocked.
                watchdog = new Handler(TrackingThread.getInstance().getThread().getLooper());
                watchdog.post(check);
            }
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) return;
        if (lastFrameNanos != 0) {
            long interval = frameTimeNanos - lastFrameNanos;
            // For example, a 50 ms gap is 50,000,000 / 16,666,666 ≈ 3.0, which rounds to 3; minus
            // the one expected frame, that gives 2 dropped. A normal 16.7 ms gap gives 0.
            long dropped = Math.round((double) interval / FRAME_NANOS) - 1;
            windowFrames++;
            if (frameTimeNanos - windowStartNanos >= 1000000000L) {
                // fps is frames × 1e9 divided by the elapsed nanoseconds, capped at 60. For
                // example, 45 frames over 1.2 s gives 37 by integer division.
                averageFps = Math.min(60, windowFrames * 1000000000L / (frameTimeNanos - windowStartNanos));
                windowStartNanos = frameTimeNanos;
                windowFrames = 0;
            }
            Activity top = ActivityStack.getInstance().getTop();
            if (dropped > 0 && top != null) {
                // The draw counts as slow when the previous frame's work took at least one frame
                // time. Since ms × 1e6 must reach 16,666,666, that means lastDrawMs ≥ 17.
                boolean inFrameDraw = lastDrawMs * 1000000L >= FRAME_NANOS;
                for (LagListener listener : listeners) {
                    listener.onLag(top, interval / 1000000L, dropped, inFrameDraw, averageFps);
                }
            }
        } else {
            // The first frame after a resume only opens the fps window, because there is no
            // previous frame to measure a gap from.
            windowStartNanos = frameTimeNanos;
        }
        lastFrameNanos = frameTimeNanos;
        // The front of the queue is reached once this frame (its layout and drawing) is done.
        frameStartMs = SystemClock.uptimeMillis();
        mainHandler.postAtFrontOfQueue(afterFrame);
        // Choreographer callbacks fire once, so the callback re-registers on every frame to keep
        // the loop going.
        Choreographer.getInstance().postFrameCallback(this);
    }

    private final Runnable afterFrame = new Runnable() {
        @Override
        public void run() {
            // Measured from frameStartMs set in doFrame; the next doFrame reads it.
            lastDrawMs = SystemClock.uptimeMillis() - frameStartMs;
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickPostedAt = 0;
            anrReported = false;
        }
    };

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // With no tick pending, the time is stamped and the main thread is asked to run tick.
            // A responsive main thread clears the stamp before the next check a second later.
            if (tickPostedAt == 0) {
                tickPostedAt = now;
                mainHandler.post(tick);
            } else if (!anrReported && now - tickPostedAt >= ANR_TIMEOUT_MS
                    && !ActivityStack.getInstance().isInBackground()) {
                anrReported = true;
                Activity top = ActivityStack.getInstance().getTop();
                for (LagListener listener : listeners) {
                    listener.onAnr(top);
                }
            }
            // Reposts every CHECK_INTERVAL_MS, so a hang is reported up to about one second after
            // it passes ANR_TIMEOUT_MS.
            watchdog.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (!running) {
                running = true;
                // Zeroing lastFrameNanos makes the first frame after a return to the foreground
                // only start a new window. Time spent in the background is therefore not counted
                // as dropped frames.
                lastFrameNanos = 0;
                windowFrames = 0;
                Choreographer.getInstance().postFrameCallback(LagMonitor.this);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stopping one activity while another is still visible keeps the frame loop running.
            if (ActivityStack.getInstance().isInBackground()) {
                running = false;
                Choreographer.getInstance().removeFrameCallback(LagMonitor.this);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
