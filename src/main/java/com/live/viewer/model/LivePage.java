/*
 * Holds one page of LiveDetail2 records with paging fields; total alone is an int, and the rest
 * are Strings.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LivePage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String currenttime;
	public ArrayList<LiveDetail2> dataList;
	public String message;
	public String pageNo;
	public String pageSize;
	public String pages;
	public int total;
}
