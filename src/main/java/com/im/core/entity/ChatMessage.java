/*
 * Serializable string fields describing a chat connection: user, state, ip, port, wsurl, secFlag,
 * and client and server public keys.
 */
package com.im.core.entity;

import java.io.Serializable;

public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	public String username;
	public String desc;
	public String state;
	public String ip;
	public String port;
	public String wsurl;
	public String secFlag;
	public String publickey;
	public String servPublickey;

}
