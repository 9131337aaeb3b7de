/*
 * Builds the home screen: a header with city, search, live and scan buttons above a tab strip and
 * a ViewPager of channel pages that come from a server response. loadHomeData requests the channel
 * list for AppConfig2.currentCity and caches the response. It then rebuilds the parallel channels,
 * titles and fragments lists, one entry per channel with the page type chosen by its template, and
 * refreshes the navigator, pager adapter and selected tab. ChannelPagerAdapter and
 * TitleNavigatorAdapter both read those shared lists, so the lists must stay the same length and
 * order. initViews must run before any load, because the response callback uses the views it
 * finds, and selectedTabName is static and so shared across instances.
 */
package com.zalnelia.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.LiveSearchActivity;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.activity.SwitchCityActivity;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.MainViewPager;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.model.ChannelGroup;
import com.zalnelia.app.model.ChannelItem;
import com.zalnelia.app.model.ChannelResponse;
import com.pelmetro.livevideo.activity.CaptureActivity;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HomeFragment extends BaseFragment {

    private View rootView;
    private ProgressView progressView;
    private FangImageView liveButton;
    private MainViewPager viewPager;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    private ImageView scanButton;
    private LinearLayout topSearchLayout;

    /**
     * Channel groups from the last non-empty response; the entry at index i matches titles and
     * fragments at i.
     */
    private List<ChannelGroup> channels = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Pages in tab order, filled only by the success callback in loadHomeData, with exactly one
     * page added per channel.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Holds only the most recent template "1" page built; each new one replaces the reference.
     */
    private CategoryFragment categoryFragment;
    private TitleNavigatorAdapter titleAdapter;
    /**
     * identifycode of the tab to open first, read from the "targetTab" argument; reloadHomeData
     * clears it so a new city opens on its first tab.
     */
    private String targetTab;
    /**
     * Updated by swipes and title taps, and read by getPageName to report the visible channel.
     */
    private int currentIndex = 0;
    /**
     * Set only while it is -1, so a retry with the same targetTab keeps the index found on the
     * earlier load.
     */
    private int targetIndex = -1;// 不同入口，选中的tab
    private View headerBar;
    private TextView cityText;
    /**
     * Kept so the next load can remove it before adding a new one, leaving one listener on the
     * pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Static, so every instance and other classes see the same value; title taps compare against
     * it to ignore taps on the tab already shown.
     */
    public static String selectedTabName = "";

    /**
     * Set in onAttach and set again from getActivity() in onCreateView.
     */
    private Context mContext;

    @Override
    public String getPageName() {
        // Returns the pageid of the visible channel, or "" before any data loads or if
        // currentIndex is past the list. Example: with 3 channels and currentIndex 1 it returns
        // channels.get(1).pageid.
        if (titles.size() > 0 && channels.size()>0 && currentIndex < channels.size()) {
            return channels.get(currentIndex).pageid;
        }
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = createHolderView(inflater, R.layout.fragment_home, 0);

        mContext = getActivity();
        // targetTab must be read before any load, and views must be found before listeners are
        // attached to them.
        readArguments();
        initViews();
        onViewReady();
        bindListeners();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled city picker returns here with
        // nothing reloaded.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // 10004 is the code used to open SwitchCityActivity in clickListener, and 10005 is the
        // code passed to PermissionUtils.requestPermissions2 for the camera.
        if (10004 == requestCode) {
            checkCityChanged();
        } else if (10005 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                onScanPermissionGranted();
            }
        }
    }

    @Override
    protected void onRetryClick() {
        loadHomeData();
    }

    private void onScanPermissionGranted() {
    }

    private void readArguments() {
        if (getArguments() != null) {
            targetTab = getArguments().getString("targetTab");
        }
    }

    private void reloadHomeData() {
        // With targetTab empty, the build loop sets targetIndex to 0 on every channel, so the
        // reloaded list opens on its first tab.
        targetTab = "";
        loadHomeData();
    }

    /** Shows and reloads a city picked here or on another tab (MainActivity.publishFlag, cleared here). */
    public void checkCityChanged() {
        if (MainActivity.publishFlag) {
            MainActivity.publishFlag = false;
            // The label is updated before the request, so the header shows the same city that
            // loadHomeData sends as its "city" parameter.
            refreshCityName();
            reloadHomeData();
        }
    }

    public void refreshCityName(){
        cityText.setText(AppConfig2.currentCity);
    }

    private void onViewReady() {
    }

    @Override public void onResume() {
        super.onResume();
        // Loads only while no channels are held, so resuming after a good load does not refetch,
        // while each resume after a failed or empty load tries again.
        if (channels.size() <= 0) {
            loadHomeData();
        }
    }

    public void loadHomeData() {

        // The loading state stays visible until the callback hides it or switches it to the
        // no-data view.
        progressView.setVisibility(View.VISIBLE);
        progressView.showLoadingAgain();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("messagename", "GetShowLevelInfo");
        paramsMap.put("service", "FangAppAndroid");
        // The city is read when the request is built, so a city picked later needs another load.
        paramsMap.put("city", AppConfig2.currentCity);

        HttpUtils.getInstance().requestObject("txycommon.jsp", paramsMap, ChannelResponse.class,
          false,
          new ResponseCallback<ChannelResponse>() {

              @Override public void onSuccess(ChannelResponse result) {
                  super.onSuccess(result);
                  // A null response, null data or an empty list shows the no-data state and keeps
                  // the current tabs, because the lists are cleared only after this check.
                  if (result == null || result.data == null || result.data.size() <= 0) {
                      progressView.setVisibility(View.VISIBLE);
                      progressView.showNoData();
                      return;
                  }
                  // These global URLs are replaced only by non-empty values, so earlier values
                  // stay otherwise; liveListUrl is what the live button opens.
                  if (!StringUtils2.isNullOrEmpty(result.wap_liveUrl)) {
                      // 修改直播列表地址 wap_liveUrl
                      ApiUrls.liveListUrl = result.wap_liveUrl;
                  }
                  if (!StringUtils2.isNullOrEmpty(result.wap_applyhost)) {
                      // wap_applyhost
                      ApiUrls.runtimeExtra = result.wap_applyhost;
                  }

                  progressView.hide();
                  progressView.setVisibility(View.GONE);

                  // 保存至本地
                  PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
                  // Stores the whole response in preferences under the "home_live_tab" and
                  // "livetitle" keys.
                  preferenceHelper.putObject("home_live_tab", "livetitle", result);

                  // The lists are emptied before the adapter is notified, so the pager sees zero
                  // pages while they are rebuilt.
                  channels.clear();
                  channels.addAll(result.data);
                  titles.clear();
                  fragments.clear();
                  if (pagerAdapter != null) {
                      pagerAdapter.notifyDataSetChanged();
                  }

                  for (int i = 0; i < channels.size(); i++) {
                      ChannelGroup channel = channels.get(i);
                      if (i == 0) {
                          // The first channel's name is a placeholder; it is overwritten below
                          // with the title at targetIndex.
                          selectedTabName = channel.name;
                      }

                      // An empty targetTab selects index 0; otherwise the first channel whose
                      // identifycode equals targetTab wins. Example: targetTab "b" with codes a,
                      // b, c gives targetIndex 1.
                      if (StringUtils2.isNullOrEmpty(targetTab)) {
                          targetIndex = 0;
                      } else {
                          if (targetIndex == -1 && targetTab.equals(channel.identifycode)) {
                              targetIndex = i;
                          }
                      }

                      titles.add(channel.name);

                      // Template "1" builds a CategoryFragment, "4" a HomeFocusListFragment and
                      // "3" a HomeTopListFragment. Any other value, including null, builds a
                      // HomeLiveListFragment.
                      if ("1".equals(channel.template)) {
                          // Builds moduleids as "id,videotype,identifycode" entries joined by ";",
                          // dropping the last child when its loading is "1". Example: children
                          // (1,v,x) and (2,w,y) give "1,v,x;2,w,y", or "1,v,x;" if the second has
                          // loading "1".
                          StringBuffer sBuffer = new StringBuffer();
                          if (channel.childList != null && channel.childList.size() > 0) {
                              ArrayList<ChannelItem> list = channel.childList;
                              for (int j = 0; j < list.size(); j++) {
                                  if (j == list.size() - 1) {
                                      if (!"1".equals(list.get(j).loading)) {
                                          sBuffer.append(list.get(j).id);
                                          sBuffer.append(",");
                                          sBuffer.append(list.get(j).videotype);
                                          sBuffer.append(",");
                                          sBuffer.append(list.get(j).identifycode);
                                      }
                                  } else {
                                      sBuffer.append(list.get(j).id);
                                      sBuffer.append(",");
                                      sBuffer.append(list.get(j).videotype);
                                      sBuffer.append(",");
                                      sBuffer.append(list.get(j).identifycode);
                                      sBuffer.append(";");
                                  }
                              }
                          }
                          Bundle mBundle = new Bundle();
                          mBundle.putString("iconName", channel.name);
                          mBundle.putString("moduleids", sBuffer.toString());
                          mBundle.putString("pageid", channel.pageid);
                          mBundle.putString("identifycode", channel.identifycode);
                          // The child list goes in through the constructor, while the names and
                          // the moduleids summary go in through the arguments bundle.
                          categoryFragment = new CategoryFragment(channel.childList);
                          categoryFragment.setArguments(mBundle);
                          fragments.add(categoryFragment);
                      }
                      else if ("4".equals(channel.template)) {
                          Bundle bundle1 = new Bundle();
                          bundle1.putString("iconName", channel.name);
                          bundle1.putString("from", "homefragmenttab");
                          bundle1.putString("pageid", channel.pageid);
                          bundle1.putString("identifycode", channel.identifycode);
                          HomeFocusListFragment fragm = new HomeFocusListFragment();
                          fragm.setArguments(bundle1);
                          fragments.add(fragm);
                      }
                      else if ("3".equals(channel.template)) {
                          HomeTopListFragment fragm = new HomeTopListFragment();
                          // Arguments are attached only when the channel has children, so
                          // otherwise this page gets none.
                          if (channel.childList != null && channel.childList.size() > 0) {
                              Bundle bundle1 = new Bundle();
                              bundle1.putSerializable("iconName", channel.name);
                              bundle1.putSerializable("typelist", channel.childList);
                              bundle1.putString("pageid", channel.pageid);
                              bundle1.putString("identifycode", channel.identifycode);
                              fragm.setArguments(bundle1);
                          }
                          fragments.add(fragm);
                      }
                      else { // 直播列表
                          int type = channel.showTemplate;
                          HomeLiveListFragment fragment = new HomeLiveListFragment();
                          Bundle bundle = new Bundle() ;
                          bundle.putInt("showTemplate", type);
                          bundle.putString("id",channel.categoryids);
                          bundle.putString("iconName",channel.name);
                          bundle.putString("pageid", channel.pageid);
                          bundle.putString("from", "home");
                          bundle.putString("groupids", channel.groupids);
                          bundle.putString("tagids", channel.tagids);
                          bundle.putString("identifycode", channel.identifycode);
                          // "isSelected" is "1" only for the first channel, whatever targetIndex
                          // turns out to be.
                          if(i == 0){
                              bundle.putString("isSelected", "1");
                          }else{
                              bundle.putString("isSelected", "0");
                          }
                          fragment.setArguments(bundle);
                          fragments.add(fragment);
                      }

                  }

                  RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) magicIndicator.getLayoutParams();
                  // Fewer than six titles get margins on both sides and adjust mode, where titles
                  // share the width by getTitleWeight. Six or more drop the right margin and
                  // scroll instead.
                  if(titles.size() < 6){
                      parm.setMargins(StringUtils2.dip2px(mContext,18), 0, StringUtils2.dip2px(mContext,18), 0);
                  }else{
                      parm.setMargins(StringUtils2.dip2px(mContext,18), 0, 0, 0);
                  }
                  magicIndicator.setLayoutParams(parm);
                  if(titles.size() < 6){
                      commonNavigator.setAdjustMode(true);
                  }else{
                      commonNavigator.setAdjustMode(false);
                  }
                  commonNavigator.notifyDataSetChanged();

                  // Removing the old listener keeps repeated loads from stacking listeners that
                  // would each drive the indicator.
                  if (pageChangeListener != null) {
                      viewPager.removeOnPageChangeListener(pageChangeListener);
                  }
                  pageChangeListener = new ViewPager.OnPageChangeListener() {
                      @Override public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                          magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                      }

                      @Override public void onPageSelected(int position) {
                          // Keeps currentIndex and selectedTabName in step with swipes, as well as
                          // with taps.
                          currentIndex = position;
                          selectedTabName = titles.get(position);
                          magicIndicator.onPageSelected(position);
                      }

                      @Override public void onPageScrollStateChanged(int state) {
                          magicIndicator.onPageScrollStateChanged(state);
                      }
                  };
                  viewPager.addOnPageChangeListener(pageChangeListener);

                  // The adapter is created once and reused; later loads only notify it of the
                  // rebuilt lists.
                  if (pagerAdapter == null) {
                      pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
                  } else {
                      pagerAdapter.notifyDataSetChanged();
                  }
                  // The limit equals the page count, so every tab's page stays alive once it has
                  // been created.
                  viewPager.setOffscreenPageLimit(titles.size());

                  viewPager.removeAllViews();
                  viewPager.removeAllViewsInLayout();
                  viewPager.setAdapter(pagerAdapter);
                  // Falls back to the first tab when targetTab matched no channel. Example:
                  // targetTab "z" with codes a, b leaves -1, which becomes 0.
                  if (targetIndex == -1) {
                      targetIndex = 0;
                  }
                  if (titles.size() > 0)
                  {
                  selectedTabName = titles.get(targetIndex);
                  // ViewPager does not report a selection when the item is unchanged, so the
                  // indicator is also told directly.
                  viewPager.setCurrentItem(targetIndex);
                  magicIndicator.onPageSelected(targetIndex);
                  }
              }

              @Override public void onStart() {
                  super.onStart();
                  progressView.setVisibility(View.VISIBLE);
                  progressView.showNetworkError();
              }
          });
    }

    private void initViews() {
        liveButton = rootView.findViewById(R.id.iv_live);
        scanButton = rootView.findViewById(R.id.iv_scan);
        headerBar = rootView.findViewById(R.id.headerbarview);
        viewPager = rootView.findViewById(R.id.vp);
        progressView = rootView.findViewById(R.id.process_layout);
        topSearchLayout = rootView.findViewById(R.id.ll_top_search);
        cityText = rootView.findViewById(R.id.tv_city);

        ImageLoader2.loadLocalResImage(liveButton,R.drawable.img_live);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerBar.getLayoutParams();
        // Header height is the status bar height plus 5dp, so the header content sits below the
        // status bar.
        layoutParams.height = StatusBarUtils.getStatusBarHeight(mContext) + StringUtils2.dpToPx(5f);
        headerBar.setLayoutParams(layoutParams);

        // 导航栏
        magicIndicator = rootView.findViewById(R.id.indicator);
        commonNavigator = new CommonNavigator(mContext);
        // The adapter holds the same titles list object, so refills made in loadHomeData show up
        // once commonNavigator.notifyDataSetChanged runs.
        titleAdapter = new TitleNavigatorAdapter(titles);
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);

        cityText.setText(AppConfig2.currentCity);
    }

    private void bindListeners() {
        // Every button shares one listener, which dispatches on the view id.
        cityText.setOnClickListener(clickListener);
        liveButton.setOnClickListener(clickListener);
        topSearchLayout.setOnClickListener(clickListener);
        progressView.errorLayout.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_city:
                    //选择城市
                    startActivityForResult(new Intent(mContext, SwitchCityActivity.class), 10004);
                    break;
                case R.id.ll_error:
                    onRetryClick();
                    break;
                case R.id.iv_live:
                    // Opens liveListUrl, which the last successful load may have replaced with the
                    // server's wap_liveUrl.
                    PageRouter.openBrowser(mContext,true,false, ApiUrls.liveListUrl);
                    break;
                case R.id.ll_top_search:
                    startActivity(new Intent(mContext, LiveSearchActivity.class));
                    break;
                case R.id.iv_scan:
                    LogUtils.logDebug("homedev", "onClick");
                    // The scanner opens at once only when requestPermissions2 returns true;
                    // otherwise the request is made under code 10005.
                    if (PermissionUtils.requestPermissions2(mContext,
                      new String[] { PermissionUtils.cameraPermission },
                      10005)) {
                        startActivity(new Intent(mContext, CaptureActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Serves the prebuilt pages; the count comes from titles, so titles and fragments must be the
     * same size.
     */
    class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance already built in loadHomeData rather than creating a new one.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Its titles field refers to the fragment's own titles list, so both always show the same
     * entries.
     */
    private class TitleNavigatorAdapter extends CommonNavigatorAdapter{
        List<String> titles;
        public TitleNavigatorAdapter(List<String> titles) {
            super();
            this.titles = titles;
        }

        @Override
        public int getCount() {
            if(titles == null) return  0;
            return titles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int position) {
            // Uses the fragment's mContext rather than the context argument.
            SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(mContext);
            simplePagerTitleView.setText(titles.get(position));
            simplePagerTitleView.setNormalColor( Color.parseColor("#ff0e131a"));
            simplePagerTitleView.setSelectedColor(Color.parseColor("#ff0e131a"));
            simplePagerTitleView.setmSelectedTextSize(19);
            simplePagerTitleView.setmNormalTextSize(17);
            simplePagerTitleView.setmSelectBlodStyle(true);
            simplePagerTitleView.setmNormalBlodStyle(false);
            // Padding is 2dp, or 10dp with more than five titles, which matches the scrolling
            // layout used from six titles on.
            int padding = StringUtils2.dip2px(mContext,2);
            if(titles != null && titles.size()>5){
                padding = StringUtils2.dip2px(mContext,10) ;
            }
            simplePagerTitleView.setPadding(padding,0,padding,0);
            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap on the tab already shown skips paging, but the tracking call below
                    // still runs.
                    if (!selectedTabName.equals(titles.get(position))) {
                        currentIndex = position;
                        selectedTabName = titles.get(position);
                        viewPager.setCurrentItem(position);
                        magicIndicator.onPageSelected(position);
                    }
                    // The event name embeds the tapped title, so each tab is tracked under its own
                    // name.
                    FUTAnalytics.trackEvent("顶部导航-" + titles.get(position) + "-", null);
                }
            });
            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator linePagerIndicator = new LinePagerIndicator(mContext);
            linePagerIndicator.setColors(mContext.getResources().getColor(R.color.color_main));
            linePagerIndicator.setLineWidth(StringUtils2.dip2px(mContext,12));
            linePagerIndicator.setLineHeight(StringUtils2.dip2px(mContext,4));
            linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            linePagerIndicator.setRoundRadius(StringUtils2.dip2px(mContext,2));
            return linePagerIndicator;
        }

        @Override public float getTitleWeight(Context context, int index) {
            // Weights by title length for adjust mode: over 3 characters gives 1.4, exactly 3
            // gives 1.3 and shorter gives 1. Example: a 4-character title gets 1.4.
            if(titles.get(index).length() > 3){
                return 1.4f;
            }else if (titles.get(index).length() > 2){
                return 1.3f;
            }else{
                return 1f;
            }
        }
    }
 
}
