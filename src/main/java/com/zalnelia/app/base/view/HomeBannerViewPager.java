/*
 * Shows a swiping, auto-scrolling ad banner as wide as the screen, with a row of dots under it.
 * The constructor inflates the layout, sizes the pager and wires a page listener to
 * updateIndicator. setAdData copies the ads into the shared ads list, builds one dot per ad and
 * installs a BannerPagerAdapter. With two or more ads that adapter reports an effectively endless
 * page count. Both the adapter and updateIndicator turn a raw pager position into an ad index with
 * position modulo the ad count, so pages and dots stay in step as the pager loops. Tapping a real
 * image passes its AdInfo to PageRouter.openFeedItem.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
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
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动图片控件
 */
public class HomeBannerViewPager extends RelativeLayout {

	private Context context;
	private View rootView;
	private AutoScrollViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView currentIndicator;
	/**
	 * updateIndicator takes its modulus from this list's size, so it must hold the same ads the
	 * adapter shows; setAdData keeps the two in step.
	 */
	private List<AdInfo> ads = new ArrayList<AdInfo>();
	private RelativeLayout changeBgLayout;
	private View defaultView;

	private int screenHeight;
	private int screenWidth;

	/**
	 * In milliseconds; setAdData passes it as both the first delay and the repeating interval of
	 * the auto-scroll.
	 */
	public final int scrollInterval = 3000;

