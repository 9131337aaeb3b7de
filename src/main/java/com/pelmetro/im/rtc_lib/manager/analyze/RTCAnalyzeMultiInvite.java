/*
 * Handles a multi-party invite by first trying to register a new incoming call for the invite's
 * room. If a call is already active, an invite for another call is reported busy over HTTP, and
 * one for the current call merges new invitees into its member list. Otherwise the room is checked
 * and its members are fetched over HTTP. Members, user id and token are stored and the service and
 * UI started only if both requests succeed and the current call is still this room's.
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
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.google.gson.Gson;

public class RTCAnalyzeMultiInvite implements RTCIAnalyze {

    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "multiacinvite".equals(chat.chatinstruction) || "multiacinvite".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RtcEntity rtcEntity = new RtcEntity(null, message.roomid, RtcEntity.STATE_CALLIN, message.invitor, message.groupid);
        // The code treats a non-null result as a call already in progress and null as this entity
        // having become current, which the later getCurRTC check relies on.
        RtcEntity curentRtcEntity = RTCStateManager.getInstance().setInRTCIfFree(rtcEntity);
        if (curentRtcEntity != null) {
            if (!curentRtcEntity.isCurrentRTC(message, 2)) {
                RTCHttpApi.reportMultiHangup(message.roomid, "hangupBusy");
            } else {
                // Invitees are merged by username, and one already listed is skipped. A new one is
                // appended only while the list has fewer than 9 entries, so with 8 entries one
                // more is added and every later newcomer is dropped without notice.
                for (RTCMultiMember tmpMember : message.members) {
                    boolean isNewMember = true;
                    for (RTCMultiMember curMember : curentRtcEntity.members) {
                        if (tmpMember.username.equals(curMember.username)) {
                            isNewMember = false;
                            break;
                        }
                    }
                    if (isNewMember && curentRtcEntity.members.size() < 9) {
                        curentRtcEntity.members.add(tmpMember);
                        RTCMultiMemberStateChangedObservable.getInstance().addMember(tmpMember);
                    }
                }
            }
            return;
        }
        // The new call is registered before the HTTP checks, so a second invite meanwhile is
        // reported busy; a failed check leaves the call again.
        CheckAudioRoomResult checkAudioRoomResult = RTCHttpApi.checkMultiAudioRoomid(chat.form, message.roomid,
                RTC.getInstance().getUser().getImUsername());
        // All five conditions must hold: return code 1, data present, a positive user id, a true
        // check result and a non-empty token. Anything else leaves the call.
        if (checkAudioRoomResult != null && checkAudioRoomResult.ret_code == 1
                && checkAudioRoomResult.data != null && checkAudioRoomResult.data.userid > 0
                && checkAudioRoomResult.data.checkResult && !IMStringUtils.isNullOrEmpty(checkAudioRoomResult.data.token)) {
            CheckAudioRoomInfo checkAudioRoomInfo = checkAudioRoomResult.data;
            RTCMembersResult membersResult = RTCHttpApi.getRoomMembers(message.roomid);
            // An empty member list counts as a failure, just like a missing response.
            if (membersResult != null && membersResult.ret_code == 1 && membersResult.data != null && membersResult.data.size() > 0) {
                RtcEntity tmpRtcEntity = RTCStateManager.getInstance().getCurRTC();
                // The current call is read again after the HTTP calls. If it was cleared or now
                // holds another room, the method returns without touching it and without leaving
                // any call.
                if (tmpRtcEntity == null || !rtcEntity.roomid.equals(tmpRtcEntity.roomid)) {
                    return;
                }
                // The server's list replaces the whole member list, including any invitees merged
                // by repeat invites while the checks ran.
                tmpRtcEntity.members = membersResult.data;
                tmpRtcEntity.userid = checkAudioRoomInfo.userid;
                tmpRtcEntity.token = checkAudioRoomInfo.token;
                callback.startServiceAndUI(2);
            } else {
                IMUtilsLog.e("rtc", "getmembers interface error");
                RTCStateManager.getInstance().setOutRTC();
            }
        } else {
            IMUtilsLog.e("rtc", "checkroom interface error");
            RTCStateManager.getInstance().setOutRTC();
        }
    }
}
