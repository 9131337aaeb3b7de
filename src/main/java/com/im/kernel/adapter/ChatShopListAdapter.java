/*
 * Lists the shops a chat may belong to in a RecyclerView, one row per ChatBusinessInfo showing its
 * logo and name. A tap reports the row's position to the ChatShopClickListener. bind reads the
 * constructor's list directly, so the caller and the adapter share it.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.ChatBusinessInfo;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 店铺归属列表
 */
public class ChatShopListAdapter extends RecyclerView.Adapter<ChatShopListAdapter.ChatShopHolder> {

    ArrayList<ChatBusinessInfo> list;
        ChatShopClickListener listener;
        /**
         * Public constructor.
         */
        public ChatShopListAdapter(ArrayList<ChatBusinessInfo> list, ChatShopClickListener listener) {
            this.list = list;
            this.listener = listener;
        }

        @Override
        public ChatShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the inflater does not apply the layout's root params.
            return new ChatShopHolder(inflater.inflate(R.layout.im_shoplist_item, null));
        }

        @Override
        public void onBindViewHolder(ChatShopHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        class ChatShopHolder extends RecyclerView.ViewHolder {

            public ChatShopHolder(View view) {
                super(view);
            }


            public void bind(final int position) {
                // A missing logo falls back to the configured default business avatar.
                ImageUtils.showAvatar(itemView.getContext(),list.get(position).businessLogo,
                        ChatManager.getInstance().getImuiConfigs().getDefaultBusinessAvatarResId(),
                        itemView.findViewById(R.id.iv_left_icon));

                TextView textView = itemView.findViewById(R.id.tv_menu_child);
                textView.setText(list.get(position).businessName);

                // Each bind replaces the listener, so a recycled row reports the position it shows
                // now, not an old one.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClicked(position);
                    }
                });
            }

        }

    public interface ChatShopClickListener {
        void onClicked(int position);
    }
}
