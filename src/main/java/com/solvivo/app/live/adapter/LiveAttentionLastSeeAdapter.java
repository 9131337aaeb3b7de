/*
 * Shows a horizontal strip of recently watched hosts, one cell per LiveItem, sized so about 4.2
 * cells fit across the screen. Each holder binds a name, an avatar and a live badge, and its click
 * passes the item and its position to openLiveRoom. openLiveRoom logs an analytics event numbered
 * by position. It then opens the live room with a ContentInfo built from the item, or opens the
 * host's profile when the host is not live, unless the host is marked deleted. The list and
 * context are held by reference from the two-argument constructor; the no-argument constructor
 * leaves both null.
 */
package com.solvivo.app.live.adapter;

import com.zalnelia.app.base.util.AppUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.model.ContentInfo;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.live.utils.LiveHolderUtils;

import live.module.core.data.model.LiveItem;
import com.zalnelia.app.R;

import java.util.HashMap;
import java.util.List;

public class LiveAttentionLastSeeAdapter extends RecyclerView.Adapter<LiveAttentionLastSeeAdapter.LastSeeViewHolder>{

    private List<LiveItem> liveItems;
    private Context context;
    /**
     * Analytics event name prefix; openLiveRoom appends the 1-based position to it. When it is
     * empty, a fixed default prefix is used instead.
     */
    private String trackPrefix;//埋点前缀

    public LiveAttentionLastSeeAdapter() {
    }

    public LiveAttentionLastSeeAdapter(Context context, List<LiveItem> liveItems) {
        this.context = context;
        this.liveItems = liveItems;
    }


    class LastSeeViewHolder extends LiveHolderUtils.BaseViewHolder{

        FangImageView avatarView;
        FangImageView liveIcon;
        TextView nameView;
        RelativeLayout itemLayout;

        public LastSeeViewHolder(View itemView) {

            super(itemView);

            avatarView = itemView.findViewById(R.id.AVATAR_IMAGE);
            liveIcon = itemView.findViewById(R.id.LIVE_STATUS_ICON);
            nameView = itemView.findViewById(R.id.NAME_TEXT);
            itemLayout = itemView.findViewById(R.id.ITEM_LAYOUT);
        }

        /**
         * Reads liveItems from the enclosing adapter on every call, so the list must still hold an
         * entry at position when the holder is bound.
         */
        public void bindItem(int position, HashMap<String, String> extras) {

            // The name falls back from hostnickname to hostusername to zalnelia_author. The
            // explicit "" in the last branch clears a name left on a recycled holder.
            if (!StringUtils2.isEmpty(liveItems.get(position).hostnickname)) {
                nameView.setText(liveItems.get(position).hostnickname);
            } else if (!StringUtils2.isEmpty(liveItems.get(position).hostusername)) {
                nameView.setText(liveItems.get(position).hostusername);
            } else if (!StringUtils2.isEmpty(liveItems.get(position).zalnelia_author)) {
                nameView.setText(liveItems.get(position).zalnelia_author);
            } else {
                nameView.setText("");
            }

            // DEFAULT_AVATAR is passed as the placeholder drawable for the avatar image.
            ImageLoader3.loadImage(liveItems.get(position).hostavatar, avatarView, R.drawable.DEFAULT_AVATAR);

            // Only livestatus "1" shows the badge. Any other value, including null, sets it to
            // GONE, so a recycled holder never keeps a badge from an earlier item.
            if ("1".equals(liveItems.get(position).livestatus)) {
                liveIcon.setVisibility(View.VISIBLE);
                ImageLoader3.loadImage("", liveIcon, R.drawable.LIVE_ICON);
            } else {
                liveIcon.setVisibility(View.GONE);
            }

            // A new listener is set on each bind and captures position as it was at bind time. If
            // the list changes without a rebind, a click opens whatever item now sits at that
            // index.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLiveRoom(liveItems.get(position), position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, gives zero rows instead of a
        // NullPointerException.
        if(null == liveItems){
            return 0;
        }else{
            return liveItems.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LiveAttentionLastSeeAdapter.LastSeeViewHolder holder, int position) {
        // This adapter passes no extras to the holder.
        holder.bindItem(position, null);
    }

    @NonNull
    @Override
    public LiveAttentionLastSeeAdapter.LastSeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the view layout params, which the
        // next lines resize.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.LAST_SEE_ITEM, parent, false);
        ViewGroup.LayoutParams itemParams = view.getLayoutParams();
        // The width is the screen width minus 20dp, divided by 4.2, so part of a fifth cell peeks
        // in to hint at scrolling. For example, with a 1080px screen at density 3: (1080 − 60) /
        // 4.2 = 242.8, truncated to 242px. dp2px uses the constructor's context, so this needs the
        // two-argument constructor.
        itemParams.width = (int) ((DisplayUtil.screenWidth - StringUtils2.dp2px(context, 20.0f)) / 4.2f);
        view.setLayoutParams(itemParams);
        return new LastSeeViewHolder(view);
    }


