package com.pelmetro.livevideo.view;

/** Fills the swipe menu of each row of a SwipeMenuListView. */
public interface MenuCreator {
    void create(SwipeMenu menu);
}
