/*
 * Shows a two-column staggered list of live streams for the signed-in user's followed anchors,
 * under a header with a single-tab strip and a hidden recommend row. onCreateView builds the
 * views, reads the HomeCategory argument to fill the tab strip, then wires the scroll,
 * back-to-top, refresh and load-more listeners, in that order. loadData sends one paged request
 * for the current pageNo. onLoadSuccess or onLoadFailed then updates liveList, the shared paging
 * state (pageNo, total, isRefreshing) and the loader, empty and no-more states. Pull-to-refresh,
 * the retry view and the page becoming visible all restart paging from page 1.
 */
package com.solvivo.app.live.fragment;

import com.zalnelia.app.base.net.HttpUtils;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.solvivo.app.live.adapter.LiveAttentionItemDecoration;
import com.solvivo.app.live.adapter.LiveAttentionListAdapter;
import com.solvivo.app.live.adapter.LiveAttentionTabAdapter;
import com.solvivo.app.live.adapter.LiveAttentionTabDecoration;
import com.solvivo.app.live.utils.LiveAdapterrUtils;

import live.module.core.data.listener.ListItemListener;
import live.module.core.data.model.LiveItem;
import live.module.core.data.model.LiveListResponse;
import live.module.core.data.model.HomeCategory;
import live.module.core.data.model.SubCategory;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeNewLiveAttentionFragment extends BaseFragment implements View.OnClickListener, LiveAdapterrUtils.OnItemClickListener {
    private static String TAG = HomeNewLiveAttentionFragment.class.getSimpleName();
    private View rootView;
    private ProgressView progressView;
    private ImageView backTopView;
    private RelativeLayout rootLayout;
    private XRecyclerView liveRecyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private LiveAttentionItemDecoration itemDecoration;
    private LiveAttentionListAdapter listAdapter;
    private RecyclerView recommendRecyclerView;
    private LinearLayout recommendLayout;
    private ImageView recommendIcon;
    private View headerBackground;
    private View headerDivider;
    private RelativeLayout titleLayout;
    private TextView moreText;
    /**
     * Next page to request; it goes back to 1 on refresh, retry or reload and goes up by one after
     * each non-empty page.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Item count reported by the server. Until a numeric total arrives, the default of 20 ends
     * paging once 20 items are loaded.
     */
    private int total = 20;
    /**
     * Passed to cancelByUrl before each new request.
     */
    private String requestTag;
    private HomeCategory category;
    private RecyclerView tabRecyclerView;
    private LinearLayoutManager tabLayoutManager;
    private LiveAttentionTabAdapter tabAdapter;
    private LinearLayout tabContainer;
    private View tabView;
    /**
     * One-shot flag: when set, the next time the page becomes visible it skips the reload and
     * clears itself.
     */
    boolean ignoreVisibleLoad;
    private boolean isRefreshing;
    /**
     * Backs the list adapter. Every change to it below is followed by a notify call on
     * listAdapter.
     */
    private List<LiveItem> liveList = new ArrayList();
    private List<SubCategory> tabList = new ArrayList();
    /**
     * One slot per span of the two-column layout manager, refreshed on every scroll.
     */
    private int[] firstVisiblePositions = new int[2];
    private ListItemListener callback;

    @Override
    public String getPageName() {
        return "live_gz^lb_app";
    }

    /**
     * Only this path sets callback. A fragment created through the no-argument constructor, as the
     * framework does when recreating fragments, passes a null callback to the list adapter.
     */
    public static HomeNewLiveAttentionFragment newInstance(ListItemListener callback) {
        return new HomeNewLiveAttentionFragment(callback);
    }

    public HomeNewLiveAttentionFragment() {
        new ArrayList<>();
        new Rect();
    }

    public HomeNewLiveAttentionFragment(ListItemListener callback) {
        new ArrayList<>();
        new Rect();
        this.callback = callback;
    }

    /**
     * The order matters: setupViews creates listAdapter and tabRecyclerView, which initData uses,
     * and initData creates tabAdapter, which initListener needs to attach the tab listener. The
     * layout is inflated without a parent, so its root layout params are not resolved against the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_new_live_attention, null);
        setupViews();
        initData();
        initListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (liveRecyclerView == null) {
            return;
        }
        // A synthetic ACTION_CANCEL is sent first, so any touch or drag in progress is dropped
        // before the jump to position 0.
        liveRecyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0));
        liveRecyclerView.scrollToPosition(0);

    }

    /**
     * Marks tab 0 as selected and scrolls the tab strip back to its start. It needs
     * tabLayoutManager, which initHeaderView creates.
     */
    private void selectFirstTab() {
        selectTab(0);
        tabLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
    }

    private void setupViews() {
        initView();
    }

    private void onBackTopClick(View view) {
        scrollToTop();
    }

    private void initView() {
        progressView = (ProgressView) rootView.findViewById(R.id.progress_view);
        backTopView = (ImageView) rootView.findViewById(R.id.iv_back_top);
        liveRecyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_live_list);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        // Two vertical columns. firstVisiblePositions is sized to match this span count.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        itemDecoration = new LiveAttentionItemDecoration(StringUtils2.dpToPx(11), liveRecyclerView);
        liveRecyclerView.addItemDecoration(itemDecoration);
        // With no item animator, appended or cleared items appear without change animations.
        liveRecyclerView.setItemAnimator(null);

        liveRecyclerView.setPullRefreshEnabled(true);
        liveRecyclerView.setFootViewBackgroundColor(context.getResources().getColor(R.color.page_background));
        liveRecyclerView.setHeaderBackground(context.getResources().getColor(R.color.page_background));
        liveRecyclerView.setLayoutManager(layoutManager);
        listAdapter = new LiveAttentionListAdapter(context, liveList, "middle", callback);
        listAdapter.setItemClickListener(this);
        // The header is added to the list view before the adapter is attached.
        initHeaderView();
        liveRecyclerView.setAdapter(listAdapter);
    }

    /**
     * 设置列表滚动、加载和标签点击的监听
     */
    private void initListener() {

        backTopView.setOnClickListener(this::onBackTopClick);
        liveRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The existing array is passed in so the layout manager fills it rather than
                // allocating a new one on each scroll event.
                firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Item spacing is recomputed once scrolling stops, after the staggered columns
                    // may have shifted.
                    liveRecyclerView.invalidateItemDecorations();
                }
            }
        });
        /* 滚动透明度监听 控制回到顶部按钮的显示 */
        int maxBanner = getResources().getDisplayMetrics().heightPixels - StringUtils2.dpToPx(60f+61f);
        liveRecyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            
            @Override
            public void onAlphaChanged(int alpha) {
                // The button appears only once alpha reaches 255, at the end of the scroll range,
                // and is hidden below it.
                if (alpha >= 255) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.GONE);
                }
            }
            
            @Override
            public int getScrollRange() {
                return maxBanner;
            }
        });

        liveRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Resets to page 1 and loads as a refresh, so the failure and empty paths end the
                // pull header instead of showing the full-page loader or error.
                pageNo = 1;
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                // Requests whatever page pageNo points to, which was advanced by the last
                // successful load.
                loadData(false);
            }
        });
        // tabAdapter is null when there was no category argument, and then no tab listener is set.
        if (tabAdapter != null) {
            tabAdapter.setOnTabSelectListener(new AttentionTabClickListener(this));
        }
    }

    /**
     * Builds the list header: a recommend row with a horizontal recycler (hidden here), a title
     * row, and a tab strip inflated separately and placed inside ll_tab. The title row, more label
     * and divider are hidden at the end.
     */
    private void initHeaderView() {
        View headView = LayoutInflater.from(context).inflate(R.layout.header_live_attention, null);
        liveRecyclerView.addHeaderView(headView);
        liveRecyclerView.setLiveRecommend(true);
        recommendLayout = (LinearLayout) headView.findViewById(R.id.ll_recommend);
        recommendLayout.setVisibility(View.GONE);
        recommendRecyclerView = (RecyclerView) headView.findViewById(R.id.rv_recommend);
        recommendIcon = (ImageView) headView.findViewById(R.id.iv_recommend_icon);
        headerBackground = headView.findViewById(R.id.view_header_bg);
        headerDivider = headView.findViewById(R.id.view_header_divider);
        recommendIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_recommend));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recommendRecyclerView.setLayoutManager(linearLayoutManager);

        titleLayout = (RelativeLayout) headView.findViewById(R.id.rl_title);
        moreText = (TextView) headView.findViewById(R.id.tv_title);
        moreText = (TextView) headView.findViewById(R.id.tv_more);
        tabView = LayoutInflater.from(context).inflate(R.layout.layout_live_attention_tab, null);
        tabRecyclerView = (RecyclerView) tabView.findViewById(R.id.rv_tab);
        tabRecyclerView.addItemDecoration(new LiveAttentionTabDecoration());
        tabLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerView.setLayoutManager(tabLayoutManager);
        tabContainer = (LinearLayout) headView.findViewById(R.id.ll_tab);
        tabContainer.addView(tabView);

        if (getArguments() != null) {
            getArguments().getString("from");
            getArguments().getString("preXCategories");
            getArguments().getString("moreCategories");
        }
        titleLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
        headerDivider.setVisibility(View.GONE);
    }

    /**
     * Acts only when the fragment is already visible and is becoming visible to the user. It
     * reselects the first tab and reloads page 1 unless ignoreVisibleLoad asks to skip this once.
     * The super call comes after this work.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && (isVisibleToUser)) {
            LogUtils.logDebug(TAG, "setUserVisibleHint ");
            selectFirstTab();
            if (!ignoreVisibleLoad) {
                reload(false);
            } else {
                ignoreVisibleLoad = false;
            }

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Needs a HomeCategory under the "serializable" argument. Without it, category and tabAdapter
     * stay null and the tab strip is left empty. With it, the strip is rebuilt with one fixed tab,
     * which is selected, and the category name becomes the adapter's source tag.
     */
    private void initData() {
        if (getArguments() == null) {
            return;
        }
        category = (HomeCategory) getArguments().getSerializable("serializable");
        if (category == null) {
            return;
        }
        tabAdapter = new LiveAttentionTabAdapter(context, tabList);
        tabRecyclerView.setAdapter(tabAdapter);
        tabList.clear();
        SubCategory item0 = new SubCategory();
        item0.name = "我的关注";
        tabList.add(item0);

        tabAdapter.notifyDataSetChanged();
        selectFirstTab();
        tabContainer.setVisibility(View.VISIBLE);
        listAdapter.setSourceTag(category.name);
    }

    /**
     * Restarts at page 1 as a non-refresh load, so the list view is reset and the full-page loader
     * is shown.
     */
    private void reload(boolean isRefresh) {
        pageNo = 1;
        loadData(false);
    }

    /**
     * 上拉下拉加载更多， 获取最新 下拉刷新
     * @param isRefresh
     */
    public void loadData(boolean isRefresh) {
        // A logged-out user gets the empty state and no request. isRefreshing is left unchanged on
        // this path.
        if (BaseApplication.getInstance().getLoginUser() == null) {
            progressView.showEmptyState(R.drawable.ic_attention_empty, "登录后查看关注哦~\n", "");
            return;
        }
        // Stored before the request, because the response handlers read it to choose between
        // pull-header and full-page feedback.
        isRefreshing = isRefresh;
        if (BaseApplication.getInstance().getLoginUser() != null && StringUtils2.isNotEmpty(BaseApplication.getInstance().getLoginUser().userid)) {
            if (!StringUtils2.isEmpty(requestTag)) {
                HttpUtils.getInstance().cancelByUrl(requestTag);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("messagename", "shakingRoom_GetFocusLiveList");
            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
            params.put("service", "FangAppAndroid");
            params.put("userId", BaseApplication.getInstance().getLoginUser().userid);
            // The followed-live query is scoped to the category id read in initData.
            params.put("id", category.id);

            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
            // A first-page load that is not a refresh resets the list view, disables load-more and
            // shows the loader. A refresh keeps the current content visible under the pull header.
            if (pageNo == 1 && !isRefresh) {
                if (liveRecyclerView != null) {
                    liveRecyclerView.reset();
                    liveRecyclerView.setNoMoreNoDiXian(true);
                }
                progressView.showLoading();
            }
            // A successful response is handed to onLoadSuccess.
            HttpUtils.getInstance().requestObject("sfservice.jsp", params, LiveListResponse.class, false, new ResponseCallback<LiveListResponse>() {

                @Override
                public void onStart() {
                    super.onStart();
                    onLoadFailed();
                }

                @Override
                public void onFailure(String SessionID) {
                    super.onFailure(SessionID);
                    requestTag = SessionID;
                }

                @Override
                public void onSuccess(LiveListResponse result) {
                    super.onSuccess(result);
                    onLoadSuccess(result);
                }
            });

        }
    }

    /**
     * 网络请求失败页面 避免显示网络错误的页面
     */
    private void onLoadFailed() {
        if (pageNo == 1) {
           //在刷新时 不显示找不到网络的弹框
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.page_background));
            if (isRefreshing) {
                if (liveList != null && liveList.size() > 0) {
                    liveRecyclerView.refreshComplete("网络请求超时，请稍候重试");
                    return;
                }
            }
            progressView.showNetworkError();
            // 设置监听 点击后重新请求
            progressView.setClickable(true);
            progressView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pageNo = 1;
                    loadData(false);
                }
            });
        } else {
            liveRecyclerView.loadMoreComplete(false);
        }

    }

    /**
     * data is copied into dataList when it is non-empty, so either response field can carry the
     * items. On a non-empty page: page 1 replaces the old items, each item is tagged with its page
     * name, total is updated, and pageNo advances. For example, with total 45 and pageSize 20,
     * after page 3 the list holds 45 items, load-more is disabled, and pageNo becomes 4.
     */
    private void onLoadSuccess(LiveListResponse result) {
        if (result != null && result.data != null && result.data.size() > 0) {
            result.dataList = result.data;
        }
        // 此处判断数据是否为空 空则判断是否有数据
        if (result != null && result.dataList != null && result.dataList.size() > 0) {
            headerBackground.setBackgroundColor(context.getResources().getColor(R.color.header_background));
            // 如果是第一页  清除掉原有数据
            if (liveList != null && liveList.size() > 0) {
                if (pageNo == 1) {
                    liveList.clear();
                    listAdapter.notifyDataSetChanged();
                }
            }

            for (LiveItem dataItem : result.dataList) {
                dataItem.attentionLocalModel = "关注";
                // Builds "<category name>-我的关注-", falling back to "关注" when the category name is
                // empty.
                dataItem.attentionPageName = new StringBuilder().append(StringUtils2.isNotEmpty(category.name) ? category.name : "关注").append("-")
                        .append("我的关注").append("-").toString();
            }

            addLiveData(result.dataList);
            if (StringUtils2.isNumeric(result.total)) {
                // The value is trimmed before parsing, and a non-numeric total keeps the previous
                // value.
                total = Integer.parseInt(result.total.trim());
            }
            liveRecyclerView.refreshComplete(null);
            // 第一页时 滑动第一个直播对
            if (pageNo == 1) {
                // Scrolls only when the first laid-out child is already at or past position 2.
                scrollToLivePosition(liveRecyclerView, 2);
            }
            if (pageNo > 1) {
                liveRecyclerView.loadMoreComplete(true);
            } else {
                // The loader is hidden only for non-refresh loads, since a refresh never showed
                // it.
                if(!isRefreshing){
                    progressView.hide();
                }
            }
            // The check uses >=, so an overshoot past total also ends paging.
            if (liveList.size() >= total) {
                liveRecyclerView.setNoMoreNoDiXian(true);
            }
            pageNo++;
        } else {
            // An empty first page clears the lives shown before (no followed anchor has any now) and
            // ends the refresh and disables paging, or hides the loader. An empty later page marks the end of the list.
            if (pageNo == 1) {
                liveList.clear();
                listAdapter.notifyDataSetChanged();
                //在刷新时 不显示找不到网络的弹框
                if(isRefreshing){
                    liveRecyclerView.refreshComplete(null);
                    liveRecyclerView.setNoMoreNoDiXian(true);
                }else{
                    rootLayout.setBackgroundColor(context.getResources().getColor(R.color.page_background));
                    progressView.hide();
                }
            } else {
                liveRecyclerView.setNoMore(true);
            }
        }
    }

    /**
     * Selection is stored as the strings "1" and "0", and null entries are skipped. A position
     * outside the list leaves every tab at "0". tabList is filled only in initData, right after
     * tabAdapter is created, so the early return also covers the case where no adapter exists.
     */
    private void selectTab(int position) {
        if (tabList == null || tabList.size() <= 0) {
            return;
        }

        for (int i = 0; i < tabList.size(); i++) {
            SubCategory liveTabData = tabList.get(i);
            if (liveTabData != null) {
                if (i == position) {
                    liveTabData.isSelected = "1";
                } else {
                    liveTabData.isSelected = "0";
                }
            }
        }
        tabAdapter.setTabs(tabList);
    }

    private void scrollToLivePosition(RecyclerView v, int position) {
        // Layout position of the first attached child, which is the top of whatever is currently
        // laid out.
        int first = v.getChildLayoutPosition(v.getChildAt(0));
        if (position <= first) {
            // Brings the target position to 48dp below the top edge.
            layoutManager.scrollToPositionWithOffset(position, StringUtils2.dpToPxByContext(context, 48));
        }
    }

    /**
     * Video ad items ("spaceAD" with type "video") are flagged as video data and not to be shown
     * before being appended. The notify range starts at the old size: with 20 items held and 20
     * new ones, that is start 20, count 20.
     */
    private void addLiveData(List<LiveItem> arr) {
        if (arr == null || arr.size() == 0) {
            return;
        }
        for (int i = 0; i < arr.size(); i++) {
            LiveItem item = arr.get(i);
            if ("spaceAD".equals(item.rectype) && "video".equals(item.type)) {
                item.isNeedToShow = false;
                item.isVideoData = true;
            }
        }

        int start = liveList.size();
        liveList.addAll(arr);
        listAdapter.notifyItemRangeChanged(start, arr.size());
    }

}
