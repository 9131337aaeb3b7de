/*
 * A LinearLayout that keeps its context and a LayoutInflater for subclasses; unlike the left
 * variant, it inflates no layout itself.
 */
package com.im.kernel.module.qamodule.adapter.itemviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class BaseQAItemRight extends LinearLayout {
    protected Context context;
    protected LayoutInflater inflater;

    public BaseQAItemRight(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

}
