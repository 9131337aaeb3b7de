/*
 * Feeds a RecyclerView of chat conversations, with an optional header view read from the UI
 * configs at construction. When a header exists, it takes position 0 with view type -1 and every
 * other position is shifted down by one to index the chat list; without a header, positions map
 * directly. Item views are built reflectively from the class CommandControl gives for each type.
 * Each bind installs click and long-click listeners that report the list index to
 * ChatListItemInterface.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.api.view.ChatListCustomHeadView;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.basechatlistitem.BaseChatListItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatListItemInterface;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListHolder> {
    //chat list
    private ArrayList<IMChat> list;
    //item click interface
    private ChatListItemInterface itemInterface;
    //header view
    private ChatListCustomHeadView headView;

    public ChatListAdapter(ArrayList<IMChat> list, ChatListItemInterface itemInterface) {
        this.list = list;
        this.itemInterface = itemInterface;
        // Read once here, so a header configured after construction is not picked up by this
        // adapter.
        headView = ChatManager.getInstance().getImuiConfigs().getChatListHeadView();
    }

    @Override
    public ChatListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatListHolder mchatListHolder = null;
        // Non-negative types are chat items whose class needs a public (Context) constructor; if
        // construction fails, the exception is printed and null is returned.
        if(viewType >= 0){//non header (child item)
            try {
                Class<? extends BaseChatListItemView> itemClazz = CommandControl.getChatListActivityCommandByType(viewType).getListActivityItem();
                BaseChatListItemView item = itemClazz.getConstructor(Context.class).newInstance(parent.getContext());
                item.init();
                mchatListHolder = new ChatListHolder(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{//header
            if(headView != null){
                try {
                    mchatListHolder = new ChatListHeaderHoler(headView, parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mchatListHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if(headView == null)
            return CommandControl.getChatListActivityTypeInt(list.get(position));
        else{
            // With a header, position 3 maps to list index 2 and position 0 returns the header
            // type -1.
            if(position > 0)
                return CommandControl.getChatListActivityTypeInt(list.get(position - 1));
            else
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(ChatListHolder holder, int position) {
        // The header binds with position 0, which its bind ignores; other positions are shifted
        // the same way as in getItemViewType.
        if(headView == null || position <= 0)
            holder.bind(position);
        else
            holder.bind(position - 1);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header when it is present.
        return headView == null ? list.size() : list.size() + 1;
    }

    class ChatListHolder extends RecyclerView.ViewHolder{
        public ChatListHolder(View itemView) {
            super(itemView);
        }

        /**
         * position is the chat list index, already adjusted for the header, and the listeners
         * capture it at bind time.
         */
        public void bind(final int position){
            //children
            ((BaseChatListItemView)itemView).initData(position, list.get(position), list);            
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemInterface.onItemClick(position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemInterface.onItemLongClick(v, position);
                    // Returning true consumes the long press, so it does not go on to trigger a
                    // normal click.
                    return true;
                }
            });

        }
    }

    /**
     * Header Holder
     */
    class ChatListHeaderHoler extends ChatListHolder{

        ChatListCustomHeadView headView;

        /**
         * The header's own initView supplies the holder's item view.
         */
        public ChatListHeaderHoler(ChatListCustomHeadView headView, ViewGroup parent) {
            super(headView.initView(parent.getContext(), parent));
            this.headView = headView;
        }

        @Override
        public void bind(int position) {
            // Refreshes the header through its initData instead of binding a chat.
            headView.initData();
        }
    }
}
