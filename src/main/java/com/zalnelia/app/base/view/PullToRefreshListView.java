/*
 * A ListView with a hidden header that runs a pull-to-refresh state machine from touch events.
 * onScroll records the first visible item, and gestures only act when that index is 0. While the
 * user drags down, the header's top padding follows a third of the finger distance, and the header
 * ring and tip text track how much of the header shows. Releasing in CAN_REFRESH, or flinging down
 * fast, enters IS_REFRESHING: touch handling is disabled, the ring spins and
 * RefreshListener.onRefresh runs. The owner must then call finishRefreshing to hide the header and
 * re-enable gestures.
 */
package com.zalnelia.app.base.view;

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

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{

    /**
     * Hidden by a negative top padding equal to its own height; its bottom edge shows how far it
     * has been pulled in.
     */
    private LinearLayout headerLayout;
    PullToRefreshHeaderView headerView;
    private TextView tipsText;
    private String lastRefreshText = "刚刚";
    private ScrollCallback scrollCallback;
    /**
     * headerLayout 上是否被触摸
     */
    private boolean headerTouched;
    private int headerWidth;
    private int headerHeight;
    /**
     * Y where the current pull began; padding and state changes are measured from it.
     */
    private int touchStartY;
    private int firstItemIndex;
    /**
     * Holds one of the five constants below; initHeader starts it at DONE.
     */
    private int state;
    /** 可以刷新 */
    private static final int CAN_REFRESH = 0;
    private static final int DO_NOT_REFRESH = 1;
    private static final int IS_REFRESHING = 2;
    private static final int DONE = 3;
    private static final int FORBID_TOUCH = 4;
    private boolean releaseReady;
    private LayoutInflater inflater;
    private RefreshListener refreshListener;
    private ListMoveObserver moveObserver;
    /**
     * 是否可以对此listview做下拉刷新操作，（默认为false 不可以）
     */
    private boolean refreshable;
    private Date lastRefreshDate;
    /**
     * Counts finished refreshes; finishRefreshing stamps lastRefreshDate only from the second call
     * on.
     */
    private int refreshCount;
    private RotateAnimation rotateAnimation;
    
    /**
     * 是否滚到底部
     */
    private boolean scrollListView = true;
    
    /**
     * Registers the callback that onScroll and onScrollStateChanged forward to.
     */
    public void setUpDate(ScrollCallback scrollCallback) {
		this.scrollCallback = scrollCallback;
	}
    
    
    /**
     * 为false时（正在刷新）不处理下拉手势
     */
    private boolean touchEnabled = true;
    public PullToRefreshListView(Context context)
    {
        super(context);
        initHeader(context);
    }
    
    /** 手指在屏幕滑动的速度追踪 */
    private VelocityTracker velocityTracker = null;
    
    public PullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHeader(context);
    }

    public void setRefreshable(boolean refreshable)
    {
        this.refreshable = refreshable;
    }

    private void initHeader(Context context)
    {
        inflater = LayoutInflater.from(context);
        headerLayout = (LinearLayout) inflater.inflate(R.layout.pulltorefresh_header, null);
        tipsText = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
        headerView = (PullToRefreshHeaderView) headerLayout.findViewById(R.id.refreshview);

        // The header is measured before it is attached, so its height is known and can be used to
        // hide it.
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();
        headerWidth = headerLayout.getMeasuredWidth();
        // A top padding of minus its full height pushes all of the header's content above the
        // list's top.
        headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
        headerLayout.invalidate();
        // Adding the header with isSelectable false keeps it from acting as a clickable item.
        addHeaderView(headerLayout, null, false);
        setOnScrollListener(this);
        state = DONE;
        // Pull gestures stay inert until setOnRefreshListener or setRefreshable(true) is called.
        refreshable = false;
        
        rotateAnimation=(RotateAnimation) AnimationUtils.loadAnimation(context,
                R.anim.pulltorefreshrotating);
		// 添加匀速转动动画
        LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.firstItemIndex = firstVisibleItem;
        if(scrollCallback != null)
        	scrollCallback.onScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
    		if(scrollCallback != null)
    			scrollCallback.onScrollIdle();
    		// Recomputed only when scrolling comes to rest.
    		scrollListView = isScrolledToBottom(view);
    	}
    }
    
    public void setIfScrollListView(boolean ifScrollListView) {
		this.scrollListView = ifScrollListView;
	}
    
    /**
     * 是否滚到底部
     */
    public boolean isScrolledToBottom(AbsListView view){
        // True only when the last adapter position is on screen and its bottom fits within the
        // list. Example: count 20, first visible 15, last visible 19 checks child index 4.
        if(view.getLastVisiblePosition()== view.getCount()-1){//判断是否滚到底部
            View lastChildView = view.getChildAt(view.getLastVisiblePosition()-view.getFirstVisiblePosition());
            
            if(lastChildView != null && view.getHeight() >= lastChildView.getBottom()){//判断lastChildView的bottom是否小于等于ListView的高度
                return true;
            }
        }
        return false;

    }

    public int getFirstItemIndex()
    {
        return firstItemIndex;
    }

    public void setFirstItemIndex(int firstItemIndex)
    {
        this.firstItemIndex = firstItemIndex;
    }

    public void updateState()
    {
        switch (state)
        {
        case FORBID_TOUCH:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent mMotionEvent)
    {
        // The tracker is created lazily and fed every event, even ignored ones, so the velocity
        // read on ACTION_UP covers the whole gesture.
        if(velocityTracker == null){
        	velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(mMotionEvent);
        
        // While refreshing, or when pull-to-refresh is off, events go straight to normal ListView
        // handling.
        if (!touchEnabled) {
            postInvalidate();
            return super.onTouchEvent(mMotionEvent);
        }
        updateState();
        if (!refreshable) {
            postInvalidate();
            return super.onTouchEvent(mMotionEvent);
        }
        int tempY = 0;
        switch (mMotionEvent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A pull starts only when the list is at its top and no pull is already being tracked.
            if (firstItemIndex == 0 && !headerTouched)
            {
                headerTouched = true;
                touchStartY = (int) mMotionEvent.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        	
        	// Units of 1000 give pixels per second for pointer id 0.
        	velocityTracker.computeCurrentVelocity(1000);
        	LogUtils.logInfo("mVelocityTracker", "" + velocityTracker.getXVelocity(0));
        	LogUtils.logInfo("mVelocityTracker", "" + velocityTracker.getYVelocity(0));
        	// Velocity is in pixels per second, and positive means downward. A downward fling
        	// faster than 5000 at release, at the list's top, forces a refresh even if the header
        	// was not pulled far enough.
        	if (velocityTracker.getYVelocity(0) > 5000 && state != IS_REFRESHING && state != FORBID_TOUCH && firstItemIndex == 0) {
        		state = CAN_REFRESH;
			}
        	// Recycled on every release; the next event obtains a fresh tracker.
        	velocityTracker.recycle();
        	velocityTracker = null;
            if (state != IS_REFRESHING && state != FORBID_TOUCH && firstItemIndex == 0)
            {
                int headViewTopY = state;
                // A release short of the threshold snaps the header back to hidden. A release in
                // CAN_REFRESH commits the refresh, and touchEnabled stays false until
                // finishRefreshing.
                if (this.state == DO_NOT_REFRESH)
                {
                    this.state = DONE;
                    applyState();
                }
                if (this.state == CAN_REFRESH)
                {
                    this.state = IS_REFRESHING;
                    applyState();
                    touchEnabled = false;
                    notifyRefresh();
                }
            }
            // Cleared so the next gesture records a new start point.
            headerTouched = false;
            releaseReady = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture hides the header unless a refresh is already running.
            if (state != IS_REFRESHING && state != FORBID_TOUCH)
            {
                state = DONE;
                applyState();
            }
            headerTouched = false;
            break;
        case MotionEvent.ACTION_MOVE:
            tempY = (int) mMotionEvent.getY();
            // A header bottom at least its own height means the whole header is visible.
            if (headerLayout.getBottom() >= headerHeight)
            {
                tipsText.setText("松开刷新...");
            }
            else
            {
                tipsText.setText("下拉刷新...");
            }
            
            // Percentage of the header shown: a bottom of 60 with a height of 120 gives 50. It is
            // capped at 100 below, and the header view clamps it again to its own ringMax.
            int randomInt = (int)(headerLayout.getBottom()/(headerHeight*1.0f)*100);
            
            
            
            LogUtils.logError("pulltoACTION_MOVE", "startY" + touchStartY + "tempY" + tempY + "progress" + randomInt + "headContentHeight" + headerLayout.getBottom());
            headerView.setProgress(randomInt > 100 ? 100 : randomInt);
            
            // If the finger went down while the list wasn't at its top, tracking starts at the
            // first MOVE once the top is reached.
            if (!headerTouched && firstItemIndex == 0)
            {
                headerTouched = true;
                touchStartY = tempY;
            }
            // 正在刷新或禁止触摸时不改变状态
            if (state != IS_REFRESHING && headerTouched && state != FORBID_TOUCH)
            {
                // The three checks run in sequence on one event, so a single MOVE can go
                // CAN_REFRESH, then DO_NOT_REFRESH, then DONE when the finger comes back above its
                // start.
                if (this.state == CAN_REFRESH)
                {
                    if (headerLayout.getBottom() < headerHeight)
                    {
                        state = DO_NOT_REFRESH;
                        applyState();
                    } else if (tempY - touchStartY <= 0)
                    {
                        state = DONE;
                        applyState();
                    }

                }
                
                if (this.state == DO_NOT_REFRESH)
                {

                    // Pulling the header fully into view arms the refresh.
                    if (headerLayout.getBottom() >= headerHeight)
                    {
                        state = CAN_REFRESH;
                        releaseReady = true;
                        applyState();
                    } else if (tempY - touchStartY <= 0)
                    {
                        state = DONE;
                        applyState();
                    }
                }

                if (this.state == DONE)
                {
                    // Any downward movement from the start point begins a pull.
                    if (tempY - touchStartY > 0)
                    {
                        state = DO_NOT_REFRESH;
                        applyState();
                    }
                }
                if (state != FORBID_TOUCH && state == DO_NOT_REFRESH)
                {
                    // The header follows a third of the drag: height 120 and a drag of 180 give
                    // -120+60 = -60, so half the header shows. The CAN_REFRESH branch computes the
                    // same value.
                    headerLayout.setPadding(0, (-1 * headerHeight) + (tempY - touchStartY) / 3, 0, 0);
                }
                if (state != FORBID_TOUCH && state == CAN_REFRESH)
                {
                    headerLayout.setPadding(0, ((tempY - touchStartY) / 3) - headerHeight, 0, 0);
                }
            }
            // The observer is notified on every MOVE, whether or not a pull is in progress.
            if(moveObserver != null){
            	moveObserver.onListMove(true);
            }
            break;
        }
        postInvalidate();
        // Always passed on, so ordinary list scrolling keeps working during a pull.
        return super.onTouchEvent(mMotionEvent);
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Releases the tracker if the view is detached mid-gesture.
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Updates the header's visuals to match the current state; it does not change state itself.
     */
    private void applyState()
    {
        switch (state)
        {
        case CAN_REFRESH:
            tipsText.setVisibility(View.VISIBLE);
            break;
        case DO_NOT_REFRESH:
            headerView.clearAnimation();
            headerView.setIsShowIcon(true);
            tipsText.setVisibility(View.VISIBLE);
            if (releaseReady)
            {
                releaseReady = false;
            }
            break;
        case IS_REFRESHING:
            startRefreshing();
            break;
        // DONE falls through to default's return after hiding the header and resetting the tip.
        case DONE:
            headerView.clearAnimation();
            headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
            tipsText.setText("下拉刷新...");
        default:
            return;
        }
    }
    
    /**
     * 开始刷新
     */
    public void startRefreshing()
    {
        headerView.setIsShowIcon(false);
        headerLayout.setPadding(0, 0, 0, 0);
        headerView.setProgress(100);
        headerView.startAnimation(rotateAnimation);
        tipsText.setText("正在更新...");
    }
    
    public void setOnRefreshListener(RefreshListener RefreshListener)
    {
        // Registering a listener also enables pull gestures.
        refreshListener = RefreshListener;
        refreshable = true;
    }

    private void updateLastRefreshText()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (lastRefreshDate != null)
        {
            lastRefreshText = StringUtils2.formatDate(lastRefreshDate);
            // When StringUtils2.formatDate returns the same string as the full timestamp pattern,
            // the text becomes the "just now" wording instead.
            if (lastRefreshText.equals(sdf.format(lastRefreshDate)))
            {
                lastRefreshText = "刚刚";
            }
        }
    }

    /**
     * Must be called once the work started by onRefresh completes; until then touch handling stays
     * disabled.
     */
    public void finishRefreshing()
    {
        state = DONE;
        applyState();
        touchEnabled = true;
        if (refreshCount > 0)
            lastRefreshDate = new Date();
        refreshCount++;
    }

    private void notifyRefresh()
    {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    private void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 has UNSPECIFIED mode, so the width is measured without a real limit.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive layout height is used exactly; otherwise the height is left unspecified so
        // the header wraps its content.
        if (lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    


    /**
     * This is an overload, not an override: calls through a ListAdapter-typed reference reach
     * ListView.setAdapter and skip the text update.
     */
    public void setAdapter(BaseAdapter adapter)
    {
        updateLastRefreshText();
        super.setAdapter(adapter);
    }

    public interface RefreshListener
    {
        public void onRefresh();
    }

    /**
     * Writes the raw state without calling applyState, so the header's visuals are not updated.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    public void setListMoveObserver(ListMoveObserver listMoveObserver)
    {
        this.moveObserver = listMoveObserver;
    }

	public interface ListMoveObserver {
		public void onListMove(boolean isMove);
	}
	
	public interface ScrollCallback {
		
		public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount);
		
		public void onScrollIdle();
	}

}
