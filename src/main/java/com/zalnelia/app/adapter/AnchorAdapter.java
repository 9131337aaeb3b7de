/*
 * Shows a list of live anchors in a RecyclerView, one avatar-and-name row each. setItems copies
 * the given anchors into the adapter's own list and refreshes. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindViewHolder, which inflate a row and hand the
 * anchor at that position to LiveAnchorViewHolder. The holder fills the row and shows a living
 * badge when liveStatus is "1". A tap opens either the live page, through jumpToLive, or the
 * anchor's profile.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.model.LiveAnchor;
import com.zalnelia.app.model.VideoBase;

import java.util.ArrayList;
import java.util.List;

public class AnchorAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Owned by the adapter: setItems replaces its contents instead of keeping the caller's list.
     */
    private List<LiveAnchor> items = new ArrayList<>();

    public AnchorAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast to BaseViewHolder holds.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.home_live_anchor_list_item, null);
        return new LiveAnchorViewHolder(convertView, context);
    }


    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty argument leaves the list empty, and the full refresh runs in every case.
     */
    public void setItems(List<LiveAnchor> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public LiveAnchor getItem(int position) {
        // Only the upper end is checked: with three items, position 2 returns the third anchor and
        // position 3 returns null.
        if (items.size() > 0 && items.size() - 1 >= position) {
            return items.get(position);
        }
        return null;
    }

    class LiveAnchorViewHolder extends BaseViewHolder<LiveAnchor> {

        CustomRoundImageView avatarView;
        LinearLayout livingStateLayout;
        FangImageView livingIcon;
        TextView nameView;
        View rootView;
        Context context;

        public LiveAnchorViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.rootView = itemView;
            bindViews();
        }

        private void bindViews() {
            avatarView = rootView.findViewById(R.id.iv_icon);
            livingStateLayout = rootView.findViewById(R.id.ll_living_state);
            livingIcon = rootView.findViewById(R.id.iv_liing);
            nameView = rootView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(LiveAnchor model, int position) {
            final LiveAnchor anchor = model;

            ImageLoader3.loadImage(anchor.avatar, avatarView, R.drawable.icon_user_default);

            // Falls back to hostUserName when nickName is empty, so the row still shows a name
            // when only hostUserName is set.
            String name = StringUtils2.isEmpty(anchor.nickName) ? anchor.hostUserName : anchor.nickName;
            nameView.setText(name);

            // Both branches set the badge visibility, so a recycled row never keeps the badge of
            // its previous anchor.
            if ("1".equals(anchor.liveStatus)) {
                ImageLoader2.loadLocalResImage(livingIcon, R.drawable.img_living);
                // The corner radius is 360dp converted to pixels for this context.
                AppUtils.setViewRoundCorners(livingStateLayout, StringUtils2.dp2px(context, 360));
                livingStateLayout.setVisibility(View.VISIBLE);
            } else {
                livingStateLayout.setVisibility(View.GONE);
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads liveStatus at tap time, from the anchor captured when the row was
                    // bound.
                    if ("1".equals(anchor.liveStatus)) {
                        jumpToLive((VideoBase) anchor, 0);
                    } else {
                        PageRouter.openOthersInfo(context, new String[]{anchor.hostUserId, anchor.bid});
                    }
                }
            });

        }

        /**
         * Ignores rapid repeat taps and sets the video's type from its livestatus field. It then
         * opens either the iconExtend address in the browser or the live page with the updated
         * video.
         */
        private void jumpToLive(VideoBase video, int position) {
            if (AppUtils.isFastClick()) {
                return;
            }

            // Maps livestatus "3" to type "1", "2" to "2", and anything else, null included, to
            // "0". This reads livestatus, a different field from the liveStatus checked in bind.
            if (StringUtils2.isNumeric(video.livestatus) && "3".equals(video.livestatus)) {
                video.type = "1";
            } else if (StringUtils2.isNumeric(video.livestatus) && "2".equals(video.livestatus)) {
                video.type = "2";
            } else {
                video.type = "0";
            }

            // A non-empty iconExtend takes priority over the live page.
            if (!StringUtils2.isEmpty(video.iconExtend)) {
                PageRouter.openBrowser(context, true, true, new String[]{video.iconExtend});
            } else {
                PageRouter.openLiveParams(context, video);
            }
        }
    }
}
