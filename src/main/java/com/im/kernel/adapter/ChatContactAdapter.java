/*
 * Builds a new TextView for every row, ignoring convertView, and shows a tab, the chat's newcount
 * and 条新消息 when the chat's state is "1", otherwise empty text.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;

import java.util.List;

public class ChatContactAdapter extends BaseListAdapter<IMChat> {

	public ChatContactAdapter(Context context, List<IMChat> chats) {
		super(context, chats);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		TextView tv = new TextView(mContext);
		tv.setPadding(3, 10, 3, 10);
		tv.setTextSize(15);
		IMChat chat = mValues.get(position);
		if ("1".equals(chat.state)) {
			tv.setText("\t" + chat.newcount + "条新消息");
		} else {
			tv.setText("");
		}
		return tv;
	}
}
