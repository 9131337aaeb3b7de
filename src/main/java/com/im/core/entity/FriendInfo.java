/*
 * Serializable friend entry that Contacts.fromFriendInfo turns into a Contacts; focus arrives as
 * text and is parsed to an int there.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 类描述：表示好友的实体对象
 */
public class FriendInfo implements Serializable {

	private static final long serialVersionUID = -2867566198201647231L;

	public String friend;

	public String groupname;

	public String remark;

	public int sticky;

	public int isdelete;

	public long rv;

	public String username;

	public String addtime;

	public String focus;

}
