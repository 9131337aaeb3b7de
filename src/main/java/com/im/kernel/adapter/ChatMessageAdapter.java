/*
 * Renders a message history list in which each message's Command supplies the item view class. The
 * view is built reflectively with a Context and given the chat passed to the constructor.
 * notifyDataSetChanged first removes, in place from the shared list, each message whose command is
 * null or has no history view. As a result, getView normally only meets messages it can display.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.basechatmessageitem.BaseChatMessageItemView;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;
import com.im.kernel.utils.IMUtils;

import java.util.ArrayList;
import java.util.ListIterator;

public class ChatMessageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<IMChat> mChatMessageList;
    private ChatBusinessInfo businessInfo;
    private IMChat mchat;

    public ChatMessageAdapter(Context context, ArrayList<IMChat> list,ChatBusinessInfo businessInfo,IMChat mchat) {
        this.mContext = context;
        this.businessInfo = businessInfo;
        this.mChatMessageList = list;
        this.mchat = mchat;
    }

    @Override
    public int getCount() {
        return mChatMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
       return CommandControl.getChatMessageActivityTypeInt(mChatMessageList.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return CommandControl.getChatMessageActivityTypeCount();
    }

    @Override
    public Object getItem(int position) {
        return mChatMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMChat currentItem = null;
        try
        {
            currentItem = mChatMessageList.get(position);
            final IMChat item = currentItem;
            // A recycled view comes from the pool for this message's view type, so it is rebound
            // with the new data as is.
            if (convertView == null)
            {
                Command command = CommandControl.getCommandEntityByCommand(item);
                Class<? extends BaseChatMessageItemView> itemView = command.getchatMessageListActivityItem();
                // A command with no history view class throws here; the exception is caught below,
                // a toast is shown, and convertView stays null.
                if(itemView == null){
                    throw  new Exception("当前消息类型("+command.getClass().getSimpleName()+")没有配置历史聊天记录item的显示视图");
                }
                BaseChatMessageItemView newView = itemView.getConstructor(Context.class).newInstance(mContext);
                newView.setChat(mchat);
                convertView = newView;
                // Stores the command that produced this view in its tag.
                convertView.setTag(command);
            }
            // Only views of the base item class get data; the instanceof check also skips a null
            // convertView.
            if (convertView instanceof BaseChatMessageItemView) {
                ((BaseChatMessageItemView) convertView).setData(item, position,businessInfo,mChatMessageList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the exception is printed, a toast is shown through the application
            // context, and the returned view may be null.
            IMUtils.showToast(mContext.getApplicationContext(), "加载历史消息出错");
        }
        return convertView;
    }

    /**
     * 刷新之前，移除没有配置历史记录显示视图的消息
     */
    @Override
    public void notifyDataSetChanged() {
        // Removes entries through the iterator, which edits the caller's list in place without a
        // ConcurrentModificationException.
        ListIterator<IMChat> li = mChatMessageList.listIterator();
        while (li.hasNext()){
            IMChat chat = li.next();
            Command command = CommandControl.getCommandEntityByCommand(chat);
            if(command == null || command.getchatMessageListActivityItem() == null )
                li.remove();
        }
        super.notifyDataSetChanged();
    }
}
