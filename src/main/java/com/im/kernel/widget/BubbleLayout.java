/*
 * Draws a white, shadowed rounded box with a small triangular pointer hanging from its bottom
 * edge, behind the child views. The constructor widens the padding so children stay inside the box
 * and clear of the pointer. setLookPosition moves the pointer and asks for a redraw.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A rounded bubble with a pointer at its bottom edge, lookPosition pixels from its left side
 * (the expression preview over the expression that was pressed).
 */
public class BubbleLayout extends LinearLayout {
    /**
     * A value of -1 means no position has been set, so onDraw centres the pointer.
     */
    private int lookPosition = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this call the bubble would never be
        // painted.
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 0, 1, Color.argb(60, 0, 0, 0));
        int look = (int) (8 * getResources().getDisplayMetrics().density);
        // The bottom padding is twice the others to leave room for the pointer below the box.
        setPadding(getPaddingLeft() + look, getPaddingTop() + look, getPaddingRight() + look, getPaddingBottom() + 2 * look);
    }

    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float look = 8 * getResources().getDisplayMetrics().density;
        // The box is inset by half a look on the top and sides for the shadow, and by a full look
        // at the bottom, where the pointer tip reaches getHeight().
        rect.set(look / 2, look / 2, getWidth() - look / 2, getHeight() - look);
        path.reset();
        path.addRoundRect(rect, look, look, Path.Direction.CW);
        // Clamps the tip so the pointer's base stays on the flat bottom edge, clear of the
        // corners. For example, with density 2 (look 16) and width 300, a lookPosition of 10
        // becomes 32 and 295 becomes 268.
        float x = lookPosition < 0 ? getWidth() / 2f : Math.max(2 * look, Math.min(getWidth() - 2 * look, lookPosition));
        path.moveTo(x - look, rect.bottom);
        path.lineTo(x, getHeight());
        path.lineTo(x + look, rect.bottom);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
