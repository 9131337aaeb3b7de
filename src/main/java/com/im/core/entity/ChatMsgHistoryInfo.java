/*
 * Serializable reply for pending chat history, with ret_code as text and records as raw strings.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取当前用户所有未拉去的聊天记录
 */
public class ChatMsgHistoryInfo implements Serializable {

	private static final long serialVersionUID = -6162389324760790240L;
	public String command;

	public String ret_code;

	public String msg;

	public ArrayList<String> data;

	@Override
	public String toString() {
		// Calls data.toString() directly, so data must be non-null before this object is printed.
		return "ChatMsgHistoryInfo {command=" + command + ", message={" + data.toString() + "}}";
	}
}
