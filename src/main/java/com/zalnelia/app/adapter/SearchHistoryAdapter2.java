/*
 * Shows search keywords as list rows, with a title built from the keyword and a result count. The
 * source string, set in the constructor or by updateItems, decides whether a descriptive suffix is
 * appended to the title.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.StringUtils2;
import com.live.viewer.model.SearchKeyword;

import java.util.List;

/** 搜索页面 适配器 */
public class SearchHistoryAdapter2 extends BaseListAdapter2<SearchKeyword> {

	private String source;

	public SearchHistoryAdapter2(Context context, List<SearchKeyword> items, String source) {
		super(context, items);
		this.source = source;
	}

	/**
	 * Swaps the rows and the source together; whether the list is refreshed depends on setItems in
	 * the base class.
	 */
	public void updateItems(List<SearchKeyword> items, String source) {
		super.setItems(items);
		this.source = source;
	}

	@Override
	protected View getItemView(View view, int position) {
		SearchKeyword keyword = items.get(position);
		SearchHistoryViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.live_search_history_list_item, null);
			holder = new SearchHistoryViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.tv_search_listitem);
			holder.iconView = (ImageView) view.findViewById(R.id.iv_search_triangle);
			holder.countView = (TextView) view.findViewById(R.id.tv_search_listitemcount);
			holder.typeView = (TextView) view.findViewById(R.id.tv_search_listitem_type);
			view.setTag(holder);
		} else {
			holder = (SearchHistoryViewHolder) view.getTag();
		}

		if (StringUtils2.isNotEmpty(keyword.keyword)) {
			// Unless source is "history", a keyword whose iskept is "live" gets the first suffix,
			// and any other keyword gets the second one.
			if (StringUtils2.isNotEmpty(keyword.iskept) && "live".equals(keyword.iskept)) {
				holder.titleView
						.setText(keyword.keyword + ("history".equals(source) ? "" : "相关的直播"));
			} else {
				holder.titleView
						.setText(keyword.keyword + ("history".equals(source) ? "" : "相关的短视频"));
			}
			holder.typeView.setText("");
		} else {
			holder.titleView.setText("");
			holder.typeView.setText("");
		}
		// Counts above zero render as a prefix, the number and a suffix, for example 12 gives
		// 约12条; zero or a negative count clears the text.
		if (keyword.count > 0) {
			holder.countView.setText("约" + keyword.count + "条");
		} else {
			holder.countView.setText("");
		}
		return view;
	}

	/**
	 * Returns the items field itself, not a copy.
	 */
	public List<SearchKeyword> getItems() {
		return items;
	}
	class SearchHistoryViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView countView;
		TextView typeView;
	}
}
