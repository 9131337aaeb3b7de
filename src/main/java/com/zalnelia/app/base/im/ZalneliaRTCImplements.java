package com.zalnelia.app.base.im;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandZRTC;
import com.im.chatz.command.CommandZRTCAnswer;
import com.im.chatz.command.CommandZRTCInvite;
import com.im.chatz.command.CommandZVRTC;
import com.im.chatz.command.CommandZVRTCAnswer;
import com.im.chatz.command.CommandZVRTCInvite;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.entity.SimpleChat;
import com.im.core.manager.IMManager;
import com.im.kernel.comment.manage.ChatManager;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.RTCInterface;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * What the call library asks of the host app: the chat server's address, and the call signalling
 * sent to the other party as chat commands over the chat socket. A hang-up during a call is also
 * kept as a call record in the chat. The host has no member picker to add people to a multi-party
 * call.
 */
public class ZalneliaRTCImplements implements RTCInterface {

    @Override
    public void inviteMembers(Context context, ArrayList<RTCMultiMember> members, String oldRoomid, String extra) {
    }

    @Override
    public void sendRTCInviteMessage(RTCMultiMember member, RTCMessage message) {
        send(new CommandZRTCInvite(), "acinvite", member, message);
    }

    @Override
    public void sendRTCHangUpMessage(RTCMultiMember member, RTCMessage message) {
        send(new CommandZRTC(), "achangup", member, message);
    }

    @Override
    public void sendRTCAnswerMessage(RTCMultiMember member, RTCMessage message) {
        send(new CommandZRTCAnswer(), "acanswer", member, message);
    }

    @Override
    public void sendVRTCInviteMessage(RTCMultiMember member, RTCMessage message) {
        send(new CommandZVRTCInvite(), "vcinvite", member, message);
    }

    @Override
    public void sendVRTCHangUpMessage(RTCMultiMember member, RTCMessage message) {
        send(new CommandZVRTC(), "vchangup", member, message);
    }

    @Override
    public void sendVRTCAnswerMessage(RTCMultiMember member, RTCMessage message) {
        send(new CommandZVRTCAnswer(), "vcanswer", member, message);
    }

    @Override
    public String getHostUrl() {
        return ChatManager.getInstance().getImInterfaces().getHostUrl();
    }

    @Override
    public String getSevletName() {
        return "/AppSdkServelt";
    }

    private void send(Command command, String name, RTCMultiMember to, RTCMessage message) {
        IMChat chat = new IMChat();
        chat.username = chat.form = ChatInit.getImusername();
        chat.sendto = chat.tousername = to.username;
        chat.businessid = to.businessId;
        chat.businesstype = to.businessType;
        HashMap<String, String> data = new HashMap<>();
        data.put("message", JSON.toJSONString(message));
        data.put("command", name);
        data.put("messagekey", UUID.randomUUID().toString());
        chat = command.getChatFromSend(chat, data, null);
        boolean hangUp = name.endsWith("changup");
        if (hangUp) {
            chat.user_key = command.getUserkey(chat);
        }
        ChatManager.getInstance().sendSocketMessage(new SimpleChat(chat).mapFromChat());
        if (hangUp && RTC.getInstance().getInRtcState()) {
            chat.falg = "1";
            chat.isComMsg = ChatInit.getImusername().equals(message.invitor) ? 0 : 1;
            chat.unReadState = "1";
            ChatManager.getInstance().getChatDbManager().insertToIM(chat, true, true);
            ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
            IMManager.getInstance().getChatMsgRevManager().notifyObservers(chat);
        }
    }
}
