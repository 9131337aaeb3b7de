/*
 * Shows one home tab as a sectioned grid feed. A load first fetches index ads, then fetches the
 * tab's sections and turns each one into typed rows; it may then add a paged recommended list plus
 * banner and brand-logo ad rows at the top. loadIndexAds fills adGroups, and loadModules rebuilds
 * rows through buildSection and copies them into listItems. loadModules then calls either
 * loadRecoList or loadAds("banner"), depending on the last entry of moduleList; loadRecoList's
 * first page also loads the banner, and a banner success for one identify code chains
 * loadAds("brandlogo"). listItems backs the CategoryAdapter, so each change to it is followed by
 * an adapter notification, while page, pullRefreshing, excludedIds and the two ad-row lists are
 * shared by all these callbacks.
 */
package com.zalnelia.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnelia.app.R;
import com.zalnelia.app.adapter.CategoryAdapter;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StatisticsUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.model.AdListResponse;
import com.zalnelia.app.model.AdResponse;
import com.zalnelia.app.model.ChannelItem;
import com.zalnelia.app.model.HomeCategory;
import com.zalnelia.app.model.HomeCategoryResponse;
import com.zalnelia.app.model.LiveAnchor;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.model.VideoImage;
import com.zalnelia.app.model.VideoPageResponse;
import com.zalnelia.app.view.ListSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads are driven by the arguments read in onCreateView and the channel items passed to the
 * constructor, and a load only starts for the tab whose iconName equals
 * HomeFragment.selectedTabName.
 */
public class CategoryFragment extends BaseFragment {

    /**
     * Leaves moduleList empty, so findModule matches no channel and buildSection adds only the
     * index-ad rows for each section.
     */
    public CategoryFragment() {
    }

