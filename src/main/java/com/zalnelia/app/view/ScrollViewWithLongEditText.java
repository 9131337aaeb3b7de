/*
 * ScrollView with an empty computeScroll, so the scroller steps that would move the view during a
 * fling or smooth scroll are never applied.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithLongEditText extends ScrollView {

    public ScrollViewWithLongEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewWithLongEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithLongEditText(Context context) {
        super(context);
    }

    @Override
    public void computeScroll(){
    }
}
