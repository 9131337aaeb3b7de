/*
 * Serializable record of an organisation contact, holding names, remark, times, a star value and a
 * group name.
 */
package com.im.core.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusinessContact implements Serializable {

	private static final long serialVersionUID = 8299040444112787045L;

	public String nickname;

	public String avatar;

	/**
	 * Gson reads the JSON key "friend" into imusername.
	 */
	@SerializedName("friend")
	public String imusername;

	public String remark;

	public String addtime;

	public String timestamp;

	public int star;

	public String groupname;
	
}
