/*
 * Links the RTC library to the chat layer. It supplies the host and servlet path, turns each call
 * signal into a chat message sent over the socket, and opens member pickers to add people to a
 * call. Each send method fills an IMChat from the current IM user and the peer member, and builds
 * a map holding the fastjson form of the RTCMessage, a new UUID message key and a command name.
 * The matching command object builds the chat from that map, and the result is sent. The hang-up
 * methods also set a user key, send a JSON string, and during an ongoing call store and broadcast
 * the message locally.
 */
package com.im.kernel.manager;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.RTCInterface;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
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
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatSelectMultiRTCGroupMember;
import com.im.kernel.activity.ChatSelectMultiRTCMember;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IRTCInterface implements RTCInterface {

    /**
     * Returned as a literal, spelled as it stands; changing it changes the path the RTC library is
     * given.
     */
    @Override
    public String getSevletName() {
        return "/AppSdkServelt";
    }

    /**
     * Delegates to the host URL set on the chat manager's interfaces, so the RTC library follows
     * whatever host the app configured there.
     */
    @Override
    public String getHostUrl() {
        return ChatManager.getInstance().getImInterfaces().getHostUrl();
    }

    @Override
    public void sendRTCInviteMessage(RTCMultiMember invitee, RTCMessage rtcMessage) {
        // Sender fields come from the logged-in IM user, sendto and tousername both name the
        // invitee, and the business id and type are copied from the member.
        IMChat chatEntity = new IMChat();
        chatEntity.username = ChatInit.getImusername();
        chatEntity.form = ChatInit.getImusername();
        chatEntity.sendto = invitee.username;
        chatEntity.tousername = invitee.username;
        chatEntity.businessid = invitee.businessId;
        chatEntity.businesstype = invitee.businessType;

        HashMap<String, String> datamap = new HashMap<>();
        // The RTCMessage travels as a fastjson string under "message", and each signal gets a new
        // random messagekey, so repeated invites to one member carry different keys.
        datamap.put("message", JSON.toJSONString(rtcMessage));
        datamap.put("messagekey", UUID.randomUUID().toString());
        // The command string and CommandZRTCInvite both mark this as an audio invite; the video
        // path uses "vcinvite" with CommandZVRTCInvite.
        datamap.put("command", "acinvite");
        CommandZRTCInvite zrtcInvite = new CommandZRTCInvite();
        // The chat returned by the command object replaces chatEntity, and only that returned chat
        // is sent.
        chatEntity = zrtcInvite.getChatFromSend(chatEntity, datamap, null);
        SimpleChat simpleChat;
        simpleChat = new SimpleChat(chatEntity);
        HashMap<String, String> simpleMap = simpleChat.mapFromChat();
        ChatManager.getInstance().sendSocketMessage(simpleMap);
    }

    @Override
    public void sendRTCHangUpMessage(RTCMultiMember wife, RTCMessage rtcMessage) {
        IMChat chatEntity = new IMChat();
        chatEntity.username = ChatInit.getImusername();
        chatEntity.form = ChatInit.getImusername();
        chatEntity.sendto = wife.username;
        chatEntity.tousername = wife.username;
        chatEntity.businessid = wife.businessId;
        chatEntity.businesstype = wife.businessType;

        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("message", JSON.toJSONString(rtcMessage));
        datamap.put("command", "achangup");
        datamap.put("messagekey", UUID.randomUUID().toString());
        CommandZRTC zrtc = new CommandZRTC();
        chatEntity = zrtc.getChatFromSend(chatEntity, datamap, null);

        // The user key comes from the chat that getChatFromSend returned, and it is set before the
        // SimpleChat is built from the entity.
        String juserkey = zrtc.getUserkey(chatEntity);
        chatEntity.user_key = juserkey;
        String jsonStr;
        SimpleChat simpleChat = new SimpleChat(chatEntity);
        HashMap<String, String> map = simpleChat.mapFromChat();
        // jsonStr is fixed here, before the local-state fields below are set, so falg, isComMsg
        // and unReadState are not part of the sent payload; moving that block above this point
        // would change what is sent.
        jsonStr = Tools.getJsonForMap(map);
        ChatManager.getInstance().sendSocketMessage(jsonStr);

        // The hang-up is saved to the local database and pushed to both observer managers only
        // while the RTC library reports an ongoing call; otherwise it is only sent.
        if (RTC.getInstance().getInRtcState()) {
            chatEntity.falg = "1";
            // 0 when the current user is the invitor and 1 otherwise: with user "a" and invitor
            // "a" it is 0, and with invitor "b" it is 1.
            chatEntity.isComMsg = ChatInit.getImusername().equals(rtcMessage.invitor) ? 0 : 1;
            chatEntity.unReadState = "1";
            ChatManager.getInstance().getChatDbManager().insertToIM(chatEntity, true, true);
            ChatManager.getInstance().getChatMsgManager().notifyObservers(chatEntity);
            IMManager.getInstance().getChatMsgRevManager().notifyObservers(chatEntity);
        }
    }


    /**
     * Same flow as the invite but with "acanswer" and CommandZRTCAnswer; no user key is set and
     * nothing is stored locally.
     */
    @Override
    public void sendRTCAnswerMessage(RTCMultiMember wife, RTCMessage rtcMessage) {
        IMChat chatEntity = new IMChat();
        chatEntity.username = ChatInit.getImusername();
        chatEntity.form = ChatInit.getImusername();
        chatEntity.sendto = wife.username;
        chatEntity.tousername = wife.username;
        chatEntity.businessid = wife.businessId;
        chatEntity.businesstype = wife.businessType;

        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("message", JSON.toJSONString(rtcMessage));
        datamap.put("command", "acanswer");
        datamap.put("messagekey", UUID.randomUUID().toString());
        CommandZRTCAnswer zrtcAnswer = new CommandZRTCAnswer();
        chatEntity = zrtcAnswer.getChatFromSend(chatEntity, datamap, null);
        SimpleChat simpleChat;
        simpleChat = new SimpleChat(chatEntity);
        HashMap<String, String> simpleMap = simpleChat.mapFromChat();
        ChatManager.getInstance().sendSocketMessage(simpleMap);
    }

    /**
     * Video counterpart of sendRTCInviteMessage; only the "vcinvite" command and the
     * CommandZVRTCInvite builder differ.
     */
    @Override
    public void sendVRTCInviteMessage(RTCMultiMember invitee, RTCMessage rtcMessage) {
        IMChat chatEntity = new IMChat();
        chatEntity.username = ChatInit.getImusername();
        chatEntity.form = ChatInit.getImusername();
        chatEntity.sendto = invitee.username;
        chatEntity.tousername = invitee.username;
        chatEntity.businessid = invitee.businessId;
        chatEntity.businesstype = invitee.businessType;

        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("message", JSON.toJSONString(rtcMessage));
        datamap.put("messagekey", UUID.randomUUID().toString());
        datamap.put("command", "vcinvite");
        CommandZVRTCInvite zrtcInvite = new CommandZVRTCInvite();
        chatEntity = zrtcInvite.getChatFromSend(chatEntity, datamap, null);
        SimpleChat simpleChat;
        simpleChat = new SimpleChat(chatEntity);
        HashMap<String, String> simpleMap = simpleChat.mapFromChat();
        ChatManager.getInstance().sendSocketMessage(simpleMap);
    }

    /**
     * Matches sendRTCHangUpMessage step for step with "vchangup" and CommandZVRTC, including the
     * local insert during an ongoing call.
     */
    @Override
    public void sendVRTCHangUpMessage(RTCMultiMember wife, RTCMessage rtcMessage) {
        IMChat chatEntity = new IMChat();
        chatEntity.username = ChatInit.getImusername();
        chatEntity.form = ChatInit.getImusername();
        chatEntity.sendto = wife.username;
        chatEntity.tousername = wife.username;
        chatEntity.businessid = wife.businessId;
        chatEntity.businesstype = wife.businessType;

        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("message", JSON.toJSONString(rtcMessage));
        datamap.put("command", "vchangup");
        datamap.put("messagekey", UUID.randomUUID().toString());
        CommandZVRTC zrtc = new CommandZVRTC();
        chatEntity = zrtc.getChatFromSend(chatEntity, datamap, null);

        String juserkey = zrtc.getUserkey(chatEntity);
        chatEntity.user_key = juserkey;
        String jsonStr;
        SimpleChat simpleChat = new SimpleChat(chatEntity);
        HashMap<String, String> map = simpleChat.mapFromChat();
        jsonStr = Tools.getJsonForMap(map);
        ChatManager.getInstance().sendSocketMessage(jsonStr);

        if (RTC.getInstance().getInRtcState()) {
            chatEntity.falg = "1";
            chatEntity.isComMsg = ChatInit.getImusername().equals(rtcMessage.invitor) ? 0 : 1;
            chatEntity.unReadState = "1";
            ChatManager.getInstance().getChatDbManager().insertToIM(chatEntity, true, true);
            ChatManager.getInstance().getChatMsgManager().notifyObservers(chatEntity);
            IMManager.getInstance().getChatMsgRevManager().notifyObservers(chatEntity);
        }
    }

    /**
     * Video answer with "vcanswer"; like the audio answer, it sends a map and keeps no local copy.
     */
    @Override
    public void sendVRTCAnswerMessage(RTCMultiMember wife, RTCMessage rtcMessage) {
        IMChat chatEntity = new IMChat();
        chatEntity.username = ChatInit.getImusername();
        chatEntity.form = ChatInit.getImusername();
        chatEntity.sendto = wife.username;
        chatEntity.tousername = wife.username;
        chatEntity.businessid = wife.businessId;
        chatEntity.businesstype = wife.businessType;

        HashMap<String, String> datamap = new HashMap<>();
        datamap.put("message", JSON.toJSONString(rtcMessage));
        datamap.put("command", "vcanswer");
        datamap.put("messagekey", UUID.randomUUID().toString());
        CommandZVRTCAnswer zrtcAnswer = new CommandZVRTCAnswer();
        chatEntity = zrtcAnswer.getChatFromSend(chatEntity, datamap, null);
        SimpleChat simpleChat;
        simpleChat = new SimpleChat(chatEntity);
        HashMap<String, String> simpleMap = simpleChat.mapFromChat();
        ChatManager.getInstance().sendSocketMessage(simpleMap);
    }

    @Override
    public void inviteMembers(Context context, ArrayList<RTCMultiMember> group, String roomId, String groupId) {
        // Usernames of the members already in the call are passed to the picker under
        // "curMembers".
        ArrayList<String> curMembers = new ArrayList<>();
        for (RTCMultiMember item : group) {
            curMembers.add(item.username);
        }
        // A null or empty groupId opens the general member picker. Any other value opens the group
        // member picker and also passes the groupid extra.
        if (IMStringUtils.isNullOrEmpty(groupId)) {
            Intent intent = new Intent(context, ChatSelectMultiRTCMember.class);
            // The limit is nine minus the current member count. With 3 members it is 6, and with 9
            // or more it is zero or negative.
            intent.putExtra("limit", 9 - group.size());
            intent.putExtra("roomid", roomId);
            intent.putExtra("curMembers", curMembers);
            IMUtils.startActivityWithAnim(context, intent);
        } else {
            Intent intent = new Intent(context, ChatSelectMultiRTCGroupMember.class);
            intent.putExtra("groupid", groupId);
            intent.putExtra("roomid", roomId);
            intent.putExtra("limit", 9 - group.size());
            intent.putExtra("curMembers", curMembers);
            IMUtils.startActivityWithAnim(context, intent);
        }
    }

}
