/*
 * Pages through a fixed list of prebuilt views, using each View itself as the page key.
 */
package com.im.kernel.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TypeMoreViewPagerAdapter extends PagerAdapter {

    private List<View> views;


    public TypeMoreViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero pages.
        if (views == null) {
            return 0;
        } else {
            return views.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Adds the page view at index 0 of the container and returns that same view, which
        // isViewFromObject matches by identity. A view can have only one parent, so a page must be
        // destroyed before it is instantiated again.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view found by position in the list, so the list order must stay the same
        // while pages are shown.
        container.removeView(views.get(position));
    }
}
