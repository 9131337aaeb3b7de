/*
 * Builds the row of special input items for the current chat, with the count and the view class of
 * each item supplied by CommandControl. Because each position is its own view type, a holder
 * created for one position is not reused for another. Each item view is constructed reflectively
 * from the Command found for that position. Its click handler registers the view as the active
 * special input, or clears the active input to null, depending on
 * beforeChatActivitySpecialInputOnActivityResult.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;

public class SpecialInputAdapter extends RecyclerView.Adapter<SpecialInputAdapter.SpecialInputHolder> {
	private ChatMoreTypeViewInterface chatMoreTypeViewInterface;
	private IMChat currentChat;


	public SpecialInputAdapter( ChatMoreTypeViewInterface chatMoreTypeViewInterface, IMChat currentChat) {
		super();
		this.chatMoreTypeViewInterface = chatMoreTypeViewInterface;
		this.currentChat = currentChat;
	}

	@Override
	public SpecialInputHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType equals the position (see getItemViewType), so this looks up the Command for
		// that slot in the current chat.
		Command command = CommandControl.getCommandEntityByPositonForChatActivitySpecialInput(currentChat, viewType);
		try {
			// The item class is chosen from the chat and the index CommandControl derives for the
			// slot. It must offer a public (Context, ChatMoreTypeViewInterface) constructor, or
			// the catch returns null.
			BaseChatSpecialInputItemView baseChatSpecialInputItemView =
				(BaseChatSpecialInputItemView) command.getChatActivitySpecialInputItemWithChat(
					currentChat,
					CommandControl.getPositonForChatActivitySpecialInputByPosition(currentChat, viewType))
					.getConstructor(Context.class, ChatMoreTypeViewInterface.class)
					.newInstance(parent.getContext(), chatMoreTypeViewInterface);
			// Child views are set up once at creation. initData in bind fills them.
			baseChatSpecialInputItemView.initView();
			return new SpecialInputHolder(baseChatSpecialInputItemView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onBindViewHolder(SpecialInputHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		// The count is recomputed from the chat on each call, so it follows whatever
		// CommandControl currently reports for currentChat.
		return CommandControl.getChatActivitySpecialInputCount(currentChat);
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the position makes every slot a distinct type, which ties each position to the
		// view class created for it.
		return position;
	}

	class SpecialInputHolder extends RecyclerView.ViewHolder {
		BaseChatSpecialInputItemView itemView;

		SpecialInputHolder(BaseChatSpecialInputItemView itemView) {
			super(itemView);
			this.itemView = itemView;
		}

		void bind(final int position) {
			itemView.initData();
			// The listener is replaced on every bind, so it always captures the current position.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the item accepts the click, it becomes the active special input.
					// Otherwise the active input is cleared to null.
					if (itemView.beforeChatActivitySpecialInputOnActivityResult(currentChat, position)) {
						chatMoreTypeViewInterface.setSpecialInputView(itemView);
					} else {
						chatMoreTypeViewInterface.setSpecialInputView(null);
					}
				}
			});
		}
	}
}
