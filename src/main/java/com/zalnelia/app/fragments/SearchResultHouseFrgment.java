/*
 * Lists search hits for keyWord in one tab of LiveSearchResultActivity, requested twenty per page
 * from sfservice.jsp with the current city and shown through SearchResultHouseAdapter. A first
 * load starts from onCreateView when the tab is selected, from setUserVisibleHint or onResume when
 * the tab is current and empty, or from a tap on the progress view; the load-more footer fetches
 * later pages. HouseListCallback replaces the list on page 1, appends later pages, and switches
 * the progress view between loading, no-data and network-error. It also records a failed URL so
 * the next loadData cancels it.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.LiveSearchResultActivity;
import com.zalnelia.app.adapter.SearchResultHouseAdapter;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.model.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索结果-新房
 */

public class SearchResultHouseFrgment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ProgressView progressView;

    private XRecyclerView recyclerView;
    private ImageView backToTop;
    private SearchResultHouseAdapter adapter;
    /**
     * Tab name compared with LiveSearchResultActivity.currentTab (and with
     * HomeFragment.selectedTabName in onResume) to decide whether this tab may load.
     */
    private String iconName = "";
    /**
     * String flag from the arguments; "1" lets onCreateView start loading at once when this tab is
     * also the current one.
     */
    private String isSelected = "";
    private boolean userVisible;
    private String keyWord;

    private String errorMessage;


    private List<SearchResponse.SearchHit> houseItems = new ArrayList<>();

    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Last non-zero total from the server; only page 1 compares it with the list size to show the
     * end marker.
     */
    private int total = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes before the first onResume, so that resume skips its reload and
        // leaves the first load to onCreateView; onResume clears the flag afterwards.
        skipNextResume = true;
    }

    public static SearchResultHouseFrgment newInstance() {
        return new SearchResultHouseFrgment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_search_house, null);
        readArguments();
        initViews();
        setupListeners();
        if (StringUtils2.isNotEmpty(isSelected) && "1".equals(isSelected)) {
            if (LiveSearchResultActivity.currentTab.equals(iconName)) {
                reload();
            }
        }
        return rootView;
    }


    /**
     * 接收Fragment的参数
     */
    private void readArguments() {
        if (getArguments() != null) {
            iconName = getArguments().getString("iconName");
            isSelected = getArguments().getString("isSelected");
            keyWord = getArguments().getString("keyWord");
        }

    }

    /**
     * 布局控件初始化
     */
    private void initViews() {

        progressView = rootView.findViewById(R.id.progressbg);
        backToTop = rootView.findViewById(R.id.iv_zf_backtotop);
        recyclerView = rootView.findViewById(R.id.rv_datas);
        // 列表内容显示
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setPullRefreshEnabled(false);
        // Scroll range handed to the alpha listener: e.g. a 1920-pixel screen where 96dp is 288
        // pixels gives 1632; the back-to-top button shows once the alpha reaches 255 and hides
        // below it.
        int scrollDistance = getResources().getDisplayMetrics().heightPixels - StringUtils2.dp2px(96.0F);
        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                if (alpha >= 255) {
                    backToTop.setVisibility(View.VISIBLE);
                } else {
                    backToTop.setVisibility(View.GONE);
                }
            }

            @Override
            public int getScrollRange() {
                return scrollDistance;
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        adapter = new SearchResultHouseAdapter(context, houseItems, "SearchResultHouseFrgment");
        recyclerView.setAdapter(adapter);
    }

    /**
     * 绑定监听、事件
     */
    private void setupListeners() {
        backToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    SearchResultHouseFrgment.this.recyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // Tapping the progress view retries; it is made clickable only in the network-error state.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    /**
     * Resets paging and jumps to the top before requesting page 1; the callback then clears the
     * old hits.
     */
    private void reload() {
        pageIndex = 1;
        scrollToTop();
        loadData(false);
    }

    /**
     * 当前Fragment变为可见且无数据时加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached and shown, so hints that arrive earlier
        // are dropped and the first load is left to onCreateView or onResume.
        if (isVisible()) {
            this.userVisible = isVisibleToUser;
            if (isVisibleToUser && houseItems.size() < 1 && iconName.equals(LiveSearchResultActivity.currentTab)) {
                reload();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * 更新数据
     */
    private void appendItems(List<SearchResponse.SearchHit> items) {
        if (null == items || items.size() == 0) {
            return;
        }
        int size = houseItems.size();
        houseItems.addAll(items);
        // An empty list is redrawn wholly; otherwise only the new range is inserted, e.g. 20 held
        // plus 20 new inserts positions 20 to 39.
        if (size == 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(size, items.size());
        }
    }


    /**
     * 置顶手势
     */
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        // A synthetic ACTION_CANCEL ends any touch sequence in progress before the jump, so a
        // finger still down does not keep dragging the list.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        recyclerView.scrollToPosition(0);
    }


    private boolean skipNextResume = false;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the list is empty and this tab matches the search screen's current tab
        // or the home screen's selected tab.
        if (!skipNextResume && houseItems.size() < 1) {
            if (iconName.equals(LiveSearchResultActivity.currentTab) || iconName.equals(HomeFragment.selectedTabName)) {
                reload();
            }
        }
        skipNextResume = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 数据请求
     *
     * @param isRefresh 刷新数据
     */
    public void loadData(boolean isRefresh) {
        // errorMessage holds the URL of the last failed request; requests to it are cancelled
        // before a new one starts.
        if (!StringUtils2.isEmpty(errorMessage)) {
            HttpUtils.getInstance().cancelByUrl(errorMessage);
        }
        // Only an empty list shows the full-screen loading view, made unclickable so a tap cannot
        // start a second load while waiting.
        if (houseItems.size() <= 0) {
            progressView.clearAnimation();
            progressView.showLoadingAgain();
            progressView.setVisibility(View.VISIBLE);
            progressView.setClickable(false);
        }

        HashMap<String, String> querParams = new HashMap<>();
        querParams.put("messagename", "live_getLoupan");
        querParams.put("page", pageIndex + "");
        querParams.put("pagesize", pageSize + "");
        querParams.put("city", AppConfig2.currentCity);
        querParams.put("q", keyWord);

        HttpUtils.getInstance().requestObject("sfservice.jsp", querParams, SearchResponse.class, false, new HouseListCallback(isRefresh));
    }


    class HouseListCallback extends ResponseCallback<SearchResponse> {
        private boolean refresh;

        public HouseListCallback(boolean isRefresh) {
            refresh = isRefresh;
        }

        @Override
        public void onSuccess(SearchResponse result) {
            super.onSuccess(result);
            handleResult(result);
        }

        @Override
        public void onFailure(String url) {
            super.onFailure(url);
            errorMessage = url;
        }

        @Override
        public void onStart() {
            super.onStart();
            handleFailure();
        }

        private void handleResult(SearchResponse result) {
            // 请求成功
            if (null != result && null != result.tipHits && result.tipHits.size() > 0) {
                // A page 1 result replaces the old hits: clearing first makes appendItems see size
                // 0 and redraw the whole list.
                if (null != houseItems && houseItems.size() > 0 && pageIndex == 1) {
                    houseItems.clear();
                    scrollToTop();
                }
                appendItems(result.tipHits);


                // A zero total leaves the previous value in place.
                if (result.total != 0) {
                    total = result.total;
                }

                if (refresh) {
                    recyclerView.refreshComplete((String) null);
                }

                // 加载更多
                if (pageIndex > 1) {
                    recyclerView.loadMoreComplete(true);
                } else {
                    if (!refresh) {
                        progressView.hide();
                    }
                }

                progressView.setVisibility(View.GONE);
                // The end check runs on page 1 only; later pages end when a request returns no
                // hits, e.g. total 25 gives 20, then 5, then an empty page 3 that sets no-more.
                if (pageIndex == 1 && houseItems.size() >= total) {
                    recyclerView.setNoMoreNoDiXian(true);
                }

                pageIndex++;
            }
            // 返回无数据
            else {
                // An empty first page shows the no-data view, unclickable so that a tap does not
                // retry.
                if (pageIndex == 1) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.showNoData();
                    progressView.setClickable(false);
                } else {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setNoMore(true);
                }
            }

        }


        private void handleFailure() {
            // 网络请求失败
            if (null != houseItems && houseItems.size() > 0) { //只有append失败的情况下，展示toast
                showToast("网络请求超时，请稍候重试");
                recyclerView.loadMoreComplete(false);
            } else {
                // With an empty list the progress view shows the network error and becomes
                // clickable, so a tap reaches reload.
                progressView.setClickable(true);
                progressView.showNetworkError();
            }
        }
    }
}
