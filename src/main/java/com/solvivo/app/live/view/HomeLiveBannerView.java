/*
 * Shows a home-screen header made of an auto-scrolling ad carousel and a live-stream card, both
 * sized to one height derived from the screen width. The constructor computes that height, then
 * initViews inflates the layout, looks up the child views and wires the listeners. setAdData fills
 * the carousel through BannerPagerAdapter, whose near-endless page count is folded back onto the
 * ad list by modulo, and updateIndicator lights the matching dot. setLiveData stores its LiveInfo
 * as the live card's tag, and both click listeners read that tag back to route through onAdClick.
 */
package com.solvivo.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.model.ContentInfo;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.view.AutoScrollViewPager;
import com.zalnelia.app.base.view.FangImageView;
import com.pelmetro.usertrack.FUTAnalytics;

import com.live.viewer.model.ChatMessage3;
import live.module.core.data.model.LiveInfo;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeLiveBannerView extends RelativeLayout{
    AutoScrollViewPager bannerPager;
    LinearLayout indicatorLayout,statusLayout,liveBadgeLayout;
    RelativeLayout contentLayout,liveLayout;
    HomeVideoView videoView;
    FangImageView coverImage,statusImage;
    ImageView currentIndicator,playIcon;
    LiveBulletChatView bulletChatView;
    TextView statusText,reserveText;
    View bulletChatContainer;
    /**
     * Passed to both startWithDelay and setInterval, so the first automatic scroll waits as long
     * as each later one.
     */
    int autoScrollInterval = 3000;
    /**
     * Raw adapter position from the last page selection, not folded by modulo; with three ads it
     * can read 151 while the ad at index 1 is shown.
     */
    int currentPage;
    Context context;

    /**
     * Copy of the ads last passed to setAdData; updateIndicator divides by its size to map pager
     * positions to dots.
     */
    List<AdInfo> adList = new ArrayList<>();
    private int screenWidth;
    /**
     * Shared pixel height for the carousel and the live card, fixed at construction from the
     * screen width.
     */
    private int bannerHeight;
    View rootView;

    public HomeLiveBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Keeps a 327:183 width-to-height ratio on the screen width minus 20dp. Example: a 1080px
        // screen where 20dp is 60px gives 1020 / 327 * 183 = 570.8, truncated to 570.
        bannerHeight = (int) ((screenWidth - StringUtils2.dip2px(this.context,20)) / 327.0f * 183);
        // The data methods below dereference the views looked up here, so they only work once the
        // constructor has finished.
        initViews();
    }

    /**
     * Replaces the stored ads and installs a new adapter on every call. With one ad the dots are
     * hidden, and with none a single placeholder page is shown and auto-scroll is not started. In
     * every case the pager height is then set to bannerHeight.
     */
    private void setAdData(List<AdInfo> adList) throws NumberFormatException {
        this.adList.clear();
        this.adList.addAll(adList);
        if(adList.size() > 0){
            if(adList.size() > 1) {
                buildIndicators(adList.size());
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(adList);
            bannerPager.setAdapter(pagerAdapter);
            bannerPager.startWithDelay(autoScrollInterval);
            bannerPager.setInterval(autoScrollInterval);
            //设置滑动过渡时间
            bannerPager.setScrollDurationFactor(2);
            // Starts in the middle of the huge page range so the user can swipe backwards as well
            // as forwards; size * 50 is a multiple of size, so it lands on the first ad, e.g. 3
            // ads give item 150 and 150 % 3 = 0.
            bannerPager.setCurrentItem(adList.size() * 50);
        } else {
            // The adapter recognises this Type marker and shows only the placeholder drawable with
            // no click listener, so an empty list still yields one visible page.
            AdInfo adItem = new AdInfo();
            adItem.Type = "_empty_";
            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(adItem);
            bannerPager.setAdapter(pagerAdapter);
        }
        RelativeLayout.LayoutParams bannerLayout = (LayoutParams) bannerPager.getLayoutParams();
        bannerLayout.height = bannerHeight;
        bannerPager.setLayoutParams(bannerLayout);
        invalidate();
    }

    /**
     * Fills the live card from one LiveInfo. The cover image is always loaded, and a warm-up video
     * plays over it when one is given. livestatus picks the status area: "1" shows the live badge,
     * text and bullet chat, "2" the reservation text and start time, "3" the badge, viewer count
     * and bullet chat, "-1" only reveals the status area. Null, empty or other values leave the
     * status views untouched.
     */
    private void setLiveData(LiveInfo liveInfo) {

        // The click listeners set in initViews read this tag back, so a tap before this call finds
        // null and does nothing.
        liveLayout.setTag(liveInfo);
        RelativeLayout.LayoutParams bannerLayout = (LayoutParams) liveLayout.getLayoutParams();
        bannerLayout.height = bannerHeight;
        liveLayout.setLayoutParams(bannerLayout);
        AppUtils.setViewRoundCorners(liveLayout,StringUtils2.dip2px(context,4));
        ImageLoader3.loadImage(liveInfo.coverimgurl, coverImage,R.drawable.coverPlaceholder);
        // While the warm-up video plays, the cover and play icon are hidden; onFinish shows them
        // again, so the card falls back to the still image when the clip ends.
        if(StringUtils2.isNotEmpty(liveInfo.warmvideourl)){
            videoView.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);

            videoView.setContunPlay(true);
            videoView.setSeekBarVisiable(false);
            videoView.load(liveInfo.warmvideourl.trim(), new HomeVideoView.PlaybackListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onFinish() {
                    coverImage.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.VISIBLE);
                }
            });
        }else {
            // Only the video is hidden here; the cover and play icon keep whatever visibility they
            // already had.
            videoView.setVisibility(View.GONE);
        }
        if(!StringUtils2.isEmpty(liveInfo.livestatus)){
            if("1".equals(liveInfo.livestatus)){
                statusLayout.setVisibility(View.VISIBLE);
                reserveText.setVisibility(View.GONE);
                liveBadgeLayout.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                ImageLoader3.loadImage(liveInfo.zhiboingImg,statusImage, R.drawable.zhiboingPlaceholder);
                statusLayout.setBackgroundResource(R.drawable.liveBadgeBackground);
                if(!StringUtils2.isEmpty(liveInfo.zhiboingTxt)){
                    statusText.setVisibility(VISIBLE);
                    statusText.setText(liveInfo.zhiboingTxt);
                }else{
                    statusText.setVisibility(GONE);
                }
                // Bullet chat is shown only if at least one entry converts. Null entries in danmu
                // are skipped, so a list holding only nulls hides the views just like an empty
                // list.
                if(liveInfo.danmu == null || liveInfo.danmu.size() == 0){
                    bulletChatView.setVisibility(View.GONE);
                    bulletChatContainer.setVisibility(GONE);
                }else{
                    try {
                        ArrayList<ChatMessage3> chatMessages = new ArrayList<>();

                        for (int i = 0; i < liveInfo.danmu.size(); i++) {
                            if(liveInfo.danmu.get(i)==null) {
                                continue;
                            }
                            ChatMessage3 chatMessage = new ChatMessage3();
                            chatMessage.sendernickname = liveInfo.danmu.get(i).nickName;
                            chatMessage.msg = liveInfo.danmu.get(i).content;
                            chatMessages.add(chatMessage);
                        }

                        if(chatMessages.size()>0){
                            bulletChatView.setVisibility(View.VISIBLE);
                            // The second argument is the message count capped at 3: five messages
                            // pass 3, two pass 2.
                            bulletChatView.setData(chatMessages,Math.min(chatMessages.size(), 3));
                            bulletChatContainer.setVisibility(View.VISIBLE);
                        }else{
                            bulletChatView.setVisibility(GONE);
                            bulletChatContainer.setVisibility(GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if("2".equals(liveInfo.livestatus)){//trail
                statusLayout.setVisibility(View.VISIBLE);
                reserveText.setVisibility(View.VISIBLE);
                bulletChatView.setVisibility(GONE);
                bulletChatContainer.setVisibility(GONE);
                liveBadgeLayout.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                ImageLoader3.loadImage(liveInfo.yuyuezhiboImg,statusImage, R.drawable.reservePlaceholder);
                if(!StringUtils2.isEmpty(liveInfo.starttime)){
                    statusText.setVisibility(VISIBLE);
                    statusText.setText(liveInfo.starttime);
                }else{
                    statusText.setVisibility(GONE);
                }
            }else if("3".equals(liveInfo.livestatus)){//vod
                statusLayout.setVisibility(View.VISIBLE);
                reserveText.setVisibility(View.GONE);
                bulletChatView.setVisibility(GONE);
                bulletChatContainer.setVisibility(GONE);

                liveBadgeLayout.setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.VISIBLE);
                ImageLoader3.loadImage(liveInfo.vozhiboImg,statusImage, R.drawable.voImagePlaceholder);
                // A count of exactly "0" hides the text rather than showing zero viewers; any
                // other non-empty value is shown with a fixed suffix appended, e.g. "120" plus the
                // suffix.
                if(!StringUtils2.isEmpty(liveInfo.onlinecount)){
                    if("0".equals(liveInfo.onlinecount)){
                        statusText.setVisibility(GONE);
                    }else{
                        statusText.setVisibility(VISIBLE);
                        statusText.setText(liveInfo.onlinecount+"观看");
                    }
                }else{
                    statusText.setVisibility(GONE);
                }
                // Same conversion as in status "1": null entries skipped, at most 3 passed as the
                // second argument.
                if(liveInfo.danmu == null || liveInfo.danmu.size() == 0){
                    bulletChatView.setVisibility(View.GONE);
                    bulletChatContainer.setVisibility(GONE);
                }else{
                    try {
                        ArrayList<ChatMessage3> chatMessages = new ArrayList<>();

                        for (int i = 0; i < liveInfo.danmu.size(); i++) {
                            if(liveInfo.danmu.get(i)==null) {
                                continue;
                            }
                            ChatMessage3 chatMessage = new ChatMessage3();
                            chatMessage.sendernickname = liveInfo.danmu.get(i).nickName;
                            chatMessage.msg = liveInfo.danmu.get(i).content;
                            chatMessages.add(chatMessage);
                        }

                        if(chatMessages.size()>0){
                            bulletChatView.setVisibility(View.VISIBLE);
                            bulletChatView.setData(chatMessages,Math.min(chatMessages.size(), 3));
                            bulletChatContainer.setVisibility(View.VISIBLE);
                        }else{
                            bulletChatView.setVisibility(GONE);
                            bulletChatContainer.setVisibility(GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if("-1".equals(liveInfo.livestatus)){
                statusLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 广告点击事件处理，跳转目标页面
     * @param liveInfo
     */
    private void onAdClick(LiveInfo liveInfo) {
        // The analytics event is recorded on every click before routing, whichever target is
        // chosen.
        FUTAnalytics.trackEvent("顶部-直播运营位-", null);
        // A non-empty wapfly overrides everything else: it opens in the browser and no ContentInfo
        // is built.
        if(StringUtils2.isNotEmpty(liveInfo.wapfly)){
            PageRouter.openBrowser(context,true,false,liveInfo.wapfly);
        }else{
            ContentInfo model = new ContentInfo();
            // livestatus is mapped to the ContentInfo type: "3" gives type "1" with videoid as
            // streamid, "2" gives type "2", and any other value, including empty, gives type "0".
            // zhiboid is copied in every branch when present.
            if(StringUtils2.isNotEmpty(liveInfo.livestatus) && "3".equals(liveInfo.livestatus)){
                model.type = "1";
                if(StringUtils2.isNotEmpty(liveInfo.videoid)){
                    model.streamid = liveInfo.videoid;
                }
                if(StringUtils2.isNotEmpty(liveInfo.zhiboid)){
                    model.zhiboid = liveInfo.zhiboid;
                }
            }else if(StringUtils2.isNotEmpty(liveInfo.livestatus) && "2".equals(liveInfo.livestatus)){
                if(StringUtils2.isNotEmpty(liveInfo.zhiboid)){
                    model.zhiboid = liveInfo.zhiboid;
                }
                model.type = "2";
            }else{
                if(StringUtils2.isNotEmpty(liveInfo.zhiboid)){
                    model.zhiboid = liveInfo.zhiboid;
                }
                model.type = "0";
            }
            // Optional fields are copied only when non-empty, so AdInfo keeps its own
            // defaults otherwise. liveurl is always copied, even when null or empty.
            if(StringUtils2.isNotEmpty(liveInfo.screentype)){
                model.screentype = liveInfo.screentype;
            }
            if(StringUtils2.isNotEmpty(liveInfo.hostuserid)){
                model.hostuserid = liveInfo.hostuserid;
            }
            if(StringUtils2.isNotEmpty(liveInfo.columnid)){
                model.columnid = liveInfo.columnid;
            }
            model.liveurl = liveInfo.liveurl;
            if(StringUtils2.isNotEmpty(liveInfo.multitype)){
                model.multitype = liveInfo.multitype;
            }
            PageRouter.openLiveParams(context, model);
        }
    }

    /**
     * 构建广告页面导航点
     * @param size
     */
    private void buildIndicators(int size) {
        // All dots are removed and rebuilt, so repeated calls do not stack old ones.
        indicatorLayout.setVisibility(VISIBLE);
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(context);
            // Each dot is a 12dp by 2dp bar with 1dp side margins; all start dim and
            // updateIndicator(0) brightens the first.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    StringUtils2.dip2px(context, 12),
                    StringUtils2.dip2px(context, 2));
            layoutParams.setMargins(
                    StringUtils2.dip2px(context, 1),
                    0,
                    StringUtils2.dip2px(context, 1), 0);
            indicator.setLayoutParams(layoutParams);
            indicator.setBackgroundColor(android.graphics.Color.parseColor("#66FFFFFF"));
            indicatorLayout.addView(indicator);
        }
        updateIndicator(0);
    }

    private void initViews() {
        // Inflated without a parent; it is attached by addView at the end of this method.
        rootView = LayoutInflater.from(context).inflate(R.layout.bannerLayout, null, false);

        bannerPager = rootView.findViewById(R.id.bannerPager);
        indicatorLayout = rootView.findViewById(R.id.indicatorLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        liveLayout = rootView.findViewById(R.id.liveRoot);
        videoView = rootView.findViewById(R.id.videoView);
        liveLayout = rootView.findViewById(R.id.liveLayout);
        coverImage = rootView.findViewById(R.id.coverImage);
        playIcon = rootView.findViewById(R.id.playIcon);
        bulletChatView = rootView.findViewById(R.id.bulletChatView);
        bulletChatContainer = rootView.findViewById(R.id.bulletChatContainer);
        statusLayout = rootView.findViewById(R.id.statusLayout);
        statusImage = rootView.findViewById(R.id.statusImage);
        statusText = rootView.findViewById(R.id.statusText);
        reserveText = rootView.findViewById(R.id.reserveText);
        liveBadgeLayout = rootView.findViewById(R.id.liveBadgeLayout);

        // Rounded 4dp corners, matching the live card in setLiveData.
        AppUtils.setViewRoundCorners(bannerPager,StringUtils2.dip2px(context,4));

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The raw position is passed in; updateIndicator folds it onto the ad count.
                updateIndicator(i);
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        liveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                LiveInfo liveInfo = (LiveInfo) liveLayout.getTag();
                if (liveInfo != null) {
                    onAdClick(liveInfo);
                }

            }
        });
        // The bullet-chat area routes to the same onAdClick as the card, using the LiveInfo stored
        // on liveLayout's tag.
        bulletChatContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick()) {
                    return;
                }
                LiveInfo liveInfo = (LiveInfo) liveLayout.getTag();
                if (liveInfo != null) {
                    onAdClick(liveInfo);
                }
            }
        });

        addView(rootView);
    }

    /**
     * 更新广告页面导航点
     * @param position
     */
    protected void updateIndicator(int position) {
        // Maps a pager position to a dot index by modulo over adList, e.g. 3 ads and position 152
        // give dot 2; position 0 skips the modulo, so updateIndicator(0) never divides.
        int p = 0;
        if(position != 0){
            p = position % adList.size();
        }
        // The previously lit dot is dimmed first, so only the newly chosen dot stays bright.
        if (currentIndicator != null) {
            currentIndicator.setBackgroundColor(android.graphics.Color.parseColor("#66FFFFFF"));

        }
        currentIndicator = (ImageView) indicatorLayout.getChildAt(p);
        // getChildAt returns null when there is no dot at p, for example before buildIndicators
        // has run; the method then stops with currentIndicator null.
        if(currentIndicator==null){
            return;
        }
        currentIndicator.setBackgroundColor(android.graphics.Color.parseColor("#FFFFFFFF"));
    }

    public void setIntentData(HashMap<String, String> hashMap) {

    }
    public void setContentPadding(int left, int top,int right,int bottom){
        // Arguments are in dp; each is converted with dpToPx before being applied to
        // contentLayout.
        contentLayout.setPadding(StringUtils2.dpToPx(left),StringUtils2.dpToPx(top),StringUtils2.dpToPx(right),StringUtils2.dpToPx(bottom));
    }
    public void setShowTopColor(boolean isShow){

    }
    /**
     * Pixel height computed in the constructor; nothing here changes it afterwards.
     */
    public int getBannerHeight() {
        return bannerHeight;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only logs the new visibility; playback and auto-scroll are not touched here.
        LogUtils.logDebug("home_new_live_video","onWindowVisibilityChanged : visibility = " + visibility);

    }

    /**
     * ViewPager滑动的自定义adapter
     *
     */
    private class BannerPagerAdapter extends PagerAdapter {
        /**
         * The adapter's own list, filled by addAll, so later changes to the view's adList do not
         * change the pages this adapter serves.
         */
        List<AdInfo> items = new ArrayList<>();
        BannerClickListener clickListener = new BannerClickListener();
        /**
         * Number of getItemPosition calls still to answer POSITION_NONE after
         * notifyDataSetChanged.
         */
        private int pendingNotify = 0;

        public BannerPagerAdapter(List<AdInfo> items) {
            this.items.clear();
            this.items.addAll(items);
        }
        public BannerPagerAdapter(AdInfo item) {
            this.items.clear();
            this.items.add(item);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // super reaches the View overload below, which does nothing; removing the page view
            // from the container is the real work.
            super.destroyItem(container, position, object);
            container.removeView((View) object);
        }

        /**
         * Zero or one item gives that exact count; two or more give Integer.MAX_VALUE pages so
         * swiping appears endless, and instantiateItem folds each position back by modulo.
         */
        @Override
        public int getCount() {
            if(items.size() <= 1)
                return items.size();
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call spends one pending notify and answers POSITION_NONE, so the pager destroys
            // and re-creates its pages instead of keeping stale ones.
            if(pendingNotify > 0){
                pendingNotify --;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms the counter before the superclass triggers the pager's getItemPosition calls;
            // with two or more items it becomes Integer.MAX_VALUE.
            pendingNotify = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is inflated for every position; views are never reused.
            View convertView = LayoutInflater.from(context).inflate(R.layout.bannerItemLayout, null);

            FangImageView adImage = convertView.findViewById(R.id.adImage);
            ImageView adTag = convertView.findViewById(R.id.adTag);

            // Example: 3 items and position 151 give p = 1.
            int p = 0;
            if(position != 0){
                p = position % items.size();
            }
            // The placeholder from setAdData gets a background and no click listener; real ads
            // load Src and carry their AdInfo as the tag.
            if(!"_empty_".equals(items.get(p).Type)){
                ImageLoader3.loadImage(items.get(p).Src,adImage,R.drawable.adPlaceholder);
                adImage.setTag(items.get(p));
                adImage.setOnClickListener(clickListener);
            }else{
                adImage.setBackgroundResource(R.drawable.adPlaceholder);
            }

            // The ad tag is hidden only when adtag is exactly "0"; null, empty or any other value
            // shows it.
            if(StringUtils2.isNotEmpty(items.get(p).adtag) && "0".equals(items.get(p).adtag)){
                adTag.setVisibility(GONE);
            }else{
                adTag.setVisibility(VISIBLE);
            }
            RelativeLayout.LayoutParams imgLayout = (LayoutParams) adImage.getLayoutParams();
            // The same 327:183 height as bannerHeight plus another 20dp; with the 1080px example,
            // 570.8 + 60 truncates to 630.
            imgLayout.height = (int) (((screenWidth - StringUtils2.dip2px(context,20)) / 327.0f * 183) + StringUtils2.dip2px(context,20) );
            adImage.setLayoutParams(imgLayout);
            container.addView(convertView);
            return convertView;
        }

        /**
         * PagerAdapter's default for this overload throws, so this empty override is what lets the
         * super call in the ViewGroup overload return.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {

        }

        private class BannerClickListener implements OnClickListener {
            @Override
            public void onClick(View view) {
                if(view instanceof ImageView){

                }
            }
        }
    }

}
