/*
 * A loading indicator made of two images in a frame. The bar image spins flat around its centre,
 * and the loading image turns in 3D about a vertical line through the view's middle. Both
 * animations are created and started each time the view is set visible; other visibility values
 * only pass through to the frame.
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

/**
 * 旋转的加载圆环
 */
public class PageLoadingView extends FrameLayout {

    /**
     * Static, so every instance shares these two drawables.
     */
    protected static int loadingBarRes = R.drawable.page_loading_bar;
    protected static int loadingRes = R.drawable.page_loading;

    private ImageView barImage;
    private ImageView loadingImage;
    private Animation currentAnimation;
    private Rotate3dAnimation currentRotation;

    public PageLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public PageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barImage = new ImageView(context);
        barImage.setImageResource(loadingBarRes);
        barImage.setLayoutParams(param);
        loadingImage = new ImageView(context);
        loadingImage.setImageResource(loadingRes);
        loadingImage.setLayoutParams(param);
        addView(barImage);
        addView(loadingImage);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE starts animations, and each such call replaces them with new ones; hiding
        // does not cancel them.
        if (visibility == VISIBLE) {
            currentAnimation = createBarAnimation();
            barImage.startAnimation(currentAnimation);
            // Posted so getWidth returns the laid-out width that createRotation uses as its
            // centre.
            post(new Runnable() {
                @Override
                public void run() {
                    currentRotation = createRotation();
                    loadingImage.startAnimation(currentRotation);
                }
            });
        }
    }

    private Animation createBarAnimation() {
        Animation roundAnimation;
        // A full turn around the image's own centre every 900 ms, at constant speed, repeating
        // without end.
        RotateAnimation rate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rate.setDuration(900);
        rate.setRepeatCount(Animation.INFINITE);
        rate.setRepeatCount(Animation.INFINITE);
        rate.setInterpolator(new LinearInterpolator());
        roundAnimation = rate;
        return roundAnimation;
    }

    private Rotate3dAnimation createRotation() {
        // Half the view width, so the image turns about its vertical middle.
        final float centerX = getWidth() / 2f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 360, centerX, 0, 0, true);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        return rotation;
    }
}