    /**
     * Does nothing for a null item. Otherwise it always logs a click event first, then navigates
     * by livestatus.
     */
    private void openLiveRoom(LiveItem item, int position) {

        if (item != null) {

            // The event name ends in the 1-based position, so the cell at position 0 logs suffix
            // "1".
            if (StringUtils2.isNotEmpty(trackPrefix))
                FUTAnalytics.trackEvent(trackPrefix + (position + 1), null);
            else
                FUTAnalytics.trackEvent("关注-最近观看-" + (position + 1), null);

            // Only livestatus "1" leads to the live room. Every other value, including null, goes
            // to the profile branch below.
            if ("1".equals(item.livestatus)) {
                ContentInfo liveJumpParams = new ContentInfo();

                if (StringUtils2.isNotEmpty(item.livestatus) && "3".equals(item.livestatus)) {
                    liveJumpParams.type = "1";
                    if (StringUtils2.isNotEmpty(item.streamid)) {
                        liveJumpParams.streamid = item.streamid;
                    }
                    if (StringUtils2.isNotEmpty(item.zhiboid)) {
                        liveJumpParams.zhiboid = item.zhiboid;
                    }
                } else if (StringUtils2.isNotEmpty(item.livestatus) && "2".equals(item.livestatus) ) {
                    if (StringUtils2.isNotEmpty(item.zhiboid)) {
                        liveJumpParams.zhiboid = item.zhiboid;
                    }
                    liveJumpParams.type = "2";
                } else {
                    if (StringUtils2.isNotEmpty(item.zhiboid)) {
                        liveJumpParams.zhiboid = item.zhiboid;
                    }
                    liveJumpParams.type = "0";
                }
                // Optional fields are copied only when non-empty, so ContentInfo keeps its own
                // defaults otherwise. liveurl is copied as it is, even when empty.
                if (StringUtils2.isNotEmpty(item.screentype)) {
                    liveJumpParams.screentype = item.screentype;
                }
                if (StringUtils2.isNotEmpty(item.hostuserid)) {
                    liveJumpParams.hostuserid = item.hostuserid;
                }
                if (StringUtils2.isNotEmpty(item.columnid)) {
                    liveJumpParams.columnid = item.columnid;
                }
                liveJumpParams.liveurl = item.wapurl;
                if (StringUtils2.isNotEmpty(item.multitype)) {
                    liveJumpParams.multitype = item.multitype;
                }
                // Opens the live page with the assembled parameters, using the context given to
                // the constructor.
                PageRouter.openLiveParams(context, liveJumpParams);
            } else {
                if(item != null) {

                    String hostdeleted = item.hostdeleted;
                    // Compared null-safely. A host marked "1" gets a toast and no navigation at
                    // all.
                    if (hostdeleted != null && hostdeleted.equals("1")) {
                        com.live.viewer.utils.AppUtils.showToast(context, "此主播已注销");
                    }else {
                        // Otherwise opens the host's profile page by hostuserid and bid.
                        PageRouter.openOthersInfo(context, item.hostuserid, item.bid);
                    }
                }
            }
        }
    }



}
