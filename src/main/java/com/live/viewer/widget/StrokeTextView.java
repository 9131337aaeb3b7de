/*
 * Draws text with a colored outline by keeping a hidden second TextView, built from the same
 * attributes, whose paint strokes the glyph outlines. Text, layout params, measure specs and
 * layout bounds are passed on to that view, and onDraw paints it first so the normal fill text
 * lands on top of the outline.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 自定义的描边TextView
 */
public class StrokeTextView extends TextView {
    /**
     * Never added to a parent; it only serves as a drawing helper and gets its size and text from
     * the calls this class forwards.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        initStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        initStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        initStroke();
    }

    public void initStroke() {
        TextPaint paint = strokeView.getPaint();
        // A 2 px stroke with STROKE style turns the helper's text into outlines of the same
        // glyphs.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(Color.parseColor("#f6ae29"));
        // Gravity is copied once here, so a later setGravity on this view is not passed on.
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence curText = strokeView.getText(), text = getText();
        // The outline's text is synced here and in onTextChanged, so it follows setText even when
        // no new measure runs.
        if (curText == null || !curText.equals(text)) {
            strokeView.setText(getText());
            postInvalidate();
        }
        // Measuring the helper with the same specs gives it the same size and text layout as the
        // visible text, so the outline lines up.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // strokeView is still null while the superclass constructor sets the initial text.
        if (strokeView != null) {
            strokeView.setText(getText());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The helper only needs the same size; onDraw calls its draw directly on this view's
        // canvas.
        strokeView.layout(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the fill text covers its inner part and only the outer
        // part stays visible.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }
}
