/*
 * Shows a popup of recommendations for one live stream, with a coupon list placed in a header
 * above a main list. The constructor filters and displays the caller's items straight away. Each
 * showAtLocation then runs a RecommendLoadTask that fetches fresh data, moves coupon-typed entries
 * into coupons, reveals them a few at a time and rebinds both adapters. When a load fails it shows
 * an empty state instead, with a retry tap when offline. Row clicks branch on the item's type
 * string: some open a chat, a coupon dialog or a QR code screen and dismiss, and the rest notify
 * the OnRecommendActionListener, after which openDetail can open the stored selection.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.im.api.IM;
import com.zalnelia.app.R;
import com.live.viewer.adapter.HouseRecommendAdapter;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.activity.LiveQRCodeActivity;
import com.live.viewer.model.AgentInfo;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.HouseListResponse;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.ListViewUtils;
import com.live.viewer.utils.LoginNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves as its own listener for the background tap, both lists' row clicks and dismissal, so
 * every handler works on the shared fields below.
 */
public class RecommendPopWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {
    private FrameLayout rootView;
    private View headerView;
    private ListView listView;
    private ListView couponListView;
    private LinearLayout emptyLayout;
    private LinearLayout headerRootLayout;
    private LinearLayout moreCouponLayout;
    private TextView emptyText;
    private HouseRecommendAdapter adapter;
    private HouseRecommendAdapter couponAdapter;
    /**
     * Sent to the server as the zhiboid parameter of each load.
     */
    private String zhiboId;
    private RecommendLoadTask recommendTask;
    private PageLoadingView loadingView;
    /**
     * Backs the main list; a successful load replaces it, and row positions minus the header count
     * index into it.
     */
    private ArrayList<HouseDetail> items;
    /**
     * All coupon entries split out of the last successful load; it stays empty until a load
     * succeeds.
     */
    private ArrayList<HouseDetail> coupons = new ArrayList<HouseDetail>();
    /**
     * The leading part of coupons currently bound to the coupon list, so its indexes match
     * coupons.
     */
    private ArrayList<HouseDetail> visibleCoupons = new ArrayList<HouseDetail>();
    /**
     * Only the value "0" selects the screen-width-square sizing in initViews; any other value,
     * including null, uses the fixed height.
     */
    private String screenMode;
    private AsyncTask<Void, Void, HouseListResponse> loadTask;
    private Activity activity;
    Context context;
    /**
     * Set by onItemClick and read later by openDetail.
     */
    HouseDetail selectedItem;
    int selectedIndex;
    OnRecommendActionListener actionListener;

    public RecommendPopWindow(Context context, String zhiboId, String screenMode, ArrayList<HouseDetail> items, OnRecommendActionListener listener) {
        super(context);
        this.context = context;
        this.actionListener = listener;
        init(context, zhiboId, screenMode, items);
    }

    private void init(Context context, String zhiboId, String screenMode, ArrayList<HouseDetail> items) {
        this.screenMode = screenMode;
        // The context must be an Activity, otherwise this cast throws before any view exists.
        activity = (Activity) context;
        this.zhiboId = zhiboId;
        this.items = items;
        // Filtering runs before the views and adapters are built, so the first showItems binds
        // only displayable entries.
        filterItems();
        initViews(context, com.live.viewer.utils.AppUtils.getDisplayMetrics(activity));
        setFocusable(true);
        setContentView(rootView);
        this.rootView.setOnClickListener(this);
        setOnDismissListener(this);
        this.listView.setOnItemClickListener(this);
        this.couponListView.setOnItemClickListener(this);
        showItems();
    }

    // Keeps only the recommendation types this window can display
    public void filterItems() {
        if (items != null && items.size() > 0) {
            // Removal goes through the iterator so the list can shrink while it is being walked.
            Iterator<HouseDetail> iterator = items.iterator();
            while (iterator.hasNext()) {
                HouseDetail next = iterator.next();
                // An item is kept only if its type equals one of these strings; a null type
                // matches none of them, so it is removed here as well.
                if (!"经纪人".equals(next.type) && !"置业顾问".equals(next.type) && !"新房电商入口".equals(next.type)
                        && !"二手房电商入口".equals(next.type) && !"新房楼盘".equals(next.type)
                        && !"新房户型".equals(next.type) && !"新房房源".equals(next.type)
                        && !"二手房房源".equals(next.type) && !"二手房小区".equals(next.type)
                        && !"专题".equals(next.type) && !"视频".equals(next.type)
                        && !"".equals(next.type) && !"家居建材".equals(next.type)
                        && !"家居店铺".equals(next.type) && !"帮你找房".equals(next.type)
                        && !"优惠券".equals(next.type) && !"二维码".equals(next.type)
                ) {
                    iterator.remove();
                } else if (next.type == null) {
                    iterator.remove();
                }
            }
        }
    }

