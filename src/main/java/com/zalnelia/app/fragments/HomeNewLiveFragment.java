/*
 * Shows live-stream channels as up to three header tabs over a ViewPager, with one child fragment
 * per tab. On view creation it builds tabs from the channel list stored per city in preferences,
 * then asks the server for a fresh list. A cached-mode reply rebuilds only when it differs from
 * the stored copy. A fresh-mode reply always rebuilds, and falls back to two built-in channels
 * (ids 17 and 18) when the server sends none. topTabs, fragmentList and the pager adapter share
 * positions, so tab clicks, page selection and onCategoryClick all index them by the same number.
 * onResume reloads after a city change, after a failed or default-only load, or after thirty
 * minutes.
 */
package com.zalnelia.app.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import android.content.Intent;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.activity.LiveSearchActivity;
import com.zalnelia.app.activity.SwitchCityActivity;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.ProgressView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.solvivo.app.live.adapter.HomeNewLiveFragmentAdapter;
import com.solvivo.app.live.fragment.HomeLiveFragment;
import com.solvivo.app.live.fragment.HomeLiveNewListFragment;
import com.solvivo.app.live.fragment.HomeNewLiveAttentionFragment;
import com.solvivo.app.live.view.GenenralRedBagView;

import live.module.core.data.model.HomeCategory;
import live.module.core.data.model.CategoryListResponse;
import live.module.core.data.listener.ListItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passed to the attention and list child fragments through newInstance(this); onCategoryClick is
 * the ListItemListener entry point that switches and refreshes a channel by id.
 */
public class HomeNewLiveFragment extends BaseFragment implements ListItemListener {

    /**
     * Static, so its value is shared by every instance. It is written by onPageSelected and by
     * setupViewPagerWith when a tab is flagged selected, and read by getPageName and
     * onCategoryClick to find the channel on screen.
     */
    public static String currentTabName = "";
    ProgressView progressView;
    LinearLayout tabLayout;
    /**
     * The three header slots show topTabs positions 0, 1 and 2 whatever their channel is. Each tab
     * TextView carries its HomeCategory as a view tag, set in setupViewPagerWith and read back by
     * the click listeners.
     */
    RelativeLayout tabAttentionLayout;
    View attentionDivider;
    TextView attentionTab;
    RelativeLayout tabRecommendLayout;
    View recommendDivider;
    TextView recommendTab;
    RelativeLayout tabVideoLayout;
    View videoDivider;
    TextView videoTab;

    /**
     * Loaded only while this fragment is resumed and not hidden, and released on pause or hide;
     * reset when the city changes.
     */
    GenenralRedBagView redBagView;
    private TextView cityText;
    private View timelineView;
    private View bottomView;
    private ImageView searchIcon;
    private ViewPager viewPager;
    private RelativeLayout adLayout;
    private ImageView floatAdImage;
    private PagerAdapter pagerAdapter;
    /**
     * Passed as the "from" argument to the attention and list child fragments.
     */
    private String sourceFrom = "";//直播页来源
    /**
     * Null until the first setupViewPagerWith; afterwards it holds the pager's fragments in the
     * same order as topTabs.
     */
    private ArrayList<BaseFragment> fragmentList;

    /**
     * Highlights one header slot and moves the pager to that page: 0 marks the first slot, 1 the
     * second, and any other value the third. All three labels stay at 19sp; only the bold flag and
     * the divider visibility differ between slots.
     */
    private void selectTab(int position) {
        if (position == 0) {
            attentionDivider.setVisibility(View.VISIBLE);
            recommendDivider.setVisibility(View.INVISIBLE);
            videoDivider.setVisibility(View.INVISIBLE);

            attentionTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            recommendTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            videoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

            attentionTab.getPaint().setFakeBoldText(true);
            recommendTab.getPaint().setFakeBoldText(false);
            videoTab.getPaint().setFakeBoldText(false);
        } else if (position == 1) {
            attentionDivider.setVisibility(View.INVISIBLE);
            recommendDivider.setVisibility(View.VISIBLE);
            videoDivider.setVisibility(View.INVISIBLE);

            attentionTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            recommendTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            videoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

            attentionTab.getPaint().setFakeBoldText(false);
            recommendTab.getPaint().setFakeBoldText(true);
            videoTab.getPaint().setFakeBoldText(false);
        } else {
            attentionDivider.setVisibility(View.INVISIBLE);
            recommendDivider.setVisibility(View.INVISIBLE);
            videoDivider.setVisibility(View.VISIBLE);

            attentionTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            recommendTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            videoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

            attentionTab.getPaint().setFakeBoldText(false);
            recommendTab.getPaint().setFakeBoldText(false);
            videoTab.getPaint().setFakeBoldText(true);
        }
        // Fake bold is a Paint flag rather than a text change, so each label is asked to redraw to
        // show it.
        attentionTab.invalidate();
        recommendTab.invalidate();
        videoTab.invalidate();
        // When the page actually changes, the pager calls onPageSelected, which calls selectTab
        // again with the same position; that second call targets the page already shown.
        viewPager.setCurrentItem(position);
    }

