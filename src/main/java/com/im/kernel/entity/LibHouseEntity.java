/*
 * Serializable record of a listing whose public String fields are read by name through reflection
 * in LibHouseModle.getField. Renaming a field changes what any template naming it resolves to.
 * Each field must stay a String, since getField casts the value to String.
 */
package com.im.kernel.entity;

import java.io.Serializable;

public class LibHouseEntity implements Serializable {


	private static final long serialVersionUID = 8621148804978464546L;
	public String renttype;// 出售、出租
	public String room;// 室
	public String hall;// 厅
	public String toilet;// 卫
	public String abs;
	public String groupid;// 组号
	public String buildarea;// 建筑面积
	public String type;
	public String imageurl;// 封面图
	public String newcode;
	public String projcode; // 楼盘code
	public String bid;
	public String city;
	public String hxid;
	public String prupose;
	public String price;// 价格
	public String kitchen;// 厨
	public String comarea;
	public String agentid;
	public String url;
	public String district;
	public String projname;//楼盘名字
	public String houseid; // 唯一标识
	public String fromtype;// 取值来源
	public String purpose;
	public String housetitle;// 标题
	public String housetype;

}
