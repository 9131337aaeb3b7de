/*
 * Adds no drawing of its own: onDraw only delegates to TextView, and init, which every constructor
 * calls, has an empty body.
 */
package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描边文字
 */
public class StrokeTextView extends TextView {
	
	public StrokeTextView(Context context) {
		super(context);
		init(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void init(Context context){
		
	}
	
	
	
}
