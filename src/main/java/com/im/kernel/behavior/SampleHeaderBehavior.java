/*
 * Slides a header view up and down through its translationY, in step with the vertical nested
 * scrolls of a RecyclerView. The header hides as the list scrolls up and comes back as it scrolls
 * down. Only vertical nested scrolls are accepted. The header moves in the pre-scroll phase and
 * consumed is never written, so the list still scrolls the full dy.
 */
package com.im.kernel.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SampleHeaderBehavior extends CoordinatorLayout.Behavior<View> {
    public SampleHeaderBehavior() {
    }

    public SampleHeaderBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Other scroll targets are ignored. For a RecyclerView, the code below needs a non-null
        // adapter and a LinearLayoutManager, or the cast and the call fail.
        if (target instanceof RecyclerView) {
            RecyclerView t = (RecyclerView) target;
            if (dy > 0) { //往上滑动
                int sum = t.getAdapter().getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) t.getLayoutManager();
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                // With an empty adapter the position is -1 and sum - 1 is also -1, so the header
                // stays put. Once the last item is fully visible, the header stops hiding.
                if (lastItem < sum - 1) {  //滑动到最后一项无效.
                    float f = child.getTranslationY() - dy;
                    if (f < -child.getHeight()) {
                        // Clamped at minus the header's height. With height 200, translation -180
                        // and dy 40 the result is -220, which is stored as -200.
                        f = -child.getHeight();
                    }
                    child.setTranslationY(f);
                }
            } else if (dy < 0) { //往下滑动,
                if (child.getTranslationY() < 0) { //同时header的偏移量要小于0
                    float f = child.getTranslationY() - dy;
                    if (f > 0) {
                        // Clamped at 0, so the header never passes its rest position. With
                        // translation -30 and dy -50 the result is 20, which is stored as 0.
                        f = 0;
                    }
                    child.setTranslationY(f);
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {

        // Any nested scroll that includes the vertical axis is accepted. Otherwise
        // onNestedPreScroll is never called for that gesture.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
