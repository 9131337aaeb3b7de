/*
 * Relative layout that holds its height while the soft keyboard is up by reusing the measure specs
 * from its last pass with most of the window visible. Every measure pass samples the visible
 * display frame and the root view size, and captures the root size once when it is first non-zero.
 * When the root's sides later appear swapped against that capture, the incoming specs are passed
 * straight through.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Manual:
 * 1. 解决 Android 全面屏手机, 输入法弹出时, fullscreen 视图布局异常问题
 */

public class LiveView extends RelativeLayout {

    private int rootWidth;
    private int rootHeight;

    private Rect visibleFrame;
    private boolean firstMeasure = true;
    private int initialWidth;
    private int initialHeight;
    private int lastWidthSpec;
    private int lastHeightSpec;

    public LiveView(Context context) {
        super(context);
        init(context);
    }

    public LiveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public LiveView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    /**
     * Called by every constructor; the frame rectangle is created here and reused by each measure
     * pass.
     */
    private void init(Context context) {
        rootWidth = rootHeight = 0;
        visibleFrame = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWindowVisibleDisplayFrame(visibleFrame);

        rootWidth = getRootView().getWidth();
        rootHeight = getRootView().getHeight();
        // The root size is 0 before the first layout, so the capture waits for a pass in which
        // both sides are known.
        if (rootWidth > 0 && rootHeight > 0 && firstMeasure) {
            initialWidth = rootWidth;
            initialHeight = rootHeight;
            firstMeasure = false;
        }

        /**
         * 软键盘弹起后，再次横竖屏切换，这里不做处理
         */
        if (initialHeight == rootWidth && initialWidth == rootHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int realHeight = visibleFrame.bottom - visibleFrame.top;

        // Stored specs are reused when more than a quarter of the root height is hidden. For
        // example, a root 1600 tall with 1000 visible hides 600, which is more than 400, so the
        // last saved specs apply.
        if (rootHeight - realHeight > rootHeight / 4) {
            //若不够全屏则遵循原来的高度
            super.onMeasure(lastWidthSpec, lastHeightSpec);
        } else {
            // Only passes with the window mostly visible update the saved specs; both are 0 before
            // the first such pass.
            lastWidthSpec = widthMeasureSpec;
            lastHeightSpec = heightMeasureSpec;

            /**
             * 全屏模式下: 按实际高度布局
             */
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
