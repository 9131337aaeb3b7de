/*
 * One group search hit with identifiers, name, logo and picture, two member counts, a join marker,
 * and the owner's name and IM username, as returned in SearchGroup and RecommendGroups lists.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 通过输入关键字搜索群
 * 
 * 
 */

public class SearchGroupInfo implements Serializable {

	private static final long serialVersionUID = 287075291969673565L;
	/**
	 * 群id
	 */
	 public String groupid;
	/**
	 * 群名字
	 */
	 public String groupname;
	 /**
	  * 群logo
	  */
	 public String grouplogo;
	 /**
	  * 数量
	  */
	 public int count;
	 /**
	 * 群用户数量
	 */
	 public int groupusercount;
	 /**
	  * 表示是否入群，不为空的话就入群了
	  */
	 public String isjoin;
	 /**
	  * 群图片
	  */
	 public String pic;
	 /**
	 * IM群主ID
	 */
	public String groupowner_imusername;
	/**
	 * 群主
	 */
	public String groupowner;
	
}
