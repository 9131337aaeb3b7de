/*
 * Handles a one-to-one invite that uses the value 3 for the entity, the current-call check and the
 * UI start. It first tries to register an incoming call around the sender. A repeat invite for the
 * current call is ignored, and an invite arriving during any other call gets a hang-up message
 * with status "busy". For a newly registered call the room is checked over HTTP and the sender's
 * profile is filled in. Token and user id are stored and the service and UI started only if the
 * call is still this room's; a failed room check leaves the call.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.CheckAudioRoomInfo;
import com.pelmetro.im.rtc_lib.entity.CheckAudioRoomResult;
import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMembersResult;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.google.gson.Gson;

public class VRTCAnalyzeSingleInvite implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "vcinvite".equals(chat.chatinstruction) || "vcinvite".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RTCMultiMember member = new RTCMultiMember(chat.form, "", "");
        member.businessId = chat.businessid;
        member.businessType = chat.businesstype;
        // Unlike the audio invite, the constructor here also receives 3, the same value this class
        // passes to isCurrentRTC and startServiceAndUI.
        RtcEntity rtcEntity = new RtcEntity(member, message.roomid, RtcEntity.STATE_CALLIN, member.username, 3);
        RtcEntity curentRtcEntity = RTCStateManager.getInstance().setInRTCIfFree(rtcEntity);
        // A repeat invite for the current call is ignored and leaves the active call as it is.
        if (curentRtcEntity != null && curentRtcEntity.isCurrentRTC(message, 3)) {
            return;
        }
        // Reaching this point with a non-null result means a different call is active, so only a
        // busy reply is sent and no state changes.
        if (curentRtcEntity != null) {
            RTCMessage sendMessage = new RTCMessage();
            sendMessage.roomid = message.roomid;
            sendMessage.invitor = message.invitor;
            sendMessage.status = "busy";
            // The reply echoes the incoming room id and invitor and goes to the sender member
            // built above.
            RTC.getInstance().getRtcInterface().sendVRTCHangUpMessage(member, sendMessage);
        } else {
            // The call is registered before the HTTP checks, so a second invite meanwhile gets
            // "busy"; a failed room check leaves the call again.
            CheckAudioRoomResult checkAudioRoomResult;
            // The business id is sent as the third argument only when both business id and
            // business type are non-empty; otherwise the local IM username is sent.
            if (!IMStringUtils.isNullOrEmpty(member.businessId) && !IMStringUtils.isNullOrEmpty(member.businessType)) {
                checkAudioRoomResult = RTCHttpApi.checkAudioRoomid(member.username, message.roomid, member.businessId);
            } else {
                checkAudioRoomResult = RTCHttpApi.checkAudioRoomid(member.username, message.roomid,
                        RTC.getInstance().getUser().getImUsername());
            }
            // All five conditions must hold: return code 1, data present, a positive user id, a
            // true check result and a non-empty token.
            if (checkAudioRoomResult != null && checkAudioRoomResult.ret_code == 1
                    && checkAudioRoomResult.data != null && checkAudioRoomResult.data.userid > 0
                    && checkAudioRoomResult.data.checkResult
                    && !IMStringUtils.isNullOrEmpty(checkAudioRoomResult.data.token)) {
                // The profile lookup runs only after a successful room check, and a failed lookup
                // does not stop the call.
                RTCMembersResult membersResult = RTCHttpApi.getUserInfoByUsername(chat.form);
                if (membersResult != null && membersResult.ret_code == 1 && membersResult.data != null) {
                    for (RTCMultiMember tmpMember : membersResult.data) {
                        if (tmpMember.username.equals(member.username)) {
                            member.nickname = tmpMember.nickname;
                            member.avatar = tmpMember.avatar;
                            member.uid = tmpMember.uid;
                            break;
                        }
                    }
                }
                CheckAudioRoomInfo checkAudioRoomInfo = checkAudioRoomResult.data;
                RtcEntity currentReference = RTCStateManager.getInstance().getCurRTC();
                // The call is read again after the HTTP calls. If it was cleared, now holds
                // another room or has a null member list, the method returns without storing
                // anything and without leaving.
                if (currentReference == null || !message.roomid.equals(currentReference.roomid) || currentReference.members == null) {
                    return;
                }
                currentReference.userid = checkAudioRoomInfo.userid;
                currentReference.token = checkAudioRoomInfo.token;
                callback.startServiceAndUI(3);
            } else {
                IMUtilsLog.e("rtc", "checkroom interface error");
                // A failed room check leaves the call that was registered above.
                RTCStateManager.getInstance().setOutRTC();
            }
        }
    }
}
