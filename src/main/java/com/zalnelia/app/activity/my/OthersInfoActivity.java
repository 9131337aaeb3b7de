/*
 * Shows another user's profile page: a collapsing header with that user's details above a tab
 * strip and pager of list fragments. onCreate builds the views, reads the userId, from and bid
 * extras, wires clicks and a broadcast receiver, then loadUserInfo requests the user record. Only
 * a reply with return_result "100" binds the header and calls setupTabs, so userInfo is set before
 * any tab code runs. The tabs depend on userInfo.ishost: hosts get live and short-video tabs,
 * others get short-video and favourites tabs. tabTitles, fragments and the per-tab loaded flags
 * are shared by the fragment callbacks, the pager listener and setAppBarScrollFlags, which pins or
 * frees header scrolling per page.
 */
package com.zalnelia.app.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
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

import com.chenenyu.router.annotation.Route;
import com.zalnelia.app.R;
import com.zalnelia.app.base.model.PassportUserResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.view.MainViewPager;
import com.zalnelia.app.base.view.SlidingTabLayout;
import com.zalnelia.app.c.FlagCallback;
import com.zalnelia.app.fragments.MyLiveListFragment;
import com.zalnelia.app.fragments.MyPublishListFragment;
import com.zalnelia.app.view.OthersHeaderView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Route("/app/OthersInfoActivity")
public class OthersInfoActivity extends BaseFragmentActivity {
    private SlidingTabLayout tabLayout;
    private MainViewPager viewPager;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private RelativeLayout headerLayout;
    private View headerTwoView;
    private TextView titleView;
    private ImageView backButton, settingButton;
    private View downBgView;
    OthersHeaderView headerView;


    /**
     * Default titles for a non-host; setupTabs swaps in another list for a host. Arrays.asList
     * gives a fixed-size list that still allows set, which the count callbacks rely on to put
     * counts into titles.
     */
    private List<String> tabTitles = Arrays.asList("短视频", "收藏");//tab标签
    /**
     * Must line up index-for-index with tabTitles, because the adapter takes pages from this list
     * but its page count and titles from tabTitles.
     */
    List<BaseFragment> fragments =new ArrayList<>();
    MyPublishListFragment publishFragment, collectFragment;
    MyLiveListFragment liveFragment;
    TabPagerAdapter pagerAdapter;
    private UserAttentionReceiver attentionReceiver;
    private String userId; //用户ID
    private String fromSource; //跳转来源
    private UserInfo userInfo; //用户信息
    /**
     * Passed both in the user request and to headerView.bindUserInfo.
     */
    private String bid;

    // 各tab回调的标识，决定AppBarLayout能否滚动
    private boolean shortVideoTabLoaded = false;
    private boolean collectTabLoaded = false;
    private boolean liveTabLoaded = false;
    /**
     * Set in setupTabs from the first page shown, then by onPageSelected. The load callbacks match it with contains,
     * so titles that carry a count suffix still match.
     */
    private String currentTabTitle = "直播";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        // Uses the progress layout type because loadUserInfo shows and hides progress through
        // onPreExecuteProgress and onPostExecuteProgress.
        setView(R.layout.activity_others_info, LAYOUT_TYPE_PROGRESS);
        initViews();
        // Has to run after initViews, since it attaches a listener to appBarLayout, and before
        // loadUserInfo, which sends userId and bid.
        initIntentData();
        initClickListeners();
        loadUserInfo();

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        headerView = findViewById(R.id.headerview);
        tabLayout = findViewById(R.id.tab);
        tabLayout.setTabUnderlineWidth(StringUtils2.dpToPx(20.0F));
        viewPager = findViewById(R.id.vp);
        appBarLayout = findViewById(R.id.appbar);
        settingButton = findViewById(R.id.iv_setting);
        toolbar = findViewById(R.id.view_toolbar);
        headerLayout = findViewById(R.id.rl_top_header);
        headerTwoView = findViewById(R.id.view_header_two);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        downBgView = findViewById(R.id.view_down_bg);

        // 设置头部高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        // Sizes the top header to exactly the status bar height, so it works as a spacer under the
        // transparent status bar.
        params.height = StatusBarUtils.getStatusBarHeight(mContext);
        headerLayout.setLayoutParams(params);

        CollapsingToolbarLayout.LayoutParams toobarParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar is 48dp plus the status bar height, so its 48dp content sits below the
        // status bar.
        toobarParams.height = StringUtils2.dpToPxByContext(mContext,48.0F) + StatusBarUtils.getStatusBarHeight(mContext);
        toolbar.setLayoutParams(toobarParams);

