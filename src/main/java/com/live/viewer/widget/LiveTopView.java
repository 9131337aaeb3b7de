/*
 * Drives the overlay on a live-stream player. It inflates one layout, fills the header with the
 * host or channel avatar, name, ID, viewer count and heat value, and runs the follow toggle
 * against a remote service. setTopViewData stores the room and starts a follow-state query. A
 * later follow click picks an add or cancel request from the label text that the query, or the
 * last request, wrote. The three AsyncTasks share the liveRoom field and the followBusy flag: the
 * flag is set before a request starts and cleared in each task's result handler, so follow clicks
 * are ignored while a request is running. Hosting code wires the other buttons through
 * setTopViewClickListener and pushes counts, gift records and visibility changes through the
 * public setters.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackConfig;
import com.live.viewer.R;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.model.GiftRecord;
import com.live.viewer.model.LiveConfig;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.utils.AppUtils;
import com.live.viewer.utils.GiftUtils;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;
import com.live.viewer.utils.LoginNavigator;
import com.live.viewer.utils.ViewAnimator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveTopView extends RelativeLayout {
    /**
     * Used to inflate the layout, show toasts and open the login and profile pages. When it is a
     * LiveDetailPlayerActivity it also reports analytics, and AddFollowTask casts it to Activity
     * to read the launching intent.
     */
    private Context context;
    private View rootView;
    /**
     * Set by setTopViewData and read by the follow click handler, the head click handler and all
     * three tasks; while it is null a follow click does nothing.
     */
    private LiveRoom liveRoom;

    // Views
    private RoundImageView headImage;           // 主播头像 频道页头像
    private RoundImageView levelImage;         // 等级
    private TextView usernameText, onlineText, hotText, attentionText, rewardText, zhiboIdText;
    private Button shareButton;                // 分享按钮
    private LinearLayout zhiboIdLayout;
    private GiftsViewLandscape giftsViewFirst, giftsViewSecond;
    private ImageView recommendIcon, redSpotIcon, danmuIcon;                 // 推荐按钮、红点、弹幕按钮
    private LinearLayout topLayout, donateLayout, hotLayout;
    private TextView chatText;
    private Button rewardButton, flowersButton;
    private RelativeLayout bottomLayout;   // 底部布局
    private Button praiseButton; // 点赞按钮
    private TextView likesCountText; // 点赞赞数

    /**
     * True while a follow query, add or cancel request is running. Each task's handleResult sets
     * it back to false on every path, including network and JSON failures.
     */
    private boolean followBusy = false;

    public LiveTopView(Context context) {
        super(context);
        init(context);
    }

    public LiveTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so the view tree and every field below exist before any
     * public method can be called.
     */
    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.live_view_topview, null);
        headImage = (RoundImageView) rootView.findViewById(R.id.iv_headpic);
        levelImage = (RoundImageView) rootView.findViewById(R.id.iv_accountLevel);
        usernameText = (TextView) rootView.findViewById(R.id.tv_liveusername);
        onlineText = (TextView) rootView.findViewById(R.id.tv_liveonline);
        hotText = (TextView) rootView.findViewById(R.id.tv_hotnum);
        hotLayout = (LinearLayout) rootView.findViewById(R.id.ll_hot);
        attentionText = (TextView) rootView.findViewById(R.id.tv_liveattention);
        shareButton = (Button) rootView.findViewById(R.id.btn_share);
        danmuIcon = (ImageView) rootView.findViewById(R.id.iv_livedanmu);
        giftsViewFirst = (GiftsViewLandscape) rootView.findViewById(R.id.giftsView3);
        giftsViewSecond = (GiftsViewLandscape) rootView.findViewById(R.id.giftsView4);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        recommendIcon = (ImageView) rootView.findViewById(R.id.btn_tuijian);
        rewardButton = (Button) rootView.findViewById(R.id.btn_reward);
        rewardText = (TextView) rootView.findViewById(R.id.tv_livereward);
        donateLayout = (LinearLayout) rootView.findViewById(R.id.ll_dashang);
        redSpotIcon = (ImageView) rootView.findViewById(R.id.iv_redspot);
        chatText = (TextView) rootView.findViewById(R.id.tv_chat);
        flowersButton = (Button) rootView.findViewById(R.id.btn_flowers);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);
        praiseButton = (Button) rootView.findViewById(R.id.btn_praise);
        likesCountText = (TextView) rootView.findViewById(R.id.tv_likesCount);
        zhiboIdLayout = (LinearLayout) rootView.findViewById(R.id.ll_zhibo_id);
        zhiboIdText = (TextView) rootView.findViewById(R.id.tv_zhibo_id);

        // The inflated root becomes this layout's only child. It is added after every view lookup,
        // and the follow listener is registered last because it needs attentionText.
        addView(rootView);
        setupFollowListener();
    }

    public void clearState() {
    }

    /**
     * The checks run in a fixed order: no room means nothing happens, no logged-in user opens
     * login with request code 100 and sends nothing, and a host name equal to the user's name
     * shows a toast and stops. Only after these checks is followBusy tested, so those three cases
     * never block or set the flag.
     */
    private void setupFollowListener() {
        attentionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveRoom == null) {
                    return;
                }
                if (BaseApplication.instance.getLoginUser() == null) {
                    LoginNavigator.startLoginForResult(context, 100);
                    return;
                }
                if (StringUtils2.isNotEmpty(liveRoom.hostusername) && StringUtils2.isNotEmpty(BaseApplication.instance.getLoginUser().username)) {
                    if (liveRoom.hostusername.equals(BaseApplication.instance.getLoginUser().username)) {
                        ToastUtil2.showToastShort(context, "您不能关注自己！");
                        return;
                    }
                }
                if (!followBusy) {
                    followBusy = true;
                    // The choice rests on the label text alone. Exactly "关注" sends an add request,
                    // and any other text, such as "已关注" written by the query, sends a cancel
                    // request.
                    if (attentionText.getText().toString().equals("关注")) {
                        new AddFollowTask().execute();
                        if (context instanceof LiveDetailPlayerActivity) {
                            ((LiveDetailPlayerActivity)context).reportAnalytics("-关注主播-");
                        }
                    } else {
                        new CancelFollowTask().execute();
                        if (context instanceof LiveDetailPlayerActivity) {
                            ((LiveDetailPlayerActivity)context).reportAnalytics("-取消关注主播-");
                        }
                    }
                }
            }
        });
    }

    /**
     * A null room clears the stored room and returns at once, leaving every view showing what it
     * showed before.
     */
    public void setTopViewData(final LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        if (liveRoom == null) {
            return;
        }
        // The follow query starts before the header is filled. Its result arrives later on the UI
        // thread, and until then follow clicks are ignored.
        queryFollowState();
        // 频道页 更换Logo和name
        if (Integer.parseInt(liveRoom.columnid) > 0) {
            if (!StringUtils2.isNullOrEmpty(liveRoom.columnlogo)) {
                ImageLoader3.loadImage(StringUtils2.getSizedImageUrl(liveRoom.columnlogo, 128, 128), headImage, R.drawable.live_defalft_columnpic);
            } else {
                // An empty logo is replaced in the room object itself, so later readers of
                // liveRoom.columnlogo see the default URL even though the view shows a local
                // drawable.
                liveRoom.columnlogo = LiveConstants.defaultAnchorImageUrl;
                headImage.setImageResource(R.drawable.live_defalft_columnpic);
            }
            if (!StringUtils2.isNullOrEmpty(liveRoom.columnname)) {
                usernameText.setText(liveRoom.columnname);
            }
        }
        // 主播页 更换Logo和name
        else {
            // Orientation 1 or 2 reads the host* fields and any other value reads avatar and
            // nickname. Both fall back to hostusername for the name, and if that is empty too the
            // name text is left unchanged.
            if (1 == LiveConstants.screenOrientation || 2 == LiveConstants.screenOrientation) {
                if (!StringUtils2.isNullOrEmpty(liveRoom.hostavatar)) {
                    ImageLoader3.loadImage(StringUtils2.getSizedImageUrl(liveRoom.hostavatar,128,128),headImage, R.drawable.icon_user_default);
                } else {
                    liveRoom.hostavatar = LiveConstants.defaultImageUrl;
                    headImage.setImageResource(R.drawable.icon_user_default);
                }

                if (!StringUtils2.isNullOrEmpty(liveRoom.hostnickname)) {
                    usernameText.setText(liveRoom.hostnickname);
                } else if (!StringUtils2.isNullOrEmpty(liveRoom.hostusername)) {
                    usernameText.setText(liveRoom.hostusername);
                }
            } else {
                if (!StringUtils2.isNullOrEmpty(liveRoom.avatar)) {
                    ImageLoader3.loadImage(StringUtils2.getSizedImageUrl(liveRoom.avatar,128,128), headImage, R.drawable.icon_user_default);
                } else {
                    liveRoom.avatar = LiveConstants.defaultImageUrl;
                    headImage.setImageResource(R.drawable.icon_user_default);
                }

                if (!StringUtils2.isNullOrEmpty(liveRoom.nickname)) {
                    usernameText.setText(liveRoom.nickname);
                } else if (!StringUtils2.isNullOrEmpty(liveRoom.hostusername)) {
                    usernameText.setText(liveRoom.hostusername);
                }
            }

            //观看人数
            if (3 == LiveConstants.screenOrientation || 4 == LiveConstants.screenOrientation) {
                if (liveRoom != null && !StringUtils2.isNullOrEmpty(liveRoom.onlinecount) && !"0".equals(liveRoom.onlinecount)) {
                    // The count is shown only when isTest is non-empty and not "1". An empty or
                    // null isTest hides it the same way a test room does.
                    if (!StringUtils2.isNullOrEmpty(liveRoom.isTest) && !liveRoom.isTest.equals("1")) {
                        onlineText.setText(liveRoom.onlinecount +" 观看");
                        onlineText.setVisibility(View.VISIBLE);
                    } else {
                        onlineText.setVisibility(View.GONE);
                    }
                } else {
                    onlineText.setVisibility(View.GONE);
                }

                if (liveRoom != null && !StringUtils2.isNullOrEmpty(liveRoom.maxheat) && !"0".equals(liveRoom.maxheat)) {
                    if (!StringUtils2.isNullOrEmpty(liveRoom.isTest) && !liveRoom.isTest.equals("1")) {
                        hotText.setText(liveRoom.maxheat);
                        hotLayout.setVisibility(View.VISIBLE);
                    } else {
                        hotLayout.setVisibility(View.GONE);
                    }
                } else {
                    hotLayout.setVisibility(View.GONE);
                }
            }
        }



        // The badge image is loaded straight from the URL field without resizing. GONE removes its
        // space when there is no badge.
        if (!StringUtils2.isNullOrEmpty(liveRoom.idTagsColorV)) {
            levelImage.setVisibility(View.VISIBLE);
            ImageLoader3.loadImage(liveRoom.idTagsColorV, levelImage, R.drawable.transparent_bg);
        } else {
            levelImage.setVisibility(View.GONE);
        }

        if (StringUtils2.isNotEmpty(liveRoom.hostuserid)) {
            zhiboIdLayout.setVisibility(View.VISIBLE);
            zhiboIdText.setText("ID:"+liveRoom.hostuserid);
        }else{
            zhiboIdLayout.setVisibility(View.GONE);
        }



        // A new listener is built on each call and replaces the one on the avatar and name. The
        // self-check reads the liveRoom field, while routing reads the room passed to this call;
        // the two are the same object until the next setTopViewData call. When bid is non-null it
        // is sent along with the host user ID.
        OnClickListener mOtherClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveTopView.this.liveRoom != null && BaseApplication.instance.getLoginUser() != null) {
                    if (StringUtils2.isNotEmpty(LiveTopView.this.liveRoom.hostusername) && StringUtils2.isNotEmpty(BaseApplication.instance.getLoginUser().username) && LiveTopView.this.liveRoom.hostusername.equals(BaseApplication.instance.getLoginUser().username)) {
                        return;
                    }
                }
                if (context instanceof LiveDetailPlayerActivity) {
                    ((LiveDetailPlayerActivity)context).reportAnalytics("-主播头像-");
                }
                if (liveRoom.bid != null) {
                    PageRouter.openOthersInfo(context, new String[] {liveRoom.hostuserid, liveRoom.bid});
                } else {
                    PageRouter.openOthersInfo(context, liveRoom.hostuserid);
                }
            }
        };
        headImage.setOnClickListener(mOtherClickListener);
        usernameText.setOnClickListener(mOtherClickListener);
    }

    /**
     * Runs only for a logged-in user. Setting followBusy first blocks follow clicks until
     * FollowExistsTask's handleResult clears it; when no user is logged in the flag is left as it
     * was.
     */
    public void queryFollowState(){
        if(BaseApplication.instance.getLoginUser() != null) {
            followBusy = true;
            new FollowExistsTask().execute();
        }
    }

    /**
     * A test room (isTest "1") hides both the viewer count and the heat value and skips all
     * arithmetic below.
     */
    public void updateCounts(int onlinecount, int robotCount, LiveConfig liveConfig, LiveRoom liveRoom){
        if (liveRoom != null && StringUtils2.isNotEmpty(liveRoom.isTest) && liveRoom.isTest.equals("1")) {
            onlineText.setVisibility(View.GONE);
            hotLayout.setVisibility(View.GONE);
            return;
        }
        //观看人数
        if (liveConfig != null && liveConfig.onLineUserRules != null && liveConfig.onLineUserRules.size() > 0) {
            for (int i = 0; i < liveConfig.onLineUserRules.size(); i++) {
                if (onlinecount >= Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceLow) && onlinecount < Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceUpper)) {
                    if ((robotCount + Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceMultiple) * onlinecount) + Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceBase) != 0) {
                        onlineText.setVisibility(View.VISIBLE);
                        String text = (robotCount + Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceMultiple) * onlinecount +
                                Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceBase)) + " 观看";
                        onlineText.setText(text);
                    } else {
                        onlineText.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        } else {
            // Without rules the shown count is simply robots plus real viewers, and a total of
            // zero hides the text.
            int sum = robotCount + onlinecount;
            if (sum == 0) {
                onlineText.setVisibility(View.GONE);
            } else {
                onlineText.setVisibility(View.VISIBLE);
                String onLineUserNumber = sum + " 观看";
                onlineText.setText(onLineUserNumber);
            }
        }

        //热值直播
        if (liveConfig != null && liveRoom != null) {
            // Unlike the viewer count, this value does not include robotCount. It is base +
            // onlinecount * multiple from the same first matching rule, and stays 0 when no rule
            // matches or the list is null.
            long robotCountRule = 0;
            //热值直播的机器人人数
            for (int i = 0; liveConfig.onLineUserRules != null && i < liveConfig.onLineUserRules.size(); i++) {
                if (onlinecount >= Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceLow) && onlinecount < Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceUpper)) {
                    robotCountRule = Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceBase) + onlinecount * Integer.parseInt(liveConfig.onLineUserRules.get(i).concurrenceMultiple);
                    break;
                }
            }
            //热值直播的初始值
            int x = (liveConfig.heatRuleJson != null && !StringUtils2.isNullOrEmpty(liveConfig.heatRuleJson.X) ? Integer.parseInt(liveConfig.heatRuleJson.X) : 3);
            int y = (liveConfig.heatRuleJson != null && !StringUtils2.isNullOrEmpty(liveConfig.heatRuleJson.Y) ? Integer.parseInt(liveConfig.heatRuleJson.Y) : 17);
            double z = (liveConfig.heatRuleJson != null && !StringUtils2.isNullOrEmpty(liveConfig.heatRuleJson.Z) ? Double.parseDouble(liveConfig.heatRuleJson.Z) : 3.7);
            int w = (liveConfig.heatRuleJson != null && !StringUtils2.isNullOrEmpty(liveConfig.heatRuleJson.W) ? Integer.parseInt(liveConfig.heatRuleJson.W) : 3);
            long robotHeat = robotCountRule;
            long realHeat = Integer.parseInt(liveRoom.activeheat);
            // heat = round(((robotCountRule + activeheat) * x + y) * z) + w. With the defaults,
            // robotCountRule 70 and activeheat 30: (100 * 3 + 17) = 317, 317 * 3.7 = 1172.9, which
            // rounds to 1173, plus 3 gives 1176.
            long baseHeat = (robotHeat + realHeat) * x + y;
            long baseHeatUnwrapped = Math.round(baseHeat * z) + w;
            if (baseHeatUnwrapped != 0) {
                hotLayout.setVisibility(View.VISIBLE);
                // Computes the same value again for display; the heat row is hidden only when the
                // result is exactly zero.
                long currentHeat = (robotCountRule + Integer.parseInt(liveRoom.activeheat)) * x + y;
                hotText.setText(Math.round(currentHeat * z) + w + "");
            } else {
                hotLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * There are two gift slots, and a slot counts as free when its gift view is INVISIBLE. When
     * both are VISIBLE the record goes to the GiftUtils queue; otherwise the first free slot is
     * used, with the first slot tried before the second.
     */
    public void playGiftAnimation(Handler handler, GiftRecord giftRecord) {
        if (giftsViewFirst.getLandscapeGiftView().getVisibility()==View.VISIBLE&&giftsViewSecond.getLandscapeGiftView().getVisibility()==View.VISIBLE) {
            GiftUtils.addGift(giftRecord);
        } else {
            if (giftsViewFirst.getLandscapeGiftView().getVisibility() == View.INVISIBLE) {
                giftsViewFirst.showGift(handler,giftRecord);
            }else if(giftsViewSecond.getLandscapeGiftView().getVisibility()==View.INVISIBLE){
                giftsViewSecond.showGift(handler,giftRecord);
            }
        }
    }

    /**
     * Checks whether the logged-in user already follows the room's host. The request runs on a
     * background thread and the label update runs on the UI thread.
     */
    private class FollowExistsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Sends the user ID as both userid and source, and the host as destination together with
         * bid. Any exception is printed and turned into a null result.
         */
        protected String sendRequest(Void... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("messagename", "shakingRoom_userFollowExists");
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    map.put("userid", BaseApplication.getInstance().getLoginUser().userid);
                    map.put("source", BaseApplication.getInstance().getLoginUser().userid);
                }
                if (liveRoom != null){
                    map.put("destination", liveRoom.hostuserid + "");
                    map.put("bid", liveRoom.bid);
                }
                map.put("product", "live");
                return HttpUtils.requestString("sfservice.jsp", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The label defaults to "关注" and becomes "已关注" only when the JSON has state "true". A null
         * result or unparsable JSON keeps the default, and followBusy is cleared in every case.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            String followState = "关注";//result为null时，返回"关注"
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("state")) {
                        if (jObject.getString("state").equals("true")) {
                            followState  ="已关注";
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (attentionText != null)
                attentionText.setText(followState);
            followBusy = false;
        }
    }

    /**
     * Follows the host. On success the label changes to the followed text, a toast is shown and a
     * "favor" analytics event is recorded.
     */
    private class AddFollowTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * If context is not an Activity the cast throws. The catch turns that into a null result,
         * which the handler reports with the failure toast.
         */
        protected String sendRequest(Void... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("messagename", "shakingRoom_followAdd");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("spageid", ((Activity) context).getIntent().getStringExtra(TrackConfig.SOURCE_PAGE_ID));
                jsonObject.put("pageid", FUTAnalytics.getPageId(context));
                if (liveRoom != null) {
                    map.put("destination", liveRoom.hostuserid);
                    map.put("bid", liveRoom.bid);
                    jsonObject.put("ccity", liveRoom.cityname);
                }
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    map.put("source", BaseApplication.getInstance().getLoginUser().userid);
                    map.put("userid", BaseApplication.getInstance().getLoginUser().userid);
                    map.put("username", BaseApplication.getInstance().getLoginUser().username);
                }
                map.put("product", "live");
                return HttpUtils.requestString("sfservice.jsp", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * State "true" or "Already Exists" both count as success. The event carries columnId for a
         * channel room and hostUserId otherwise. Any other state, a missing state, bad JSON or a
         * null result shows the same failure toast and leaves the label unchanged.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("state")) {
                        String state = jObject.getString("state");
                        if(state.equals("true") || state.equals("Already Exists")) {
                            if (attentionText != null)
                                attentionText.setText("已关注");
                            AppUtils.showCenterToast(context, "添加关注成功");

                            HashMap<String, String> map = new HashMap<String, String>();
                            if(Integer.parseInt(liveRoom.columnid) > 0) {
                                map.put("columnId",liveRoom.columnid);
                            }else {
                                map.put("hostUserId",liveRoom.hostuserid);
                            }
                            FUTAnalytics.trackEvent("favor",map);
                        } else {
                            AppUtils.showToast(context, "操作失败，请稍后再试！");
                        }
                    } else {
                        AppUtils.showToast(context, "操作失败，请稍后再试！");
                    }
                } catch (Exception e) {
                    AppUtils.showToast(context, "操作失败，请稍后再试！");
                }
            } else {
                AppUtils.showToast(context, "操作失败，请稍后再试！");
            }
            followBusy = false;
        }
    }

    /**
     * Unfollows the host. It sends the same keys as the existence query but with a different
     * message name.
     */
    private class CancelFollowTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String sendRequest(Void... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("messagename", "shakingRoom_userFollowCancel");
                if (BaseApplication.getInstance().getLoginUser() != null) {
                    map.put("userid", BaseApplication.getInstance().getLoginUser().userid);
                    map.put("source", BaseApplication.getInstance().getLoginUser().userid);
                }
                if (liveRoom != null){
                    map.put("destination", liveRoom.hostuserid + "");
                    map.put("bid", liveRoom.bid);
                }
                map.put("product", "live");
                return HttpUtils.requestString("sfservice.jsp", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only state "true" succeeds: the label goes back to "关注", which makes the next click an
         * add, and a "cancelfavor" event is recorded. Every other outcome shows the cancel-failure
         * toast and keeps the label as it was.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("state")) {
                        if (jObject.getString("state").equals("true")) {
                            if (attentionText != null)
                                attentionText.setText("关注");
                            AppUtils.showCenterToast(context, "取消关注成功");

                            HashMap<String, String> map = new HashMap<String, String>();
                            if(Integer.parseInt(liveRoom.columnid) > 0) {
                                map.put("columnId",liveRoom.columnid);
                            }else {
                                map.put("hostUserId",liveRoom.hostuserid);
                            }
                            FUTAnalytics.trackEvent("cancelfavor",map);
                        } else {
                            AppUtils.showToast(context, "取消关注失败,请稍后再试!");
                        }
                    } else {
                        AppUtils.showToast(context, "取消关注失败,请稍后再试!");
                    }
                } catch (Exception e) {
                    AppUtils.showToast(context, "取消关注失败,请稍后再试!");
                }
            } else {
                AppUtils.showToast(context, "取消关注失败,请稍后再试!");
            }
            followBusy = false;
        }
    }

    /**
     * The animation is loaded fresh on each call, so repeated likes restart it on the praise
     * button.
     */
    public void playLikeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_live_like_change_large);
        praiseButton.startAnimation(animation);
    }

    /**
     * INVISIBLE keeps the dot's space in the layout, so the neighbouring views do not shift.
     */
    public void hideRedSpot() {
        redSpotIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * One listener serves eight controls, so the caller must tell them apart by view ID. The
     * avatar, the name and the follow label keep their own handlers set in this class.
     */
    public void setTopViewClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
        danmuIcon.setOnClickListener(listener);
        donateLayout.setOnClickListener(listener);
        rewardButton.setOnClickListener(listener);
        recommendIcon.setOnClickListener(listener);
        chatText.setOnClickListener(listener);
        flowersButton.setOnClickListener(listener);
        praiseButton.setOnClickListener(listener);
    }
    /**
     * The recommend icon is made visible in both branches; the flag only switches the red dot
     * between VISIBLE and INVISIBLE.
     */
    public void setTuiJianINVisible(boolean isTuiJianIn) {
        if (isTuiJianIn) {
            recommendIcon.setVisibility(View.VISIBLE);
            redSpotIcon.setVisibility(View.VISIBLE);
        } else {
            recommendIcon.setVisibility(View.VISIBLE);
            redSpotIcon.setVisibility(View.INVISIBLE);
        }
    }
    public void setBottomViewVisible(boolean isVisible) {
        if (isVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Shows or hides the top bar through ViewAnimator's slide helpers instead of setting its
     * visibility directly.
     */
    public void setHeadViewVisible(boolean isVisible) {
        if (isVisible) {

            ViewAnimator.slideInAndShow(topLayout);
        } else {

            ViewAnimator.slideOutAndHide(topLayout);
        }
    }
    /**
     * A null or empty count is ignored, so the previous number stays on screen.
     */
    public void setmTopViewLikesCountView (String likesCount) {
        if (!StringUtils2.isNullOrEmpty(likesCount)) {
            likesCountText.setText(likesCount);
        }
    }
    /**
     * Takes a raw View visibility constant such as VISIBLE, INVISIBLE or GONE and passes it
     * through unchanged.
     */
    public void setmTopViewLikesCountViewVisible (int visiblity) {
        likesCountText.setVisibility(visiblity);
    }
    /**
     * Reports true only for VISIBLE; both INVISIBLE and GONE give false.
     */
    public boolean getmTopViewLikesCountViewVisible() {
        return likesCountText.getVisibility() == VISIBLE;
    }
    /**
     * Switches clickability of the chat entry and the flowers button together, without changing
     * the chat text.
     */
    public void setChatEnabled(boolean enabled) {
        if (enabled) {
            chatText.setClickable(true);
            flowersButton.setClickable(true);
        }else{
            chatText.setClickable(false);
            flowersButton.setClickable(false);
        }
    }
    /**
     * Changes only the hint text; whether chat stays clickable is left to setChatEnabled.
     */
    public void showChatBanned() {
        chatText.setText("您已被禁言～");
    }
    /**
     * "0" opens comments and "1" closes them. Any other value, including null, leaves the text and
     * clickability unchanged.
     */
    public void setChatIsEnable(String chatable) {
        if ("0".equals(chatable)) {
            chatText.setText("和主播聊两句呗！");
            chatText.setClickable(true);
        } else if ("1".equals(chatable)) {
            chatText.setText("当前直播未开放评论");
            chatText.setClickable(false);
        }
    }
    /**
     * Shows or hides the reward button and the donate row together, and is the only method here
     * that makes the donate row visible again.
     */
    public void setRewardVisible(Boolean isVisible) {
        if (isVisible) {
            rewardButton.setVisibility(View.VISIBLE);
            donateLayout.setVisibility(View.VISIBLE);
        } else {
            rewardButton.setVisibility(View.GONE);
            donateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live icon view itself, so the caller can change its image or state directly.
     */
    public ImageView getTvDanMu(){
        return danmuIcon;
    }

    /**
     * The donate row is hidden in both modes, so leaving full screen brings back the bottom bar
     * and the danmu icon but not donation until setRewardVisible(true) is called.
     */
    public void setFullScreenUI(boolean isFullScreen) {
        setBottomViewVisible(!isFullScreen);
        danmuIcon.setVisibility(isFullScreen? View.GONE:View.VISIBLE);
        donateLayout.setVisibility(View.GONE);
    }
}
