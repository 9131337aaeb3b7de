package com.live.viewer.widget;

import com.pelmetro.usertrack.FUTAnalytics;

import java.util.HashMap;

/**
 * Reports each user pause of a video player to the analytics service, naming the player.
 */
public class PauseEventTracker {
    private static final PauseEventTracker instance = new PauseEventTracker();

    public static PauseEventTracker getInstance() {
        return instance;
    }

    public void onPaused(String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        FUTAnalytics.trackEvent("videopause", map);
    }
}
