/*
 * Fills one page of the emoji grid from a shared array of drawable ids, where a full page shows 20
 * emoji and a short page 13, each followed by a delete cell. Tapping an emoji adds its text from
 * ChatEmojiConstants.EMOJI_WORD to the EmojiView, and tapping the delete cell calls
 * deleteEmojiText.
 */
package com.im.kernel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.im.kernel.comment.ChatEmojiConstants;
import com.im.kernel.widget.EmojiView;
import com.zalnelia.app.R;

public class ChatEmojiAdapter extends BaseAdapter {
	private Context mContext;
	private EmojiView emojiView;

	private Integer[] mThumbIds;
	private int currentPage;
	/**
	 * 当前页显示的数量（最后一项为删除按钮）
	 */
	private int pageSize;

	public ChatEmojiAdapter(Context context, EmojiView emojiView,
			Integer[] mThumbIds, int currentPage, int lastPageSize) {
		this.emojiView = emojiView;
		mContext = context;
		this.mThumbIds = mThumbIds;
		this.currentPage = currentPage;
		// The page is short only when currentPage equals lastPageSize.
		if (this.currentPage != lastPageSize) {
			pageSize = 20 + 1;
		} else {
			pageSize = 13 + 1;
		}

	}

	public int getCount() {
		return pageSize;
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(5, 5, 5, 5);
		} else {
			imageView = (ImageView) convertView;
		}
		if (position != pageSize - 1) {
			// Page 2, position 5 reads id 2 * 20 + 5 = 45, and the same index picks the emoji text
			// on tap.
			imageView.setImageResource(mThumbIds[currentPage * 20 + position]);
		} else {
			imageView.setImageResource(R.drawable.emoji_del);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete is detected by position 20 on any page or position 13 on page 5, not by
				// pageSize.
				if (position == 20 || (currentPage == 5 && position == 13)) {
					emojiView.deleteEmojiText();
				} else {
					emojiView
							.addEmojiText(ChatEmojiConstants.EMOJI_WORD[currentPage
									* 20 + position]);
				}
			}
		});
		return imageView;
	}
}
