/*
 * A ScrollView whose height can be capped, either by the max_height layout attribute or by
 * setMaxHeight. The cap is in pixels, and 0 leaves measuring to the parent's spec.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zalnelia.app.R;

/**
 * 最大高度的ScrollView
 */
public class MaxHeightScrollView extends ScrollView {

	private int maxHeight;

	public MaxHeightScrollView(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray mTypedArray = context.obtainStyledAttributes(attr, R.styleable.MaxHeightScrollView);
		// A missing attribute reads as 0, which means no cap.
		maxHeight = mTypedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_max_height, 0);
		mTypedArray.recycle();
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, defStyle, 0);
		maxHeight = mTypedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_max_height, 0);
		mTypedArray.recycle();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A positive cap replaces the parent's height spec entirely: with maxHeight 300 px the
		// view is at most 300 px tall, whatever the parent offers.
		super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}

}
