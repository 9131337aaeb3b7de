/*
 * Serializable friend-list reply holding FriendInfo entries with the command, return code and
 * message.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFriendList implements Serializable {

	private static final long serialVersionUID = -4224818820780082881L;
	public String command;

	public int ret_code;

	public String msg;

	public ArrayList<FriendInfo> data;

}