    /**
     * Channel id to make the sole selected tab at the next tab build. requestCategories clears it
     * after each rebuild and onResume clears it on a city change; loadCachedCategories applies it
     * without clearing it.
     */
    private String pendingCategoryId = ""; // 待选中的频道ID

    /**
     * Public no-argument constructor, which the framework needs to re-create a fragment.
     */
    public HomeNewLiveFragment() {
        new ArrayList<>();
    }


    /**
     * Consumes the static MainActivity.needRefreshCity flag by clearing it, and only refreshes the
     * city label; reloading channels for a new city happens in onResume.
     */
    public void checkCityChanged() {
        if (MainActivity.needRefreshCity) {
            MainActivity.needRefreshCity = false;
            updateCityText();
        }
    }


    public void updateCityText() {
        cityText.setText(AppConfig2.currentCity);
    }


    /**
     * 选中指定的频道
     *
     * @param categoryId 频道ID
     */
    @Override
    public void onCategoryClick(String categoryId) {
        // An empty id selects nothing.
        if (StringUtils2.isEmpty(categoryId)) {
            return;
        }
        // 切换到指定频道
        for (int i = 0; i < topTabs.size(); i++) {
            // The matching index in topTabs is also the pager page and the fragmentList entry.
            if (categoryId.equals(topTabs.get(i).id)) {
                // The page moves only if its name differs from the current tab's, but a list page
                // is refreshed either way. For example, with tabs 17 at 0 and 18 at 1 and the 18
                // page on screen, onCategoryClick("18") leaves the pager still and calls
                // refreshData on fragment 1.
                if (!currentTabName.equals(topTabs.get(i).name)) {
                    viewPager.setCurrentItem(i);
                }
                //调用刷新数据的方法
                if (fragmentList.get(i) instanceof HomeLiveNewListFragment) {
                    ((HomeLiveNewListFragment) fragmentList.get(i)).refreshData();
                }
                // Only the first tab with that id is used.
                break;
            }
        }
    }

    @Override
    public String getPageName() {
        // Reports the attention page name only when the current tab name belongs to the tab with
        // id 17. For example, if currentTabName matches tab 17's name, it returns
        // "live_gz^lb_app"; on any other tab, or before any tab is named, it returns
        // "live_sy_app".
        boolean isAttention = false;
        if (topTabs.size() > 0) {
            for (HomeCategory category : topTabs) {
                if (StringUtils2.isNotEmpty(currentTabName) && currentTabName.equals(category.name) && "17".equals(category.id)) {
                    isAttention = true;
                    break;
                }
            }

        }
        return isAttention ? "live_gz^lb_app" : "live_sy_app";
    }

    // 分类数据
    public List<HomeCategory> preXCategories = new ArrayList<HomeCategory>();
    /**
     * These two lists are replaced from a response only when the response's list is non-empty, so
     * an empty list keeps the previous entries. They are cleared when the city changes, and handed
     * as JSON to the id 18 page in setupViewPager.
     */
    public List<HomeCategory> moreCategories = new ArrayList<HomeCategory>();

    /**
     * Id of the page last reported by onPageSelected.
     */
    private String currentCategoryId;//当前分类ID

    /**
     * The first three entries of tabCategories, minus the nameless ones that setupViewPager drops.
     * Positions here match fragmentList and the adapter's pages.
     */
    private List<HomeCategory> topTabs = new ArrayList<HomeCategory>();//ViewPager真实条目
    private List<HomeCategory> tabCategories = new ArrayList<HomeCategory>();//全部频道

    /**
     * Inflated in onCreateView; initViews looks every view up from it.
     */
    View rootView;

    /**
     * Set whenever the two built-in channels are shown. The next non-first onResume sees it,
     * clears it and reloads.
     */
    private boolean hasDefaultTabs = false;//是否使用默认频道

