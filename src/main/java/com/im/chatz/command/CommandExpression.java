/*
 * Handles emoji messages. It recognises them by instruction or command, picks left or right chat
 * views by direction and resolves the stored emoji id to a local GIF path on receipt. On send it
 * stamps the chat type and the emoji instruction. On forward it rewrites the command for a single
 * or a group target. Notifications are suppressed while the matching conversation is on screen.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.basechatitem.BaseChatItemViewExpressionLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewExpressionRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewExpression;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewExpression;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.chatz.command.quoteitems.ExpressionQuoteItemView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogViewExpression;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewExpression;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ExpressionMsgContent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.util.HashMap;

//表情
public class CommandExpression extends Command
{
    public CommandExpression()
    {
        // The left and right item views separate incoming from outgoing messages in
        // getChatActivityItem; no grid item classes are set here.
        this.baseChatListItemView = BaseChatListItemViewExpression.class;

        this.baseChatMessageListItemView = BaseChatMessageItemViewExpression.class;

        this.baseChatItemViewLeft = BaseChatItemViewExpressionLeft.class;

        this.baseChatItemViewRight = BaseChatItemViewExpressionRight.class;

        this.baseChatGridItemViews = null;
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return this.baseChatMessageListItemView;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        // Returns null for every position, because this command defines no grid items.
        return null;
    }



    @Override
    public Class getListActivityItem() {
        return this.baseChatListItemView;
    }


    @Override
    public Class getChatActivityItem(IMChat chat) {
        // Any non-zero isComMsg counts as incoming and uses the left view; 0 uses the right view.
        if(chat.isComMsg != 0)
        {
            return this.baseChatItemViewLeft;
        }
        else
        {
            return this.baseChatItemViewRight;
        }
    }

    @Override
    public IMChat getChatFromService(IMChat chat)
    {
        // defaultChat points to the same object, so the dataname set below shows in the returned
        // chat.
        defaultChat = chat;

        if(!IMStringUtils .isNullOrEmpty(chat.msgContent))
        {
            ExpressionMsgContent expressionmsg = null;
            // Malformed JSON is ignored: expressionmsg stays null and dataname is left unchanged.
            try
            {
                expressionmsg = JSON.parseObject(chat.msgContent, ExpressionMsgContent.class);
            }
            catch (Exception e)
            {

            }

            if(expressionmsg != null && !IMStringUtils .isNullOrEmpty(expressionmsg.emojiuuid))
            {
                // Looks up the local GIF path for this emoji id in the expression database and
                // keeps it in dataname.
                chat.dataname = ChatManager.getInstance().getExpressionDbManager().queryGifPath(expressionmsg.emojiuuid);
            }

        }

        return defaultChat;
    }

    @Override
    public IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String groupId) {

        chat = dealChat(chat, extras);

        forGroupChat(chat, groupId);

        // This step runs last, so the chattype and instruction it writes are the final values.
        generateChatTypeInstructions(chat, groupId);

        return chat;
    }

    @Override
    public IMChat getChatTransmit(IMChat chat, String form_chatType)
    {
        // The value "0" marks a single-chat source and any other value a group; a null value would
        // throw here.
        if(form_chatType.equals("0"))
        {
            chat.command = "emoji";
            chat.chattype = "singlechat";
        }else
        {
            chat.chattype = "groupchat";
            chat.command = "group_emoji";
        }
        return super.getChatTransmit(chat,form_chatType);
    }

    @Override
    public boolean isSendByView() {
        return false;
    }

    @Override
    public void createChat(HashMap<String,String> extras)
    {


    }


    @Override
    public void jumpChatListActivityItem(Context context, IMChat chat)
    {

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", chat);
        IMUtils.startActivityWithAnim(context, intent);
    }

    @Override
    public Command isCommand(IMChat chat) {
        Command command = null;
        // A match on any one of the three fields is enough; a non-null return is what
        // CommandControl takes as a match when picking view types.
        if("emoji".equals(chat.chatinstruction))
        {
            command = this;
        }else if("emoji".equals(chat.command))
        {
            command = this;
        }
        else if("group_emoji".equals(chat.command))
        {
            command = this;
        }
        return command;
    }

    @Override
    public boolean isGroupCommand(IMChat chat)
    {
        // A chat counts as a group chat when either its chattype or its command says so.
        if("groupchat".equals(chat.chattype))
        {
            return true;
        }else if("group_emoji".equals(chat.command))
        {
            return true;
        }

        return false;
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


        // Returns null, meaning no notification, when the chat screen is open, on top and already
        // showing this chat's group or sender; otherwise the superclass decides.
        ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
        if (chatActivity != null && !chatActivity.isFinishing()){
            if(Tools.isTopActivity(mContext,chatActivity.getComponentName().toString())){
                if(!IMStringUtils .isNullOrEmpty(chatActivity.getChatToUsername())){
                    if( chatActivity.getChatToUsername().equals(chat.groupid)
                            || chatActivity.getChatToUsername().equals(chat.form)) {
                        return null;
                    }
                }
            }
        }
        return super.getForegroundNotifyIntent(chat);
    }

    @Override
    public String getNotificationContent(IMChat chat) {
        // The sender's display name is prefixed to the raw message text.
        return Tools.getNotifacationName(chat) + chat.message;
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String groupId)
    {

        // A null or empty groupId means a one-to-one chat.
        if(!IMStringUtils .isNullOrEmpty(groupId))
        {
            chat.chattype = "groupchat";
        }
        else
        {
            chat.chattype = "singlechat";
        }

        chat.chatinstruction = "emoji";
        chat.chatinstructiontype = "message";
        return chat;
    }

    @Override
    public String getMultiTransDescription(IMChat chat) {
        return chat.message;
    }

    @Override
    public Class getchatTransMoreActivityItem()
    {
        return BaseChatTransMoreItemViewExpression.class;
    }

    @Override
    public BaseTransmitDialogView getBaseTransmitDialogView() {
        return new BaseTransmitDialogViewExpression();
    }

    @Override
    public BaseQuoteItemView getQuoteItemView(IMChat chat) {
        return new ExpressionQuoteItemView();
    }

    @Override
    public boolean canMultiSelect(IMChat chat) {
        return true;
    }

}
