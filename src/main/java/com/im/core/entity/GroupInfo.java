/*
 * Describes one group as seen by a member: identifiers, name, timestamps, member count and limit,
 * the member's role, notice, picture and display flags. Integer flags such as isdelete, sticky and
 * reportentrance use 1 for the set state.
 */
package com.im.core.entity;

import java.io.Serializable;

public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 6145327667790675822L;
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 群id
	 */
	public String groupid;
	/**
	 * 群名
	 */
	public String groupname;

	/**
	 * 群时间戳
	 */
	public long rv;
	/**
	 * 群所属的类别
	 */
	public String categoryid;
	/**
	 * 群创建时间
	 */
	public String createtime;
	/**
	 * 群内员工数量，成员数量
	 */
	public int count;
	/**
	 * 删除标识
	 */
	public int delflag;
	/**
	 * 群的最大成员数量
	 */
	public int limit;
	/**
	 *是否踢出群，如果踢出群的话，就为1否则为0
	 */
	public int isdelete;

	public String type ;
	/**
	 *1为置顶显示，否则不置顶显示
	 */
	public int sticky;

	/**
	 * 群成员在群里面的身份
	 */
	public String role;

	/**
	 * 群公告
	 */
	public String groupnotice;
	/**
	 * 是否显示举报入口，1 显示
	 */
	public int reportentrance;

	public String pic;

	public String groupacronym;

	public String attribute;


	public int feature;

	/**
	 * Picture status is kept as a string, unlike the integer flags above.
	 */
	public  String pic_status;

    public String addtime;
    public String groupspell;
}
