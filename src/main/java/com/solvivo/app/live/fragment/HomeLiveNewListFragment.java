/*
 * Shows a paged two-column feed of live items for one home category, under a list header that
 * holds a banner, a horizontal strip of houses, a category bar and a sub-category tab bar.
 * onCreateView builds the views, reads the category from the fragment arguments, attaches
 * listeners and may start loading at once; later loads come from becoming visible,
 * pull-to-refresh, load-more, sub-tab taps and the retry view. Request parameters are assembled
 * from the category, the selected sub-category and the login user into a map that is cached until
 * a sub-tab tap discards it. pageNo, liveItems and loadMode are shared by every load callback:
 * each non-empty page appends items and advances pageNo, while loadMode "label" swaps the loading
 * view for a dialog and suppresses the jump to the top. During scrolling the sub-tab bar view is
 * moved between its header slot and a sticky container.
 */
package com.solvivo.app.live.fragment;

import com.zalnelia.app.base.net.HttpUtils;
import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.XRecyclerView;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.model.AdResponse;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.share.view.HorizontalListView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvivo.app.live.adapter.HomeLiveCategoryAdapter;
import com.solvivo.app.live.adapter.HomeLiveListAdapter;
import com.solvivo.app.live.adapter.HomeLiveNewListItemDecoration;
import com.solvivo.app.live.adapter.HomeNewLiveHouseAdapter;
import com.solvivo.app.live.adapter.LiveSecondSubTopAdapter;
import com.solvivo.app.live.adapter.LiveTopDecoration;
import com.solvivo.app.live.utils.CategoryIndexHelper;
import com.solvivo.app.live.utils.LiveAdapterrUtils;
import com.solvivo.app.live.view.BannerView;

