// Stand-in for the zhpan ViewPagerIndicator library (com.zhpan.indicator.IndicatorView): a row of round dots
// under a ViewPager2, the current page's dot in the checked colour.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFC2C2C2, checkedColor = 0xFFFFFFFF;
    private float sliderWidth = 12, sliderHeight = 12;
    private int slideMode, style;
    private ViewPager2 pager;
    private int current;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setSliderWidth(float width) {
        sliderWidth = width;
        invalidate();
    }

    public void setSliderHeight(float height) {
        sliderHeight = height;
        invalidate();
    }

    /**
     * Stored but never read: the dots jump on selection, while the library's slide modes move the
     * checked slider during scrolling.
     */
    public void setSlideMode(int mode) {
        slideMode = mode;
    }

    /**
     * Also never read, so every style draws circles; the library also draws dash and round-rect
     * styles.
     */
    public void setIndicatorStyle(int style) {
        this.style = style;
    }

    public void setupWithViewPager(ViewPager2 viewPager) {
        pager = viewPager;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
        if (count <= 1) return;
        float gap = sliderWidth, total = count * sliderWidth + (count - 1) * gap;
        float x = (getWidth() - total) / 2 + sliderWidth / 2, y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? checkedColor : normalColor);
            canvas.drawCircle(x + i * (sliderWidth + gap), y, Math.min(sliderWidth, sliderHeight) / 2, paint);
        }
    }
}
