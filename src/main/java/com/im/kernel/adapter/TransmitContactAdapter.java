/*
 * Shows the contacts or groups a message can be forwarded to. The list type passed to the
 * constructor decides two things. Only TYPE_SEARCH shows a searchType header on the first row of
 * each run, and only TYPE_GROUP uses the group placeholder avatar. The caller's destination map
 * holds the chosen targets, keyed by houseid or, when that is empty, by imusername. When
 * multi-user forwarding is enabled, each row's icon shows whether its key is in the map. The
 * display name falls back from remarkname to nickname to imusername.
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

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.Map;

public class TransmitContactAdapter extends BaseAdapter {

	private Context context;

	/**
	 * One of the TYPE_ constants below, fixed for the adapter's lifetime.
	 */
	private int type;

	private ArrayList<TransmitContact> list;

	public final static int TYPE_GROUP = 1;

	public final static int TYPE_CONTECT = 2;

	public final static int TYPE_RECENT = 3;

	public final static int TYPE_SEARCH = 4;

	private LayoutInflater inflater;

	/**
	 * The map is the caller's and is only read here. Each bind checks it again, so a redraw picks
	 * up selections the caller changed.
	 */
	private Map<String, TransmitContact> destination;

	public TransmitContactAdapter(Context context, int type, ArrayList<TransmitContact> list,
			Map<String, TransmitContact> destination) {
		this.context = context;
		this.type = type;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.destination = destination;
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
		TransmitContact c = list.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zxchat_groupmemberadd_item_layout, null);
			holder = new Holder();
			holder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			holder.iv_added = (ImageView) convertView.findViewById(R.id.iv_added);
			holder.tv_menu_child = (TextView) convertView.findViewById(R.id.tv_menu_child);
			holder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (type == TYPE_SEARCH) {
			// Short-circuiting on position 0 avoids reading index -1. For searchType values
			// [Friends, Friends, Groups], headers show at rows 0 and 2.
			if (position == 0 || !c.searchType.equals(list.get(position - 1).searchType)) {
				// The header's background is reset to white on every bind.
				holder.tv_head.setBackgroundColor(Color.WHITE);
				holder.tv_head.setVisibility(View.VISIBLE);
				holder.tv_head.setText(c.searchType);
			} else {
				holder.tv_head.setVisibility(View.GONE);
			}
		} else {
			holder.tv_head.setVisibility(View.GONE);
		}
		if (type == TYPE_GROUP) {
			ImageUtils.showAvatar(
					context,
					c.logourl,
					ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
					holder.iv_left_icon);
		} else {
			ImageUtils.showAvatar(
					context,
					c.logourl,
					ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
					holder.iv_left_icon);
		}

		String nickName = "";
		// Empty strings count as missing, so a blank remarkname falls through to nickname, then to
		// imusername passed through deleteMH.
		if (!IMStringUtils.isNullOrEmpty(c.remarkname)) {
			nickName = c.remarkname;
		} else if (!IMStringUtils.isNullOrEmpty(c.nickname)) {
			nickName = c.nickname;
		} else {
			nickName = IMStringUtils.deleteMH(c.imusername);
		}
		holder.tv_menu_child.setText(nickName);
		// A contact with an empty houseid is looked up by its imusername. Otherwise houseid is the
		// key, which must match how the caller filled destination.
		String key =
			IMStringUtils.isNullOrEmpty(c.houseid) ? c.imusername : c.houseid;
		// When multi-user forwarding is off, the selection icon is hidden entirely and destination
		// is not consulted.
		if(ChatManager.getInstance().getImuiConfigs().isSupportTransmitToMultyUser()){
			holder.iv_added.setVisibility(View.VISIBLE);
			if (destination.containsKey(key)) {
				holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
			} else {
				holder.iv_added.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
			}
		}else{
			holder.iv_added.setVisibility(View.GONE);
		}
		// Every row shows its divider regardless of type or grouping.
		holder.line.setVisibility(View.VISIBLE);
		return convertView;
	}

	private class Holder {
		TextView tv_head;
		ImageView iv_added;
		TextView tv_menu_child;
		ImageView iv_left_icon;
		View line;
	}

}
