/*
 * A compound RelativeLayout that inflates the central overlay of a live or replay viewer and
 * connects its chat view, top bar, replay seek bar and play button to a host CenterListener. Every
 * constructor runs initView, so the child views exist before any public method is called. Clicks
 * from the chat view, the top bar and the play button all go to one listener that branches on view
 * id, mostly into CenterListener.handleAction with a string key. Events from LiveChatView come
 * back through the LiveChatCallback methods and become listener calls or top-bar state. Like
 * clicks are batched on a Handler before being sent through ChatManager2.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.activity.LiveQRCodeActivity;
import com.live.viewer.model.ChatMessage2;
import com.live.viewer.model.ChatMessageRequest;
import com.live.viewer.model.GiftRecord;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.LiveConfig;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.utils.AppUtils;
import com.live.viewer.utils.ChatManager2;

import java.util.List;

/**
 * Implements the seek-bar listener so replay scrubbing updates the remaining-time label and
 * reaches the host, and the chat callback so chat events reach the host or the top bar.
 */
public class LiveDetailCenterView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, LiveChatView.LiveChatCallback {
    private Context context;
    private LiveChatView chatView;
    private Button mBtnplay;
    private SeekBar mSeekBar;
    private View rootView;
    private LiveRoom liveBean;
    private CenterListener mListener;
    private TextView mTvRemainingTime;
    private RelativeLayout mRlBottomLayout;
    private LiveTopView mTopView;
    private RelativeLayout mLiveLayer;
    private Handler mHandler;
    private ImageView iv_recommend;
    /**
     * Time in milliseconds of the most recent like click. Zero means no batch is open; the reset
     * task writes zero after each flush.
     */
    volatile long lastLikeClickTime = 0;
    /**
     * Set only by onSendBanned and never cleared here. It makes refreshTopView show the ban again
     * and stops onRecommendGift for a logged-in user.
     */
    public boolean CHATBANNED = false;
    /**
     * Created on the thread that builds the view, so the like-reset task runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    /**
     * Number of like clicks not yet sent. It is sent as a decimal string and then cleared by
     * resetLikeCountTask.
     */
    int likeCount;
    // Sends the likes collected during a burst of clicks, then resets the counter.
    Runnable resetLikeCountTask = new Runnable() {
        @Override
        public void run() {
            // For example, three clicks in quick succession produce a single sendLike("3") call
            // about one second after the last click.
            ChatManager2.getInstance().sendLike(String.valueOf(likeCount));
            likeCount = 0;
            lastLikeClickTime = 0;
        }
    };

    /**
     * Callbacks to the host screen. Several of them are called without a null check, so
     * setLiveCenterFragmentListener has to be called before chat events or clicks arrive.
     */
    public interface CenterListener {
        void startTrackingTouch();

        void awardingGoods(int i, String str);

        void stopTrackingTouch(SeekBar seekBar);

        void handleAction(String action);

        void auctionLiveRoom(String str, String str2);

        void startPlayVideo();

        void awardingRoom(String str);

        void lotteryLiveRoom(String str, String str2);

        void onChatStateChanged();

        void showLiveRecommend();
    }

    public LiveDetailCenterView(Context context) {
        super(context);
        initView(context);
    }

    public LiveDetailCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveDetailCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setLiveCenterFragmentListener(CenterListener listener) {
        mListener = listener;
    }

    /**
     * The order matters: inflation must come before findViews, and bindListeners dereferences the
     * views that findViews looked up.
     */
    private void initView(Context ctx) {
        context = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflater returns the root, so rootView is this view and its
        // lookups match the plain findViewById calls below.
        rootView = inflater.inflate(R.layout.live_view_center, this, true);
        initLayout();
        findViews();
        bindListeners();
        initBehavior();
    }

    private void initLayout() {
    }

    private void initBehavior() {
    }

