/*
 * Holds a temporary contact with display and account fields plus a timestamp. The seven-argument
 * constructor sets every field except timecategory and _id, and toString lists every field but
 * timecategory.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**
 * 临时联系人实体
 * 此类不再使用
 */
@Deprecated
public class SolviVoIMTempContact implements Serializable {
	private static final long serialVersionUID = -7291876575128379477L;
	public String contactGroupName;
	public String logoUrl;
	public String nickName;
	public String remark;
	public String userName;
	public String imuserName;
	public String timestamp;
	/**
	 * No constructor sets this field, and toString leaves it out, so it only holds what a caller
	 * assigns directly.
	 */
	public String timecategory;
	public int _id;

	public SolviVoIMTempContact() {
	}

	public SolviVoIMTempContact(String contactGroupName, String logoUrl,String nickName,String remark,
	                           String userName,String imuserName,String timestamp) {
		this.contactGroupName = contactGroupName;
		this.logoUrl = logoUrl;
		this.nickName = nickName;
		this.remark = remark;
		this.userName = userName;
		this.imuserName = imuserName;
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "SolviVoIMTempContact{" +
				"_id=" + _id +
				", contactGroupName='" + contactGroupName + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", nickName='" + nickName + '\'' +
				", remark='" + remark + '\'' +
				", userName='" + userName + '\'' +
				", imuserName='" + imuserName + '\'' +
				", timestamp='" + timestamp + '\'' +
				'}';
	}
}
