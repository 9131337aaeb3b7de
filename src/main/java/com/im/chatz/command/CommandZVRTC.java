/*
 * Represents the stored video-call record "vchangup" and, unlike the invite and answer commands,
 * supplies views. An instance initializer fills the inherited view fields with VRTC list,
 * message-list, left/right bubble, grid and special-input classes. The grid and special-input
 * entries are offered only in one-to-one chats with call-out supported, and the isShowVRtcOnTop
 * setting picks one of the two places. Live records (getChatFromService) and history records
 * (getChatFromServiceWhenGetHistory) parse chat.message as an RTCMessage and take their direction
 * from its invitor. Both then store the chat through the chat DB manager; live records are stored
 * only while RTC reports an in-call state.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.im.chatz.command.basechatgridview.BaseChatGridItemViewVRTC;
import com.im.chatz.command.basechatitem.BaseChatItemViewVRTCLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewVRTCRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewVRTC;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewVRTC;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemViewVRTC;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频通话
 */

public class CommandZVRTC extends Command {
    {
        // The instance initializer runs on every construction, so each instance gets its own
        // lists. Each list holds exactly one class, which is why the getters below read index 0.
        baseChatListItemView=BaseChatListItemViewVRTC.class;
        baseChatMessageListItemView= BaseChatMessageItemViewVRTC.class;
        baseChatItemViewLeft=BaseChatItemViewVRTCLeft.class;
        baseChatItemViewRight=BaseChatItemViewVRTCRight.class;
        baseChatGridItemViews =new ArrayList<>();
        baseChatGridItemViews.add(BaseChatGridItemViewVRTC.class);
        baseChatSpecialInputItem=new ArrayList<>();
        baseChatSpecialInputItem.add(BaseChatSpecialInputItemViewVRTC.class);
    }

    /**
     * Ignores chat and position and always returns the one special-input class.
     */
    @Override
    public Class getChatActivitySpecialInputItemWithChat(IMChat chat,int position) {
        return baseChatSpecialInputItem.get(0);
    }

    /**
     * Returns the list only for single chats (null or empty groupid) with call-out supported and
     * isShowVRtcOnTop true; otherwise it returns null. getBaseChatGridItemViews uses the same test
     * with isShowVRtcOnTop negated. So whenever the first two conditions hold, exactly one of the
     * two methods offers its entry.
     */
    @Override
    public List<Class> getBaseSpecialInputItemViews(IMChat chat) {
        if (IMStringUtils.isNullOrEmpty(chat.groupid)&&ChatManager.getInstance().getImuiConfigs().isSupportCallOut() && ChatManager.getInstance().getImuiConfigs().isShowVRtcOnTop()) {
            return baseChatSpecialInputItem;
        } else {
            return null;
        }
    }

    @Override
    public Class getListActivityItem() {
        return baseChatListItemView;
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return baseChatMessageListItemView;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return false;
    }

    /**
     * A nonzero isComMsg means received and picks the left bubble; 0 picks the right. Example: the
     * local user invited, so getChatFromService sets isComMsg to 0 and the record shows on the
     * right.
     */
    @Override
    public Class getChatActivityItem(IMChat chat) {
        if(chat.isComMsg!=0){
            return baseChatItemViewLeft;
        }
        return baseChatItemViewRight;
    }

    @Override
    public int getChatItemPredictionHeightDip(IMChat chat){
        // A fixed estimate of 109 dip, whatever the record holds.
        return 109;
    }

    @Override
    public String getDescription(IMChat chat) {
        return "[视频通话]";
    }

    @Override
    public Intent getNotificationIntent(IMChat chat) {
        // All three notification methods return null, so this record raises no notification
        // through this command.
        return null;
    }

    @Override
    public Intent getForegroundNotifyIntent(IMChat chat) {
        return null;
    }

    @Override
    public String getNotificationContent(IMChat chat) {
        return null;
    }


    @Override
    public boolean isInsertChatListTable(IMChat chat) {
        return false;
    }

