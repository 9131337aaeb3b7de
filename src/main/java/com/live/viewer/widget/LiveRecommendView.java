/*
 * Shows a recommendation card over the live stream: it loads a list of entries for the live ID off
 * the main thread, binds the first entry into one of three panels and cycles it on a timer. The
 * handler drives the cycle with message 0 (show) and message 1 (hide), and each step schedules the
 * other after intervalMillis. recommendList, recommendInfo and showRecommend are shared between
 * the loader's result callback, the handler and the hide animation's end callback. setLiveId has
 * to be called before setShowRecommendView or setIntervalAndShow, because the request reads liveId
 * when it runs.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalnelia.app.R;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.HouseListResponse;
import com.live.viewer.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRecommendView extends LinearLayout {

    private Context context;
    private View rootView;
    private ImageView coverImage;
    private RelativeLayout loupanLayout;
    private TextView titleView;
    private TextView descView;
    private TextView priceView;
    private TextView priceUnitView;
    private RelativeLayout ztLayout;
    private TextView ztTitleView;
    private TextView ztDescView;
    private TextView qrcodeView;
    /**
     * Only the hide step and onAttachedToWindow read this flag. A show that is already posted
     * still runs when it is false, but no further show is scheduled after the next hide.
     */
    private boolean showRecommend;
    private RecommendTask recommendTask;
    /**
     * Holds the last response from the loader. It is overwritten even with null, so a failed
     * reload drops the previous list.
     */
    private HouseListResponse recommendList;
    /**
     * Holds the entry being shown or about to be shown. The hide animation's end callback sets it
     * to null.
     */
    private HouseDetail recommendInfo;
    private String liveId;
    /**
     * The same value sets both how long the card stays visible and the gap before it reappears.
     * With the default of 5000 the card is shown for 5 s and hidden for 5 s.
     */
    private int intervalMillis = 5000;
    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the view. bindRecommend and hideRecommend touch views from here, so construction must happen
     * on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // bindRecommend reads houseDetail.type, so after a hide the first loaded
                    // entry is taken again, and the cycle ends if there is none.
                    if (recommendInfo == null && recommendList != null && recommendList.dataList != null
                            && recommendList.dataList.size() > 0) {
                        recommendInfo = recommendList.dataList.get(0);
                    }
                    if (recommendInfo == null) {
                        break;
                    }
                    bindRecommend(recommendInfo);
                    // Both pending messages are removed before the hide is scheduled, so at most
                    // one transition is ever queued, even when startRecommend and the loader both
                    // post a show.
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, intervalMillis);

                    break;
                case 1:
                    // The hide animation starts at once, but the visibility change and the
                    // clearing of recommendInfo wait until the animation ends.
                    hideRecommend();
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    if (showRecommend) {
                        handler.sendEmptyMessageDelayed(0, intervalMillis);
                    }

                    break;
            }
        }
    };

    public LiveRecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        this.setVisibility(GONE);
        // Inflated without a parent and then added as the single child; the view itself stays GONE
        // until the first show.
        rootView = LayoutInflater.from(context).inflate(R.layout.live_recommend_view_layout, null);
        AppUtils.setViewRoundCorners(rootView, StringUtils2.dip2px(context, 4));
        coverImage = rootView.findViewById(R.id.image);
        loupanLayout = rootView.findViewById(R.id.rl_xf_loupan);
        titleView = rootView.findViewById(R.id.tv_xf_title);
        descView = rootView.findViewById(R.id.tv_xf_des);
        priceView = rootView.findViewById(R.id.tv_xf_price);
        priceUnitView = rootView.findViewById(R.id.tv_xf_price_unit);
        ztLayout = rootView.findViewById(R.id.rl_zt);
        ztTitleView = rootView.findViewById(R.id.tv_zt_title);
        ztDescView = rootView.findViewById(R.id.tv_zt_des);
        qrcodeView = rootView.findViewById(R.id.tv_qrcode);
        this.setOrientation(VERTICAL);
        this.addView(rootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removes both pending messages, so reattaching restarts the cycle from
        // whichever state the visibility shows.
        if (getVisibility() == VISIBLE) {
            handler.sendEmptyMessageDelayed(1, intervalMillis);
        } else if (showRecommend) {
            handler.sendEmptyMessageDelayed(0, intervalMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Starts a new load whatever the flag is. A non-empty result always posts one show, so with
     * false the first entry still appears once, then hides and does not return.
     */
    public void setShowRecommendView(boolean flag) {
        this.showRecommend = flag;
        loadRecommend();
    }

    /**
     * The interval is in milliseconds. It only affects messages scheduled after this call, not one
     * already pending.
     */
    public void setIntervalAndShow(int interval, boolean flag) {
        this.intervalMillis = interval;
        setShowRecommendView(flag);
    }

    public void startRecommend(HouseDetail houseDetail, boolean flag) {
        this.recommendInfo = houseDetail;
        // A zero-delay show; case 0 then drops any pending transitions and schedules the hide.
        this.handler.sendEmptyMessageDelayed(0, 0);
    }

    private void loadRecommend() {
        // Only a task that has not started yet is cancelled. A task already running still delivers
        // its result, which updates recommendList and posts another show.
        if (recommendTask != null && recommendTask.getStatus() == AsyncTask.Status.PENDING) {
            recommendTask.cancel(true);
        }
        recommendTask = new RecommendTask();
        recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void bindRecommend(HouseDetail houseDetail) {
        // An entry whose type matches none of the six labels changes nothing on screen, but the
        // handler still schedules a hide for it.
        if ("新房楼盘".equals(houseDetail.type) || "新房房源".equals(houseDetail.type)
                || "二手房小区".equals(houseDetail.type) || "二手房房源".equals(houseDetail.type)
                || "二维码".equals(houseDetail.type)
                || "专题".equals(houseDetail.type)) {
            Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.anim_view_center_fade_in);
            rootView.startAnimation(animationIn);
            this.setVisibility(View.VISIBLE);
            // The cover is loaded for every recognised type, and the drawable is the placeholder
            // shown when loading fails.
            ImageLoader3.loadImage(houseDetail.coverImgUrl, coverImage, R.drawable.about_logo);
            switch (houseDetail.type) {
                case "新房楼盘":
                case "新房房源":
                    bindLoupan(houseDetail);
                    break;
                case "二手房小区":
                case "二手房房源":
                    bindSecondHand(houseDetail);
                    break;
                case "专题":
                    bindSpecial(houseDetail);
                    break;
                case "二维码":
                    bindQrcode(houseDetail);
                    break;
            }
        }
    }

    private void bindQrcode(HouseDetail house) {
        loupanLayout.setVisibility(GONE);
        ztLayout.setVisibility(GONE);
        qrcodeView.setVisibility(VISIBLE);
        if (!StringUtils2.isNullOrEmpty(house.description)) {
            qrcodeView.setText(house.description);
        }
    }

    private void bindLoupan(HouseDetail house) {
        loupanLayout.setVisibility(VISIBLE);
        ztLayout.setVisibility(GONE);
        qrcodeView.setVisibility(GONE);
        titleView.setText(house.subject);
        descView.setText(formatArea(house.district, house.tradingArea));
        // When price is empty, priceView keeps whatever text an earlier entry left in it.
        if (!StringUtils2.isNullOrEmpty(house.price)) {
            // Example: price "25000元/平米" with unit "元/平米" gives "25000", so the digits show at 14
            // dip and the unit at 11 dip.
            String price = extractPrice(house.price, house.priceunit);
            if (!StringUtils2.isNullOrEmpty(price)) {
                SpannableString spannableString = buildPriceSpan(house.price, price, house.priceunit, 14, 11);
                priceView.setText(spannableString);
            } else {
                priceView.setText(house.price);
            }
        }
    }

    private void bindSecondHand(HouseDetail house) {
        loupanLayout.setVisibility(VISIBLE);
        ztLayout.setVisibility(GONE);
        qrcodeView.setVisibility(GONE);
        titleView.setText(house.subject);
        descView.setText(formatArea(house.district, house.tradingArea));
        if (!StringUtils2.isNullOrEmpty(house.price)) {
            String price = extractPrice(house.price, house.priceunit);
            if (!StringUtils2.isNullOrEmpty(price)) {
                SpannableString spannableString = buildPriceSpan(house.price, price, house.priceunit, 14, 11);
                priceView.setText(spannableString);
            } else {
                priceView.setText(house.price);
            }
        }
    }

    /**
     * 构造字体
     *
     * @param totalStr     总字符串
     * @param spannableStr 需要改变大小的字符串
     * @param unitStr      单位
     */
    public static SpannableString buildPriceSpan(String totalStr, String spannableStr, String unitStr, int bigSize, int smallSize) {
        SpannableString spannableString = new SpannableString(totalStr);
        // The large size always covers the first spannableStr.length() characters of totalStr,
        // counted from index 0. Example: totalStr "300万" with spannableStr "300" and no unit sets
        // 0..3 large and 3..4 small.
        spannableString.setSpan(new AbsoluteSizeSpan(bigSize, true), 0, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if (!StringUtils2.isNullOrEmpty(unitStr)) {
            // A unit that does not occur in totalStr adds no small span, so only the leading part
            // is resized.
            if (totalStr.contains(unitStr)) {
                int index = totalStr.indexOf(unitStr);
                spannableString.setSpan(new AbsoluteSizeSpan(smallSize, true), index, totalStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // Without a unit, the whole tail after the leading part is set small, and only when
            // that tail exists.
            if (totalStr.length() > spannableStr.length()) {
                spannableString.setSpan(new AbsoluteSizeSpan(smallSize, true), spannableStr.length(), totalStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }

    public String extractPrice(String str, String unit) {
        // The digit check comes first, so m.find() below is sure to succeed and m.group() cannot
        // throw.
        if (hasDigit(str)) {
            if (!StringUtils2.isNullOrEmpty(unit)) {
                // Every occurrence of the unit is removed, not only a trailing one.
                return str.replace(unit, "");
            } else {
                // Without a unit the result is the first run of digits only. Example: "120-150万"
                // gives "120".
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(str);
                m.find();
                return m.group();
            }
        }
        return "";
    }

    public boolean hasDigit(String content) {
        boolean flag = false;
        // Because "." does not match line terminators, matches() returns false when a line break
        // comes before the digits.
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches()) flag = true;
        return flag;
    }

    private void bindSpecial(HouseDetail house) {
        loupanLayout.setVisibility(GONE);
        qrcodeView.setVisibility(GONE);
        ztLayout.setVisibility(VISIBLE);
        ztTitleView.setText(house.subject);
        ztDescView.setText(house.description);
    }

    private void hideRecommend() {
        // The listener is attached right after startAnimation. The view does not advance the
        // animation until it next draws, so the end callback still fires.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_view_center_fade_out);
        rootView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                // From here until the next show, getliveRecommendInfo returns null.
                recommendInfo = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 区域和商圈以-相连
     */
    private String formatArea(String dis, String trd) {
        // Example: ("A", "B") gives "A-B", ("", "B") gives "B", and two empty values give "-".
        if (StringUtils2.isNullOrEmpty(dis) || StringUtils2.isNullOrEmpty(trd)) {
            if (StringUtils2.isNullOrEmpty(dis) && !StringUtils2.isNullOrEmpty(trd)) {
                return trd;
            } else if (!StringUtils2.isNullOrEmpty(dis) && StringUtils2.isNullOrEmpty(trd)) {
                return dis;
            } else
                return "-";
        } else {
            return dis + "-" + trd;
        }
    }

    private class RecommendTask extends AsyncTask<Void, Void, HouseListResponse> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HouseListResponse doInBackground(Void... params) {
            return requestRecommend(params);
        }

        @Override
        protected void onPostExecute(HouseListResponse houseDetails) {
            onRecommendLoaded(houseDetails);
        }

        protected HouseListResponse requestRecommend(Void... params) {
            // Any exception, whether in the HTTP call or in parsing the JSON, is caught and the
            // result stays null.
            HouseListResponse response = null;
            try {
                Map<String, String> map = new HashMap<>();
                map.put("messagename", "GetSelectRecommendList");
                map.put("zhiboid", liveId);
                map.put("service", "FangAppAndroid");
                // liveId is read here on the worker thread when the request runs, not when the
                // task is created.
                String jsonStr = HttpUtils.requestString("txylive.jsp", map);
                Gson gson = new GsonBuilder().create();
                response = gson.fromJson(jsonStr, HouseListResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void onRecommendLoaded(HouseListResponse response) {
            // An empty or null response returns without posting, so a cycle already running keeps
            // using its previous recommendInfo until a hide clears it.
            recommendList = response;
            if (response == null || response.dataList == null || response.dataList.size() <= 0) {
                return;
            }
            // Always starts from the first entry, and posting with zero delay runs the show on the
            // handler's thread after the current work.
            recommendInfo = response.dataList.get(0);
            handler.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * Returns the entry currently bound, or null after a hide has finished and before the next
     * show.
     */
    public HouseDetail getliveRecommendInfo() {
        return recommendInfo;
    }
}
