/*
 * Shows a list of link chat messages, one row each, and highlights a search keyword in the row
 * text. onBindViewHolder passes each IMChat, its position and the current keyword to
 * Holder.onBind. onBind parses the chat's msgContent JSON into ParsedURLInfo and fills the icon,
 * title, description, sender and time line, and link host. Tapping a row opens the link through
 * Onclicked, while the to-chat button hands the chat back through Callback. setKeyword only stores
 * the keyword, so rows show the new highlight once they are bound again.
 */
package com.im.kernel.adapter;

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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMChatRecordsLinksAdapter extends RecyclerView.Adapter<IMChatRecordsLinksAdapter.Holder> {
    /**
     * The caller's list is kept by reference, so adding to or removing from it changes what
     * getItemCount and onBindViewHolder see.
     */
    ArrayList<IMChat> chats;
    Callback callback;
    /**
     * Stays null until setKeyword is called; onBindViewHolder turns null or empty into "", which
     * makes setText skip highlighting.
     */
    String keyword;

    public IMChatRecordsLinksAdapter(ArrayList<IMChat> chats, Callback callback) {
        this.chats = chats;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_records_link, parent, false);
        return new Holder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.onBind(chats.get(position), position, IMStringUtils.isNullOrEmpty(keyword) ? "" : keyword);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_message;
        TextView tv_to_chat;
        TextView tv_link;
        View line;
        Callback callback;

        public Holder(@NonNull View itemView, Callback callback) {
            super(itemView);
            this.callback = callback;
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_to_chat = itemView.findViewById(R.id.tv_to_chat);
            tv_link = itemView.findViewById(R.id.tv_link);
            line = itemView.findViewById(R.id.line);
        }

        public void onBind(final IMChat chat, int position, String keyword) {
            // The divider is hidden on the first row, so dividers only appear between rows.
            line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ParsedURLInfo parsedURLInfo = null;
            // If msgContent is empty or Gson cannot parse it, parsedURLInfo stays null and the row
            // shows the default logo with the raw message.
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                try {
                    parsedURLInfo = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (parsedURLInfo != null) {
                // Loads the preview picture from the parsed info; if the load fails, the default
                // link logo is shown instead.
                Glide.with(iv_icon.getContext())
                        .load(parsedURLInfo.pic)
                        .error(R.drawable.zxchat_chat_default_link_logo)
                        .into(iv_icon);
                // The title row is hidden when the preview has no title, so a recycled row never
                // keeps an earlier title.
                if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
                    tv_name.setVisibility(View.VISIBLE);
                    setText(tv_name, parsedURLInfo.title, keyword);
                } else {
                    tv_name.setVisibility(View.GONE);
                }
                // The description falls back to the raw message text when the preview has none.
                if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
                    setText(tv_message, parsedURLInfo.desc, keyword);
                } else {
                    setText(tv_message, chat.message, keyword);
                }
                String name = NickNameUtil.getNickName(chat);
                String time = Tools.getChatImListDate(chat.messagetime);
                tv_time.setText(name + " " + time);
                // chat.message is treated as the URL, and only its host is shown, with the keyword
                // highlighted.
                setText(tv_link, IMStringUtils.getHost(chat.message), keyword);
            } else {
                // Loading a null model still ends on the error drawable, and it replaces any image
                // left in a recycled view by an earlier row.
                Glide.with(iv_icon.getContext())
                        .load((String) null)
                        .error(R.drawable.zxchat_chat_default_link_logo)
                        .into(iv_icon);
                tv_name.setVisibility(View.GONE);
                setText(tv_message, chat.message, keyword);
                tv_time.setText(NickNameUtil.getNickName(chat) + " " + Tools.getChatImListDate(chat.messagetime));
                setText(tv_link, IMStringUtils.getHost(chat.message), keyword);
            }
            // Both listeners are created on every bind because they capture this row's chat and
            // parse result; reusing old ones would act on the chat a recycled holder showed
            // before.
            itemView.setOnClickListener(new Onclicked(parsedURLInfo, chat));
            tv_to_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicked(chat);
                }
            });
        }

        /**
         * Sets plain text when there is no filter, no content, or the filter is longer than the
         * content. Otherwise it colours every case-insensitive match. For example, filter "ab" in
         * "xAbyab" colours 1–3 and 4–6. Pattern.quote makes the filter literal, so "a.b" matches
         * only "a.b".
         */
        private void setText(TextView tv_name, String content, String filter) {
            if (IMStringUtils.isNullOrEmpty(filter) || IMStringUtils.isNullOrEmpty(content) || filter.length() > content.length()) {
                tv_name.setText(content);
                return;
            }
            Pattern highlightPattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
            Matcher matcher = highlightPattern.matcher(content);
            SpannableString spannable = new SpannableString(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // The highlight colour is read from the current skin for each match, as a colour
                // string that Color.parseColor converts.
                int color = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_name.setText(spannable);
        }
    }

    /**
     * Opens a row's link. The host UI gets the first chance through showIMLinkUrl. Only when that
     * returns false is ChatCommonWebActivity started, with the URL, title, picture and description
     * as extras.
     */
    private static class Onclicked implements View.OnClickListener {
        ParsedURLInfo parsedURLInfo;
        IMChat chat;

        Onclicked(ParsedURLInfo parsedURLInfo, IMChat chat) {
            this.parsedURLInfo = parsedURLInfo;
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            // When msgContent could not be parsed, title and picture stay null, and the
            // description falls back to chat.message below.
            String title = parsedURLInfo == null ? null : parsedURLInfo.title;
            String imgUrl = parsedURLInfo == null ? null : parsedURLInfo.pic;
            String desc = parsedURLInfo == null ? null : parsedURLInfo.desc;
            if (IMStringUtils.isNullOrEmpty(desc)) {
                desc = chat.message;
            }

            if (!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(v.getContext(), title, chat.message)) {
                Intent chatCommonIntent = new Intent();
                chatCommonIntent.setClass(v.getContext(), ChatCommonWebActivity.class);
                chatCommonIntent.putExtra("chatCommonUrl", chat.message);
                chatCommonIntent.putExtra("chatTitle", title);
                chatCommonIntent.putExtra("chatPicUrl", imgUrl);
                chatCommonIntent.putExtra("content", desc);
                IMUtils.startActivityWithAnim(v.getContext(), chatCommonIntent);
            }
        }
    }

    /**
     * Implemented by the screen hosting the list; it gets the chat whose to-chat button was
     * tapped.
     */
    public interface Callback {
        void onClicked(IMChat chat);
    }
}
