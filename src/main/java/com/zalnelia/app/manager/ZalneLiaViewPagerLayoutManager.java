/*
 * Turns a LinearLayoutManager into a one-page-at-a-time pager: a PagerSnapHelper, attached when
 * the manager joins a RecyclerView, snaps scrolling to single pages, and a PageListener hears when
 * pages attach, detach or settle. The scroll overrides store the latest offset in scrollDelta,
 * which the detach callback reads to pick the direction. The idle handler stores the snapped page
 * in currentPosition, which also gates backward detach reports.
 */
package com.zalnelia.app.manager;

import com.zalnelia.app.base.util.LogUtils;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;


public class ZalneLiaViewPagerLayoutManager extends LinearLayoutManager {

	private RecyclerView recyclerView;
	private PagerSnapHelper snapHelper;
	private PageListener pageListener;
	private int scrollDelta;
	private int currentPosition;

	private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {

		@Override
		public void onChildViewAttachedToWindow(View view) {
			// getChildCount() is 1 only while a single page is laid out, so attach reports fire
			// only in that state.
			if (pageListener != null && getChildCount() == 1) {
				pageListener.onPageAttached();
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {
			// A delta of zero or more is reported as isNext true; a negative delta is reported as
			// isNext false only when the last settled page index is above 0.
			if (scrollDelta >= 0) {
				if (pageListener != null) {
					pageListener.onPageDetached(true, getPosition(view));
				}
			} else {
				if (currentPosition > 0 && pageListener != null) {
					pageListener.onPageDetached(false, getPosition(view));
				}
			}
		}
	};


	public ZalneLiaViewPagerLayoutManager(Context context, int orientation) {
		super(context, orientation, false);
		initSnapHelper();
	}

	private void initSnapHelper() {
		snapHelper = new PagerSnapHelper();
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		snapHelper.attachToRecyclerView(view);
		this.recyclerView = view;
		// Removing before adding keeps the listener registered once if the manager is attached to
		// a window again.
		this.recyclerView.removeOnChildAttachStateChangeListener(attachStateListener);
		this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
	}

	@Override
	public void onScrollStateChanged(int state) {
		switch (state) {
			case RecyclerView.SCROLL_STATE_DRAGGING:
				LogUtils.logDebug("ZalneLiaViewPagerLayoutManager", "SCROLL_STATE_DRAGGING:");
				View viewDragging = snapHelper.findSnapView(this);
				int draggingPosition = getPosition(viewDragging);
				break;
			case RecyclerView.SCROLL_STATE_IDLE:
				LogUtils.logDebug("ZalneLiaViewPagerLayoutManager", "SCROLL_STATE_SETTLING:");
				View viewIdle = snapHelper.findSnapView(this);
				// findSnapView may return null; then currentPosition keeps its previous value and
				// nothing is reported.
				if (viewIdle == null) {
					break;
				}
				currentPosition = getPosition(viewIdle);
				if (pageListener != null && getChildCount() == 1) {
					// isBottom is true only for the last adapter item: with 5 items, settling on
					// position 4 gives true.
					pageListener.onPageSettled(currentPosition, currentPosition == getItemCount() - 1);
				}
				break;
			case RecyclerView.SCROLL_STATE_SETTLING:
				LogUtils.logDebug("ZalneLiaViewPagerLayoutManager", "SCROLL_STATE_SETTLING:");
				View viewSettling = snapHelper.findSnapView(this);
				int settlingPosition = getPosition(viewSettling);
				break;
			default:
				break;
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Records the requested offset, not the amount actually consumed, for the detach
		// callback's direction test.
		this.scrollDelta = dy;
		return super.scrollVerticallyBy(dy, recycler, state);
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		this.scrollDelta = dx;
		return super.scrollHorizontallyBy(dx, recycler, state);
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public interface PageListener {
		/**
		 * 只有一个子项时有子项附加后回调
		 */
		void onPageAttached();

		/**
		 * 回调上一页,下一页的位置
		 *
		 * @param isNext 是否为下一页
		 */
		void onPageDetached(boolean isNext, int position);

		/**
		 * 滚动停止后回调
		 *
		 * @param position 当前页面位置
		 * @param isBottom  是否为最后一页
		 */
		void onPageSettled(int position, boolean isBottom);
	}
}
