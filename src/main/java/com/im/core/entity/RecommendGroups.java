/*
 * Response envelope for recommended groups; ret_code is a String here, unlike the int used by most
 * envelopes.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取推荐群列表 实体类
 * 
 */
public class RecommendGroups implements Serializable {
	
	private static final long serialVersionUID = 5889346450396961515L;
	public String command;
	public String ret_code;
	public String msg;
	public ArrayList<SearchGroupInfo> data;
	
	
	

}
