package com.pelmetro.im.rtc_lib.manager;

import com.pelmetro.im.rtc_lib.entity.SimpleResult;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.im.core.utils.IMUtilsLog;

/**
 * Reports over HTTP that this user left the multi-party call (reportAudioRoomState with action
 * hangupAfterAnswer, hangupTimeOut or hangupBusy); the server pushes multiachangup to the others.
 */
public class RTCMultiHangupTask extends Thread {

    private final String roomid;
    private final String action;

    public RTCMultiHangupTask(String roomid, String action) {
        this.roomid = roomid;
        this.action = action;
    }

    @Override
    public void run() {
        SimpleResult result = RTCHttpApi.reportMultiHangup(roomid, action);
        if (result == null || result.ret_code != 1) {
            IMUtilsLog.e("rtc", "report hangup failed: " + roomid + " " + action);
        }
    }
}
