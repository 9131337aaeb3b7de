/*
 * Serializable group-update reply whose data is kept as one raw string for the caller to
 * interpret.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 类描述：请求返回群组更新信息的实体类
 */
public class ChatGroupUpdateInfo implements Serializable {

	private static final long serialVersionUID = -4413530429891387531L;

	public String command;

	public int ret_code;

	public String msg;

	public String data;

}
