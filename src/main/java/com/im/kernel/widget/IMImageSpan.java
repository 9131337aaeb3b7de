/*
 * Draws the image at a Uri inside text, scaled to a fixed pixel width and height. getDrawable
 * reopens the Uri through the content resolver on each call, decodes it and rescales it with
 * separate x and y factors. It wraps the result in a BitmapDrawable; any exception is logged and
 * null is returned. getSource returns the Uri string captured at construction.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.core.manager.files.IMFileUtils;

import java.io.InputStream;

/***
 * 按指定宽高缩放显示图片的Span
 */
public class IMImageSpan extends DynamicDrawableSpan {

    /**
     * Target size in pixels. Width and height scale independently, so the image's aspect ratio is
     * not kept.
     */
    private int width;
    private int height;

    // 上下文
    @Nullable
    private Context mContext;


    // 表情内容Uri
    @Nullable
    private Uri mContentUri;

    // 表情资源字符串
    @Nullable
    private String mSource;

    public IMImageSpan(@NonNull Context context, @NonNull Uri contentUri, int verticalAlignment, int w, int h) {
        super(verticalAlignment);

        this.mContext = context;
        this.mContentUri = contentUri;
        this.width = w;
        this.height = h;
        this.mSource = mContentUri.toString();
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = null;

        if (mContentUri != null) {
            InputStream is = null;
            try {
                //根据Uri，得到InputStream
                is = mContext.getContentResolver().openInputStream(mContentUri);
                //解码为Bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                int oldWidth = bitmap.getWidth();
                int oldHeight = bitmap.getHeight();
                // The 1f forces float division; a 64x32 bitmap drawn at 48x48 gives factors 0.75
                // and 1.5. A null decode result throws here and ends up in the catch.
                float scaleWidth = width * 1f / oldWidth;
                float scaleHeight = height * 1f / oldHeight;

                Matrix matrix = new Matrix();
                //缩放图片
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);

                //生成Drawable
                drawable = new BitmapDrawable(mContext.getResources(), scaledBitmap);
                // Bounds come from the drawable's intrinsic size, which BitmapDrawable derives
                // from the scaled bitmap and the resources' display density.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                // The stream is closed on success here; closeQuietly in finally also covers the
                // exception path.
                is.close();
                // createBitmap may hand back the source itself when no scaling is needed
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                // Failures are swallowed, so callers get a null drawable instead of an exception.
                Log.e("ImageSpan", "Failed to loaded content " + mContentUri, e);
            } finally {
                IMFileUtils.closeQuietly(is);
            }
        }

        return drawable;
    }

    @Nullable
    public String getSource() {
        return mSource;
    }

}
