/*
 * One image or video in the picker, with media-store ids, paths, selection flags and size;
 * equality and hashing depend only on path.
 */
package com.im.camera.pictures.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片或一段视频。在界面之间经 Intent（序列化）或 JSON 传递，
 * 所以两个条目只要路径相同就视为同一条目。
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 视频库的 _ID（全部视频列表中使用） */
    public String id;
    /** 媒体库的 _ID（按相册分组时使用） */
    public String imageId;
    public String path;
    public String thumbnailPath;
    public boolean isVideo;
    public boolean isChecked;
    /** 已上传（不能再取消选中） */
    public boolean isLoaded;
    /** 视频时长，毫秒 */
    public long duration;
    public Long dateAdded;
    public Long dateModified;
    public int width;
    public int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        // A checked and an unchecked copy of the same path compare equal, and two items with null
        // paths are equal too, so copies passed between screens still match in lists and sets.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
