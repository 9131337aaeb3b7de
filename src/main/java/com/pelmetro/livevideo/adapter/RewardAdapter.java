/*
 * Shows a reward ranking, one row per RewardUser in the caller's list, with the rank taken from
 * the row position. Each row's holder is cached in its tag. Every field is set on each bind,
 * either to data or to an empty or default value, so recycled rows show no stale content.
 */
package com.pelmetro.livevideo.adapter;

import com.pelmetro.livevideo.model.RewardUser;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.view.CustomRoundImageView;

import java.util.List;

public class RewardAdapter extends BaseAdapter{

	Context context;
	List<RewardUser> items;
	
	public RewardAdapter(Context context, List<RewardUser> items){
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
		RewardHolder rewardHolder = null;
		if(null == convertView){
			convertView  = LayoutInflater.from(context).inflate(R.layout.zb_item_reward, null);
			rewardHolder = new RewardHolder();
			rewardHolder.place      = (TextView)convertView.findViewById(R.id.tv_place);
			rewardHolder.viewerName = (TextView)convertView.findViewById(R.id.tv_viewername);
			rewardHolder.money      = (TextView)convertView.findViewById(R.id.tv_money);
			rewardHolder.avatar = (CustomRoundImageView)convertView.findViewById(R.id.iv_viewer);
			convertView.setTag(rewardHolder);
		}else{
			rewardHolder = (RewardHolder)convertView.getTag();
		}
		
		// Positions 0 to 2 get medal images with empty text; later rows show position + 1, so
		// position 3 reads 4. Removing the background keeps a recycled medal row from showing its
		// image.
		if(0 == position){
			rewardHolder.place.setText("");
			rewardHolder.place.setBackgroundResource(R.drawable.zb_img_first);
		}else if(1 == position){
			rewardHolder.place.setText("");
			rewardHolder.place.setBackgroundResource(R.drawable.zb_img_second);
		}else if(2 == position){
			rewardHolder.place.setText("");
			rewardHolder.place.setBackgroundResource(R.drawable.zb_img_third);
		}else{
			// Rank number as text, not as a resource id
			rewardHolder.place.setText(String.valueOf(position + 1));
			rewardHolder.place.setBackground(null);
		}
		// The name falls back from nickname to user name to empty.
		if (!CommonUtils.isEmpty(items.get(position).userNickName)) {
			rewardHolder.viewerName.setText(items.get(position).userNickName);
		}else if (!CommonUtils.isEmpty(items.get(position).userName)) {
			rewardHolder.viewerName.setText(items.get(position).userName);
		}else {
			rewardHolder.viewerName.setText("");
		}
		
		if (!CommonUtils.isEmpty(items.get(position).rewardCount)) {
			rewardHolder.money.setText(items.get(position).rewardCount + "元");
		}else {
			rewardHolder.money.setText("");
		}
		
		
		// With no userAvatar the default head picture is set; otherwise MediaHelper.displayImage4
		// loads the avatar into the round view.
		if (!CommonUtils.isEmpty(items.get(position).userAvatar)) {
			MediaHelper.displayImage4(items.get(position).userAvatar,rewardHolder.avatar);
		}else {
			rewardHolder.avatar.setImageResource(R.drawable.zb_my_defalft_headpic);
		}
		
		return convertView;
	}

	public class RewardHolder{
		public TextView place;
		public TextView viewerName;
		public TextView money;
		public CustomRoundImageView avatar;
	}

}
