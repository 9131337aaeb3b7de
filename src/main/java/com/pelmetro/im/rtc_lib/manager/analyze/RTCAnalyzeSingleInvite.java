/*
 * Handles a one-to-one invite from the chat's sender by first trying to register an incoming call
 * built around that sender. If a call is already active, an invite for a different call is
 * answered with a hang-up message whose status is "busy", and a repeat invite for the current call
 * is ignored. Otherwise the room is checked over HTTP and the sender's profile is filled in. If
 * the call is still this room's, its user id and token are stored and the service and UI are
 * started with 1.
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

public class RTCAnalyzeSingleInvite implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "acinvite".equals(chat.chatinstruction) || "acinvite".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        // This one sender object is used for the new call entity and for any busy reply, and the
        // profile lookup below fills in this same object.
        RTCMultiMember member = new RTCMultiMember(chat.form, "", "");
        member.businessId = chat.businessid;
        member.businessType = chat.businesstype;
        RtcEntity rtcEntity = new RtcEntity(member, message.roomid, RtcEntity.STATE_CALLIN, member.username);
        RtcEntity curentRtcEntity = RTCStateManager.getInstance().setInRTCIfFree(rtcEntity);
        if (curentRtcEntity != null) {
            // Only a call that does not match gets the busy reply; a matching one returns
            // silently.
            if (!curentRtcEntity.isCurrentRTC(message, 1)) {
                RTCMessage sendMessage = new RTCMessage();
                sendMessage.roomid = message.roomid;
                sendMessage.invitor = message.invitor;
                sendMessage.status = "busy";
                RTC.getInstance().getRtcInterface().sendRTCHangUpMessage(member, sendMessage);
            }
            return;
        }
        // The call is registered before the HTTP checks, so a second invite meanwhile gets "busy";
        // a failed room check leaves the call again.
        CheckAudioRoomResult checkAudioRoomResult;
        // The business id is sent as the third argument only when both business id and business
        // type are non-empty; if either is empty, the local IM username is sent instead.
        if (!IMStringUtils.isNullOrEmpty(member.businessId) && !IMStringUtils.isNullOrEmpty(member.businessType)) {
            checkAudioRoomResult = RTCHttpApi.checkAudioRoomid(member.username, message.roomid, member.businessId);
        } else {
            checkAudioRoomResult = RTCHttpApi.checkAudioRoomid(member.username, message.roomid,
                    RTC.getInstance().getUser().getImUsername());
        }
        // All five conditions must hold: return code 1, data present, a positive user id, a true
        // check result and a non-empty token; any failure leaves the call.
        if (checkAudioRoomResult != null && checkAudioRoomResult.ret_code == 1
                && checkAudioRoomResult.data != null && checkAudioRoomResult.data.userid > 0
                && checkAudioRoomResult.data.checkResult && !IMStringUtils.isNullOrEmpty(checkAudioRoomResult.data.token)) {
            CheckAudioRoomInfo checkAudioRoomInfo = checkAudioRoomResult.data;
            RTCMembersResult membersResult = RTCHttpApi.getUserInfoByUsername(chat.form);
            // A failed profile lookup does not stop the call; the member then keeps only what was
            // set when it was built.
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
            RtcEntity currentReference = RTCStateManager.getInstance().getCurRTC();
            // The call is read again after the HTTP calls. If it was cleared, now holds another
            // room or has a null member list, the method returns without storing the token and
            // without leaving.
            if (currentReference == null || !message.roomid.equals(currentReference.roomid) || currentReference.members == null) {
                return;
            }
            currentReference.userid = checkAudioRoomInfo.userid;
            currentReference.token = checkAudioRoomInfo.token;
            callback.startServiceAndUI(1);
        } else {
            IMUtilsLog.e("rtc", "checkroom interface error");
            RTCStateManager.getInstance().setOutRTC();
        }
    }
}
