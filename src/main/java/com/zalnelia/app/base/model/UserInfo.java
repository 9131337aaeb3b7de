/*
 * Serializable user record made of public string fields covering identity, contact details,
 * validation flags, session cookie, avatar, social counts and header fields. It has only two
 * constructors and toString, so callers read and write the fields directly. The serialVersionUID
 * is fixed at 1L.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String cid;
	/**
	 * return_result and Result are two distinct fields, as are error_reason and Message; each is
	 * filled only under its own exact name.
	 */
	public String return_result;
	public String error_reason;
	public String usertype;
	public String userid;
	public String username;
	public String imUserName;
	public String nickname;
	public String email;
	public String mobilephone;
	public String isemailvalid;
	public String ismobilevalid;
	public String isvalid;
	public String password;
	public String sfut_cookie;
	public String LoginTime;
	public String UserImageUrl;
	public String avatar;
	public String Result;
	public String Message;
	public String signrule;
	public String bid;
	public String focusnum;
	public String fansnum;
	public String userdescription;//个人简介
	public String ishost; //判断是否为视频发布者
	//首页头部卷标字段
	public String couponwap;
	public String accMoneywap;
    public String isshowmathcode;
	public String idTagsColorV;
	public String sliderURL;

	/**
	 * Leaves every field null.
	 */
	public UserInfo(){};
	/**
	 * Sets only userid, username and sfut_cookie; all other fields stay null.
	 */
	public UserInfo(String userid,String username,String sfut_cookie){
		this.userid = userid;
		this.username = username;
		this.sfut_cookie = sfut_cookie;
	}

	/**
	 * Omits bid and idTagsColorV. Every other field is printed as name='value', so an unset field
	 * shows as 'null' inside the quotes.
	 */
	@Override
	public String toString() {
		return "User{" +
				"cid='" + cid + '\'' +
				", return_result='" + return_result + '\'' +
				", error_reason='" + error_reason + '\'' +
				", usertype='" + usertype + '\'' +
				", userid='" + userid + '\'' +
				", username='" + username + '\'' +
				", imUserName='" + imUserName + '\'' +
				", nickname='" + nickname + '\'' +
				", email='" + email + '\'' +
				", mobilephone='" + mobilephone + '\'' +
				", isemailvalid='" + isemailvalid + '\'' +
				", ismobilevalid='" + ismobilevalid + '\'' +
				", isvalid='" + isvalid + '\'' +
				", password='" + password + '\'' +
				", sfut_cookie='" + sfut_cookie + '\'' +
				", LoginTime='" + LoginTime + '\'' +
				", UserImageUrl='" + UserImageUrl + '\'' +
				", avatar='" + avatar + '\'' +
				", Result='" + Result + '\'' +
				", Message='" + Message + '\'' +
				", signrule='" + signrule + '\'' +
				", focusnum='" + focusnum + '\'' +
				", fansnum='" + fansnum + '\'' +
				", userdescription='" + userdescription + '\'' +
				", ishost='" + ishost + '\'' +
				", couponwap='" + couponwap + '\'' +
				", accMoneywap='" + accMoneywap + '\'' +
                ", isshowmathcode='" + isshowmathcode + '\'' +
				", sliderURL='" + sliderURL + '\'' +
				'}';
	}
}
