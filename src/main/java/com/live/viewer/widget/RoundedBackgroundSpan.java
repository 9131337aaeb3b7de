/*
 * Replaces a run of text with the same text drawn over a filled rounded rectangle. getSize reports
 * the text width plus the radius on each side and stores it in textWidth, which draw reuses for
 * the rectangle, so draw relies on getSize having run first for the same text.
 */
package com.live.viewer.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan{
    private int backgroundColor;
    private int textColor;
    private int radius;
    private int textWidth;
    private int textHeight;
    /*
    * backgroundColor--背景颜色
    * textColor----文本颜色
    * radius-----圆角半径
    * textHeight----文本绘制区域矩形高度
    * */
    public RoundedBackgroundSpan(int backgroundColor,int textColor,int radius,int textHeight) {
        this.backgroundColor = backgroundColor;
        this.radius = radius;
        this.textColor = textColor;
        this.textHeight=textHeight;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        textWidth= (int) (paint.measureText(text, start, end) + 2 * radius); //width 为 文字宽度 + 2 * 圆角
        return textWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);//抗锯齿
        float boundRectHeight = paint.descent() - paint.ascent();//计算文本高
        // extraHeight is how far the requested height exceeds the font's ascent-to-descent height.
        // The box grows upward by that amount and the baseline rises by half of it. Example:
        // textHeight 40 with a 30px font gives 10, so the box starts 10px above the ascent.
        float extraHeight=textHeight-boundRectHeight;

        float textLeft=x;
        float textTop=y+paint.ascent()-extraHeight;
        float textRight=x+textWidth;
        float textBottom=y+paint.descent();
        RectF textBoundRect=new RectF(textLeft,textTop,textRight,textBottom);
        canvas.drawRoundRect(textBoundRect,radius,radius, paint);//画圆角矩形
        paint.setColor(textColor);//设置文本颜色
        // Text is inset by the radius horizontally to sit inside the rounded ends.
        canvas.drawText(text, start, end, x+radius, y-extraHeight/2, paint);
    }
}
