/*
 * Binds a list of comments to rows of the baike_relative_comment layout. Recycled rows are reused
 * through a holder stored as the view's tag, and bindComment fills each row from mValues with
 * content, time, a display name and an avatar. A caller that changes the list it passed in calls
 * refresh to redraw.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.view.CircularImage;
import com.zalnelia.app.model.BaikeComment;
import com.solvivo.app.zalnelia.adapter.BaseListAdapter;

import java.util.List;

public class CommentListAdapter extends BaseListAdapter<BaikeComment> {

	private List<BaikeComment> comments;

	public CommentListAdapter(Context context, List<BaikeComment> list) {
		super(context, list);
		this.comments = list;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		CommentViewHolder holder;
		// A row is inflated and its views looked up only when nothing is recycled; otherwise the
		// holder stored as the tag is reused as is.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = mInflater.inflate(R.layout.baike_relative_comment, null);
			holder.avatarView = (CircularImage) convertView.findViewById(R.id.iv_user_face);
			holder.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.collapseView = (TextView) convertView.findViewById(R.id.tv_shouqi);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		BaikeComment comment = mValues.get(position);
		bindComment(holder, comment);
		return convertView;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Shows nickname when present, else user_name. The avatar is loaded with the default face as
	 * placeholder, which is shown when there is no URL.
	 */
	private void bindComment(CommentViewHolder holder, final BaikeComment comment) {
		holder.contentView.setText(comment.content);
		holder.timeView.setText(comment.add_time);
		if (StringUtils2.isNotEmpty(comment.nickname)) {
			holder.usernameView.setText(comment.nickname);
		} else {
			holder.usernameView.setText(comment.user_name);
		}
		// The avatar is loaded on every bind, so a recycled row is pointed at this comment's image
		// or the default face.
		ImageLoader3.loadImage(comment.avatar, holder.avatarView, R.drawable.baike_shopguide_user_face);
	}

	class CommentViewHolder {
		CircularImage avatarView;
		TextView usernameView;
		TextView contentView;
		TextView timeView;
		TextView collapseView;
	}
}
