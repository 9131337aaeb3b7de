package com.im.kernel.entity;

/**
 * Serializable parameters for adding a custom emoji: the gif and image URLs plus the dimensions,
 * with the dimensions stored as strings.
 */
public class IMAddCustomEmojiParam implements java.io.Serializable{
	private static final long serialVersionUID = 450025583893311493L;
public String gifurl;
public String imageurl;
public String width;
public String height;
public IMAddCustomEmojiParam(String gifurl,String imageurl,int width,int height){
	this.gifurl=gifurl;
	this.imageurl=imageurl;
	// Ints become decimal strings, e.g. width 120 is stored as "120" and height 0 as "0".
	this.width=String.valueOf(width);
	this.height=String.valueOf(height);
}
}
