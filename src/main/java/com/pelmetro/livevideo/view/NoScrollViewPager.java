/*
 * A ViewPager that, while swipeLocked is true, neither intercepts nor consumes touch events, so
 * the user cannot swipe between pages.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//禁止viewpager左右滑动
public class NoScrollViewPager extends ViewPager {
  /**
   * Starts true; when false, both touch methods fall back to the normal ViewPager handling.
   */
  private boolean swipeLocked = true;

  public NoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeLocked) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeLocked) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

}