import live.module.core.data.model.HomeCategory;
import live.module.core.data.model.LiveItem;
import live.module.core.data.model.LiveListResponse;
import live.module.core.data.model.LiveHouse;
import live.module.core.data.model.SubCategory;
import live.module.core.data.listener.ListItemListener;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeLiveNewListFragment extends BaseFragment implements View.OnClickListener, LiveAdapterrUtils.OnItemClickListener {
    /**
     * Value of the "from" argument; "home" forces the first sub-category to be selected in
     * scrollToSelectedCategory.
     */
    String fromPage;
    /**
     * JSON array of HomeCategory read from the arguments and parsed in setupCategoryBar as the
     * second list given to the category adapter.
     */
    String moreCategoriesJson;
    /**
     * JSON array of HomeCategory from the arguments; when it parses to a non-empty list the
     * category bar is shown.
     */
    String preXCategories;
    private View rootView;
    private XRecyclerView listView;
    private HomeLiveNewListItemDecoration itemDecoration;
    private ProgressView loadingView;
    private HomeCategory category;
    private static String TAG = HomeLiveNewListFragment.class.getSimpleName();
    /**
     * Index into subCategories used by buildRequestParams, so it must stay within that list
     * whenever the list is non-empty.
     */
    private int selectedSubIndex;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private HomeLiveListAdapter listAdapter;
    /**
     * Next page to request, starting at 1; a successful non-empty response increments it, and
     * every refresh path resets it to 1.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private int totalCount = 0;
    private HorizontalListView categoryListView;
    private ImageView backToTopButton;
    private LinearLayout categoryContainer;
    private LinearLayout stickyTopContainer;
    private LinearLayout subTopContainer;
    private RecyclerView houseRecyclerView;
    private HomeNewLiveHouseAdapter houseAdapter;
    private LinearLayoutManager houseLayoutManager;
    private RecyclerView subTopRecyclerView;
    private LinearLayoutManager subTopLayoutManager;
    private LiveSecondSubTopAdapter subTopAdapter;
    private View subTopView;
    private RelativeLayout listBackground;
    private BannerView bannerView;
    /**
     * Two slots, one per column of the staggered grid, reused as the output array of
     * findFirstVisibleItemPositions.
     */
    private int[] firstVisiblePositions = new int[2];
    /**
     * Backing list of listAdapter; it is mutated in place and the adapter is notified, so it must
     * not be replaced.
     */
    private List<LiveItem> liveItems = new ArrayList<>();
    /**
     * Backing list of subTopAdapter, filled from category.childList in initData; each item's
     * isSelected flag holds the tab selection.
     */
    private List<SubCategory> subCategories = new ArrayList<>();
    /**
     * "label" while a sub-tab load is running: it selects the dialog indicator, skips scrollToTop
     * in refreshList, and is reset to "" when that dialog is dismissed.
     */
    private String loadMode;
    /**
     * Tag handed to onFailure; the next loadLiveList passes it to cancelByUrl before sending a new
     * request.
     */
    private String requestTag;
    /**
     * Screen coordinates of the sticky container and the sub-tab slot, reused on every scroll to
     * avoid allocation.
     */
    int[] headerLocation = new int[2];
    int[] subTopLocation = new int[2];
    /**
     * Static, so one selected-item position is shared by every instance of this fragment; -1 means
     * no item is marked.
     */
    public static int selectedIndex = -1;
    Dialog loadingDialog = null;
    ArrayList<AdInfo> bannerAds = new ArrayList<>();
    List<LiveHouse> recommendItems = new ArrayList<>();
    /**
     * Set when onCreateView already loaded the preselected category, so the next visible
     * setUserVisibleHint does not load the same data again.
     */
    boolean skipVisibleRefresh;

    /**
     * No-argument constructor leaves callback null, and that null is then passed to the list
     * adapter.
     */
    public HomeLiveNewListFragment() {
    }

    public HomeLiveNewListFragment(ListItemListener callback) {
        this.callback = callback;
    }

    /**
     * Cached request map; null means the next loadLiveList rebuilds it from the current category
     * and sub-category.
     */
    private HashMap<String, String> requestParams = null;
    private ListItemListener callback;
    private Rect rectContent = new Rect();

    /**
     * Fills requestParams for the list request and mirrors the category-specific entries into
     * extraParams for the adapter. Category and sub-category param strings are read as a single
     * key=value pair: "a=b" splits to ["a","b"] and is added; "a=" splits (limit -1 keeps the
     * empty tail) to ["a",""] and is skipped; "a=b=c" adds only a=b. category must be non-null
     * here.
     */
    private void buildRequestParams() {
        HashMap<String, String> extraParams = new HashMap<>();
        requestParams = new HashMap<>();
        requestParams.put("messagename", "shakingRoom_tuijianShowList");
        requestParams.put("service", "FangAppAndroid");
        if (BaseApplication.getInstance().getLoginUser() != null)
            requestParams.put("passportId", BaseApplication.getInstance().getLoginUser().userid);
        requestParams.put("cityname", AppConfig2.currentCity);
        if (!StringUtils2.isNullOrEmpty(category.param) && category.param.contains("=")) {
            String[] subParams = category.param.split("=", -1);
            if (!StringUtils2.isNullOrEmpty(subParams[0]) && !StringUtils2.isNullOrEmpty(subParams[1])) {
                requestParams.put(subParams[0], subParams[1]);
                extraParams.put(subParams[0], subParams[1]);
            }
        }

        if (!StringUtils2.isNullOrEmpty(category.name)) {
            requestParams.put("categoryname", category.name);
            extraParams.put("categoryname", category.name);
        }

        // Sub-category keys are added after the category's, so a sub-category param with the same
        // key overwrites the category value in both maps.
        if (subCategories != null && subCategories.size() > 0 && subCategories.get(selectedSubIndex) != null) {
            if (!StringUtils2.isNullOrEmpty(subCategories.get(selectedSubIndex).param) && subCategories.get(selectedSubIndex).param.contains("=")) {
                String[] subParams = subCategories.get(selectedSubIndex).param.split("=", -1);
                if (!StringUtils2.isNullOrEmpty(subParams[0]) && !StringUtils2.isNullOrEmpty(subParams[1])) {
                    requestParams.put(subParams[0], subParams[1]);
                    extraParams.put(subParams[0], subParams[1]);
                }
            }

            // The extra flag is sent only for the category whose id is "18" when the selected
            // sub-category carries that exact literal name.
            if ("18".equals(category.id) && "全部".equals(subCategories.get(selectedSubIndex).name)) {
                requestParams.put("inc_listzuhe", "1");
                extraParams.put("inc_listzuhe", "1");
            }

            if (!StringUtils2.isNullOrEmpty(subCategories.get(selectedSubIndex).name)) {
                requestParams.put("tagNames", subCategories.get(selectedSubIndex).name);
                extraParams.put("tagNames", subCategories.get(selectedSubIndex).name);
            }
        } else {
            LogUtils.logDebug(TAG, "null param");
        }
        requestParams.put("idsOrQuery", "1");
        extraParams.put("idsOrQuery", "1");

        requestParams.put("id", category.id);
        extraParams.put("id", category.id);
        // listAdapter is null when this runs before initListView, and then only requestParams is
        // filled.
        if (listAdapter != null) {
            listAdapter.setExtraParams(extraParams);
        }
    }

    /**
     * Restarts paging from page 1 and reloads the banner; in label mode the list is not scrolled,
     * which leaves the tapped sub-tab bar where the user sees it.
     */
    private void refreshList() {
        pageNo = 1;
        if (!"label".equals(loadMode)) {
            scrollToTop();
        }
        loadLiveList(false);
        loadBanner();
    }

    /**
     * Inflates the list header (banner, house strip, category bar, sub-tab slot) and attaches it
     * to listView, so it must run after listView is found in initListView. getArguments() must be
     * non-null here because the three argument strings are read directly.
     */
    private void initHeaderViews() {
        View headerLayout = LayoutInflater.from(context).inflate(R.layout.homeLiveListHeader, null);
        bannerView = headerLayout.findViewById(R.id.bannerView);
        LinearLayout houseIcon = headerLayout.findViewById(R.id.houseIconLayout);

        houseRecyclerView = headerLayout.findViewById(R.id.houseRecyclerView);
        houseLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        houseRecyclerView.setLayoutManager(houseLayoutManager);
        // The house adapter shares recommendItems, so changes to that list show up only after the
        // adapter is notified.
        houseAdapter = new HomeNewLiveHouseAdapter(context, recommendItems);
        houseRecyclerView.setAdapter(houseAdapter);

        headerLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerLayout);
        listView.setLiveRecommend(true);

        categoryListView = headerLayout.findViewById(R.id.categoryListView);
        categoryContainer = headerLayout.findViewById(R.id.categoryContainer);
        // The sub-tab bar is inflated as its own view, so updateStickyHeader can move this one
        // instance between subTopContainer and stickyTopContainer.
        subTopView = LayoutInflater.from(context).inflate(R.layout.liveSubTopBar, null);
        subTopRecyclerView = subTopView.findViewById(R.id.subTopRecyclerView);
        subTopRecyclerView.addItemDecoration(new LiveTopDecoration());
        subTopLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        subTopRecyclerView.setLayoutManager(subTopLayoutManager);
        subTopContainer = headerLayout.findViewById(R.id.subTopContainer);
        subTopContainer.addView(subTopView);
        fromPage = getArguments().getString("from");
        preXCategories = getArguments().getString("preXCategories");
        moreCategoriesJson = getArguments().getString("moreCategories");
        setupCategoryBar();
    }

    /**
     * Finds the root views and sets up the two layout managers: the two-column staggered grid for
     * loaded items and the vertical linear one used when the list is emptied. The header is built
     * before the adapter is attached.
     */
    private void initListView() {
        loadingView = rootView.findViewById(R.id.progressView);
        backToTopButton = rootView.findViewById(R.id.backToTopButton);
        listView = rootView.findViewById(R.id.liveRecyclerView);
        stickyTopContainer = rootView.findViewById(R.id.stickyTopContainer);
        listBackground = rootView.findViewById(R.id.listBackgroundLayout);
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        itemDecoration = new HomeLiveNewListItemDecoration(StringUtils2.dp2px(11f), listView);
        listView.addItemDecoration(itemDecoration);
        // With no item animator, range notifications redraw at once instead of animating inside
        // the staggered grid.
        listView.setItemAnimator(null);

        listView.setPullRefreshEnabled(true);
        listView.setFootViewBackgroundColor(context.getResources().getColor(R.color.headerBackground));
        listView.setHeaderBackground(context.getResources().getColor(R.color.headerBackground));
        listAdapter = new HomeLiveListAdapter(context, liveItems,"middle", callback);
        listAdapter.setClickListener(this);
        initHeaderViews();
        listView.setAdapter(listAdapter);
    }


    /**
     * Needs subTopAdapter, which initData creates, so onCreateView calls it after initData.
     */
    private void initListeners() {
        backToTopButton.setOnClickListener(view -> onBackToTopClick(view));

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Invalidating decorations once scrolling stops makes the grid recompute item
                    // offsets for the settled layout of the staggered columns.
                    listView.invalidateItemDecorations();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisiblePositions = staggeredLayoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
                updateStickyHeader();
            }

            // 子标签栏滚到顶部后移入吸顶容器，回落后再移回列表头部
            private void updateStickyHeader() {
                // When the slot's top y is at or above the sticky container's top y (for example
                // slot at 150 and container at 200), the bar moves into the container; otherwise
                // it moves back. The child-count checks make each move happen once, because adding
                // subTopView while it still has a parent throws IllegalStateException.
                stickyTopContainer.getLocationOnScreen(headerLocation);
                subTopContainer.getLocationOnScreen(subTopLocation);
                if (subTopLocation[1] <= headerLocation[1]) {
                    if (stickyTopContainer.getChildCount() == 0) {
                        subTopContainer.removeAllViews();
                        stickyTopContainer.addView(subTopView);
                        stickyTopContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (subTopContainer.getChildCount() == 0) {
                        stickyTopContainer.removeAllViews();
                        subTopContainer.addView(subTopView);
                        stickyTopContainer.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Scroll range given to the alpha listener: screen height minus 121dp; for example with
        // heightPixels 2000 and dp2px(121f) returning 363 the range is 1637.
        int scrollAreaHeight = getResources().getDisplayMetrics().heightPixels - StringUtils2.dp2px(121f);
        listView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChanged(int alpha) {
                // The back-to-top button shows only once the reported alpha reaches full opacity,
                // 255.
                if (alpha >= 255) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public int getScrollRange() {
                return scrollAreaHeight;
            }
        });
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads page 1 with isRefresh true, so loadLiveList shows no
                // loading view or dialog because the refresh header is already showing; it also
                // re-parses the category bar and reloads the banner.
                pageNo = 1;
                loadLiveList(true);
                setupCategoryBar();
                loadBanner();
            }

            @Override
            public void onLoadMore() {
                // Uses the current pageNo, which the previous successful page already advanced.
                loadLiveList(false);
            }
        });

        subTopAdapter.setItemClickListener((index, label, location) -> {
            onSubCategorySelected(index, label, location);
        });
    }


    /**
     * Selects sub-tab 0 when opened from "home", otherwise the index from CategoryIndexHelper,
     * marks it selected and scrolls the tab bar so that tab sits at the start.
     */
    private void scrollToSelectedCategory() {
        if ("home".equals(fromPage)) {
            selectedSubIndex = 0;
        } else {
            selectedSubIndex = CategoryIndexHelper.getSelectedIndex(context, category);
        }
        updateSubCategorySelection(selectedSubIndex);
        subTopLayoutManager.scrollToPositionWithOffset(selectedSubIndex, 0);
    }

    private void setupViews() {
        initListView();
    }

    private void onBackToTopClick(View v) {
        scrollToTop();
    }


    /**
     * Reads the HomeCategory from the "serializable" argument and fills the sub-tab list from its
     * childList; it returns early, leaving subTopAdapter null, when there are no arguments or no
     * category. It needs subTopRecyclerView and listAdapter, so it runs after setupViews.
     */
    private void initData() {
        if (getArguments() == null) return;
        category = (HomeCategory) getArguments().getSerializable("serializable");
        if (category == null) return;
        subTopAdapter = new LiveSecondSubTopAdapter(context, subCategories);
        subTopRecyclerView.setAdapter(subTopAdapter);

        if (category.childList != null && category.childList.size() > 0) {
            subCategories.clear();
            subCategories.addAll(category.childList);
            subTopAdapter.notifyDataSetChanged();
            scrollToSelectedCategory();
            subTopContainer.setVisibility(View.VISIBLE);
        } else {
            subTopContainer.setVisibility(View.GONE);
        }
        listAdapter.setExtraParam(category.name);
        LogUtils.logDebug("mlopez", "initData " + category.name + "//" + category.id + " //" + category.param);
        // Builds the request map now so the extra params reach the adapter before any load.
        buildRequestParams();
    }

    /**
     * Handles a sub-tab tap. Nulling requestParams makes loadLiveList rebuild the map with the new
     * selectedSubIndex, which is set before refreshList runs. The analytics event name ends with
     * the 1-based position, for example index 0 gives suffix 1. The third argument carries the tab
     * label despite its name.
     */
    private void onSubCategorySelected(int index, String subCategoryId, int[] location) {
        if(category != null && category.name != null) {
            FUTAnalytics.trackEvent(category.name + "-子标签-" + (index + 1), null);
        }
        requestParams = null;
        updateSubCategorySelection(index);
        pageNo = 1;
        selectedSubIndex = index;
        loadMode = "label";
        refreshList();

        // After loading starts, the tab bar scrolls only when the tapped tab is not fully visible,
        // for example tab 7 while tabs 2 to 5 are fully shown.
        int lastVisibleItemPosition = subTopLayoutManager.findLastCompletelyVisibleItemPosition();
        int firstCompletelyVisibleItemPosition = subTopLayoutManager.findFirstCompletelyVisibleItemPosition();

        if (index > lastVisibleItemPosition || index < firstCompletelyVisibleItemPosition) {
            subTopLayoutManager.scrollToPositionWithOffset(index, 0);
        }
    }


    public static HomeLiveNewListFragment newInstance(ListItemListener callback) {
        return new HomeLiveNewListFragment(callback);
    }

    /**
     * Parses both category JSON arguments with Gson and shows the category bar only when the first
     * list is non-empty. The parsed list is stored as the view's tag so buildPlaceIds can read it
     * back. The list background color follows whether the bar is shown.
     */
    private void setupCategoryBar() {
        List<HomeCategory> preXCategoryList = null;
        List<HomeCategory> moreCategoryList = null;
        if (StringUtils2.isNotEmpty(preXCategories)) {
            preXCategoryList = new Gson().fromJson(preXCategories, new TypeToken<List<HomeCategory>>() {
            }.getType());
        }
        if (StringUtils2.isNotEmpty(moreCategoriesJson)) {
            moreCategoryList = new Gson().fromJson(moreCategoriesJson, new TypeToken<List<HomeCategory>>() {
            }.getType());
        }

        if (preXCategoryList != null && preXCategoryList.size() > 0) {
            categoryContainer.setVisibility(View.VISIBLE);
            categoryListView.setVisibility(View.VISIBLE);
            categoryListView.setTag(preXCategoryList);
            categoryListView.setAdapter(new HomeLiveCategoryAdapter(context, preXCategoryList, moreCategoryList));
            buildPlaceIds();
            listView.setBgColor(context.getResources().getColor(R.color.headerBackground));
        } else {
            categoryContainer.setVisibility(View.GONE);
            categoryListView.setVisibility(View.GONE);
            listView.setBgColor(context.getResources().getColor(R.color.listBackground));
        }
    }

    /**
     * Writes "1" to the isSelected flag of the tab at selectedIndex and "0" to all others,
     * skipping null entries, then hands the list to the adapter. The parameter shadows the static
     * selectedIndex field.
     */
    private void updateSubCategorySelection(int selectedIndex) {
        if (subCategories != null && subCategories.size() > 0) {
            for (int i = 0; i < subCategories.size(); i++) {
                SubCategory item = subCategories.get(i);
                if (item == null) continue;
                if (i == selectedIndex) {
                    item.isSelected = "1";
                } else {
                    item.isSelected = "0";
                }
            }
            subTopAdapter.setItems(subCategories);
        }
    }

    /**
     * Requests banner ads for the current city and shows the first ad as the banner cover. From
     * each group only the first PlaceInfo entry's AdInfo list is collected.
     */
    private void loadBanner() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "esf_getAdinfoList");
        params.put("city", AppConfig2.currentCity);
        params.put("type", "banner");
        HttpUtils.getInstance()
                .requestObject("sfservice.jsp", params, AdResponse.class, false,
                        new ResponseCallback<AdResponse>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(AdResponse response) {
                                super.onSuccess(response);
                                StringBuffer sb = new StringBuffer();
                                // bannerAds is cleared before the response is checked, so an empty
                                // response returns with the list empty and the banner visibility
                                // left as it was.
                                if (bannerAds.size() > 0)
                                    bannerAds.clear();
                                if (response == null || response.adroot == null || response.adroot.root == null || response.adroot.root == null || response.adroot.root.size() <= 0)
                                    return;
                                for (AdResponse.AdRoot.AdGroup item : response.adroot.root) {
                                    if (item == null || item.PlaceInfo == null || item.PlaceInfo.size() <= 0 || item.PlaceInfo.get(0) == null || item.PlaceInfo.get(0).AdInfo == null || item.PlaceInfo.get(0).AdInfo.size() <= 0)
                                        continue;
                                    bannerAds.addAll(item.PlaceInfo.get(0).AdInfo);
                                    if (!StringUtils2.isNullOrEmpty(item.PlaceInfo.get(0).PlaceID)) {
                                        sb.append(item.PlaceInfo.get(0).PlaceID + ",");
                                    }
                                }
                                if (bannerAds.size() > 0) {
                                    bannerView.setVisibility(View.VISIBLE);
                                    bannerView.setCoverImage(bannerAds.get(0));
                                } else {
                                    bannerView.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * Takes the layout position of the first attached child as the top of the list. The list jumps
     * to housePosition only when that position is at or above the top, or when the sub-tab bar is
     * currently stuck.
     */
    private void scrollToHouseItem(RecyclerView recyclerView, int housePosition) {
        int firstVisibleItemIndex = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));

        // 滚动到目标位置，并保留顶部偏移
        if (housePosition <= firstVisibleItemIndex || stickyTopContainer.getChildCount() > 0) {
            // The 48dp offset places the target item below the top edge instead of flush with it.
            int targetOffset = StringUtils2.dip2px(context, 48.0f);
            staggeredLayoutManager.scrollToPositionWithOffset(housePosition, targetOffset);
        }
    }

    /**
     * Joins the PlaceID of every tagged category into a comma-separated string, skipping null
     * entries and empty IDs; for example IDs "a", empty and "b" give "a,b".
     */
    private void buildPlaceIds() {
        String placeIds = "";
        if (categoryListView != null) {
            List<HomeCategory> categories = ((List<HomeCategory>) categoryListView.getTag());
            if (categories != null && categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i) != null && !StringUtils2.isNullOrEmpty(categories.get(i).PlaceID)) {
                        if (StringUtils2.isNotEmpty(placeIds)) {
                            placeIds = placeIds + "," + categories.get(i).PlaceID;
                        } else {
                            placeIds = categories.get(i).PlaceID;
                        }
                    }
                }
                StringUtils2.isNullOrEmpty(placeIds);
            }

        }

    }

    /**
     * Appends a page to liveItems, first marking each item with rectype "spaceAD" and type "video"
     * as not shown and as video data; the flags are set on the caller's objects. Null or empty
     * input changes nothing.
     */
    private void appendLiveItems(List<LiveItem> items) {
        if (items == null || items.size() == 0)
            return;
        for (int i = 0; i < items.size(); i++) {
            LiveItem item = items.get(i);
            if ("spaceAD".equals(item.rectype)) {
                if ("video".equals(item.type)) {
                    item.isNeedToShow = false;
                    item.isVideoData = true;
                }
            }
        }
        int oldSize = liveItems.size();
        liveItems.addAll(items);
        listAdapter.notifyItemRangeChanged(oldSize, items.size());
    }


    /**
     * Loads page pageNo with pageSize items. Any earlier request whose tag was recorded on failure
     * is cancelled first, and the request map is built lazily.
     */
    public void loadLiveList(boolean isRefresh) {
        if (!StringUtils2.isNullOrEmpty(requestTag))
            HttpUtils.getInstance().cancelByUrl(requestTag);
        if (requestParams == null) {
            buildRequestParams();
        }
        requestParams.put("pageNo", pageNo + "");
        requestParams.put("pageSize", pageSize + "");

        // Only a first page that is not a pull-to-refresh resets the footer state and shows an
        // indicator: a dialog in label mode, otherwise the in-page loading view.
        if (pageNo == 1 && !isRefresh) {
            if (listView != null)
                listView.resetLoadState();
            if ("label".equals(loadMode)) {
                loadingDialog = DialogUtils.showProcessDialog(context);
            } else {
                if (loadingView != null)
                    loadingView.showLoading();
            }
        }
        HttpUtils.getInstance()
                .requestObject("sfservice.jsp", requestParams, LiveListResponse.class, false, new ResponseCallback<LiveListResponse>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (pageNo == 1) {
                            listBackground.setBackgroundColor(context.getResources().getColor(R.color.headerBackground));
                            if (isRefresh && liveItems != null && liveItems.size() > 0) {
                                listView.refreshComplete("网络请求超时，请稍候重试");
                            } else {
                                if (!"label".equals(loadMode)) {
                                    listView.setVisibility(View.GONE);
                                    loadingView.showNetworkError();
                                    loadingView.setClickable(true);
                                    loadingView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pageNo = 1;
                                            loadLiveList(false);
                                            setupCategoryBar();
                                            loadBanner();
                                        }
                                    });
                                } else {
                                    listView.refreshComplete(null);
                                    listView.setNoMoreNoDiXian(true);
                                    listView.setLayoutManager(linearLayoutManager);
                                    if (liveItems != null && liveItems.size() > 0)
                                        liveItems.clear();
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                           listView.loadMoreComplete(false);
                        }

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadMode = "";
                        }
                    }

                    @Override
                    public void onFailure(String requestTag) {
                        super.onFailure(requestTag);
                        // Saved on the fragment rather than in this callback, so the next call can
                        // cancel this request by its tag.
                        HomeLiveNewListFragment.this.requestTag = requestTag;
                    }

                    @Override
                    public void onSuccess(LiveListResponse liveListResponse) {
                        super.onSuccess(liveListResponse);
                        // A non-empty page switches back to the staggered grid. On page 1 the old
                        // items are cleared first, so a reload replaces the list instead of
                        // appending to it.
                        if (liveListResponse != null && liveListResponse.dataList != null
                                && liveListResponse.dataList.size() > 0) {
                            listBackground.setBackgroundColor(context.getResources().getColor(R.color.listBackground));
                            listView.setVisibility(View.VISIBLE);
                            listView.setLayoutManager(staggeredLayoutManager);
                            if (liveItems != null && liveItems.size() > 0 && pageNo == 1) {
                                liveItems.clear();
                                listAdapter.notifyDataSetChanged();
                            }

                            appendLiveItems(liveListResponse.dataList);

                            // totalCount keeps its previous value when total is not numeric; with
                            // the initial 0 the page-1 check below always sets the no-more state.
                            if (StringUtils2.isNumeric(liveListResponse.total)) {
                                totalCount = Integer.parseInt(liveListResponse.total.trim());
                            }

                            if (isRefresh) {
                                listView.refreshComplete(null);
                            }
                            // After a sub-tab load the grid scrolls to position 2, subject to the
                            // conditions in scrollToHouseItem.
                            if (pageNo == 1 && "label".equals(loadMode)) {
                                scrollToHouseItem(listView, 2);
                            }

                            if (pageNo > 1) {
                                listView.loadMoreComplete(true);
                            } else {
                                if(!isRefresh) {
                                    if (!"label".equals(loadMode)) {
                                        loadingView.hide();
                                    }
                                }
                            }

                            if (pageNo == 1) {
                                // Example: total "15" with 15 items on page 1 means no more pages,
                                // so the no-more footer is set and load-more stops.
                                if (liveItems.size() >= totalCount) {
                                    listView.setNoMoreNoDiXian(true);
                                }
                            }

                            // Advanced only after a non-empty page, so an empty or failed response
                            // retries the same page next time.
                            pageNo++;
                        } else {
                            // An empty first page clears the list and switches to the linear
                            // layout; an empty later page only marks the end.
                            if (pageNo == 1) {
                                listBackground.setBackgroundColor(context.getResources().getColor(R.color.headerBackground));
                                if (!"label".equals(loadMode))
                                    loadingView.hide();
                                listView.refreshComplete(null);
                                listView.setNoMoreNoDiXian(true);
                                listView.setLayoutManager(linearLayoutManager);
                                if (liveItems != null && liveItems.size() > 0)
                                    liveItems.clear();
                                listAdapter.notifyDataSetChanged();
                            } else {
                                listView.setNoMore(true);
                            }
                        }

                        // Dismissing the dialog also resets loadMode, so later refreshes scroll to
                        // the top again.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadMode = "";
                        }
                    }
                });
    }


    @Override
    public void onItemClick(View view, Object data, int position) {
        if (selectedIndex > -1) {
            if (liveItems != null && liveItems.size() > 0 && selectedIndex < liveItems.size()) {
                liveItems.get(selectedIndex).isNeedToShow = false;
                selectedIndex = -1;
            }
        }

        if (liveItems != null && liveItems.size() > 0 && position < liveItems.size()) {
            liveItems.get(position).isNeedToShow = true;
            selectedIndex = position;
        }
        listAdapter.notifyDataSetChanged();

    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (listView == null) return;
        // 先取消当前触摸事件
        MotionEvent cancelEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL,
                0, 0, 0);
        // Dispatching a synthetic ACTION_CANCEL ends any drag that is in progress, so it cannot
        // keep moving the list after the jump to position 0.
        listView.dispatchTouchEvent(cancelEvent);
        listView.scrollToPosition(0);

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews, initData and initListeners run in this order because each uses views or
        // adapters the previous one creates.
        rootView = inflater.inflate(R.layout.fragmentHomeLiveNewList, null);
        setupViews();
        initData();
        initListeners();
        // A category that arrives preselected loads at once, and skipVisibleRefresh stops the
        // first visible hint from loading it a second time.
        if (category != null && "1".equals(category.isSelected)) {
            skipVisibleRefresh=true;
            refreshList();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        LogUtils.logDebug(TAG, "refreshData .....");
        // Resets the sub-tab index before reloading; requestParams is not rebuilt here, so the map
        // built earlier is reused.
        selectedSubIndex = 0;
        refreshList();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs only when the fragment is both visible and marked visible to the user. It reselects
        // the sub-tab, then loads unless onCreateView has already loaded; in that case it clears
        // the skip flag so later visibility changes do load.
        if (isVisible() && isVisibleToUser) {
            LogUtils.logDebug(TAG, "setUserVisibleHint ");
            scrollToSelectedCategory();
            if (!skipVisibleRefresh) {
                refreshList();
            } else {
                skipVisibleRefresh = false;
            }
            buildPlaceIds();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
