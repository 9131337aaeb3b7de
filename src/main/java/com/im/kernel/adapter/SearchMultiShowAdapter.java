/*
 * Lists the messages of a single conversation that matched a search, colouring each occurrence of
 * the keyword in the message text and showing its formatted time. The name, avatar and groupid
 * passed to the constructor are the same for every row, so only the message and time vary by
 * position. The keyword is fixed at construction and cannot be changed later.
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

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMultiShowAdapter extends BaseAdapter {
	private List<IMChat> list;
	/**
	 * Shared by all rows: the name, avatar and groupid describe the conversation, not the
	 * individual messages.
	 */
	private String name;
	private String avatar;
	private String groupid;
	private Context context;
	private LayoutInflater inflater;
	private String keyword;

	public SearchMultiShowAdapter(List<IMChat> list, Context context, String name, String avatar, String groupid,
			String keyword) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.name = name;
		this.avatar = avatar;
		this.groupid = groupid;
		this.keyword = keyword;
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
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.zxchat_item_search_multishow, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every row shows the same conversation name.
		holder.tv_name.setText(IMStringUtils.deleteMH(name));
		SpannableString s = new SpannableString(list.get(position).message);
		// Quoted so regex characters in the keyword match literally. The pattern is rebuilt on
		// each bind.
		Pattern p = Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(s);
		// Marks every non-overlapping match with the same fixed colour span.
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			s.setSpan(new ForegroundColorSpan(0xff0875e7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.tv_content.setText(s);
		// messagetime is handed to Tools.getDateTime, which turns it into the text shown.
		holder.tv_time.setText(Tools.getDateTime(list.get(position).messagetime));
		// An empty groupid picks the personal default avatar as placeholder, and a non-empty one
		// picks the group default.
		if (IMStringUtils.isNullOrEmpty(groupid)) {
			ImageUtils.showAvatar(
					context,
					avatar,
					ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
					holder.iv_avatar);
		} else {
			ImageUtils.showAvatar(
					context,
					avatar,
					ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
					holder.iv_avatar);
		}
		return convertView;
	}

	private class Holder {
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
		ImageView iv_avatar;
	}

}
