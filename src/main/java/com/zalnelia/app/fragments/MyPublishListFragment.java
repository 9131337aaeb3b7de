/*
 * Shows a user's videos in a two-column staggered grid, requested twenty at a time from one of two
 * server lists chosen by the fromTag argument: collected videos for "MyCollect", published videos
 * otherwise. refresh resets paging, and when it is called before the view exists it is deferred
 * and run at the end of onCreateView instead. loadData builds the request, and its callback
 * replaces the items on page 1, appends them on later pages, and marks the end once the list holds
 * totalCount items. The optional FlagCallback hears the total through onInt and whether it is zero
 * through onBoolean; the count is also lowered by one on each full data-set change while it is
 * positive.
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
import com.zalnelia.app.adapter.VideoListAdapter;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.c.FlagCallback;
import com.zalnelia.app.model.VideoDetail;
import com.zalnelia.app.model.VideoListResponse;
import com.zalnelia.app.view.VideoListItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPublishListFragment extends BaseFragment {
    private View rootView;
    private Activity activity;

    FlagCallback listener;

    public void setListener(FlagCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createHolderView(inflater, R.layout.fragment_mypublishlist, 2);
        activity = getActivity();
        // initViews must run before initRecyclerView, which configures the recyclerView found
        // there; refreshOnCreate is read last so that a refresh requested before the view existed
        // runs only once the list, adapter and listeners are wired up.
        initViews();
        initRecyclerView();
        setupScrollListener();
        if (refreshOnCreate) {
            refresh();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //控件
    private XRecyclerView recyclerView;

    //请求
    private int pageIndex = 1;
    private int pageSize = 20;
    private String userId; //用来查看自己的视频，若为空，则看本地账号
    /**
     * Login user id that the current items were loaded for; refresh compares it with the logged-in
     * user to drop a previous account's items.
     */
    private String currentUserId;
    /**
     * Server-reported total, reset to 0 by refresh, parsed from each non-empty response and
     * decremented by the adapter observer; the list has reached its end once items.size() is at
     * least this value.
     */
    private int totalCount = 0;

    // Adapter & Data
    private VideoListAdapter adapter;
    private ArrayList<VideoDetail> items = new ArrayList<>();

    private String fromTag; //进入的来源
    private boolean refreshOnCreate;

    private void initRecyclerView() {
        // Arguments are read here, not in onCreate; a missing fromTag falls back to "MyPublish",
        // which loadData and the empty-result branch treat as the user's own published list.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            fromTag = getArguments().getString("fromTag");
        }
        if (StringUtils2.isEmpty(fromTag)) {
            fromTag = "MyPublish";
        }

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VideoListItemDecoration(StringUtils2.dp2px(24.0F)));
        recyclerView.setItemAnimator(null);
        recyclerView.setPullRefreshEnabled(false); //屏蔽下拉刷新
        // Pull-to-refresh is off, so only the load-more footer drives paging; each onLoadMore
        // requests the page held in pageIndex, which onSuccess advances.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        adapter = new VideoListAdapter(activity, items, fromTag);
        recyclerView.setAdapter(adapter);
        // Only onChanged is overridden: appendItems uses notifyItemRangeChanged, which does not
        // reach onChanged, so appending pages never lowers the count, while each
        // notifyDataSetChanged made with a positive totalCount lowers it by one.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { // the adapter removed a deleted video: the tab's count follows (refresh zeroes totalCount before clearing)
                if (listener != null && totalCount > 0) {
                    listener.onInt(--totalCount);
                    listener.onBoolean(totalCount == 0);
                }
            }
        });

    }


    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rcy_my_publish);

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

    private StaggeredGridLayoutManager layoutManager;
    /**
     * Sized to the two spans, since findFirstVisibleItemPositions fills an array that must be at
     * least as long as the span count.
     */
    private int[] firstVisiblePositions = new int[2];

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, every item's decoration offsets are recomputed from the
                // positions the staggered grid settled on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stores the first visible position of each of the two columns, reusing the same
                // array.
                firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
            }
        });
    }

    /**
     * 更新数据
     */
    private void appendItems(List<VideoDetail> items) {
        if (null == items || items.size() == 0) {
            return;
        }
        // New items are reported with notifyItemRangeChanged starting at the old size; e.g. 20
        // held plus 20 new reports positions 20 to 39.
        int size = this.items.size();
        this.items.addAll(items);
        adapter.notifyItemRangeChanged(size, items.size());
    }


    public void refresh() {
        // Asked before the pager made this page: it loads once its view is made.
        refreshOnCreate = holder == null;
        if (refreshOnCreate) {
            return;
        }
        // Paging restarts from the first page, which onSuccess treats as a replacement of the
        // current items.
        pageIndex = 1;
        totalCount = 0;

        // When the logged-in user's own list is shown, a change of account is caught by comparing
        // currentUserId with the login id: items loaded for user A are cleared and the no-more
        // footer reset when B is now logged in, while the first call only records the id.
        if (StringUtils2.isEmpty(userId)
                && null != ZalneLiaApp.getSelf().getLoginUser()) {
            if (!StringUtils2.isEmpty(currentUserId)) {
                if (!currentUserId
                        .equals(ZalneLiaApp.getSelf().getLoginUser().userid)) {
                    if (items.size() > 0) {
                        items.clear();
                        recyclerView.setNoMore(false);
                        adapter.notifyDataSetChanged();
                    }
                    currentUserId = ZalneLiaApp.getSelf().getLoginUser().userid;
                }
            } else {
                currentUserId = ZalneLiaApp.getSelf().getLoginUser().userid;
            }
        }

        // Nothing loads when there is neither a userId argument nor a logged-in user; the list
        // keeps whatever it shows.
        if (!StringUtils2.isEmpty(userId) || null != ZalneLiaApp.getSelf().getLoginUser()) {
            if (items.isEmpty()) showLoadFailed(); // cards shown stay while they reload
            loadData();
        }
    }


    public void loadData() {
        HashMap<String, String> paramters = new HashMap<>();
        // The two lists use different message names and differently spelled paging keys
        // (Pageindex/Pagesize versus page/pageSize); in both the userId argument wins over the
        // login user, and with neither no user key is sent.
        if ("MyCollect".equals(fromTag)) {
            paramters.put("messagename", "shakingRoom_collect_mySelect");
            paramters.put("Pageindex", "" + pageIndex);
            paramters.put("Pagesize", "" + pageSize);
            paramters.put("City", AppConfig2.currentCity);
            paramters.put("type", "zalnelia");
            if (!StringUtils2.isEmpty(userId)) {
                paramters.put("Userid", userId);//要查看的用户ID
            } else if (null != ZalneLiaApp.getSelf().getLoginUser()) {
                paramters.put("Userid", ZalneLiaApp.getSelf().getLoginUser().userid);
            }
        } else {
            paramters.put("messagename", "shakingRoom_list");
            paramters.put("page", "" + pageIndex);
            paramters.put("pageSize", "" + pageSize);
            //优先使用传入的用户Id
            if (!StringUtils2.isEmpty(userId)) {
                paramters.put("passportId", userId);
            } else if (null != ZalneLiaApp.getSelf().getLoginUser()) {//仅查看本人时，才用本地passport参数
                paramters.put("passportId", ZalneLiaApp.getSelf().getLoginUser().userid);
            }
        }

        HttpUtils.getInstance().getObject(paramters, VideoListResponse.class, new ResponseCallback<VideoListResponse>() {

            @Override
            public void onSuccess(VideoListResponse videoListResponse) {
                boolean noDataFlag = false;
                // A non-empty data list takes this branch; a null response, null data or an empty
                // list falls to the else branch.
                if (videoListResponse != null && videoListResponse.data != null
                        && videoListResponse.data.size() > 0) {
                    hideContent();
                    if (items.size() > 0 && pageIndex == 1) {
                        items.clear();
                        recyclerView.setNoMore(false);
                        adapter.notifyDataSetChanged(); // the cards shown go: the new first page may be shorter
                    }
                    if (adapter != null) {
                        appendItems(videoListResponse.data);
                    }


                    // total arrives as a string; when it is empty totalCount keeps its value,
                    // which is 0 after refresh, so the check below ends the list after the first
                    // page.
                    if (!StringUtils2.isEmpty(videoListResponse.total)) {
                        totalCount = Integer.parseInt(videoListResponse.total.trim());
                    }
                    if (listener != null) {
                        listener.onInt(totalCount);
                    }

                    if (pageIndex > 1) {
                        recyclerView.loadMoreComplete(true);
                    }

                    // E.g. total "25": page 1 brings 20 items and 20 < 25, so loading continues;
                    // page 2 brings 5, 25 >= 25, so setNoMore(true) ends it and pageIndex becomes
                    // 3. A first page that already holds everything uses setNoMoreNoDiXian
                    // instead.
                    if (items.size() >= totalCount) {
                        if (pageIndex == 1) {
                            recyclerView.setNoMoreNoDiXian(true);
                        } else {
                            recyclerView.setNoMore(true);
                        }
                    }

                    pageIndex++;
                } else {
                    if (pageIndex == 1) {
                        items.clear(); // the last video went elsewhere (deleted, uncollected): its card goes too
                        adapter.notifyDataSetChanged();
                        //首次刷新，显示数据返回
                        if ("MyPublish".equals(fromTag) && StringUtils2.isEmpty(userId)) {
                            if (listener != null) {
                                listener.onBoolean(true);
                            }
                            holder.llProgress.setVisibility(View.GONE); // no words: the publish icon asks for a first video
                        } else {
                            showNoDataDefault();
                        }

                    } else {
                        recyclerView.loadMoreComplete(true);
                    }
                }

                // Whichever branch ran, the listener finally hears whether totalCount is zero; for
                // an empty own list this repeats the onBoolean(true) sent above.
                if (listener != null) {
                    if (totalCount > 0) {
                        noDataFlag = false;
                    } else {
                        noDataFlag = true;
                    }
                    listener.onBoolean(noDataFlag);
                }
            }

            @Override
            public void onStart() {
                // With items already on screen the callback shows the timeout toast and closes the
                // load-more footer as failed, keeping the cards; with an empty list it shows the
                // loading state.
                if (items != null && items.size() > 0) {
                    showToast("网络请求超时，请稍候重试");
                    recyclerView.loadMoreComplete(false);
                } else {
                    showLoading();
                }
            }
        });
    }
}
