/*
 * Custom RelativeLayout that inflates a picture-preview layout into itself and keeps references to
 * its background container and image view. It never sets an image itself.
 */
package com.solvivo.app.zalnelia.record;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.solvivo.app.zalnelia.R;

//拍摄的图片预览

public class RecordPicPreView extends RelativeLayout {
    ImageView iv_pic;
    RelativeLayout rl_picbg;//图片预览整个部分

    public RecordPicPreView(Context context) {
        super(context);
        init();
    }

    public RecordPicPreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPicPreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Every constructor calls this, so the child views exist however the view is created.
     * Inflating with this as the root adds the layout's views as children. A lookup returns null
     * if the layout lacks that id.
     */
    private void init() {
        inflate(getContext(), R.layout.df_view_picpre, this);
        rl_picbg = findViewById(R.id.rl_picbg);
        iv_pic = findViewById(R.id.iv_pic);
    }


}
