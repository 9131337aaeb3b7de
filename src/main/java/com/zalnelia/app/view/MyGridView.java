/*
 * GridView that measures to its full content height and reports ACTION_UP touches that land on no
 * item to a TouchBlankListener.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    TouchBlankListener touchBlankListener;

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits. AT_MOST
        // with it lets the grid measure every row instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    /**
     * pointToPosition returns -1 when no item is under the point, so -1 marks a blank spot.
     */
    int blankPosition = -1;

    //设置空白处点击事件监听
    public void setOnTouchBlankPositionListener(TouchBlankListener listener) {
        touchBlankListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlankListener != null) {
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP &&
                    pointToPosition((int) event.getX(), (int) event.getY()) == blankPosition) {

                // The listener's result becomes the event's consumed flag. Other actions, and
                // touches on items, go through normal GridView handling.
                return touchBlankListener.onTouchBlank();
            }
        }
        return super.onTouchEvent(event);
    }

    public interface TouchBlankListener {
        public boolean onTouchBlank();
    }
}
