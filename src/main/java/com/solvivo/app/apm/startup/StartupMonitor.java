package com.solvivo.app.apm.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures the launch: from the process start stamped in LauncherHelpProvider to the first frame of
 * the first activity. Reported once per process; every created activity is reported as a page start.
 */
public class StartupMonitor {

    private static volatile StartupMonitor instance;

    private final List<StartupListener> listeners = new CopyOnWriteArrayList<>();
    private boolean firstPage = true;
    private boolean launchReported;

    private StartupMonitor() {
    }

    public static StartupMonitor getInstance() {
        if (instance == null) {
            synchronized (StartupMonitor.class) {
                if (instance == null)
                    instance = new StartupMonitor();
            }
        }
        return instance;
    }

    public void addListener(StartupListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                boolean coldLaunch = firstPage;
                firstPage = false;
                for (StartupListener listener : listeners) {
                    listener.onPageStart(activity, System.currentTimeMillis(), coldLaunch);
                }
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                if (launchReported) return;
                launchReported = true;
                // Runs once the window has been laid out and drawn for the first time.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        long duration = SystemClock.uptimeMillis() - LauncherHelpProvider.processStartUptime;
                        long completeTime = System.currentTimeMillis();
                        for (StartupListener listener : listeners) {
                            listener.onLaunch(duration, activity.getClass().getName(), LauncherHelpProvider.processStartTime, completeTime);
                        }
                    }
                });
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public interface StartupListener {
        /**
         * @param launchDuration ms from the process start to the first frame
         * @param infoName       class name of the first activity
         * @param startTime      wall-clock time of the process start
         * @param completeTime   wall-clock time of the first frame
         */
        void onLaunch(long launchDuration, String infoName, long startTime, long completeTime);

        void onPageStart(Activity activity, long startTime, boolean coldLaunch);
    }
}
