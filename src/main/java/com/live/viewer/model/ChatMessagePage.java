/*
 * Holds one page of chat messages, with its paging counts kept as Strings and the messages in
 * dataList.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.List;

//分页结果
public class ChatMessagePage implements Serializable{
	public String code;
	public String message;      // "返回结果消息说明",
	public String pageNo;
	public String pageSize;
	public String total;        // "总记录数",
	public String pages;        // "总页数",
	public List<ChatMessage3> dataList;
}
