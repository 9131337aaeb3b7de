/*
 * Shows a tabbed screen of live-stream lists: one HomeLiveListFragment per tab in a ViewPager,
 * with a MagicIndicator title strip kept in step with it. onCreate wires the views, then loadTabs
 * reads a cached ChannelResponse from preferences. It picks the channel whose identifycode matches
 * the intent's, turns that channel's child categories into IconInfo tabs and fragments, and passes
 * them to setupViewPager. tabItems is the same list object the title navigator's adapter reads, so
 * it is cleared and refilled in place rather than replaced. onResume rebuilds everything when
 * AppConfig2.currentCity differs from the city recorded at the last build.
 */
package com.zalnelia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.zalnelia.app.adapter.MyFragmentAdapter;
import com.zalnelia.app.model.ChannelItem;
import com.zalnelia.app.model.ChannelResponse;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.fragments.HomeLiveListFragment;
import com.pelmetro.usertrack.FUTAnalytics;
import com.live.viewer.model.IconInfo;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HomeLiveActivity extends BaseFragmentActivity {

    FangImageView liveImage;
    Button backButton;
    LinearLayout searchLayout;
    private ArrayList<BaseFragment> fragments;
    /**
     * City at the time the tabs were last built; onResume compares it with AppConfig2.currentCity
     * to decide whether to rebuild.
     */
    private String cachedCity = "";

    // 当前选中tab的标题
    public static String currentTabTitle = "关注";
    private String defaultTabJson = "{\"id\":16,\"name\":\"直播\",\"icon\":\"\",\"wapUrl\":\"\",\"type\":[{\"name\":\"推荐\"}]}";
    private String tabJson = "";
    MagicIndicator tabIndicator;
    ViewPager viewPager;

    /**
     * Same list instance handed to LiveTabNavigatorAdapter, whose getCount and getTitleView read
     * it directly, so it must only be mutated in place.
     */
    List<IconInfo> tabItems = new ArrayList<IconInfo>();
    CommonNavigator navigator;
    LiveTabNavigatorAdapter navigatorAdapter;
    private PagerAdapter pagerAdapter;
    /**
     * Intent extras: liveId picks the initially selected tab, identifyCode picks the channel, and
     * cityName is forwarded to every tab fragment.
     */
    String liveId = "", identifyCode = "", cityName = "";

    /**
     * Child categories of the matched channel; null until loadTabs finds a match, and not reset at
     * the start of loadTabs, so a rebuild that finds no match keeps the earlier list.
     */
    ArrayList<ChannelItem> categoryList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_live_layout);
        // initViews must run first because loadTabs uses the intent extras, liveImage and the
        // navigator it sets up; if loadTabs calls finish(), onCreate still runs the remaining
        // lines.
        initViews();
        loadTabs();
        bindClickListeners();
        cachedCity = AppConfig2.currentCity;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early when AppUtils.isFastClick reports a rapid repeat tap, so a burst
                // of taps opens one search screen.
                if (AppUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, LiveSearchActivity.class);
                startActivity(intent);
            }
        });

        liveImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Falls back to ApiUrls.liveListUrl unless loadTabs stored the cached wap_liveUrl
                // as the image's tag.
                String url = ApiUrls.liveListUrl;
                if (liveImage.getTag()!=null) {
                    url = (String) liveImage.getTag();
                }
                PageRouter.openBrowser(mContext, true, false, new String[]{url});

            }
        });
    }

    private void initViews() {
        // Any extra may be null; identifyCode and liveId are checked with StringUtils2.isNotEmpty
        // before use, while cityName is passed on to the fragments as is.
        liveId = getIntent().getStringExtra("id");
        cityName = getIntent().getStringExtra("city");
        identifyCode = getIntent().getStringExtra("identifycode");
        liveImage = findViewById(R.id.iv_live);
        backButton = findViewById(R.id.btn_back);
        searchLayout = findViewById(R.id.ll_sousuo);
        backButton.setVisibility(View.VISIBLE);
        tabIndicator = findViewById(R.id.pstt_indicator);
        viewPager = findViewById(R.id.viewpager);

        // Built once with an adapter over the still-empty tabItems; setupViewPager calls
        // notifyDataSetChanged after loadTabs fills the list.
        navigator = new CommonNavigator(mContext);
        navigatorAdapter = new LiveTabNavigatorAdapter(mContext, tabItems);
        navigator.setAdapter(navigatorAdapter);
        tabIndicator.setNavigator(navigator);

        ImageLoader2.loadLocalResImage(liveImage, R.drawable.img_live);
    }

    private void loadTabs() {
        tabJson = defaultTabJson;

        int i = 0;

        ArrayList<BaseFragment> fgmts = new ArrayList<BaseFragment>();
        // Cleared rather than reassigned so the navigator adapter keeps seeing the current tabs on
        // a rebuild.
        if (tabItems.size() > 0) {
            tabItems.clear();
        }

        PreferenceHelper helper = new PreferenceHelper(mContext);
        // Null when nothing has been cached under this key, which leads to the finish() below.
        ChannelResponse tabInfoBean = helper.getObject("home_live_tab", "livetitle", ChannelResponse.class);

        // The tag carries the cached URL to the liveImage click handler.
        if (tabInfoBean!=null&&StringUtils2.isNotEmpty(tabInfoBean.wap_liveUrl)) {
            liveImage.setTag(tabInfoBean.wap_liveUrl);
        }

        if (tabInfoBean != null && tabInfoBean.data != null && tabInfoBean.data.size() > 0)
            for (int j = 0; j < tabInfoBean.data.size(); j++) {
                // The first channel whose identifycode equals the intent's and has a non-empty
                // childList wins; an empty identifyCode matches nothing.
                if (StringUtils2.isNotEmpty(identifyCode) && tabInfoBean.data.get(j) != null && identifyCode.equals(tabInfoBean.data.get(j).identifycode) && tabInfoBean.data.get(j).childList != null && tabInfoBean.data.get(j).childList.size() > 0) {
                    categoryList = tabInfoBean.data.get(j).childList;
                    break;
                }
            }

        // Without usable categories the screen closes and setupViewPager is never reached.
        if (categoryList == null || categoryList.size() < 1) {
            finish();
            return;
        }

        for (int j = 0; j < categoryList.size(); j++) {
            if (categoryList.get(j) != null) {
                // A category becomes a tab only with a non-empty id and a showName that is
                // non-empty and not "0"; the tab title is taken from name, not showName.
                if (StringUtils2.isNotEmpty(categoryList.get(j).id) && StringUtils2.isNotEmpty(categoryList.get(j).showName) && !"0".equals(categoryList.get(j).showName)) {
                    IconInfo info = new IconInfo();
                    info.param = categoryList.get(j).id;
                    info.iconID = categoryList.get(j).categoryids;
                    info.iconName = categoryList.get(j).name;
                    info.groupids = categoryList.get(j).groupids;
                    info.tagids = categoryList.get(j).tagids;
                    info.identifycode = categoryList.get(j).identifycode;
                    info.showTemplate = categoryList.get(j).showTemplate;
                    // Without a liveId only the category at index 0 is selected, and only if it
                    // passed the filter above; with a liveId the category whose id equals it is
                    // selected, e.g. liveId "5" over ids 3, 5, 7 selects the second tab.
                    if (StringUtils2.isEmpty(liveId) && j == 0) {
                        info.isSelected = "1";
                    } else if (StringUtils2.isNotEmpty(liveId) && liveId.equals(categoryList.get(j).id)) {
                        info.isSelected = "1";
                    } else {
                        info.isSelected = "0";
                    }
                    info.pageid = categoryList.get(j).pageid;
                    tabItems.add(info);
                }
            }
        }

        boolean isHas = false;
        for (i = 0; i < tabItems.size(); i++) {
            if (tabItems.get(i) != null && StringUtils2.isNotEmpty(tabItems.get(i).isSelected) && "1".equals(tabItems.get(i).isSelected)) {
                isHas = true;
                break;
            }
        }
        // Falls back to the first tab when no tab was marked, e.g. a liveId that matches no
        // category.
        if (!isHas && tabItems.size() > 0 && tabItems.get(0) != null) {
            tabItems.get(0).isSelected = "1";
        }

        List<IconInfo> removeList = new ArrayList<IconInfo>();
        for (i = 0; i < tabItems.size(); i++) {
            if (tabItems.get(i) != null) {
                // Tabs with an empty name get no fragment and are dropped afterwards, so tabItems
                // and fgmts end up index-aligned for the pager and the indicator.
                if (!StringUtils2.isEmpty(tabItems.get(i).iconName)) {
                    HomeLiveListFragment fgmt = HomeLiveListFragment.newInstance();
                    Bundle liveBundle = new Bundle();
                    liveBundle.putString("id", tabItems.get(i).iconID);
                    liveBundle.putString("iconName", tabItems.get(i).iconName);
                    liveBundle.putString("isSelected", tabItems.get(i).isSelected);
                    liveBundle.putString("pageid", tabItems.get(i).pageid);
                    liveBundle.putString("moreLiveId", tabItems.get(i).param);
                    liveBundle.putString("groupids", tabItems.get(i).groupids);
                    liveBundle.putString("tagids", tabItems.get(i).tagids);
                    liveBundle.putString("identifycode", tabItems.get(i).identifycode);
                    liveBundle.putInt("showTemplate", tabItems.get(i).showTemplate);
                    liveBundle.putString("city", cityName);
                    fgmt.setArguments(liveBundle);
                    fgmts.add(fgmt);
                } else {
                    removeList.add(tabItems.get(i));
                }
            }
        }
        if (removeList.size() > 0) {
            // Removed after the loop so the indices used while building fragments are not shifted.
            tabItems.removeAll(removeList);
        }
        setupViewPager(fgmts);
    }

    private void setupViewPager(ArrayList<BaseFragment> fgmts) {
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
        // The cast requires the indicator's parent to be a LinearLayout; adds a 17dp left margin.
        lps.setMargins(StringUtils2.dip2px(mContext, 17), 0, 0, 0);
        tabIndicator.setLayoutParams(lps);

        tabIndicator.setVisibility(View.VISIBLE);
        // Titles keep their own widths instead of being stretched across the strip.
        navigator.setAdjustMode(false);
        navigatorAdapter.notifyDataSetChanged();
        // fragment改变事件监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int superTop, float positionOffset, int positionOffsetPixels) {
                tabIndicator.onPageScrolled(superTop, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentTabTitle and the indicator in step with swipes; tabs whose iconID
                // is "17" or "18" log fixed event names, others log their 1-based position, e.g.
                // position 2 logs suffix 3.
                currentTabTitle = tabItems.get(position).iconName;
                tabIndicator.onPageSelected(position);
                if (tabItems.get(position).iconID != null && "17".equals(tabItems.get(position).iconID)) {
                    FUTAnalytics.trackEvent("固顶-关注-", null);
                } else if (tabItems.get(position).iconID != null && "18".equals(tabItems.get(position).iconID)) {
                    FUTAnalytics.trackEvent("固顶-推荐-", null);
                } else {
                    FUTAnalytics.trackEvent("固顶-分类-" + (position + 1), null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabIndicator.onPageScrollStateChanged(state);
            }
        });

        pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fgmts, tabItems);
        // A limit equal to the fragment count keeps every tab's fragment alive, e.g. 4 tabs gives
        // a limit of 4.
        viewPager.setOffscreenPageLimit(fgmts.size());
        // Drops the pager's old child views before the new adapter is set on a rebuild.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        viewPager.setAdapter(pagerAdapter);

        // fragments mirrors the list just handed to the pager.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else if (fragments.size() > 0) {
            fragments.clear();
        }
        fragments.addAll(fgmts);

        int currItem = 0;
        // The first selected tab becomes the current page; if none is marked (e.g. the fallback
        // tab was removed for an empty name), currItem stays 0.
        for (int i = 0; i < tabItems.size(); i++) {
            if ("1".equals(tabItems.get(i).isSelected)) {
                currItem = i;
                currentTabTitle = tabItems.get(i).iconName;
                break;
            }
        }

        viewPager.setCurrentItem(currItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A changed city triggers a full rebuild from the cached preferences; otherwise resuming
        // leaves the tabs untouched.
        if (!AppConfig2.currentCity.equals(cachedCity)) {
            cachedCity = AppConfig2.currentCity;
            viewPager.removeAllViewsInLayout();
            if (fragments != null) {
                fragments.clear();
            }
            loadTabs();
        }
    }

    /**
     * Supplies the title views and the underline indicator for the navigator from the shared tab
     * list.
     */
    private class LiveTabNavigatorAdapter extends CommonNavigatorAdapter {

        Context context;
        List<IconInfo> tabItems;

        public LiveTabNavigatorAdapter(Context ctx, List<IconInfo> items) {
            this.context = ctx;
            this.tabItems = items;
        }

        @Override
        public int getCount() {
            // A null list yields an empty strip.
            if (tabItems == null) {
                return 0;
            } else {
                return tabItems.size();
            }
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Uses the activity's mContext, not the context parameter.
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(mContext);
            simplePagerTitleView.setText(tabItems.get(index).iconName);
            // Normal and selected colours are equal, so the selected tab is shown only by the 19
            // vs 17 text size and the bold style.
            simplePagerTitleView.setNormalColor(Color.parseColor("#222222"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#222222"));
            simplePagerTitleView.setmSelectedTextSize(19);
            simplePagerTitleView.setmNormalTextSize(17);
            simplePagerTitleView.setmSelectBlodStyle(true);
            simplePagerTitleView.setmNormalBlodStyle(false);
            simplePagerTitleView.setIncludeFontPadding(false);
            simplePagerTitleView.setPadding(StringUtils2.dip2px(mContext, 7), 0, StringUtils2.dip2px(mContext, 7), 0);
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab that is already shown does nothing; otherwise the title is
                    // recorded and the pager moves, which also fires onPageSelected.
                    if (!currentTabTitle.equals(tabItems.get(index).iconName)) {
                        currentTabTitle = tabItems.get(index).iconName;
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // A fixed 12dp by 4dp rounded line in the main colour; MODE_EXACTLY makes it use that
            // set width.
            LinePagerIndicator indicator = new LinePagerIndicator(mContext);
            indicator.setColors(mContext.getResources().getColor(R.color.color_main));
            indicator.setLineWidth(StringUtils2.dip2px(mContext, 12));
            indicator.setLineHeight(StringUtils2.dip2px(mContext, 4));
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setRoundRadius(StringUtils2.dip2px(mContext, 2));
            return indicator;
        }

        @Override
        public float getTitleWeight(Context context, int index) {
            // Reads the activity's own tabItems; titles longer than two characters get weight 1.3,
            // e.g. a two-character title gets 1.0.
            if (HomeLiveActivity.this.tabItems.get(index).iconName.length() > 2) {
                return 1.3f;
            }
            return 1.0f;
        }

    }
}
