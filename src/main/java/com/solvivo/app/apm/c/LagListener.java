package com.solvivo.app.apm.c;

import android.app.Activity;

/**
 * Events of LagMonitor.
 */
public interface LagListener {
    /**
     * @param intervalMs    time between the two frames around the drop
     * @param droppedFrames frames missed in that interval
     * @param inFrameDraw   true when the frame itself started late (the drawing was slow)
     * @param averageFps    frames counted in the last whole second
     */
    void onLag(Activity activity, long intervalMs, long droppedFrames, boolean inFrameDraw, long averageFps);

    /**
     * The main thread did not answer for LagMonitor.ANR_TIMEOUT_MS while an activity was shown.
     */
    void onAnr(Activity activity);
}
