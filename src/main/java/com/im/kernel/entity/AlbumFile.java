/*
 * Describes one picture or video from the device's albums, with its bucket, size, duration and
 * dimensions; ordering by compareTo puts the newest first.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**
 * A picture or video of the device's albums; sorts newest first.
 */
public class AlbumFile implements Serializable, Comparable<AlbumFile> {
    private static final long serialVersionUID = 1L;
    private String path;
    private String name;
    private int bucketId;
    private String bucketName;
    private long addDate;
    private long size;
    private long duration;
    private int width;
    private int height;
    private boolean checked;
    public boolean isVideo;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getBucketId() { return bucketId; }
    public void setBucketId(int bucketId) { this.bucketId = bucketId; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public long getAddDate() { return addDate; }
    public void setAddDate(long addDate) { this.addDate = addDate; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public int compareTo(AlbumFile o) {
        // The arguments are swapped to sort by addDate descending: 200 sorts before 100.
        return Long.compare(o.addDate, addDate);
    }
}
