/*
 * Callback pair signalling when scrolling of a WheelView starts and when it finishes.
 */
package com.zalnelia.app.base.listener;

import com.zalnelia.app.base.view.WheelView;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);
	
    void onScrollingFinished(WheelView wheel);
}
