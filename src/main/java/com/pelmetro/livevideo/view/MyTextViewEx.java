/*
 * A TextView with three helpers that build text through the emoji utilities: rich-text conversion,
 * emoji spans, and a two-part string whose first part is coloured.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.emoji.EmojiUtils;
import com.pelmetro.livevideo.utils.EmojiConversionUtils;

public class MyTextViewEx extends TextView {
	/**
	 * The application context is kept instead of the passed one, so the converter in setRichText
	 * never receives an activity.
	 */
	private Context appContext;

	public MyTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.appContext = context.getApplicationContext();
	}

	public MyTextViewEx(Context context) {
		super(context);
		this.appContext = context.getApplicationContext();
	}

	public MyTextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.appContext = context.getApplicationContext();
	}
	
	public void setRichText(String content) {
		this.setText(EmojiConversionUtils.convetRichToExpression(appContext, content));
	}
	
	public void setTxyEmojiText(String text){
		
		// Spans are built with the context held by LiveManager, not this view's, and then pass
		// through getEmotionContent.
		CharSequence newText = EmojiConversionUtils.getEmotionContent(EmojiUtils.buildSpannable(LiveManager.getInstance().getContext(), text, 50, 0));
		this.setText(newText);
	}
	
	public void setColoredText(Context context, String start, String end, int color){
		SpannableString style = EmojiUtils.buildSpannableString(context, start+end, 50, 0);
		// Example: start "ab: " and end "hi" colour only characters 0 to 4; with
		// INCLUSIVE_EXCLUSIVE, text inserted at the start would take the colour and text at the
		// end would not.
		style.setSpan(new ForegroundColorSpan(color), 0, start.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		this.setText(style);
	}
}
