/*
 * Lists the user's live rooms, one row per LiveRoomInfo in the caller's list, which is kept by
 * reference. bindView reuses or inflates a row and caches its views in a LiveItemHolder. It then
 * picks the status badge and three action buttons from livestatus, and fills in the image, title,
 * orientation, tags and start time. Button clicks and choices in the MoreMenuPopup2 menu pass a
 * label string to onAction. onAction opens an activity or forwards to the optional ShareListener
 * or ItemActionListener set by the caller. Start and continue live skip onAction and call
 * onStartLive directly.
 */
package com.pelmetro.livevideo.adapter;

import com.pelmetro.livevideo.utils.Constants2;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.activity.LivealterActivity;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.ImageLoader2;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.view.FangImageView;
import com.pelmetro.livevideo.view.MoreMenuPopup2;
import com.pelmetro.livevideo.view.MoreMenuPopup2.OptionListener;

import java.util.List;

public class LiveItemAdapter extends BaseAdapter{
	Context context;
	ItemActionListener actionListener;
	/**
	 * The caller's list, used by reference; counts, lookups and positions all index into it.
	 */
	List<LiveRoomInfo> items;
	String keyword;
	public LiveItemAdapter(Context context, List<LiveRoomInfo> items){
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

	/**
	 * Stores the keyword and calls notifyDataSetChanged so the list rebinds its visible rows.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position){
		LiveRoomInfo item = items.get(position);
		if (item == null){
			return -1;
		} else {
			return 1;
		}
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LiveRoomInfo item = items.get(position);
		if (item == null) {
			return null;
		}
		getItemViewType(position);
		return bindView(convertView, item, position);
	}
	
	/**
	 * Action labels by index: 0 edit, 1 invite, 2 share, 3 start live, 4 continue live, 5 data, 6
	 * get address, 7 delete. Each string is both the button text and the key that onAction matches
	 * on, so editing one changes the dispatch.
	 */
	public static String[] LABELS = {"编辑", "邀请", "分享", "开始直播", "继续直播", "数据",
									  "获取地址","删除"};

	/**
	 * Reuses convertView and its tagged holder when one is given, otherwise inflates the row and
	 * caches its child views. Each status branch below sets the badge, the three action texts and
	 * the visibility of the gif, the more button and the first action, so a recycled row keeps
	 * nothing from its last item.
	 */
	public View bindView(View convertView,  LiveRoomInfo item, final int position){

		LiveItemHolder holder = null;
		if(null==convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.zb_live_item_mylive_new, null);
			holder= new LiveItemHolder();
			holder.rootView = convertView.findViewById(R.id.rootView);
			holder.headImage = (ImageView)convertView.findViewById(R.id.iv_liveheaderimg);
			holder.statusLayout = (LinearLayout)convertView.findViewById(R.id.ll_livestatus);
			holder.statusText = (TextView)convertView.findViewById(R.id.tv_livestatus);
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_livetitle);
			holder.timeText = (TextView)convertView.findViewById(R.id.tv_livetime);
			holder.action1Text = (TextView)convertView.findViewById(R.id.zb_tv1);
			holder.action2Text = (TextView)convertView.findViewById(R.id.zb_tv2);
			holder.action3Text = (TextView)convertView.findViewById(R.id.zb_tv3);
			holder.moreText = (TextView)convertView.findViewById(R.id.zb_more);
			holder.livingGif = (FangImageView)convertView.findViewById(R.id.gif_living);
			holder.classifyText = (TextView)convertView.findViewById(R.id.tv_classify);
			holder.screenText = (TextView)convertView.findViewById(R.id.tv_screen_orientation);
			convertView.setTag(holder);
		}else{
			holder = (LiveItemHolder)convertView.getTag();
		}

