/*
 * One page of the chat's "more" grid, where each page covers eight slots. For a local position it
 * computes the global slot page * 8 + position and asks CommandControl for the Command at that
 * slot. It then builds the command's item view class by reflection, through its (Context,
 * ChatMoreTypeViewInterface) constructor. Clicks report the view and its mapped grid position to
 * the interface.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.basechatgridview.BaseChatGridItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;

public class MessageTypeMoreAdapter extends BaseAdapter {

    private final int size = 8;     //每页展示的数目

    private Context context;
    
    private int page;    //当前是第几页

    private int count;  //每页多少条

    private IMChat chat;

    private ChatMoreTypeViewInterface chatMoreTypeViewInterface;

    public MessageTypeMoreAdapter(Context context,int page,int count,IMChat chat,ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
        this.page = page;
        this.count = count;
        this.context = context;
        this.chat = chat;
        this.chatMoreTypeViewInterface = chatMoreTypeViewInterface;
    }

    @Override
    public int getCount() {
        // Returns the value passed in rather than counting commands, so the caller must supply the
        // number of items on this page.
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are global across pages: position 3 on page 1 gives 3 + 1 * 8 = 11.
        return position + page * 8;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE tells the list not to recycle these views, since each slot may
        // build a different view class.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is built only when none is supplied, and a supplied convertView is returned as
        // is. If the lookup or reflection throws, the exception is printed and convertView, still
        // null here, is returned.
        if (convertView == null) {

            Command command = CommandControl.getCommandEntityByPositonForChatActivityGrid(chat,page * 8 + position);
            try {
                Class c = command.getChatActivityGridViewItemWithChat(chat,CommandControl.getPositonForChatActivityGridByPosition(chat,page * 8 + position));
                final BaseChatGridItemView view = (BaseChatGridItemView) c.getConstructor(new Class[]{Context.class,ChatMoreTypeViewInterface.class}).newInstance(context, chatMoreTypeViewInterface);
                view.initView();
                view.initData(chat,page * 8 + position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatMoreTypeViewInterface.onBaseChatGridItemViewClicked(view, CommandControl.getPositonForChatActivityGridByPosition(chat, position + page * 8));
                    }
                });
                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return convertView;
    }
}
