/*
 * An AppCompatImageView with no behaviour of its own; its three constructors only let it be
 * created in code or inflated from XML, with or without a default style.
 */
package com.pelmetro.im.rtc_lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The other side's avatar on the call screen. */
public class IM_AvatarView extends AppCompatImageView {

    public IM_AvatarView(Context context) {
        super(context);
    }

    public IM_AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IM_AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
