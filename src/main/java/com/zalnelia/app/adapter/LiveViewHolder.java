/*
 * Binds one item of a live-video feed to its row views, picking the layout from an integer view
 * type fixed at construction. The constructor works out the card size and looks up only the views
 * that type needs. bind then switches on the same type to one bind method, so the two switches
 * must stay in step. Types 1 to 3 first pass through normalizeData, which rewrites fields in place
 * when sourcePage is "HomeZbTab", before the cover, title, counts, tags and live-status badge are
 * filled. Clicks go through PageRouter or start HomeLiveActivity, and analytics events carry the
 * position plus one.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.HomeLiveActivity;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StatisticsUtil;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.AutoSplitTextView;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.banner.RecyclerViewBannerBase;
import com.zalnelia.app.base.view.banner.RecyclerViewBannerNormal;
import com.zalnelia.app.model.VideoBase;
import com.zalnelia.app.view.LinearLayoutItemDecoration;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Views are found once in the constructor and reused by every bind call, so a bind method that
 * leaves a view untouched keeps whatever an earlier call set on it.
 */
public class LiveViewHolder extends BaseViewHolder<VideoBase>{
    Context context;
    LinearLayout headerLayout;
    TextView titleView;
    TextView topMoreView;
    TextView bottomMoreView;
    RelativeLayout bottomLayout;
    /**
     * Horizontal anchor strip used only by type 8; its AnchorAdapter is created once in
     * initAnchorList and reused by every later bind.
     */
    RecyclerView anchorList;
    LinearLayout singleImageLayout;
    ImageView singleImage;
    GridView imageGrid;
    RelativeLayout topLayout;
    /**
     * Shown instead of rootLayout when the item's rectype is "juhe"; each card binder toggles the
     * two together so only one of them is visible.
     */
    RelativeLayout predictLayout;
    LinearLayout statusLayout;
    LinearLayout watchCountLayout;
    LinearLayout statusBgLayout;
    LinearLayout rootLayout;
    /**
     * Looked up only for type 3, together with rlTabLayout and liveTagImage, so only
     * bindLiveCardType3 may touch them; for other types they stay null.
     */
    RelativeLayout liveTagLayout;
    FangImageView liveTagImage;
    TextView nameView;
    TextView statusView;
    TextView timeView;
    TextView watchCountView;
    TextView predictView;
    /**
     * Rank label, made visible only when sourcePage is "HomeTopList", where it takes the place of
     * the live-status badge.
     */
    TextView topView;
    FangImageView spotImage;
    FangImageView picImage;
    FangImageView predictPicImage;
    CustomRoundImageView avatarImage;
    ImageView playIcon;
    ImageView watchIcon;
    /**直播内容*/
    AutoSplitTextView contentView;
    /**标签*/
    TextView tag1View;
    /**标签*/
    TextView tag2View;
    /**楼盘*/
    TextView projView;
    LinearLayout tagLayout;
    /**
     * Type-3 container for the watch count; bindLiveCardType3 shows or hides it where the other
     * card types use watchCountLayout.
     */
    RelativeLayout rlTabLayout;
    View dividerBottom,dividerTop;
    /**
     * Defaults to 1, so the three-argument constructor builds the half-width type-1 card; both
     * constructors and bind branch on this value, and nothing changes it after construction.
     */
    private int viewType = 1;
    /**
     * Card size in pixels, set by the constructor from the screen width and read by the bind
     * methods to size the cover, banner or single image; types 5, 6, 7, 8 and 10 leave both at
     * zero.
     */
    private int itemWidth,itemHeight;
    /**
     * Name of the hosting page; normalizeData, the project label and the rank label all branch on
     * it, and contains() is called on it, so it must be non-null.
     */
    private String sourcePage;
    /**
     * Looked up only for type 4 and used only by bindBanner.
     */
    RecyclerViewBannerNormal banner;

