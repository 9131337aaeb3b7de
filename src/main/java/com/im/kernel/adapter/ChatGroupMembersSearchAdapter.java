/*
 * Shows a flat list of group members from a search, each with a nickname, an avatar and, for roles
 * 1 and 2, a role label. The label's background comes from the configured two-entry array. Rows
 * are recycled through a Holder in the view tag, and every row except the last gets a divider.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.core.entity.ContactsGroup;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ChatGroupMembersSearchAdapter extends BaseAdapter
{

	ArrayList<ContactsGroup> list;
	Context context;
	LayoutInflater inflater;

	public ChatGroupMembersSearchAdapter(Context context, ArrayList<ContactsGroup> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return this.list.size();

	}

	@Override
	public Object getItem(int position)
	{
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			view = inflater.inflate(R.layout.zxchat_groupmembersearch_item_layout, null);
			holder.tv_menu_child = (TextView) view
					.findViewById(R.id.tv_menu_child);
			holder.lable = (TextView) view.findViewById(R.id.lable);
			holder.iv_left_icon = (ImageView) view
					.findViewById(R.id.iv_left_icon);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			view = convertView;
		}
		// Hides the divider under the last row only, and restores it on other rows that may have
		// been recycled from the last one.
		if (position == list.size() - 1) {
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		ContactsGroup imChatGroupMember = list.get(position);
		holder.tv_menu_child.setText(NickNameUtil.getNickName(imChatGroupMember));
		ImageUtils.showAvatar(context, imChatGroupMember.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), holder.iv_left_icon);
		// The label needs exactly two backgrounds: index 0 for role 1 and index 1 for role 2, each
		// with its own text. A null array or one of any other size hides the label on every row.
		int[] managerLable = ChatManager.getInstance().getImuiConfigs().getGroupManagerLinearLable();
		if (managerLable != null && managerLable.length == 2 && list.get(position).role == 1) {
			holder.lable.setVisibility(View.VISIBLE);
			holder.lable.setBackgroundResource(managerLable[0]);
			holder.lable.setText("群主");
		}else if(managerLable != null && managerLable.length == 2 && list.get(position).role == 2){
			holder.lable.setVisibility(View.VISIBLE);
			holder.lable.setBackgroundResource(managerLable[1]);
			holder.lable.setText("管理员");
		}else{
			holder.lable.setVisibility(View.GONE);
		}
		return view;
	}

	private class Holder
	{
		TextView tv_menu_child;
		ImageView iv_left_icon;
		TextView lable;
		View line;
	}
}
