/*
 * Binds live-stream and video feed items (LiveItem) into RecyclerView rows through a set of static
 * nested view holders that all extend BaseViewHolder and expose bind(position, map). An adapter
 * creates a holder, hands it its data through setData (plus setPageType, setSource or setListener
 * where a holder has them), then calls bind. The list-backed holders read the stored list, context
 * and sizes inside bind, so setData must run first. Each bind sizes the cover, toggles badge and
 * label views by the item's rectype and livestatus, and installs click listeners that log an
 * analytics event and route through PageRouter to a browser, video player, host profile or live
 * room. Three of the holders pass ad items to sendAdExposure whenever they bind.
 */
package com.solvivo.app.live.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.base.view.PageLoadingView;
import com.zalnelia.app.base.model.ContentInfo;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.FUTAnalytics;
import com.live.viewer.widget.RoundImageView;
import com.solvivo.app.live.view.HomeVideoView;
import com.solvivo.app.live.view.LiveMultipleTextView;

import live.module.core.data.listener.ListItemListener;
import live.module.core.data.model.LiveItem;
import live.module.core.data.model.LiveLabelItem;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveAdapterrUtils {
    /**
     * Log tag shared by the static nested holders; MyHolder and AttentionHolder pass it to
     * LogUtils.logDebug when routing taps on "-1" items and clickRl taps.
     */
    private static String logTag = "LiveHolderUtils";

    /**
     * Ad exposure hook called from ItemImageVideoViewHolder, MyHolder and AttentionHolder when an
     * item has isad "1" or rectype "spaceAD". A null item returns at once, so callers may pass an
     * item without checking it first.
     */
    public static void sendAdExposure(LiveItem liveItem) {
        if (liveItem == null) {
            return;
        }
        StringUtils2.isEmpty(liveItem.adPlaceIdAndAdId);
    }

    /**
     * Placeholder row for an empty attention list. It needs no setData: everything it shows comes
     * from the map passed to bind, so it can be bound right after construction.
     */
    public static class LiveAttentionEmptyHolder extends BaseViewHolder {
        TextView textView;

        public LiveAttentionEmptyHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_attention_empty);
        }

        @Override
        public void bind(int position, HashMap<String, String> map) {
            // The map's "showText" entry wins when present and non-empty; a null map or an empty
            // value falls back to the fixed text below. The same rule is used by EmptyHolder, so
            // an adapter can drive both with one map key.
            if (map != null && StringUtils2.isNotEmpty(map.get("showText"))) {
                textView.setText(map.get("showText"));
            } else {
                // The fallback ends in a newline and a space, so the text always has a second line
                // even though it carries no visible content.
                textView.setText("暂无数据\n ");
            }
        }
    }

    /**
     * Generic empty-state row: shows an icon and a message and never a spinner or retry button,
     * whatever state the recycled views were left in.
     */
    public static class EmptyHolder extends BaseViewHolder {
        PageLoadingView loadingView;
        TextView emptyText;
        Button retryButton;
        ImageView imageView;

        public EmptyHolder(@NonNull View view) {
            super(view);
            loadingView = (PageLoadingView) view.findViewById(R.id.page_loading);
            emptyText = (TextView) view.findViewById(R.id.tv_empty);
            retryButton = (Button) view.findViewById(R.id.btn_retry);
            TextView textHint = (TextView) view.findViewById(R.id.tv_empty_hint);
            imageView = (ImageView) view.findViewById(R.id.iv_empty);
        }

        @Override
        public void bind(int position, HashMap<String, String> map) {
            // Loading view and retry button are hidden unconditionally before the text is set, so
            // a holder reused from a loading or error state always ends up showing only the empty
            // message and icon.
            loadingView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);

            // Same "showText" rule as LiveAttentionEmptyHolder: a null map or an empty value shows
            // the default text instead.
            if (map != null && StringUtils2.isNotEmpty(map.get("showText"))) {
                emptyText.setText(map.get("showText"));
            } else {
                emptyText.setText("暂无数据");
            }
            imageView.setVisibility(View.VISIBLE);
            // No URL is given, so the image shown depends only on icon_empty being passed as the
            // loader's placeholder resource.
            ImageLoader3.loadImage("", imageView, R.drawable.icon_empty);
        }
    }

    /**
     * Card that shows one LiveItem either as a still cover or as an inline HomeVideoView. setData
     * fixes the card size (given width, height 16/9 of it) and setListener supplies the
     * play-button callback. bind reads mContext, list, itemWidth and heigth, so setData has to be
     * called before the first bind; setListener may be skipped because the callback is
     * null-checked.
     */
    public static class ItemImageVideoViewHolder extends BaseViewHolder {
        /**
         * Shared feed list indexed by the position passed to bind; setData stores the reference it
         * receives.
         */
        private List<LiveItem> list;
        private Context mContext;
        private int itemWidth;
        /**
         * Card height in px, derived in setData from the width with a 9:16 ratio.
         */
        private int heigth;
        RelativeLayout parentRl;
        /**
         * Optional; the play-button handler checks it for null before calling it, so a holder
         * without a listener still plays in place on the -1 network branch.
         */
        private OnItemClickListener onItemClickListener;
        HomeVideoView videoView;
        FangImageView imageLligt;
        ImageView ivPlive;

        public ItemImageVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            parentRl = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
            videoView = (HomeVideoView) itemView.findViewById(R.id.video_view);
            imageLligt = (FangImageView) itemView.findViewById(R.id.iv_video_cover);
            ivPlive = (ImageView) itemView.findViewById(R.id.iv_play);
            ImageView playButton = (ImageView) itemView.findViewById(R.id.iv_video_icon);
        }

        /**
         * Builds a ContentInfo for the live room and opens it through PageRouter.openLiveParams.
         * livestatus "3" maps to type "1" and copies streamid and zhiboid, "2" maps to type "2"
         * with zhiboid, and anything else, empty included, maps to type "0" with zhiboid. Optional
         * fields are copied only when non-empty, so an empty field leaves whatever new
         * ContentInfo() set. MyHolder.openItem builds the same object but takes liveurl from
         * wapurl instead of liveurl.
         */
        private void jumpToLive(final LiveItem liveItem) {
            ContentInfo liveParams = new ContentInfo();
            if (StringUtils2.isNotEmpty(liveItem.livestatus) && "3".equals(liveItem.livestatus)) {//回放
                liveParams.type = "1";
                if (StringUtils2.isNotEmpty(liveItem.streamid)) {
                    liveParams.streamid = liveItem.streamid;
                }
                if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                    liveParams.zhiboid = liveItem.zhiboid;
                }
            } else if (StringUtils2.isNotEmpty(liveItem.livestatus) && "2".equals(liveItem.livestatus)) {//预告
                if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                    liveParams.zhiboid = liveItem.zhiboid;
                }
                liveParams.type = "2";
            } else {
                if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                    liveParams.zhiboid = liveItem.zhiboid;
                }
                liveParams.type = "0";
            }
            if (StringUtils2.isNotEmpty(liveItem.screentype)) {
                liveParams.screentype = liveItem.screentype;
            }
            if (StringUtils2.isNotEmpty(liveItem.hostuserid)) {
                liveParams.hostuserid = liveItem.hostuserid;
            }
            if (StringUtils2.isNotEmpty(liveItem.columnid)) {
                liveParams.columnid = liveItem.columnid;
            }
            // Unlike the neighbouring fields, liveurl is copied without an emptiness check, so a
            // null or empty liveurl is passed on as is.
            liveParams.liveurl = liveItem.liveurl;
            if (StringUtils2.isNotEmpty(liveItem.multitype)) {
                liveParams.multitype = liveItem.multitype;
            }
            PageRouter.openLiveParams(mContext, liveParams);
        }

        /**
         * Sizes the card first, then, only when position lies inside list, switches between image
         * mode and video mode by liveItem.type and installs the play and card click listeners. A
         * null list or a position at or past list.size() leaves just the size and rounded corners
         * applied.
         */
        @Override
        public void bind(int position, HashMap<String, String> map) {
            // The cast requires rl_parent to sit inside a LinearLayout; any other parent makes
            // this line throw ClassCastException. The params object is modified in place and set
            // back so the new size takes effect.
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) parentRl.getLayoutParams();
            ll.width = itemWidth;
            ll.height = heigth;
            parentRl.setLayoutParams(ll);
            // Corner radius is 4dp converted to px for the current screen density through dip2px.
            AppUtils.setViewRoundCorners(parentRl, StringUtils2.dip2px(mContext, 4));

            // The bounds check guards list.get: with a 3-item list, position 3 skips all content
            // binding instead of throwing IndexOutOfBoundsException.
            if (list != null && list.size() > position) {
                final LiveItem liveItem = list.get(position);
                parentRl.setTag(liveItem);
                // Any type other than exactly "video", including empty, is image mode: the video
                // view is hidden and its tag cleared so a recycled holder carries no video source
                // from an earlier item.
                if (StringUtils2.isEmpty(liveItem.type) || !"video".equals(liveItem.type)) {
                    videoView.setTag(null);
                    imageLligt.setVisibility(View.VISIBLE);
                    ivPlive.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    ImageLoader3.loadImage(liveItem.Src, imageLligt, R.drawable.default_cover);
                } else {
                    // Video mode shows cover, video view and play icon together; the isNeedToShow
                    // block further down decides which of them stays visible.
                    imageLligt.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    ivPlive.setVisibility(View.VISIBLE);
                    if (StringUtils2.isNotEmpty(liveItem.videosource)) {
                        videoView.setTag(liveItem.videosource);
                    }

                    // With a non-empty Src the same image is used for the video view's default
                    // image and the cover; with an empty Src only the default_cover placeholder is
                    // requested.
                    if (StringUtils2.isNotEmpty(liveItem.Src)) {
                        videoView.setDefaultImg(liveItem.Src);
                        ImageLoader3.loadImage(liveItem.Src, imageLligt, R.drawable.default_cover);
                    } else {
                        ImageLoader3.loadImage("", imageLligt, R.drawable.default_cover);
                    }

                    // The listener is recreated on every bind so it captures the current liveItem
                    // and position rather than those of an item this holder showed earlier.
                    ivPlive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When getNetworkType2 returns -1 the cover and play icon are hidden
                            // and the source goes straight to setVideoUrl. For any other value the
                            // item and position are handed to onItemClickListener, if one is set,
                            // after the isPlaying check below.
                            if (AppUtils.getNetworkType2(mContext) == -1) {
                                ivPlive.setVisibility(View.GONE);
                                imageLligt.setVisibility(View.GONE);
                                videoView.setVideoUrl(liveItem.videosource);
                            } else {
                                if (videoView.isPlaying()) {
                                    videoView.startPlayback();
                                }
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(v, liveItem, position);
                                }
                            }
                        }
                    });

                    // isNeedToShow selects autoplay. When true the video view is tagged with the
                    // whole LiveItem, cover and play icon are hidden and load starts with
                    // continuous play on; when false cover and play icon stay visible. The view's
                    // tag therefore holds a LiveItem here and the videosource string otherwise.
                    videoView.setVideoState(liveItem.isNeedToShow);
                    if (liveItem.isNeedToShow) {
                        videoView.setTag(liveItem);
                        ivPlive.setVisibility(View.GONE);
                        imageLligt.setVisibility(View.GONE);
                        videoView.setContunPlay(true);
                        videoView.load(liveItem.videosource, new HomeVideoView.PlaybackListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    } else {
                        ivPlive.setVisibility(View.VISIBLE);
                        imageLligt.setVisibility(View.VISIBLE);
                    }
                }

                // jumpto "zhibo" opens the live room through jumpToLive; any other value opens
                // ClickUrl through PageRouter.openBrowser, and a tap does nothing when ClickUrl is
                // empty.
                parentRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("zhibo".equals(liveItem.jumpto)) {
                            jumpToLive(liveItem);
                            StringUtils2.isNotEmpty(liveItem.ClickUrl);
                        } else {
                            if (!StringUtils2.isEmpty(liveItem.ClickUrl)) {
                                PageRouter.openBrowser(mContext, true, true, liveItem.ClickUrl);
                            }
                        }
                    }
                });
                // Ads are reported on each bind, so an ad card that scrolls out and is bound again
                // is reported again.
                if ("1".equals(liveItem.isad) || "spaceAD".equals(liveItem.rectype)) {
                    LiveAdapterrUtils.sendAdExposure(liveItem);
                }
            }
        }

        /**
         * Stores context and list by reference and fixes the card size. Height is
         * (int)(widthPixels / 9.0 * 16): 360 gives 640, 200 gives 355.55 truncated to 355.
         */
        public void setData(Context context, List<LiveItem> list, int screentype, int widthPixels) {
            this.mContext = context;
            this.list = list;
            this.itemWidth = widthPixels;
            this.heigth = (int) (widthPixels / 9.0 * 16);
        }

        /**
         * May be called before or after setData; the play-button handler reads the field at click
         * time.
         */
        public void setListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    /**
     * Text tile in a horizontal strip that opens an item's liveurl. Its margins depend on where
     * the position sits in list, so setData must supply the same list the adapter indexes; bind
     * also reads context, so setData must come first.
     */
    public static class SeeMoreLiveVideoHolder extends BaseViewHolder {
        TextView titleText;
        Context context;
        List<LiveItem> list;
        String pageType;
        public SeeMoreLiveVideoHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_see_more);
        }

        @Override
        public void bind(final int position, HashMap<String, String> hashMap) {
            // Margins are scaled from a 375-unit design width to the real screen width in px.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            //在设置holder.itemView显示的margin作用
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Margins are only changed when the parent supplied MarginLayoutParams; a null or
            // other params type skips the margin step and leaves the tile's margins as they were.
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                // Integer division truncates: with a 1080 px screen leftMargin = 21600 / 375 = 57
                // and lefMargin = 10800 / 375 = 28.
                int leftMargin = 20 * screenWidth / 375;
                int lefMargin = 10 * screenWidth / 375;
                int rightMargin = 15 * screenWidth / 375;
                //除开头和结尾，item左右边距不一样
                if (position == 0) {
                    // In the 1080 px example the first tile gets 57 left and 0 right, the last 28
                    // left and 57 right, all others 28 left and 0 right. With a one-item list
                    // position 0 takes this first branch, so that tile gets no trailing right
                    // margin.
                    params.leftMargin = leftMargin;
                    params.rightMargin = 0;
                } else if (position == list.size() - 1) {
                    params.leftMargin = lefMargin;
                    params.rightMargin = leftMargin;
                } else {
                    params.leftMargin = lefMargin;
                    params.rightMargin = 0;
                }
            }

            // list.get runs before the null check, so position must lie inside list. A null entry
            // is tolerated and leaves the tile's text and click listener as the last bind set
            // them.
            final LiveItem liveItem = list.get(position);
            if (liveItem != null) {
                // An empty tabtxt writes an empty string so a recycled tile does not keep the
                // previous item's title.
                if (StringUtils2.isNotEmpty(liveItem.tabtxt)) {
                    titleText.setText(liveItem.tabtxt);
                } else {
                    titleText.setText("");
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An event is logged only for the two pageType values checked below; the
                        // number is position + 1, so the first tile logs 1. A null or other
                        // pageType logs nothing but the tap still routes.
                        if (pageType != null) {
                            if ("home_live_see_house".equals(pageType)) {
                                trackEvent("视频-直播看房条目-" + (position + 1));
                            } else if ("home_video_talk_house".equals(pageType)) {
                                trackEvent("视频-视频讲房条目-" + (position + 1));
                            }
                        }

                        // A non-empty liveurl opens in the browser route; with an empty liveurl
                        // the tap opens nothing.
                        if (StringUtils2.isNotEmpty(liveItem.liveurl)) {
                            PageRouter.openBrowser(context, true, false, liveItem.liveurl);
                        } else if (StringUtils2.isNotEmpty(liveItem.rectype)) {
                            "morevideo".equals(liveItem.rectype);
                        }
                    }
                });
            }
        }

        /**
         * Stores context, pageType and list by reference for bind and the click listener.
         */
        public void setData(Context context, String pageType, List<LiveItem> list) {
            this.context = context;
            this.pageType = pageType;
            this.list = list;
        }
    }

    /**
     * Category tile showing channelname and a cover; a tap reports the item's categoryid to the
     * ListItemListener unless pageType is "home". setData must run before bind because bind
     * indexes list.
     */
    public static class SeeMoreHolder extends BaseViewHolder {
        FangImageView imageView;
        TextView titleText;
        RelativeLayout rootRl;
        List<LiveItem> list;
        ListItemListener categoryCallback;
        String pageType;

        public SeeMoreHolder(@NonNull View itemView) {
            super(itemView);
            rootRl = (RelativeLayout) itemView.findViewById(R.id.rl_see_more);
            titleText = (TextView) itemView.findViewById(R.id.tv_see_more_title);
            imageView = (FangImageView) itemView.findViewById(R.id.iv_see_more);
        }

        @Override
        public void bind(int position, HashMap<String, String> map) {
            final LiveItem liveItem = list.get(position);
            // An empty channelname does not touch titleText, so the text from the holder's
            // previous bind stays.
            if (!StringUtils2.isEmpty(liveItem.channelname)) {
                titleText.setText(liveItem.channelname);
            }
            // Without coverimgurl the icon_replay drawable is set directly instead of asking the
            // image loader.
            if (!StringUtils2.isEmpty(liveItem.coverimgurl)) {
                ImageLoader3.loadImage(liveItem.coverimgurl, imageView, R.drawable.icon_replay);
            } else {
                imageView.setImageResource(R.drawable.icon_replay);
            }
            rootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The event is logged before the pageType check, so taps on "home" tiles are
                    // counted even though they stop there.
                    trackEvent("直播全部-" + liveItem.channelname + "更多-");
                    if ("home".equals(pageType)) {
                        return;
                    } else {
                        // A null listener makes the tap log the event and do nothing else.
                        if (categoryCallback != null) {
                            LogUtils.logDebug("devuser", "bindData ddd");
                            categoryCallback.onCategoryClick(liveItem.categoryid);
                        }
                    }
                }
            });
        }

        /**
         * Stores list, listener and pageType for bind and the click handler.
         */
        public void setData(Context context, String source, String pageType,
                            ListItemListener listener, List<LiveItem> list) {
            this.list = list;
            this.categoryCallback = listener;
            this.pageType = pageType;
        }
    }

    /**
     * Main feed card. bind picks a cover height, fills the host or column name, builds the label
     * row, then specialises the layout by rectype: the rectype sized from xsize/ysize shows likes
     * and a header photo, "juhe" swaps the cover card for a square image in clickRl, and the rest
     * show live status badges. Name and avatar taps open the host for "zhibo" items, clickRl taps
     * open a URL, and cover taps go through openItem. setData must precede bind.
     */
    public static class MyHolder extends BaseViewHolder {
        RelativeLayout clickRl;
        RelativeLayout avatarRl;
        RelativeLayout coverRl;
        FangImageView coverIcon;
        TextView cateViewBg;
        FangImageView juheIcon;
        FangImageView albumIcon;
        FangImageView avatarIcon;
        RoundImageView headerIcon;
        TextView titleText;
        TextView nameText;
        TextView textView;
        TextView lableText;
        LinearLayout tagLL;
        LinearLayout coverLayout;
        LinearLayout likeLL;
        RelativeLayout rootLayout;
        View divider;
        LinearLayout zhiboTagLL;
        FangImageView zhiboIconBg;
        LinearLayout houseLableLL;
        LiveMultipleTextView lableLayout;
        TextView likeCountText;
        ImageView favourIcon;
        LinearLayout adlableLL;
        LinearLayout zhiboOnlineLL;
        TextView zhiboNumText;
        List<LiveItem> list;
        Context mContext;
        /**
         * Empty by default; the value "19" switches the analytics prefix used in openItem.
         */
        private String pageType = "";
        /**
         * Plain cover height, passed in through setData, used when an item has neither an animated
         * cover nor the xsize/ysize rectype.
         */
        private int defaultHeigth;
        /**
         * Upper bound for covers sized from xsize/ysize, set in setData to 4/3 of screenWidth.
         */
        private int maxHeigth;
        /**
         * Width that the aspect-ratio heights are computed against; set by setData.
         */
        private int screenWidth;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view_divider);
            headerIcon = (RoundImageView) itemView.findViewById(R.id.iv_header);
            houseLableLL = (LinearLayout) itemView.findViewById(R.id.ll_house_lable);
            tagLL = (LinearLayout) itemView.findViewById(R.id.ll_tag);
            lableText = (TextView) itemView.findViewById(R.id.tv_lable);
            textView = (TextView) itemView.findViewById(R.id.tv_house);
            lableLayout = (LiveMultipleTextView) itemView.findViewById(R.id.lable_layout);
            coverLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            likeLL = (LinearLayout) itemView.findViewById(R.id.ll_like);
            zhiboTagLL = (LinearLayout) itemView.findViewById(R.id.ll_zhibo_tag);
            zhiboOnlineLL = (LinearLayout) itemView.findViewById(R.id.ll_zhibo_online);
            adlableLL = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            coverRl = (RelativeLayout) itemView.findViewById(R.id.rl_cover);
            clickRl = (RelativeLayout) itemView.findViewById(R.id.rl_click);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            TextView zhiboTagText = (TextView) itemView.findViewById(R.id.tv_zhibo_tag);
            zhiboNumText = (TextView) itemView.findViewById(R.id.tv_zhibo_num);
            zhiboIconBg = (FangImageView) itemView.findViewById(R.id.iv_zhibo_icon);
            cateViewBg = (TextView) itemView.findViewById(R.id.tv_cate);
            avatarRl = (RelativeLayout) itemView.findViewById(R.id.rl_avatar);
            coverIcon = (FangImageView) itemView.findViewById(R.id.iv_cover);
            albumIcon = (FangImageView) itemView.findViewById(R.id.iv_album);
            juheIcon = (FangImageView) itemView.findViewById(R.id.iv_juhe);
            avatarIcon = (FangImageView) itemView.findViewById(R.id.iv_avatar);
            favourIcon = (ImageView) itemView.findViewById(R.id.iv_favour);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_image_head);
        }

        @Override
        public void bind(final int position, HashMap<String, String> map) {
            // list.get runs before the null check, so position must lie inside list; a null entry
            // only gets the rounded corners.
            final LiveItem liveItem = list.get(position);
            AppUtils.setViewRoundCorners(coverLayout, StringUtils2.dip2px(mContext, 4));
            if (liveItem != null) {
                LogUtils.logDebug("devuser", "onBindViewHolder " + position + "//" + liveItem.toString());
                // Replays (livestatus "3") prefer an animated cover: the WebP graphic first, then
                // the other animated graphic, each only when width, height and url are all set,
                // which keeps the division below off zero. Height keeps the graphic's aspect ratio
                // at full width: screen 1080 and a 540x960 graphic give 1080 / 540 * 960 = 1920.
                // Neither animated branch caps the height at maxHeigth.
                if ("3".equals(liveItem.livestatus) && liveItem.liveAnimatedGraphicWebp != null
                        && liveItem.liveAnimatedGraphicWebp.width != 0 && liveItem.liveAnimatedGraphicWebp.height != 0 &&
                        liveItem.liveAnimatedGraphicWebp.url != null) {
                    int height = (int) (screenWidth / (liveItem.liveAnimatedGraphicWebp.width * 1.0) * liveItem.liveAnimatedGraphicWebp.height);
                    // The same height goes to coverRl, coverIcon and albumIcon so all three views
                    // match whichever branch chose it.
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverRl.setLayoutParams(ll);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverIcon.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams albumIcon_ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    albumIcon.setLayoutParams(albumIcon_ll);
                    ImageLoader3.loadImage(liveItem.liveAnimatedGraphicWebp.url, coverIcon, R.drawable.default_cover);
                } else if ("3".equals(liveItem.livestatus) && liveItem.liveAnimatedGraphics != null
                        && liveItem.liveAnimatedGraphics.width != 0 && liveItem.liveAnimatedGraphics.height != 0 &&
                        liveItem.liveAnimatedGraphics.url != null) {
                    int height = (int) (screenWidth / (liveItem.liveAnimatedGraphics.width * 1.0) * liveItem.liveAnimatedGraphics.height);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverRl.setLayoutParams(ll);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverIcon.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams albumIcon_ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    albumIcon.setLayoutParams(albumIcon_ll);
                    ImageLoader3.loadImage(liveItem.liveAnimatedGraphics.url, coverIcon, R.drawable.default_cover);
                } else {
                    // Without an animated cover the height starts at defaultHeigth. The
                    // xsize/ysize rectype overrides it from the item's size and caps it at
                    // maxHeigth: screen 1080, xsize 720, ysize 1280 gives 1.5 * 1280 = 1920,
                    // capped to 1440. A missing or "0" size goes straight to maxHeigth, and
                    // Integer.valueOf throws NumberFormatException on a non-numeric size.
                    int height = defaultHeigth;
                    if ("zalnelia".equals(liveItem.rectype)) {
                        if (!StringUtils2.isEmpty(liveItem.xsize) && !StringUtils2.isEmpty(liveItem.ysize)
                                && !"0".equals(liveItem.xsize) && !"0".equals(liveItem.ysize)) {
                            height = (int) (screenWidth / (Integer.valueOf(liveItem.xsize) * 1.0) * Integer.valueOf(liveItem.ysize));
                            if (height > maxHeigth) {
                                height = maxHeigth;
                            }
                        } else {
                            height = maxHeigth;
                        }
                        ImageLoader3.loadImage(liveItem.zalnelia_coverimgurl, coverIcon, R.drawable.default_cover);
                    } else {
                        ImageLoader3.loadImage(liveItem.wirelessImg, coverIcon, R.drawable.default_cover);
                    }
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverRl.setLayoutParams(ll);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverIcon.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams albumIcon_ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    albumIcon.setLayoutParams(albumIcon_ll);
                }
                // Album overlay follows albumUrl alone and is hidden otherwise, so it never
                // carries over from a previous item.
                if (StringUtils2.isNotEmpty(liveItem.albumUrl)) {
                    albumIcon.setVisibility(View.VISIBLE);
                    ImageLoader3.loadImage(liveItem.albumUrl, albumIcon, R.drawable.default_album);
                } else {
                    albumIcon.setVisibility(View.GONE);
                }

                // Name and avatar are made visible here because later branches hide them, and a
                // recycled holder would otherwise keep them hidden.
                avatarRl.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                AppUtils.setViewRoundCorners(avatarRl, StringUtils2.dip2px(mContext, 18));
                // A positive columnid shows the column's logo and name; otherwise the host avatar
                // and the first non-empty of hostnickname, hostusername and the author field, or
                // an empty name. Integer.parseInt throws NumberFormatException on a non-numeric
                // columnid.
                if (!StringUtils2.isEmpty(liveItem.columnid) && Integer.parseInt(liveItem.columnid) > 0) {
                    ImageLoader3.loadImage(liveItem.columnlogo, avatarIcon, R.drawable.default_avatar);
                    if (!StringUtils2.isEmpty(liveItem.columnname)) {
                        nameText.setText(liveItem.columnname);
                    } else {
                        nameText.setText("");
                    }
                } else {
                    ImageLoader3.loadImage(liveItem.hostavatar, avatarIcon, R.drawable.default_avatar);
                    if (!StringUtils2.isEmpty(liveItem.hostnickname)) {
                        nameText.setText(liveItem.hostnickname);
                    } else {
                        if (!StringUtils2.isEmpty(liveItem.hostusername)) {
                            nameText.setText(liveItem.hostusername);
                        } else {
                            if (!StringUtils2.isEmpty(liveItem.zalnelia_author)) {
                                nameText.setText(liveItem.zalnelia_author);
                            } else {
                                nameText.setText("");
                            }
                        }
                    }
                }
                // Defaults before the rectype branches: likes, clickRl, favour icon, header photo
                // and both tag rows start hidden, the cover card visible and the background
                // default_album, so each branch only has to turn on what it uses.
                likeLL.setVisibility(View.GONE);
                clickRl.setVisibility(View.GONE);
                coverLayout.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.default_album));
                favourIcon.setVisibility(View.GONE);
                headerIcon.setVisibility(View.GONE);
                tagLL.setVisibility(View.GONE);
                houseLableLL.setVisibility(View.GONE);

                ArrayList<LiveLabelItem> lableList = new ArrayList<>();
                // Only these six fields decide whether the label row shows. If all are empty, row
                // and divider are hidden and newhouseTags is never read, so its tags appear only
                // alongside at least one other label.
                if (StringUtils2.isEmpty(liveItem.yewutag) && StringUtils2.isEmpty(liveItem.housenames)
                        && StringUtils2.isEmpty(liveItem.pintuanTxtAndPic)
                        && StringUtils2.isEmpty(liveItem.fixedTxtAndpic)
                        && StringUtils2.isEmpty(liveItem.paiTxtAndPic)
                        && StringUtils2.isEmpty(liveItem.miaoshaTxtAndPic)) {
                    divider.setVisibility(View.GONE);
                    lableLayout.setVisibility(View.GONE);
                } else {
                    // Each combined field is "text,image": keyword is the part before the first
                    // comma and lableImage the next part. "Sale,a.png" gives keyword "Sale" and
                    // image "a.png"; "Sale,a.png,x" ignores "x"; "Sale," splits to one element,
                    // since String.split drops trailing empty strings, and adds nothing. Labels
                    // are appended in the order fixed, pai, miaosha, pintuan, then yewutag,
                    // housenames and newhouseTags.
                    if (!StringUtils2.isEmpty(liveItem.fixedTxtAndpic)) {
                        if (liveItem.fixedTxtAndpic.contains(",")) {
                            String[] split = liveItem.fixedTxtAndpic.split(",");
                            if (split.length > 1) {
                                LiveLabelItem liveLableItem = new LiveLabelItem();
                                liveLableItem.type = "fixedTxtAndpic";
                                liveLableItem.lableImage = split[1];
                                liveLableItem.keyword = split[0];
                                lableList.add(liveLableItem);
                            }
                        }
                    }
                    if (!StringUtils2.isEmpty(liveItem.paiTxtAndPic)) {
                        if (liveItem.paiTxtAndPic.contains(",")) {
                            String[] split = liveItem.paiTxtAndPic.split(",");
                            if (split.length > 1) {
                                LiveLabelItem liveLableItem = new LiveLabelItem();
                                liveLableItem.type = "paiTxtAndPic";
                                liveLableItem.lableImage = split[1];
                                liveLableItem.keyword = split[0];
                                lableList.add(liveLableItem);
                            }
                        }
                    }
                    if (!StringUtils2.isEmpty(liveItem.miaoshaTxtAndPic)) {
                        if (liveItem.miaoshaTxtAndPic.contains(",")) {
                            String[] split = liveItem.miaoshaTxtAndPic.split(",");
                            if (split.length > 1) {
                                LiveLabelItem liveLableItem = new LiveLabelItem();
                                liveLableItem.type = "miaoshaTxtAndPic";
                                liveLableItem.lableImage = split[1];
                                liveLableItem.keyword = split[0];
                                lableList.add(liveLableItem);
                            }
                        }
                    }
                    if (!StringUtils2.isEmpty(liveItem.pintuanTxtAndPic)) {
                        if (liveItem.pintuanTxtAndPic.contains(",")) {
                            String[] split = liveItem.pintuanTxtAndPic.split(",");
                            if (split.length > 1) {
                                LiveLabelItem liveLableItem = new LiveLabelItem();
                                liveLableItem.type = "pintuanTxtAndPic";
                                liveLableItem.lableImage = split[1];
                                liveLableItem.keyword = split[0];
                                lableList.add(liveLableItem);
                            }
                        }
                    }
                    // A plain business tag becomes a label whose type and keyword are both the tag
                    // text.
                    if (!StringUtils2.isEmpty(liveItem.yewutag)) {
                        LiveLabelItem liveLableItem = new LiveLabelItem();
                        liveLableItem.type = liveItem.yewutag;
                        liveLableItem.keyword = liveItem.yewutag;
                        lableList.add(liveLableItem);
                    }
                    // The housenames label gets the city prefix when isPushCountry is "1" and
                    // cityname is set, e.g. cityname "A" and housenames "B" give "A B". Its
                    // keyword is taken from yewutag, which may be empty.
                    if (!StringUtils2.isEmpty(liveItem.housenames)) {
                        LiveLabelItem liveLableItem = new LiveLabelItem();
                        if (!StringUtils2.isEmpty(liveItem.housenames)) {
                            liveLableItem.housenames = liveItem.housenames;
                            if ("1".equals(liveItem.isPushCountry)) {
                                if (!StringUtils2.isEmpty(liveItem.cityname)) {
                                    liveLableItem.housenames = liveItem.cityname + " " + liveItem.housenames;
                                }
                            }
                        }
                        liveLableItem.keyword = liveItem.yewutag;
                        lableList.add(liveLableItem);
                    }
                    // Needs at least one comma: "A,,B" gives two labels, A and B, because empty
                    // parts are skipped, while a lone "A" without a comma adds no label.
                    if (!StringUtils2.isEmpty(liveItem.newhouseTags) && liveItem.newhouseTags.contains(",")) {
                        String[] split = liveItem.newhouseTags.split(",");
                        for (int i = 0; i < split.length; i++) {
                            if (StringUtils2.isNotEmpty(split[i])) {
                                LiveLabelItem liveLableItem = new LiveLabelItem();
                                liveLableItem.keyword = split[i];
                                lableList.add(liveLableItem);
                            }
                        }
                    }
                    // The full list is handed over in one call, then the row and divider are
                    // shown.
                    lableLayout.setTextViews(lableList);
                    lableLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }


                // Branch for the rectype sized from xsize/ysize: its own background, no avatar,
                // name, live badges or label row, the title only when non-empty, a like count, and
                // a header photo from liveItem.photo.
                if ("zalnelia".equals(liveItem.rectype)) {
                    rootLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_zalnelia));
                    divider.setVisibility(View.GONE);
                    lableLayout.setVisibility(View.GONE);
                    avatarRl.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                    zhiboTagLL.setVisibility(View.GONE);
                    zhiboOnlineLL.setVisibility(View.GONE);
                    if (!StringUtils2.isEmpty(liveItem.title)) {
                        titleText.setText(liveItem.title);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }


                    // likeCount "0" clears and hides the like row; any other non-empty value shows
                    // it with icon_like, and an empty value hides it.
                    if (!StringUtils2.isEmpty(liveItem.likeCount)) {
                        if ("0".equals(liveItem.likeCount)) {
                            likeCountText.setText("");
                            likeLL.setVisibility(View.GONE);
                        } else {
                            favourIcon.setVisibility(View.VISIBLE);
                            favourIcon.setImageResource(R.drawable.icon_like);
                            likeCountText.setText(liveItem.likeCount);
                            likeLL.setVisibility(View.VISIBLE);
                        }
                    } else {
                        likeLL.setVisibility(View.GONE);
                    }

                    headerIcon.setVisibility(View.VISIBLE);

                    ImageLoader3.loadImage(liveItem.photo, headerIcon, R.drawable.default_avatar);
                    // The tag row shows when yewutag or housenames is set; each part is shown or
                    // hidden on its own, and housenames gets the same city prefix rule as in the
                    // label list.
                    if (!StringUtils2.isEmpty(liveItem.yewutag) || !StringUtils2.isEmpty(liveItem.housenames)) {
                        tagLL.setVisibility(View.VISIBLE);
                        if (!StringUtils2.isEmpty(liveItem.yewutag)) {
                            lableText.setText(liveItem.yewutag);
                            lableText.setVisibility(View.VISIBLE);
                        } else {
                            lableText.setVisibility(View.GONE);
                        }
                        if (!StringUtils2.isEmpty(liveItem.housenames)) {
                            textView.setText(liveItem.housenames);
                            if ("1".equals(liveItem.isPushCountry)) {
                                if (!StringUtils2.isEmpty(liveItem.cityname)) {
                                    textView.setText(liveItem.cityname + " " + liveItem.housenames);
                                }
                            }
                            textView.setVisibility(View.VISIBLE);
                            houseLableLL.setVisibility(View.VISIBLE);
                        }
                    }
                } else if ("juhe".equals(liveItem.rectype)) {
                    coverLayout.setVisibility(View.GONE);
                    clickRl.setVisibility(View.VISIBLE);
                    cateViewBg.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
                    juheIcon.setLayoutParams(layoutParams);
                    AppUtils.setViewRoundCorners(clickRl, StringUtils2.dip2px(mContext, 4));
                    ImageLoader3.loadImage(liveItem.coverimgurl, juheIcon, R.drawable.default_juhe);
                } else {
                    // An empty channelname sets an empty title but leaves the title's visibility
                    // as the holder last had it.
                    if (!StringUtils2.isEmpty(liveItem.channelname)) {
                        titleText.setText(liveItem.channelname);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setText("");
                    }

                    // livestatus picks the badge: "1" shows the living icon and "<count>观看" unless
                    // the count is empty or "0", "2" the preview icon and starttime, "3" the
                    // replay icon and count. bannerGif is the badge image in each case, with the
                    // status icon as placeholder. Unknown values show no badge from this block.
                    if (!StringUtils2.isEmpty(liveItem.livestatus)) {
                        if ("1".equals(liveItem.livestatus)) {//直播中
                            zhiboTagLL.setVisibility(View.VISIBLE);
                            zhiboOnlineLL.setVisibility(View.VISIBLE);
                            zhiboIconBg.setVisibility(View.VISIBLE);
                            ImageLoader3.loadImage(liveItem.bannerGif, zhiboIconBg, R.drawable.icon_living);
                            if (!StringUtils2.isEmpty(liveItem.onlinecount)) {
                                if ("0".equals(liveItem.onlinecount)) {
                                    zhiboNumText.setVisibility(View.GONE);
                                } else {
                                    zhiboNumText.setVisibility(View.VISIBLE);
                                    zhiboNumText.setText(liveItem.onlinecount + "观看");
                                }
                            } else {
                                zhiboNumText.setVisibility(View.GONE);
                            }
                        } else if ("2".equals(liveItem.livestatus)) {//直播预告
                            zhiboTagLL.setVisibility(View.VISIBLE);
                            zhiboOnlineLL.setVisibility(View.VISIBLE);
                            zhiboIconBg.setVisibility(View.VISIBLE);
                            ImageLoader3.loadImage(liveItem.bannerGif, zhiboIconBg, R.drawable.icon_preview);
                            if (!StringUtils2.isEmpty(liveItem.starttime)) {
                                zhiboNumText.setVisibility(View.VISIBLE);
                                zhiboNumText.setText(liveItem.starttime);
                            } else {
                                zhiboNumText.setVisibility(View.GONE);
                            }
                        } else if ("3".equals(liveItem.livestatus)) {//直播回放
                            zhiboTagLL.setVisibility(View.VISIBLE);
                            zhiboOnlineLL.setVisibility(View.VISIBLE);
                            zhiboIconBg.setVisibility(View.VISIBLE);
                            ImageLoader3.loadImage(liveItem.bannerGif, zhiboIconBg, R.drawable.icon_replay);
                            if (!StringUtils2.isEmpty(liveItem.onlinecount)) {
                                if ("0".equals(liveItem.onlinecount)) {
                                    zhiboNumText.setVisibility(View.GONE);
                                } else {
                                    zhiboNumText.setVisibility(View.VISIBLE);
                                    zhiboNumText.setText(liveItem.onlinecount + "观看");
                                }
                            } else {
                                zhiboNumText.setVisibility(View.GONE);
                            }
                        } else if ("-1".equals(liveItem.livestatus)) {
                            zhiboOnlineLL.setVisibility(View.GONE);
                            zhiboIconBg.setVisibility(View.GONE);
                            AppUtils.setViewRoundCorners(clickRl, StringUtils2.dip2px(mContext, 4));
                            coverLayout.setVisibility(View.GONE);
                            clickRl.setVisibility(View.VISIBLE);
                            cateViewBg.setVisibility(View.VISIBLE);
                            cateViewBg.getBackground().mutate().setAlpha(60);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
                            juheIcon.setLayoutParams(layoutParams);
                            ImageLoader3.loadImage(liveItem.coverimgurl, juheIcon, R.drawable.default_juhe);
                            if (!StringUtils2.isEmpty(liveItem.channelname)) {
                                cateViewBg.setText(liveItem.channelname);
                            }
                        }
                    }
                    // isad "1" shows the ad label and turns the tag row on even when no live badge
                    // was set above; non-ads have the ad label hidden.
                    if ("1".equals(liveItem.isad)) {
                        zhiboTagLL.setVisibility(View.VISIBLE);
                        adlableLL.setVisibility(View.VISIBLE);
                    } else {
                        adlableLL.setVisibility(View.GONE);
                    }

                    // Runs after the livestatus and ad blocks, so "jiangfang" items lose any badge
                    // those blocks turned on and take coverimgurl as cover, or default_juhe when
                    // it is empty.
                    if ("jiangfang".equals(liveItem.rectype)) {
                        zhiboTagLL.setVisibility(View.GONE);
                        zhiboOnlineLL.setVisibility(View.GONE);
                        zhiboIconBg.setVisibility(View.GONE);
                        if (!StringUtils2.isEmpty(liveItem.coverimgurl)) {
                            ImageLoader3.loadImage(liveItem.coverimgurl, coverIcon, R.drawable.default_juhe);
                        } else {
                            coverIcon.setImageResource(R.drawable.default_juhe);
                        }
                    }
                }
                // All four listeners are recreated per bind so they capture the current item,
                // position and map.
                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHostClick(liveItem, position, map, v);
                    }
                });

                avatarIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHostInfoClick(liveItem, position, map, v);
                    }
                });

                clickRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPredictClick(liveItem, v);
                    }
                });

                coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onCoverClick(position, liveItem, map, v);
                    }
                });

                // Ads are reported on each bind, including rebinding after scrolling back.
                if ("1".equals(liveItem.isad) || "spaceAD".equals(liveItem.rectype)) {
                    LiveAdapterrUtils.sendAdExposure(liveItem);
                }
            }
        }

        /**
         * For rectype "zhibo" opens the host profile with hostuserid and bid, or shows a toast
         * when hostdeleted is "1". Every other rectype treats a tap on the name like a tap on the
         * cover and goes through openItem.
         */
        private void onHostClick(LiveItem liveItem, int position, HashMap map, View v) {
            if ("zhibo".equals(liveItem.rectype)) {
                if (liveItem != null) {
                    if (StringUtils2.isNotEmpty(liveItem.hostdeleted) && liveItem.hostdeleted.equals("1")) {
                        com.live.viewer.utils.AppUtils.showToast(mContext, "此主播已注销");
                    } else {
                        PageRouter.openOthersInfo(mContext, liveItem.hostuserid, liveItem.bid);
                    }
                }
            } else {
                openItem(position, liveItem, map);
            }
        }

        /**
         * Same routing as onHostClick, but "zhibo" taps first log an event numbered position + 1.
         */
        private void onHostInfoClick(LiveItem liveItem, int position, HashMap map, View v) {
            if ("zhibo".equals(liveItem.rectype)) {
                trackEvent("直播列表-主播信息-" + (position + 1));
                if (liveItem != null) {
                    if (StringUtils2.isNotEmpty(liveItem.hostdeleted) && liveItem.hostdeleted.equals("1")) {
                        com.live.viewer.utils.AppUtils.showToast(mContext, "此主播已注销");
                    } else {
                        PageRouter.openOthersInfo(mContext, liveItem.hostuserid, liveItem.bid);
                    }
                }
            } else {
                openItem(position, liveItem, map);
            }
        }

        /**
         * Debounced by AppUtils.isFastClick. Opens wapurl for "juhe" items and liveurl for all
         * others, and does nothing when the chosen URL is empty.
         */
        private void onPredictClick(LiveItem liveItem, View v) {
            if (AppUtils.isFastClick()) {
                return;
            }
            LogUtils.logDebug(logTag, "rl_predict  onClick " + liveItem.liveurl);
            String url;
            if ("juhe".equals(liveItem.rectype)) {
                url = liveItem.wapurl;
            } else {
                url = liveItem.liveurl;
            }
            if (!StringUtils2.isEmpty(url)) {
                PageRouter.openBrowser(mContext, true, false, url);
            }
        }

        private void onCoverClick(int position, LiveItem liveItem, HashMap map, View v) {
            openItem(position, liveItem, map);
        }

        /**
         * Debounced by AppUtils.isFastClick, then logs one event and routes the item. The event
         * prefix changes when pageType is "19"; ads take precedence over rectype for the event
         * name, and numbering is position + 1. Routing order: a non-empty wapfly wins; then the
         * xsize/ysize rectype, "jiangfang" or the matching datasource open the video player by
         * douid, or wapurl when douid is empty; then livestatus "-1" and "yunyingwei" open a URL;
         * everything else opens the live room.
         */
        public void openItem(int position, LiveItem liveItem, HashMap<String, String> map) {
            if (AppUtils.isFastClick()) {
                return;
            }

            String type = "直播";
            if ("19".equals(pageType)) {
                type = "视频";
            }

            if ("1".equals(liveItem.isad) || "spaceAD".equals(liveItem.rectype)) {
                trackEvent(type + "列表-广告-" + (position + 1));
            } else {
                if ("zalnelia".equals(liveItem.rectype)) {
                    // For the xsize/ysize rectype the event name depends on bizsource:
                    // "fangchanquan" gets its own name and any other value the default one.
                    if ("fangchanquan".equals(liveItem.bizsource)) {
                        trackEvent(type + "列表-房产圈-" + (position + 1));
                    } else {
                        trackEvent(type + "列表-抖房-" + (position + 1));
                    }
                } else if ("zhibo".equals(liveItem.rectype)) {
                    // A "zhibo" item whose livestatus is not 1, 2 or 3 logs no event but is still
                    // routed below.
                    if ("1".equals(liveItem.livestatus)) {//直播中
                        trackEvent(type + "列表-直播中-" + (position + 1));
                    } else if ("2".equals(liveItem.livestatus)) {//直播预告
                        trackEvent(type + "列表-直播预告-" + (position + 1));
                    } else if ("3".equals(liveItem.livestatus)) {//直播回放
                        trackEvent(type + "列表-直播回放-" + (position + 1));
                    }
                } else if ("jiangfang".equals(liveItem.rectype)) {
                    trackEvent(type + "列表-讲房-" + (position + 1));
                }
            }

            if (!StringUtils2.isEmpty(liveItem.wapfly)) {
                PageRouter.openBrowser(mContext, true, false, liveItem.wapfly);
                return;
            }
            if ("zalnelia".equals(liveItem.rectype) || "jiangfang".equals(liveItem.rectype)
                    || "zalnelia".equals(liveItem.datasource)) {
                Intent intent = new Intent();
                if (StringUtils2.isNotEmpty(liveItem.douid)) {
                    PageRouter.openVideoPlayer(mContext, liveItem.douid, "");
                } else {
                    PageRouter.openBrowser(mContext, true, false, liveItem.wapurl);
                }
            } else if ("-1".equals(liveItem.livestatus)) {
                LogUtils.logDebug(logTag, "ll_all  onClick " + liveItem.mediaId);
                PageRouter.openBrowser(mContext, true, false, liveItem.wapurl);
            } else if (StringUtils2.isNotEmpty(liveItem.rectype) && "yunyingwei".equals(liveItem.rectype)) {//运营位
                PageRouter.openBrowser(mContext, true, false, liveItem.liveurl);
            } else {
                // Same ContentInfo mapping as jumpToLive in ItemImageVideoViewHolder, except that
                // liveurl is taken from wapurl here.
                ContentInfo liveParams = new ContentInfo();
                if (StringUtils2.isNotEmpty(liveItem.livestatus) && "3".equals(liveItem.livestatus)) {//回放
                    liveParams.type = "1";
                    if (StringUtils2.isNotEmpty(liveItem.streamid)) {
                        liveParams.streamid = liveItem.streamid;
                    }
                    if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                        liveParams.zhiboid = liveItem.zhiboid;
                    }
                } else if (StringUtils2.isNotEmpty(liveItem.livestatus) && "2".equals(liveItem.livestatus)) {//预告
                    if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                        liveParams.zhiboid = liveItem.zhiboid;
                    }
                    liveParams.type = "2";
                } else {
                    if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                        liveParams.zhiboid = liveItem.zhiboid;
                    }
                    liveParams.type = "0";
                }
                if (StringUtils2.isNotEmpty(liveItem.screentype)) {
                    liveParams.screentype = liveItem.screentype;
                }
                if (StringUtils2.isNotEmpty(liveItem.hostuserid)) {
                    liveParams.hostuserid = liveItem.hostuserid;
                }
                if (StringUtils2.isNotEmpty(liveItem.columnid)) {
                    liveParams.columnid = liveItem.columnid;
                }
                liveParams.liveurl = liveItem.wapurl;
                if (StringUtils2.isNotEmpty(liveItem.multitype)) {
                    liveParams.multitype = liveItem.multitype;
                }
                PageRouter.openLiveParams(mContext, liveParams);
            }
        }

        public void setExtraInfo(String source) {

        }

        /**
         * Read at click time by openItem, so it can be set before or after bind.
         */
        public void setPageType(String pageType) {
            this.pageType = pageType;
        }

        /**
         * Stores context and list by reference; defaultHeight becomes the plain cover height and
         * maxHeigth is (int)(screenWidth / 3.0 * 4), e.g. 1080 gives 1440 and 720 gives 960.
         */
        public void setData(Context context, List<LiveItem> data,
                            int defaultHeight, int screenWidth, String source) {
            this.mContext = context;
            this.list = data;
            this.defaultHeigth = defaultHeight;
            this.screenWidth = screenWidth;
            this.maxHeigth = (int) (screenWidth / 3.0 * 4);
        }
    }

    /**
     * Card for attention lists. Cover sizing and name selection mirror MyHolder, without the label
     * row. Name, header and card taps first log an event named from attentionPageName or
     * attentionLocalModel, then open the host profile or the item. setData must precede bind;
     * setSource may come at any time before a tap.
     */
    public static class AttentionHolder extends BaseViewHolder {
        LinearLayout layoutLL;
        LinearLayout favourLL;
        LinearLayout zhiboTagLL;
        RelativeLayout coverLayout;
        TextView likeCountText;
        TextView titleText;
        TextView zhiboNumText;
        FangImageView zhiboIconBg;
        RelativeLayout avatarRl;
        FangImageView coverIcon;
        FangImageView albumIcon;
        FangImageView headerIcon;
        ImageView favourIcon;
        LinearLayout itemLayout;
        private Context mContext;
        private List<LiveItem> list;
        /**
         * Plain cover height for items without an animated cover, taken from the width passed to
         * setData.
         */
        private int itemWidth;
        /**
         * Cover height for the xsize/ysize rectype when its sizes are missing or "0", derived in
         * setData with a 9:16 ratio.
         */
        private int defaultheigth;
        /**
         * Empty by default; the value "search" turns off event logging in openItem.
         */
        private String source = "";
        private int screenWidth;

        public AttentionHolder(final View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            favourLL = (LinearLayout) view.findViewById(R.id.ll_like);
            zhiboTagLL = (LinearLayout) view.findViewById(R.id.ll_zhibo_online);
            coverLayout = (RelativeLayout) view.findViewById(R.id.rl_cover);
            likeCountText = (TextView) view.findViewById(R.id.tv_like_count);
            titleText = (TextView) view.findViewById(R.id.tv_name);
            TextView zhiboTagtitle = (TextView) view.findViewById(R.id.tv_zhibo_tag);
            zhiboNumText = (TextView) view.findViewById(R.id.tv_zhibo_num);
            zhiboIconBg = (FangImageView) view.findViewById(R.id.iv_zhibo_icon);
            avatarRl = (RelativeLayout) view.findViewById(R.id.rl_avatar);
            coverIcon = (FangImageView) view.findViewById(R.id.iv_cover);
            albumIcon = (FangImageView) view.findViewById(R.id.iv_album);
            headerIcon = (FangImageView) view.findViewById(R.id.iv_avatar);
            favourIcon = (ImageView) view.findViewById(R.id.iv_favour);
            RelativeLayout imageHeadRl = (RelativeLayout) view.findViewById(R.id.rl_image_head);
        }

        /**
         * Same routing as MyHolder.openItem. Logging is skipped only when source equals "search":
         * the condition is true for an empty source and for any other value. Only the xsize/ysize
         * rectype and "zhibo" with livestatus 1, 2 or 3 log an event here; ads and "jiangfang"
         * items log none.
         */
        public void openItem(int position, LiveItem liveItem, HashMap<String, String> map) {
            if (AppUtils.isFastClick()) {
                return;
            }
            if (!StringUtils2.isNotEmpty(this.source) || !"search".equals(this.source)) {
                if ("zalnelia".equals(liveItem.rectype)) {
                    trackEvent("直播列表-抖房-" + (position + 1));
                } else if ("zhibo".equals(liveItem.rectype)) {
                    "1".equals(liveItem.isad);
                    if ("1".equals(liveItem.livestatus)) {//直播中
                        trackEvent("直播列表-直播中-" + (position + 1));
                    } else if ("2".equals(liveItem.livestatus)) {//直播预告
                        trackEvent("直播列表-预告-" + (position + 1));
                    } else if ("3".equals(liveItem.livestatus)) {//直播回放
                        trackEvent("直播列表-回放-" + (position + 1));
                    }
                }
            }
            if (!StringUtils2.isEmpty(liveItem.wapfly)) {
                PageRouter.openBrowser(mContext, true, false, liveItem.wapfly);
                return;
            }
            if ("zalnelia".equals(liveItem.rectype) || "jiangfang".equals(liveItem.rectype)
                    || "zalnelia".equals(liveItem.datasource)) {
                Intent intent = new Intent();
                if (StringUtils2.isNotEmpty(liveItem.douid)) {
                    PageRouter.openVideoPlayer(mContext, liveItem.douid, "");
                } else {
                    PageRouter.openBrowser(mContext, true, false, liveItem.wapurl);
                }
            } else if ("-1".equals(liveItem.livestatus)) {
                LogUtils.logDebug(logTag, "ll_all  onClick " + liveItem.mediaId);
                PageRouter.openBrowser(mContext, true, false, liveItem.wapurl);
            } else if (StringUtils2.isNotEmpty(liveItem.rectype) && "yunyingwei".equals(liveItem.rectype)) {//运营位
                PageRouter.openBrowser(mContext, true, false, liveItem.liveurl);
            } else {
                ContentInfo liveParams = new ContentInfo();
                if (StringUtils2.isNotEmpty(liveItem.livestatus) && "3".equals(liveItem.livestatus)) {//回放
                    liveParams.type = "1";
                    if (StringUtils2.isNotEmpty(liveItem.streamid)) {
                        liveParams.streamid = liveItem.streamid;
                    }
                    if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                        liveParams.zhiboid = liveItem.zhiboid;
                    }
                } else if (StringUtils2.isNotEmpty(liveItem.livestatus) && "2".equals(liveItem.livestatus)) {//预告
                    if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                        liveParams.zhiboid = liveItem.zhiboid;
                    }
                    liveParams.type = "2";
                } else {
                    if (StringUtils2.isNotEmpty(liveItem.zhiboid)) {
                        liveParams.zhiboid = liveItem.zhiboid;
                    }
                    liveParams.type = "0";
                }
                if (StringUtils2.isNotEmpty(liveItem.screentype)) {
                    liveParams.screentype = liveItem.screentype;
                }
                if (StringUtils2.isNotEmpty(liveItem.hostuserid)) {
                    liveParams.hostuserid = liveItem.hostuserid;
                }
                if (StringUtils2.isNotEmpty(liveItem.columnid)) {
                    liveParams.columnid = liveItem.columnid;
                }
                liveParams.liveurl = liveItem.wapurl;
                if (StringUtils2.isNotEmpty(liveItem.multitype)) {
                    liveParams.multitype = liveItem.multitype;
                }
                PageRouter.openLiveParams(mContext, liveParams);
            }
        }

        /**
         * A null item is ignored; hostdeleted "1" shows a toast instead of opening the profile by
         * hostuserid and bid.
         */
        public void showHostInfo(LiveItem liveItem) {
            if (liveItem != null) {
                if (StringUtils2.isNotEmpty(liveItem.hostdeleted) && liveItem.hostdeleted.equals("1")) {
                    com.live.viewer.utils.AppUtils.showToast(mContext, "此主播已注销");
                } else {
                    PageRouter.openOthersInfo(mContext, liveItem.hostuserid, liveItem.bid);
                }
            }
        }

        @Override
        public void bind(final int position, HashMap<String, String> map) {
            // list.get runs before the null check, so position must lie inside list.
            final LiveItem liveItem = list.get(position);
            AppUtils.setViewRoundCorners(itemLayout, StringUtils2.dip2px(mContext, 4));

            if (liveItem != null) {
                LogUtils.logDebug("devuser", "onBindViewHolder " + position + "//" + liveItem.toString());
                // Animated replay covers are chosen exactly as in MyHolder, WebP first, with the
                // same uncapped aspect-ratio height.
                if ("3".equals(liveItem.livestatus) && liveItem.liveAnimatedGraphicWebp != null
                        && liveItem.liveAnimatedGraphicWebp.width != 0 && liveItem.liveAnimatedGraphicWebp.height != 0 && liveItem.liveAnimatedGraphicWebp.url != null) {
                    int height = (int) (screenWidth / (liveItem.liveAnimatedGraphicWebp.width * 1.0) * liveItem.liveAnimatedGraphicWebp.height);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverLayout.setLayoutParams(ll);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverIcon.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams albumIcon_ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    albumIcon.setLayoutParams(albumIcon_ll);
                    ImageLoader3.loadImage(liveItem.liveAnimatedGraphicWebp.url, coverIcon, R.drawable.default_cover);
                } else if ("3".equals(liveItem.livestatus) && liveItem.liveAnimatedGraphics != null
                        && liveItem.liveAnimatedGraphics.width != 0 && liveItem.liveAnimatedGraphics.height != 0 && liveItem.liveAnimatedGraphics.url != null) {
                    int height = (int) (screenWidth / (liveItem.liveAnimatedGraphics.width * 1.0) * liveItem.liveAnimatedGraphics.height);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverLayout.setLayoutParams(ll);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverIcon.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams albumIcon_ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    albumIcon.setLayoutParams(albumIcon_ll);
                    ImageLoader3.loadImage(liveItem.liveAnimatedGraphics.url, coverIcon, R.drawable.default_cover);
                } else {
                    // Plain covers start at itemWidth. The xsize/ysize rectype uses the item's
                    // aspect ratio with no cap: screen 1080 with 720x1280 gives 1920. Missing or
                    // "0" sizes fall back to defaultheigth, and Integer.valueOf throws on a
                    // non-numeric size.
                    int height = itemWidth;
                    if ("zalnelia".equals(liveItem.rectype)) {
                        if (!StringUtils2.isEmpty(liveItem.xsize) && !StringUtils2.isEmpty(liveItem.ysize)
                                && !"0".equals(liveItem.xsize) && !"0".equals(liveItem.ysize)) {
                            height = (int) (screenWidth / (Integer.valueOf(liveItem.xsize) * 1.0) * Integer.valueOf(liveItem.ysize));
                        } else {
                            height = defaultheigth;
                        }
                        ImageLoader3.loadImage(liveItem.zalnelia_coverimgurl, coverIcon, R.drawable.default_cover);
                    } else {
                        ImageLoader3.loadImage(liveItem.wirelessImg, coverIcon, R.drawable.default_cover);
                    }
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverLayout.setLayoutParams(ll);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    coverIcon.setLayoutParams(layoutParams);
                    RelativeLayout.LayoutParams albumIcon_ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    albumIcon.setLayoutParams(albumIcon_ll);
                }
                if (StringUtils2.isNotEmpty(liveItem.albumUrl)) {
                    albumIcon.setVisibility(View.VISIBLE);
                    ImageLoader3.loadImage(liveItem.albumUrl, albumIcon, R.drawable.default_album);
                } else {
                    albumIcon.setVisibility(View.GONE);
                }

                avatarRl.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                AppUtils.setViewRoundCorners(avatarRl, StringUtils2.dip2px(mContext, 18));
                // Same column-or-host rule as MyHolder, but the name goes to titleText and the
                // image to headerIcon. Integer.parseInt throws on a non-numeric columnid.
                if (!StringUtils2.isEmpty(liveItem.columnid) && Integer.parseInt(liveItem.columnid) > 0) {
                    ImageLoader3.loadImage(liveItem.columnlogo, headerIcon, R.drawable.default_avatar);
                    if (!StringUtils2.isEmpty(liveItem.columnname)) {
                        titleText.setText(liveItem.columnname);
                    } else {
                        titleText.setText("");
                    }
                } else {
                    ImageLoader3.loadImage(liveItem.hostavatar, headerIcon, R.drawable.default_avatar);
                    if (!StringUtils2.isEmpty(liveItem.hostnickname)) {
                        titleText.setText(liveItem.hostnickname);
                    } else {
                        if (!StringUtils2.isEmpty(liveItem.hostusername)) {
                            titleText.setText(liveItem.hostusername);
                        } else {
                            if (!StringUtils2.isEmpty(liveItem.zalnelia_author)) {
                                titleText.setText(liveItem.zalnelia_author);
                            } else {
                                titleText.setText("");
                            }
                        }
                    }
                }
                // Like row and favour icon start hidden and the card visible, so only the branch
                // below can turn the likes back on.
                favourLL.setVisibility(View.GONE);
                itemLayout.setVisibility(View.VISIBLE);
                favourIcon.setVisibility(View.GONE);
                if ("zalnelia".equals(liveItem.rectype)) {
                    avatarRl.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    zhiboTagLL.setVisibility(View.GONE);
                    // likeCount "0" clears and hides the like row; other non-empty values show it
                    // with icon_like; an empty value hides it.
                    if (!StringUtils2.isEmpty(liveItem.likeCount)) {
                        if ("0".equals(liveItem.likeCount)) {
                            likeCountText.setText("");
                            favourLL.setVisibility(View.GONE);
                        } else {
                            favourIcon.setVisibility(View.VISIBLE);
                            favourIcon.setImageResource(R.drawable.icon_like);
                            likeCountText.setText(liveItem.likeCount);
                            favourLL.setVisibility(View.VISIBLE);
                        }
                    } else {
                        favourLL.setVisibility(View.GONE);
                    }
                } else {
                    // Badges follow livestatus as in MyHolder, but preview and replay request an
                    // empty URL with the status icon as placeholder and do not read bannerGif;
                    // only the live status uses bannerGif.
                    if (!StringUtils2.isEmpty(liveItem.livestatus)) {
                        if ("1".equals(liveItem.livestatus)) {//直播中
                            zhiboTagLL.setVisibility(View.VISIBLE);
                            zhiboIconBg.setVisibility(View.VISIBLE);
                            ImageLoader3.loadImage(liveItem.bannerGif, zhiboIconBg, R.drawable.icon_living);
                            if (!StringUtils2.isEmpty(liveItem.onlinecount)) {
                                if ("0".equals(liveItem.onlinecount)) {
                                    zhiboNumText.setVisibility(View.GONE);
                                } else {
                                    zhiboNumText.setVisibility(View.VISIBLE);
                                    zhiboNumText.setText(liveItem.onlinecount + "观看");
                                }
                            } else {
                                zhiboNumText.setVisibility(View.GONE);
                            }
                        } else if ("2".equals(liveItem.livestatus)) {//直播预告
                            zhiboTagLL.setVisibility(View.VISIBLE);
                            zhiboIconBg.setVisibility(View.VISIBLE);
                            ImageLoader3.loadImage("", zhiboIconBg, R.drawable.icon_preview);
                            if (!StringUtils2.isEmpty(liveItem.starttime)) {
                                zhiboNumText.setVisibility(View.VISIBLE);
                                zhiboNumText.setText(liveItem.starttime);
                            } else {
                                zhiboNumText.setVisibility(View.GONE);
                            }
                        } else if ("3".equals(liveItem.livestatus)) {//直播回放
                            zhiboTagLL.setVisibility(View.VISIBLE);
                            zhiboIconBg.setVisibility(View.VISIBLE);
                            ImageLoader3.loadImage("", zhiboIconBg, R.drawable.icon_replay);
                            if (!StringUtils2.isEmpty(liveItem.onlinecount)) {
                                if ("0".equals(liveItem.onlinecount)) {
                                    zhiboNumText.setVisibility(View.GONE);
                                } else {
                                    zhiboNumText.setVisibility(View.VISIBLE);
                                    zhiboNumText.setText(liveItem.onlinecount + "观看");
                                }
                            } else {
                                zhiboNumText.setVisibility(View.GONE);
                            }
                        }
                    }
                    // "jiangfang" items hide the badge and take coverimgurl as cover, replacing
                    // the image set earlier in this bind.
                    if ("jiangfang".equals(liveItem.rectype)) {
                        zhiboTagLL.setVisibility(View.GONE);
                        zhiboIconBg.setVisibility(View.GONE);
                        ImageLoader3.loadImage(liveItem.coverimgurl, coverIcon, R.drawable.default_cover);
                    }
                }

                // Three listeners log the same event: attentionPageName + (position + 1) when it
                // is set, otherwise a fixed id chosen by attentionLocalModel "关注", "预约" or
                // anything else. Title and header taps then open the host profile through
                // showHostInfo.
                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (StringUtils2.isNotEmpty(liveItem.attentionPageName)) {
                            FUTAnalytics.onEvent(liveItem.attentionPageName + (position + 1), null);
                        } else {
                            if ("关注".equals(liveItem.attentionLocalModel)) {
                                FUTAnalytics.onEvent("关注-我的关注-" + (position + 1), null);
                            } else if ("预约".equals(liveItem.attentionLocalModel)) {
                                FUTAnalytics.onEvent("关注-我的预约-" + (position + 1), null);
                            } else {
                                FUTAnalytics.onEvent("关注-发现优质主播-" + (position + 1), null);
                            }
                        }
                        showHostInfo(liveItem);
                    }
                });


                headerIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (StringUtils2.isNotEmpty(liveItem.attentionPageName)) {
                            FUTAnalytics.onEvent(liveItem.attentionPageName + (position + 1), null);
                        } else {
                            if ("关注".equals(liveItem.attentionLocalModel)) {
                                FUTAnalytics.onEvent("关注-我的关注-" + (position + 1), null);
                            } else if ("预约".equals(liveItem.attentionLocalModel)) {
                                FUTAnalytics.onEvent("关注-我的预约-" + (position + 1), null);
                            } else {
                                FUTAnalytics.onEvent("关注-发现优质主播-" + (position + 1), null);
                            }
                        }
                        showHostInfo(liveItem);
                    }
                });

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils2.isNotEmpty(liveItem.attentionPageName)) {
                            FUTAnalytics.onEvent(liveItem.attentionPageName + (position + 1), null);
                        } else {
                            if ("关注".equals(liveItem.attentionLocalModel)) {
                                FUTAnalytics.onEvent("关注-我的关注-" + (position + 1), null);
                            } else if ("预约".equals(liveItem.attentionLocalModel)) {
                                FUTAnalytics.onEvent("关注-我的预约-" + (position + 1), null);
                            } else {
                                FUTAnalytics.onEvent("关注-发现优质主播-" + (position + 1), null);
                            }
                        }
                        // In the "关注" and "推荐" models only a live item (livestatus "1") opens
                        // through openItem, and any other status opens the host profile. Every
                        // other model opens the item through openItem.
                        if ("关注".equals(liveItem.attentionLocalModel) || "推荐".equals(liveItem.attentionLocalModel)) {
                            if ("1".equals(liveItem.livestatus)) {
                                openItem(position, liveItem, map);
                            } else {
                                showHostInfo(liveItem);
                            }
                        } else {
                            openItem(position, liveItem, map);
                        }

                    }
                });
                if ("1".equals(liveItem.isad) || "spaceAD".equals(liveItem.rectype)) {
                    LiveAdapterrUtils.sendAdExposure(liveItem);
                }
            }
        }


        /**
         * Stores context and list by reference; width becomes itemWidth and defaultheigth is
         * (int)(screenWidth / 9.0 * 16), e.g. 1080 gives 1920 and 720 gives 1280.
         */
        public void setData(Context context, List<LiveItem> data, int width, int screenWidth, String source) {
            this.mContext = context;
            this.list = data;
            this.itemWidth = width;
            this.screenWidth = screenWidth;
            this.defaultheigth = (int) (screenWidth / 9.0 * 16);
        }

        /**
         * Read at tap time by openItem; "search" disables its analytics.
         */
        public void setSource(String source) {
            this.source = source;
        }
    }

    /**
     * Cover card that opens a video by douid or the page at wapurl. bind sizes the cover from
     * xsize/ysize with a cap of 16/9 of screenWidth, falling back to 2/3 of screenWidth, and shows
     * housenames with an optional city prefix plus an ad label. setData must run before bind.
     */
    public static class AIJFHolder extends BaseViewHolder {
        private List<LiveItem> list;
        private Context mContext;
        private int itemWidth;
        private int defaultheight;
        private int screenWidth;
        LinearLayout lableLL;
        TextView lableText;
        TextView textView;
        LinearLayout houseLableLL;
        LinearLayout itemLayout;
        RelativeLayout parentRl;
        FangImageView imageLigt;
        LinearLayout adLL;
        LinearLayout adlableLL;

        public AIJFHolder(@NonNull View itemView) {
            super(itemView);
            houseLableLL = (LinearLayout) itemView.findViewById(R.id.ll_house_lable);
            lableLL = (LinearLayout) itemView.findViewById(R.id.ll_tag);
            lableText = (TextView) itemView.findViewById(R.id.tv_lable);
            textView = (TextView) itemView.findViewById(R.id.tv_house);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            parentRl = (RelativeLayout) itemView.findViewById(R.id.rl_cover);
            imageLigt = (FangImageView) itemView.findViewById(R.id.iv_cover);
            adLL = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            adlableLL = (LinearLayout) itemView.findViewById(R.id.ll_zhibo_tag);
        }

        /**
         * Unlike the other holders' openItem there is no fast-click guard and no event: a
         * non-empty douid opens the video player, otherwise wapurl opens in the browser route.
         */
        private void openItem(int position, LiveItem liveItem, HashMap<String, String> map) {
            Intent intent = new Intent();
            if (StringUtils2.isNotEmpty(liveItem.douid)) {
                PageRouter.openVideoPlayer(mContext, liveItem.douid, "");
            } else {
                PageRouter.openBrowser(mContext, true, false, liveItem.wapurl);
            }
        }

        private void onItemClick(int position, LiveItem liveItem, HashMap map, View view) {
            openItem(position, liveItem, map);
        }

        @Override
        public void bind(final int pisition, HashMap<String, String> map) {
            // list.get runs before the null check, so the position must lie inside list.
            final LiveItem liveItem = list.get(pisition);
            AppUtils.setViewRoundCorners(itemLayout, StringUtils2.dip2px(mContext, 4));
            if (liveItem != null) {
                // Default height is screenWidth * 2/3 from setData. With a 1080 px screen: default
                // 720; xsize 500 and ysize 1000 give 2.16 * 1000 = 2160, capped at 1920; 720x1280
                // gives exactly 1920 and is kept, since the cap only applies when the height is
                // greater.
                int height = defaultheight;
                if (!StringUtils2.isEmpty(liveItem.xsize) && !StringUtils2.isEmpty(liveItem.ysize)
                        && !"0".equals(liveItem.xsize) && !"0".equals(liveItem.ysize)) {
                    height = (int) (screenWidth / (Integer.valueOf(liveItem.xsize) * 1.0) * Integer.valueOf(liveItem.ysize));
                    // The cap is the 9:16 height at full width: (int)(1080 / 9.0f * 16) = 1920.
                    int max = (int) (screenWidth / 9.0f * 16);
                    if (height > max) {
                        height = max;
                    }
                }

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                parentRl.setLayoutParams(ll);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                imageLigt.setLayoutParams(layoutParams);

                // Tag and house rows start hidden so a recycled card only shows them when this
                // item has housenames.
                itemLayout.setVisibility(View.VISIBLE);
                lableLL.setVisibility(View.GONE);
                houseLableLL.setVisibility(View.GONE);
                ImageLoader3.loadImage(liveItem.coverimgurl, imageLigt, R.drawable.default_cover);
                // With housenames set the tag row shows only the house text, never the lable text,
                // and adds the city prefix when isPushCountry is "1" and cityname is set.
                if (!StringUtils2.isEmpty(liveItem.housenames)) {
                    lableLL.setVisibility(View.VISIBLE);
                    lableText.setVisibility(View.GONE);
                    if (!StringUtils2.isEmpty(liveItem.housenames)) {
                        textView.setText(liveItem.housenames);
                        if ("1".equals(liveItem.isPushCountry)) {
                            if (!StringUtils2.isEmpty(liveItem.cityname)) {
                                textView.setText(liveItem.cityname + " " + liveItem.housenames);
                            }
                        }
                        textView.setVisibility(View.VISIBLE);
                        houseLableLL.setVisibility(View.VISIBLE);
                    }
                }
                // isad "1" shows both ad views; otherwise only adLL is hidden.
                if ("1".equals(liveItem.isad)) {
                    adlableLL.setVisibility(View.VISIBLE);
                    adLL.setVisibility(View.VISIBLE);
                } else {
                    adLL.setVisibility(View.GONE);
                }

                // Recreated per bind so the tap opens the current item.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onItemClick(pisition, liveItem, map, v);
                    }
                });
            }

        }

        /**
         * Stores context and list by reference; defaultheight is (int)(screenWidth / 3.0 * 2),
         * e.g. 1080 gives 720 and 720 gives 480.
         */
        public void setData(Context context, List<LiveItem> data, int width, int screenWidth, String source) {
            this.mContext = context;
            this.list = data;
            this.itemWidth = width;
            this.screenWidth = screenWidth;
            this.defaultheight = (int) (screenWidth / 3.0 * 2);
        }


    }


    /**
     * Common base so an adapter can call bind on any holder type. map carries optional per-row
     * strings, such as "showText" for the two empty-state holders, and may be null; the
     * list-backed holders only pass it on to their click handlers.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder{

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        public abstract void bind(final int pisition, HashMap<String, String> map);
    }

    /**
     * Logs an analytics event by id with no extra parameters; the ids built by the click handlers
     * end in a 1-based position.
     */
    private static void trackEvent(String id) {
       FUTAnalytics.onEvent(id, null);
    }

    /**
     * Callback fired by ItemImageVideoViewHolder's play button when getNetworkType2 is not -1;
     * object is the bound LiveItem and position is the position that was passed to bind.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Object object, int position);
    }
}
