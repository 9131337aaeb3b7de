/*
 * Lists the hosts that match a search keyword in a single vertical column, loading them one page
 * per request into userResults. The view is built in onCreateView, and the first load starts
 * there, in setUserVisibleHint or in onResume, each checking iconName against a current-tab name.
 * loadData posts the keyword, city, page and newcode to sfservice.jsp with a UserSearchCallback.
 * That callback appends each page of hostHits, switches the progress view between loading, no-data
 * and error, and advances page. The page field is shared by refresh, the loading listener and the
 * callback, so every restart resets it to 1.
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
import com.zalnelia.app.adapter.SearchResultUserAdapter;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.model.LiveRoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchresultUserFrgment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ProgressView progressView;
    private ImageView backToTopButton;
    private XRecyclerView recyclerView;
    private SearchResultUserAdapter adapter;
    private boolean userVisible;
    private boolean initialized;

    /**
     * Holds the message from the last failed request; loadData cancels by this value before each
     * new request when it is non-empty.
     */
    private String requestTag;
    /**
     * Passed to the adapter when it is built; additions are followed by notify calls in
     * appendResults.
     */
    private List<LiveRoomInfo.HostInfo> userResults = new ArrayList<>();

    /**
     * Next page to request, counting from 1; handleData raises it only after a non-empty page, so
     * an empty response leaves it unchanged.
     */
    private int page = 1;
    private int pageSize = 20;
    private int totalCount = 0;
    private int[] firstVisiblePositions = new int[2];
    private String iconName = "";
    private String keyWord = "";
    private String isSelected = "";
    private String newcode;



    public SearchresultUserFrgment() {
    }

    public static SearchresultUserFrgment newInstance() {
        return new SearchresultUserFrgment();
    }

    /**
     * True from onActivityCreated until the end of the next onResume, so that first resume leaves
     * the initial load to onCreateView.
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
        // Loads immediately only when this tab is marked selected with "1" and matches the
        // activity's current tab; loadData needs the views created just above.
        if (StringUtils2.isNotEmpty(isSelected)) {
            if ("1".equals(isSelected) &&  LiveSearchResultActivity.currentTab.equals(iconName)) {
                refresh();
            }
        }
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            iconName = getArguments().getString("iconName");
            isSelected = getArguments().getString("isSelected");
            keyWord = getArguments().getString("keyWord");
            newcode = getArguments().getString("newcode");


        }
    }

    private void initViews() {
        progressView = (ProgressView) rootView.findViewById(R.id.progressbg);
        backToTopButton = (ImageView) rootView.findViewById(R.id.iv_zf_backtotop);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_datas);
        // A single vertical column, with no item decoration.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setPullRefreshEnabled(false);
        final int maxHeight = getResources().getDisplayMetrics().heightPixels
                - StringUtils2.dpToPx(96);
        // The back-to-top button appears only while the reported alpha is 255, over a range of
        // screen height minus 96dp.
        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                if (alpha >= 0xff) {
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
        // onRefresh restarts at page 1 and flags a refresh; onLoadMore requests the page that
        // handleData left in page.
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
        adapter=new SearchResultUserAdapter(context, userResults, "SearchresultUserFrgment");
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        initialized = true;
        // Tapping retries from page 1; handleError makes the view clickable after an error, and
        // the loading and no-data states make it unclickable again.
        progressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, the item decorations are invalidated so their offsets are
                // recomputed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    SearchresultUserFrgment.this.recyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Restarts at page 1 without the refresh flag, so on success handleData hides the progress
     * view instead of calling refreshComplete.
     */
    private void refresh() {
        page = 1;
        scrollToTop();
        loadData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            userVisible = isVisibleToUser;
            // Loads only when the fragment is already visible, is shown to the user, has an empty
            // list, and iconName matches the activity's current tab or HomeFragment's selected tab
            // name.
            if (isVisibleToUser && userResults.size() < 1) {// user visible and list is empty
                if(iconName.equals(LiveSearchResultActivity.currentTab) || iconName.equals(HomeFragment.selectedTabName)){
                    refresh();
                }
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Null or empty pages are ignored. Appending to an empty list redraws everything, which also
     * covers a page-1 reload where handleData cleared the list without a removal notify; later
     * pages insert a range, for example (20, 20).
     */
    private void appendResults(List<LiveRoomInfo.HostInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int position = userResults.size();
        userResults.addAll(list);
        if (position == 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(position, list.size());
        }
    }

    /**
     * 返回顶部
     */
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        // A synthetic ACTION_CANCEL ends any touch gesture in progress before the jump to position
        // 0.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0));
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the resume right after onActivityCreated; any later resume with no results and a
        // matching tab loads again.
        if (!activityCreated && (userResults.size() < 1)) {
            if (iconName.equals(LiveSearchResultActivity.currentTab) || iconName.equals(HomeFragment.selectedTabName)) {
                refresh();
            }
        }
        activityCreated = false;
    }

    /**
     * A non-empty newcode picks the first of two fixed names.
     */
    @Override
    public String getPageName() {
        if(StringUtils2.isNotEmpty(newcode)){
            return "df_sy^scxmjgzb2_app";
        }
        return "df_sy^scjgzb2_app";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadData(final boolean isRefresh) {
        if (!StringUtils2.isEmpty(requestTag)) {
            HttpUtils.getInstance().cancelByUrl(requestTag);
        }
        // The loading state replaces the content only while the list is empty, so load-more keeps
        // the current rows visible.
        if (userResults.size() <= 0) {
            progressView.clearAnimation();
            progressView.showLoadingAgain();
            progressView.setVisibility(View.VISIBLE);
            progressView.setClickable(false);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "live_searchDetail");
        map.put("page", "" + page);
        map.put("pagesize", "20");
        map.put("city", AppConfig2.currentCity);
        map.put("q", keyWord);
        // Unlike the grid tab, this request also sends newcode.
        map.put("newcode", newcode);
        HttpUtils.getInstance().requestObject("sfservice.jsp", map, LiveRoomInfo.class, false, new UserSearchCallback(isRefresh));

    }

    /**
     * Keeps the isRefresh flag of the request, so handleData knows whether to end a refresh
     * indicator.
     */
    class UserSearchCallback extends ResponseCallback<LiveRoomInfo> {
        private boolean isRefresh;

        public UserSearchCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(LiveRoomInfo response) {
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
         * An empty hostHits shows no-data on page 1, or marks the end on later pages. Otherwise
         * the old rows are cleared on page 1, the new page is appended and page is incremented;
         * for example, hosttotal "45" with 20 hosts received moves page to 2 and leaves more to
         * load.
         */
        private void handleData(LiveRoomInfo roomHomeInfo) {
            if (roomHomeInfo == null
                    || roomHomeInfo.hostHits == null
                    || roomHomeInfo.hostHits.size() <= 0) {// 无数据

                if (page == 1) { // 第一页，无数据
                    progressView.setVisibility(View.VISIBLE);
                    progressView.showNoData();
                    progressView.setClickable(false);
                } else {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setNoMore(true);
                }
            } else { // 有数据，展示
                if (userResults != null
                        && userResults.size() > 0
                        && page == 1) {//第一页清空之前数据
                    userResults.clear();
                    scrollToTop();
                }
                appendResults(roomHomeInfo.hostHits);

                // A missing or non-numeric hosttotal keeps the previous totalCount, which starts
                // at 0, so the first-page check below then marks the list complete.
                if (!StringUtils2.isEmpty(roomHomeInfo.hosttotal)
                        && StringUtils2.isNumeric(roomHomeInfo.hosttotal.trim())) {
                    totalCount = Integer.parseInt(roomHomeInfo.hosttotal.trim());
                }
                if (isRefresh) {
                    recyclerView.refreshComplete(null);
                }
                if (page > 1) {//加载更多成功
                    recyclerView.loadMoreComplete(true);
                } else {
                    if (!isRefresh) {
                        progressView.hide();
                    }
                }
                progressView.setVisibility(View.GONE);
                // The end-of-list check runs only after the first page, for example 8 hosts with a
                // total of 8; later pages stop only when a response comes back empty.
                if (page == 1) {
                    if (userResults.size() >= totalCount) {
                        recyclerView.setNoMoreNoDiXian(true);
                    }
                }
                page++;

            }
        }
        /**
         * With rows showing, a toast appears and load-more reports failure; with none, the
         * progress view shows the error and becomes tappable to retry.
         */
        private void handleError(){
            if (userResults != null && userResults.size() > 0) {
                showToast("网络请求超时，请稍候重试");
                recyclerView.loadMoreComplete(false);
            } else {
                progressView.setClickable(true);
                progressView.showNetworkError();
            }
        }
    }


    /**
     * Public entry that reloads from page 1.
     */
    public void reload() {
        refresh();

    }


}
