/*
 * Shows a recommendation list in three row kinds, chosen from each item's recommendType and
 * imageId: section titles, native entries and lp entries with a delete icon. The same items are
 * also sorted into topItems and bottomItems by pid or recommendType. This sorting runs at
 * construction and again in updateItems. Deleting is only reported, through an optional
 * OnRecommendDeleteListener, as a numeric type plus the item; the adapter never removes anything
 * itself.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.activity.RecommendActivity;
import com.pelmetro.livevideo.model.RecommendItem;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter{

	/**
	 * Java runs the field initializers below before this body, so the split lists already exist
	 * here. The items initializer is replaced by the caller's list.
	 */
	public RecommendAdapter(Context context, List<RecommendItem> items) {
		this.context = context;
		this.items = items;
		topItems.clear();
		bottomItems.clear();
		splitItems();
	}

	Context context;
	List<RecommendItem> items = new ArrayList<RecommendItem>();
	List<RecommendItem> topItems = new ArrayList<RecommendItem>();
	List<RecommendItem> bottomItems = new ArrayList<RecommendItem>();
	OnRecommendDeleteListener listener;
	public void setListener(OnRecommendDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Three recycle pools, one per row kind, so the convertView handed to each bind method holds
	 * the matching holder class.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	/**
	 * recommendTypeCodes[0] gives a title row when imageId is -1 and a native row otherwise; codes
	 * 1 to 4 give an lp row.
	 */
	@Override
	public int getItemViewType(int position) {
		if(RecommendActivity.recommendTypeCodes[0].equals(items.get(position).recommendType)){
			if(-1==items.get(position).imageId){
				return 0; //seperate title
			}else{
				return 1; //native
			}
		}else if(RecommendActivity.recommendTypeCodes[1].equals(items.get(position).recommendType) ||
				RecommendActivity.recommendTypeCodes[2].equals(items.get(position).recommendType) ||
				RecommendActivity.recommendTypeCodes[3].equals(items.get(position).recommendType) ||
				RecommendActivity.recommendTypeCodes[4].equals(items.get(position).recommendType)
				){
			return 2; //lp
		}
		// Any other type gets -1, the value Android treats as an ignored view type that is not
		// recycled; getView then builds no row for it.
		return -1;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Routes to the bind method for the row kind; each method reuses convertView only through the
	 * holder of its own kind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItem item = items.get(position);
		int type = getItemViewType(position);
		if(2==type){
			return bindLpView(convertView, item, position);
		}else if(1==type){
			return bindNativeView(convertView, item,position);
		} else if (type == 0) {
			return bindTitleView(convertView, item, position);
		}
		return null;
	}
	public void updateItems(List<RecommendItem> itemsp){
		// The split lists are cleared first because splitItems only appends.
		topItems.clear();
		bottomItems.clear();
		this.items = itemsp;
		splitItems();
		this.notifyDataSetInvalidated();
		this.notifyDataSetChanged();
	}	
	
	/**
	 * topItems takes items whose pid equals typeCodes[0] or whose type is code 1 or 2. bottomItems
	 * takes pid typeCodes[1] or type 3 or 4. An item whose pid matches one list and whose type
	 * matches the other lands in both.
	 */
	public void splitItems(){
		for(RecommendItem item:items){
			if(
				(RecommendActivity.typeCodes[0].equals(item.pid))||
				(RecommendActivity.recommendTypeCodes[1].equals(item.recommendType))||
				(RecommendActivity.recommendTypeCodes[2].equals(item.recommendType))	
			){
				topItems.add(item);
			}
		}
		for(RecommendItem item:items){
			if(
				(RecommendActivity.typeCodes[1].equals(item.pid))||
				(RecommendActivity.recommendTypeCodes[3].equals(item.recommendType))||
				(RecommendActivity.recommendTypeCodes[4].equals(item.recommendType))	
			){
				bottomItems.add(item);
			}
		}
	}
	
	private View bindTitleView(View convertView, RecommendItem item, int position){
		TitleHolder titleHolder = null;
		if(null == convertView){
			titleHolder = new TitleHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zb_recommenditem_parent, null);
			titleHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			titleHolder.divider = convertView.findViewById(R.id.view_divider);
			convertView.setTag(titleHolder);
		}else{
			titleHolder = (TitleHolder)convertView.getTag();
		}
		
		if(!CommonUtils.isEmpty(item.typeName)){
			titleHolder.name.setText(item.typeName);
		}
		// The divider is hidden only on the title named typeNames[0] and shown on every other
		// title.
		if(RecommendActivity.typeNames[0].equals(item.typeName)){
			titleHolder.divider.setVisibility(View.GONE);
		}else{
			titleHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private View bindNativeView(View convertView, RecommendItem item, int position){
		NativeHolder nativeHolder = null;
		if(null == convertView){
			nativeHolder = new NativeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zb_recommenditem_native, null);
			nativeHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
			nativeHolder.addIcon = (ImageView)convertView.findViewById(R.id.iv_add);
			convertView.setTag(nativeHolder);
		}else{
			nativeHolder = (NativeHolder)convertView.getTag();
		}
		
		if(!CommonUtils.isEmpty(item.typeName)){
			nativeHolder.name.setText(item.typeName);
		}	
		return convertView;
	}
	private View bindLpView(View convertView, final RecommendItem item, final int position){
		LpHolder lpHolder = null;
		if(null == convertView){
			lpHolder = new LpHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zb_recommenditem_lp, null);
			lpHolder.lpName = (TextView)convertView.findViewById(R.id.tv_lp);
			lpHolder.deleteIcon = (ImageView)convertView.findViewById(R.id.iv_delete);
			convertView.setTag(lpHolder);
		}else{
			lpHolder = (LpHolder)convertView.getTag();
		}
		// recommendType is non-null here, because an lp row arises only when a code equals it.
		// Type code 4 shows subject; the other lp types show houseName, and both are cleared when
		// empty.
		if(item.recommendType.equals(RecommendActivity.recommendTypeCodes[4])){
			if(!CommonUtils.isEmpty(item.subject)){
				lpHolder.lpName.setText(item.subject);
			}else {
				lpHolder.lpName.setText("");
			}
		}else{
			if(!CommonUtils.isEmpty(item.houseName)){
				lpHolder.lpName.setText(item.houseName);
			}else {
				lpHolder.lpName.setText("");
			}
		}
		
		// The listener is read at click time, so one set after binding still receives the delete.
		// Codes map to numbers as 1 to 1, 2 to 2, 3 to 4 and 4 to 5.
		lpHolder.deleteIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					if(item.recommendType.equals(RecommendActivity.recommendTypeCodes[1])){
						listener.onDelete(1, item);
					}
					else if(item.recommendType.equals(RecommendActivity.recommendTypeCodes[2])){
						listener.onDelete(2, item);
					}
					else if(item.recommendType.equals(RecommendActivity.recommendTypeCodes[3])){
						listener.onDelete(4, item);
					}
					else if(item.recommendType.equals(RecommendActivity.recommendTypeCodes[4])){
						listener.onDelete(5, item);
					}
				}
			}
		});
		
		return convertView;
	}
	
	public class TitleHolder{
		public TextView name;
		public View divider;
	}
	public class NativeHolder{
		public TextView name;
		ImageView addIcon;
	}
	public class LpHolder{
		public TextView lpName;
		ImageView deleteIcon;
	}
	/**
	 * Receives the mapped number and the item whose delete icon was tapped.
	 */
	public interface OnRecommendDeleteListener{
		public void onDelete(int type, RecommendItem item);
	}
}
