/*
 * Base for every destination source: a list-like view (count and item) plus refresh and paging
 * hooks, each of which reports completion through the callback set by DestFactory.
 */
package com.im.kernel.transmit.provider;

import com.im.kernel.entity.TransmitContact;
import com.im.kernel.transmit.DestDataCallback;

public abstract class DestinationsDataProvider {
    DestDataCallback callback;

    protected void setCallback(DestDataCallback callback) {
        this.callback = callback;
    }

    protected abstract boolean isProvider(String title, String search);

    public abstract int getCount();

    public abstract TransmitContact getItem(int position);

    public abstract boolean isLoadMoreEnable();

    public abstract void refreshData(String search);

    public abstract void loadMore(String search);
}
