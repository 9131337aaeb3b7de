/*
 * Slides a view down into place from above, or back up out of view, with each slide lasting 300
 * ms. The view's visibility is set around the animation. These are view Animations, so only the
 * drawing moves, not the view's layout position.
 */
package com.live.viewer.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations. A view is shown as its slide-in starts and hidden when its slide-out ends.
 */
public class ViewAnimator {
    /**
     * 隐藏、显示动画
     * @param view
     */
    public static void slideInAndShow(final View view){
        //创建从上方滑入的动画

        TranslateAnimation slideIn
                = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_PARENT,
                -100.0f, Animation.RELATIVE_TO_SELF,
                0.0f);

        // With fromY at -100 RELATIVE_TO_PARENT, the view starts a hundred parent heights above
        // its place. A 1000px parent therefore means travelling 100,000px down to 0 within these
        // 300 ms.
        slideIn.setDuration(300);

        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible before starting, because a GONE view is not drawn and the slide would not
        // show. The end listener sets VISIBLE again.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }

    public static void slideOutAndHide(final View view){
        //创建向上滑出的动画
        TranslateAnimation slideOut
                = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_PARENT,
                -100.0f);
        slideOut.setDuration(300);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only once the slide has finished, so it keeps its layout
                // space until then.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Visibility is not changed before starting, so the view stays visible and laid out while
        // it slides.
        view.startAnimation(slideOut);
    }
}
