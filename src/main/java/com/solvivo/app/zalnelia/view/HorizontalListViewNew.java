package com.solvivo.app.zalnelia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * The picker's strip of chosen pictures: a HorizontalListView that rebuilds its items when its adapter's data
 * changes, and can scroll to its last item.
 */
public class HorizontalListViewNew extends HorizontalListView {
    public HorizontalListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ListAdapter mObservedAdapter;
    private DataSetObserver mObserver;

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mObserver);
            mObservedAdapter = null;
            mObserver = null;
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mAdapter == adapter) {
                        HorizontalListViewNew.super.setAdapter(adapter);
                    }
                }
            };
            adapter.registerDataSetObserver(mObserver);
            mObservedAdapter = adapter;
        }
    }

    /** Scrolls so that the item at position is at the right edge. */
    public void setToTheEnd(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mContainer == null || position < 0 || position >= mContainer.getChildCount()) {
                    fullScroll(FOCUS_RIGHT);
                    return;
                }
                View item = mContainer.getChildAt(position);
                smoothScrollTo(Math.max(0, item.getRight() - getWidth()), 0);
            }
        });
    }
}
