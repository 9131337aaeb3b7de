/*
 * Turns AppBarLayout offset changes into three states, expanded, collapsed and in between. The
 * subclass's onStateChanged is called only when the state changes, not on every scroll step.
 * onOffsetChanged is final so this de-duplication cannot be bypassed.
 */
package com.zalnelia.app.base.view;

import com.google.android.material.appbar.AppBarLayout;

/**
 * CoordinatorLayout里面监听AppBarLayout折叠、展开 状态的方法
 */

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        INTERMEDIATE
    }
    /**
     * Starting as EXPANDED means a first callback at offset 0 reports nothing.
     */
    private State currentState= State.EXPANDED;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState =  State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState =State.COLLAPSED;
        } else {
            if (currentState != State.INTERMEDIATE) {
                onStateChanged(appBarLayout, State.INTERMEDIATE);
            }
            currentState =  State.INTERMEDIATE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
