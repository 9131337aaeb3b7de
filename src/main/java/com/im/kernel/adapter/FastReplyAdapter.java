/*
 * Lists saved quick-reply phrases, each row with its text and an edit and a delete button. A tap
 * on either button reports the tapped view's id and the row position to the
 * FastReplyButtonOnClickListener supplied by the caller. Only the phrases list feeds the count and
 * the rows, so an adapter built from the string-list constructor has null phrases and reports zero
 * rows.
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
import java.util.List;

public class FastReplyAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context context;
	List<String> replys;
	ArrayList<IMPhraseEntity> phrases;
	FastReplyButtonOnClickListener listener;

	public FastReplyAdapter(List<String> replys, Context context,
			FastReplyButtonOnClickListener listener) {
		super();
		this.replys = replys;
		this.context = context;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	public FastReplyAdapter(ArrayList<IMPhraseEntity> phrases, Context context,
							FastReplyButtonOnClickListener listener) {
		super();
		this.phrases = phrases;
		this.context = context;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (phrases == null) {
			return 0;
		}
		return phrases.size();
	}

	@Override
	public Object getItem(int position) {
		if (phrases == null) {
			return null;
		}
		return phrases.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (phrases == null) {
			return 0;
		}
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A new row builds a Holder, tints the edit button with the skin's global text color once,
		// and stores the Holder as the view tag; a recycled row reads it back.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.zxchat_activity_fastreply_item, null);
			holder.tv_fastreply = (TextView) convertView.findViewById(R.id.tv_fastreply);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			holder.tv_edit.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_fastreply.setText(phrases.get(position).phrase);
		// A fresh listener is set on every bind because a recycled row now stands for a different
		// position. Both buttons share it, and the callback tells them apart by view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.buttonOnClicked(v.getId(), position);
			}
		};
		holder.tv_delete.setOnClickListener(onClickListener);
		holder.tv_edit.setOnClickListener(onClickListener);
		return convertView;
	}

	private class Holder {
		TextView tv_fastreply, tv_edit, tv_delete;
	}

	public interface FastReplyButtonOnClickListener {
		void buttonOnClicked(int viewId, int position);
	}
}
