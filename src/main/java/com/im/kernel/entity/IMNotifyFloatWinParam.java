package com.im.kernel.entity;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable settings for a floating notification. They hold a reply toggle that is off by
 * default, the message text, the sender name, an avatar as a URL or resource id, an Intent and a
 * ring Uri.
 */
public class IMNotifyFloatWinParam implements Serializable {
	private static final long serialVersionUID = -4326842156425933294L;
	public boolean isShowReply=false;
	public String message;
	public String name;
	public String avatar;
	public int avatarResId;
	public Intent intent;
	public Uri ringUri;
}
