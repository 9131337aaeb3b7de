/*
 * Serializable map-message payload: a shared position string and a title.
 */
package com.im.kernel.entity;

public class IMMapMsgContentInfo implements java.io.Serializable{
	private static final long serialVersionUID = 8479207579569864781L;
	public String sharePosition;
	public String title;

}
