/*
 * Handles a one-to-one hang-up message checked with argument 3. If it belongs to the current call,
 * other-message observers receive the chat's instruction and then the call is left; any other
 * message is ignored.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.google.gson.Gson;

public class VRTCAnalyzeSingleHangup implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "vchangup".equals(chat.chatinstruction) || "vchangup".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (rtcEntity != null && rtcEntity.isCurrentRTC(message, 3)) {
            OtherMessageObservable.getInstance().notifyObservers(chat.chatinstruction);
            // notifyObservers is called before setOutRTC, so the call is still current while it
            // runs.
            RTCStateManager.getInstance().setOutRTC();
        }
    }
}
