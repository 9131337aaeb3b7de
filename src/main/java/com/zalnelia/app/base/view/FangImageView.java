/*
 * A SimpleDraweeView that reads two custom XML attributes when built. One is a corner radius
 * applied equally to all four corners, and the other is an integer enum mapped to the hierarchy's
 * image scale type. A view created from code with no AttributeSet gets neither and keeps what the
 * superclass sets up.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalnelia.app.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 在屏幕上有很多地方要显示网络图片，所以自定义此view，封装一些常用的方法，
 * 子类需要的话可以自己定制
 * 圆角只能四边同时设置
 */
public class FangImageView extends SimpleDraweeView {

    public FangImageView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public FangImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public FangImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * getIndexCount and getIndex walk only the attributes present in the XML, so an attribute left
     * out leaves the hierarchy untouched. The TypedArray is recycled in finally even when
     * resolveScaleType throws.
     */
    private void applyAttributes(Context context,final AttributeSet attrs){
        if (attrs == null) return;

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FangImageView);

        try{
            final int attributeCount = attributes.getIndexCount();
            int cornerRadius = 0;
            for (int i = 0; i < attributeCount; i++){
                int attr = attributes.getIndex(i);
                // 圆角
                if (attr == R.styleable.FangImageView_attr_iv_corner){
                    // The dimension is converted to whole pixels; a radius of 8dp at density 3
                    // gives 24 for every corner.
                    cornerRadius = attributes.getDimensionPixelSize(R.styleable.FangImageView_attr_iv_corner, 0);
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
                    roundingParams.setCornersRadii(cornerRadius,cornerRadius,cornerRadius,cornerRadius);
                    getHierarchy().setRoundingParams(roundingParams);
                }

                // 裁剪拉伸效果
                else if (attr == R.styleable.FangImageView_ScaleType){
                    ScalingUtils.ScaleType scaleTypeInt = resolveScaleType(attributes, attr);
                    getHierarchy().setActualImageScaleType(scaleTypeInt);
                }

            }
        }finally{
            attributes.recycle();
        }
    }

    /**
     * 从xml属性取缩放类型
     */
    private static ScalingUtils.ScaleType resolveScaleType(TypedArray a, int i) {
        int scaleType = a.getInt(i, -2);
        switch (scaleType)
        {
            case -1:
                return null;
            case 0:
                return ScalingUtils.ScaleType.FIT_XY;
            case 1:
                return ScalingUtils.ScaleType.FIT_START;
            case 2:
                return ScalingUtils.ScaleType.FIT_CENTER;
            case 3:
                return ScalingUtils.ScaleType.FIT_END;
            case 4:
                return ScalingUtils.ScaleType.CENTER;
            case 5:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case 6:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case 7:
                return ScalingUtils.ScaleType.FOCUS_CROP;
            case 8:
                return ScalingUtils.ScaleType.FIT_BOTTOM_START;
        }
        throw new RuntimeException("XML attribute not specified!");
    }

}
