/*
 * Takes its own size from the measure specs and places every visible child in one shared rectangle
 * whose origin and size are integer percentages of that size, set by setPosition, which requests a
 * new layout. Measure gives each child exactly the rectangle's size and layout places it there, so
 * children stack on top of each other.
 */
package com.pelmetro.im.rtc_lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a rectangle given in percent of its own size (setPosition), e.g. the
 * small video preview at 72,3 sized 25x25 in the corner of a full-screen frame.
 */
public class PercentFrameLayout extends ViewGroup {
    /**
     * The defaults put the rectangle at 0,0 covering 100 percent, so children fill the whole
     * layout until setPosition is called.
     */
    private int xPercent = 0;
    private int yPercent = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPosition(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        this.xPercent = xPercent;
        this.yPercent = yPercent;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        requestLayout();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED spec getDefaultSize yields Integer.MAX_VALUE; otherwise it returns
        // the spec's size.
        final int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        final int height = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        // Integer division truncates: on 1080x1920, setPosition(72,3,25,25) gives x 777, y 57,
        // width 270 and height 480, so the child spans 777,57 to 1047,537.
        final int subFrameX = width * xPercent / 100;
        final int subFrameY = height * yPercent / 100;
        final int subFrameWidth = width * widthPercent / 100;
        final int subFrameHeight = height * heightPercent / 100;
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(subFrameX, subFrameY, subFrameX + subFrameWidth, subFrameY + subFrameHeight);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params get MATCH_PARENT, though measure and layout here
        // ignore their params.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
