package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.View;

import com.pelmetro.livevideo.model.TagInfo;

import java.util.List;

/** Live categories; the checked one shows its mark. */
public class CategoryAdapter2 extends AbstractListAdapter<TagInfo> {
    public CategoryAdapter2(Context context, List<TagInfo> items) {
        super(context, items);
    }

    @Override
    protected View buildView(View convertView, int position) {
        RowHolder h = RowHolder.of(inflater, convertView, null);
        TagInfo t = getItem(position);
        h.title.setText(t.name);
        h.checked(t.ischeck);
        return h.root;
    }
}
