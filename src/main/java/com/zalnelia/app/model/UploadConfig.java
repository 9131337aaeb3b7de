/*
 * Upload limits with built-in defaults that the setters can overwrite; the thumbnail mode is a
 * static field shared by every instance.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

/**
 * 上传媒体配置类
 *
 */
public class UploadConfig implements Serializable {

    /**
     * This field has no setter, unlike max_pic_number, so it keeps 10 unless it is assigned
     * directly.
     */
    public int max_pic_count = 10;// 默认最大图片数量
    public int max_pic_number = 10;// 可能从服务器回去的图片数量

    public int max_video_number = 1;// 最大视频数量
    public int max_video_length = 45;   //最大视频时长 45秒
    public int min_video_length = 3;   //最小视频时长 3秒
    public boolean videoHide;   //发布页例视图按钮是否显示

    public static int THUMB_TYPE = 1; // 视频取缩略图方式 0 系统方式 1 ffmpeg方式

    /**
     * Each setter assigns its argument with no range check, so keeping min_video_length at or
     * below max_video_length is left to the caller.
     */
    public void setMax_pic_number(int max_pic_number) {
        this.max_pic_number = max_pic_number;
    }

    public void setMax_video_number(int max_video_number) {
        this.max_video_number = max_video_number;
    }


    public void setMax_video_length(int max_video_length) {
        this.max_video_length = max_video_length;
    }

    public void setMin_video_length(int min_video_length) {
        this.min_video_length = min_video_length;
    }

    public void setVideoHide(boolean videoHide) {
        this.videoHide = videoHide;
    }

}
