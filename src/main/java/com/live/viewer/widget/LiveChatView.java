/*
 * Draws the chat overlay of a live room and turns incoming chat-server responses into list rows,
 * barrage items, gift and reward animations, join notices and callbacks to the host. handleMessage
 * is the main entry point: it picks a branch by the response type and, for most types, builds a
 * ChatMessage2 per content item and passes it to addMessage. attachHandler must run before
 * messages arrive, because it creates the list adapter and supplies the handler that the praise
 * loop, gift views and delayed join-notice clearing all use. setBarrageViewVisible and
 * setFullScreenUI decide which child views show, and addMessage reads that visibility to decide
 * whether to add a barrage item.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FullScreenView;
import com.zalnelia.app.R;
import com.live.viewer.adapter.ChatMsgAdapter;
import com.live.viewer.model.ChatMessage2;
import com.live.viewer.model.ChatMessageRequest;
import com.live.viewer.model.GiftRecord;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.utils.DelayedTaskRunner;
import com.live.viewer.utils.GiftUtils;
import com.live.viewer.utils.LiveConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat area of a live room: message list, barrage, gifts, praise and recommendations.
 */
public class LiveChatView extends FullScreenView implements View.OnClickListener {

    private View rootView;
    private ChatMsgAdapter chatAdapter;
    private ListView listView;
    private PraiseLayout praiseLayout;
    private TextView comeInView;
    private GiftsView giftsViewPrimary;
    private GiftsView giftsViewSecondary;
    private LiveRewardView rewardView;
    private Handler handler;

    private RelativeLayout recommendContainer;
    /**
     * Shows one praise animation on demand, the same as a tap on the praise layout.
     */
    public void startPraise() {
        praiseLayout.showPraise();
    }

    private LinearLayout listContainer;

    /**
     * Reposts itself every 700 ms for as long as the handler runs it. The animation is skipped
     * while the layout has zero height, for example before layout or while it is GONE.
     */
    private Runnable praiseTask = new Runnable() {
        @Override
        public void run() {
            if (praiseLayout.getHeight() > 0) {
                praiseLayout.showPraise();
            }
            handler.postDelayed(this, 700);
        }
    };

    /**
     * Backing list shared with ChatMsgAdapter. Every change here is followed by
     * notifyDataSetChanged so the list shows it.
     */
    List<ChatMessage2> messages = new ArrayList<ChatMessage2>();

    private Context context;
    private BarrageView barrageView;

    private LiveRecommendView recommendView;

    public LiveChatView(Context context) {
        super(context);
        initViews(context);
    }

    public LiveChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private LiveChatCallback callback;

    public void setLiveChatViewCallBack(LiveChatCallback callback) {
        this.callback = callback;
    }

