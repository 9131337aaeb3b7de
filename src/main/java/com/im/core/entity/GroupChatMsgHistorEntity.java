/*
 * Response envelope for group chat history, returning the messages as a list of IMChat records.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupChatMsgHistorEntity implements Serializable {
	private static final long serialVersionUID = -7436179975073953313L;
	public String command;
	public int ret_code;
	public String msg;
	public ArrayList<IMChat> data;
}
