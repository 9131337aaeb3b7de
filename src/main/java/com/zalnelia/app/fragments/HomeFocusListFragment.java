/*
 * Shows a two-column staggered grid of video items loaded page by page over HTTP, with a
 * swipe-to-refresh layout and scroll-to-load-more. When iconName matches
 * MainActivity.currentTabTitle the list is a follow feed that needs a logged-in user, otherwise it
 * is a city list. When the "from" argument is "homefragmenttab" the top bar is hidden and banner
 * ads are fetched and shown as a list header. dataList is shared by reference with the adapter,
 * and page, total and userId carry state between requests and lifecycle calls. onCreateView must
 * read arguments and bind views before anything loads, because every loader touches recyclerView,
 * adapter and refreshLayout.
 */
package com.zalnelia.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.LiveSearchActivity;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.adapter.VideoListAdapter;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StatisticsUtil;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.view.AdBannerView;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.model.AdResponse;
import com.zalnelia.app.model.VideoDetail;
import com.zalnelia.app.model.VideoListResponse;
import com.zalnelia.app.view.VideoListItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFocusListFragment extends BaseFragment {
    private View rootView;
    private RelativeLayout topLayout;
    private LinearLayout searchLayout;
    private TextView keywordView;
    private FangImageView liveView;
    private SwipeRefreshLayout refreshLayout;
    private XRecyclerView recyclerView;
    private AdBannerView bannerView;
    private VideoListAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private Context attachedContext;
    /**
     * Sent as "identifycode" in the city-list and banner requests, and null when the argument is
     * absent.
     */
    private String identifyCode;
    /**
     * Reused for every banner reply: it is emptied on each successful reply and then refilled
     * before being handed to bannerView.
     */
    ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
    /**
     * The same list instance is given to the adapter, so every change here must be followed by an
     * adapter notify call.
     */
    private List<VideoDetail> dataList = new ArrayList<VideoDetail>();
    /**
     * Sized for the two spans; each scroll event refills it with the first visible position of
     * each column.
     */
    private int[] firstVisiblePositions = new int[2];
    /**
     * The view, and so recyclerView, survives repeated onCreateView calls, and this flag keeps a
     * second scroll listener from being added.
     */
    private boolean scrollListenerAdded;
    /**
     * Next page to request; it is reset to 1 by reloadData and pull-to-refresh, and set to one
     * past the answered page after a non-empty reply.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Total item count from the last reply that had one; it stays 0 until then, so with no total
     * the first non-empty page already counts as the end.
     */
    private int total;
    private String iconName = "";//首页tab名称
    private String from = "";//从哪里uri跳转过来的
    /**
     * Account last seen by refresh, used to tell when a different user has logged in.
     */
    private String userId;
    private String pageId;

    @Override
    public String getPageName() {
        // A non-empty "pageid" argument overrides the base page name.
        if (!StringUtils2.isEmpty(pageId)) {
            return pageId;
        }
        return super.getPageName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for intents, the adapter, the banner view and the status-bar height lookup.
        this.attachedContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once, but the views, adapter and most listeners below
        // are rebound on every call.
        if (rootView == null) {
            rootView = createHolderView(inflater, R.layout.fragment_home_dflist, 2);
        }
        // Arguments are read before initViews because the layout branch there depends on "from".
        readArguments();
        initViews();
        initAdapter();
        bindListeners();
        //当tab没有被选中时，不加载数据
        if (HomeFragment.selectedTabName.equals(iconName) && dataList.size() <= 0) {
            // dataList outlives the view, so a recreated view only reloads when nothing was
            // fetched before.
            reloadData();
        }
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Bundle.getString yields null for any missing key.
            iconName = getArguments().getString("iconName");
            from = getArguments().getString("from");
            pageId=getArguments().getString("pageid");
            identifyCode=getArguments().getString("identifycode");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view is attached isVisible() is false, so such hint changes trigger nothing;
        // onResume and onCreateView cover those cases.
        if (isVisible()) {
            //相当于Fragment的onResume
            if (isVisibleToUser) {
                refresh();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * On the follow tab, a change of logged-in user clears the list so the previous account's feed
     * is not shown. Logging out clears it and shows the login prompt. Otherwise the selected tab
     * then reloads if it is empty.
     */
    public void refresh() {
        if (iconName.equals(MainActivity.currentTabTitle)) {
            //当前tab页显示
            //已经登录情况下
            if (ZalneLiaApp.getSelf().getLoginUser() != null) {
                if (!StringUtils2.isEmpty(userId)) {
                    //userId 不为空，
                    if (!userId.equals(ZalneLiaApp.getSelf().getLoginUser().userid)) {
                        //两userId 不相等,清空数据，重新加载
                        if (dataList.size() > 0) {
                            dataList.clear();
                            // A previous feed may have hit its end, so load-more is re-enabled for
                            // the new account.
                            recyclerView.setNoMore(false);
                            adapter.notifyDataSetChanged();
                        }
                        userId = ZalneLiaApp.getSelf().getLoginUser().userid;
                    }
                } else {
                    //userId 为空，给userId 赋值
                    userId = ZalneLiaApp.getSelf().getLoginUser().userid;
                }
                //数据为空，请求数据
                if (dataList.size() <= 0) {
                    reloadData();
                }
            } else {
                //未登录
                dataList.clear();
                adapter.notifyDataSetChanged();
                // The early return skips the reload below, so a logged-out follow tab never
                // requests data.
                showError(R.drawable.img_nodata, "您还未登录", "登录账号，查看你关注的精彩内容");
                return;
            }
        }

        //当前选中的tab没有数据时重新加载
        if (HomeFragment.selectedTabName.equals(iconName) && dataList.size() <= 0) {
            reloadData();
        }
    }

    @Override
    protected void onRetryClick() {
        // recyclerView is null until onCreateView has run, and then the retry does nothing.
        if (recyclerView != null) {
            super.onRetryClick();
            reloadData();
        }
    }

    @Override
    protected void onLoginClick() {
        super.onLoginClick();
        Intent it = new Intent(attachedContext, MyLoginActivity.class);
        // The login screen is started for a result with request code 10005.
        startActivityForResult(it, 10005);
    }

    private void initViews() {

        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        keywordView = (TextView) rootView.findViewById(R.id.tv_keyword);
        liveView = (FangImageView) rootView.findViewById(R.id.iv_live);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.library_refresh);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycler);
        // A new two-column vertical manager is set on each onCreateView, and the scroll listener
        // reads from whichever is current.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is added only once; adding another on each view rebind would stack the
        // spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new VideoListItemDecoration(StringUtils2.dip2px(24f)));
        }
        // With no item animator, inserts and full refreshes redraw without animation.
        recyclerView.setItemAnimator(null);
        //禁用列表自带的下拉刷新
        recyclerView.setPullRefreshEnabled(false);
        // Embedded as a home tab: the top bar is hidden, the list starts at the top edge, and a
        // banner view is made; bannerView exists only on this path, as do the banner requests.
        if ("homefragmenttab".equals(from)) {
            topLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
            mParams.topMargin = 0;
            refreshLayout.setLayoutParams(mParams);
            bannerView = new AdBannerView(attachedContext);
        } else {
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            // Standalone: the top bar is pushed below the status bar plus 5dp, and the live icon
            // gets its local image.
            mParams.topMargin = StatusBarUtils.getStatusBarHeight(attachedContext) + StringUtils2.dip2px(5f);
            topLayout.setLayoutParams(mParams);
            ImageLoader2.loadLocalResImage(liveView,R.drawable.img_live);
        }
    }

    private void initAdapter() {
        // The list's own pull refresh is disabled, so only load-more matters here; it fetches the
        // current value of page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        adapter = new VideoListAdapter(attachedContext, dataList, iconName);
        recyclerView.setAdapter(adapter);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The live icon opens liveListUrl in a browser page and the search bar opens
            // LiveSearchActivity.
            switch (v.getId()) {
                case R.id.iv_live:
                    //直播中心
                    PageRouter.openBrowser(attachedContext, true, false, new String[]{ApiUrls.liveListUrl});
                    break;
                case R.id.ll_search:
                    //跳转到搜索页
                    Intent intent = new Intent(attachedContext, LiveSearchActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A logged-out follow tab stops the spinner, clears the list and shows the login
            // prompt instead of requesting.
            if (MainActivity.currentTabTitle.equals(iconName) && ZalneLiaApp.getSelf().getLoginUser() == null) {
                refreshLayout.setRefreshing(false);
                dataList.clear();
                adapter.notifyDataSetChanged();
                showError(R.drawable.img_nodata, "您还未登录", "登录账号，查看您关注的精彩内容");
            } else {
                if ("homefragmenttab".equals(from)) {
                    loadBannerAd();
                }
                // With page back at 1, the reply replaces the list rather than appending to it.
                page = 1;
                loadData();
            }
        }
    };

    private void bindListeners() {
        searchLayout.setOnClickListener(clickListener);
        liveView.setOnClickListener(clickListener);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.black, R.color.black, R.color.black);
        refreshLayout.setOnRefreshListener(refreshListener);
        if (!scrollListenerAdded) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, item decorations are recomputed for the items' settled
                // positions.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滚动结束
                    recyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            }
        });
        scrollListenerAdded = true;
    }

    private void reloadData() {
        if (recyclerView != null) {
            // The list jumps to the top before page 1 is fetched, so the replaced content is seen
            // from its start.
            recyclerView.scrollToPosition(0);
            page = 1;
            if ("homefragmenttab".equals(from)) {
                loadBannerAd();
            }
            loadData();
        }

    }

    private void appendItems(List<VideoDetail> dataList1) {
        // A null or empty batch leaves the list and adapter untouched.
        if (dataList1 == null || dataList1.size() == 0) {
            return;
        }
        int preSize = dataList.size();
        dataList.addAll(dataList1);
        // Only the new range is announced: with 20 items already present and 20 appended,
        // positions 20 to 39 are inserted.
        adapter.notifyItemRangeInserted(preSize, dataList1.size());
    }

    public void loadData() {
        //列表为空时显示加载状态
        if (dataList.size() <= 0) {
            showLoadFailed();
        }
        HashMap<String, String> params = new HashMap<>();
        // The follow feed sends the user as "userId"; the city list sends city, device imei, the
        // user as "passportId" and identifyCode.
        if (MainActivity.currentTabTitle.equals(iconName)) {
            //关注
            params.put("messagename", "shakingRoom_focusUsersZalnelia");
            params.put("category", "c2c");
            if (ZalneLiaApp.getSelf().getLoginUser() != null) {
                params.put("userId", ZalneLiaApp.getSelf().getLoginUser().userid);
            }
        } else {
            params.put("messagename", "shakingRoom_cityList");
            params.put("city", AppConfig2.currentCity);
            params.put("imei", NetworkConfig.imei);
            if (ZalneLiaApp.getSelf().getLoginUser() != null) {
                params.put("passportId", ZalneLiaApp.getSelf().getLoginUser().userid);
            }
            params.put("identifycode", identifyCode);
        }
        // Each reply is handled for the page it asked for, even when another request has moved
        // page on in the meantime.
        final int requestedPage = page;
        params.put("page", String.valueOf(requestedPage));
        params.put("pagesize", String.valueOf(pageSize));
        HttpUtils.getInstance().getObject(params, VideoListResponse.class, new ResponseCallback<VideoListResponse>() {
            @Override
            public void onSuccess(VideoListResponse response) {
                if (response != null && response.data != null && response.data.size() > 0) {
                    hideContent();
                    // A first-page reply replaces whatever is shown and re-enables load-more
                    // before the new items go in.
                    if (dataList.size() > 0 && requestedPage == 1) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        recyclerView.setNoMore(false);
                    }
                    appendItems(response.data);
                    if (!StringUtils2.isEmpty(response.total)) {
                        // The total is trimmed before parsing; a non-numeric value makes
                        // Integer.parseInt throw NumberFormatException inside this callback.
                        total = Integer.parseInt(response.total.trim());
                    }
                    if (requestedPage > 1) {
                        recyclerView.loadMoreComplete(true);
                    }
                    // With total 45 and pageSize 20, the list holds 20 after page 1, 40 after page
                    // 2 and 45 after page 3, and only then is the end marked.
                    if (dataList.size() >= total) {
                        // An end reached on the first page uses setNoMoreNoDiXian, and an end on a
                        // later page uses setNoMore.
                        if (requestedPage == 1) {
                            recyclerView.setNoMoreNoDiXian(true);
                        } else {
                            recyclerView.setNoMore(true);
                        }
                    }
                    // page follows the page this reply answered, not the field's current value.
                    page = requestedPage + 1;
                    if (HomeFragment.selectedTabName.equals(iconName)) {
                        //广播数据曝光
                        StringBuffer stringBuffer = new StringBuffer();
                        // Only items whose rectype is "adyyw" count, and their PlaceIDs are joined
                        // with commas: IDs a and b give "a,b,", and the trailing comma is then
                        // removed.
                        for (VideoDetail dto : response.data) {
                            if (!StringUtils2.isEmpty(dto.rectype) && "adyyw".equals(dto.rectype)) {
                                //获取广告位id
                                stringBuffer.append(dto.PlaceID + ",");
                            }
                        }
                        // Nothing is reported when no such item came back.
                        if (!StringUtils2.isEmpty(stringBuffer.toString()) && stringBuffer.toString().length() > 0) {
                            StatisticsUtil.reportEvent(stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString());
                        }
                    }
                } else {
                    //第一次加载以及刷新情况下为空，显示无数据
                    if (requestedPage == 1) {
                        // An empty follow feed gets its own empty-state message; other tabs use
                        // the default no-data view.
                        if (MainActivity.currentTabTitle.equals(iconName)) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            showEmptyState(R.drawable.img_nodata, "暂无关注人动态", "快去寻找更多可能认识的人吧~");
                        } else {
                            showNoDataDefault();
                        }
                    } else {
                        // An empty later page only ends the load-more spinner, and the items
                        // already shown stay.
                        recyclerView.loadMoreComplete(true);
                    }
                }
                //如果是下刷新则停止刷新
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart() {
                //如果是下刷新则停止刷新
                refreshLayout.setRefreshing(false);

                // When this runs, the swipe spinner always stops; an empty list shows the loading
                // view, and a non-empty one shows a toast and ends load-more with false.
                if (dataList == null || dataList.size() <= 0) {
                    showLoading();
                } else {
                    showToast("网络请求超时，请稍候重试");
                    recyclerView.loadMoreComplete(false);
                }
            }
        });
    }

    /**
     * 加载广告
     */
    private void loadBannerAd() {
        // The banner request goes to sfservice.jsp with the current city, type "banner" and
        // identifyCode.
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "esf_getAdinfoList");
        params.put("city", AppConfig2.currentCity);
        params.put("type", "banner");
        params.put("identifycode", identifyCode);
        HttpUtils.getInstance().requestObject("sfservice.jsp", params, AdResponse.class, false, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response) {
                super.onSuccess(response);
                //广播数据曝光
                StringBuffer stringBuffer = new StringBuffer();
                // The previous ads are dropped on every successful reply, even one that then turns
                // out empty.
                if (adList.size() > 0) {
                    adList.clear();
                }
                if (response != null && response.adroot != null && response.adroot.root != null && response.adroot.root != null && response.adroot.root.size() > 0) {

                    // Only the first PlaceInfo of each group is used: its AdInfo list is appended
                    // and its PlaceID is recorded for reporting.
                    for (AdResponse.AdRoot.AdGroup adGroup : response.adroot.root) {
                        if (adGroup != null && adGroup.PlaceInfo != null && adGroup.PlaceInfo.size() > 0) {
                            if (adGroup.PlaceInfo.get(0) != null && adGroup.PlaceInfo.get(0).AdInfo != null && adGroup.PlaceInfo.get(0).AdInfo.size() > 0) {
                                adList.addAll(adGroup.PlaceInfo.get(0).AdInfo);
                                if (!StringUtils2.isEmpty(adGroup.PlaceInfo.get(0).PlaceID)) {
                                    //获取广告位id
                                    stringBuffer.append(adGroup.PlaceInfo.get(0).PlaceID + ",");
                                }
                            }

                        }
                    }
                    // The header is added only once, and the adapter's display type is 1 while the
                    // banner is shown and 0 after it is removed.
                    if (adList.size() > 0) {
                        bannerView.setAdList(adList);
                        if (!recyclerView.hasHeaderView(bannerView)) {
                            recyclerView.addHeaderView(bannerView);
                            adapter.setDisplayType(1);
                        }
                    } else {
                        if (recyclerView.hasHeaderView(bannerView)) {
                            recyclerView.removeHeaderView(bannerView);
                            adapter.setDisplayType(0);
                        }
                    }
                    // The collected placement IDs are reported comma-joined, with the trailing
                    // comma removed.
                    if (!StringUtils2.isEmpty(stringBuffer.toString()) && stringBuffer.toString().length() > 0) {
                        StatisticsUtil.reportEvent(stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString());
                    }
                } else {
                    // A reply with no ad groups removes the banner header if one is present.
                    if (recyclerView.hasHeaderView(bannerView)) {
                        recyclerView.removeHeaderView(bannerView);
                        adapter.setDisplayType(0);
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

}
