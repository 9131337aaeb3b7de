/*
 * Plugs location messages into the chat framework. isCommand claims a message by its instruction
 * or command field. The overrides then supply the view classes for chat, list, grid, collection
 * and forwarded-record screens, plus notification text and intents. For sending, getChatFromSend
 * builds the message, isNeedUpload checks for a missing map picture, compressFile shrinks the
 * local picture, and uploadFile stores the remote URL. The last two rewrite both the chat and its
 * database row. msgContent is JSON with title, sharePosition and pic, where the title is split on
 * ';'.
 */
package com.im.map.baidu.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.map.baidu.activity.MapReadActivity;
import com.im.map.baidu.entities.IMMapMsgContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandZMap extends Command {
    
    /**
     * The grid list holds a single class, so getChatActivityGridViewItem accepts only position 0;
     * any other position throws IndexOutOfBoundsException.
     */
    public CommandZMap() {
        baseChatListItemView = BaseChatListItemViewMap.class;
        baseChatMessageListItemView = BaseChatMessageItemViewMap.class;
        baseChatItemViewLeft = BaseChatItemViewMapLeft.class;
        baseChatItemViewRight = BaseChatItemViewMapRight.class;
        baseChatGridItemViews = new ArrayList<>();
        baseChatGridItemViews.add(BaseChatGridItemViewMap.class);
    }

    @Override
    public boolean isSendByView() {
        return true;
    }

    @Override
    public Command isCommand(IMChat chat) {
        // Matches the outgoing form (chatinstruction "location", set by
        // generateChatTypeInstructions) or either command value. Otherwise it returns null.
        if ("location".equals(chat.chatinstruction) || "location".equals(chat.command)||"group_location".equals(chat.command)) {
            return this;
        }
        return null;
    }

    @Override
    public Intent getNotificationIntent(IMChat chat) {
        Intent intent = new Intent();
        intent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
        intent.putExtra("chat", chat);
        intent.putExtra("flag", "message");
        intent.putExtra("fromwhere", "notify");
        return intent;
    }
    
    @Override
    public Intent getForegroundNotifyIntent(IMChat chat) {
        ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
        // Returns null when the chat screen is alive, on top, and already open on this message's
        // group or sender. In every other case it falls back to getNotificationIntent.
        if (chatActivity != null && !chatActivity.isFinishing() && Tools.isTopActivity(mContext, chatActivity.getComponentName().toString()) && !IMStringUtils.isNullOrEmpty(chatActivity.getChatToUsername()) && (chatActivity.getChatToUsername().equals(chat.groupid) || chatActivity.getChatToUsername().equals(chat.form))) {
            return null;
        } else {
            return getNotificationIntent(chat);
        }
    }
    
    @Override
    public String getNotificationContent(IMChat chat) {
        // A group message with a group title reads "title:[位置]". All others use the sender's
        // display name plus a fixed sentence saying a location was shared.
        if("group_location".equals(chat.command)&& !IMStringUtils.isNullOrEmpty(chat.grouptitle)){
            return chat.grouptitle + ":[位置]";
        }
        return Tools.getNotifacationName(chat) + "分享了一个位置信息";
        
    }
    
    @Override
    public boolean isInsert() {
        return true;
    }

    @Override
    public IMChat getChatFromService(IMChat chat) {
        this.c = chat;
        return chat;
    }

    @Override
    public void compressFile(IMChat chat, IMResultCallBack<IMChat> callback, String localusername) {
        // An empty result from compressPic counts as failure. On success, the compressed path
        // replaces dataname both in memory and in the row keyed by messagekey.
        String compressPic = IMMessageController.compressPic(chat.dataname, localusername);
        if (!IMStringUtils.isNullOrEmpty(compressPic)) {
            chat.dataname = compressPic;
            IMManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
            callback.onSucceed(chat);
        } else {
            callback.onFailed("压缩失败");
        }
    }

    @Override
    public void uploadFile(final IMChat chat, final ChatUploadCallback callback) {
        IMMessageController.uploadFile(chat.dataname, new FileBackDataI() {

            @Override
            public void onPostBack(String url, boolean isSucceed) {
                // On success, msgContent becomes new JSON holding the old title and sharePosition
                // plus the URL as pic, and is saved to the database. If the old content cannot be
                // parsed, both fields become empty strings. The callback fires in both outcomes
                // with the same flag.
                if (isSucceed) {
                    String title = "";
                    String sharePosition = "";
                    try {
                        IMMapMsgContentInfo fileContent = JSON.parseObject(chat.msgContent,  IMMapMsgContentInfo.class);
                        title = fileContent.title;
                        sharePosition = fileContent.sharePosition;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", title);
                    map.put("sharePosition", sharePosition);
                    map.put("pic", url);
                    chat.msgContent = IMUtils.toJson(map);
                    ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "msgContent", chat.msgContent);
                }
                callback.onPostBack(chat, isSucceed);
            }
        });
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return baseChatMessageListItemView;
    }

    @Override
    public Class getListActivityItem() {
        return baseChatListItemView;
    }

    @Override
    public Class getchatCollectionActivityItem() {
        return BaseCollectionItemViewMap.class;
    }

    @Override
    public Class getchatTransMoreActivityItem() {
        return BaseChatTransMoreItemViewMap.class;
    }

    @Override
    public Class getChatActivityItem(IMChat chat) {
        // isComMsg 0 selects the right-side layout; any other value selects the left-side one.
        if (chat.isComMsg == 0) {
            return baseChatItemViewRight;
        } else {
            return baseChatItemViewLeft;
        }
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return baseChatGridItemViews.get(position);
    }

    @Override
    public String getDescription(IMChat chat) {
        return "[位置]";
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String sendname) {
        // A non-empty sendname makes the chat a group chat; an empty or null one makes it a single
        // chat.
        if (!IMStringUtils.isNullOrEmpty(sendname)) {
            chat.chattype = "groupchat";
        } else {
            chat.chattype = "singlechat";
        }
        chat.chatinstruction = "location";
        chat.chatinstructiontype = "message";
        return chat;
    }

    @Override
    public IMChat getChatTransmit(IMChat lchat, String singlegroup) {
        // "0" selects the single-chat command and any other value the group one, before the base
        // class completes the forwarded copy.
        if (singlegroup.equals("0")) {
            lchat.command = "location";
        } else {
            lchat.command = "group_location";
        }
        return super.getChatTransmit(lchat, singlegroup);
    }

    @Override
    public IMChat getChatFromSend(IMChat chat, HashMap<String,  String> hashMap, String localusername) {
        IMChat lchat = dealChat(chat, hashMap);
        lchat.messagetype = "imgMessage";
        forGroupChat(lchat, localusername);
        // Runs after dealChat and forGroupChat, so the chattype and instruction fields it writes
        // are the ones returned. Its sendname argument here is localusername.
        generateChatTypeInstructions(lchat, localusername);
        lchat.falg = "4";
        return lchat;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        if ("groupchat".equals(chat.chattype)||"group_location".equals(chat.command)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void jumpChatListActivityItem(Context mContext, IMChat chat) {
        
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("chat", chat);
        IMUtils.startActivityWithAnim(mContext, intent);
        
    }

    @Override
    public boolean isNeedUpload(IMChat chat) {
        // An upload is needed when the content is empty, is not valid JSON, lacks "pic", or has an
        // empty pic. Only a non-empty pic skips the upload.
        if(IMStringUtils.isNullOrEmpty(chat.msgContent)){
            return true;
        }
        String imgpath = "";
        try {
            JSONObject object = new JSONObject(chat.msgContent);
            imgpath = object.getString("pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(IMStringUtils.isNullOrEmpty(imgpath)){
            return true;
        }
        return false;
    }

    @Override
    public String getMultiTransDescription(IMChat chat) {
        
        // For example, the title "Park;1 Main St" gives "[位置]Park". A title without ';' is kept
        // whole. Unreadable JSON or a missing title gives just "[位置]".
        String title = "";
        try {
            JSONObject object = new JSONObject(chat.msgContent);
            title = object.getString("title");
        } catch (Exception e) {
        }
        if(!IMStringUtils.isNullOrEmpty(title)){
            String[] split = title.split(";");
            if(split.length>1){
                title = split[0];
            }
        }
        return "[位置]"+ title;
    }

    @Override
    public boolean canMultiSelect(IMChat chat) {
        return true;
    }

    @Override
    public void showQuoteInfo(Context context, IMChat chat) {
        // A quoted location opens in the map viewer with the chat attached.
        Intent intent = new Intent(context, MapReadActivity.class);
        intent.putExtra("chat", chat);
        IMUtils.startActivityWithAnim(context, intent);
        
    }
    
}
