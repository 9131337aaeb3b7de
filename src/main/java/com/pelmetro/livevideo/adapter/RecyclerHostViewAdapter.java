/*
 * RecyclerView adapter for a list of host privileges, each drawn as an icon and a name from
 * zb_recycler_item_ranktype. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder. bindHolder picks an icon family by position and columnid, and a variant within it by
 * status. The hosts list is public and read on every bind and count, and bindHolder may write a
 * default name into it.
 */
package com.pelmetro.livevideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.model.HostPrivilege;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

public class RecyclerHostViewAdapter extends RecyclerView.Adapter {

    public List<HostPrivilege> hosts;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HostViewHolder) holder, position);
    }

    public RecyclerHostViewAdapter(List<HostPrivilege> hosts) {
        this.hosts = hosts;
    }

    public HostViewHolder createHolder(ViewGroup parent, int viewType) {
        HostViewHolder holder;
        // Inflated without a parent; the holder finds its icon and name views once, in its
        // constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_recycler_item_ranktype, null);
        holder = new HostViewHolder(view);
        return holder;
    }

    public void bindHolder(HostViewHolder holder, int position) {

        // The first row always uses the personal-host icons, whatever its columnid. Later rows use
        // the internal icons when columnid is "-1" and the column-host icons otherwise. In each
        // family, status "0" picks the _n drawable and any other status picks the _s one.
        if (position == 0) {
            if (hosts.get(position).status.equals("0")) {
                holder.icon.setImageResource(R.drawable.zb_img_personalhost_n);
            } else {
                holder.icon.setImageResource(R.drawable.zb_img_personalhost_s);
            }
        } else {
            if (hosts.get(position).columnid.equals("-1")) {
                if (hosts.get(position).status.equals("0")) {
                    holder.icon.setImageResource(R.drawable.zb_img_internal_n);
                } else {
                    holder.icon.setImageResource(R.drawable.zb_img_internal_s);
                }
                if (CommonUtils.isEmpty(hosts.get(position).name)) {
                    // The fallback name is written into the model, so it stays set for later binds
                    // and for any other reader of hosts.
                    hosts.get(position).name = "内部培训";
                }
            } else {
                if (hosts.get(position).status.equals("0")) {
                    holder.icon.setImageResource(R.drawable.zb_img_columnhost_n);
                } else {
                    holder.icon.setImageResource(R.drawable.zb_img_columnhost_s);
                }
            }
        }

        holder.nameText.setText(hosts.get(position).name);
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    class HostViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;

        public HostViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_ranktype);
            nameText = itemView.findViewById(R.id.tv_ranktype);
        }
    }
}
