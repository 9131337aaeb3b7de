package com.solvivo.app.zalnelia.utils;

import com.pelmetro.usertrack.FUTAnalytics;

/**
 * Page-view statistics of the recorder's screens.
 */
public class TongjiUtils {
    public void tongjiPVUV(String pageName) {
        FUTAnalytics.trackPage(pageName, null);
    }
}
