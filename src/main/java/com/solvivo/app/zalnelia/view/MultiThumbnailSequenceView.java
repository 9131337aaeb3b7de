/*
 * A thumbnail strip that reports when its scrolling has settled after the finger lifts. On
 * ACTION_UP it starts a runnable that samples getScrollX every scrollDealy milliseconds and calls
 * onScrollEnd once two samples in a row match. An ACTION_MOVE cancels any pending sample, so no
 * end is reported during a drag. The listener given to setOnScrollListener is also passed to the
 * base class as its scroll-change listener.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meicam.sdk.NvsMultiThumbnailSequenceView;

public class MultiThumbnailSequenceView extends NvsMultiThumbnailSequenceView{
    /**
     * Starts far outside normal scroll offsets, so the first sample after creation is stored
     * rather than read as an end; after that it keeps the last settled offset.
     */
    private int currentX = -9999999;
    /**
     * Delay in milliseconds between two scroll samples.
     */
    private int scrollDealy = 20;
    private Handler mHandler = new Handler();
    private OnScrollListener scrollListener;

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The scroll has settled when it has not moved since the last sample; for samples 120,
            // 80, 80 the end fires on the third run.
            if (getScrollX() == currentX) {
                // 说明停止滚动
                if (scrollListener!=null){
                    scrollListener.onScrollEnd();
                }
                // Clears any other pending post of this runnable, such as a second ACTION_UP post,
                // so the end is not reported twice.
                mHandler.removeCallbacks(this);
            } else {
                // 还在滚动
                currentX = getScrollX();
                mHandler.postDelayed(this, scrollDealy);
            }
        }
    };

    public MultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiThumbnailSequenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The strip can keep flinging after the finger lifts, so the sampling only starts
                // here.
                mHandler.post(scrollRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // While the finger drags, sampling stops so an end is not reported mid-gesture.
                mHandler.removeCallbacks(scrollRunnable);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adds an end-of-scroll callback to the base class's scroll-change callback, so one object can
     * receive both.
     */
    interface OnScrollListener extends OnScrollChangeListener{
        void onScrollEnd();
    }

    /**
     * Keeps the listener for onScrollEnd and also registers it with the base class for scroll
     * changes.
     */
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        this.setOnScrollChangeListenser(scrollListener);
    }
}