        titleView.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
        headerTwoView.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));

        int backWidth = getResources().getDrawable(R.drawable.btn_back_s).getIntrinsicWidth();
        // Equal padding on both sides, the width of the back icon, keeps the title centred and
        // clear of the back button.
        titleView.setPadding(backWidth, 0, backWidth, 0);
    }
    /**
     * 初始化Intent数据
     */
    private void initIntentData() {
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userId");
            fromSource = getIntent().getStringExtra("from");
            bid = getIntent().getStringExtra("bid");
        }

        // 设置AppBarLayout滑动监听
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // Offset 0 means fully expanded and a magnitude of at least getTotalScrollRange
                // means fully collapsed. In between, alpha is the scrolled fraction: offset -150
                // with a range of 300 gives 0.5. The lower background stays hidden until the
                // header is fully collapsed.
                if (verticalOffset == 0) {
                    showTransparentHeader();
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    showOpaqueHeader();
                } else {
                    // 根据滑动距离调整透明度
                    float alpha = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                    headerTwoView.setAlpha(alpha);
                    titleView.setAlpha(alpha);
                    downBgView.setAlpha(0);
                }
            }
        });

    }

    /**
     * 根据用户信息初始化tab与fragment
     */
    public void setupTabs() {
        // For a host the live fragment is added first, so it sits at index 0 and the short-video
        // page at index 1.
        if ("1".equals(userInfo.ishost)) {
            liveFragment = new MyLiveListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            liveFragment.setArguments(bundle);
            fragments.add(liveFragment);
            tabTitles = Arrays.asList("直播", "短视频");
        }
        publishFragment = new MyPublishListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", "MyPublish");//MyPublish,MyCollect
        bundle.putString("userId", userId);
        publishFragment.setArguments(bundle);
        fragments.add(publishFragment);
        // Non-hosts get a favourites page at index 1 instead of a live page.
        if (!"1".equals(userInfo.ishost)) {
            collectFragment = new MyPublishListFragment();
            bundle = new Bundle();
            bundle.putString("fromTag", "MyCollect");//MyPublish,MyCollect
            bundle.putString("userId", userId);
            collectFragment.setArguments(bundle);
            fragments.add(collectFragment);
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count (2 here) keeps every page alive, so each fragment's
        // callbacks stay active.
        viewPager.setOffscreenPageLimit(tabTitles.size()); // 预加载所有页面
        tabLayout.setViewPager(viewPager);
        // A host opened from "videodetailview" starts on the short-video page, which is index 1
        // for hosts.
        if("1".equals(userInfo.ishost)&&!StringUtils2.isEmpty(fromSource)
                &&"videodetailview".equals(fromSource)){
            viewPager.setCurrentItem(1);
        }
        // Needed because the page-change listener is added further down, so setCurrentItem above
        // does not reach onPageSelected.
        currentTabTitle = tabTitles.get(viewPager.getCurrentItem());
        // 修改返回数字
        if (liveFragment != null) {
            liveFragment.setCountListener(new FlagCallback() {
                @Override
                public void onInt(int count) {
                    // Rewrites the title in place with the count. For example, a count of 5 makes
                    // it "直播 5"; then the tab strip redraws.
                    if (count > 0)
                        tabTitles.set(0, "直播 " + count);
                    else
                        tabTitles.set(0, "直播");
                    if (tabLayout != null)
                        tabLayout.notifyDataSetChanged();
                }

                @Override
                public void onBoolean(boolean flag) {
                    // Stores the flag, but reapplies scroll flags only while the live page (index
                    // 0) is showing.
                    liveTabLoaded = flag;
                    if (currentTabTitle.contains("直播")) {
                        setAppBarScrollFlags(0);
                    }
                }
            });
        }
        publishFragment.setListener(new FlagCallback() {
            @Override
            public void onInt(int count) {
                // The short-video page is index 1 for a host and index 0 otherwise.
                if (count > 0)
                    tabTitles.set("1".equals(userInfo.ishost) ? 1 : 0, "短视频 " + count);
                else
                    tabTitles.set("1".equals(userInfo.ishost) ? 1 : 0, "短视频");
                if (tabLayout != null)
                    tabLayout.notifyDataSetChanged();
            }

            @Override
            public void onBoolean(boolean flag) {
                shortVideoTabLoaded = flag;
                if (currentTabTitle.contains("短视频")) {
                    // Same index rule as the title update above, so the flags are applied to the
                    // short-video page's own position.
                    setAppBarScrollFlags("1".equals(userInfo.ishost) ? 1 : 0);
                }
            }
        });
        if (collectFragment != null) {
            collectFragment.setListener(new FlagCallback() {
                @Override
                public void onInt(int count) {
                    if (count > 0)
                        tabTitles.set( 1, "收藏 " + count);
                    else
                        tabTitles.set( 1, "收藏");
                    if (tabLayout != null)
                        tabLayout.notifyDataSetChanged();
                }

                @Override
                public void onBoolean(boolean flag) {
                    collectTabLoaded = flag;
                    // Favourites only exist for non-hosts, where they are always index 1.
                    if (currentTabTitle.contains("收藏")) {
                        setAppBarScrollFlags(1);
                    }
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Titles may carry a count suffix here, which is why the load callbacks match with
                // contains.
                currentTabTitle = tabTitles.get(position);
                setAppBarScrollFlags(position);//设置AppBarLayout滚动
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after every listener is attached, so the first count and load results reach the
        // callbacks.
        if (liveFragment != null) {
            liveFragment.refresh();
        }
        if (publishFragment != null) {
            publishFragment.refresh();
        }

        if (collectFragment != null) {
            collectFragment.refresh();
        }
    }

    /**
     * 显示透明header
     */
    public void showTransparentHeader() {
        headerTwoView.setAlpha(0);
        titleView.setAlpha(0);
        downBgView.setAlpha(0);
        backButton.setImageResource(R.drawable.img_backwhite);
    }

    /**
     * 显示不透明header
     */
    public void showOpaqueHeader() {
        headerTwoView.setAlpha(1);
        titleView.setAlpha(1);
        downBgView.setAlpha(1);
        backButton.setImageResource(R.drawable.btn_back);
    }

    /**
     * 设置标题文本
     */
    private void setTitleText(UserInfo userInfo) {
        // Prefers nickname, then username, else clears the title.
        if (userInfo != null && titleView != null) {
            if (StringUtils2.isNotEmpty(userInfo.nickname)) {
                titleView.setText(userInfo.nickname);
            } else if (StringUtils2.isNotEmpty(userInfo.username)) {
                titleView.setText(userInfo.username);
            } else {
                titleView.setText("");
            }
        }
    }


    private void initClickListeners() {
        // 设置按钮点击事件
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(intent);
            }
        });

        // 返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 网络错误时点击重新加载
        baseLayout.llError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserInfo();
            }
        });


        // Registered once from onCreate and unregistered in onDestroy.
        attentionReceiver = new UserAttentionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalnelia.app.videodetaipageattention");
        registerReceiver(attentionReceiver, intentFilter);
    }


    class UserAttentionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to follow changes for the user on this page, then re-broadcasts the same
            // intent, extras included, under the ".sub" action.
            if(userId.equals(intent.getStringExtra("userId"))){//关注状态变化
                headerView.onFollowStatusChanged(intent.getBooleanExtra("status", false));
                intent.setAction("com.zalnelia.app.videodetaipageattention.sub");
                context.sendBroadcast(intent);
            }

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(attentionReceiver);
    }
    /**
     * 动态设置 AppBarLayout 的滚动标志
     */
    public void setAppBarScrollFlags(int position) {
        // Acts on the first child of the AppBarLayout. Flags 0 pin it, so the header cannot
        // scroll; scroll plus exit-until-collapsed lets it collapse down to its minimum height.
        // For example, a host on position 1 with shortVideoTabLoaded true gets 0. liveTabLoaded is
        // only set by the live fragment, so it stays false for non-hosts.
        View child = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams  params = (AppBarLayout.LayoutParams) child.getLayoutParams();
        if ((position == 0 && liveTabLoaded) || (position == ("1".equals(userInfo.ishost) ? 1 : 0) && shortVideoTabLoaded) || (position == 1 && collectTabLoaded)) {
            params.setScrollFlags(0);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        }
        // Setting the params back is what applies the changed flags.
        child.setLayoutParams( params);
    }

    /**
     * Reads the shared fragments and tabTitles lists directly, so the title changes made by the
     * count callbacks show up after notifyDataSetChanged.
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

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
    /**
     * Sends the findUserInfo request for userId and bid. Each failed check in onSuccess shows a
     * toast and closes the page.
     */
    public void loadUserInfo() {
        onPreExecuteProgress();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("messagename", "findUserInfo");
        maps.put("service", "doufangapp");
        maps.put("userid", userId);
        maps.put("category", "c2c");
        maps.put("bid", bid);
        HttpUtils.getInstance().requestObject("sf2014.jsp", maps, PassportUserResponse.class, false, new ResponseCallback<PassportUserResponse>() {
            @Override
            public void onSuccess(PassportUserResponse response) {
                // Treats a missing reply, a missing passport, an empty common list or a null first
                // entry all as an unknown user.
                if (response == null || response.solvivo_passport == null) {
                    ToastUtil2.showToastShort(OthersInfoActivity.this, "该用户不存在");
                    finish();
                    return;
                }
                if (response.solvivo_passport.common == null || response.solvivo_passport.common.size() == 0) {
                    ToastUtil2.showToastShort(OthersInfoActivity.this, "该用户不存在");
                    finish();
                    return;
                }
                // Only the first entry of common is used.
                userInfo = response.solvivo_passport.common.get(0);
                if (userInfo == null) {
                    ToastUtil2.showToastShort(OthersInfoActivity.this, "该用户不存在");
                    finish();
                    return;
                }
                // "100" marks success; any other value shows error_reason and closes the page.
                if ("100".equals(userInfo.return_result)) {
                    setTitleText(userInfo);
                    headerView.bindUserInfo(userInfo, bid);
                    // setupTabs touches views and fragments, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupTabs();
                        }
                    });
                    onPostExecuteProgress();
                } else {
                    ToastUtil2.showToastShort(OthersInfoActivity.this, userInfo.error_reason);
                    finish();
                }
            }

            @Override
            public void onStart() {
                onExecuteProgressError();
            }

        });
    }

}
