/*
 * Fills reused text rows from ProjectInfo items: the title is the project name, the subtitle shows
 * mainnames only when it is present and differs from that title, and the check mark follows
 * isSelected.
 */
package com.pelmetro.livevideo.adapter;

import android.content.Context;
import android.view.View;

import com.pelmetro.livevideo.model.ProjectInfo;
import com.pelmetro.livevideo.utils.CommonUtils;

import java.util.List;

/** Projects or housing estates found by a search (name, city code, whether picked). */
public class ProjectAdapter extends AbstractListAdapter<ProjectInfo> {
    private final int mode;

    public ProjectAdapter(Context context, List<ProjectInfo> items, int mode) {
        super(context, items);
        this.mode = mode;
    }

    public void refreshData(List<ProjectInfo> items) {
        setItems(items);
    }

    @Override
    protected View buildView(View convertView, int position) {
        RowHolder h = RowHolder.of(inflater, convertView, null);
        ProjectInfo p = getItem(position);
        // projname is shown unless CommonUtils.isEmpty reports it empty, and then projName is
        // shown; for example projname "" and projName "A" give "A".
        h.title.setText(!CommonUtils.isEmpty(p.projname) ? p.projname : p.projName);
        h.sub(p.mainnames != null && !p.mainnames.equals(h.title.getText().toString()) ? p.mainnames : null);
        h.checked(p.isSelected);
        return h.root;
    }
}
