/*
 * Shows two swipeable lists for one user, the users they follow and their fans, under a sliding
 * tab bar whose titles carry the counts. onCreate resolves the user from the "user" extra or the
 * logged-in account, builds both list fragments, then fetches the user's current counts. Only a
 * successful fetch attaches the pager, so the tabs appear once the counts are known. A broadcast
 * receiver listens for follow and unfollow events and moves or updates entries in the two
 * fragments, which the adapter and receiver share by fixed index in the fragments list.
 */
package com.zalnelia.app.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.fragment.FollowOrFansListFragment;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.model.PassportUserResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.SlidingTabLayout;
import com.zalnelia.app.d.FocusHelper;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关注、粉丝列表
 */

public class FollowAndFansActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private AttentionReceiver receiver;
    private ProgressView progressView;
    /**
     * Index 0 holds the follow list and index 1 the fans list, both added in initUser; the
     * adapter, the receiver and the tab titles all rely on this order.
     */
    private List<FollowOrFansListFragment> fragments = new ArrayList<>();
    //用户
    private UserInfo user;
    //是否显示粉丝列表
    private boolean showFansList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_follow_and_fans, LAYOUT_TYPE_HEADER);
        initUser();
        // 没有用户时页面已关闭
        if (user == null) {
            return;
        }
        // initViews must run before registerReceivers and loadUserInfo, because both use
        // progressView.
        initViews();
        registerReceivers();
        // The pager is not attached here; loadUserInfo attaches it once the counts arrive.
        loadUserInfo();
    }

    private void initUser() {
        // An explicit "user" extra takes priority over the logged-in account, so the screen can
        // show another user's lists.
        if (getIntent().hasExtra("user")) {
            user = (UserInfo) getIntent().getSerializableExtra("user");
        } else {
            user = ZalneLiaApp.getSelf().getLoginUser();
        }
        if (user == null) {
            // When neither source yields a user, the screen closes with the slide-out animation
            // and no fragments are created.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }
        // toFansList defaults to false, which opens on the follow tab; setupViewPager reads this
        // flag.
        showFansList = getIntent().getBooleanExtra("toFansList", false);
        // The boolean passed to newInstance selects the fans list when true; adding the follow
        // list first fixes it at index 0.
        fragments.add(FollowOrFansListFragment.newInstance(user.userid, false));
        FollowOrFansListFragment fansListFragment = FollowOrFansListFragment.newInstance(user.userid, true);
        fragments.add(fansListFragment);
    }

    private void initViews() {
        // The header falls back from nickname to username; if both are empty, the header title is
        // left unset.
        if (!StringUtils2.isNullOrEmpty(user.nickname)) {
            setHeaderBar(user.nickname);
        } else if (!StringUtils2.isNullOrEmpty(user.username)) {
            setHeaderBar(user.username);
        }
        progressView = (ProgressView) findViewById(R.id.pv_loading);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tl_tab_indicator);
        // The 20 dp width is converted to pixels for the current screen density.
        tabLayout.setTabUnderlineWidth(StringUtils2.dip2px(20.0F)); //下划线宽度
        viewPager = (ViewPager) findViewById(R.id.vp_pages);
    }

    /**
     * Called only from a successful loadUserInfo, after the counts have been copied into user, so
     * the tab titles are built with fresh numbers.
     */
    private void setupViewPager() {
        FollowPagerAdapter adapter = new FollowPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setTabClickListener(new SlidingTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int i) {
                // Each tab tap logs an analytics event whose name embeds the tab title with its
                // count, e.g. "顶部导航-粉丝 8-".
                FUTAnalytics.onEvent("顶部导航-" + getTabTitle(i) + "-", null);
            }
        });
        // Page 1 is the fans list; selection happens after the adapter is set, since the pager has
        // no pages before that.
        if (showFansList) {
            viewPager.setCurrentItem(1);
        }
    }


    private void registerReceivers() {
        // The progress view's refresh action reruns the whole user-info request, which is the
        // retry path from its network-error state.
        progressView.setOnRefreshLoadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserInfo();
            }
        });
        receiver = new AttentionReceiver();
        // AttentionReceiver handles the first and third actions alike and the fans-list action
        // separately.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnelia.app.attention");
        filter.addAction("com.zalnelia.app.fans.list.attention");
        filter.addAction("com.zalnelia.app.videodetaipageattention.sub");
        registerReceiver(receiver, filter);
    }

    /**
     * Appends the count only when it is non-empty and not "0": focusnum "12" gives "关注 12", while
     * "0", null or "" give plain "关注". The same rule applies to fansnum for any position other
     * than 0.
     */
    private String getTabTitle(int position) {
        if (position == 0)
            if (!StringUtils2.isNullOrEmpty(user.focusnum) && !(!StringUtils2.isNullOrEmpty(user.focusnum) && "0".equals(user.focusnum)))
                return "关注" + " " + user.focusnum;
            else
                return "关注";
        else {
            //处理关注和粉丝数量
            if (!StringUtils2.isNullOrEmpty(user.fansnum) && !(!StringUtils2.isNullOrEmpty(user.fansnum) && "0".equals(user.fansnum)))
                return "粉丝" + " " + user.fansnum;
            else
                return "粉丝";
        }
    }

    /**
     * Redraws the tab titles only when someone is logged in, the tab bar has been looked up, and
     * FocusHelper reports the shown user as the current user; otherwise it does nothing.
     */
    public void refreshTabs() {
        if (ZalneLiaApp.getSelf().getLoginUser() == null || tabLayout == null)
            return;
        if (FocusHelper.isCurrentUser(user.userid)) {
            tabLayout.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null when onCreate returned early without a user, since nothing was
        // registered in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Fetches the shown user's profile to refresh the follow and fans counts before building the
     * pager. A null response, a missing or empty common list, a null first entry, or a
     * return_result other than "100" each end with a toast and close the screen. Only "100" copies
     * the counts and attaches the pager.
     */
    public void loadUserInfo() {
        progressView.showLoadingAgain();
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "findUserInfo");
        params.put("service", "doufangapp");
        params.put("userid", user.userid);
        params.put("category", "c2c");
        HttpUtils.getInstance().requestObject("sf2014.jsp", params, PassportUserResponse.class, false, new ResponseCallback<PassportUserResponse>() {
            @Override
            public void onSuccess(PassportUserResponse returnobj) {
                if (returnobj == null || returnobj.solvivo_passport == null) {
                    ToastUtil2.showToastShort(FollowAndFansActivity.this, "该用户不存在");
                    finish();
                    return;
                }
                if (returnobj.solvivo_passport.common == null || returnobj.solvivo_passport.common.size() == 0) {
                    ToastUtil2.showToastShort(FollowAndFansActivity.this, "该用户不存在");
                    finish();
                    return;
                }
                // Only the first entry of common is used.
                UserInfo dUserInfo = returnobj.solvivo_passport.common.get(0);
                if (dUserInfo == null) {
                    ToastUtil2.showToastShort(FollowAndFansActivity.this, "该用户不存在");
                    finish();
                    return;
                }
                if ("100".equals(dUserInfo.return_result)) {
                    // Counts are stored on user before setupViewPager runs, so the tab titles
                    // include them.
                    user.fansnum = dUserInfo.fansnum;
                    user.focusnum = dUserInfo.focusnum;
                    setupViewPager();
                    progressView.setVisibility(View.GONE);
                    progressView.hide();
                } else {
                    // The server-supplied error_reason is shown as-is before the screen closes.
                    ToastUtil2.showToastShort(FollowAndFansActivity.this, dUserInfo.error_reason);
                    finish();
                }
            }

            @Override
            public void onStart() {
                // onStart puts the progress view into its network-error state, from which its
                // refresh action reruns this method.
                progressView.showNetworkError();
            }
        });
    }

    /**
     * Serves the shared fragments list in order and takes each tab title from getTabTitle, so the
     * tab labels follow the user's counts.
     */
    private class FollowPagerAdapter extends FragmentPagerAdapter {

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }

    /**
     * Reads the affected "userId" and a "status" flag (false when absent), then keeps both
     * fragments consistent with the new follow state.
     */
    class AttentionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String userid = intent.getStringExtra("userId");
            boolean isFollowed = intent.getBooleanExtra("status", false);
            if ("com.zalnelia.app.attention".equals(action) || "com.zalnelia.app.videodetaipageattention.sub".equals(action)) {
                // refreshTabs runs before the lists change, and it redraws titles only when the
                // shown user is the current user.
                refreshTabs();
                if (isFollowed) {
                    // On a follow, the entry is extracted from whichever list is on screen (the
                    // follow list when page 0 is current, the fans list otherwise) and inserted at
                    // the top of the follow list. The fans list then marks that user as followed.
                    if (viewPager.getCurrentItem() == 0) //关注
                        fragments.get(0).addItemAtTop(fragments.get(0).extractItem(userid));
                    else
                        fragments.get(0).addItemAtTop(fragments.get(1).extractItem(userid));
                    fragments.get(1).updateFollowState(userid, isFollowed);
                } else {
                    // On an unfollow nothing is moved; both lists only update the state of the
                    // entry for that user.
                    fragments.get(0).updateFollowState(userid, isFollowed);
                    fragments.get(1).updateFollowState(userid, isFollowed);
                }
            } else if ("com.zalnelia.app.fans.list.attention".equals(action)) {
                // A follow from the fans list always moves the entry from the fans list to the top
                // of the follow list; an unfollow touches only the follow list.
                refreshTabs();
                if (isFollowed) {
                    fragments.get(0).addItemAtTop(fragments.get(1).extractItem(userid));
                } else {
                    fragments.get(0).updateFollowState(userid, isFollowed);
                }
            }
        }

    }
}
