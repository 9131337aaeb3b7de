/*
 * A single spinning loading image in a frame; setting the view visible builds and starts a new
 * endless rotation.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnelia.app.R;

public class PageLoadingView40 extends FrameLayout {

    private static final int loadingRes = R.drawable.page_loading_more;
    private static final int loading40Res = R.drawable.page_loading_40x40;

    private ImageView imageView;
    private Animation animation;

    public PageLoadingView40(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PageLoadingView40(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageLoadingView40(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(context);
        imageView.setImageResource(loadingRes);
        imageView.setLayoutParams(param);
        addView(imageView);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call starts a new animation; other values only pass through to the frame.
        if (visibility == VISIBLE) {
            animation = createAnimation();
            imageView.startAnimation(animation);
        }
    }

    private Animation createAnimation() {
        // A full turn around the image's centre every 900 ms, at constant speed, repeating without
        // end.
        RotateAnimation rate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rate.setDuration(900);
        rate.setRepeatCount(Animation.INFINITE);
        rate.setRepeatCount(Animation.INFINITE);
        rate.setInterpolator(new LinearInterpolator());
        return rate;
    }
}
