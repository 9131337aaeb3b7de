/*
 * Drives a picker of beauty or filter options. onCreateViewHolder inflates one layout per row, and
 * onBindViewHolder fills the beauty half or the filter half depending on beautytype. Row clicks
 * notify the registered listener and then move the selected flag. The entities' isSelect flags and
 * m_selected_position hold the selection together, and bind and click keep them in step; clicks
 * change the selection only when a listener is set. updateList replaces the data and recomputes
 * the selected index.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.BeautyEntity;
import com.solvivo.app.zalnelia.utils.Utils;
import com.zalnelia.app.view.CircularImage;

import java.util.List;

/**
 * Shows beauty items (type 0) or filter items (type 1) from one shared item layout, hiding the
 * other half. Selection lives in each entity's isSelect flag. m_selected_position mirrors the
 * selected item found when a list is set, or the last selected item that was bound or clicked.
 */
public class BeautyRecyclerViewAdapter extends RecyclerView.Adapter<BeautyRecyclerViewAdapter.ViewHolder> {
	private List<BeautyEntity> beautyList;
	public int beautytype;// 0美妆1滤镜
	/**
	 * Read once in the constructor from Utils.getScreenWidth; beauty rows split it evenly.
	 */
	public int screenWith;
	/**
	 * Per-row width for beauty mode, recomputed on each bind as screenWith divided by the item
	 * count.
	 */
	public int beautyWith;

	 public int m_selected_position = 0; // 当前选中的Item

	private OnItemClickListener mClickListener;// 声明自定义的接口

	// 定义接口,声明(item被点击后进行回调的)方法;
	// 定义方法并传入相应的参数
	public interface OnItemClickListener {
		void onItemClick(View view, int postion);
	}

	// 直接使用set方式将点击事件的监听传入到Adapter中
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mClickListener = listener;
	}

	public BeautyRecyclerViewAdapter(Context context, List<BeautyEntity> beautyList, int beautytype) {
		this.beautyList = beautyList;
		this.beautytype = beautytype;
		screenWith = Utils.getScreenWidth(context);
	}

	/**
	 * Resets the selection index to 0 and then takes the first entity flagged isSelect, so with no
	 * flagged item index 0 is assumed; a null list leaves it at 0 and gives zero rows.
	 */
	public void updateList(List<BeautyEntity> beautyList, int beautytype) {
		this.beautyList = beautyList;
		this.beautytype = beautytype;
		m_selected_position = 0;
		if (beautyList != null) {
			for (int i = 0; i < beautyList.size(); i++) {
				if (beautyList.get(i).isSelect) {
					m_selected_position = i;
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	// 局部刷新选择item
	public void updateFilterList(int position,int ppselects) {
		beautyList.get(ppselects).isSelect = false;
		notifyItemChanged(ppselects);
		beautyList.get(position).isSelect = true;
		notifyItemChanged(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent
				.getContext());
		View view = layoutInflater.inflate(R.layout.df_beauty_list_item, parent, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Filter mode: only the filter half is shown, and the selected row also shows its shadow
		// and check overlays.
		if (beautytype == 1) {
			holder.rl_beauty.setVisibility(View.GONE);
			holder.ll_filter.setVisibility(View.VISIBLE);
			if (beautyList.get(position).isSelect) {
				m_selected_position = position;
				holder.filter_shadow.setVisibility(View.VISIBLE);
				holder.filter_select.setVisibility(View.VISIBLE);
			} else {
				holder.filter_shadow.setVisibility(View.GONE);
				holder.filter_select.setVisibility(View.GONE);
			}
			holder.filter_view.setImageResource(beautyList.get(position).imageId);
			holder.filter_text.setText(beautyList.get(position).name);
			holder.ll_filter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mClickListener != null) {
						mClickListener.onItemClick(view, position);
						// The listener hears of the click before the flags move, so it still sees
						// the old selection state in the list.
						updateFilterList(position,m_selected_position);
						m_selected_position=position;
					}

				}
			});
		} else {
			holder.rl_beauty.setVisibility(View.VISIBLE);
			holder.ll_filter.setVisibility(View.GONE);
			// Example: a width of 1080 with 5 items gives 216 per row; if the division yields 0,
			// the layout width is left as inflated.
			beautyWith = screenWith/beautyList.size();
			if (beautyWith!=0) {
				LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) holder.rl_beauty.getLayoutParams();
				params.width=beautyWith;
				holder.rl_beauty.setLayoutParams(params);
			}
			// Binding a selected row also records its index, which keeps m_selected_position in
			// step with the flags.
			if (beautyList.get(position).isSelect) {
				m_selected_position = position;
				holder.beauty_view.setImageResource(R.drawable.df_beautycircle_s);
				holder.beauty_text.setTextColor(Color.parseColor("#2A2B2D")) ; 
			} else {
				holder.beauty_view.setImageResource(R.drawable.df_beautycircle_n);
				holder.beauty_text.setTextColor(Color.parseColor("#FFFFFF")) ; 
			}
			holder.beauty_text.setText(beautyList.get(position).name);
			holder.rl_beauty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mClickListener != null) {
						mClickListener.onItemClick(view, position);
						// Same swap as updateFilterList, written inline: unflag and refresh the
						// old row, then flag and refresh the clicked one.
						beautyList.get(m_selected_position).isSelect = false;
						notifyItemChanged(m_selected_position);
						m_selected_position = position;
						beautyList.get(m_selected_position).isSelect = true;
						notifyItemChanged(m_selected_position);
					}
				}
			});

		}
	}

	@Override
	public int getItemCount() {
		return beautyList == null ? 0 : beautyList.size();
	}

	/**
	 * Holds the views of both halves; which ones are visible is decided on each bind, not here.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		CircularImage filter_view;
		ImageView filter_shadow;
		ImageView filter_select;
		TextView filter_text;
		ImageView beauty_view;
		TextView beauty_text;
		LinearLayout ll_filter;
		RelativeLayout rl_beauty;

		public ViewHolder(View view) {
			super(view);
			filter_view = (CircularImage) view.findViewById(R.id.filter_view);
			filter_shadow = (ImageView) view
					.findViewById(R.id.filter_shadow);
			filter_select = (ImageView) view
					.findViewById(R.id.filter_select);
			filter_text = (TextView) view.findViewById(R.id.filter_text);
			beauty_view =  (ImageView) view.findViewById(R.id.beauty_view);
			beauty_text = (TextView) view.findViewById(R.id.beauty_text);
			ll_filter = (LinearLayout) view.findViewById(R.id.ll_filter);
			rl_beauty= (RelativeLayout) view.findViewById(R.id.rl_beauty);
		}
	}
}
