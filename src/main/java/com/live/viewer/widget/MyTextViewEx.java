/*
 * A TextView helper that shows two joined strings with emoji handling and paints the first part in
 * one color.
 */
package com.live.viewer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.live.viewer.utils.EmojiManager;

@SuppressLint("AppCompatCustomView")
public class MyTextViewEx extends TextView {


    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColoredText(Context context, String first, String second, int color) {
        SpannableString ssb = EmojiManager.buildSpannableString(context, first + second, 50, 0);
        // The color covers the first first.length() characters, so for "Tom: " and "hello" indices
        // 0 to 5 are colored; inclusive-exclusive means text inserted at the start takes the color
        // but text added at its end does not.
        ssb.setSpan(new ForegroundColorSpan(color), 0, first.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(ssb);
    }
}
