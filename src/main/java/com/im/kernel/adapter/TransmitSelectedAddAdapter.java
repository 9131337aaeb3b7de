/*
 * Shows the currently chosen forward targets as a row of avatars, one per TransmitContact in the
 * caller's list. Each holder picks a default avatar by whether the contact has a houseid and hides
 * the spacer after the last item. Tapping an item reports its current adapter position to
 * OnItemClickListener; the adapter never changes the list itself.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.List;

public class TransmitSelectedAddAdapter extends RecyclerView.Adapter<TransmitSelectedAddAdapter.MemberHolder> {
    /**
     * The caller's list, kept by reference; count and binding read it directly, so the caller must
     * notify the adapter after changing it.
     */
    List<TransmitContact> list;
    OnItemClickListener listener;

    public TransmitSelectedAddAdapter(List<TransmitContact> list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.zxchat_group_bottom_item, viewGroup, false);
        return new MemberHolder(context, v);
    }

    @Override
    public void onBindViewHolder(MemberHolder memberHolder, int i) {
        memberHolder.bindView(i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv;
        View v_space;
        Context context;

        private MemberHolder(Context context, View v) {
            super(v);
            this.context = context;
            iv = v.findViewById(R.id.iv_ico);
            v_space = v.findViewById(R.id.v_space);
            // The listener is set once per holder; the position is looked up at click time through
            // getAdapterPosition, so it follows moved items, and it can be
            // RecyclerView.NO_POSITION (-1) while a change is pending.
            v.setOnClickListener(this);
        }

        private void bindView(int position) {
            final TransmitContact imContact = list.get(position);

            // A non-empty houseid selects the group default avatar, otherwise the person default
            // is used.
            if (IMStringUtils.isNullOrEmpty(imContact.houseid)) {
                ImageUtils.showAvatar(
                        context,
                        imContact.logourl,
                        ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
                        iv);
            } else {
                ImageUtils.showAvatar(
                        context,
                         imContact.logourl,
                        ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
                        iv);
            }

            // The spacer separates avatars, so only the last one drops it: with 3 items, positions
            // 0 and 1 show it and position 2 hides it. It is set on every bind because recycled
            // holders may move from the end to the middle.
            if (position == list.size() - 1) {
                v_space.setVisibility(View.GONE);
            } else {
                v_space.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onClick(View v) {
            listener.onItemClicked(getAdapterPosition());
        }
    }


    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
