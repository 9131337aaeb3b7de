/*
 * Extends ListView with pull-to-refresh driven by a touch state machine. A header holding a tip
 * label and the ring view is hidden by a negative top padding equal to its measured height. While
 * the list is at its top, ACTION_MOVE moves through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH,
 * lowering the header by a third of the finger's travel and feeding the ring a percentage of how
 * much header is visible. ACTION_UP either collapses the header or enters REFRESHING and calls
 * OnRefreshListener; gestures are then ignored until the caller calls onRefreshComplete. The view
 * also listens to its own scrolling to keep firstItemIndex, inTop and inBottom up to date, and
 * passes events on to UpDate and to any listener given through setOnScrollListener.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.im.core.utils.IMStringUtils;
import com.zalnelia.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IMPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	//刷新的三种状态，DONE初始状态默认的，RELEASE_To_REFRESH为释放刷新的状态，
	//PULL_To_REFRESH 下拉刷新的状态,REFRESHING刷新中的状态, LOADING上拉加载更多的状态
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	private TextView tipsTextview;
	//标签
	private static final String TAG = "listview";
	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;
	private LayoutInflater inflater;
	private LinearLayout headView;
	// 当前显示刷新的文本
	private String dateStr = "刚刚";
	private Date date;
	/**
	 * Counts completed refreshes; onRefreshComplete records a date only from the second completion
	 * on.
	 */
	private int refreshCount;
	private RotateAnimation refreshingAnimation;
	/**
	 * True once startY has been captured for the current gesture while the list was at its top;
	 * reset on up and cancel.
	 */
	private boolean isRecored;
	// 是否可刷新
	private boolean isRefreshable;
	private int headContentWidth;
	private int headContentHeight;
	// 列表滑动的观察者
	private ListMoveObserver listMoveObserver;

	private int startY;
	private int firstItemIndex;
	// 用来保存当前刷新的类型
	private int state;
	/**
	 * Set when PULL_To_REFRESH becomes RELEASE_To_REFRESH, and cleared again on the way back or
	 * when the finger is lifted.
	 */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	/**
	 * 是否已结束刷新，刷新进行中为false，此时不处理下拉手势
	 */
	private boolean isEnd = true;

	// 是否在底部
	private boolean inBottom = false;
	// 是否在顶部

	private boolean inTop = false;
	/**
	 * The outside scroll listener. The superclass's own slot holds this view, so events are
	 * forwarded here by hand.
	 */
	AbsListView.OnScrollListener listScrollListener;// 监听用
	/**
	 * Receives the raw onScroll values on every scroll, plus upDateRefresh each time scrolling
	 * becomes idle.
	 */
	public interface UpDate {
		public void upDateAction(int first, int visible, int count);

		void upDateRefresh();
	}
	/**
	 * Obtained lazily at the first event of a gesture and recycled on up or cancel, so each
	 * gesture measures its own speed.
	 */
	private VelocityTracker mVelocityTracker = null;

	private UpDate upDate;

	public void setUpDate(UpDate upDate) {
		this.upDate = upDate;
	}

	public IMPullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public IMPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}
	

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		// 为listview添加下拉刷新界面，并获取刷新的TextView和时间，
		headView = (LinearLayout) inflater.inflate(R.layout.impulltorefresh_header, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		refreshHeaderView = (IMPullToRefreshHeaderView) headView.findViewById(R.id.refreshview);

		// The header is not attached yet, so it is measured by hand to learn its natural height
		// before it is hidden.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		// A top padding of minus the full height pushes the header completely out of view. Every
		// later padding value is an offset from this.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// false makes the header row not selectable, so it never responds as a list item.
		addHeaderView(headView, null, false);
		// 设置下拉时的滚动监听
		super.setOnScrollListener(this);

		// 默认是完成刷新的状态
		state = DONE;
		isRefreshable = false;
		
		refreshingAnimation =(RotateAnimation) AnimationUtils.loadAnimation(context,R.anim.impulltorefreshrotating);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the refreshing spin at a constant speed instead of easing in
		// and out.
		refreshingAnimation.setInterpolator(lin);
	}
	
	IMPullToRefreshHeaderView refreshHeaderView;
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header counts as position 0, so an index of 0 means the header row is at least
		// partly on screen.
		this.firstItemIndex = firstVisibleItem;
		if (upDate != null) {
			upDate.upDateAction(firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (firstVisibleItem == 0) {
			inTop = true;
		} else {
			inTop = false;
		}
		// Bottom means the last visible position is the last item. Example: first 5, visible 10,
		// total 15 gives true. Partial visibility of that item counts.
		if ((visibleItemCount + firstVisibleItem) != totalItemCount) {
			inBottom = false;
		} else {
			inBottom = true;
		}
		if (listScrollListener != null) {
			listScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if(upDate != null){
            	upDate.upDateRefresh();
            }
        }
        if (listScrollListener != null) {
            listScrollListener.onScrollStateChanged(view, scrollState);
        }
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		listScrollListener = l;
	}

	public boolean isInBottom() {
		return inBottom;
	}

	public void setInBottom(boolean b) {
		this.inBottom = b;
	}

	public boolean isInTop() {
		return inTop;
	}

	public void setInTop(boolean b) {
		this.inTop = b;
	}

	/**
	 * 判断listview是否滚动到了底部
	 * 
	 * @param view
	 * @return 如果到达底部返回true，否则返回false
	 */
	public boolean isListViewReachBottomEdge(final AbsListView view) {
		boolean result = false;
		// The last adapter position must be on screen, and the child index is that position minus
		// the first visible one, since getChildAt counts only visible children (first 8, last 14
		// gives child 6). The result is true only if that child's bottom lies within the list's
		// height.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
			final View bottomChildView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
			if (bottomChildView != null && view.getHeight() >= bottomChildView.getBottom()) {
				result = true;
			}
		}
		return result;
	}

	public int getFirstItemIndex() {

		return firstItemIndex;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public void logState() {
		switch (state) {
		case REFRESHING:
			break;
		case DONE:
			break;
		case LOADING:
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mVelocityTracker == null){  
			mVelocityTracker = VelocityTracker.obtain(); //初始化  
	    } 
		// Every event is fed to the tracker, even when gestures are ignored, so the velocity is
		// valid at ACTION_UP.
		mVelocityTracker.addMovement(event);    //把触摸事件交给速度追踪器  
		// While a refresh runs (isEnd false), or before refreshing is enabled, no pull handling
		// happens. super.onTouchEvent below still runs, so normal scrolling keeps working.
		if (isEnd) {
			logState();
			if (isRefreshable) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// startY is taken only if the list is at its top on touch-down; otherwise
					// ACTION_MOVE captures it once the top is reached.
					if (firstItemIndex == 0 && !isRecored) {
						isRecored = true;
						startY = (int) event.getY();
					}
					break;

				case MotionEvent.ACTION_UP:
					// Units of 1000 give pixels per second. A downward fling faster than 5000 px/s at
					// the list's top counts as release-to-refresh even if the header was not pulled
					// fully out.
					mVelocityTracker.computeCurrentVelocity(1000); //初始化速率的单位  
			        // getYVelocity(0) reads pointer id 0, so only the first finger's speed is
			        // checked.
			        float speedY=mVelocityTracker.getYVelocity(0);
					if(speedY > 5000 && state != REFRESHING && state != LOADING && firstItemIndex == 0) {
						state = RELEASE_To_REFRESH;
					}
					if (state != REFRESHING &&
							state != LOADING && firstItemIndex == 0) {
						// 释放刷新的手势
						int oldState = state;
						// A header let go before it was fully shown collapses back. Only
						// RELEASE_To_REFRESH starts a refresh, and isEnd is cleared first so later
						// touches are ignored until onRefreshComplete.
						if (state == PULL_To_REFRESH) {
							// 什么都不做
							state = DONE;
							changeHeaderViewByState();
						}
						// 完成刷新
						if (state == RELEASE_To_REFRESH) {// RELEASE_To_REFRESH为释放刷新
							state = REFRESHING;
							changeHeaderViewByState();
							isEnd = false;
							onRefresh();
						}
					}
					isRecored = false;
					isBack = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture collapses the header unless a refresh or load is under
					// way.
					if (state != REFRESHING && state != LOADING) {
						state = DONE;
						changeHeaderViewByState();
					}
					isRecored = false;
					isBack = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					// 根据头部显示的高度切换提示文字
					if (headView.getBottom() >= headContentHeight) {
						tipsTextview.setText("松开刷新...");
					} else {
						tipsTextview.setText("下拉刷新...");
					}
					//设置进度条的 进度
					int proNum = (int) (( headView.getBottom()/(headContentHeight*1.0f))*100);
					refreshHeaderView.setProgress(proNum > 100 ? 100 :proNum);
					// Covers gestures that began away from the top: the start point is taken at
					// the first move seen while the first visible item is the header.
					if (!isRecored && firstItemIndex == 0) {
						isRecored = true;
						startY = tempY;
					}
					if (state != REFRESHING && isRecored && state != LOADING) {
						//下拉操作
						if (state == RELEASE_To_REFRESH) {
							// 松开刷新状态
							if (headView.getBottom() < headContentHeight) {
								state = PULL_To_REFRESH;
								changeHeaderViewByState();
							} else if ((tempY - startY) <= 0) { //一下子推到顶了
								state = DONE;
								changeHeaderViewByState();
							}
						}
						// These checks run one after another on purpose, so a single move can pass
						// through several states, for example DONE to PULL_To_REFRESH.
						if (state == PULL_To_REFRESH) {
							// 下拉刷新状态
							if (headView.getBottom() >= headContentHeight) {// 完全显示松开刷新
								state = RELEASE_To_REFRESH;
								isBack = true;
								changeHeaderViewByState();
							} else if ((tempY - startY) <= 0) {
								state = DONE;
								changeHeaderViewByState();
							}
						}
						if (state == DONE && ((tempY - startY) > 0)) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
						if (state == PULL_To_REFRESH) {
							// Padding equals minus the height plus a third of the drag. Example:
							// height 120 and a drag of 300 give -20, so 100px show; a drag of 360
							// gives 0.
							headView.setPadding(0,
								-1 * headContentHeight + (tempY - startY)	/ RATIO, 0, 0);
						}
						if (state == RELEASE_To_REFRESH) {
							// The same formula keeps following the finger, so padding goes
							// positive and opens a gap above the header.
							headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
						}
					}
					// 通知观察者列表正在滑动
					if(listMoveObserver!=null){
						// The observer is told true on each move while pull handling is active,
						// even when the list is not at its top.
						listMoveObserver.moveObserver(true);
					}
					break;
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		postInvalidate();
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			// In this state only the label is made visible; ACTION_MOVE has already set its text.
			tipsTextview.setVisibility(View.VISIBLE);
			break;
		case PULL_To_REFRESH:
			// Coming back from a refresh, the spin is stopped and the icon is restored so the ring
			// can show pull progress again.
			refreshHeaderView.clearAnimation();
			refreshHeaderView.setIsShowIcon(true); //动画结束之后，将箭头显示出来，继续做进度表现
			tipsTextview.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
			}
			break;
		case REFRESHING:
			showReFresh();
			break;
		case DONE:
			refreshHeaderView.clearAnimation();
			// Collapsing is done by restoring the hiding padding; the ring's progress is left as
			// it is.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			tipsTextview.setText("下拉刷新...");
			break;
		}
	}

	public void showReFresh() {
		refreshHeaderView.setIsShowIcon(false); //隐藏掉中间的箭头动画
		// Zero padding pins the whole header in view while the refresh runs.
		headView.setPadding(0, 0, 0, 0);
		// Setting 100 is clamped to the ring's maximum, so the full arc is drawn.
		refreshHeaderView.setProgress(100); //强制进度条展示到 100%
		// The animation rotates the whole ring view, not just the arc.
		refreshHeaderView.startAnimation(refreshingAnimation);//启动旋转动画
		tipsTextview.setText("正在更新...");
	}

	/**
	 * 此方法可以被外界调用，设置下拉刷新时调用的监听对象
	 * 
	 * @param refreshListener
	 *            刷新监听对象
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting a listener also turns pull-to-refresh on; setRefreshable can turn it off again.
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private void updateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// dateStr changes only once a date exists, that is after the second completed refresh. If
		// getCreateString returns the full yyyy-MM-dd HH:mm:ss form, 刚刚 is kept instead.
		if (date != null) {
			dateStr = IMStringUtils.getCreateString(date, null, false);
			if (dateStr.equals(sdf.format(date))) {
				dateStr = "刚刚";
			}
		}
	}

	/**
	 * 刷新完成后调用，恢复到初始状态
	 */

	public void onRefreshComplete() {
		// The state is reset and the header collapsed before isEnd re-enables gestures.
		state = DONE;
		changeHeaderViewByState();

		isEnd = true;
		// refreshCount starts at 0, so the first completion records no date.
		if (refreshCount > 0) {
			date = new Date();
		}
		refreshCount++;
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 得到view的宽高
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With a parent spec of 0 the width is left unconstrained. The height is exact only when
		// the layout gives a positive value; otherwise it is unspecified, so the header reports
		// its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * This overloads rather than overrides setAdapter, so it runs only when the argument's static
	 * type is BaseAdapter; it refreshes the time text before handing the adapter on.
	 */
	public void setAdapter(BaseAdapter adapter) {
		updateTime();
		super.setAdapter(adapter);
	}

	/**
	 * 设置state的状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Only the field is set; the header is not updated and no listener is called.
		this.state = state;
	}
	/** 自动触发刷新操作 */
	public void autoRefresh() {
		// The header goes straight to REFRESHING and the listener is called without any gesture. A
		// second call during a refresh does nothing, and touches during it are skipped by the
		// REFRESHING checks in onTouchEvent.
		if( state != REFRESHING ){
			this.setState(REFRESHING);
			changeHeaderViewByState();
			onRefresh();
		}
	}

	public void setListMoveObserver(ListMoveObserver listMoveObserver) {
		this.listMoveObserver = listMoveObserver;
	}
	public interface ListMoveObserver{
		public void moveObserver(boolean isMoving);
	}
}
