/*
 * Shows quick-reply questions in a ListView. Tapping a title expands it and collapses every other
 * question, and tapping delete removes the question and closes the gap in the others' sort
 * numbers. isopen switches the whole list between normal text colours and a grey look, and
 * setIsopen redraws at once. The list is shared with the caller through getList and changed in
 * place by delete and by resetListdata.
 */
package com.im.kernel.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.QuestionsBean;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.List;

/**
 * 问答快捷回复消息
 */
public class ChatWelcomeViewListViewAdapter extends BaseAdapter {
	private List<QuestionsBean> list;
	private Activity mContext;
	private boolean isopen;

	public List<QuestionsBean> getList() {
		return list;
	}

	/**
	 * Redraws right away, unlike resetListdata, which leaves the refresh to the caller.
	 */
	public void setIsopen(boolean isopen) {
		this.isopen = isopen;
		notifyDataSetChanged();
	}

	public ChatWelcomeViewListViewAdapter(Activity mContext, List<QuestionsBean> list, boolean isopen) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.isopen = isopen;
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
		HolderEntity holder = null;
		if (convertView == null) {
			holder = new HolderEntity();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_chat_welcome_activity_listview_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tv_delete.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
			holder.ll_bottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			convertView.setTag(holder);
		} else {
			holder = (HolderEntity) convertView.getTag();
		}
		// tv_answer is hidden on every row; the expanded state only shows ll_bottom and lifts the
		// title's one-line limit.
		holder.tv_answer.setVisibility(View.GONE);
		// Colours are set on every call because a recycled view may still carry the other state's
		// colours.
		if (isopen) {
			holder.tv_title.setTextColor(Color.parseColor("#0E131A"));
			holder.tv_answer.setTextColor(Color.parseColor("#0E131A"));
			holder.tv_delete.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor()));
		} else {
			holder.tv_title.setTextColor(Color.parseColor("#CCCCCC"));
			holder.tv_answer.setTextColor(Color.parseColor("#CCCCCC"));
			holder.tv_delete.setTextColor(Color.parseColor("#CCCCCC"));
		}

		final QuestionsBean dataBean = list.get(position);
		// isopenanswer is kept on the data item, not the view, so the expanded state survives view
		// recycling.
		if (dataBean.isopenanswer) {
			holder.tv_title.setMaxLines(Integer.MAX_VALUE);
			holder.ll_bottom.setVisibility(View.VISIBLE);
		} else {
			holder.ll_bottom.setVisibility(View.GONE);
			holder.tv_title.setMaxLines(1);
		}
		holder.tv_title.setText(dataBean.question);
		// 删除快捷回复消息
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the item with sort 3 from sorts 1 to 5 leaves 1, 2, 3 (was 4), 4 (was
				// 5), so the sort numbers stay without gaps.
				int sort = dataBean.sort;
				list.remove(dataBean);
				for (QuestionsBean questionsBean : list) {
					if (questionsBean.sort > sort) {
						questionsBean.sort = questionsBean.sort - 1;
					}
				}
				notifyDataSetChanged();
			}
		});
		final HolderEntity holderFinal = holder;
		// Listeners are made again on each bind, so they capture this row's dataBean rather than
		// the one a recycled view showed before.
		holder.tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses every other item (compared with equals), then toggles this one, so
				// tapping an open question closes it and leaves none open.
				for (QuestionsBean questionsBean : list) {
					if (!dataBean.equals(questionsBean)) {
						questionsBean.isopenanswer = false;
					}
				}
				dataBean.isopenanswer = !dataBean.isopenanswer;
				if (dataBean.isopenanswer) {
					holderFinal.tv_title.setMaxLines(Integer.MAX_VALUE);
				} else {
					holderFinal.tv_title.setMaxLines(1);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class HolderEntity {
		LinearLayout ll_bottom;
		LinearLayout ll_parent;
		TextView tv_title, tv_answer, tv_delete;
	}

	/**
	 * 修改快捷回复列表数据
	 */
	public void resetListdata(List<QuestionsBean> resultlist) {
		// Copies into the existing list so a reference taken from getList stays current; nothing
		// here calls notifyDataSetChanged.
		list.clear();
		list.addAll(resultlist);
	}
}
