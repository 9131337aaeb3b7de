package com.zalnelia.app.base.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 用于判断软键盘的打开，关闭行为并且获得键盘的高度，也判断键盘关闭的时候
 * </p>
 *
 */
public class SoftKeyboardObserver implements
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Listeners are notified in the order they were added, and null entries are skipped.
	 */
	private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
	private final View rootView;
	private int keyboardHeight;
	private boolean keyboardShowing;

	public SoftKeyboardObserver(View contentView) {
		this(contentView, false);
	}

	public SoftKeyboardObserver(View contentView,
								boolean firstCalculation) {
		rootView = contentView;
		// firstCalculation sets the assumed starting state. With true, the first hide is reported
		// and a keyboard already open is not reported as shown.
		keyboardShowing = firstCalculation;
		// Registers itself at construction, so onGlobalLayout runs on every layout pass of this
		// view tree.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		// r will be populated with the coordinates of your view that area still
		// visible.
		rootView.getWindowVisibleDisplayFrame(r);

		// Root height minus the visible frame height. For example, 1920 - 1100 = 820 px means the
		// keyboard is shown.
		final int heightDiff = rootView.getRootView().getHeight()
				- (r.bottom - r.top);
		// The state changes only when the difference crosses 100 px, so repeated layouts notify
		// once. A difference of exactly 100 changes nothing.
		if (!keyboardShowing && heightDiff > 100) {
			keyboardShowing = true;
			notifyShown(heightDiff);
		} else if (keyboardShowing && heightDiff < 100) {
			keyboardShowing = false;
			notifyHidden();
		}
	}

	/**
	 * 添加一个键盘监听
	 */
	public void addListener(KeyboardListener listener) {
		listeners.add(listener);
	}

	private void notifyShown(final int keyboardHeight) {
		this.keyboardHeight = keyboardHeight;
		for (final KeyboardListener listener : listeners) {
			if (listener != null) {
				listener.onShown(keyboardHeight);
			}
		}
	}

	private void notifyHidden() {
		for (final KeyboardListener listener : listeners) {
			if (listener != null) {
				listener.onHidden();
			}
		}
	}

	public static interface KeyboardListener {
		/**
		 * Notify this listener if software keyboard was hidden.
		 */
		void onHidden();

		/**
		 * Notify this listener if software keyboard was shown.
		 *
		 * @param keyboardHeight
		 *            keyboard height in px
		 */
		void onShown(int keyboardHeight);
	}
}
