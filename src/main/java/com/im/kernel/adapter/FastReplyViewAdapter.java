/*
 * Lists quick-reply phrases plus one trailing row for a custom entry, which is drawn with a skin
 * color instead of the fixed phrase color. Any position at or past the phrase count is that extra
 * row.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.im.core.entity.IMPhraseEntity;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class FastReplyViewAdapter extends BaseAdapter {
	private ArrayList<IMPhraseEntity> fastReplys;
	private final LayoutInflater inflater;

	public FastReplyViewAdapter(Context context, ArrayList<IMPhraseEntity> fastReplys) {
		this.fastReplys = fastReplys;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With three phrases there are four rows, and position 3 is the custom entry.
		return fastReplys.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (fastReplys.size() > position) {
			return fastReplys.get(position);
		} else {
			return "自定义";
		}
	}

	@Override
	public long getItemId(int position) {
		if (fastReplys.size() > position) {
			return position;
		} else {
			// The custom row gets the fixed id 100000 rather than its position.
			return 100000;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zxchat_simple_list_item_speed, null);
			holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set text and color, so a recycled row never keeps the other kind's
		// styling.
		if (fastReplys.size() > position) {
			holder.textView.setText(fastReplys.get(position).phrase);
			holder.textView.setTextColor(Color.parseColor("#394043"));
		} else {
			holder.textView.setText("自定义");
			holder.textView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().fastReplySettingTextColor()));
		}
		return convertView;
	}

	private class Holder {
		TextView textView;
	}
}
