/*
 * Base adapter whose createViewHolder inflates the follow-or-fans row, sized against parent
 * without being attached to it, and wraps it in an AnchorListHolder tagged with fromPage.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;

public abstract class BaseAnchorListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public BaseViewHolder createViewHolder(Context context, ViewGroup parent, int viewType, String fromPage) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_follow_or_fans_list, parent, false);
        return new AnchorListHolder(convertView, context, fromPage);
    }
}
