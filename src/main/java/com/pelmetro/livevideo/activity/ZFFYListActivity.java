/*
 * Shows a three-tab pager of rental listing fragments and gathers the houses the user checks
 * across all tabs, then returns them to the caller as a result. onCreate calls initView,
 * fetchIntent, initData and setListeners in that order. The fragments' arguments are copied from
 * fields that fetchIntent fills, and the pager must exist before initData attaches the adapter.
 * Each ZFFYFragment gets this activity as its listener, so checks from any tab land in one shared
 * selectedProjects list, which headerRightClickListener puts into the result intent.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmetro.livevideo.BaseFragmengActivity;
import com.zalnelia.app.R;
import com.pelmetro.livevideo.fragments.BaseFragment;
import com.pelmetro.livevideo.fragments.ZFFYFragment;
import com.pelmetro.livevideo.entity.HouseInfo;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 租房房源列表
 *
 */
public class ZFFYListActivity extends BaseFragmengActivity implements
        ZFFYFragment.HouseSelectListener {
    private String projectName;
    private String newCode;
    private String keyword;
    private String recommendCity;
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton firstTab;
    private RadioButton secondTab;
    private RadioButton thirdTab;
    private PagerAdapter pagerAdapter;
    /**
     * Read from the intent extra keyed " selectNum", with the leading space, and passed on to
     * every fragment under that same key; it stays 0 when the extra is absent.
     */
    private int selectNum = 0;
    /**
     * Backs the pager adapter: indexes 0 to 2 hold the fragments built with tab values 1 to 3,
     * which is the order both tab listeners assume.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * Houses checked in any tab, with no duplicates as judged by HouseInfo.equals;
     * getSelectedHouses hands out this live list, and it is returned as the "projlist" result.
     */
    private ArrayList<HouseInfo> selectedProjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        initLayout(R.layout.zffy_list, 3);

        initView();
        fetchIntent();
        initData();
        setListeners();
    }

    /**
     * Builds one ZFFYFragment for the given tab number, carrying the search context read from the
     * intent, and appends it to fragments, so the call order decides the page index.
     */
    private void addTabFragment(int tab) {
        Bundle args = new Bundle();
        args.putString("recommendCity", recommendCity);
        args.putString("newcode", newCode);
        args.putString("proj", projectName);
        args.putString("keyword", keyword);
        // The key keeps its leading space, matching the key fetchIntent reads.
        args.putInt(" selectNum", selectNum);
        args.putInt("tab", tab);

        ZFFYFragment fragment = new ZFFYFragment();
        fragment.setArguments(args);
        fragment.setSelectListener(this);
        fragments.add(fragment);
    }

    private void setListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if (R.id.rb_tab_first == arg1) {
                    viewPager.setCurrentItem(0);
                    firstTab.setTypeface(null, Typeface.BOLD);
                    secondTab.setTypeface(null, Typeface.NORMAL);
                    thirdTab.setTypeface(null, Typeface.NORMAL);
                } else if (R.id.rb_tab_second == arg1) {
                    viewPager.setCurrentItem(1);
                    firstTab.setTypeface(null, Typeface.NORMAL);
                    secondTab.setTypeface(null, Typeface.BOLD);
                    thirdTab.setTypeface(null, Typeface.NORMAL);
                } else if (R.id.rb_tab_third == arg1) {
                    viewPager.setCurrentItem(2);
                    firstTab.setTypeface(null, Typeface.NORMAL);
                    secondTab.setTypeface(null, Typeface.NORMAL);
                    thirdTab.setTypeface(null, Typeface.BOLD);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tabGroup.check(R.id.rb_tab_first);
                } else if (position == 1) {
                    tabGroup.check(R.id.rb_tab_second);
                } else {
                    tabGroup.check(R.id.rb_tab_third);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    private void fetchIntent() {
        if (getIntent() != null) {
            recommendCity = getIntent().getStringExtra("recommendCity");
            newCode = getIntent().getStringExtra("newcode");
            projectName = getIntent().getStringExtra("proj");
            keyword = getIntent().getStringExtra("keyword");
            selectNum = getIntent().getIntExtra(" selectNum", 0);
        }
    }

    private void initData() {
        // When no project name came in the intent, the title falls back to a fixed search label.
        if (!com.pelmetro.livevideo.utils.StringUtils.isNullOrEmpty(projectName)) {
            setTitleButton(projectName, "完成", -1);
        } else {
            setTitleButton("房源搜索", "完成", -1);
        }
        // Without a network, no fragments or adapter are created and the pager stays empty; the
        // network is checked only here, at creation.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
           showNetworkError(this);
        } else {

            // Clearing first means a repeated call rebuilds exactly three pages instead of
            // appending more.
            fragments.clear();
            addTabFragment(1);
            addTabFragment(2);
            addTabFragment(3);

            pagerAdapter = new FragmentStatePagerAdapter(
                    getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }
            };

            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        tabGroup = (RadioGroup) findViewById(R.id.rg_tabs);
        firstTab = (RadioButton) findViewById(R.id.rb_tab_first);
        secondTab = (RadioButton) findViewById(R.id.rb_tab_second);
        thirdTab = (RadioButton) findViewById(R.id.rb_tab_third);
        // With only three pages, this limit keeps every fragment alive while another page is
        // shown, so tabs are not torn down and rebuilt when the user switches.
        viewPager.setOffscreenPageLimit(3);
        // Matches the starting state, where the first page is shown.
        firstTab.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onHouseChecked(HouseInfo info) {
        // Adds the house when it is selected and removes it when it is deselected; the contains
        // checks make repeated callbacks for the same house harmless.
        if (info.isSelected) {
            if (!selectedProjects.contains(info))
                selectedProjects.add(info);
        } else {
            if (selectedProjects.contains(info))
                selectedProjects.remove(info);
        }
    }

    @Override
    public ArrayList<HouseInfo> getSelectedHouses() {
        // Returns the list itself rather than a copy, so callers see later changes and can also
        // change it.
        return selectedProjects;
    }


    @Override
    protected void headerRightClickListener() {
        super.headerRightClickListener();
        // With nothing selected, the activity stays open and shows a toast. Otherwise the
        // selection is added to the launching intent, which is sent back with RESULT_OK.
        if (selectedProjects.size() > 0) {
            Intent intent = getIntent();
            intent.putExtra("projlist", selectedProjects);
            setResult(RESULT_OK, intent);
            CommonUtils.hideKeyboard(this);
            this.finish();
        } else {
            ToastUtils.showToast(mContext, "您尚未添加任何推荐！");
        }
    }

}
