/*
 * Plays one live stream (type "0") or one replay (type "1"), chosen by the launching intent, in a
 * horizontal or vertical video view picked by playMode. Loading starts from the first connectivity
 * notice that does not report an available non-Wi-Fi network, or from the continue button of the
 * mobile-data dialog. For live, that runs a chain of AsyncTasks: blacklist check, chat history,
 * live detail, system config and playLive. For replay it runs replay detail, playVod, chat list,
 * recommendations, sticker log, and then the blacklist check or the config. onPlayEvent turns
 * player callbacks into control, end-state and sticker updates and runs the stream retry loop,
 * while PlayerMessageHandler handles chat-socket traffic from ChatManager2.
 */
package com.live.viewer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chenenyu.router.annotation.Route;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.share.ShareDialogManager;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.util.ShareUtils;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalnelia.app.R;
import com.live.viewer.model.ChatMessage2;
import com.live.viewer.model.ChatMessage3;
import com.live.viewer.model.ChatMessagePage;
import com.live.viewer.model.ChatMessageRequest;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.HouseListResponse;
import com.live.viewer.model.LiveConfig;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.model.MessageRequest;
import com.live.viewer.model.StickerInfo;
import com.live.viewer.model.TimedResponse;
import com.live.viewer.utils.ActivityStackManager;
import com.live.viewer.utils.ChatManager2;
import com.live.viewer.utils.CrashReportTask;
import com.live.viewer.utils.GiftUtils;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;
import com.live.viewer.utils.LoginNavigator;
import com.live.viewer.utils.ViewAnimator;
import com.live.viewer.utils.WebSocketManager;
import com.live.viewer.widget.GiftPopupWindow;
import com.live.viewer.widget.HostGiftPopupWindow;
import com.live.viewer.widget.LiveChatFragment;
import com.live.viewer.widget.LiveDetailAnchorRightView;
import com.live.viewer.widget.LiveDetailCenterView;
import com.live.viewer.widget.LiveDetailVodView;
import com.live.viewer.widget.LiveEndView;
import com.live.viewer.widget.LiveHorizontalVideoView;
import com.live.viewer.widget.LiveRewardDialog;
import com.live.viewer.widget.LiveRewardRankView;
import com.live.viewer.widget.LiveVerticalVideoView;
import com.live.viewer.widget.LiveViewPager;
import com.live.viewer.widget.LiveWindowManager;
import com.live.viewer.widget.LotteryDialog;
import com.live.viewer.widget.RecommendPopWindow;
import com.live.viewer.widget.RedEnvelopeDialog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Reachable through its router path. Because it is the socket error listener, the gift-send
 * listener and the player listener, WebSocketManager, GiftPopupWindow and TXLivePlayer call
 * scheduleReconnect, onSend, onPlayEvent and onNetStatus on it directly.
 */
