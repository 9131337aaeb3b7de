/*
 * Lists file messages from a chat search. Each row parses the message's JSON content into a
 * ChatFile and shows a type icon, the file name with the keyword colored, and the size, date and
 * sender; a separate button hands the chat to the Callback. Tapping a row with a valid file goes
 * through Onclicked, which opens the local copy named by chat.dataname when that file exists and
 * otherwise starts ChatDownLoadFileActivity. setKeyword only stores the keyword for later binds.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatDownLoadFileActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMChatRecordsFilesAdapter extends RecyclerView.Adapter<IMChatRecordsFilesAdapter.Holder> {
    ArrayList<IMChat> chats;
    Callback callback;

    String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public IMChatRecordsFilesAdapter(ArrayList<IMChat> chats, Callback callback) {
        this.chats = chats;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_records_files, parent, false);
        return new Holder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A null keyword is passed on as an empty string, so no highlighting is done.
        holder.onBind(chats.get(position), position, IMStringUtils.isNullOrEmpty(keyword) ? "" : keyword);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public interface Callback {
        void onClicked(IMChat chat);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name, tv_message, tv_to_chat;
        Callback callback;
        View line;

        public Holder(@NonNull View itemView, Callback callback) {
            super(itemView);
            this.callback = callback;
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_to_chat = itemView.findViewById(R.id.tv_to_chat);
            line = itemView.findViewById(R.id.line);
        }

        public void onBind(IMChat chat, int position, String keyword) {
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            ChatFile child = null;
            // Content that is empty or fails to parse leaves child null, and the row is then
            // cleared below instead of crashing.
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent))
                try {
                    Gson gson = new Gson();
                    child = gson.fromJson(chat.msgContent, ChatFile.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // A row counts as a file only when it has both a file name and a size. A missing
            // mimetype is derived from the file name so that the icon and the open intent have
            // one.
            if (child != null && !IMStringUtils.isNullOrEmpty(child.filename) && !IMStringUtils.isNullOrEmpty(child.size)) {
                if (IMStringUtils.isNullOrEmpty(child.mimetype)) {
                    child.mimetype = IMUtils.getMimeTypeFromUrl(child.filename);
                }
                ChatFileUtils.setFileSebdIcon(iv_icon, child.mimetype);
                // The keyword is colored literally and case-insensitively, as in the all-records
                // list: keyword "pdf" colors "PDF" in "Report.PDF", and a keyword longer than the
                // name skips matching.
                if (!IMStringUtils.isNullOrEmpty(keyword) && !IMStringUtils.isNullOrEmpty(child.filename) && keyword.length() <= child.filename.length()) {
                    Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(child.filename);
                    SpannableString spannableString = new SpannableString(child.filename);
                    // 符合条件，找到一个
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        int color = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
                        spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_name.setText(spannableString);
                } else {
                    tv_name.setText(child.filename);
                }
                // size is stored as text and parsed as a number before formatting, and the date
                // and nickname follow it in the summary line.
                String size = ChatFileUtils.formetFileSize(Long.parseLong(child.size));
                String date = Tools.getChatImListDate(chat.messagetime);
                String name = NickNameUtil.getNickName(chat);
                tv_message.setText(size + " " + date + "  " + name);
                itemView.setOnClickListener(new Onclicked(child, chat));
            } else {
                // A recycled row must be blanked and have its click handler removed; otherwise an
                // unparsable message would show, and open, the previous row's file.
                tv_name.setText("");
                tv_message.setText("");
                iv_icon.setImageDrawable(null);
                itemView.setOnClickListener(null);
            }
            // The jump-to-chat button is wired on every row, including rows with no valid file.
            tv_to_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicked(chat);
                }
            });
        }
    }

    private static class Onclicked implements View.OnClickListener {
        ChatFile chatFile;
        IMChat chat;

        Onclicked(ChatFile chatFile, IMChat chat) {
            this.chatFile = chatFile;
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // Without an SD card nothing is opened or downloaded, and only a toast is shown.
            if (Tools.hasSdcard()) {
                if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
                    if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
                        File tempFile = new File(chat.dataname);
                        // An existing local copy is opened directly; an empty path or a missing
                        // file falls through to downloading.
                        if (tempFile.exists()) {
                            openFile(context, tempFile, chatFile.mimetype);
                        } else {
                            downLoadFile(context, chatFile, chat);
                        }
                    } else {
                        downLoadFile(context, chatFile, chat);
                    }
                } else {
                    downLoadFile(context, chatFile, chat);
                }
            } else {
                IMUtils.showToast(context, "手机无SD卡,该功能无法使用");
            }
        }

        private void openFile(Context context, File file, String mimetype) {
            // An empty mimetype cannot build a view intent, so the user is told that no app can
            // open the file.
            if (IMStringUtils.isNullOrEmpty(mimetype)) {
                IMUtils.showToast(context, "本地没有可打开该文件的应用");
                return;
            }
            try {
                Intent intent = new Intent();
                // NEW_TASK lets the intent start from whatever context the view holds, and the
                // read grant lets the receiving app read the file URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(ChatFileUtils.uriFromFile(file), mimetype);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                IMUtils.startActivityWithAnim(context, intent);
            } catch (Exception e) {
                IMUtils.showToast(context, "本地没有可打开该文件的应用");
            }
        }

        private void downLoadFile(Context context, ChatFile child, IMChat chat) {
            Intent intent = new Intent(context, ChatDownLoadFileActivity.class);
            // chat.message is passed as the url extra, together with the file's size, mimetype and
            // name and the whole chat, so the download screen has everything it needs to fetch and
            // label the file.
            intent.putExtra("url", chat.message);
            intent.putExtra("size", child.size);
            intent.putExtra("mimetype", child.mimetype);
            intent.putExtra("filename", child.filename);
            intent.putExtra("chat", chat);
            IMUtils.startActivityWithAnim(context, intent);
        }
    }
}
