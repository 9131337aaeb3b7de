/*
 * Shows a searchable, letter-indexed city list; the chosen name is written to
 * BindProjActivity.cityName before SelectXQActivity opens with "from" set to "kfy". Cities come
 * from a SharedPreferences cache when its version marker matches, or otherwise from the network,
 * and the network result is then cached. populateCityList builds the parallel name and pinyin
 * lists, which the search watcher also reads, and the display list, which has letter headers
 * inserted. onCreate must run initViews before initData, because initData configures the sidebar
 * and opens cityPrefs, and both are needed before the cache read.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.view.SideBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.CityListAdapter;
import com.pelmetro.livevideo.adapter.CitySearchAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.CityListResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityActivity extends BaseActivity {
	private ListView cityListView;
	private SideBar sideBar;
	private CityListAdapter cityAdapter;
	/**
	 * Header labels that populateCityList inserts into displayNames.
	 */
	private String[] letters =new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	// 返回按钮
	Button backButton;
	// 搜索文本框
	RelativeLayout searchBar;
	// 显示搜索文本框
	LinearLayout searchLayout;
	// 搜索文本输入框
	EditText searchEditText;
	// 取消搜索
	TextView cancelSearchText;
	// 搜索结果列表视图
	ListView searchResultList;
	// 搜索结果列表适配器
	CitySearchAdapter searchAdapter;
	// 没有搜索结果显示
	TextView noResultText;

	RelativeLayout searchResultLayout;

	/**
	 * Parallel to cityPinyins: the same index refers to the same city.
	 */
	List<String> cityNames = new ArrayList<String>();

	/**
	 * Stored upper-cased so that prefix searches can compare against the upper-cased query.
	 */
	List<String> cityPinyins = new ArrayList<String>();

	/**
	 * Backs cityListView: the city names plus letter headers, with the current live city prepended
	 * unless it is "全国".
	 */
	List<String> displayNames = new ArrayList<String>();

	/**
	 * Backs searchAdapter and is mutated in place, so notifyDataSetChanged must follow every
	 * change.
	 */
	List<String> searchResults = new ArrayList<String>();

	public String zhiboCity;// 当前直播定位城市
	private SharedPreferences cityPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.zb_activity_city, 2);
		initViews();
		initData();
		initListeners();
		// 先读取本地缓存的城市数据，版本不符或为空时再请求网络
		CityListResponse cityListResponse = PreferencesHelper.loadObject(cityPrefs, CityListResponse.class);// 读取信息
		// The cache is used only if its cityversion equals Constants2.cityListVersion, the marker
		// written when a network load is saved, and it holds cities. Otherwise the list is fetched
		// again.
		if (cityListResponse != null && !CommonUtils.isEmpty(cityListResponse.cityversion) && Constants2.cityListVersion.equals(cityListResponse.cityversion)) {
			// A matching cache with no cities still triggers a network load.
			if (cityListResponse.data != null && cityListResponse.data.size() > 0) {
				populateCityList(cityListResponse.data);
			} else{
				loadCityList();
			}
		} else{
			loadCityList();
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The query is trimmed. A city matches if its name contains the query or its pinyin
			// starts with the upper-cased query, and only if its name does not start with an ASCII
			// letter, which keeps header-like entries out. For example, "bei" becomes "BEI" and
			// matches the pinyin "BEIJING".
			if (!CommonUtils.isEmpty(s.toString()) && !CommonUtils.isEmpty(s.toString().trim()) && s.toString().trim().length() > 0) {
				List<String> searchTempList = new ArrayList<String>();
				for (int i = 0; i < cityNames.size(); i++) {
					String cityName = cityNames.get(i);
					String cityPinyin = cityPinyins.get(i);
					if ((cityName.contains(s.toString().trim()) && startsWithNonLetter(cityName)) || (cityPinyin.startsWith(s.toString().toUpperCase().trim()) && startsWithNonLetter(cityName))) {
						searchTempList.add(cityName);
					}
				}
				if (searchTempList.size() > 0) {
					searchResults.clear();
					searchResults.addAll(searchTempList);
					searchAdapter.notifyDataSetChanged();
					searchResultList.setVisibility(View.VISIBLE);
					// A non-empty query gets an opaque white background, showing either the
					// results or the no-result text.
					searchResultLayout.setBackgroundColor(Color
							.parseColor("#FFFFFFFF"));
					noResultText.setVisibility(View.GONE);
				} else {
					searchResults.clear();
					searchAdapter.notifyDataSetChanged();
					searchResultList.setVisibility(View.GONE);
					searchResultLayout.setBackgroundColor(Color
							.parseColor("#FFFFFFFF"));
					noResultText.setVisibility(View.VISIBLE);
				}
			} else {
				searchResults.clear();
				searchAdapter.notifyDataSetChanged();
				searchResultList.setVisibility(View.GONE);
				// An empty query hides the results and leaves a translucent dark overlay.
				searchResultLayout.setBackgroundColor(Color
						.parseColor("#4d000000"));
				noResultText.setVisibility(View.GONE);
			}

		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_back){
				finish();
			}else if(id == R.id.rl_search){
				// Opening the search swaps the bar for the input field, focuses it and raises the
				// keyboard; cancelling reverses this.
				searchLayout.setVisibility(View.VISIBLE);
				searchBar.setVisibility(View.GONE);
				searchEditText.setFocusable(true);
				searchEditText.requestFocus();
				CommonUtils.showKeyboard(activityContext, searchEditText);
			}else if(id == R.id.tv_searchcancel){
				searchLayout.setVisibility(View.GONE);
				searchBar.setVisibility(View.VISIBLE);
				CommonUtils.hideKeyboard(CityActivity.this);
			}
		}
	};

	private void initListeners() {
		backButton.setOnClickListener(clickListener);
		searchBar.setOnClickListener(clickListener);
		cancelSearchText.setOnClickListener(clickListener);
		searchEditText.addTextChangedListener(searchWatcher);
		cityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 字母索引项不可选
						Pattern pattern = Pattern.compile("[A-Z]");
						Matcher matcher = pattern.matcher(displayNames
								.get(position));
						if (!matcher.matches()) {
							BindProjActivity.cityName = displayNames
									.get(position);
							startActivityWithAnim(new Intent(activityContext,
									SelectXQActivity.class).putExtra("from",
									"kfy"));
							finish();
						}
					}
				});

		searchResultList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BindProjActivity.cityName = searchResults
								.get(position);
						startActivityWithAnim(new Intent(activityContext,
								SelectXQActivity.class).putExtra("from", "kfy"));
						finish();
					}
				});
	}

	private void initViews() {
		cityListView = (ListView) findViewById(R.id.lv_city);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		backButton = (Button) findViewById(R.id.btn_back);
		searchBar = (RelativeLayout) findViewById(R.id.rl_search);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchEditText = (EditText) findViewById(R.id.et_searchCity);
		cancelSearchText = (TextView) findViewById(R.id.tv_searchcancel);
		searchResultList = (ListView) findViewById(R.id.lv_searchcity);
		noResultText = (TextView) findViewById(R.id.tv_no_result);
		searchResultLayout = (RelativeLayout) findViewById(R.id.rl_search_result);
	}

	private void initData() {
		// If the current city is "全国", the sidebar's current-city index is hidden, and
		// populateCityList does not prepend it.
		zhiboCity = getIntent().getStringExtra("zhibocity");
		cityPrefs = activityContext.getSharedPreferences("CityListShareName",Context.MODE_PRIVATE);
		if (zhiboCity != null && "全国".equals(zhiboCity)) {
			sideBar.hideCurrentCityIndex();
		}
		sideBar.setListView(cityListView);
		//设置sideBar控件的高度
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// The sidebar is sized from the full display height in pixels.
		sideBar.setSize(dm.heightPixels);
		searchAdapter = new CitySearchAdapter(activityContext, searchResults);
		searchResultList.setAdapter(searchAdapter);

	}
	/**
	 * Each call appends to all three lists without clearing them.
	 */
	private void populateCityList(List<CityListResponse.CityItem> cityItems) {
		for (CityListResponse.CityItem cityItem : cityItems) {
			cityNames.add(cityItem.city_name);
			cityPinyins.add(cityItem.city_pinyin.toUpperCase());
		}
		displayNames.addAll(cityNames);
		// Each letter is inserted before the first city whose pinyin is exactly that letter. Going
		// from Z down to A inserts at the higher indices first, so when the matches appear in
		// alphabetical order, earlier positions are not shifted. For pinyins ["A", "AN", "B"], "B"
		// goes in at 2 and then "A" at 0.
		for (int i = letters.length - 1; i >= 0; i--) {
			String letter = letters[i];
			int index = cityPinyins.indexOf(letter);
			if (index > -1) {
				displayNames.add(index, letter);
			}
		}
		if (zhiboCity != null && !"全国".equals(zhiboCity)) {
			displayNames.add(0, zhiboCity);
		}
		cityAdapter = new CityListAdapter(activityContext,
				displayNames, zhiboCity);
		cityListView.setAdapter(cityAdapter);
	}



	/**
	 * 城市名第一个字符是否不是字母
	 */
	public static boolean startsWithNonLetter(String str) {
		// An empty or null name counts as starting with a letter. Only ASCII a-z and A-Z count as
		// letters: "北京" gives true and "Anshan" gives false.
		if (CommonUtils.isEmpty(str)) {
			return false;
		}
		char firstWord = str.charAt(0);
		if ((firstWord < 'a' || firstWord > 'z')
				&& (firstWord < 'A' || firstWord > 'Z')) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Fetches every city from the "fangService" endpoint. A non-empty reply is stamped with
	 * Constants2.cityListVersion and cached; a cache write that fails is printed and ignored, and
	 * the list is still shown. A null or empty reply, or a failed request, shows the network error
	 * instead.
	 */
	private void loadCityList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("messagename", "newhouse_getAllCities");
		params.put("service", "CompAppAndroid");
		showProgress();
		HttpClient2.getInstance().getWithClass("fangService", params,
				CityListResponse.class, new HttpClient2.HttpCallback() {

					@Override
					public void onSuccess(Object response) {
						CityListResponse cityListResponse = (CityListResponse) response;
						if (cityListResponse != null) {
							List<CityListResponse.CityItem> cityItems = cityListResponse.data;
							if (cityItems != null && cityItems.size() > 0) {
								hideProgress();
								cityListResponse.cityversion = Constants2.cityListVersion;// 固定标识第一次从网络接口拿的数据
								try {
									PreferencesHelper.saveObject(cityPrefs, cityListResponse);
								} catch (Exception e) {
									e.printStackTrace();
								}
								populateCityList(cityItems);
							} else{
								showNetworkError(CityActivity.this);
							}
						} else{
							showNetworkError(CityActivity.this);
						}
					}

					@Override
					public void onFailure2() {
						showNetworkError(CityActivity.this);
					}
				});
	}



}
