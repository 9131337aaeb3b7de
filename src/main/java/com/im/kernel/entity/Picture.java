/*
 * Holds one picture or video item: remote metadata as String fields, plus local state made of two
 * local file paths, upload and failure flags, and an optional thumbnail Bitmap. The constructors
 * set only the local path and thumbnail fields, in different combinations. All other fields are
 * assigned directly through their public names. Getters and setters exist only for the thumbnail
 * and the two local paths.
 */
package com.im.kernel.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 详情页图片实体
 */
public class Picture implements Serializable {
	private static final long serialVersionUID = 1701015319551021304L;
	public String _ID;
	public String userid;//图片所有者用户ID
	public String pictureid;//图片ID
	public String pictureurl;//图片URL
	public String albumid;//所属相册ID
	public String addedtime;//图片添加时间
	public String comments;//图片留言
	public String hits;//被点次数
	public String updatetime;//图片更新时间
	public String picturedetailurl;//图片详情链接
	public String picturename;//图片名字
	public String picturethumburl;//缩略图链接
	public String username;//图片所有者用户名
	public String albumname;//所属相册名称
	public String description;//图片描述
	public String remoteurl;
	/**
	 * Both flags default to false, and none of the constructors changes them.
	 */
	public boolean isupload;//是否正在加载
	public boolean faile;//是否加载失败
	public String tagnames;
	public String timelen;//视频时长
	public String len;//时长
	public String videoid; //视频ID
	public String videotime; //视频时长
	public String videourl; //视频URL
	public String videourl2;
	public String privacyState;
	public Bitmap thumbmp;					//缩略图

	public Bitmap getThumbmp() {	//获取缩略图
		return thumbmp;
	}

	public void setThumbmp(Bitmap thumbmp) {	//设置缩略图
		this.thumbmp = thumbmp;
	}
	public Picture() {
	}

	public Picture(Bitmap bitmap) {
		this.thumbmp = bitmap;
	}

	/**
	 * Sets only the two local paths; thumbmp stays null.
	 */
	public Picture(String picurl_loacl_big, String picurl_loacl_small) {
		this.picurl_loacl_big = picurl_loacl_big;
		this.picurl_loacl_small = picurl_loacl_small;
	}
	public Picture(String picurl_loacl_big,Bitmap bitmap) {
		this.picurl_loacl_big = picurl_loacl_big;
		this.thumbmp = bitmap;
	}

	public Picture(String picurl_loacl_big) {
		this.picurl_loacl_big = picurl_loacl_big;
	}


	/**
	 * Declared after the constructors but initialized like any field: null unless a constructor or
	 * setter assigns it.
	 */
	public String picurl_loacl_big;

	public String picurl_loacl_small;

	public String getPicurl_loacl_big() {
		return picurl_loacl_big;
	}

	public void setPicurl_loacl_big(String picurl_loacl_big) {
		this.picurl_loacl_big = picurl_loacl_big;
	}

	public String getPicurl_loacl_small() {
		return picurl_loacl_small;
	}

	public void setPicurl_loacl_small(String picurl_loacl_small) {
		this.picurl_loacl_small = picurl_loacl_small;
	}
}
