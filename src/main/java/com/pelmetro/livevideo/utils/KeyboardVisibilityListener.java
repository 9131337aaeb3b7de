/*
 * Detects whether the soft keyboard is shown by watching global layout passes of the given view's
 * tree. On each pass it treats the root view height minus the visible window frame height as the
 * keyboard height. It notifies listeners only when the state flips, tracked in keyboardShown. The
 * constructor registers the instance with the tree observer at once.
 */
package com.pelmetro.livevideo.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Detects the visibility of the Android virtual keyboard.
 *
 * Use addListener(KeyboardListener) to register for visibility change events.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<KeyboardListener> listeners;
    private final View             view;
    private       boolean          keyboardShown;

    private int keyboardHeight;

    public KeyboardVisibilityListener(View view,boolean keyboardShown) {
        this.view = view;
        listeners = new LinkedList<>();
        // Lets the caller state that the keyboard is already up, so the first layout pass does not
        // report it again.
        this.keyboardShown = keyboardShown;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    public KeyboardVisibilityListener(View view) {
        this(view,false);
    }


    /**
     * Callback for keyboard visibility changes.
     */
    public interface KeyboardListener {
        void onShown(int keyboardHeight);
        void onHidden();
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // the part of the root view not covered by the visible frame is taken as the keyboard
        int heightDifference = view.getRootView().getHeight() - (r.bottom - r.top);
        // The threshold is 100 px. For example, a root of 1920 with a frame of 1100 gives 820,
        // which reports shown with 820. A difference of exactly 100 changes nothing either way.
        if (!keyboardShown && heightDifference > 100) {
            keyboardShown = true;
            notifyShown(heightDifference);
        } else if (keyboardShown && heightDifference < 100) {
            keyboardShown = false;
            notifyHidden();
        }
    }

    /**
     * Listeners may be added at any time. Null entries are skipped when notifying, and a listener
     * added twice is called twice.
     */
    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    private void notifyShown(int heightDifference) {
        keyboardHeight = heightDifference;
        for (KeyboardListener l : listeners) {
            if (l != null) {
                l.onShown(heightDifference);
            }
        }
    }

    private void notifyHidden() {
        for (KeyboardListener l : listeners) {
            if (l != null) {
                l.onHidden();
            }
        }
    }

}
