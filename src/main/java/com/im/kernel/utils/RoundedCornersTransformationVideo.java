/*
 * Reuses the parent's size limit and corner rounding, then draws the overlay on the rounded bitmap
 * through decorate, which subclasses can replace. The duration text is added to the cache key.
 */
package com.im.kernel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * A video message's cover: rounded corners, a play mark in the middle and the duration at the
 * bottom right.
 */
public class RoundedCornersTransformationVideo extends RoundedCornersTransformation {
    protected final String time;

    public RoundedCornersTransformationVideo(Context context, String time) {
        // Radius 15 px, no margin, longer side limited to 510 px. Because maxSize is set, no
        // centre crop ever happens.
        super(context, 15, 0, CornerType.ALL, 510f, true);
        // A null time becomes empty, so drawText and key never receive null.
        this.time = time == null ? "" : time;
    }

    @Override
    protected Bitmap round(BitmapPool pool, Bitmap source) {
        Bitmap bitmap = super.round(pool, source);
        Canvas canvas = new Canvas(bitmap);
        decorate(canvas, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    protected void decorate(Canvas canvas, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(160, 0, 0, 0));
        // Example on a 400x240 cover: r = 30, and the circle is centred at (200, 120). The
        // triangle runs from x = 190 to 215 and from y = 105 to 135. The text size is max(12, 20)
        // = 20, with the text's right edge 12 px from the right and its baseline 12 px above the
        // bottom.
        float r = Math.min(w, h) / 8f;
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        paint.setColor(Color.WHITE);
        android.graphics.Path play = new android.graphics.Path();
        play.moveTo(w / 2f - r / 3, h / 2f - r / 2);
        play.lineTo(w / 2f + r / 2, h / 2f);
        play.lineTo(w / 2f - r / 3, h / 2f + r / 2);
        play.close();
        canvas.drawPath(play, paint);
        paint.setTextSize(Math.max(12, h / 12f));
        canvas.drawText(time, w - paint.measureText(time) - 12, h - 12, paint);
    }

    @Override
    protected String key() {
        // Different durations give different cache entries.
        return super.key() + time;
    }
}
