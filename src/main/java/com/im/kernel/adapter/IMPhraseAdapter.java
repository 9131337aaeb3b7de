/*
 * Lists quick-reply phrases in a RecyclerView, plus one trailing custom row. A phrase row shows
 * its text in a fixed dark color. The extra row at index phrases.size() shows the custom label in
 * a color from the chat skin. Taps go through the CallBack: a phrase row sends that phrase, and
 * the custom row opens phrase configuration.
 */
package com.im.kernel.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.IMPhraseEntity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.widget.IMPhraseView;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 聊天快捷语adapter
 */
public class IMPhraseAdapter extends RecyclerView.Adapter<IMPhraseAdapter.Holder> {
    private ArrayList<IMPhraseEntity> phrases;
    private IMPhraseView.CallBack callBack;

    public IMPhraseAdapter(ArrayList<IMPhraseEntity> phrases, IMPhraseView.CallBack callBack) {
        this.phrases = phrases;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IMPhraseAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zxchat_simple_list_item_speed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // One more than the phrase count, to make room for the trailing custom row. With 3
        // phrases, positions 0 to 2 are phrases and position 3 is the custom row.
        return phrases.size() + 1;
    }

    protected class Holder extends RecyclerView.ViewHolder {
        TextView textView;
        public Holder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text1);
        }

        private void onBind(final int position){
            if (position < phrases.size()) {
                textView.setText(phrases.get(position).phrase);
                textView.setTextColor(Color.parseColor("#394043"));
            } else {
                textView.setText("自定义");
                // The custom row's color comes from the skin as a color string, and
                // Color.parseColor throws if it cannot parse it.
                textView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().fastReplySettingTextColor()));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null callback, taps do nothing. The position captured at bind time
                    // decides whether a tap sends a phrase or opens the configuration.
                    if(callBack != null){
                        if (position < phrases.size())
                            callBack.sendPhraseMessage(phrases.get(position).phrase);
                        else
                            callBack.startPhraseConfig();
                    }
                }
            });
        }
    }
}
