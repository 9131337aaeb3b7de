/*
 * Lets the user pick up to five promotion activities from a server-fetched list and returns their
 * ids and titles to the caller as comma-joined strings. onCreate reads the group, city and earlier
 * chosen ids from the intent, then loadActivityList requests the list; its success callback builds
 * the PromotionAdapter and calls initCheckedState to mark the ids passed in. Item taps flip the
 * ischeck flag on the shared activities list and keep activityCount in step, while the confirm
 * button label shows that count out of five. Confirming joins the checked items into the result
 * intent.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ActivityListResponse;
import com.pelmetro.livevideo.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SelectPromotionActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private TextView cancelView;
	private TextView confirmView;
	/**
	 * Shared by the tap handler, the confirm handler and the adapter; each item's ischeck flag is
	 * the selection state.
	 */
	private List<ActivityListResponse.ActivityItem> activities = new ArrayList<ActivityListResponse.ActivityItem>();
	private PromotionAdapter adapter;
	
	private String groupId;
	private String city;
	private String activityId;
	private String activityName;
	/**
	 * Number of checked items; the tap handler stops it from going above five, and the confirm
	 * label shows it as "n/5".
	 */
	int activityCount;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.zb_activity_set_promotion_list, 3);
		setTitleText("参与活动");
		readIntentExtras();
		initViews();
		bindListeners();
		loadActivityList();
	}

	private void readIntentExtras() {
		groupId = getIntent().getStringExtra("group");
		city = getIntent().getStringExtra("city");
		// Comma-separated ids of earlier selections, such as "12,30"; initCheckedState uses it to
		// pre-check items, and onClick overwrites it with the new selection.
		activityId = getIntent().getStringExtra("activityId");
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_promotion);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		confirmView = (TextView) findViewById(R.id.tv_confirm);
		// activityCount is still zero here, so the label starts as 0/5 until initCheckedState
		// recounts.
		confirmView.setText("确定(" + activityCount + "/" +"5)" );
	}

	private void bindListeners() {
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//已选中5个活动时再点击未选中的活动，toast提示，不继续处理(列表中已选中的不应该考虑)
				if((position >= 0 && position < activities.size() && activities.get(position) != null && !activities.get(position).ischeck)
						&& activityCount >= 5){
					showCustomToast(activityContext, "最多可选中5个活动");
					return;
				}

				Logger.error("lijx", "点击前活动数目 = " + activityCount);
				// Counting before flipping keeps activityCount equal to the checked items: a
				// checked item decrements, an unchecked one increments.
				for (int i = 0; i < activities.size(); i++) {
					if (i == position) {
						if (activities.get(position).ischeck) {
							activityCount--;
						} else {
							activityCount++;
						}
						activities.get(position).ischeck = !activities.get(position).ischeck;
					}
				}
				//每点击一次，更新确定按钮
				confirmView.setText("确定(" + activityCount + "/" + "5)");
				Logger.error("lijx", "点击后活动数目 = " + activityCount);
				// Redraws the rows so their colors follow the new ischeck values.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_cancel){
			finish();
		}else if(v.getId() == R.id.tv_confirm){
			// With nothing loaded the screen closes without setting a result.
			if(activities.isEmpty()){
				finish();
				return;
			}
			StringBuffer sb_id = new StringBuffer();
			StringBuffer sb_name = new StringBuffer();
			// Items are joined in list order, each followed by a comma, e.g. ids 3 and 7 give
			// "3,7,", which the substring calls below cut to "3,7".
			for (int i = 0; i < activities.size(); i++) {
				if (activities.get(i).ischeck) {
					sb_id.append(activities.get(i).id+",");
					sb_name.append(activities.get(i).title+",");
				}
			}
			activityId = sb_id.toString();
			activityName = sb_name.toString();
			// The length check covers the case of nothing checked, where both strings stay empty
			// and are returned as such.
			if(activityId.length() > 0){
				activityId =activityId.substring(0, activityId.length() - 1);
			}
			if(activityName.length() > 0){
				activityName =activityName.substring(0, activityName.length() - 1);
			}
			Intent intent = new Intent();
			intent.putExtra("activityId", activityId);
			intent.putExtra("activityName", activityName);
			Logger.error("lijx", "activityId = " + activityId + "    activityName = " + activityName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Checks items whose id appears in the incoming activityId and recounts activityCount from
	 * zero; with no incoming ids it only clears every flag.
	 */
	private void initCheckedState() {
		if (!CommonUtils.isEmpty(activityId)) {
			activityCount = 0;
			// activityId holds comma-separated ids; compare whole ids only
			List<String> selectedIds = Arrays.asList(activityId.split(","));
			for (int i = 0; i < activities.size(); i++) {
				activities.get(i).ischeck = false;
				if (selectedIds.contains(activities.get(i).id+"")) {
					activities.get(i).ischeck = true;
					activityCount++;
				}
			}
			
			confirmView.setText("确定(" + activityCount + "/" +"5)" );
			Logger.error("lijx", "初始化后活动数目 = " + activityCount);
		} else {
			for (int i = 0; i < activities.size(); i++) {
				activities.get(i).ischeck = false;
			}
		}
		// Called only after the success callback has set the adapter, so adapter is not null here.
		adapter.notifyDataSetChanged();
	}
	
	private void loadActivityList(){
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "getCurrentActivityList");
		params.put("service", "CompAppAndroid");
		params.put("group", groupId);
		params.put("city", city);
		HttpClient2.getInstance().getWithClass("txycommon", params, ActivityListResponse.class,new HttpClient2.HttpCallback() {

			@Override
			public void onSuccess(Object result) {
		        ActivityListResponse response = (ActivityListResponse) result;
		        // A missing body or data list shows the empty-state text and returns before any
		        // adapter is created.
		        if (response == null || response.data == null) {
		            showLoadingText("暂无活动");
		            return;
		        }
		        // Copies into the existing list that the adapter and handlers read, rather than
		        // keeping the response's own list.
		        activities.clear();
		        activities.addAll(response.data);
		        if(activities == null || activities.size() <= 0){
		        	showLoadingText("暂无活动");
		        	return;
		        }
		        adapter = new PromotionAdapter();
		        listView.setAdapter(adapter);
		        // initCheckedState must follow setAdapter because it calls notifyDataSetChanged on
		        // this new adapter.
		        initCheckedState();
		        hideProgress();
			}

			@Override
			public void onFailure2() {
		        showNetworkError(SelectPromotionActivity.this);
			}
		});
	}
	
	/**
	 * Reads the outer activities list directly, so any change to it needs a notifyDataSetChanged
	 * call to show.
	 */
	private class PromotionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return activities.size();
		}

		@Override
		public Object getItem(int index) {
			return activities.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept as the view's tag, so findViewById runs
			// only when a row is first inflated.
			ViewHolder holder = null;
			if(convertView == null){
				convertView  = LayoutInflater.from(activityContext).inflate(R.layout.zb_promotion_list_item, parent,false);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ActivityListResponse.ActivityItem item = activities.get(index);
			holder.contentView.setText(item.title);
			// Shows a 1-based number, so position 0 reads "1".
			holder.numView.setText((index+1)+"");
			
			// A fresh background with 3dp corners is built on each bind; checked rows get the
			// secondary fill and main text color, unchecked rows a light fill and dark text.
			GradientDrawable background = new GradientDrawable();
			background.setShape(GradientDrawable.RECTANGLE);
			background.setCornerRadius(CommonUtils.dpToPx(activityContext, 3.0F));
			if (item.ischeck) {
				background.setColor(activityContext.getResources().getColor(
						R.color.zb_secondary_color));
				holder.contentView.setTextColor(activityContext.getResources().getColor(
						R.color.zb_main_color));
			} else {
				background.setColor(activityContext.getResources().getColor(
						R.color.zb_color_F7F7F7));
				holder.contentView.setTextColor(activityContext.getResources().getColor(
						R.color.zb_color_222222));
			}
			holder.itemLayout.setBackground(background);
			
			return convertView;
		}
		
		private class ViewHolder{
			RelativeLayout itemLayout;
			TextView contentView;
			TextView numView;
		}
	}
	


}
