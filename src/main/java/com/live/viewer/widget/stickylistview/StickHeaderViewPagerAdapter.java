/*
 * Registers each page fragment by position as a StickScrollListener when the pager instantiates
 * it, and passes the sticky-header pager to it as its callback. The position-keyed map is handed
 * to callers, which use it to dispatch scroll events to pages.
 */
package com.live.viewer.widget.stickylistview;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.live.viewer.widget.ProgramBaseFragment;

public abstract class StickHeaderViewPagerAdapter extends FragmentPagerAdapter {

    private StickHeaderViewPager viewPager;

    private SparseArrayCompat<StickScrollListener> scrollListeners = new SparseArrayCompat<>();

    protected StickHeaderViewPagerAdapter(FragmentManager fm, StickHeaderViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page fragment must implement StickScrollListener and extend ProgramBaseFragment, or
        // a cast below throws ClassCastException. A fragment re-instantiated at the same position
        // replaces its map entry.
        Object fragment = super.instantiateItem(container, position);
        scrollListeners.put(position, (StickScrollListener)fragment);
        ((ProgramBaseFragment)fragment).setCallback(viewPager);
        return fragment;
    }

    /**
     * Returns the map itself, so callers see later puts; nothing here ever removes an entry.
     */
    public SparseArrayCompat<StickScrollListener> getScrollListeners() {
        return scrollListeners;
    }

}