    /**
     * With isCache true, cached tabs are already on screen: onStart leaves them, and onSuccess
     * rebuilds only for a non-empty response whose JSON differs from the stored copy. With isCache
     * false, onStart puts up the two built-in channels at once, and onSuccess always rebuilds,
     * from the response or from the built-ins again.
     */
    private void requestCategories(final boolean isCache) {


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "live_categoryList");
        params.put("city", AppConfig2.currentCity);
        // The reply is parsed into CategoryListResponse and delivered to the callback below.
        HttpUtils.getInstance().requestObject("sfservice.jsp", params, CategoryListResponse.class, false,
                new ResponseCallback<CategoryListResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Hides the spinner that loadCachedCategories showed. dataLoaded stays
                        // false until a reply with categories arrives, so a failed request leaves
                        // onResume free to retry.
                        progressView.hide();
                        dataLoaded = false;

                        // A fresh request shows channels 17 and 18 as placeholders, with 18 marked
                        // selected, so the pager has pages while the reply is pending.
                        if (!isCache) {
                            tabLayout.setVisibility(View.VISIBLE);

                            tabCategories.clear();
                            // Old page views are dropped before the adapter is replaced in
                            // setupViewPagerWith.
                            viewPager.removeAllViewsInLayout();
                            if (fragmentList != null) {
                                fragmentList.clear();
                            }
                            topTabs.clear();

                            // 显示默认的关注、直播频道
                            hasDefaultTabs = true;
                            HomeCategory category1 = new HomeCategory();
                            category1.id = "17";
                            category1.name = "关注";
                            category1.isSelected = "0";
                            tabCategories.add(category1);

                            HomeCategory category2 = new HomeCategory();
                            category2.id = "18";
                            category2.name = "直播";
                            category2.isSelected = "1";
                            tabCategories.add(category2);

                            topTabs.clear();
                            for (int i = 0; i < tabCategories.size(); i++) {
                                if (i < 3) {
                                    topTabs.add(tabCategories.get(i));
                                }
                            }
                            setupViewPager();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // Nothing is rebuilt on failure: the placeholders from onStart, or the
                        // cached tabs, stay up. Because dataLoaded is still false, and
                        // hasDefaultTabs is true in fresh mode, the next onResume reloads.
                        super.onFailure(errorMsg);
                    }

                    @Override
                    public void onSuccess(CategoryListResponse result) {
                        super.onSuccess(result);
                        progressView.hide();
                        if (!isCache) {
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                        if (result != null) {
                            // The stored copy is read before it is overwritten just below, so the
                            // cached-mode comparison is made against the previous data.
                            String localData = new PreferenceHelper(context).getString(AppConfig2.currentCityPinyin + "_home_live_info", "AllIconResult");
                            if (result.topCategory != null && result.topCategory.size() > 0) {
                                PreferenceHelper helper = new PreferenceHelper(context);
                                // Only a response that has top categories is stored, so an empty
                                // reply never replaces a good cached list.
                                helper.putString(AppConfig2.currentCityPinyin + "_home_live_info", "AllIconResult", new Gson().toJson(result));

                                // Timestamp of this load, used by the thirty-minute check in
                                // onResume.
                                lastLoadTime = System.currentTimeMillis();
                                dataLoaded = true;
                            } else {
                                // A zero time and dataLoaded false make the next onResume reload.
                                lastLoadTime = 0;
                                dataLoaded = false;
                            }
                            // The response is serialized the same way it is stored, so a textual
                            // match means the channels are unchanged.
                            String requestData = new Gson().toJson(result);

                            if (isCache) {
                                if (StringUtils2.isNotEmpty(localData)) {
                                    if (localData.equals(requestData)) {
                                        // Unchanged data keeps the tabs, pages and selection on
                                        // screen; dataLoaded and lastLoadTime were already
                                        // refreshed above.
                                        return;
                                    }
                                }
                                // In cached mode an empty topCategory rebuilds nothing, so the
                                // cached tabs stay.
                                if (result.topCategory != null && result.topCategory.size() > 0) {
                                    //支持后台配置频道
                                    tabCategories.clear();
                                    viewPager.removeAllViewsInLayout();
                                    if (fragmentList != null) {
                                        fragmentList.clear();
                                    }
                                    topTabs.clear();
                                    tabCategories.addAll(result.topCategory);

                                    // The header has three slots, so only the first three channels
                                    // get pages; with five channels, indexes 0 to 2 are kept.
                                    for (int i = 0; i < tabCategories.size(); i++) {
                                        if (i < 3) {
                                            topTabs.add(tabCategories.get(i));
                                        }
                                    }

                                    if (topTabs.size() > 0) {
                                        //找到标记为选中的频道名称
                                        String currentName = "";
                                        // Name of the first tab that the response flags with "1",
                                        // if any.
                                        for (int i = 0; i < topTabs.size(); i++) {
                                            if (topTabs.get(i) != null && "1".equals(topTabs.get(i).isSelected)) {
                                                currentName = topTabs.get(i).name;
                                                break;
                                            }
                                        }
                                        //判断新配置是否有选中的频道，有则不动，没有选择当前上次选中
                                        boolean hasSelected = false;
                                        for (HomeCategory category : topTabs) {
                                            if (StringUtils2.isNotEmpty(category.isSelected) && "1".equals(category.isSelected)) {
                                                hasSelected = true;
                                                break;
                                            }
                                        }
                                        if (!hasSelected) {
                                            for (HomeCategory category : topTabs) {
                                                if (currentName.equals(category.name)) {
                                                    category.isSelected = "1";
                                                    break;
                                                }
                                            }
                                        }

                                        // If the pending id is among the tabs, it becomes the only
                                        // tab flagged "1"; otherwise the flags from the response
                                        // stay. For example, with tabs 17 and 18 and a pending
                                        // "18", the flags end as "0" and "1", so
                                        // setupViewPagerWith opens page 1. Either way the id is
                                        // then cleared.
                                        if (StringUtils2.isNotEmpty(pendingCategoryId)) {
                                            boolean isPendingCategoryExist = false;
                                            for (HomeCategory category : topTabs) {
                                                if (category != null && pendingCategoryId.equals(category.id)) {
                                                    isPendingCategoryExist = true;
                                                    break;
                                                }
                                            }
                                            if (isPendingCategoryExist) {
                                                for (HomeCategory category : topTabs) {
                                                    if (category != null && pendingCategoryId.equals(category.id)) {
                                                        category.isSelected = "1";
                                                    } else if (category != null) {
                                                        category.isSelected = "0";
                                                    }
                                                }
                                            }
                                            pendingCategoryId = "";
                                        }
                                    }

                                    // Each list is replaced only when the response supplies
                                    // entries for it.
                                    if (result.preXCategories != null && result.preXCategories.size() > 0) {
                                        preXCategories.clear();
                                        preXCategories.addAll(result.preXCategories);
                                    }
                                    if (result.moreCategories != null && result.moreCategories.size() > 0) {
                                        moreCategories.clear();
                                        moreCategories.addAll(result.moreCategories);
                                    }
                                    setupViewPager();
                                }
                            } else {
                                // A fresh reply always rebuilds, whether or not it matches the
                                // cache.
                                tabCategories.clear();
                                viewPager.removeAllViewsInLayout();
                                if (fragmentList != null) {
                                    fragmentList.clear();
                                }
                                topTabs.clear();

                                // An empty or missing topCategory falls back to channels 17 and
                                // 18, the same placeholders shown in onStart.
                                if (result.topCategory != null && result.topCategory.size() > 0) {
                                    tabCategories.addAll(result.topCategory);
                                } else {
                                    // 没有频道数据时使用默认的关注、直播频道
                                    hasDefaultTabs = true;
                                    HomeCategory category1 = new HomeCategory();
                                    category1.id = "17";
                                    category1.name = "关注";
                                    category1.isSelected = "0";
                                    tabCategories.add(category1);

                                    HomeCategory category2 = new HomeCategory();
                                    category2.id = "18";
                                    category2.name = "直播";
                                    category2.isSelected = "1";
                                    tabCategories.add(category2);
                                }

                                // This always holds here, because either the response's channels
                                // or the two built-ins were just added.
                                if (tabCategories.size() > 0) {
                                    for (int i = 0; i < tabCategories.size(); i++) {
                                        if (i < 3) {
                                            topTabs.add(tabCategories.get(i));
                                        }
                                    }

                                    if (topTabs.size() > 0) {
                                        //找到标记为选中的频道名称
                                        String currentName = "";
                                        // The same selection and pending-id steps as in the cached
                                        // branch above.
                                        for (int i = 0; i < topTabs.size(); i++) {
                                            if (topTabs.get(i) != null && "1".equals(topTabs.get(i).isSelected)) {
                                                currentName = topTabs.get(i).name;
                                                break;
                                            }
                                        }
                                        //判断新配置是否有选中的频道，有则不动，没有选择当前上次选中
                                        boolean hasSelected = false;
                                        for (HomeCategory category : topTabs) {
                                            if (StringUtils2.isNotEmpty(category.isSelected) && "1".equals(category.isSelected)) {
                                                hasSelected = true;
                                                break;
                                            }
                                        }
                                        if (!hasSelected) {
                                            for (HomeCategory category : topTabs) {
                                                if (currentName.equals(category.name)) {
                                                    category.isSelected = "1";
                                                    break;
                                                }
                                            }
                                        }

                                        if (StringUtils2.isNotEmpty(pendingCategoryId)) {
                                            boolean isPendingCategoryExist = false;
                                            for (HomeCategory category : topTabs) {
                                                if (category != null && pendingCategoryId.equals(category.id)) {
                                                    isPendingCategoryExist = true;
                                                    break;
                                                }
                                            }
                                            if (isPendingCategoryExist) {
                                                for (HomeCategory category : topTabs) {
                                                    if (category != null && pendingCategoryId.equals(category.id)) {
                                                        category.isSelected = "1";
                                                    } else if (category != null) {
                                                        category.isSelected = "0";
                                                    }
                                                }
                                            }
                                            pendingCategoryId = "";
                                        }
                                    }

                                    if (result.preXCategories != null && result.preXCategories.size() > 0) {
                                        preXCategories.clear();
                                        preXCategories.addAll(result.preXCategories);
                                    }
                                    if (result.moreCategories != null && result.moreCategories.size() > 0) {
                                        moreCategories.clear();
                                        moreCategories.addAll(result.moreCategories);
                                    }
                                    setupViewPager();
                                }

                                // This runs even when the built-ins were used, overriding the
                                // false set above; hasDefaultTabs then triggers the reload on the
                                // next onResume instead.
                                lastLoadTime = System.currentTimeMillis();
                                dataLoaded = true;
                            }
                        } else {
                            // A null reply leaves cached tabs in place, while a fresh request puts
                            // the two built-in channels back up.
                            dataLoaded = false;

                            if (!isCache) {
                                tabLayout.setVisibility(View.VISIBLE);

                                tabCategories.clear();
                                viewPager.removeAllViewsInLayout();
                                if (fragmentList != null) {
                                    fragmentList.clear();
                                }
                                topTabs.clear();

                                // 显示默认的关注、直播频道
                                hasDefaultTabs = true;
                                HomeCategory category1 = new HomeCategory();
                                category1.id = "17";
                                category1.name = "关注";
                                category1.isSelected = "0";
                                tabCategories.add(category1);

                                HomeCategory category2 = new HomeCategory();
                                category2.id = "18";
                                category2.name = "直播";
                                category2.isSelected = "1";
                                tabCategories.add(category2);

                                topTabs.clear();
                                for (int i = 0; i < tabCategories.size(); i++) {
                                    if (i < 3) {
                                        topTabs.add(tabCategories.get(i));
                                    }
                                }
                                setupViewPager();
                            }
                        }
                    }
                });
    }

    /**
     * Time of the last successful load in milliseconds, or 0 to force the next resume to reload.
     */
    long lastLoadTime = 0;
    boolean dataLoaded = false;

    /**
     * 为各频道创建对应的Fragment
     * 区分关注页和其他页
     */
    private void setupViewPager() {
        // Builds one fragment per tab in topTabs order. Id 17 gets the attention page, id 19 a
        // HomeLiveFragment with the current city, and any other named tab gets a list page. Each
        // fragment receives its HomeCategory under "serializable".
        ArrayList<BaseFragment> tempFragment = new ArrayList<>();
        List<HomeCategory> delList = new ArrayList<>();
        for (int i = 0; i < topTabs.size(); i++) {
            if (topTabs.get(i) != null) {
                if (!StringUtils2.isEmpty(topTabs.get(i).id) && "17".equals(topTabs.get(i).id)) {
                    //区分关注页和其他页
                    HomeNewLiveAttentionFragment fragment = HomeNewLiveAttentionFragment.newInstance(this);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializable", topTabs.get(i));
                    bundle.putString("from", sourceFrom);
                    fragment.setArguments(bundle);
                    tempFragment.add(fragment);
                } else if (!StringUtils2.isEmpty(topTabs.get(i).id) && "19".equals(topTabs.get(i).id)) {
                    HomeLiveFragment fragment = new HomeLiveFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("currentCity", AppConfig2.currentCity);
                    LogUtils.logDebug("devtester", "currentCity " + AppConfig2.currentCity);
                    bundle.putSerializable("serializable", topTabs.get(i));
                    fragment.setArguments(bundle);
                    tempFragment.add(fragment);
                } else {
                    if (!StringUtils2.isEmpty(topTabs.get(i).name)) {
                        HomeLiveNewListFragment fragment = HomeLiveNewListFragment.newInstance(this);
                        Bundle bundle = new Bundle();
                        // 如果是直播频道，传递分类数据
                        if ("18".equals(topTabs.get(i).id)) {
                            // The keys are added only when there are categories, so the list page
                            // can tell absent data from empty data.
                            if (preXCategories != null && preXCategories.size() > 0) {
                                bundle.putString("preXCategories", new Gson().toJson(preXCategories));
                            }
                            if (moreCategories != null && moreCategories.size() > 0) {
                                bundle.putString("moreCategories", new Gson().toJson(moreCategories));
                            }
                        }

                        bundle.putSerializable("serializable", topTabs.get(i));
                        bundle.putString("from", sourceFrom);
                        fragment.setArguments(bundle);
                        tempFragment.add(fragment);
                    } else {
                        // Nameless tabs are collected and removed after the loop, which keeps the
                        // index-based loop valid.
                        delList.add(topTabs.get(i));
                    }
                }
            }
        }
        // Tabs without a name get no fragment and are dropped here, so the tabs match the
        // fragments created. The adapter, onPageSelected and onCategoryClick all use the same
        // position for both lists.
        if (delList.size() > 0) {
            topTabs.removeAll(delList);
        }
        setupViewPagerWith(tempFragment);
    }

    /**
     * Shows the spinner, then builds tabs from this city's stored response if it has top
     * categories, and follows up with a cached-mode request that rebuilds only on change. Without
     * usable cache, it makes a fresh request that shows the built-in channels meanwhile.
     */
    private void loadCachedCategories() {
        progressView.showLoading();

        // The key is prefixed with the city's pinyin, so each city keeps its own stored channel
        // list.
        String localData = new PreferenceHelper(context).getString(AppConfig2.currentCityPinyin + "_home_live_info", "AllIconResult");
        boolean hasCache = StringUtils2.isNotEmpty(localData);
        if (hasCache) {
            // A parse that yields null, or a result without top categories, falls through to the
            // fresh request below.
            CategoryListResponse result = new Gson().fromJson(localData, CategoryListResponse.class);
            if (result != null) {
                if (result.topCategory != null && result.topCategory.size() > 0) {
                    tabLayout.setVisibility(View.VISIBLE);

                    tabCategories.clear();
                    viewPager.removeAllViewsInLayout();
                    if (fragmentList != null) {
                        fragmentList.clear();
                    }
                    topTabs.clear();
                    tabCategories.addAll(result.topCategory);

                    for (int i = 0; i < tabCategories.size(); i++) {
                        if (i < 3) {
                            topTabs.add(tabCategories.get(i));
                        }
                    }

                    if (topTabs.size() > 0) {
                        //找到标记为选中的频道名称
                        String currentName = "";
                        for (int i = 0; i < topTabs.size(); i++) {
                            if (topTabs.get(i) != null && "1".equals(topTabs.get(i).isSelected)) {
                                currentName = topTabs.get(i).name;
                                break;
                            }
                        }
                        //判断新配置是否有选中的频道，有则不动，没有选择当前上次选中
                        boolean hasSelected = false;
                        for (HomeCategory category : topTabs) {
                            if (StringUtils2.isNotEmpty(category.isSelected) && "1".equals(category.isSelected)) {
                                hasSelected = true;
                                break;
                            }
                        }
                        if (!hasSelected) {
                            for (HomeCategory category : topTabs) {
                                if (currentName.equals(category.name)) {
                                    category.isSelected = "1";
                                    break;
                                }
                            }
                        }

                        // The pending id is applied but left set. The cached request that follows
                        // clears it only if the reply differs and the tabs are rebuilt.
                        if (StringUtils2.isNotEmpty(pendingCategoryId)) {
                            boolean isPendingCategoryExist = false;
                            for (HomeCategory category : topTabs) {
                                if (category != null && pendingCategoryId.equals(category.id)) {
                                    isPendingCategoryExist = true;
                                    break;
                                }
                            }
                            if (isPendingCategoryExist) {
                                for (HomeCategory category : topTabs) {
                                    if (category != null && pendingCategoryId.equals(category.id)) {
                                        category.isSelected = "1";
                                    } else if (category != null) {
                                        category.isSelected = "0";
                                    }
                                }
                            }
                        }
                    }

                    if (result.preXCategories != null && result.preXCategories.size() > 0) {
                        preXCategories.clear();
                        preXCategories.addAll(result.preXCategories);
                    }
                    if (result.moreCategories != null && result.moreCategories.size() > 0) {
                        moreCategories.clear();
                        moreCategories.addAll(result.moreCategories);
                    }

                    setupViewPager();

                    // Returns here so that the fresh request below is not also made.
                    requestCategories(true);
                    return;
                }
            }
            requestCategories(false);
        } else {
            requestCategories(false);
        }
    }

    /**
     * 使用viewpager加载直播列表，并设置viewpager缓存数量
     */
    private void setupViewPagerWith(ArrayList<BaseFragment> fragmentTemp) {
        // Labels the header from topTabs and attaches pages to the pager. With three or more tabs
        // all slots show; with two the third is hidden; with one only the first shows. An empty
        // list leaves the slots as they were.
        tabLayout.setVisibility(View.VISIBLE);

        if (topTabs != null && topTabs.size() > 2) {
            attentionTab.setText(topTabs.get(0).name);
            // The click listeners read this tag back and look it up in topTabs to find the page.
            attentionTab.setTag(topTabs.get(0));

            recommendTab.setText(topTabs.get(1).name);
            recommendTab.setTag(topTabs.get(1));

            videoTab.setText(topTabs.get(2).name);
            videoTab.setTag(topTabs.get(2));

            tabRecommendLayout.setVisibility(View.VISIBLE);
            tabVideoLayout.setVisibility(View.VISIBLE);
            tabAttentionLayout.setVisibility(View.VISIBLE);
        } else if (topTabs != null && topTabs.size() > 1) {
            attentionTab.setText(topTabs.get(0).name);
            attentionTab.setTag(topTabs.get(0));

            recommendTab.setText(topTabs.get(1).name);
            recommendTab.setTag(topTabs.get(1));

            tabRecommendLayout.setVisibility(View.VISIBLE);
            tabVideoLayout.setVisibility(View.GONE);
            tabAttentionLayout.setVisibility(View.VISIBLE);
        } else if (topTabs != null && topTabs.size() > 0) {
            attentionTab.setText(topTabs.get(0).name);
            attentionTab.setTag(topTabs.get(0));

            tabRecommendLayout.setVisibility(View.GONE);
            tabVideoLayout.setVisibility(View.GONE);
            tabAttentionLayout.setVisibility(View.VISIBLE);
        }


        // setOnPageChangeListener holds a single listener, so each rebuild replaces the previous
        // one rather than adding to it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the static currentTabName in step with the page, because getPageName and
                // onCategoryClick compare against it.
                currentCategoryId = topTabs.get(position).id;
                currentTabName = topTabs.get(position).name;
                // Records the tab name and its 1-based slot, for example "固顶-直播-2" for position 1.
                // It then reports the page-name change after currentTabName was updated, so
                // getPageName already sees the new tab.
                FUTAnalytics.trackEvent("固顶-" + currentTabName + "-" + (position + 1), null);
                FUTAnalytics.onPageNameChanged();
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter gets the new fragments and topTabs in matching order, so each page's tab is
        // the entry at the same position.
        pagerAdapter = new HomeNewLiveFragmentAdapter(getChildFragmentManager(), fragmentTemp, topTabs);
        // The limit equals the page count, so every channel page stays alive while neighbouring
        // pages are swiped to; with three tabs the limit is 3.
        viewPager.setOffscreenPageLimit(fragmentTemp.size());
        // Views from the previous adapter are removed before the new one is attached.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        viewPager.setAdapter(pagerAdapter);
        // fragmentList is refilled with the same fragments that the adapter holds, so
        // onCategoryClick and onHiddenChanged can reach a page by its index.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        } else if (fragmentList.size() > 0) {
            fragmentList.clear();
        }
        fragmentList.addAll(fragmentTemp);
        //选中标记为已选的频道，没有则默认第一个
        int selectIndex = 0;
        // Opens the first tab flagged "1", or page 0 if none is flagged. With the built-in
        // channels, 17 is "0" and 18 is "1", so index 1 opens and currentTabName becomes 18's
        // name.
        for (int i = 0; i < topTabs.size(); i++) {
            if ("1".equals(topTabs.get(i).isSelected)) {
                selectIndex = i;
                currentTabName = topTabs.get(selectIndex).name;
                break;
            }
        }
        viewPager.setCurrentItem(selectIndex);
    }

    /**
     * Must run before registerListener and loadCachedCategories, because both use the views looked
     * up here.
     */
    private void initViews() {
        tabAttentionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tab_attention);
        tabRecommendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tab_recommend);
        tabVideoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tab_video);


        attentionDivider = rootView.findViewById(R.id.v_divider_attention);
        recommendDivider = rootView.findViewById(R.id.v_divider_recommend);
        videoDivider = rootView.findViewById(R.id.v_divider_video);


        attentionTab = (TextView) rootView.findViewById(R.id.tv_attention);
        recommendTab = (TextView) rootView.findViewById(R.id.tv_recommend);
        videoTab = (TextView) rootView.findViewById(R.id.tv_video);


        tabLayout = (LinearLayout) rootView.findViewById(R.id.ll_tab);
        redBagView = (GenenralRedBagView) rootView.findViewById(R.id.view_red_bag);
        redBagView.setPageId("live_sy_app");

        timelineView = rootView.findViewById(R.id.view_timeline);
        bottomView = rootView.findViewById(R.id.view_bottom);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search_icon);
        bottomView.setVisibility(View.GONE);
        // On KitKat and later, the timeline view becomes a spacer as tall as the status bar: it
        // takes the resource color on M and later, and black before M. On older versions it is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
            llp.height = StatusBarUtils.getStatusBarHeight(context);
            timelineView.setLayoutParams(llp);
            timelineView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timelineView.setBackgroundColor(getResources().getColor(R.color.live_header_color));
            } else {
                timelineView.setBackgroundColor(Color.parseColor("#FF000000"));
            }
        } else {
            timelineView.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.rl_ad);
        floatAdImage = (ImageView) rootView.findViewById(R.id.iv_xuanfu_ad);
        FangImageView giv = (FangImageView) rootView.findViewById(R.id.gv_float_ad);
        // The floating ad area starts hidden; tapping floatAdImage hides it again.
        adLayout.setVisibility(View.GONE);
        int width = DisplayUtil.getScreenSize(context).width;//屏幕宽度
        int height = DisplayUtil.getScreenSize(context).height;


        progressView = (ProgressView) rootView.findViewById(R.id.progressbg);


        cityText = (TextView) rootView.findViewById(R.id.tv_city);
        cityText.setText(AppConfig2.currentCity);
    }

    private void registerListener() {
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the city picker. onResume notices a new city by comparing
                // AppConfig2.currentCity with the city it remembered.
                startActivityForResult(new Intent(context, SwitchCityActivity.class), 10004);
            }
        });
        tabAttentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // indexOf returns -1 when this tag's channel is no longer in topTabs after a
                // rebuild, for example a hidden slot that still holds an old tag; such clicks are
                // ignored.
                HomeCategory category = (HomeCategory) attentionTab.getTag();
                if (category != null && -1 != topTabs.indexOf(category)) {
                    selectTab(topTabs.indexOf(category));
                }
            }
        });

        tabRecommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeCategory category = (HomeCategory) recommendTab.getTag();
                if (category != null && -1 != topTabs.indexOf(category)) {
                    selectTab(topTabs.indexOf(category));
                }
            }
        });

        tabVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeCategory category = (HomeCategory) videoTab.getTag();
                if (category != null && -1 != topTabs.indexOf(category)) {
                    selectTab(topTabs.indexOf(category));
                }
            }
        });

        floatAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the ad stores today's formatted date and an empty ad id under
                // "live_float_ad", then hides the ad area.
                FUTAnalytics.trackEvent("直播列表-浮窗广告关闭-", null);
                PreferenceHelper floatPrefs = new PreferenceHelper(context);
                floatPrefs.putString("live_float_ad", "LiveFloatTimeLast", StringUtils2.formatDate(new java.util.Date()));
                floatPrefs.putString("live_float_ad", "LiveFloatAdId", "");
                adLayout.clearAnimation();
                adLayout.setVisibility(View.GONE);
            }
        });


        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps are ignored, so only one search screen opens.
                if (AppUtils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(context, LiveSearchActivity.class));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // firstLoad is set so that the onResume following creation does not load a second time,
        // since loadCachedCategories runs here. Views are looked up, listeners attached and the
        // city remembered before that load.
        rootView = inflater.inflate(R.layout.home_new_live_layout, null);
        firstLoad = true;
        initViews();

        dataLoaded = false;

        registerListener();

        // The city the tabs were built for, which onResume compares against.
        currentCity = AppConfig2.currentCity;
        loadCachedCategories();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with load() in onResume.
        redBagView.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The main screen hides this tab without pausing it: the red bag counts down only while shown.
        if (hidden) {
            redBagView.release();
        } else {
            redBagView.load();
            // 关注 shown again reloads as its user now is (logged in or out meanwhile), as a return to its page does.
            if (fragmentList != null && viewPager.getCurrentItem() < fragmentList.size()
                    && fragmentList.get(viewPager.getCurrentItem()) instanceof HomeNewLiveAttentionFragment) {
                fragmentList.get(viewPager.getCurrentItem()).setUserVisibleHint(true);
            }
        }
    }

    /**
     * True from onCreateView until the end of the next onResume.
     */
    private boolean firstLoad = false;
    /**
     * City the current tabs belong to; a different AppConfig2.currentCity on resume triggers a
     * full reload.
     */
    private String currentCity = "";

    @Override
    public void onResume() {
        super.onResume();
        // A changed city clears every channel list, the pending id and the red bag, then reloads
        // from that city's stored data. For example, switching cities in SwitchCityActivity and
        // returning lands here.
        if (!AppConfig2.currentCity.equals(currentCity)) {
            currentCity = AppConfig2.currentCity;
            preXCategories.clear();
            moreCategories.clear();
            viewPager.removeAllViewsInLayout();
            redBagView.reset();
            pendingCategoryId = "";
            if (fragmentList != null) {
                fragmentList.clear();
            }
            topTabs.clear();
            dataLoaded = false;
            loadCachedCategories();
        } else {
            if (!firstLoad) {
                // 恢复页面状态时,进行操作
                if (hasDefaultTabs || !dataLoaded) {
                    hasDefaultTabs = false;
                    loadCachedCategories();
                } else {
                    if (topTabs.isEmpty()) {
                        loadCachedCategories();
                    } else if ((System.currentTimeMillis() - lastLoadTime) > 30 * 60 * 1000) {
                        dataLoaded = false;
                        requestCategories(true);
                    }
                }
            }
        }
        // Cleared here, so later resumes run the checks above.
        firstLoad = false;

        // The red bag is loaded only while this tab is shown, matching onHiddenChanged.
        if (!isHidden()) {
            redBagView.load();
        }
    }
}
