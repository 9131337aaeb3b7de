/*
 * Pages through a fixed list of ready-made views, one per page. instantiateItem adds the view for
 * a position to the container and returns that same view as the page key. isViewFromObject then
 * matches that key by identity, and destroyItem removes the view again.
 */
package com.im.kernel.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * view pager adapter
 */
public class IMExpressionPagerAdapter extends PagerAdapter {

    private List<View> listViews;

    public IMExpressionPagerAdapter(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(listViews.get(position), 0);
        return listViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(listViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