    private void initViews(Context context, DisplayMetrics dm) {
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(
                R.layout.live_popwin_jptj, null);
        listView = (ListView) rootView.findViewById(R.id.listview);

        headerView = LayoutInflater.from(context).inflate(
                R.layout.live_popwin_jptj_header, null);
        couponListView = (ListView) headerView.findViewById(R.id.listviewyhq);
        headerRootLayout = (LinearLayout) headerView.findViewById(R.id.ll_root_header);
        moreCouponLayout = (LinearLayout) headerView.findViewById(R.id.ll_more_yhq);

        // With the header added, listView row positions are shifted by the header count, which
        // onItemClick subtracts.
        listView.addHeaderView(headerView);

        loadingView = (PageLoadingView) rootView.findViewById(R.id.plv_fang);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
        emptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoadTask();
            }
        });
        // The retry tap stays off until an offline empty state turns it on.
        emptyLayout.setClickable(false);
        emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);

        // In mode "0" the popup is as tall as the screen is wide and 25dp narrower than the
        // screen.
        if ("0".equals(screenMode)) {
            android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(layoutParams);
            listView.setLayoutParams(layoutParams);
            setHeight(DisplayUtil.screenWidth);
            setWidth(DisplayUtil.screenWidth - StringUtils2.dip2px(25.0f));

        } else {
            android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, (int) (356 * dm.scaledDensity + 0.5f));
            rootView.setLayoutParams(layoutParams);
            listView.setLayoutParams(layoutParams);
            setHeight((int) (356 * dm.scaledDensity + 0.5f));
            setWidth(DisplayUtil.screenWidth - StringUtils2.dip2px(25.0f));

        }
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_corners));
        moreCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("-推荐tab查看更多优惠券-");
                // Adds five more coupons while more than five would still stay hidden, and
                // otherwise shows them all and hides the button. With 12 coupons and 3 shown,
                // 12-5=7 > 3 adds indexes 3 to 7, giving 8. On the next tap 7 > 8 fails, so all 12
                // are shown.
                if (coupons.size() - 5 > visibleCoupons.size()) {
                    int index = visibleCoupons.size() + 5;
                    for (int i = visibleCoupons.size(); i < index; i++) {
                        visibleCoupons.add(coupons.get(i));
                    }
                } else {
                    // From here visibleCoupons refers to the same list object as coupons.
                    visibleCoupons = coupons;
                    moreCouponLayout.setVisibility(View.GONE);
                }

                if (couponAdapter == null) {
                    couponAdapter = new HouseRecommendAdapter(
                            visibleCoupons, context, "PortraitScreen");
                    couponListView.setAdapter(couponAdapter);
                }
                couponAdapter.setItems(visibleCoupons);
                couponAdapter.notifyDataSetChanged();
                couponAdapter.notifyDataSetInvalidated();
                ListViewUtils.measureListHeight(couponListView);
            }
        });

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The load starts before the window appears, so every show fetches fresh data and first
        // displays the loading view.
        startLoadTask();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {

        // Tapping the background outside the lists closes the popup.
        if (isShowing()) {
            dismiss();
            restoreWindowAlpha();
        }
    }

    private void restoreWindowAlpha() {
        // Resets the host activity window to fully opaque.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onDismiss() {
        // Cancelling stops a pending onPostExecute from touching the views after the popup has
        // closed.
        if (recommendTask != null && !recommendTask.isCancelled()) {
            recommendTask.cancel(true);
            recommendTask = null;
        }
        restoreWindowAlpha();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.listview) {
            // For example, with one header a tap at position 3 reads items index 2; a tap on the
            // header itself gives -1 and is ignored.
            position = position - listView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }
            if (items != null) {
                selectedItem = items.get(position);
            }
            selectedIndex = position;
            if (selectedItem != null) {
                if ("经纪人".equals(selectedItem.type)
                        || "置业顾问".equals(selectedItem.type)) {
                    // Agent entries carry their chat identity as JSON in description; a chat opens
                    // only when that JSON yields a non-empty ImUserName, yet the popup closes
                    // either way.
                    Gson gson = new GsonBuilder().create();
                    String description = selectedItem.description;
                    if (!StringUtils2.isNullOrEmpty(description)) {
                        AgentInfo agentInfo = gson.fromJson(description, AgentInfo.class);
                        if (agentInfo != null && !StringUtils2.isNullOrEmpty(agentInfo.ImUserName)) {
                            IM.startSingleChatActivity(activity, agentInfo.ImUserName, false);
                        }
                    }
                    dismiss();
                    return;
                } else if ("优惠券".equals(selectedItem.type)) {
                    // Without a logged-in user, a tap starts login with request code 101 instead
                    // of opening the coupon dialog.
                    if (!isLoggedIn()) {
                        LoginNavigator.startLoginForResult(activity, 101);
                    } else {
                        reportClick("推荐tab优惠券");
                        new RedEnvelopeDialog(activity, "LIVE_COUPON_DIALOG_ING", selectedItem.houseId);
                    }
                    dismiss();
                    return;
                } else if ("二维码".equals(selectedItem.type)) {
                    reportClick("推荐tab二维码");
                    Intent intent = new Intent(activity, LiveQRCodeActivity.class);
                    intent.putExtra("coverImgUrl", items.get(position).coverImgUrl);
                    activity.startActivity(intent);
                    dismiss();
                    return;
                }
                // Every other kept type is left to the listener, which can then call openDetail to
                // use the selection stored above.
                if (actionListener != null) {
                    actionListener.onAction();
                }

            }
        } else if (viewId == R.id.listviewyhq) {
            // The coupon list has no header, so the position is used as is; it indexes coupons
            // because visibleCoupons is always its leading part.
            if (coupons != null) {
                selectedItem = coupons.get(position);
            }
            if (selectedItem != null && "优惠券".equals(selectedItem.type)) {
                if (!isLoggedIn()) {
                    LoginNavigator.startLoginForResult(activity, 101);
                } else {
                    reportClick("推荐tab优惠券");
                    new RedEnvelopeDialog(activity, "LIVE_COUPON_DIALOG_ING", selectedItem.houseId);
                }
                dismiss();
            }
        }

    }

    /**
     * Needs selectedItem to be non-null, so it only works after a main-list row click has set it.
     */
    public void openDetail() {
        if ("新房楼盘".equals(selectedItem.type)) {
            PageRouter.openBrowser(context, true, false, new String[]{selectedItem.mUrl});
        } else if ("二手房房源".equals(selectedItem.type)) {
            PageRouter.openBrowser(context, true, false, new String[]{selectedItem.mUrl});
        } else if ("帮你找房".equals(selectedItem.type)) {
            reportClick("推荐tab帮你买房");
            // These branches read the URL from items at selectedIndex and add the "zhibo"
            // argument, while the first two use selectedItem's URL alone.
            PageRouter.openBrowser(context, true, false, new String[]{items.get(selectedIndex).mUrl, "zhibo"});
        } else {
            reportClick(mapTypeToTag(selectedItem.type));
            PageRouter.openBrowser(context, true, false, new String[]{items.get(selectedIndex).mUrl, "zhibo"});
        }
    }

    /**
     * Maps a type to its analytics label; null, empty and unlisted types give "", which
     * reportClick then skips.
     */
    private String mapTypeToTag(String type) {
        if (StringUtils2.isNullOrEmpty(type)) {
            return "";
        }
        switch (type) {
            case "新房户型":
                return "推荐tab新房户型";
            case "新房房源":
                return "推荐tab新房房源";
            case "二手房小区":
                return "推荐tab二手房小区";
            case "专题":
                return "推荐tab专题";
            case "视频":
                return "推荐tab视频";
            case "家居建材":
                return "推荐tab家居建材";
            case "二维码":
                return "推荐tab二维码";
            default:
                return "";
        }
    }

    /**
     * Reports only when hosted by LiveDetailPlayerActivity; it wraps the label in dashes and
     * ignores any exception, so tracking can never break a click.
     */
    private void reportClick(String label) {
        if (StringUtils2.isNullOrEmpty(label)) {
            return;
        }
        try {
            if (activity instanceof LiveDetailPlayerActivity) {
                ((LiveDetailPlayerActivity) activity)
                        .reportAnalytics("-" + label + "-");
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isLoggedIn() {
        return BaseApplication.getInstance().getLoginUser() != null;
    }

    public interface OnRecommendActionListener {
        void onAction();
    }

    private void startLoadTask() {

        // A still-running earlier load is cancelled so only the newest task updates the views.
        if (recommendTask != null) {
            if (recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
                recommendTask.cancel(true);
            }
        }
        recommendTask = new RecommendLoadTask();
        // On HONEYCOMB and later the task runs on the shared thread pool rather than the default
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            recommendTask.execute();
        }

    }

    // Shows the items passed in, or the empty state when there are none
    private void showItems() {
        // At construction coupons is still empty, so coupon entries in the caller's list stay in
        // the main list until a load replaces it.
        if (items != null && items.size() > 0) {
            if (adapter == null) {
                adapter = new HouseRecommendAdapter(items,
                        activity, "PortraitScreen");
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
            listView.setVisibility(View.VISIBLE);
            if (couponAdapter == null) {
                couponAdapter = new HouseRecommendAdapter(
                        coupons, activity, "PortraitScreen");
                couponListView.setAdapter(couponAdapter);
            }
            couponAdapter.notifyDataSetChanged();
            couponAdapter.notifyDataSetInvalidated();
            couponListView.setVisibility(View.VISIBLE);
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            // The Handler is created on the calling thread, and stopLoading runs 20 ms later on
            // that thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadingView.stopLoading();
                }
            }, 20);
            // Offline gets a tappable retry message, while online means there is simply nothing to
            // show.
            if (!AppUtils.isNetworkConnected(activity)) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setClickable(true);
                emptyText.setText("点击屏幕 重新加载");
                listView.setVisibility(View.GONE);
                couponListView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setClickable(false);
                emptyText.setText("主播暂时没有推荐哟～");
                listView.setVisibility(View.GONE);
                couponListView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one recommendation request. onPreExecute and onPostExecute run on the main thread and
     * swap between the loading, list and empty states, while doInBackground only does the network
     * call and parsing.
     */
    private class RecommendLoadTask extends AsyncTask<Void, Void, HouseListResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            couponListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }

        @Override
        protected HouseListResponse doInBackground(Void... voids) {
            // The request parameters identify the stream, the current city and, when someone is
            // logged in, the user.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("messagename", "GetRecommendAllInfo");
            params.put("zhiboid", zhiboId);
            params.put("service", "FangAppAndroid");
            if (BaseApplication.getInstance().getLoginUser() != null) {
                params.put("userid", BaseApplication.getInstance().getLoginUser().userid);
            }
            params.put("cityname", AppConfig2.currentCity);

            try {
                String string = HttpUtils.requestString("txylive.jsp", params);

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                // Any network or parse exception is printed and turned into null, which
                // onPostExecute treats as a failed load.
                return gson.fromJson(string,
                        HouseListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HouseListResponse result) {
            super.onPostExecute(result);
            // Success means code "000000" and a non-empty dataList; anything else, including null,
            // takes the empty-state branch.
            if (result != null && "000000".equals(result.code)
                    && result.dataList != null && result.dataList.size() > 0) {
                items = result.dataList;
                coupons = new ArrayList<HouseDetail>();
                visibleCoupons = new ArrayList<HouseDetail>();
                // Stepping i back after each removal keeps the next entry from being skipped. For
                // example, in [A, C1, C2, B] removing C1 at index 1 moves C2 to index 1, and it is
                // checked next.
                for (int i = 0; i < items.size(); i++) {
                    if ("优惠券".equals(items.get(i).type)) {
                        coupons.add(items.get(i));
                        items.remove(items.get(i));
                        i--;
                    }
                }
                // More than three coupons shows the first three and reveals the more button; for
                // example, 5 coupons give 3 visible. One to three coupons are all shown, with the
                // button left as it is.
                if (coupons != null && coupons.size() > 3) {
                    for (int i = 0; i < 3; i++) {
                        visibleCoupons.add(coupons.get(i));
                    }
                    moreCouponLayout.setVisibility(View.VISIBLE);
                    couponListView.setVisibility(View.VISIBLE);
                } else if (coupons != null && coupons.size() > 0) {
                    visibleCoupons = coupons;
                    couponListView.setVisibility(View.VISIBLE);
                }
                // Coupons are already moved out by this point, so the filter only drops the
                // remaining unsupported types from the main list.
                filterItems();
                if (adapter == null) {
                    adapter = new HouseRecommendAdapter(items,
                            activity, "PortraitScreen");
                    listView.setAdapter(adapter);
                }
                // Rebinding is needed even when the adapter already exists, because items now
                // points to the new list from the response.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                listView.setVisibility(View.VISIBLE);
                if (couponAdapter == null) {
                    couponAdapter = new HouseRecommendAdapter(
                            visibleCoupons, activity, "PortraitScreen");
                    couponListView.setAdapter(couponAdapter);
                }
                couponAdapter.setItems(visibleCoupons);
                couponAdapter.notifyDataSetChanged();
                couponAdapter.notifyDataSetInvalidated();
                ListViewUtils.measureListHeight(couponListView);
                couponListView.setVisibility(View.VISIBLE);
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                // A failed load keeps the previous items and coupons, only hiding both lists
                // behind the empty state.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadingView.stopLoading();
                    }
                }, 20);
                boolean isNetWork = AppUtils.isNetworkConnected(activity);
                if (!isNetWork) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setClickable(true);
                    emptyText.setText("点击屏幕 重新加载");
                    listView.setVisibility(View.GONE);
                    couponListView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setClickable(false);
                    emptyText.setText("主播暂时没有推荐呦～");
                    listView.setVisibility(View.GONE);
                    couponListView.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.GONE);
            }
        }

    }
}
