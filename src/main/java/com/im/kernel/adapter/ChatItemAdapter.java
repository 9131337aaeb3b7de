/*
 * Builds chat conversation rows whose view class is chosen per message type through
 * CommandControl. Each item view is created reflectively with a Context and the ChatItemInterface
 * callbacks. A ChatHolder kept in the view's tag records the type each view was built for. A
 * recycled view is rebound only when its type matches; otherwise a new view is built.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.basechatitem.BaseChatItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ChatItemAdapter extends BaseAdapter {
    //chat list
    private ArrayList<IMChat> list;
    //chat item callbacks
    private ChatItemInterface chatItemInterface;

    public ChatItemAdapter(ArrayList<IMChat> list, ChatItemInterface clickInterface) {
        this.list = list;
        this.chatItemInterface = clickInterface;
    }

    public ArrayList<IMChat> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        //reuse the recycled view when its type matches
        if (convertView != null) {
            ChatHolder holder = (ChatHolder) convertView.getTag();

            // A convertView with no ChatHolder tag, or with a different type, falls through so a
            // new view is built.
            if (holder != null && holder.viewType == type) {
                holder.bind(position);
                return convertView;
            }
        }
        Context context = parent.getContext();
        Command command = CommandControl.getChatActivityCommandByType(type);
        IMChat temp = new IMChat();
        // Types above the size of ChatManager's commandList get isComMsg 0 and others get 1. With
        // 10 commands, type 12 yields 0 and type 7 yields 1. The command then picks its item class
        // from this temporary chat.
        temp.isComMsg = type > ChatManager.getInstance().commandList.size() ? 0 : 1;
        Class<? extends BaseChatItemView> itemView = command.getChatActivityItem(temp);

        try {
            // The item class must declare a public (Context, ChatItemInterface) constructor.
            // Otherwise the exception is printed and null is returned.
            BaseChatItemView item = itemView.getConstructor(Context.class, ChatItemInterface.class)
                                     .newInstance(context, chatItemInterface);
            item.initView();

            View child = item;
            // On API 19 and lower the item is wrapped in the base layout, and the holder tag goes
            // on the wrapper, which is the view the list recycles.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                //on KitKat and below the item is wrapped in the base layout
                child = LayoutInflater.from(context).inflate(R.layout.im_item_chatactivity_base, parent, false);
                ((LinearLayout) child).addView(item);
            }

            ChatHolder holder = new ChatHolder(item, type);
            holder.bind(position);
            child.setTag(holder);
            return child;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //holds an item view together with the view type it was created for
    class ChatHolder {

        BaseChatItemView view;
        int viewType;

        ChatHolder(BaseChatItemView view, int type) {
            this.view = view;
            this.viewType = type;
        }

        /**
         * Rebinds the held view with the message at position, its index and the whole list.
         */
        void bind(int position) {
            view.initData(list.get(position), position, list);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, since the list keeps one recycle pool
        // per type.
        return CommandControl.getChatActivityTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return CommandControl.getChatActivityTypeInt(list.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
