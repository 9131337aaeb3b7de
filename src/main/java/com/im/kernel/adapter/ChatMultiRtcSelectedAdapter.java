/*
 * Shows each RTCMultiMember of a list it is given as an avatar cell and reports taps back by
 * position. The inner MemberHolder reads the adapter's list and listener directly: bindView looks
 * up the member at the bound position, and onClick hands the holder's current adapter position to
 * the listener, which resolves it against the same list.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.List;

public class ChatMultiRtcSelectedAdapter extends RecyclerView.Adapter<ChatMultiRtcSelectedAdapter.MemberHolder> {

    /**
     * The list is stored as given, not copied, so a caller that changes it must also call one of
     * RecyclerView's notify methods to keep getItemCount and bindView in step.
     */
    List<RTCMultiMember> list;
    OnItemClickListener listener;

    public ChatMultiRtcSelectedAdapter(List<RTCMultiMember> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }


    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches item views itself, while passing the
        // parent still applies the item layout's params.
        View view = LayoutInflater.from(context).inflate(R.layout.zxchat_group_bottom_item, parent, false);
        return new MemberHolder(view);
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
            iv = (ImageView) itemView.findViewById(R.id.iv_ico);
            v_space = itemView.findViewById(R.id.v_space);
            itemView.setOnClickListener(this);
        }

        private void bindView(int position) {
            RTCMultiMember item = list.get(position);
            ImageUtils.showAvatar(iv.getContext(), item.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv);
            // Set on every bind, so a recycled holder never keeps another visibility for the
            // spacer.
            v_space.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an item is
                // being removed or before layout, so the listener may receive -1.
                listener.onItemClicked(getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int index);
    }
}
