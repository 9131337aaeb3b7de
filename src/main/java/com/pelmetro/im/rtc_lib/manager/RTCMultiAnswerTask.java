package com.pelmetro.im.rtc_lib.manager;

import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.entity.SimpleResult;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.im.core.utils.IMUtilsLog;

/**
 * Reports over HTTP that this user answered the multi-party call (reportAudioRoomState
 * action=answer); the server pushes multiacanswer to the other members.
 */
public class RTCMultiAnswerTask extends Thread {

    private final String roomid;

    public RTCMultiAnswerTask(RtcEntity rtc) {
        this.roomid = rtc.roomid;
    }

    @Override
    public void run() {
        SimpleResult result = RTCHttpApi.reportMultiAnswer(roomid);
        if (result == null || result.ret_code != 1) {
            IMUtilsLog.e("rtc", "report answer failed: " + roomid);
        }
    }
}
