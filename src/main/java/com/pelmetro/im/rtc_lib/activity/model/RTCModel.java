/*
 * Reads the current call from RTCStateManager on each request and presents its first member as the
 * other side; prepareData does nothing, so nothing is cached between calls.
 */
package com.pelmetro.im.rtc_lib.activity.model;

import android.content.Intent;

import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCStringUtils;

public class RTCModel implements IRTCModle {

    @Override
    public void prepareData(Intent intent) {


    }

    @Override
    public String getOtherSideName() {
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
        // With no current call, or an empty member list, the name comes back empty, but the avatar
        // method below returns null.
        if (rtc != null && rtc.members != null && rtc.members.size() > 0) {
           return RTCStringUtils.getMemberName(rtc.members.get(0));
        }
        return "";
    }

    @Override
    public String getOtherSideAvatar() {
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
        if (rtc != null && rtc.members != null && rtc.members.size() > 0) {
            return rtc.members.get(0).avatar;
        }
        return null;
    }
}
