/*
 * Handles the video-call invitation instruction "vcinvite". Sending stamps the chat with that
 * instruction, and receiving passes single-chat invites from another user to RTC as fastjson text.
 * There is no view class, list row or stored record, because every view getter returns null and
 * both insert flags are false. The user sees the invite only through notifications. The background
 * notification is an intent on the configured chat action. The foreground notification is withheld
 * while the chat screen on top is already open on the sender or group.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频通话
 */

public class CommandZVRTCInvite extends Command {

    @Override
    public Class getChatActivityItem(IMChat chat) {
        return null;
    }

    @Override
    public Class getListActivityItem() {
        return null;
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return null;
    }

    @Override
    public Intent getNotificationIntent(IMChat chat) {
        // The extras mark the chat as a message opened from a notification ("flag" "message",
        // "fromwhere" "notify"), with the chat itself attached.
        Intent resultIntent = new Intent();
        resultIntent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
        resultIntent.putExtra("chat", chat);
        resultIntent.putExtra("flag", "message");
        resultIntent.putExtra("fromwhere", "notify");
        return resultIntent;
    }

    @Override
    public Intent getForegroundNotifyIntent(IMChat chat) {
        // All three conditions must hold to return null: the activity exists and is not finishing,
        // it is the top activity, and its peer matches. Any miss falls through to the base-class
        // intent.
        ChatActivity chatactivity = ChatManager.getInstance().getChatActivity();
        if (chatactivity != null && !chatactivity.isFinishing()) {
            if (Tools.isTopActivity(mContext, chatactivity.getComponentName().toString())) {
                // The emptiness test comes first so equals never runs on a null peer. Comparing
                // with both groupid and form covers group and single conversations.
                if (!IMStringUtils.isNullOrEmpty(chatactivity.getChatToUsername())&&(chatactivity.getChatToUsername().equals(chat.groupid) || chatactivity.getChatToUsername().equals(chat.form))) {
                    return null;
                }
            }
        }
        return super.getForegroundNotifyIntent(chat);
    }

    @Override
    public String getNotificationContent(IMChat chat) {
        // The sender's display name followed by a fixed phrase inviting the user to a video chat.
        return  Tools.getNotifacationName(chat)+ "邀请你视频聊天";
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return false;
    }

    @Override
    public boolean isInsertChatListTable(IMChat chat) {
        return false;
    }

    @Override
    public void jumpChatListActivityItem(Context mContext, IMChat chat) {

    }

    @Override
    public boolean isSendByView() {
        return false;
    }

    @Override
    public boolean isInsert() {
        return false;
    }

    @Override
    public void createChat(HashMap<String, String> map) {

    }

    @Override
    public IMChat getChatFromService(IMChat chat) {
        // Only single-chat invites from someone other than the logged-in user are handed to RTC.
        // The user's own sent invites are skipped, and the chat comes back unchanged.
        if ("singlechat".equals(chat.chattype)) {
            if (!ChatInit.getImusername().equals(chat.form)) {
                RTC.getInstance().receivedRTCMessage(JSON.toJSONString(chat));
            }
        }

        return chat;
    }

    @Override
    public IMChat getChatFromServiceWhenGetHistory(IMChat chat) {
        // History fetches return the invite untouched, so old invites never reach RTC.
        return chat;
    }

    @Override
    public Class getChatActivityGridViewItem(int content) {
        return null;
    }

    @Override
    public IMChat getChatFromSend(IMChat chat, HashMap<String, String> params, String groupid) {
        chat=dealChat(chat,params);
        forGroupChat(chat,groupid);
        generateChatTypeInstructions(chat,groupid);
        return chat;
    }

    @Override
    public Command isCommand(IMChat chat) {
        // Either field equal to "vcinvite" selects this command; anything else gives null.
        if("vcinvite".equals(chat.chatinstruction) || "vcinvite".equals(chat.command)){
            return this;
        }
        return null;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat,String groupid) {
        // A non-empty groupid makes the chat "groupchat", and a null or empty one "singlechat".
        // The instruction is fixed to "vcinvite" with type "message".
        if(!IMStringUtils.isNullOrEmpty(groupid)){
            chat.chattype= "groupchat";
        }
        else{
            chat.chattype = "singlechat";
        }
        chat.chatinstruction = "vcinvite";
        chat.chatinstructiontype = "message";
        return chat;
    }

    @Override
    public void receivedChatShowInChatActivity(ArrayList<IMChat> chatList, IMChat chat) {

    }

    @Override
    public boolean isSendChatRead() {
        return false;
    }
}
