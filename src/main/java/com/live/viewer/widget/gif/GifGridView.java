/*
 * Turns a list of emoji pages into GridViews, keeps them in a list and serves them through an
 * inline PagerAdapter, so each swipe shows one prebuilt grid. Taps read the listener at click
 * time, but onGifShown reads it only once, at the end of setViewData, so set the listener before
 * loading data to receive that call.
 */
package com.live.viewer.widget.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.live.viewer.model.EmojiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: one swipeable grid page (7 columns) per emoji page; a tap on an emoji is
 * reported to the OnGifShowListener.
 */
public class GifGridView extends ViewPager {

    public interface OnGifShowListener {
        void onGifShown();

        void onGifClick(EmojiInfo emoji);

        void onGifPlaying(EmojiInfo emoji, int first, int last);
    }

    /**
     * Holds the grids built by the last setViewData; the pager adapter reads pages from here by
     * position.
     */
    private final List<GridView> pages = new ArrayList<>();
    private OnGifShowListener listener;

    public GifGridView(Context context) {
        super(context);
    }

    public GifGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGifShowListener(OnGifShowListener listener) {
        this.listener = listener;
    }

    public void setViewData(List<ArrayList<EmojiInfo>> emojiPages) {
        // Old grids are dropped before a new adapter replaces the old one, so each call rebuilds
        // the panel from scratch.
        pages.clear();
        for (int i = 0; i < emojiPages.size(); i++) {
            final ArrayList<EmojiInfo> items = emojiPages.get(i);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(7);
            grid.setAdapter(new EmojiGridAdapter(getContext(), items, i));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // position indexes the page's own list captured in items, so the third
                        // emoji on page two is emojiPages.get(1).get(2).
                        listener.onGifClick(items.get(position));
                    }
                }
            });
            pages.add(grid);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the grid itself, so the page object and its view are the
                // same instance and identity is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (listener != null) {
            listener.onGifShown();
        }
    }
}
