/*
 * Builds a paged grid of command items. The total count from CommandControl is split into pages of
 * PAGE_SIZE, and each page is a four-column GridView whose MessageTypeMoreAdapter gets its page
 * index and item count. All grids are created up front and held in a list that the pager adapter
 * adds to and removes from its container. When a dots row is given, it gets one indicator per
 * page, and a page-change listener keeps the indicator for the selected page lit.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.im.chatz.command.CommandControl;
import com.im.core.entity.IMChat;
import com.im.kernel.adapter.MessageTypeMoreAdapter;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's "+" panel: the grid items of all commands, 8 a page (4 columns), with page dots.
 */
public class IMMoreTypeViewPager extends ViewPager {
    private static final int PAGE_SIZE = 8;

    public IMMoreTypeViewPager(Context context) {
        super(context);
    }

    public IMMoreTypeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initMoreType(IMChat chat, final LinearLayout dots, ChatMoreTypeViewInterface moreTypeViewInterface) {
        int total = CommandControl.getChatActivityGridViewCount(chat);
        // Ceiling division: 17 items give (17 + 7) / 8 = 3 pages, and 0 items give 0 pages and an
        // empty pager.
        int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
        final List<View> views = new ArrayList<>();
        for (int page = 0; page < pages; page++) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(4);
            // The last page holds only the remainder: with 17 items, page 2 gets min(8, 17 - 16) =
            // 1 item, while pages 0 and 1 get 8.
            grid.setAdapter(new MessageTypeMoreAdapter(getContext(), page, Math.min(PAGE_SIZE, total - page * PAGE_SIZE), chat, moreTypeViewInterface));
            views.add(grid);
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the view itself, so identity comparison links a page object
                // to its view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Returns the same prebuilt view that it adds, which destroyItem later removes, so
                // views are reused rather than recreated on each visit.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Without a dots row the pager still works, but no indicators or page listener are set up.
        if (dots == null) {
            return;
        }
        dots.removeAllViews();
        // A single page shows no dots, and the listener below then loops over zero children.
        if (pages > 1) {
            for (int i = 0; i < pages; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(i == 0 ? R.drawable.zxchat_emoji_pointer_on : R.drawable.zxchat_emoji_pointer_off);
                dot.setPadding(6, 0, 6, 0);
                dots.addView(dot);
            }
        }
        // Clearing first keeps repeated calls to initMoreType from stacking listeners that each
        // repaint the dots.
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.getChildCount(); i++) {
                    ((ImageView) dots.getChildAt(i)).setImageResource(i == position
                            ? R.drawable.zxchat_emoji_pointer_on : R.drawable.zxchat_emoji_pointer_off);
                }
            }
        });
    }
}
