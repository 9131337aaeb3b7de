/*
 * Fills the signed-in user's profile header from three sources: name and avatar from the app's
 * login user, counts and description from a UserInfo handed in, and wallet, coupon and ad-banner
 * data from two asynchronous requests. Construction inflates the layout, caches the child views,
 * runs updateUserInfo, wires the clicks and attaches the layout. bindUserInfo is the main refresh:
 * it stores the user, starts both requests and then writes the counts, description and badge. The
 * purse and coupon click branches later read their links from that stored user. The banner's
 * container is shown or hidden only from the ad request's answer, and adList is shared between
 * that callback and showAdBanner.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.FollowAndFansActivity;
import com.zalnelia.app.activity.my.MyAcountActivity;
import com.zalnelia.app.activity.my.MyDesActivity;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StatisticsUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.AdResponse;
import com.zalnelia.app.model.WalletInfo;
import com.zalnelia.app.view.CircularImage;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.banner.RecyclerViewBannerNormal;
import com.zalnelia.app.im.activities.ZalneliaChatListActivity;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHeaderView extends RelativeLayout {

    /**
     * Kept from construction and used to start every activity and browser page; the transition
     * calls also pass it to AppUtils.getActivity.
     */
    Context context;

    View contentView;

    private TextView editMaterialsView, messageView, nameView, userDescView, fansNumView, followNumView, purseView, couponNumView;
    private CircularImage headImage;
    private ImageView redpointView;
    private LinearLayout followLayout, fansLayout, purseLayout, couponLayout;
    private RecyclerViewBannerNormal bannerView;
    private FangImageView vipTagView;
    private RelativeLayout bannerLayout;

    /**
     * Filled only by the ad request callback, which clears it first, and then handed to the banner
     * by showAdBanner.
     */
    List<AdInfo> adList = new ArrayList<AdInfo>();

    public MyHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with this view as the root but not attached, so the layout keeps the layout
        // params this parent builds for it; it is attached later by addView once all fields are
        // set.
        contentView = LayoutInflater.from(context).inflate(R.layout.header_myinfo, this, false);


        editMaterialsView = (TextView) contentView.findViewById(R.id.edit_materials);
        messageView = (TextView) contentView.findViewById(R.id.tv_message);
        headImage = (CircularImage) contentView.findViewById(R.id.civ_head_img);
        nameView = (TextView) contentView.findViewById(R.id.tv_Name);
        redpointView = (ImageView) contentView.findViewById(R.id.iv_redpoint);
        userDescView = (TextView) contentView.findViewById(R.id.tv_user_desc);
        fansLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_fans_num);
        fansNumView = (TextView) contentView.findViewById(R.id.tv_user_fans_num);
        followLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_follow_num);
        followNumView = (TextView) contentView.findViewById(R.id.tv_user_follow_num);
        purseLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_mypurse);
        purseView = (TextView) contentView.findViewById(R.id.tv_user_mypurse);
        couponLayout = (LinearLayout) contentView.findViewById(R.id.ll_user_coupon);
        couponNumView = (TextView) contentView.findViewById(R.id.tv_user_couponnum);

        bannerView = (RecyclerViewBannerNormal)contentView.findViewById(R.id.ad_banner);
        bannerLayout = (RelativeLayout)contentView.findViewById(R.id.rl_banner);
        // This cast holds only if ad_banner sits directly inside a RelativeLayout in
        // header_myinfo, because a view's layout params are created by its parent.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bannerView.getLayoutParams();
        // Banner spans the screen minus margins and keeps a 327:107 aspect ratio
        layoutParams.width = DisplayUtil.screenWidth - StringUtils2.dpToPx(context, 48.0F);
        // If the screen is 1080 px wide and 48 dp comes to 144 px, the width is 936 and the height
        // is 936 / 327 * 107 = 306.27, truncated to 306.
        layoutParams.height = (int) (((float) layoutParams.width / 327) * 107);
        bannerView.setLayoutParams(layoutParams);
        AppUtils.setViewRoundCorners(bannerView,StringUtils2.dpToPx(context,4.0F));

        vipTagView = (FangImageView) contentView.findViewById(R.id.iv_tagv);


        // Must come after the findViewById calls, because it writes to nameView and headImage.
        updateUserInfo();
        bindClickListeners();

        addView(contentView);
    }

    /**
     * Reads the login user from the application object and overwrites the stored userInfo, even
     * with null. When there is no login user, the views keep whatever they showed before. The name
     * falls back from nickname to username to an empty string.
     */
    public void updateUserInfo() {
        userInfo = ZalneLiaApp.getSelf().getLoginUser();

        if (userInfo != null) {
            if (StringUtils2.isNotEmpty(userInfo.nickname)) {
                nameView.setText(userInfo.nickname);
            } else {
                if (StringUtils2.isNotEmpty(userInfo.username)) {
                    nameView.setText(userInfo.username);
                } else {
                    nameView.setText("");
                }
            }

            if (StringUtils2.isNotEmpty(userInfo.avatar)) {
                ImageLoader3.loadImage(userInfo.avatar, headImage, R.drawable.icon_user_default);
            } else {
                headImage.setImageResource(R.drawable.icon_user_default);
            }
        }
    }

    /**
     * Holds whichever user was stored last by updateUserInfo or bindUserInfo; the purse and coupon
     * click branches read their links from it.
     */
    private UserInfo userInfo;

    /**
     * Expects a non-null user, because its fields are read without a check. Both requests start
     * before any view is written, and their callbacks may land in any order. The pocket request
     * takes its phone and id from the app's login user, not from the argument.
     */
    public void bindUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;

        getMyPocketInfo();
        getBannerAdDatas();

        // The "0" defaults are written back into the caller's object, so the caller sees the
        // change as well.
        if (StringUtils2.isEmpty(userInfo.focusnum)) {
            userInfo.focusnum = "0";
        }

        if (StringUtils2.isEmpty(userInfo.fansnum)) {
            userInfo.fansnum = "0";
        }

        followNumView.setText(userInfo.focusnum);
        fansNumView.setText(userInfo.fansnum);

        if (!StringUtils2.isEmpty(userInfo.userdescription)) {
            userDescView.setText(userInfo.userdescription);
            // A disabled view does not deliver clicks, so only the empty-description prompt opens
            // MyDesActivity through the shared listener.
            userDescView.setEnabled(false);
        } else {
            userDescView.setText("你还没有填写个人简介，点击添加…");
            userDescView.setEnabled(true);
        }

        if (!StringUtils2.isEmpty(userInfo.idTagsColorV)) {
            vipTagView.setVisibility(VISIBLE);
            // The badge is shown only when a tag image address is present, and hidden otherwise so
            // it takes no space.
            ImageLoader2.loadImage(vipTagView, userInfo.idTagsColorV, -1);
        } else {
            vipTagView.setVisibility(GONE);
        }

    }

    private void bindClickListeners() {
        messageView.setOnClickListener(clickListener);
        editMaterialsView.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        fansLayout.setOnClickListener(clickListener);
        userDescView.setOnClickListener(clickListener);
        purseLayout.setOnClickListener(clickListener);
        couponLayout.setOnClickListener(clickListener);
    }

    /**
     * A single listener serves all seven views and picks the branch by view id; ids with no case
     * fall through to the default and do nothing.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_materials:
                    FUTAnalytics.trackEvent("-编辑资料-", null);
                    Intent materialsIntent = new Intent(context, MyAcountActivity.class);
                    context.startActivity(materialsIntent);
                    break;
                case R.id.tv_message:
                    FUTAnalytics.trackEvent("-我的消息-", null);
                    Intent messageIntent = new Intent(context, ZalneliaChatListActivity.class);
                    context.startActivity(messageIntent);
                    break;
                case R.id.ll_user_follow_num:
                    // The user id for the event is read from the app's login user at click time,
                    // not from the stored userInfo.
                    Map<String, String> userlogKa0012 = new HashMap<>();
                    userlogKa0012.put("userid", ZalneLiaApp.getSelf().getLoginUser().userid);
                    FUTAnalytics.trackEvent("关注数-点击-", userlogKa0012);
                    Intent followIntent = new Intent(context, FollowAndFansActivity.class);
                    context.startActivity(followIntent);
                    AppUtils.getActivity(context).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.ll_user_fans_num:
                    Map<String, String> userlogKa0011 = new HashMap<>();
                    userlogKa0011.put("userid", ZalneLiaApp.getSelf().getLoginUser().userid);
                    FUTAnalytics.trackEvent("粉丝数-点击-", userlogKa0011);
                    Intent fansIntent = new Intent(context, FollowAndFansActivity.class);
                    // Both the follow and fans entries open FollowAndFansActivity; only this extra
                    // set to true tells the screen to start on the fans list.
                    fansIntent.putExtra("toFansList", true);
                    context.startActivity(fansIntent);
                    AppUtils.getActivity(context).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.tv_user_desc:
                    Intent descIntent = new Intent(context, MyDesActivity.class);
                    context.startActivity(descIntent);
                    AppUtils.getActivity(context).overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                case R.id.ll_user_mypurse:
                    FUTAnalytics.trackEvent("-我的钱包-", null);
                    // The event is tracked on every tap, but the page opens only when a wallet
                    // link is present. isFastClick returns from onClick early so that rapid repeat
                    // taps open only one page.
                    if (userInfo != null && !StringUtils2.isEmpty(userInfo.accMoneywap)) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        PageRouter.openBrowser(context, true, false, userInfo.accMoneywap);
                    }
                    break;

                case R.id.ll_user_coupon:
                    FUTAnalytics.trackEvent("-优惠券-", null);
                    // Same rule as the purse branch, using the coupon link.
                    if (userInfo != null && !StringUtils2.isEmpty(userInfo.couponwap)) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        PageRouter.openBrowser(context, true, false, userInfo.couponwap);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Only called with a non-empty list. Otherwise the container stays hidden.
     */
    private void showAdBanner() {
        bannerLayout.setVisibility(VISIBLE);
        bannerView.initBanner(context, adList);
    }


    /**
     * Uses GONE rather than INVISIBLE, so the hidden dot takes no space.
     */
    public void setRedpointVisible(boolean visible) {
        redpointView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 获取钱包和优惠券
     */
    public void getMyPocketInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "accountInfos");
        // Both parameters come from the login user, not from the user passed to bindUserInfo.
        params.put("phone", ZalneLiaApp.getSelf().getLoginUser().mobilephone);
        params.put("soufunportID", ZalneLiaApp.getSelf().getLoginUser().userid);
        HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The asynchronous string request hands over its body as an Object, so it is cast
                // back to String here.
                String str = (String) result;

                if (!StringUtils2.isEmpty(str)) {
                    // A missing wallet or coupon value shows "0". An empty response body skips
                    // parsing and leaves both views unchanged.
                    WalletInfo walletInfo = new Gson().fromJson(str, WalletInfo.class);
                    if (!StringUtils2.isEmpty(walletInfo.wallet)) {
                        purseView.setText(walletInfo.wallet);
                    } else {
                        purseView.setText("0");
                    }

                    if (StringUtils2.isEmpty(walletInfo.coupons)) {
                        couponNumView.setText("0");
                    } else {
                        couponNumView.setText(walletInfo.coupons);
                    }
                }
            }
        });
    }

    /**
     * Requests the ad list for the current city and rebuilds adList and the banner from the
     * answer.
     */
    private void getBannerAdDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "esf_getAdinfoList");
        params.put("city", AppConfig2.currentCity);
        params.put("type", "dfwd_app");
        HttpUtils.getInstance().requestObject("sfservice.jsp", params, AdResponse.class, false, new ResponseCallback<AdResponse>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(AdResponse result) {
                super.onSuccess(result);

                StringBuffer pid = new StringBuffer();

                // The list is cleared before rebuilding, so repeated calls to bindUserInfo do not
                // pile up ads from earlier answers.
                if (adList.size() > 0) {
                    adList.clear();
                }
                bannerLayout.setVisibility(GONE); // the banner shows its own copy of the ads: an answer without ads hides it, showAdBanner shows new ones
                // Nothing is shown or reported unless the response has at least one group; the
                // container stays hidden from the line above.
                if (result != null && result.adroot != null && result.adroot.root != null
                        && result.adroot.root != null && result.adroot.root.size() > 0) {
                    for (AdResponse.AdRoot.AdGroup adGroup : result.adroot.root) {
                        if (adGroup != null && adGroup.PlaceInfo != null && adGroup.PlaceInfo.size() > 0
                                && adGroup.PlaceInfo.get(0) != null && adGroup.PlaceInfo.get(0).AdInfo != null
                                && adGroup.PlaceInfo.get(0).AdInfo.size() > 0) {
                            // Only the first PlaceInfo of each group is used. For example, two
                            // groups holding 2 and 1 ads with ids p1 and p2 give adList a size of
                            // 3 and pid the value "p1,p2,".
                            adList.addAll(adGroup.PlaceInfo.get(0).AdInfo);
                            if (!StringUtils2.isEmpty(adGroup.PlaceInfo.get(0).PlaceID)) {
                                pid.append(adGroup.PlaceInfo.get(0).PlaceID + ",");
                            }
                        }
                    }

                    // The banner is shown only when at least one group contributed ads.
                    if (adList.size() > 0) {
                        showAdBanner();
                    }
                    if (!StringUtils2.isEmpty(pid.toString()) && pid.toString().length() > 0) {
                        // Report the comma-separated place ids, trailing comma removed
                        StatisticsUtil.reportEvent(pid.deleteCharAt(pid.length() - 1).toString());
                    }
                }
            }
        });
    }
}
