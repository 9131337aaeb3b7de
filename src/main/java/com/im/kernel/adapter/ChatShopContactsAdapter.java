/*
 * Shows a RecyclerView of shop customer-service contacts headed by a fixed blacklist entry, so
 * adapter position 0 is that entry and position n maps to list index n - 1. getItemViewType
 * returns the position itself, so onCreateViewHolder inflates the menu layout for position 0 and
 * the contact layout for every other position. bind fills contact rows grouped by their timestamp
 * text. A header appears on the first row of each run of equal timestamps, and a divider appears
 * between rows of the same run. Clicks report the adapter position, so a listener must subtract
 * one to reach a contact.
 */
package com.im.kernel.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.BusinessContact;
import com.im.core.entity.Contacts;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 店铺客服联系人列表适配器
 */
public class ChatShopContactsAdapter extends RecyclerView.Adapter<ChatShopContactsAdapter.ChatShopHolder> {

    /**
     * Contacts in display order; grouping only compares neighbours, so rows sharing a timestamp
     * string must sit next to each other.
     */
    ArrayList<BusinessContact> list;
    ShopContactsClickListener listener;

    /**
     * Public constructor.
     */
    public ChatShopContactsAdapter(ArrayList<BusinessContact> list, ShopContactsClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ChatShopContactsAdapter.ChatShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            // The blacklist row is inflated without a parent, so the inflater does not apply its
            // root layout params, unlike the contact rows.
            return new ChatShopHolder(inflater.inflate(R.layout.im_shoplist_item, null));
        } else {
            return new ChatShopHolder(inflater.inflate(R.layout.zxchat_activity_temporary_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ChatShopContactsAdapter.ChatShopHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // One extra item for the blacklist row, which still shows when the list is empty.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so holders are only reused for the same
        // position, and position 0 is the only one that gets the menu layout.
        return position;
    }


    class ChatShopHolder extends RecyclerView.ViewHolder {

        ChatShopHolder(View view) {
            super(view);
        }


        public void bind(final int position) {

            if (position == 0) {
                ImageView imageView = itemView.findViewById(R.id.iv_left_icon);
                imageView.setImageResource(R.drawable.zxchat_newicon_black_list);

                TextView textView = itemView.findViewById(R.id.tv_menu_child);
                textView.setText("黑名单");
            } else {

                TextView tv_category = itemView.findViewById(R.id.tv_category_for_search);
                ImageView contact_iv_pic = itemView.findViewById(R.id.temporary_iv);
                TextView contact_tv_nickname = itemView.findViewById(R.id.temporary_nickname);
                View line = itemView.findViewById(R.id.line);
                // A null or empty timestamp hides the header. Position 1 shows any non-empty
                // timestamp, and later rows show it only when it differs from the previous
                // contact's: timestamps A, A, B give headers on positions 1 and 3.
                if (IMStringUtils.isNullOrEmpty(list.get(position - 1).timestamp)) {
                    tv_category.setVisibility(View.GONE);
                } else {
                    if (1 == position) {
                        tv_category.setVisibility(View.VISIBLE);
                        tv_category.setText(list.get(position - 1).timestamp);
                    } else {
                        if (list.get(position - 1).timestamp.equals(list.get(position - 2).timestamp)) {
                            tv_category.setVisibility(View.GONE);
                        } else {
                            tv_category.setVisibility(View.VISIBLE);
                            tv_category.setText(list.get(position - 1).timestamp);
                        }
                    }
                }

                // A throwaway Contacts is filled only so NickNameUtil can pick the shown name from
                // these fields.
                Contacts contacts = new Contacts();
                contacts.imusername = list.get(position - 1).imusername;
                contacts.nickname = list.get(position - 1).nickname;
                contacts.avatar = list.get(position - 1).avatar;
                contacts.remarkname = list.get(position - 1).remark;
                contact_tv_nickname.setText(NickNameUtil.getNickName(contacts));

                ImageUtils.showAvatar(contact_iv_pic.getContext(), list.get(position - 1).avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), contact_iv_pic);

                //分割线
                if (position != list.size() && TextUtils.equals(list.get(position - 1).timestamp, list.get(position).timestamp)) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            }

            // The listener gets the adapter position, where 0 is the blacklist row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClicked(position);
                }
            });
        }

    }

    public interface ShopContactsClickListener {
        void onClicked(int position);
    }
}
