/*
 * Shows one category tab as a paged grid of video items and puts a banner ad row at the top of
 * that grid. onCreateView reads the arguments, builds the views, binds the listeners and loads the
 * first page if this tab is the selected one. loadList requests a page, and
 * RoomListCallback.handleResult merges the rows into items, which is the list the adapter
 * displays. After each successful non-empty load, page moves on by one. A successful first page
 * triggers loadBanners, which replaces the row at index 0 whose rectype is "adyyw" and keeps
 * adItems in step with that row.
 */
package com.zalnelia.app.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.HomeLiveActivity;
import com.zalnelia.app.adapter.CategoryAdapter;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StatisticsUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.model.AdResponse;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.model.VideoPageResponse;
import com.zalnelia.app.view.ListSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeLiveListFragment extends BaseFragment implements View.OnClickListener{
	private View rootView;
	private SwipeRefreshLayout refreshLayout;
	private ProgressView progressView;
	private ImageView backToTopButton;
	private XRecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private CategoryAdapter adapter;
	/**
	 * This is the same list the adapter was built with, so each change to it must be followed by
	 * an adapter notify call.
	 */
	private List<VideoBase> items = new ArrayList<VideoBase>();
	/**
	 * Holds the ads shown in the top row; a non-empty list marks that an "adyyw" row was inserted
	 * at index 0.
	 */
	private ArrayList<AdInfo> adItems = new ArrayList<AdInfo>();
	/**
	 * Set in onActivityCreated and cleared in the first onResume, so that resume does not repeat
	 * the load already started from onCreateView.
	 */
	private boolean justCreated = false;

	/**
	 * Holds the next page to request; a successful non-empty load increments it, and a refresh
	 * resets it to 1.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Holds the server's total count; handleResult compares it with items.size(), and that size
	 * includes the ad row.
	 */
	private int total = 0;
	private String requestTag;

	public String tagIds, groupIds, identifyCode;
	private String moreLiveId;
	private String from;
	private String iconName = "";// tab的Title 用于验证当前tab
	private String categoryId = "";
	private String isSelected = "";// 是否选中(1是0否)
	private int showTemplate;
	private String pageId;
	public String city;

	public static HomeLiveListFragment newInstance(){
		return new HomeLiveListFragment();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		justCreated = true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.live_attention_frament, null);
		readArguments();
		initViews();
		bindListeners();

		// "1".equals already rejects a null isSelected. The tab loads here only if its iconName
		// matches the current title in either host.
		if(StringUtils2.isNotEmpty(isSelected) && "1".equals(isSelected) && (HomeLiveActivity.currentTabTitle.equals(iconName) || HomeFragment.selectedTabName.equals(iconName))) {
			reloadFirstPage();
		}
		return rootView;
	}

	private void readArguments() {
		if (getArguments() != null) {
			categoryId = getArguments().getString("id");
			iconName = getArguments().getString("iconName");
			isSelected = getArguments().getString("isSelected");
			pageId = getArguments().getString("pageid");
			from = getArguments().getString("from");
			moreLiveId = getArguments().getString("moreLiveId");
			tagIds = getArguments().getString("tagids");
			groupIds = getArguments().getString("groupids");
			identifyCode = getArguments().getString("identifycode");
			// If the argument is absent, getInt returns 1. An explicit 0 becomes 1 below, and any
			// other value, such as 2, is kept.
			showTemplate = getArguments().getInt("showTemplate", 1);
			city = getArguments().getString("city", AppConfig2.currentCity);
		}
		// This also applies when there are no arguments at all, because the field then stays 0 and
		// becomes 1.
		if(showTemplate == 0) {
			showTemplate = 1;
		}
		// This catches a "city" argument that was present but empty or null, where the getString
		// default does not apply.
		if(StringUtils2.isEmpty(city)) {
			city = AppConfig2.currentCity;
		}
	}

	@Override public String getPageName() {
		return pageId;
	}

	private void initViews() {
		// init views and adapter
		refreshLayout = rootView.findViewById(R.id.library_refresh);
		progressView = rootView.findViewById(R.id.progressbg);
		backToTopButton = rootView.findViewById(R.id.iv_zf_backtotop);
		recyclerView = rootView.findViewById(R.id.rv_datas);
		// Uses a grid six units wide; how many units each row takes is left to the adapter and
		// decoration.
		layoutManager = new GridLayoutManager(context, 6,GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new ListSpacingDecoration(context, R.dimen.list_right_left_space, R.dimen.list_center_space));
		recyclerView.setItemAnimator(null);
		// XRecyclerView's own pull-to-refresh is turned off; pull-to-refresh comes from the
		// SwipeRefreshLayout listener instead.
		recyclerView.setPullRefreshEnabled(false);
		// The scroll range is the screen height minus 96dp. For example, on a 1920px screen at 3x
		// density it is 1920 - 288 = 1632.
		final int listHeight = getResources().getDisplayMetrics().heightPixels - StringUtils2.dp2px(96.0F);
		recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
			@Override public int getScrollRange() {
				return listHeight;
			}

			@Override public void onAlphaChanged(int scrollYDistance) {
				// The back-to-top button is shown once the reported value reaches 255 and hidden
				// below that.
				if(scrollYDistance >= 255){
					backToTopButton.setVisibility(View.VISIBLE);
				}else {
					backToTopButton.setVisibility(View.GONE);
				}
			}
		});
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override public void onRefresh() {
				page = 1;
				loadList(true);
			}

			@Override public void onLoadMore() {
				loadList(false);
			}
		});

		adapter = new CategoryAdapter(context, items,"");
		recyclerView.setAdapter(adapter);
	}

	private void loadBanners() {
		// Without an identify code no banner is requested, so any existing ad row is left as it
		// is.
		if(StringUtils2.isEmpty(identifyCode)){
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "esf_getAdinfoList");
		params.put("city", city);
		params.put("type", "banner");
		params.put("identifycode", identifyCode);
		HttpUtils.getInstance().requestObject("sfservice.jsp", params, AdResponse.class, false, new ResponseCallback<AdResponse>(){
			@Override public void onSuccess(AdResponse response) {
				super.onSuccess(response);
				ArrayList<AdInfo> adList = new ArrayList<>();
				if(response != null && response.adroot != null && response.adroot.root != null && response.adroot.root.size() > 0) {
					try {
						StringBuffer adBuffer = new StringBuffer();
						// Only the first PlaceInfo of each group counts. Its ads are added to the
						// row, and its non-empty PlaceID is added to a comma-joined report, which
						// keeps its trailing comma here.
						for(AdResponse.AdRoot.AdGroup group : response.adroot.root) {
							if(group != null && group.PlaceInfo != null && group.PlaceInfo.size() > 0
								&& group.PlaceInfo.get(0) != null
								&& group.PlaceInfo.get(0).AdInfo != null && group.PlaceInfo.get(0).AdInfo.size() > 0) {
								adList.addAll(group.PlaceInfo.get(0).AdInfo);
								if(!StringUtils2.isEmpty(group.PlaceInfo.get(0).PlaceID)) {
									adBuffer.append(group.PlaceInfo.get(0).PlaceID + ",");
								}
							}
						}
						if(StringUtils2.isNotEmpty(adBuffer.toString())) {
							StatisticsUtil.reportEvent(adBuffer.toString());
						}
						if (adList.size() > 0) {
							// The old ad row is removed before the new one goes in at index 0, so
							// at most one "adyyw" row sits at the top.
							if (adItems.size() > 0) {
								// 先移除列表中原有的广告
								if(items.size() > 0 && items.get(0) != null && "adyyw".equals(items.get(0).rectype)){
									items.remove(0);
								}
								adItems.clear();
							}
							// 再将广告添加到首位
							VideoBase adBase = new VideoBase();
							adBase.rectype = "adyyw";
							adBase.ads = adList;
							adBase.type = "theFirstAd";
							items.add(0, adBase);
							adItems.addAll(adList);
							adapter.notifyDataSetChanged();
						} else if(adItems.size() > 0){
							if (items.size() > 0 && items.get(0) != null && "adyyw".equals(items.get(0).rectype)) {
								items.remove(0);
								adapter.notifyDataSetChanged();
							}
							adItems.clear();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else  if(adItems.size() > 0){
					if (items.size() > 0 && items.get(0) != null && "adyyw".equals(items.get(0).rectype)) {
						items.remove(0);
						adapter.notifyDataSetChanged();
					}
					adItems.clear();
				}
			}

			@Override public void onStart() {
				super.onStart();
				boolean connected = AppUtils.isNetworkConnected(context);
				// When the device is connected, the current ad row is removed as the request
				// starts; the row is added back only if the response brings ads.
				if(connected && adItems.size() > 0){
					if(items.size() > 0 && items.get(0) != null
						&& "adyyw".equals(items.get(0).rectype)){
						items.remove(0);
						adapter.notifyDataSetChanged();
					}
					adItems.clear();
				}
			}
		});
	}


	private void bindListeners() {
		backToTopButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				scrollToTop();
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Once scrolling stops, the item decorations are recalculated so that the spacing
				// matches the rows' final positions.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) recyclerView.invalidateItemDecorations();
			}
		});
		//刷新
		refreshLayout.setOnRefreshListener(refreshListener);
	}


	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The swipe gesture passes isRefresh=true, so handleResult also calls refreshComplete
			// on the list.
			page = 1;
			loadList(true);
		}
	};




	private void reloadFirstPage() {
		page = 1;
		scrollToTop();
		// Passes isRefresh=false, so on success with page 1 the progress view is hidden with
		// hide() rather than through refreshComplete.
		loadList(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Does nothing until the fragment is visible, because reloadFirstPage needs the views
		// built in onCreateView. The page loads only for an empty list whose tab title matches.
		if(isVisible()) {
			if (isVisibleToUser && items.size() < 1
					&& (iconName.equals(HomeLiveActivity.currentTabTitle) || iconName.equals(HomeFragment.selectedTabName))) {
				reloadFirstPage();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 加载列表
	 *
	 * @param isRefresh 是否为刷新
	 */
	public void loadList(boolean isRefresh) {
		// Cancels the request stored under requestTag, if there is one, before the new request is
		// sent.
		if (!StringUtils2.isEmpty(requestTag)) {
			HttpUtils.getInstance().cancelByUrl(requestTag);
		}
		// The full-screen loading view is shown only when nothing is listed yet; later pages rely
		// on the list's own load-more footer.
		if (items.size() <= 0) {
			progressView.clearAnimation();
			progressView.showLoadingAgain();
			progressView.setVisibility(View.VISIBLE);
			progressView.setClickable(false);
		}
		HashMap<String, String> params = new HashMap<>();

		params.put("messagename", "shakingRoom_recolist");
		params.put("page", "" + page);
		params.put("pagesize", "" + pageSize);
		params.put("city", AppConfig2.currentCity);
		params.put("categoryids", categoryId);
		// Filters are sent only when they are non-empty, so an empty argument leaves the server
		// default in place.
		if(StringUtils2.isNotEmpty(tagIds)) {
			params.put("tagids", tagIds);
		}
		if(StringUtils2.isNotEmpty(groupIds)) {
			params.put("groupids", groupIds);
		}
		if(StringUtils2.isNotEmpty(moreLiveId)) {
			params.put("id", moreLiveId);
		}
		if(StringUtils2.isNotEmpty(identifyCode)) {
			params.put("identifycode", identifyCode);
		}

		HttpUtils.getInstance().requestObject("sfservice.jsp", params,VideoPageResponse.class, false, new RoomListCallback(isRefresh));
	}

	class RoomListCallback extends ResponseCallback<VideoPageResponse> {
		private boolean isRefresh;

		public RoomListCallback(boolean isRefresh){
			this.isRefresh = isRefresh;
		}

		@Override
		public void onSuccess(VideoPageResponse response) {
			super.onSuccess(response);
			refreshLayout.setRefreshing(false);
			handleResult(response);
		}

		@Override public void onFailure(String errorNo) {
			super.onFailure(errorNo);
			requestTag = errorNo;
		}

		@Override
		public void onStart() {
			super.onStart();
			refreshLayout.setRefreshing(false);
			showNetworkError();
		}

		private void handleResult(VideoPageResponse response) {
			VideoBase tempVideoBase = null;
			if (response != null && response.dataList != null && response.dataList.size() > 0) {
				// A first-page reload over an existing list clears the old rows but keeps the ad
				// row, if adItems is non-empty and index 0 holds it.
				if (items != null && items.size() > 0 && (page == 1)) {
					// 第一页时保留首位的广告
					if (adItems.size() > 0 && items.size() > 0 && items.get(0) != null
						&& "adyyw".equals(items.get(0).rectype)) {
						tempVideoBase = items.get(0);
					} else {
						tempVideoBase = null;
					}
					items.clear();
					if (tempVideoBase != null) {
						items.add(tempVideoBase);
					}
					adapter.notifyDataSetChanged(); // the rows shown go before the new page's are told in
					scrollToTop();
				}
				// Every row of this page takes the fragment's template before it is handed to the
				// adapter.
				for(VideoBase item : response.dataList) {
					item.showTemplate = showTemplate;
				}
				appendItems(response.dataList);
				if (!StringUtils2.isEmpty(response.total)) {
					total = Integer.parseInt(response.total.trim());
				}
				if (isRefresh) {
					recyclerView.refreshComplete(null);
				}
				if (page > 1) recyclerView.loadMoreComplete(true);
				else if (!isRefresh) progressView.hide();
				progressView.setVisibility(View.GONE);
				// Example: on the first page, 20 rows plus the ad row make 21. With total 35, more
				// can load; with total 15, the list is marked as having no more.
				if (page == 1 && items.size() >= total) {
					recyclerView.setNoMoreNoDiXian(true);
				}
				// Banners are fetched only after a non-empty first page, so an empty tab gets no
				// ad row.
				if(page == 1) {
					loadBanners();
				}
				page++;

				// Collects the PlaceIDs of ad rows that arrive inside the page data. deleteCharAt
				// drops the trailing comma, so "A,B," is reported as "A,B".
				StringBuffer adBuffer = new StringBuffer();
				for(VideoBase temp : response.dataList) {
					if(!StringUtils2.isEmpty(temp.rectype) && "adyyw".equals(temp.rectype) && temp.ads != null && temp.ads.size() > 0) {
						for(AdInfo ad : temp.ads) {
							adBuffer.append(ad.PlaceID + ",");
						}
					}
				}
				if(!StringUtils2.isEmpty(adBuffer.toString()) && adBuffer.toString().length() > 0) {
					StatisticsUtil.reportEvent(adBuffer.deleteCharAt(adBuffer.length() - 1).toString());
				}
			} else if (page == 1) {
				items.clear();
				adapter.notifyDataSetChanged();
				progressView.setVisibility(View.VISIBLE);
				progressView.showNoData();
				progressView.setClickable(false);
			} else {
				progressView.setVisibility(View.GONE);
				recyclerView.setNoMore(true);
			}
		}

		//断网或者网络连接超时
		private void showNetworkError() {
			refreshLayout.setRefreshing(false);
			// With an empty list the full-screen error view is shown; otherwise a toast appears
			// and the load-more footer is ended as unsuccessful.
			if (items == null || items.size() <= 0) progressView.showNetworkError();
			else {
				showToast("网络请求超时，请稍候重试");
				recyclerView.loadMoreComplete(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads when coming back to an empty list whose tab is current, except on the first
		// resume after creation.
		if(!justCreated && items.size() < 1
				&& (iconName.equals(HomeLiveActivity.currentTabTitle) || iconName.equals(HomeFragment.selectedTabName))) {
			reloadFirstPage();
		}
		justCreated = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void appendItems(List<VideoBase> dataList) {
		if (dataList == null || dataList.size() == 0) return;

		// Example: with 21 rows and 20 new ones, the adapter is told about 20 inserts starting at
		// position 21.
		int firstInserted = items.size();//新增数据的开始位置
		items.addAll(dataList);
		adapter.notifyItemRangeInserted(firstInserted, dataList.size());
	}

	public void scrollToTop() {
		// Returns without doing anything if the views have not been created yet.
		if (recyclerView == null) return;
		// 先取消当前的触摸滑动，再回到顶部
		recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
			SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
		recyclerView.scrollToPosition(0);
	}

}
