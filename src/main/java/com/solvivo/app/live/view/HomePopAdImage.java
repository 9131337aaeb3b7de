/*
 * Sizes a pop-up ad image from the screen dimensions alone and ignores the sizes the parent layout
 * offers.
 */
package com.solvivo.app.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;

/** 弹窗广告图片控件，按281:412的比例计算宽高 **/
public class HomePopAdImage extends FangImageView{
    private int adWidth;
    private int adHeight;
    private int screenWidth;
    private int screenHeight;
    public HomePopAdImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        calculateSize(context);
    }
    public HomePopAdImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        calculateSize(context);
    }
    /**
     * Starts from the screen width minus 94dp and the matching height. If that leaves less than
     * 94dp above and below, the height becomes screen height minus 260dp and the width follows.
     * Example with 94dp = 282px and 260dp = 780px: 1080x1920 gives 798x1170, while 1080x1600
     * leaves 215px and becomes 559x820.
     */
    private void calculateSize(Context context){
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight =  context.getResources().getDisplayMetrics().heightPixels;
        adWidth = screenWidth - StringUtils2.dip2px(context,94f);
        adHeight = (int) (adWidth / 281.0f * 412);
        if((screenHeight - adHeight)/2 < StringUtils2.dip2px(context,94f)){
            adHeight = screenHeight - StringUtils2.dip2px(context,260f);

            adWidth = (int) (adHeight / 412.0f * 281);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The precomputed size is applied whatever the measure specs say.
        setMeasuredDimension(adWidth, adHeight);
    }

}
