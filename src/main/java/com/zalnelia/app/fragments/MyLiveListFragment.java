/*
 * Shows a two-column staggered grid of video cards fetched page by page from the "sfservice.jsp"
 * service for one user. refresh() starts over at page 1, clears the cards when the logged-in
 * account has changed, and then calls loadPage(). Reaching the end of the list calls loadPage()
 * again through the recycler's load-more listener. The callback appends each non-empty page, reads
 * the server total, and stops load-more once the list holds that many. page, total and dataList
 * are shared between refresh(), loadPage() and that callback.
 */
package com.zalnelia.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.adapter.CategoryAdapter;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.c.FlagCallback;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.model.VideoPageResponse;
import com.zalnelia.app.view.LiveListItemDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLiveListFragment extends BaseFragment {


    private View rootView;
    private Activity activity;
    private XRecyclerView recyclerView;
    /**
     * Next page to request: refresh() sets it to 1, and it goes up only after a non-empty page
     * arrives.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Item count reported by the server, compared with dataList's size to decide when load-more
     * ends.
     */
    private int total = 0;
    /**
     * Set when refresh() is called before the holder view exists, so onCreateView runs the refresh
     * later.
     */
    private boolean refreshOnCreate;
    /**
     * Passed to the adapter, and every change to it is followed by a notify call on that adapter.
     */
    private ArrayList<VideoBase> dataList = new ArrayList<>();
    private CategoryAdapter adapter;
    private int[] firstVisiblePositions = new int[2];
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Gets the total through onInt, and through onBoolean true when total is zero or less.
     */
    FlagCallback countListener;
    /**
     * Taken from the "userId" argument; when empty, the logged-in user's id is sent instead.
     */
    private String userId;
    /**
     * Logged-in user id seen at the last refresh, used to notice an account switch.
     */
    private String cachedUserId;

    public void setCountListener(FlagCallback listener) {
        this.countListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createHolderView(inflater, R.layout.fragment_mylivelist, 2);
        activity = getActivity();
        // findViews must run first because the next two calls use recyclerView, and the scroll
        // listener also needs the layoutManager that initRecyclerView creates.
        findViews();
        initRecyclerView();
        addScrollListener();
        if (refreshOnCreate) {
            refresh();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initRecyclerView() {
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); // 布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LiveListItemDecoration(StringUtils2.dpToPx(24f)));
        recyclerView.setItemAnimator(null);
        // Pull-to-refresh is off and onRefresh is empty, so only load-more fetches pages from
        // here.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Requests the current page, which the last successful response already moved
                // forward.
                loadPage();
            }
        });
        adapter = new CategoryAdapter(activity, dataList, "");
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycle_mylive);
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

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        refresh();
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Item decoration offsets are worked out again each time scrolling stops.
                    recyclerView.invalidateItemDecorations();
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The same two-slot array, one slot per column, is passed in and stored again.
                firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            }
        });
    }

    private void appendData(List<VideoBase> newDatas) {
        // A null or empty list changes nothing and sends no notify call.
        if (newDatas == null || newDatas.size() == 0)
            return;
        // For example, with 20 cards and 20 new ones, the insert is announced as positions 20 to
        // 39.
        int insertIndex = dataList.size();
        dataList.addAll(newDatas);
        adapter.notifyItemRangeInserted(insertIndex, newDatas.size());
    }

    public void refresh() {
        // Asked before the pager made this page: it loads once its view is made.
        refreshOnCreate = holder == null;
        if (refreshOnCreate) {
            return;
        }
        page = 1;
        total = 0;
        // Only runs with no explicit userId and a logged-in user. If the cached id is "a" and the
        // user is now "b", the cards are cleared, no-more is reset and "b" is cached. On the first
        // call the id is only stored.
        if (StringUtils2.isNullOrEmpty(userId) && ZalneLiaApp.getInstance().getLoginUser() != null) {
            if (!StringUtils2.isNullOrEmpty(cachedUserId)) {
                if (!cachedUserId.equals(ZalneLiaApp.getInstance().getLoginUser().userid)) {
                    if (dataList.size() > 0) {
                        dataList.clear();
                        recyclerView.setNoMore(false);
                        adapter.notifyDataSetChanged();
                    }
                    cachedUserId = ZalneLiaApp.getInstance().getLoginUser().userid;
                }
            } else
                cachedUserId = ZalneLiaApp.getInstance().getLoginUser().userid;
        }

        if (StringUtils2.isNullOrEmpty(userId) && ZalneLiaApp.getInstance().getLoginUser() == null)// 没有userid，且未登录，
            return;

        // BaseFragment's showLoadFailed shows the progress page and showLoading the retry page.
        if (dataList.isEmpty()) showLoadFailed(); // cards shown stay while they reload
        // page is 1 here, so the response replaces the list.
        loadPage();
    }

    public void loadPage() {
        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "shakingRoom_searchlist");
        param.put("pagetype", "searchresult");
        param.put("pagesize", String.valueOf(pageSize));
        param.put("page", String.valueOf(page));
        // The userId argument comes first, then the logged-in user; with neither, no userid is
        // sent.
        if (!StringUtils2.isNullOrEmpty(userId))
            param.put("userid", userId);
        else if (ZalneLiaApp.getInstance().getLoginUser() != null)
            param.put("userid", ZalneLiaApp.getInstance().getLoginUser().userid);
        param.put("city", AppConfig2.currentCity);

        HttpUtils.getInstance().requestStringAsync("sfservice.jsp", param, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String object) {
                // A null body leaves cards already shown in place and calls showLoading only when
                // none are shown.
                if (object != null) {
                    VideoPageResponse response = new Gson().fromJson(object, VideoPageResponse.class);
                    if (response != null && response.dataList != null && response.dataList.size() > 0) {
                        hideContent();

                        // A first page replaces the old cards instead of adding to them.
                        if (dataList.size() > 0 && page == 1) {
                            dataList.clear();
                            recyclerView.setNoMore(false);
                            adapter.notifyDataSetChanged(); // the cards shown go: the new first page may be shorter
                        }
                        for (VideoBase item : response.dataList) {
                            // Every incoming item gets showTemplate 1 before the adapter sees it.
                            item.showTemplate = 1;
                        }
                        if (adapter != null) {
                            appendData(response.dataList);
                        }
                        if (!StringUtils2.isNullOrEmpty(response.total)) {
                            // Kept only when the server sends a non-blank total; text that is not
                            // a number makes parseInt throw NumberFormatException.
                            total = Integer.parseInt(response.total.trim());
                        }
                        if (countListener != null)
                            countListener.onInt(total);
                        if (page > 1) {
                            recyclerView.loadMoreComplete(true);
                        }
                        // With total 45 and pageSize 20, page 3 brings the list to 45 and calls
                        // setNoMore. A page 1 of 12 with total 12 calls setNoMoreNoDiXian. If no
                        // total ever arrives, it stays 0 and the first page already ends
                        // load-more.
                        if (dataList.size() >= total) {
                            if (page == 1) {
                                recyclerView.setNoMoreNoDiXian(true);
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        }
                        // Advances only on a non-empty page, so an empty later page is asked for
                        // again on the next load-more.
                        page++;
                    } else {// 如果返回数据为空
                        if (page == 1) {
                            showNoDataDefault();
                        } else {
                            recyclerView.loadMoreComplete(true);
                        }
                    }
                    if (countListener != null)
                        countListener.onBoolean(total <= 0 ? true : false);
                } else if (dataList.size() <= 0) {
                    showLoading();
                }
            }

            @Override
            public void onStart() {
                // With no cards shown, showLoading is called; otherwise the list stays and a toast
                // is shown.
                if (dataList.isEmpty()) {
                    showLoading();
                } else {
                    showToast("网络请求超时，请稍候重试");
                }
            }
        });
    }

}
