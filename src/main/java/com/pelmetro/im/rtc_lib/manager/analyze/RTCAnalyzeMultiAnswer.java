/*
 * Handles a multi-party answer message. If the message belongs to the current call, the sender's
 * entry in the member list gets state 1 and member-state observers are told. Other-message
 * observers then receive the chat's instruction.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.google.gson.Gson;

public class RTCAnalyzeMultiAnswer implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "multiacanswer".equals(chat.chatinstruction) || "multiacanswer".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RtcEntity curentRtcEntity = RTCStateManager.getInstance().getCurRTC();
        // A message for another call, or one that arrives with no call active, is ignored
        // entirely, so no observer hears about it.
        if (curentRtcEntity == null || !curentRtcEntity.isCurrentRTC(message, 2)) {
            return;
        }
        for (int i = 0; i < curentRtcEntity.members.size(); i++) {
            RTCMultiMember member = curentRtcEntity.members.get(i);
            // Entries are matched by sender username, and only the first match is updated; a
            // sender missing from the list changes no member.
            if (chat.form.equals(member.username)) {
                curentRtcEntity.members.get(i).state = 1;
                RTCMultiMemberStateChangedObservable.getInstance().memberStateChanged(curentRtcEntity.members.get(i));
                break;
            }
        }
        // This runs whether or not the sender was found in the list.
        OtherMessageObservable.getInstance().notifyObservers(chat.chatinstruction);
    }
}
