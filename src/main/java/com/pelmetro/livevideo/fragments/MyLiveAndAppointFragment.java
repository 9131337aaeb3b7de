/*
 * Pages the current user's live entries from the "txylive" endpoint into a pull-to-refresh list,
 * 20 rows per request. Loads start from onCreateView, a scroll that stops at the bottom, a footer
 * tap, a pull refresh, refresh(), or onResume when the shared AppState.needRefresh flag is set and
 * the live tab is current. pageNo, totalPages, loadingMore, refreshing and reloadOnResume decide
 * which progress view hides and whether a response replaces dataList or appends to it. Tapping a
 * row opens LiveVodDetailActivity with that entry as the "detailinfo" extra.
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

public class MyLiveAndAppointFragment extends BaseFragment {


    /**
     * Full-screen progress view; showProgress shows it for first-page loads and hideProgress hides
     * it.
     */
    public View processPageLayout;

    public LinearLayout progressLayout, noDataLayout;

    private Context context;
    private View rootView;
    private PullToRefreshListView listView;

    private LiveVodListAdapter adapter;

    private List<LiveRoomInfo> dataList = new ArrayList<LiveRoomInfo>();

    /**
     * pageNo is the next page to request: it starts at 1 and advances after each non-empty page.
     * totalPages is taken from the latest non-empty response and stays 0 until one arrives.
     */
    private int pageNo = 1, totalPages = 0;

    /**
     * atBottom is recomputed on every scroll event. loadingMore is raised when a request starts
     * and lowered by most responses; while it is raised, scroll-triggered and footer-tap loads are
     * blocked. refreshing marks a pull refresh in flight.
     */
    private boolean atBottom = false, loadingMore = false, refreshing = false;

    /**
     * When true, the next non-empty first page replaces dataList and scrolls to the top instead of
     * appending. An empty first page clears the list instead.
     */
    private boolean reloadOnResume = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity, not the parameter; itemClickListener uses it to start the
        // detail screen.
        this.context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppState.needRefresh is shared by both list fragments. Only the fragment whose tab is
        // current reloads and clears it, so the flag waits until that tab resumes.
        if (AppState.needRefresh) {


            if (AppState.currentTab == "live") {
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
        // Views, adapter and listeners must exist before startLoad, because the response callback
        // uses listView, adapter and loadMoreView.
        rootView = inflater.inflate(R.layout.zb_fragment_my_live_and_appoint, null);
        initViews();
        initAdapter();
        initListeners();
        startLoad();
        return rootView;
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_live);
        processPageLayout = rootView.findViewById(R.id.process_page_layout);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        // Renumbering the view means later lookups by zb_process_page resolve to it; this runs
        // before initProcessPage.
        processPageLayout.setId(R.id.zb_process_page);
        initProcessPage();
    }

    private void initAdapter() {
        adapter = new LiveVodListAdapter(getActivity(), dataList, "live");
        listView.setAdapter(adapter);
    }

    private void initListeners() {

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loadingMore check keeps repeated footer taps from sending several requests
                // for the same pageNo.
                if (!loadingMore) {
                    startLoad();
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes straight to requestList, so the full progress view is not shown. refreshing
                // makes a non-empty first-page response clear dataList before adding rows.
                pageNo = 1;
                refreshing = true;
                loadingMore = true;
                requestList();
            }
        });
    }

    /**
     * MyBroadcastActivity calls this after returning from AppointmentActivity. It reloads from
     * page 1, and reloadOnResume makes the result replace the list and jump to the top.
     */
    public void refresh() {
        reloadOnResume = true;
        pageNo = 1;
        startLoad();
    }

    private void startLoad() {
        // Page 1 uses the full progress view; later pages use the footer loading state.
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
            // Positions are shifted down by one before indexing dataList, so list position 1 opens
            // dataList.get(0).
            intent.putExtra("detailinfo", (Serializable) dataList.get(postion - 1));
            context.startActivity(intent);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only when scrolling has stopped, the last row is visible and no request is
            // running. The pageNo <= totalPages check ends paging: with 3 pages, pageNo reaches 4
            // after the last one and no request follows.
            if (atBottom && !loadingMore && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (pageNo <= totalPages) {
                    startLoad();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Example: with 10 rows and rows 5 to 9 visible, 5 + 5 >= 10 sets atBottom. A list
            // short enough to fit on screen always counts as at the bottom.
            atBottom = false;
            listView.setFirstItemIndex(firstVisibleItem);
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                atBottom = true;
            }
        }
    };


    /**
     * Sends 20 rows per page for the current pageNo, with the current user as hostuserid. The
     * channel is sent as bid only when LiveManager is initialized. The reply is parsed into
     * InfoListResponse.
     */
    public void requestList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "GetLiveInfoList");
        params.put("livestatus", "4");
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
                        // Only a non-null response whose code equals "000000" is handled as
                        // success; every other response goes to the final else branch.
                        if (result != null && "000000".equals(result.code)) {
                            if (result.dataList != null && result.dataList.size() > 0) {
                                // parseInt throws on a null or non-numeric pages value.
                                totalPages = Integer.parseInt(result.pages);
                                if (pageNo == 1) {
                                    hideProgress();
                                } else {
                                    hideLoadingMore();
                                }
                                // A pull refresh drops the old rows here, so page 1 replaces them
                                // instead of being appended.
                                if (refreshing) {
                                    dataList.clear();
                                    refreshing = false;
                                    listView.onRefreshComplete();
                                }
                                // Both branches pass the response's currentTime to the adapter;
                                // only a reload also scrolls back to the first row.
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
                                // Footer example with pages "3": page 1 adds loadMoreView (1 < 3
                                // and no footer yet), page 2 leaves it in place, and page 3
                                // removes it (3 == 3). The footer count checks stop it from being
                                // added twice or removed when absent.
                                if (pageNo < totalPages
                                        && (listView.getFooterViewsCount() == 0)) {
                                    listView.addFooterView(loadMoreView);
                                }
                                if (pageNo == totalPages
                                        && (listView.getFooterViewsCount() > 0)) {
                                    listView.removeFooterView(loadMoreView);
                                }
                                // Advances only after a non-empty page, so an empty or failed
                                // later page is requested again with the same number.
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
                                loadingMore = false;
                                // Empty later page: loadingMore is lowered so the next scroll to
                                // the bottom can retry, and onLoadMoreFailed reports the result.
                                onLoadMoreFailed();
                            }

                        } else {
                            // Non-success code: on page 1 the no-data view is shown and any pull
                            // refresh ends; later pages go through onLoadMoreFailed with
                            // loadingMore lowered.
                            if (pageNo == 1) {
                                showNoData();
                                if (refreshing) {
                                    refreshing = false;
                                    listView.onRefreshComplete();
                                }
                            } else {
                                //提示没有更多的数据
                                loadingMore = false;
                                onLoadMoreFailed();
                            }

                        }
                    }

                    @Override
                    public void onFailure2() {
                        // Page 1 failures hide the progress, end any refresh and show a toast, while
                        // later pages report through onLoadMoreFailed.
                        loadingMore = false;
                        if (pageNo == 1) {
                            hideProgress();
                            if (refreshing) {
                                refreshing = false;
                                listView.onRefreshComplete();
                            }
                            showNetworkError(getActivity());
                        } else {
                            //提示没有更多的数据
                            onLoadMoreFailed();
                        }
                    }
                });
    }

}
