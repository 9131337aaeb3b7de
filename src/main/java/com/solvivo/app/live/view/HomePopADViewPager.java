/*
 * Shows a pop-up ad carousel that scrolls by itself, with a row of dots along its bottom edge, and
 * reports taps to a listener supplied by the caller. The constructor builds the pager and dot row
 * in code. setAds stores the ads, start page and listener, then setAdData installs a fresh
 * AdPagerAdapter and jumps to the start page. The adapter offers a near-endless page count folded
 * back onto the ad list by modulo, and updateIndicator uses the same folding, so the lit dot
 * matches the ad shown.
 */
package com.solvivo.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.AutoScrollViewPager;
import com.zalnelia.app.base.view.FangImageView;

import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class HomePopADViewPager extends RelativeLayout {
    /**
     * Zero-based index of the ad to show first; 0 or an index outside the list starts on the first
     * ad.
     */
    int startPosition;
    AutoScrollViewPager adPager;
    LinearLayout indicatorLayout;
    int autoScrollInterval = 3000;
    AdClickListener clickListener;
    List<AdInfo> adList = new ArrayList<>();
    ImageView currentIndicator;
    Context context;

    public HomePopADViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        initViews();
    }
    private void initViews() {
        adPager = new AutoScrollViewPager(context);
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        ViewGroup.LayoutParams adContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // The pager fills the view; the dot row is added after it, so it is drawn on top, pinned
        // to the bottom with a 3dp margin.
        addView(adPager, adContainer);

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams indicatorLayoutLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutLP.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLayoutLP.bottomMargin = StringUtils2.dip2px(context,3);
        addView(indicatorLayout, indicatorLayoutLP);
    }
    /**
     * Null or empty input is ignored and the ads already shown stay in place, but the start
     * position and listener are still replaced.
     */
    public void setAds(List<AdInfo> ads, AdClickListener listener,int position) {
        this.startPosition = position;
        this.clickListener = listener;
        if (ads != null) {

            if (ads.size() > 0) {
                if(adList.size() > 0) {
                    adList.clear();
                }
                adList.addAll(ads);
                // The field itself is passed on; the adapter copies it into its own list.
                setAdData(adList);
            }
        }
    }
    private void setAdData(List<AdInfo> adList) throws NumberFormatException {
        if(adList.size() > 1) {
            buildIndicators(adList.size());
        } else {
            indicatorLayout.setVisibility(GONE);
        }
        AdPagerAdapter pagerAdapter = new AdPagerAdapter(adList);
        adPager.setAdapter(pagerAdapter);
        adPager.startWithDelay(autoScrollInterval);
        adPager.setInterval(autoScrollInterval);
        //设置滑动过渡时间
        adPager.setScrollDurationFactor(2);
        // Example: 4 ads and startPosition 2 give item 202, and 202 % 4 = 2; startPosition 0 or 4
        // falls back to item 200, the first ad.
        if(startPosition != 0 && adList.size() > 0 && startPosition < adList.size()){
            adPager.setCurrentItem(adList.size() * 50 + startPosition);
        }else {
            adPager.setCurrentItem(adList.size() * 50);
        }
    }
    /**
     * 构建广告页面导航点
     * @param size
     */
    private void buildIndicators(int size) {
        indicatorLayout.setVisibility(VISIBLE);
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    StringUtils2.dip2px(context, 5),
                    StringUtils2.dip2px(context, 5));
            layoutParams.setMargins(
                    StringUtils2.dip2px(context, 3),
                    0,
                    StringUtils2.dip2px(context, 3), 0);
            indicator.setLayoutParams(layoutParams);
            indicator.setImageResource(R.drawable.normalIndicator);
            indicatorLayout.addView(indicator);
        }
        updateIndicator(0);
    }
    /**
     * 更新广告页面导航点
     * @param position
     */
    protected void updateIndicator(int position) {
        int p = 0;
        // Position 0 skips the modulo, so the call from buildIndicators never divides.
        if(position != 0){
            p = position % adList.size();
        }
        if (currentIndicator != null) {
            currentIndicator.setImageResource(R.drawable.normalIndicator);
        }
        // Relies on a dot existing at p, which buildIndicators provides when there are two or more
        // ads.
        currentIndicator = (ImageView) indicatorLayout.getChildAt(p);
        currentIndicator.setImageResource(R.drawable.selectedIndicator);
    }
    /**
     * ViewPager滑动的自定义adapter
     *
     */
    private class AdPagerAdapter extends PagerAdapter {
        List<AdInfo> items = new ArrayList<>();
        AdItemClickListener clickListener = new AdItemClickListener();

        public AdPagerAdapter(List<AdInfo> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if(items.size() <= 1)
                return items.size();
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.popAdItemLayout, null);
            int p = 0;
            if(position != 0){
                p = position % items.size();
            }
            FangImageView adImage = convertView.findViewById(R.id.adImage);
            // Prefers the large picture and falls back to Src when picbig is null or empty.
            ImageLoader3.loadImage(StringUtils2.isNotEmpty(items.get(p).picbig) ? items.get(p).picbig : items.get(p).Src, adImage, R.drawable.adPlaceholder);
            adImage.setTag(items.get(p));
            adImage.setOnClickListener(clickListener);
            // AdID, when present, becomes the image's content description.
            if(StringUtils2.isNotEmpty(items.get(p).AdID)) {
                adImage.setContentDescription(items.get(p).AdID);
            }

            TextView adTag = convertView.findViewById(R.id.adTagText);
            // The ad tag is hidden only when adtag is exactly "0"; any other value, null or empty,
            // shows it.
            if(StringUtils2.isNotEmpty(items.get(p).adtag) && "0".equals(items.get(p).adtag)){
                adTag.setVisibility(GONE);
            }else{
                adTag.setVisibility(VISIBLE);
            }
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {

        }

        private class AdItemClickListener implements OnClickListener {
            @Override
            public void onClick(View view) {
                if(view instanceof ImageView){
                    AdInfo adImage = (AdInfo) ((ImageView)view).getTag();
                    if(adImage == null)
                        return;

                    // The index comes from items.indexOf, so the listener gets a 1-based position:
                    // the third ad reports 3. Among entries that compare equal, the first match
                    // wins.
                    int index = items.indexOf(adImage);
                    int position = index+1;

                    HomePopADViewPager.this.clickListener.onAdItemClick(adImage,position);
                }
            }
        }
    }

    /**
     * Callers subclass this to receive ad taps; being abstract, it leaves OnClickListener.onClick
     * for the subclass to implement as well.
     */
    public abstract static class AdClickListener implements OnClickListener {
        public abstract void onAdItemClick(AdInfo ad,int position);
    }
}
