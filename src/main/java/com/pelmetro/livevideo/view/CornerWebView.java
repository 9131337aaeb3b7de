/*
 * Clips a WebView's drawing to a rounded rectangle. The top two corners use a radius read from the
 * CornerWebView_corner attribute or set through setRadius, and the bottom corners stay square.
 * onDraw reads the shared radius array on every pass and builds the clip path from the current
 * scroll offset and measured size before the WebView paints.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalnelia.app.R;

public class CornerWebView extends WebView {

    private Paint paint;
    private int scrollY;
    private int scrollX;

    /**
     * Holds eight values in the order Path.addRoundRect expects: x and y radius pairs for
     * top-left, top-right, bottom-right and bottom-left. Indexes 0-3 round the top corners and 4-7
     * keep the bottom corners square.
     */
    private float radii[] = new float[]{0, 0, 0, 0, 0, 0, 0, 0, };

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CornerWebView);
        int radius = a.getDimensionPixelSize(R.styleable.CornerWebView_corner, 0);
        a.recycle();
        radii[0] = radii[1] = radii[2] = radii[3] = radius;
        radii[4] = radii[5] = radii[6] = radii[7] = 0;
    }

    /**
     * The new radius takes effect on the next draw, because this method does not invalidate the
     * view itself.
     */
    public void setRadius(int radius) {
        radii[0] = radii[1] = radii[2] = radii[3] = radius;
        radii[4] = radii[5] = radii[6] = radii[7] = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scrollX = getScrollX();
        scrollY = getScrollY();
        Path path = new Path();
        // The rectangle is shifted by the scroll offset so the clip covers the part of the page on
        // screen, not the top of the content.
        path.addRoundRect(new RectF(scrollX, scrollY, scrollX + getMeasuredWidth(), scrollY + getMeasuredHeight()), radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
