package com.zalnelia.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.activity.PublishZalneLiaActivity;
import com.zalnelia.app.activity.my.SettingActivity;
import com.zalnelia.app.base.model.PassportUserResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.view.MainViewPager;
import com.zalnelia.app.base.view.SlidingTabLayout;
import com.zalnelia.app.c.FlagCallback;
import com.zalnelia.app.view.MyHeaderView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.im.api.IM;
import com.im.core.interfaces.IMDatabaseCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Profile screen with a collapsing header over three tabs. Each tab list reports its item count
 * and whether it is empty, and that drives the tab title, the header scroll behaviour and the
 * publish icon.
 */
public class MyInfoNewFragment extends BaseFragment {

    private View rootView;
    private Activity activity;

    private MainViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private ImageView settingIcon, publishIcon;
    private Toolbar toolbar;
    private RelativeLayout headerContainer;
    private View headerTwoView;
    private TextView titleView;
    private View downBgView;
    /**
     * Fixed-size list from Arrays.asList. set() is used to append counts, but add or remove would
     * throw. Index 0, 1 and 2 must match the order of fragments.
     */
    private List<String> tabTitles = Arrays.asList("直播", "短视频", "收藏");
    TabPagerAdapter pagerAdapter;
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    MyHeaderView headerView;
    MyLiveListFragment liveListFragment;
    MyPublishListFragment publishListFragment, collectListFragment;
    private boolean isShortVideoEmpty = false, isCollectEmpty = false, isLiveEmpty = false;
    /**
     * Matched with contains(), so a title such as "短视频 12" still matches its base name.
     */
    private String currentTabTitle = "直播";
    private String iconName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myinfonew, container, false);
        activity = getActivity();
        // Order matters: initData needs the views found here, and setListeners needs the child
        // fragments created in initData.
        findViews();
        initData();
        setListeners();
        return rootView;
    }

    private void initData() {
        if (getArguments() != null)
            iconName = getArguments().getString("iconName");

        if (StringUtils2.isNullOrEmpty(iconName))
            iconName = "default";

        // A new observer is registered with IM on every view creation.
        IM.regitstNewMsgComeObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                refreshUnreadCount();
            }
        });

        liveListFragment = new MyLiveListFragment();
        publishListFragment = new MyPublishListFragment();
        Bundle mbundle = new Bundle();
        mbundle.putString("fromTag", "MyPublish");
        publishListFragment.setArguments(mbundle);

        collectListFragment = new MyPublishListFragment();
        Bundle collectBundle = new Bundle();
        collectBundle.putString("fromTag", "MyCollect");
        collectListFragment.setArguments(collectBundle);

        fragments.add(liveListFragment);
        fragments.add(publishListFragment);
        fragments.add(collectListFragment);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps all three pages alive, so off-screen lists keep reporting counts and empty state.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        tabLayout.setViewPager(viewPager);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (fully expanded) down to -totalScrollRange (fully
                // collapsed). If the range is 0, any non-zero offset takes the second branch, so
                // the division below never divides by zero.
                if (verticalOffset == 0) {
                    showTransparentHeader();
                } else if (Math.abs(verticalOffset) >= MyInfoNewFragment.this.appBarLayout.getTotalScrollRange()) {
                    showSolidHeader();
                } else {
                    // For example, a range of 300 and an offset of -150 give an alpha of 0.5 for
                    // the white header and title. The lower background stays hidden until the
                    // header is fully collapsed.
                    float percent = (float) Math.abs(verticalOffset) / MyInfoNewFragment.this.appBarLayout.getTotalScrollRange();
                    headerTwoView.setAlpha(percent);
                    titleView.setAlpha(percent);
                    downBgView.setAlpha(0);
                }
            }
        });
    }

    public void showTransparentHeader() {
        headerTwoView.setAlpha(0);
        titleView.setAlpha(0);
        downBgView.setAlpha(0);
        settingIcon.setImageResource(R.drawable.icon_setting);
    }

    public void showSolidHeader() {
        headerTwoView.setAlpha(1);
        titleView.setAlpha(1);
        downBgView.setAlpha(1);
        settingIcon.setImageResource(R.drawable.img_mainsetblack);
    }

    /**
     * Shows the nickname, then the username, then an empty string. The method does nothing while
     * logged out or before the views exist.
     */
    private void refreshNickname() {
        UserInfo useInfo = ZalneLiaApp.getInstance().getLoginUser();
        if (useInfo == null || titleView == null)
            return;
        if (StringUtils2.isNotNullOrEmpty(useInfo.nickname))
            titleView.setText(useInfo.nickname);
        else if (StringUtils2.isNotNullOrEmpty(useInfo.username))
            titleView.setText(useInfo.username);
        else
            titleView.setText("");
    }

    private void findViews() {
        headerView = (MyHeaderView) rootView.findViewById(R.id.headerview);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab);
        tabLayout.setTabUnderlineWidth(StringUtils2.dpToPx(20f));
        viewPager = (MainViewPager) rootView.findViewById(R.id.vp);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        settingIcon = (ImageView) rootView.findViewById(R.id.iv_setting);
        toolbar = (Toolbar) rootView.findViewById(R.id.view_toolbar);
        headerContainer = (RelativeLayout) rootView.findViewById(R.id.rl_top_header);
        headerTwoView = rootView.findViewById(R.id.view_header_two);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        publishIcon = (ImageView) rootView.findViewById(R.id.iv_publish_df);
        downBgView = rootView.findViewById(R.id.view_down_bg);

        // Throws ClassCastException unless the header container's parent is a LinearLayout. Its
        // height is set to the status bar height so the content starts below the status bar.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = StatusBarUtils.getStatusBarHeight(activity);
        headerContainer.setLayoutParams(lp);
        CollapsingToolbarLayout.LayoutParams lp1 = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // Toolbar height is 48dp plus the status bar, matching the header container above it.
        lp1.height = StringUtils2.dipToPx(activity, 48) + StatusBarUtils.getStatusBarHeight(activity);
        toolbar.setLayoutParams(lp1);
        titleView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        headerTwoView.setBackgroundColor(activity.getResources().getColor(R.color.white));
    }

    private void setListeners() {
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //setting
                FUTAnalytics.trackEvent("-设置-", null);
                Intent intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
            }
        });
        publishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PublishZalneLiaActivity.class));
            }
        });
        liveListFragment.setCountListener(new FlagCallback() {
            @Override
            public void onInt(int count) {
                // A positive count is appended to the title, e.g. "直播 5". Zero or a negative count
                // restores the plain title.
                if (count > 0)
                    tabTitles.set(0, "直播 " + count);
                else
                    tabTitles.set(0, "直播");
                if (tabLayout != null)
                    tabLayout.updateTabs();
            }

            @Override
            public void onBoolean(boolean flag) {
                isLiveEmpty = flag;
                if (flag) {
                    tabTitles.set(0, "直播");
                    if (tabLayout != null)
                        tabLayout.updateTabs();
                }
                // Scroll flags change only when the reporting list belongs to the tab currently
                // shown.
                if (currentTabTitle.contains("直播")) {
                    setTabScrollFlags(0);
                }
            }
        });
        publishListFragment.setListener(new FlagCallback() {
            @Override
            public void onInt(int count) {
                if (count > 0)
                    tabTitles.set(1, "短视频 " + count);
                else
                    tabTitles.set(1, "短视频");
                if (tabLayout != null)
                    tabLayout.updateTabs();
            }

            @Override
            public void onBoolean(boolean flag) {
                isShortVideoEmpty = flag;
                if (flag) {
                    tabTitles.set(1, "短视频");
                    if (tabLayout != null)
                        tabLayout.updateTabs();
                }
                if (currentTabTitle.contains("短视频")) {
                    // The publish icon is shown only on an empty short video tab, and only when
                    // getNetworkType2 does not return -1. Otherwise its visibility is left
                    // unchanged here.
                    if (AppUtils.getNetworkType2(activity) != -1)
                        publishIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
                    setTabScrollFlags(1);
                }
            }
        });
        collectListFragment.setListener(new FlagCallback() {
            @Override
            public void onInt(int count) {
                if (count > 0)
                    tabTitles.set(2, "收藏 " + count);
                else
                    tabTitles.set(2, "收藏");
                if (tabLayout != null)
                    tabLayout.updateTabs();
            }

            @Override
            public void onBoolean(boolean flag) {
                isCollectEmpty = flag;
                if (flag) {
                    tabTitles.set(2, "收藏");
                    if (tabLayout != null)
                        tabLayout.updateTabs();
                }
                if (currentTabTitle.contains("收藏")) {
                    setTabScrollFlags(2);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stores the title at selection time, which may already include a count.
                currentTabTitle = tabTitles.get(i);

                if (currentTabTitle.contains("短视频") && isShortVideoEmpty && AppUtils.getNetworkType2(activity) != -1)
                    publishIcon.setVisibility(View.VISIBLE);
                else
                    publishIcon.setVisibility(View.GONE);

                setTabScrollFlags(i);

                if (i == 0) {
                    FUTAnalytics.trackEvent("中部导航-直播-", null);
                } else if (1 == i) {
                    FUTAnalytics.trackEvent("中部导航-短视频-", null);
                } else {
                    FUTAnalytics.trackEvent("中部导航-收藏-", null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    // 当前列表为空时头部不随列表滚动
    public void setTabScrollFlags(int index) {
        View appBarLayoutView = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams appBarLayoutViewLp = (AppBarLayout.LayoutParams) appBarLayoutView.getLayoutParams();
        // 0 clears all scroll flags, so the header stays put. 3 is SCROLL_FLAG_SCROLL |
        // SCROLL_FLAG_EXIT_UNTIL_COLLAPSED, so the header scrolls away until collapsed.
        if ((index == 0 && isLiveEmpty) || (index == 1 && isShortVideoEmpty) || (index == 2 && isCollectEmpty))
            appBarLayoutViewLp.setScrollFlags(0);
        else
            appBarLayoutViewLp.setScrollFlags(3);
        // Setting the params again makes the new flags take effect.
        appBarLayoutView.setLayoutParams(appBarLayoutViewLp);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnreadCount();
        refreshUserData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The needsRefresh flag is consumed once: the first visible hint after it is set skips the
        // reload, and later ones reload.
        if (isVisible() && isVisibleToUser) {
            if (MainActivity.needsRefresh) {
                MainActivity.needsRefresh = false;
            } else
                refreshUserData();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshUserData() {
        // Runs only when this fragment's iconName equals the tab selected in MainActivity. Without
        // an argument it compares as "default".
        if (!iconName.equals(MainActivity.currentTabTitle))
            return;

        // The user header and server fetch need a login. The lists refresh regardless, and the
        // live list returns early on its own when there is neither a userId nor a login.
        if (ZalneLiaApp.getInstance().getLoginUser() != null) {
            refreshNickname();
            if (headerView != null)
                headerView.updateUserInfo();
            fetchUserInfo();
        }
        if (publishListFragment != null)
            publishListFragment.refresh();
        if (collectListFragment != null)
            collectListFragment.refresh();
        if (liveListFragment != null)
            liveListFragment.refresh();
    }

    /**
     * Callers must ensure a logged-in user. The userid is read from getLoginUser() without a null
     * check.
     */
    public void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "findUserInfo");
        params.put("service", "doufangapp");
        params.put("userid", ZalneLiaApp.getInstance().getLoginUser().userid);
        params.put("category", "c2c");

        HttpUtils.getInstance().requestObject("sf2014.jsp", params,
                PassportUserResponse.class, false, new ResponseCallback<PassportUserResponse>() {
                    @Override
                    public void onSuccess(PassportUserResponse object) {
                        if (object != null && object.solvivo_passport != null) {
                            if (object.solvivo_passport.common == null || object.solvivo_passport.common.size() == 0)
                                return;
                            UserInfo info = object.solvivo_passport.common.get(0);
                            if (info == null)
                                return;
                            // The login user is read again inside the callback because it can
                            // change while the request is in flight.
                            UserInfo loginUser = ZalneLiaApp.getInstance().getLoginUser();
                            if (loginUser == null)
                                return;
                            // Only the first entry of common is used, and fields are copied only
                            // when return_result equals "100".
                            if ("100".equals(info.return_result)) {
                                loginUser.focusnum = info.focusnum;
                                loginUser.fansnum = info.fansnum;
                                loginUser.userdescription = info.userdescription;
                                loginUser.ishost = info.ishost;
                                loginUser.bid = info.bid;
                                loginUser.idTagsColorV = info.idTagsColorV;
                                if (headerView != null)
                                    headerView.bindUserInfo(info);
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    private void refreshUnreadCount() {
        IM.getUnreadCount(new IMDatabaseCallBack() {
            @Override
            public void onResult(Object resuObject) {
                // Assumes the IM result is a Long. Another type throws ClassCastException, and
                // null throws NullPointerException on unboxing in the comparison.
                updateRedpoint((Long) resuObject);
            }

            public void updateRedpoint(Long resuObject) {
                if (headerView != null)
                    headerView.setRedpointVisible(resuObject > 0);
            }
        });
    }

    /**
     * Page count comes from tabTitles and pages from fragments, so both lists must keep the same
     * length.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

}
