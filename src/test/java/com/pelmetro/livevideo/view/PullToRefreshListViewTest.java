/*
 * Checks that PullToRefreshListView calls its refresh listener again on a second pull once
 * onRefreshComplete has ended the first, by feeding it raw touch events.
 */
package com.pelmetro.livevideo.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live list's pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    @Test
    public void aSecondPullRefreshesAgainOnceTheFirstIsComplete() {
        PullToRefreshListView list = new PullToRefreshListView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        // One-element array so the lambda can change the count; two pulls with a completion
        // between must give 2.
        final int[] refreshes = {0};
        list.setOnRefreshListener(() -> refreshes[0]++);
        pull(list);
        list.onRefreshComplete();
        pull(list);
        assertEquals(2, refreshes[0]);
    }

    private static void pull(PullToRefreshListView list) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A pull from y 0 to 2000 that lifts where it ends; x stays 0 throughout.
        int[] ys = {0, 10, 2000, 2000};
        for (int i = 0; i < actions.length; i++) list.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, ys[i], 0));
    }
}
