/*
 * An ImageSpan that draws its drawable vertically centred on the line and raised by a
 * caller-chosen offset. getSize reports the drawable's width and, when font metrics are passed in,
 * reshapes the line around the image height. draw then centres the image between the line's top
 * and bottom.
 */
package com.live.viewer.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

    private int verticalOffset;

    public EmojiSpan(Drawable b,int verticalOffset) {
        super(b);
        this.verticalOffset=verticalOffset;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Places ascent and descent at half the image height plus or minus a quarter of the
            // font height. For example, a 40px image with a 20px font height gives top 15 and
            // bottom 25, so ascent becomes -25 and descent 15.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            fm.ascent = -(bottom);
            fm.top = -(bottom);
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int transY = 0;
        // Centres the image vertically: a 40px image in a line running from 0 to 60 gets transY
        // 10. verticalOffset is then subtracted, so positive values move the image up.
        transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY-verticalOffset);
        b.draw(canvas);
        canvas.restore();
    }
}
