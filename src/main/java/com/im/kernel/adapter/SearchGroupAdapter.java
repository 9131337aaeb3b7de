/*
 * Backs a list of group search results, with each row showing the group avatar, name, member count
 * and an action label. The label offers to start a chat when isjoin is "1" and to join the group
 * otherwise. A tap on the label goes to the SearchGroupItemButtonListener with the tapped view and
 * the row position, and the caller decides what action to take. Rows are recycled through a Holder
 * kept in the view tag.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.core.entity.SearchGroupInfo;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class SearchGroupAdapter extends BaseAdapter {

	private ArrayList<SearchGroupInfo> list;
	private LayoutInflater inflater;
	private Context context;
	private SearchGroupItemButtonListener listener;

	/**
	 * The inflater is created once from the context and reused for every new row.
	 */
	public SearchGroupAdapter(Context context, ArrayList<SearchGroupInfo> list, SearchGroupItemButtonListener listener) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		SearchGroupInfo info = list.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.zxchat_activity_searchgroup_item, null);
			holder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Only the exact string "1" counts as joined; null or any other value gets the join label.
		// Both branches set the same text color.
		if (info.isjoin != null && "1".equals(info.isjoin)) {
			holder.tv_action.setText("开始聊天");
			holder.tv_action.setTextColor(Color.parseColor("#0875E7"));
		} else {
			holder.tv_action.setText("加入群聊");
			holder.tv_action.setTextColor(Color.parseColor("#0875E7"));
		}
		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClicked(view, position);
			}
		});
		holder.tv_name.setText(info.groupname);
		// groupusercount is placed between fixed text, so a count of 5 reads as the prefix, 5,
		// then the suffix.
		holder.tv_description.setText("已有" + info.groupusercount + "人加入该群");
		ImageUtils.showAvatar(context,info.grouplogo, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(), holder.iv_avatar);
		return convertView;
	}

	public interface SearchGroupItemButtonListener {
		void onClicked(View view, int position);
	}

	private class Holder {
		TextView tv_action;
		TextView tv_name;
		TextView tv_description;
		ImageView iv_avatar;
	}
}
