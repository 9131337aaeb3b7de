/*
 * Serializable media entry with timestamps, file paths, a Bitmap, selection and display flags, and
 * string fields for upload and publish results.
 */
package com.zalnelia.app.base.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MediaItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Timestamps and duration are boxed Longs, so they stay null rather than 0 when never set.
	 */
	public Long dateAdded;
	public Long dateModified;
	public Long duration;
	public String id;
	public String path;
	public String thumbnailPath;
	public Bitmap bitmap;
	public boolean isChecked = false;
	public boolean isLoaded = false;
	public boolean isVideo;
	public boolean isMaskShow;
	public int layerViewType; //用于标记ViewStub View类型
	//视频发布接口返回值
	public String videoid;
    public String videourl;
    //视频发布失败原因
	public String status;
    public String reason;

    //图片上传需要
    public String imageId;
    public String Y;
    public String X;
    public String url;
    //视频认证
	public String upTime;
	public String vstate;
}
