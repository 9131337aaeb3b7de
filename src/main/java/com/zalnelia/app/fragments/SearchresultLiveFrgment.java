/*
 * Shows one search-result tab as a two-column staggered grid and fills it one page per request.
 * The first load can start in onCreateView, setUserVisibleHint or onResume, and each of these
 * compares iconName with a current-tab name first. loadData builds the query from page, keyWord
 * and iconName, and sends it with a LiveSearchCallback. That callback appends each page to
 * searchResults and switches the progress view between loading, no-data and error. The page field
 * is shared by refresh, the loading listener and the callback, so every restart sets it back to 1
 * before requesting.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.LiveSearchResultActivity;
import com.zalnelia.app.adapter.LiveSearchResultListAdapter;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.model.VideoPageResponse;
import com.zalnelia.app.view.LiveListItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One search-result tab shown as a two-column staggered grid. The tab named "直播" loads rectype
 * "zhibo"; any other iconName loads "zalnelia". Results are fetched page by page into
 * searchResults.
 */
public class SearchresultLiveFrgment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ProgressView progressView;
    private ImageView backToTopButton;
    private XRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private LiveSearchResultListAdapter adapter;
    private boolean userVisible;
    private boolean initialized;

    /**
     * Holds the message from the last failed request; when it is non-empty, loadData passes it to
     * cancelByUrl before sending the next request.
     */
    private String requestTag;
    /**
     * Handed to the adapter when it is built; each change made here is followed by a matching
     * notify call so the grid stays in step with the list.
     */
    private List<VideoBase> searchResults = new ArrayList<>();

    /**
     * Next page to request, counting from 1; handleData increments it only after a non-empty page
     * arrives, so an empty response leaves it unchanged.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Parsed from the response's total; it is compared with the list size only after the first
     * page.
     */
    private int totalCount = 0;
    /**
     * One slot per span of the two-span layout; findFirstVisibleItemPositions fills it again on
     * every scroll.
     */
    private int[] firstVisiblePositions = new int[2];
    private String iconName = "";
    private String keyWord = "";
    private String isSelected = "";
    private String newcode = "";


    public SearchresultLiveFrgment() {
    }

    public static SearchresultLiveFrgment newInstance() {
        return new SearchresultLiveFrgment();
    }


    /**
     * Set by onActivityCreated and cleared at the end of the next onResume, so that first resume
     * skips its own load and leaves the initial load to onCreateView.
     */
    private boolean activityCreated = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_search_house, null);
        readArguments();
        initViews();
        initListeners();

        // Loads at once only when the arguments mark this tab selected with "1" and it equals the
        // activity's current tab; the views must exist by now because loadData uses progressView.
        if (StringUtils2.isNotEmpty(isSelected)) {
            if ("1".equals(isSelected) && LiveSearchResultActivity.currentTab.equals(iconName)) {
                refresh();
            }
        }
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            keyWord = getArguments().getString("keyWord");
            iconName = getArguments().getString("iconName");
            isSelected = getArguments().getString("isSelected");
            newcode = getArguments().getString("newcode");


        }
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Picks one of four fixed names: a non-empty newcode chooses the first pair, then "直播" takes
     * the first name of the pair and any other iconName takes the second.
     */
    @Override
    public String getPageName() {
        if(StringUtils2.isNotEmpty(newcode)){
            if ("直播".equals(iconName)) {
                return "df_sy^scxmjgzb1_app";
            } else
                return "df_sy^scxmjgdsp_app";
        }
        if ("直播".equals(iconName)) {
            return "df_sy^scjgzb1_app";
        } else
            return "df_sy^scjgdsp_app";
    }

    private void initViews() {
        progressView = (ProgressView) rootView.findViewById(R.id.progressbg);
        backToTopButton = (ImageView) rootView.findViewById(R.id.iv_zf_backtotop);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_datas);
        // Two vertical spans, which is why firstVisiblePositions has length 2.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing of 24dp, converted to pixels before it is passed to the decoration.
        recyclerView.addItemDecoration(new LiveListItemDecoration(StringUtils2.dpToPx(24)));
        // With no item animator, the range insert and remove notifications from handleData redraw
        // without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setPullRefreshEnabled(false);

        // 返回顶部按钮显示的滚动阈值：屏幕高度减去 96dp
        final int maxHeight = getResources().getDisplayMetrics().heightPixels
                - StringUtils2.dpToPx(96);
        // The back-to-top button shows only while the reported alpha is at its maximum of 255,
        // over a range of maxHeight; for example, a 2000px screen at density 3 gives 2000 - 288 =
        // 1712px.
        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                if (alpha >= 255) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public int getScrollRange() {
                return maxHeight;
            }
        });
        // onRefresh resets page and passes true, so handleData ends the refresh indicator;
        // onLoadMore keeps page, which handleData already moved past the last page received.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        adapter = new LiveSearchResultListAdapter(context, searchResults);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // When scrolling stops, invalidating the decorations makes the grid recompute the item
        // offsets.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    SearchresultLiveFrgment.this.recyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePositions =
                        layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            }
        });

        initialized = true;
        // Retries from page 1 on tap; handleError makes the view clickable after an error, and the
        // loading and no-data states turn clicking off again.
        progressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * Restarts at page 1 with isRefresh false, so handleData calls progressView.hide() instead of
     * refreshComplete; the old items stay until the new first page replaces them.
     */
    private void refresh() {
        page = 1;
        scrollToTop();
        loadData(false);
    }

    /**
     * Loads only when the fragment is already visible, becomes visible to the user and holds no
     * results, and only if iconName equals the search activity's current tab or HomeFragment's
     * selected tab name.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            userVisible = isVisibleToUser;
            if (isVisibleToUser && searchResults.size() < 1){//user visible and list is empty
                if(iconName.equals(LiveSearchResultActivity.currentTab) || iconName.equals(HomeFragment.selectedTabName)){
                    refresh();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Null or empty pages change nothing; otherwise the items go at the end, for example 20 held
     * plus 20 new gives notifyItemRangeInserted(20, 20).
     */
    private void appendResults(List<VideoBase> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int position = searchResults.size();
        searchResults.addAll(list);
        adapter.notifyItemRangeInserted(position, list.size());
    }

    /**
     * 返回顶部
     */
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        // A synthetic ACTION_CANCEL ends any touch gesture still in progress before the list jumps
        // to position 0.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0));
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on a resume with an empty list and a matching tab, except on the resume that
        // directly follows onActivityCreated.
        if (!activityCreated && (searchResults.size() < 1)) {
            if (iconName.equals(LiveSearchResultActivity.currentTab) || iconName.equals(HomeFragment.selectedTabName)) {
                refresh();
            }
        }
        activityCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The loading state is shown only while the list is empty, so a load-more keeps the current
     * items on screen.
     */
    public void loadData(final boolean isRefresh) {
        if (!StringUtils2.isEmpty(requestTag)) {
            HttpUtils.getInstance().cancelByUrl(requestTag);
        }
        if (searchResults.size() <= 0) {
            progressView.clearAnimation();
            progressView.showLoadingAgain();
            progressView.setVisibility(View.VISIBLE);
            progressView.setClickable(false);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "shakingRoom_searchlist");
        map.put("page", "" + page);
        map.put("pagesize", "" + pageSize);
        map.put("city", AppConfig2.currentCity);
        map.put("q", keyWord);
        if ("直播".equals(iconName)) {//直播
            map.put("rectype", "zhibo");
        } else {
            map.put("rectype", "zalnelia");
        }

        HttpUtils.getInstance().getObject(map,VideoPageResponse.class,new LiveSearchCallback(isRefresh));
    }

    /**
     * Carries isRefresh from the call, so handleData can tell whether a refresh indicator needs
     * ending.
     */
    class LiveSearchCallback extends ResponseCallback<VideoPageResponse> {
        private boolean isRefresh;

        public LiveSearchCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(VideoPageResponse response) {
            super.onSuccess(response);
            handleData(response);
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            requestTag = msg;
        }

        @Override
        public void onStart() {
            super.onStart();
            handleError();
        }

        /**
         * An empty response shows no-data on page 1, or marks the end of the list on later pages.
         * Otherwise, on page 1 the old items are removed first, the new page is appended, and page
         * is incremented; for example, total "35" with 20 items on page 1 leaves more to load and
         * moves page to 2.
         */
        private void handleData(VideoPageResponse roomHomeInfo){
            if (roomHomeInfo == null
                    || roomHomeInfo.dataList == null
                    || roomHomeInfo.dataList.size() <= 0) {// 无数据

                if (page == 1) { // 第一页，无数据
                    progressView.setVisibility(View.VISIBLE);
                    progressView.showNoData();
                    progressView.setClickable(false);
                } else {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setNoMore(true);
                }
            } else { // 有数据，展示
                if (searchResults != null
                        && searchResults.size() > 0
                        && page == 1) {//第一页清空之前数据

                    int removedCount = searchResults.size();
                    searchResults.clear();
                    adapter.notifyItemRangeRemoved(0, removedCount);
                    scrollToTop();
                }
                appendResults(roomHomeInfo.dataList);

                // An empty total leaves totalCount as it was, which starts at 0 and makes the
                // first-page check below mark the list complete.
                if (!StringUtils2.isEmpty(roomHomeInfo.total)) {
                    totalCount = Integer.parseInt(roomHomeInfo.total.trim());
                }
                if (isRefresh) {
                    recyclerView.refreshComplete(null);
                }
                if (page > 1) {//加载更多成功
                    recyclerView.loadMoreComplete(true);
                } else {
                    if (!isRefresh) {//隐藏加载提示
                        progressView.hide();
                    }
                }
                progressView.setVisibility(View.GONE);
                // The end-of-list check runs only on the first page, for example a total of 12
                // with 12 items received; later pages end only when a response comes back empty.
                if (page == 1) {
                    if (searchResults.size() >= totalCount) {
                        recyclerView.setNoMoreNoDiXian(true);
                    }
                }
                page++;

            }
        }
        /**
         * With items shown, the user gets a toast and load-more reports failure; with none, the
         * progress view shows the error and becomes tappable to retry.
         */
        private void handleError(){
            if (searchResults != null && searchResults.size() > 0) {
                showToast("网络请求超时，请稍候重试");
                recyclerView.loadMoreComplete(false);
            } else {
                progressView.setClickable(true);
                progressView.showNetworkError();
            }
        }
    }



    /**
     * Public entry that restarts loading from page 1.
     */
    public void reload() {
        refresh();

    }


}
