package com.im.kernel.entity;

/**
 * Serializable emoji message payload: uuid, image URL, and width and height kept as strings.
 */
public class ExpressionMsgContent implements java.io.Serializable{
	private static final long serialVersionUID = 1772690207326338197L;
	public String emojiuuid;
	public String emojiurl;
	public String width;
	public String height;
}
