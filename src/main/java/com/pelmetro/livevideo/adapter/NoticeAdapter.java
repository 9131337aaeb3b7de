/*
 * Shows BannerItem notices as rows holding a title and an optional time range. buildView overrides
 * the AbstractListAdapter hook and reads the inherited context and items, reusing a row's
 * NoticeHolder from its tag when a row is given.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.BannerItem;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

public class NoticeAdapter extends AbstractListAdapter<BannerItem>{

	public NoticeAdapter(Context context, List<BannerItem> items) {
		super(context, items);
	}

	@Override
	protected View buildView(View convertView, int position) {
		
		NoticeHolder holder = null;
		if (null == convertView) {
			holder = new NoticeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zb_noticelist_item, null, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_noticetitle);
			holder.time  = (TextView) convertView.findViewById(R.id.tv_noticetime);
			convertView.setTag(holder);
		}else {
			holder = (NoticeHolder) convertView.getTag();
		}
		BannerItem item = items.get(position);
		if (null != item) {
			// The title is cleared when content is empty, so a reused row does not keep the
			// previous notice's text.
			if (!CommonUtils.isEmpty(item.content)) {
				holder.title.setText(item.content);
			}else {
				holder.title.setText("");
			}
			// The range shows only when both dates are non-empty: begin A and end B give
			// "活动时间：A—B". Otherwise the field is hidden, so a recycled row loses its old range.
			if (!CommonUtils.isEmpty(item.beginDate) && !CommonUtils.isEmpty(item.endDate)) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText("活动时间："+ item.beginDate + "—" + item.endDate);
			}else {
				holder.time.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	/**
	 * Caches the title and time views in the row's tag.
	 */
	class NoticeHolder{
		TextView title;
		TextView time;
	}

}
