/*
 * Pages the current user's vod entries from the "txylive" endpoint into a pull-to-refresh list, 20
 * rows per request. Loads start from onCreateView, a scroll that stops at the bottom, a footer
 * tap, a pull refresh, or onResume when the shared AppState.needRefresh flag is set and "vod" is
 * the current tab. pageNo, totalPages, loadingMore, refreshing and reloadOnResume decide which
 * progress view hides and whether a response replaces dataList or appends to it. Tapping a row
 * opens LiveVodDetailActivity with that entry as "detailinfo".
 */
package com.pelmetro.livevideo.fragments;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.utils.ToastUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.InfoListResponse;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.activity.LiveVodDetailActivity;
import com.pelmetro.livevideo.adapter.LiveVodListAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.utils.AppState;
import com.pelmetro.livevideo.view.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyVodFragment extends BaseFragment {


    /**
     * Full-screen progress view, visible during first-page loads and hidden once page 1 succeeds
     * or a page-1 network failure is handled.
     */
    public View processPageLayout;

    public LinearLayout progressLayout, noDataLayout;

    private Context context;
    private View rootView;
    private PullToRefreshListView listView;

    private LiveVodListAdapter adapter;

    private List<LiveRoomInfo> dataList = new ArrayList<LiveRoomInfo>();

    /**
     * pageNo is the next page to ask for: it starts at 1 and advances only after a non-empty page.
     * totalPages holds the latest non-empty response's pages value, or 0 before any arrives.
     */
    private int pageNo = 1, totalPages = 0;

    /**
     * atBottom is recomputed on each scroll event. loadingMore is raised at request start and,
     * while raised, blocks scroll-triggered loads. refreshing is true while a pull refresh waits
     * for its response.
     */
    private boolean atBottom = false, loadingMore = false, refreshing = false;

    /**
     * Makes the next non-empty first page replace dataList and scroll to the top; an empty first
     * page clears the list instead.
     */
    private boolean reloadOnResume = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity rather than the parameter; itemClickListener starts the detail
        // screen from it.
        this.context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppState.needRefresh is shared with the live fragment. This fragment reloads and clears
        // it only when AppState.currentTab is "vod", so the flag is left for the live page
        // otherwise.
        if (AppState.needRefresh) {
            if ("vod".equals(AppState.currentTab)) {
                reloadOnResume = true;
                pageNo = 1;
                startLoad();
                AppState.needRefresh = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views, adapter and listeners are set up before startLoad, since the response callback
        // uses listView, adapter and loadMoreView.
        rootView = inflater.inflate(R.layout.zb_fragment_my_vod, null);
        initViews();
        initAdapter();
        initListeners();
        startLoad();
        return rootView;
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_vod);
        processPageLayout = rootView.findViewById(R.id.process_page_layout);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        // Renumbering the view means lookups by zb_process_page find it; this happens before
        // initProcessPage.
        processPageLayout.setId(R.id.zb_process_page);
        initProcessPage();
    }

    private void initAdapter() {
        adapter = new LiveVodListAdapter(getActivity(), dataList, "vod");
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each footer tap starts a load for the current pageNo, with no loadingMore check.
                startLoad();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips startLoad, so no full progress view appears. refreshing makes a non-empty
                // first page clear dataList before its rows are added.
                pageNo = 1;
                refreshing = true;
                loadingMore = true;
                requestList();
            }
        });
    }

    private void startLoad() {
        // The first page shows the full progress view; later pages show the footer loading state.
        if (pageNo == 1) {
            showProgress();
        } else {
            showLoadingMore();
        }
        loadingMore = true;
        requestList();
    }

    /**
     * 显示加载中
     */
    protected void showProgress() {
        processPageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中
     */
    protected void hideProgress() {
        processPageLayout.setVisibility(View.GONE);
    }

    /**
     * 请求失败
     */
    protected void showNetworkError(Activity context) {
        ToastUtils.showToast(context, "网络不给力,请稍后再试!");
    }


    /**
     * 显示无数据注记信息
     */
    public void showNoData() {
        progressLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
            Intent intent = new Intent(getActivity(), LiveVodDetailActivity.class);
            // The list position is lowered by one before indexing dataList, so position 1 opens
            // dataList.get(0).
            intent.putExtra("detailinfo", (Serializable) dataList.get(postion - 1));
            context.startActivity(intent);

        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only when scrolling settles with the last row visible and loadingMore
            // lowered. pageNo <= totalPages stops paging: with 2 pages, pageNo is 3 after the
            // second and nothing more is requested.
            if (atBottom && !loadingMore && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (pageNo <= totalPages) {
                    startLoad();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            atBottom = false;
            listView.setFirstItemIndex(firstVisibleItem);
            // Example: with 20 rows and rows 15 to 19 visible, 15 + 5 >= 20 sets atBottom. A list
            // that fits on one screen is always at the bottom.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                atBottom = true;
            }
        }
    };

    /**
     * Asks for 20 rows of the given pageNo with the current user as hostuserid. bid carries the
     * channel only when LiveManager is initialized. The reply is parsed into InfoListResponse.
     */
    public void requestList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "GetLiveVodInfoList");
        params.put("deleted", "0");
        params.put("pageSize", "20");
        params.put("service", "CompAppAndroid");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
        if (LiveManager.getInstance().initialized) {
            params.put("bid", LiveManager.getInstance().channel);
        }

        HttpClient2.getInstance().getWithClass("txylive", params, InfoListResponse.class,
                new HttpClient2.HttpCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        InfoListResponse result = (InfoListResponse) response;
                        // Success means a non-null response with code "000000"; any other response
                        // takes the final else branch.
                        if (result != null && "000000".equals(result.code)) {
                            if (result.dataList != null && result.dataList.size() > 0) {
                                // parseInt throws if pages is null or not a number.
                                totalPages = Integer.parseInt(result.pages);
                                if (pageNo == 1) {
                                    hideProgress();
                                } else {
                                    hideLoadingMore();
                                }
                                // A pull refresh empties the old rows first, so page 1 replaces
                                // them.
                                if (refreshing) {
                                    dataList.clear();
                                    refreshing = false;
                                    listView.onRefreshComplete();
                                }
                                // Both branches store the response's currentTime in the adapter;
                                // only a reload also moves the list back to the first row.
                                if (reloadOnResume) {
                                    dataList.clear();
                                    dataList.addAll(result.dataList);
                                    adapter.setServerTime(result.currentTime);
                                    listView.setSelection(0);
                                    reloadOnResume = false;
                                } else {
                                    dataList.addAll(result.dataList);
                                    adapter.setServerTime(result.currentTime);
                                }
                                // Footer example with pages "2": page 1 adds loadMoreView (1 < 2
                                // and no footer yet), and page 2 removes it (2 == 2). The footer
                                // count checks prevent a second add or a removal when none is
                                // attached.
                                if (pageNo < totalPages
                                        && (listView.getFooterViewsCount() == 0)) {
                                    listView.addFooterView(loadMoreView);
                                }
                                if (pageNo == totalPages
                                        && (listView.getFooterViewsCount() > 0)) {
                                    listView.removeFooterView(loadMoreView);
                                }
                                // Only a non-empty page moves pageNo on, so a later request after
                                // an empty page asks for the same number.
                                pageNo++;
                                loadingMore = false;
                            } else if (pageNo == 1) {
                                if (refreshing) {
                                    refreshing = false;
                                    listView.onRefreshComplete();
                                }
                                if (reloadOnResume) {
                                    dataList.clear();
                                    adapter.notifyDataSetChanged();
                                    reloadOnResume = false;
                                }
                                showNoData();
                            } else {
                                //提示没有更多的数据
                                onLoadMoreFailed();
                            }
                        } else {
                            // Non-success code: page 1 shows the no-data view and ends any pull
                            // refresh; later pages are passed to onLoadMoreFailed.
                            if (pageNo == 1) {
                                showNoData();
                                if (refreshing) {
                                    refreshing = false;
                                    listView.onRefreshComplete();
                                }
                            } else {
                                //提示没有更多的数据
                                onLoadMoreFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailure2() {
                        // On page 1 the toast appears before the progress view hides, any pull
                        // refresh ends, and loadingMore is lowered so scroll loads can start
                        // again. Later pages only call onLoadMoreFailed.
                        if (pageNo == 1) {
                            showNetworkError(getActivity());
                            hideProgress();
                            if (refreshing) {
                                refreshing = false;
                                listView.onRefreshComplete();
                            }
                            loadingMore = false;
                        } else {
                            //提示没有更多的数据
                            onLoadMoreFailed();
                        }
                    }
                });
    }
}
