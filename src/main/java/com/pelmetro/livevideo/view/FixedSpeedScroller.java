/*
 * Scales every scroll duration by durationFactor, which defaults to 1, before handing it to
 * Scroller.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** ViewPager scroller whose page turns take durationFactor times the usual time. */
public class FixedSpeedScroller extends Scroller {
    private double durationFactor = 1;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationFactor(double factor) {
        durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a 250 ms turn with factor 4 lasts 1000 ms. The product is truncated to an int.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
