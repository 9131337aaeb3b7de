/*
 * Shows a sent file message as a card with a type icon, file name and formatted size. dealFile
 * parses the message JSON into a ChatFile and fills the card when both name and size are present.
 * Unlike the left-side view, it always attaches the Onclicked handler, which returns early when
 * parsing failed. Clicking opens the stored local copy if it still exists on disk. Otherwise, it
 * clears the stored path in the database and opens the download screen.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CollectionPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatDownLoadFileActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 文件，右侧
 */
public class BaseChatItemViewFileRight extends BaseChatItemView {
    private ImageView iv_filetype;
    private TextView tv_filename;
    private TextView tv_filesize;
    /**
     * Card container; every bind replaces both its click and long-click listeners, so a recycled
     * view never keeps an earlier message's handlers.
     */
    private LinearLayout ll_file;


    public BaseChatItemViewFileRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.im_chat_file_right, this, true);
        super.initCommenView();
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        iv_filetype = (ImageView) findViewById(R.id.iv_filetype);
        tv_filename = (TextView) findViewById(R.id.tv_filename);
        tv_filesize = (TextView) findViewById(R.id.tv_filesize);
    }

    @Override
    public void initData(final IMChat chat, int position, List<IMChat> chatList) {
        // Passes false where the left-side item views pass true.
        super.initCommenData(chat, position, chatList, false);
        dealFile(chat);
    }

    private void dealFile(final IMChat chat) {
        // Null when msgContent is empty or Gson throws; Onclicked then treats a click as a no-op.
        ChatFile chatFile = null;
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            try {
                Gson gson = new Gson();
                chatFile = gson.fromJson(chat.msgContent, ChatFile.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The card is filled only when name and size are both present; size is read as a long byte
        // count and formatted for display, and that parse lies outside the try block above.
        if (chatFile != null && !IMStringUtils.isNullOrEmpty(chatFile.filename) && !IMStringUtils.isNullOrEmpty(chatFile.size)) {
            if (IMStringUtils.isNullOrEmpty(chatFile.mimetype)) {
                // Missing mime type is derived from the file name's extension and stored back into
                // the ChatFile that the click handler shares.
                chatFile.mimetype = IMUtils.getMimeTypeFromUrl(chatFile.filename);
            }
            ChatFileUtils.setFileSebdIcon(iv_filetype, chatFile.mimetype);
            tv_filename.setText(chatFile.filename);
            String formetFileSize = ChatFileUtils.formetFileSize(Long.parseLong(chatFile.size));
            tv_filesize.setText(formetFileSize);
        }
        // Attached even when chatFile is null, replacing any handler from a previous bind; the
        // null check lives in onClick.
        ll_file.setOnClickListener(new Onclicked(chatFile, chat));
        ll_file.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<BasePopupItem> popItems = new ArrayList<BasePopupItem>() {
                    {
                        add(new TransmitPopupItem(chat, context));
                        add(new MultiSelectPopupItem(chat, chatItemInterface));
                        add(new CollectionPopupItem(chat));
                    }
                };
                // Passes false where the left-side view passes true for the same popup call.
                showPopWindow(chat, popItems, false, ll_file);


                return true;
            }
        });
    }

    /**
     * Holds the ChatFile and chat captured at bind time and chooses between opening the local copy
     * and downloading.
     */
    private class Onclicked implements View.OnClickListener {
        ChatFile chatFile;
        IMChat chat;

        Onclicked(ChatFile chatFile, IMChat chat) {
            this.chatFile = chatFile;
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            // No parsed file data, so there is nothing to open or download.
            if (chatFile == null) {
                return;
            }
            //打开下载的文档
            if (Tools.hasSdcard()) {
                if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
                    try {
                        if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
                            File file = new File(chat.dataname);
                            // The stored path is opened only if the file is still on disk.
                            if (file.exists()) {
                                openFile(file, chatFile.mimetype);
                            } else {
                                // The local copy is gone, so the dataname column for this message
                                // key is blanked before downloading again.
                                ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", "");
                                downLoadFile(chatFile, chat);
                            }
                        } else {
                            downLoadFile(chatFile, chat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception during the check or open falls back to a download.
                        downLoadFile(chatFile, chat);
                    }
                } else {
                    downLoadFile(chatFile, chat);
                }
            } else {
                IMUtils.showToast(getContext(), "手机无SD卡,该功能无法使用");
            }
        }
    }

    /**
     * An empty mime type, or an activity that cannot be started, both show the same toast instead
     * of opening.
     */
    private void openFile(File file, String mimeType) {
        if (IMStringUtils.isNullOrEmpty(mimeType)) {
            IMUtils.showToast(getContext(), "本地没有可打开该文件的应用");
            return;
        }
        try {
            Intent intent = new Intent();
            // NEW_TASK allows starting from a non-Activity context; the read-URI flag below lets
            // the viewer app read the file URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(ChatFileUtils.uriFromFile(file), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            IMUtils.startActivityWithAnim(getContext(), intent);
        } catch (Exception e) {
            IMUtils.showToast(getContext(), "本地没有可打开该文件的应用");
        }
    }

    /**
     * 下载文件
     */
    private void downLoadFile(ChatFile chatFile, IMChat chat) {

        Intent intent = new Intent(getContext(), ChatDownLoadFileActivity.class);
        // The chat's message field is passed as the download URL together with size, type, name
        // and the whole chat.
        intent.putExtra("url", chat.message);
        intent.putExtra("size", chatFile.size);
        intent.putExtra("mimetype", chatFile.mimetype);
        intent.putExtra("filename", chatFile.filename);
        intent.putExtra("chat", chat);

        IMUtils.startActivityWithAnim(getContext(), intent);
    }
}
