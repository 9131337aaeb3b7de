/*
 * Shows the reward ranking as RecyclerView rows in list order. The first three positions get medal
 * images and later ones a printed rank number, followed by the avatar, display name, amount and a
 * divider. setUsers copies the given users into the adapter's own list and refreshes the whole
 * view. Rank is simply list position, because no sorting happens here.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;
import com.live.viewer.model.RewardUser;
import com.live.viewer.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveRewardRankAdapter extends RecyclerView.Adapter<LiveRewardRankAdapter.RankViewHolder> {

    /**
     * Owned by the adapter, replaced as a whole by setUsers, and never null.
     */
    private List<RewardUser> users;
    private Context context;

    public LiveRewardRankAdapter(Context context) {
        users = new ArrayList<>();
        this.context = context;
    }

    public void setUsers(List<RewardUser> users) {
        this.users.clear();
        this.users.addAll(users);
        this.notifyDataSetChanged();
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_reward_rank_item, viewGroup, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        // Each branch sets the visibility of both the icon and the number, because a recycled row
        // may come from the other kind. For example, position 3 hides the icon and shows "4".
        if (position == 0) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.drawable.live_reward_first);
        } else if (position == 1) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.drawable.live_reward_second);
        } else if (position == 2) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.drawable.live_reward_third);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText("" + (position + 1));
        }
        // The avatar load runs even when userAvatar is empty, with the default user icon as
        // placeholder.
        ImageLoader3.loadImage(users.get(position).userAvatar, holder.avatarView, R.drawable.icon_user_default);
        // The name falls back from nickname to user name, and then to the fixed placeholder
        // "示例网友".
        if (!StringUtils2.isEmpty(users.get(position).userNickName)) {
            holder.nameText.setText(users.get(position).userNickName);
        } else if (!StringUtils2.isEmpty(users.get(position).userName)) {
            holder.nameText.setText(users.get(position).userName);
        } else {
            holder.nameText.setText("示例网友");
        }
        // The amount gets the "元" suffix, so "50" shows as "50元". An empty amount leaves the label
        // blank.
        if (!StringUtils2.isEmpty(users.get(position).rewardCount)) {
            holder.moneyText.setText(users.get(position).rewardCount + "元");
        } else {
            holder.moneyText.setText("");
        }
        // Only the last row hides its divider, so with 5 users position 4 has none. setUsers
        // rebinds every row, so the row that used to be last gets its divider back.
        if (position == getItemCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class RankViewHolder extends RecyclerView.ViewHolder {

        private ImageView rankIcon;
        private TextView rankText;
        private TextView nameText;
        private TextView moneyText;
        private RoundImageView avatarView;
        private View dividerView;

        public RankViewHolder(View itemView) {
            super(itemView);

            rankIcon = itemView.findViewById(R.id.iv_rank);
            rankText = itemView.findViewById(R.id.tv_rank);
            nameText = itemView.findViewById(R.id.tv_username);
            moneyText = itemView.findViewById(R.id.tv_money);
            avatarView = itemView.findViewById(R.id.iv_portrait);
            dividerView = itemView.findViewById(R.id.view_line);
        }
    }


    @Override
    public void onViewRecycled(RankViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
