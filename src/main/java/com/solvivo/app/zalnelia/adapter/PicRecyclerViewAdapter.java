/*
 * Shows thumbnails of chosen pictures with a delete button, and tracks one picture in preview
 * through each item's isPreView flag plus m_selected_position. Tapping a thumbnail calls preView,
 * which tells the listener and moves the flag. Tapping delete removes the item, shifts the preview
 * to a neighbour and reports the deletion. Insertions and removals refresh the rows after the
 * changed index, because each row's click handlers capture the position from binding.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.utils.Utils;

import java.util.List;

public class PicRecyclerViewAdapter extends RecyclerView.Adapter<PicRecyclerViewAdapter.ViewHolder> {
	private List<DFImageItem> picList;

	/**
	 * -1 when nothing is previewed.
	 */
	public int m_selected_position=-1; // 当前选中的Item

	private PicClickListener mClickListener;// 声明自定义的接口

	// 定义接口,声明(item被点击后进行回调的)方法;
	// 定义方法并传入相应的参数
	public interface PicClickListener {
		void previewPic(int postion);

		void deletePic(View view, int postion);
	}

	// 直接使用set方式将点击事件的监听传入到Adapter中
	public void setOnItemClickListener(PicClickListener listener) {
		this.mClickListener = listener;
	}

	public PicRecyclerViewAdapter(Context context, List<DFImageItem> picList) {
		this.picList = picList;
	}

	// 添加一条数据
	public void add(DFImageItem picInfo, int position) {
		picList.add(position, picInfo);
		notifyItemInserted(position);
		notifyDataSetChanged();
		notifyItemRangeChanged(position, picList.size() - position);
	}

	// 删除指定位置的数据
	public void remove(int position) {
		picList.remove(position);
		// Keeps the index pointing at the same picture: with the preview at 3, removing index 1
		// moves it to 2.
		if (position < m_selected_position) {
			m_selected_position--;
		}
		notifyItemRemoved(position);
		// Rebinds the rows that shifted so their click handlers get their new positions.
		notifyItemRangeChanged(position, picList.size() - position);
	}

	public void preView(int position){
		mClickListener.previewPic(position);
		//选中位置发生变化，局部刷新，未选中状态
		if(m_selected_position != -1 &&  m_selected_position  < picList.size()){
			picList.get(m_selected_position).isPreView = false;
			notifyItemChanged(m_selected_position);
		}
		//局部刷新选中item
		m_selected_position= position;
		picList.get(m_selected_position).isPreView = true;
		notifyItemChanged(m_selected_position);
	}
	public void cancelPreview(int position){
		m_selected_position=-1;
		picList.get(position).isPreView = false;
		notifyItemChanged(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent
				.getContext());
		View view = layoutInflater.inflate(
				R.layout.df_camera_selected_item_layout, parent, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.iv_thumbnail.setImageBitmap(BitmapFactory.decodeFile(picList
				.get(position).path));
		// Previewed thumbnails get a 4-pixel padding as their highlight, and binding one records
		// its index.
		if(!picList.get(position).isPreView){
			holder.iv_thumbnail.setPadding(0, 0, 0, 0);
		}else{
			//选中位置
			m_selected_position=position;
			holder.iv_thumbnail.setPadding(4, 4, 4, 4);
		}
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mClickListener != null) {
					// Rapid repeat taps are ignored.
					if (Utils.isDoubleClick()) {
						return;
					}
					if(position < picList.size()){
						remove(position);
					}

					// While a preview is active, it moves to the same index, or to the new last
					// item when the deleted one was last: with three pictures, deleting index 2
					// previews index 1.
					if(picList.size()>0&&m_selected_position>-1){
						if(position<picList.size()){
							preView(position);
						}else{
							preView(picList.size()-1);
						}
					}
					// The listener gets the removed position after the adapter has already
					// updated.
					mClickListener.deletePic(view, position);
				}
			}
		});
		holder.iv_thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mClickListener != null) {
					// 选中的位置
					preView(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return picList == null ? 0 : picList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_thumbnail;
		ImageView iv_delete;
		public ViewHolder(View view) {
			super(view);
			iv_thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
			iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		}
	}
}
