/*
 * Shows each FxResourceObj of the given list as a row with its name and icon, and hides the row's
 * overlay layer. A long press on a row passes the pressed view and that row's object to the
 * registered listener. The view tag gives the listener's side the row's position. The list is kept
 * as passed in, not copied, so later changes to it reach the screen only when the adapter is
 * notified.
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

import java.util.List;

/**
 * The filter effects of the effect editor. An effect is laid on while its item is held: a long press reports the
 * item (its view's tag is the position); the list's touch listener ends it when the finger lifts.
 */
public class FilterFxAdapter extends RecyclerView.Adapter<FilterFxAdapter.ViewHolder> {
    public interface OnItemLongPressListener {
        void onItemLongPress(View view, FxResourceObj fxObj);
    }

    /**
     * May be null, in which case getItemCount reports zero rows and onBindViewHolder is never
     * reached.
     */
    private final List<FxResourceObj> m_data_list;
    private OnItemLongPressListener m_listener;

    public FilterFxAdapter(List<FxResourceObj> data_list) {
        m_data_list = data_list;
    }

    public void setOnItemLongPressListener(OnItemLongPressListener listener) {
        m_listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_filter_fx_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FxResourceObj obj = m_data_list.get(position);
        // The tag records the position at bind time, so it stays current only until the list
        // changes and the row is bound again.
        holder.itemView.setTag(position);
        holder.mTextView.setText(obj.name);
        holder.mImageView.setImageResource(obj.imageId);
        // The layer is hidden on every bind so a recycled row never carries a layer state over
        // from the item it showed before.
        holder.mLayer.setVisibility(View.GONE);
        // A new listener is set on each bind so that it captures this row's object rather than the
        // object of an earlier item the view showed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (m_listener != null) {
                    m_listener.onItemLongPress(v, obj);
                }
                // Returning true consumes the long press, even when no listener is set, so no
                // ordinary click follows when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return m_data_list == null ? 0 : m_data_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        TextView mTextView;
        ImageView mLayer;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            mTextView = itemView.findViewById(R.id.text_view);
            mLayer = itemView.findViewById(R.id.layer);
        }
    }
}
