package com.pelmetro.usertrack;

import com.pelmetro.usertrack.model.HeadModel;

import java.util.HashMap;

/**
 * What the app hands to FUTAnalytics.init: request headers, device head, upload address and
 * hooks called for each recorded page and event.
 */
public interface TrackCallback {
    /** Sent as request headers of each upload. */
    HashMap<String, String> getParams();

    String getExtraInfo();

    HeadModel getHeadModel();

    String getUploadUrl();

    String getCityName();

    String getVersion();

    String getChannel();

    void onPageEvent(String pageName);

    void onEvent(String desc, String className, String typeNum);
}
