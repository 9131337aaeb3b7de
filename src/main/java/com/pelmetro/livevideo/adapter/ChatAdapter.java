package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

/** Lines of the live-room chat: "name: text", the name in the theme colour. */
public class ChatAdapter extends AbstractListAdapter<ChatMessage2> {
    public ChatAdapter(Context context, List<ChatMessage2> items) {
        super(context, items);
    }

    @Override
    protected View buildView(View convertView, int position) {
        RowHolder h = RowHolder.of(inflater, convertView, null);
        ChatMessage2 m = getItem(position);
        SpannableStringBuilder line = new SpannableStringBuilder();
        if (!CommonUtils.isEmpty(m.userName)) {
            line.append(m.userName).append(": ");
            line.setSpan(new ForegroundColorSpan(0xFFFF8A00), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (m.chatMsg != null) line.append(m.chatMsg);
        h.title.setText(line);
        return h.root;
    }
}
