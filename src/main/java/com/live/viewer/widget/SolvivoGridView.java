/*
 * A GridView that, while expandHeight is true, measures itself tall enough for every row instead
 * of the height its parent offers, so all items are laid out at once, for example inside a
 * scrolling parent.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SolvivoGridView extends GridView {
    boolean expandHeight = true;//是否展开自身Height，需手动控制，默认为true

    public SolvivoGridView(Context context) {
        super(context);
    }

    public SolvivoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolvivoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 是否展开自身Height，需手动控制
     */
    public boolean isExpandHeight() {
        return expandHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpandHeight()) {
            // Integer.MAX_VALUE >> 2 is a very large bound that still fits in the MeasureSpec size
            // bits; with AT_MOST the grid reports the full height of its rows.
            int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);
            // The measured height is written back into the layout params, so they must be set, as
            // they are once the grid is in a parent; the parent then sees a fixed height.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
