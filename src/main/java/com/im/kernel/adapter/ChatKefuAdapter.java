/*
 * Lists contacts with a nickname and an avatar that falls back to the configured default. Rows are
 * recycled through a Holder in the view tag, and the divider is hidden under the last row.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.core.entity.Contacts;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ChatKefuAdapter extends BaseAdapter
{

	ArrayList<Contacts> list;
	Context context;
	LayoutInflater inflater;

	public ChatKefuAdapter(Context context, ArrayList<Contacts> list)
	{
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		View view;
		if (convertView == null)
		{
			holder = new Holder();
			view = inflater.inflate(R.layout.zxchat_activity_kefulist_item, null);
			holder.kefu_iv = (ImageView) view.findViewById(R.id.kefu_iv);
			holder.kefu_nickname = (TextView) view
					.findViewById(R.id.kefu_nickname);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);

		} else
		{
			holder = (Holder) convertView.getTag();
			view = convertView;
		}

		// The displayed name comes from NickNameUtil rather than a raw field of the contact.
		holder.kefu_nickname.setText(NickNameUtil.getNickName(list.get(position)));
		ImageUtils.showAvatar(context, list.get(position).avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), holder.kefu_iv);
		// The divider is set in both branches, so a row recycled from the last position does not
		// keep its divider hidden in a middle position.
		if (position == list.size() -1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private class Holder
	{
		ImageView kefu_iv;
		TextView kefu_nickname;
		View line;
	}
}
