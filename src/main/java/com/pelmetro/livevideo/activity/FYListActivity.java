/*
 * Shows a house-listing picker whose pages are RecommenfFYFragment instances and gathers the
 * listings the user selects so that the finish button can return them. An agent (non-empty agentId
 * other than "0") gets two tabs, list types 1 and 2; anyone else gets a single page of type 3 with
 * the tab bar hidden. Every fragment gets the same intent-derived arguments and this activity as
 * its HouseSelectListener, so all pages read and change the one selectedProjects list. The radio
 * tabs and the ViewPager are kept in step both ways.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.LiveManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseFragmengActivity;
import com.pelmetro.livevideo.fragments.BaseFragment;
import com.pelmetro.livevideo.fragments.RecommenfFYFragment;
import com.pelmetro.livevideo.model.HouseListing;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FYListActivity extends BaseFragmengActivity implements RecommenfFYFragment.HouseSelectListener{
    private PagerAdapter pagerAdapter;

    /**
     * Pages in tab order; the adapter reads this list directly, so it must be filled before the
     * adapter is set.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton myHouseTab;
    private RadioButton houseTab;

    private int selectNum = 0;
    private String projectName;
    private String projectCode;
    private String cityName;
    private String keyword;

    /**
     * Shared selection list, handed to fragments through getHouses and changed through
     * onHouseSelected.
     */
    private ArrayList<HouseListing> selectedProjects = new ArrayList<HouseListing>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_fylist, 3);

        findViews();

        readIntent();

        setupViewPager();

        bindListeners();
    }

    /**
     * The title is set before the network check, so it shows even when no pages are built.
     */
    private void setupViewPager() {
        if(!CommonUtils.isEmpty(projectName)){
            setTitleButton(projectName, "完成", -1);
        }
        else{
            setTitleButton("房源搜索", "完成", -1);
        }

        if(!CommonUtils.isNetworkAvailable(activityContext)) {
            showNetworkError(this);
            // Offline, no adapter is attached and fragments stays empty, yet bindListeners still
            // runs afterwards.
            return;
        }

        fragments.clear();
        if(!CommonUtils.isEmpty(LiveManager.getInstance().agentId)&&!"0".equals(LiveManager.getInstance().agentId)){
            tabGroup.setVisibility(View.VISIBLE);
            addFragment(1);
            addFragment(2);
        } else {
            tabGroup.setVisibility(View.GONE);
            addFragment(3);
        }

        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    private void readIntent() {
        if(getIntent() != null) {
            cityName = getIntent().getStringExtra("recommendCity");
            projectCode = getIntent().getStringExtra("newcode");
            projectName = getIntent().getStringExtra("proj");
            keyword = getIntent().getStringExtra("keyword");
            // The key includes a leading space and must match the one written in addFragment.
            selectNum = getIntent().getIntExtra(" selectNum", 0);
        }
    }

    /**
     * Copies the values read by readIntent into the new fragment's arguments and adds it as the
     * next page.
     */
    private void addFragment(int tabListDataType) {
        Bundle bundle = new Bundle();
        bundle.putString("recommendCity", cityName);
        bundle.putString("newcode", projectCode);
        bundle.putString("proj", projectName);
        bundle.putString("keyword", keyword);
        bundle.putInt(" selectNum", selectNum);
        bundle.putInt("TAB_LIST_DATA_TYPE", tabListDataType); //1--我的，2--推荐
        RecommenfFYFragment recommenfFYFragment = new RecommenfFYFragment();
        recommenfFYFragment.setArguments(bundle);
        recommenfFYFragment.setListener(this);
        fragments.add(recommenfFYFragment);
    }

    private void findViews() {
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        tabGroup = (RadioGroup)findViewById(R.id.rg_tab);
        myHouseTab = (RadioButton)findViewById(R.id.rb_myhouse);
        houseTab = (RadioButton)findViewById(R.id.rb_house);
    }

    private void bindListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab clicks move the pager only in the two-tab layout; the bold typeface marks
                // the checked tab.
                if(fragments.size() == 2){
                    if (R.id.rb_myhouse == checkedId) {
                        viewPager.setCurrentItem(0);
                        myHouseTab.setTypeface(null,Typeface.BOLD);
                        houseTab.setTypeface(null,Typeface.NORMAL);
                    }
                    else if(R.id.rb_house == checkedId){
                        viewPager.setCurrentItem(1);
                        myHouseTab.setTypeface(null,Typeface.NORMAL);
                        houseTab.setTypeface(null,Typeface.BOLD);
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 checks the first tab and every later page checks the second, which is
                // correct for the two-page layout.
                if(position == 0) {
                    tabGroup.check(R.id.rb_myhouse);
                }
                else {
                    tabGroup.check(R.id.rb_house);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        // The launching intent is reused as the result, so its extras return along with
        // "projlist"; an empty selection keeps the screen open with a toast.
        if(selectedProjects.size() > 0) {
            Intent backIntent = getIntent();
            backIntent.putExtra("projlist", selectedProjects);
            setResult(RESULT_OK, backIntent);
            CommonUtils.hideKeyboard(FYListActivity.this);
            finish();
        } else {
            ToastUtils.showToast(activityContext,"您尚未添加任何推荐！");
        }
    }

    @Override
    public ArrayList<HouseListing> getHouses() {
        return selectedProjects;
    }

    @Override
    public void onHouseSelected(HouseListing name) {
        if(name.isSelected) {
            if(!selectedProjects.contains(name)) {
                selectedProjects.add(name);
            }
        } else {
            if(selectedProjects.contains(name)) {
                selectedProjects.remove(name);
            }
        }
    }
}
