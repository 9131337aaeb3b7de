/*
 * Content for one notification: large and small icon resource ids, message text, app name, time,
 * the PendingIntent that opens the chat and a numeric id.
 */
package com.im.core.entity;

import android.app.PendingIntent;

import java.io.Serializable;

/**
 * 
 * 通知栏内容实体类
 * 
 */
public class NotificationContentInfo implements Serializable{
	
	private static final long serialVersionUID = -1575639065458520025L;

	/**通知图标用户头像*/
	public int largeIconResId;
	
	/**notification消息 显示的图片*/
	public int smallIconResId;
	
	/**消息内容*/
	public String message;
	
	/**应用名称*/
	public String appname;
	/**
	 * 时间
	 */
	public long time;
	/**
	 * 进入聊天的PendingIntent
	 */
	public PendingIntent chatPending;
	public int id;
	

}
