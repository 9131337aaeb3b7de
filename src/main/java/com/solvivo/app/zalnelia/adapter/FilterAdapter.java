/*
 * Shows filter resources in a RecyclerView list: each row gets a name from DFSDKUtils.getFilterCN
 * and an image, and only the row at m_selected_position shows its mask and choose views. The
 * adapter handles clicks for every row itself. It reads the row index from the view tag set during
 * binding, passes it to the optional listener, and then redraws the old and new selected rows.
 */
package com.solvivo.app.zalnelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.FxResourceObj;
import com.solvivo.app.zalnelia.utils.DFSDKUtils;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> implements View.OnClickListener {

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<FxResourceObj> m_filter_list;
    private OnItemClickListener m_on_item_click_listener = null;
    /**
     * Public, so callers can read or change the selection directly. It starts at 0, so the first
     * item is marked before any click, and resetState returns it there.
     */
    public int m_selected_position = 0;

    public FilterAdapter(List<FxResourceObj> fxResourceObjList) {
        this.m_filter_list = fxResourceObjList;
    }

    public void resetState() {
        m_selected_position = 0;
        // Rebinds every row, so whichever row was highlighted before loses its mask and row 0
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_filter_list_item, parent, false);
        // One handler serves every row. The position travels in the view tag instead of being
        // captured here, because holders are reused for different positions.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(DFSDKUtils.getFilterCN(m_filter_list.get(position).name));
        holder.mImageView.setImageResource(m_filter_list.get(position).imageId);
        // onClick casts this tag back to int, so it must be refreshed on every bind, or a reused
        // row would report a stale position.
        holder.itemView.setTag(position);
        if (m_selected_position == position) {
            holder.mMaskView.setVisibility(View.VISIBLE);
            holder.mChooseView.setVisibility(View.VISIBLE);
        } else {
            holder.mMaskView.setVisibility(View.GONE);
            holder.mChooseView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return m_filter_list == null ? 0 : m_filter_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView;
        ImageView mChooseView;
        View mMaskView;

        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.image_view);
            mTextView = (TextView) view.findViewById(R.id.text_view);
            mChooseView = (ImageView)view.findViewById(R.id.chooseImageView);
            mMaskView = (View)view.findViewById(R.id.maskView);
        }
    }

    @Override
    public void onClick(View view) {
        if (m_on_item_click_listener != null) {
            // The listener runs before the selection changes, so during the callback
            // m_selected_position still holds the previous row.
            m_on_item_click_listener.onItemClick(view, (int) view.getTag());
        }
        // notifyItemChanged only schedules a rebind, and the rebind reads the updated field. For
        // example, with row 2 selected and row 5 clicked, row 2 is rebound without its mask and
        // row 5 with it.
        notifyItemChanged(m_selected_position);
        m_selected_position = (int) view.getTag();
        notifyItemChanged(m_selected_position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        m_on_item_click_listener = listener;
    }

}
