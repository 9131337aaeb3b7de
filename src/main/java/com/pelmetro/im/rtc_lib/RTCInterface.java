/*
 * Declares the hooks a host app supplies to the RTC library: inviting members into a room, sending
 * invite, hang-up and answer messages for two kinds of call, and giving the host URL and servlet
 * name.
 */
package com.pelmetro.im.rtc_lib;

import android.content.Context;

import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;

import java.util.ArrayList;

public interface RTCInterface {


    /**
     * Takes the previous room id and an extra string along with the members to invite.
     */
    void inviteMembers(Context context, ArrayList<RTCMultiMember> members, String oldRoomid, String extra);

    void sendRTCInviteMessage(RTCMultiMember member, RTCMessage message);
    void sendRTCHangUpMessage(RTCMultiMember member, RTCMessage message);
    void sendRTCAnswerMessage(RTCMultiMember member, RTCMessage message);

    void sendVRTCInviteMessage(RTCMultiMember member, RTCMessage message);
    void sendVRTCHangUpMessage(RTCMultiMember member, RTCMessage message);
    void sendVRTCAnswerMessage(RTCMultiMember member, RTCMessage message);

    String getHostUrl();
    String getSevletName();


}
