/*
 * Banner carousel for the live room: an auto-scrolling pager of image banners with a row of bar
 * indicators. setAdData hands the list to an adapter that reports an effectively endless page
 * count for two or more items, starts auto-scroll and jumps to a middle page so both directions
 * can be swiped. Each raw page index is folded back into the list with a modulo, both when the
 * adapter builds a page and when the page-change listener lights the matching indicator. Tapping a
 * banner opens the activity named by Constants2.browserActivity with the banner link.
 */
package com.pelmetro.livevideo.view;

import com.pelmetro.livevideo.utils.Constants2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.BannerItem;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.ImageLoader2;
import com.pelmetro.livevideo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间广告控件
 */

public class LiveADViewPager extends RelativeLayout {

    View rootView;
    List<BannerItem> adList = new ArrayList<>();
    /**
     * Holds the raw pager index, not a list index, so it can be far beyond the list size.
     */
    int currentPosition = 0;//记录当前的页码
    LinearLayout indicatorLayout;
    ZBAutoScrollViewPager viewPager;
    Context context;
    /**
     * Auto-scroll period in milliseconds.
     */
    int interval = 3000;
    ImageView currentIndicator;

    public LiveADViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the root element's layout attributes are not applied. It
        // is attached with addView at the end of init.
        rootView = LayoutInflater.from(context).inflate(R.layout.zb_view_ad, null, false);
        viewPager = (ZBAutoScrollViewPager) rootView.findViewById(R.id.view_pager);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_imgswitch);

        MediaHelper.setRoundedOutline(viewPager, CommonUtils.dpToPx(context, 6));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                selectIndicator(arg0);
                currentPosition = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        addView(rootView);
    }

    /**
     * An empty list keeps the old adapter and indicators. One item hides the indicator row, and
     * more items rebuild it with one bar each.
     */
    public void setAdData(List<BannerItem> adList) throws NumberFormatException {
        this.adList = adList;

        if (this.adList.size() > 0) {
            if (this.adList.size() > 1) {
                initIndicators(this.adList.size());
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
            viewPager.setAdapter(new AdPagerAdapter(adList));
            viewPager.startAutoScrollWithInterval(interval);
            viewPager.setInterval(interval);
            viewPager.setScrollDurationFactor(2);
            // Starting at size*50 leaves room to swipe backward. For example, 3 items give page
            // 150, and 150 % 3 = 0 shows the first banner. With one item the count is 1, so
            // ViewPager clamps the index to 0.
            viewPager.setCurrentItem(this.adList.size() * 50);
        }

        invalidate();
    }

    private void initIndicators(int count) {
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorLayout.removeAllViews();

        ImageView view = null;
        LinearLayout.LayoutParams params = null;

        for (int i = 0; i < count; i++) {
            view = new ImageView(context);
            // Each indicator is a 12x2 dp bar with 1 dp of margin on each side.
            params = new LinearLayout.LayoutParams(CommonUtils.dpToPx(context, 12), CommonUtils.dpToPx(context, 2));
            params.setMargins(CommonUtils.dpToPx(context, 1), 0, CommonUtils.dpToPx(context, 1), 0);

            view.setLayoutParams(params);
            view.setBackgroundColor(Color.parseColor("#66FFFFFF"));

            indicatorLayout.addView(view);
        }

        selectIndicator(0);
    }

    /**
     * Maps a raw pager index to an indicator; for example, page 151 with 3 items selects bar 1. It
     * then restores the previous bar to the dim color.
     */
    protected void selectIndicator(int position) {
        if (position != 0) {
            position = position % adList.size();
        } else {
            position = 0;
        }

        if (currentIndicator != null) {
            currentIndicator.setBackgroundColor(Color.parseColor("#66FFFFFF"));
        }

        currentIndicator = (ImageView) indicatorLayout.getChildAt(position);

        // getChildAt returns null when the row has no such child, as when the row was never
        // filled.
        if (currentIndicator == null) {
            return;
        }

        currentIndicator.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
    }

    /**
     * 广告页pager的适配器
     */
    private class AdPagerAdapter extends PagerAdapter {

        /**
         * The adapter keeps its own copy, so later changes to the caller's list do not change its
         * pages.
         */
        List<BannerItem> items = new ArrayList<BannerItem>();
        private int remainingRefresh = 0;

        public AdPagerAdapter(List<BannerItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            // Zero or one item gives the real count, so a single banner cannot be swiped.
            // Otherwise the count is Integer.MAX_VALUE, which makes paging effectively endless.
            if (items.size() <= 1) {
                return items.size();
            }

            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void notifyDataSetChanged() {
            // Makes getItemPosition answer POSITION_NONE for the next getCount() calls, so pages
            // already built are rebuilt with fresh content.
            remainingRefresh = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (remainingRefresh > 0) {
                remainingRefresh--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.zb_view_aditem, null);
            FangImageView image = (FangImageView) view.findViewById(R.id.iv_ad);


            // Uses the same fold as selectIndicator, so page 150 with 3 items loads item 0.
            if (position != 0) {
                position = position % items.size();
            } else {
                position = 0;
            }

            BannerItem banner = items.get(position);
            // A null entry leaves the page with no image request and no click handler.
            if (banner != null) {
                ImageLoader2.setImage(image, banner.imgUrl2, R.drawable.zb_img_defaultlist);

                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent().setClassName(context, Constants2.browserActivity);
                        // The banner link is passed to DFBrowserActivity under the "wapurl" extra.
                        intent.putExtra("wapurl", banner.link);
                        context.startActivity(intent);
                    }
                });
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The page view is removed here because instantiateItem adds it to the container
            // itself.
            container.removeView((View) object);
        }

        /**
         * This older View overload does nothing.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

    }

}
