/*
 * Handles the video-call answer instruction "vcanswer". The instruction is recognised, built for
 * sending and, for incoming single chats from another user, forwarded to RTC as fastjson text. It
 * never appears otherwise: every view getter and notification method returns null, both insert
 * flags are false, and isSendChatRead is false. Its only effect here is therefore the hand-off to
 * RTC.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频通话
 */

public class CommandZVRTCAnswer extends Command {

    public Class getChatActivityItem(IMChat chat){
        return null;
    }
    public Class getListActivityItem(){
        return null;
    }
    public Class getchatMessageListActivityItem(){
        return null;
    }
    public Intent getNotificationIntent(IMChat chat){
        return null;
    }
    public Intent getForegroundNotifyIntent(IMChat chat){
        return null;
    }
    public String getNotificationContent(IMChat chat){
        return  null;
    }
    public boolean isGroupCommand(IMChat chat){
        return false;
    }
    public boolean isInsertChatListTable(IMChat chat){
        return false;
    }
    public void jumpChatListActivityItem(Context mContext,IMChat chat){

    }
    public boolean isSendByView(){
        return false;
    }

    @Override
    public boolean isInsert() {
        return false;
    }

    @Override
    public void createChat(HashMap<String, String> map) {

    }

    /**
     * Skips group chats and answers sent by the logged-in user. Other answers go to RTC as JSON of
     * the whole chat, and the chat is returned unchanged.
     */
    @Override
    public IMChat getChatFromService(IMChat chat) {
        if ("singlechat".equals(chat.chattype)) {
            if (!ChatInit.getImusername().equals(chat.form)) {
                RTC.getInstance().receivedRTCMessage(JSON.toJSONString(chat));
            }
        }
        return chat;
    }

    @Override
    public IMChat getChatFromServiceWhenGetHistory(IMChat chat) {
        // History answers are returned as they are, so old answers never reach RTC again.
        return chat;
    }

    @Override
    public Class getChatActivityGridViewItem(int content) {
        return null;
    }

    /**
     * The stamping order puts generateChatTypeInstructions last, so its chattype and instruction
     * are final.
     */
    @Override
    public IMChat getChatFromSend(IMChat chat, HashMap<String, String> params, String groupid) {
        chat=dealChat(chat,params);
        forGroupChat(chat,groupid);
        generateChatTypeInstructions(chat,groupid);
        return chat;
    }

    @Override
    public Command isCommand(IMChat chat) {
        // Either field equal to "vcanswer" selects this command; anything else gives null.
        if("vcanswer".equals(chat.chatinstruction) || "vcanswer".equals(chat.command)){
            return this;
        }
        return null;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat,String groupid) {
        // An empty or null groupid gives "singlechat". The instruction is then "vcanswer" with
        // type "message".
        if(!IMStringUtils.isNullOrEmpty(groupid)){
            chat.chattype= "groupchat";
        }
        else{
            chat.chattype = "singlechat";
        }
        chat.chatinstruction = "vcanswer";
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