	public HomeBannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		initView();
	}

	private void initView() {
		// Inflated without a parent and attached by addView at the end of initView, after the
		// pager has its size and listener.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.home_top_ad_parent, null, false);
		changeBgLayout = (RelativeLayout) rootView.findViewById(R.id.rl_change_bg);
		defaultView = rootView.findViewById(R.id.view_default);
		viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.view_pager);
		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_imgswitch);

		// viewpager的宽高
		int width = screenWidth;
		// Gives a 2:1 banner from the screen width: a 1080 px wide screen yields 1080 x 540.
		int height = screenWidth / 2;
		ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		viewPager.setLayoutParams(layoutParams);
		AppUtils.setViewRoundCorners(viewPager, StringUtils2.dp2px(context, 4f));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the bright dot on whichever page a swipe or the auto-scroll lands on.
				updateIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		addView(rootView);
	}

	/**
	 * 设置轮播数据
	 * 
	 * @param ad
	 * @throws NumberFormatException
	 */
	private void setAdData(List<AdInfo> ad) throws NumberFormatException {
		// Copies the caller's list, so later changes to it reach neither the indicator modulus nor
		// the adapter, which makes its own copy.
		ads.clear();
		ads.addAll(ad);
		// With no ads, the else branch shows a single placeholder page; with exactly one ad, the
		// dot row is hidden and getCount stops looping.
		if (ad.size() > 0) {
			if (ad.size() > 1) {
				createIndicators(ad.size());
			} else {
				// 只有一个轮播数据，不显示导航点
				indicatorLayout.setVisibility(View.GONE);
			}
			viewPager.setAdapter(new BannerPagerAdapter(ad));
			viewPager.startWithDelay(scrollInterval);
			viewPager.setInterval(scrollInterval);
			viewPager.setScrollDurationFactor(2);
			// Starts far from position 0 in the endless range so the user can also swipe
			// backwards; with 3 ads the pager starts at 150, and 150 % 3 = 0 shows the first ad.
			viewPager.setCurrentItem(ad.size() * 50);
			defaultView.setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			// 没有轮播数据，显示默认背景
			AdInfo emptyInfo = new AdInfo();
			// The placeholder Type makes instantiateItem draw the default background with no click
			// handler, and adtag "0" hides the ad marker.
			emptyInfo.Type = "_empty_";
			emptyInfo.adtag = "0";
			viewPager.setAdapter(new BannerPagerAdapter(emptyInfo));
		}
		invalidate();
	}

	/**
	 * 创建指示器小圆点
	 * 
	 * @param size
	 */
	private void createIndicators(int size) {
		indicatorLayout.setVisibility(View.VISIBLE);
		// Clears dots from an earlier call so there is exactly one dot per ad.
		indicatorLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imgVIndicator = new ImageView(context);
			// Each dot is a 5 dp square with 1 dp side margins, semi-transparent until selected.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(StringUtils2.dp2px(context, 5), StringUtils2.dp2px(
					context, 5));
			params.setMargins(StringUtils2.dp2px(context, 1), 0, StringUtils2.dp2px(context, 1), 0);
			imgVIndicator.setLayoutParams(params);
			imgVIndicator.setBackgroundColor(Color.parseColor("#80FFFFFF"));
			AppUtils.setViewRoundCorners(imgVIndicator, StringUtils2.dp2px(5));
			indicatorLayout.addView(imgVIndicator);
		}
		updateIndicator(0);
	}

	/**
	 * 更新指示器颜色
	 * 
	 * @param position
	 */
	protected void updateIndicator(int position) {
		int selectPos = 0;
		if (position == 0) {
			selectPos = position;
		} else {
			// Wraps the endless position onto a dot index: position 151 with 3 ads selects dot 1.
			selectPos = position % ads.size();
		}

		if (currentIndicator != null) {
			// Dims the dot that was selected before a new one is picked.
			currentIndicator.setBackgroundColor(Color.parseColor("#80FFFFFF"));
		}

		currentIndicator = (ImageView) indicatorLayout.getChildAt(selectPos);

		// No dot exists at that index when the dot row was never built, so there is nothing to
		// highlight.
		if (currentIndicator == null) {
			return;
		}

		currentIndicator.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
	}

	/**
	 * Builds each page from items[position % size]. The page count is endless for two or more
	 * items, so one list serves every wrapped position.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		List<AdInfo> items = new ArrayList<AdInfo>();
		AdClickListener clickListener;

		private class AdClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// Only image views carry an AdInfo tag, and pages without a tag are ignored.
				if (v instanceof ImageView) {
					AdInfo info = (AdInfo) ((ImageView) v).getTag();
					if (info == null) {
						return;
					}
					PageRouter.openFeedItem(context, info);
				}
			}
		}

		public BannerPagerAdapter(List<AdInfo> items) {
			clickListener = new AdClickListener();
			this.items.clear();
			this.items.addAll(items);
		}

		/**
		 * Used only for a single placeholder; clickListener stays null here.
		 */
		public BannerPagerAdapter(AdInfo info) {
			this.items.clear();
			this.items.add(info);
		}

		@Override
		public int getCount() {
			// None or one item gives a fixed count so a lone banner does not loop; two or more
			// give Integer.MAX_VALUE so swiping never reaches an end.
			if (items.size() <= 1) {
				return items.size(); // 只有一个轮播数据，不循环轮播
			} else {
				return Integer.MAX_VALUE;
			}
		}

		/**
		 * Set to the page count on each notify. The next that many getItemPosition calls then
		 * answer POSITION_NONE, which makes ViewPager drop and rebuild the pages it holds instead
		 * of reusing them.
		 */
		private int notifyCount = 0;

		public void notifyDataSetChanged() {
			notifyCount = getCount();
			super.notifyDataSetChanged();
		}

		public int getItemPosition(Object object) {
			if (notifyCount > 0) {
				notifyCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		};

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * PagerAdapter's ViewGroup overload of destroyItem delegates to this older View overload,
		 * which throws in the base class unless it is overridden; the empty body lets the super
		 * call below return.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new page view is inflated for every position; nothing is recycled.
			View layoutView = LayoutInflater.from(context).inflate(R.layout.home_ad_item, null);
			FangImageView imageView = (FangImageView) layoutView.findViewById(R.id.iv_ad);
			ImageView adImage = (ImageView) layoutView.findViewById(R.id.iv_ad_home_default);
			int toSet = 0;
			if (position != 0) {
				toSet = position % items.size();
			}
			// A placeholder or an item with no image source gets the default background. Only real
			// images get the tag and click listener that AdClickListener reads.
			if ("_empty_".equals(items.get(toSet).Type) || StringUtils2.isEmpty(items.get(toSet).Src)) {
				imageView.setBackgroundResource(R.drawable.img_defaultbg);
			} else {
				ImageLoader2.loadImage(imageView, items.get(toSet).Src, R.drawable.img_defaultbg);
				imageView.setTag(items.get(toSet));
				imageView.setOnClickListener(clickListener);
			}
			// Only adtag "0" hides the ad marker; an empty or any other tag shows it.
			if (StringUtils2.isNotEmpty(items.get(toSet).adtag) && "0".equals(items.get(toSet).adtag)) {
				adImage.setVisibility(View.GONE);
			} else {
				adImage.setVisibility(View.VISIBLE);
			}
			container.addView(layoutView);
			return layoutView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Removes the view that instantiateItem added, which is also the page's key object.
			container.removeView((View) object);
		}

	}
}
