/*
 * Storage path constants, evaluated once when the interface is first initialized. They reflect the
 * storage state at that moment.
 */
package com.zalnelia.app.base.util;

import android.os.Environment;

/**
 * 文件路径
 *
 */
public interface StoragePaths {

    /** 视频文件存放的目录 */
    public static final String VIDEO_DIR = Environment
            .getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath()
            + "/zalnelia/res/video";

    /**
     * 外部存储根路径
     */
    public static final String EXTERNAL_ROOT_PATH = Environment
            .getExternalStorageDirectory().toString();


    /**
     * 图片文件夹
     */
    public static final String PICTURE_DIR = EXTERNAL_ROOT_PATH.concat("/zalnelia/pictures/");

    /**
     * Passing an empty name makes getAppDirPath return the app's files directory itself: the
     * external one when storage is mounted, otherwise the internal one.
     */
    public static final String APP_DIR = AppUtils.getAppDirPath("");
}
