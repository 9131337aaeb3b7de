/*
 * Drives a pull-to-refresh header whose visible height is set through a negative top padding,
 * hiding the inflated layout above its parent until dragged. A caller feeds drag distances to
 * onMove, calls release when the finger lifts, and calls finishRefreshWithMessage when loading
 * ends. These calls move an int state through 0 (pulling), 1 (release to refresh), 2 (refreshing)
 * and 3 (finished), and setState updates the progress icon, rotation and tip text to match.
 * Finishing stores the refresh time in SharedPreferences and can show a message banner. The banner
 * stretches its center view and later slides its padding up before hiding.
 */
package com.zalnelia.app.base.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;

import java.util.Date;

public class ArrowRefreshHeader extends LinearLayout {
	private TextView tipsText;
	private RelativeLayout recommendLayout;
	private TextView recommendText;
	private PullToRefreshHeaderView refreshView;
	private LinearLayout headerLayout;
	private View centerView;
	
	// 0: 下拉中, 1: 松开刷新, 2: 刷新中, 3: 刷新结束
	private int state = 0;
	
	private RotateAnimation rotateAnimation;
	
	/**
	 * Full height of the inflated header, measured once in initViews; a top padding of
	 * -headerHeight hides it completely.
	 */
	private int headerHeight;
	
	private ObjectAnimator scaleAnimator;
	
	private ValueAnimator hideAnimator;
	
	/**
	 * Distance in px that hideAnimator pulls the message banner's top padding upward before the
	 * banner is hidden.
	 */
	private int hideOffset;
	
	public ArrowRefreshHeader(Context context) {
		super(context);
		initViews();
	}

