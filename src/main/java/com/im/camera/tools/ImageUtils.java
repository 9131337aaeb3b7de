package com.im.camera.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 拍摄/视频界面用到的图片与屏幕工具。
 */
public class ImageUtils {

    /** 屏幕尺寸（像素） */
    public static DisplayMetrics getWindowparameter(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