@Route("/liveviewer/LiveDetailPlayerActivity")
public class LiveDetailPlayerActivity extends BaseFragmentActivity implements
        WebSocketManager.ErrorListener, GiftPopupWindow.OnGiftSendListener, ITXLivePlayListener {

    /**
     * Tag for every log call here; the lifecycle logs append " life" to it so they can be filtered
     * apart from playback logs.
     */
    String logTag = "LiveDetailPlayerActivity";

    /**
     * Static, so it outlives the instance and is visible outside it. It is set true on the first
     * PLAY_BEGIN after a start or an end, set false on PLAY_END or when progress reaches the
     * duration, and flipped by the play/pause button. onResume resumes a replay only while it is
     * true, so a pause the user chose survives a trip to the background.
     */
    public static boolean vodPlaying;
    /**
     * Total length from the latest PLAY_PROGRESS event, in the same unit as the progress value;
     * the remaining-time labels, the seek-bar maximum and the half-watched check all read it.
     */
    public static int vodDuration;
    /**
     * True between onPause and onResume. While it is set, showNotify opens no popup, and a
     * reconnect warning counts the attempt without queuing the retry, which onResume then runs.
     */
    private boolean inBackground;

    /**
     * Created once in initPlayer and stopped in onDestroy. The floating window borrows it, and
     * updateVideoView hands it back to whichever video view the page is showing.
     */
    public TXLivePlayer player;
    private TXLivePlayConfig playConfig;
    /**
     * Type code given to startPlay. Only detectPlayerType writes it, and only for http or https
     * paths. playLive passes whatever value it holds at that moment, which is 0 unless a replay
     * path was detected earlier.
     */
    private int playerType;
    private String playUrl;
    private String rtmpUrl = "";
    /**
     * "0" selects the live branches and "1" the replay branches throughout. onCreate replaces this
     * default with the intent's "type" extra; any other value, null included, matches neither, so
     * those type-specific branches are all skipped.
     */
    private String liveType = "0";
    private String liveTypeName = "";
    /**
     * True from playLive, or from a reconnect warning, until PLAY_BEGIN. onLiveInfoResult reads
     * it: false means a fresh detail should start playback, while true means a retry is under way,
     * so only the reconnect or offline state is shown. The reload button clears it so that a
     * refetched detail plays again.
     */
    private boolean isRtmpStarting = false;
    private LiveConfig systemConfig;
    /**
     * Set while the user drags the centre seek bar. PLAY_PROGRESS events then return before
     * touching any bar, so the thumb is not pulled back under the finger.
     */
    private boolean isSeeking = false;
    /**
     * Each replay chat entry parsed by ChatListTask is appended here; nothing in this class clears
     * it.
     */
    private List<MessageRequest> chatUsers = new ArrayList<MessageRequest>();

    // 直播/回放详情
    private LiveRoom liveInfo;
    /**
     * Replay detail, set by onVodDetailResult. playVod, updateShareInfo, syncStickers and
     * ChatListTask all dereference it, which is why every replay step is started only after that
     * result arrives.
     */
    private LiveRoom vodInfo;
    /**
     * While this dialog is showing, onResume and onPause both return early, so playback stays as
     * the network receiver left it until the user presses a button.
     */
    private CommonDialog mobileDataDialog;
    /**
     * Built by updateShareInfo after a detail loads; showShareDialog shows nothing while it is
     * still null.
     */
    ShareInfo shareInfo;
    /**
     * Created on first use by showGiftPanel and reused after that; onSend resets its selection
     * after every send attempt.
     */
    private GiftPopupWindow giftPopup;
    public LiveHorizontalVideoView horizontalVideoView;
    public LiveVerticalVideoView verticalVideoView;

    /**
     * Last progress value passed to syncStickers. Starting at -1 means a first event at progress 0
     * still counts as a change and syncs the stickers.
     */
    private int lastProgress = -1;

    private LiveViewPager pager;
    private ImageView closeButton;
    LiveDetailPagerAdapter pagerAdapter;
    /**
     * Read by the adapter's getCount. initViews sets it to 3 before initPlayer builds the adapter,
     * so the pager holds the empty left page, the centre page and the anchor page.
     */
    private int pageCount = 2;
    private LiveEndView endView;
    /**
     * Anchor view for the gift, host-gift and recommendation popups.
     */
    private FrameLayout rootLayout;

    // 中心滑动的页面
    private View centerPage, rightPage;

    // 滑动中间引入的布局
    private LiveDetailCenterView centerView;
    private LiveDetailVodView vodView;
    // 滑动右边页面引入的布局
    private LiveDetailAnchorRightView anchorRightView;

    /**
     * True until the first PLAY_BEGIN and again after each end. On that first begin it turns
     * vodPlaying on and isDefaultPlayback off, which lets progress events update the controls.
     */
    private boolean firstPlay = true;
    /**
     * Static like sourceId below, so the most recently created page overwrites both values.
     */
    public static String analyticsId;
    public static String sourceId;

    /**
     * Parses the msg JSON string carried by each chat entry into a MessageRequest.
     */
    Gson gson = new Gson();

    /**
     * True from PLAY_BEGIN until an end, a disconnect or a reconnect warning. onRecommendAction
     * offers the floating window only while it is true, and each time it turns false the window is
     * hidden for home.
     */
    public static boolean playerStarted;
    /**
     * Set by showFloatingWindow so the onPause that follows leaving the page skips muting and
     * pausing. That onPause clears it again. onResume reclaims the player from an open window only
     * while the flag is false.
     */
    public static boolean floatingWindowShown;

    /**
     * Time of the last progress UI update or of the last seek release. Progress events that arrive
     * within 500 ms of it are dropped.
     */
    private long lastProgressTime = 0;
    /**
     * liveSource and channelSource stay "0" unless the matching intent extras are non-empty.
     */
    private String liveSource = "0";
    private String channelSource = "0";
    private String multiType = "1";

    /**
     * One field per task type lets each start method cancel the previous run and lets onDestroy
     * cancel any that are still running.
     */
    private LiveBlackListTask liveBlackListTask;
    private VodBlackListTask vodBlackListTask;
    private VodDetailTask vodDetailTask;
    private MaxCountTask maxCountTask;
    private SystemConfigTask systemConfigTask;
    private LiveInfoDetailTask liveInfoTask;
    private ChatListTask chatListTask;
    private StickerListTask stickerListTask;
    private ChatHistoryTask chatHistoryTask;
    private RecommendTask recommendTask;
    private StickerLogTask stickerLogTask;
    /**
     * Replay sticker log from StickerLogTask. Only a non-empty result replaces it, and
     * syncStickers reads it on every change of progress.
     */
    private List<StickerInfo> stickerList;

    // 打赏弹窗
    private LiveRewardDialog rewardDialog;
    // 打赏排行弹窗
    private Dialog rewardRankDialog;
    // 打赏排行榜
    private LiveRewardRankView rewardRankView;

    /**
     * True until the first chat history load has been started. Blacklist results, the reload
     * button and the mobile-data dialog all read it: while it is true they load chat history,
     * whose result then loads the live detail; after that they reconnect the chat or refetch the
     * detail instead.
     */
    private boolean firstConnect = true;
    // 0：横屏播放
    private int playMode = -1;
    /**
     * Set when there is no network or a request fails. The reload button then re-runs the request
     * chain from the blacklist or history step instead of only restarting the stream, and clears
     * the flag.
     */
    private boolean netDisconnected = false;

    /**
     * firstResume gates the one-time analytics page params; firstNetCheck below stays true until a
     * connectivity notice or a dialog confirmation has started the loading chain.
     */
    private boolean firstResume = true;
    private boolean firstNetCheck = true;

    private SaveViewDataTask saveViewTask;
    /**
     * The last chat history page, kept so that a later reload can skip entries whose ids it
     * already holds.
     */
    private ArrayList<ChatMessage3> chatMessages;

    /**
     * Chat and UI messages from the centre view, the gift popup, the chat fragment and
     * ChatManager2 arrive here. Heartbeat (10006) and reconnect (900003) messages are queued on
     * it, so removing those codes cancels a pending heartbeat or reconnect.
     */
    private Handler messageHandler = new PlayerMessageHandler(this);

    /**
     * Intent extras are read before setContentView because initViews, initPlayer and bindListeners
     * all branch on liveType and playMode. The three calls run in that order: initPlayer uses the
     * views found by initViews, and bindListeners registers the network receiver whose first
     * notice starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logError(logTag + " life", "onCreate");
        // A window feature must be requested before the content view is set, so this comes ahead
        // of everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole time the page is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with removeActivity in onDestroy.
        ActivityStackManager.addActivity(this);
        liveType = getIntent().getStringExtra("type");
        multiType = getIntent().getStringExtra("multitype");
        analyticsId = FUTAnalytics.getTrackId(mContext);
        sourceId = getIntent().getStringExtra(TrackConfig.sourceKey);
        // These extras go into static LiveConstants fields that later requests read:
        // zhiboIdKeyValue serves as the room id and chatRoomTitle as the replay video id.
        LiveConstants.defaultLiveId = getIntent().getStringExtra(LiveConstants.screenTypeKey);
        LiveConstants.zhiboIdKeyValue = getIntent().getStringExtra(LiveConstants.zhiboIdKey);
        LiveConstants.chatRoomTitle = getIntent().getStringExtra(LiveConstants.videoIdKey);
        multiType = "1";
        // A screen type of "0" selects horizontal mode (playMode 0); any other value leaves -1,
        // which takes the vertical branches everywhere.
        if ("0".equals(LiveConstants.defaultLiveId)) {
            playMode = 0;
        }
        setContentView(R.layout.live_detail_player);
        initViews();
        initPlayer();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Hands the player to whichever video view is visible; the floating window's close callback
     * and onResume call it to take the player back.
     */
    public void updateVideoView() {
        if (horizontalVideoView.getVisibility() == View.VISIBLE) {
            horizontalVideoView.setHVideoView(player);
        } else {
            verticalVideoView.setVVideoView(player);
        }
    }

    /**
     * Analytics page name from the screen type and liveType. Example: screen type "0" with
     * liveType "1" returns the "hfall" name; any other screen type with liveType "1" falls through
     * to the final return.
     */
    @Override
    public String getPageName() {
        if ("0".equals(LiveConstants.defaultLiveId)) {
            if ("0".equals(liveType)) {
                return "live_tuwenlive^zball_app";
            } else if ("1".equals(liveType)) {
                return "live_tuwenlive^hfall_app";
            }
            return "live_tuwenlive";
        } else {
            if ("0".equals(liveType)) {
                return "live_tuwenlive^zbshuping_app";
            }
            return "live_tuwenlive^hfshuping_app";
        }
    }

    /**
     * Builds the player, attaches it to the view for the current mode, applies type-specific
     * config and labels, reads the intent sources and the chat display name, then builds the pager
     * and resets the replay view counters.
     */
    private void initPlayer() {
        player = new TXLivePlayer(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Horizontal mode hides the centre page's bottom view. For live it also hides the
        // horizontal replay bar and its time label, since a live stream has no position to show.
        if (playMode == 0) {
            verticalVideoView.setVisibility(View.GONE);
            horizontalVideoView.setVisibility(View.VISIBLE);
            horizontalVideoView.setHVideoView(player);
            centerView.hideBottomView();
            if ("0".equals(liveType)) {
                horizontalVideoView.rl_horiontalbottomvod.setVisibility(View.GONE);
                horizontalVideoView.horiontalvodtime.setVisibility(View.GONE);
            }
        } else {
            verticalVideoView.setVisibility(View.VISIBLE);
            horizontalVideoView.setVisibility(View.GONE);
            verticalVideoView.setVVideoView(player);
        }
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        // For live, the minimum and maximum auto-adjust cache times are both 1.0, so auto-adjust
        // keeps the cache at that one value.
        if ("0".equals(liveType)) {
            // The same label goes into liveTypeName, which prefixes every reportAnalytics event;
            // screenOrientation is set to 1 for live and 3 for replay.
            LiveConstants.liveId = "\u76f4\u64ad";
            liveTypeName = "\u76f4\u64ad";
            LiveConstants.screenOrientation = 1;
            playConfig = new TXLivePlayConfig();
            playConfig.setAutoAdjustCacheTime(true);
            playConfig.setMaxAutoAdjustCacheTime(1.0f);
            playConfig.setMinAutoAdjustCacheTime(1.0f);
            player.setConfig(playConfig);
        } else if ("1".equals(liveType)) {
            LiveConstants.liveId = "\u56de\u653e";
            liveTypeName = "\u56de\u653e";
            LiveConstants.screenOrientation = 3;
        }
        player.setPlayListener(this);
        if (!StringUtils2.isEmpty(getIntent().getStringExtra(LiveConstants.hostUserIdKey))) {
            liveSource = getIntent().getStringExtra(LiveConstants.hostUserIdKey);
        }
        if (!StringUtils2.isEmpty(getIntent().getStringExtra(LiveConstants.columnIdKey))) {
            channelSource = getIntent().getStringExtra(LiveConstants.columnIdKey);
        }
        // The chat display name prefers the nickname and falls back to the username; with nobody
        // logged in it keeps its previous value.
        if (mApp.getLoginUser() != null) {
            if (!StringUtils2.isEmpty(mApp.getLoginUser().nickname)) {
                LiveConstants.chatRoomNotice = mApp.getLoginUser().nickname;
            } else {
                LiveConstants.chatRoomNotice = mApp.getLoginUser().username;
            }
        }
        // Opens on the centre page, so the empty left page and the anchor page are each one swipe
        // away; an offscreen limit of 1 keeps both neighbours built.
        pagerAdapter = new LiveDetailPagerAdapter(mContext);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(1);
        pager.setOffscreenPageLimit(1);
        // The replay view-report counters start fresh for this page.
        watchedCount = 0;
        lastPlayPosition = -1;
        viewTime = 0;
        canReportView = true;
    }

    /**
     * Finds the shared layout views, puts both video views into their loading state, and inflates
     * the centre and right pages once; the adapter later adds these same instances instead of
     * inflating new ones.
     */
    private void initViews() {
        pager = (LiveViewPager) findViewById(R.id.vp_live);
        endView = (LiveEndView) findViewById(R.id.liveendview);
        closeButton = (ImageView) findViewById(R.id.iv_closed);
        rootLayout = (FrameLayout) findViewById(R.id.fl_add);
        endView.hide();
        verticalVideoView = (LiveVerticalVideoView) findViewById(R.id.verticalvideoview);
        verticalVideoView.stateView.setStateViewLoading(true);
        horizontalVideoView = (LiveHorizontalVideoView) findViewById(R.id.horizontalvideoview);
        horizontalVideoView.stateView.setStateViewLoading(true);
        // Inflated without a parent so that instantiateItem can add it to the pager.
        centerPage = LayoutInflater.from(mContext).inflate(R.layout.live_detail_center,
                null);
        centerView = (LiveDetailCenterView) centerPage.findViewById(R.id.ld_center_view);
        // Gives the centre view the handler through which its chat messages reach
        // PlayerMessageHandler.
        centerView.setChatHandler(messageHandler);
        if ("1".equals(liveType)) {
            centerView.showBottomView();
        }
        // Horizontal mode clears the centre chat view.
        if (playMode == 0) {
            centerView.clearChatView();
        }
        // The centre view reports taps as action strings. Each string maps to one page action, and
        // unknown strings are ignored.
        centerView.setLiveCenterFragmentListener(new LiveDetailCenterView.CenterListener() {
            @Override
            public void handleAction(String action) {
                if ("showrecommend".equals(action)) {
                    showRecommend();
                } else if ("showchat".equals(action)) {
                    showChat();
                } else if ("clickgiftpop".equals(action)) {
                    showGiftPanel();
                } else if ("share".equals(action)) {
                    share();
                } else if ("rewarddialog".equals(action)) {
                    showRewardDialog();
                } else if ("showreward".equals(action)) {
                    // showRewardRank reports nothing itself, so its analytics event is sent here;
                    // the other targets report their own.
                    reportAnalytics("-\u6253\u8d4f\u699c-");
                    showRewardRank();
                }
            }

            @Override
            public void auctionLiveRoom(String action, String giftImage) {
                showHostGiftPopupByName(action, giftImage);
            }

            @Override
            public void awardingRoom(String imageUrl) {
                showNotify(imageUrl);

            }

            @Override
            public void awardingGoods(int giftCount, String url) {
                showHostGiftPopup(giftCount, url);
            }

            @Override
            public void lotteryLiveRoom(String nickName, String title) {
                showTipPopup(nickName, title);
            }

            @Override
            public void startTrackingTouch() {
                // Marks the start of a drag so progress events stop moving the bars.
                reportAnalytics("-\u8fdb\u5ea6\u6761-");
                isSeeking = true;
            }

            @Override
            public void stopTrackingTouch(SeekBar vodSeekBar) {
                // Seeks to the bar's value, which was set from PLAY_PROGRESS values, so both use
                // the same unit. Stickers are hidden and lastProgressTime is set to now, so the
                // next progress event within 500 ms is dropped, and the following changed progress
                // re-syncs stickers for the new position.
                if (player != null) {
                    player.seek(vodSeekBar.getProgress());
                }
                if (verticalVideoView.stickerView != null) {
                    verticalVideoView.stickerView.hideAll();
                }
                lastProgressTime = System.currentTimeMillis();
                isSeeking = false;
            }

            @Override
            public void startPlayVideo() {
                // Chooses by vodPlaying and then flips it; the button image switches to show the
                // action the next tap will take.
                if (vodPlaying) {
                    reportAnalytics("-\u6682\u505c-");
                    player.pause();
                    centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                } else {
                    reportAnalytics("-\u5f00\u59cb-");
                    player.resume();
                    centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodpause);
                }
                vodPlaying = !vodPlaying;
            }

            @Override
            public void onChatStateChanged() {
                // Closes the chat fragment if it is open.
                if (chatFragment != null && chatFragment.isVisible()) {
                    chatFragment.dismiss();
                }
            }

            @Override
            public void showLiveRecommend() {
                // Action 2 takes the centre-card branch of onRecommendAction.
                onRecommendAction(2);
            }
        });

        // Must be set here, before initPlayer creates the adapter that reads it.
        pageCount = 3;
        rightPage = LayoutInflater.from(mContext).inflate(R.layout.live_detail_right,
                null);
        anchorRightView = (LiveDetailAnchorRightView) rightPage.findViewById(R.id.ld_right_view);
    }

    NetworkChangeReceiver networkReceiver;

    /**
     * Registers for connectivity broadcasts and keeps the receiver so onDestroy can unregister it;
     * the receiver's first suitable notice starts loading.
     */
    private void bindListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
        closeButton.setOnClickListener(clickListener);
        // Touches on the pager are passed to the video view for the current mode, so its controls
        // still respond; that view's return value decides whether the pager consumes the event.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ("0".equals(LiveConstants.defaultLiveId)) {
                    return horizontalVideoView.dispatchTouchEvent(event);
                } else {
                    return verticalVideoView.stateView.dispatchTouchEvent(event);
                }
            }
        });
        pager.addOnPageChangeListener(pageChangeListener);
        horizontalVideoView.setLiveHorizontalVideoViewListener(new LiveHorizontalVideoView.FullScreenListener() {
            @Override
            public void onFullScreenChange(boolean isFullScreen) {
                // Full screen stops swiping and snaps back to the centre page. The snap is posted
                // so it runs after the current event is handled; leaving full screen allows
                // swiping again.
                if (isFullScreen) {
                    pager.setScroll(false);
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(1);
                        }
                    });
                    centerView.setFullScreenUI(true);
                } else {
                    pager.setScroll(true);
                    centerView.setFullScreenUI(false);
                }
            }
        });
        // The state view's reload tap goes to the tv_reload branch of clickListener.
        if (playMode == 0) {
            if (horizontalVideoView.stateView != null) {
                horizontalVideoView.stateView.setStateViewClickListener(clickListener);
            }
        } else {
            if (verticalVideoView.stateView != null) {
                verticalVideoView.stateView.setStateViewClickListener(clickListener);
            }
        }
    }

    /**
     * Shared by the close button, both state views and the end view, so one switch on view id
     * handles all of them.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.iv_closed) {
                reportAnalytics("-\u5173\u95ed-");
                handleBack();
            } else if (vId == R.id.btn_cancel) {
                ShareDialogManager.getInstance().dismissDialog();
            } else if (vId == R.id.tv_reload) {
                LogUtils.logError(logTag, "type" + liveType);
                if ("0".equals(liveType)) {
                    // Still offline: the failure is recorded and the state view shows its
                    // non-loading state, so the user can tap reload again.
                    if (AppUtils.getNetworkType2(mContext) == -1) {
                        netDisconnected = true;
                        if (playMode == 0) {
                            if (horizontalVideoView.stateView != null) {
                                horizontalVideoView.stateView.setStateViewLoading(false);
                            }
                        } else {
                            if (verticalVideoView.stateView != null) {
                                verticalVideoView.stateView.setStateViewLoading(false);
                            }
                        }
                    } else {
                        // Cleared so that the next live detail result starts playback instead of
                        // only showing the reconnect state.
                        isRtmpStarting = false;
                        if (netDisconnected) {
                            // 之前断网或接口请求失败，点击重试时重新请求相关接口
                            LogUtils.logError(logTag, "netDisConnected" + netDisconnected + "1");
                            netDisconnected = false;
                            ChatManager2.getInstance().release();
                            if (mApp.getLoginUser() != null) {
                                // Setting firstConnect back to true makes the blacklist result
                                // load chat history, whose completion refetches the live detail,
                                // so the whole chain runs again.
                                firstConnect = true;
                                startLiveBlackListTask();
                            } else {
                                if (playMode == 0) {
                                    if (horizontalVideoView.stateView != null) {
                                        horizontalVideoView.stateView.setStateViewLoading(true);
                                    }
                                } else {
                                    if (verticalVideoView.stateView != null) {
                                        verticalVideoView.stateView.setStateViewLoading(true);
                                    }
                                }
                                // Not logged in: chat history first on the first attempt,
                                // otherwise straight to the live detail.
                                if (firstConnect) {
                                    startChatHistoryTask();
                                } else {
                                    startLiveInfoTask();
                                }
                                firstConnect = false;
                            }
                            if (centerView != null) {
                                centerView.refreshTopView();
                            }
                        } else {
                            // 直播播放失败，重新播放
                            LogUtils.logError(logTag, "netDisConnected" + netDisconnected + "2");
                            // Only the stream failed earlier, so it is restarted from the known
                            // detail and unmuted; with no detail loaded the tap does nothing.
                            if (liveInfo != null) {
                                LogUtils.logError(logTag, "netDisConnected" + netDisconnected + "3");
                                if (playMode == 0) {
                                    if (horizontalVideoView.stateView != null) {
                                        horizontalVideoView.stateView.setStateViewLoading(true);
                                    }
                                } else {
                                    if (verticalVideoView.stateView != null) {
                                        verticalVideoView.stateView.setStateViewLoading(true);
                                    }
                                }
                                playLive();
                                if (player != null) {
                                    player.setMute(false);
                                }
                            }
                        }
                    }
                } else if ("1".equals(liveType)) {
                    // A replay retry shows the loading state and starts playVod again, which needs
                    // vodInfo to be loaded.
                    if (playMode == 0) {
                        if (horizontalVideoView.stateView != null) {
                            horizontalVideoView.stateView.setStateViewLoading(true);
                        }
                    } else {
                        if (verticalVideoView.stateView != null) {
                            verticalVideoView.stateView.setStateViewLoading(true);
                        }
                    }
                    playVod();
                }
            } else if (vId == R.id.iv_endclosed) {
                finish();
            } else if (vId == R.id.tv_watchvod) {
                // Opens the host's page and adds bid when the live detail carries one.
                if (liveInfo.bid != null) {
                    PageRouter.openOthersInfo(mContext, new String[]{
                            liveInfo.hostuserid, liveInfo.bid});
                } else {
                    PageRouter.openOthersInfo(mContext, liveInfo.hostuserid);
                }
            } else if (vId == R.id.btn_endshare) {
                share();
            }
            v.getId();
        }
    };

    /**
     * Reads liveInfo for live and vodInfo for replay, so it runs only after the matching detail
     * has loaded; the collect and my-video entries are always turned off.
     */
    private void updateShareInfo() {
        shareInfo = new ShareInfo();
        shareInfo.ifShowCollected = false;
        shareInfo.ifShowMyVideo = false;
        if ("0".equals(liveType)) {
            shareInfo.share_image = liveInfo.coverimgurl;
            shareInfo.share_url = liveInfo.liveurl;
            shareInfo.share_describe = liveInfo.channeldescribe;
            shareInfo.share_title = liveInfo.channelname;
        } else if ("1".equals(liveType)) {
            shareInfo.share_image = vodInfo.coverimgurl;
            shareInfo.share_url = vodInfo.vodurl;
            shareInfo.share_describe = vodInfo.channeldescribe;
            shareInfo.share_title = vodInfo.channelname;
        }
    }

    /**
     * Guests are sent to login with request code 102, and onActivityResult reopens this dialog
     * when that login succeeds. The callback handles only the copy choice: it puts share_url on
     * the clipboard and shows a short toast.
     */
    public void showShareDialog() {
        if (BaseApplication.getInstance().getLoginUser() != null) {
            if (shareInfo != null) {
                ShareDialogManager.getInstance().showDialog(((Activity) mContext),
                        shareInfo, new ShareCallback() {

                            @Override
                            public void OnClick(String type) {
                                switch (type) {
                                    case "SHARE_TYPE_COPY":
                                        if (shareInfo != null && !ShareUtils.isEmpty(shareInfo.share_url)) {
                                            ClipboardManager cmb = (ClipboardManager) mContext
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            cmb.setPrimaryClip(ClipData.newPlainText(
                                                    "Label", shareInfo.share_url));
                                            ToastUtil2.showToastShort(
                                                    mContext, "\u590d\u5236\u94fe\u63a5\u6210\u529f");
                                        }
                                        break;
                                }

                            }
                        });
            }
        } else {
            LoginNavigator.startLoginForResult(mContext, 102);
        }
    }

    /**
     * Undoes onPause. It reclaims the player from a floating window and restores popup
     * auto-dismiss. Then, unless the mobile-data dialog is up, it re-checks the room, refreshes
     * the views, unmutes live or resumes a playing replay, and re-runs a stream retry dropped
     * while the page was in the background.
     */
    @Override
    public void onResume() {
        LogUtils.logError(logTag + " life", "onResume");
        super.onResume();
        inBackground = false;
        // A stream retry that was dropped in the background is run again below.
        boolean reconnectPending = reconnectCount > 0;
        reconnectCount = 0;
        // A window that exists while floatingWindowShown is false was opened earlier; the player
        // goes back to the page's view before the window is hidden.
        if (LiveWindowManager.getInstance().windowView != null && !floatingWindowShown) {
            updateVideoView();
            LiveWindowManager.getInstance().hide(LiveDetailPlayerActivity.this);
        }
        if (notifyPopup != null && notifyPopup.isShowing()) {
            notifyPopup.setAutoDismiss(true);
        }
        // The analytics page params carry the room id for live or the video id for replay, and are
        // set once per page.
        if (firstResume) {
            firstResume = false;
            if ("0".equals(liveType)) {
                if (!StringUtils2.isEmpty(getIntent().getStringExtra(LiveConstants.zhiboIdKey))) {
                    HashMap<String, String> yixianBaoMap = new HashMap<String, String>();
                    yixianBaoMap.put("zhiboid", getIntent().getStringExtra(LiveConstants.zhiboIdKey));
                    FUTAnalytics.setPageParams(yixianBaoMap);
                }
            } else if ("1".equals(liveType)) {
                if (!StringUtils2.isEmpty(getIntent().getStringExtra(LiveConstants.videoIdKey))) {
                    HashMap<String, String> yixianBaoMap = new HashMap<String, String>();
                    yixianBaoMap.put("videoid", getIntent().getStringExtra(LiveConstants.videoIdKey));
                    FUTAnalytics.setPageParams(yixianBaoMap);
                }
            }
        }
        // On Wi-Fi, or with no network at all, the data warning no longer applies, so an open
        // dialog is closed.
        if (com.live.viewer.utils.AppUtils.isWifiConnected(LiveDetailPlayerActivity.this)
                || AppUtils.getNetworkType2(LiveDetailPlayerActivity.this) == -1) {
            if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
                mobileDataDialog.dismiss();
            }
        }
        // If the dialog is still showing, playback stays paused until the user chooses.
        if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
            return;
        }
        if ("0".equals(ChatManager2.currentLiveId) && 1 != playMode) {
            checkReenter();
        }
        if (rewardDialog != null) {
            rewardDialog.refresh();
        }
        if (centerView != null) {
            centerView.refreshTopView();
        }
        if (playMode == 0) {
            if (horizontalVideoView != null) {
                horizontalVideoView.resumePlayerView();
            }
        } else {
            if (verticalVideoView != null) {
                verticalVideoView.resumePlayerView();
            }
        }
        if ("0".equals(liveType)) {
            if (player != null) {
                player.setMute(false);
            }
            // The pending retry is removed before posting so only one playLive runs.
            if (reconnectPending) {
                uiHandler.removeCallbacks(retryPlayRunnable);
                uiHandler.post(retryPlayRunnable);
            }
        } else if ("1".equals(liveType)) {
            // Resumes a replay only if the user had it playing.
            if (vodPlaying) {
                if (player != null) {
                    player.resume();
                }
            }
        }
    }

    /**
     * Mutes live, leaving the stream running silently, or pauses a replay. It skips this when the
     * mobile-data dialog is up or a floating window has just taken over.
     */
    @Override
    public void onPause() {
        LogUtils.logError(logTag + " life", "onPause");
        super.onPause();
        inBackground = true;
        // The popup stays up until onResume turns auto-dismiss back on.
        if (notifyPopup != null && notifyPopup.isShowing()) {
            notifyPopup.setAutoDismiss(false);
        }
        if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
            return;
        }
        // The flag is consumed here, so only the pause that directly follows showing the window is
        // skipped.
        if (floatingWindowShown) {
            floatingWindowShown = false;
            return;
        }
        if (playMode == 0) {
            if (horizontalVideoView != null) {
                horizontalVideoView.pausePlayerView();
            }
        } else {
            if (verticalVideoView != null) {
                verticalVideoView.pausePlayerView();
            }
        }
        if ("0".equals(liveType)) {
            if (player != null) {
                player.setMute(true);
            }
        } else if ("1".equals(liveType)) {
            if (player != null) {
                player.pause();
            }
        }
        // 进入后台时取消待执行的重连播放
        if (uiHandler != null) {
            // reconnectCount is left unchanged, so onResume sees the dropped retry and runs it.
            uiHandler.removeCallbacks(retryPlayRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the player, cancels running tasks and closes popups for the current type, then leaves
     * the chat room, clears queued messages and releases the chat connection.
     */
    @Override
    public void onDestroy() {
        LogUtils.logError(logTag + " life", "onDestroy");
        super.onDestroy();
        ShareDialogManager.getInstance().dismissDialog();
        ActivityStackManager.removeActivity(LiveDetailPlayerActivity.this);
        // Registered in bindListeners.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (playMode == 0) {
            if (horizontalVideoView != null) {
                horizontalVideoView.destroyPlayerView();
            }
        } else {
            if (verticalVideoView != null) {
                verticalVideoView.destroyPlayerView();
            }
        }
        if ("0".equals(liveType)) {
            if (player != null) {
                player.setMute(true);
                player.stopPlay(true);
            }
            // Only tasks that are still running are cancelled; finished ones are left as they are.
            if (liveInfoTask != null && liveInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                liveInfoTask.cancel(true);
            }
            if (maxCountTask != null && maxCountTask.getStatus() == AsyncTask.Status.RUNNING) {
                maxCountTask.cancel(true);
            }
            if (systemConfigTask != null && systemConfigTask.getStatus() == AsyncTask.Status.RUNNING) {
                systemConfigTask.cancel(true);
            }
            if (liveBlackListTask != null && liveBlackListTask.getStatus() == AsyncTask.Status.RUNNING) {
                liveBlackListTask.cancel(true);
            }
            if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
                recommendTask.cancel(true);
            }
            if (vodBlackListTask != null && vodBlackListTask.getStatus() == AsyncTask.Status.RUNNING) {
                vodBlackListTask.cancel(true);
            }
            if (stickerListTask != null && stickerListTask.getStatus() == AsyncTask.Status.RUNNING) {
                stickerListTask.cancel(true);
            }
            if (chatHistoryTask != null && chatHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
                chatHistoryTask.cancel(true);
            }
            if (giftTipPopup != null && giftTipPopup.isShowing()) {
                giftTipPopup.dismiss();
            }
            if (notifyPopup != null && notifyPopup.isShowing()) {
                notifyPopup.dismiss();
            }
            if (rewardDialog != null && rewardDialog.isShowing()) {
                rewardDialog.dismiss();
            }
            if (rewardRankDialog != null && rewardRankDialog.isShowing()) {
                rewardRankDialog.dismiss();
            }
        } else if ("1".equals(liveType)) {
            if (player != null) {
                player.stopPlay(true);
            }
            if (vodDetailTask != null && vodDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
                vodDetailTask.cancel(true);
            }
            if (chatListTask != null && chatListTask.getStatus() == AsyncTask.Status.RUNNING) {
                chatListTask.cancel(true);
            }
            if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
                recommendTask.cancel(true);
            }
            if (chatHistoryTask != null && chatHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
                chatHistoryTask.cancel(true);
            }
            if (stickerLogTask != null && stickerLogTask.getStatus() == AsyncTask.Status.RUNNING) {
                stickerLogTask.cancel(true);
            }
            if (saveViewTask != null && saveViewTask.getStatus() == AsyncTask.Status.RUNNING) {
                saveViewTask.cancel(true);
            }
            if (vodBlackListTask != null && vodBlackListTask.getStatus() == AsyncTask.Status.RUNNING) {
                vodBlackListTask.cancel(true);
            }
            if (systemConfigTask != null && systemConfigTask.getStatus() == AsyncTask.Status.RUNNING) {
                systemConfigTask.cancel(true);
            }
        }
        // The handler queue is cleared after quitting, so no queued heartbeat or reconnect message
        // runs once the connection has been released.
        ChatManager2.getInstance().quit(messageHandler);
        messageHandler.removeCallbacksAndMessages(null);
        ChatManager2.getInstance().release();
        if (anchorRightView != null) {
            anchorRightView.cancelTasks();
        }
        // 清除 Handler 消息队列
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Portrait orientation is requested before every finish of this page, whichever path closes
     * it.
     */
    @Override
    public void finish() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; handleBack decides between leaving full screen and closing the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 全屏时先退出全屏，否则关闭页面
     */
    public void handleBack() {
        // Both the close button and the back key come here.
        if (horizontalVideoView != null
                && 101 == horizontalVideoView.screenMode) {
            horizontalVideoView.exitFullScreen();
        } else {
            finish();
        }
    }

    /**
     * URL choice: with ifurlself "1" and a non-empty playurlselfwap, that URL plays. With
     * ifurlself "1" and an empty playurlselfwap, or any other ifurlself value, videourlmp4 plays.
     */
    private void playVod() {
        if ("1".equals(vodInfo.ifurlself)) {
            if (StringUtils2.isEmpty(vodInfo.playurlselfwap)) {
                playUrl = vodInfo.videourlmp4;
            } else {
                playUrl = vodInfo.playurlselfwap;
            }
        } else {
            playUrl = vodInfo.videourlmp4;
        }
        // With no URL the page shows an alert and finishes instead of starting the player.
        if (StringUtils2.isEmpty(playUrl)) {
            DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                    "\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u7a0d\u540e\u518d\u8bd5!");
            return;
        } else {
            detectPlayerType(playUrl);
            try {
                player.startPlay(playUrl, playerType);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new CrashReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    new CrashReportTask().execute(new Void[0]);
                }
                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                        "\u60a8\u7684\u673a\u578b\u6682\u4e0d\u652f\u6301\u89c2\u770b");
                return;
            }
        }
    }

    /**
     * Example: an http path containing ".flv" gives 2 even if it also contains ".m3u8", because
     * that check comes first. ".MP4" is matched only through toLowerCase in the last check.
     * Non-http paths, and http paths with none of the three, leave playerType unchanged.
     */
    private void detectPlayerType(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            if (path.contains(".flv"))
                playerType = 2;
            else if (path.contains(".m3u8"))
                playerType = 3;
            else if (path.toLowerCase().contains(".mp4"))
                playerType = 4;
        }
    }

    /**
     * Needs liveInfo to be loaded. It marks a start as in progress until PLAY_BEGIN and uses
     * playerType as it stands, since the live URL does not go through detectPlayerType.
     */
    private void playLive() {
        isRtmpStarting = true;
        rtmpUrl = liveInfo.playurlrmtp;
        try {
            LogUtils.logError(logTag, "\u542f\u52a8\u817e\u8baf\u4e91\u64ad\u653e\u5668");
            // 启动腾讯云的播放器
            player.startPlay(rtmpUrl, playerType);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CrashReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                new CrashReportTask().execute(new Void[0]);
            }
            DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                    "\u60a8\u7684\u673a\u578b\u6682\u4e0d\u652f\u6301\u89c2\u770b");
            return;
        }
    }

    // ==================== 断线重连机制 ====================
    private final Handler uiHandler = new Handler();
    /**
     * A single shared instance, so that removeCallbacks in onPause, onResume and the fourth or
     * later reconnect warning can cancel any pending retry.
     */
    private final Runnable retryPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playLive();
        }
    };
    /**
     * Reconnect warnings since the last PLAY_BEGIN. PLAY_BEGIN clears it, and so does onResume
     * once it has decided whether a retry is pending.
     */
    private int reconnectCount = 0;

    /**
     * Called when the chat fragment is dismissed. It brings back the top and bottom bars and
     * slides the close button back in, reversing what showChat hid.
     */
    public void restoreTopViews() {
        if (centerView != null) {
            centerView.showTopAndBottomViews();
        }
        ViewAnimator.slideInAndShow(closeButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from the login prompts for chat, gifts, rewards and following, 102 from
        // share's. After login, the host check, chat reconnect and follow state run again with the
        // user's identity.
        if ((requestCode == 100 || requestCode == 102) && 1 != playMode) {
            checkReenter();
            if (centerView != null) {
                centerView.resetTopView();
            }
            endView.checkFollowState();
        }

        // Code 102 comes from the share login prompt. On success the share panel opens.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            showShareDialog();
        }

        // Overlay permission result. The floating window opens only if permission was granted and
        // the stream has started. The recommendation UI closes either way and opens the page that
        // was tapped: the popup's row while the popup is still open, else the centre card's.
        if (requestCode == 10004) {
            if (PermissionUtils.isOverlayPermissionResult(requestCode, this) && playerStarted) {
                showFloatingWindow();
            }
            // Read before the popup is dismissed below, because isShowing is false afterwards.
            boolean fromPopup = recommendPopup != null && recommendPopup.isShowing();
            if (centerView != null) {
                if (!fromPopup) {
                    centerView.openLiveRecommend();
                }
                centerView.showRecommendCard(null, null);
            }
            if (recommendPopup != null) {
                recommendPopup.onDismiss();
                recommendPopup.dismiss();
                if (fromPopup) {
                    recommendPopup.openDetail();
                }
            }
        }
    }

    /**
     * If the logged-in user is the host of this live room, playback is muted and an alert closes
     * the page. Other logged-in users get their chat name refreshed and the chat connection
     * dropped, and the blacklist check re-runs, whose result reconnects the chat. For guests
     * nothing happens.
     */
    private void checkReenter() {
        if (mApp.getLoginUser() != null && (mApp.getLoginUser().userid != null)) {
            if (liveInfo != null && mApp.getLoginUser().userid.equals(liveInfo.hostuserid)
                    && "0".equals(liveType)) {
                if (player != null) {
                    player.setMute(true);
                }
                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                        "\u60a8\u5df2\u8fdb\u5165\u76f4\u64ad\uff0c\u65e0\u6cd5\u91cd\u590d\u767b\u5165!");
            } else {
                if (!StringUtils2.isEmpty(mApp.getLoginUser().nickname)) {
                    LiveConstants.chatRoomNotice = mApp.getLoginUser().nickname;
                } else {
                    LiveConstants.chatRoomNotice = mApp.getLoginUser().username;
                }
                // Drops any queued heartbeat before the connection is released.
                messageHandler.removeMessages(10006);
                ChatManager2.getInstance().release();
                if ("0".equals(liveType)) {
                    startLiveBlackListTask();
                } else {
                    startVodBlackListTask();
                }
            }
        }
    }

    /**
     * Taps while offline do nothing. Guests are sent to login with code 100, after which
     * onActivityResult re-runs checkReenter.
     */
    private void showGiftPanel() {
        reportAnalytics("-\u9001\u793cicon-");
        if (AppUtils.getNetworkType2(mContext) == -1) {
            return;
        }
        if (mApp.getLoginUser() == null) {
            LoginNavigator.startLoginForResult(mContext, 100);
        } else {
            // Built once and reused; the send listener is set again before each show.
            if (giftPopup == null) {
                giftPopup = new GiftPopupWindow(mContext, messageHandler);
            }
            if (!giftPopup.isShowing()) {
                giftPopup.setSendListener(this);
                giftPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * A user marked as banned by the blacklist check gets a toast instead of a send; either way
     * the popup's selection is reset.
     */
    @Override
    public void onSend(int categoryId, int quantity) {
        if (centerView != null && centerView.CHATBANNED) {
            toast("\u60a8\u5df2\u88ab\u7981\u8a00");
        } else {
            ChatManager2.getInstance().sendGift(categoryId, quantity);
        }
        giftPopup.resetSelection();
    }

    // ==================== 主播礼物特效 ====================
    HostGiftPopupWindow hostGiftPopup;

    /**
     * Only one effect popup shows at a time: an open tip popup or host popup makes this return. A
     * new popup is built for every call, replacing the reference.
     */
    public void showHostGiftPopupByName(String data, String url) {
        if (giftTipPopup != null && giftTipPopup.isShowing()) {
            return;
        }
        if (hostGiftPopup != null && hostGiftPopup.isShowing()) {
            return;
        }
        LogUtils.logError(logTag, "showHostGiftView" + data);
        hostGiftPopup = new HostGiftPopupWindow(mContext, data, url);
        hostGiftPopup.showAtLocation(rootLayout, Gravity.FILL, 0, 0);
    }

    //警告消息弹层
    LotteryDialog notifyPopup;

    /**
     * Any open notice is closed first. So in the background the old one goes and no new one
     * appears, and an empty image URL also leaves none.
     */
    public void showNotify(String data) {
        if (notifyPopup != null && notifyPopup.isShowing()) {
            notifyPopup.dismiss();
        }
        if (inBackground) {// 页面在后台时不弹出
            return;
        }
        if (!StringUtils2.isEmpty(data)) {
            notifyPopup = new LotteryDialog(mContext, data);
        }
    }

    /**
     * Same one-at-a-time rule as showHostGiftPopupByName, with a gift count in place of a name.
     */
    public void showHostGiftPopup(int giftCount, String url) {
        if (giftTipPopup != null && giftTipPopup.isShowing()) {
            return;
        }
        if (hostGiftPopup != null && hostGiftPopup.isShowing()) {
            return;
        }
        LogUtils.logError(logTag, "showHostGiftView" + giftCount);
        hostGiftPopup = new HostGiftPopupWindow(mContext, giftCount, url);
        hostGiftPopup.showAtLocation(rootLayout, Gravity.FILL, 0, 0);
    }

    // ==================== 微提示 ====================
    RedEnvelopeDialog giftTipPopup;

    /**
     * Skipped while either popup is showing; the third argument is passed through as 20.
     */
    public void showTipPopup(String nickName, String describe) {
        if (hostGiftPopup != null && hostGiftPopup.isShowing()) {
            return;
        }
        if (giftTipPopup != null && giftTipPopup.isShowing()) {
            return;
        }
        giftTipPopup = new RedEnvelopeDialog(mContext, nickName, describe, 20);
    }

    // ==================== 打赏 ====================
    private void showRewardDialog() {
        // Guests are sent to login with code 100. The dialog is built once, from the live room id,
        // so it can only appear after liveInfo has loaded; refresh runs before every show.
        reportAnalytics("-\u6253\u8d4f-");
        if (mApp.getLoginUser() == null) {
            LoginNavigator.startLoginForResult(mContext, 100);
        } else {
            if (rewardDialog == null && liveInfo != null) {
                rewardDialog = new LiveRewardDialog(mContext,
                        R.style.Theme_DialogWithEdittext_Live, liveInfo.zhiboid);
            }
            if (rewardDialog != null) {
                rewardDialog.refresh();
                rewardDialog.show();
            }
        }
    }

    // ==================== 打赏排行弹窗 ====================
    private void showRewardRank() {
        // Builds a fresh rank view on each call, pointed at the live or replay room id when that
        // is known.
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_reward_rank_fg, null);
        View v = view.findViewById(R.id.view_pop);
        rewardRankView = (LiveRewardRankView) view.findViewById(R.id.randview);
        if ("0".equals(liveType)) {
            if (liveInfo != null && !StringUtils2.isEmpty(liveInfo.zhiboid)) {
                rewardRankView.setZhiboId(liveInfo.zhiboid);
            }
        } else if ("1".equals(liveType)) {
            if (vodInfo != null && !StringUtils2.isEmpty(vodInfo.zhiboid)) {
                rewardRankView.setZhiboId(vodInfo.zhiboid);
            }
        }
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rewardRankDialog != null) {
                    rewardRankDialog.dismiss();
                }
            }
        });

        // The dialog is created once, bottom-aligned, full size and with no decor padding; the new
        // content replaces the old on each call, and tapping view_pop closes it.
        if (rewardRankDialog == null) {
            rewardRankDialog = new Dialog(mContext, R.style.Theme_DialogWithEdittext_Live);
            Window window = rewardRankDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
        rewardRankDialog.setContentView(view);
        rewardRankDialog.show();
    }

    // ==================== 推荐 ====================
    ArrayList<HouseDetail> recommendList;
    /**
     * Set by showRecommend; onRecommendAction and onActivityResult close it and open its detail.
     */
    RecommendPopWindow recommendPopup;

    /**
     * recommendList may still be null if RecommendTask has not succeeded. Horizontal mode passes
     * "1" as the screen type, while vertical mode passes the intent's screen type.
     */
    private void showRecommend() {
        reportAnalytics("-\u63a8\u8350-");
        if (playMode == 0) {
            recommendPopup = com.live.viewer.utils.AppUtils.showPopup(
                    this, rootLayout, LiveConstants.zhiboIdKeyValue, "1", recommendList,
                    new RecommendPopWindow.OnRecommendActionListener() {
                        @Override
                        public void onAction() {
                            onRecommendAction(1);
                        }
                    });
        } else {
            recommendPopup = com.live.viewer.utils.AppUtils.showPopup(
                    this, rootLayout, LiveConstants.zhiboIdKeyValue, LiveConstants.defaultLiveId, recommendList,
                    new RecommendPopWindow.OnRecommendActionListener() {
                        @Override
                        public void onAction() {
                            onRecommendAction(1);
                        }
                    }
            );
        }
    }

    /**
     * actionType 1 comes from the popup row, so it closes the popup and opens its detail; any
     * other value opens the centre card's page. While the stream is playing, the floating window
     * is shown first when the platform allows it.
     */
    public void onRecommendAction(int actionType) {
        if (playerStarted) {
            // On M and later, without overlay permission nothing happens here: no window and no
            // navigation. Below M, the navigation runs even when the op check fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.canDrawOverlays(AppUtils.getActivity(mContext))) {
                    showFloatingWindow();
                    if (1 == actionType) {
                        recommendPopup.onDismiss();
                        recommendPopup.dismiss();
                        recommendPopup.openDetail();
                    } else {
                        if (centerView != null) {
                            centerView.openLiveRecommend();
                            centerView.showRecommendCard(null, null);
                        }
                    }
                }
            } else {
                if (PermissionUtils.isOpAllowed(AppUtils.getActivity(mContext), 24)) {
                    showFloatingWindow();
                }
                if (1 == actionType) {
                    recommendPopup.onDismiss();
                    recommendPopup.dismiss();
                    recommendPopup.openDetail();
                } else {
                    if (centerView != null) {
                        centerView.openLiveRecommend();
                        centerView.showRecommendCard(null, null);
                    }
                }
            }
        } else {
            // Before playback starts, the recommendation UI closes and opens its page. Action 1 expects
            // recommendPopup to exist.
            if (1 == actionType) {
                recommendPopup.onDismiss();
                recommendPopup.dismiss();
                recommendPopup.openDetail();
            } else {
                if (centerView != null) {
                    centerView.openLiveRecommend();
                    centerView.showRecommendCard(null, null);
                }
            }
        }
    }

    /**
     * Sets the flag before showing, so the onPause caused by leaving the page keeps playback going
     * in the window. When the window closes, the player goes back to the page view and the pause
     * path runs, muting live or pausing replay.
     */
    public void showFloatingWindow() {
        floatingWindowShown = true;
        LiveWindowManager.getInstance().show(LiveDetailPlayerActivity.this, player,
                new LiveWindowManager.WindowCloseCallback() {
                    @Override
                    public void onClosed() {
                        updateVideoView();
                        onPause();
                    }
                });
    }

    // ==================== 聊天框 ====================
    private LiveChatFragment chatFragment;

    /**
     * Guests are sent to login with code 100. The fragment is built from liveInfo, or else
     * vodInfo; with neither loaded, none is shown. onChatAction dismisses it and drops the
     * reference so the next call builds a fresh one, and the isAdded check stops the same fragment
     * being added twice.
     */
    private void showChat() {
        reportAnalytics("-\u804a\u5929\u6846-");
        if (mApp.getLoginUser() == null) {
            LoginNavigator.startLoginForResult(mContext, 100);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            if (chatFragment == null) {
                if (liveInfo != null) {
                    chatFragment = new LiveChatFragment(mContext, messageHandler, liveInfo);
                } else if (vodInfo != null) {
                    chatFragment = new LiveChatFragment(mContext, messageHandler, vodInfo);
                }
            }
            if (chatFragment != null) {
                chatFragment.setChatListener(new LiveChatFragment.OnChatListener() {
                    @Override
                    public void onChatAction() {
                        if (chatFragment != null && chatFragment.isVisible()) {
                            chatFragment.dismiss();
                            chatFragment = null;
                        }
                    }

                    @Override
                    public void onDismissed() {
                        restoreTopViews();
                    }
                });
                if (chatFragment.isAdded()) {
                    return;
                }
                chatFragment.show(manager, "tag");
            }
            ViewAnimator.slideOutAndHide(closeButton);
        }
    }

    // ==================== 分享 ====================
    private void share() {
        showShareDialog();
    }

    // ==================== WebSocketManager.ErrorListener 回调 ====================

    @Override
    public void scheduleReconnect() {
        // Called by the socket on an error. Queued heartbeats are dropped. Offline, it only marks
        // netDisconnected for the reload path; otherwise it queues a 900003 reconnect after
        // getReconnectDelay. retryCount is passed in and then incremented inside, and nothing in
        // this class resets it.
        messageHandler.removeMessages(10006);
        if (AppUtils.getNetworkType2(mContext) == -1) {
            netDisconnected = true;
        } else {
            messageHandler.sendEmptyMessageDelayed(900003,
                    getReconnectDelay(retryCount));
        }
    }

    /**
     * Number of reconnects scheduled so far; each getReconnectDelay call adds one.
     */
    public int retryCount = 0;

    /**
     * 返回下一次重新连接服务器的间隔时间，规则如下：
     * 1）重连次数小于3时，间隔时间为1秒
     * 2）重连次数大于等于3且小于13时，间隔时间为10秒
     * 3）之后次数个位为3或8时，间隔时间为10分钟，其余为30秒
     */
    public int getReconnectDelay(int reconnectCount) {
        // The value passed is the count before this call's increment. The first three calls get 0,
        // 1 and 2 and wait 1 s; counts 3 to 12 wait 10 s; count 13 (13 % 10 = 3) waits 600 s, 14
        // waits 30 s and 18 waits 600 s. The result is in milliseconds, so 10 becomes 10000.
        this.retryCount++;
        int intervalTime = 1;
        // The empty branch keeps the 1-second default.
        if (reconnectCount < 3) {

        } else if (reconnectCount >= 3 && reconnectCount < 13) {
            intervalTime = 10;
        } else {
            int countRemainder = reconnectCount % 10; // 取余操作
            if (countRemainder == 3 || countRemainder == 8) {
                intervalTime = 10 * 60;
            } else {
                intervalTime = 30;
            }
        }
        LogUtils.logDebug("ReConnectedDelay", "\u7b2c" + reconnectCount
                + "\u6b21\u91cd\u65b0\u8fde\u63a5\uff0c\u5ef6\u65f6\u4e3a" + intervalTime + "\u79d2");
        return intervalTime * 1000;
    }

    private void showSlideRemind() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The hint shows while the preference is true, which is its default when unset. Tapping it
        // hides the hint and stores false, so it does not show again; commit writes synchronously.
        if (prefs.getBoolean("liveslideremind", true)) {
            final RelativeLayout remindLayout = (RelativeLayout) findViewById(R.id.rl_liveslideremind);
            ImageView leftImage = (ImageView) remindLayout.findViewById(R.id.iv_left);
            remindLayout.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.VISIBLE);
            remindLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindLayout.setVisibility(View.GONE);
                    prefs.edit().putBoolean("liveslideremind", false).commit();
                }
            });
        }
    }

    // ======================== 视频播放监听 ========================
    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Player callbacks land here. vodView is null-checked in every case, and the centre or
        // horizontal controls are chosen by playMode.
        switch (event) {
            // Playback has started: retries are cleared, a live start is no longer in progress,
            // and on the first begin after a start or end replay is marked as playing and progress
            // updates are allowed. The controls become usable and the state overlay hides.
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                LogUtils.logError(logTag, "onPushEvent: PLAY_EVT_PLAY_BEGIN");
                playerStarted = true;
                reconnectCount = 0;
                if ("0".equals(liveType)) {
                    isRtmpStarting = false;
                }
                if (firstPlay) {
                    firstPlay = false;
                    isDefaultPlayback = false;
                    vodPlaying = true;
                }
                if (vodView != null) {
                    vodView.setSeekBarEnabled(true);
                    vodView.setmBtnPlayClickable(true);
                    vodView.setmBtnPlayBackgroundResource(R.drawable.live_vodpause);
                }
                if (playMode == 0) {
                    if (horizontalVideoView != null) {
                        horizontalVideoView.setmBtnPlayClickable(true);
                        horizontalVideoView.setmBtnPlayBackgroundResource(R.drawable.live_vodpause);
                        horizontalVideoView.setHorizontalSeekBarEnabled(true);
                        if (horizontalVideoView.stateView != null) {
                            horizontalVideoView.stateView.hideStateView();
                        }
                    }
                } else {
                    if (centerView != null) {
                        centerView.setSeekBarEnabled(true);
                        centerView.setmBtnPlayClickable(true);
                        centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodpause);
                    }
                    if (verticalVideoView.stateView != null) {
                        verticalVideoView.stateView.hideStateView();
                    }
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                LogUtils.logError(logTag, "onPushEvent: PLAY_EVT_PLAY_LOADING ");
                break;
            // Natural end: play state is reset so the next begin counts as the first, the bars and
            // remaining time go to zero, and the end state shows; the floating window is hidden
            // for home.
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                LogUtils.logError(logTag, "onPushEvent: PLAY_EVT_PLAY_END");
                playerStarted = false;
                LiveWindowManager.getInstance().hideForHome(LiveDetailPlayerActivity.this);
                firstPlay = true;
                isDefaultPlayback = true;
                vodPlaying = false;
                if (vodView != null) {
                    vodView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                    vodView.setvodSeekBarProgress(0);
                    vodView.setSeekBarEnabled(false);
                    vodView.setremainingTimeText("00:00:00");
                }
                if (playMode == 0) {
                    if (horizontalVideoView != null) {
                        horizontalVideoView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                        horizontalVideoView.setHorizontalSeekBarEnabled(false);
                        horizontalVideoView.setHorizontalSeekBarProgress(0);
                        horizontalVideoView.setremainingTimeText("00:00:00");
                        if (horizontalVideoView.stateView != null) {
                            horizontalVideoView.stateView.showEndState();
                        }
                    }
                } else {
                    if (centerView != null) {
                        centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                        centerView.setvodSeekBarProgress(0);
                        centerView.setSeekBarEnabled(false);
                        centerView.setremainingTimeText("00:00:00");
                    }
                    if (verticalVideoView.stateView != null) {
                        verticalVideoView.stateView.showEndState();
                    }
                }
                break;
            // Disconnect: play buttons are disabled and the state view goes to its non-loading
            // state, from which the reload tap restarts playback.
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                LogUtils.logError(logTag, "onPushEvent: PLAY_ERR_NET_DISCONNECT");
                playerStarted = false;
                LiveWindowManager.getInstance().hideForHome(LiveDetailPlayerActivity.this);
                if (vodView != null) {
                    vodView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                    vodView.setmBtnPlayClickable(false);
                }
                if (playMode == 0) {
                    if (horizontalVideoView != null && horizontalVideoView.stateView != null) {
                        horizontalVideoView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                        horizontalVideoView.setmBtnPlayClickable(false);
                        if (horizontalVideoView.stateView != null) {
                            horizontalVideoView.stateView.setStateViewLoading(false);
                        }
                    }
                } else {
                    if (centerView != null) {
                        centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                        centerView.setmBtnPlayClickable(false);
                    }
                    if (verticalVideoView.stateView != null) {
                        verticalVideoView.stateView.setStateViewLoading(false);
                    }
                }
                break;
            // Live only. Warnings one to three each stop the player and queue playLive after 4 s,
            // and the first also shows the reconnect state. The fourth cancels any queued retry
            // and refetches the detail; because isRtmpStarting is true, that result shows the
            // reconnect or offline state rather than playing. In the background the count rises
            // but nothing is queued, and onResume then posts the retry.
            case TXLiveConstants.PLAY_WARNING_RECONNECT:
                LogUtils.logError(logTag, "onPushEvent: PLAY_WARNING_RECONNECT ");
                if ("0".equals(liveType)) {
                    playerStarted = false;
                    LiveWindowManager.getInstance().hideForHome(LiveDetailPlayerActivity.this);
                    if (player != null) {
                        player.setMute(true);
                        player.stopPlay(true);
                    }
                    isRtmpStarting = true;
                    reconnectCount++;

                    if (reconnectCount == 1) {
                        // 首次重连时显示重连状态
                        if (playMode == 0) {
                            if (horizontalVideoView.stateView != null) {
                                horizontalVideoView.stateView.showReconnect();
                            }
                        } else {
                            if (verticalVideoView.stateView != null) {
                                verticalVideoView.stateView.showReconnect();
                            }
                        }
                    }
                    if (inBackground) {
                        return;
                    }
                    if (reconnectCount <= 3) {
                        // 4 秒后重新播放
                        uiHandler.postDelayed(retryPlayRunnable, 4000);
                    } else {
                        // 超过 3 次后改为重新请求直播详情
                        uiHandler.removeCallbacks(retryPlayRunnable);
                        startLiveInfoTask();
                    }
                }
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_PROGRESS:
                // Both values come from the event bundle.
                int progress = param.getInt("EVT_PLAY_PROGRESS");
                vodDuration = param.getInt("EVT_PLAY_DURATION");
                // The view report runs only for a logged-in replay with redbagactivity "1" and
                // categoryid "622", while canReportView is true and progress has changed since the
                // last counted event.
                if (vodInfo != null && !StringUtils2.isEmpty(vodInfo.redbagactivity)
                        && vodInfo.redbagactivity.equals("1") && canReportView
                        && liveType.equals("1") && mApp.getLoginUser() != null
                        && lastPlayPosition != progress && !StringUtils2.isEmpty(vodInfo.categoryid)
                        && vodInfo.categoryid.equals("622")) {
                    lastPlayPosition = progress;
                    // Counts events with a new progress value, not elapsed time. Example: with
                    // vodDuration 120, the 60th counted event meets 60 >= 120 * 0.5, sends the
                    // report once, and clears canReportView so counting stops.
                    watchedCount++;
                    LogUtils.logError(logTag, "onPushEvent: \u64ad\u653e:" + com.live.viewer.utils.AppUtils.formatClock(watchedCount));
                    // viewTime holds the first counted moment, in epoch seconds.
                    if (viewTime <= 0) {
                        viewTime = System.currentTimeMillis() / 1000;
                    }
                    if (watchedCount >= vodDuration * 0.5) {
                        canReportView = false;
                        LogUtils.logError(logTag, "onPushEvent: \u5df2\u64ad\u653e:50%");
                        startSaveViewTask("" + vodDuration);
                    }
                }
                // Reaching the duration is handled like PLAY_END, and the sticker and banner
                // overlays are also cleared; since isDefaultPlayback is then true, the method
                // returns just below.
                if (progress == vodDuration) {
                    firstPlay = true;
                    isDefaultPlayback = true;
                    vodPlaying = false;
                    playerStarted = false;
                    LiveWindowManager.getInstance().hideForHome(LiveDetailPlayerActivity.this);
                    if (vodView != null) {
                        vodView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                        vodView.setvodSeekBarProgress(0);
                        vodView.setSeekBarEnabled(false);
                        vodView.setremainingTimeText("00:00:00");
                    }
                    if (playMode == 0) {
                        if (horizontalVideoView != null) {
                            horizontalVideoView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                            horizontalVideoView.setHorizontalSeekBarEnabled(false);
                            horizontalVideoView.setHorizontalSeekBarProgress(0);
                            horizontalVideoView.setremainingTimeText("00:00:00");
                            horizontalVideoView.stateView.showEndState();
                            if (horizontalVideoView.bannerView != null) {
                                horizontalVideoView.bannerView.hideAll();
                            }
                        }
                    } else {
                        if (centerView != null) {
                            centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                            centerView.setvodSeekBarProgress(0);
                            centerView.setSeekBarEnabled(false);
                            centerView.setremainingTimeText("00:00:00");
                        }
                        if (verticalVideoView.stateView != null) {
                            verticalVideoView.stateView.showEndState();
                        }
                        if (verticalVideoView.stickerView != null) {
                            verticalVideoView.stickerView.hideAll();
                        }
                    }
                }
                // No UI update before the first begin, after an end, or during a drag.
                if (isDefaultPlayback) {
                    return;
                }
                if (isSeeking) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // At most one bar update every 500 ms. abs treats a current time earlier than
                // lastProgressTime as recent too.
                if (Math.abs(currentTime - lastProgressTime) < 500) {
                    return;
                }
                lastProgressTime = currentTime;
                if (vodView != null) {
                    vodView.setvodSeekBarProgress(progress);
                }
                if (playMode == 0) {
                    if (horizontalVideoView != null) {
                        horizontalVideoView.setHorizontalSeekBarProgress(progress);
                    }
                } else {
                    if (centerView != null) {
                        centerView.setvodSeekBarProgress(progress);
                    }
                }
                if (vodView != null) {
                    vodView.setremainingTimeText(com.live.viewer.utils.AppUtils.formatClock(vodDuration - progress));
                    // The maximum is set on every update, so a change in duration is picked up.
                    vodView.setvodSeekBaMax(vodDuration);
                }
                if (playMode == 0) {
                    if (horizontalVideoView != null) {
                        horizontalVideoView.setremainingTimeText(com.live.viewer.utils.AppUtils.formatClock(vodDuration - progress));
                        horizontalVideoView.setSeekBarMax();
                    }
                } else {
                    if (centerView != null) {
                        centerView.setremainingTimeText(com.live.viewer.utils.AppUtils.formatClock(vodDuration - progress));
                        centerView.setSeekBarMax();
                    }
                }
                // Stickers re-sync only when the progress value changes.
                if (lastProgress != progress) {
                    lastProgress = progress;
                    syncStickers(progress);
                }
                break;
            default:
                // Other events are only logged together with their message.
                String msg = param.getString("EVT_MSG");
                LogUtils.logError(logTag, "onPushEvent: event = " + event + "     msg = "
                        + msg);
                break;
        }
    }

    /**
     * Only logs the formatted status; nothing on screen changes.
     */
    @Override
    public void onNetStatus(Bundle status) {
        String str = formatNetStatus(status);
        LogUtils.logError(logTag, "Current status: " + status.toString() + "netStr" + str);
    }

    /**
     * Lays out eight readings in three lines of padded columns: CPU, resolution and speed; jitter,
     * frame rate and audio rate; video rate and server.
     */
    protected String formatNetStatus(Bundle status) {
        String str = String
                .format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s",
                        "CPU:" + status.getString("CPU_USAGE"),
                        "RES:" + status.getInt("VIDEO_WIDTH") + "*"
                                + status.getInt("VIDEO_HEIGHT"),
                        "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                        "JIT:" + status.getInt("NET_JITTER"),
                        "FPS:" + status.getInt("VIDEO_FPS"),
                        "ARA:" + status.getInt("AUDIO_BITRATE")
                                + "Kbps",
                        "VRA:" + status.getInt("VIDEO_BITRATE")
                                + "Kbps",
                        "SVR:" + status.getString("SERVER_IP")
                );
        return str;
    }

    // ==================== 省流量模式 ====================
    public void showMobileDataDialog() {
        // Not cancelable, so only a button closes it, and the cancel button also leaves the page.
        // Continue either starts the loading chain on the first check, the same as the receiver,
        // or resumes what the receiver paused.
        if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
            return;
        }
        mobileDataDialog = new CommonDialog.Builder(mContext)
                .setMessage("\u60a8\u6b63\u5728\u4f7f\u7528\u975ewifi\u7f51\u7edc\uff0c\u7ee7\u7eed\u64ad\u653e\u5c06\u4ea7\u751f\u6d41\u91cf\u8d39\u7528\u3002")
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })

                .setPositiveButton("\u7ee7\u7eed\u64ad\u653e", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("0".equals(liveType)) {
                            // First confirmation on mobile data: nothing has loaded yet, so the
                            // same chain as the receiver's first notice runs, with recommendations
                            // for live.
                            if (firstNetCheck) {
                                firstNetCheck = false;
                                if (mApp.getLoginUser() != null) {
                                    startLiveBlackListTask();
                                } else {
                                    if (firstConnect) {
                                        startChatHistoryTask();
                                    } else {
                                        startLiveInfoTask();
                                    }
                                    firstConnect = false;
                                }
                                startRecommendTask();
                            } else {
                                if (playMode == 0) {
                                    if (horizontalVideoView != null) {
                                        horizontalVideoView.resumePlayerView();
                                    }
                                } else {
                                    if (verticalVideoView != null) {
                                        verticalVideoView.resumePlayerView();
                                    }
                                }
                                if (player != null) {
                                    player.setMute(false);
                                }
                                // If a stream start or retry was under way, the chat is
                                // reconnected and the stream restarted; otherwise unmuting is
                                // enough.
                                if (isRtmpStarting) {
                                    isRtmpStarting = false;
                                    ChatManager2.getInstance().release();
                                    ChatManager2.getInstance().connect(messageHandler);
                                    ChatManager2.getInstance().getSocket().setErrorListener(
                                            LiveDetailPlayerActivity.this);
                                    if (playMode == 0) {
                                        if (horizontalVideoView.stateView != null) {
                                            horizontalVideoView.stateView.setStateViewLoading(true);
                                        }
                                    } else {
                                        if (verticalVideoView.stateView != null) {
                                            verticalVideoView.stateView.setStateViewLoading(true);
                                        }
                                    }
                                    playLive();
                                }
                            }
                        } else if ("1".equals(liveType)) {
                            if (firstNetCheck) {
                                firstNetCheck = false;
                                startVodDetailTask();
                            } else {
                                if (vodPlaying) {
                                    if (player != null) {
                                        player.resume();
                                    }
                                }
                                if (playMode == 0) {
                                    if (horizontalVideoView != null) {
                                        horizontalVideoView.resumePlayerView();
                                    }
                                } else {
                                    if (verticalVideoView != null) {
                                        verticalVideoView.resumePlayerView();
                                    }
                                }
                            }
                        }
                    }
                }).create();
        mobileDataDialog.setCancelable(false);
        mobileDataDialog.show();
    }

    // ==================== 直播 ====================

    private void startLiveBlackListTask() {
        // An AsyncTask runs only once, so each start builds a new instance after cancelling the
        // old one. On HONEYCOMB and later it runs on the thread pool, because execute there is
        // serial and would queue it behind other tasks.
        if (liveBlackListTask != null) {
            liveBlackListTask.cancel(true);
            liveBlackListTask = null;
        }
        liveBlackListTask = new LiveBlackListTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            liveBlackListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            liveBlackListTask.execute();
        }
    }

    /**
     * Cancels the old one only if it is still running, then replaces it.
     */
    private void startStickerListTask() {
        if (stickerListTask != null && stickerListTask.getStatus() == AsyncTask.Status.RUNNING) {
            stickerListTask.cancel(true);
        }
        stickerListTask = new StickerListTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stickerListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            stickerListTask.execute();
        }
    }

    private void startChatHistoryTask() {
        // Stickers and chat history load side by side; the history result then starts the live
        // detail.
        startStickerListTask();
        if (chatHistoryTask != null && chatHistoryTask.getStatus() == AsyncTask.Status.RUNNING) {
            chatHistoryTask.cancel(true);
        }
        chatHistoryTask = new ChatHistoryTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            chatHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            chatHistoryTask.execute();
        }
    }

    private void startLiveInfoTask() {
        LogUtils.logError(logTag, "\u76f4\u64ad\u8be6\u60c5\u63a5\u53e3");
        // Replaces any earlier detail request. A cancelled AsyncTask does not call onPostExecute,
        // so only the newest result is applied.
        if (liveInfoTask != null) {
            liveInfoTask.cancel(true);
            liveInfoTask = null;
        }
        liveInfoTask = new LiveInfoDetailTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            liveInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            liveInfoTask.execute();
        }
    }

    /**
     * Used only once the live has ended; the request reads liveInfo.zhiboid.
     */
    private void startMaxCountTask() {
        if (maxCountTask != null) {
            maxCountTask.cancel(true);
            maxCountTask = null;
        }
        maxCountTask = new MaxCountTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            maxCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            maxCountTask.execute();
        }
    }

    private void startSystemConfigTask() {
        // Each detail or blacklist result may start this again; the previous run is cancelled
        // first.
        if (systemConfigTask != null) {
            systemConfigTask.cancel(true);
            systemConfigTask = null;
        }
        systemConfigTask = new SystemConfigTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            systemConfigTask.execute();
        }
    }

    private void startRecommendTask() {
        // Live starts this alongside the first loading step; replay starts it after its detail.
        if (recommendTask != null) {
            recommendTask.cancel(true);
            recommendTask = null;
        }
        recommendTask = new RecommendTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            recommendTask.execute();
        }
    }

    // ==================== 回放 ====================

    private void startVodDetailTask() {
        // Started once per page, by the first connectivity notice or the first dialog
        // confirmation.
        if (vodDetailTask != null) {
            vodDetailTask.cancel(true);
            vodDetailTask = null;
        }
        vodDetailTask = new VodDetailTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            vodDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            vodDetailTask.execute();
        }
    }

    /**
     * Called only for logged-in users, since the request reads the login user id.
     */
    private void startVodBlackListTask() {
        if (vodBlackListTask != null) {
            vodBlackListTask.cancel(true);
            vodBlackListTask = null;
        }
        vodBlackListTask = new VodBlackListTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            vodBlackListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            vodBlackListTask.execute();
        }
    }

    /**
     * The request reads vodInfo.zhiboid in the background, so this starts only after vodInfo is
     * set.
     */
    private void startChatListTask() {
        if (chatListTask != null) {
            chatListTask.cancel(true);
            chatListTask = null;
        }
        chatListTask = new ChatListTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            chatListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            chatListTask.execute();
        }
    }

    /**
     * Uses the room id that onVodDetailResult has just stored.
     */
    private void startStickerLogTask() {
        if (stickerLogTask != null && stickerLogTask.getStatus() == AsyncTask.Status.RUNNING) {
            stickerLogTask.cancel(true);
        }
        stickerLogTask = new StickerLogTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stickerLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            stickerLogTask.execute();
        }
    }

    /**
     * Reset in initPlayer and cleared after the half-watched report, so that report is sent at
     * most once per page.
     */
    private boolean canReportView = true;

    /**
     * The duration travels as the task's single string parameter.
     */
    private void startSaveViewTask(String vodDuration) {
        if (saveViewTask != null && saveViewTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveViewTask.cancel(true);
        }
        saveViewTask = new SaveViewDataTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            saveViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vodDuration);
        } else {
            saveViewTask.execute(vodDuration);
        }
    }

    /**
     * These three feed the view report; the progress case updates them.
     */
    private int watchedCount = 0;
    private int lastPlayPosition = -1;
    private long viewTime = 0;

    /**
     * True after an end until the next first begin; progress events skip every UI update while it
     * is set.
     */
    private boolean isDefaultPlayback = false;

    // ======================== 页面切换监听器 ========================
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the left page (0) or the right page (2) reports a swipe event; the right
            // page also refreshes the anchor view's data.
            if (position == 0) {
                FUTAnalytics.onEvent("\u53f3\u6ed1-\u53ea\u5c55\u793a\u89c6\u9891\u5185\u5bb9-", null);
            } else if (position == 2) {
                FUTAnalytics.onEvent("\u5de6\u6ed1-\u5c55\u793a\u56fe\u6587\u5185\u5bb9-", null);
                if (anchorRightView != null) {
                    anchorRightView.refresh();
                }
            }
        }

    };

    // ==================== 贴纸状态同步 ====================
    private synchronized void syncStickers(int progress) {
        // Offsets are seconds from vodInfo.starttime. Example: a sticker starting 30,000 ms and
        // ending 90,000 ms after starttime covers progress 30 to 89. It is applied at progress 45,
        // and not at 90.
        if (stickerList != null && stickerList.size() > 0) {
            for (StickerInfo stickerInfo : stickerList) {
                // One sticker with no createTime ends the whole pass, so the stickers after it in
                // the list are not checked.
                if (StringUtils2.isEmpty(stickerInfo.createTime)) {
                    return;
                }
                if (StringUtils2.isEmpty(stickerInfo.endTime)) {
                    // A missing end is filled with the replay's end time, or with now, and stored
                    // on the sticker so later passes reuse it.
                    stickerInfo.endTime = StringUtils2.isEmpty(vodInfo.endtime) ? String.valueOf(System.currentTimeMillis()) : vodInfo.endtime;
                }
                // && binds before ||, so the test reads: (the sticker starts before the replay and
                // progress is 0) or (progress is within [start, end)).
                if (((Long.parseLong(stickerInfo.createTime) - Long.parseLong(vodInfo.starttime)) / 1000L) < 0 && progress == 0
                        || (progress >= (Long.parseLong(stickerInfo.createTime) - Long.parseLong(vodInfo.starttime)) / 1000L)
                        && (progress < (Long.parseLong(stickerInfo.endTime) - Long.parseLong(vodInfo.starttime)) / 1000L)) {
                    if (playMode == 0) {
                        if (horizontalVideoView.bannerView != null) {
                            // A "delete" action applies only at its exact start second; every
                            // other action applies across its whole window.
                            if ("delete".equals(stickerInfo.stickerAction)) {
                                if (progress == (Long.parseLong(stickerInfo.createTime) - Long
                                        .parseLong(vodInfo.starttime)) / 1000L) {
                                    horizontalVideoView.bannerView.updateSticker(stickerInfo);
                                }
                            } else {
                                horizontalVideoView.bannerView.updateSticker(stickerInfo);
                            }
                        }
                    } else {
                        if (verticalVideoView.stickerView != null) {
                            if ("delete".equals(stickerInfo.stickerAction)) {
                                if (progress == (Long.parseLong(stickerInfo.createTime) - Long
                                        .parseLong(vodInfo.starttime)) / 1000L) {
                                    verticalVideoView.stickerView.updateSticker(stickerInfo);
                                }
                            } else {
                                verticalVideoView.stickerView.updateSticker(stickerInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Event names are liveTypeName followed by the action, so the same tap reports different names
     * for live and replay.
     */
    public void reportAnalytics(String action) {
        FUTAnalytics.onEvent(liveTypeName + action, null);
    }

    // ==================== Adapter ====================
    private class LiveDetailPagerAdapter extends PagerAdapter {

        private Context context;

        private LiveDetailPagerAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            // Three pages once initViews has set pageCount.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so an identity check is the match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view must be removed, or adding centerPage or rightPage again later would fail
            // because it still has a parent.
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The left page is a new empty layout each time; the centre and right pages are the
            // fixed views inflated in initViews.
            View v = null;
            if (position == 0) {
                v = LayoutInflater.from(context).inflate(R.layout.live_empty_left, null);
            } else if (position == 1) {
                v = centerPage;
            } else if (position == 2) {
                v = rightPage;
            }
            collection.addView(v);
            return v;
        }

        /**
         * The older View-container overload does the same removal and only logs a failure.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                ((ViewPager) container).removeView((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ==================== 异步任务 ====================

    private class StickerLogTask extends AsyncTask<Void, Void, List<StickerInfo>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<StickerInfo> doInBackground(Void... params) {
            return requestStickerLog(params);
        }

        /**
         * Fetches the replay's sticker history for the current room id. Errors give null, which
         * leaves the previous stickerList in place.
         */
        protected List<StickerInfo> requestStickerLog(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetStickerLogList");
            param.put("zhiboId", LiveConstants.zhiboIdKeyValue);
            param.put("service", "FangAppAndroid");

            List<StickerInfo> tempList;
            try {
                tempList = HttpUtils.requestList(param, StickerInfo.class,
                        "txycommon.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                tempList = null;
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(List<StickerInfo> stickers) {
            onStickerLogResult(stickers);
        }

        protected void onStickerLogResult(List<StickerInfo> stickers) {
            super.onPostExecute(stickers);
            if (stickers != null && stickers.size() > 0) {
                stickerList = stickers;
            }
        }
    }

    /**
     * Fetches live stickers and inserts each one into the banner or sticker view for the current
     * mode; a null or empty result changes nothing.
     */
    private class StickerListTask extends AsyncTask<Void, Void, List<StickerInfo>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<StickerInfo> doInBackground(Void... params) {
            return requestStickerList(params);
        }

        protected List<StickerInfo> requestStickerList(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetStickerList");
            param.put("zhiboId", LiveConstants.zhiboIdKeyValue);
            param.put("service", "FangAppAndroid");

            List<StickerInfo> tempList;
            try {
                tempList = HttpUtils.requestList(param, StickerInfo.class,
                        "txycommon.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                tempList = null;
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(List<StickerInfo> stickers) {
            onStickerListResult(stickers);
        }

        protected void onStickerListResult(List<StickerInfo> stickers) {
            super.onPostExecute(stickers);
            if (stickers != null && stickers.size() > 0) {
                for (StickerInfo stickerInfo : stickers) {
                    if (playMode == 0) {
                        if (horizontalVideoView.bannerView != null) {
                            horizontalVideoView.bannerView.updateBanner(stickerInfo.stickerMode, "insert",
                                    stickerInfo.stickerPictureUrl);
                        }
                    } else {
                        if (verticalVideoView.stickerView != null) {
                            verticalVideoView.stickerView.updateBanner(stickerInfo.stickerMode, "insert",
                                    stickerInfo.stickerPictureUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether the logged-in user is listed for this live room, and routes the load chain by
     * the result.
     */
    private class LiveBlackListTask extends AsyncTask<Void, Void, LiveForeshowResponse> {

        @Override
        protected void onPreExecute() {
            // The loading state is shown only on the first connect; later checks run in the
            // background without it.
            if (firstConnect) {
                if (playMode == 0) {
                    if (horizontalVideoView.stateView != null) {
                        horizontalVideoView.stateView.setStateViewLoading(true);
                    }
                } else {
                    if (verticalVideoView.stateView != null) {
                        verticalVideoView.stateView.setStateViewLoading(true);
                    }
                }
            }
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestLiveBlackList(params);
        }

        protected LiveForeshowResponse requestLiveBlackList(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetUserBlackList");
            param.put("pageNo", "1");
            param.put("pageSize", "3");
            // Needs a logged-in user; every caller checks login before starting this task.
            param.put("userid", mApp.getLoginUser().userid);
            param.put("zhiboid", LiveConstants.zhiboIdKeyValue);
            param.put("service", "FangAppAndroid");

            LiveForeshowResponse response;
            try {
                response = HttpUtils.requestObject(param, LiveForeshowResponse.class,
                        "txyuser.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LiveForeshowResponse liveBlackList) {
            onLiveBlackListResult(liveBlackList);
        }

        protected void onLiveBlackListResult(LiveForeshowResponse response) {
            super.onPostExecute(response);
            // The first entry's type decides. "1" and "0" stop playback (after the first connect)
            // and close the page with different alerts. Any other non-empty type bans chat and
            // carries on. An entry with an empty type does nothing further.
            if (response != null && response.code.equals("000000")) {
                if (response.dataList != null && response.dataList.size() > 0) {
                    String type = response.dataList.get(0).type;
                    if (!StringUtils2.isEmpty(type)) {
                        if ("1".equals(type)) {
                            if (!firstConnect && player != null) {
                                player.setMute(true);
                                player.stopPlay(true);
                            }
                            if (!isFinishing()) {
                                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                                        "\u62b1\u6b49\uff0c\u60a8\u5df2\u88ab\u62c9\u9ed1\uff0c\u65e0\u6cd5\u89c2\u770b\u76f4\u64ad!");
                            }
                        } else if ("0".equals(type)) {
                            if (!firstConnect && player != null) {
                                player.setMute(true);
                                player.stopPlay(true);
                            }
                            if (!isFinishing()) {
                                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                                        "\u62b1\u6b49\uff0c\u60a8\u5df2\u88ab\u8e22\u51fa\uff0c\u65e0\u6cd5\u89c2\u770b\u76f4\u64ad!");
                            }
                        } else {
                            if (!isFinishing()) {
                                com.live.viewer.utils.AppUtils.showCenterToast(mContext, "\u62b1\u6b49\uff0c\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u65e0\u6cd5\u53d1\u9001\u5f39\u5e55");
                            }
                            if (centerView != null) {
                                centerView.CHATBANNED = true;
                                centerView.setChatEnabled(false);
                                centerView.refreshTopView();
                            }
                            // A banned user still gets chat history on the first connect, and so
                            // the detail and the stream; on later checks the chat connection is
                            // closed.
                            if (firstConnect) {
                                startChatHistoryTask();
                                firstConnect = false;
                            } else {
                                ChatManager2.getInstance().close();
                            }
                        }
                    }
                } else {
                    // Not listed: the first connect loads history, and later ones rejoin the chat
                    // socket.
                    if (firstConnect) {
                        startChatHistoryTask();
                        firstConnect = false;
                    } else {
                        ChatManager2.getInstance().connect(messageHandler);
                        ChatManager2.getInstance().getSocket().setErrorListener(
                                LiveDetailPlayerActivity.this);
                    }
                }
            } else {
                // Request failed: history on the first connect, otherwise a fresh detail; no alert
                // is shown.
                if (firstConnect) {
                    startChatHistoryTask();
                } else {
                    startLiveInfoTask();
                }
                firstConnect = false;
            }
        }
    }

    /**
     * The same check for replay. Types "1" and "0" pause and close the page without loading the
     * config; every other case, failures included, ends by starting the system config task, which
     * connects the chat.
     */
    private class VodBlackListTask extends AsyncTask<Void, Void, LiveForeshowResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestVodBlackList(params);
        }

        protected LiveForeshowResponse requestVodBlackList(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetUserBlackList");
            param.put("pageNo", "1");
            param.put("pageSize", "3");
            param.put("userid", mApp.getLoginUser().userid);
            param.put("zhiboid", LiveConstants.zhiboIdKeyValue);
            param.put("service", "FangAppAndroid");

            LiveForeshowResponse response;
            try {
                response = HttpUtils.requestObject(param, LiveForeshowResponse.class,
                        "txyuser.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LiveForeshowResponse response) {
            onVodBlackListResult(response);
        }

        protected void onVodBlackListResult(LiveForeshowResponse response) {
            super.onPostExecute(response);
            if (response != null && response.code.equals("000000")) {
                if (response.dataList != null && response.dataList.size() > 0) {
                    String type = response.dataList.get(0).type;
                    if (!StringUtils2.isEmpty(type)) {
                        if ("1".equals(type)) {
                            // player is created in initPlayer, so it is set by the time this
                            // result arrives.
                            player.pause();
                            if (centerView != null) {
                                centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                            }
                            if (!isFinishing()) {
                                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                                        "\u62b1\u6b49\uff0c\u60a8\u5df2\u88ab\u62c9\u9ed1\uff0c\u65e0\u6cd5\u89c2\u770b\u56de\u653e!");
                            }
                            return;
                        } else if ("0".equals(type)) {
                            player.pause();
                            if (centerView != null) {
                                centerView.setmBtnPlayBackgroundResource(R.drawable.live_vodplay);
                            }
                            if (!isFinishing()) {
                                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                                        "\u62b1\u6b49\uff0c\u60a8\u5df2\u88ab\u8e22\u51fa\uff0c\u65e0\u6cd5\u89c2\u770b\u56de\u653e!");
                            }
                            return;
                        } else {
                            if (!isFinishing()) {
                                com.live.viewer.utils.AppUtils.showCenterToast(mContext, "\u62b1\u6b49\uff0c\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u65e0\u6cd5\u53d1\u9001\u5f39\u5e55");
                            }
                            if (centerView != null) {
                                centerView.CHATBANNED = true;
                                centerView.setChatEnabled(false);
                                centerView.refreshTopView();
                            }
                        }
                    }
                }
            }
            startSystemConfigTask();
        }
    }

    /**
     * Loads the replay detail by video id and starts every step that depends on it.
     */
    private class VodDetailTask extends AsyncTask<Void, Void, LiveForeshowResponse> {

        @Override
        protected void onPreExecute() {
            if (playMode == 0) {
                if (horizontalVideoView.stateView != null) {
                    horizontalVideoView.stateView.setStateViewLoading(true);
                }
            } else {
                if (verticalVideoView.stateView != null) {
                    verticalVideoView.stateView.setStateViewLoading(true);
                }
            }
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestVodDetail(params);
        }

        protected LiveForeshowResponse requestVodDetail(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetVodDetail");
            param.put("videoid", LiveConstants.chatRoomTitle);
            param.put("service", "FangAppAndroid");
            param.put("deleted", "0");

            LiveForeshowResponse response;
            try {
                response = HttpUtils.requestObject(param, LiveForeshowResponse.class,
                        "txylive.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LiveForeshowResponse response) {
            onVodDetailResult(response);
        }

        protected void onVodDetailResult(LiveForeshowResponse response) {
            super.onPostExecute(response);
            if (response != null && response.code.equals("000000")) {
                // vodInfo and the shared room id must be set before the tasks below start, since
                // those tasks read them.
                vodInfo = response.data;
                if (vodInfo != null && !isFinishing()) {
                    showSlideRemind();
                    LiveConstants.zhiboIdKeyValue = vodInfo.zhiboid;
                    if (vodView != null) {
                        vodView.setTopViewData(vodInfo);
                        if (!StringUtils2.isEmpty(vodInfo.cmsurl)) {
                            vodView.showRecommend(vodInfo.imagePath, vodInfo.cmsurl);
                        }
                    }
                    updateShareInfo();
                    if (centerView != null) {
                        centerView.setLiveBeanData(vodInfo);
                        if (!StringUtils2.isEmpty(vodInfo.cmsurl)) {
                            centerView.showRecommendCard(vodInfo.imagePath, vodInfo.cmsurl);
                        }
                    }
                    if (playMode == 0) {
                        if (!StringUtils2.isEmpty(vodInfo.backgroundImg)) {
                            if (horizontalVideoView != null) {
                                horizontalVideoView.setHorizontalVideoBg(vodInfo.backgroundImg);
                            }
                        }
                    }
                    // Playback starts before the side requests. Logged-in users get the blacklist
                    // check, which ends in the config task, while guests go straight to the
                    // config.
                    playVod();
                    startChatListTask();
                    startRecommendTask();
                    startStickerLogTask();
                    if (mApp.getLoginUser() != null && (1 != playMode)) {
                        startVodBlackListTask();
                    } else {
                        startSystemConfigTask();
                    }
                } else {
                    // A successful response with no data shows a toast and closes the page.
                    toast("\u8be5\u89c6\u9891\u5df2\u5220\u9664\u6216\u4e0b\u67b6!");
                    finish();
                }
            } else {
                // A failed request shows an alert that ends the page.
                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                        "\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u7a0d\u540e\u518d\u8bd5!");
            }
        }
    }

    /**
     * Loads app config, then connects the chat socket and binds the anchor page. The anchor page
     * is bound even when loading fails, with the previous config or null.
     */
    private class SystemConfigTask extends AsyncTask<Void, Void, LiveConfig> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LiveConfig doInBackground(Void... params) {
            return requestSystemConfig(params);
        }

        protected LiveConfig requestSystemConfig(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetSystemConfig");
            param.put("service", "FangAppAndroid");

            LiveConfig response;
            try {
                response = HttpUtils.requestObject(param, LiveConfig.class,
                        "txycommon.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LiveConfig response) {
            onSystemConfigResult(response);
        }

        protected void onSystemConfigResult(LiveConfig response) {
            super.onPostExecute(response);
            // Cleared first, so a failed or empty response leaves no stale package list behind.
            LiveConstants.sharePackageList = null;
            if (response != null) {
                String title = response.paymentPwdIndex;
                if (!StringUtils2.isEmpty(title)) {
                    GiftUtils.title = response.paymentPwdIndex;
                }
                // For live, recommendShowTime is in seconds and is turned into milliseconds, so
                // "8" gives 8000. Replay, or an empty value, uses 5000.
                if (!StringUtils2.isEmpty(response.recommendShowTime) && "0".equals(liveType)) {
                    if (centerView != null) {
                        centerView.addChatMessage(LiveConstants.zhiboIdKeyValue,
                                Integer.parseInt(response.recommendShowTime) * 1000);
                    }
                } else {
                    if (centerView != null) {
                        centerView.addChatMessage(LiveConstants.zhiboIdKeyValue, 5 * 1000);
                    }
                }
                systemConfig = response;
                // flowerServiceIp replaces the chat server address only when it is non-empty, and
                // it is set before connect is called.
                LiveConstants.chatServerUrl = (!StringUtils2
                        .isEmpty(systemConfig.flowerServiceIp)) ? systemConfig.flowerServiceIp
                        : LiveConstants.chatServerUrl;
                ChatManager2.getInstance().connect(messageHandler);
                ChatManager2.getInstance().getSocket()
                        .setErrorListener(LiveDetailPlayerActivity.this);

                if (!StringUtils2.isEmpty(response.YYWimgs)) {
                    try {
                        LiveConstants.sharePackageList = response.YYWimgs.split(",");
                    } catch (Exception e) {
                    }
                }
            } else {
                // A live failure shows the retry state through netDisconnected; a replay failure
                // closes the page.
                if ("0".equals(liveType)) {
                    netDisconnected = true;
                    if (playMode == 0) {
                        if (horizontalVideoView.stateView != null) {
                            horizontalVideoView.stateView.setStateViewLoading(false);
                        }
                    } else {
                        if (verticalVideoView.stateView != null) {
                            verticalVideoView.stateView.setStateViewLoading(false);
                        }
                    }
                } else if ("1".equals(liveType)) {
                    if (!isFinishing()) {
                        DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                                "\u7f51\u7edc\u4e0d\u7ed9\u529b,\u8bf7\u7a0d\u540e\u518d\u8bd5!");
                    }
                }
            }
            if (anchorRightView != null) {
                if ("0".equals(liveType)) {
                    anchorRightView.bindData(LiveConstants.zhiboIdKeyValue, liveType, liveInfo,
                            systemConfig);
                } else if ("1".equals(liveType)) {
                    // vodInfo is always loaded before a replay reaches the config task.
                    anchorRightView.bindData(vodInfo.zhiboid, liveType, vodInfo, systemConfig);
                }
            }
        }
    }

    /**
     * Runs once the live has ended. It fills the end view with the room's count message and checks
     * follow state; a failure shows the retry state, and the anchor page is bound either way.
     */
    private class MaxCountTask extends AsyncTask<Void, Void, LiveForeshowResponse> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestMaxCount(params);
        }

        protected LiveForeshowResponse requestMaxCount(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetMaxCount");
            // Reads liveInfo, which is set before this task starts.
            param.put("zhiboid", liveInfo.zhiboid);
            param.put("service", "FangAppAndroid");

            LiveForeshowResponse response;
            try {
                response = HttpUtils.requestObject(param, LiveForeshowResponse.class,
                        "txystat.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LiveForeshowResponse response) {
            onMaxCountResult(response);
        }

        protected void onMaxCountResult(LiveForeshowResponse response) {
            super.onPostExecute(response);
            if (response != null && response.code.equals("000000")) {
                if (response.message != null) {
                    // clickListener is passed in so the end view's close, replay and share buttons
                    // reach its branches.
                    endView.bindData(false, true, liveInfo, clickListener,
                            response.message);
                    endView.checkFollowState();
                }
            } else {
                netDisconnected = true;
                if (playMode == 0) {
                    if (horizontalVideoView.stateView != null) {
                        horizontalVideoView.stateView.setStateViewLoading(false);
                    }
                } else {
                    if (verticalVideoView.stateView != null) {
                        verticalVideoView.stateView.setStateViewLoading(false);
                    }
                }
            }
            if (anchorRightView != null) {
                if ("0".equals(liveType)) {
                    anchorRightView.bindData(LiveConstants.zhiboIdKeyValue, liveType, liveInfo,
                            systemConfig);
                } else if ("1".equals(liveType)) {
                    anchorRightView.bindData(vodInfo.zhiboid, liveType, vodInfo, systemConfig);
                }
            }
        }
    }

    /**
     * Loads the live detail and, depending on time and retry state, plays the stream, shows the
     * end view or shows the retry state.
     */
    private class LiveInfoDetailTask extends AsyncTask<Void, Void, LiveForeshowResponse> {

        @Override
        protected void onPreExecute() {
            if (playMode == 0) {
                if (horizontalVideoView.stateView != null) {
                    horizontalVideoView.stateView.setStateViewLoading(true);
                }
            } else {
                if (verticalVideoView.stateView != null) {
                    verticalVideoView.stateView.setStateViewLoading(true);
                }
            }
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            return requestLiveInfo(params);
        }

        protected LiveForeshowResponse requestLiveInfo(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetLiveInfoDetail");
            param.put("zhiboid", LiveConstants.zhiboIdKeyValue);
            param.put("service", "FangAppAndroid");
            param.put("deleted", "0");

            LiveForeshowResponse response;
            try {
                response = HttpUtils.requestObject(param, LiveForeshowResponse.class,
                        "txylive.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LiveForeshowResponse response) {
            onLiveInfoResult(response);
        }


        protected void onLiveInfoResult(LiveForeshowResponse response) {
            super.onPostExecute(response);
            if (response != null && response.code.equals("000000")) {
                // Each successful response replaces liveInfo, which playLive and updateShareInfo
                // then read.
                liveInfo = response.data;
                if (liveInfo != null && !isFinishing()) {
                    // endtime is compared with the server's currentTime from the same response;
                    // before endtime the live is treated as running.
                    if (response.currentTime < Long.parseLong(liveInfo.endtime)) {
                        showSlideRemind();
                    }
                    if (!StringUtils2.isEmpty(liveInfo.cmsurl) && centerView != null) {
                        centerView.showRecommendCard(liveInfo.imagePath, liveInfo.cmsurl);
                    }
                    // The reward entry is visible only when iscanreward is "1".
                    if ("1".equals(liveInfo.iscanreward)) {
                        if (centerView != null) {
                            centerView.setRewardVisible(true);
                        }
                    } else {
                        if (centerView != null) {
                            centerView.setRewardVisible(false);
                        }
                    }
                    if (!StringUtils2.isEmpty(liveInfo.iscancomment)) {
                        if ("1".equals(liveInfo.iscancomment)) {
                            if (centerView != null) {
                                centerView.onRecommendGift(liveInfo.iscancomment);
                            }
                        }
                    }

                    // A first start, not a retry. An ended live goes to the end view. A running
                    // one checks that the viewer is not its host, loads the config (which connects
                    // the chat), hides the end view and plays.
                    if (!isRtmpStarting) {
                        if (response.currentTime >= Long.parseLong(liveInfo.endtime)) {
                            if (centerView != null) {
                                centerView.setTopVisibility(View.GONE);
                            }
                            startMaxCountTask();
                        } else {
                            if (mApp.getLoginUser() != null
                                    && mApp.getLoginUser().userid
                                    .equals(liveInfo.hostuserid)) {
                                DialogUtils.showAlertAndFinish(LiveDetailPlayerActivity.this,
                                        "\u60a8\u6b63\u5728\u53d1\u8d77\u76f4\u64ad\uff0c\u4e0d\u80fd\u540c\u65f6\u767b\u9646\u89c2\u770b\u54df\uff5e");
                                return;
                            }
                            startSystemConfigTask();
                            endView.hide();
                            if (centerView != null) {
                                centerView.setLiveBeanData(liveInfo);
                            }
                            if (playMode == 0) {
                                if (!StringUtils2.isEmpty(liveInfo.backgroundImg)) {
                                    if (horizontalVideoView != null) {
                                        horizontalVideoView.setHorizontalVideoBg(liveInfo.backgroundImg);
                                    }
                                }
                            }
                            playLive();
                        }
                    } else {
                        // During a retry an ended live still goes to the end view; otherwise only
                        // the offline or reconnect state is shown, and playback is left to the
                        // reload button.
                        if (response.currentTime >= Long.parseLong(liveInfo.endtime)) {
                            if (centerView != null) {
                                centerView.setTopVisibility(View.GONE);
                            }
                            startMaxCountTask();
                        } else {
                            if (AppUtils.getNetworkType2(mContext) == -1) {
                                netDisconnected = true;
                                if (playMode == 0) {
                                    if (horizontalVideoView.stateView != null) {
                                        horizontalVideoView.stateView.setStateViewLoading(false);
                                    }
                                } else {
                                    if (verticalVideoView.stateView != null) {
                                        verticalVideoView.stateView.setStateViewLoading(false);
                                    }
                                }
                                if (anchorRightView != null) {
                                    anchorRightView.hideProgress();
                                }
                            } else {
                                if (playMode == 0) {
                                    if (horizontalVideoView.stateView != null) {
                                        horizontalVideoView.stateView.showReconnect();
                                    }
                                } else {
                                    if (verticalVideoView.stateView != null) {
                                        verticalVideoView.stateView.showReconnect();
                                    }
                                }
                            }
                        }
                    }
                    // Share data is rebuilt after every detail that has data.
                    updateShareInfo();
                } else {
                    toast("\u8be5\u89c6\u9891\u5df2\u5220\u9664\u6216\u4e0b\u67b6!");
                    finish();
                }
            } else {
                // Failure marks netDisconnected for the reload path and shows the retry state.
                netDisconnected = true;
                if (playMode == 0) {
                    if (horizontalVideoView.stateView != null) {
                        horizontalVideoView.stateView.setStateViewLoading(false);
                    }
                } else {
                    if (verticalVideoView.stateView != null) {
                        verticalVideoView.stateView.setStateViewLoading(false);
                    }
                }
                if (anchorRightView != null) {
                    anchorRightView.hideProgress();
                }
            }
        }
    }

    /**
     * Loads the replay's whole chat without paging. Each entry's msg JSON is parsed and its first
     * content text is shown, with message type 101 as for history.
     */
    private class ChatListTask extends AsyncTask<Void, Void, ChatMessagePage> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ChatMessagePage doInBackground(Void... params) {
            return requestChatList(params);
        }

        protected ChatMessagePage requestChatList(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetLiveChatList");
            param.put("videoid", LiveConstants.chatRoomTitle);
            param.put("zhiboid", vodInfo.zhiboid);
            param.put("service", "FangAppAndroid");
            param.put("deleted", "0");
            param.put("isbypage", "0");
            param.put("msgtype", "0");
            param.put("sort", "1");
            ChatMessagePage response;
            try {
                response = HttpUtils.requestObject(param, ChatMessagePage.class,
                        "txylive.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ChatMessagePage response) {
            onChatListResult(response);
        }

        protected void onChatListResult(ChatMessagePage response) {
            super.onPostExecute(response);
            if (response != null) {
                if (response.code.equals("000000")) {
                    if (response.dataList != null && response.dataList.size() > 0) {
                        ArrayList<ChatMessage2> list = null;
                        if (centerView != null) {
                            list = new ArrayList<ChatMessage2>();
                        }
                        for (ChatMessage3 m : response.dataList) {
                            // Entries are parsed before centerView is checked, so chatUsers fills
                            // even without a centre view.
                            MessageRequest message = gson.fromJson(m.msg, MessageRequest.class);
                            chatUsers.add(message);
                            if (centerView != null && list != null) {
                                ChatMessage2 cm = new ChatMessage2();
                                cm.setUserName(message.nickName);
                                cm.setChatMsg(message.data.content.get(0).text);
                                cm.setId(m.id);
                                cm.setMsgType(101);
                                list.add(cm);
                            }
                        }
                        if (centerView != null) {
                            centerView.addChatList(list);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches recommendations for the room and the current city, parsing the raw string with a
     * fresh Gson. A non-empty success list is stored for showRecommend, and the entry becomes
     * visible.
     */
    private class RecommendTask extends AsyncTask<Void, Void, HouseListResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HouseListResponse doInBackground(Void... params) {
            return requestRecommend(params);
        }

        protected HouseListResponse requestRecommend(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetRecommendAllInfo");
            param.put("zhiboid", LiveConstants.zhiboIdKeyValue);
            param.put("service", "FangAppAndroid");
            param.put("cityname", AppConfig2.currentCity);

            String json;
            HouseListResponse response;
            try {
                json = HttpUtils.requestString("txylive.jsp", param);
                response = new GsonBuilder()
                        .create()
                        .fromJson(json, HouseListResponse.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(HouseListResponse response) {
            onRecommendResult(response);
        }

        protected void onRecommendResult(HouseListResponse response) {
            super.onPostExecute(response);
            if (response != null) {
                if ("000000".equals(response.code)) {
                    if (response.dataList != null && response.dataList.size() > 0) {
                        recommendList = response.dataList;
                        if (centerView != null) {
                            centerView.setTuiJianINVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取直播间最近的聊天消息
     */
    private class ChatHistoryTask extends AsyncTask<Void, Void, ChatMessagePage> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ChatMessagePage doInBackground(Void... params) {
            return requestChatHistory(params);
        }

        /**
         * Page 1 of 10 entries for the current room id.
         */
        protected ChatMessagePage requestChatHistory(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "GetLiveChatList");
            param.put("zhiboid", LiveConstants.zhiboIdKeyValue);
            param.put("deleted", "0");
            param.put("isbypage", "1");
            param.put("pageNo", "1");
            param.put("pageSize", "10");
            param.put("service", "FangAppAndroid");
            param.put("msgtype", "0");
            param.put("sort", "0");
            ChatMessagePage response;
            try {
                response = HttpUtils.requestObject(param, ChatMessagePage.class,
                        "txylive.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ChatMessagePage response) {
            onChatHistoryResult(response);
        }

        /**
         * Walks the page from its last entry to its first, so with three entries indices 2, 1 and
         * 0 are added in that order; entries with an empty msg are skipped. startLiveInfoTask
         * follows every result, failures included, which is how the history step hands on to the
         * detail.
         */
        protected void onChatHistoryResult(ChatMessagePage response) {
            super.onPostExecute(response);
            if (response != null) {
                if (response.code.equals("000000")) {
                    // A reload after a failed load asks again; only the page's lines not shown
                    // yet (by id) are added.
                    if (response.dataList != null && response.dataList.size() > 0) {
                        // Ids come only from the previous page, since chatMessages is replaced by
                        // each new page.
                        HashSet<String> shownIds = new HashSet<String>();
                        if (chatMessages != null) {
                            for (ChatMessage3 shown : chatMessages) {
                                shownIds.add(shown.id);
                            }
                        }
                        chatMessages = (ArrayList<ChatMessage3>) response.dataList;
                        for (int i = 0; i < response.dataList.size(); i++) {
                            if (!StringUtils2.isEmpty(chatMessages.get(
                                    response.dataList.size() - 1 - i).msg) && !shownIds.contains(
                                    chatMessages.get(response.dataList.size() - 1 - i).id)) {
                                ChatMessage2 chatItem = new ChatMessage2();
                                MessageRequest request = gson
                                        .fromJson(chatMessages.get(
                                                response.dataList.size() - 1 - i).msg,
                                                MessageRequest.class);
                                chatItem.setUserName(request.nickName);
                                chatItem.setChatMsg(request.data.content.get(0).text);
                                chatItem.setId(chatMessages
                                        .get(response.dataList.size() - 1 - i).id);
                                chatItem.setMsgType(101);
                                if (centerView != null) {
                                    centerView.addChatItem(chatItem);
                                }
                            }
                        }
                    }
                }
            }
            startLiveInfoTask();
        }
    }

    /**
     * 上报回放观看进度
     */
    private class SaveViewDataTask extends AsyncTask<String, Void, TimedResponse> {

        @Override
        protected TimedResponse doInBackground(String... totalDuration) {
            return requestSaveView(totalDuration);
        }

        /**
         * Sends the watched count, total length and first view time for the replay; a successful
         * response with a message is shown as a toast.
         */
        protected TimedResponse requestSaveView(String... totalDuration) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messagename", "saveViewData");
            param.put("videoId", LiveConstants.chatRoomTitle);
            if (mApp.getLoginUser() != null) {
                param.put("passportId", mApp.getLoginUser().userid);
            }
            // watchedCount is read at the moment the request is built, on the background thread.
            param.put("alreadyLength", "" + watchedCount);
            if (totalDuration != null && totalDuration.length >= 1) {
                param.put("totalLength", totalDuration[0]);
            }
            param.put("viewTime", "" + viewTime);
            param.put("service", "zalneliaApp");
            TimedResponse response;
            try {
                response = HttpUtils.requestObject(param, TimedResponse.class,
                        "txycommon.jsp");
            } catch (Exception ex) {
                ex.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(TimedResponse response) {
            onSaveViewResult(response);
        }

        protected void onSaveViewResult(TimedResponse response) {
            super.onPostExecute(response);
            if (response != null && response.code != null) {
                if (response.code.equals("000000")) {
                    if (!StringUtils2.isEmpty(response.message)) {
                        ToastUtil2.showToastShort(mContext, response.message);
                    }
                }
            }
        }
    }

    // 检测网络变化并提示流量费用
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connMgr.getActiveNetworkInfo();
            // An available non-Wi-Fi network triggers the data dialog; no network, an unusable
            // one, or Wi-Fi goes to the else branch.
            if (network != null && network.isAvailable()
                    && (network.getType() != ConnectivityManager.TYPE_WIFI)) {
                // A later switch to mobile data pauses or mutes first; on the first notice nothing
                // is playing yet, so only the dialog shows.
                if (!firstNetCheck) {
                    if (playMode == 0) {
                        if (horizontalVideoView != null) {
                            horizontalVideoView.pausePlayerView();
                        }
                    } else {
                        if (verticalVideoView != null) {
                            verticalVideoView.pausePlayerView();
                        }
                    }
                    if ("0".equals(liveType)) {
                        if (player != null) {
                            player.setMute(true);
                        }
                    } else if ("1".equals(liveType)) {
                        if (player != null) {
                            player.pause();
                        }
                    }
                }
                showMobileDataDialog();
            } else {
                // The first notice without mobile data starts loading; later ones change nothing
                // here.
                if (firstNetCheck) {
                    firstNetCheck = false;
                    // 首次收到网络状态时请求后续数据
                    if ("0".equals(liveType)) {
                        if (mApp.getLoginUser() != null) {
                            startLiveBlackListTask();
                        } else {
                            if (firstConnect) {
                                startChatHistoryTask();
                            } else {
                                startLiveInfoTask();
                            }
                            firstConnect = false;
                        }
                        startRecommendTask();
                    } else if ("1".equals(liveType)) {
                        startVodDetailTask();
                    }
                }
            }
        }
    }

    /**
     * Handles chat and UI messages on the thread that created it; once the weak reference is
     * cleared, messages are ignored.
     */
    private class PlayerMessageHandler extends Handler {

        private WeakReference<LiveDetailPlayerActivity> activityRef;

        public PlayerMessageHandler(LiveDetailPlayerActivity activity) {
            activityRef = new WeakReference<LiveDetailPlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveDetailPlayerActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 10001: // 聊天界面消息
                        if (chatFragment != null) {
                            chatFragment.handleMessage(msg);
                        }
                        break;
                    case 10002:
                        if (chatFragment != null) {
                            chatFragment.showEmojiPanel();
                        }
                        break;
                    case 10004:
                        ChatManager2.getInstance().close();
                        break;
                    case 10005: // 常规服务接口消息
                        // Code "10000" is dispatched by data.type. Codes "10002", "10004" and
                        // "10005" drop the heartbeat and then release the chat for logged-in users
                        // or close it for guests. Other codes are ignored.
                        ChatMessageRequest response = (ChatMessageRequest) msg.obj;
                        if ("10000".equals(response.code)) {
                            if (response.data != null && !StringUtils2.isEmpty(response.data.type)) {
                                if ("statisticResponse".equals(response.data.type)) {
                                    if (centerView != null && "0".equals(liveType)) {
                                        // Online and base counts are parsed as integers from the
                                        // first content entry and shown for live only; like counts
                                        // update for both types.
                                        centerView.updateTopView(Integer
                                                        .parseInt(response.data.content.get(0).allOnline),
                                                Integer.parseInt(response.data.content.get(0).countBase),
                                                systemConfig, liveInfo);
                                    }
                                    if (centerView != null) {
                                        centerView.setLikeCount(response.data.content.get(0).likeCount);
                                    }
                                } else if (response.data.type.equals("likeResponse")) {
                                    if (centerView != null) {
                                        centerView.setLikeCount(response.data.content.get(0).likeCount);
                                    }
                                } else if (response.data.type.equals("stickerResponse")) {
                                    if (playMode == 0) {
                                        if (horizontalVideoView.bannerView != null) {
                                            String stickerUrl = response.data.content.get(0).stickerPictureUrl;
                                            // A null sticker URL is passed on as an empty string.
                                            if (stickerUrl == null) {
                                                stickerUrl = "";
                                            }
                                            horizontalVideoView.bannerView
                                                    .updateBanner(response.data.content.get(0).stickerMode,
                                                            response.data.content.get(0).stickerAction,
                                                            stickerUrl);
                                        }
                                    } else {
                                        if (verticalVideoView.stickerView != null) {
                                            String stickerUrl = response.data.content.get(0).stickerPictureUrl;
                                            if (stickerUrl == null) {
                                                stickerUrl = "";
                                            }
                                            verticalVideoView.stickerView
                                                    .updateBanner(response.data.content.get(0).stickerMode,
                                                            response.data.content.get(0).stickerAction,
                                                            stickerUrl);
                                        }
                                    }
                                } else {
                                    // A login response with a token stores it and starts the
                                    // heartbeat; every other type goes to the centre view as chat
                                    // info.
                                    if ("loginResponse".equals(response.data.type)
                                            && !StringUtils2.isEmpty(response.data.token)) {
                                        LiveConstants.chatRoomCover = response.data.token;
                                        ChatManager2.getInstance().startHeartbeat(
                                                messageHandler);
                                    }
                                    if (centerView != null) {
                                        centerView.setChatInfo(response);
                                    }
                                }
                            }
                        } else if ("10002".equals(response.code) || "10004".equals(response.code)
                                || "10005".equals(response.code)) {
                            // 取消心跳消息
                            messageHandler.removeMessages(10006);
                            if (mApp.getLoginUser() != null) {
                                ChatManager2.getInstance().release();
                            } else {
                                ChatManager2.getInstance().close();
                            }
                        }
                        break;
                    case 10006: // 发送心跳消息
                        ChatManager2.getInstance().startHeartbeat(messageHandler);
                        break;
                    case 900003: // 重新连接服务器
                        // The old connection is released before a new one is made, and the error
                        // listener is set again on the new socket.
                        ChatManager2.getInstance().release();
                        ChatManager2.getInstance().connect(messageHandler);
                        ChatManager2.getInstance().getSocket().setErrorListener(
                                activity);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
