/*
 * Serializable reply for an organisation contact list, with a numeric return code, the message and
 * the contacts as an ArrayList of BusinessContact.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 类描述：机构联系人的返回结果实体类
 * 
 */
public class ChatBusinessContactResult implements Serializable {

	private static final long serialVersionUID = -2914995192577768651L;

	public int ret_code;

	public String msg;

	public String command;

	public ArrayList<BusinessContact> data;
}
