/*
 * Handles a one-to-one hang-up message. If isCurrentRTC accepts it with argument 1, other-message
 * observers receive the chat's instruction and then the call is left. Messages for any other call,
 * or with no call active, are ignored.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.google.gson.Gson;

public class RTCAnalyzeSingleHangup implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "achangup".equals(chat.chatinstruction) || "achangup".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null && rtcEntity.isCurrentRTC(message, 1)) {
            OtherMessageObservable.getInstance().notifyObservers(chat.chatinstruction);
            // notifyObservers is called before setOutRTC, so the call is still current when that
            // call runs.
            RTCStateManager.getInstance().setOutRTC();
        }
    }
}
