/*
 * Wraps a network response: loosely typed String status and count fields filled by name, plus a
 * typed list of T and an untyped bean object reached through accessors. Status and message fields
 * come in several spellings (Issuccess and issuccess, msg, message, mesage, errormsg,
 * errormessage). A caller must read the one its endpoint actually fills.
 */
package com.im.kernel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 网络访问返回数据封装实体
 * @param <T>
 */
public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = -350277352226588624L;
	public String TotalCount;
	public String Issuccess;
	public String issuccess;
	public String code;
	public String msg;
	public String errormsg;
	public String message;
	public String errormessage;
	public String count;
	public String allcount;
	public String daypointnum;
	public String nodaypointnum;
	public String allpointnum;
	public String allreusltnum;
	public String page;
	public String pagesize;
	public String result;
	public String refreshused;
	public String refreshunused;
	public String mesage;
	private List<T> list;
	private Object bean;

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public String getCount() {
		return allcount;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getAllcount() {
		return allcount;
	}

	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}
}
