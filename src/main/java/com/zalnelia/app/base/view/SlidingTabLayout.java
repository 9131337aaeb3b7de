/*
 * Keeps a horizontal row of TextView tabs in step with a ViewPager. setViewPager has to come
 * first: it stores the pager, listens for page changes and builds the row, while
 * notifyDataSetChanged and updateTabs return early without a pager adapter. Tab i stands for page
 * i; select(position) recolours the tabs, scrolls the chosen one towards the centre and records it
 * in selected, which onDraw reads to paint the underline. Swipes and taps that change the page
 * both reach select through the pager's page-change callback.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;

/**
 * The tab row over a ViewPager: one tab per page title, the current one in the main colour,
 * bold and underlined. A tap selects its page and is told to the tab click listener.
 * updateTabs() re-reads the titles, notifyDataSetChanged() rebuilds the row for a new page count.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Child i is the tab of page i; select, updateTabs and onDraw all index into it by page
     * position.
     */
    private final LinearLayout tabStrip;
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private OnTabClickListener tabClickListener;
    /**
     * Underline width in px, independent of the tab's own width; 20dp unless setTabUnderlineWidth
     * changes it.
     */
    private int tabUnderlineWidth;
    private final int underlineHeight;
    /**
     * Index of the underlined tab; written by select, read by onDraw.
     */
    private int selected;

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs are narrower, so their weights can
        // share out the spare space.
        setFillViewport(true);
        // A HorizontalScrollView, being a ViewGroup, skips onDraw by default; without this the
        // underline is never painted.
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        underlineHeight = dp(2);
        tabUnderlineWidth = dp(20);
        underlinePaint.setColor(getResources().getColor(R.color.color_main));
    }

    public void setTabUnderlineWidth(int width) {
        tabUnderlineWidth = width;
        invalidate();
    }

    public void setTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step with swipes as well as with tab taps.
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Builds one tab per page of the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first so a rebuild does not append to them; with no pager or
        // adapter the row stays empty.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the loop index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight follows through the pager's onPageSelected callback; the tab
                    // click listener is told afterwards, including when the tapped tab was already
                    // current.
                    viewPager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // Weight 1 with WRAP_CONTENT shares any spare width equally between tabs; when they
            // are wider than the view, the row scrolls instead.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
        select(viewPager.getCurrentItem());
    }

    /** Shows the pager's current page titles on the tabs. */
    public void updateTabs() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Bounded by both counts, so a changed page count without a rebuild leaves extra pages
        // untitled instead of indexing past the tabs.
        for (int i = 0; i < tabStrip.getChildCount() && i < adapter.getCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean on = i == position;
            // Unselected tabs get opaque grey.
            tab.setTextColor(on ? getResources().getColor(R.color.color_main) : 0xFF666666);
            tab.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab where possible: view width 400, tab left 500, tab width 100 gives
            // 500 - 150 = 350; Math.max keeps tabs near the start at scroll 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        // The underline only moves when onDraw runs again.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index outside the children, so with no tabs or a stale
        // selected nothing is drawn.
        View tab = tabStrip.getChildAt(selected);
        if (tab == null) {
            return;
        }
        // Example: tab left 100, width 80, underline 40 px gives a bar from 120 to 160,
        // underlineHeight px tall at the bottom edge.
        float center = tab.getLeft() + tab.getWidth() / 2f;
        canvas.drawRect(center - tabUnderlineWidth / 2f, getHeight() - underlineHeight,
                center + tabUnderlineWidth / 2f, getHeight(), underlinePaint);
    }

    private int dp(float value) {
        // Truncates instead of rounding: 2dp at density 1.5 gives 3, at 1.3 gives 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
