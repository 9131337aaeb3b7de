/*
 * A ScrollView that passes each scroll position change to one optional listener, giving it both
 * the new and the previous offsets.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private ScrollChangedListener listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the view's own scroll handling is finished before the listener sees
        // the change.
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            listener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.listener = listener;
    }

    public interface ScrollChangedListener {
        public void onScrollChanged2(ScrollView view, int l, int t, int oldl, int oldt);
    }
}
