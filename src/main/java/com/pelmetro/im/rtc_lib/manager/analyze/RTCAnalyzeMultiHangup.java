/*
 * Handles a multi-party hang-up. It builds a member for the sender and adds profile data fetched
 * over HTTP. If the message belongs to the current call, it may show a toast and then either
 * removes the sender from the member list or leaves the call. The call is left when remainingNum
 * is zero, or when it is one and the only listed member is the local user.
 */
package com.pelmetro.im.rtc_lib.manager.analyze;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMembersResult;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.pelmetro.im.rtc_lib.utils.RTCStringUtils;
import com.google.gson.Gson;

public class RTCAnalyzeMultiHangup implements RTCIAnalyze {
    @Override
    public boolean couldAnalyze(RTCChat chat) {
        return "multiachangup".equals(chat.chatinstruction) || "multiachangup".equals(chat.command);
    }

    @Override
    public void analyze(RTCChat chat, RTCAnalyzeMessageTask.Callback callback) {
        RTCMessage message = new Gson().fromJson(chat.message, RTCMessage.class);
        RtcEntity curentRtcEntity = RTCStateManager.getInstance().getCurRTC();
        // The profile lookup runs before the current-call check, so it also runs for messages that
        // are then ignored. If the lookup fails, the member keeps only the values set here.
        RTCMultiMember member = new RTCMultiMember(chat.form, "", "");
        member.businessId = chat.businessid;
        member.businessType = chat.businesstype;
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
        if (curentRtcEntity == null || !curentRtcEntity.isCurrentRTC(message, 2)) {
            return;
        }
        // A message state of 2 or 3 adds a toast naming the member; the removal logic below runs
        // in any case.
        if (message.state == 2 || message.state == 3) {
            callback.showToast(RTCStringUtils.getMemberName(member) + "正忙");
        }
        // A remainingNum of zero leaves the call straight away, without touching the member list.
        if (message.remainingNum == 0) {
            OtherMessageObservable.getInstance().notifyObservers(chat.chatinstruction);
            RTCStateManager.getInstance().setOutRTC();
        } else {
            int index = -1;
            for (int i = 0; i < curentRtcEntity.members.size(); i++) {
                RTCMultiMember tmpMmeber = curentRtcEntity.members.get(i);
                if (chat.form.equals(tmpMmeber.username)) {
                    index = i;
                    break;
                }
            }
            // index stays -1 when the sender is not listed, so nothing is removed, but the leave
            // check below still runs. Observers hear of the deletion before the entry is removed
            // from the list.
            if (index >= 0) {
                RTCMultiMemberStateChangedObservable.getInstance().deleteMember(curentRtcEntity.members.get(index));
                curentRtcEntity.members.remove(index);
            }
            // Example: the list is [B, local] and B hangs up with remainingNum 1. After removal
            // the list is [local], size 1, and its username equals the local IM username, so
            // observers are notified and the call is left. With [A, B, local] two entries remain
            // and the call continues.
            if (message.remainingNum == 1 && curentRtcEntity.members != null
                    && curentRtcEntity.members.size() == 1
                    && curentRtcEntity.members.get(0).username.equals(
                    RTC.getInstance().getUser().getImUsername())) {
                OtherMessageObservable.getInstance().notifyObservers(chat.chatinstruction);
                RTCStateManager.getInstance().setOutRTC();
            }
        }
    }
}
