/*
 * Drives a mixed live category list. Each VideoBase's rectype, or failing that its showTemplate,
 * picks a numeric view type; the base class inflates the matching layout, and a LiveViewHolder
 * binds the item. When the list sits in a GridLayoutManager, the same view types decide how many
 * columns each row spans.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.model.VideoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表按照数据类型展示不同的样式
 */
public class CategoryAdapter extends BaseLiveListAdapter {
    private Context context;
    private List<VideoBase> items = new ArrayList<>();
    private String fromPage = "";
    /** Header views the list shows above these rows (the ad banner). */
    private int headerCount;

    public CategoryAdapter(Context context, List<VideoBase> items, String fromPage) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so the caller must notify the adapter
        // after changing it.
        this.items = items;
        this.fromPage = fromPage;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // Rectype is checked first, so an "ITEM_TITLE" row gives 6 whatever its showTemplate. Only
        // unmatched rectypes fall through to showTemplate, where 3 gives 3, 2 gives 2 and anything
        // else 1. A position past the end of a non-empty list gives -1, while an empty list or a
        // null item gives 1.
        if (items != null && items.size() > 0 && position >= items.size()) {
            return -1;
        } else if (items != null && items.size() > 0 && position < items.size() && items.get(position) != null) {
            VideoBase video = items.get(position);
            if ("ITEM_ANCHOR".equals(video.rectype)) {
                return 8;
            } else if ("ITEM_IMAGE".equals(video.rectype)) {
                return 9;
            } else if ("ITEM_IMAGE_TWO".equals(video.rectype)) {
                return 10;
            } else if ("adyyw".equals(video.rectype)) {//banner
                return 4;
            } else if ("brandlogo".equals(video.rectype)) {//品牌栏目
                return 5;
            } else if ("ITEM_TITLE".equals(video.rectype)) {//标题
                return 6;
            } else if ("ITEM_MORE".equals(video.rectype)) {//查看更多
                return 7;
            } else if (3 == video.showTemplate) {
                return 3;
            } else if (2 == video.showTemplate) {
                return 2;
            } else {
                return 1;
            }
        }
        return 1;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewGroup is not used; the base class builds its own inflation parent.
        return super.createViewHolder(context, viewType, fromPage);
    }

    /**
     * 处理直播列表的直播标题的跨列占位
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers get no span rule.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Only type 1 takes 3 spans, half the 6 every other type takes, so two type-1
                    // items fill the width of one other row.
                    final int viewType = getItemViewType(position);
                    if (8 == viewType || 9 == viewType || 10 == viewType || 7 == viewType
                            || 6 == viewType || 5 == viewType || 4 == viewType || -1 == viewType) {
                        return 6;
                    } else if (2 == viewType || 3 == viewType) {
                        return 6;
                    } else {
                        return 3;
                    }
                }
            });
        }
    }
}
