package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalnelia.app.R;
import com.facebook.drawee.drawable.n;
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
     * The single-argument constructor passes null, so that path keeps the SimpleDraweeView
     * defaults untouched.
     */
    private void applyAttributes(Context context,final AttributeSet attrs){
        if (attrs == null) return;

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FangImageView);

        // The TypedArray is recycled in finally, so it is returned even when resolveScaleType
        // throws.
        try{
            final int attributeCount = attributes.getIndexCount();
            int cornerRadius = 0;
            for (int i = 0; i < attributeCount; i++){
                int attr = attributes.getIndex(i);
                // 圆角
                if (attr == R.styleable.FangImageView_attr_iv_corner){
                    // The corner size is in pixels and is applied equally to all four corners. A
                    // missing dimension gives 0.
                    cornerRadius = attributes.getDimensionPixelSize(R.styleable.FangImageView_attr_iv_corner, 0);
                    RoundingParams roundingParams = RoundingParams.b(0);
                    roundingParams.a(cornerRadius,cornerRadius,cornerRadius,cornerRadius);
                    getHierarchy().a(roundingParams);
                }

                // 裁剪拉伸效果
                else if (attr == R.styleable.FangImageView_ScaleType){
                    n.b_2 scaleTypeInt = resolveScaleType(attributes, attr);
                    getHierarchy().a(scaleTypeInt);
                }

            }
        }finally{
            attributes.recycle();
        }
    }

    /**
     * 从xml属性取缩放类型
     */
    private static n.b_2 resolveScaleType(TypedArray a, int i) {
        int scaleType = a.getInt(i, -2);
        switch (scaleType)
        {
            case -1:
                return null;
            case 0:
                return n.b_2.a;
            case 1:
                return n.b_2.b;
            case 2:
                return n.b_2.c;
            case 3:
                return n.b_2.d;
            case 4:
                return n.b_2.e_3;
            case 5:
                return n.b_2.f_3;
            case 6:
                return n.b_2.g_3;
            case 7:
                return n.b_2.h_3;
            case 8:
                return n.b_2.i_3;
        }
        throw new RuntimeException("XML attribute not specified!");
    }

}