    public LiveViewHolder(View itemView,Context context,String sourcePage) {
        super(itemView);
        this.context = context;
        this.sourcePage = sourcePage;
        // Half-width 16:9 card: 58dp is taken off the screen width and the rest halved, e.g.
        // screenWidth 1080 with dpToPx(58) returning 174 gives (1080-174)/2 = 453, and height
        // 453/16*9 = 254.8, truncated to 254.
        itemWidth = (int) ((DisplayUtil.screenWidth - StringUtils2.dpToPx(58)) / 2d);
        itemHeight = (int) (itemWidth / 16d * 9);
        initCommon();
    }
    /**
     * Each branch finds only the views its matching bind method uses, so adding a type needs a
     * branch both here and in bind, or the bind method will meet null views.
     */
    public LiveViewHolder(View itemView, Context context,String sourcePage, int viewType) {
        super(itemView);
        this.context = context;
        this.sourcePage = sourcePage;
        this.viewType = viewType;

        if(8 == viewType){
            initAnchorList();
        }else if(9 == viewType){
            // Full-width strip three times wider than tall: with screenWidth 1080 and dpToPx(48)
            // returning 144, width is 936 and the fallback height is 312.
            itemWidth = DisplayUtil.screenWidth - StringUtils2.dpToPx(48);
            itemHeight = itemWidth / 3;
            initSingleImage();
        }else if(10 == viewType){
            initImageGrid();
        }else if(7 == viewType){
            initBottomMore();
        }else if(6 == viewType){
            initTopMore();
        }else if(5 == viewType){
            initHeader();
        }else if(4 == viewType){
            // Full-width 16:9 banner: a 936 width gives 936/16*9 = 526.5, truncated to 526.
            itemWidth = DisplayUtil.screenWidth - StringUtils2.dpToPx(48);
            itemHeight = (int) (itemWidth / 16d * 9);
            initBanner();
        }else if(1 == viewType||2 == viewType){
            itemWidth = (int) ((DisplayUtil.screenWidth - StringUtils2.dpToPx(58)) / 2d);
            itemHeight = (int) (itemWidth / 16d * 9);
            initCommon();
        }else{
            // Any other type, 3 included, gets a full-width 16:9 card; initCommon then adds the
            // views that only type 3 uses.
            itemWidth = DisplayUtil.screenWidth - StringUtils2.dpToPx(48);
            itemHeight = (int) (itemWidth / 16d * 9);
            initCommon();
        }
    }

    private void initAnchorList(){
        anchorList = (RecyclerView) itemView.findViewById(R.id.anchorRecyclerView);
        // Horizontal and not reversed, so anchors scroll left to right.
        anchorList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        anchorList.addItemDecoration(new LinearLayoutItemDecoration(this.context, R.dimen.anchor_list_hor_space, R.dimen.anchor_list_ver_space));
        AnchorAdapter adapter = new AnchorAdapter(this.context);
        anchorList.setAdapter(adapter);
        // The adapter is also kept as the view's tag, while bindAnchorList reads it back through
        // getAdapter.
        anchorList.setTag(adapter);
    }

    private void initSingleImage(){
        singleImageLayout = (LinearLayout) itemView.findViewById(R.id.ll_singleImageView);
        singleImage = (ImageView) itemView.findViewById(R.id.singleImageView);
    }

    private void initImageGrid(){
        imageGrid = (GridView) itemView.findViewById(R.id.imageGridView);
    }

    private void initHeader(){
        headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
    }

    private void initTopMore(){
        titleView = (TextView) itemView.findViewById(R.id.itemTitle);
        topMoreView = (TextView) itemView.findViewById(R.id.tv_top_more);
    }

    private void initBottomMore(){
        bottomLayout = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
        bottomMoreView = (TextView) itemView.findViewById(R.id.tv_bottom_more);
    }

    private void initBanner(){
        dividerBottom = itemView.findViewById(R.id.view_divider_bottom);
        dividerTop = itemView.findViewById(R.id.view_divider_top);
        banner = (RecyclerViewBannerNormal) itemView.findViewById(R.id.bannerViewPager);
    }

