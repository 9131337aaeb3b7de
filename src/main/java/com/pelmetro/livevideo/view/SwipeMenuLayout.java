/*
 * Stacks a SwipeMenuHolder, pinned to the right edge, under the content view. It shows the menu by
 * moving the content's translationX between 0 and minus the menu's width. The owner passes touch
 * events to onSwipe, which follows the finger and on release calls openMenu or closeMenu. Those
 * two animate the content and set the flag that isOpen reports. setPosition only passes the row
 * position on to the menu.
 */
package com.pelmetro.livevideo.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** A list row with its swipe menu behind it on the right; swiping left slides the row over the menu. */
public class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private final SwipeMenuHolder menuView;
    private float downX;
    private boolean open;

    public SwipeMenuLayout(View contentView, SwipeMenuHolder menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        // The menu is added first, so the content added after it is drawn on top and hides it
        // until slid aside.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, android.view.Gravity.END));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuHolder getMenuView() {
        return menuView;
    }

    public void setPosition(int position) {
        menuView.setPosition(position);
    }

    /** Follows the finger; on release the row stays open when slid more than half the menu width. */
    public boolean onSwipe(MotionEvent event) {
        int menuWidth = menuView.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the finger position minus the current offset. A drag that starts on an
                // open row then carries on from the open position instead of jumping back.
                downX = event.getX() - contentView.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the offset to the range -menuWidth to 0. With a 200 px menu, a drag to
                // -260 stops at -200, and any drag to the right stops at 0.
                contentView.setTranslationX(Math.max(-menuWidth, Math.min(0, event.getX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 200 px menu, releasing at -120 opens the row (120 > 100), and releasing
                // at -80 closes it.
                if (-contentView.getTranslationX() > menuWidth / 2f) openMenu();
                else closeMenu();
                break;
        }
        return true;
    }

    public boolean isOpen() {
        return open;
    }

    public void openMenu() {
        contentView.animate().translationX(-menuView.getWidth()).setDuration(150).start();
        // The flag is set when the animation starts, not when it ends.
        open = true;
    }

    public void closeMenu() {
        contentView.animate().translationX(0).setDuration(150).start();
        open = false;
    }
}
