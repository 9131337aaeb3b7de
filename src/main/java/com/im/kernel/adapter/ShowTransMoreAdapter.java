/*
 * Shows a list of chat messages in a RecyclerView, with a row view class chosen per message.
 * getItemViewType asks CommandControl for a type number for each IMChat. onCreateViewHolder
 * resolves that number to a BaseChatTransMoreItemView subclass and builds it reflectively. bind
 * then passes the row's message together with the whole list to the view's initData.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chatz.command.CommandControl;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;

import java.util.ArrayList;

public class ShowTransMoreAdapter extends RecyclerView.Adapter<ShowTransMoreAdapter.ShowTransMoreHolder> {
	ArrayList<IMChat> list;
	ChatTransMoreItemInterface chatTransMoreItemInterface;

	public ShowTransMoreAdapter(ArrayList<IMChat> list, ChatTransMoreItemInterface chatTransMoreItemInterface) {
		this.list = list;
		this.chatTransMoreItemInterface = chatTransMoreItemInterface;
	}

	@Override
	public ShowTransMoreHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		// The view type produced by getItemViewType is turned back into the item view class
		// registered for it.
		final Class<? extends BaseChatTransMoreItemView> mItemViewClass = CommandControl
			.getChatTransMoreActivityCommandByType(viewType).getchatTransMoreActivityItem();
		try {
			// Each registered class needs a public constructor taking (Context,
			// ChatTransMoreItemInterface). Any reflection failure lands in the catch below.
			final BaseChatTransMoreItemView baseChatTransMoreItemView =
				mItemViewClass.getConstructor(Context.class, ChatTransMoreItemInterface.class)
					.newInstance(context, chatTransMoreItemInterface);
			// initView runs once here, before the holder exists, so the later initData call finds
			// its child views ready.
			baseChatTransMoreItemView.initView();
			return new ShowTransMoreHolder(baseChatTransMoreItemView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when reflection throws. The stack trace is printed and no holder is
		// returned.
		return null;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(ShowTransMoreHolder holder, final int position) {
		holder.bind(position);
	}

	@Override
	public int getItemViewType(int position) {
		return CommandControl.geChatTransMoreActivityTypeInt(list.get(position));
	}

	class ShowTransMoreHolder extends RecyclerView.ViewHolder{
		BaseChatTransMoreItemView baseChatTransMoreItemView;
		ShowTransMoreHolder(BaseChatTransMoreItemView baseChatTransMoreItemView) {
			super(baseChatTransMoreItemView);
			this.baseChatTransMoreItemView = baseChatTransMoreItemView;
		}
		void bind(int position){
			// The full list is passed along with the row's message, so the item view can see the
			// other messages too.
			baseChatTransMoreItemView.initData(list.get(position),list);
		}
	}
}
