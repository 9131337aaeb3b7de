/*
 * Serializable record of one chat user: user id, IM user name, user name, nickname and image URL,
 * all as public strings.
 */
package com.im.kernel.entity;

public class ChatUsersInfo implements java.io.Serializable{
	private static final long serialVersionUID = 3019650049994309102L;

	public ChatUsersInfo() {
	}

	public String userid;

	public String imusername;

	public String username;

    public String nickname;

    public String userimageurl;
}
