/*
 * Shows a loading spinner: code builds a single wrap-content image from loadingBarId, and making
 * the view visible starts an endless rotation that stopLoading clears. Hiding the view does not
 * stop the animation, so callers stop it explicitly.
 */
package com.live.viewer.widget;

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
 * 页面正在加载图标
 */
public class PageLoadingView extends FrameLayout {
    /**
     * Static and read in initView, so a change only affects views created afterwards.
     */
    protected static int loadingBarId = R.drawable.page_loading_bar;
    private ImageView loadingImage;
    private Animation rotateAnimation;

    public PageLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingImage = new ImageView(context);
        loadingImage.setImageResource(loadingBarId);
        loadingImage.setLayoutParams(params);
        addView(loadingImage);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {        // 显示时旋转图片显示
            // Each VISIBLE call creates a fresh animation, which restarts the spin from 0 degrees
            // even if it is already turning.
            rotateAnimation = createRotateAnimation();
            loadingImage.startAnimation(rotateAnimation);
        }
    }

    private Animation createRotateAnimation() {  // 创建一个围绕中点旋转的动画
        // Pivots at half the image's own width and height and makes one turn every 900 ms at
        // constant speed, repeating until cleared.
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(900);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * 页面加载结束，停止loading动画
     */
    public void stopLoading() {
        // Clearing leaves the image at rest; a later setVisibility(VISIBLE) starts a new
        // animation.
        loadingImage.clearAnimation();
        rotateAnimation = null;
    }
}
