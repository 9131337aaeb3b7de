/*
 * Content of a video message: a thumbnail and a size, both kept as Strings.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**
 * 视频消息的msgContent
 *
 */
public class VideoMsgContent implements Serializable {

	private static final long serialVersionUID = 169882410566319712L;
	public String thumbnail;
	public String size;


}
