/*
 * Shows searched hosts by turning each LiveRoomInfo.HostInfo into a FollowListResponse.FollowItem
 * at bind time. The item is handed to the holder made by the base class's createViewHolder, which
 * is called with type 0 and the source string. getItemViewType always reports 1.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.FollowListResponse;
import com.zalnelia.app.model.LiveRoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * search user
 */
public class SearchResultUserAdapter extends BaseAnchorListAdapter {

    private Context context;

    private List<LiveRoomInfo.HostInfo> users = new ArrayList<>();

    private String source = "";

    public SearchResultUserAdapter(Context context,List<LiveRoomInfo.HostInfo> users,String source){
        this.context = context;
        this.users = users;
        this.source = source;
    }



    public void bindItemViewHolder(@NonNull BaseViewHolder holder, final int position) {
        // A new item is built on every bind; nothing is stored on the host entry.
        FollowListResponse.FollowItem item = new FollowListResponse.FollowItem();
        item.username = users.get(position).username;
        item.photo = users.get(position).hostavatar;
        item.bid = users.get(position).bid;
        // userid fills Id and Destination only when it is non-empty and numeric. Example: "1024"
        // gives Id 1024 and Destination "1024", while "" or "abc" leaves both at their defaults.
        if(StringUtils2.isNotEmpty(users.get(position).userid) && StringUtils2.isNumeric(users.get(position).userid)){
            item.Id = Integer.parseInt(users.get(position).userid);
            item.Destination = users.get(position).userid;
        }
        holder.bindData(item,position);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        bindItemViewHolder(baseViewHolder,position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }



    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return this.createViewHolder(context,parent,0,source);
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
