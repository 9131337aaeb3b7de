package com.zalnelia.app.activity.my.model;

import java.io.Serializable;

/**
 * 用户个人信息
 */
public class UserInfoResponse implements Serializable {
	/**
	 * Fixed so the serialized form stays stable when fields change.
	 */
	private static final long serialVersionUID = 1L;
	public String return_result;		//返回结果
	public String error_reason;			//错误信息
	public String interfacename;		//接口名
	public String ServerTime;			//响应时间
	public String Message;
	public String Content;
	public String userid;				//用户id
	public String username;				//用户名
	public String nickname;				//昵称
	public String avatar;				//头像
	public String sex;					//性别
	public String birthday;				// 生日

}
