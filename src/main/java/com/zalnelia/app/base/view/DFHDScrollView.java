/*
 * Extends NestedScrollView to forward overscroll events to two optional listeners.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class DFHDScrollView extends NestedScrollView {
	
	private ScrollToBottomListener bottomListener;
	private ScrollToTopListener topListener;

	public DFHDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DFHDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Fires for any overscroll with a nonzero scrollY, passing whether the vertical scroll was
		// clamped; the top listener gets every scrollY, including 0.
		if (scrollY != 0 && bottomListener != null) {
			bottomListener.onScrollToBottom(clampedY);
		}
		if (topListener != null) {
			topListener.onScrolled(scrollY);
		}
	}

	public void setOnScrollToBottomListener(ScrollToBottomListener listener){
		this.bottomListener = listener;
	}

	public void setOnScrollToTopListener(ScrollToTopListener listener){
		this.topListener = listener;
	}

	/**
	 * Receives the clamped flag for each overscroll away from the top.
	 */
	public interface ScrollToBottomListener{
		void onScrollToBottom(boolean isClampedY);
	}

	/**
	 * Receives the scrollY of each overscroll.
	 */
	public interface ScrollToTopListener{
		void onScrolled(int scrollY);
	}
}
