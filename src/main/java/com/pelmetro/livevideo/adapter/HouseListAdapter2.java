package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.View;

import com.pelmetro.livevideo.model.RecommendItem;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

/** Recommended estates and projects of a live (name, and the title of a listed home). */
public class HouseListAdapter2 extends AbstractListAdapter<RecommendItem> {
    public HouseListAdapter2(Context context, List<RecommendItem> items) {
        super(context, items);
    }

    @Override
    protected View buildView(View convertView, int position) {
        RowHolder h = RowHolder.of(inflater, convertView, null);
        RecommendItem r = getItem(position);
        h.title.setText(CommonUtils.isEmpty(r.houseName) ? r.subject : r.houseName);
        h.sub(CommonUtils.isEmpty(r.houseName) ? null : r.subject);
        return h.root;
    }
}
