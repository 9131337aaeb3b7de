/*
 * Shows a live room's host card and a list of its picture-and-text posts, fetched from txylive.jsp
 * with GetTuwenList and kept up to date afterwards. bindData fills the host card, picks the live
 * or vod type and starts a first-page LoadListTask; its result starts a Timer when liveConfig
 * gives livePushTime. Each Timer tick moves to the main thread and either reloads the first page
 * or runs CheckNewMessageTask, which only shows a new-posts banner. Tapping that banner or pulling
 * down prepends newer posts by maxId, and scrolling to the bottom appends older pages by pageNo
 * and minId. LoadListTask and LoadMoreTask share the loading flag and list fields, and cancelTasks
 * stops the Timer and any running task.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.PageLoadingView40;
import com.zalnelia.app.base.view.ProgressView;
import com.zalnelia.app.base.view.PullToRefreshListView;
import com.live.viewer.R;
import com.live.viewer.adapter.MessageListAdapter;
import com.live.viewer.model.BannerItem;
import com.live.viewer.model.BannerListResponse;
import com.live.viewer.model.LiveConfig;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.model.SimpleResponse;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LiveDetailAnchorRightView extends LinearLayout {
    private View rootView;

    private PullToRefreshListView listView;
    private MessageListAdapter adapter;
    private LinearLayout newMessageLayout;
    private TextView newMessageText;
    private TextView contentText;
    private TextView nameText;
    private RoundImageView headImage;
    protected PageLoadingView40 moreLoading;
    protected TextView moreText;
    protected View moreView;
    private View noDataFooter;
    private RelativeLayout zhiboLayout;
    private LinearLayout noDataLayout;
    private ProgressView progressView;

    private Activity activity;
    private Context context;

    //medias adapter中需要的头像url
    private String avatarUrl;
    //文字直播useid
    private String zhiboId;
    // 主播信息
    private LiveRoom anchorInfo;
    //图文数据
    private ArrayList<BannerItem> tuwenList;
    //zhiboType === live 直播接口 === vod  点播接口（固定值）
    private String zhiboType;
    //直播配置
    private LiveConfig liveConfig;

    /**
     * maxId is taken from the item at position 0 and is sent as maxid to fetch newer posts and to
     * check for them. minId is the last item's id and is set only when a full first page replaces
     * the list, so appended pages do not move it.
     */
    private int maxId = 0;
    private int minId = 0;
    /**
     * Page counter for LoadMoreTask. It starts at 1 and grows by one after each non-empty appended
     * page, so repeated loads send pageNo 1, 2, 3 and so on, each with the same minid.
     */
    private int pageNo = 1;

    /**
     * Becomes true after the first non-empty successful list load. After that, LoadListTask
     * results are treated as newer posts to prepend instead of a first page.
     */
    private boolean hasLoaded = false;
    /**
     * Recomputed on every onScroll call and read when scrolling stops, to decide whether to load
     * the next page.
     */
    private boolean atListEnd = false;
    /**
     * Set by both LoadListTask and LoadMoreTask in onPreExecute and cleared in their handleResult.
     * If both run at once, whichever finishes first clears it.
     */
    private boolean loading = false;

    /**
     * One field per task kind lets each loader cancel only its own running predecessor. A list
     * load and a load-more can still run side by side.
     */
    private LoadListTask loadListTask;
    private LoadMoreTask loadMoreTask;
    private CheckNewMessageTask checkNewMessageTask;

    /**
     * Created at most once while non-null. cancelTasks sets it back to null, so a later load
     * result can schedule a new one.
     */
    private Timer refreshTimer;

    public LiveDetailAnchorRightView(Context context) {
        super(context);
        this.initView(context);
    }

    public LiveDetailAnchorRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public LiveDetailAnchorRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException during
        // construction. The Activity is later used for the adapters and for runOnUiThread in
        // RefreshTask.
        this.activity = (Activity)context;
        LayoutInflater rootViewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to this LinearLayout, so rootView is this view
        // and findViewById searches the inflated children.
        rootView = rootViewInflater.inflate(R.layout.live_view_right, this, true);

        // bindListeners must follow bindViews, because it sets listeners on newMessageText and
        // listView, which bindViews looks up.
        initState();
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        // Inflated without a parent and kept detached until showNoMoreFooter adds it as a list
        // footer.
        moreView = LayoutInflater.from(context).inflate(R.layout.more, null);
        moreText = (TextView) moreView.findViewById(R.id.tv_more_text);
        moreLoading = (PageLoadingView40) moreView.findViewById(R.id.plv_loading_more);

        noDataFooter = LayoutInflater.from(context).inflate(R.layout.live_anchor_nodata, null);

        zhiboLayout = (RelativeLayout) rootView.findViewById(R.id.rl_zhibo);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_anchor);
        newMessageLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_message);
        newMessageText = (TextView) rootView.findViewById(R.id.tv_new_message);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        headImage = (RoundImageView) rootView.findViewById(R.id.iv_head_pic);
        noDataLayout = (LinearLayout) noDataFooter.findViewById(R.id.ll_no_data);

        // At this point tuwenList and avatarUrl are both still null. A successful load replaces
        // this adapter with one built from the fetched list and the avatar chosen in bindData.
        adapter = new MessageListAdapter(activity, tuwenList, avatarUrl, "fromPort");

        listView.setAdapter(adapter);
        // The no-data footer stays in the list for its whole life, so getFooterViewsCount is never
        // zero after this.
        listView.addFooterView(noDataFooter);
        setHeaderTransparent();

        progressView = (ProgressView)rootView.findViewById(R.id.view_progress);
        // The progress view stays visible until the first list result arrives or hideProgress is
        // called.
        progressView.showLoadingAgain();

        DisplayMetrics dm3 = context.getResources().getDisplayMetrics();
        LayoutParams linear2 = (LayoutParams) noDataLayout.getLayoutParams();
        // The height is the screen height in pixels minus what StringUtils2.dp2px returns for 350.
        // For example, a 1920-pixel screen with a result of 1050 gives 870.
        linear2.height = dm3.heightPixels - StringUtils2.dp2px(350.0F);
        noDataLayout.setLayoutParams(linear2);
    }

    private void setHeaderTransparent() {
        try {
            // Reads the list's private header field "headerLayout" by reflection. If the field is
            // missing, the exception is printed and the header keeps its background.
            LinearLayout headerView = (LinearLayout) getFieldValue(listView, "headerLayout");
            headerView.setBackgroundColor(Color.parseColor("#00000000"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * getDeclaredField looks only at fields declared on the exact runtime class, not inherited
     * ones. If listView is a subclass of the class that declares the field, this throws
     * NoSuchFieldException.
     */
    private Object getFieldValue(Object object, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = object.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        // The field is private, so access checks must be turned off before it can be read.
        field.setAccessible(true);
        return field.get(object);
    }

    private void initState() {

    }

    private void bindListeners() {
        newMessageText.setOnClickListener(clickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Before any non-empty load the pull runs a full first-page request. After one, it
                // asks only for posts newer than maxId.
                if (tuwenList == null) {
                    loadList("1", "10", null, null, zhiboType);
                } else {
                    getNewMessage();
                }
            }

        });
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (atListEnd && !loading && tuwenList != null) {
                    // Requests page pageNo with only minid set. maxid stays null. With no first
                    // page yet there is nothing to page on; a pull or RefreshTask loads it.
                    loadMore(String.valueOf(pageNo), "10", null, String.valueOf(minId), zhiboType);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Cleared first so that it reflects only the current scroll position, not an earlier
            // one.
            atListEnd = false;

            listView.setFirstItemIndex(firstVisibleItem);

            // The last visible position reaching the total count means the bottom is showing. For
            // example, first 5 plus 6 visible against a total of 11 gives 11 >= 11. The total
            // counts header and footer views too.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                atListEnd = true;
            }
        }
    };

    /**
     * 点击处理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tap is ignored while a list or page load is running, so the banner stays up and
            // can be tapped again.
            if (v.getId() == R.id.tv_new_message && !loading) {
                getNewMessage();
                // The banner is hidden right after the request starts. It reappears only when a
                // later check reports new posts.
                newMessageLayout.setVisibility(GONE);
            }
        }
    };

    public void bindData(String id, String type, LiveRoom anchor, LiveConfig liveConfig) {
        // Nothing is stored or loaded unless both the anchor and the config are given. refresh
        // relies on this and does nothing until they are set.
        if (anchor != null && liveConfig != null) {
            this.liveConfig = liveConfig;
            this.anchorInfo = anchor;
            this.zhiboId = id;

            setZhuBoData(anchor);

            // Type "0" selects the live endpoint and the host avatar, and "1" selects vod and the
            // plain avatar. Any other value leaves zhiboType and avatarUrl unchanged, which is
            // null on the first call, and the load below still runs.
            if ("0".equals(type)) {
                this.zhiboType = "live";
                this.avatarUrl = anchor.hostavatar;
            } else if ("1".equals(type)) {
                this.zhiboType = "vod";
                this.avatarUrl = anchor.avatar;
            }

            loadList("1", "10", null, null, zhiboType);
        }
    }

    private void setZhuBoData(LiveRoom anchor) {
        // 显示主播简介
        if (!StringUtils2.isEmpty(anchor.introduction)) {
            contentText.setVisibility(VISIBLE);
            contentText.setText("主播简介：" + anchor.introduction);
        } else {
            contentText.setVisibility(GONE);
        }

        // A numeric columnid greater than zero shows the column's logo and name. An empty,
        // non-numeric or non-positive columnid falls through to the host or user fields chosen by
        // screen orientation.
        if (!StringUtils2.isEmpty(anchor.columnid) && StringUtils2.isNumeric(anchor.columnid)) {
            if (Integer.parseInt(anchor.columnid) > 0) {
                if (!StringUtils2.isEmpty(anchor.columnlogo)) {
                    ImageLoader3.display(anchor.columnlogo, headImage, R.drawable.icon_user_default);
                } else {
                    headImage.setImageResource(R.drawable.icon_user_default);
                }

                if (!StringUtils2.isEmpty(anchor.columnname)) {
                    nameText.setText(anchor.columnname);
                } else {
                    nameText.setText("主播");
                }
            } else {
                // Orientation values 1 and 2 use the host fields. Every other value uses avatar
                // and nickname. Both fall back to hostusername and then to the fixed label.
                if (1 == LiveConstants.screenOrientation || 2 == LiveConstants.screenOrientation) {
                    if (StringUtils2.isEmpty(anchor.hostavatar)) {
                        headImage.setImageResource(R.drawable.icon_user_default);
                    } else {
                        ImageLoader3.display(anchor.hostavatar, headImage, R.drawable.icon_user_default);
                    }

                    if (!StringUtils2.isEmpty(anchor.hostnickname)) {
                        nameText.setText(anchor.hostnickname);
                    } else {
                        if (!StringUtils2.isEmpty(anchor.hostusername)) {
                            nameText.setText(anchor.hostusername);
                        } else {
                            nameText.setText("主播");
                        }
                    }
                } else {
                    if (StringUtils2.isEmpty(anchor.avatar)) {
                        headImage.setImageResource(R.drawable.icon_user_default);
                    } else {
                        ImageLoader3.display(anchor.avatar, headImage, R.drawable.icon_user_default);
                    }

                    if (!StringUtils2.isEmpty(anchor.nickname)) {
                        nameText.setText(anchor.nickname);
                    } else {
                        if (!StringUtils2.isEmpty(anchor.hostusername)) {
                            nameText.setText(anchor.hostusername);
                        } else {
                            nameText.setText("主播");
                        }
                    }
                }
            }
        } else {
            // This is the same orientation choice as in the non-positive columnid case, used here
            // when columnid is empty or not numeric.
            if (1 == LiveConstants.screenOrientation || 2 == LiveConstants.screenOrientation) {
                if (StringUtils2.isEmpty(anchor.hostavatar)) {
                    headImage.setImageResource(R.drawable.icon_user_default);
                } else {
                    ImageLoader3.display(anchor.hostavatar, headImage, R.drawable.icon_user_default);
                }

                if (!StringUtils2.isEmpty(anchor.hostnickname)) {
                    nameText.setText(anchor.hostnickname);
                } else {
                    if (!StringUtils2.isEmpty(anchor.hostusername)) {
                        nameText.setText(anchor.hostusername);
                    } else {
                        nameText.setText("主播");
                    }
                }
            } else {
                if (StringUtils2.isEmpty(anchor.avatar)) {
                    headImage.setImageResource(R.drawable.icon_user_default);
                } else {
                    ImageLoader3.display(anchor.avatar, headImage, R.drawable.icon_user_default);
                }

                if (!StringUtils2.isEmpty(anchor.nickname)) {
                    nameText.setText(anchor.nickname);
                } else {
                    if (!StringUtils2.isEmpty(anchor.hostusername)) {
                        nameText.setText(anchor.hostusername);
                    } else {
                        nameText.setText("主播");
                    }
                }
            }
        }
    }

    /**
     * Public hook that hides the spinner. If no list has loaded yet, it shows the no-data layout
     * in its place.
     */
    public void hideProgress() {
        if (progressView != null) {
            if (progressView.getVisibility() == VISIBLE) {
                progressView.hide();
            }

            if (tuwenList == null) {
                if (View.GONE == noDataLayout.getVisibility()) {
                    noDataLayout.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void getNewMessage() {
        // Sends only maxid, with no page number, size or minid. The result goes through
        // LoadListTask.handleResult, which prepends it once hasLoaded is true.
        loadList(null, null, String.valueOf(maxId), null, zhiboType);
    }

    /**
     * 加载图文列表
     */
    private void loadList(String pageNo, String pageSize, String maxid, String minid, String type) {
        // Only a task in the RUNNING state is cancelled. Being cancelled with true means its
        // onPostExecute does not run, so its result is never applied over the newer request's.
        if (loadListTask != null && loadListTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadListTask.cancel(true);
        }

        loadListTask = new LoadListTask();

        // From HONEYCOMB on, AsyncTask runs tasks one at a time by default. The thread pool
        // executor lets this load run alongside the other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNo, pageSize, maxid, minid, type);
        } else {
            loadListTask.execute(pageNo, pageSize, maxid, minid, type);
        }
    }

    private class LoadListTask extends AsyncTask<String, Void, BannerListResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts, so the scroll and click handlers
            // see the load as busy straight away.
            loading = true;
        }

        @Override
        protected BannerListResponse doInBackground(String... params) {
            return requestFirstPage(params);
        }

        @Override
        protected void onPostExecute(BannerListResponse result) {
            handleResult(result);
        }

        /**
         * The params come in the order used by loadList: page number, page size, maxid, minid,
         * type. Any of them may be null, and they go into the map as given.
         */
        protected BannerListResponse requestFirstPage(String... params) {
            BannerListResponse result = null;
            String pageNo = params[0];
            String pageSize = params[1];
            String maxId = params[2];
            String minId = params[3];
            String type = params[4];

            HashMap<String, String> apiParams = new HashMap<String, String>();
            apiParams.put("messagename", "GetTuwenList");

            apiParams.put("zhiboid", zhiboId);
            apiParams.put("pageNo", pageNo);
            apiParams.put("pageSize", pageSize);
            apiParams.put("deleted", "0");

            apiParams.put("maxid", maxId);
            apiParams.put("minid", minId);
            apiParams.put("type", type);

            apiParams.put("service", "FangAppAndroid");

            // Any exception leaves result null, which handleResult treats the same as an
            // unsuccessful response.
            try {
                result = (BannerListResponse) HttpUtils.requestObject(apiParams, BannerListResponse.class, "txylive.jsp");
            } catch (Exception e) {
            }

            return result;
        }

        protected void handleResult(BannerListResponse response) {
            super.onPostExecute(response);

            // Success needs a non-null response, the message "success" and at least one item. An
            // empty list counts as a failure here.
            if (response != null && "success".equals(response.message) && response.dataList.size() > 0) {
                if (!hasLoaded) {
                    //隐藏进度条
                    if (progressView.getVisibility() == VISIBLE) {
                        progressView.hide();
                    }

                    //去除加载失败布局
                    noDataLayout.setVisibility(GONE);

                    hasLoaded = true;
                    tuwenList = response.dataList;

                    // Position 0 is treated as the highest id and the last position as the lowest.
                    // Ids 120 down to 111 give maxId 120 and minId 111.
                    maxId = Integer.valueOf(tuwenList.get(0).id);
                    //保存最下面的图文id
                    minId = Integer.valueOf(tuwenList.get(tuwenList.size() - 1).id);
                    // A new adapter is built so that it holds the fetched list and the avatarUrl
                    // set in bindData.
                    adapter = new MessageListAdapter(activity, tuwenList, avatarUrl, "fromPort");
                    listView.setAdapter(adapter);

                    if (null == refreshTimer && liveConfig != null && liveConfig.livePushTime != null) {
                        refreshTimer = new Timer();

                        // The first tick runs at once and then repeats every livePushTime seconds.
                        // For example, "5" gives 5 × 1000 = 5000 ms.
                        refreshTimer.schedule(new RefreshTask(), 0, Long.valueOf(liveConfig.livePushTime) * 1000);
                    }
                } else {
                    // Newer posts go in front of the existing ones. Only maxId is updated, and
                    // minId and pageNo keep their paging position.
                    if (tuwenList != null && adapter != null) {
                        tuwenList.addAll(0, response.dataList);
                        adapter.notifyDataSetChanged();
                        maxId = Integer.valueOf(tuwenList.get(0).id);
                    } else {
                        tuwenList = response.dataList;
                        maxId = Integer.valueOf(tuwenList.get(0).id);
                        //保存最下面的图文id
                        minId = Integer.valueOf(tuwenList.get(tuwenList.size() - 1).id);
                        pageNo = 1;
                        adapter = new MessageListAdapter(activity, tuwenList, avatarUrl, "fromPort");
                        listView.setAdapter(adapter);

                        if (null == refreshTimer && liveConfig != null && liveConfig.livePushTime != null) {
                            refreshTimer = new Timer();

                            refreshTimer.schedule(new RefreshTask(), 0, Long.valueOf(liveConfig.livePushTime) * 1000);
                        }
                    }
                }

            } else {
                // A failed or empty first load still shows the no-data layout instead of the
                // spinner.
                if (!hasLoaded) {
                    //隐藏进度条
                    if (progressView.getVisibility() == VISIBLE) {
                        progressView.hide();
                    }

                    //显示加载失败布局
                    if (View.GONE == noDataLayout.getVisibility()) {
                        noDataLayout.setVisibility(VISIBLE);
                    }

                    // The timer is started even after a failure. Because tuwenList is still null,
                    // each tick retries the first page.
                    if (null == refreshTimer && liveConfig != null && liveConfig.livePushTime != null) {
                        refreshTimer = new Timer();

                        refreshTimer.schedule(new RefreshTask(), 0, Long.valueOf(liveConfig.livePushTime) * 1000);
                    }
                } else {
                    // After the list has loaded, a failed or empty newer-posts request shows the
                    // "no more" footer text.
                    showNoMoreFooter();
                }
            }

            if (listView != null) {
                // The pull-to-refresh header is reset on every outcome, so a pull that fetched
                // nothing does not stay in the refreshing state.
                listView.finishRefreshing();
            }

            // Cleared only here, after the result is applied. A task cancelled before this point
            // skips it.
            loading = false;
        }
    }

    /**
     * 加载更多图文
     */
    private void loadMore(String pageNo, String pageSize, String maxid, String minid, String type) {
        // This follows the same cancel-and-replace rule as loadList, but for load-more tasks only.
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
        }

        loadMoreTask = new LoadMoreTask();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNo, pageSize, maxid, minid, type);
        } else {
            loadMoreTask.execute(pageNo, pageSize, maxid, minid, type);
        }
    }

    private class LoadMoreTask extends AsyncTask<String, Void, BannerListResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected BannerListResponse doInBackground(String... params) {
            return requestPage(params);
        }

        @Override
        protected void onPostExecute(BannerListResponse result) {
            handleResult(result);
        }

        protected BannerListResponse requestPage(String... params) {
            BannerListResponse result = null;
            String pageNo = params[0];
            String pageSize = params[1];
            String maxId = params[2];
            String minId = params[3];
            String type = params[4];

            HashMap<String, String> apiParams = new HashMap<String, String>();
            apiParams.put("messagename", "GetTuwenList");

            apiParams.put("zhiboid", zhiboId);
            apiParams.put("pageNo", pageNo);
            apiParams.put("pageSize", pageSize);
            apiParams.put("maxid", maxId);
            apiParams.put("minid", minId);
            apiParams.put("deleted", "0");
            apiParams.put("type", type);
            apiParams.put("service", "FangAppAndroid");

            try {
                result = (BannerListResponse) HttpUtils.requestObject(apiParams, BannerListResponse.class, "txylive.jsp");
            } catch (Exception e) {
            }

            return result;
        }

        protected void handleResult(BannerListResponse response) {
            // A null or unsuccessful response changes nothing but the loading flag. pageNo stays
            // the same, so the next stop at the bottom asks for the same page again.
            if (response != null && "success".equals(response.message)) {
                if (response.dataList.size() > 0) {
                    // Older posts are appended to the end of the list that the current adapter
                    // already holds, so notifying it is enough to redraw.
                    tuwenList.addAll(response.dataList);

                    adapter.notifyDataSetChanged();

                    // Appending never changes position 0, so maxId keeps its value here.
                    maxId = Integer.valueOf(tuwenList.get(0).id);

                    // This is the outer field, not the string parameter of requestPage, so the
                    // next load-more asks for the following page.
                    pageNo = pageNo + 1;
                } else {
                    // An empty page is taken to mean the bottom has been reached. The footer text
                    // changes, but later stops at the bottom still send requests.
                    showNoMoreFooter();
                }
            }
            // The flag is cleared for every result, including failures, so scrolling can trigger
            // another load.
            loading = false;
        }
    }

    private void showNoMoreFooter() {
        // Removing moreView before adding it keeps it in the list only once when this runs several
        // times. Removing a footer that is not attached does nothing.
        if (listView.getFooterViewsCount() > 0) {
            if (moreView != null) {
                listView.removeFooterView(moreView);
            }
        }
        if (moreView != null) {
            listView.addFooterView(moreView);
            setNoMoreText();
        }
    }

    private void setNoMoreText() {
        moreLoading.setVisibility(View.GONE);
        moreText.setText("我也是有底线的...");
    }

    // 检查是否有新图文更新
    private void checkNewMessage() {
        // This follows the same cancel-and-replace pattern as the loaders, but it does not touch
        // the loading flag.
        if (checkNewMessageTask != null && checkNewMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkNewMessageTask.cancel(true);
        }

        checkNewMessageTask = new CheckNewMessageTask();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            checkNewMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkNewMessageTask.execute();
        }
    }

    private class CheckNewMessageTask extends AsyncTask<String, Void, SimpleResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SimpleResponse doInBackground(String... params) {
            return requestCheck(params);
        }

        @Override
        protected void onPostExecute(SimpleResponse result) {
            handleResult(result);
        }

        protected SimpleResponse requestCheck(String... params) {
            SimpleResponse result = null;

            HashMap<String, String> apiParams = new HashMap<String, String>();
            apiParams.put("messagename", "CheckNewTuwen");
            apiParams.put("service", "FangAppAndroid");

            apiParams.put("zhiboid", zhiboId);
            // maxId is read on the background thread at request time, so it reflects whatever the
            // last prepend set.
            apiParams.put("maxid", String.valueOf(maxId));

            try {
                result = (SimpleResponse) HttpUtils.requestObject(apiParams, SimpleResponse.class, "txylive.jsp");
            } catch (Exception e) {
            }

            return result;
        }

        protected void handleResult(SimpleResponse response) {
            // Only the message "true" changes anything: it shows the banner if it is hidden. Any
            // other message, a null response or a failed request leaves the banner as it is.
            if (response != null && "true".equals(response.message)) {
                if (newMessageLayout.getVisibility() == GONE && "true".equals(response.message)) {
                    newMessageLayout.setVisibility(VISIBLE);
                } else if (newMessageLayout.getVisibility() == VISIBLE && "false".equals(response.message)) {
                    newMessageLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Each tick on the Timer's own thread is handed to the main thread, where the tasks and list
     * live, and runs there. With no list it reloads the first page.
     * For live rooms whose livestatus is not "3" it checks every tick. For status "3" or vod it
     * checks only within tuwenTime minutes after endtime, so "30" gives 30*1000*60 = 1800000 ms.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                activity.runOnUiThread(this);
                return;
            }
            // With no list yet, each tick retries the full first page instead of checking for new
            // posts.
            if (null == tuwenList) {
                loadList("1", "10", null, null, zhiboType);
            } else {
                if ("live".equals(zhiboType)) {
                    // For live rooms, only status "3" limits checks to the tuwenTime window after
                    // endtime. Other statuses check on every tick.
                    if (anchorInfo != null && "3".equals(anchorInfo.livestatus)) {
                        //回放图文展示
                        if (System.currentTimeMillis() - Long.valueOf(anchorInfo.endtime) < Long.valueOf(liveConfig.tuwenTime) * 1000 * 60)
                            checkNewMessage();
                    } else {
                        checkNewMessage();
                    }
                } else {
                    //回放图文展示
                    if (anchorInfo != null && System.currentTimeMillis() - Long.valueOf(anchorInfo.endtime) < Long.valueOf(liveConfig.tuwenTime) * 1000 * 60)
                        checkNewMessage();
                }
            }
        }
    }

    public void cancelTasks() {
        if (refreshTimer != null) {
            // Setting the field to null lets a later load result create a new Timer through its
            // null check.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Cancelled tasks do not run onPostExecute, so their results are never applied after this
        // call.
        if (loadListTask != null && loadListTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadListTask.cancel(true);
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMoreTask.cancel(true);
        }
        if (checkNewMessageTask != null && checkNewMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkNewMessageTask.cancel(true);
        }
    }

    public void refresh() {
        // Does nothing until bindData has stored both an anchor and a config. It then follows the
        // same first-page-or-newer rule as a pull-down.
        if (anchorInfo != null && liveConfig != null) {
            if (tuwenList == null) {
                loadList("1", "10", null, null, zhiboType);
            } else {
                getNewMessage();
            }
        }
    }
}
