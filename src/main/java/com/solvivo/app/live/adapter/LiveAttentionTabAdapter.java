/*
 * Shows a row of tab titles, one per SubCategory, forcing each title to bold 19sp on bind. setTabs
 * swaps the list and redraws every row. getItemCount reads tabs.size() directly, so the list must
 * be non-null whenever the RecyclerView asks for the count, from the constructor or from setTabs.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.live.utils.LiveHolderUtils;

import live.module.core.data.model.SubCategory;
import com.zalnelia.app.R;

import java.util.List;

public class LiveAttentionTabAdapter extends RecyclerView.Adapter<LiveAttentionTabAdapter.TabViewHolder> {

    private List<SubCategory> tabs;


    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ATTENTION_TAB_ITEM, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        // Binds nothing for a null or empty list. The size check alone does not guard position; it
        // relies on getItemCount matching the list.
        if (tabs != null && tabs.size() > 0) {
            holder.titleView.setText(tabs.get(position).name);
            holder.subtitleView.setText(tabs.get(position).name);
            holder.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }


    class TabViewHolder extends LiveHolderUtils.BaseViewHolder {

        TextView titleView, subtitleView;
        public TabViewHolder(View itemView) {
            super(itemView);
            // Both fields resolve the same id, so titleView and subtitleView are the same TextView
            // and the second setText writes the same name.
            int id = R.id.TAB_TEXT;
            titleView = itemView.findViewById(id);
            subtitleView = itemView.findViewById(id);
        }
    }

    public LiveAttentionTabAdapter(Context context, List<SubCategory> list) {
        tabs = list;
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
    }

    /**
     * Replaces the reference and refreshes every row. Later edits to the passed list appear only
     * after another notify call.
     */
    public void setTabs(List<SubCategory> categories) {
        tabs = categories;
        notifyDataSetChanged();
    }

    public interface TabSelectListener {
    }

}
