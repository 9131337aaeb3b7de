/*
 * Fills the view below a curved top edge. The curve is a quadratic Bézier from the top-left to the
 * top-right corner, with its control point at mid-width and arcHeight down. The colour and arc
 * depth come from XML attributes and setmBgColor changes the colour. onMeasure records the size
 * that onDraw uses.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalnelia.app.R;

/**
 * 顶部弧线view
 */

public class ArcView extends View {
    private Context context;
    private Paint   paint;
    private int     width;
    private int     height;
    private int     arcHeight;
    private int     bgColor;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ArcView);
        // A missing arcHeight gives 0, which draws a flat top.
        arcHeight = mTypedArray.
                getDimensionPixelSize(R.styleable.ArcView_arcHeight, 0);
        bgColor = mTypedArray.getColor(R.styleable.ArcView_bgColor, Color.parseColor("#303F9F"));
        mTypedArray.recycle();
        paint = new Paint();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; a valid
     * colour redraws the view.
     */
    public void setmBgColor(String bgColorStr) {
        bgColor = Color.parseColor(bgColorStr);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        Path path = new Path();
        path.moveTo(0, 0);
        // The curve's deepest point is at mid-width and half of arcHeight down, so an arcHeight of
        // 100 dips 50 px; the area above the curve is left unpainted.
        path.quadTo(width / 2, arcHeight, width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // width and height change only for EXACTLY specs; otherwise they keep earlier values,
        // starting at 0, which also become the measured size.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
