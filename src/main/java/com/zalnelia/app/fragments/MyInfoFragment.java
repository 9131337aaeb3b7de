/*
 * Shows the logged-in user's items in a two-column staggered grid, fetched from the server page by
 * page. refresh resets paging and loads page 1. Scrolling down to the end, while more pages remain
 * and no request is running, loads the next page. Each successful page is added to allItems, and
 * the whole list is pushed to the adapter. The total count and whether the list is empty are
 * reported through the optional countListener.
 */
package com.zalnelia.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.adapter.MyPublishListAdapter;
import com.zalnelia.app.entity.CollectResponse;
import com.zalnelia.app.entity.CollectItem;
import com.zalnelia.app.base.entity.UserInfo;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.HttpManager;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.listener.CollectCallback;
import com.zalnelia.app.view.MyPublishItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我发布的Fragment
 * 
 */
public class MyInfoFragment extends BaseFragment {

	private View rootView;

	private Activity activity;

	private RecyclerView recyclerView;

	private StaggeredGridLayoutManager layoutManager;

	private MyPublishListAdapter adapter;

	private ProgressView progressView;

	/**
	 * One-based page to request next; it grows only after a successful page that leaves more
	 * items.
	 */
	private int pageIndex = 1;

	private int pageSize = 20;

	private int totalCount = 0;

	/**
	 * Holds the last page returned; it is replaced by each successful response's data.
	 */
	private ArrayList<CollectItem> pageItems = new ArrayList<CollectItem>();

	/**
	 * All pages loaded so far; this is what the adapter always receives.
	 */
	private ArrayList<CollectItem> allItems = new ArrayList<CollectItem>();

	/**
	 * Updated only while scrolling down, so scrolling up keeps its last value.
	 */
	private Boolean nearBottom = false;

	private Boolean hasMore = false;

	/**
	 * Blocks a scroll-triggered load while one is in flight; refresh does not check it.
	 */
	private boolean isLoading = false;

	protected View footView;

	protected TextView footText;

	CollectCallback countListener;

	public MyInfoFragment() {
	}