		// Ended (3): the badge reads ended when videoid is empty and replay otherwise. The more
		// menu and live gif are hidden and the actions become data, share and delete. The data
		// action is shown only when liveReport is non-empty.
		if("3".equals(item.livestatus)){
			if(CommonUtils.isEmpty(item.videoid)){
				holder.statusText.setText("结束");
				holder.statusLayout.setBackgroundResource(R.drawable.zb_zbjs_tag);
			}else {
				holder.statusText.setText("回放");
				holder.statusLayout.setBackgroundResource(R.drawable.zb_zbhf_tag);
			}
			holder.livingGif.setVisibility(View.GONE);
			holder.moreText.setVisibility(View.GONE);
			holder.action1Text.setText(LABELS[5]);
			holder.action2Text.setText(LABELS[2]);
			holder.action3Text.setText(LABELS[7]);
			if(CommonUtils.isEmpty(item.liveReport)){
				holder.action1Text.setVisibility(View.GONE);
			}else {
				holder.action1Text.setVisibility(View.VISIBLE);
			}
		}else if("1".equals(item.livestatus)){//直播预告：1    直播中2    结束3
			holder.statusLayout.setBackgroundResource(R.drawable.zb_zbyg_tag);
			holder.statusText.setText("预告");
			holder.livingGif.setVisibility(View.GONE);
			holder.action1Text.setVisibility(View.VISIBLE);
			holder.moreText.setVisibility(View.VISIBLE);
			if(!CommonUtils.isEmpty(item.isMeeting) && "1".equals(item.isMeeting)){//视频会议直播
				holder.action2Text.setText(LABELS[1]);
			}else {
				holder.action2Text.setText(LABELS[2]);
			}
			holder.action1Text.setText(LABELS[0]);
			holder.action3Text.setText(LABELS[3]);
		}else{
			holder.statusLayout.setBackgroundResource(R.drawable.zb_zbz_tag);
			item.livestatus = "2";
			ImageLoader2.setResourceImage(holder.livingGif, R.drawable.zb_living_gif);
			holder.statusText.setText("直播中");
			holder.livingGif.setVisibility(View.VISIBLE);
			holder.action1Text.setVisibility(View.VISIBLE);
			holder.moreText.setVisibility(View.VISIBLE);
			if(!CommonUtils.isEmpty(item.isMeeting) && "1".equals(item.isMeeting)){//视频会议直播
				holder.action2Text.setText(LABELS[1]);
			}else {
				holder.action2Text.setText(LABELS[2]);
			}
			holder.action1Text.setText(LABELS[0]);
			holder.action3Text.setText(LABELS[4]);
		}
		
		// With no wirelessimg the default list image is set directly; otherwise the same default
		// is passed to MediaHelper.displayImage2 along with the image address.
		if (!CommonUtils.isEmpty(item.wirelessimg)) {
			MediaHelper.displayImage2(item.wirelessimg, holder.headImage, R.drawable.zb_img_defaultlist);
		}else {
			holder.headImage.setImageResource(R.drawable.zb_img_defaultlist);
		}
		
		// Corners are rounded on every bind: 3dp for the cover image and 6dp for the whole row,
		// converted to pixels for this context.
		MediaHelper.setRoundedOutline(holder.headImage, CommonUtils.dpToPx(this.context, 3.0F));
		MediaHelper.setRoundedOutline(holder.rootView, CommonUtils.dpToPx(this.context, 6.0F));
		
		holder.titleText.setText(item.channelname);
		// screentype "0" shows landscape; any other value, null included, shows portrait.
		if("0".equals(item.screentype)){
			holder.screenText.setText("横屏");
		}else {
			holder.screenText.setText("竖屏");
		}
		
		// The tag line appears only when categoryname and tagnames are both non-empty and the
		// formatted result is non-empty. Otherwise the line is cleared so a recycled row shows no
		// stale tags.
		if (!CommonUtils.isEmpty(item.categoryname) && !CommonUtils.isEmpty(item.tagnames)) {
			String tags = LiveNodeHelper.formatTitleList(item.categoryname, item.tagnames);
			if (!CommonUtils.isEmpty(tags)) {
				holder.classifyText.setText(tags);
			}else {
				holder.classifyText.setText("");
			}
		}else {
			holder.classifyText.setText("");
		}
		
