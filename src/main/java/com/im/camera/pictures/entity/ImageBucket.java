/*
 * A media folder: its name, item count and image or video items, serializable for passing between
 * screens.
 */
package com.im.camera.pictures.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 相册（文件夹）：名称、条目数和其中的图片/视频。
 */
public class ImageBucket implements Serializable {
    private static final long serialVersionUID = 1L;

    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
