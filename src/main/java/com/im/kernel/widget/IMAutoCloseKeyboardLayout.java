/*
 * Calls a listener to close the soft keyboard when the user taps or drags in this layout anywhere
 * except on an EditText or a view in the filter list. dispatchTouchEvent runs the check before
 * normal dispatch, so children still get every event. A down on an eligible spot arms a timestamp.
 * An up or cancel within one second, or the first vertical move, fires the listener once and
 * disarms it.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class IMAutoCloseKeyboardLayout extends LinearLayout {
	private CloseKeyboardListener listener;

	public IMAutoCloseKeyboardLayout(Context context) {
		super(context);
	}

	public IMAutoCloseKeyboardLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public IMAutoCloseKeyboardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

// 监听点击
	private long downTime = 0L;
	/**
	 * downTime holds the timestamp of the accepted down, with 0 meaning nothing is armed. downY is
	 * its raw screen Y, which is used to tell a drag from a still press.
	 */
	private float downY = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The check runs before super, so it also sees events that a child later consumes. It
		// never changes the dispatch result.
		closeKeyBoard(IMAutoCloseKeyboardLayout.this, event);
		return super.dispatchTouchEvent(event);
	}

	public void setListener(CloseKeyboardListener closeKeyboardListener) {
		this.listener = closeKeyboardListener;
	}

	/**
	 * The list must not be null, because touch calls contains on it for every check.
	 */
	public void setFilterViews(List<View> filterViews) {
		this.filterViews = filterViews;
	}

	/**
	 * 点击非 editView 及其父类以外的区域关闭键盘
	 */
	public void closeKeyBoard(View mainView, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touch(mainView, event)) {
				downTime = System.currentTimeMillis();
				downY = event.getRawY();
			} else {
				downTime = 0L;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// For example, a down at t=0 and an up at t=800 ms fires, but an up at t=1200 ms does
			// not. The target is tested again at the up, so lifting the finger over an EditText
			// does not fire.
			if (downTime != 0L && System.currentTimeMillis() - downTime < 1000) {
				if (touch(mainView, event)) {
					if (listener != null) {
						listener.closeKeyBoard();
					}
				}
			}
			downTime = 0L;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Any vertical change from the down point counts as a drag. Disarming first makes a
			// drag fire at most once and stops the following up from firing again.
			if (downTime != 0L && event.getRawY() != downY) {
				downTime = 0L;
				if (touch(mainView, event)) {
					if (listener != null) {
						listener.closeKeyBoard();
					}
				}
			}
		}
	}

	/**
	 * 点到非 editText 及其父类
	 */
	private boolean touch(View mainView, MotionEvent event) {
		if (!judgeIsTouchInView(mainView, event)) {
			return false;
		}
		if (mainView instanceof ViewGroup) {
			View target = getChild((ViewGroup) mainView, event);
			// target is null when no touchable view lies under the point. Null is not an EditText,
			// so such a touch counts as outside unless the filter list matches it.
			return !(target instanceof EditText) && !filterViews.contains(target);
		}
		return false;
	}

	private Rect rect = new Rect();
	private int[] outLocation = new int[2];
	private List<View> filterViews = new ArrayList<>();

	/**
	 * 判断点击的区域是否在 View 内
	 */
	private boolean judgeIsTouchInView(View view, MotionEvent event) {
		// Screen coordinates are compared with raw event coordinates, and the right and bottom
		// edges count as outside. For example, a 50x40 view at (100,200) accepts x 100..149 and y
		// 200..239.
		view.getLocationOnScreen(outLocation);
		rect.left = outLocation[0];
		rect.top = outLocation[1];
		rect.right = rect.left + view.getWidth();
		rect.bottom = rect.top + view.getHeight();
		return rect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * 获取点击位置的 View
	 */
	private View getChild(ViewGroup parent, MotionEvent event) {
		// An empty group is returned as itself. Children are scanned in index order and the first
		// touchable hit wins. A child group whose hit has nothing touchable is skipped in favour
		// of later siblings.
		if (parent.getChildCount() == 0) {
			return parent;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (judgeIsTouchInView(child, event)) {
				if (child instanceof ViewGroup) {
					View result = getChild((ViewGroup) child, event);
					if (result != null) {
						if (result.getTouchables().size() > 0) {
							return result;
						}
					}
				} else {
					if (child.getTouchables().size() > 0) {
						return child;
					}
				}
			}
		}
		return null;
	}

	public interface CloseKeyboardListener {
		void closeKeyBoard();
	}
}
