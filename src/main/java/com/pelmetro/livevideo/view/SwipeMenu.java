/*
 * Holds the context and an ordered list of items for one swipe menu. getMenuItems returns the live
 * list, so changing it changes the menu.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons revealed when a row of a SwipeMenuListView is swiped left. */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }
}
