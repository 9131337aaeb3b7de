/*
 * Blurs a bitmap in three steps: it shrinks the source to an eighth of each side, averages each
 * pixel's square neighbourhood channel by channel, then scales the result back to the source size.
 * A null source returns null.
 */
package com.pelmetro.livevideo.utils;

import android.content.Context;
import android.graphics.Bitmap;

/** A blurred copy of a bitmap (backgrounds behind the live panels): a box blur over a scaled-down copy. */
public class BlurUtil {
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        if (source == null) return null;
        // Example: a 1080x1920 source is blurred at 135x240; a side shorter than 8 pixels still
        // keeps one pixel.
        int w = Math.max(1, source.getWidth() / 8), h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(1, (int) radius);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int dy = -r; dy <= r; dy++) {
                    for (int dx = -r; dx <= r; dx++) {
                        // Coordinates past an edge are clamped to the border pixel, so every
                        // window counts (2r+1)² samples, for example 9 at radius 1.
                        int xx = Math.min(w - 1, Math.max(0, x + dx)), yy = Math.min(h - 1, Math.max(0, y + dy));
                        int c = px[yy * w + xx];
                        // The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
                        a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(out, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }
}
