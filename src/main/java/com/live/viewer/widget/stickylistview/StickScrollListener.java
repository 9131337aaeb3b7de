/*
 * Callbacks a page receives for pager scroll offsets and for its own list scrolling.
 */
package com.live.viewer.widget.stickylistview;

import android.widget.AbsListView;

public interface StickScrollListener {

    void onPageScrolled(int position, int positionOffsetPixels);

    void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollY);

}
