/*
 * Response envelope for notification configuration, returning a list of NoticeConfigureInfo
 * entries, each keyed by a disturber.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取通知配置信息
 */
public class NoticeConfigureEntity implements Serializable {

	private static final long serialVersionUID = -1837752976031812866L;
	public String command;
	public int ret_code;
	public String msg;
	public ArrayList<NoticeConfigureInfo> data;
}
