/*
 * Serializable value object holding a message body's title and address description in two public
 * fields.
 */
package com.im.map.baidu.entities;

import java.io.Serializable;

/**
 * 消息内容的结构体实体对象
 */
public class IMMapMsgContentInfo implements Serializable {

	private static final long serialVersionUID = 8479207579569864781L;

	/**
	 * 消息内容的标题，比如位置消息内的地址信息
	 */
	public String title;

	/**
	 * 消息内容的地址描述
	 */
	public String sharePosition;

}
