/*
 * Backs a horizontal row of category names. The constructor copies the two lists into one list it
 * owns, the first list ahead of the second, skipping either if it is null. Later additions to or
 * removals from the caller's lists therefore do not show here. Each view shows the category name.
 * A tap starts LiveSecondSeriesActivity with the whole category plus its id, name and identifycode
 * as extras.
 */
package com.solvivo.app.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.app.live.activity.LiveSecondSeriesActivity;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

import live.module.core.data.model.HomeCategory;

/**
 * The row of live categories in the live list's header: the first categories, then the others.
 * A tap opens the category's own page (LiveSecondSeriesActivity).
 */
public class HomeLiveCategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<HomeCategory> categories = new ArrayList<>();

    public HomeLiveCategoryAdapter(Context context, List<HomeCategory> preXCategories, List<HomeCategory> moreCategories) {
        // Kept for inflating item views and for starting the category page.
        this.context = context;
        if (preXCategories != null) categories.addAll(preXCategories);
        if (moreCategories != null) categories.addAll(moreCategories);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled. Recycled views get their text and
            // click listener replaced below, so no stale category stays attached.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_category, parent, false);
        }
        final HomeCategory category = categories.get(position);
        TextView name = convertView.findViewById(R.id.tv_category_name);
        name.setText(category.name);
        // on the name, which fills the item: HorizontalListView puts its own listener on the item view
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built per tap from the category captured for this position.
                Intent intent = new Intent(context, LiveSecondSeriesActivity.class);
                intent.putExtra("serializable", category);
                intent.putExtra("topid", category.id);
                intent.putExtra("titlename", category.name);
                intent.putExtra("identifycode", category.identifycode);
                // The activity is started from the constructor's context without
                // FLAG_ACTIVITY_NEW_TASK, so that context is expected to be an Activity.
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