	public ArrowRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setBackgroundColor(getResources().getColor(R.color.f5f5f5));
		View headView = LayoutInflater.from(getContext()).inflate(R.layout.pulltorefresh_header_new, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0,0,0,0);
		this.setLayoutParams(params);
		this.setPadding(0,0,0,0);
		addView(headView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.BOTTOM);
		this.headerLayout=(LinearLayout)headView.findViewById(R.id.ll_pulltorefresh);
		this.refreshView=(PullToRefreshHeaderView)headView.findViewById(R.id.refreshview);
		this.tipsText=(TextView)headView.findViewById(R.id.head_tipsTextView);
		this.centerView = headView.findViewById(R.id.v_center);
		this.recommendText = (TextView)headView.findViewById(R.id.tv_recommend);
		this.recommendLayout = (RelativeLayout)headView.findViewById(R.id.rl_recommend);
		// Measures before any layout pass so headerHeight is known here, then collapses the header
		// by setting the top padding to minus that height.
		measure(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		headerHeight = getMeasuredHeight();
		this.setPadding(0, -headerHeight, 0, 0);
		this.rotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(getContext(),R.anim.pulltorefreshrotating);
		LinearInterpolator lir = new LinearInterpolator();
		this.rotateAnimation.setInterpolator(lir);
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: on a 1080 px screen where dp2px(160) gives 480, targetWidth is 600 and scale is
		// 1.8, so a center view 600 px wide would grow to the screen width.
		float targetWidth = screenWidth - StringUtils2.dp2px(160.0f);
		float scale = screenWidth * 1.0f / targetWidth;
				
		this.scaleAnimator = ObjectAnimator.ofFloat(this.centerView, "scaleX", 1.0f,scale);
		this.scaleAnimator.setDuration(250);
		
		this.hideOffset = StringUtils2.dp2px(35.0f);
		// Animates the banner's top padding from 0 to -hideOffset; the end listener hides the
		// banner and resets the padding to 0, so the next showMessage starts from the rest
		// position.
		hideAnimator = ValueAnimator.ofInt(0, -this.hideOffset);
		hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int curernt = (int)animation.getAnimatedValue();
				LogUtils.logError("wahaha", "curernt == " + curernt);
				setMessagePaddingTop(curernt);
			}
		});
		hideAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// This also runs after cancel(), since a cancelled ValueAnimator reports end as
				// well, so cancelAnimators leaves the banner hidden.
				recommendLayout.setVisibility(GONE);
				setMessagePaddingTop(0);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		hideAnimator.setDuration(250);
	}

	
	public void setState(int state) {
		// Pull progress as a percentage of the full header. Example: headerHeight 200 and visible
		// height 150 give 75; states 0 and 1 cap it at 100.
		int scale = (int)(getVisibleHeight()/(this.headerHeight*1.0f)*100);
		
        switch (state) {
        
        case 0: // 下拉中
        	this.refreshView.setProgress(scale>100?100:scale);
            this.refreshView.setIsShowIcon(true);
            this.tipsText.setText("下拉刷新...");
            break;
        case 1: // 松开刷新
        	this.refreshView.setProgress(scale>100?100:scale);
        	this.tipsText.setText("松开刷新...");
        	break;
        case 2: // 刷新中
        	// Entering refresh stops any banner animation, swaps the icon for the rotating view
        	// and snaps the header to its full height.
        	cancelAnimators();
        	this.refreshView.setIsShowIcon(false);
        	this.refreshView.setProgress(100);
        	this.refreshView.startAnimation(this.rotateAnimation);
        	
        	resetToHeight(this.headerHeight);
        	
        	this.tipsText.setText("正在刷新");
        	break;
        case 3: // 刷新结束
        	// Collapses the header and stops the rotation; finishRefreshWithMessage returns to
        	// state 0 after 250 ms.
        	setVisibleHeight(0);
        	refreshView.clearAnimation();
        	break;
        default:
            break;
        }
        // Stored only after the switch, so the branches above still see the previous state in
        // this.state; values outside 0 to 3 are stored unchanged.
        this.state = state;
    }

	public int getState() {
		return this.state;
	}
	
	private String xrRefreshKey = null;
	
	/**
	 * A null key is ignored, so the previous key, or the default name when none was set, stays in
	 * use.
	 */
	public void setXrRefreshTimeKey(String key) {
		if (key != null) {
			xrRefreshKey = key;
		}
	}
    
    private long getLastRefreshTime() {
		// The key names the preferences file; without a saved time this returns the current time.
		String _key = xrRefreshKey != null ? xrRefreshKey : "XR_REFRESH_KEY";
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(_key, Context.MODE_APPEND);
        return sharedPreferences.getLong("XR_REFRESH_TIME_KEY", new Date().getTime());
	}
	
	private void saveRefreshTime(long time){
		String _key = xrRefreshKey != null ? xrRefreshKey : "XR_REFRESH_KEY";
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(_key, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sharedPreferences.edit().putLong("XR_REFRESH_TIME_KEY", time);
        edit.commit();
	}

	
	public void finishRefreshWithMessage(String message) {
		// The time is saved before collapsing, so the stored value marks when the refresh ended.
		this.saveRefreshTime(System.currentTimeMillis());
		setState(3);
		
		if(!StringUtils2.isNullOrEmpty(message)) {
			showMessage(message);
		}
		
		// The Handler is bound to the calling thread's looper, so this must be called from a
		// thread that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
				
			@Override
			public void run() {
				ArrowRefreshHeader.this.setState(0);
			}
		}, 250);
	}
	
	public void setVisibleHeight(int height) {
		setPaddingTop(height);
    }
	
	/**
	 * Visible height equals headerHeight plus the top padding. Example: headerHeight 200 and
	 * padding -150 give 50.
	 */
	public  int getVisibleHeight() {
        return headerHeight+getPaddingTop();
    }
	
	private void setPaddingTop (int top) {
		// Inverse of getVisibleHeight: asking for 50 with headerHeight 200 sets padding -150.
		this.setPadding(0, top-headerHeight, 0, 0);
	}
	
	private void setMessagePaddingTop(int top) {
		recommendLayout.setPadding(0, top, 0, 0);
	}
	
	public  void onMove(float delta) {
        // Drag input is ignored while the header is hidden and the delta points upward. Example:
        // visible height 0 and delta -10 change nothing, so the header cannot be pushed above
        // fully hidden.
        if (getVisibleHeight() > 0 || delta > 0) {
        	setVisibleHeight((int) delta + getVisibleHeight());
        	// Once refreshing (2) or finished (3), dragging changes the height but never the
        	// state. Going back below the full height returns to 0 and cancels the banner
        	// animations.
        	if(this.state <= 1) { // 未处于刷新状态，更新箭头
        		if ( getVisibleHeight() > headerHeight) { // 超过
        			setState(1);
                } else {
                	cancelAnimators();
                    setState(0);
                }
        	}
        }
    }
	
	/**
	 * Returns true only when this call started a refresh. A pull past the full height in state 0
	 * or 1 enters state 2, which already snaps to headerHeight. Any other non-refreshing release
	 * collapses the header to 0.
	 */
	public boolean release() {
		boolean isOnRefresh = false;
		int destHeight = getVisibleHeight();
        if (getVisibleHeight() > headerHeight
                && state < 2) {
        	setState(2);
            isOnRefresh = true;
            destHeight = headerHeight;
        }
        
        if (state == 2) {
           destHeight = headerHeight;
        }
        
        // 非刷新状态, 回到初始位置
        if (state != 2) {
        	resetToHeight(0);
        }
        
        // 正在刷新状态,则刷新到轨道高度
        if (state == 2) {
        	resetToHeight(headerHeight);
        }
        
        return isOnRefresh;
	}
	
	private void resetToHeight(int height) {
		setVisibleHeight(height);
	}
	private void showMessage(String msg) {
		// Cancelling first restarts both animations if a message is already showing. The banner
		// stays for 2500 ms, then slides up over 250 ms.
		cancelAnimators();
		recommendText.setText(msg);
		recommendLayout.setVisibility(VISIBLE);
		
		scaleAnimator.start();
		hideAnimator.setStartDelay(2500);
		hideAnimator.start();
		
	}
	
	private void cancelAnimators() {
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
		}
		
		if (hideAnimator != null) {
			hideAnimator.cancel();
		}
	}
}
