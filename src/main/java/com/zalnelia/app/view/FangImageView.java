/*
 * Extends SimpleDraweeView with only the two constructors used by XML inflation, so it cannot be
 * created from code with just a Context. Both pass attrs to initAttributes, whose body is empty,
 * so it behaves as a plain SimpleDraweeView.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FangImageView extends SimpleDraweeView {

    public FangImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FangImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }
}
