/*
 * Decides when to request another page. onScroll records whether the last item is visible, and
 * onScrollStateChanged fires onLoadingMore once scrolling comes to rest there, while needLoad is
 * set and no load is pending. The loading flag stays set until loadMoreComplete is called, so the
 * owner must call it after each page arrives or no further requests follow.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for its next page when scrolled to the end, while more pages exist. The owner
 * forwards its scroll events to onScrollStateChanged/onScroll.
 */
public class LoadmoreListView extends ListView {

    public interface OnRefreshListener {
        void onLoadingMore();
    }

    private OnRefreshListener listener;
    /**
     * Set to false by the owner once no more pages exist, which stops all further requests.
     */
    private boolean needLoad = true;
    private boolean loading;
    private boolean atEnd;

    public LoadmoreListView(Context context) {
        super(context);
    }

    public LoadmoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atEnd && needLoad && !loading && listener != null) {
            loading = true;
            listener.onLoadingMore();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list never counts as at end, so scrolling it requests nothing. With the first
        // visible item at 10, 5 items visible and 15 in total, 10 + 5 >= 15 marks the end.
        atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
