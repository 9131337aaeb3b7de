/*
 * Process-wide single background HandlerThread named "track_performance" whose looper ApmManager
 * uses for lag reporting.
 */
package com.solvivo.app.apm.a;

import android.os.Handler;
import android.os.HandlerThread;

public class TrackingThread {

    private static volatile TrackingThread instance;

    private HandlerThread thread = new HandlerThread("track_performance");

    public HandlerThread getThread() {
        return thread;
    }

    private Handler handler;
    private TrackingThread() {
        // Started before getLooper is called, since a HandlerThread returns no looper until it is
        // running.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static TrackingThread getInstance() {
        if (instance == null) {
            synchronized (TrackingThread.class) {
                if (instance == null)
                    instance = new TrackingThread();
            }
        }
        return instance;
    }
}
