/*
 * Rewraps text before every measure pass by inserting explicit line breaks wherever a line would
 * exceed splitWidth pixels. Each newline-separated segment is kept whole if it fits. A longer
 * segment is broken character by character, and any spans from the original text are remapped onto
 * the rebuilt string. setTextViewWidth fixes the wrap width from the screen width; otherwise a
 * default is computed on first use.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalnelia.app.base.util.StringUtils2;

/**
 * 在onMeasure中按可用宽度动态换行，并支持换行符。
 */
public class AutoSplitTextView extends AppCompatTextView {
    

    /**
     * Wrap width in px; 0 or less means splitText fills in the screen width minus 60 dp.
     */
    float splitWidth;
    
    private boolean autoSplitEnabled = true; // 用于控制是否自动换行
    
    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void setAutoSplitEnabled(boolean enabled) {
    	this.autoSplitEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (autoSplitEnabled) { // 若此开关没开则不自动进行分析
	        // setText inside onMeasure replaces the text each pass, so the next pass re-splits
	        // already wrapped text whose lines now fit.
	        CharSequence text = splitText(this);
	        if (!TextUtils.isEmpty(text)) {
	            setText(text);
	        }
    	}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置重绘的宽度
     * 
     * @param widthDp
     *            --在屏幕宽度基础上，需要预留的宽度
     */
    public void setTextViewWidth(int widthDp) {
        splitWidth = getResources().getDisplayMetrics().widthPixels - StringUtils2.dp2px(widthDp);
    }

    private CharSequence splitText(TextView tv) {
        CharSequence prevTxt = tv.getText();
        String text = prevTxt.toString();
        Paint textPaint = tv.getPaint();
        if (splitWidth <= 0) {
            splitWidth = getResources().getDisplayMetrics().widthPixels - StringUtils2.dp2px(60.0f); // 默认
        }
        float mWidth = splitWidth;
        StringBuilder prevTextBuilder = new StringBuilder();

        // Carriage returns are removed before splitting. String.split drops trailing empty parts,
        // so "a\n" yields just "a".
        String[] splitStr = text.replaceAll("\r", "").split("\n");
        for (String txt : splitStr) {
            if (textPaint.measureText(txt) <= mWidth) {
                prevTextBuilder.append(txt);
            } else {
                int cnt = 0;
                float tmpWidth = 0;
                // Each character's width is added to the line; on overflow a newline is emitted,
                // the width reset and the same character retried. The tmpWidth == chw test still
                // places a character wider than the whole line, so the loop always advances.
                while (cnt != txt.length()) {
                    char ch = txt.charAt(cnt);
                    float chw = textPaint.measureText(String.valueOf(ch));
                    tmpWidth += chw;
                    if (tmpWidth <= mWidth || tmpWidth == chw) {
                        prevTextBuilder.append(ch);
                    } else {
                        prevTextBuilder.append("\n");
                        tmpWidth = 0;
                        cnt--;// 回退
                    }
                    ++cnt;
                }
            }
            prevTextBuilder.append("\n");
        }

        // Every segment got a trailing newline, so the last one is removed unless the source text
        // ended with a line break.
        if (!text.endsWith("\n")) { // 预防给最后一行添加了多余的\n
            prevTextBuilder.deleteCharAt(prevTextBuilder.length() - 1);
        }

        SpannableString ss = new SpannableString(prevTextBuilder.toString());
        // Spans are copied at their matching offsets in the rebuilt string.
        if (prevTxt instanceof Spanned) { // 支持Spannable
            copySpans((Spanned) prevTxt, ss);
        }
        return ss;
    }

    private static void copySpans(Spanned src, SpannableString dest) {
        String in = src.toString();
        String out = dest.toString();
        // map[i] is the rebuilt offset of original index i. It is found by scanning forward to the
        // next equal character, which skips inserted newlines; \r maps to the current position
        // without advancing. Example: "ab" rebuilt as "a\nb" maps a to 0, b to 2, and the end to
        // 3.
        int[] map = new int[in.length() + 1];
        int j = 0;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c != '\r') {
                while (j < out.length() && out.charAt(j) != c) {
                    j++;
                }
            }
            map[i] = j;
            if (c != '\r' && j < out.length()) {
                j++;
            }
        }
        map[in.length()] = out.length();
        Object[] spans = src.getSpans(0, src.length(), Object.class);
        for (Object span : spans) {
            // Span flags are kept while start and end move through the map.
            dest.setSpan(span, map[src.getSpanStart(span)], map[src.getSpanEnd(span)], src.getSpanFlags(span));
        }
    }

    
}
