/*
 * Notification configuration: an id, display name, vibration pattern held as a long array, and a
 * sound Uri for the ringtone.
 */
package com.im.core.entity;

import android.net.Uri;

import java.io.Serializable;

/**
 * 
 * 通知栏消息配置
 * 
 */
public class NotificationConfigInfo implements Serializable {

    private static final long serialVersionUID = 5636820463725215695L;
    /**
     * 通知的id
     */
    public String id;
    /**
     * 通知栏名字
     */
    public String name;
    /**
     * 通知消息震动
     */
    public long[] pattern;
    /**
     * 通知栏铃声
     */
    public Uri soundUri;
}
