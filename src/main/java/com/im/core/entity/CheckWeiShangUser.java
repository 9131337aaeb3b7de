/*
 * Serializable check reply whose boolean data holds the answer.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 
 * 类描述：检测是否为微商返回的实体类
 */
public class CheckWeiShangUser implements Serializable {

	private static final long serialVersionUID = -5023078988563642532L;
	public String command;
	public int ret_code;
	public boolean data;
	public String msg;

	@Override
	public String toString() {
		// Prints all four fields on one line for logging.
		return "CheckWeiShangUser:[command:" + command + " ret_code:" + ret_code + " data:" + data + " msg:" + msg + "]";
	}

}
