/*
 * Serializable response for user silence queries, carrying command, message, return code and a
 * list of per-user statuses.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUserSilence implements Serializable {
	private static final long serialVersionUID = -8256880315251889901L;
	public String command;
	public String msg;
	public int ret_code;
	public ArrayList<UserSilence> data;

	/**
	 * One entry pairs a username with its integer status.
	 */
	public static class UserSilence implements Serializable {
		private static final long serialVersionUID = 6467430599789360750L;
		public String username;
		public int status;
	}
}