    private void findViews() {
        chatView = (LiveChatView) rootView.findViewById(R.id.livechatview);
        mTopView = (LiveTopView) rootView.findViewById(R.id.topview);
        // Sets the starting top-bar state: chat disabled, recommend button hidden and the off
        // barrage icon. The barrage toggle later reads its on/off state from this icon.
        mTopView.setChatEnabled(false);
        mTopView.setTuiJianINVisible(false);
        mTopView.getTvDanMu().setImageResource(R.drawable.iv_dan_off);
        mLiveLayer = (RelativeLayout) rootView.findViewById(R.id.rl_livelayer);
        iv_recommend = (ImageView) rootView.findViewById(R.id.iv_recommend);
        mRlBottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vod_bottom);
        mBtnplay = (Button) findViewById(R.id.btn_play);
        mSeekBar = (SeekBar) findViewById(R.id.vodseekbar);
        mTvRemainingTime = (TextView) findViewById(R.id.vodremainingtime);
    }

    /**
     * Showing the replay controls also hides the reward entry and clears the top bar's state.
     */
    public void showBottomView() {
        mRlBottomLayout.setVisibility(View.VISIBLE);
        setRewardVisible(false);
        mTopView.clearState();
    }

    private void bindListeners() {
        mBtnplay.setClickable(false);
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(this);
        mBtnplay.setOnClickListener(clickListener);
        chatView.setClickListener(clickListener);
        chatView.setLiveChatViewCallBack(this);
        // When the host is LiveDetailPlayerActivity and its stateView exists, touches on the chat
        // area are forwarded to that view. Otherwise the listener returns false and the chat view
        // handles the touch normally.
        chatView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(context instanceof LiveDetailPlayerActivity) || ((LiveDetailPlayerActivity) context).verticalVideoView.stateView == null) {
                    return false;
                }
                return ((LiveDetailPlayerActivity) context).verticalVideoView.stateView.dispatchTouchEvent(event);
            }
        });
        mTopView.setTopViewClickListener(clickListener);
    }

    public void showTopAndBottomViews() {
        mTopView.setBottomViewVisible(true);
        mTopView.setHeadViewVisible(true);
    }

    /**
     * The chat callbacks are not mapped by name: a cash or coupon gift calls lotteryLiveRoom, a
     * lottery gift calls awardingGoods, and a winning gift calls awardingRoom.
     */
    @Override
    public void onCashOrCouponGift(String id, String name) {
        mListener.lotteryLiveRoom(id, name);
    }

    @Override
    public void onLotteryGift(int awardingUserId, String giftId) {
        mListener.awardingGoods(awardingUserId, giftId);
    }

    @Override
    public void onAuctionGift(String id, String name) {
        mListener.auctionLiveRoom(id, name);
    }

    @Override
    public void onGiftReceived(GiftRecord gift) {
        // Passes the handler stored by setChatHandler. Before that call it is still null.
        mTopView.playGiftAnimation(mHandler, gift);
    }

    @Override
    public void onSendBanned() {
        CHATBANNED = true;
        mTopView.setChatEnabled(false);
        mTopView.showChatBanned();
        DialogUtils.showAlert(context, "您已被禁言,无法发送消息!");
    }

    @Override
    public void onKickedOut() {
        // The cast requires the view to be hosted directly in an Activity context.
        DialogUtils.showAlertAndFinish((Activity) context, "您已被踢出本场直播,无法再次进入!");
    }

    @Override
    public void onRecommendGift(String userRole) {
        // Only a logged-in user who has been banned skips the update. With no logged-in user, the
        // chat state is refreshed even when CHATBANNED is true.
        if (BaseApplication.getInstance().getLoginUser() != null && CHATBANNED) {
            return;
        }
        mTopView.setChatIsEnable(userRole);
        if (mListener != null) {
            mListener.onChatStateChanged();
        }
    }

    @Override
    public void onWinningGift(String userId) {
        mListener.awardingRoom(userId);
    }


    /**
     * The url alone decides visibility. If url is null or empty, the image is hidden whatever
     * cardCode holds. cardCode is passed to the image loader as the image source, and live_hftj is
     * the placeholder.
     */
    public void showRecommendCard(final String cardCode, final String url) {
        if (!StringUtils2.isNullOrEmpty(url)) {
            iv_recommend.setVisibility(View.VISIBLE);
            if (!StringUtils2.isNullOrEmpty(cardCode)) {
                ImageLoader3.loadImage(cardCode, iv_recommend, R.drawable.live_hftj);
            }
            iv_recommend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof LiveDetailPlayerActivity) {
                        ((LiveDetailPlayerActivity) context).reportAnalytics("-好房推荐-");
                    }
                    PageRouter.openBrowser(context, true, false, url);
                }
            });
            return;
        }
        iv_recommend.setVisibility(View.GONE);
    }


    public void updateTopView(int mWatchingCountsLong, int mWatchingCountsShort, LiveConfig mLiveConfig, LiveRoom mLiveBean) {
        mTopView.updateCounts(mWatchingCountsLong, mWatchingCountsShort, mLiveConfig, mLiveBean);

    }

    /**
     * Null, empty and "0" are ignored, so the count view stays hidden until a nonzero value
     * arrives. After that it is made visible once and its text is updated.
     */
    public void setLikeCount(String share) {
        if (!StringUtils2.isNullOrEmpty(share) && !share.equals("0")) {
            LogUtils.logDebug("devuser", "发送的赞数" + share);
            mTopView.setmTopViewLikesCountView("" + share);
            if (!mTopView.getmTopViewLikesCountViewVisible()) {
                mTopView.setmTopViewLikesCountViewVisible(View.VISIBLE);
            }

        }
    }

    public void setChatEnabled(Boolean chatEnabled) {
        mTopView.setChatEnabled(chatEnabled);
    }

    public void refreshTopView() {
        if (CHATBANNED) {
            mTopView.showChatBanned();
        }
    }


    public void setChatInfo(ChatMessageRequest chatState) {
        chatView.handleMessage(chatState);
    }

    public void resetTopView() {
        mTopView.queryFollowState();
    }

    public void setTopVisibility(int visibility) {
        mTopView.setVisibility(visibility);
    }

    public void setLiveBeanData(LiveRoom mLiveBean) {
        liveBean = mLiveBean;
        mTopView.setTopViewData(mLiveBean);
        chatView.setRoomInfo(mLiveBean);
    }

    public void setTuiJianINVisible(Boolean isVisible) {
        mTopView.setTuiJianINVisible(isVisible);

    }

    /**
     * The same handler drives the chat view and the gift animations started from onGiftReceived.
     */
    public void setChatHandler(Handler handler) {
        mHandler = handler;
        chatView.attachHandler(handler);
    }

    public void addChatMessage(String spannedContent, int color) {
        chatView.showRecommend(spannedContent, color);
    }

    public void addChatItem(ChatMessage2 msg) {
        chatView.addMessage(msg);
    }

    public void addChatList(List<ChatMessage2> value) {
        chatView.addMessages(value);
    }

    public void setRewardVisible(Boolean isVisible) {
        mTopView.setRewardVisible(isVisible);
    }

    public void setSeekBarEnabled(Boolean isVisible) {
        mSeekBar.setEnabled(isVisible);
    }

    /**
     * SeekBar clamps progress to its max, so setSeekBarMax should run once vodDuration is known,
     * before progress updates.
     */
    public void setvodSeekBarProgress(int position) {
        if (null != mSeekBar) {
            mSeekBar.setProgress(position);
        }
    }

    public void setSeekBarMax() {
        if (null != mSeekBar) {
            mSeekBar.setMax(LiveDetailPlayerActivity.vodDuration);
        }
    }

    public void setmBtnPlayClickable(Boolean isVisible) {
        mBtnplay.setClickable(isVisible);
    }

    public void setmBtnPlayBackgroundResource(int iv_play) {
        mBtnplay.setBackgroundResource(iv_play);
    }

    public void setremainingTimeText(String remaining) {
        mTvRemainingTime.setText(remaining);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The label shows the time left, not the elapsed time. For example, a vodDuration of 600
        // and a progress of 150 show formatClock(450), in whatever units vodDuration uses.
        mTvRemainingTime.setText(AppUtils.formatClock(LiveDetailPlayerActivity.vodDuration - progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mListener != null)
            mListener.startTrackingTouch();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (mListener != null) {
            mListener.stopTrackingTouch(seekBar);
        }

    }

    public void hideBottomView() {
        mRlBottomLayout.setVisibility(View.GONE);

    }

    /**
     * When leaving full screen, barrage visibility is restored from the barrage icon, because the
     * icon is the only place this class keeps that on/off state.
     */
    public void setFullScreenUI(boolean isFullScreen) {
        chatView.setFullScreenUI(isFullScreen);
        mTopView.setFullScreenUI(isFullScreen);
        if (!isFullScreen) {
            // The icon's current drawable is matched to iv_dan_on by ConstantState, which two
            // drawables loaded from the same resource share.
            boolean isEnable = (mTopView.getTvDanMu()).getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.iv_dan_on).getConstantState());
            if (isEnable) {
                chatView.setBarrageViewVisible(true);
            } else {
                chatView.setBarrageViewVisible(false);
            }
        }

    }

    public void clearChatView() {
        chatView.adjustListHeight();
    }

    public HouseDetail getliveRecommendInfo() {
        return chatView.getliveRecommendInfo();
    }

    /**
     * Each getliveRecommendInfo call asks the chat view again. The two literal type values open
     * the url directly. Any other type first reports analytics with the type appended, then opens
     * the url with the extra "zhibo" argument.
     */
    public void openLiveRecommend() {
        if (getliveRecommendInfo() != null) {
            if (("新房楼盘").equals(getliveRecommendInfo().type)) {
                PageRouter.openBrowser(context, true, false, getliveRecommendInfo().mUrl);

            } else if (("二手房房源").equals(getliveRecommendInfo().type)) {
                PageRouter.openBrowser(context, true, false, getliveRecommendInfo().mUrl);
            } else {
                if (context instanceof LiveDetailPlayerActivity) {
                    ((LiveDetailPlayerActivity) context).reportAnalytics("-实时推荐-" + getliveRecommendInfo().type);
                }
                PageRouter.openBrowser(context, true, false, getliveRecommendInfo().mUrl, "zhibo");
            }
        }
    }

    /**
     * Shared by the play button, the chat view and the top bar. It branches on the clicked view's
     * id, and an unknown id does nothing.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.iv_livedanmu) {
                Drawable drawableDanMuB = getResources().getDrawable(R.drawable.iv_dan_off);
                // If the icon currently shows the off drawable, the click turns the barrage on.
                // Otherwise it turns it off, and icon and chat view are switched together.
                boolean isEnable = (mTopView.getTvDanMu()).getDrawable().getCurrent().getConstantState().equals(drawableDanMuB.getConstantState());
                if (isEnable) {
                    if (context instanceof LiveDetailPlayerActivity) {
                        ((LiveDetailPlayerActivity) context).reportAnalytics("-开启弹幕-");
                    }
                    mTopView.getTvDanMu().setImageResource(R.drawable.iv_dan_on);
                    chatView.setBarrageViewVisible(true);
                } else {
                    if (context instanceof LiveDetailPlayerActivity) {
                        ((LiveDetailPlayerActivity) context).reportAnalytics("-关闭弹幕-");
                    }
                    mTopView.getTvDanMu().setImageResource(R.drawable.iv_dan_off);
                    chatView.setBarrageViewVisible(false);
                }
            } else if (i == R.id.ll_dashang) {
                mListener.handleAction("showreward");

            } else if (i == R.id.btn_tuijian) {
                // Opening the recommend list also clears the red-spot marker on the top bar.
                mListener.handleAction("showrecommend");
                mTopView.hideRedSpot();

            } else if (i == R.id.btn_reward) {
                mListener.handleAction("rewarddialog");

            } else if (i == R.id.tv_chat) {
                // Chat cannot be opened until setLiveBeanData has supplied a room. The top and
                // bottom bars are hidden only for a logged-in user.
                if (liveBean == null) {
                    return;
                }
                mListener.handleAction("showchat");
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    mTopView.setBottomViewVisible(false);
                    mTopView.setHeadViewVisible(false);
                }

            } else if (i == R.id.btn_flowers) {
                mListener.handleAction("clickgiftpop");
            } else if (i == R.id.btn_praise) {
                if (context instanceof LiveDetailPlayerActivity) {
                    ((LiveDetailPlayerActivity) context).reportAnalytics("-点赞-");
                }
                chatView.startPraise();
                mTopView.playLikeAnimation();
                // A click within 1000 ms of the previous one cancels the pending flush and
                // schedules a new one, so a burst is sent once. For example, clicks at 0, 400 and
                // 900 ms send a count of 3 at about 1900 ms.
                if (System.currentTimeMillis() - lastLikeClickTime < 1 * 1000) {
                    lastLikeClickTime = System.currentTimeMillis();
                    handler.removeCallbacks(resetLikeCountTask);
                    likeCount++;
                    handler.postDelayed(resetLikeCountTask, 1 * 1000);
                } else {
                    lastLikeClickTime = System.currentTimeMillis();
                    likeCount++;
                    handler.postDelayed(resetLikeCountTask, 1 * 1000);
                }

            } else if (i == R.id.btn_share) {
                mListener.handleAction("share");
            } else if (i == R.id.btn_play) {
                if (mListener != null)
                    mListener.startPlayVideo();
            }else if (i == R.id.liveRecommendView) {
                if (getliveRecommendInfo()!=null){
                    // A QR-code recommendation opens LiveQRCodeActivity with the cover image URL.
                    // Any other type is handed to the host through showLiveRecommend.
                    if (("二维码").equals(getliveRecommendInfo().type)){
                        logLiveAction("-实时推荐-二维码");
                        Intent intent=new Intent(context, LiveQRCodeActivity.class);
                        intent.putExtra("coverImgUrl",getliveRecommendInfo().coverImgUrl);
                        context.startActivity(intent);
                    }else {
                        if (mListener!=null){
                            mListener.showLiveRecommend();
                        }
                    }
                }
            }

        }
    };

    /**
     * Reports only when the host is LiveDetailPlayerActivity. Inside any other context the log
     * string is dropped.
     */
    private void logLiveAction(String log) {
        if (context instanceof LiveDetailPlayerActivity) {
            ((LiveDetailPlayerActivity) context).reportAnalytics(log);
        }
    }


}
