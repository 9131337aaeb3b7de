/*
 * Holds one page of LiveRoomInfo entries plus paging counts and a result code, all stored as
 * Strings.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveCategoryPage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String pageNo;
	public String pageSize;
	public String total;
	public String pages;
	public String code;
	public String message;
	public String categroy;

	public ArrayList<LiveRoomInfo> dataList;

	
}
