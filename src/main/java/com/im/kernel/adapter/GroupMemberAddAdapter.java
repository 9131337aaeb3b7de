/*
 * Shows group members as a RecyclerView of avatar tiles and reports taps by adapter position to
 * the OnItemClickListener supplied at construction. Each holder registers itself as the click
 * handler once, when it is created, and bindView only refreshes the avatar for the contact at the
 * bound position.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.Contacts;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.List;

public class GroupMemberAddAdapter extends RecyclerView.Adapter<GroupMemberAddAdapter.MemberHolder> {
    List<Contacts> list;

    OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public GroupMemberAddAdapter(List<Contacts> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.zxchat_group_bottom_item, parent, false);
        return new MemberHolder(context, view);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        ImageView iv;
        View v_space;

        private MemberHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.iv = (ImageView) itemView.findViewById(R.id.iv_ico);
            this.v_space = itemView.findViewById(R.id.v_space);
            // The listener is attached once here rather than on each bind, which works because
            // onClick asks for the holder's current position at tap time.
            itemView.setOnClickListener(this);
        }

        private void bindView(int position) {
            Contacts contacts = list.get(position);
            // A missing avatar falls back to the default avatar resource from the chat
            // configuration.
            ImageUtils.showAvatar(context, contacts.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv);
            v_space.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the reported index follows later inserts
            // or removals instead of the position from the last bind.
            listener.onItemClicked(getAdapterPosition());
        }
    }
}