		holder.timeText.setText("直播时间: "+CommonUtils.formatTimestampMinutes(item.starttime));
		final LiveItemHolder viewHolder = holder;
		// A new popup is built on each click, and the option it reports goes through the same
		// onAction dispatch as the row buttons.
		holder.moreText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreMenuPopup2 menuPopup = new MoreMenuPopup2(context);
				menuPopup.setData(item, new OptionListener() {
					@Override
					public void onOptionClick(String option) {
						onAction(option, item);
					}
				});
				menuPopup.showAtAnchor(viewHolder.moreText);
			}
		});
		// Each label is read after the status branch has set it and is captured in its listener,
		// so a click dispatches on the text shown at bind time. Listeners are replaced on every
		// bind, so a recycled row never acts on its old item.
		final String action1 =viewHolder.action1Text.getText().toString();
		viewHolder.action1Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(action1, item);
			}
		});
		final String action2 =viewHolder.action2Text.getText().toString();
		viewHolder.action2Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(action2, item);
			}
		});
		final String action3 =viewHolder.action3Text.getText().toString();
		viewHolder.action3Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only delete goes through onAction here. Start and continue live call onStartLive
				// directly, because their branch in onAction does nothing.
				if(action3.equals(LABELS[7])){
					onAction(action3, item);
				}else{
					if(actionListener!=null){
						actionListener.onStartLive(item);
					}
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Holds a row's child views in the row's tag, so rebinding skips findViewById.
	 */
	public class LiveItemHolder{
		View rootView;
		ImageView headImage;
		TextView titleText;
		LinearLayout statusLayout;
		FangImageView livingGif;
		TextView statusText;
		TextView timeText;
		TextView action1Text;
		TextView action2Text;
		TextView action3Text;
		TextView classifyText;
		TextView moreText;
		TextView screenText;
	}
	
	/**
	 * Optional callbacks for share and get address; while none is set, those actions do nothing.
	 */
	public interface ShareListener{
		void onShare(LiveRoomInfo item);//分享
		void onGetAddress(LiveRoomInfo item);//获取地址
	}
		
	ShareListener shareListener;
	public void setShareListener(ShareListener shareListener){
		this.shareListener = shareListener;
	}
	
	/**
	 * Optional callbacks for invite, start or continue live, and delete; while none is set, those
	 * actions do nothing.
	 */
	public interface ItemActionListener{
		void onInvite(LiveRoomInfo item);//邀请
		void onStartLive(LiveRoomInfo item);//开始(继续)直播
		void onDelete(LiveRoomInfo item);//删除
	}
	public void setActionListener(ItemActionListener actionListener){
		this.actionListener = actionListener;
	}
	
	/**
	 * A label matches when it ends with the action string; checks run in LABELS order, the first
	 * match wins, and unmatched text does nothing. Edit opens LivealterActivity with the item as
	 * the detailInfo extra. Data opens Constants2.browserActivity on item.liveReport with
	 * useWapTitle set.
	 */
	public void onAction(String action, final LiveRoomInfo item){
		if (null == item)
			return;

		if (LABELS[0].endsWith(action)) {//编辑
			Intent intent = new Intent(context, LivealterActivity.class);
			intent.putExtra("detailInfo", item);
			context.startActivity(intent);
		}else if (LABELS[1].endsWith(action)) {//邀请
			if(actionListener!=null){
				actionListener.onInvite(item);
			}
		}else if (LABELS[2].endsWith(action)) {//分享
			if(shareListener!=null){
				shareListener.onShare(item);
			}
		}else if (LABELS[3].endsWith(action) || LABELS[4].endsWith(action)) {//直播
			
		}else if(LABELS[5].endsWith(action)){//统计数据
			Intent intent = new Intent().setClassName(context, Constants2.browserActivity);
			intent.putExtra("wapurl", item.liveReport);
			intent.putExtra("useWapTitle", true);
			context.startActivity(intent);
		}else if (LABELS[6].endsWith(action)) {//获取地址
			if (shareListener != null) {
				shareListener.onGetAddress(item);
			}
		}else if(LABELS[7].endsWith(action)){//删除
			if(actionListener!=null){
				actionListener.onDelete(item);
			}
		}

	}

	/**
	 * The id is the position itself, so it changes whenever the list's order changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
