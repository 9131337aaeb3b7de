/*
 * Shows a saved video message as a thumbnail with a duration label inside a collection list item,
 * and opens the album screen when it is tapped. initChildData fills a missing local file name from
 * the chat database by message key and sets the duration from getTime. It then calls setImage,
 * which tries a local video file, then the thumbnail URL in the JSON msgContent, then a default
 * drawable. currentUrl keeps the last source loaded, so rebinding with the same source starts no
 * new Glide request.
 */
package com.im.chatz.command.collectionitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.core.entity.IMChat;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

public class BaseCollectionItemViewVideo extends BaseCollectionItemView {
    ImageView iv_icon;
    ImageView iv_play;
    TextView tv_timelong;
    /**
     * Holds the last loaded URL, the URI string, or the marker "res" for the default drawable.
     */
    private String currentUrl;

    public BaseCollectionItemViewVideo(Context context, Boolean boolMoreSelect) {
        super(context, boolMoreSelect);
    }

    @Override
    protected View initChildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_media, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        tv_timelong = (TextView) view.findViewById(R.id.tv_timelong);
        return view;
    }

    @Override
    protected void initChildData(final IMChat chat) {
        iv_play.setVisibility(View.VISIBLE);
        tv_timelong.setVisibility(View.VISIBLE);
        if (IMStringUtils.isNullOrEmpty(chat.dataname)) {
            // The name found by message key is written into the passed chat object, so the click
            // handler and showDataname see it.
            IMChat chat2 = ChatManager.getInstance().getChatDbManager().getChatByMK(chat.messagekey);
            if (chat2 != null && !IMStringUtils.isNullOrEmpty(chat2.dataname)) {
                chat.dataname = chat2.dataname;
            }
        }
        tv_timelong.setText(getTime(chat));
        setImage(chat);
        if (showInfo)
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ChatPictureAlbumActivity.class);
                    ArrayList<IMChat> list = new ArrayList<IMChat>();
                    list.add(chat);
                    // The album opens only when a local file name or message text exists, with a
                    // one-item list holding this chat.
                    if (!IMStringUtils.isNullOrEmpty(chat.dataname) || !IMStringUtils.isNullOrEmpty(chat.message)) {
                        intent.putExtra("chat", chat);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", list);
                        intent.putExtras(bundle);
                        IMUtils.startActivityWithAnim(v.getContext(), intent);
                    }
                }
            });
    }

    private void setImage(IMChat chat) {
        IMUtilsLog.e("MM_VideoImageView", "setImage");
        // showDataname returns true when the file is shown and also on an exception, so only a
        // missing file falls through to the JSON thumbnail.
        if (!IMStringUtils.isNullOrEmpty(chat.dataname) && showDataname(chat))
            return;
        try {
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                // A parse failure, or a null result whose thumbnail field is then read, is caught
                // below and ends in the default drawable.
                VideoMsgContent msgObject = JSON.parseObject(chat.msgContent, VideoMsgContent.class);
                String url = msgObject.thumbnail;
                if (!IMStringUtils.isNullOrEmpty(url)) {
                    showUrl(url);
                    return;
                }
            }
        } catch (Exception e) {
            IMUtilsLog.e("MM_VideoImageView", "setImage error====" + e.toString());
        }
        showRes();
    }

    private void showUrl(String url) {
        try {
            if (!url.equals(currentUrl)) {
                this.currentUrl = url;
                // Remote thumbnails are decoded at 400×400 and bypass the memory cache, while
                // still being skipped when the URL matches currentUrl.
                Glide.with(getContext())
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.zxchat_newicon_loadvideo)
                .override(400, 400)
                .skipMemoryCache(true)
                .error(R.drawable.zxchat_newicon_loadvideo)
                .into(iv_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUri(Uri uri) {
        if (!uri.toString().equals(currentUrl)) {
            this.currentUrl = uri.toString();
            // Local file thumbnails use the same size and placeholder but do not bypass the memory
            // cache.
            Glide.with(getContext())
            .asBitmap()
            .load(uri)
            .placeholder(R.drawable.zxchat_newicon_loadvideo)
            .override(400, 400)
            .error(R.drawable.zxchat_newicon_loadvideo)
            .into(iv_icon);
        }
    }

    private void showRes() {
        IMUtilsLog.e("MM_VideoImageView", "showRes====");
        if (!"res".equals(currentUrl)) {
            currentUrl = "res";
            Glide.with(getContext())
            .asBitmap()
            .load(R.drawable.zxchat_newicon_loadvideo)
            .placeholder(R.drawable.zxchat_newicon_loadvideo)
            .into(iv_icon);
        }
    }

    private boolean showDataname(IMChat chat) {
        try {
            // A bare name is resolved inside the video cache directory, so "a.mp4" becomes
            // videoPath + separator + "a.mp4", and that full path overwrites chat.dataname.
            if (!chat.dataname.contains(File.separator)) {
                chat.dataname = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + chat.dataname;
            }
            File file = new File(chat.dataname);
            if (file != null && file.exists()) {
                showUri(ChatFileUtils.uriFromFile(file));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Reads the duration from the second ";" field of videoInfo, or of the message text after its
     * first ";". For example, "url;x;15" gives "x;15", then ["x","15"], then 15 seconds; a message
     * without ";" is used whole, since indexOf returns -1.
     */
    public String getTime(IMChat chat) {
        String timelong = "";
        String videoInfo = chat.videoInfo;
        if (IMStringUtils.isNullOrEmpty(videoInfo) && !IMStringUtils.isNullOrEmpty(chat.message)) {
            int index = chat.message.indexOf(";");
            videoInfo = chat.message.substring(index + 1);
        }
        if (!IMStringUtils.isNullOrEmpty(videoInfo) && videoInfo.contains(";")) {
            String[] strs = videoInfo.split(";");
            if (strs.length > 1) {
                int time = 0;
                try {
                    // A non-numeric field leaves time at 0, so a zero duration is still formatted
                    // and shown.
                    time = Integer.valueOf(strs[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (time >= 0)
                    timelong = IMUtils.convertDuration(Integer.valueOf(time));
            }
        }
        return timelong;
    }
}
