/*
 * Draws a drawable inline in text as an image span, centered in its line box and raised by a fixed
 * pixel offset given at construction.
 */
package com.pelmetro.livevideo.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    private int verticalOffset;

    public EmojiSpan(Drawable b, int verticalAlignment) {
        super(b);
        verticalOffset = verticalAlignment;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            final int fontHeight = pfm.bottom - pfm.top;
            final int drHeight = rect.bottom - rect.top;

            // Reports a line height equal to the drawable's, shifted up by a quarter of the font
            // height; for a 40px drawable and a 32px font, ascent is -28 and descent is 12.
            fm.ascent = -drHeight / 2 - fontHeight / 4;
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        canvas.save();
        // Centers the drawable between line top and bottom, then moves it up by verticalOffset
        // pixels.
        int transY = (bottom - top - rect.bottom) / 2 + top;
        transY -= verticalOffset;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
