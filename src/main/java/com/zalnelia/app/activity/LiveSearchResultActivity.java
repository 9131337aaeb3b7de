/*
 * Shows search results for one keyword as swipeable pages for houses, live streams, short videos
 * and anchors. The house page is built only when no newcode is passed in. When a newcode is
 * present, the house tab is hidden and a header detail request runs. The four tab views always sit
 * at array indices 0 to 3, while pager positions shift down by one when the house page is missing.
 * The static currentTab holds the label of the shown page and is read by the retry tap on the
 * progress view. onCreate must run readIntent first, because initViews, bindListeners and
 * initFragments all read the extras it stores.
 */
package com.zalnelia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.R;
import com.zalnelia.app.model.LiveRoomInfo;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.MainViewPager;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.fragments.SearchResultHouseFrgment;
import com.zalnelia.app.fragments.SearchresultLiveFrgment;
import com.zalnelia.app.fragments.SearchresultUserFrgment;
import com.zalnelia.app.view.SearchResultHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**直播搜索结果列表页
 */
public class LiveSearchResultActivity extends BaseFragmentActivity {
	
	/**
	 * Indexed by tab, not pager position: 0 house, 1 live, 2 short video, 3 anchor.
	 */
	RelativeLayout[] tabLayouts= new RelativeLayout[4];
	TextView[] tabTexts= new TextView[4];
	View[] tabIndicators= new View[4];
	/**
	 *跳转及返回
	 */
	Button backButton;//返回按钮
	TextView searchEdit;//搜索条件
	SearchResultHeaderView headerView;
	/**页面列表相关*/
	MainViewPager viewPager;
	/**
	 * 四个模块
	 */
	List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	SearchPagerAdapter pagerAdapter;
	/**
	 * Static, so the value is shared by every instance of this activity and stays after it closes.
	 */
	public static String currentTab = "直播";
	ProgressView progressView;
	private String requestTag;

	String keyword = "";
	/**
	 * The value 2 opens on the short video page; any other value opens on the live page.
	 */
	int searchType = 0;//不为2代表直播

