/*
 * Lists, in a RecyclerView, the groups found when chat records are checked for the same
 * conversation and content. Each row shows the group's picture and name, and its last message and
 * time when there is one. Each holder looks up its views once in its constructor, and onBind fills
 * them from groups at the given position. Tapping a row passes that group's id to the Callback's
 * startChat.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.im.core.entity.CheckSameGroupResult;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 检测聊天记录时 同一会话窗口和相同聊天内容存在于哪些群 列表的适配器
 */
public class CheckSameGroupDlgAdapter extends RecyclerView.Adapter<CheckSameGroupDlgAdapter.SameGroupHolder> {
    /**
     * Rows in display order, read by position in onBind and counted by getItemCount.
     */
    ArrayList<CheckSameGroupResult.SameGroup> groups;
    Callback callback;

    public CheckSameGroupDlgAdapter(ArrayList<CheckSameGroupResult.SameGroup> groups, Callback callback) {
        this.groups = groups;
        this.callback = callback;
    }

    @NonNull
    @Override
    public SameGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_check_same_group_item, parent, false);
        return new SameGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SameGroupHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class SameGroupHolder extends RecyclerView.ViewHolder {
        ImageView iv_group_icon;
        TextView tv_groupname, tv_time, tv_message;

        public SameGroupHolder(@NonNull View itemView) {
            super(itemView);
            iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
            tv_groupname = itemView.findViewById(R.id.tv_groupname);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_message = itemView.findViewById(R.id.tv_message);
        }

        public void onBind(int position) {
            final CheckSameGroupResult.SameGroup group = groups.get(position);
            // Glide loads the group picture with the default avatar as placeholder and rounds its
            // corners with the project's RoundedCornersTransformation.
            Glide.with(iv_group_icon.getContext())
                    .load(group.pic)
                    .placeholder(ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId())
                    .transform(new RoundedCornersTransformation(iv_group_icon.getContext(), 10, 0, true))
                    .into(iv_group_icon);
            tv_groupname.setText(group.groupname);
            // Message and time are shown or hidden together, so a group with no last message shows
            // neither; both visibilities are set every time because the holder may be recycled.
            if (IMStringUtils.isNullOrEmpty(group.lastmessage)) {
                tv_message.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
            } else {
                tv_message.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.VISIBLE);
                tv_message.setText(group.lastmessage);
                // The time uses Tools.getChatImListDate.
                tv_time.setText(Tools.getChatImListDate(group.lastmessagetime));
            }
            // The click captures the final group, so it opens the group this holder was last bound
            // to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.startChat(group.groupid);
                }
            });
        }
    }

    public interface Callback{
        /**
         * Gets the groupid of the tapped row.
         */
        void startChat(String ChatroomId);
    }
}
