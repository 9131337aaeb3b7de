/*
 * Adapter for the list of forwarding destinations. It reads every row from a DestAdapterListener,
 * which owns the data, the selection state and click handling. Each TransmitContact's
 * searchShowType picks the row kind: 1 is a section title, 2 is a "more" row, and any other value
 * is a contact row. All holders share a base bind that forwards clicks with the position and
 * contact. Contact rows add a check mark in multi-choice mode, a divider and name or search text,
 * while title rows are made unclickable.
 */
package com.im.kernel.transmit.adapter;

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

public class DestinationItemAdapter extends RecyclerView.Adapter<DestinationItemAdapter.DestHolder> {

    /**
     * The only data source; getCount and getItem must agree, because contact rows also read the
     * following item while binding.
     */
    private DestAdapterListener listener;

    public DestinationItemAdapter(DestAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DestHolder holder;
        switch (viewType) {
            case 1:
                holder = new DestHolderTitle(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_transmit_dest_title, parent, false));
                break;
            case 2:
                holder = new DestHolderMore(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_transmit_dest_more, parent, false));
                break;
            default:
                holder = new DestHolderContent(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_transmit_dest_content, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DestHolder holder, int position) {
        holder.onBind(position, listener.getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so an item's searchShowType decides which
        // holder class binds it.
        return listener.getItem(position).searchShowType;
    }

    @Override
    public int getItemCount() {
        return listener.getCount();
    }

    public interface DestAdapterListener {

        boolean isMultiChoice();

        boolean isChecked(TransmitContact model);

        TransmitContact getItem(int position);

        int getCount();

        void onItemClick(int position, TransmitContact transmitContact);
    }

    public abstract class DestHolder extends RecyclerView.ViewHolder {

        public DestHolder(View itemView) {
            super(itemView);
        }

        /**
         * setOnClickListener makes the view clickable, so subclasses call this first and set
         * clickability afterwards for their setting to stick.
         */
        void onBind(int position, TransmitContact transmitContact) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, transmitContact);
                }
            });
        }
    }

    public class DestHolderContent extends DestHolder {

        ImageView iv_added;
        ImageView iv_avatar;
        View line;
        TextView tv_name;
        TextView tv_content;

        public DestHolderContent(View itemView) {
            super(itemView);
            iv_added = itemView.findViewById(R.id.iv_added);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            line = itemView.findViewById(R.id.line);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
        }

        @Override
        void onBind(int position, TransmitContact contact) {
            super.onBind(position, contact);
            itemView.setClickable(true);
            // Pinned contacts get the sticky background; every other contact gets the plain one.
            if (contact.isTop) {
                itemView.setBackgroundResource(R.drawable.im_options_item_sticky_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.im_options_item_bg);
            }
            // The selection icon appears only in multi-choice mode, using the skin's selected or
            // unselected image depending on listener.isChecked.
            if (listener.isMultiChoice()) {
                iv_added.setVisibility(View.VISIBLE);
                if (listener.isChecked(contact)) {
                    iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
                } else {
                    iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
                }
            } else {
                iv_added.setVisibility(View.GONE);
            }
            // The divider under this row shows only when the next row has type 0. For example,
            // with a title at position 5, the contact at position 4 hides its line; the last row
            // always hides it.
            if (position < listener.getCount() - 1) {
                TransmitContact transmitContact = listener.getItem(position + 1);
                if (transmitContact.searchShowType == 0) {
                    //显示
                    line.setVisibility(View.VISIBLE);
                } else {
                    //隐藏
                    line.setVisibility(View.GONE);
                }
            } else {
                line.setVisibility(View.GONE);
            }
            // Rows with a houseid are groups and fall back to the group default avatar; all others
            // use the personal default.
            if (IMStringUtils.isNullOrEmpty(contact.houseid)) {
                ImageUtils.showAvatar(itemView.getContext(), contact.logourl, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_avatar);
            } else {
                ImageUtils.showAvatar(itemView.getContext(), contact.logourl, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), iv_avatar);
            }
            // Search results show the prepared searchName, and a second line only when
            // searchContent is non-null.
            if (contact.isSearchResults) {
                tv_name.setText(contact.searchName);
                if (contact.searchContent == null) {
                    tv_content.setVisibility(View.GONE);
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(contact.searchContent);
                }
            } else {
                // Name priority is remarkname, then nickname, then imusername passed through
                // IMStringUtils.deleteMH.
                String name = (!IMStringUtils.isNullOrEmpty(contact.remarkname))
                        ? contact.remarkname : ((!IMStringUtils.isNullOrEmpty(contact.nickname)) ? contact.nickname
                        : IMStringUtils.deleteMH(contact.imusername));
                tv_name.setText(name);
                tv_content.setVisibility(View.GONE);
            }
        }
    }

    public class DestHolderTitle extends DestHolder {

        View line;
        TextView tv_title;

        public DestHolderTitle(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
            tv_title = itemView.findViewById(R.id.tv_title);
        }

        @Override
        void onBind(int position, TransmitContact contact) {
            super.onBind(position, contact);
            // Applied after the base bind has set a click listener, so title rows ignore taps.
            itemView.setClickable(false);
            // The top separator is hidden only on the very first row.
            if (position == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            tv_title.setText(contact.searchName);
        }
    }

    public class DestHolderMore extends DestHolder {

        TextView tv_title;

        public DestHolderMore(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }

        @Override
        void onBind(int position, TransmitContact contact) {
            super.onBind(position, contact);
            // "More" rows stay clickable and report through listener.onItemClick like contact
            // rows; their label comes from searchName.
            itemView.setClickable(true);
            tv_title.setText(contact.searchName);
        }
    }

}
