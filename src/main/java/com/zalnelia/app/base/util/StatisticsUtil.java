package com.zalnelia.app.base.util;

import com.pelmetro.usertrack.FUTAnalytics;
import com.zalnelia.app.base.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad statistics: a click calls the ad's own ClickUrl, a display of ad places is tracked as an
 * analytics event.
 */
public class StatisticsUtil {

    public static void sendStatistic(String clickUrl) {
        if (StringUtils2.isEmpty(clickUrl)) {
            return;
        }
        HttpUtils.getInstance().requestIgnoringResult(clickUrl);
    }

    /** placeIds: the shown ad places, comma separated. */
    public static void reportEvent(String placeIds) {
        if (StringUtils2.isEmpty(placeIds)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("placeid", placeIds);
        FUTAnalytics.onEvent("ad_show", params);
    }
}
