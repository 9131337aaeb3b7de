/*
 * Renders ChatFile entries as rows with a type icon, the file name, the formatted size plus
 * message time, and a checked or unchecked image taken from the current skin. Rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.im.kernel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.utils.ChatFileUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ChatFileListAdapter extends BaseAdapter {

	private ArrayList<ChatFile> chatFile_list;

	public ChatFileListAdapter(ArrayList<ChatFile> chatFile_list) {
		this.chatFile_list = chatFile_list;
	}
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView tv_title;
		private TextView tv_size;
		private ImageView iv_icon;
		public ImageView cb_file;
	}
	@Override
	public int getCount() {
		return chatFile_list.size();
	}

	@Override
	public Object getItem(int position) {
		return chatFile_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null root, the layout attributes of the row layout's root element are not
			// applied.
			convertView = View.inflate(parent.getContext(), R.layout.im_item_filelist, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.cb_file = (ImageView) convertView.findViewById(R.id.cb_file);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ChatFile chatFile = chatFile_list.get(position);
		ChatFileUtils.setFileSebdIcon(viewHolder.iv_icon, chatFile.mimetype);
		viewHolder.tv_title.setText(chatFile.filename);
		// size is a string and must parse as a long; a null or non-numeric size throws
		// NumberFormatException here.
		viewHolder.tv_size.setText(ChatFileUtils.formetFileSize(Long.parseLong(chatFile.size)) + " " +chatFile.messagetime);
		// Both branches set the image, so a recycled row never keeps the previous item's selection
		// image.
		if (chatFile.isChecked) {
			viewHolder.cb_file.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSelectedResId());
		} else {
			viewHolder.cb_file.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getUnselectResId());
		}
		return convertView;
	}
}
