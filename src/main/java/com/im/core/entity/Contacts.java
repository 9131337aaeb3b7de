/*
 * Base contact record that the group and recent contact classes extend. Gson maps the JSON key
 * username to imusername, and fromFriendInfo builds a contact from a FriendInfo.
 */
package com.im.core.entity;

import com.google.gson.annotations.SerializedName;
import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

public class Contacts implements Serializable, Cloneable {

	private static final long serialVersionUID = -4897299634024268569L;
	/**
	 * 好友名
	 */
	@SerializedName("username")
	public String imusername;
	/**
	 * 好友昵称
	 */
	@SerializedName("nickname")
	public String nickname;
	/**
	 * 好友头像
	 */
	@SerializedName("avatar")
	public String avatar;

	/**
	 * 机构id
	 */
	public String busiId;

	/**
	 * 机构类型
	 */
	public String busiType;

	/**
	 * 部门
	 */
	public String department;
	/**
	 * 备注名
	 */
	public String remarkname;
	/**
	 * 关注
	 */
	public int focus;
	/**
	 * 组名
	 */
	public String relationship;
	/**
	 * 是否置顶
	 */
	public int sticky;
	/**
	 * 排序属性
	 */
	public char FirstLetter;
	/**
	 * 好友类型
	 */

	public int contacttype;

	/**
	 * 用户标签
	 */

	public String userlable;

	/**
	 * 相关业务
	 */
	public String custominfo;
	/**
	 * 好友昵称的简拼
	 */
	public String nickacronym;
	/**
	 * 好友昵称全拼
	 */
	public String nickspell;
	/**
	 * 除去姓氏的名字
	 */
	public String prefixlessname;

	/**
	 * 备注名简拼
	 */
	public String remarkacronym;
	/**
	 * 备注名全拼
	 */
	public String remarkspell;

	/**
	 * Copies only the friend name, group, remark, sticky and focus; nickname, avatar and the
	 * spelling fields stay null.
	 */
	public static Contacts fromFriendInfo(FriendInfo user) {
		Contacts contacts = new Contacts();
		contacts.imusername = user.friend;
		contacts.relationship = user.groupname;
		contacts.remarkname = user.remark;
		contacts.sticky = user.sticky;
		// An empty or missing focus becomes 0; otherwise it must be an integer string, because
		// Integer.valueOf throws NumberFormatException on text such as "yes".
		contacts.focus = IMStringUtils.isNullOrEmpty(user.focus) ? 0 : Integer.valueOf(user.focus);
		return contacts;
	}
	
	@Override
	public Contacts clone(){
		Contacts contacts = null;
		try {
			// super.clone makes a shallow copy, which suffices because the fields are Strings,
			// ints and a char. The class implements Cloneable, so the catch is not reached.
			contacts = (Contacts) super.clone();
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}
		return contacts;
	}
}