    /**
     * Copies the given channel items into moduleList; a null or empty list leaves it empty.
     * Sections are matched to these items by id, and the last item decides whether the recommended
     * list is loaded.
     */
    public CategoryFragment(ArrayList<ChannelItem> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            this.moduleList.addAll(arrayList);
        }
    }

    /**
     * Read from the "identifycode" argument and sent with every ad and section request; it is also
     * copied onto title and footer rows.
     */
    public String identifyCode;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private XRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CategoryAdapter adapter;
    private LayoutInflater inflater;
    private Context attachedContext;
    /**
     * Sent as the "moduleids" parameter of the section request.
     */
    private String moduleIds;
    /**
     * Returned by getPageName whenever it is not empty.
     */
    private String pageId;
    /**
     * Index ads from the last successful loadIndexAds, matched to sections by position: the group
     * at index i is shown after section i.
     */
    private List<HomeCategory> adGroups = new ArrayList<>();
    /**
     * Sections from the last non-empty section response; buildSection reads them by index.
     */
    private ArrayList<HomeCategory> categoryGroups = new ArrayList<>();
    /**
     * The adapter's backing list. Its size also serves as the "already loaded" test in
     * setUserVisibleHint, onResume and the recommended-list callbacks.
     */
    private ArrayList<VideoBase> listItems = new ArrayList<>();
    //页码
    private int page = 1;
    /**
     * True only while a swipe refresh runs. It makes loadModules skip the full-page loading,
     * failed and empty states and finish the refresh inside the list instead. Both section
     * callbacks set it back to false.
     */
    private boolean pullRefreshing;
    //分页大小
    private int pageSize = 20;
    /**
     * Channel items matched to sections by id; its last entry also configures the recommended
     * list.
     */
    public ArrayList<ChannelItem> moduleList = new ArrayList<>();
    /**
     * The URL reported by a failed recommended-list request; the next loadRecoList cancels
     * requests for it before sending a new one.
     */
    private String requestTag;
    /**
     * The zhiboid of every recommended item loaded so far, sent back comma-joined so later pages
     * leave them out; nothing in this class clears it.
     */
    private ArrayList<String> excludedIds = new ArrayList<>();

    private String iconName = "";
    /**
     * Set in onActivityCreated and cleared by the next onResume, so the first resume after
     * creation skips the reload that onCreateView already started.
     */
    private boolean activityCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the layout manager, decoration and adapter, and for the network check
        // in loadAds.
        this.attachedContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    /**
     * Reads the tab's settings from the fragment arguments; a key missing from the bundle comes
     * back as null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        moduleIds = args.getString("moduleids");
        pageId = args.getString("pageid");
        identifyCode = args.getString("identifycode");
        iconName = args.getString("iconName");
    }

    @Override
    public String getPageName() {
        if (!StringUtils2.isEmpty(pageId)) {
            return pageId;
        }
        return super.getPageName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is created once and kept, so a repeated onCreateView reuses it; initViews
        // then re-finds its children and builds a new adapter over the same listItems.
        if (rootView == null) {
            rootView = createHolderView(inflater, R.layout.fragment_category, 2);
        }
        this.inflater = inflater;
        readArguments();
        initViews();
        setupListeners();
        // Only the selected home tab loads on creation; other tabs wait for setUserVisibleHint or
        // onResume.
        if (iconName.equals(HomeFragment.selectedTabName)) {
            reloadData();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //判断当前页面是否呈现给用户
        if (isVisible() && isVisibleToUser) {
            // Reloads only while the list is still empty, so switching back to a filled tab keeps
            // its rows.
            if (listItems.size() < 1 && iconName.equals(HomeFragment.selectedTabName)) {
                reloadData();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads an empty selected tab on later resumes, such as after a first load that found
        // nothing; the first resume after onActivityCreated is skipped because onCreateView has
        // already handled it.
        if (!activityCreated && listItems.size() < 1 && iconName.equals(HomeFragment.selectedTabName)) {
            reloadData();
        }
        activityCreated = false;
    }

    /**
     * The ACTION_CANCEL event at (0,0) ends any touch gesture the list is tracking, so a drag in
     * progress does not keep moving it after the jump to position 0. Does nothing before initViews
     * has set recyclerView.
     */
    public void scrollToTop() {
        if (this.recyclerView == null) {
            return;
        }
        recyclerView.dispatchTouchEvent(
                MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL,
                        0.0f,
                        0.0f,
                        0
                )
        );
        recyclerView.scrollToPosition(0);
    }

    @Override
    protected void onRetryClick() {
        // isFastClick guards against repeated taps starting several reloads.
        if (AppUtils.isFastClick()) {
            return;
        }
        if (recyclerView != null) {
            super.onRetryClick();
            scrollToTop();
            page = 1;
            // Clearing pullRefreshing makes the retry use the full-page loading state rather than
            // the swipe indicator.
            pullRefreshing = false;
            loadIndexAds();
        }
    }

    /**
     * Starts a fresh load from page 1 through loadIndexAds and leaves pullRefreshing as it is.
     * Does nothing before the views exist.
     */
    public void reloadData() {
        if (recyclerView != null) {
            scrollToTop();
            page = 1;
            loadIndexAds();
        }
    }

    /**
     * Adds items at the end of listItems and notifies only the inserted range; for example, with
     * 10 rows and 5 new items it notifies positions 10 to 14. Null or empty input changes nothing.
     */
    private void appendItems(List<VideoBase> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        int end = listItems.size();
        listItems.addAll(items);
        adapter.notifyItemRangeInserted(end, items.size());
    }

    /**
     * Kept so initViews can remove the previous decoration before adding a new one. Because
     * rootView is reused, adding without removing would stack the spacing each time the view is
     * recreated.
     */
    private ListSpacingDecoration spacingDecoration;

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.library_refresh);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xRecyclerView);
        // Six-span vertical grid over the shared rootView's recycler.
        layoutManager = new GridLayoutManager(attachedContext, 6, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new ListSpacingDecoration(attachedContext, R.dimen.list_right_left_space, R.dimen.list_center_space);
        recyclerView.addItemDecoration(spacingDecoration);
        // With no item animator, the full-list notifications used throughout redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        // The XRecyclerView's own pull-to-refresh is off because the surrounding
        // SwipeRefreshLayout handles the pull; its load-more footer is still used.
        recyclerView.setPullRefreshEnabled(false);
        // The adapter holds listItems itself, so every change made to that list here must be
        // followed by a notify call.
        adapter = new CategoryAdapter(attachedContext, listItems, "");
        recyclerView.setAdapter(adapter);
    }

    private void setupListeners() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(R.color.black, R.color.black, R.color.black);
        swipeRefresh.setOnRefreshListener(refreshListener);

        // Reaching the footer requests the next recommended page; onRefresh is empty because pull
        // refresh is disabled on this view.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadRecoList();
            }
        });
    }

    /**
     * A swipe refresh restarts from page 1 with pullRefreshing set, which changes how loadModules
     * reports progress and completion.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 1;
            pullRefreshing = true;
            loadIndexAds();
        }
    };

    /**
     * 加载首页广告，之后加载分区列表
     */
    private void loadIndexAds() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("messagename", "live_indexAds");
        paramMap.put("city", AppConfig2.currentCity);
        paramMap.put("identifycode", identifyCode);
        HttpUtils.getInstance().getObject(paramMap, AdListResponse.class, new ResponseCallback<AdListResponse>() {

            @Override
            public void onSuccess(AdListResponse successResp) {
                super.onSuccess(successResp);
                // An empty or missing ad list leaves no ad groups: the ads placed before have ended.
                adGroups.clear();
                if (successResp != null && successResp.ad != null && successResp.ad.size() > 0) {
                    adGroups.addAll(successResp.ad);
                }
                // Collects every PlaceID across all ad groups into one comma-joined string for
                // reporting; for example, groups [A, B] and [C] give "A,B,C". A comma is also
                // added after a group whose list is empty, so groups [A], [] and [C] give "A,,C".
                StringBuffer buffer = new StringBuffer();
                if (adGroups.size() > 0) {
                    for (int i = 0; i < adGroups.size(); i++) {
                        ArrayList<AdInfo> adInfos = adGroups.get(i).AdInfo;
                        if (adInfos != null && adInfos.size() > 0) {
                            for (int j = 0; j < adInfos.size(); j++) {
                                buffer.append(adInfos.get(j).PlaceID);
                                if (j != adInfos.size() - 1) {
                                    buffer.append(",");
                                }
                            }
                        }
                        if (i != adGroups.size() - 1) {
                            buffer.append(",");
                        }
                    }
                    StatisticsUtil.reportEvent(buffer.toString());
                }
                // Sections load after adGroups is filled, since buildSection places the index ads
                // by section position.
                loadModules();
            }

            // This callback also calls loadModules, so the section request is made from here as
            // well as after a successful ad response.
            @Override
            public void onStart() {
                super.onStart();
                loadModules();
            }
        });
    }

    /**
     * 加载分区列表
     */
    public void loadModules() {
        // A non-pull load first calls the base fragment's showLoadFailed; a successful response
        // later calls hideContent, again only for a non-pull load.
        if (!pullRefreshing) {
            showLoadFailed();
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("messagename", "shakingRoom_zalneliaHomeList");
        paramMap.put("city", AppConfig2.currentCity);
        paramMap.put("moduleids", moduleIds);

        paramMap.put("newreturntype", "1");
        // A null or empty identifyCode is sent as an empty string.
        String identifyCode_temp = "";
        if (!StringUtils2.isEmpty(identifyCode)) {
            identifyCode_temp = identifyCode;
        }
        paramMap.put("identifycode", identifyCode_temp);

        HttpUtils.getInstance().getObject(paramMap, HomeCategoryResponse.class, new ResponseCallback<HomeCategoryResponse>() {

            @Override
            public void onSuccess(HomeCategoryResponse successResp) {
                // An empty or missing section list leaves categoryGroups, rows and listItems as
                // they were; only a non-pull load then shows the no-data view.
                if (successResp != null && successResp.zalneliaHomeCategoryResults != null && successResp.zalneliaHomeCategoryResults.size() > 0) {
                    categoryGroups.clear();
                    categoryGroups.addAll(successResp.zalneliaHomeCategoryResults);
                    // rows is rebuilt from scratch for every response.
                    if (rows.size() > 0) {
                        rows.clear();
                    }
                    for (int i = 0; i < categoryGroups.size(); i++) {
                        buildSection(i);
                    }
                    if (!pullRefreshing) {
                        hideContent();
                    }
                    if (pullRefreshing) {
                        scrollToTop();
                        recyclerView.refreshComplete("更新完成");
                    }
                    // Existing rows are replaced, but the banner and brand-logo rows already shown
                    // are put back first so they stay at the top, with the new section rows
                    // following them.
                    if (listItems.size() > 0) {
                        listItems.clear();
                        if (bannerItems.size() > 0) {
                            listItems.addAll(bannerItems);
                        }
                        if (brandLogoItems.size() > 0) {
                            listItems.addAll(brandLogoItems);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // listItems stores its own references to these rows, so clearing rows on the
                    // next response does not empty the list.
                    appendItems(rows);

                    // The last channel item decides what follows the sections. With loading "1",
                    // the list gets a load-more footer and the recommended list, whose first page
                    // loads the banner; otherwise load-more is off and the banner loads directly.
                    if (moduleList != null && moduleList.size() > 0 && "1".equals(moduleList.get(moduleList.size() - 1).loading)) {
                        recyclerView.setLoadingMoreEnabled(true);
                        loadRecoList();
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                        loadAds("banner");
                    }
                } else {
                    if (!pullRefreshing) {
                        showNoDataDefault();
                    }
                }
                // Both outcomes stop the swipe indicator and end pull-refresh mode.
                swipeRefresh.setRefreshing(false);
                pullRefreshing = false;
            }

            @Override
            public void onStart() {
                // In this callback, a pull refresh over a filled list ends with the timeout
                // message and keeps its rows; any other load shows the loading state.
                if (pullRefreshing && listItems != null && listItems.size() > 0) {
                    recyclerView.refreshComplete("网络请求超时，请稍候重试");
                } else {
                    showLoading();
                }
                swipeRefresh.setRefreshing(false);
                pullRefreshing = false;
            }
        });
    }

    /**
     * Turns the section at index into rows appended to rows: an optional title row, then content
     * rows chosen by the section type, then the index-ad group at the same position. A section
     * with no items returns at once and skips its ad group too; a section whose dataId matches no
     * channel adds only that ad group.
     */
    private void buildSection(int index) {
        HomeCategory moduleInfos = categoryGroups.get(index);
        if (moduleInfos == null || moduleInfos.videoInfoRestList == null || moduleInfos.videoInfoRestList.size() == 0) {
            return;
        }
        VideoBase sectionItem = new VideoBase();
        ChannelItem channel = findModule(moduleInfos.dataId);

        VideoBase titleItem = new VideoBase();
        if (channel != null) {
            titleItem.rectype = "ITEM_TITLE";

            if (StringUtils2.isEmpty(moduleInfos.dataName)) {
                // The section's own dataName wins; the channel name is the fallback.
                titleItem.title = channel.name;
            } else {
                titleItem.title = moduleInfos.dataName;
            }
            titleItem.more = channel.more;
            titleItem.moreUrl = channel.moreUrl;
            titleItem.moreText = channel.moreText;
            titleItem.location = channel.location;

            titleItem.identifycode = identifyCode;
            // A showTemplate of 0 becomes 1 for the title row.
            titleItem.showTemplate = channel.showTemplate == 0 ? 1 : channel.showTemplate;

            titleItem.showName = channel.showName;

            titleItem.id = channel.id;

            if ("pic".equals(moduleInfos.type)) {
                // The raw channel template is kept here, so 0 stays 0, unlike on the title row.
                sectionItem.showTemplate = channel.showTemplate;
                sectionItem.id = moduleInfos.dataId;
                sectionItem.videotype = channel.videotype;
                // Template 6 shows every picture of the section in one ITEM_IMAGE_TWO row; any
                // other template shows only the first item as ITEM_IMAGE.
                if (6 == sectionItem.showTemplate) {
                    sectionItem.rectype = "ITEM_IMAGE_TWO";
                    List<VideoImage> imageItems = new ArrayList<>();
                    for (int i = 0; i < moduleInfos.videoInfoRestList.size(); i++) {
                        imageItems.add(toImageItem(moduleInfos.videoInfoRestList.get(i)));
                    }
                    sectionItem.images = imageItems;
                } else {
                    VideoBase imageItem = moduleInfos.videoInfoRestList.get(0);
                    sectionItem.rectype = "ITEM_IMAGE";

                    sectionItem.Src = imageItem.Src;
                    sectionItem.ClickUrl = imageItem.ClickUrl;
                    sectionItem.gifSrc = imageItem.gifSrc;
                    sectionItem.Height = imageItem.Height;
                    sectionItem.Width = imageItem.Width;
                }

                // A showName of "0" hides the title row; any other value, including null, keeps
                // it.
                if (!"0".equals(titleItem.showName)) {
                    rows.add(titleItem);
                }
                rows.add(sectionItem);
            } else if ("host".equals(moduleInfos.type)) {
                sectionItem.rectype = "ITEM_ANCHOR";
                sectionItem.id = moduleInfos.dataId;
                List<LiveAnchor> anchorItems = new ArrayList<>();
                for (int i = 0; i < moduleInfos.videoInfoRestList.size(); i++) {
                    anchorItems.add(toAnchorItem(moduleInfos.videoInfoRestList.get(i)));
                }
                sectionItem.anchors = anchorItems;

                if (!"0".equals(titleItem.showName)) {
                    rows.add(titleItem);
                }
                rows.add(sectionItem);
            } else {
                // Any other type adds its items as rows of their own after normalising them with
                // applyModuleDefaults.
                VideoBase titleItem2 = new VideoBase();
                // The footer row is filled only when more is not "0" and location is "2".
                if (!"0".equals(channel.more) && "2".equals(channel.location)) {
                    titleItem2.rectype = "ITEM_MORE";;
                    titleItem2.title = channel.moreText;
                    titleItem2.id = channel.id;
                    titleItem2.more = channel.more;
                    titleItem2.moreUrl = channel.moreUrl;

                    titleItem2.identifycode = identifyCode;
                    titleItem2.showTemplate = (channel.showTemplate == 0 ? 1 : channel.showTemplate);

                    titleItem2.showName = channel.showName;

                    titleItem2.moreText = channel.moreText;
                    titleItem2.location = channel.location;
                }
                int showTemplate = titleItem.showTemplate;
                if (showTemplate == 0) {
                    showTemplate = 1;
                }
                for (int i = 0; i < moduleInfos.videoInfoRestList.size(); i++) {
                    applyModuleDefaults(moduleInfos.videoInfoRestList.get(i), showTemplate);
                }
                if (!"0".equals(titleItem.showName)) {
                    rows.add(titleItem);
                }
                // The response's own item objects are added, so the adapter sees the values
                // applyModuleDefaults wrote into them.
                rows.addAll(moduleInfos.videoInfoRestList);

                // The footer is added only when more is exactly "1"; for example, more "2" with
                // location "2" fills it above but leaves it out of rows.
                if (StringUtils2.isNotEmpty(titleItem2.rectype) && "2".equals(titleItem2.location) && "1".equals(titleItem2.more)) {
                    rows.add(titleItem2);
                }
            }
        }

        // Ad groups are matched to sections by position. A group at an index past the last section
        // is not reached here, and a null group or one without AdInfo adds nothing.
        if (adGroups.size() > index) {
            HomeCategory adGroup = adGroups.get(index);
            if (adGroup != null && adGroup.AdInfo != null && adGroup.AdInfo.size() > 0) {
                VideoBase adItem = new VideoBase();
                adItem.rectype = "adyyw";
                adItem.ads = adGroup.AdInfo;
                rows.add(adItem);
            }
        }
    }

    /**
     * Copies the picture and size fields of one item into a VideoImage for the two-picture row.
     */
    private VideoImage toImageItem(VideoBase videoBase) {
        VideoImage imageInfo = new VideoImage();
        imageInfo.Src = videoBase.Src;
        imageInfo.ClickUrl = videoBase.ClickUrl;
        imageInfo.gifSrc = videoBase.gifSrc;
        imageInfo.Height = videoBase.Height;
        imageInfo.Width = videoBase.Width;
        return imageInfo;
    }

    /**
     * Scratch list of section rows filled by buildSection. It is cleared and refilled for each
     * section response and then copied into listItems.
     */
    private List<VideoBase> rows = new ArrayList<>();

    /**
     * Copies the anchor fields of one item into a new LiveAnchor for the anchor row.
     */
    private LiveAnchor toAnchorItem(VideoBase videoBase) {
        LiveAnchor anchor = new LiveAnchor();
        anchor.heat = videoBase.heat;
        anchor.hostUserId = videoBase.hostUserId;
        anchor.hostUserName = videoBase.hostUserName;
        anchor.nickName = videoBase.nickName;
        anchor.avatar = videoBase.avatar;
        anchor.bid = videoBase.bid;
        anchor.liveStatus = videoBase.liveStatus;
        anchor.liveurl = videoBase.liveurl;
        anchor.liveState = videoBase.liveState;
        anchor.zhiboid = videoBase.zhiboid;
        anchor.screentype = videoBase.screentype;
        anchor.streamid = videoBase.streamid;
        anchor.columnid = videoBase.columnid;
        anchor.multitype = videoBase.multitype;
        anchor.categoryid = videoBase.categoryid;
        anchor.iconExtend = videoBase.iconExtend;
        anchor.groupid = videoBase.groupid;
        anchor.cityname = videoBase.cityname;
        anchor.idTagsColorV = videoBase.idTagsColorV;
        anchor.type = videoBase.type;
        return anchor;
    }

    /**
     * Linear search that returns the first channel whose id equals moduleId; a null or empty
     * moduleId returns null without matching anything.
     */
    private ChannelItem findModule(String moduleId) {
        for (int i = 0; i < moduleList.size(); i++) {
            if (StringUtils2.isNotEmpty(moduleId) && moduleId.equals(moduleList.get(i).id)) {
                return moduleList.get(i);
            }
        }
        return null;
    }

    /**
     * Banner rows currently in listItems. loadAds keeps at most one, loadModules re-adds it ahead
     * of new section rows, and its presence decides where the brand-logo row goes.
     */
    List<VideoBase> bannerItems = new ArrayList<>();

    /**
     * 加载分类图片类型广告
     */
    private void loadAds(final String type) {
        // Fetches one kind of top ad and replaces the matching row in listItems: the banner row
        // goes to position 0, and the brand-logo row goes to position 1 when a banner row exists,
        // else to 0.
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "esf_getAdinfoList");
        params.put("city", AppConfig2.currentCity);
        params.put("identifycode", identifyCode);
        // Any value other than "brandlogo" is requested as "banner"; the result handling below
        // acts only for exactly "banner" or "brandlogo".
        if ("brandlogo".equals(type)) {
            params.put("type", "brandlogo");
        } else {
            params.put("type", "banner");
        }
        HttpUtils.getInstance().requestObject(
                "sfservice.jsp",
                params,
                AdResponse.class,
                false,
                new ResponseCallback<AdResponse>() {

                    @Override
                    public void onSuccess(AdResponse s) {
                        super.onSuccess(s);
                        ArrayList<AdInfo> allAdInfo = new ArrayList<>();
                        // A response without groups removes the existing row of this type in the
                        // else branch below.
                        if (s != null && s.adroot != null && s.adroot.root != null && s.adroot.root.size() > 0) {
                            try {
                                StringBuffer buffer = new StringBuffer();
                                for (AdResponse.AdRoot.AdGroup adInfo : s.adroot.root) {
                                    // Only the first PlaceInfo of each group is read, and its
                                    // AdInfo entries are merged with those of the other groups
                                    // into one row.
                                    if (adInfo != null && adInfo.PlaceInfo != null && adInfo.PlaceInfo.size() > 0 && adInfo.PlaceInfo.get(0) != null
                                            && adInfo.PlaceInfo.get(0).AdInfo != null && adInfo.PlaceInfo.get(0).AdInfo.size() > 0) {
                                        allAdInfo.addAll(adInfo.PlaceInfo.get(0).AdInfo);
                                        if (!StringUtils2.isEmpty(adInfo.PlaceInfo.get(0).PlaceID)) {
                                            // Each PlaceID is followed by a comma, and the last
                                            // comma is removed before reporting; for example, P1
                                            // and P2 give "P1,P2,", reported as "P1,P2".
                                            buffer.append(adInfo.PlaceInfo.get(0).PlaceID + ",");
                                        }
                                    }
                                }
                                if (!StringUtils2.isEmpty(buffer.toString()) && buffer.toString().length() > 0) {
                                    StatisticsUtil.reportEvent((buffer.deleteCharAt(buffer.length() - 1)).toString());
                                }
                                if (allAdInfo.size() > 0) {
                                    if ("brandlogo".equals(type)) {
                                        // The old brand-logo row is removed before the new one is
                                        // inserted, so listItems holds at most one.
                                        if (brandLogoItems.size() > 0) {
                                            if (listItems.size() > 0) {
                                                listItems.removeAll(brandLogoItems);
                                            }
                                            brandLogoItems.clear();
                                        }

                                        VideoBase brandItem = new VideoBase();
                                        brandItem.rectype = "brandlogo";
                                        brandItem.ads = allAdInfo;
                                        // Index 1 puts the brand-logo row after the banner row,
                                        // which loadAds and loadModules both place first.
                                        if (bannerItems.size() > 0) {
                                            listItems.add(1,brandItem);
                                        } else {
                                            listItems.add(0, brandItem);
                                        }
                                        brandLogoItems.add(brandItem);

                                        adapter.notifyDataSetChanged();
                                    } else if ("banner".equals(type)){
                                        if (bannerItems.size() > 0) {
                                            if (listItems.size() > 0) {
                                                listItems.removeAll(bannerItems);
                                            }
                                            bannerItems.clear();
                                        }
                                        VideoBase bannerItem = new VideoBase();
                                        bannerItem.rectype = "adyyw";
                                        bannerItem.ads = allAdInfo;
                                        // The type "theFirstAd" is set only on this row, which
                                        // sets it apart from the section ad rows that share
                                        // rectype "adyyw".
                                        bannerItem.type = "theFirstAd";
                                        listItems.add(0, bannerItem);

                                        bannerItems.add(bannerItem);

                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // A response with no usable ads removes the existing row of
                                    // this type.
                                    if ("brandlogo".equals(type)) {
                                        if (brandLogoItems.size() > 0) {
                                            if (listItems.size() > 0) {
                                                listItems.removeAll(brandLogoItems);
                                                adapter.notifyDataSetChanged();
                                            }
                                            brandLogoItems.clear();

                                        }
                                    } else if ("banner".equals(type)){
                                         if (bannerItems.size() > 0) {
                                             if (listItems.size() > 0) {
                                                 listItems.removeAll(bannerItems);
                                                 adapter.notifyDataSetChanged();
                                             }
                                             bannerItems.clear();
                                         }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception is printed, and listItems stays as it stood at that
                                // point.
                                e.printStackTrace();
                            }
                        } else {
                            if ("brandlogo".equals(type)) {
                                if (brandLogoItems.size() > 0) {
                                    if (listItems.size() > 0) {
                                        listItems.removeAll(brandLogoItems);
                                        adapter.notifyDataSetChanged();
                                    }
                                    brandLogoItems.clear();
                                }
                            } else if ("banner".equals(type)){
                                if (bannerItems.size() > 0) {
                                    if (listItems.size() > 0) {
                                        listItems.removeAll(bannerItems);
                                        adapter.notifyDataSetChanged();
                                    }
                                    bannerItems.clear();
                                }
                            }
                        }
                        // Only a banner success for the identify code "df_sy^zb_app" goes on to
                        // request brand logos, so the brand-logo row is placed after the banner
                        // row is settled.
                        if ("banner".equals(type) && "df_sy^zb_app".equals(identifyCode)) {
                            loadAds("brandlogo");
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // With a network connection this callback drops the current row of this
                        // type; without one, the old row stays.
                        if (!AppUtils.isNetworkConnected(attachedContext)) {
                            return;
                        }
                        if ("brandlogo".equals(type)) {
                            if (brandLogoItems.size() > 0) {
                                if (listItems.size() > 0) {
                                    listItems.removeAll(brandLogoItems);
                                    adapter.notifyDataSetChanged();
                                }
                                brandLogoItems.clear();
                            }
                        } else if ("banner".equals(type)){
                            if (bannerItems.size() > 0) {
                                if (listItems.size() > 0) {
                                    listItems.removeAll(bannerItems);
                                    adapter.notifyDataSetChanged();
                                }
                                bannerItems.clear();
                            }
                        }
                    }
                });
    }

    /**
     * Brand-logo rows currently in listItems: at most one after loadAds, re-added by loadModules
     * right after the banner row.
     */
    List<VideoBase> brandLogoItems = new ArrayList<>();

    /**
     * Fills empty fields of a plain section item in place from fallback fields, so the adapter
     * reads one set of names whatever the item's source. Null items are skipped.
     */
    private void applyModuleDefaults(VideoBase item, int showTemplate) {
        if (item == null) {
            return;
        }
        // Every item takes the section's template, overriding its own.
        item.showTemplate = showTemplate;
        if (StringUtils2.isEmpty(item.coverimgurl)) {
            item.coverimgurl = item.imgpath;
        }
        if (StringUtils2.isEmpty(item.wapurl)) {
            // wapurl prefers url and falls back to liveurl as it stood before the next step; for
            // example, url "" and liveurl "L" give wapurl "L".
            item.wapurl = StringUtils2.isEmpty(item.url) ? item.liveurl : item.url;
        }
        if (StringUtils2.isEmpty(item.liveurl)) {
            item.liveurl = item.url;
        }
        if (StringUtils2.isEmpty(item.hostuserid)) {
            item.hostuserid = item.hostUserId;
        }
        if (StringUtils2.isEmpty(item.starttime)) {
            item.starttime = item.date;
        }
        if (StringUtils2.isEmpty(item.onlinecount)) {
            item.onlinecount = item.click;
        }
        if (StringUtils2.isEmpty(item.columnlogo)) {
            item.columnlogo = item.userimg;
        }
        if (StringUtils2.isEmpty(item.hostavatar)) {
            item.hostavatar = item.userimg;
        }
        if (StringUtils2.isEmpty(item.hostnickname)) {
            item.hostnickname = item.author;
        }
        // The liveState text maps to livestatus: live now to "1", upcoming to "2", replay to "3".
        // Any other text leaves livestatus unchanged.
        if (!StringUtils2.isEmpty(item.liveState)) {
            if ("直播中".equals(item.liveState)) {
                item.livestatus = "1";
            } else if ("直播预告".equals(item.liveState)) {
                item.livestatus = "2";
            } else if ("直播回放".equals(item.liveState)) {
                item.livestatus = "3";
            }
        }
        if (StringUtils2.isEmpty(item.channelname)) {
            item.channelname = item.title;
        }
    }

    /**
     * 兜底加载推荐列表，使用moduleList里面最后一项的配置
     */
    private int currentShowTemplate = 1;
    /**
     * Requests one page of the recommended list, configured by the last entry of moduleList, and
     * appends it to the grid. page advances only after a non-empty response, so a failed or empty
     * load asks for the same page next time.
     */
    private void loadRecoList() {
        // Cancels requests to the URL of an earlier failed call before sending again.
        if (!StringUtils2.isEmpty(requestTag)) {
            HttpUtils.getInstance().cancelByUrl(requestTag);
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("messagename", "shakingRoom_postRecoList");

        JSONObject json = new JSONObject();
        try {
            // Only city, page, pagesize and the excluded ids carry values; every other
            // recommendation filter is sent empty.
            json.put("categoryids", "");
            json.put("categoryname", "");
            json.put("city", AppConfig2.currentCity);
            json.put("format", "");
            json.put("inc_advert", "");
            json.put("inc_listzuhe", "");
            json.put("inc_yugao", "");
            json.put("inc_yugaorukou", "");
            json.put("newcodes", "");
            json.put("page", page);
            json.put("pagesize", pageSize);
            StringBuffer buffer = new StringBuffer();
            // Comma-joins the ids already shown; for example, ["a", "b", "c"] gives "a,b,c", and
            // an empty list gives an empty string.
            for (int i = 0; i < excludedIds.size(); i++) {
                buffer.append(excludedIds.get(i));
                if (i != excludedIds.size() - 1) {
                    buffer.append(",");
                }
            }
            json.put("paichongZhiboids", buffer.toString());
            json.put("q", "");
            json.put("role", "");
            json.put("searchfrom", "");
            json.put("sort", "");
            json.put("tagNames", "");
            json.put("type", "");
            json.put("zhiboids", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.put("recoParam", json.toString());

        HttpUtils.getInstance().postObjectWithBody("sfservice.jsp", param, false, VideoPageResponse.class, new ResponseCallback<VideoPageResponse>() {

            @Override
            public void onSuccess(VideoPageResponse videoPageResponse) {
                super.onSuccess(videoPageResponse);
                if (videoPageResponse != null && videoPageResponse.dataList != null && videoPageResponse.dataList.size() > 0) {

                    List<VideoBase> items = new ArrayList<>();
                    // The first page gets a title row built from the last channel item.
                    if (page == 1) {
                        VideoBase titleItem = new VideoBase();

                        if (moduleList != null && moduleList.size() > 0) {

                            ChannelItem channel = moduleList.get(moduleList.size() - 1);
                            // The template chosen here, with 0 turned into 1, is reused for every
                            // later page until the next first page.
                            currentShowTemplate = (channel.showTemplate == 0 ? 1 : channel.showTemplate);
                            titleItem.showTemplate = currentShowTemplate;
                            // Only a channel with identify code "df_zb^gdjczb_app" supplies its
                            // own title and more flag; any other channel, or none, gets the fixed
                            // title with more "0".
                            if ("df_zb^gdjczb_app".equals(channel.identifycode)) {
                                titleItem.title = channel.name;
                                titleItem.more = channel.more;
                            } else {
                                titleItem.title = "更多精彩直播";
                                titleItem.more = "0";
                            }
                        } else {
                            titleItem.title = "更多精彩直播";
                            titleItem.more = "0";
                        }
                        titleItem.rectype = "ITEM_TITLE";
                        if (items.size() > 0) {
                            items.clear();
                        }
                        items.add(titleItem);
                    }
                    for (VideoBase videoBase : videoPageResponse.dataList) {
                        // Each loaded zhiboid is remembered so later requests exclude it.
                        excludedIds.add(videoBase.zhiboid);
                        videoBase.showTemplate = currentShowTemplate;
                    }
                    // The title row is used only when listItems already has rows; on an empty list
                    // the first page is appended without it.
                    if (page == 1 && listItems.size() > 0) {
                        items.addAll(videoPageResponse.dataList);
                        appendItems(items);
                    } else {
                        appendItems(videoPageResponse.dataList);
                    }
                    if (page > 1) {
                        recyclerView.loadMoreComplete(true);
                    }
                    // A first page shorter than pageSize, such as 12 of 20, marks the end of the
                    // list right away.
                    if (page == 1 && videoPageResponse.dataList.size() < pageSize) {
                        recyclerView.setNoMoreNoDiXian(true);
                    }
                    if (page == 1) {
                        // The banner is loaded after the first page, so on refresh it lands at the
                        // top above the sections and recommended rows.
                        loadAds("banner");
                    }
                    // page counts pages received, so the next load-more asks for the following
                    // one.
                    page++;
                } else {
                    // An empty first page still loads the banner; an empty later page marks the
                    // end of the list.
                    if (page == 1) {
                        loadAds("banner");
                    }
                    if (page > 1) {
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onFailure(String url) {
                super.onFailure(url);
                // The failed URL is kept so the next loadRecoList can cancel it.
                requestTag = url;
            }

            @Override
            public void onStart() {
                super.onStart();
                // In this callback a first page still loads the banner, and a filled list shows
                // the timeout toast and closes the load-more footer as not done.
                if (page == 1) {
                    loadAds("banner");
                }
                if (listItems.size() > 0) {
                    showToast("网络请求超时，请稍候重试");
                    recyclerView.loadMoreComplete(false);
                }
            }
        });
    }

}
