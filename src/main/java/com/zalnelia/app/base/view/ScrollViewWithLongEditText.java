/*
 * A ScrollView whose computeScroll is empty, so scroller-driven motion such as flings and smooth
 * scrolls never moves the content, while scrolls applied directly, as during a drag, still take
 * effect.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithLongEditText extends ScrollView {

	public ScrollViewWithLongEditText(Context context) {
		super(context);
	}

	public ScrollViewWithLongEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewWithLongEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void computeScroll() {
		// 空实现，不执行ScrollView的滚动计算
	}
}
