/*
 * Lists house search hits in a single view type, each bound by a HouseViewHolder created with the
 * given source. bindItemViewHolder writes isLaseItem on the hit before binding, and the holder
 * reads it to show or hide its divider.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.zalnelia.app.model.SearchResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * search result house
 */
public class SearchResultHouseAdapter extends BaseLiveListAdapter {

    private Context context;

    /**
     * Replaced by the constructor's list, which is used by reference.
     */
    private List<SearchResponse.SearchHit> houses = new ArrayList<>();

    private String source = "";

    public SearchResultHouseAdapter(Context context,final List<SearchResponse.SearchHit> houses,String source){
        this.context = context;
        this.houses = houses;
        this.source = source;
    }

    public void bindItemViewHolder(@NonNull BaseViewHolder holder, final int position) {
        // Both branches set isLaseItem to false, so every row, the last one included, binds with
        // its divider shown.
        if(position == houses.size() -1){
            houses.get(position).isLaseItem = false;
        }else{
            houses.get(position).isLaseItem = false;
        }
        holder.bindData(houses.get(position),position);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        bindItemViewHolder(baseViewHolder,position);
    }

    @Override
    public int getItemCount() {
        return houses.size();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is inflated from house_live_item.
        return new HouseViewHolder(LayoutInflater.from(context).inflate(R.layout.house_live_item,parent,false),context,source);
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
