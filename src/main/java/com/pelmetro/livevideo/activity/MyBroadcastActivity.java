/*
 * Shows the user's broadcasts as two swipeable pages, a live/appointment list at index 0 and a vod
 * list at index 1, with two tab labels and two indicator views. Tab clicks and swipes both go
 * through updateIndicator, which keeps one indicator visible and writes "live" or "vod" to the
 * shared AppState.currentTab. The fragments read that value in their own onResume. When
 * LiveManager is initialized, a right-hand title icon opens AppointmentActivity and flags the live
 * page for one reload when this activity resumes. Every pause calls cancelAll on the HttpClient2
 * singleton.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.LiveManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseFragmengActivity;
import com.pelmetro.livevideo.fragments.MyLiveAndAppointFragment;
import com.pelmetro.livevideo.fragments.MyVodFragment;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.utils.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的直播
 */
public class MyBroadcastActivity extends BaseFragmengActivity {

    /**
     * indicatorOne belongs to page 0 and indicatorTwo to page 1; updateIndicator makes exactly one
     * of them visible.
     */
    private View indicatorOne, indicatorTwo;
    private TextView liveTab, vodTab;
    private ViewPager viewPager;
    /**
     * Pager order: index 0 is the live list and index 1 the vod list, matching the tab ids and the
     * page numbers updateIndicator uses. setupPages fills it once from onCreate.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Target of onResume's refresh call; null until setupPages runs.
     */
    private MyLiveAndAppointFragment liveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_my_broadcast, 1);
        // Only this branch gives the title bar a right-hand icon, which is what onRightClick
        // responds to.
        if (LiveManager.getInstance().initialized) {
            setTitleButton("我的直播", "", R.drawable.zb_live_create);
        } else {
            setTitleText("我的直播");
        }

        // setupPages and bindTabClicks use the views that findViews looks up, so this order is
        // required. setupPages also sets AppState.currentTab to "live" before any fragment's
        // onResume reads it.
        findViews();
        setupPages();
        bindTabClicks();

    }
    @Override
    protected void onPause() {
        super.onPause();
        HttpClient2.getInstance().cancelAll();
    }
    /**
     * Only onRightClick sets this, and the next onResume clears it, so at most one reload follows
     * each trip to AppointmentActivity.
     */
    private boolean refreshOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            // The live page reloads only if the live tab is current. The flag is cleared either
            // way, so a user on the vod tab gets no delayed reload.
            if (AppState.currentTab == "live") {
                if (liveFragment != null) {
                    liveFragment.refresh();
                }
            }
            refreshOnResume = false;
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // This is set before the new activity starts, so the onResume that runs on return sees it.
        refreshOnResume = true;
        startActivityWithAnim(new Intent(context, AppointmentActivity.class));
    }

    private void bindTabClicks() {
        liveTab.setOnClickListener(tabClickListener);
        vodTab.setOnClickListener(tabClickListener);

    }

    /**
     * Each tab label maps by view id to pager position 0 or 1; any other id is ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_tab_live) { // 直播
                viewPager.setCurrentItem(0);
                updateIndicator(0);
            } else if (id == R.id.tv_tab_vod) { // 点播
                viewPager.setCurrentItem(1);
                updateIndicator(1);
            }
        }
    };

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorOne = findViewById(R.id.view_indicator_one);
        indicatorTwo = findViewById(R.id.view_indicator_two);

        liveTab = (TextView) findViewById(R.id.tv_tab_live);
        vodTab = (TextView) findViewById(R.id.tv_tab_vod);

    }

    private void setupPages() {
        // Starts on "live" to match the pager's initial page 0.
        AppState.currentTab = "live";
        liveFragment = new MyLiveAndAppointFragment(); // 直播／预约
        MyVodFragment vodFragment = new MyVodFragment();   // 点播
        fragments.add(liveFragment);
        fragments.add(vodFragment);

        viewPager.setAdapter(pagerAdapter);
        // Swipes go through updateIndicator the same way tab clicks do, so the indicators and
        // AppState.currentTab follow the visible page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                viewPager.setCurrentItem(page);
                updateIndicator(page);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * update control status for slide
     */
    private void updateIndicator(int page) {
        // Any page other than 0 counts as vod. The value written to AppState.currentTab here is
        // checked by this activity's onResume and by both fragments' onResume.
        if (page == 0) {
            indicatorOne.setVisibility(View.VISIBLE);
            indicatorTwo.setVisibility(View.GONE);
            AppState.currentTab = "live";
        } else {
            indicatorOne.setVisibility(View.GONE);
            indicatorTwo.setVisibility(View.VISIBLE);
            AppState.currentTab = "vod";
        }

    }


    /**
     * getItem hands back the instances kept in the fragments list, and instantiateItem keeps
     * liveFragment pointing at the object the pager shows, including one it restored.
     */
    private PagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int postion) {
            return fragments.get(postion);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Only position 0 is tracked, because the live page is the only one this activity
            // calls refresh on.
            if (position == 0) {
                liveFragment = (MyLiveAndAppointFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Returns 2 once setupPages has run.
            return fragments.size();
        }
    };
}
