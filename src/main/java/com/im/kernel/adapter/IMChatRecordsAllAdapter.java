/*
 * Lists chat messages found by a search, each row with avatar, nickname, time and a message text
 * in which the search keyword is colored. The adapter keeps the list, the click Callback and an
 * optional business info and passes them to each Holder. setKeyword only stores the keyword, so
 * rows pick it up on their next bind. A tap on a row hands its IMChat to the Callback.
 */
package com.im.kernel.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_AvatarView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMChatRecordsAllAdapter extends RecyclerView.Adapter<IMChatRecordsAllAdapter.Holder> {
    ArrayList<IMChat> chats;
    Callback callback;
    ChatBusinessInfo info;
    String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public IMChatRecordsAllAdapter(ArrayList<IMChat> chats, Callback callback, ChatBusinessInfo info) {
        this.chats = chats;
        this.callback = callback;
        this.info = info;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_chat_records_all, parent, false);
        return new Holder(view, callback, info);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A null keyword is passed on as an empty string, which turns highlighting off.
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
        MM_AvatarView iv_left_icon;
        TextView tv_name, tv_time, tv_message;
        Callback callback;
        View line;
        ChatBusinessInfo info;

        public Holder(@NonNull View itemView, Callback callback, ChatBusinessInfo info) {
            super(itemView);
            this.callback = callback;
            this.info = info;
            iv_left_icon = itemView.findViewById(R.id.iv_left_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_message = itemView.findViewById(R.id.tv_message);
            line = itemView.findViewById(R.id.line);
        }

        public void onBind(final IMChat chat, final int position, String keyword) {
            // The divider above a row is hidden only on the first row.
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            tv_time.setText(Tools.getChatImListDate(chat.messagetime));
            tv_name.setText(NickNameUtil.getNickName(chat));
            // A message that maps to a command shows that command's description, and only that
            // text gets highlighting; any other message shows its raw text unchanged.
            Command commandEntityByCommand = CommandControl.getCommandEntityByCommand(chat);
            if (commandEntityByCommand != null) {
                String commandMessage = commandEntityByCommand.getDescription(chat);
                // Highlighting needs a non-empty keyword no longer than the description.
                // Pattern.quote makes the keyword literal and CASE_INSENSITIVE ignores case, so
                // keyword "ab" colors both "AB" and "ab" in "AB ab", and a keyword like "a+"
                // matches only the text "a+".
                if (!IMStringUtils.isNullOrEmpty(keyword) && !IMStringUtils.isNullOrEmpty(commandMessage) && keyword.length() <= commandMessage.length()) {
                    Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(commandMessage);
                    SpannableString spannableString = new SpannableString(commandMessage);
                    // 符合条件，找到一个
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        int color = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
                        spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_message.setText(spannableString);
                } else {
                    tv_message.setText(commandMessage);
                }
            } else {
                tv_message.setText(chat.message);
            }
            // A non-zero isComMsg uses the avatar stored with the message. Otherwise the business
            // logo is used when business chat is supported and info is present, and the user's own
            // photo in every other case.
            if (chat.isComMsg != 0) {
                iv_left_icon.setImage(chat.dbAvatar);
            } else if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat() && info != null) {
                iv_left_icon.setBusinessImage(info.businessLogo);
            } else {
                iv_left_icon.setImage(ChatInit.getPhoto());
            }
            // The listener is replaced on every bind so that a recycled row reports its current
            // chat.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicked(chat);
                }
            });
        }
    }
}
