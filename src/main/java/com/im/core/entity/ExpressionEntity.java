/*
 * One expression image with its package id, size, gif and image path and url fields, delete flag,
 * creation time and a long sort key.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 
 * 类描述：自定义表情实体类，对应emoji_info
 * 
 */
public class ExpressionEntity implements Serializable {

	private static final long serialVersionUID = -5190376184307640162L;

	public String packageid;

	public String description;

	public int height;

	public String gifpath;

	public String imagepath;

	public int width;

	public String emojiuuid;

	public int is_delete;

	public String gifurl;

	public String imageurl;

	public String createtime;

	public long sort;
}
