/*
 * Lists system chat messages in two row styles. getItemViewType sends messages whose purpose is
 * "system_notice" to a rich row with title, image and text, and every other message to a plain
 * text row; createHolder inflates the matching layout. Both holders parse msgContent as JSON into
 * a BannerInfo. On a tap they open its androidRouterurl according to jumpType, or fall back to
 * another target. The image height shared by rich rows is worked out once in the constructor from
 * the screen width.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.db.entity.BannerInfo;
import com.zalnelia.app.base.db.entity.IMMessage;
import com.zalnelia.app.base.net.JsonUtil;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.WapRouteManager;
import com.zalnelia.app.base.view.ChatSingleTextView;
import com.zalnelia.app.base.view.ChatTextView;
import com.live.viewer.model.LiveBase;
import com.solvivo.app.zalnelia.utils.TimeUtils;

import java.util.List;

public class ChatSystemNoticeAdapter extends RecyclerView.Adapter {
    public List<IMMessage> messages;
    public Context context;
    /**
     * View type ids returned by getItemViewType and tested in createHolder.
     */
    private final int systemNoticeType = 1;
    private final int warnType = 2;

    /**
     * Measured once at construction and not updated afterwards.
     */
    private int screenWidth;
    private int contentWidth;
    private int imageHeight;

    public ChatSystemNoticeAdapter(Context context, List<IMMessage> messages) {
        this.context = context;
        this.messages = messages;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Content width is the screen width less 60dp. On a 1080px screen at density 3: 1080 - 180
        // = 900, then 900 / 16 * 9 = 506.25, cast down to 506.
        contentWidth = screenWidth - StringUtils2.dp2px(60);
        // 图片按 16:9 显示
        imageHeight = (int) (contentWidth / 16.0 * 9.0);

    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so messages must not be null here, unlike in getMessage.
        return messages.size();
    }

    /**
     * Null-safe lookup for getItemViewType: a missing list or a position at or past the end gives
     * null instead of throwing.
     */
    public IMMessage getMessage(int position) {

        if (messages== null) {
            return null;
        }

        if (position >= messages.size()) {
            return null;
        }

        return messages.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = getMessage(position);
        if (message == null) {
            // For a missing message the base class type applies; createHolder treats it like any
            // non-1 type and builds a text row.
            return super.getItemViewType(position);
        }

        if ("system_notice".equals(message.purpose)) {
            return systemNoticeType;
        }
        // Any purpose other than "system_notice", null included, gets the text row.
        return warnType;
    }

    @NonNull
    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        View itemView = null;

        if (viewType == systemNoticeType) {
            // parent is used only for its context.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_system_notice_list_item, null);
            baseViewHolder = new RichNoticeViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_live_warn_list_item, null);
            baseViewHolder = new TextNoticeViewHolder(itemView);
        }

        return baseViewHolder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Holders are bound straight from the list, unlike getItemViewType, which goes through
        // getMessage.
        holder.bind(messages.get(position), position);
    }

    /**
     * Row for "system_notice" messages: time, title, optional banner image and message text, with
     * a tap routed from the parsed banner.
     */
    class RichNoticeViewHolder extends BaseViewHolder<IMMessage> {
        private TextView timeView, picTypeView;
        private ChatSingleTextView titleView;
        private ChatTextView messageView;
        private ImageView photoView;
        private RelativeLayout bottomLayout;
        private RelativeLayout photoLayout;
        private LinearLayout contentLayout;

        public RichNoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_sendtime);
            picTypeView = itemView.findViewById(R.id.tv_pictype);
            titleView = itemView.findViewById(R.id.tv_title);
            messageView = itemView.findViewById(R.id.tv_message);
            photoView = itemView.findViewById(R.id.iv_photo);
            bottomLayout = itemView.findViewById(R.id.rl_bottom);
            photoLayout = itemView.findViewById(R.id.rl_photo);
            contentLayout = itemView.findViewById(R.id.ll_content);

            // Corner rounding is set once per view here, not on each bind.
            AppUtils.setViewRoundCorners(photoLayout, StringUtils2.dp2px(context, 2));
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void bind(IMMessage message, int position) {

            // Both branches set visibility, so recycled rows never keep an old time; transDate
            // formats messagetime with the given pattern.
            if (StringUtils2.isEmpty(message.messagetime)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                String sendTime = TimeUtils.transDate(message.messagetime, "yyyy-MM-dd HH:mm:ss");
                timeView.setText(sendTime);
            }

            if (!StringUtils2.isEmpty(message.housetitle)) {
                // The title is set with an empty second text.
                titleView.setTexts(message.housetitle, "");
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            // Fixed to the precomputed 16:9 height on every bind.
            layoutParams.height = imageHeight;
            photoView.setLayoutParams(layoutParams);

            // Cleared first, so a recycled row without a parsable msgContent keeps no picture or click.
            photoLayout.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            if (!StringUtils2.isEmpty(message.msgContent)) {
                try {
                    // A parse error jumps to the empty catch and leaves the cleared state; a null
                    // result does the same without an error.
                    final BannerInfo banner = JsonUtil.fromJson(message.msgContent, BannerInfo.class);
                    if (banner != null) {


                        // The picture shows only when wirelessImg is set; the tap handler below is
                        // attached either way.
                        if (StringUtils2.isEmpty(banner.wirelessImg)) {
                            photoLayout.setVisibility(View.GONE);
                        } else {
                            ImageLoader3.loadImage(banner.wirelessImg, photoView, R.drawable.img_defaultbg);
                            photoLayout.setVisibility(View.VISIBLE);
                        }

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Repeated fast taps are ignored.
                                if (AppUtils.isFastClick()) {
                                    return;
                                }

                                // With androidRouterurl set, jumpType "0" opens it in the browser,
                                // "1" routes it as a wap link, and any other value does nothing.
                                // Without it, wapUrl is opened in the browser.
                                if (!StringUtils2.isEmpty(banner.androidRouterurl)) {
                                    if ("0".equals(banner.jumpType)) {
                                        PageRouter.openBrowser(context, true, true, new String[]{banner.androidRouterurl});
                                    } else if ("1".equals(banner.jumpType)) {
                                        WapRouteManager.getInstance().openWapRoute(context, Uri.parse(banner.androidRouterurl));
                                    }
                                } else {
                                    PageRouter.openBrowser(context, true, true, new String[]{banner.wapUrl});
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }

            }

            // The bottom section holding the message text hides when there is no text, and the
            // text is cleared so no old content stays.
            if (!StringUtils2.isEmpty(message.message)) {
                messageView.setText(message.message);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                messageView.setText("");
                bottomLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Row for every other message: time, title and text, with a tap going through to a banner link
     * or a live item.
     */
    class TextNoticeViewHolder extends BaseViewHolder<IMMessage> {

        private TextView timeView;
        private ChatSingleTextView titleView;
        private ChatTextView messageView;
        private LinearLayout contentLayout;

        public TextNoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_sendtime);
            titleView = itemView.findViewById(R.id.tv_title);
            messageView = itemView.findViewById(R.id.tv_message);
            contentLayout = itemView.findViewById(R.id.ll_content);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void bind(IMMessage message, int position) {

            // Time and title are handled as in the rich row; this row has no picture.
            if (StringUtils2.isEmpty(message.messagetime)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                String sendTime = TimeUtils.transDate(message.messagetime, "yyyy-MM-dd HH:mm:ss");
                timeView.setText(sendTime);
            }

            if (!StringUtils2.isEmpty(message.housetitle)) {
                titleView.setTexts(message.housetitle, "");
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // Unlike the rich row, only the message view is hidden and its old text is left in
            // place.
            if (!StringUtils2.isEmpty(message.message)) {
                messageView.setText(message.message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            // Reset before parsing so a recycled row keeps no old handler when msgContent is empty
            // or fails to parse.
            itemView.setOnClickListener(null);
            if (!StringUtils2.isEmpty(message.msgContent)) {
                try {
                    final BannerInfo banner = JsonUtil.fromJson(message.msgContent, BannerInfo.class);
                    // Attached even when parsing gives null; such a tap then does nothing past the
                    // fast-click check.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }

                            if (banner != null) {
                                // Router link handling matches the rich row. Without a link, a
                                // LiveBase is filled from the banner's live fields and opened as a
                                // live item instead of a browser page.
                                if (!StringUtils2.isEmpty(banner.androidRouterurl)) {
                                    if ("0".equals(banner.jumpType)) {
                                        PageRouter.openBrowser(context, true, true, new String[]{banner.androidRouterurl});
                                    } else if ("1".equals(banner.jumpType)) {
                                        WapRouteManager.getInstance().openWapRoute(context, Uri.parse(banner.androidRouterurl));
                                    }
                                } else {
                                    LiveBase liveBase = new LiveBase();
                                    liveBase.zhiboid = banner.zhiboid;
                                    liveBase.type = banner.type;
                                    liveBase.screentype = banner.screentype;
                                    liveBase.liveurl = banner.liveurl;
                                    liveBase.columnid = banner.columnid;
                                    liveBase.multitype = banner.multitype;
                                    com.live.viewer.utils.AppUtils.openLiveItem(context, liveBase);
                                }
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    }

}