	String newCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.fragment_home_live_search_result_list, LAYOUT_TYPE_NORMAL);
		readIntent();
		initViews();
		bindListeners();
		initFragments();
	}  
	/**
	 * Builds the fragments, so it needs viewPager from initViews; the list ends with 4 pages (with
	 * house) or 3 (without house).
	 */
	private void initFragments(){
		if(StringUtils2.isNullOrEmpty(newCode) ){
			SearchResultHouseFrgment houseFragment = SearchResultHouseFrgment.newInstance();
			Bundle bundHouse = new Bundle();
			bundHouse.putString("isSelected", "0");
			bundHouse.putString("iconName", "楼盘");
			bundHouse.putString("keyWord", keyword);
			houseFragment.setArguments(bundHouse);
			fragments.add(houseFragment);
		}

		//直播对象的创建
        SearchresultLiveFrgment live_fragment = SearchresultLiveFrgment.newInstance();
		Bundle bundA = new Bundle();
	    // Only one of the live and short video pages gets isSelected "1", chosen by searchType.
	    if(searchType==2){
	    	bundA.putString("isSelected", "0");
	    }else{
	    	bundA.putString("isSelected", "1");
	    }
	    bundA.putString("iconName", "直播");
	    bundA.putString("keyWord", keyword);
		bundA.putString("newcode", newCode);
	    live_fragment.setArguments(bundA);
	    fragments.add(live_fragment);
	    
	    //短视频对象的创建
	    SearchresultLiveFrgment video_fragment = SearchresultLiveFrgment.newInstance();
		Bundle bundB = new Bundle();
	    if(searchType==2){
	    	bundB.putString("isSelected", "1");
	    }else{
	    	bundB.putString("isSelected", "0");
	    }
	    bundB.putString("iconName", "短视频");
		bundB.putString("newcode", newCode);
	    bundB.putString("keyWord", keyword);
	    video_fragment.setArguments(bundB);
	    fragments.add(video_fragment);

	    //用户的创建
	    SearchresultUserFrgment user_fragment = SearchresultUserFrgment.newInstance();
		Bundle bunC = new Bundle();
	    bunC.putString("isSelected", "0");
	    bunC.putString("iconName", "主播");
	    bunC.putString("keyWord", keyword);
		bunC.putString("newcode", newCode);
	    user_fragment.setArguments(bunC);
	    fragments.add(user_fragment);
	    
	    pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
	    viewPager.setAdapter(pagerAdapter);
	    // The offscreen limit equals the page count, so every page stays alive while swiping.
	    viewPager.setOffscreenPageLimit(fragments.size());//保留页面，防止初始化的重复操作

	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// More than 3 pages means the house page is present, so position and tab index
				// match.
				if (fragments.size() > 3) {
					if (position == 0) {
						currentTab = "楼盘";
					} else if (position == 1) {
						currentTab = "直播";
					} else if (position == 2) {
						currentTab = "短视频";
					} else if (position == 3) {
						currentTab = "主播";
					}
					selectTab(position);
				} else {
					if (position == 0) {
						currentTab = "直播";
					} else if (position == 1) {
						currentTab = "短视频";
					} else if (position == 2) {
						currentTab = "主播";
					}
					// Without the house page, position is one less than the tab index; for
					// example, position 0 is the live tab at index 1.
					selectTab(position + 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The start page is traced below: four pages with type 2 give position 2, three pages with
		// type 2 give 1, and three pages with another type give 0.
		int position = 0;

		if (fragments.size() > 3) {
			if (searchType == 2) {
				currentTab = "短视频";
				position = 2;
			} else {
				currentTab = "直播";
				position = 1;
			}
		} else {
			if (searchType == 2) {
				currentTab = "短视频";
				position = 1;
			} else {
				currentTab = "直播";
			}
		}
		// Position 0 is reached only with three pages and a type other than 2, so the live tab
		// (index 1) is highlighted here directly.
		if (position == 0) {
			selectTab(1);
		}

		viewPager.setCurrentItem(position);
	}

	private void readIntent() {
		// Any extra that is absent reads back as null, and searchType then defaults to 0.
		newCode = getIntent().getStringExtra("newcode");
		keyword = getIntent().getStringExtra("keyword");
		searchType = getIntent().getIntExtra("type", 0);

	}
	
	private void initViews() {
		searchEdit = (TextView) findViewById(R.id.tv_edit);
		backButton = (Button) findViewById(R.id.btn_back);
		headerView = (SearchResultHeaderView) findViewById(R.id.headerview);
		progressView = (ProgressView)findViewById(R.id.progressbg);

		tabLayouts[0] = (RelativeLayout) findViewById(R.id.rl_tab_house);
		tabLayouts[1] = (RelativeLayout) findViewById(R.id.rl_tab_live);
		tabLayouts[2] = (RelativeLayout) findViewById(R.id.rl_tab_video);
		tabLayouts[3] = (RelativeLayout) findViewById(R.id.rl_tab_user);

		tabTexts[0] = (TextView) findViewById(R.id.tv_tab_house);
		tabTexts[1] = (TextView) findViewById(R.id.tv_tab_live);
		tabTexts[2] = (TextView) findViewById(R.id.tv_tab_video);
		tabTexts[3] = (TextView) findViewById(R.id.tv_tab_user);

		tabIndicators[0] = findViewById(R.id.v_tab_house);
		tabIndicators[1] = findViewById(R.id.v_tab_live);
		tabIndicators[2] = findViewById(R.id.v_tab_video);
		tabIndicators[3] = findViewById(R.id.v_tab_user);

		viewPager = (MainViewPager) findViewById(R.id.vp);

		headerView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);

		// newCode was set by readIntent, which runs before this method.
		if (StringUtils2.isNotNullOrEmpty(newCode)) {
			tabLayouts[0].setVisibility(View.GONE);
			requestSearchDetail();
		}
		
	}

	public void requestSearchDetail() {
		// requestTag is set only in onFailure, so a retry first cancels the request that failed.
		if (!StringUtils2.isNullOrEmpty(requestTag)) {
			HttpUtils.getInstance().cancelByUrl(requestTag);
		}
		progressView.clearAnimation();
		progressView.showLoadingAgain();
		progressView.setVisibility(View.VISIBLE);
		progressView.setClickable(false);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "live_searchDetail");
		params.put("page", "1");
		// Asks for page 1 with page size 1, which is a single record for the header.
		params.put("pagesize", "1");
		params.put("city", AppConfig2.currentCity);
		params.put("q", keyword);
		params.put("newcode", newCode);
		HttpUtils.getInstance().getObject(params, LiveRoomInfo.class,
				new SearchDetailCallback());
	}

	private void bindListeners() {
		searchEdit.setText(keyword);
		
		progressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSearchDetail();
				// 重新加载当前选中的直播或短视频列表
				for (int i = 0; i < fragments.size(); i++) {
					if ("直播".equals(currentTab)
							|| "短视频".equals(currentTab)) {
						if (fragments.get(i) instanceof SearchresultLiveFrgment) {
							SearchresultLiveFrgment liveFragment = (SearchresultLiveFrgment) fragments
									.get(i);
							if ("直播".equals(currentTab)
									&& "直播".equals(liveFragment.getIconName())) {
								liveFragment.reload();
								return;
							} else if ("短视频".equals(currentTab)
									&& "短视频".equals(liveFragment.getIconName())) {
								liveFragment.reload();
								return;
							}
						}
					} else {
						break;
					}
				}
			}
		});
		//返回（搜索）键
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the search text closes the screen, the same as the back button.
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tabClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Maps the tapped tab to a pager position; for example, the video tab goes to 2
				// with four pages and to 1 with three.
				switch (v.getId()) {
				case R.id.rl_tab_house:
					currentTab = "楼盘";
					viewPager.setCurrentItem(0);
					break;
				case R.id.rl_tab_live:
					currentTab = "直播";
					viewPager.setCurrentItem(fragments.size()>3?1:0);
					break;
				case R.id.rl_tab_video:
					currentTab = "短视频";
					viewPager.setCurrentItem(fragments.size()>3?2:1);
					break;
				case R.id.rl_tab_user:
					currentTab = "主播";
					viewPager.setCurrentItem(fragments.size()>3?3:2);
					break;

				default:
					break;
				}
			}
		};
		
		// All four tabs get the listener, including the house tab even when it is hidden.
		for(int i = 0; i < tabLayouts.length; i++){
			tabLayouts[i].setOnClickListener(tabClickListener);
		}
	}
	
	View.OnClickListener tabClickListener;

	/**
	 * Takes a tab index from 0 to 3, not a pager position; it bolds and enlarges the chosen tab,
	 * shows its indicator, and resets the others.
	 */
	private void selectTab(int position) {
		for(int i = 0; i < tabLayouts.length; i++){
			if(position==i){
				tabTexts[i].getPaint().setFakeBoldText(true);// 加粗
				tabTexts[i].setTextSize(19);
				tabIndicators[i].setVisibility(View.VISIBLE);
			}else {
				tabTexts[i].getPaint().setFakeBoldText(false);
				tabTexts[i].setTextSize(17);
				tabIndicators[i].setVisibility(View.INVISIBLE);
			}
		}

	}
	/**
	 * Serves pages straight from the fragments list, so the list must be filled before setAdapter.
	 */
	class SearchPagerAdapter extends FragmentStatePagerAdapter{
		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	/**
	 * Handles the header detail response; onSuccess shows or hides the header, and onFailure keeps
	 * the url so the next request can cancel it.
	 */
	class SearchDetailCallback extends ResponseCallback<LiveRoomInfo> {

		@Override
		public void onSuccess(LiveRoomInfo result) {
			super.onSuccess(result);
			showResult(result);
		}

		@Override
		public void onFailure(String url) {
			super.onFailure(url);
			requestTag = url;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Runs when the request fails. The progress view shows an error and becomes clickable,
			// so a tap triggers the retry listener.
			showNetworkError();
		}

		/**
		 * A null result hides the header instead of filling it.
		 */
		private void showResult(LiveRoomInfo detailLiveInfo) {
			progressView.hide();
			progressView.setVisibility(View.GONE);
			if (detailLiveInfo != null) {
				headerView.setData(detailLiveInfo);
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
		}

		private void showNetworkError() {
			// The header is hidden only while connected; offline, it keeps its visibility.
			if (AppUtils.isNetworkConnected(mContext)) {
				headerView.setVisibility(View.GONE);
			}
			// Making the progress view clickable lets a tap run the retry listener set in
			// bindListeners.
			progressView.setClickable(true);
			progressView.setVisibility(View.VISIBLE);
			progressView.showNetworkError();
		}
	}
}
