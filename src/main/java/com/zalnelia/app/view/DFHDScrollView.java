/*
 * Extends NestedScrollView to pass over-scroll events to two optional listeners, held in fields
 * set by the setters. The bottom listener receives whether the vertical scroll was clamped, and
 * the top listener receives the current scrollY.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * 
 * Description：监听滑动到顶部和底部事件
 *
 */
public class DFHDScrollView extends NestedScrollView {

    public DFHDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DFHDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollToBottomListener {
        public void onScrollToBottom(boolean reached);
    }
    public interface OnScrollToTopListener{
        public void onScrollToTop(int scrollY);
    }

    /**
     * 过度滑动时被调用，通知底部和顶部监听器
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // super runs first so the base class handles the over-scroll before the listeners are
        // told.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Skipped at scrollY 0, so clamping at the top edge is not reported to the bottom
        // listener. At any other offset it is called with both true and false values of clampedY.
        if (scrollY != 0 && null != bottomListener) {
            bottomListener.onScrollToBottom(clampedY);
        }
        // Called on every over-scroll, including at scrollY 0, whether or not a bottom listener
        // exists.
        if (null != topListener) {
            topListener.onScrollToTop(scrollY);
        }
    }


    /**
     * 滑动到底部的监听回调对象
     */
    private OnScrollToBottomListener bottomListener;
    private OnScrollToTopListener topListener;

    /**
     * 设置滑动到底部监听器
     *
     * @param bottomListener
     *            监听器对象
     */
    public void setOnScrollToBottomListener(OnScrollToBottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }
    /**
     * 设置滑动到顶部监听器
     *
     * @param topListener
     *            监听器对象
     */
    public void setOnScrollToTopListener(OnScrollToTopListener topListener) {
        this.topListener = topListener;
    }


}
