/*
 * Serializable set of the user's profile fields, all held as strings. These include flag-like
 * values such as mobileValid, qqbind and VerifyByFace, whose encoding this class does not define.
 * Nothing here checks or converts them; readers must parse each string themselves.
 */
package com.zalnelia.app.activity.my.model;

import java.io.Serializable;

/**
 * 用户个人信息
 */
public class SelfInfoResult implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from deriving an ID from the class shape,
	 * so adding or removing fields alone does not make stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = 892342023088100090L;
	public String createTime;	// 注册时间
	public String sex;			// 性别
	public String birthday;		// 生日
	public String nickName;		// 昵称
	public String userId;		// user id
	public String userName;		// user name
	public String passportId;	// 邮箱或手机号
	public String avatar;		// 头像url
	public String Age;			// 年龄
	public String mobilePhone;	// 手机号
	public String VerifyByFace;	// 是否通过人脸认证
	public String isShowZhuxiao;// 是否显示注销
	public String zhuxiaoUrl;	// 注销url
	public String mobileValid;	// 手机号是否已被验证
	public String VerifyByName;	// 是否经过实名认证
	public String email;		// 邮箱
	public String emailValid;	// 邮箱是否已经被验证
	public String qqbind;		// QQ是否已绑定
	public String weiXinBind;	// 微信是否绑定
	public String message;		// 动态
	public String ifShowPhoneSale;	//是否显示直播卖房航标
	public String ifOpenPhoneSale;	//是否开通直播卖房

	@Override
	public String toString() {
		// Prints every field in declaration order under the label MyNewSelfInfoResult rather than
		// the class name. Null fields appear as 'null', because string concatenation turns null
		// into that text.
		return "MyNewSelfInfoResult{" +
				"createTime='" + createTime + '\'' +
				", sex='" + sex + '\'' +
				", birthday='" + birthday + '\'' +
				", nickName='" + nickName + '\'' +
				", userId='" + userId + '\'' +
				", userName='" + userName + '\'' +
				", passportId='" + passportId + '\'' +
				", avatar='" + avatar + '\'' +
				", Age='" + Age + '\'' +
				", mobilePhone='" + mobilePhone + '\'' +
				", VerifyByFace='" + VerifyByFace + '\'' +
				", isShowZhuxiao='" + isShowZhuxiao + '\'' +
				", zhuxiaoUrl='" + zhuxiaoUrl + '\'' +
				", mobileValid='" + mobileValid + '\'' +
				", VerifyByName='" + VerifyByName + '\'' +
				", email='" + email + '\'' +
				", emailValid='" + emailValid + '\'' +
				", qqbind='" + qqbind + '\'' +
				", weiXinBind='" + weiXinBind + '\'' +
				", message='" + message + '\'' +
				", ifShowPhoneSale='" + ifShowPhoneSale + '\'' +
				", ifOpenPhoneSale='" + ifOpenPhoneSale + '\'' +
				'}';
	}
}
