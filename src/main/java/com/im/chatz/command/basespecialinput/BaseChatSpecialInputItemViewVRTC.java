/*
 * Adds a video-call entry to the chat's special input options. Its before-result hook looks up the
 * peer in the contacts database, builds a call member from it and starts a video call, while the
 * after-result hook is empty.
 */
package com.im.chatz.command.basespecialinput;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;

public class BaseChatSpecialInputItemViewVRTC extends BaseChatSpecialInputItemView{


    public BaseChatSpecialInputItemViewVRTC(Context mContext, ChatMoreTypeViewInterface moreTypeViewInterface) {
        super(mContext, moreTypeViewInterface);
    }

    @Override
    public boolean beforeChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode) {
        Contacts contact = ChatManager.getInstance().getContactsDbManager().queryFriendInfo(chat.form);
        RTCMultiMember rtcMultiMember = new RTCMultiMember(chat.form,contact == null? "":NickNameUtil.getNickName(contact),contact == null ? "" : contact.avatar);
        // The business id and type are copied from the chat so that the call member carries the
        // same business context.
        rtcMultiMember.businessId = chat.businessid;
        rtcMultiMember.businessType = chat.businesstype;
        // Calling startVRTC rather than startRTC is the only step that differs from the voice-call
        // entry.
        RTC.getInstance().startVRTC(rtcMultiMember);
        return false;
    }

    @Override
    public void afterChatActivitySpecialInputOnActivityResult(IMChat chat, int requestCode, Intent data) {

    }

    @Override
    public String getDiscription() {
        return "视频通话";
    }
}
