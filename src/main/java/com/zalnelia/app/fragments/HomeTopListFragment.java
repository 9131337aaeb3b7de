/*
 * Builds a home-tab list of two ranked video sections, live first and replay second, with an
 * optional ad banner as a list header. A load starts from onCreateView, onResume or a visibility
 * change, but only when HomeFragment.selectedTabName equals this fragment's iconName and nothing
 * is shown yet; pull-to-refresh always starts one. loadLiveRank fires the ad request and the live
 * request, and the live callback chains loadVodRank, so the replay rows always go after whatever
 * live rows were kept. displayItems is the list given to CategoryAdapter, so the loaders only
 * mutate it in place and then notify the adapter; liveRanks records how many of its rows belong to
 * the live section.
 */
package com.zalnelia.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnelia.app.R;
import com.zalnelia.app.adapter.CategoryAdapter;
import com.zalnelia.app.model.VideoPageResponse;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.model.ChannelItem;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.StatisticsUtil;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.AdBannerView;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.view.ListSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTopListFragment extends BaseFragment implements View.OnClickListener{

    private GridLayoutManager gridLayoutManager;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdBannerView adBannerView;
    private ProgressView progressView;
    private CategoryAdapter categoryAdapter;
    private XRecyclerView recyclerView;
    /**
     * Ad entries from the latest banner answer; cleared and refilled on each success, then handed
     * to adBannerView.
     */
    ArrayList<AdInfo> adList = new ArrayList<>();
    private String identifyCode;
    private List<VideoBase> displayItems = new ArrayList<>();
    /**
     * Live items currently shown; its size marks where the live section ends in displayItems,
     * which is that many items plus one title row.
     */
    private List<VideoBase> liveRanks = new ArrayList<>();
    /**
     * Section settings from the arguments: index 0 sets the live section's title and page size,
     * index 1 the replay section's.
     */
    private ArrayList<ChannelItem> typeList;
    private String pageId;
    private String iconName = "";
    /**
     * A section is shown only if its response has at least this many items.
     */
    private int minCount = 10;

    @Override
    public String getPageName() {
        // A non-empty pageid argument replaces the base page name.
        if (!StringUtils2.isNullOrEmpty(pageId)) {
            return pageId;
        }
        return super.getPageName();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hometoplist, null);
        // initViews must run first because the listeners and the load below use the views and
        // adapter it creates; initArguments must run before the check so iconName and typeList
        // hold the argument values.
        initViews();
        initArguments();
        initListeners();
        if (HomeFragment.selectedTabName.equals(iconName)&&displayItems.size()<=0){
            autoRefresh();
        }
        return rootView;
    }

    private void initArguments(){
        if (getArguments() != null) {
            iconName = getArguments().getString("iconName");
            typeList = (ArrayList<ChannelItem>) getArguments().getSerializable("typelist");
            pageId = getArguments().getString("pageid");
            identifyCode = getArguments().getString("identifycode");
        }
        // A missing list becomes empty, so the loaders' size checks see zero instead of null and
        // fall back to default titles and page size 10.
        if (typeList == null) {
            typeList = new ArrayList<>();
        }
    }

    private void initViews(){
        adBannerView = new AdBannerView(context);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.library_refresh);
        progressView = (ProgressView) rootView.findViewById(R.id.progressbg);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_datas);
        gridLayoutManager = new GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ListSpacingDecoration(context,R.dimen.list_right_left_space, R.dimen.list_center_space));
        // Without an item animator, notifyDataSetChanged redraws rows with no change animation.
        recyclerView.setItemAnimator(null);
        // XRecyclerView's own pull refresh is off; refreshing comes only from the surrounding
        // SwipeRefreshLayout.
        recyclerView.setPullRefreshEnabled(false);
        // The adapter is given displayItems; the loaders change only that list and then notify
        // this adapter.
        categoryAdapter = new CategoryAdapter(context, displayItems, "HomeTopList");
        recyclerView.setAdapter(categoryAdapter);
    }

    private void initListeners(){
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Once scrolling settles, invalidateItemDecorations makes the list lay out
                // ListSpacingDecoration's spacing again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.invalidateItemDecorations();
                }
            }
        });
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // true keeps the full-screen progress view hidden, since the swipe spinner already
            // shows the load.
            loadLiveRank(true);
        }
    };
    //自动请求一次数据
    private void autoRefresh(){
        loadLiveRank(false);
    }

    //获取数据后刷新界面
    private void notifyAdapter(List<VideoBase> result){
        // Nothing to show, so no redraw is requested.
        if(result==null ||result.size()==0) {
            return;
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfEmpty();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads only when the fragment is already on screen and is becoming visible to the user;
        // the tab and empty checks in loadIfEmpty still apply.
        if (isVisible() && isVisibleToUser){
            loadIfEmpty();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadIfEmpty(){
        // Revisiting a tab that already has rows does not fetch again.
        if (HomeFragment.selectedTabName.equals(iconName)&&displayItems.size()<=0){
            autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadLiveRank(boolean isRefresh){
        // The ad answer only attaches or detaches the banner header and never touches
        // displayItems.
        loadAds();
        if(!isRefresh) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setClickable(false);
            progressView.showLoading();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "GetLivePopularityRank");
        map.put("pageNo", "1");
        // Page size is the live section's shownum when positive, else 10. Example: shownum 20
        // sends "20"; shownum 0 or an empty typeList sends "10".
        if(typeList.size()>0&& typeList.get(0).shownum >0) {
            map.put("pageSize", typeList.get(0).shownum + "");
        } else {
            map.put("pageSize", "10");
        }
        map.put("cityname", AppConfig2.currentCity);
        map.put("service", "FangAppAndroid");
        HttpUtils.getInstance().requestObject("txylive.jsp", map, VideoPageResponse.class, false,new ResponseCallback<VideoPageResponse>(){
            @Override
            public void onSuccess(VideoPageResponse result) {
                super.onSuccess(result);
                // The live section is always the first, so every live answer rebuilds the whole
                // list; a short one leaves the replay section first.
                liveRanks.clear();
                displayItems.clear();
                categoryAdapter.notifyDataSetChanged();
                // A null or short answer (under minCount items) leaves both the live section and
                // liveRanks empty, so the replay section starts at row 0.
                if(result!=null && result.dataList!=null && result.dataList.size()>=minCount) {
                    liveRanks.addAll(result.dataList);
                    // Items get a 1-based listid in answer order and showTemplate 1; the third
                    // item gets listid 3.
                    for(int i=0; i<result.dataList.size(); i++) {
                        result.dataList.get(i).listid = i+1;
                        result.dataList.get(i).showTemplate = 1;
                    }
                    // A separate row with rectype ITEM_TITLE heads the section, titled by
                    // typeList[0].name or the default text.
                    VideoBase base = new VideoBase();
                    if(typeList.size()>0 && !StringUtils2.isNullOrEmpty(typeList.get(0).name)) {
                        base.title = typeList.get(0).name;
                    } else {
                        base.title = "人气直播";
                    }
                    base.rectype = "ITEM_TITLE";
                    displayItems.add(base);
                    displayItems.addAll(result.dataList);
                    notifyAdapter(displayItems);
                    progressView.hide();
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The replay request follows every live success, even when the live section was
                // dropped.
                loadVodRank();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The replay request is also started from this callback's onStart.
                loadVodRank();
            }
        });
    }

    public void loadVodRank(){
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "GetVodInfoRank");
        map.put("pageNo", "1");
        if(typeList.size()>1 && typeList.get(1).shownum>0) {
            map.put("pageSize", typeList.get(1).shownum + "");
        } else {
            map.put("pageSize", "10");
        }
        map.put("cityname", AppConfig2.currentCity);
        map.put("service", "FangAppAndroid");
        HttpUtils.getInstance().requestObject("txylive.jsp", map, VideoPageResponse.class, false,new ResponseCallback<VideoPageResponse>(){
            @Override
            public void onSuccess(VideoPageResponse result) {
                super.onSuccess(result);
                // The replay section also needs at least minCount items, or the current rows stay.
                // Example for the clear below: 10 live items fill rows 0 to 10 with their title,
                // so rows from index 11 on are removed; with no live items every row from 0 on is
                // removed.
                if(result!=null && result.dataList!=null && result.dataList.size()>=minCount) {
                    // The replay section replaces the rows after the live section (all rows, with
                    // no live items kept, as it then becomes the first one).
                    displayItems.subList(liveRanks.size() > 0 ? liveRanks.size() + 1 : 0, displayItems.size()).clear();
                    for (int i = 0; i < result.dataList.size(); i++) {
                        result.dataList.get(i).listid = i + 1;
                        result.dataList.get(i).showTemplate = 1;
                    }
                    VideoBase base = new VideoBase();
                    if(typeList.size()>1 && !StringUtils2.isNullOrEmpty(typeList.get(1).name)) {
                        base.title = typeList.get(1).name;
                    } else {
                        base.title = "精彩回放";
                    }
                    base.rectype = "ITEM_TITLE";
                    // Title row first, then the numbered replay items, all appended after the live
                    // section.
                    displayItems.add(base);
                    displayItems.addAll(result.dataList);
                    notifyAdapter(displayItems);
                    progressView.hide();
                } else if(displayItems.size()<=0) {
                    progressView.showNoData();
                    progressView.setClickable(false);
                }
                // The swipe spinner stops after every replay answer, used or not.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                // With nothing shown, the progress view shows a network error and becomes
                // tappable; a tap reruns the full load with the loading view.
                if(displayItems.size()<=0){
                    progressView.showNetworkError();
                    progressView.setClickable(true);
                    progressView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadLiveRank(false);
                        }
                    });
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
    /**查看广告  判断广告的显示*/
    private void loadAds() {
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "esf_getAdinfoList");
        map.put("city", AppConfig2.currentCity);
        map.put("type", "banner");
        map.put("identifycode", identifyCode);
        HttpUtils.getInstance().requestObject("sfservice.jsp", map, com.zalnelia.app.model.AdResponse.class, false,new ResponseCallback<com.zalnelia.app.model.AdResponse>(){
            @Override
            public void onSuccess(com.zalnelia.app.model.AdResponse result) {
                super.onSuccess(result);
                // Collects each PlaceID as "id," for the statistics report.
                StringBuffer sb = new StringBuffer();
                if (adList.size() > 0) {
                    adList.clear();
                }
                if (result != null && result.adroot != null && result.adroot.root !=null && result.adroot.root != null && result.adroot.root.size() > 0) {
                    for (com.zalnelia.app.model.AdResponse.AdRoot.AdGroup root : result.adroot.root){
                        // Only the first PlaceInfo of each group is read; groups without one, or
                        // whose first one has no AdInfo, are skipped.
                        if( root != null && root.PlaceInfo != null && root.PlaceInfo.size() > 0 && root.PlaceInfo.get(0) != null && root.PlaceInfo.get(0).AdInfo != null && root.PlaceInfo.get(0).AdInfo.size()>0){
                            adList.addAll(root.PlaceInfo.get(0).AdInfo);
                            if(!StringUtils2.isNullOrEmpty(root.PlaceInfo.get(0).PlaceID)) {
                                sb.append(root.PlaceInfo.get(0).PlaceID+",");
                            }
                        }
                    }
                    if (adList.size() > 0) {
                        adBannerView.setAdList(adList);
                        // The banner is added as a header only once, and the adapter's header
                        // count follows it: 1 while attached, 0 after removal.
                        if(!recyclerView.hasHeaderView(adBannerView)) {
                            recyclerView.addHeaderView(adBannerView);
                            categoryAdapter.setHeaderCount(1);
                        }
                    } else {
                        if(recyclerView.hasHeaderView(adBannerView)) {
                            recyclerView.removeHeaderView(adBannerView);
                            categoryAdapter.setHeaderCount(0);
                        }
                    }
                    if(!StringUtils2.isNullOrEmpty(sb.toString()) && sb.toString().length()>0) {
                        // The trailing comma is dropped, so "a,b," is reported as "a,b".
                        StatisticsUtil.reportEvent(sb.deleteCharAt(sb.length()-1).toString());
                    }
                } else {
                    // An answer with no ad groups also detaches the banner.
                    if (recyclerView.hasHeaderView(adBannerView)){
                        recyclerView.removeHeaderView(adBannerView);
                        categoryAdapter.setHeaderCount(0);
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
