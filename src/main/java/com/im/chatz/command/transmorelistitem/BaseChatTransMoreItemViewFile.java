/*
 * Shows a file message in a forwarded-record list as a type icon, name and formatted size, and on
 * tap opens a local copy or starts the download screen. initContentData parses the JSON content
 * into a ChatFile with Gson and fills the views. When chat.dataname is empty, it copies the local
 * path from the stored message with the same messagekey. It then attaches an Onclicked listener
 * holding the parsed file and the chat. On tap the listener checks for external storage, then
 * calls openFile when the recorded path exists and downLoadFile otherwise.
 */
package com.im.chatz.command.transmorelistitem;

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
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 类说明 : 文件
 */
public class BaseChatTransMoreItemViewFile extends BaseChatTransMoreItemView {
    private ImageView iv_filetype;
    private TextView tv_filename;
    private TextView tv_filesize;
    /**
     * Root of the inflated layout, which is also the click target for the whole item.
     */
    private View ll_file;

    public BaseChatTransMoreItemViewFile(Context context, ChatTransMoreItemInterface chatTransMoreItemInterface) {
        super(context, chatTransMoreItemInterface);
    }

    @Override
    public View initChildView() {

        ll_file = LayoutInflater.from(getContext()).inflate(R.layout.im_transmore_record_file, null);

        iv_filetype = (ImageView) ll_file.findViewById(R.id.iv_filetype);
        tv_filename = (TextView) ll_file.findViewById(R.id.tv_filename);
        tv_filesize = (TextView) ll_file.findViewById(R.id.tv_filesize);
        return ll_file;
    }

    @Override
    public void initContentData(IMChat chat, ArrayList<IMChat> list) {
        ChatFile file = null;
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            try {
                Gson g = new Gson();
                // A malformed payload is logged and leaves file null, so no view is filled and no
                // listener is attached.
                file = g.fromJson(chat.msgContent, ChatFile.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (file != null) {
            // Name and size are both required; without them the views and listener are left
            // untouched.
            if (!IMStringUtils.isNullOrEmpty(file.filename) && !IMStringUtils.isNullOrEmpty(file.size)) {
                if (IMStringUtils.isNullOrEmpty(file.mimetype)) {
                    // The guessed mime type is stored on the ChatFile, so openFile and the
                    // download extras both receive it.
                    file.mimetype = IMUtils.getMimeTypeFromUrl(file.filename);
                }
                ChatFileUtils.setFileSebdIcon(iv_filetype, file.mimetype);

                tv_filename.setText(file.filename);
                // size must hold a whole number as decimal text, since it is parsed here outside
                // the Gson try block.
                String hitSize = ChatFileUtils.formetFileSize(Long.parseLong(file.size));
                tv_filesize.setText(hitSize);

                if (IMStringUtils.isNullOrEmpty(chat.dataname)) {
                    // Copying dataname onto the passed chat lets a later tap find a file already
                    // downloaded for the same message. For example, an empty dataname becomes the
                    // stored message's local path when one was recorded.
                    IMChat MsgChat = ChatManager.getInstance().getChatDbManager().getChatByMK(chat.messagekey);// 到数据库根据messagekey找到对应文件路径
                    if (MsgChat != null && !IMStringUtils.isNullOrEmpty(MsgChat.dataname)) {
                        chat.dataname = MsgChat.dataname;
                    }
                }

                ll_file.setOnClickListener(new Onclicked(file, chat));
            }
        }
    }

    /**
     * Captures the file and chat at bind time; the listener reads chat.dataname when the tap
     * happens, not when it was created.
     */
    private class Onclicked implements OnClickListener {
        ChatFile chatFile;
        IMChat chat;

        Onclicked(ChatFile file, IMChat msgChat) {
            chatFile = file;
            chat = msgChat;
        }

        @Override
        public void onClick(View view) {
            if (Tools.hasSdcard()) {
                // With a known local path, an existing file is opened and a missing one is
                // downloaded; any exception during the check also falls back to downloading.
                if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
                    // 判断是否有文件
                    try {
                        if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {//是否已经下载过，有纪录文件
                            File f = new File(chat.dataname);
                            if (f.exists()) {//本地文件已存在了
                                openFile(f, chatFile.mimetype); // 文件存在，就打开
                            } else {//本地无文件，下载
                                downLoadFile(chatFile, chat);
                            }
                        } else {
                            downLoadFile(chatFile, chat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //出现异常，下载文件
                        downLoadFile(chatFile, chat);
                    }
                } else {
                    downLoadFile(chatFile, chat);// 让其下载文件
                }

            } else {
                // Without external storage a tap only shows this message.
                IMUtils.showToast(getContext(), "手机无SD卡,该功能无法使用");
            }
        }
    }

    // 文件存在就打开
    private void openFile(File f, String mimetype) {
        // With no mime type there is nothing to put in the view intent, so a message is shown
        // instead.
        if (IMStringUtils.isNullOrEmpty(mimetype)) {
            IMUtils.showToast(getContext(), "本地没有可打开该文件的应用");
            return;
        }
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the activity start even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);// 动作，查看
            intent.setDataAndType(ChatFileUtils.uriFromFile(f), mimetype);
            // Grants the receiving app read access to the URI built from the local file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            IMUtils.startActivityWithAnim(getContext(), intent);

        } catch (Exception e) {
            // Any failure to start, such as no app handling the type, shows the same message as a
            // missing mime type.
            IMUtils.showToast(getContext(),"本地没有可打开该文件的应用");
        }
    }

    // 进行文件的下载
    private void downLoadFile(ChatFile chatFile, IMChat msgChat) {
        Intent chatdownfile = new Intent(getContext(), ChatDownLoadFileActivity.class);
        // The download screen gets the remote address from chat.message plus the size, type and
        // name, and the chat itself so it can record the result.
        chatdownfile.putExtra("url", msgChat.message);
        chatdownfile.putExtra("size", chatFile.size);
        chatdownfile.putExtra("mimetype", chatFile.mimetype);
        chatdownfile.putExtra("filename", chatFile.filename);
        chatdownfile.putExtra("chat", msgChat);
        IMUtils.startActivityWithAnim(getContext(), chatdownfile);
    }
}
