/*
 * Collection row for a file message. It parses the chat's JSON content into a ChatFile and shows
 * an icon chosen by mime type, the file name and a formatted size; when showInfo is set, it also
 * makes the row clickable. A click opens the local copy if the chat's stored path points to an
 * existing file; otherwise it starts ChatDownLoadFileActivity with the file details. Before the
 * listener is attached, the local path may be filled in from the message database by message key.
 */
package com.im.chatz.command.collectionitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatDownLoadFileActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.io.File;

public class BaseCollectionItemViewFile extends BaseCollectionItemView {


    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_description;

    public BaseCollectionItemViewFile(Context context, Boolean showInfo) {
        super(context, showInfo);
    }

    @Override
    protected View initChildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_common, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_description = (TextView) view.findViewById(R.id.tv_description);

        return view;
    }

    @Override
    protected void initChildData(final IMChat chat) {
        ChatFile chatFile = null;
        // A parse failure is only logged, leaving chatFile null so the next check returns early.
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            try {
                Gson gson = new Gson();
                chatFile = gson.fromJson(chat.msgContent, ChatFile.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Without a name or a size the row is left as it is, with no text set and no click
        // listener attached.
        if (chatFile == null || IMStringUtils.isNullOrEmpty(chatFile.filename) || IMStringUtils.isNullOrEmpty(chatFile.size)) {
            return;
        }
        if (IMStringUtils.isNullOrEmpty(chatFile.mimetype)) {
            // A missing mime type is derived from the file name, so the icon and the open intent
            // still get a type.
            chatFile.mimetype = IMUtils.getMimeTypeFromUrl(chatFile.filename);
        }

        ChatFileUtils.setFileSebdIcon(iv_icon, chatFile.mimetype);

        tv_title.setText(chatFile.filename);
        tv_description.setText(ChatFileUtils.formetFileSize(Long.parseLong(chatFile.size)));
        if (showInfo) {
            if (IMStringUtils.isNullOrEmpty(chat.dataname)) {
                // The database copy of the message may hold the local path when the passed chat
                // does not; only a non-empty path is copied over.
                IMChat messageByMK = ChatManager.getInstance().getChatDbManager().getChatByMK(chat.messagekey);
                if (messageByMK != null && !IMStringUtils.isNullOrEmpty(messageByMK.dataname)) {
                    chat.dataname = messageByMK.dataname;
                }
            }
            setOnClickListener(new Onclicked(chatFile, chat));
        }

    }


    private class Onclicked implements OnClickListener {
        ChatFile chatFile;
        IMChat chat;


        Onclicked(ChatFile chatFile, IMChat chat) {
            this.chatFile = chatFile;
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            //SD卡是否存在
            if (Tools.hasSdcard()) {
                if (!IMStringUtils.isNullOrEmpty(chat.dataname) && !IMStringUtils.isNullOrEmpty(chat.dataname)) {
                    File file = new File(chat.dataname);
                    // Only an existing file is opened; a path whose file is gone falls through to
                    // downloading again.
                    if (file.exists()) {
                        openFile(file, chatFile.mimetype);
                        return;
                    }
                }

                downLoadFile(chatFile, chat);
            } else {
                IMUtils.showToast(getContext(), "手机无SD卡,该功能无法使用");
            }
        }
    }

    private void openFile(File f, String type) {
        if (IMStringUtils.isNullOrEmpty(type)) {
            IMUtils.showToast(getContext(), "本地没有可打开该文件的应用");
            return;
        }
        try {
            Intent veiwFile = new Intent();
            // NEW_TASK lets the intent start from a context that is not an activity.
            veiwFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            veiwFile.setAction(Intent.ACTION_VIEW);
            veiwFile.setDataAndType(ChatFileUtils.uriFromFile(f), type);
            // The read grant lets the viewer app read the file behind the content URI.
            veiwFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            IMUtils.startActivityWithAnim(getContext(), veiwFile);
        } catch (Exception e) {
            IMUtils.showToast(getContext(), "本地没有可打开该文件的应用");
        }
    }

    private void downLoadFile(ChatFile chatFile, IMChat chat) {
        Intent intent = new Intent(getContext(), ChatDownLoadFileActivity.class);
        // The download screen gets the remote URL from chat.message, together with size, type,
        // name and the whole chat.
        intent.putExtra("url", chat.message);
        intent.putExtra("size", chatFile.size);
        intent.putExtra("mimetype", chatFile.mimetype);
        intent.putExtra("filename", chatFile.filename);
        intent.putExtra("chat", chat);
        IMUtils.startActivityWithAnim(getContext(), intent);
    }
}
