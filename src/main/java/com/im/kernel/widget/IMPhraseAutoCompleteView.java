/*
 * Quick-reply suggestions: given the text being typed, it lists stored phrases that contain it,
 * with the typed part coloured. setData rebuilds the list on each call, createItemView builds and
 * filters each entry, and a tap hands the whole phrase to the CallBack set by setCallBack.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

/***
 * 快捷回复 联想
 */
public class IMPhraseAutoCompleteView extends LinearLayout {
    LinearLayout ll_phrases;

    public IMPhraseAutoCompleteView(Context context) {
        super(context);
        initView();
    }

    public IMPhraseAutoCompleteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public IMPhraseAutoCompleteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Receives the full phrase chosen from the suggestions.
     */
    public interface CallBack {
        void completePhraseMessage(String phrase);
    }

    CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.im_phrase_auto_complete_view, this);
        ll_phrases = v.findViewById(R.id.ll_phrases);
    }

    public void setData( ArrayList<String> array, String key) {
        // A null or empty list clears and hides only the inner container; this view itself keeps
        // whatever visibility it had.
        if (array != null && array.size() != 0) {
            ll_phrases.setVisibility(View.VISIBLE);
            ll_phrases.removeAllViews();
            for (String phrase : array) {
                View view = createItemView(phrase, key);
                ll_phrases.addView(view);
            }
        } else {
            ll_phrases.removeAllViews();
            ll_phrases.setVisibility(View.GONE);
        }
    }

    private View createItemView(final String phrase, String key) {
        ViewGroup meterDetailContainer = ll_phrases;
        View nestedContainer = LayoutInflater
                .from(meterDetailContainer.getContext())
                .inflate(R.layout.zxchat_simple_list_item_speed, meterDetailContainer, false);
        int keyIndex;
        String keyStr = phrase;
        // A phrase that lacks the key or equals it exactly is still inflated and added, but left
        // GONE, so only phrases that extend the key are seen.
        if ((keyIndex = phrase.indexOf(key)) < 0 || phrase.equals(key)) {//不存在,不显示
            nestedContainer.setVisibility(View.GONE);
        } else {
            int end = keyIndex + key.length();
            //太长加省略号
            if (keyIndex > 5) {
                keyStr = "…" + phrase.substring(keyIndex - 5);
                keyIndex = 6;
                end = keyIndex + key.length();
            }
            nestedContainer.setVisibility(View.VISIBLE);
            TextView textView = (TextView) nestedContainer.findViewById(R.id.text1);
            textView.setTextColor(Color.parseColor("#394043"));
            SpannableString spannableString = new SpannableString(keyStr);
            // Only the matched key takes the skin colour; the rest keeps the fixed text colour set
            // above.
            int color = Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().fastReplySettingTextColor());
            spannableString.setSpan(new ForegroundColorSpan(color), keyIndex, end, Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The untruncated phrase is sent, not the ellipsised display text.
                    if (callBack != null && !IMStringUtils.isNullOrEmpty(phrase)) {
                        callBack.completePhraseMessage(phrase);
                    }
                }
            });
        }
        return nestedContainer;
    }

}
