/*
 * Shows red packets as rows holding an amount, a send time and a remaining-count line, reading
 * fields from the caller's list by position. Each row's holder is cached in its tag and all three
 * texts are reset before binding, so empty fields show as blank.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.RedPacketListResponse.RedPacketItem;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

public class RedPacketAdapter extends BaseAdapter{

	Context context;
	List<RedPacketItem> items;
	
	public RedPacketAdapter(Context context, List<RedPacketItem> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedPacketHolder redPacketHolder = null;
		if(null == convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.zb_item_redpacket, null);
			redPacketHolder  = new RedPacketHolder();
			redPacketHolder.total = (TextView)convertView.findViewById(R.id.tv_total);
			redPacketHolder.time = (TextView)convertView.findViewById(R.id.tv_time);
			redPacketHolder.detail = (TextView)convertView.findViewById(R.id.tv_detail);
			convertView.setTag(redPacketHolder);
		}else{
			redPacketHolder  = (RedPacketHolder)convertView.getTag();
		}
		// The reset comes first so a recycled row shows nothing from its previous packet when a
		// field is empty.
		redPacketHolder.total.setText("");
		redPacketHolder.time.setText("");
		redPacketHolder.detail.setText("");
		
		if (!CommonUtils.isEmpty(items.get(position).totalMoney)) {
			// When the amount has a dot and is longer than three characters, the span covers its
			// last three characters plus the 元 suffix at 14sp. For example, "12.50" has length 5,
			// giving span [2,6), so ".50元" is drawn at 14sp and "12" at the view's own size.
			if (items.get(position).totalMoney.contains(".") && items.get(position).totalMoney.length() > 3) {
				SpannableString sp = new SpannableString(items.get(position).totalMoney + "元");
				sp.setSpan(new AbsoluteSizeSpan(CommonUtils.spToPx(context, 14.0F)), items.get(position).totalMoney.length() - 3,
						items.get(position).totalMoney.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				redPacketHolder.total.setText(sp);
			} else {
				redPacketHolder.total.setText(items.get(position).totalMoney + "元");
			}
		}
		
		if (!CommonUtils.isEmpty(items.get(position).sendTime)) {
			redPacketHolder.time.setText(items.get(position).sendTime);
		}
		
		// Both counts must be decimal integer strings, or parseInt throws. Remaining is total
		// minus grabbed: total "10" and grabbed "3" give 7 left of 10.
		if (!CommonUtils.isEmpty(items.get(position).robPackagesCount) 
				&& !CommonUtils.isEmpty(items.get(position).totalPackagesCount)) {
			redPacketHolder.detail.setText("还剩"
					+ (Integer.parseInt(items.get(position).totalPackagesCount) - 
					Integer.parseInt(items.get(position).robPackagesCount))
					+ "个红包待抢，共" + items.get(position).totalPackagesCount + "个红包");
		}
		
		return convertView;
	}

	public class RedPacketHolder{
		public TextView total;
		public TextView time;
		public TextView detail;
	}
	
}
