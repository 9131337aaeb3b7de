/*
 * Renders a mixed list of local search results in which type 0 rows are section titles and every
 * other type is a result row with name, avatar and, for types 2 and 3, a message line. getView
 * picks one of two layouts from the row's type and reuses a recycled view only when the type in
 * its Holder matches. The keyword stored through setKeyword is read on each bind. Type 1 rows
 * colour the keyword inside the name, and type 2 rows colour it inside the message.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.SearchLocalResult;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchLocalAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, and every position indexes straight into it.
	 */
	ArrayList<SearchLocalResult> list;
	Context context;
	LayoutInflater inflater;
	private String keyword;

	public SearchLocalAdapter(ArrayList<SearchLocalResult> list, Context context) {
		this.list = list;
		this.context = context;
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
	public int getItemViewType(int position) {
		// The entity's own type is the view type: 0 is a title, 1 is a name-only result, and 2 or
		// 3 is a name plus a message.
		return list.get(position).type;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		SearchLocalResult r = list.get(position);
		// A recycled view is kept only if it was built for the same type. For example, a title
		// view (type 0) offered for a type 2 row lacks tv_name and tv_content, so a new content
		// layout is inflated instead.
		if (convertView == null || ((Holder) convertView.getTag()).type != r.type) {
			holder = new Holder();
			holder.type = r.type;
			switch (r.type) {
			case 0:
				convertView = inflater.inflate(R.layout.zxchat_item_search_local_title, null);
				holder.line = convertView.findViewById(R.id.line);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				break;
			default:
				convertView = inflater.inflate(R.layout.zxchat_item_search_local_contect, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String name = null;
		switch (r.type) {
		case 0:
			// The first row's divider is hidden so the list does not open with a line above the
			// first title; titles further down keep it as a separator.
			if (position == 0) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			holder.tv_title.setText(r.name);
			break;
		case 1:
			// Names longer than 13 characters are cut. A 20-character name becomes its first 13
			// characters passed through deleteMH, followed by "...". A name of exactly 13
			// characters is kept whole. Here deleteMH runs before the ellipsis is added.
			name = r.name.length() > 13 ? (IMStringUtils.deleteMH(r.name.substring(0, 13)) + "...") : IMStringUtils
					.deleteMH(r.name);
			if (!IMStringUtils.isNullOrEmpty(keyword)) {
				SpannableString s = new SpannableString(name);
				// Pattern.quote makes the keyword match literally, so "a.b" matches only the text
				// "a.b". Matching runs on the truncated name, so an occurrence split by the cut is
				// not coloured.
				Pattern p = Pattern.compile(Pattern.quote(keyword));
				Matcher m = p.matcher(s);
				// Each non-overlapping occurrence gets its own span. The keyword "aa" in "aaaa"
				// colours 0–2 and 2–4.
				while (m.find()) {
					int start = m.start();
					int end = m.end();
					s.setSpan(new ForegroundColorSpan(0xff0875e7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				holder.tv_name.setText(s);
			} else {
				holder.tv_name.setText(name);
			}
			// An empty groupid marks a person, so the personal default avatar is the placeholder.
			// Otherwise the group default is used.
			if (IMStringUtils.isNullOrEmpty(r.groupid)) {
				ImageUtils.showAvatar(
						context,
						r.avatar,
						ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
						holder.iv_avatar);
			} else {
				ImageUtils.showAvatar(
						context,
						r.avatar,
						ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
						holder.iv_avatar);
			}
			// Type 1 rows have no message, and a recycled type 2 or 3 view may have left this line
			// visible.
			holder.tv_content.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
			String postfix = "...";
			name = r.name.length() > 13 ? r.name.substring(0, 13) + postfix : r.name;
			// For these types deleteMH runs after the ellipsis is appended, the reverse of the
			// type 1 order.
			holder.tv_name.setText(IMStringUtils.deleteMH(name));
			if (IMStringUtils.isNullOrEmpty(r.groupid)) {
				ImageUtils.showAvatar(
						context,
						r.avatar,
						ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
						holder.iv_avatar);
			} else {
				ImageUtils.showAvatar(
						context,
						r.avatar,
						ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
						holder.iv_avatar);
			}
			holder.tv_content.setVisibility(View.VISIBLE);
			// Only type 2 colours the keyword in its message. Type 3 shows the message plain.
			if (!IMStringUtils.isNullOrEmpty(keyword) && r.type == 2) {
				SpannableString s = new SpannableString(r.message);
				Pattern p = Pattern.compile(Pattern.quote(keyword));
				Matcher m = p.matcher(s);
				while (m.find()) {
					int start = m.start();
					int end = m.end();
					s.setSpan(new ForegroundColorSpan(0xff0875e7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				holder.tv_content.setText(s);
			} else {
				holder.tv_content.setText(r.message);
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Only stores the value. Rows bound afterwards use it.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Caches one layout's child views. type records which layout the holder was built for, and
	 * fields from the other layout stay null.
	 */
	private class Holder {
		TextView tv_title;
		View line;
		TextView tv_name;
		TextView tv_content;
		ImageView iv_avatar;
		int type;
	}

}
