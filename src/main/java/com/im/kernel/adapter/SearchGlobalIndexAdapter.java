/*
 * Lists the entry titles on the global search index page and reports taps, by position, to the
 * OnItemClick passed in. Each bind hides the divider on positions 0, 3, 6 and so on and shows it
 * elsewhere. It then sets the title text and attaches a fresh click listener.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.kernel.entity.SearchGlobalIndexEntity;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 全局搜索首页索引
 */
public class SearchGlobalIndexAdapter extends RecyclerView.Adapter<SearchGlobalIndexAdapter.SearchGlobalIndexHolder> {
    private ArrayList<SearchGlobalIndexEntity> list;
    private OnItemClick onItemClick;

    /**
     * The list and the callback are both kept by reference. onItemClick has to be non-null before
     * any row is tapped.
     */
    public SearchGlobalIndexAdapter(ArrayList<SearchGlobalIndexEntity> list, OnItemClick onItemClick) {
        this.list = list;
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public SearchGlobalIndexHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SearchGlobalIndexHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.im_layout_search_global_index_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchGlobalIndexHolder searchGlobalIndexHolder, int i) {
        searchGlobalIndexHolder.onbind(i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SearchGlobalIndexHolder extends RecyclerView.ViewHolder {

        public SearchGlobalIndexHolder(View itemView) {
            super(itemView);
        }

        public void onbind(final int position) {
            // Visibility is set in both branches because a reused holder may have shown a position
            // from the other case.
            if(position % 3 == 0){
                itemView.findViewById(R.id.index_line).setVisibility(View.GONE);
            }else{
                itemView.findViewById(R.id.index_line).setVisibility(View.VISIBLE);
            }
            TextView tv_index = itemView.findViewById(R.id.tv_index_search);
            tv_index.setText(list.get(position).title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives the bound position, not the entity at that position.
                    onItemClick.onClicked(position);
                }
            });
        }
    }

    public interface OnItemClick {
        void onClicked(int position);
    }
}
