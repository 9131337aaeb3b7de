/*
 * Base for live-list adapters: it holds a display type and builds view holders, choosing a row
 * layout from the numeric view type. Subclasses such as CategoryAdapter map their data to these
 * numbers in getItemViewType and call createViewHolder from onCreateViewHolder. The number is also
 * passed on to the LiveViewHolder.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.R;

/**
 * 直播列表按照数据类型展示不同的样式
 */
public abstract class BaseLiveListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    int displayType;

    /**
     * Changing the type rebinds every row at once through notifyDataSetChanged.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
        notifyDataSetChanged();
    }

    public int getDisplayType() {
        return displayType;
    }

    public BaseViewHolder createViewHolder(Context context, int viewType, String fromPage) {
        View convertView = null;
        // A fresh FrameLayout supplies layout params for inflation only; attachToRoot is false, so
        // the views are not added to it and the RecyclerView adds them itself.
        ViewGroup layoutParent = new FrameLayout(context);
        if (8 == viewType) {//主播
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_category_anchor_list_item, layoutParent, false);//itemview
        } else if (9 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_category_image_list_item, layoutParent, false);//itemview
        } else if (10 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_category_image_two_list_item, layoutParent, false);//itemview
        } else if (5 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_header_rec_view, layoutParent, false);//itemview
        } else if (6 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_category_title_list_item, layoutParent, false);//itemview
        } else if (7 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_category_more_list_item, layoutParent, false);//itemview
        } else if (4 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_banner_list_item, layoutParent, false);//itemview
        } else if (1 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_list_item, layoutParent, false);//itemview
        } else if (2 == viewType) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_left_img_list_item, layoutParent, false);//itemview
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_live_big_img_list_item, layoutParent, false);//itemview
        }
        // Every type gets the same holder class, which is told its type.
        return new LiveViewHolder(convertView, context, fromPage, viewType);
    }

}
