/*
 * Lays out one or optionally two TextViews side by side in a horizontal LinearLayout, styled from
 * XML attributes that readAttributes collects before initTextViews creates the children. setTexts
 * only stores the strings and requests layout. onMeasure records the available width, then writes
 * both texts, cutting the first one with "..." so that it fits beside the second.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.app.R;

public class ChatSingleTextView extends LinearLayout {
    private TextView textView;
    private TextView secondTextView;
    private int spacing;
    private Context context;
    private boolean singleLine = false;
    private boolean singleLineSecond = false;
    /**
     * Sizes are raw pixels, since they go straight to Paint.setTextSize and getDimension returns
     * px.
     */
    private float textSize = 15;
    private float secondTextSize = 15;
    private ColorStateList textColor;
    private ColorStateList secondTextColor;
    private CharSequence text;
    private CharSequence secondText;
    /**
     * Line limit applied to either TextView when its single-line flag is set.
     */
    private int maxLines = 1;
    private boolean twoTextView = false;
    private boolean bold = false;

    public ChatSingleTextView(Context context) {
        this(context, null);
    }

    public ChatSingleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSingleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Attributes must be read first, because initTextViews builds the children from these
        // fields.
        readAttributes(context, attrs);
        initTextViews(context);
    }

    private void initTextViews(Context context) {
        textView = new TextView(context);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(0xFF394043);
        }
        textView.setTextColor(textColor);
        textView.getPaint().setFakeBoldText(bold);
        textView.getPaint().setTextSize(textSize);

        // maxLines is only applied when single-line mode was requested.
        if (singleLine) {
            textView.setMaxLines(maxLines);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        this.addView(textView);
        if (twoTextView) {
            if (secondTextColor == null) {
                secondTextColor = ColorStateList.valueOf(0xFF999D9E);
            }
            secondTextView = new TextView(context);
            secondTextView.getPaint().setTextSize(secondTextSize);
            if (singleLineSecond) {
                secondTextView.setMaxLines(maxLines);
            }
            secondTextView.setTextColor(secondTextColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // spacing becomes the left margin of the second view, and ellipsize subtracts it
            // again.
            params.setMargins(spacing, 0, 0, 0);
            secondTextView.setLayoutParams(params);
            this.addView(secondTextView);
        }

    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        // Only attributes present in the set are visited, so unset ones keep the field defaults.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ChatSingleTextView);
        int count = attributes.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = attributes.getIndex(i);
            if (attr == R.styleable.ChatSingleTextView_isTwoTextView) {
                twoTextView = attributes.getBoolean(attr, twoTextView);
            }
            if (attr == R.styleable.ChatSingleTextView_spacing) {
                spacing = attributes.getDimensionPixelSize(attr, spacing);
            }
            if (attr == R.styleable.ChatSingleTextView_isbold) {
                bold = attributes.getBoolean(attr, bold);
            }
            // This else-if chain is separate from the ifs above; each index matches at most one
            // styleable anyway.
            if (attr == R.styleable.ChatSingleTextView_ChatSingleTextViewsingleline) {
                singleLine = attributes.getBoolean(attr, singleLine);
            } else if (attr == R.styleable.ChatSingleTextView_ChatSingleTextViewsingleline_two) {
                singleLineSecond = attributes.getBoolean(attr, singleLineSecond);
            } else if (attr == R.styleable.ChatSingleTextView_ChatSingleTextViewsize) {
                textSize = attributes.getDimension(attr, textSize);
            } else if (attr == R.styleable.ChatSingleTextView_ChatSingleTextViewsize_two) {
                secondTextSize = attributes.getDimension(attr, secondTextSize);
            } else if (attr == R.styleable.ChatSingleTextView_ChatSingleTextViewcolor) {
                textColor = attributes.getColorStateList(attr);
            } else if (attr == R.styleable.ChatSingleTextView_ChatSingleTextViewcolor_two) {
                secondTextColor = attributes.getColorStateList(attr);
            }
        }
        attributes.recycle();
    }

    private int measuredWidth;
    private int widthSpec;
    private int heightSpec;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        this.widthSpec = widthSpec;
        this.heightSpec = heightSpec;
        // The spec size is recorded even for unspecified specs, where it can be 0, which makes
        // ellipsize return the text unchanged.
        measuredWidth = MeasureSpec.getSize(widthSpec);

        // Text is applied during measurement so that truncation uses the width of the current
        // pass.
        setViewtext(text);
        super.onMeasure(widthSpec, heightSpec);
    }

    private void setViewtext(CharSequence text) {
        if (twoTextView) {
            // The second view is hidden for both null and empty text.
            if (secondText == null) {
                secondTextView.setVisibility(GONE);
            } else {
                if (!"".contentEquals(secondText)) {
                    secondTextView.setText(secondText);
                    secondTextView.setVisibility(VISIBLE);
                } else {
                    secondTextView.setVisibility(GONE);
                }

            }
        }
        // Truncation runs when the first view is limited to one line or singleLine was set;
        // otherwise the full text is shown.
        if (textView.getMaxLines() == 1) {
            text = ellipsize(text);
        } else if (singleLine) {
            text = ellipsize(text);
        }
        textView.setText(text);
    }

    public void setTexts(CharSequence text, CharSequence secondText) {
        this.text = text;
        this.secondText = secondText;
        requestLayout();
        invalidate();
    }

    private CharSequence ellipsize(CharSequence text) {
        // Null becomes empty so setText always gets a value.
        if (text == null) {
            return "";
        }
        TextView textView = this.textView;
        float textSize = 0;
        if (context != null) {
            textSize = this.textSize;
        }

        int availableWidth = 0;
        int secondWidth = 0;//文字2的宽度
        // Before the first measurement no width is known, so the text is returned unchanged.
        if (measuredWidth <= 0) {
            return text;
        }
        // While this view is not VISIBLE, availableWidth stays 0, so any non-empty text becomes
        // just "...".
        if (getVisibility() == VISIBLE) {
            if (twoTextView) {//双控件时
                TextPaint maxTextPaint = secondTextView.getPaint();
                maxTextPaint.setTextSize(secondTextSize);
                secondWidth = (int) maxTextPaint.measureText(String.valueOf(secondText));
                if (secondTextView.getVisibility() == VISIBLE) {
                    // Example: width 1000, no padding, second text 200 px wide and spacing 20
                    // leave 780 px for the first text.
                    availableWidth = measuredWidth - getPaddingLeft() - getPaddingRight() - secondWidth - spacing;
                }else{
                    availableWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
                }
            } else {//单控件时
                availableWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
            }

        }

        final TextPaint paint = textView.getPaint();
        paint.setTextSize(textSize);

        float widthUsed = 0;
        char[] textArray = new char[1];
        final String ellipsis = "...";
        float ellipsisWidth = paint.measureText(ellipsis);
        // Text that already fits is returned unchanged, without "...".
        if (paint.measureText(text, 0, text.length()) <= availableWidth) {
            return text;
        }

        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);
            textArray[0] = character;
            float wordWidth = paint.measureText(textArray, 0, 1);
            // The first character that no longer fits alongside "..." stops the loop, and the
            // character before it is dropped too. Example: available 100, ellipsis 20, each
            // character 10 wide: at i = 8 the test fails, giving 7 characters plus "...".
            if ((availableWidth - widthUsed - ellipsisWidth) < wordWidth) {
                return text.subSequence(0, Math.max(i - 1, 0)) + ellipsis;
            }
            widthUsed = widthUsed + wordWidth;
        }
        return text;
    }

}
