/*
 * Serializable holder of two TextViews, tv_startNotice and tv_DistanceTime, and the
 * isRemindAsyncTaskExecute flag.
 */
package com.live.viewer.model;

import android.widget.TextView;

import java.io.Serializable;

public class RemindViewHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    public TextView tv_startNotice;
    public TextView tv_DistanceTime;

    public boolean isRemindAsyncTaskExecute;

    public RemindViewHolder() {

    }

}
