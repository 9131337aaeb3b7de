/*
 * Radio button that reads drawableWidth and drawableHeight from its XML attributes and, once at
 * construction, resizes its compound drawables to that box.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zalnelia.app.R;

/**
 * 处理字符串过长、自动换行，
 * 需要指定 app:drawableWidth="0dp" app:drawableHeight="0dp"设置其大小到正确值，才能实现自动换行
 */
public class CompoundWrappedRadioButton extends AppCompatRadioButton {

    private int drawableWidth;
    private int drawableHeight;

    public CompoundWrappedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundWrappedRadioButton);
        // Both sizes default to 0, which leaves the drawables at whatever bounds they already had.
        drawableWidth = (int) a.getDimension(R.styleable.CompoundWrappedRadioButton_drawableWidth, 0f);
        drawableHeight = (int) a.getDimension(R.styleable.CompoundWrappedRadioButton_drawableHeight, 0f);
        a.recycle();

        applyDrawableBounds();
    }

    private void applyDrawableBounds() {
        final Drawable[] drawables = getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                setDrawableBounds(drawable);
            }
        }
        // setCompoundDrawables uses each drawable's current bounds, unlike the intrinsic-bounds
        // variant, so passing the four back in left, top, right, bottom order applies the new
        // size.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private void setDrawableBounds(Drawable drawable) {
        // Applied only when both are positive; a width without a height is ignored.
        if (drawableWidth > 0 && drawableHeight > 0) {
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        }
    }
}
