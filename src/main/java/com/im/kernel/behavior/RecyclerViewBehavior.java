/*
 * Keeps a RecyclerView placed directly below the view with id floattitle inside a
 * CoordinatorLayout, and moves the list whenever that view's height or translation changes.
 */
package com.im.kernel.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;

public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
    public RecyclerViewBehavior() {
    }

    public RecyclerViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        return R.id.floattitle == dependency.getId();  //这里我们只依赖于HeaderView
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {
        //HeaderView和RecyclerView的间距是什么,就是滑动的距离，那么也就知道了RecyclerView移动的距离
        float f = dependency.getHeight() + dependency.getTranslationY();
        //设置该值给RecyclerView的Y方向距离
        if (f < 0) {
            f = 0;
        }
        // The list top sits at the header's visible bottom. A 200 px header translated by -50
        // gives Y 150. At -250 the sum is -50, which is clamped to 0 so the list never rises above
        // the parent's top.
        child.setY(f);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
