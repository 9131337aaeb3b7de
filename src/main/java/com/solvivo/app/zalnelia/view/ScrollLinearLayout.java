/*
 * Slides this layout in and out of view at the bottom of its parent by changing its bottom margin,
 * either by animation or by dragging. A margin of 0 means shown, and minus the layout height means
 * hidden. The parent must supply MarginLayoutParams, because every margin access casts to them.
 * mHeight, which is set on each layout pass, limits drags and scales animation time.
 */
package com.solvivo.app.zalnelia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ScrollLinearLayout extends LinearLayout {
	/**
	 * Time in milliseconds for a move across the full height.
	 */
	private long mDuration = 300;
	private int mHeight;
	private float startY;
	private OnScrollChangedListener listener;
	private ValueAnimator animator;

	public ScrollLinearLayout(Context context) {
		super(context);
	}

	public ScrollLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/**
	 * 执行从下往上的动画
	 */
	public void scrollToVisibleFromBottom() {
		if (this.getBottomMargin() >= 0 && this.getVisibility() == VISIBLE) {
			return;
		}
		checkVisibility();
		// Passing the current margin makes the target 0 (end = start - start).
		animateTranslate(getBottomMargin());
		invalidate();
	}

	/**
	 * 执行从上往下的动画
	 */
	public void scrollToInvisibleFromBottom() {
		if (this.getBottomMargin() < 0 || this.getVisibility() == GONE) {
			return;
		}
		checkVisibility();
		// The target is the current margin minus the height; from 0 with height 200 that gives
		// -200.
		animateTranslate(getHeight());
		invalidate();
	}

	/**
	 * 是否移动到底部可视位置
	 * 
	 * @return 底部边距不小于0时为true
	 */
	public boolean isVisible() {
		return (this.getBottomMargin() >= 0);
	}

	private void checkVisibility() {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
	}

	/**
	 * 滚动动画
	 * 
	 * @param offseY
	 *            正数时向下移出，负数时向上移入；底部边距从当前值变到当前值减去offseY
	 */
	private void animateTranslate(final int offseY) {
		final int start = getBottomMargin();
		final int end = start - offseY;

		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(start, end);
		if (mHeight > 0) {
			// The duration is proportional to distance: with height 200, a 100px move takes
			// 100/200*300 = 150ms.
			animator.setDuration((long) ((Math.abs(offseY * 1.0) / mHeight) * mDuration));
		} else {
			animator.setDuration(mDuration);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
				lp.bottomMargin = (Integer) animation.getAnimatedValue();
				setLayoutParams(lp);
				// The listener fires only on the frame that lands exactly on the target, and
				// passes whether the layout ended up shown.
				if (lp.bottomMargin == end && listener != null) {
					listener.onScrollEnd(lp.bottomMargin >= 0);
				}
			}
		});
		animator.start();
	}

	private void translate(int offseY) {
		MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		lp.bottomMargin -= offseY;
		setLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeight = getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release, a margin above -6 snaps to 0 and anything lower snaps to -mHeight (start
			// - (mHeight + start)).
			if (getBottomMargin() > -6) {
				animateTranslate(getBottomMargin());
			} else {
				animateTranslate(mHeight + getBottomMargin());
			}
			break;
		case MotionEvent.ACTION_DOWN:
			startY = event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			final float currentY = event.getRawY();
			// A positive value means the finger moved down, and translate subtracts it from the
			// margin.
			int offseY = (int) (currentY - startY);
			if (offseY > 0) {
				offseY = checkBoundsDown(offseY);
			} else {
				offseY = checkBoundsUp(offseY);
			}
			translate(offseY);
			startY = currentY;
		}
		return super.onTouchEvent(event);
	}

	private int checkBoundsDown(int offset) {
		// This stops the margin from going below -mHeight: with margin -150, height 200 and offset
		// 80, it returns 50, so the margin lands on -200.
		if (Math.abs(-offset + getBottomMargin()) > mHeight) {
			return getBottomMargin() + mHeight;
		}
		return offset;
	}

	private int checkBoundsUp(int offset) {
		// This stops the margin from rising above 0: with margin -20 and offset -30, it returns
		// -20, so the margin becomes 0.
		if (-offset + getBottomMargin() > 0) {
			return getBottomMargin();
		}
		return offset;
	}

	private int getBottomMargin() {
		return ((MarginLayoutParams) getLayoutParams()).bottomMargin;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	public interface OnScrollChangedListener {
		public void onScrollEnd(boolean visible);
	}

}
