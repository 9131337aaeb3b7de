/*
 * Backs a list of group chats whose rows show an avatar, a name, a member count, a type marker and
 * a muted-message icon, plus an optional letter header. The header letters come from a separate
 * character list: row i uses list entry i and pinyin_list entry i, so the two lists must line up
 * by index. A header appears wherever the letter changes from the row before.
 * getPositionForSection lets a caller jump to the first row for a letter, while the other two
 * section methods return fixed values. Row views are recycled through a ViewHolder stored in each
 * view's tag.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.core.entity.GroupInfo;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class QChatListAdapter extends BaseAdapter implements
		SectionIndexer {

	private Context context;
	private ArrayList<GroupInfo> list;
	/**
	 * Starts as an empty list, so the two-argument constructor gives rows with no header letters:
	 * every lookup then yields an empty string.
	 */
	private List<Character> pinyin_list = new ArrayList<Character>();

	public QChatListAdapter(Context context,
			ArrayList<GroupInfo> groupInfoList) {
		super();
		this.context = context;
		this.list = groupInfoList;
	}

	/**
	 * pinyin_list is kept by reference. Its entry i is the header letter for group i, so it has to
	 * change together with groupInfoList.
	 */
	public QChatListAdapter(Context context,
			ArrayList<GroupInfo> groupInfoList, List<Character> pinyin_list) {
		super();
		this.context = context;
		this.list = groupInfoList;
		this.pinyin_list = pinyin_list;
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
		ViewHolder holder = null;
		// A new row is inflated only when there is no view to recycle. Otherwise the holder saved
		// in the tag supplies the child views without repeating the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.zxchat_qun_chat_list_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.iv_group_type = (ImageView) convertView
					.findViewById(R.id.iv_group_type);
			holder.iv_ignore_groupmsg = (ImageView) convertView
					.findViewById(R.id.iv_ignore_groupmsg);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView
					.findViewById(R.id.tv_num);
			holder.tv_tag = (TextView) convertView
					.findViewById(R.id.tv_tag);
			holder.tv_category_for_search = (TextView) convertView
					.findViewById(R.id.tv_category_for_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row always shows its header. A later row shows one only when its letter
		// differs from the previous row's: letters A, A, B give headers on rows 0 and 2. Every
		// branch sets visibility, because a recycled view keeps whatever state the row it showed
		// before left on it.
		if (position == 0) {
			holder.tv_category_for_search.setVisibility(View.VISIBLE);
			holder.tv_category_for_search
					.setText(getCharFromPinyinlist(position));
		} else {
			String str1 = getCharFromPinyinlist(position);
			String str2 = getCharFromPinyinlist(position - 1);

			if (str1.equals(str2)) {
				holder.tv_category_for_search.setVisibility(View.GONE);
			} else {
				holder.tv_category_for_search.setVisibility(View.VISIBLE);
				holder.tv_category_for_search
						.setText(getCharFromPinyinlist(position));
			}
		}

		GroupInfo info = list.get(position);
		ImageUtils.showAvatar(context, info.pic, ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
				holder.imageView);
		int num = info.count;
		String grouptname = info.groupname;
		// A null or empty group name falls back to a fixed label.
		if (!IMStringUtils.isNullOrEmpty(grouptname)) {
			holder.tv_name.setText(grouptname);
		} else {
			holder.tv_name.setText("群聊");
		}
		// A count of 12 shows as "(12)". Zero or a negative count clears the text.
		if (num > 0) {
			holder.tv_num.setText("(" + num + ")");
		} else {
			holder.tv_num.setText("");
		}

		// 类型为mail的才显示新UI的标识
		if (!IMStringUtils.isNullOrEmpty(info.categoryid)) {
			// A non-empty categoryid takes precedence over feature: the text tag is shown and the
			// type icon is hidden, even when feature is 2.
			holder.iv_group_type.setVisibility(View.GONE);
			holder.tv_tag.setVisibility(View.VISIBLE);
			holder.tv_tag.setText("官方");
			holder.tv_tag.setTextColor(Color.parseColor("#FF5F626A"));
			holder.tv_tag.setBackgroundColor(Color.parseColor("#FFE5E5E5"));

		} else if (info.feature == 2) {
			// Only feature 2 with an empty categoryid shows the mail-group icon, with the text tag
			// hidden.
			holder.iv_group_type.setVisibility(View.VISIBLE);
			holder.iv_group_type
					.setImageResource(R.drawable.im_icon_mailgroup);
			holder.tv_tag.setVisibility(View.GONE);
		} else {
			holder.iv_group_type.setVisibility(View.GONE);
			holder.tv_tag.setVisibility(View.GONE);
		}

		// Only the exact string "0" in attribute shows the ignore icon. Null or any other value
		// hides it.
		if ("0".equals(info.attribute)) {
			holder.iv_ignore_groupmsg.setVisibility(View.VISIBLE);
		} else {
			holder.iv_ignore_groupmsg.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView tv_name;
		private TextView tv_num;
		private ImageView iv_group_type;
		private ImageView iv_ignore_groupmsg;
		private TextView tv_tag;
		private TextView tv_category_for_search;
	}

	/**
	 * Returns the character at pos as a one-character string. It returns an empty string when the
	 * list is null or empty, or when pos is out of range. getView can therefore compare two
	 * results with equals without null checks.
	 */
	private String getCharFromPinyinlist(int pos) {
		if (pinyin_list == null || pinyin_list.size() == 0) {
			return "";
		}
		if (pos >= 0 && pos < pinyin_list.size()) {
			return "" + pinyin_list.get(pos);
		} else {
			return "";
		}
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// The section index is read as a character code, so 66 becomes 'B'. The result is the
		// first row whose letter equals it, or -1 when no row has that letter.
		char c = (char) sectionIndex;
		if (pinyin_list.contains(c)) {
			return pinyin_list.indexOf(c);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
