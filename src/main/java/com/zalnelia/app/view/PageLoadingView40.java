/*
 * Spinner icon that starts a new endless rotation each time the view is made VISIBLE; other
 * visibility values leave the current animation as it is.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnelia.app.R;

/**
 * 加载页面的view
 */
public class PageLoadingView40 extends FrameLayout {
    private ImageView spinner;
    private Animation spinAnimation;

    public PageLoadingView40(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PageLoadingView40(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageLoadingView40(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        // Without a gravity, FrameLayout places the icon at its top-start corner.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinner = new ImageView(context);
        spinner.setImageResource(R.drawable.page_loading_more);
        spinner.setLayoutParams(params);
        addView(spinner);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // A fresh animation is built for each call, so showing the view again restarts from 0
            // degrees.
            spinAnimation = createSpinAnimation();
            spinner.startAnimation(spinAnimation);
        }
    }

    private Animation createSpinAnimation() {
        // Turns around the icon's own centre, 360 degrees every 900 ms, at constant speed because
        // of the linear interpolator.
        RotateAnimation spinAnimation = new RotateAnimation(0, 360, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(900);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        return spinAnimation;
    }
}
