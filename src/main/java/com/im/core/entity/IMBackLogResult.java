/*
 * Serializable response wrapping a single group to-do record with command, return code and
 * message.
 */
package com.im.core.entity;

import java.io.Serializable;

public class IMBackLogResult implements Serializable{
	private static final long serialVersionUID = 8312149325012240614L;
	public String command;
	public int ret_code;
	public String msg;
	public IMBacklogEntity data;
}
