/*
 * Shows the preview page of a scheduled live stream, identified by the live id passed in the
 * launching Intent. On create and on every resume, the page reloads the stream detail and a
 * recommendation list. A successful detail response then fans out into the banner, the host card,
 * a start countdown, a playback list and follow and reminder checks. Each request is an AsyncTask
 * whose result is applied on the main thread, and the fields of the enclosing activity hold the
 * shared state. Scrolling fades in the title bar, and onDestroy cancels the tasks and the timer
 * and releases the banner players.
 */
package com.live.viewer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.chenenyu.router.annotation.Route;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.view.ListViewForScrollView;
import com.zalnelia.app.base.view.ProgressView;
import com.pelmetro.share.ShareDialogManager;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.util.ShareUtils;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalnelia.app.R;
import com.live.viewer.adapter.LiveNoticeBannerAdapter;
import com.live.viewer.adapter.LiveNoticePlaybackListAdapter;
import com.live.viewer.adapter.NoticeListAdapter;
import com.live.viewer.adapter.PlaybackListItemDecoration;
import com.live.viewer.model.CommentListResponse;
import com.live.viewer.model.CompanyInfo;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.HouseListResponse;
import com.live.viewer.model.LiveBase;
import com.live.viewer.model.LiveCategoryPage;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.model.LiveRoomInfo;
import com.live.viewer.model.MediaItem;
import com.live.viewer.model.UserResponse;
import com.live.viewer.utils.ActivityStackManager;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;
import com.live.viewer.utils.LoginNavigator;
import com.live.viewer.widget.AdaptiveViewPager;
import com.live.viewer.widget.CompoundWrappedRadioButton;
import com.live.viewer.widget.MaxRecyclerView;
import com.live.viewer.widget.MyScrollView;
import com.live.viewer.widget.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Routed page for a live preview. It is its own click, list-item and scroll listener, so onClick,
 * onItemClick and onScrollChanged2 receive events from several views.
 */
