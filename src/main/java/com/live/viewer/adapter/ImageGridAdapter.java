/*
 * Shows a grid of image URLs. Each cell loads its URL through ImageLoader3 with a placeholder
 * drawable, rounds the corners, and is forced to a fixed size. That size is computed once in the
 * constructor from the screen width and the source tag.
 */
package com.live.viewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter{
	private ArrayList<String> urls;
	private LayoutInflater inflater;
	private Context context;
	private float itemWidth ;
	private float itemHeight ;
	private String source;
	
	public ImageGridAdapter(Context c,ArrayList<String> urls,String source){
		context = c;
		this.urls = urls;
		inflater = LayoutInflater.from(context);
		this.source = source;
		// The margin taken from the screen width depends on source: 60dp for "fromLand", 34dp
		// otherwise, and source must be non-null. If 34dp were 102px on a 1080px screen, the width
		// is 489 and the height 366.75, cast to 366 in getView.
		if(source.equals("fromLand"))
		    itemWidth = DisplayUtil.screenWidth - StringUtils2.dp2px(60);
		else
		    itemWidth = DisplayUtil.screenWidth - StringUtils2.dp2px(34);
		// half the available width, with a 4:3 aspect ratio
		itemWidth = itemWidth/2;
		itemHeight =itemWidth * 3/4;

	}
	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int i) {
		return urls.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.live_detail_anchorlist_gridview_item, null);
			holder.image = (ImageView) view.findViewById(R.id.iv_item);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		ImageLoader3.displayImage(urls.get(i), holder.image, R.drawable.housedefault);
		AppUtils.setViewRoundCorners(holder.image, StringUtils2.dp2px(3));
		// The cast requires the item layout to place the ImageView inside a LinearLayout. The size
		// is reapplied on every bind, including recycled views.
		LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
		Params.width = (int) itemWidth;
		Params.height = (int) itemHeight;
		holder.image.setLayoutParams(Params);
		return view;
	}

	class ViewHolder{
		private ImageView image;
	}
}