    private void initCommon(){
        rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_all);
        watchCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_tab);
        statusLayout = (LinearLayout) itemView.findViewById(R.id.ll_status);
        statusBgLayout = (LinearLayout) itemView.findViewById(R.id.ll_statusbg);
        topLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top);
        predictLayout = (RelativeLayout) itemView.findViewById(R.id.rl_predict);
        watchCountView = (TextView) itemView.findViewById(R.id.tv_watch_count);
        contentView = (AutoSplitTextView) itemView.findViewById(R.id.tv_content);
        statusView = (TextView) itemView.findViewById(R.id.tv_status);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        spotImage = (FangImageView) itemView.findViewById(R.id.iv_spot);
        predictView = (TextView) itemView.findViewById(R.id.tv_predict);
        picImage = (FangImageView) itemView.findViewById(R.id.iv_pic);
        predictPicImage = (FangImageView) itemView.findViewById(R.id.iv_pic_predict);
        avatarImage = (CustomRoundImageView) itemView.findViewById(R.id.iv_icon);
        watchIcon = (ImageView) itemView.findViewById(R.id.iv_watch);
        playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
        topView = (TextView) itemView.findViewById(R.id.tv_top);
        tag1View = (TextView) itemView.findViewById(R.id.tv_tag1);
        tag2View = (TextView) itemView.findViewById(R.id.tv_tag2);
        projView = (TextView) itemView.findViewById(R.id.tv_proj);
        tagLayout = (LinearLayout) itemView.findViewById(R.id.ll_tag);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);

        // Only the waterfall card has these views; for every other type they are left null.
        if(3 == viewType){
            rlTabLayout = (RelativeLayout) itemView.findViewById(R.id.rl_tab);
            liveTagLayout = (RelativeLayout) itemView.findViewById(R.id.rl_livetag);
            liveTagImage = (FangImageView) itemView.findViewById(R.id.iv_livetag);
        }
    }

    /**
     * A null item is ignored. Otherwise dispatch on viewType; types 1 to 3 are normalized first,
     * and a type that matches no branch here (such as 11) is normalized but binds nothing.
     */
    @Override
    public void bind(final VideoBase item, final int position) {
        if (item == null)
            return;

        if(8 == viewType){// 主播列表
            bindAnchorList(item,position);
        }else if(9 == viewType){//单个静态图片
            bindSingleImage(item, position);
        }else if(10 == viewType){// 图片网格显示
            bindImageGrid(item,position);
        }else if(7 == viewType){// 底部更多
            bindBottomMore(item,position);
        }else if(6 == viewType){// 顶部更多
            bindTopMore(item,position);
        }else if(5 == viewType){//头部
            bindHeader(item,position);
        }else if(4 == viewType){//第一屏广告位
            bindBanner(item,position);
        }else{
            // normalizeData returns the same object after filling it in place, so both the card
            // binder and the click handlers it installs see the rewritten fields.
            VideoBase base = normalizeData(item);

            if(1 == viewType){//老样式
                bindLiveCard(base,position);
            }else if(2 == viewType){//新样式
                bindLiveCardType2(base,position);
            }else if(3 == viewType){//瀑布样式
                bindLiveCardType3(base,position);
            }
        }

    }

    /**
     * A fresh ImageListAdapter over item.images is built on each bind and replaces the previous
     * one.
     */
    private void bindImageGrid(final VideoBase item, int position){
        ImageListAdapter adapter = new ImageListAdapter(context,item.images);
        imageGrid.setAdapter(adapter);
    }

    private void bindSingleImage(final VideoBase item, int position){
        // The cast requires the image's parent to be a LinearLayout; the width always becomes
        // itemWidth.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) singleImage.getLayoutParams();
        param.width = itemWidth;
        if(item.Width != 0){
            // Height follows the source aspect ratio, multiplying before dividing to keep integer
            // precision: a 600x300 image at width 936 gives 936*300/600 = 468.
            param.height = item.Height * itemWidth / item.Width;
        }
        // With a zero source width the height left over from the layout or an earlier bind stays,
        // and it is replaced by itemHeight only when it is zero or negative.
        if(param.height <= 0)
            param.height = itemHeight;
        singleImage.setLayoutParams(param);
        AppUtils.setViewRoundCorners(singleImageLayout, StringUtils2.dpToPx(context, 3));
        ImageLoader3.displayImage(item.Src, singleImage, R.drawable.icon_user_default);
        singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the item's ClickUrl through PageRouter.openBrowser with the flags true and
                // false.
                PageRouter.openBrowser(LiveViewHolder.this.context, true, false,item.ClickUrl);
            }
        });
    }

    private void bindAnchorList(final VideoBase item, int position){
        AnchorAdapter adapter = (AnchorAdapter) anchorList.getAdapter();
        // Refresh when the counts differ, e.g. 3 shown against 4 incoming; with equal counts the
        // loop below compares element by element using equals and stops at the first mismatch.
        boolean isNeedRefresh = adapter.getItemCount() < 0 || adapter.getItemCount() != item.anchors.size();
        if(!isNeedRefresh){
            for (int i = 0; i < item.anchors.size(); i++) {
                if(!item.anchors.get(i).equals(adapter.getItem(i))){
                    isNeedRefresh = true;
                    break;
                }
            }
        }
        // setItems is called only when something differs, so an identical anchor list leaves the
        // adapter as it is.
        if(isNeedRefresh)
            adapter.setItems(item.anchors);
    }

    private void bindTopMore(final VideoBase item, final int position){
        titleView.setText(item.title);
        // The link is shown only when both more and location are "1"; any other value, including
        // null, hides it.
        if("1".equals(item.more) && "1".equals(item.location)){
            topMoreView.setVisibility(View.VISIBLE);
            // Falls back to the fixed default label when moreText is empty.
            topMoreView.setText(StringUtils2.isEmpty(item.moreText) ?  "更多直播" : item.moreText);
        }else{
            topMoreView.setVisibility(View.GONE);
        }

        // The listener is attached even when the link is hidden, so it only receives clicks while
        // visible.
        topMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppUtils.isFastClick()){
                    return;
                }
                Map<String,Object> map = new HashMap<String,Object>();
                // The event name ends with the 1-based position (position 0 gives "-1") and the
                // map is sent empty; an empty moreUrl starts HomeLiveActivity with identifycode
                // and id extras, otherwise moreUrl opens in the browser.
                FUTAnalytics.onEvent("更多直播-点击-" + (position + 1), map);
                // 跳转到直播列表
                if(StringUtils2.isEmpty(item.moreUrl))
                    LiveViewHolder.this.context.startActivity(new Intent(LiveViewHolder.this.context, HomeLiveActivity.class)
                            .putExtra("identifycode", item.identifycode).putExtra("id", item.id));
                else
                    PageRouter.openBrowser(LiveViewHolder.this.context, true, false, item.moreUrl);
            }
        });
    }

    private void bindHeader(final VideoBase item, final int position){
        // Entries are rebuilt from item.ads on every bind, so old children must be removed first
        // or they would pile up on repeated binds.
        headerLayout.removeAllViews();
        for (int i = 0; i < item.ads.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_live_header_rec_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.itemView);
            CustomRoundImageView icon = (CustomRoundImageView) view.findViewById(R.id.iv_icon);
            TextView desc = (TextView) view.findViewById(R.id.tv_des);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // Every entry but the first gets a 25dp left margin and the last also gets a 25dp
            // right margin; with three ads, entries 1 and 2 get left margins and entry 2 the right
            // one.
            if(i != 0)
                param.leftMargin = StringUtils2.dpToPx(25);
            if(i == item.ads.size() - 1)
                param.rightMargin = StringUtils2.dpToPx(25);

            layout.setLayoutParams(param);

            final AdInfo ad = item.ads.get(i);
            // A null ad is skipped after its margins are set, so its view is never added; if the
            // last ad is null, no added entry carries the right margin.
            if(ad == null)
                continue;
            ImageLoader3.displayImage(ad.Src, icon, R.drawable.icon_user_default);
            // When AdOwner is empty the description keeps the text from the freshly inflated
            // layout.
            if(!StringUtils2.isEmpty(ad.AdOwner))
                desc.setText(ad.AdOwner);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped; otherwise the click statistic is sent for
                    // ClickUrl before the same URL is opened.
                    if (AppUtils.isFastClick())
                        return;
                    StatisticsUtil.sendStatistic(ad.ClickUrl);// 发送点击统计
                    PageRouter.openBrowser(LiveViewHolder.this.context, true, false, ad.ClickUrl);
                }
            });
            headerLayout.addView(view);
        }
    }

    private void bindBottomMore(final VideoBase item, final int position){
        // Same default label as the top link when moreText is empty.
        bottomMoreView.setText(StringUtils2.isEmpty(item.moreText) ? "更多直播" : item.moreText);
        // The whole bottom row is clickable and routes exactly like the top link: HomeLiveActivity
        // when moreUrl is empty, the browser otherwise.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppUtils.isFastClick()){
                    return;
                }
                Map<String,Object> map = new HashMap<String,Object>();
                FUTAnalytics.onEvent("更多直播-点击-" + (position + 1), map);
                // 跳转到直播列表
                if(StringUtils2.isEmpty(item.moreUrl))
                    LiveViewHolder.this.context.startActivity(new Intent(LiveViewHolder.this.context, HomeLiveActivity.class)
                            .putExtra("identifycode", item.identifycode).putExtra("id", item.id));
                else
                    PageRouter.openBrowser(LiveViewHolder.this.context, true, false, item.moreUrl);
            }
        });
    }

    private void bindBanner(final VideoBase item, final int position){
        // Rounded 3dp corners and a fixed itemWidth x itemHeight size, computed for type 4 in the
        // constructor; the cast requires a LinearLayout parent.
        AppUtils.setViewRoundCorners(banner, StringUtils2.dpToPx(context, 3));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        params.height = itemHeight;
        params.width = itemWidth;
        banner.setLayoutParams(params);

        // Only an item whose type is "theFirstAd" hides the top divider; any other or empty type
        // shows both dividers.
        if(StringUtils2.isNotEmpty(item.type) && "theFirstAd".equals(item.type)){
            dividerTop.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.VISIBLE);
        }else{
            dividerTop.setVisibility(View.VISIBLE);
            dividerBottom.setVisibility(View.VISIBLE);
        }

        // The callback's own position indexes item.ads and hides the bind position; the chosen
        // AdInfo is handed to PageRouter.openFeedItem.
        banner.setBanners(item.ads, new RecyclerViewBannerBase.PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                PageRouter.openFeedItem(LiveViewHolder.this.context, item.ads.get(position));
            }
        });

    }

    /**
     * Type-1 card. Empty tags and project use INVISIBLE, which keeps their space, where type 2
     * uses GONE; this card also sets nameView, which type 2 leaves alone.
     */
    private void bindLiveCard(final VideoBase item,final int position){
        AppUtils.setViewRoundCorners(topLayout, StringUtils2.dpToPx(context, 3));
        // New params on each bind fix the cover at itemWidth x itemHeight; the LinearLayout params
        // type requires topLayout's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        topLayout.setLayoutParams(params);
        // An empty cover URL shows a local placeholder without starting a load.
        if(!StringUtils2.isEmpty(item.coverimgurl)){
            ImageLoader2.loadImage(picImage,item.coverimgurl,R.drawable.img_defaultbg);
        }else{
            picImage.setImageResource(R.drawable.loading_bg_nine);
        }
        // 设置显示内容或直播主题
        if(!StringUtils2.isEmpty(item.channelname)){
            contentView.setText(item.channelname);
            contentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setVisibility(View.INVISIBLE);
        }
        // 观看人数
        if(!StringUtils2.isEmpty(item.onlinecount)){
            // A count of "0" hides the watch row and clears its text, so "0" hides while "12"
            // shows "12"; an empty count also hides the row.
            if("0".equals(item.onlinecount)){
                watchCountView.setText("");
                watchCountLayout.setVisibility(View.GONE);
            }else{
                watchCountView.setText(item.onlinecount);
                watchCountLayout.setVisibility(View.VISIBLE);
            }
        }else{
            watchCountLayout.setVisibility(View.GONE);
        }

        // A non-empty columnid must be a decimal integer for parseInt; a positive value such as
        // "12" shows columnlogo, while "0" or an empty value shows hostavatar.
        if(!StringUtils2.isEmpty(item.columnid) && Integer.parseInt(item.columnid) > 0)
            ImageLoader3.displayImage(item.columnlogo, avatarImage,
                    R.drawable.icon_user_default);
        else
            ImageLoader3.displayImage(item.hostavatar, avatarImage,
                    R.drawable.icon_user_default);
        nameView.setText(item.hostnickname); // the anchor's name beside the avatar
        // 播放按钮图标
        playIcon.setVisibility(View.GONE);
        if(!StringUtils2.isEmpty(item.tagnames)){
            // 设置标签
            tagLayout.setVisibility(View.VISIBLE);
            tag1View.setVisibility(View.VISIBLE);
            if(item.tagnames.contains(",")){
                tag2View.setVisibility(View.VISIBLE);
                // The -1 limit keeps trailing empty strings, so tags[1] always exists once a comma
                // is present: "a,b,c" shows "a" and "b" and drops "c", and "a," shows "a" and an
                // empty second tag.
                String[] tags = item.tagnames.split(",", -1);
                tag1View.setText(tags[0]);
                tag2View.setText(tags[1]);
            }else{
                tag2View.setVisibility(View.INVISIBLE);
                tag1View.setText(item.tagnames);
            }
        }else{
            tagLayout.setVisibility(View.INVISIBLE);
        }

        // The project label is always hidden when sourcePage contains "家居" or "海外"; otherwise it
        // shows housenames or is hidden when that is empty.
        if(sourcePage.contains("家居") || sourcePage.contains("海外")){
            projView.setVisibility(View.GONE);
        }else{
            if(!StringUtils2.isEmpty(item.housenames)){
                projView.setVisibility(View.VISIBLE);
                projView.setText(item.housenames);
            }else{
                projView.setVisibility(View.INVISIBLE);
            }
        }

        // Rank mode: listid 2 shows "TOP2" on the red tag, and listid 5 shows "TOP5" on the blue
        // tag.
        if("HomeTopList".equals(sourcePage)){
            statusLayout.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            topView.setText("TOP"+item.listid);
            if(item.listid <= 3){
                topView.setBackgroundResource(R.drawable.home_zb_redtag);
            }else{
                topView.setBackgroundResource(R.drawable.home_zb_bluetag);
            }
            //	直播状态
        }else{
            topView.setVisibility(View.GONE);
            // An empty livestatus leaves statusLayout and its children as an earlier bind set
            // them; "1", "2" and "3" each set the badge explicitly.
            if(!StringUtils2.isEmpty(item.livestatus)){
                statusLayout.setVisibility(View.VISIBLE);
                // playIcon was hidden just above, so only the replay branch ("3") shows it again.
                if("1".equals(item.livestatus)){// 直播中
                    statusBgLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    statusBgLayout.setBackgroundResource(R.drawable.home_zbz_tag);
                    ImageLoader2.loadLocalResImage(spotImage,R.drawable.img_living);
                    spotImage.setVisibility(View.VISIBLE);
                    statusView.setText("直播中");
                }else if("2".equals(item.livestatus)){// 预告
                    statusBgLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusBgLayout.setBackgroundResource(R.drawable.home_zbyg_tag);
                    spotImage.setVisibility(View.GONE);
                    statusView.setText("预告");

                    if(!StringUtils2.isEmpty(item.starttime)){
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(item.starttime);
                    }else{
                        timeView.setVisibility(View.GONE);
                    }
                }else if("3".equals(item.livestatus)){// 回放
                    spotImage.setVisibility(View.GONE);
                    statusBgLayout.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    // Replay drops the badge background and the time and shows the play icon
                    // instead.
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // Tapping the card goes through onLiveClick, which picks the open mode from livestatus.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLiveClick(item,position);
            }
        });

        // 榜单聚合
        if("juhe" .equals(item.rectype)){
            // Aggregated entries swap the whole card for a single picture opening wapurl; the card
            // listener above stays attached but its view is gone.
            rootLayout.setVisibility(View.GONE);
            predictLayout.setVisibility(View.VISIBLE);
            predictView.setVisibility(View.GONE);
            AppUtils.setViewRoundCorners(predictLayout, StringUtils2.dpToPx(context, 4));
            // The picture is loaded from coverimgurl, with the local placeholder as its default.
            ImageLoader2.loadImage(predictPicImage, item.coverimgurl, R.drawable.loading_bg_nine);
            predictLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick(item,position);
                }
            });
        }else{
            rootLayout.setVisibility(View.VISIBLE);
            predictLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Type-2 card: the same data as type 1, but empty tags and project collapse with GONE, and
     * nameView is not set here.
     */
    private void bindLiveCardType2(final VideoBase item,final int position){
        AppUtils.setViewRoundCorners(topLayout,StringUtils2.dpToPx(context,3));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        topLayout.setLayoutParams(params);
        // 显示图片
        if(!StringUtils2.isEmpty(item.coverimgurl)){
            ImageLoader2.loadImage(picImage, item.coverimgurl, R.drawable.img_defaultbg);
        }else{
            picImage.setImageResource(R.drawable.loading_bg_nine);
        }

        // 设置显示内容或直播主题
        if(!StringUtils2.isEmpty(item.channelname)){
            contentView.setText(item.channelname);
            contentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setVisibility(View.INVISIBLE);
        }
        // 观看人数
        if(!StringUtils2.isEmpty(item.onlinecount)){
            if("0".equals(item.onlinecount)){
                watchCountView.setText("");
                watchCountLayout.setVisibility(View.GONE);
            }else{
                watchCountView.setText(item.onlinecount);
                watchCountLayout.setVisibility(View.VISIBLE);
            }
        }else{
            watchCountLayout.setVisibility(View.GONE);
        }

        if (!StringUtils2.isEmpty(item.columnid) && Integer.parseInt(item.columnid) > 0)
            ImageLoader3.displayImage(item.columnlogo, avatarImage,
                    R.drawable.icon_user_default);
        else
            ImageLoader3.displayImage(item.hostavatar, avatarImage,
                    R.drawable.icon_user_default);
        // 播放按钮图标
        playIcon.setVisibility(View.GONE);
        if(!StringUtils2.isEmpty(item.tagnames)){
            // 设置标签
            tagLayout.setVisibility(View.VISIBLE);
            tag1View.setVisibility(View.VISIBLE);
            if(item.tagnames.contains(",")){
                tag2View.setVisibility(View.VISIBLE);
                String[] tags = item.tagnames.split(",", -1);
                tag1View.setText(tags[0]);
                tag2View.setText(tags[1]);
            }else{
                // GONE collapses the second tag, so the first one alone takes the row.
                tag2View.setVisibility(View.GONE);
                tag1View.setText(item.tagnames);
            }
        }else{
            tagLayout.setVisibility(View.GONE);
        }


        if(sourcePage.contains("家居") || sourcePage.contains("海外")){
            projView.setVisibility(View.GONE);
        }else{
            if(!StringUtils2.isEmpty(item.housenames)){
                projView.setVisibility(View.VISIBLE);
                projView.setText(item.housenames);
            }else{
                projView.setVisibility(View.GONE);
            }
        }

        if("HomeTopList".equals(sourcePage)){
            statusLayout.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            topView.setText("TOP"+item.listid);
            if(item.listid <= 3){
                topView.setBackgroundResource(R.drawable.home_zb_redtag);
            }else{
                topView.setBackgroundResource(R.drawable.home_zb_bluetag);
            }
            //	直播状态
        }else{
            topView.setVisibility(View.GONE);
            if(!StringUtils2.isEmpty(item.livestatus)){
                statusLayout.setVisibility(View.VISIBLE);
                if("1".equals(item.livestatus)){// 直播中
                    statusBgLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    statusBgLayout.setBackgroundResource(R.drawable.home_zbz_tag);
                    ImageLoader2.loadLocalResImage(spotImage,R.drawable.img_living);
                    spotImage.setVisibility(View.VISIBLE);
                    statusView.setText("直播中");
                }else if("2".equals(item.livestatus)){// 预告
                    statusBgLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusBgLayout.setBackgroundResource(R.drawable.home_zbyg_tag);
                    spotImage.setVisibility(View.GONE);
                    statusView.setText("预告");

                    if(!StringUtils2.isEmpty(item.starttime)){
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(item.starttime);
                    }else{
                        timeView.setVisibility(View.GONE);
                    }
                }else if("3".equals(item.livestatus)){// 回放
                    spotImage.setVisibility(View.GONE);
                    statusBgLayout.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }
            }

        }

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLiveClick(item,position);
            }
        });

        // 榜单聚合
        if("juhe" .equals(item.rectype)){
            rootLayout.setVisibility(View.GONE);
            predictLayout.setVisibility(View.VISIBLE);
            predictView.setVisibility(View.GONE);
            AppUtils.setViewRoundCorners(predictLayout, StringUtils2.dpToPx(context, 4));
            ImageLoader2.loadImage(predictPicImage, item.coverimgurl, R.drawable.loading_bg_nine);
            predictLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick(item,position);
                }
            });
        }else{
            rootLayout.setVisibility(View.VISIBLE);
            predictLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Waterfall card: adds a 10dp top margin, shows the host name, uses rlTabLayout for the count,
     * has a live overlay tag, opens the host profile from the avatar, and has no tags or project
     * label.
     */
    private void bindLiveCardType3(final VideoBase item, final int position){
        // 直播封面
        AppUtils.setViewRoundCorners(topLayout, StringUtils2.dpToPx(context, 3));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,itemHeight);
        // The params are rebuilt on every bind, so this margin is set again each time.
        params.topMargin = StringUtils2.dpToPx(10);
        topLayout.setLayoutParams(params);

        if(!StringUtils2.isEmpty(item.coverimgurl)){
            ImageLoader2.loadImage(picImage,item.coverimgurl,R.drawable.img_defaultbg);
        }else{
            picImage.setImageResource(R.drawable.loading_bg_nine);
        }

        // 显示用户昵称
        if(!StringUtils2.isEmpty(item.hostnickname)){
            nameView.setText(item.hostnickname);
            nameView.setVisibility(View.VISIBLE);
        }else{
            nameView.setVisibility(View.GONE);
        }

        // 设置显示内容或直播主题
        if(!StringUtils2.isEmpty(item.channelname)){
            contentView.setText(item.channelname);
            contentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setVisibility(View.INVISIBLE);
        }
        // 观看人数
        if(!StringUtils2.isEmpty(item.onlinecount)){
            if("0".equals(item.onlinecount)){
                watchCountView.setText("");
                // Type 3 toggles rlTabLayout rather than watchCountLayout for the watch count.
                rlTabLayout.setVisibility(View.GONE);
            }else{
                watchCountView.setText(item.onlinecount);
                rlTabLayout.setVisibility(View.VISIBLE);
            }
        }else{
            rlTabLayout.setVisibility(View.GONE);
        }

        if(!StringUtils2.isEmpty(item.columnid) && Integer.parseInt(item.columnid) > 0)
            ImageLoader3.displayImage(item.columnlogo, avatarImage,R.drawable.icon_user_default);
        else
            ImageLoader3.displayImage(item.hostavatar, avatarImage,R.drawable.icon_user_default);
        // 播放按钮图标
        playIcon.setVisibility(View.GONE);

        if("HomeTopList".equals(sourcePage)){
            statusLayout.setVisibility(View.GONE);
            topView.setVisibility(View.VISIBLE);
            topView.setText("TOP"+item.listid);
            if(item.listid <= 3){
                topView.setBackgroundResource(R.drawable.home_zb_redtag);
            }else{
                topView.setBackgroundResource(R.drawable.home_zb_bluetag);
            }
            //	直播状态
        }else{
            topView.setVisibility(View.GONE);
            if(!StringUtils2.isEmpty(item.livestatus)){
                statusLayout.setVisibility(View.VISIBLE);
                if("1".equals(item.livestatus)){// 直播中
                    statusBgLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    statusBgLayout.setBackgroundResource(R.drawable.home_zbz_tag);
                    ImageLoader2.loadLocalResImage(spotImage,R.drawable.img_living);
                    spotImage.setVisibility(View.VISIBLE);
                    statusView.setText("直播中");
                }else if("2".equals(item.livestatus)){// 预告
                    statusBgLayout.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusBgLayout.setBackgroundResource(R.drawable.home_zbyg_tag);
                    spotImage.setVisibility(View.GONE);
                    statusView.setText("预告");

                    if(!StringUtils2.isEmpty(item.starttime)){
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(item.starttime);
                    }else{
                        timeView.setVisibility(View.GONE);
                    }
                }else if("3".equals(item.livestatus)){// 回放
                    spotImage.setVisibility(View.GONE);
                    statusBgLayout.setVisibility(View.GONE);
                    timeView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                }

                // The overlay tag appears only for "1" (live), separately from the badge above; in
                // rank mode or with an empty livestatus it keeps its earlier state.
                if("1".equals(item.livestatus)){
                    liveTagLayout.setVisibility(View.VISIBLE);
                    ImageLoader2.loadLocalResImage(liveTagImage, R.drawable.img_living);
                }else{
                    liveTagLayout.setVisibility(View.GONE);
                }
            }
        }

        // Opens the host's profile by hostuserid, which normalizeData may have copied from
        // hostUserId.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.openOthersInfo(context, item.hostuserid);
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLiveClick(item,position);
            }
        });

        // 榜单聚合
        if("juhe" .equals(item.rectype)){
            rootLayout.setVisibility(View.GONE);
            predictLayout.setVisibility(View.VISIBLE);
            predictView.setVisibility(View.GONE);
            AppUtils.setViewRoundCorners(predictLayout, StringUtils2.dpToPx(context, 4));
            ImageLoader2.loadImage(predictPicImage, item.coverimgurl, R.drawable.loading_bg_nine);
            predictLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick(item,position);
                }
            });
        }else{
            rootLayout.setVisibility(View.VISIBLE);
            predictLayout.setVisibility(View.GONE);
        }
    }

    // ---------------------------------只为直播兼容trick代码------------------------------------------
    /**
     * 总样式data统一
     */
    private VideoBase normalizeData(VideoBase item){
        // Acts only when sourcePage is "HomeZbTab", and each field is filled only if empty, so
        // running it again on the same item changes nothing already set.
        if(item != null){
            if("HomeZbTab".equals(sourcePage)){
                if(StringUtils2.isEmpty(item.coverimgurl))
                    item.coverimgurl = item.imgpath;
                if(StringUtils2.isEmpty(item.wapurl))
                    item.wapurl = StringUtils2.isEmpty(item.url) ? item.liveurl : item.url;
                if(StringUtils2.isEmpty(item.hostuserid))
                    item.hostuserid = item.hostUserId;
                if(StringUtils2.isEmpty(item.starttime))
                    item.starttime = item.date;
                if(StringUtils2.isEmpty(item.onlinecount))
                    item.onlinecount = item.click;
                // columnlogo and hostavatar both fall back to userimg, so the avatar is the same
                // whichever way columnid decides.
                if(StringUtils2.isEmpty(item.columnlogo))
                    item.columnlogo = item.userimg;
                if(StringUtils2.isEmpty(item.hostavatar))
                    item.hostavatar = item.userimg;
                if(StringUtils2.isEmpty(item.hostnickname))
                    item.hostnickname = item.author;
                if(StringUtils2.isEmpty(item.liveurl))
                    item.liveurl = item.url;

                // Maps the three text states to livestatus codes "1", "2" and "3"; any other
                // liveState leaves livestatus unchanged.
                if(!StringUtils2.isEmpty(item.liveState)){
                    if("直播中".equals(item.liveState))
                        item.livestatus = "1";
                    else if("直播预告".equals(item.liveState))
                        item.livestatus = "2";
                    else if("直播回放".equals(item.liveState))
                        item.livestatus = "3";
                }
            }
        }
        return item;
    }

    /**
     * 直播点击
     */
    private void onLiveClick(VideoBase item,int position){
        // Rapid repeat taps are dropped. livestatus "3" sets type "1", "2" sets type "2", and
        // anything else, including empty, sets "0"; the item itself is changed before it goes to
        // openLiveParams.
        if (AppUtils.isFastClick())
            return;
        // 直播回放
        if(StringUtils2.isNotEmpty(item.livestatus) && "3".equals(item.livestatus)){
            item.type = "1";
        } else if(StringUtils2.isNotEmpty(item.livestatus) && "2".equals(item.livestatus)){
            // 预告
            item.type = "2";
        }else{
            item.type = "0";
        }
        Map<String,Object> map = new HashMap<String,Object>();
        // Only the zhiboid is sent, under an event name ending in the 1-based position.
        map.put("zhiboid", item.zhiboid);

        FUTAnalytics.onEvent("直播-点击-" + (position + 1), map);

        // 配置了 iconExtend 时按该链接打开
        if(!StringUtils2.isEmpty(item.iconExtend))
            PageRouter.openBrowser(context,true,true,item.iconExtend);
        else
            PageRouter.openLiveParams(context, item);
    }

    /**
     * 聚合位点击
     */
    private void onAdClick(VideoBase item,int position){
        // "juhe" items send an event numbered by position and open wapurl; any other item sends an
        // event without a number and opens liveurl.
        if (AppUtils.isFastClick())
            return;
        if("juhe" .equals(item.rectype)){
            trackEvent("直播列表-榜单聚合-" + (position + 1));
            PageRouter.openBrowser(context, true, false,item.wapurl);
        }else{
            trackEvent("直播列表-更多预告-" );
            PageRouter.openBrowser(context,true, false,item.liveurl);
        }
    }

    private void trackEvent(String id){
        // The event is sent with a null parameter map.
        FUTAnalytics.onEvent(id, null);
    }
}
