/*
 * Supplies MaskedImage with a mask the size of the view: an ARGB_8888 bitmap holding a black,
 * anti-aliased oval that fills its bounds.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Reads getWidth and getHeight, so it needs a laid-out view; a zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    @Override
    public Bitmap createMaskBitmap() {

        // 获取View的宽高，绘制与宽高一致的矩形Bitmap
        Bitmap maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        float w = getWidth();
        float h = getHeight();
        // 绘制一个圆形的遮罩Bitmap
        canvas.drawOval(new RectF(0, 0, w, h), paint);

        return maskBitmap;
    }
}
