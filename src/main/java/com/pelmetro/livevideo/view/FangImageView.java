/*
 * SimpleDraweeView subclass whose constructors all call an empty init hook, so it adds no
 * behaviour beyond its own type.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FangImageView extends SimpleDraweeView {

    /**
     * Does nothing; attributeSet is null when the view is built from code alone.
     */
    private void init(Context context, AttributeSet attributeSet) {

    }

    public FangImageView(Context context) {
        super(context);
        init(context, null);
    }

    public FangImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public FangImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context, attributeSet);
    }
}
