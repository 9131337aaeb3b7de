/*
 * Lists group members grouped by first letter. A letter header is shown on the first row of each
 * run of equal FirstLetter values, and a divider line is shown only between rows of the same run.
 * Each Member pairs a ContactsGroup with a select state that decides whether a skin-provided
 * checked or unchecked image is shown. Section lookup returns a letter's index in the separate
 * pinyin_list given by the caller, not a search of the member list.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.core.entity.ContactsGroup;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMembersAdapter extends BaseAdapter implements SectionIndexer
{

	ArrayList<Member> list;
	Context context;
	LayoutInflater inflater;
	List<Character> pinyin_list;
	/**
	 * When false, every row hides its letter header.
	 */
	boolean isShowHead = true;
	public void setShowHead(boolean isShowHead) {
		this.isShowHead = isShowHead;
	}
	public ChatGroupMembersAdapter(Context context, ArrayList<Member> list,
			List<Character> pinyin_list)
	{
		this.context = context;
		this.list = list;
		this.pinyin_list = pinyin_list;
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
			view = inflater.inflate(R.layout.zxchat_groupmemberadd_item_layout, null);
			holder.tv_head = (TextView) view.findViewById(R.id.tv_head);
			holder.tv_menu_child = (TextView) view
					.findViewById(R.id.tv_menu_child);
			holder.iv_left_icon = (ImageView) view
					.findViewById(R.id.iv_left_icon);
			holder.iv_added = (ImageView) view.findViewById(R.id.iv_added);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			view = convertView;
		}
		// A header shows on row 0 and wherever the letter differs (by ==) from the previous row;
		// for letters A,A,B, headers show on rows 0 and 2 only.
		if (isShowHead) {
			if (position == 0)
			{
				holder.tv_head.setText("" + list.get(position).imChatGroupMember.FirstLetter);
				holder.tv_head.setVisibility(View.VISIBLE);
			} else
			{
				if (list.get(position).imChatGroupMember.FirstLetter == list.get(position - 1).imChatGroupMember.FirstLetter)
				{
					holder.tv_head.setVisibility(View.GONE);
				} else
				{
					holder.tv_head.setText("" + list.get(position).imChatGroupMember.FirstLetter);
					holder.tv_head.setVisibility(View.VISIBLE);
				}
			}
		} else{
			holder.tv_head.setVisibility(View.GONE);
		}
		// The divider shows only when the next row shares the letter, so the last row of each
		// group and the last row overall have none; for A,A,B, only row 0 has a line.
		if (position != list.size() -1) {
			if (list.get(position).imChatGroupMember.FirstLetter == list.get(position + 1).imChatGroupMember.FirstLetter)
			{
				holder.line.setVisibility(View.VISIBLE);
			}else{
				holder.line.setVisibility(View.GONE);
			}
		}else{
			holder.line.setVisibility(View.GONE);
		}

		ContactsGroup imChatGroupMember = list.get(position).imChatGroupMember;
		holder.tv_menu_child.setText(NickNameUtil.getNickName(imChatGroupMember));
		ImageUtils.showAvatar(context, imChatGroupMember.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), holder.iv_left_icon);

		// A selectState outside the three constants matches no case and leaves iv_added as the
		// recycled row last set it.
		switch (list.get(position).selectState) {
		case Member.SELECTSTATE_GONE:
			holder.iv_added.setVisibility(View.GONE);
			break;
		case Member.SELECTSTATE_CHECKED:
			holder.iv_added.setVisibility(View.VISIBLE);
			holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
			break;
		case Member.SELECTSTATE_UNCHECKED:
			holder.iv_added.setVisibility(View.VISIBLE);
			holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
			break;
		}

		return view;
	}

	private class Holder
	{
		TextView tv_head;
		TextView tv_menu_child;
		ImageView iv_left_icon;
		ImageView iv_added;
		View line;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// The section index is treated as a character code, so 65 looks up 'A'; the result is -1
		// when pinyin_list is null or lacks the letter.
		char firstChar = (char) sectionIndex;
		if (pinyin_list != null && pinyin_list.contains(firstChar)) {
			return pinyin_list.indexOf(firstChar);
		}
		return -1;
	}
	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0 and getSections returns null, so only
		// letter-to-position lookup is supported.
		return 0;
	}
	@Override
	public Object[] getSections() {
		return null;
	}
	/**
	 * Wraps a member with its selection state, which is one of the SELECTSTATE constants.
	 */
	public static class Member{
		public static final int SELECTSTATE_GONE = 0;
		public static final int SELECTSTATE_UNCHECKED = 1;
		public static final int SELECTSTATE_CHECKED = 2;
		public ContactsGroup imChatGroupMember;	
		public int selectState;
		public Member(ContactsGroup imChatGroupMember, int selectState) {
			this.imChatGroupMember = imChatGroupMember;
			this.selectState = selectState;
		}
	}
}
