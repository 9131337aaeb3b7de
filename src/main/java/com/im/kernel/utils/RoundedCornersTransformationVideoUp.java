/*
 * Replaces the parent's decoration: instead of the play mark it darkens the whole cover and writes
 * the percentage, and it keeps the duration in the corner. progress joins the cache key, so each
 * new percentage renders a new bitmap.
 */
package com.im.kernel.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A video message's cover while it uploads: darkened, with the upload percentage in the middle.
 */
public class RoundedCornersTransformationVideoUp extends RoundedCornersTransformationVideo {
    private final int progress;

    public RoundedCornersTransformationVideoUp(Context context, String time, int progress) {
        super(context, time);
        this.progress = progress;
    }

    @Override
    protected void decorate(Canvas canvas, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(14, h / 8f));
        String text = progress + "%";
        // The percentage is centred horizontally with its baseline at mid height, so the digits
        // sit just above the centre. Example: a height of 240 gives text size max(14, 30) = 30.
        canvas.drawText(text, (w - paint.measureText(text)) / 2, h / 2f, paint);
        paint.setTextSize(Math.max(12, h / 12f));
        canvas.drawText(time, w - paint.measureText(time) - 12, h - 12, paint);
    }

    @Override
    protected String key() {
        return super.key() + "_" + progress;
    }
}
