/*
 * Single-contact reply whose data is one BusinessContact, the same record that the list reply
 * uses.
 */
package com.im.core.entity;

import java.io.Serializable;

public class ChatBusinessContactDetailResult implements Serializable {
	private static final long serialVersionUID = 7989109673033872722L;
	public int ret_code;
	public String msg;
	public String command;
	public BusinessContact data;
}
