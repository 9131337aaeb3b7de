/*
 * Flattens groups and their visible children into one list. Each position maps to a group row or a
 * child row by walking the groups in order, and the set of expanded groups decides how many child
 * rows each group adds. Subclasses supply the groups and create and bind both kinds of holder,
 * while this class computes counts and view types and wires the clicks. A group tap is first
 * reported to the listener and may be vetoed; otherwise the group is toggled in the expanded set
 * and the whole list is refreshed.
 */
package com.im.kernel.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * A list of groups whose children show under their group while it is expanded; a tap on a group
 * row expands or collapses it, a tap on a child row reports the child.
 */
public abstract class BaseExpandableRecyclerViewAdapter<G extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<C>, C,
        GVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only two view types exist. onCreateViewHolder passes 0 to the subclass, so each kind of row
     * has one layout.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    public interface BaseGroupBean<C> {
        int getChildCount();

        C getChildAt(int index);

        boolean isExpandable();
    }

    public interface ExpandableRecyclerViewOnClickListener<G, C> {
        boolean onGroupLongClicked(G group);

        /** Return true to stop the group from expanding or collapsing. */
        boolean onInterceptGroupExpandEvent(G group, boolean isExpand);

        void onGroupClicked(G group);

        void onChildClicked(G group, C child);
    }

    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {
        public BaseGroupViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding);
    }

    /**
     * Holds the group objects themselves, so expanded state follows G's equals and hashCode. A
     * reloaded group that is not equal to the old one starts collapsed.
     */
    private final Set<G> expanded = new HashSet<>();
    private ExpandableRecyclerViewOnClickListener<G, C> listener;

    public abstract int getGroupCount();

    public abstract G getGroupItem(int groupIndex);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract void onBindGroupViewHolder(GVH holder, G groupBean, boolean isExpand);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindChildViewHolder(CVH holder, G groupBean, C childBean);

    public void setListener(ExpandableRecyclerViewOnClickListener<G, C> listener) {
        this.listener = listener;
    }

    public boolean isGroupExpanding(G group) {
        return expanded.contains(group);
    }

    /** {group index, child index or -1} of a list position. */
    private int[] locate(int position) {
        // Example: A has 3 children and is expanded, B is collapsed, C has 2 children and is
        // expanded. Position 5 goes p=4 at A, then p=1 after A's 3 children, then p=0 at B, which
        // adds none, and returns {2, -1} for C. Positions past the end give {-1, -1}.
        int p = position;
        for (int g = 0; g < getGroupCount(); g++) {
            if (p == 0) {
                return new int[]{g, -1};
            }
            p--;
            G group = getGroupItem(g);
            int children = expanded.contains(group) ? group.getChildCount() : 0;
            if (p < children) {
                return new int[]{g, p};
            }
            p -= children;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            G group = getGroupItem(g);
            // Each group adds its own row plus its children only while expanded; the example above
            // gives 4 + 1 + 3 = 8.
            count += 1 + (expanded.contains(group) ? group.getChildCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, 0) : onCreateChildViewHolder(parent, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        final G group = getGroupItem(at[0]);
        if (at[1] < 0) {
            final boolean isExpand = expanded.contains(group);
            onBindGroupViewHolder((GVH) holder, group, isExpand);
            // Listeners are installed again at every bind because holders are recycled and must
            // capture the group they now show.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True when the group is collapsed now, so this tap would expand it.
                    boolean expanding = !expanded.contains(group);
                    if (listener != null) {
                        // onGroupClicked fires for every tap, even on groups that cannot expand or
                        // whose toggle is vetoed. The intercept call gets the current state: true
                        // means expanded now, so this tap would collapse.
                        listener.onGroupClicked(group);
                        if (listener.onInterceptGroupExpandEvent(group, !expanding)) {
                            return;
                        }
                    }
                    // Groups that cannot expand never enter the expanded set.
                    if (!group.isExpandable()) {
                        return;
                    }
                    if (expanding) {
                        expanded.add(group);
                    } else {
                        expanded.remove(group);
                    }
                    ((GVH) holder).onExpandStatusChanged(BaseExpandableRecyclerViewAdapter.this, expanding);
                    // The whole list is refreshed because the rows of every later group shift by
                    // this group's child count.
                    notifyDataSetChanged();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener != null && listener.onGroupLongClicked(group);
                }
            });
        } else {
            final C child = group.getChildAt(at[1]);
            onBindChildViewHolder((CVH) holder, group, child);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChildClicked(group, child);
                    }
                }
            });
        }
    }
}
