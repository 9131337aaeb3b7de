/*
 * Draws a SpannableString as a scrolling line. The constructor builds a filled text layout and an
 * outline layout once, setPosition places the text, and each draw paints the outline and then the
 * text at that position before shifting it left. isOutOfScreen turns true once the text has fully
 * passed the left edge, and the outline paint is static, shared by every instance.
 */
package com.live.viewer.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

public class ScrollingDanmaku implements DanmakuItem {

    private Context context;

    /**
     * Static, so every instance moves by the same step; multiplied by speed, each draw moves 3 * 2
     * = 6 pixels.
     */
    private static int scrollStep = 3;

    private SpannableString text;

    private StaticLayout textLayout;
    private StaticLayout outlineLayout;

    private int posX;
    private int posY;

    /**
     * Shared by all instances and configured once in the static block; initLayouts sets its text
     * size on each construction, so the size last set applies to all instances.
     */
    private static TextPaint outlinePaint = new TextPaint();

    private int canvasWidth;
    private int canvasHeight;
    private int textWidth;
    private int textHeight;

    private int textSize = 45;
    private int textColor = Color.WHITE;

    private float speed = 2;

    static {
        // A semi-transparent black stroke 4 pixels wide, drawn under the text so the text gets a
        // dark edge.
        outlinePaint.setColor(Color.parseColor("#26000000"));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);
        outlinePaint.setAntiAlias(true);
    }

    public ScrollingDanmaku(Context context, SpannableString text) {
        this.context = context;
        this.text = text;
        initLayouts();
    }

    // 准备TextPaint
    private void initLayouts() {

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // 给outline也设置TextSize，计算出换行
        outlinePaint.setTextSize(textSize);

        textHeight = measureHeight(textPaint);

        // text与outline都需要画出来，使用相同宽度才能保证换行一致
        textLayout = new StaticLayout(text, textPaint,
                (int) Layout.getDesiredWidth(text, 0, text.length(), textPaint) + 1,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        textWidth = textLayout.getWidth();

        outlineLayout = new StaticLayout(text, outlinePaint,
                (int) Layout.getDesiredWidth(text, 0, text.length(), textPaint) + 1,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    @Override
    public void draw(Canvas canvas) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        if (width != canvasWidth || height != canvasHeight) {
            this.canvasWidth = width;
            this.canvasHeight = height;
        }

        canvas.save();
        canvas.translate(posX, posY);

        // The outline is drawn first so the filled text lies on top of it.
        outlineLayout.draw(canvas);
        textLayout.draw(canvas);

        canvas.restore();

        // Compound assignment narrows the float result back to int; text set at x 1080 with width
        // 200 is out of screen after 214 draws, at -204.
        posX -= scrollStep * speed;
    }

    /**
     * Without this call posX and posY stay 0, and the text draws at the canvas origin.
     */
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    @Override
    public boolean isOutOfScreen() {
        if(posX < 0 ) {
            //文字完全从屏幕左边滑出，x 的绝对值超过文字宽度
            if (Math.abs(posX) > textWidth) {
                return true;
            }
        }
        return false;
    }

    /**
     * Height is descent minus top, rounded up, plus 2; e.g. a top of -42.3 and a descent of 11.2
     * give ceil(53.5) + 2 = 56.
     */
    private static int measureHeight(TextPaint textPaint) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(metrics.descent - metrics.top) + 2;
        return textHeight;
    }

}
