package com.pelmetro.im.rtc_lib;

import android.app.Application;

import com.pelmetro.im.rtc_lib.config.RTCConfig;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RTCUser;

import java.util.ArrayList;

/**
 * The library's entry point: every caller goes through getInstance(). Setup order for the host:
 * initRTC, setRtcInterface, setRtcConfig, loginRTC, then setPreparedLaunchView once call screens
 * may open.
 */
public abstract class RTC {

    private static volatile RTC instance;

    public static RTC getInstance() {
        if (instance == null) {
            synchronized (RTC.class) {
                if (instance == null) {
                    instance = new RTCManager();
                }
            }
        }
        return instance;
    }

    public abstract void initRTC(Application app);

    public abstract void loginRTC(RTCUser user);

    public abstract void logoutRTC();

    public abstract RTCUser getUser();

    public abstract void setRtcInterface(RTCInterface rtcInterface);

    public abstract RTCInterface getRtcInterface();

    public abstract void setRtcConfig(RTCConfig rtcConfig);

    public abstract RTCConfig getRtcConfig();

    public abstract boolean getInRtcState();

    /** One-to-one voice call to member. */
    public abstract void startRTC(RTCMultiMember member);

    /** One-to-one video call to member. */
    public abstract void startVRTC(RTCMultiMember member);

    /** Multi-party voice call with members (the caller included); groupid may be null. */
    public abstract void startMultiRTC(ArrayList<RTCMultiMember> members, String groupid);

    public abstract void inviteMoreMembers(ArrayList<RTCMultiMember> members, String roomid, String extra);

    /** Incoming call signalling: the chat message as JSON. */
    public abstract void receivedRTCMessage(String json);

    public abstract void setPreparedLaunchView();
}