    /**
     * Inflates the chat layout, adds it as the only child of this view, looks up every child view
     * and starts in list mode with the barrage hidden. Every constructor calls it.
     */
    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.live_view_chat, null);
        recommendView = (LiveRecommendView) rootView.findViewById(R.id.liveRecommendView);
        listView = (ListView) rootView.findViewById(R.id.lv_chat);
        comeInView= (TextView) rootView.findViewById(R.id.tv_comein);
        giftsViewPrimary = (GiftsView) rootView.findViewById(R.id.giftsView1);
        giftsViewSecondary = (GiftsView) rootView.findViewById(R.id.giftsView2);
        barrageView = (BarrageView) rootView.findViewById(R.id.barrageview);
        praiseLayout = (PraiseLayout) rootView.findViewById(R.id.rl_praise);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_lv);
        rewardView = (LiveRewardView) rootView.findViewById(R.id.live_rv);
        recommendContainer=(RelativeLayout)rootView.findViewById(R.id.rl_RecommendView);

        this.addView(rootView);

        bindClicks();

        setBarrageViewVisible(false);

        listView.setVisibility(VISIBLE);
    }
    public void adjustListHeight(){
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)listView.getLayoutParams();
        // Sets the list height to the screen height, minus the height of a 16:9 area as wide as
        // the screen, minus 270 dp. On a 1080x1920 screen where 270 dp is 810 px, this gives 1920
        // − 607 − 810 = 503 px.
        params.height=DisplayUtil.screenHeight-((int)((DisplayUtil.screenWidth / 16.0f) * 9))-StringUtils2.dp2px(270);
        listView.setLayoutParams(params);
    }
    /**
     * Must be called before setRoomInfo, addMessage, addMessages, removeMessage or handleMessage,
     * because chatAdapter is created only here. The join-notice clear and the gift views also post
     * to this handler.
     */
    public void attachHandler(Handler handler) {
        this.handler = handler;
        chatAdapter = new ChatMsgAdapter(context, messages);
        listView.setAdapter(chatAdapter);
        // Starts the repeating praise loop. Calling attachHandler again starts a second loop on
        // the new handler.
        handler.postDelayed(praiseTask, 700);
        listContainer.setClickable(false);
    }

    /**
     * Hands the live id and display interval to the recommendation view, which takes care of
     * showing it.
     */
    public void showRecommend(String liveId,int duration){
        recommendView.setLiveId(liveId);
        recommendView.setIntervalAndShow(duration,false);
    }

    /**
     * Parses a JSON string into a HouseDetail and starts a recommendation with it. Parse errors
     * are swallowed, so bad JSON simply shows nothing.
     */
    public void showRecommendJson(String json) {
        try{
            HouseDetail detail= JSON.parseObject(json, HouseDetail.class);
            if(detail!=null){
                recommendView.startRecommend(detail,false);
            }
        }catch (Exception ex){}
    }

    public void setClickListener(OnClickListener listener){
        recommendView.setOnClickListener(listener);

    }

    public HouseDetail getliveRecommendInfo(){
        return recommendView.getliveRecommendInfo();
    }

    private void bindClicks() {
        listContainer.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
    }

    /**
     * In barrage mode, the list and the join notice are INVISIBLE and the barrage is VISIBLE.
     * addMessage checks for that INVISIBLE list to decide whether to add a barrage item.
     */
    public void setBarrageViewVisible(boolean isBarrage) {
        if (isBarrage) {
            listView.setVisibility(INVISIBLE);
            comeInView.setVisibility(INVISIBLE);
            barrageView.setVisibility(VISIBLE);

        } else {
            listView.setVisibility(VISIBLE);
            comeInView.setVisibility(INVISIBLE);
            barrageView.setVisibility(INVISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.rl_praise) {
            praiseLayout.showPraise();
        }
    }

    public void setRoomInfo(LiveRoom info)
    {
        // Depends on attachHandler having created the adapter.
        chatAdapter.setRoomInfo(info);
    }

	/**
	 * Appends one row, refreshes the adapter and scrolls to the end.
	 */
	public void addMessage(ChatMessage2 message) {
		messages.add(message);

		chatAdapter.notifyDataSetChanged();
		if (messages != null) {
			listView.setSelection(messages.size());
		}

		// Only type-101 rows become barrage items, and only while the list is exactly INVISIBLE,
		// which happens in barrage mode. In full-screen mode the list is GONE, so no barrage item
		// is added.
		if (message.getMsgType() == 101 && listView.getVisibility() == INVISIBLE) {
			barrageView.addBarrage(context, message.getChatMsg(),
					LiveConstants.defaultLiveId);

		}
	}
    /**
     * Shows a join notice that slides in and is cleared about a second later. It does nothing for
     * a null message or an empty user name.
     */
    public void showComeInMessage(ChatMessage2 msg){
        if(msg==null||StringUtils2.isEmpty(msg.getUserName())){
            return;
        }

        String comeinMsg=msg.getUserName();
        // 名字太长截取前三个，后3个
        if (comeinMsg.length() > 10) {
            String before = comeinMsg.substring(0,
                    3);
            String last = comeinMsg.substring(comeinMsg.length() - 3);
            // A 12-character name such as "abcdefghijkl" becomes "abc...jkl". A name of 10
            // characters or fewer is kept whole.
            comeinMsg = before + "..." + last;
        }
        comeinMsg=comeinMsg+"等 "+msg.getChatMsg();
        LogUtils.logError("comeinmessage",comeinMsg);

        comeInView.setText(comeinMsg);
        comeInView.setVisibility(View.VISIBLE);
        comeInView.clearAnimation();
        // Slides the notice 100 px in from the left to its place over 500 ms, after clearing any
        // animation still running from an earlier notice.
        TranslateAnimation translateAnimation=new TranslateAnimation(-100, 0, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                comeInView.clearAnimation();
            }
        });
        comeInView.startAnimation(translateAnimation);
        // The delayed callback is not guaranteed to run on the main thread, so the view is changed
        // through a post to the handler from attachHandler.
        DelayedTaskRunner.schedule("LIVE_CLEAR_COMEIN", 1000, new DelayedTaskRunner.Callback() {
            @Override
            public void execute() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.logError("comeinmessage","消失");
                            comeInView.setText("");
                            comeInView.setVisibility(GONE);
                        } catch (Exception e) {
                            ;
                        }
                    }
                });
            }
        });

    }

	/**
	 * Appends a batch with a single adapter refresh, then scrolls to the end. No barrage items are
	 * created here.
	 */
	public void addMessages(List<ChatMessage2> msgs) {
		messages.addAll(msgs);
		chatAdapter.notifyDataSetChanged();

		listView.setSelection(messages.size());
	}
    private ChatMessage2 matchedMessage;
	/**
	 * Scans the whole list and removes the last row whose id equals msgId. If nothing matches, the
	 * adapter is not refreshed.
	 */
	public void removeMessage(String msgId) {
		matchedMessage=null;
		for (ChatMessage2 msg : messages) {
			if (msgId.equals(msg.getId())) {
                matchedMessage=msg;
			}
		}
        if(matchedMessage!=null){
            messages.remove(matchedMessage);
            chatAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * Uses two gift slots. When both are VISIBLE, the gift is queued in GiftUtils; otherwise it
	 * goes to the first slot that is INVISIBLE.
	 */
	private void showGiftAnimation(GiftRecord gift) {
		if (giftsViewPrimary.getFView().getVisibility() == VISIBLE
		        && giftsViewSecondary.getFView().getVisibility() == VISIBLE) {
			GiftUtils.addGift(gift);
		}
		else if (giftsViewPrimary.getFView().getVisibility() == INVISIBLE) {
			giftsViewPrimary.showGift(handler, gift);
		}
		else if (giftsViewSecondary.getFView().getVisibility() == INVISIBLE) {
			giftsViewSecondary.showGift(handler, gift);
		}
		//否则丢弃
	}

	/**
	 * Only one reward animation plays at a time. A reward that arrives while the view is VISIBLE
	 * is queued in LiveRewardView.
	 */
	private void showRewardAnimation(GiftRecord gift) {
		if (rewardView.getVisibility() == VISIBLE) {
			LiveRewardView.enqueueGift(gift);
		}
		else {
			rewardView.showGift(handler, gift);
		}
	}

	/** A row of the sender of this response, its type and text still to be set. */
	private ChatMessage2 newMessage(ChatMessageRequest msg) {
		// The id comes from the response data, not from any content item. Some branches later
		// replace it with a content item's userId.
		ChatMessage2 message = new ChatMessage2();
		message.setUserName(msg.nickName);
		message.setId(msg.data.id);
		message.setUserid(msg.userId);
		return message;
	}

	/**
	 * Picks a branch by msg.data.type. Delete responses remove a row, login responses show a join
	 * notice, and the other types loop over msg.data.content, building one row per item.
	 */
	public void handleMessage(ChatMessageRequest msg) {
		if ("deleteMsgResponse".equals(msg.data.type)) {
            removeMessage(msg.data.msgId);
		}
		else {
			// A fresh ChatMessage2 instance is filled for each content item of this response.
			ChatMessage2 message = newMessage(msg);

			// A login response only updates the join notice, with type 104. It never adds a list
			// row.
			if("loginResponse".equals(msg.data.type)) {
				message.setMsgType(104);
				message.setChatMsg(" 进场了");
                showComeInMessage(message);
                return;

			}


			// Every type handled after this point needs content items; an empty or null list ends
			// the call.
			if (msg.data.content == null || msg.data.content.size() <= 0) {
				return;
			}

			for (int i = 0; i < msg.data.content.size(); i++) {
				message = newMessage(msg);

				// Chat text gets a trailing space and type 101, the type addMessage checks for
				// barrage.
				if ("publicChatResponse".equals(msg.data.type)) {
					message.setMsgType(101);
					message.setChatMsg(msg.data.content.get(i).text + " ");
				}
				else if ("giftResponse".equals(msg.data.type)) {
	                    //渲染礼物
	                    if ("1".equals(msg.data.content.get(i).giftMode)) {
	                        // Builds the label from the amount, the unit and the gift name, with
	                        // one unit literal and one name literal swapped for others. Amount
	                        // "3", unit "朵" and name "鲜花" give "送 3颗心".
	                        String giftName = "送 " + msg.data.content.get(i).amount
	                                + (!"朵".equals(msg.data.content.get(i).giftUnit) ? msg.data.content.get(i).giftUnit
	                                : "颗") + ("鲜花".equals(msg.data.content.get(i).giftName) ? "心"
	                                : msg.data.content.get(i).giftName);
	                        // Gift names that GiftUtils does not know (-1) get no animation or
	                        // callback.
	                        int giftId = GiftUtils.getGiftId(msg.data.content.get(i).giftName);
	                        if (-1 != giftId) {
	                            // Integer.parseInt throws NumberFormatException if amount is not a
	                            // plain integer.
	                            GiftRecord gift = new GiftRecord(giftName, msg.nickName, giftId,
	                                    Integer.parseInt(msg.data.content.get(i).amount));

	                            // When the global screenOrientation equals 4, the gift goes to the
	                            // host callback instead of this view's gift slots.
	                            if (4 == LiveConstants.screenOrientation) {
	                                if (callback != null)
	                                    callback.onGiftReceived(gift);
	                            }
	                            else {
	                                showGiftAnimation(gift);
	                            }
	                        }

	                    }
	                    else if ("2".equals(msg.data.content.get(i).giftMode)) {
	                        // Mode-2 items are dispatched by their type string, and only when a
	                        // callback is set. Several types carry their payload in giftName, such
	                        // as dialog text, recommendation JSON or a comment.
	                        if (callback != null)
	                        {
	                            if("live_gift_cash".equals(msg.data.content.get(i).type))
	                            {
	                                callback.onCashOrCouponGift("LIVE_RED_ENVELOPE_DIALOG", msg.data.content.get(i).giftName);
	                            }
	                            else if("live_gift_coupon".equals(msg.data.content.get(i).type))
	                            {
	                                callback.onCashOrCouponGift("LIVE_COUPON_DIALOG", msg.data.content.get(i).giftName);
	                            }
	                            else if("live_gift_winning".equals(msg.data.content.get(i).type)){
	                                callback.onWinningGift(msg.data.content.get(i).giftName);
	                            }
	                            else if("live_gift_lottery".equals(msg.data.content.get(i).type)){
	                                // The lottery id is looked up from the type string, not the
	                                // gift name. An id of -1 means no callback is made.
	                                int lotteryId=GiftUtils.getCashGiftId(msg.data.content.get(i).type);
	                                if (-1 != lotteryId) {
	                                    callback.onLotteryGift(lotteryId, msg.data.content.get(i).giftUrl);
	                                }

	                            }
	                            else if("live_gift_recommend".equals(msg.data.content.get(i).type)){
	                                if(!StringUtils2.isEmpty(msg.data.content.get(i).giftName)){
	                                    showRecommendJson(msg.data.content.get(i).giftName);
	                                }
	                            }
	                            else if ("live_gift_auction".equals(msg.data.content.get(i).type)){
	                                if (!StringUtils2.isEmpty(msg.data.content.get(i).giftPictureUrl)){
	                                    callback.onAuctionGift(msg.data.content.get(i).giftPictureUrl, msg.data.content.get(i).giftUrl);
	                                }
	                            } else if("live_gift_comment".equals(msg.data.content.get(i).type)){
	                                if(!StringUtils2.isEmpty(msg.data.content.get(i).giftName)){
	                                    callback.onRecommendGift(msg.data.content.get(i).giftName);
	                                }
	                            }
	                        }
	                    }
	                    else if ("3".equals(msg.data.content.get(i).giftMode)) {
	                        // Mode 3 plays the reward animation with the sender's nickname and the
	                        // item amount.
	                        showRewardAnimation(new GiftRecord(msg.nickName, msg.data.content.get(i).amount));

	                    }
	                    // Returns after the first content item, so any later items in the same
	                    // gift response are not processed, and gift responses never add list rows.
	                    return;
				}
				else if ("disableSendMsgResponse".equals(msg.data.type)) {
					// If the ban targets the logged-in user, only the callback fires. Any other
					// user gets a type-105 row with their own nickname and id.
					if (BaseApplication.getInstance().getLoginUser() != null
							&& BaseApplication.getInstance().getLoginUser().userid
									.equals(msg.data.content.get(i).userId)) {
						if(callback != null){
							callback.onSendBanned();
						}
						// Skips addMessage for this item, so the current user sees no row about
						// their own ban.
						continue;
					} else {
						message.setMsgType(105);
						message.setChatMsg("被主播禁言");
						message.setUserName(msg.data.content.get(i).nickName);
						message.setId(msg.data.content.get(i).userId);
					}
				}
				else if ("kickOutResponse".equals(msg.data.type)) {
					// Same split as the ban branch: the current user gets onKickedOut, and others
					// get a type-105 row.
					if (BaseApplication.getInstance().getLoginUser() != null
							&& BaseApplication.getInstance().getLoginUser().userid
									.equals(msg.data.content.get(i).userId)) {
						// the current user was kicked out
						if(callback != null){
							callback.onKickedOut();
						}
						continue;
					} else {
						message.setMsgType(105);
						message.setChatMsg("被主播移出直播间");
						message.setUserName(msg.data.content.get(i).nickName);
						message.setId(msg.data.content.get(i).userId);
					}
				}
				else {
					// An unknown type ends the call on its first item, without adding anything.
					return;
				}
				addMessage(message);
			}
		}
	}

    /**
     * Full-screen mode hides the whole overlay. Leaving it sets both the list and the barrage to
     * VISIBLE and the notice to INVISIBLE, whatever barrage mode was in force before.
     */
    public void setFullScreenUI(boolean full) {
        praiseLayout.setVisibility(full?GONE:VISIBLE);
        listView.setVisibility( full?GONE:VISIBLE);
        comeInView.setVisibility(full?GONE:INVISIBLE);
        barrageView.setVisibility(full?GONE:VISIBLE);
        recommendContainer.setVisibility(full?GONE:VISIBLE);
    }


	/**
	 * Host hooks for events that this view does not show itself: a ban or kick of the current
	 * user, gifts in orientation 4, and the mode-2 gift types.
	 */
	public interface LiveChatCallback {
		public void onSendBanned();
		public void onKickedOut();
		public void onGiftReceived(GiftRecord gift);
		public void onLotteryGift(int type, String giftUrl);
        public void onCashOrCouponGift(String giftType, String giftText);
		public void onWinningGift(String giftText);
        public void onAuctionGift(String context,String url);
        public void onRecommendGift(String context);
	}
}
