/*
 * A GridView that expands to show every row, for use inside a scrolling parent. It can also report
 * a finger lift over empty space between or after cells. When a listener is set, that listener
 * decides whether such a touch is consumed; all other touches go to normal GridView handling.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 自定义的GridView组件
 */
public class MyGridView extends GridView {
		
	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge limit makes GridView measure all rows; the shift keeps the
		// size inside a MeasureSpec's 30 size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * Matches AbsListView.INVALID_POSITION, which pointToPosition returns when the point is over
	 * no item.
	 */
	int blankPosition = -1;
	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        touchBlankListener = listener;
    }

    OnTouchBlankPositionListener touchBlankListener;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlankListener != null) {
            if (!isEnabled()) {
                // A disabled view still consumes the touch if it is clickable, following the
                // framework's rule for disabled views.
                return (isClickable() || isLongClickable());
            }

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int touchPosition = this.pointToPosition(x, y);

                // Only a finger lift over empty space calls the listener; a lift over a cell or
                // any other action goes to super.
                if (touchPosition == blankPosition) {
                    return touchBlankListener.onTouchBlankPosition();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchBlankPositionListener {
        /**
         * 是否消费了事件，如果true，GridView不会处理事件，否则GridView会处理事件
         */
        boolean onTouchBlankPosition();
    }
}
