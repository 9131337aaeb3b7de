/*
 * A RelativeLayout that, while the soft keyboard covers the window, measures itself with the specs
 * saved when the keyboard was last hidden, so its layout does not shrink. The root size seen on
 * the first measure with a nonzero size is kept to recognise rotation.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * FullScreenView
 * <br/>作用：用来解析输入法弹出和收起的
 */
public class FullScreenView extends RelativeLayout {
	private int savedWidthSpec;//输入法收起时的宽度测量规格
	private int savedHeightSpec;//输入法收起时的高度测量规格
	
	private int initialWidth;//初始化的宽度
	private int initialHeight;//初始化的高度
	
	private Rect visibleFrame = new Rect();
	private int rootWidth;
	private int rootHeight;
	
	private boolean initialSizeNeeded=true;
	
	public FullScreenView(Context context) {
		super(context);
	}

	public FullScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FullScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		getWindowVisibleDisplayFrame(visibleFrame);
		rootWidth = getRootView().getWidth();
		rootHeight = getRootView().getHeight();
		if(rootWidth>0 && rootHeight>0 && initialSizeNeeded){//只执行一次
			initialWidth=rootWidth;
			initialHeight=rootHeight;
			initialSizeNeeded=false;
		}
		// A root width and height swapped against the first size means the device was rotated, so
		// the new specs are used as they are.
		if(initialHeight==rootWidth && initialWidth==rootHeight){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int dh = visibleFrame.bottom - visibleFrame.top;
		// The keyboard counts as shown when it hides over a quarter of the root: a root of 1920
		// with 1100 visible leaves 820, which is above 480.
		if(rootHeight-dh > rootHeight/4){//输入法弹出
			super.onMeasure(savedWidthSpec, savedHeightSpec);
		}else{//输入法收回
			//widthMeasureSpec,heightMeasureSpec是可见状态下的测量
			this.savedWidthSpec=widthMeasureSpec;
			this.savedHeightSpec=heightMeasureSpec;
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		}
	}
}
