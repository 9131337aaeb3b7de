/*
 * Serializable auto-reply result holding the command, a numeric return code, the message, data
 * text and a close value as text.
 */
package com.im.core.entity;

import java.io.Serializable;

public class AutoReplyGet implements Serializable {

	private static final long serialVersionUID = -218162789598965310L;
	public String command;
	public int ret_code ;
	public String msg;
	public String data;
	public String close;

}
