/*
 * Fills a grid of group members for the group chat settings screen, where each
 * ChatSettingGroupMember pairs a contact with a control code that picks how its cell is drawn.
 * getView reuses inflated cells through a Holder kept as the view tag. It then draws either a
 * member (name, avatar and optional role badge) or an add or delete button. Last, it shows the
 * bottom view only on cells in the last row, using the column count in colums, which starts at 5
 * and can be changed with setColums.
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

/**
 * 群聊天设置中的群成员数据适配器
 */
public class ChatSettingGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChatSettingGroupMember> list;
	private LayoutInflater inflater;
	/**
	 * Cells per row, read only when getView finds the last row; it has to match the grid's real
	 * column count for the bottom view to land on the right cells.
	 */
	private int colums = 5;

	public ChatSettingGroupAdapter(Context context, ArrayList<ChatSettingGroupMember> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh cell is inflated and searched for views; a recycled one brings its Holder
		// back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.zxchat_activity_settinggroup_item, null);
			holder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_avater);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_group_lable = convertView.findViewById(R.id.iv_group_lable);
			holder.v_bottom = convertView.findViewById(R.id.v_bottom);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// NORMALMEMBER and HOSTCONTROL draw the same member cell; an unknown code leaves a
		// recycled cell's content as it was, and only the bottom view is updated.
		switch (list.get(position).control) {
		case ChatSettingGroupMember.NORMALMEMBER:
		case ChatSettingGroupMember.HOSTCONTROL:
			int[] manangerLables = ChatManager.getInstance().getImuiConfigs().getGroupManagerLable();
			// The badge is shown only when the config gives exactly two drawable ids: index 0 for
			// role 1 and index 1 for role 2; any other role or config hides it.
			if (manangerLables != null && manangerLables.length == 2 && list.get(position).member.role == 1) {
				holder.iv_group_lable.setVisibility(View.VISIBLE);
				holder.iv_group_lable.setBackgroundResource(manangerLables[0]);
			} else if (manangerLables != null && manangerLables.length == 2 && list.get(position).member.role == 2) {
				holder.iv_group_lable.setVisibility(View.VISIBLE);
				holder.iv_group_lable.setBackgroundResource(manangerLables[1]);
			} else {
				holder.iv_group_lable.setVisibility(View.GONE);
			}
			holder.tv_name.setText(NickNameUtil.getNickName(list.get(position).member));
			ImageUtils.showAvatar(context,list.get(position).member.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), holder.iv_avater);
			break;
		case ChatSettingGroupMember.ADDMEMBER:
			// Button cells hide the badge and clear the name, because a recycled member cell may
			// still show them; the empty URL makes the given drawable the avatar.
			holder.iv_group_lable.setVisibility(View.GONE);
			ImageUtils.showAvatar(context,"", R.drawable.zxchat_chat_add_friend, holder.iv_avater);
			holder.tv_name.setText("");
			break;
		case ChatSettingGroupMember.DELETEMEMBER:
			holder.iv_group_lable.setVisibility(View.GONE);
			ImageUtils.showAvatar(context,"", R.drawable.zxchat_chat_delete_friend, holder.iv_avater);
			holder.tv_name.setText("");
			break;

		default:
			break;
		}

		// tempColum is the size of the last row: 12 items in 5 columns give 12 % 5 = 2, so
		// positions 10 and 11 show v_bottom; with 10 items the remainder is 0, so it falls back to
		// 5 and positions 5 to 9 show it.
		int tempColum = (list.size() % colums) > 0 ? (list.size() % colums) : colums;
		if (list.size() - tempColum <= position) {
			holder.v_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.v_bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {
		ImageView iv_avater;
		View iv_group_lable;
		TextView tv_name;
		View v_bottom;
	}

	/**
	 * 群成员信息实体
	 *
	 */
	public static class ChatSettingGroupMember {
		/**
		 * Values for control; getView does not read member for ADDMEMBER and DELETEMEMBER entries.
		 */
		public static final int NORMALMEMBER = 0;
		public static final int ADDMEMBER = 1;
		public static final int DELETEMEMBER = 2;
		public static final int HOSTCONTROL = 3;
		public ContactsGroup member;
		public int control;

		public ChatSettingGroupMember(ContactsGroup member, int control) {
			super();
			this.member = member;
			this.control = control;
		}

	}

	/**
	 * Only affects later getView calls; this method does not refresh the list itself.
	 */
	public void setColums(int colums) {
		this.colums = colums;
	}
}
