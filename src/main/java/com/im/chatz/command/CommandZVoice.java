/*
 * Handles voice chat messages by supplying the view classes used to draw them and managing the
 * audio file's round trip. On receipt, message is copied into msgContent, and the audio named by
 * the part before the first semicolon is downloaded into the voice cache. The download's local
 * path is then saved as dataname. On send, the local file at dataname is uploaded, and the
 * returned string is placed in front of the existing message with a semicolon between.
 * isNeedUpload treats a message starting with "http" as already uploaded. The predicted row height
 * grows with the length of recognized speech text when that text is shown.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.basechatitem.BaseChatItemViewVoiceLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewVoiceRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewVoice;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewVoice;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.entity.VoiceTranslateEntity;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.io.File;
import java.util.HashMap;

public class CommandZVoice extends Command
{

    public CommandZVoice()
    {
        baseChatListItemView = BaseChatListItemViewVoice.class;
        baseChatMessageListItemView = BaseChatMessageItemViewVoice.class;
        baseChatItemViewLeft = BaseChatItemViewVoiceLeft.class;
        baseChatItemViewRight = BaseChatItemViewVoiceRight.class;

        // No grid item views exist for voice, which matches getChatActivityGridViewItem returning
        // null.
        baseChatGridItemViews = null;
    }

    @Override
    public Class getchatMessageListActivityItem()
    {

        return baseChatMessageListItemView;
    }

    @Override
    public Class getListActivityItem()
    {
        return baseChatListItemView;

    }

    @Override
    public Class getChatActivityItem(IMChat chat)
    {
        // Any nonzero isComMsg selects the left-hand layout class, and zero selects the right-hand
        // one.
        if (chat.isComMsg != 0)
        {
            return baseChatItemViewLeft;
        }
        else
        {
            return baseChatItemViewRight;
        }

    }

    @Override
    public Class getChatActivityGridViewItem(int pos)
    {
        return null;
    }

    @Override
    public IMChat getChatFromService(IMChat chat)
    {
        c = chat;
        // message is copied before the download starts, so msgContent keeps the received text even
        // though dataname changes later.
        c.msgContent = chat.message;
        // The chat is returned right after the download is started. dataname is set only inside
        // the download callback, and only on success.
        downloadVoice(c);

        return c;
    }

    private void downloadVoice(final IMChat chat)
    {
        // With no SD card nothing is downloaded, and dataname stays as received.
        if (Tools.hasSdcard())
        {
            FilePostDown fileDown = new FilePostDown(new FileBackDataI()
            {

                @Override
                public void onPostBack(String message, boolean succeed)
                {
                    if (succeed)
                    {
                        chat.dataname = message;
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
                    }
                }
            });
            String imgname = ChatFileCacheManager.getInstance().createVoiceFile();
            String absimgname = ChatFileCacheManager.getInstance().getVoicePath() + File.separator;
            File file = new File(absimgname);
            // Creates the voice directory, including parents, so the download target path can be
            // written.
            if (!file.exists())
            {
                file.mkdirs();
            }
            // The source is the text before the first semicolon, or the whole message if it has
            // none. The target is the voice directory plus a freshly created file name.
            fileDown.execute(chat.message.split(";")[0], absimgname + imgname);
        }
    }

    @Override
    public IMChat getChatFromSend(IMChat chatSend, HashMap<String, String> map, String reciveUsername)
    {
        IMChat chat = dealChat(chatSend, map);
        chat.messagetype = "voiceMessage";
        forGroupChat(chat, reciveUsername);
        generateChatTypeInstructions(chat, reciveUsername);
        chat.falg = "3";
        return chat;
    }

    @Override
    public void jumpChatListActivityItem(Context context, IMChat chat)
    {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", chat);
        IMUtils.startActivityWithAnim(context, intent);
    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String reciveUsername)
    {
        // Any non-empty receiver name marks the chat as a group chat, and a null or empty one
        // marks it single.
        if (!IMStringUtils.isNullOrEmpty(reciveUsername))
        {
            chat.chattype = "groupchat";
        }
        else
        {
            chat.chattype = "singlechat";
        }
        chat.chatinstruction = "voice";
        chat.chatinstructiontype = "message";
        return chat;
    }

    @Override
    public Command isCommand(IMChat chat)
    {
        // Three markers are accepted, and null means this command does not handle the chat.
        if ("voice".equals(chat.chatinstruction) || "voice".equals(chat.command) || ("group_voice").equals(chat.command))
        {
            return this;
        }
        return null;
    }

    @Override
    public boolean isGroupCommand(IMChat chat)
    {
        if ("groupchat".equals(chat.chattype) || ("group_voice").equals(chat.command))
        {
            return true;
        }
        return false;
    }

    @Override
    public Intent getNotificationIntent(IMChat chat)
    {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(ChatManager.getInstance().getImuiConfigs().getChatIntentAction());
        notificationIntent.putExtra("chat", chat);
        notificationIntent.putExtra("flag", "message");
        notificationIntent.putExtra("fromwhere",
                "notify");
        return notificationIntent;
    }

    @Override
    public Intent getForegroundNotifyIntent(IMChat chat)
    {
        ChatActivity activity = ChatManager.getInstance().getChatActivity();
        // Returns null only when the chat screen exists, is not finishing, is the top activity and
        // talks to this chat's groupid or form. Any other case falls back to the base class
        // behaviour.
        if (activity != null
                && !activity.isFinishing()
                && Tools.isTopActivity(
                mContext,
                activity.getComponentName().toString())
                && !IMStringUtils.isNullOrEmpty(activity.getChatToUsername())
                && (activity.getChatToUsername().equals(chat.groupid) || activity.getChatToUsername().equals(
                chat.form)))
        {
            return null;
        }
        return super.getForegroundNotifyIntent(chat);
    }

    @Override
    public String getNotificationContent(IMChat chat)
    {
        return Tools.getNotifacationName(chat) + "发来一段声音";
    }

    @Override
    public boolean isInsert()
    {
        return true;
    }

    @Override
    public boolean isNeedUpload(IMChat chat)
    {
        // After a successful upload, message begins with the returned string. If that string
        // starts with "http", later calls skip the upload, while an empty message always triggers
        // one.
        if (!IMStringUtils.isNullOrEmpty(chat.message) && chat.message.startsWith("http")) return false;
        return true;
    }

    @Override
    public void uploadFile(final IMChat chat, final ChatUploadCallback listener)
    {
        IMMessageController.uploadFile(chat.dataname, new FileBackDataI()
        {

            @Override
            public void onPostBack(String message, boolean succeed)
            {
                if (succeed)
                {
                    // Keeps the old message after the semicolon: old message "7" becomes the
                    // returned string, then ";7". This is the same leading segment that
                    // downloadVoice reads on receipt.
                    chat.message = message + ";" + chat.message;
                    ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "message", chat.message);
                }
                // The listener is called on both success and failure.
                listener.onPostBack(chat, succeed);
            }
        });
    }

    @Override
    public boolean isSendByView()
    {
        return true;
    }

    @Override
    public int getChatItemPredictionHeightDip(IMChat chat)
    {
        // Hidden recognition info gives 109. When it is shown, missing messageInfos gives 184, and
        // parsed info with no voicecontent drops back to 109.
        if (chat.showVoiceRecognitionInfo)
        {
            if (IMStringUtils.isNullOrEmpty(chat.messageInfos))
            {
                return 184;
            }
            else
            {
                VoiceTranslateEntity entity = JSON.parseObject(chat.messageInfos, VoiceTranslateEntity.class);
                if (entity == null || IMStringUtils.isNullOrEmpty(entity.voicecontent)) { return 109; }
                // Grows 17 dip per full 12 characters of recognized text, using integer division. For example,
                // a 30-character text gives 190 + 2*17 = 224.
                return 190 + entity.voicecontent.length() / 12 * 17;
            }

        }
        else return 109;
    }

    @Override
    public String getDescription(IMChat chat)
    {
        return "[语音]";
    }

    @Override
    public void createChat(HashMap<String, String> map)
    {

    }

}
