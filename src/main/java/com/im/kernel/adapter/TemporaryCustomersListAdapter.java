/*
 * Lists recent contacts grouped under time category headers. A header appears on the first row of
 * each run of equal non-empty categories, and the divider under a row shows only when the next row
 * has the same category. Holders are created lazily and cached in the view tag by
 * ViewHolder.getHolder. The SectionIndexer methods return fixed values and do not use the list.
 */
package com.im.kernel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.im.core.entity.ContactsRecent;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.Date;
import java.util.List;

public class TemporaryCustomersListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * The caller's list is held directly. The grouping below assumes rows with the same
	 * timecategory sit next to each other.
	 */
	private List<ContactsRecent> tempoaryContact;

	private Context context;

	public TemporaryCustomersListAdapter(Context context, List<ContactsRecent> contacts) {
		this.context = context;
		this.tempoaryContact = contacts;
	}

	@Override
	public int getCount() {
		return tempoaryContact.size();
	}

	@Override
	public Object getItem(int position) {
		return tempoaryContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.zxchat_activity_temporary_item, null);
		}
		// On a newly inflated view the tag is empty, so getHolder builds and caches the holder.
		// Recycled views return their cached one.
		ViewHolder holder = ViewHolder.getHolder(convertView);
		ContactsRecent c = tempoaryContact.get(position);

		// Rows without a category never show a header.
		if (IMStringUtils.isNullOrEmpty(tempoaryContact.get(position).timecategory)) {
			holder.tv_category_for_search.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				holder.tv_category_for_search.setVisibility(View.VISIBLE);
				holder.tv_category_for_search.setText(tempoaryContact.get(position).timecategory);
			} else {
				String previewcategory = tempoaryContact.get(position - 1).timecategory;
				String currentcategory = tempoaryContact.get(position).timecategory;
				// currentcategory is non-empty here, so equals cannot fail even if the previous
				// category is null, which counts as different. For categories [A, A, B], headers
				// appear at rows 0 and 2.
				if (currentcategory.equals(previewcategory)) {
					holder.tv_category_for_search.setVisibility(View.GONE);
				} else {
					holder.tv_category_for_search.setVisibility(View.VISIBLE);
					holder.tv_category_for_search.setText(tempoaryContact.get(position).timecategory);
				}
			}
		}

		holder.temporary_nickname.setText(NickNameUtil.getNickName(c));
		ImageUtils.showAvatar(
				context,
				c.avatar,
				ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),
				holder.temporary_iv);

		// The divider separates rows of the same group only. For [A, A, B], row 0 shows it, row 1
		// hides it because B differs, and row 2 hides it as the last row. TextUtils.equals treats
		// two nulls as equal.
		if (position != tempoaryContact.size() - 1) {
			if (TextUtils.equals(tempoaryContact.get(position).timecategory, tempoaryContact.get(position + 1).timecategory)) {
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.line.setVisibility(View.GONE);
			}
		} else {
			holder.line.setVisibility(View.GONE);
		}

		return convertView;
	}

	private String getTimeName(String time1) {
		if (IMStringUtils.isNullOrEmpty(time1)) {
			return null;
		}
		// Long.valueOf throws NumberFormatException if time1 is not a decimal number.
		long temp1 = Long.valueOf(time1);
		Date today = new Date();
		Date date = new Date();
		date.setTime(temp1);
		int diff = (int) (today.getTime() - date.getTime()) / 1000 / 60 / 60 / 24;
		return null;
	}

	private static class ViewHolder {
		TextView tv_category_for_search, temporary_nickname;

		ImageView temporary_iv;

		View line;

		/**
		 * Looks up child views only once per view and stores the holder as its tag.
		 */
		public static ViewHolder getHolder(View v) {

			if (v.getTag() != null) {
				return (ViewHolder) v.getTag();
			} else {
				ViewHolder holder = new ViewHolder();
				holder.tv_category_for_search =
						(TextView) v.findViewById(R.id.tv_category_for_search);
				holder.temporary_iv = (ImageView) v.findViewById(R.id.temporary_iv);
				holder.temporary_nickname = (TextView) v.findViewById(R.id.temporary_nickname);
				holder.line = v.findViewById(R.id.line);
				v.setTag(holder);
				return holder;
			}
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Each section number maps to the same position number.
		return section;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
