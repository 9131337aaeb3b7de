/*
 * Handles a one-to-one answer message checked with argument 3. When it belongs to the current
 * call, the call is marked talking, the talk start time is set to the current epoch milliseconds,
 * and other-message observers receive the chat's instruction.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.google.gson.Gson;

public class VRTCAnalyzeSingleAnswer implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "vcanswer".equals(chat.chatinstruction) || "vcanswer".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null && rtcEntity.isCurrentRTC(message, 3)) {
            rtcEntity.currentState = RtcEntity.STATE_TALKING;
            rtcEntity.talkStartTime = System.currentTimeMillis();
            // chatinstruction is passed even when only command matched, so observers get whatever
            // that field holds.
            OtherMessageObservable.getInstance().notifyObservers(chat.chatinstruction);
        }
    }
}
