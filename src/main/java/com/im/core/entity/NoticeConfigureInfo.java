/*
 * Notification settings for one disturber: a state plus top state and top order integers.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 通知配置信息
 */
public class NoticeConfigureInfo implements Serializable {

	private static final long serialVersionUID = 432053685194983962L;
	public String disturber;
	public int state;
	public int topstate;
	public int toporder;
}
