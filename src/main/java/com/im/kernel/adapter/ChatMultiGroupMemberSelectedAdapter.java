/*
 * Shows each chosen group as an avatar tile in a RecyclerView and reports taps back through its
 * own OnItemClickListener. The adapter reads the list it was given on every count and bind.
 * Changes to that list show only after the owner tells the adapter about them.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.ContactsGroup;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.List;

public class ChatMultiGroupMemberSelectedAdapter extends RecyclerView.Adapter<ChatMultiGroupMemberSelectedAdapter.MemberHolder> {

    /**
     * This is the caller's list, held by reference, so getItemCount and bindView always see its
     * current contents.
     */
    List<ContactsGroup> list;
    OnItemClickListener listener;

    public ChatMultiGroupMemberSelectedAdapter(List<ContactsGroup> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.zxchat_group_bottom_item,parent,false));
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

        ImageView iv;
        View v_space;

        private MemberHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_ico);
            v_space = itemView.findViewById(R.id.v_space);
            // The holder is its own click handler and is attached once here, so recycled holders
            // keep a single listener.
            itemView.setOnClickListener(this);
        }

        private void bindView(int position){
            ContactsGroup contacts = list.get(position);
            ImageUtils.showAvatar(iv.getContext(), contacts.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv);
            // Visibility is set on every bind so that a recycled view never keeps an older state.
            v_space.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when no listener was given. The index comes from
            // getAdapterPosition, so it follows later inserts and removals, but it can be
            // RecyclerView.NO_POSITION while a layout update is pending.
            if(listener != null)
                listener.onItemClicked(getAdapterPosition());
        }
    }


    public interface OnItemClickListener{
        void onItemClicked(int index);
    }
}
