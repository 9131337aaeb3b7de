/*
 * Collects app performance events and fans them out to every registered ApmListener. init hooks an
 * Activity lifecycle forwarder into the Application, adds the listener, and starts StartupMonitor
 * and LagMonitor only when the matching ApmConfig flag is set. The forwarder keeps the shared
 * ActivityStack in step with activity creation, start, stop and destruction, relays each event to
 * callbacks added through registerCallback, and reports entering the background when the last
 * started activity stops. Startup and ANR events are relayed on the thread that reports them,
 * while lag events are re-posted to the tracking thread's looper before reaching listeners.
 */
package com.solvivo.app.apm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.solvivo.app.apm.a.ActivityStack;
import com.solvivo.app.apm.a.TrackingThread;
import com.solvivo.app.apm.c.LagListener;
import com.solvivo.app.apm.c.LagMonitor;
import com.solvivo.app.apm.startup.StartupMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApmManager {
    /**
     * Every relayed event goes to each entry here; each init call appends its listener without
     * checking for duplicates.
     */
    private List<ApmListener> listeners = new ArrayList<>();
    /**
     * A HashSet, so registering the same callback object twice still forwards each lifecycle event
     * to it only once.
     */
    private HashSet<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new HashSet<>();

    public void registerCallback(Application.ActivityLifecycleCallbacks callback) {
        lifecycleCallbacks.add(callback);
    }

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Started minus stopped activities; it reaching zero marks the app as no longer having a
        // started activity.
        private int startedActivities = 0;

        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            // Pushed before forwarding, so forwarded callbacks already find the new activity at
            // the top of ActivityStack.
            ActivityStack.getInstance().push(activity);
            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(final Activity activity) {
            startedActivities++;
            ActivityStack.getInstance().incrementStarted();
            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ActivityStack.getInstance().decrementStarted();
            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivityStopped(activity);
            }
            // Decremented only after forwarding, then checked; with two started activities the
            // first stop leaves 1 and reports nothing, and the second leaves 0 and reports
            // entering the background.
            startedActivities--;
            if (startedActivities == 0 && backgroundListener != null) {
                backgroundListener.onEnterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            for (Application.ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                callback.onActivityDestroyed(activity);
            }
            // Removed after forwarding, so forwarded callbacks can still find the destroyed
            // activity in ActivityStack.
            ActivityStack.getInstance().remove(activity);
        }
    };

    private static volatile ApmManager instance;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static ApmManager getInstance() {
        if (instance == null) {
            synchronized (ApmManager.class) {
                if (instance == null)
                    instance = new ApmManager();
            }
        }
        return instance;
    }

    private Handler handler;

    private ApmManager() {
        // Lag events are posted through this handler, so they reach listeners on the tracking
        // thread rather than the reporting thread.
        handler = new Handler(TrackingThread.getInstance().getThread().getLooper());
    }

    private StartupMonitor.StartupListener startupListener = new StartupMonitor.StartupListener() {
        @Override
        public void onLaunch(long launchDuration, String infoName, long startTime, long completeTime) {

            for (ApmListener listener : listeners) {

                listener.onLaunch(launchDuration, infoName, startTime, completeTime);
            }
        }

        @Override
        public void onPageStart(Activity activity, long startTime, boolean coldLaunch) {

            for (ApmListener listener : listeners) {

                listener.onPageStart(activity, startTime, coldLaunch);
            }
        }
    };

    private BackgroundListener backgroundListener = new BackgroundListener() {
        @Override
        public void onEnterBackground() {

            for (ApmListener listener : listeners) {

                listener.onEnterBackground();
            }
        }
    };

    private LagListener fpsListener = new LagListener() {

        @Override
        public void onLag(final Activity activity, final long intervalMs, final long droppedFrames, final boolean inFrameDraw, final long averageFps) {

            final long fps = intervalMs == 0 ? 0 : Math.min(60, 1000L / intervalMs);

            // The drop check and the relay both run on the tracking thread; with droppedFrames of
            // 1 or less nothing is sent, with 3 every listener gets onLag with the original
            // arguments.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (droppedFrames > 1) {
                        for (final ApmListener listener : listeners) {

                            listener.onLag(activity, intervalMs, droppedFrames, inFrameDraw, averageFps);
                        }
                    }
                }
            });
        }

        @Override
        public void onAnr(Activity activity) {
            // Unlike onLag, an ANR is relayed straight away on the calling thread without going
            // through the handler.
            for (ApmListener listener : listeners) {
                listener.onAnr(activity);
            }
        }
    };


    /**
     * Lifecycle tracking and event relays start only after this runs; a monitor whose flag is
     * false is neither given a listener nor started.
     */
    public void init(Application App, ApmConfig config, ApmListener listener) {

        App.registerActivityLifecycleCallbacks(activityCallbacks);
        listeners.add(listener);
        if (config.startupEnabled) {
            StartupMonitor.getInstance().addListener(startupListener);
            StartupMonitor.getInstance().start(App);
        }
        if (config.lagEnabled) {
            LagMonitor.getInstance().addListener(fpsListener);
            LagMonitor.getInstance().start(App);
        }
    }

    public interface BackgroundListener {
        void onEnterBackground();
    }
}
