/*
 * Shows a single-selection list of time effects, each row with a name and icon, where the selected
 * row also gets a choose marker and a mask from the entry's color. The adapter is itself the click
 * listener for every row: onClick reads the position from the row's tag, tells the outside
 * listener, then redraws the old and new selected rows. setSelectedPos moves the selection without
 * redrawing, while resetState goes back to the first entry and redraws every row.
 */
package com.solvivo.app.zalnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.FxResourceObj;

import java.util.List;

public class TimeFxAdapter extends RecyclerView.Adapter<TimeFxAdapter.ViewHolder> implements View.OnClickListener {
    private List<FxResourceObj> m_data_list;
    private Context m_context;
    /**
     * Starts at 0, so the first entry shows as selected.
     */
    private int m_selected_position = 0;

    public TimeFxAdapter(Context context, List<FxResourceObj> data_list) {
        m_context = context;
        m_data_list = data_list;
    }

    public void resetState() {
        m_selected_position = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPos(int pos) {
        // Does not notify, so the new selection shows only after the rows are rebound.
        m_selected_position = pos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.df_time_line_fx_list_item, parent, false);
        // One listener instance serves every row; the position comes from the view's tag.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Skips binding for any position past the end of the list.
        if (position >= m_data_list.size()) {
            return;
        }
        holder.mTextView.setText(m_data_list.get(position).name);
        // Rewritten on every bind, since holders are recycled and the tag must match the current
        // position.
        holder.itemView.setTag(position);
        holder.mImageView.setImageResource(m_data_list.get(position).imageId);

        if (m_selected_position == position) {
            holder.mChooseImage.setVisibility(View.VISIBLE);
            holder.mMaskView.setVisibility(View.VISIBLE);
            // The color field is used as an image resource for the mask.
            holder.mMaskView.setImageResource(m_data_list.get(position).color);
        } else {
            holder.mChooseImage.setVisibility(View.INVISIBLE);
            holder.mMaskView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return m_data_list == null ? 0 : m_data_list.size();
    }

    @Override
    public void onClick(View v) {
        if (m_on_item_click_listener != null) {
            // The listener runs before m_selected_position changes, so during the call it still
            // holds the previous selection.
            m_on_item_click_listener.onItemClick(v, (int) v.getTag());
        }

        // Redraws the old row to clear its marker, then the new row to show it.
        notifyItemChanged(m_selected_position);
        m_selected_position = (int) v.getTag();
        notifyItemChanged(m_selected_position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.m_on_item_click_listener = listener;
    }

    private OnItemClickListener m_on_item_click_listener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTextView;
        ImageView mChooseImage;
        ImageView mMaskView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mTextView = itemView.findViewById(R.id.text_view);
            mChooseImage = itemView.findViewById(R.id.chooseImageView);
            mMaskView = itemView.findViewById(R.id.maskView);
        }
    }
}
