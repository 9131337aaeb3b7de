/*
 * Renders a flat list of forward-target contacts in one of four modes given by type, filling each
 * row from the TransmitContact at its position. Each row gets a section header (search mode only),
 * an avatar, a display name and, when multi-user forwarding is enabled in ChatManager's UI
 * configs, a selected or unselected marker looked up in the caller's destination map. Clicks are
 * not handled here: they go to the OnItemClickListener with the row position and this adapter's
 * type, so the caller must update destination and rebind to refresh the marker.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Map;

public class TransmitContactRVAdapter extends RecyclerView.Adapter<TransmitContactRVAdapter.Holder> {
    private Context context;
    private ArrayList<TransmitContact> list;
    private LayoutInflater inflater;
    /**
     * One of the TYPE_ constants, fixed at construction; it decides header visibility and the
     * default avatar, and is echoed back in every click callback.
     */
    private int type;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CONTECT = 2;
    public static final int TYPE_RECENT = 3;
    public static final int TYPE_SEARCH = 4;   //搜索结果
    /**
     * Keys are houseid when non-empty, otherwise imusername; the adapter only reads this map, so
     * changes the caller makes show up on the next bind.
     */
    private Map<String, TransmitContact> destination;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * Gets the position and the adapter's type, so one listener can serve several adapters of
         * different modes.
         */
        void onItemClicked(int position, int type);
    }

    public TransmitContactRVAdapter(Context context, int type, ArrayList<TransmitContact> list, Map<String, TransmitContact> destination, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.type = type;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.destination = destination;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every mode uses the same row layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zxchat_groupmemberadd_item_layout,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        TextView tv_head;
        ImageView iv_added;
        TextView tv_menu_child;
        ImageView iv_left_icon;
        View line;

        public Holder(View itemView) {
            super(itemView);
            tv_head = itemView.findViewById(R.id.tv_head);
            iv_added = itemView.findViewById(R.id.iv_added);
            tv_menu_child = itemView.findViewById(R.id.tv_menu_child);
            iv_left_icon = itemView.findViewById(R.id.iv_left_icon);
            line = itemView.findViewById(R.id.line);
        }

        public void onBind(int position){

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position that was passed to onBind, together with this adapter's
                    // type.
                    onItemClickListener.onItemClicked(position, type);
                }
            });

            TransmitContact imContact = (TransmitContact) list.get(position);

            if (type == TransmitContactRVAdapter.TYPE_SEARCH) {
                // Search results are expected to be grouped by searchType: a header with that
                // searchType appears on the first row and wherever it differs from the previous
                // row's. For example, searchType values A, A, B give headers on rows 0 and 2 only.
                if (position == 0 || !imContact.searchType.equals(list.get(position - 1).searchType)) {
                    tv_head.setBackgroundColor(Color.WHITE);
                    tv_head.setVisibility(View.VISIBLE);
                    tv_head.setText(imContact.searchType);
                } else {
                    tv_head.setVisibility(View.GONE);
                }

            }else{
                // Other modes never show a header; it is set GONE explicitly because a recycled
                // holder may still have a visible header.
                tv_head.setVisibility(View.GONE);
            }


            // Only group mode falls back to the group default avatar; contact, recent and search
            // rows all use the person default.
            if (type == TransmitContactRVAdapter.TYPE_GROUP) {
                ImageUtils.showAvatar(
                        context,
                        imContact.logourl,
                        ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
                        iv_left_icon);
            } else {
                ImageUtils.showAvatar(
                        context,
                        imContact.logourl,
                        ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
                        iv_left_icon);
            }


            // The name falls back from remarkname to nickname to imusername passed through
            // IMStringUtils.deleteMH; at each step a null or empty value counts as absent.
            String name = "";
            if (!IMStringUtils.isNullOrEmpty(imContact.remarkname)) {
                name = imContact.remarkname;
            } else if (!IMStringUtils.isNullOrEmpty(imContact.nickname)) {
                name = imContact.nickname;
            } else {
                name = IMStringUtils.deleteMH(imContact.imusername);
            }

            tv_menu_child.setText(name);
            // Same key rule as the destination map, so a contact is marked selected only when its
            // houseid, or its imusername if houseid is empty, is a key there.
            String key = IMStringUtils.isNullOrEmpty(imContact.houseid) ? imContact.imusername : imContact.houseid;
            //选中
            if (ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
                iv_added.setVisibility(View.VISIBLE);
                if (destination.containsKey(key)){
                    iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
                }else{
                    iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
                }
            }else{
                iv_added.setVisibility(View.GONE);
            }

            line.setVisibility(View.VISIBLE);
        }
    }
}
