/*
 * Turns a ViewPager into a timed carousel. A private Handler posts message 0 every interval
 * milliseconds; each message advances one page with scrollToNext and schedules the next, until
 * stop removes the pending message. At construction, reflection replaces ViewPager's internal
 * scroller with a FixedSpeedScroller so slide speed can be scaled. onTouchEvent pauses scrolling
 * while a finger is down and applies an optional border mode at the first and last pages.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * @desc 提供自动滚动的ViewPager
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * Delay between automatic page changes, in milliseconds.
	 */
	private long interval = 1500;
	/**
	 * 0 scrolls backward; any other value scrolls forward, which getDirection reports as 1.
	 */
	private int direction = 1;
	private boolean cycle = true;
	private boolean stopScrollWhenTouch = true;
	/**
	 * 0 lets touches behave normally. At the first or last page, 1 jumps to the mirrored page and
	 * 2 lets the parent intercept the drag.
	 */
	private int slideBorderMode = 0;
	private boolean borderAnimation = true;
	private Handler handler;
	private boolean running = false;
	private boolean touching = false;
	private float lastX = 0;
	private float downX = 0;
	private FixedSpeedScroller scroller = null;

	public AutoScrollViewPager(Context context) {
		super(context);
		initHandler();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	private void initHandler() {
		this.handler = new ScrollHandler();
		this.initScroller();
	}

	public void start() {
		this.running = true;
		this.scheduleScroll(this.interval);
	}

	public void startWithDelay(int delay) {
		this.running = true;
		this.scheduleScroll(delay);
	}

	public void stop() {
		this.running = false;
		// Removing message 0 ends the loop, because only handleMessage reschedules it.
		this.handler.removeMessages(0);
	}

	public void setScrollDurationFactor(double scrollFactor) {
		// Relies on initScroller having installed the scroller; the field stays null if that
		// reflection failed.
		this.scroller.setScrollDurationFactor(scrollFactor);
	}

	private void scheduleScroll(long delay) {
		// Clearing first keeps at most one pending tick, so repeated start calls do not speed up
		// the rotation.
		this.handler.removeMessages(0);
		this.handler.sendEmptyMessageDelayed(0, delay);
	}

	private void initScroller() {
		try {
			// Reads ViewPager's private mScroller and static sInterpolator fields; the new
			// scroller reuses the stock interpolator so only the duration differs. Any reflection
			// error is printed and the default scroller is kept.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			this.scroller = new FixedSpeedScroller(this.getContext(),
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, this.scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void scrollToNext() {
		PagerAdapter adapter = this.getAdapter();
		int currentItem = this.getCurrentItem();
		if (adapter != null) {
			int count = adapter.getCount();
			// With zero or one page there is nothing to advance to.
			if (count > 1) {
				if (this.direction == 0) {
					--currentItem;
				} else {
					++currentItem;
				}

				// Example: 3 pages, current 2, forward direction gives 3 == count, which wraps to
				// 0 only when cycle is set. Otherwise the pager stays at the last page while ticks
				// keep firing.
				if (currentItem < 0) {
					if (this.cycle) {
						this.setCurrentItem(count - 1, this.borderAnimation);
					}
				} else if (currentItem == count) {
					if (this.cycle) {
						this.setCurrentItem(0, this.borderAnimation);
					}
				} else {
					this.setCurrentItem(currentItem, true);
				}
			}
		}

	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (this.stopScrollWhenTouch) {
			// A touch pauses auto-scroll and lifting the finger restarts it with the full interval.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && this.running) {
				this.touching = true;
				this.stop();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && this.touching) {
				this.touching = false;
				this.start();
			}
		}

		// lastX is updated on every event and downX only on DOWN, so their difference is the drag
		// since the finger went down.
		if (this.slideBorderMode == 2 || this.slideBorderMode == 1) {
			int currentItem = this.getCurrentItem();
			PagerAdapter adapter = this.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			this.lastX = ev.getX();
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				this.downX = this.lastX;
			}

			// Falls through only when dragging right on the first page (lastX > downX) or left on
			// the last page; every other case claims the gesture and scrolls normally.
			if (currentItem != 0 || this.downX >= this.lastX) {
				if (currentItem != count - 1 || this.downX <= this.lastX) {
					this.getParent().requestDisallowInterceptTouchEvent(true);
					return super.onTouchEvent(ev);
				}
			}

			if (this.slideBorderMode == 2) {
				this.getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				if (count > 1) {
					// Mode 1 mirrors the index. Example: with 5 pages, page 0 jumps to 4 and page
					// 4 to 0.
					this.setCurrentItem(count - currentItem - 1,
							this.borderAnimation);
				}

				this.getParent().requestDisallowInterceptTouchEvent(true);
			}

			return super.onTouchEvent(ev);
		} else {
			// With no border mode the pager always keeps the gesture from its parent.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			return super.onTouchEvent(ev);
		}
	}

	public long getInterval() {
		return this.interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public int getDirection() {
		return this.direction == 0 ? 0 : 1;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public int getSlideBorderMode() {
		return this.slideBorderMode;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	private class ScrollHandler extends Handler {
		private ScrollHandler() {
		}

		/**
		 * Scrolls and then reschedules with the current interval, so setInterval takes effect from
		 * the next tick.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AutoScrollViewPager.this.scrollToNext();
				AutoScrollViewPager.this
						.scheduleScroll(AutoScrollViewPager.this.interval);
			default:
			}
		}
	}
}
