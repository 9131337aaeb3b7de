/*
 * Handles video chat messages by supplying the view classes used to draw them, filling send-side
 * fields and handling the compress and upload steps. Before upload, compressFile swaps dataname
 * for the compressed copy and prefixes videoInfo with its size in kilobytes. uploadFile then tries
 * to upload a JPEG thumbnail, storing its URL and pixel size as JSON in msgContent. Whatever
 * happens with the thumbnail, it goes on to uploadVideo, which sets message to the returned
 * string, a semicolon, then videoInfo. getChatFromService reverses that joining on receipt by
 * taking everything after the first semicolon back into videoInfo. Each changed field is written
 * through to the chat database by messagekey as soon as it is set.
 */
package com.im.chatz.command;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.basechatgridview.BaseChatGridItemViewCamera;
import com.im.chatz.command.basechatitem.BaseChatItemViewVideoLeft;
import com.im.chatz.command.basechatitem.BaseChatItemViewVideoRight;
import com.im.chatz.command.basechatlistitem.BaseChatListItemViewVideo;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemViewVideo;
import com.im.chatz.command.collectionitem.BaseCollectionItemViewVideo;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.chatz.command.quoteitems.VideoQuoteItemView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogViewVideo;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemViewVideo;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.files.interfaces.FileUploadListener;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CommandZVideo extends Command
{
    public CommandZVideo()
    {
        // The grid list built below holds exactly one entry, so getChatActivityGridViewItem
        // accepts only position 0.
        baseChatListItemView = BaseChatListItemViewVideo.class;
        baseChatMessageListItemView = BaseChatMessageItemViewVideo.class;
        baseChatItemViewLeft = BaseChatItemViewVideoLeft.class;
        baseChatItemViewRight = BaseChatItemViewVideoRight.class;
        baseChatGridItemViews = new ArrayList<>();

        baseChatGridItemViews.add(BaseChatGridItemViewCamera.class);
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
        return baseChatGridItemViews.get(pos);
    }

    @Override
    public IMChat getChatFromService(IMChat chat)
    {
        c = chat;
        // Splits at the first semicolon only, so later semicolons stay in videoInfo: "a;b;c" gives
        // videoInfo "b;c". With no semicolon, videoInfo is left unchanged.
        if(chat.message.contains(";")){
            int pos=chat.message.indexOf(";");
            c.videoInfo=chat.message.substring(pos+1);
        }
        return c;
    }
    @Override
    public IMChat getChatFromSend(IMChat chatSend,
                                  HashMap<String, String> map, String reciveUsername)
    {
        // The dataname and videoInfo map keys are copied as given, so a missing key leaves the
        // field null.
        IMChat chat = dealChat(chatSend, map);
        chat.messagetype = "videoMessage";
        chat.dataname = map.get("dataname");
        chat.videoInfo = map.get("videoInfo");
        generateChatTypeInstructions(chat, reciveUsername);
        forGroupChat(chat, reciveUsername);
        chat.falg = "4";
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
        chat.chatinstruction = "video";
        chat.chatinstructiontype = "message";
        return chat;
    }

    @Override
    public Command isCommand(IMChat chat)
    {
        // Three markers are accepted, and null means this command does not handle the chat.
        if ("video".equals(chat.chatinstruction)|| "video".equals(chat.command) || ("group_video").equals(chat.command))
        {
            return this;
        }
        return null;
    }

    @Override
    public boolean isGroupCommand(IMChat chat)
    {
        if ("groupchat".equals(chat.chattype) || ("group_video").equals(chat.command))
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
        return Tools.getNotifacationName(chat) + "发来一条视频";
    }

    @Override
    public boolean isInsert()
    {
        return true;
    }

    @Override
    public boolean isNeedCompress(IMChat chat)
    {
        return true;
    }

    @Override
    public IMChat getChatTransmit(IMChat chat, String command)
    {
        // "0" maps to the one-to-one command and any other value to the group command, before the
        // base class builds the transmitted chat.
        if (command.equals("0"))
        {
            chat.command = "video";
        }
        else
        {
            chat.command = "group_video";
        }
        return super.getChatTransmit(chat, command);
    }

    @Override
    public boolean isSendByView()
    {
        return true;
    }

    @Override
    public void createChat(HashMap<String, String> map)
    {
    }

    @Override
    public boolean isNeedUpload(IMChat chat)
    {
        // The message field is set only after a successful video upload, so a chat that already
        // has one is not uploaded again.
        if (IMStringUtils.isNullOrEmpty(chat.message)) return true;
        else return false;
    }

    @Override
    public void uploadFile(final IMChat chat, final ChatUploadCallback listener)
    {
        // The thumbnail goes into the small-image cache under a fresh file name, built from the
        // local video at dataname.
        String filename = ChatFileCacheManager.getInstance().createImgFile();
        String imgpath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + filename;
        final Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(chat.dataname, MediaStore.Video.Thumbnails.MINI_KIND);
        // Without a file name or a decodable thumbnail, the thumbnail step is skipped and only the
        // video is uploaded.
        if (IMStringUtils.isNullOrEmpty(filename) || videoThumb == null)
        {
            uploadVideo(chat, listener);
            return;
        }
        try
        {
            // The stream is closed in finally so the file handle is released even if compressing
            // or flushing throws.
            FileOutputStream bos = new FileOutputStream(imgpath);
            try
            {
                videoThumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
            finally
            {
                bos.close();
            }
            IMMessageController.uploadFile(imgpath, new FileBackDataI()
            {
                @Override
                public void onPostBack(String message, boolean succeed)
                {
                    // The thumbnail URL is stored only on success, but the video upload below
                    // proceeds either way. The size is width and height joined by "*", for example
                    // "320*240".
                    if (succeed){
                        VideoMsgContent content=new VideoMsgContent();
                        content.size=String.valueOf(videoThumb.getWidth())+"*"+String.valueOf(videoThumb.getHeight());
                        content.thumbnail=message;
                        chat.msgContent= JSON.toJSONString(content);
                        //保存数据库
                        ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "msgContent", chat.msgContent);

                    }

                    uploadVideo(chat, listener);
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An exception while writing the thumbnail or starting its upload still falls through
            // to the video upload, so the caller's listener is always reached.
            uploadVideo(chat, listener);
        }

    }

    private void uploadVideo(final IMChat chat, final ChatUploadCallback listener)
    {
        IMMessageController.uploadVideo(chat.dataname, new FileUploadListener()
        {
            @Override
            public void onPostBack(String message, boolean succeed)
            {
                if (succeed)
                {
                    // Joins the returned string and videoInfo with a semicolon, which
                    // getChatFromService and getDuration later split apart again.
                    chat.message = message + ";" + chat.videoInfo;
                    //保存数据库
                    ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "message", chat.message);
                }

                // The listener is called on both success and failure, with the chat as it stands
                // after any update.
                listener.onPostBack(chat, succeed);
            }

            @Override
            public void onProgress(int progress)
            {
                // Progress is forwarded only for the video upload, not for the thumbnail.
                listener.onProgress(progress);
            }
        });
    }

    @Override
    public void compressFile(final IMChat chat, final IMResultCallBack<IMChat> callback, String reciveUsername)
    {

        String videoDir = ChatFileCacheManager.getInstance().getVideoPath();
        // The duration is read from the current videoInfo before it is changed below.
        int duration = getDuration(chat);
        String videoPath = IMMessageController.compressVideo(chat.dataname, videoDir, duration);
        if (!IMStringUtils.isNullOrEmpty(videoPath))
        {
            //length单位是B
            Float videoSize = (new File(videoPath).length()) / 1024.0f;
            // The size is prepended as text with no separator, so videoInfo "x;15" becomes
            // "2048.0x;15".
            chat.videoInfo = videoSize + chat.videoInfo;
            chat.dataname = videoPath;
            //保存数据库
            IMManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
            IMManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "videoInfo", chat.videoInfo);
            callback.onSucceed(chat);

        }
        else
        {
            // A null or empty path from the compressor is reported as a failure with a fixed
            // message, and the chat fields stay unchanged.
            callback.onFailed("压缩失败");
        }
    }

    private int getDuration(IMChat chat)
    {
        int duration = 0;
        String videoinfo = chat.videoInfo;
        // Falls back to the part of message after the first semicolon. With no semicolon, indexOf
        // gives -1 and the whole message is used.
        if (IMStringUtils.isNullOrEmpty(videoinfo) && !IMStringUtils.isNullOrEmpty(chat.message))
        {
            int pos = chat.message.indexOf(";");
            videoinfo = chat.message.substring(pos + 1);
        }
        if (!IMStringUtils.isNullOrEmpty(videoinfo) && videoinfo.contains(";"))
        {
            // The duration is the second semicolon-separated field: "2048.0;15" gives 15. Fewer
            // than two fields, or a field that is not a number, leaves it at 0.
            String[] infoParts = videoinfo.split(";");
            if (infoParts.length > 1)
            {
                try
                {
                    duration = Integer.valueOf(infoParts[1]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    @Override
    public boolean isSupportCancelSend()
    {
        return true;
    }

    @Override
    public Class getchatTransMoreActivityItem()
    {
        return BaseChatTransMoreItemViewVideo.class;
    }

    @Override
    public Class getchatCollectionActivityItem()
    {
        return BaseCollectionItemViewVideo.class;
    }

    @Override
    public boolean canMultiSelect(IMChat chat)
    {
        return true;
    }

    @Override
    public String getMultiTransDescription(IMChat chat)
    {


        return "[视频]";
    }

    @Override
    public BaseTransmitDialogView getBaseTransmitDialogView()
    {
        return new BaseTransmitDialogViewVideo();
    }

    @Override
    public int getChatItemPredictionHeightDip(IMChat chat)
    {
        // A fixed height, unlike the voice command, which depends on recognition text.
        return 219;
    }

    @Override
    public String getDescription(IMChat chat)
    {
        return "[视频]";
    }

    @Override
    public BaseQuoteItemView getQuoteItemView(IMChat chat)
    {
        return new VideoQuoteItemView();
    }
}
