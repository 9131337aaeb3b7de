/*
 * Serializable reply for one page of chat history, with each record in data kept as an unparsed
 * string.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取该用户指定page偏移的聊天记录
 */
public class ChatHistoryByPageInfo implements Serializable {

	private static final long serialVersionUID = -9210290014051995886L;

	public String command;

	public int ret_code;

	public String msg;

	public ArrayList<String> data;
}
