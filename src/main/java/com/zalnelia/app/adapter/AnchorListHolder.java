/*
 * Binds one follow or fan entry to a row: avatar, a name, a live tag and, on the fans list, a
 * follow button. The fromPage string passed at construction decides which side of the relationship
 * the row stands for: on "FansList" the user is item.Source, elsewhere item.Destination. A tap
 * opens that user's profile unless it is the logged-in user. Follow changes from the button are
 * passed on to FocusHelper through onStatusChanged.
 */
package com.zalnelia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.my.OthersInfoActivity;
import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.zalnelia.app.d.FocusHelper;
import com.zalnelia.app.model.FollowListResponse;
import com.zalnelia.app.view.FollowViewForListPage;
import com.pelmetro.usertrack.FUTAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnchorListHolder extends BaseViewHolder<FollowListResponse.FollowItem> implements FollowViewForListPage.FollowStatusListener {

    public ImageView avatarView;
    public TextView nameView;
    public TextView descView;
    public FollowViewForListPage followView;

    RelativeLayout liveTagLayout;
    FangImageView liveTagIcon;
    Context context;
    /**
     * Page tag compared with "FansList" and "SearchresultUserFrgment"; any other value gets the
     * Destination-based behaviour.
     */
    private String fromPage;

    public AnchorListHolder(View itemView, Context context, String fromPage) {
        super(itemView);
        this.context = context;
        this.fromPage = fromPage;
        avatarView = itemView.findViewById(R.id.iv_user_avatar);
        nameView = itemView.findViewById(R.id.tv_user_name);
        descView = itemView.findViewById(R.id.tv_user_desc);
        followView = itemView.findViewById(R.id.v_follow);
        liveTagLayout = itemView.findViewById(R.id.rl_livetag);
        liveTagIcon = itemView.findViewById(R.id.iv_livetag);
    }

    @Override
    public void bind(FollowListResponse.FollowItem model, int position) {
        if (model == null) {
            return;
        }

        final FollowListResponse.FollowItem item = model;

        ImageLoader3.loadImage(item.photo, avatarView, R.drawable.icon_user_default);
        // Prefers nickname, then username; with neither, the name view is hidden rather than left
        // with a recycled row's text.
        if (!StringUtils2.isEmpty(item.nickname)) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(item.nickname);
        } else if (!StringUtils2.isEmpty(item.username)) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(item.username);
        } else {
            nameView.setVisibility(View.GONE);
        }

        // Only the exact value "1" shows the tag and loads the living image; any other value,
        // empty or null, hides it.
        if (!StringUtils2.isEmpty(item.isonlive) && "1".equals(item.isonlive)) {
            liveTagLayout.setVisibility(View.VISIBLE);
            ImageLoader2.loadLocalResImage(liveTagIcon, R.drawable.img_living);
        } else {
            liveTagLayout.setVisibility(View.GONE);
        }

        // The description is hidden on every bind, whatever the page.
        descView.setVisibility(View.GONE);
        if ("FansList".equals(fromPage)) {
            // The follow button is hidden when the fan is the current user, but it is still given
            // the item's info and this holder as its listener.
            if (FocusHelper.isCurrentUser(item.Source)) {
                followView.setVisibility(View.GONE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
            followView.setInfo(item.adaptToFollowView());
            followView.setOnFollowStatusChangedListener(this);
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("SearchresultUserFrgment".equals(fromPage)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("userid", item.Destination);
                    // The event name ends with the 1-based position, so position 0 is reported
                    // with the suffix 1.
                    FUTAnalytics.trackEvent("直播-点击-" + (position + 1), map);
                }
                // With no logged-in user the self check is skipped and the profile always opens.
                if (ZalneLiaApp.getInstance().getLoginUser() != null) {
                    if ("FansList".equals(fromPage)) {//我的粉丝列表判断
                        if (ZalneLiaApp.getInstance().getLoginUser().userid.equals(item.Source)) {
                            return;
                        }
                    } else {
                        if (ZalneLiaApp.getInstance().getLoginUser().userid.equals(item.Destination)) {
                            return;
                        }
                    }

                }
                // The profile opens for the same id the self check used, plus the item's bid.
                Intent it = new Intent(context, OthersInfoActivity.class);
                if ("FansList".equals(fromPage)) {//我的粉丝列表传递的数据有差别
                    it.putExtra("userId", item.Source);
                } else {
                    it.putExtra("userId", item.Destination);
                }
                it.putExtra("bid", item.bid);
                // The transition call that follows casts context to Activity, so this holder must
                // be built with an Activity context.
                context.startActivity(it);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * Receives changes from followView, which is registered only on the fans list; newStatus is
     * passed through unchanged.
     */
    @Override
    public void onStatusChanged(boolean newStatus) {
        //更新用户关注/粉丝的数量
        FocusHelper.updateFocusCount(newStatus);
    }
}