@Route("/liveviewer/LiveNoticeActivity")
public class LiveNoticeActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyScrollView.ScrollChangedListener {
    protected String tag = getClass().getSimpleName();
    /**
     * The handler holds the activity only through a WeakReference, and its handleMessage has no
     * cases, so any message posted to it is ignored.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Live id read from the Intent in initIntentData. It is sent to the detail, recommendation and
     * reminder endpoints, so it must be set before loadData runs.
     */
    private String liveId;
    /**
     * When true, the next LiveInfoTask shows the full-page loading state. It is cleared in that
     * task's onPreExecute, so reloads from onResume or the countdown refresh silently, and the
     * retry tap sets it again.
     */
    private boolean firstLoad = true;
    /**
     * These are static, so every new instance overwrites them in initIntentData, and they always
     * hold the values of the most recently created page.
     */
    public static String sourcePageId;
    public static String pageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. The views must be found before listeners are
        // bound, and statusBarOffset must be set before the first layout pass computes
        // scrollDistance.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setView(R.layout.activity_live_notice, LAYOUT_TYPE_NORMAL);
        initIntentData();
        initViews();
        bindListeners();
        initStatusBarHeight();
        loadData();
        initTracking();
    }

    private void initIntentData() {
        Intent intent=getIntent();
        // Reset here as well as at the field, so the first detail load always shows the loading
        // state.
        firstLoad = true;
        pageId = FUTAnalytics.getPageId(mContext);
        sourcePageId = intent.getStringExtra(TrackConfig.sourcePageKey);
        liveId=intent.getStringExtra(LiveConstants.zhiboIdKey);
    }

    private ProgressView progressView;
    private TextView countdownText;
    private TextView remindButton;
    private TextView titleText;
    private RoundImageView levelImage;
    private RoundImageView avatarImage;
    private TextView nameText;
    private TextView focusButton;
    private TextView describeText;
    private AdaptiveViewPager bannerViewPager;
    private CompoundWrappedRadioButton videoModeButton;
    private CompoundWrappedRadioButton imageModeButton;
    private RadioGroup modeRadioGroup;
    private LiveNoticeBannerAdapter bannerAdapter;
    private LinearLayout zbInfoLayout;
    private LinearLayout houseListLayout;
    private ListViewForScrollView houseListView;
    private NoticeListAdapter focusListAdapter;
    private LinearLayout playbackLayout;
    private MaxRecyclerView playbackRecyclerView;
    private LiveNoticePlaybackListAdapter playbackAdapter;

    private RelativeLayout titleLayout;
    private RelativeLayout videoLayout;
    private View statusBarView;
    private MyScrollView scrollView;
    private ImageView backButton;
    private ImageView shareButton;

    /**
     * Binds every view field used later. The playback grid is set up here once, so
     * handlePlaybackList only has to swap adapters.
     */
    private void initViews() {
        progressView = findViewById(R.id.progress);

        countdownText = findViewById(R.id.tv_countdown);
        remindButton = findViewById(R.id.tv_remind);
        titleText = findViewById(R.id.tv_title);
        nameText = findViewById(R.id.tv_name);
        focusButton = findViewById(R.id.tv_focus);
        houseListLayout = findViewById(R.id.ll_house_list);
        houseListView = findViewById(R.id.lv_house_list);
        playbackRecyclerView = findViewById(R.id.rv_playback_list);

        titleLayout = findViewById(R.id.rl_title);
        videoLayout = findViewById(R.id.rl_video);
        statusBarView = findViewById(R.id.v_status_bar);
        scrollView = findViewById(R.id.sv_scroll);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        avatarImage = findViewById(R.id.ci_focus);
        levelImage = findViewById(R.id.iv_accountLevel);
        zbInfoLayout = findViewById(R.id.ll_zb_info);
        describeText = findViewById(R.id.tv_zb_info);
        playbackLayout = findViewById(R.id.ll_playback_list);
        // Two-column grid of playback items with 5dp spacing. Nested scrolling is turned off
        // because the list sits inside the page's own scroll view.
        playbackRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        playbackRecyclerView.addItemDecoration(new PlaybackListItemDecoration(StringUtils2.dpToPx(5.0F)));
        playbackRecyclerView.setItemAnimator(null);
        playbackRecyclerView.setNestedScrollingEnabled(false);

        // Loads the digit font from assets for the countdown text only.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/DINAlternateBold.ttf");
        countdownText.setTypeface(typeFace);

        bannerViewPager = findViewById(R.id.BannerViewPager);
        videoModeButton = findViewById(R.id.zf_radio_mode_video);
        imageModeButton = findViewById(R.id.zf_radio_mode_image);
        modeRadioGroup = findViewById(R.id.zf_layout_mode);

        // Keeps one page on each side alive, so a neighbouring video or image stays built while
        // swiping between the two banner items.
        bannerViewPager.setOffscreenPageLimit(1);
    }

    private void bindListeners() {
        // The progress view doubles as the retry button after showNetworkError. A tap sets
        // firstLoad so the retry shows the loading state again.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                loadData();
            }
        });
        //获取视频位置distance
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Scroll range over which the title bar fades in: the video height less the status
                // bar offset and the title bar height. For example, 600 - 72 - 128 = 400 px. It is
                // recomputed on every layout pass, so it tracks later size changes.
                scrollDistance = videoLayout.getMeasuredHeight() - statusBarOffset - titleLayout.getMeasuredHeight();
            }
        });
        remindButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        scrollView.setOnScrollChangedListener(this);
        avatarImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        houseListView.setOnItemClickListener(this);
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Keeps the mode buttons and playback in step with swipes. Pager indexes go through
            // getRealPosition before the video or image test.
            @Override
            public void onPageSelected(int i) {
                if (bannerAdapter != null) {
                    int position = bannerAdapter.getRealPosition(i);
                    if (bannerAdapter.isVideoAt(position)) {
                        selectModeButton(0);
                    } else {
                        selectModeButton(1);
                    }

                    // Playback resumes only on the first arrival at a video page while
                    // autoPlayPending is set and hasPermission is false, and that clears the flag.
                    // Every other page change pauses all banner players.
                    if (bannerAdapter.isVideoAt(position) && autoPlayPending && !hasPermission) {
                        bannerAdapter.resumeAll();
                        autoPlayPending = false;
                    } else {
                        bannerAdapter.pauseAll();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Tapping the video mode button only moves the pager when the current item is not already
        // a video. switchMode uses 1 for video and 2 for image, unlike selectModeButton.
        videoModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerViewPager != null && bannerAdapter != null) {
                    int position = bannerAdapter.getRealPosition(bannerViewPager.getCurrentItem());
                    if (!bannerAdapter.isVideoAt(position)) {
                        switchMode(1);
                    }
                }
            }
        });
        imageModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerViewPager != null && bannerAdapter != null) {
                    int position = bannerAdapter.getRealPosition(bannerViewPager.getCurrentItem());
                    if (!bannerAdapter.isImageAt(position)) {
                        switchMode(2);
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            isVideoPlaying();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the banner adapter whether any of its players is playing, and returns false when the
     * banner has not been built yet.
     */
    public boolean isVideoPlaying() {
        if (bannerAdapter != null) {
            return bannerAdapter.isAnyPlaying();
        }
        return false;
    }

    /**
     * Recommendation items after type filtering. onItemClick indexes this list by row position, so
     * it must be the same list given to the adapter.
     */
    public ArrayList<HouseDetail> recommendList;

    public ArrayList<LiveRoomInfo> playbackList;
    private List<MediaItem> bannerItems;
    private boolean hasPermission = false;
    /**
     * First banner positions holding a video and an image, and -1 when there is none. setupBanner
     * fills them only while they are still -1, so a later reload keeps the first values found.
     */
    private int videoIndex = -1;
    private int imageIndex = -1;
    /**
     * Mode button checked last: 0 for video, 1 for image, -1 before the first selection.
     */
    private int selectedMode = -1;
    /**
     * Allows exactly one automatic resume of video playback on page selection. After that flag is
     * cleared, swipes only pause.
     */
    private boolean autoPlayPending = true;

    /**
     * Rebuilds the banner from bannerItems each time the detail loads. The mode switcher starts
     * hidden and is shown only when there is something to switch. A new adapter replaces the old
     * one on every call.
     */
    private void setupBanner() {
        modeRadioGroup.setVisibility(View.GONE);
        videoModeButton.setVisibility(View.GONE);
        imageModeButton.setVisibility(View.GONE);

        // The network-ready check is stored in hasPermission and passed to the adapter. The
        // page-change listener also reads it to decide on auto-resume.
        this.hasPermission = AppUtils.isNetworkReady(mContext);
        bannerAdapter = new LiveNoticeBannerAdapter(mContext, bannerItems, hasPermission, 0);
        bannerAdapter.setItemHeight(getBannerHeight());
        bannerAdapter.setItemClickListener(new LiveNoticeBannerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View v, int position) {
                // Only image items open the full-screen album, with a one-element URL array that
                // starts at index 0. Taps on video items do nothing here.
                MediaItem item=bannerAdapter.getItem(position);
                if (item.isImage && !StringUtils2.isEmpty(item.imgUrl)) {
                    String [] imgurlslist = {item.imgUrl};
                    Intent intent = new Intent(mContext, ForumAlbumActivity.class);
                    intent.putExtra("Urls", imgurlslist);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
            }
        });
        if (bannerViewPager != null){
            // With two or more items, the group is shown plus one button per media kind present.
            // For example, [video, image] shows both buttons, and [image] alone leaves everything
            // hidden.
            if (bannerItems!=null && bannerItems.size()>1){
                modeRadioGroup.setVisibility(View.VISIBLE);
                for (MediaItem item : bannerItems) {
                    if (item.isVideo) {
                        videoModeButton.setVisibility(View.VISIBLE);
                    }
                    if (item.isImage) {
                        imageModeButton.setVisibility(View.VISIBLE);
                    }
                }
            }else if (bannerItems==null||bannerItems.size()<=0){
            }else if (bannerItems.get(0).isVideo){
                modeRadioGroup.setVisibility(View.VISIBLE);
                videoModeButton.setVisibility(View.VISIBLE);
            }
            bannerViewPager.setAdapter(bannerAdapter);
        }
        if (bannerAdapter != null) {
            // The checked mode follows item 0. Items are built video first when a warm-up video
            // exists, so that case starts on the video button.
            if (bannerAdapter.isVideoAt(0)) {
                selectModeButton(0);
            } else {
                selectModeButton(1);
            }
        }
        // Records the first video and the first image position for switchMode. With [video, image]
        // this gives videoIndex 0 and imageIndex 1, and with [image] alone it gives imageIndex 0
        // while videoIndex stays -1.
        if (bannerItems != null && bannerItems.size() > 0) {
            for (MediaItem item : bannerItems) {
                if (item != null) {
                    if (videoIndex == -1 && item.isVideo) {
                        videoIndex = bannerItems.indexOf(item);
                    }
                    if (imageIndex == -1 && item.isImage) {
                        imageIndex = bannerItems.indexOf(item);
                    }
                }
            }
        }
    }

    /**
     * Banner height at a 16:10 ratio of the screen width. For example, 1080 px wide gives 1080 *
     * 10 / 16 = 675 px.
     */
    private int getBannerHeight() {
        int width = getResources().getDisplayMetrics().widthPixels;
        return (int) (width * 10.0 / 16.0);
    }


    /**
     * Checks a mode button only when the mode changes. selectedMode guards against re-checking the
     * same button on every page event.
     */
    private void selectModeButton(int index) {
        if (index == 0 && selectedMode != 0) {
            videoModeButton.setChecked(true);
            selectedMode = 0;
        }
        if (index == 1 && selectedMode != 1) {
            imageModeButton.setChecked(true);
            selectedMode = 1;
        }
    }

    /**
     * Moves the pager to the remembered position for the chosen mode. The index is bounds-checked
     * against the adapter count, so -1 or a stale index is ignored.
     */
    private void switchMode(int type) {
        if (type == 1) {
            if (videoIndex >= 0 && videoIndex < bannerAdapter.getItemCount()) {
                // The video position is handed to the adapter as the skip position before the
                // pager moves. The image path does not do this.
                bannerAdapter.setSkipPosition(videoIndex);
                bannerViewPager.setCurrentItem(videoIndex);
            }
        } else if (type == 2) {
            if (imageIndex >= 0 && imageIndex < bannerAdapter.getItemCount()) {
                bannerViewPager.setCurrentItem(imageIndex);
            }
        }
    }

    /**
     * Starts the two independent first-stage requests. Each loader cancels a still-running task of
     * its own kind before starting a new one, so repeated calls from onCreate, onResume and retry
     * do not stack.
     */
    private void loadData() {
        loadLiveInfo(liveId);
        loadRecommendList();
    }

    @Override
    public String getPageName() {
        return null;
    }

    private void initTracking() {
        try {
            // Registers the page with the shared activity stack. Any failure there is printed and
            // ignored, so it cannot stop the page from opening.
            ActivityStackManager.addActivity(this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged2(ScrollView who, int l, int t, int oldl, int oldt) {
        updateTitleAlpha(t);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            HouseDetail house = recommendList.get(i);
            if (house != null) {
                if (house.type.equals("家居店铺")) {
                    final Gson gson = new GsonBuilder().create();
                    if (!StringUtils2.isEmpty(house.description)) {
                        CompanyInfo info = gson.fromJson(house.description, CompanyInfo.class);
                        PageRouter.openBrowser(mContext, true, false, new String[]{info.wapurl});
                    }
                } else {
                    PageRouter.openBrowser(mContext, true, false, new String[]{house.mUrl});
                }
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_back) {
            isVideoPlaying();
            finish();
        }else if (id == R.id.iv_share) {
            showShareDialog();
        }else if (id == R.id.ci_focus || id == R.id.tv_name) {
            // The profile needs a loaded host. When a bid is present it is passed along with the
            // host user id.
            if (liveInfo == null || liveInfo.data == null) {
                return;
            }
            if (liveInfo.data.bid != null) {
                PageRouter.openOthersInfo(mContext, new String[]{liveInfo.data.hostuserid, liveInfo.data.bid});
            } else {
                PageRouter.openOthersInfo(mContext, liveInfo.data.hostuserid);
            }
        }
        else if (id == R.id.tv_focus) {
            // Follow and unfollow are chosen by the button's current label, which the follow tasks
            // keep up to date. Logged-out users are sent to login with request code 100, and
            // onResume reloads the state when they return.
            if (mApp.getLoginUser() != null) {
                if ("关注".equals(focusButton.getText())) {
                    followHost();
                } else {
                    unfollowHost();
                }
            } else {
                LoginNavigator.startLoginForResult(this, 100);
            }
        }
        else if (id == R.id.tv_remind) {
            if (mApp.getLoginUser() != null) {
                // Same label-driven toggle for the start reminder: the unsubscribed label
                // subscribes, and any other label unsubscribes.
                if ("开播提醒".equals(remindButton.getText())) {
                    subscribeReminder();
                } else {
                    unsubscribeReminder();
                }
            } else {
                LoginNavigator.startLoginForResult(this, 100);
            }
        } else if (id == R.id.iv_bg) {
            // Reads liveInfo.data directly, so this branch assumes the detail has loaded.
            if (!StringUtils2.isEmpty(liveInfo.data.coverimgurl)) {
                String [] imgurlslist = {liveInfo.data.coverimgurl};
                Intent intent = new Intent(mContext, ForumAlbumActivity.class);
                intent.putExtra("Urls", imgurlslist);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        }
        else if (id == R.id.rl_recommend) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mApp.getLoginUser() != null) {
            checkReminderStatus();
        }
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops banner playback whenever the page leaves the foreground.
        if (bannerAdapter != null) {
            bannerAdapter.pauseAll();
        }
    }


    @Override
    public void onDestroy() {
        // Tears down everything that can outlive the page: the share dialog, the banner players,
        // each AsyncTask still running, the countdown timer and the shared loading dialog.
        // Cancelling the tasks stops their onPostExecute from touching views later.
        super.onDestroy();
        ShareDialogManager.getInstance().dismissDialog();
        if (bannerAdapter != null) {
            bannerAdapter.releaseAll();
        }

        if (hostDetailTask != null && hostDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            hostDetailTask.cancel(true);
        }

        if (liveInfoTask != null && liveInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            liveInfoTask.cancel(true);
        }

        if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
            recommendTask.cancel(true);
        }

        if (playbackTask != null && playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
            playbackTask.cancel(true);
        }

        if (followTask != null && followTask.getStatus() == AsyncTask.Status.RUNNING) {
            followTask.cancel(true);
        }

        if (unfollowTask != null && unfollowTask.getStatus() == AsyncTask.Status.RUNNING) {
            unfollowTask.cancel(true);
        }

        if (followCheckTask != null && followCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            followCheckTask.cancel(true);
        }

        if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancel(true);
        }

        if (unsubscribeTask != null && unsubscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            unsubscribeTask.cancel(true);
        }

        if (focusCheckTask != null && focusCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            focusCheckTask.cancel(true);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Last successful detail response. Many later steps read liveInfo.data, including the playback
     * request, the host card, the follow requests and clicks.
     */
    private LiveForeshowResponse liveInfo;
    private UserResponse hostInfo;
    ShareInfo shareInfo;
    /**
     * Shows the shared share dialog. Of the share types, only copy is handled here: it puts
     * share_url on the clipboard and shows a toast, and other types get no handling in this
     * callback.
     */
    public void showShareDialog() {
        if (shareInfo != null) {
            ShareDialogManager.getInstance().showDialog((Activity) mContext, shareInfo, new ShareCallback() {

                @Override
                public void OnClick(String shareType) {
                    switch (shareType) {
                        case "SHARE_TYPE_COPY":
                            if (shareInfo != null && !ShareUtils.isEmpty(shareInfo.share_url)) {
                                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("Label", shareInfo.share_url));
                                ToastUtil2.showToastShort(mContext, "复制链接成功");
                            }
                            break;
                    }

                }
            });
        }
    }

    private int statusBarHeight;
    /**
     * Height that the status bar takes inside the layout: equal to statusBarHeight on Android M
     * and above, where the placeholder view is sized, and 0 below that. It is subtracted in the
     * scrollDistance formula.
     */
    private int statusBarOffset;

    private void setBackIconLight() {
        backButton.setBackgroundResource(R.drawable.esf_back_trans_iv_64);
        shareButton.setBackgroundResource(R.drawable.esf_share_trans_iv_64);
    }

    private void setBackIconGray() {
        backButton.setBackgroundResource(R.drawable.esf_back_gray_iv_64);
        shareButton.setBackgroundResource(R.drawable.esf_share_gray_iv_64);
    }

    private int scrollDistance;

    /**
     * Maps scroll offset y to title bar opacity across scrollDistance. With a distance of 400, y =
     * 100 gives p = 0.25, alpha 63 and the gray icons. y = 300 gives p = 0.75, alpha 191 and the
     * setBackIconLight set. y above 400 gives alpha 255.
     */
    public void updateTitleAlpha(int y) {
        if (scrollDistance > 0) {
            if (y <= 0) {
                setTitleAlpha(0);
                setBackIconGray();
            } else if (y > 0 && y <= scrollDistance) {
                float p = ((float) y) / scrollDistance;
                setTitleAlpha((int) (255 * p));
                if (p > 0.5f) {
                    setBackIconLight();
                } else {
                    setBackIconGray();
                }
            } else {
                setTitleAlpha(255);
                setBackIconLight();
            }
        } else {
            setTitleAlpha(255);
            setBackIconLight();
        }
    }

    /**
     * Paints both the status bar placeholder and the title bar the same light gray at the given
     * alpha, so they fade as one. Reaching full opacity means the video has scrolled under the
     * bar, so playback is paused.
     */
    private void setTitleAlpha(int alpha) {
        statusBarView.setBackgroundColor(Color.argb(alpha, 249, 249, 249));
        titleLayout.setBackgroundColor(Color.argb(alpha, 249, 249, 249));

        if (alpha == 255&&bannerAdapter!=null) {
            bannerAdapter.pauseAll();
        }
    }

    /**
     * Falls back to 25 dp when the utility reports a height of 0.
     */
    private void initStatusBarHeight() {
        //1.获取状态栏的高度
        statusBarHeight = StatusBarUtils.getStatusBarHeight(mContext) == 0 ? StringUtils2.dpToPx(mContext, 25.0F) : StatusBarUtils.getStatusBarHeight(mContext);

        //2.用java代码改变打交的statusBar高度
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            statusBarView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
            statusBarOffset = statusBarHeight;
        } else {
            statusBarOffset = 0;
        }
    }

    /**
     * Server clock from the detail response. The countdown is measured against it rather than the
     * device clock.
     */
    private long serverTime;
    /**
     * Scheduled start, kept as the string from the response. startCountDown parses it with
     * Long.valueOf, so it must be a plain decimal number, and that call throws otherwise.
     */
    private String startTime;
    private CountDownTimer countDownTimer;

    /**
     * Counts down from server time to the scheduled start in one-second ticks, using the values as
     * milliseconds. For example, a start 90,000 ms after the server time shows 90 seconds, then
     * 89, and so on.
     */
    private void startCountDown() {
        //当前时间到预告结束时间
        long toEndTime = Long.valueOf(startTime) - serverTime;
        if (toEndTime <= 0) {
            return; // the start has passed and the live is not on air: no countdown to end again at once
        }
        if (countDownTimer != null) {
            countDownTimer.cancel(); // the page loaded again (onResume): one countdown, not one more each time
        }
        countDownTimer = new CountDownTimer(toEndTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated. 89,999 ms shows as 89.
                int speed = (int) (millisUntilFinished / 1000);
                if (speed >= 0) {
                    countdownText.setText(com.live.viewer.utils.AppUtils.formatSeconds(speed));
                }
            }

            @Override
            public void onFinish() {
                toast("倒计时结束，直播即将开始！");
                loadLiveInfo(liveId);
            }
        };
        countDownTimer.start();
    }

    /**
     * Converts the detail into the LiveBase that the live opener expects, with type fixed to "0"
     * and the routing fields copied across. A response without data opens nothing.
     */
    private void openLiveRoom(LiveForeshowResponse response) {
        if (response.data != null) {
            LiveRoom liveData = response.data;
            LiveBase live = new LiveBase();
            live.type = "0";
            live.multitype = liveData.multitype;
            live.screentype = liveData.screentype;
            live.hostuserid = liveData.hostuserid;
            live.columnid = liveData.columnid;
            live.zhiboid = liveData.zhiboid;
            live.liveurl = liveData.liveurl;
            com.live.viewer.utils.AppUtils.openLiveItem(mContext, live);
        }
    }

    /**
     * One progress dialog shared by the follow, unfollow, subscribe and unsubscribe tasks. It is
     * created on first use and then reused.
     */
    private Dialog loadingDialog;

    private PlaybackListTask playbackTask;

    /**
     * Runs on the thread pool executor on Honeycomb and later, so this request can run in parallel
     * with the other page loads instead of queueing behind them on the serial default.
     */
    private void loadPlaybackList() {
        if (playbackTask != null && playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
            playbackTask.cancel(true);
        }
        playbackTask = new PlaybackListTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            playbackTask.execute();
        }
    }
    private RecommendTask recommendTask;

    private void loadRecommendList() {
        if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
            recommendTask.cancel(true);
        }
        recommendTask = new RecommendTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            recommendTask.execute();
        }
    }
    private LiveInfoTask liveInfoTask;

    /**
     * Takes the id as a task parameter, which requestLiveInfo reads as params[0].
     */
    private void loadLiveInfo(String liveId) {
        if (liveInfoTask != null && liveInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            liveInfoTask.cancel(true);
        }
        liveInfoTask = new LiveInfoTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            liveInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, liveId);
        } else {
            liveInfoTask.execute(liveId);
        }
    }

    /**
     * Despite the name, this starts HostDetailTask, which fills the host avatar and name. The
     * follow label itself comes from checkFollowStatus.
     */
    private void loadFollowStatus(String userId) {
        if (hostDetailTask != null && hostDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            hostDetailTask.cancel(true);
        }
        hostDetailTask = new HostDetailTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hostDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
        } else {
            hostDetailTask.execute(userId);
        }
    }

    private HostDetailTask hostDetailTask;
    private FollowTask followTask;
    private UnfollowTask unfollowTask;
    private FollowCheckTask followCheckTask;
    private SubscribeTask subscribeTask;
    private CancelReminderTask unsubscribeTask;
    private FocusCheckTask focusCheckTask;

    /**
     * The follow and reminder tasks use plain execute(), so on current platforms they run one at a
     * time on the serial executor.
     */
    private void followHost() {
        if (followTask != null && followTask.getStatus() == AsyncTask.Status.RUNNING) {
            followTask.cancel(true);
        }
        followTask = new FollowTask();
        followTask.execute();
    }

    private void unfollowHost() {
        if (unfollowTask != null && unfollowTask.getStatus() == AsyncTask.Status.RUNNING) {
            unfollowTask.cancel(true);
        }
        unfollowTask = new UnfollowTask();
        unfollowTask.execute();
    }

    private void checkFollowStatus() {
        // Only a task that has not started yet is cancelled here before a new check is created.
        if (followCheckTask != null && followCheckTask.getStatus() == AsyncTask.Status.PENDING) {
            followCheckTask.cancel(true);
        }
        followCheckTask = new FollowCheckTask();
        followCheckTask.execute();
    }

    private void subscribeReminder() {
        if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancel(true);
        }
        subscribeTask = new SubscribeTask();
        subscribeTask.execute();
    }

    private void unsubscribeReminder() {
        if (unsubscribeTask != null && unsubscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            unsubscribeTask.cancel(true);
        }
        unsubscribeTask = new CancelReminderTask();
        unsubscribeTask.execute();
    }

    private void checkReminderStatus() {
        if (focusCheckTask != null && focusCheckTask.getStatus() == AsyncTask.Status.PENDING) {
            focusCheckTask.cancel(true);
        }
        focusCheckTask = new FocusCheckTask();
        focusCheckTask.execute();
    }

    /**
     * Fetches streams related to the current one for the playback grid. It is started only from
     * handleLiveInfo, after liveInfo.data has been set.
     */
    private class PlaybackListTask extends AsyncTask<Void, Void, LiveCategoryPage> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LiveCategoryPage doInBackground(Void... params) {
            return requestPlaybackList(params);
        }

        @Override
        protected void onPostExecute(LiveCategoryPage page) {
            handlePlaybackList(page);
        }

        /**
         * Reads liveInfo.data on the worker thread, using its category id, category name and tag
         * names as filters. A network or parse failure is printed and becomes null.
         */
        protected LiveCategoryPage requestPlaybackList(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "shakingRoom_recolist");
            map.put("city", AppConfig2.currentCity);
            map.put("categoryids", liveInfo.data.categoryid);
            map.put("pagefrom", "yugaorec");
            map.put("categoryname", liveInfo.data.categoryname);
            map.put("tagName", liveInfo.data.tagnames);
            try {
                String jsonString = HttpUtils.requestString("sfservice.jsp", map);
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(jsonString, LiveCategoryPage.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Shows the grid only for code "200" with at least one item. Any other result, including
         * null, hides the whole section.
         */
        protected void handlePlaybackList(LiveCategoryPage response) {
            super.onPostExecute(response);
            if (response != null && "200".equals(response.code) && response.dataList != null && response.dataList.size() > 0) {
                playbackList = response.dataList;
                playbackAdapter = new LiveNoticePlaybackListAdapter(mContext, playbackList);
                playbackRecyclerView.setAdapter(playbackAdapter);
                playbackLayout.setVisibility(View.VISIBLE);
            } else {
                playbackLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fetches recommended listings for this live id and keeps only the supported listing types.
     */
    private class RecommendTask extends AsyncTask<Void, Void, HouseListResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HouseListResponse doInBackground(Void... params) {
            return requestRecommend(params);
        }

        @Override
        protected void onPostExecute(HouseListResponse houseListResponse) {
            handleRecommend(houseListResponse);
        }

        protected HouseListResponse requestRecommend(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "GetRecommendAllInfo");
            map.put("zhiboid", liveId);
            map.put("service", "FangAppAndroid");
            map.put("pagefrom", "yugaorec");
            map.put("cityname", AppConfig2.currentCity);
            try {
                String jsonString = HttpUtils.requestString("txylive.jsp", map);
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(jsonString, HouseListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Success here is code "000000". Unsupported types are removed in place through the
         * iterator, so that positions in recommendList match the list rows.
         */
        protected void handleRecommend(HouseListResponse houseListResponse) {
            super.onPostExecute(houseListResponse);
            if (houseListResponse != null && "000000".equals(houseListResponse.code)) {
                if (houseListResponse.dataList != null && houseListResponse.dataList.size() > 0) {
                    Iterator<HouseDetail> iterator = houseListResponse.dataList.iterator();
                    while (iterator.hasNext()) {
                        HouseDetail house = iterator.next();
                        // Six types are allowed: new-home project, floor plan and listing;
                        // second-hand listing and community; and home-furnishing shop. Any other
                        // value, including null, fails every equals test and is removed.
                        if (!"新房楼盘".equals(house.type)
                                && !"新房户型".equals(house.type)
                                && !"新房房源".equals(house.type)
                                && !"二手房房源".equals(house.type)
                                && !"二手房小区".equals(house.type)
                                && !"家居店铺".equals(house.type)) {
                            iterator.remove();
                        }

                        else if (house.type==null){
                            iterator.remove();
                        }
                    }
                    recommendList = houseListResponse.dataList;
                    // An empty list after filtering hides the section. When the response fails or
                    // its list is empty from the start, the section's visibility is left as it
                    // was.
                    if (recommendList != null && recommendList.size() > 0) {
                        focusListAdapter = new NoticeListAdapter(mContext, recommendList);
                        houseListView.setAdapter(focusListAdapter);
                        houseListLayout.setVisibility(View.VISIBLE);
                    } else {
                        houseListLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Loads the stream detail, and its result drives the rest of the page.
     */
    private class LiveInfoTask extends AsyncTask<String, Void, LiveForeshowResponse> {
        @Override
        protected void onPostExecute(LiveForeshowResponse response) {
            handleLiveInfo(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (firstLoad) {
                progressView.showLoading();
                firstLoad = false;
            }
        }

        @Override
        protected LiveForeshowResponse doInBackground(String... params) {
            return requestLiveInfo(params);
        }

        /**
         * The single parameter is the live id, sent as zhiboid. Any exception becomes null, which
         * the result handler treats as a network error.
         */
        protected LiveForeshowResponse requestLiveInfo(String... params) {
            String userId = params[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "GetLiveInfoDetail");
            map.put("zhiboid", userId);
            map.put("service", "FangAppAndroid");
            try {
                return HttpUtils.requestObject(map, LiveForeshowResponse.class, "txylive.jsp");
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Success needs message "success". Livestatus "1" is the preview state, and the page is
         * filled in. Any other status opens the live room and closes this page. Missing data means
         * the stream was removed, and the page closes after a toast.
         */
        protected void handleLiveInfo(LiveForeshowResponse response) {
            super.onPostExecute(response);
            progressView.hide();
            if (response != null && "success".equals(response.message)) {
                liveInfo = response;
                if (liveInfo.data != null) {
                    if ("1".equals(liveInfo.data.livestatus)) {
                        // The share payload is built only in preview state. It uses the cover
                        // image, or a fixed default image when there is no cover, and links to the
                        // stream's liveurl.
                        shareInfo = new ShareInfo();
                        shareInfo.ifShowCollected = false;
                        shareInfo.ifShowMyVideo = false;
                        if (StringUtils2.isEmpty(response.data.coverimgurl)) {
                            shareInfo.share_image = "http://img.cdn.example/site/default_share.jpg";
                        } else {
                            shareInfo.share_image = response.data.coverimgurl;
                        }
                        shareInfo.share_url = response.data.liveurl;
                        String categoryname = liveInfo.data.categoryname;
                        // Picks the share text by category name, using one line for each of seven
                        // known categories and a general line for anything else, including null.
                        String shareContent = "买房必看".equals(categoryname) ? "示例直播，房产干货聊不停！"
                                : "好房推荐".equals(categoryname) ? "示例直播，足不出户就看房！"
                                : "大咖访谈".equals(categoryname) ? "看示例直播，听大咖侃房！"
                                : "家居装修".equals(categoryname) ? "示例直播，家居资讯一手掌控！"
                                : "现场直击".equals(categoryname) ? "示例直播，直击第一现场！"
                                : "装修必看".equals(categoryname) ? "示例直播，家装干货聊不停！"
                                : "内部培训&对外培训".equals(categoryname) ? "示例直播，让成长加速！"

                                : "示例直播,足不出户就看房!";
                        shareInfo.share_describe = shareContent;
                        shareInfo.share_title = response.data.channelname;
                        titleText.setText(liveInfo.data.channelname);
                        if (!StringUtils2.isEmpty(liveInfo.data.channeldescribe)) {
                            describeText.setText(liveInfo.data.channeldescribe);
                            zbInfoLayout.setVisibility(View.VISIBLE);
                        } else {
                            describeText.setText("");
                            zbInfoLayout.setVisibility(View.GONE);
                        }
                        // Banner items are rebuilt on every load: an optional warm-up video first,
                        // whose thumbnail is warmImg, then the cover image, which is always added
                        // even when its URL is empty. That gives either [video, image] or [image].
                        bannerItems=new ArrayList<MediaItem>();
                        if (StringUtils2.isNotEmpty(liveInfo.data.warmvideourl)) {
                            MediaItem videoItem = new MediaItem();
                            videoItem.imgUrl = liveInfo.data.warmImg;
                            videoItem.videoUrl = liveInfo.data.warmvideourl;
                            videoItem.isImage = false;
                            videoItem.isVideo = true;
                            bannerItems.add(videoItem);
                        }
                        String coverImg = StringUtils2.isEmpty(liveInfo.data.coverimgurl) ? "" : liveInfo.data.coverimgurl;
                        MediaItem imgItem = new MediaItem();
                        imgItem.imgUrl = coverImg;
                        imgItem.isImage = true;
                        imgItem.isVideo = false;
                        bannerItems.add(imgItem);
                        setupBanner();
                        loadFollowStatus(liveInfo.data.hostuserid);
                        // Repeats the preview-state test already passed above, so the countdown
                        // always starts in this branch.
                        if ("1".equals(liveInfo.data.livestatus)) {
                            startTime = response.data.starttime;
                            serverTime = liveInfo.currentTime;
                            startCountDown();
                        }

                        loadPlaybackList();

                        // The account level badge is shown only when its image URL is present, and
                        // is otherwise hidden.
                        if (!StringUtils2.isEmpty(liveInfo.data.idTagsColorV)) {
                            levelImage.setVisibility(View.VISIBLE);
                            ImageLoader3.displayImage(liveInfo.data.idTagsColorV, levelImage, R.drawable.transparent_bg);
                        } else {
                            levelImage.setVisibility(View.GONE);
                        }
                    } else {
                        openLiveRoom(response);
                        finish();
                    }



                    // Runs after either branch above. A logged-in user whose username matches the
                    // host's is told they booked this stream themselves, and the page closes.
                    if (StringUtils2.isNotEmpty(liveInfo.data.hostusername) && mApp.getLoginUser() != null && mApp.getLoginUser().username.equals(liveInfo.data.hostusername)) {
                        toast("您已在发起端预约了直播，暂时不能进入自己的预告页~");
                        finish();
                    }

                    //------------------------关注-------------------------------
                    if (mApp.getLoginUser() != null) {
                        checkFollowStatus();
                    }
                } else {
                    toast("该视频已删除或下架!");
                    finish();
                }
            } else {
                progressView.setClickable(true);
                progressView.showNetworkError();
            }
        }
    }

    /**
     * Fetches the host profile and fills the avatar and name beside the follow button.
     */
    private class HostDetailTask extends AsyncTask<String, Void, UserResponse> {
        @Override
        protected void onPostExecute(UserResponse response) {
            handleHostDetail(response);
        }

        @Override
        protected UserResponse doInBackground(String... params) {
            return requestHostDetail(params);
        }

        /**
         * No try block here, unlike the other requests, so any exception thrown by requestObject
         * is not turned into null by this method.
         */
        protected UserResponse requestHostDetail(String... userId) {
            String userid = userId[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", "FangAppAndroid");
            map.put("messagename", "GetHostDetail");
            map.put("userid", userid);
            map.put("deleted","0");
            return HttpUtils.requestObject(map, UserResponse.class, "txyhost.jsp");
        }

        protected void handleHostDetail(UserResponse response) {
            super.onPostExecute(response);
            progressView.hide();
            if (response != null && "success".equals(response.message)) {
                hostInfo = response;
                if (hostInfo.data != null) {
                    // A numeric column id greater than 0 means the stream belongs to a column.
                    // Then the column logo and name are shown instead of the host's. For example,
                    // "12" shows the column, and "0" or "abc" fall through to the host.
                    if (!StringUtils2.isEmpty(liveInfo.data.columnid) && StringUtils2.isNumeric(liveInfo.data.columnid) && Integer.parseInt(liveInfo.data.columnid) > 0) {
                        if (!StringUtils2.isEmpty(liveInfo.data.columnlogo)) {
                            ImageLoader3.displayImage(liveInfo.data.columnlogo, avatarImage, R.drawable.icon_user_default);
                        } else {
                            ImageLoader3.displayImage("", avatarImage, R.drawable.icon_user_default);
                        }
                        nameText.setText(liveInfo.data.columnname);
                    } else {
                        // Host branch: avatar, or an empty URL with the default avatar drawable,
                        // and nickname, falling back to username when the nickname is empty.
                        if (!StringUtils2.isEmpty(hostInfo.data.avatar)) {
                            ImageLoader3.displayImage(hostInfo.data.avatar, avatarImage, R.drawable.icon_user_default);
                        } else {
                            ImageLoader3.displayImage("", avatarImage, R.drawable.icon_user_default);
                        }
                        if (!StringUtils2.isEmpty(hostInfo.data.nickname)) {
                            nameText.setText(hostInfo.data.nickname);
                        } else {
                            nameText.setText(hostInfo.data.username);
                        }
                    }
                }
            } else {
                progressView.setClickable(true);
                progressView.showNetworkError();
            }
        }
    }

    /**
     * Sends a follow request for the host and switches the button to the followed label on
     * success.
     */
    private class FollowTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showProcessDialog(mContext);
            }
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestFollow(params);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("state")) {
                        String state = json.getString("state");
                        // "Already Exists" counts as success, so following an already followed
                        // host still updates the label. Every other outcome, including no state
                        // field, bad JSON or null, shows the same failure toast.
                        if (state.equals("true") || state.equals("Already Exists")) {
                            focusButton.setText("已关注");
                        } else {
                            com.live.viewer.utils.AppUtils.showToast(mContext, "操作失败，请稍后再试！");
                        }
                    } else {
                        com.live.viewer.utils.AppUtils.showToast(mContext, "操作失败，请稍后再试！");
                    }
                } catch (Exception e) {
                    com.live.viewer.utils.AppUtils.showToast(mContext, "操作失败，请稍后再试！");
                }
            } else {
                com.live.viewer.utils.AppUtils.showToast(mContext, "操作失败，请稍后再试！");
            }
        }

        /**
         * The host's user id and bid are sent only once the detail is loaded, and the user fields
         * only when logged in. Any exception while building or sending the request becomes null.
         */
        protected String requestFollow(Void... params) {
            try {
                Map<String, String> params2 = new HashMap<>();
                params2.put("messagename", "shakingRoom_followAdd");
                JSONObject infoto = new JSONObject();
                infoto.put("spageid", ((Activity) mContext).getIntent().getStringExtra(TrackConfig.sourcePageKey));
                infoto.put("pageid", FUTAnalytics.getPageId(mContext));
                if (liveInfo != null && liveInfo.data != null) {
                    params2.put("destination", liveInfo.data.hostuserid);
                    params2.put("bid", liveInfo.data.bid);
                    infoto.put("ccity", liveInfo.data.cityname);
                }
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    params2.put("source", BaseApplication.getInstance().getLoginUser().userid);
                    params2.put("userid", BaseApplication.getInstance().getLoginUser().userid);
                    params2.put("username", BaseApplication.getInstance().getLoginUser().username);
                }
                params2.put("product", "live");
                return HttpUtils.requestString("sfservice.jsp", params2);
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends an unfollow request, and only a state of "true" restores the unfollowed label.
     */
    private class UnfollowTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showProcessDialog(mContext);
            }
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return requestUnfollow(voids);
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("state")) {
                        String state = json.getString("state");
                        if (state.equals("true")) {
                            toast("取消关注成功");
                            focusButton.setText("关注");
                        } else {
                            com.live.viewer.utils.AppUtils.showToast(mContext, "取消关注失败,请稍后再试!");
                        }
                    } else {
                        com.live.viewer.utils.AppUtils.showToast(mContext, "取消关注失败,请稍后再试!");
                    }
                } catch (Exception e) {
                    com.live.viewer.utils.AppUtils.showToast(mContext, "取消关注失败,请稍后再试!");
                }
            } else {
                com.live.viewer.utils.AppUtils.showToast(mContext, "取消关注失败,请稍后再试!");
            }
        }

        protected String requestUnfollow(Void... voids) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("messagename", "shakingRoom_userFollowCancel");
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    params.put("userid", BaseApplication.getInstance().getLoginUser().userid);
                    params.put("source", BaseApplication.getInstance().getLoginUser().userid);
                }
                if (liveInfo != null && liveInfo.data != null) {
                    params.put("destination", "" + liveInfo.data.hostuserid);
                    params.put("bid", liveInfo.data.bid);
                }
                params.put("product", "live");
                return HttpUtils.requestString("sfservice.jsp", params);
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Asks whether the logged-in user follows the host, and sets the button label from the answer.
     */
    private class FollowCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String response) {
            handleFollowStatus(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestFollowStatus(params);
        }

        protected String requestFollowStatus(String... params) {
            try {
                Map<String, String> params2 = new HashMap<>();
                params2.put("messagename", "shakingRoom_userFollowExists");
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    params2.put("userid", BaseApplication.getInstance().getLoginUser().userid);
                    params2.put("source", BaseApplication.getInstance().getLoginUser().userid);
                }
                if (liveInfo != null && liveInfo.data != null) {
                    params2.put("destination", "" + liveInfo.data.hostuserid);
                    params2.put("bid", liveInfo.data.bid);
                }
                params2.put("product", "live");
                return HttpUtils.requestString("sfservice.jsp", params2);
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        /**
         * Starts from the unfollowed label and switches only on state "true". A null response, bad
         * JSON or a missing state all leave the button in the follow state.
         */
        protected void handleFollowStatus(String response) {
            super.onPostExecute(response);
            String temp = "关注";
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("state")) {
                        String state = json.getString("state");
                        if (state.equals("true")) {
                            temp = "已关注";
                        }
                    }
                } catch (Exception e) {
                }
            }
            focusButton.setText(temp);
        }
    }

    /**
     * Subscribes the logged-in user to this stream's start reminder. Success is code "000000".
     */
    private class SubscribeTask extends AsyncTask<Void, Void, LiveForeshowResponse> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showProcessDialog(mContext);
            }
            loadingDialog.show();
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestSubscribe(params);
        }

        protected void onPostExecute(LiveForeshowResponse response) {
            super.onPostExecute(response);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (response != null && response.code.equals("000000")) {
                toast("已订阅开播提醒");
                remindButton.setText("取消提醒");
            } else {
                com.live.viewer.utils.AppUtils.showToast(mContext, "订阅开播提醒失败,请稍后重试");
            }
        }

        /**
         * Reads the login user directly, so it assumes a logged-in user, which the remind click
         * checks before starting this task.
         */
        protected LiveForeshowResponse requestSubscribe(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "CreateUserFocus");
            map.put("userid", mApp.getLoginUser().userid);
            map.put("username", mApp.getLoginUser().username);
            map.put("zhiboid", liveId);
            map.put("service", "FangAppAndroid");
            try {
                return HttpUtils.requestObject(map, LiveForeshowResponse.class, "txyuser.jsp");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Removes the start reminder and, on code "000000", restores the subscribe label.
     */
    private class CancelReminderTask extends AsyncTask<Void, Void, LiveForeshowResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showProcessDialog(mContext);
            }
            loadingDialog.show();
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestCancelReminder(params);
        }

        protected void onPostExecute(LiveForeshowResponse response) {
            super.onPostExecute(response);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (response != null && response.code.equals("000000")) {
                toast("取消开播提醒");
                remindButton.setText("开播提醒");
            } else {
                com.live.viewer.utils.AppUtils.showToast(mContext, "取消开播提醒失败,请稍后重试");
            }
        }

        protected LiveForeshowResponse requestCancelReminder(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "DeleteUserFocus");
            map.put("userid", mApp.getLoginUser().userid);
            map.put("zhiboid", liveId);
            map.put("service", "FangAppAndroid");
            try {
                return HttpUtils.requestObject(map, LiveForeshowResponse.class, "txyuser.jsp");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Checks whether the logged-in user has a reminder for this stream. It started from onResume
     * only when a user is logged in.
     */
    private class FocusCheckTask extends AsyncTask<Void, Void, CommentListResponse> {
        @Override
        protected void onPostExecute(CommentListResponse commentListResponse) {
            handleFocusList(commentListResponse);
        }

        @Override
        protected CommentListResponse doInBackground(Void... params) {
            return requestFocusList(params);
        }

        protected CommentListResponse requestFocusList(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("messagename", "GetUserFocusList");
            map.put("userid", mApp.getLoginUser().userid);
            map.put("zhiboid", liveId);
            map.put("service", "FangAppAndroid");
            try {
                return HttpUtils.requestObject(map, CommentListResponse.class, "txyuser.jsp");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Sets the subscribed label when any returned entry matches both the current user id and
         * this live id. It never sets the label back, so a missing match leaves the label as it
         * was.
         */
        protected void handleFocusList(CommentListResponse response) {
            super.onPostExecute(response);
            if (response != null
                    && response.code.equals("000000")
                    && response.dataList != null
                    && response.dataList.size() > 0) {
                for (CommentListResponse.CommentItem item : response.dataList) {
                    if (item.userid.equals(mApp.getLoginUser().userid) && item.zhiboid.equals(liveId)) {
                        remindButton.setText("取消提醒");
                    }
                }
            }
        }
    }

    /**
     * Static, so it holds no hidden reference to the activity. Only the WeakReference links the
     * two, and a message arriving after the page is collected sees null and does nothing.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<LiveNoticeActivity> activityRef;

        public ActivityHandler(LiveNoticeActivity activity) {
            activityRef = new WeakReference<LiveNoticeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveNoticeActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {

                    default:
                        break;
                }
            }
        }
    }
}
