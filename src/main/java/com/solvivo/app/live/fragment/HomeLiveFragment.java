/*
 * Shows one live-stream category as a paged, two-column list, with a horizontal strip of
 * sub-category tabs above it and a banner. onCreateView builds the views, reads the fragment
 * arguments and binds listeners, in that order, because initData sets an adapter on the tab strip
 * and calls the list adapter. The category comes from the arguments or, when only parentId is
 * given, from a category request. buildRequestParams turns the category, the selected tab and the
 * city into one parameter map. loadData sends that map page by page and appends each page to
 * dataList, which the list adapter also holds. A tab click, pull-to-refresh, a tap on the error
 * view and becoming visible all restart from page 1.
 */
package com.solvivo.app.live.fragment;

import com.zalnelia.app.base.net.HttpUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solvivo.app.live.adapter.HomeLiveItemDecoration;
import com.solvivo.app.live.adapter.HomeLiveListAdapter;
import com.solvivo.app.live.adapter.LiveSecondSubTopAdapter;
import com.solvivo.app.live.adapter.LiveTopDecoration;
import com.solvivo.app.live.utils.CategoryIndexHelper;
import com.solvivo.app.live.utils.LiveHolderUtils;
import com.solvivo.app.live.view.HomeLiveBannerView;

import live.module.core.data.model.HomeCategory;
import live.module.core.data.model.LiveItem;
import live.module.core.data.model.LiveListResponse;
import live.module.core.data.model.SubCategory;
import live.module.core.data.listener.ListItemListener;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeLiveFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = HomeLiveFragment.class.getSimpleName();
    /**
     * secondId names the tab to preselect, titleName supplies the category name when the category
     * has none, and lastError keeps the text of the most recent failed list request.
     */
    private String currentCity, parentId, secondId, lastError, titleName;
    /**
     * This is the same list object handed to topAdapter, and updateTopSelection writes the
     * isSelected flags straight into its elements.
     */
    private List<SubCategory> subCategories;
    private RelativeLayout contentLayout;
    private RecyclerView topRecycler;    //顶部导航
    private HomeLiveBannerView bannerView;
    private RelativeLayout bannerContainer;
    private XRecyclerView listRecycler;
    private ProgressView progressView;
    private ImageView backToTopButton;
    private HomeCategory category;
    private View rootView;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager topLayoutManager;
    private HomeLiveItemDecoration itemDecoration;
    private LiveSecondSubTopAdapter topAdapter;
    private HomeLiveListAdapter listAdapter;
    private ListItemListener itemListener;
    /**
     * pageNo is the next page to request: every reload sets it to 1, and only a successful
     * non-empty response advances it. selectedIndex indexes subCategories, and totalCount keeps
     * the last numeric total from the server.
     */
    private int pageNo = 1, pageSize = 20, selectedIndex, totalCount = 0;
    /**
     * One slot per column of the two-span staggered layout, refilled on every scroll.
     */
    private int[] visiblePositions = new int[2];
    /**
     * The list adapter receives this list by reference, so it is only cleared or appended in
     * place, never reassigned.
     */
    private List<LiveItem> dataList = new ArrayList<>();
    /**
     * Null means loadData rebuilds the map before sending, so whoever changes the selection nulls
     * it to pick up the new tab's parameters.
     */
    private HashMap<String, String> requestParams = null;
    private String fromPage;

    private void initData() {
        if (getArguments() == null) {
            return;
        }
        category = (HomeCategory) getArguments().getSerializable("serializable");
        parentId = getArguments().getString("parentId");
        currentCity = getArguments().getString("currentCity");
        secondId = getArguments().getString("secondid");
        fromPage = getArguments().getString("from");
        titleName = getArguments().getString("titlename");
        // With neither a category object nor a parentId there is nothing to request, so the list
        // stays empty.
        if (category == null && StringUtils2.isEmpty(parentId)) return;
        if (category != null) {
            subCategories = category.childList;
            topAdapter = new LiveSecondSubTopAdapter(getActivity(), subCategories);
            topRecycler.setAdapter(topAdapter);
            listAdapter.setExtraParam(category.name);
            LogUtils.logDebug("chendy", "initData " + category.name + "//" + category.id + " //" + category.param);
            if (subCategories != null && subCategories.size() > 0) {
                // The tab must be chosen before buildRequestParams, which reads subCategories at
                // selectedIndex.
                initTopSelection();
                topRecycler.setVisibility(View.VISIBLE);
            } else {
                topRecycler.setVisibility(View.GONE);
            }
            buildRequestParams();
            topAdapter.setItemClickListener((i, s, is) -> onTopTabClicked(i, s, is));
        } else {
            loadCategory();
        }
    }

    /**
     * Builds two maps: requestParams, which is sent, and extraParams, which goes to the list
     * adapter. extraParams holds only the category and tab keys, without service, passport, city
     * or paging. Later puts overwrite earlier ones, so a tab param with the same key as the
     * category param wins.
     */
    private void buildRequestParams() {
        HashMap<String, String> extraParams = new HashMap<>();
        requestParams = new HashMap<>();
        requestParams.put("messagename", "shakingRoom_tuijianShowList");
        requestParams.put("service", "FangAppAndroid");
        if (BaseApplication.getInstance().getLoginUser() != null) {
            requestParams.put("passportId", BaseApplication.getInstance().getLoginUser().userid);
        }
        requestParams.put("cityname", currentCity);
        if (category != null && !StringUtils2.isEmpty(category.param) && category.param.contains("=")) {
            // "a=b" gives key a and value b, and "a=b=c" keeps only a and b. "a=" splits to one
            // element because trailing empty strings are dropped, so it adds nothing.
            String[] split = category.param.split("=");
            if (split.length > 1 && !StringUtils2.isEmpty(split[0]) && !StringUtils2.isEmpty(split[1])) {
                requestParams.put(split[0], split[1]);
                extraParams.put(split[0], split[1]);
            }
        }
        // categoryname falls back to titleName when the category name is empty, and is left out
        // when both are empty.
        if (category != null) {
            if (!StringUtils2.isEmpty(category.name)) {
                requestParams.put("categoryname", category.name);
                extraParams.put("categoryname", category.name);
            } else {
                if (StringUtils2.isNotEmpty(titleName)) {
                    requestParams.put("categoryname", titleName);
                    extraParams.put("categoryname", titleName);
                }
            }
        }
        // If subCategories is null or selectedIndex is past its end, only the category-level keys
        // are sent.
        if (subCategories != null && selectedIndex < subCategories.size() && subCategories.get(selectedIndex) != null) {
            if (!StringUtils2.isEmpty(subCategories.get(selectedIndex).param) && subCategories.get(selectedIndex).param.contains("=")) {
                String[] split = subCategories.get(selectedIndex).param.split("=");
                if (split.length > 1 && !StringUtils2.isEmpty(split[0]) && !StringUtils2.isEmpty(split[1])) {
                    requestParams.put(split[0], split[1]);
                    extraParams.put(split[0], split[1]);
                }
            }
            // An extra flag is sent only for one fixed category id combined with one fixed tab
            // name.
            if (category != null && "18".equals(category.id) && "全部".equals(subCategories.get(selectedIndex).name)) {
                requestParams.put("inc_listzuhe", "1");
                extraParams.put("inc_listzuhe", "1");
            }
            if (!StringUtils2.isEmpty(subCategories.get(selectedIndex).name)) {
                requestParams.put("tagNames", subCategories.get(selectedIndex).name);
                extraParams.put("tagNames", subCategories.get(selectedIndex).name);
            }
        } else {
            LogUtils.logDebug(TAG, "null param");
        }
        requestParams.put("idsOrQuery", "1");
        extraParams.put("idsOrQuery", "1");
        if (category != null) {
            requestParams.put("id", category.id);
            extraParams.put("id", category.id);
        }

        if (listAdapter != null) {
            listAdapter.setExtraParams(extraParams);
        }
    }

    /**
     * Requests the category and its tabs by parentId and city. onStart already calls resetAndLoad,
     * so a list request built from the current fields goes out alongside this one.
     */
    private void loadCategory() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "myhome_liveCategoryp2p");
        params.put("id", parentId);
        params.put("city", currentCity);
        HttpUtils.getInstance().requestObject("sfservice.jsp", params, HomeCategory.class, false, new ResponseCallback<HomeCategory>() {

            @Override
            public void onStart() {
                super.onStart();
                resetAndLoad();
            }

            @Override
            public void onSuccess(HomeCategory response) {
                super.onSuccess(response);
                if (response != null) {
                    // Mirrors the initData setup for a fetched category, then reloads the list
                    // with the rebuilt parameters. A missing id is filled from parentId so the
                    // list request still carries one.
                    category = response;
                    if (StringUtils2.isEmpty(category.id) && StringUtils2.isNotEmpty(parentId)) {
                        category.id = parentId;
                    }
                    subCategories = category.childList;
                    topAdapter = new LiveSecondSubTopAdapter(getActivity(), subCategories);
                    topRecycler.setAdapter(topAdapter);
                    listAdapter.setExtraParam(category.name);
                    LogUtils.logDebug("chendy", "initData " + category.name + "//" + category.id + " //" + category.param);
                    if (subCategories != null && subCategories.size() > 0) {
                        initTopSelection();
                        topRecycler.setVisibility(View.VISIBLE);
                    } else {
                        topRecycler.setVisibility(View.GONE);
                    }
                    buildRequestParams();
                    topAdapter.setItemClickListener((i, s, is) -> onTopTabClicked(i, s, is));
                    resetAndLoad();
                } else {
                    //获取不到分类直接走接口
                    if (StringUtils2.isNotEmpty(parentId)) {
                        // A bare HomeCategory is built from parentId and titleName so
                        // buildRequestParams can still send id and categoryname, without any tabs.
                        category = new HomeCategory();
                        category.id = parentId;
                        category.name = titleName;
                        buildRequestParams();
                        resetAndLoad();
                    }
                }
            }

        });
    }

    /**
     * Sizes the banner container to the banner's height when that height is positive. The cast
     * assumes CollapsingToolbarLayout params; if the cast or lookup throws, the error is logged
     * and the layout's own height is kept.
     */
    private void initBanner() {
        bannerView = rootView.findViewById(R.id.view_home_live_banner);
        bannerContainer = rootView.findViewById(R.id.rl_banner);
        try {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) bannerContainer.getLayoutParams();
            if (bannerView.getBannerHeight() > 0) {
                params.height = bannerView.getBannerHeight();
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "banner LayoutParams e:" + e.getMessage());
        }
        bannerView.setContentPadding(10, 10, 10, 10);
    }

    /**
     * A non-refresh load of page 1 also resets the list's footer state and shows the loading view
     * in loadData.
     */
    private void resetAndLoad() {
        pageNo = 1;
        scrollToTop();
        loadData(false);
    }

    /**
     * Two layout managers are kept because onSuccess swaps between them: the two-column staggered
     * grid when items arrive, the vertical linear list when page 1 is empty.
     */
    private void initListView() {
        progressView = rootView.findViewById(R.id.view_page_progress);
        backToTopButton = rootView.findViewById(R.id.iv_backToTop);
        listRecycler = rootView.findViewById(R.id.xRecyclerView_scroll);
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        itemDecoration = new HomeLiveItemDecoration(StringUtils2.dpToPx(11f), listRecycler);
        listRecycler.addItemDecoration(itemDecoration);
        // With no item animator, appended items appear without animation.
        listRecycler.setItemAnimator(null);
        listRecycler.setPullRefreshEnabled(true);
        listRecycler.setFootViewBackgroundColor(getActivity().getResources().getColor(R.color.color_f5f6fa));
        listRecycler.setHeaderBackground(getActivity().getResources().getColor(R.color.color_f5f6fa));
        listAdapter = new HomeLiveListAdapter(getActivity(), dataList, "middle", itemListener);
        listRecycler.setAdapter(listAdapter);
        contentLayout = rootView.findViewById(R.id.rl_live_content);
    }

    /**
     * Must run after initViews, because every view touched here is found there.
     */
    private void bindListeners() {
        backToTopButton.setOnClickListener(view -> onBackToTopClick(view));
        listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Recomputes item spacing once scrolling stops, so the decoration matches the
                    // final staggered positions.
                    listRecycler.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //当前屏幕所看到的子项的position
                visiblePositions = staggeredLayoutManager.findFirstVisibleItemPositions(visiblePositions);
            }
        });

        // The range is the screen height minus 121 dp, for example 1920 − 363 = 1557 px at density
        // 3. The back-to-top button shows only while the reported alpha is 255 or more.
        int scrollRange = getActivity().getResources().getDisplayMetrics().heightPixels - StringUtils2.dpToPx(121f);
        listRecycler.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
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
                return scrollRange;
            }
        });
        // Load-more reuses the current pageNo, which the last success already advanced. Refresh
        // passes true so the old items stay on screen until the new page arrives.
        listRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }

            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData(true);
            }
        });
    }

    /**
     * With secondId set, the first tab whose id matches is chosen; if none matches, selectedIndex
     * keeps its previous value. Arriving from "home" selects tab 0 once, and clearing fromPage
     * makes later calls ask CategoryIndexHelper instead. The chosen tab is then marked and
     * scrolled to the left edge.
     */
    private void initTopSelection() {
        LogUtils.logDebug("chendy", "initTopData ");
        if (StringUtils2.isNotEmpty(secondId)) {
            if (subCategories != null && subCategories.size() > 0) {
                for (int i = 0; i < subCategories.size(); i++) {
                    if (subCategories.get(i) != null && StringUtils2.isNotEmpty(subCategories.get(i).id) && secondId.equals(subCategories.get(i).id)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        } else {
            if ("home".equals(fromPage)) {
                selectedIndex = 0;
                fromPage = "";
            } else {
                selectedIndex = CategoryIndexHelper.getSelectedIndex(getActivity(), category);
            }
        }
        updateTopSelection(selectedIndex);
        topLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
    }

    private void initTopRecycler() {
        topRecycler = rootView.findViewById(R.id.hRecyclerView_tab);
        topRecycler.setVisibility(View.VISIBLE);
        topRecycler.addItemDecoration(new LiveTopDecoration());
        topLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        topRecycler.setLayoutManager(topLayoutManager);
    }

    private void initViews() {
        initTopRecycler();
        initListView();
        initBanner();
        //添加空白布局
        RecyclerView.LayoutParams headerParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        View noHeaderView = new View(getActivity());
        noHeaderView.setLayoutParams(headerParams);
        // The header is an empty, wrap-content view, so the XRecyclerView has a header row without
        // visible content.
        listRecycler.addHeaderView(noHeaderView);
    }

    /**
     * Only i, the tab position, is used. selectedIndex must be set before resetAndLoad, and
     * requestParams must be null, so loadData rebuilds the map for the new tab. The analytics
     * event uses a 1-based position: tab 0 of a category named X logs "X-子标签-1".
     */
    private void onTopTabClicked(int i, String s, int[] is) {
        if (category != null && category.name != null) {
            FUTAnalytics.onEvent(category.name + "-" + "子标签-" + (i + 1), null);
        }
        requestParams = null;
        updateTopSelection(i);
        scrollToTop();
        pageNo = 1;
        selectedIndex = i;
        resetAndLoad();
        int lastPos = topLayoutManager.findLastCompletelyVisibleItemPosition();
        int firstPos = topLayoutManager.findFirstCompletelyVisibleItemPosition();
        // The strip scrolls only when the tab is not fully visible. With tabs 2–5 visible,
        // clicking 6 moves 6 to the left edge, and clicking 3 leaves the strip still.
        if (i > lastPos || i < firstPos) {
            topLayoutManager.scrollToPositionWithOffset(i, 0);
        }
    }

    private void onBackToTopClick(View view) {
        scrollToTop();
    }

    /**
     * Exactly one tab gets "1" when position is in range, an out-of-range position leaves all tabs
     * at "0", and null entries are skipped. The whole list is then handed back to the adapter.
     */
    private void updateTopSelection(int position) {
        if (subCategories != null && subCategories.size() > 0) {
            for (int i = 0; i < subCategories.size(); i++) {
                SubCategory subCategory = subCategories.get(i);
                if (subCategory != null) {
                    if (i == position) {
                        subCategory.isSelected = "1";
                    } else {
                        subCategory.isSelected = "0";
                    }
                }
            }
            LogUtils.logDebug("chendy", "setTopData ");
            topAdapter.setItems(subCategories);
        }
    }

    /**
     * The parameter shadows the field, so this.dataList is the adapter's list. With 20 items held
     * and 20 arriving, notification starts at position 20 with count 20.
     */
    private void appendData(List<LiveItem> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        int oldSize = this.dataList.size();
        this.dataList.addAll(dataList);
        listAdapter.notifyItemRangeChanged(oldSize, dataList.size());
    }

    /**
     * Once a category is known, its identifycode names the page; before that, the base class
     * decides.
     */
    @Override
    public String getPageName() {
        if (category != null) {
            return category.identifycode;
        }
        return super.getPageName();
    }

    /**
     * Can run before onCreateView has set listRecycler, hence the null check.
     */
    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (listRecycler == null) return;
        // An ACTION_CANCEL is dispatched first to end any touch scroll still in progress, and the
        // event is recycled once dispatched.
        final MotionEvent obtain = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        //模拟触摸事件
        listRecycler.dispatchTouchEvent(obtain);
        obtain.recycle();
        listRecycler.scrollToPosition(0);
    }

    /**
     * refresh is true only for pull-to-refresh. The stored failure text is passed to cancelByUrl
     * before a new request. pageNo and pageSize are rewritten on every call, so the same map
     * serves every page.
     */
    public void loadData(final boolean refresh) {
        if (!StringUtils2.isEmpty(lastError)) {
            HttpUtils.getInstance().cancelByUrl(lastError);
        }
        if (requestParams == null) {
            buildRequestParams();
        }
        requestParams.put("pageNo", "" + pageNo);
        requestParams.put("pageSize", "" + pageSize);
        if (pageNo == 1 && !refresh) {
            if (listRecycler != null) {
                listRecycler.reset();
            }
            progressView.showLoading();
        }
        HttpUtils.getInstance().requestObject("sfservice.jsp", requestParams, LiveListResponse.class, false, new ResponseCallback<LiveListResponse>() {

            @Override
            public void onStart() {
                super.onStart();
                // The callback can arrive after the fragment is detached, when getActivity and the
                // views can no longer be used.
                if (!isAdded()) {
                    return;
                }
                // For page 1, a refresh over existing items ends the pull with the timeout text.
                // Otherwise the list is hidden and the network-error view, which retries on tap,
                // is shown. On success, onSuccess hides the progress view and shows the list.
                if (pageNo == 1) {
                    contentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.color_f5f6fa));
                    if (refresh && dataList != null && dataList.size() > 0) {
                        progressView.hide();
                        listRecycler.refreshComplete("网络请求超时，请稍候重试");
                    } else {
                        listRecycler.setVisibility(View.GONE);
                        progressView.showNetworkError();
                        progressView.setClickable(true);
                        progressView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The retry takes the same path as becoming visible: re-select the
                                // tab and reload if the category is known, otherwise fetch the
                                // category first.
                                if (category != null) {
                                    initTopSelection();
                                    resetAndLoad();
                                } else {
                                    loadCategory();
                                }
                            }
                        });
                    }
                } else {
                    // For later pages, the footer's load-more state is ended with false.
                    listRecycler.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailure(String exception) {
                super.onFailure(exception);
                lastError = exception;
            }

            @Override
            public void onSuccess(LiveListResponse response) {
                super.onSuccess(response);
                if (!isAdded()) {
                    return;
                }
                progressView.hide();
                // On page 1 the old items are cleared before appending, so a refresh replaces the
                // list rather than extending it.
                if (response != null && response.dataList != null && response.dataList.size() > 0) {
                    contentLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.background));
                    listRecycler.setVisibility(View.VISIBLE);
                    listRecycler.setLayoutManager(staggeredLayoutManager);
                    if (dataList != null && dataList.size() > 0 && pageNo == 1) {
                        dataList.clear();
                        listAdapter.notifyDataSetChanged();
                    }
                    appendData(response.dataList);

                    // A non-numeric total leaves totalCount at its previous value.
                    if (StringUtils2.isNumeric(response.total)) {
                        totalCount = Integer.parseInt(response.total.trim());
                    }
                    if (refresh) {
                        listRecycler.refreshComplete(null);
                    }
                    if (pageNo > 1) {
                        listRecycler.loadMoreComplete(true);
                    }
                    // Checked only on page 1: a total of 15 with 15 items stops paging, while a
                    // total of 45 with 20 items leaves load-more on.
                    if (pageNo == 1 && dataList.size() >= totalCount) {
                        listRecycler.setNoMoreNoDiXian(true);
                    }
                    pageNo++;
                    LiveHolderUtils.reportAdExposure(response.dataList);
                } else {
                    // An empty page 1 clears the list and switches to the linear layout with
                    // no-more set. An empty later page only marks the end.
                    if (pageNo == 1) {
                        listRecycler.setBackgroundColor(getActivity().getResources().getColor(R.color.color_f5f6fa));
                        listRecycler.refreshComplete(null);
                        listRecycler.setNoMoreNoDiXian(true);
                        listRecycler.setLayoutManager(linearLayoutManager);
                        if (dataList != null && dataList.size() > 0) {
                            dataList.clear();
                        }
                        listAdapter.notifyDataSetChanged();
                    } else {
                        listRecycler.setNoMore(true);
                    }
                }
            }
        });
    }

    /**
     * Inflated without a parent. Coming from LiveSecondSeriesActivity loads at once instead of
     * waiting for setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_live, null);
        initViews();
        initData();
        bindListeners();
        if ("LiveSecondSeriesActivity".equals(fromPage)) {
            //直接跳进来初始化
            resetAndLoad();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only when the fragment is already visible and becomes user-visible. Each such call
        // restarts from page 1, or fetches the category first when it is still missing.
        if (isVisible() && isVisibleToUser) {
            LogUtils.logDebug(TAG, "setUserVisibleHint ");
            if (category != null) {
                initTopSelection();
                resetAndLoad();
            } else {
                loadCategory();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
