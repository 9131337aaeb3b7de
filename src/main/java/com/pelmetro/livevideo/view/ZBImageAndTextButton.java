/*
 * ImageView that draws a caption string centred over its image. Setters store the text, colour and
 * size, and onDraw paints them after the image on each pass. An empty text draws nothing extra.
 * The setters do not request a redraw, so a change appears on the next draw pass.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.pelmetro.livevideo.utils.CommonUtils;

public class  ZBImageAndTextButton extends ImageView {

    private Paint textPaint = null;
    private String text;
    /**
     * 0 means unset; the paint then keeps its current colour, which for a new Paint is black.
     */
    private int textColor;
    private float textSize;

    public ZBImageAndTextButton(Context context) {
        super(context);
    }

    public ZBImageAndTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZBImageAndTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (CommonUtils.isEmpty(text)) {
            return;
        }
        if (textPaint == null) {
            textPaint = new Paint();
        }
        // The caption is centred in the whole view, padding included.
        Rect bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
        if (textColor != 0) {
            textPaint.setColor(textColor);
        }
        // Without a size set, the text is drawn at 13dp.
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        } else {
            textPaint.setTextSize(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                            this.getContext().getResources().getDisplayMetrics()));
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.measureText(this.text);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the text vertically: fontMetrics top is negative. For a height of 100, top -30
        // and bottom 8, the baseline is (100 + 30 - 8) / 2 = 61.
        int baseline = (bounds.bottom + bounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        canvas.drawText(this.text, bounds.centerX(), baseline, textPaint);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getText() {return this.text;}
}
