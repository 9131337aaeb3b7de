/*
 * Loading spinner built from an ImageView: init creates a linear rotation about the image centre,
 * 1200 ms per turn, repeating forever, and starts it at once. setVisibility ties the animation to
 * visibility, starting it when shown and clearing it when hidden or gone.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class IMProgressBar extends ImageView {
    private Animation animation;

    public IMProgressBar(Context context) {
        super(context);
        init(context);
    }

    public IMProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IMProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // 设置旋转动画
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);//设置动画重复执行次数
        animation.setInterpolator(new LinearInterpolator());//设置动画线性效果:速度基本不变
        startAnimation(animation); //开始动画
    }

    @Override
    public void setVisibility(int visibility) {
        // Until init has assigned the animation, visibility changes are dropped entirely, not just
        // the animation part.
        if (animation == null) {
            return;
        }
        if (visibility == VISIBLE) {
            super.setVisibility(visibility);
            startAnimation();
        } else {
            stopAnimation();
            super.setVisibility(visibility);
        }
    }

    public void startAnimation() {
        if (animation != null) {
            startAnimation(animation); //开始动画
        }
    }

    public void stopAnimation() {
        if (animation != null) {
            // clearAnimation detaches the rotation; because the object is kept, startAnimation can
            // reattach the same one later.
            clearAnimation();
        }
    }
}
