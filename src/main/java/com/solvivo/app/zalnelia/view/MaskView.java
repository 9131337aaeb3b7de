/*
 * Draws a translucent dark mask over the view's padded area, leaving a fixed-width window outlined
 * in red that the user can drag sideways or move by tapping elsewhere. onLayout builds the window
 * at the left padding and adopts the parent as listener when it implements OnScrollListener.
 * onTouchEvent records whether a press began inside the window, and refresh moves the window,
 * redraws it and reports its edges. Both callbacks are passed 0 for their last two arguments.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvivo.app.zalnelia.utils.StringUtils;

/**
 * 功能：滑动 蒙版图层控件
 * 
 * 
 */
public class MaskView extends View {

	private Paint paint;// 画笔
	private RectF foregroundWindow;// 前景矩形窗口
	private float lastX;// 上次触摸点的横坐标，用于计算前景矩形窗口移动的距离
	private int foregroundWindowWidth;// 前景矩形窗口的宽度
	private int strokeWidth;
	private boolean isTouchOnForegroundWindow;// 判断点击时手指是否在前景矩形窗口
	private OnScrollListener listener;

	/**
	 * 自定义了蒙板滑动时的回调接口
	 * 
	 * 
	 */
	public interface OnScrollListener {
		void onScrollEnd(float left, float right, long landLord, long tenant);

		void onScrolling(float left, float right, long landLord, long tenant);
	}

	/**
	 * 有参构造方法
	 * 
	 * @param context
	 */
	public MaskView(Context context) {
		this(context, null);
	}

	/**
	 * 有参构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#66000000"));
		foregroundWindowWidth = StringUtils.dip2px(getContext(), 44.0F);// dp
		strokeWidth = StringUtils.dip2px(getContext(), 3.0F);// dp
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass rebuilds the window at the left padding, so any dragged position is
		// lost until the window is moved again; its height spans the padded content area.
		foregroundWindow = new RectF(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + foregroundWindowWidth, bottom - top - getPaddingBottom());
		if (getParent() instanceof OnScrollListener) {
			listener = (OnScrollListener) getParent();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画遮掩蒙版
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#66000000"));
		// The left and right masks stop one pixel short of the window edges, where the red stroke
		// is drawn.
		canvas.drawRect(getPaddingLeft(), getPaddingTop(),
				foregroundWindow.left - 1, getHeight() - getPaddingBottom(),
				paint);
		canvas.drawRect(foregroundWindow.right + 1, getPaddingTop(),
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(),
				paint);

		// 画前景窗口
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.parseColor("#FFFF524A"));
		canvas.drawRect(foregroundWindow, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press inside the window starts a drag; a press elsewhere is handled on
			// release as a tap.
			if (foregroundWindow.contains(event.getX(), event.getY())) {
				isTouchOnForegroundWindow = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap outside the window jumps the window to the tap, while releasing a drag only
			// reports the final edges.
			if (!isTouchOnForegroundWindow) {
				refresh(event.getX());
			} else {
				if (listener != null)
					listener.onScrollEnd(foregroundWindow.left, foregroundWindow.right,
							0, 0);
			}
			isTouchOnForegroundWindow = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouchOnForegroundWindow = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouchOnForegroundWindow) {
				refresh(event.getX());
			}
			break;
		}
		// lastX is stored after every event, including DOWN, so each MOVE delta is measured from
		// the previous event rather than from the start of the gesture.
		lastX = event.getX();
		return true;
	}

	private void refresh(float eventX) {
		if (isTouchOnForegroundWindow) {
			// Left values below 10 snap to 0, and the right end is clamped to keep the window
			// inside the width; e.g. a width of 500 and a 132 px window give a maximum left of
			// 368, and a drag to 7 becomes 0.
			float deltaX = eventX - lastX;
			float left = foregroundWindow.left + deltaX;
			if (left < 10) {
				left = 0;
			} else if (left > getWidth() - foregroundWindowWidth) {
				left = getWidth() - foregroundWindowWidth;
			}
			foregroundWindow.left = left;
			foregroundWindow.right = left + foregroundWindowWidth;
			invalidate();
			if (listener != null)
				listener.onScrolling(foregroundWindow.left, foregroundWindow.right, 0,
						0);
		} else {
			// 点击发生在前景窗口之外，直接刷新界面
			if (eventX > getWidth() - foregroundWindowWidth) {
				eventX = getWidth() - foregroundWindowWidth;
			}
			foregroundWindow.left = eventX;
			foregroundWindow.right = eventX + foregroundWindowWidth;
			invalidate();
			if (listener != null)
				listener.onScrollEnd(foregroundWindow.left, foregroundWindow.right, 0,
						0);
		}
	}

	public int getForegroundWindowWidth() {
		return foregroundWindowWidth;
	}

	/**
	 * Places the window without clamping and without notifying the listener; it needs a prior
	 * layout pass, since foregroundWindow is created in onLayout.
	 */
	public void update(float left) {
		foregroundWindow.left = left;
		foregroundWindow.right = left + foregroundWindowWidth;
		invalidate();
	}
}