    @Override
    public void jumpChatListActivityItem(Context mContext, IMChat chat) {
        // Tapping the record in the list opens ChatActivity with the chat as extra, through the
        // animated start helper.
        Intent intent=new Intent(mContext, ChatActivity.class);
        intent.putExtra("chat",chat);
        IMUtils.startActivityWithAnim(mContext,intent);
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
    public List<Class> getBaseChatGridItemViews(IMChat chat) {
        if (IMStringUtils.isNullOrEmpty(chat.groupid) && ChatManager.getInstance().getImuiConfigs().isSupportCallOut() && !ChatManager.getInstance().getImuiConfigs().isShowVRtcOnTop()) {
            return baseChatGridItemViews;
        } else {
            return null;
        }
    }

    @Override
    public Class getChatActivityGridViewItem(int content) {
        return baseChatGridItemViews.get(0);
    }

    @Override
    public IMChat getChatFromService(IMChat chat) {
        if ("singlechat".equals(chat.chattype)) {
            // Work happens only for single chats while RTC reports the in-call state. Otherwise
            // the chat is returned as received and nothing is stored or forwarded.
            if(RTC.getInstance().getInRtcState()) {
                RTCMessage rtcMessage=JSON.parseObject(chat.message,RTCMessage.class);
                // Direction follows who started the call, not who sent this record. An invitor
                // equal to the logged-in user gives 0; anyone else gives 1.
                if(ChatInit.getImusername().equals(rtcMessage.invitor)){
                    chat.isComMsg=0;
                }
                else{
                    chat.isComMsg=1;
                }
                // If the open chat screen is on this sender, the record is marked read ("0")
                // before insertion.
                ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
                if (chatActivity != null && !chatActivity.isFinishing()) {
                    if (!IMStringUtils.isNullOrEmpty(((ChatActivity) chatActivity).getChatToUsername()) && ((ChatActivity) chatActivity).getChatToUsername().equals(chat.form)) {
                        chat.unReadState = "0";
                    }
                }
                // An answered call (a hang-up with its duration) is seen, as its record shows no unread
                // dot, so it adds nothing to the unread count.
                if (RTCMessage.STATUS_HANGUP.equals(rtcMessage.status) && !IMStringUtils.isNullOrEmpty(rtcMessage.timelong)) {
                    chat.newcount = 0;
                }
                // The insert comes after isComMsg, unReadState and newcount are set, so the stored
                // row carries those values.
                ChatManager.getInstance().getChatDbManager().insertToIM(chat,true,true);
                // Only records from the other party are forwarded to RTC, as JSON of the whole
                // chat.
                if (!ChatInit.getImusername().equals(chat.form)) {
                    RTC.getInstance().receivedRTCMessage(JSON.toJSONString(chat));
                }
            }
        }
        return chat;
    }

    @Override
    public IMChat getChatFromServiceWhenGetHistory(IMChat chat) {
        // History records are stored whatever the RTC state, but only for single chats; direction
        // is derived from invitor, as in the live path.
        if ("singlechat".equals(chat.chattype)) {
            RTCMessage rtcMessage=JSON.parseObject(chat.message,RTCMessage.class);
            if(ChatInit.getImusername().equals(rtcMessage.invitor)){
                chat.isComMsg=0;
            }
            else{
                chat.isComMsg=1;
            }
            // Rewrites the conversation keys from the local user's side: user_key becomes
            // "<me>_<peer>chat_" and tousername becomes the peer. Example: local user u1 and a
            // record from u2 gives user_key "u1_u2chat_", tousername "u2", and sendto and username
            // "u1".
            if(ChatInit.getImusername().equals(chat.form)){
                chat.user_key = ChatInit.getImusername() + "_" + chat.sendto + "chat_";
                chat.tousername = chat.sendto;
                chat.username = chat.form;
            }
            else{
                chat.user_key = ChatInit.getImusername() + "_" + chat.form + "chat_";
                chat.tousername = chat.form;
                // sendto is set before username copies it, so both end as the logged-in name.
                chat.sendto = ChatInit.getImusername();
                chat.username = chat.sendto;
            }
            // History rows get falg "1" and are inserted with the first flag false, where the live
            // path passes true.
            chat.falg="1";
            ChatManager.getInstance().getChatDbManager().insertToIM(chat,false,true);
        }
        return chat;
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
        // Either field equal to "vchangup" selects this command; anything else gives null.
        if("vchangup".equals(chat.chatinstruction) || "vchangup".equals(chat.command)){
            return this;
        }
        return null;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat,String groupid) {
        // The group or single type depends only on whether groupid is empty. The instruction
        // becomes "vchangup" with type "message".
        if(!IMStringUtils.isNullOrEmpty(groupid)){
            chat.chattype= "groupchat";
        }
        else{
            chat.chattype = "singlechat";
        }
        chat.chatinstruction = "vchangup";
        chat.chatinstructiontype = "message";
        return chat;
    }
}
