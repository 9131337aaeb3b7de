/*
 * Quick-reply panel of saved phrases. setData picks one of three states: an inline list for fewer
 * than five phrases plus a trailing "自定义" entry, a RecyclerView with IMPhraseAdapter for five or
 * more, or the ll_chat_fastreply view when there are none. Taps go to the CallBack: a phrase is
 * sent as text, while the trailing entry and the add button ask for phrase settings.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.IMPhraseEntity;
import com.im.kernel.adapter.IMPhraseAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class IMPhraseView extends LinearLayout {
    LinearLayout ll_phrases;
    RecyclerView rv_phrases;
    View ll_chat_fastreply;
    View tv_chat_add_fastreply;

    public IMPhraseView(Context context) {
        super(context);
        initView();
    }

    public IMPhraseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public IMPhraseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * sendPhraseMessage gets the tapped phrase's text; startPhraseConfig is asked to open the
     * phrase settings.
     */
    public interface CallBack {
        void sendPhraseMessage(String phrase);

        void startPhraseConfig();
    }

    CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.im_phrase_view, this);
        ll_phrases = v.findViewById(R.id.ll_phrases);
        rv_phrases = v.findViewById(R.id.rv_phrases);
        ll_chat_fastreply = v.findViewById(R.id.ll_chat_fastreply);
        tv_chat_add_fastreply = v.findViewById(R.id.tv_chat_add_fastreply);
        // The callBack field is read on each click, so a callback set after construction still
        // takes effect.
        tv_chat_add_fastreply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.startPhraseConfig();
                }
            }
        });
    }

    public void setData(ArrayList<IMPhraseEntity> phrases) {
        if (phrases != null && phrases.size() != 0) {
            // Each branch shows exactly one of the three containers: four phrases give five inline
            // rows, the four plus "自定义", while five go to the RecyclerView.
            if (phrases.size() < 5) {
                ll_phrases.setVisibility(View.VISIBLE);
                rv_phrases.setVisibility(View.GONE);
                ll_chat_fastreply.setVisibility(View.GONE);
                ll_phrases.removeAllViews();
                for (IMPhraseEntity phrase : phrases) {
                    View view = createItemView(phrase);
                    ll_phrases.addView(view);
                }
                // A null entity marks the trailing entry that opens phrase settings instead of
                // sending text.
                View view = createItemView(null);
                ll_phrases.addView(view);
            } else {
                ll_phrases.setVisibility(View.GONE);
                rv_phrases.setVisibility(View.VISIBLE);
                ll_chat_fastreply.setVisibility(View.GONE);
                // The adapter receives the callback held right now, so setCallBack must run before
                // setData for list taps to reach it; a later setCallBack does not change this
                // adapter.
                IMPhraseAdapter adapter = new IMPhraseAdapter(phrases, callBack);
                rv_phrases.setAdapter(adapter);
            }

        } else {
            // With no phrases the inline rows are cleared and only ll_chat_fastreply is shown.
            ll_phrases.removeAllViews();
            ll_phrases.setVisibility(View.GONE);
            rv_phrases.setVisibility(View.GONE);
            ll_chat_fastreply.setVisibility(View.VISIBLE);
        }
    }

    private View createItemView(final IMPhraseEntity phrase) {
        ViewGroup meterDetailContainer = ll_phrases;
        View nestedContainer = LayoutInflater
                .from(meterDetailContainer.getContext())
                .inflate(R.layout.zxchat_simple_list_item_speed, meterDetailContainer, false);
        TextView textView = (TextView) nestedContainer.findViewById(R.id.text1);
        // Saved phrases use a fixed dark text colour; the settings entry takes its colour from the
        // skin.
        if(phrase != null){
            textView.setText(phrase.phrase);
            textView.setTextColor(Color.parseColor("#394043"));
        }else{
            textView.setText("自定义");
            textView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().fastReplySettingTextColor()));
        }

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBack != null){
                    if(phrase != null){
                        callBack.sendPhraseMessage(phrase.phrase);
                    }else{
                        callBack.startPhraseConfig();
                    }
                }
            }
        });
        return nestedContainer;
    }
}
