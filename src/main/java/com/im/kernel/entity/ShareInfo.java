/*
 * Describes content to share: title, text, image URL or Bitmap, link and an int kind, all null or
 * 0 until set.
 */
package com.im.kernel.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	private static final long serialVersionUID = -8981630339590750000L;
	public String share_title = null;//分享标题
	public String share_content=null;//分享内容
	public String share_image_url=null;//分享图片地址
	public int share_kind =0;		  //分享类型
	public String share_url = null;//分享链接
	public Bitmap share_bitmap = null; //分享图片
}
