/*
 * Shows IconItem rows with an image, title and description, and lets each row be toggled between
 * selected and normal. getItemView reuses recycled rows through the ViewHolder kept in the view's
 * tag, and bindView fills them from the item at that position. The selection lives in each item's
 * bg field, so it survives row recycling, and a click flips bg and redraws the list.
 */
package com.zalnelia.app.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.model.IconItem;
import com.zalnelia.app.base.util.ImageLoader3;

import java.util.List;

public class AgreementListAdapter extends BaseListAdapter2<IconItem> {
	public AgreementListAdapter(Context context, List<IconItem> itemList) {
		super(context, itemList);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.agreement_list_item, null);
			holder = new ViewHolder();
			holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.describeView = (TextView) convertView.findViewById(R.id.tv_describe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, holder);
		return convertView;
	}

	private void bindView(final int position, ViewHolder holder) {
		final IconItem item = items.get(position);
		// Only bg == 1 shows the selected background; any other value shows normal.
		if (1==item.bg) {
			holder. parentLayout.setBackgroundResource(R.drawable.agreement_select);
		}else {
			holder. parentLayout.setBackgroundResource(R.drawable.agreement_normal);
		}
		holder.titleView.setText(item.name);
		holder.describeView.setText(item.describe);
		ImageLoader3.loadImage("", holder.imageView, item.pic);
		holder.parentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click treats 0 as unselected and every other value as selected. So an item
				// with bg 2 is drawn normal, yet a click sets it to 0 and it stays normal.
				// notifyDataSetChanged then rebinds the rows from bg.
				if (0==item.bg) {
					holder. parentLayout.setBackgroundResource(R.drawable.agreement_select);
					item.bg=1;
				}else {
					holder. parentLayout.setBackgroundResource(R.drawable.agreement_normal);
					item.bg=0;
				}
				notifyDataSetChanged();
			} 
		});
	}

	class ViewHolder {
		LinearLayout parentLayout;
		ImageView imageView;
		TextView titleView;
		TextView describeView;
	}

}
