/*
 * Glide calls transform with the decoded picture. transform applies at most one sizing step, then
 * round paints the result through a bitmap shader onto a pooled bitmap of the same size, shaped as
 * a rounded rectangle. key joins every setting into one string, and equals, hashCode and the disk
 * cache key are all derived from it, so Glide caches one result per distinct configuration.
 * Subclasses override round to draw on top and key to add their own values.
 */
package com.im.kernel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation of the chat's pictures: rounds the corners (all, or only the top or the
 * bottom ones) by radius pixels inside a margin. The picture is first centre-cropped to the given
 * size, or scaled down so its longer side fits maxSize.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {ALL, TOP, BOTTOM}

    private final int radius;
    private final int margin;
    private final CornerType cornerType;
    private final int width;
    private final int height;
    private final float maxSize;
    private final boolean centerCrop;

    public RoundedCornersTransformation(Context context, int radius, int margin, boolean centerCrop) {
        // All corners rounded, with no fixed size or size limit. centerCrop decides whether the
        // picture is cropped to the target size Glide passes in.
        this(radius, margin, CornerType.ALL, 0, 0, 0, centerCrop);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType, int width, int height) {
        // A fixed crop size, which comes before every other sizing rule in transform.
        this(radius, margin, cornerType, width, height, 0, true);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType, float maxSize, boolean centerCrop) {
        // A size limit only. With maxSize above zero the centre-crop branch in transform never
        // runs, whatever centerCrop says.
        this(radius, margin, cornerType, 0, 0, maxSize, centerCrop);
    }

    private RoundedCornersTransformation(int radius, int margin, CornerType cornerType, int width, int height, float maxSize, boolean centerCrop) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
        this.width = width;
        this.height = height;
        this.maxSize = maxSize;
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        if (width > 0 && height > 0) {
            source = TransformationUtils.centerCrop(pool, toTransform, width, height);
        } else if (maxSize > 0 && Math.max(toTransform.getWidth(), toTransform.getHeight()) > maxSize) {
            float scale = maxSize / Math.max(toTransform.getWidth(), toTransform.getHeight());
            source = Bitmap.createScaledBitmap(toTransform, Math.max(1, (int) (toTransform.getWidth() * scale)),
                    Math.max(1, (int) (toTransform.getHeight() * scale)), true);
        } else if (centerCrop && maxSize <= 0) {
            source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        }
        return round(pool, source);
    }

    protected Bitmap round(BitmapPool pool, Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The output has the source's size. The margin leaves a transparent border: with margin 4
        // on 100x100, the rounded area spans 4 to 96 on both axes.
        Bitmap bitmap = pool.get(w, h, Bitmap.Config.ARGB_8888);
        // Lets the area outside the rounded rectangle stay transparent.
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(margin, margin, w - margin, h - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // For TOP, a plain rectangle over the lower half paints square lower corners, so only the
        // top corners stay round. BOTTOM does the mirror image on the upper half.
        if (cornerType == CornerType.TOP) {
            canvas.drawRect(margin, h / 2f, w - margin, h - margin, paint);
        } else if (cornerType == CornerType.BOTTOM) {
            canvas.drawRect(margin, margin, w - margin, h / 2f, paint);
        }
        return bitmap;
    }

    protected String key() {
        // Starts with the runtime class name, so subclasses with the same settings never share a
        // cache entry with this class.
        return getClass().getName() + radius + "_" + margin + "_" + cornerType + "_" + width + "x" + height + "_" + maxSize + "_" + centerCrop;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key's UTF-8 bytes make up the disk cache key, matching equals and hashCode.
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }
}