	public void setCountListener(CollectCallback countListener) {
		this.countListener = countListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_myinfo, container, false);
		activity = getActivity();
		findViews();
		setupRecyclerView();
		setListeners();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setupRecyclerView() {
		getResources().getDisplayMetrics();
		// The two spans must match the 2-element arrays used in the scroll listener.
		layoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new MyPublishItemDecoration(StringUtils2
				.dip2px(8.0F)));
		// Item animations are off, so replacing the item range redraws without animated moves.
		recyclerView.setItemAnimator(null);
		adapter = new MyPublishListAdapter(activity);
		recyclerView.setAdapter(adapter);
	}

	private void findViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rcy_my_publish);
		progressView = (ProgressView) rootView.findViewById(R.id.view_progress);
		initFootView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setListeners() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// One slot per span of the two-column layout.
				int[] into = new int[2];
				layoutManager.findFirstCompletelyVisibleItemPositions(into);
				// 滑动停止或者拖动停止
				if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (into[0] == 1 || into[1] == 1)) {
					// When scrolling stops with item 1 as the first fully visible item in either
					// column, the list is near the top. The spans are reassigned so the staggered
					// layout can close gaps left between the columns.
					layoutManager.invalidateSpanAssignments();
				}
				// 滑到底部
				if (newState == RecyclerView.SCROLL_STATE_IDLE && nearBottom
						&& hasMore && !isLoading) {
					// Loads the next page only when scrolling has stopped, the end was reached,
					// more items exist and no request is running.
					loadData();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int[] into = new int[2];
				// Uses the first visible position of column 0 only.
				int first = layoutManager.findFirstVisibleItemPositions(into)[0];
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				// 向下滑动时判断是否已到列表末尾
				if (dy > 0) {
					// For example, with first 34, 6 children and 40 items, 34 + 6 >= 40, so the
					// end counts as reached.
					if ((visibleItemCount + first) >= totalItemCount) {
						nearBottom = true;
					} else {
						nearBottom = false;
					}
				}
			}
		});
		// Tapping the progress view retries from page 1.
		progressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	public void refresh() {
		UserInfo userInfo = ZalneLiaApp.getInstance().getLoginUser();
		pageIndex = 1;
		totalCount = 0;
		if (pageItems != null) {
			pageItems.clear();
		}
		if (allItems != null && pageIndex == 1) {
			allItems.clear();
		}
		// With no logged-in user, the now-empty list is shown and no request is sent.
		if (userInfo == null || !StringUtils2.isNotEmpty(userInfo.userid)) {
			if (adapter != null) {
				adapter.replaceItems(0, allItems.size(), allItems);
			}
			return;
		}
		if (progressView != null) {
			progressView.show();
		}
		loadData();
	}

	public void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		isLoading = true;

		params.put("messagename", "shakingRoom_list");
		params.put("page", pageIndex + "");
		params.put("pageSize", pageSize + "");
		UserInfo userInfo = ZalneLiaApp.getInstance().getLoginUser();
		// passportId is sent only for a logged-in user with a non-empty id.
		if (userInfo != null && StringUtils2.isNotEmpty(userInfo.userid)) {
			params.put("passportId", userInfo.userid);
		}

		HttpManager.getInstance().request(params, CollectResponse.class,
				new HttpManager.RequestCallback() {
					@Override
					public void onSuccess(Object t) {
						isLoading = false;
						if (progressView != null) {
							// Hidden with GONE here, but with hide() on failure.
							progressView.setVisibility(View.GONE);
						}
						CollectResponse myPublishResponse = (CollectResponse) t;
						if (t != null	&& StringUtils2.isNotEmpty(myPublishResponse.code)
										&& "1".equals(myPublishResponse.code)) {
							pageItems = (ArrayList<CollectItem>) myPublishResponse.data;
							// Page 1 replaces the list rather than adding to it.
							if (pageIndex == 1) {
								allItems.clear();
							}
							if (pageItems != null && pageItems.size() > 0) {
								allItems.addAll(pageItems);
							}
							adapter.replaceItems(0, allItems.size(), allItems);
							totalCount = myPublishResponse.total;
							if (countListener != null) {
								countListener.onTotalChanged(totalCount);
							}
							// With a total of 45 and a page size of 20: page 1 leaves 45 > 20, so
							// the index goes to 2; page 2 leaves 45 > 40, so it goes to 3; page 3
							// has 45 <= 60, so loading stops and the end text shows.
							if (totalCount <= pageSize * pageIndex) {
								hasMore = false;
								updateFooterText(true);
							} else {
								updateFooterText(false);
								adapter.addFooterView(footView);
								hasMore = true;
								// 动态改变pageIndex
								pageIndex++;
							}
							if (countListener != null) {
								countListener.onEmptyChanged(totalCount <= 0);
							}
						} else {
							if (adapter != null) {
								adapter.replaceItems(0, allItems.size(), allItems);
							}
						}
					}

					@Override
					public void onFailure() {
						// After a failure, emptiness is judged from the items already loaded.
						isLoading = false;
						if (progressView != null) {
							progressView.hide();
						}
						if (countListener != null) {
							countListener.onEmptyChanged(allItems.isEmpty());
						}
					}
				});
	}

	@Override
	protected void initFootView() {
		// Inflated without a parent, so the layout params of the layout's root element are not
		// applied.
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_mypublish, null);
		footText = (TextView) footView.findViewById(R.id.tv_more_text);
	}

	private void updateFooterText(boolean isLoadAll) {
		// true shows the all-loaded text; false shows the pull-up-for-more prompt.
		footText.setText(isLoadAll ? "我也是有底线的..." : "上滑加载更多");
	}

}
