/*
 * Feeds a looping bullet-chat list. When there are more messages than maxVisible, getItemCount
 * reports Integer.MAX_VALUE and onBindViewHolder folds each position back with modulo, so
 * scrolling cycles through the messages endlessly. Each ChatMessage3 shows the sender nickname
 * with a colon and the message text with emoji rendered. mode is read only in onCreateViewHolder,
 * so setMode must run before the first holders are created.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;
import com.live.viewer.utils.EmojiManager;

import com.live.viewer.model.ChatMessage3;
import com.zalnelia.app.R;

import java.util.List;

public class LiveBulletChatViewAdapter<T> extends RecyclerView.Adapter<LiveBulletChatViewAdapter.ViewHolder> {

    private List<T> items;
    private Context context;
    /**
     * The looping threshold. With the default of 2, three messages give Integer.MAX_VALUE rows
     * while two give exactly 2.
     */
    public int maxVisible = 2;
    public String mode = "";

    public LiveBulletChatViewAdapter(Context context, List<T> datas) {
        this.context = context;
        this.items = datas;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The modulo maps the huge virtual range onto the real list: with 3 items, position 7
        // binds item 7 % 3 = 1. An empty list reports zero rows, so this line never divides by
        // zero.
        T item = items.get(position % items.size());
        // Items that are not ChatMessage3 bind nothing.
        if (item instanceof ChatMessage3) {
            ChatMessage3 message = (ChatMessage3)item;
            // Empty text and nickname are set to "" explicitly, so a recycled holder never shows a
            // previous message.
            if (!StringUtils2.isEmpty(message.msg)) {
                String content = message.msg;
                SpannableString spanString = EmojiManager.buildSpannableString(context, content, 50, 0);
                holder.msgView.setText(spanString);
            } else {
                holder.msgView.setText("");
            }
            if (!StringUtils2.isEmpty(message.sendernickname)) {
                holder.senderView.setText(message.sendernickname + ":");
            } else {
                holder.senderView.setText("");
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // "detail" selects the detail layout and any other value, including empty, selects the
        // default one. Both layouts must contain SENDER_TEXT and MESSAGE_TEXT.
        if (StringUtils2.isNotEmpty(mode) && mode.equals("detail")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.BULLET_CHAT_DETAIL_ITEM, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.BULLET_CHAT_ITEM, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // items must be non-null. The count is re-read on each call, so adding messages past
        // maxVisible switches the list into looping mode.
        if (items.size() > maxVisible) {
            return Integer.MAX_VALUE;
        } else {
            return items.size();
        }
    }

    public void setMaxVisible(int count) {
        maxVisible = count;
    }

    public void setMode(String modes) {
        mode = modes;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderView;
        TextView msgView;

        public ViewHolder(View itemView) {
            super(itemView);
            senderView = itemView.findViewById(R.id.SENDER_TEXT);
            msgView = itemView.findViewById(R.id.MESSAGE_TEXT);
        }
    }
}
